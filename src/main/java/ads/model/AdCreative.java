/*
 * Plain mutable holder for one ad's fields, all public, with no behaviour or validation.
 */
package ads.model;

public class AdCreative {
    public String adType;
    public String uuid;
    public int requiredTimeInSeconds;
    public int timeInSeconds;
    public int textureWidth;
    public int textureHeight;
    public MediaType type;
    public String redirect;
    public boolean isNftCampaign;
}
