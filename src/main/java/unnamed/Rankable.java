package unnamed;

public interface Rankable {


    /**
     * Callers cast the argument to their own type, so both sides must be the same class.
     */
    public int compare(Object e);
    // 0 if equal, 1 if this smaller, -1 if bigger

}
