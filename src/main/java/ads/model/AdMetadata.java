/*
 * Serializable holder for an ad's display data, including a local file path, with only public
 * fields.
 */
package ads.model;

import java.io.Serializable;

public class AdMetadata implements Serializable {
    public int requiredTimeInSeconds;
    public int timeInSeconds;
    public String appTitle;
    public String redirect;
    public String filePath;
    public MediaType type;
    public String adType;
}
