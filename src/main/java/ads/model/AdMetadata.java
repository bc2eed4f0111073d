package ads.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing fields can break reading stored instances.
 */
public class AdMetadata implements Serializable {
    public int width;
    public int height;
    public String previewUrl;
    public String title;
    public String description;
    public MediaType type;
    public String label;
}
