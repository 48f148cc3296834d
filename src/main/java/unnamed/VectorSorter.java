/*
 * Sorts a Vector of Rankable elements in place with a recursive quicksort, ordering each element
 * by its compare result against the pivot.
 */
package unnamed;

import java.util.Vector;

public final class VectorSorter {

    public static void sort(Vector input) {
        quickSort(input, 0, input.size()-1);
    }



    // Quicksort using the last element of the range as pivot
    private static void quickSort(Vector a, int lo0, int hi0) {
        // Ranges of zero or one element stop here, so an empty vector, where hi0 is -1, is left
        // untouched.
        if (hi0 > lo0) {
            Object pivot = a.elementAt(hi0);
            int lo = lo0 - 1;
            int hi = hi0;
            while (true) {
                ++lo;
                if (((Rankable)a.elementAt(lo)).compare(pivot) < 0) continue;
                // The hi > 0 guard keeps the downward scan from reading below index 0.
                while (hi > 0) {
                    --hi;
                    if (((Rankable)a.elementAt(hi)).compare(pivot) <= 0) break;
                }
                if (lo >= hi) {
                    swap(a, lo, hi0);
                    quickSort(a, lo0, lo - 1);
                    quickSort(a, lo + 1, hi0);
                    return;
                }
                swap(a, lo, hi);
            }
        }
    }

    private static void swap(Vector a, int i, int j) {
        Object T;
        T        = a.elementAt(i);
        a.setElementAt( a.elementAt(j), i);
        a.setElementAt( T, j);
    }
}
