package ads.model;

/**
 * Until they are assigned, code starts at 0 and ad is null.
 */
public class AdSlot {
    public String error;
    public int code;
    public AdCreative ad;
}
