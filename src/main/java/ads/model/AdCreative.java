package ads.model;

/**
 * Unset fields default to 0, false or null; type defaults to null, not None.
 */
public class AdCreative {
    public String title;
    public String url;
    public int width;
    public int height;
    public int durationSeconds;
    public int sizeBytes;
    public MediaType type;
    public String text;
    public boolean enabled;
}
