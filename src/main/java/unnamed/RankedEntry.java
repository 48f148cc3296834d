package unnamed;

public final class RankedEntry implements Rankable {

    public String name;
    public String label;
    public int    rank;

    public RankedEntry(String name, String label) {
        this.name  = name;
        this.label = label;
        this.rank  = 0;
    }

    /**
     * Update rank so it becomes average between old rank
     * and newRank (or newRank when there was no rank yet).
     */
    public final void updateRank(int newRank) {
        // Integer averaging rounds down, and 0 means unranked, so a first rank is taken as given.
        // Example: 40 then 60 gives 50.
        rank = ( (rank == 0) ? newRank : ((rank + newRank) / 2) );
    }

    public final int compare(Object o) {
        RankedEntry e = (RankedEntry) o;
        // Unranked entries count as 101, after every rank 1..100.
        int myRank = (rank == 0 ? 101 : rank);
        int thyRank = (e.rank == 0 ? 101 : e.rank);

        // A lower rank value returns 1, meaning "smaller" in the Rankable sense.
        if (myRank == thyRank) return 0;
        else if (myRank < thyRank) return 1;
        // (myRank > thyRank)
        else return -1;
    }

}
