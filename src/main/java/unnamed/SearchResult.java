/*
 * Pairs a matched place with the grid level where it was found.
 */
package unnamed;

public final class SearchResult {

    public Place point;
    public int groupIndex;

    public SearchResult(Place p, int i) {
        point = p;
        groupIndex = i;
    }
}
