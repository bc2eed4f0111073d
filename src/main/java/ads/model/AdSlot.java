package ads.model;

/**
 * Until they are assigned, count starts at 0 and ad is null.
 */
public class AdSlot {
    public String name;
    public int count;
    public AdCreative ad;
}
