package unnamed;

/**
 * One entry of a priority list: the preference key of an ad unit and its place.
 */
public class AdOrder {
    public final String key;
    public final int sort;

    public AdOrder(String key, int sort) {
        this.key = key;
        this.sort = sort;
    }
}
