/*
 * Holds one theme: a named list of RankedEntry items with name, label and rank, plus the cursor
 * state of a practice run. apply fills allItems from the bundled resource
 * /teacherthemes/<themeId>.txt or from a record of the RMS store "teacherthemes", both in the line
 * format that toString writes and save stores. arrange then copies allItems into playList in
 * ordered, shuffled or sorted order. position walks playList through next, previous and rewind,
 * and answerCurrent updates the current entry's rank and may queue the same entry again further
 * ahead. Both vectors share the same RankedEntry objects, so edits through updateCurrent are seen
 * in both.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class Prefs implements Rankable {
    public String name;
    /**
     * Item count: taken from a header, set to -1 when the header number can't be parsed, and
     * overwritten with allItems.size() once items are loaded or changed.
     */
    public int count;
    public int themeId;
    /**
     * 0 means the theme has no RMS record yet; save assigns one, after which apply reads from RMS
     * instead of the bundled resource.
     */
    public int recordId;
    public boolean changed = false;
    public boolean usable = false;
    public static int MODE_ORDERED = 0;
    public static int MODE_RANDOM = 1;
    public static int MODE_HARDEST_FIRST = 2;
    /**
     * Every item in file order; null until loaded and again after release.
     */
    private Vector allItems = null;
    /**
     * Order of the current run; it can hold the same entry several times because answerCurrent
     * inserts repeats.
     */
    private Vector playList = null;
    /**
     * Index into playList; next can move it to size (the end) and previous to -1, where
     * getCurrentItem yields null.
     */
    public int position = 0;
    /**
     * When true, ThemePicker applies edits without using up its edit counter.
     */
    public static boolean unlimited = false;

    public Prefs(final String name, final int count, final int recordId, final int themeId) {
        this.name = name;
        this.count = count;
        this.recordId = recordId;
        this.themeId = themeId;
    }

    /**
     * Items are read with the header line skipped; read errors in the resource branch propagate,
     * while any failure in the RMS branch is caught and reported through showError.
     */
    public final void apply() throws UnsupportedEncodingException, IOException {
        if (this.allItems == null) {
            this.allItems = new Vector();
        }
        this.allItems.removeAllElements();
        // Example: themeId 7 with no record opens "/teacherthemes/7.txt".
        if (this.themeId > 0 && this.recordId == 0) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("/teacherthemes/");
            buffer.append(Integer.toString(this.themeId));
            buffer.append(".txt");
            InputStream inputStream = this.getClass().getResourceAsStream(buffer.toString());
            if (inputStream == null) {
                AppController.getInstance().showError("Can't open file stream.");
            }
            else {
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                this.readItems(inputStreamReader, true);
                inputStreamReader.close();
            }
        }
        if (this.recordId > 0) {
            RecordStore db = null;
            try {
                db = RecordStore.openRecordStore("teacherthemes", true);
                final byte[] record = db.getRecord(this.recordId);
                final InputStream inputStream = new ByteArrayInputStream(record);
                final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                this.readItems(inputStreamReader, true);
                inputStreamReader.close();
                // Closed here on success; the catch closes the store on failure.
                db.closeRecordStore();
            }
            catch (Exception ex2) {
                if (db != null) {
                    try {
                        db.closeRecordStore();
                    }
                    catch (Exception ex3) {}
                }
                AppController.getInstance().showError("Can't read questions from RMS: " + ex2.toString());
            }
        }
        // If neither branch runs (themeId 0 and no record), the list stays empty and count becomes
        // 0.
        this.count = this.allItems.size();
    }

    public final void release() {
        if (this.allItems != null) {
            this.allItems.removeAllElements();
            this.allItems = null;
        }
    }

    // Header line format: name[:count[:themeId]]
    public final void readHeader(final InputStreamReader inputStreamReader) throws IOException {
        // State 0 collects the name, 1 the count and 2 the themeId; ':' moves to the next field
        // and '\n' ends the header. Example: "Verbs:12:3\n" sets name "Verbs", count 12, themeId
        // 3, while "Verbs\n" sets only the name. End of stream returns at once, so a field still
        // being collected when the stream ends is not stored.
        final StringBuffer sb = new StringBuffer();
        byte state = 0;
        while (true) {
            int read;
            try {
                read = inputStreamReader.read();
            }
            catch (IOException ex) {
                throw new IOException("Cannot read theme head from file: " + ex.toString());
            }
            // skip the byte order mark
            if (read == 65279) {
                continue;
            }
            if (read == -1) {
                return;
            }
            final char c = (char)read;
            // Ignoring '\r' lets CRLF files parse like LF files.
            if (c == '\r') {
                continue;
            }
            if (state == 0 && (c == '\n' || c == ':')) {
                this.name = sb.toString();
                sb.delete(0, sb.length());
                if (c == '\n') {
                    return;
                }
                if (c == ':') {
                    state = 1;
                    continue;
                }
                continue;
            }
            else {
                if (state == 0) {
                    sb.append(c);
                }
                // In state 0 the character was already appended above and the next check
                // continues; in state 1 it is appended here; only state 2 reaches the themeId
                // handling below.
                if (state != 1 || (c != '\n' && c != ':')) {
                    if (state == 1) {
                        sb.append(c);
                    }
                    if (state != 2) {
                        continue;
                    }
                    // The themeId is parsed only on '\n'; a ':' in this state is appended to the
                    // text like any other character.
                    if (c == '\n') {
                        try {
                            this.themeId = Integer.parseInt(sb.toString());
                        }
                        catch (NumberFormatException ex2) {
                            this.count = -1;
                        }
                        sb.delete(0, sb.length());
                        return;
                    }
                    sb.append(c);
                }
                else {
                    // Reached on ':' or '\n' in state 1; a non-number such as "x" stores -1 in
                    // count, which getLabel shows as "?".
                    try {
                        this.count = Integer.parseInt(sb.toString());
                    }
                    catch (NumberFormatException ex3) {
                        this.count = -1;
                    }
                    sb.delete(0, sb.length());
                    if (c == '\n') {
                        return;
                    }
                    if (c == ':') {
                        state = 2;
                        continue;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Adds up the code of every character until end of stream, e.g. "AB" gives 65 + 66 = 131; the
     * int sum wraps on very long input.
     */
    public static int readBodyChecksum(final InputStreamReader inputStreamReader) throws IOException {
        int sum = 0;
        while (true) {
            int read;
            try {
                read = inputStreamReader.read();
            }
            catch (IOException ex) {
                throw new IOException("Cannot read theme body from file: " + ex.toString());
            }
            if (read == -1) {
                break;
            }
            sum += read;
        }
        return sum;
    }

    // Item line format: name:label[:rank]; with skipHeader the first line is ignored
    public final void readItems(final InputStreamReader inputStreamReader, final boolean skipHeader) throws IOException {
        // New entries are appended to allItems without clearing it; apply clears it first. State 0
        // skips the header line, 1 collects the name up to ':', 2 the label up to ':' or '\n',
        // after which the entry is added, and 3 the rank up to '\n'. Example: "go:jít:150\n" adds
        // name "go", label "jít" with rank 150.
        if (this.allItems == null) {
            this.allItems = new Vector();
        }
        final StringBuffer nameText = new StringBuffer();
        final StringBuffer labelText = new StringBuffer();
        final StringBuffer rankText = new StringBuffer();
        byte state = 1;
        if (skipHeader) {
            state = 0;
        }
        RankedEntry rankedEntry = null;
        boolean reading = true;
        while (reading) {
            int read;
            try {
                read = inputStreamReader.read();
            }
            catch (IOException ex) {
                throw new IOException("Cannot read stream: " + ex.toString());
            }
            char c;
            if (read == -1) {
                reading = false;
                // End of stream is treated as a final newline, so a last line without one still
                // completes its label or rank.
                c = '\n';
            }
            else {
                c = (char)read;
            }
            if (c == '\r') {
                continue;
            }
            if (state == 1) {
                if (c == ':') {
                    state = 2;
                    continue;
                }
                // A newline in this state is kept too: a line without ':' does not end an item,
                // and its text becomes the start of the next item's name.
                nameText.append(c);
            }
            if (state == 2) {
                if (c != '\n' && c != ':') {
                    labelText.append(c);
                }
                else {
                    rankedEntry = new RankedEntry(nameText.toString(), labelText.toString());
                    this.allItems.addElement(rankedEntry);
                    nameText.delete(0, nameText.length());
                    labelText.delete(0, labelText.length());
                    if (c == '\n') {
                        state = 1;
                    }
                    // Any further ':' lands in the rank text, so that rank fails to parse.
                    if (c == ':') {
                        state = 3;
                    }
                    continue;
                }
            }
            // Outside state 0 and 3 nothing more is done with the character; in state 0 characters
            // before the newline are dropped.
            if (state == 0 && c == '\n') {
                state = 1;
            }
            else {
                if (state != 3) {
                    continue;
                }
                if (c != '\n') {
                    rankText.append(c);
                }
                else {
                    int value;
                    try {
                        value = Integer.parseInt(rankText.toString());
                    }
                    catch (NumberFormatException ex2) {
                        value = 0;
                    }
                    // Only ranks 100 to 300 inclusive are taken, e.g. "250" is kept while "99",
                    // "0" or non-numeric text leave the rank the RankedEntry constructor gave.
                    if (value >= 100 && value <= 300) {
                        rankedEntry.rank = value;
                    }
                    rankText.delete(0, rankText.length());
                    state = 1;
                }
            }
        }
    }

    /**
     * Writes the format the readers parse: a name:count:themeId header line, then one
     * name:label:rank line per item. apply skips that header when it reads back.
     */
    public final String toString() {
        // sb2 is reused as a per-line buffer. Example: name "Verbs", count 1, themeId 0 and one
        // item give "Verbs:1:0\ngo:jít:100\n"; item fields added through addItem or updateCurrent
        // went through sanitize, so they can't add separators.
        final StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();
        sb2.append(this.name);
        sb2.append(":");
        sb2.append(Integer.toString(this.count));
        sb2.append(":");
        sb2.append(Integer.toString(this.themeId));
        sb2.append("\n");
        sb.append(sb2.toString());
        if (this.allItems != null) {
            final Enumeration elements = this.allItems.elements();
            while (elements.hasMoreElements()) {
                final RankedEntry rankedEntry = (RankedEntry)elements.nextElement();
                sb2.delete(0, sb2.length());
                sb2.append(rankedEntry.name);
                sb2.append(":");
                sb2.append(rankedEntry.label);
                sb2.append(":");
                sb2.append(Integer.toString(rankedEntry.rank));
                sb2.append("\n");
                sb.append(sb2.toString());
            }
        }
        return sb.toString();
    }

    /**
     * The whole theme is rewritten as one UTF-8 record; failures are reported, not thrown.
     */
    public final void save() {
        try {
            final RecordStore db = RecordStore.openRecordStore("teacherthemes", true);
            final byte[] bytes = this.toString().getBytes("UTF-8");
            if (this.recordId == 0) {
                // Read before addRecord so recordId matches the id RMS gives the new record.
                this.recordId = db.getNextRecordID();
                db.addRecord(bytes, 0, bytes.length);
            }
            else {
                db.setRecord(this.recordId, bytes, 0, bytes.length);
            }
            db.closeRecordStore();
        }
        catch (Exception ex) {
            AppController.getInstance().showError("Data can't be saved: " + ex.toString());
        }
    }

    public final void rewind() {
        this.position = 0;
    }

    public final void next() {
        if (this.playList != null && this.position < this.playList.size()) {
            ++this.position;
        }
    }

    public final void previous() {
        // From 0 this moves to -1; from -1 it stops.
        if (this.position >= 0) {
            --this.position;
        }
    }

    public final RankedEntry getCurrentItem() {
        RankedEntry rankedEntry = null;
        if (this.playList != null && this.position >= 0 && this.position < this.playList.size()) {
            rankedEntry = (RankedEntry)this.playList.elementAt(this.position);
        }
        return rankedEntry;
    }

    /**
     * The rank is updated even when no repeat is queued; nothing happens without a current item.
     */
    public final void answerCurrent(final int answer) {
        final RankedEntry currentItem;
        if ((currentItem = this.getCurrentItem()) != null) {
            currentItem.updateRank(answer);
            final int rank = currentItem.rank;
            // setting5 is the third choice of the SettingsApplier form, with five options; the
            // last one, index 4, turns off re-queuing.
            final byte setting5 = SettingsList.getInstance().getSetting5();
            // items ranked 150 or more are queued again a few places ahead
            if (rank >= 150 && setting5 < 4) {
                byte gap = 2;
                byte highRankGap = 2;
                // Gap pairs by setting5: 0 gives 3 and 2, 1 gives 5 and 3, 2 gives 10 and 5, 3
                // gives 20 and 10; the first applies to ranks below 250, the second to ranks 250
                // and up. Example: position 4, setting5 1, rank 200 puts the repeat at index 9.
                switch (setting5) {
                    case 0: {
                        gap = 3;
                        highRankGap = 2;
                        break;
                    }
                    case 1: {
                        gap = 5;
                        highRankGap = 3;
                        break;
                    }
                    case 2: {
                        gap = 10;
                        highRankGap = 5;
                        break;
                    }
                    case 3: {
                        gap = 20;
                        highRankGap = 10;
                        break;
                    }
                }
                int insertAt;
                if (rank < 250) {
                    insertAt = this.position + gap;
                }
                else {
                    insertAt = this.position + highRankGap;
                }
                // A target past the end is clamped to the end. Example: size 6, position 5,
                // setting5 0, rank 300 gives 7; since the current item is last, the highest-ranked
                // other entry is appended first, then the current item follows it at index 7, so
                // the repeat does not come straight back.
                if (insertAt > this.playList.size()) {
                    if (this.position == this.playList.size() - 1 && this.allItems.size() > 1) {
                        int bestRank = -1;
                        RankedEntry rankedEntry = null;
                        final Enumeration elements = this.playList.elements();
                        while (elements.hasMoreElements()) {
                            final RankedEntry rankedEntry2 = (RankedEntry)elements.nextElement();
                            // The current item is skipped by identity; on equal ranks the earliest
                            // entry wins.
                            if (currentItem != rankedEntry2 && rankedEntry2.rank > bestRank) {
                                bestRank = rankedEntry2.rank;
                                rankedEntry = rankedEntry2;
                            }
                        }
                        if (rankedEntry != null) {
                            this.playList.addElement(rankedEntry);
                        }
                    }
                    insertAt = this.playList.size();
                }
                this.playList.insertElementAt(currentItem, insertAt);
            }
        }
    }

    public final boolean isAtEnd() {
        // False while no playList exists, so an unarranged theme never reports its end.
        return this.playList != null && this.position >= this.playList.size();
    }

    public final int getPlayListSize() {
        int size;
        if (this.playList != null) {
            size = this.playList.size();
        }
        else {
            size = 0;
        }
        return size;
    }

    /**
     * Before items are loaded this returns the header count, which may be -1.
     */
    public final int getSize() {
        int size;
        if (this.allItems != null) {
            size = this.allItems.size();
        }
        else {
            size = this.count;
        }
        return size;
    }

    /**
     * Keeps user text from breaking the line format: "a:b" becomes "a;b" and a newline becomes a
     * space.
     */
    private static String sanitize(final String s) {
        return s.replace(':', ';').replace('\n', ' ');
    }

    /**
     * Ignored while items aren't loaded; the new entry is not added to an existing playList.
     */
    public final void addItem(final String name, final String label) {
        if (this.allItems != null) {
            final RankedEntry rankedEntry = new RankedEntry(sanitize(name), sanitize(label));
            this.allItems.addElement(rankedEntry);
            this.count = this.allItems.size();
        }
    }
    
    /**
     * Changes the shared entry, so every copy in playList and the one in allItems show the new
     * text.
     */
    public final void updateCurrent(final String name, final String label) {
        final RankedEntry currentItem;
        if ((currentItem = this.getCurrentItem()) != null) {
            currentItem.name = sanitize(name);
            currentItem.label = sanitize(label);
        }
    }

    /**
     * Removes the entry from allItems and every copy from playList, then pulls position back to
     * the last index, or to -1 when the list is empty.
     */
    public final void removeItem(final RankedEntry obj) {
        if (this.allItems != null) {
            this.allItems.removeElement(obj);
            if (this.playList != null) {
                while (this.playList.removeElement(obj)) {}
                if (this.position >= this.playList.size()) {
                    this.position = this.playList.size() - 1;
                }
            }
            this.count = this.allItems.size();
        }
    }

    /**
     * Orders themes by name, ignoring case; any other object compares as equal.
     */
    public final int compare(final Object o) {
        if (o instanceof Prefs) {
            return this.name.toLowerCase().compareTo(((Prefs)o).name.toLowerCase());
        }
        return 0;
    }

    public final void arrange(final int mode) {
        if (this.allItems != null) {
            this.playList = new Vector(this.allItems.size());
            if (mode == Prefs.MODE_RANDOM) {
                final Random random = new Random();
                final Enumeration elements = this.allItems.elements();
                while (elements.hasMoreElements()) {
                    // Each item goes to a random index from 0 to the current size, e.g. the third
                    // item to 0, 1 or 2, which shuffles the list.
                    this.playList.insertElementAt(elements.nextElement(), Math.abs(random.nextInt()) % (this.playList.size() + 1));
                }
            }
            if (mode == Prefs.MODE_ORDERED || mode == Prefs.MODE_HARDEST_FIRST) {
                final Enumeration elements2 = this.allItems.elements();
                while (elements2.hasMoreElements()) {
                    this.playList.addElement(elements2.nextElement());
                }
                // The ordered copy is then reordered by VectorSorter.sort.
                if (mode == Prefs.MODE_HARDEST_FIRST) {
                    VectorSorter.sort(this.playList);
                }
            }
        }
    }

    /**
     * Ends the current run and writes the items to RMS.
     */
    public final void resetPlayList() {
        this.playList = null;
        this.save();
    }

    public final void resetScores() {
        // Not saved here; a rank of 0 written later is outside the range readItems accepts, so
        // after a reload the entry keeps its constructor rank.
        if (this.allItems != null) {
            final Enumeration elements = this.allItems.elements();
            while (elements.hasMoreElements()) {
                ((RankedEntry)elements.nextElement()).rank = 0;
            }
        }
    }

    /**
     * Example: "Verbs (12)", or "Verbs (?)" when only a header with an unreadable count is known.
     */
    public final String getLabel() {
        String s;
        if (this.getSize() == -1) {
            s = "?";
        }
        else {
            s = Integer.toString(this.getSize());
        }
        return this.name + " (" + s + ")";
    }
}
