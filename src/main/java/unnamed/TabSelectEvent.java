/*
 * Holds an int array and a position as given, with no checks and no copying.
 */
package unnamed;

/**
 * A pick of tabs: the index path of the tabs to show, and which level of it is meant.
 */
public class TabSelectEvent {
    private final int[] indexes;
    private final int currentPosition;

    public TabSelectEvent(int[] indexes, int currentPosition) {
        // The array is stored as passed, so getIndexes returns that same array and later changes
        // on either side are shared.
        this.indexes = indexes;
        this.currentPosition = currentPosition;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
