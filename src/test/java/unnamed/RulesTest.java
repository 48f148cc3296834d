/*
 * Tests Prefs, VectorSorter and SettingsList directly, with the MIDlet running and its record
 * stores in use: the header and item text formats and their round trip through the store, sorting
 * by name and by rank, how missed items are queued again, removal and stepping, the free-save
 * quota, and the settings record. setUp restarts the MIDlet on empty record stores, so each test
 * starts from the bundled theme and the default settings.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Host.*;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: formats, sorting, the play list, the quota, the settings record.
 */
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/**
	 * The text is encoded and decoded as UTF-8, so a byte order mark and non-ASCII characters
	 * reach the reader as they are.
	 */
	static InputStreamReader reader(String text) throws Exception {
		return new InputStreamReader(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8");
	}

	/**
	 * Reads only items, with no header, and uses the ordered arrangement, so the play list follows
	 * the order of the text.
	 */
	static Prefs theme(String items) throws Exception {
		Prefs p = new Prefs("T", 0, 0, 0);
		p.readItems(reader(items), false);
		p.arrange(Prefs.MODE_ORDERED);
		return p;
	}

	/**
	 * Rewinds first and walks to the end, so the result does not depend on the current position;
	 * an item queued again appears twice, as in "abcad".
	 */
	static String names(Prefs p) {
		StringBuffer sb = new StringBuffer();
		for (p.rewind(); !p.isAtEnd(); p.next()) sb.append(p.getCurrentItem().name);
		return sb.toString();
	}

	@Test
	public void headerAndItemFormatsAndTheirRoundTrip() throws Exception {
		Prefs p = new Prefs("", -1, 0, 0);
		// The input mixes a byte order mark, CRLF and LF line ends, an item without a score and a
		// score of 999; the expected text has the mark and CRs dropped and both of those scores
		// written as 0.
		InputStreamReader in = reader("\uFEFFAnimals:12:3\r\ncat:chat:120\r\ndog:chien\nfox:renard:999");
		p.readHeader(in);
		p.readItems(in, false);
		assertEquals("Animals:12:3\ncat:chat:120\ndog:chien:0\nfox:renard:0\n", p.toString());
		// A count that is not a number leaves the count at -1, which the label shows as "(?)".
		p.readHeader(reader("Birds:many\n"));
		assertEquals("Birds (?)", new Prefs("Birds", -1, 0, 0).getLabel());
		assertEquals(-1, p.count);

		Prefs q = new Prefs("Zoo", 0, 0, 0);
		q.apply();
		// The expected record shows ':' in the name saved as ';' and the newline in the label
		// saved as a space, so the item still fits on one line of the format.
		q.addItem("a:b", "c\nd");
		q.save();
		Prefs back = new Prefs("", -1, q.recordId, 0);
		back.readHeader(reader(new String(RecordStore.openRecordStore("teacherthemes", true).getRecord(q.recordId), "UTF-8")));
		back.apply();
		assertEquals("Zoo:1:0\na;b:c d:0\n", back.toString());
	}

	@Test
	public void sortingByNameAndByRank() throws Exception {
		Vector themes = new Vector();
		String[] names = new String[40];
		// A fixed seed makes the names the same on each run; every odd name is upper-cased, so the
		// sort must ignore case to match the lower-case sorted array.
		Random random = new Random(7);
		for (int i = 0; i < names.length; i++) {
			names[i] = (char) ('a' + i % 26) + Integer.toString(random.nextInt(1000));
			themes.addElement(new Prefs(i % 2 == 0 ? names[i] : names[i].toUpperCase(), 0, 0, 0));
		}
		VectorSorter.sort(themes);
		java.util.Arrays.sort(names);
		for (int i = 0; i < names.length; i++) assertEquals(names[i], ((Prefs) themes.elementAt(i)).name.toLowerCase());

		// The ranks are a 100, b 300, c none, d 200 and e 300; only the last three places are
		// checked, because b and e share a rank.
		Prefs p = theme("a:1:100\nb:2:300\nc:3\nd:4:200\ne:5:300\n");
		p.arrange(Prefs.MODE_HARDEST_FIRST);
		String hardest = names(p);
		assertEquals("dca", hardest.substring(2));
		// Random order is checked only as a permutation of the five names.
		p.arrange(Prefs.MODE_RANDOM);
		char[] random2 = names(p).toCharArray();
		java.util.Arrays.sort(random2);
		assertEquals("abcde", new String(random2));
		p.arrange(Prefs.MODE_ORDERED);
		assertEquals("abcde", names(p));
	}

	@Test
	public void missedItemsComeAgainAfterTheRepeatGap() throws Exception {
		SettingsList settings = SettingsList.getInstance();
		// Rows are repeat settings 0 to 3, columns the marks 200 and 300; for example repeat 2
		// with 300 puts "a" back at index 5 of the play list.
		int[][] gaps = { { 3, 2 }, { 5, 3 }, { 10, 5 }, { 20, 10 } };
		for (byte repeat = 0; repeat < 4; repeat++) {
			settings.setSetting5(repeat);
			for (int high = 0; high < 2; high++) {
				Prefs p = theme("a:a\nb:b\nc:c\nd:d\ne:e\nf:f\ng:g\nh:h\ni:i\nj:j\nk:k\nl:l\nm:m\nn:n\no:o\np:p\nq:q\nr:r\ns:s\nt:t\nu:u\n");
				p.answerCurrent(high == 0 ? 200 : 300);
				assertEquals(gaps[repeat][high], names(p).lastIndexOf('a'));
			}
		}
		// Setting 4 queues nothing again, so the play list stays "ab".
		settings.setSetting5((byte) 4);
		Prefs p = theme("a:a\nb:b\n");
		p.answerCurrent(300);
		assertEquals("ab", names(p));

		settings.setSetting5((byte) 0);
		p = theme("a:a:200\nb:b:100\nc:c\n");
		p.next();
		p.next();
		p.answerCurrent(300);
		// The third of three items marked 300 still comes again, giving "abcac".
		assertEquals("abcac", names(p));
	}

	@Test
	public void removingAnItemQueuedTwiceAndStepping() throws Exception {
		Prefs p = theme("a:a\nb:b\nc:c\nd:d\n");
		p.answerCurrent(300);
		// The first item marked 300 with the default settings comes back at index 3.
		assertEquals("abcad", names(p));
		p.rewind();
		// Removing an item drops every occurrence of it from the play list and lowers count by
		// one.
		p.removeItem(p.getCurrentItem());
		assertEquals("bcd", names(p));
		assertEquals(3, p.count);
		p.rewind();
		// Previous from the first item leaves no current item.
		p.previous();
		assertNull(p.getCurrentItem());
		p = theme("a:a\n");
		p.removeItem(p.getCurrentItem());
		// Removing the only item leaves position at -1.
		assertEquals(-1, p.position);
	}

	@Test
	public void freeSavesRunOutAfterTen() {
		// Eleven saves: nine to zero saves are counted down, and the eleventh is refused.
		for (int left = 9; left >= -1; left--) {
			choose("New question");
			type("Q" + left, "A");
			press("Save");
			assertEquals(left < 0 ? "No free saves left, please register." : "Saved. " + left + " free saves left.", alert());
		}
		restart();
		choose("Choose theme");
		// The list shows 16 after the restart: the 6 bundled items plus the 10 saves accepted, so
		// the refused save was not stored.
		assertEquals("Capitals (16)", entries()[0]);
	}

	@Test
	public void settingsRecordAndItsPassword() throws Exception {
		SettingsList settings = SettingsList.getInstance();
		settings.password = "abcdefgh12";
		settings.setSetting4((byte) 1);
		settings.saveSettings();
		RecordStore rs = RecordStore.openRecordStore("teachersettings", true);
		// Record 2 holds the password in a changed form; the restart below must turn it back into
		// the same password.
		assertEquals("nopqrstu12", new String(rs.getRecord(2)));
		restart();
		assertEquals("abcdefgh12", SettingsList.getInstance().password);
		assertEquals(1, SettingsList.getInstance().getSetting4());

		SettingsList.getInstance().password = "abc";
		AppController.getInstance().shutdown();
		rs = RecordStore.openRecordStore("teachersettings", true);
		// Record 1 is overwritten with three bytes; after a start the password is empty and
		// setting 1 reads 2.
		rs.setRecord(1, new byte[] { 0, 1, 1 }, 0, 3);
		start(null);
		assertEquals("", SettingsList.getInstance().password);
		assertEquals(2, SettingsList.getInstance().getSetting1());
	}
}
