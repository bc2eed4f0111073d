/*
 * Pairs a name with a byte array; data stays null until assigned.
 */
package ads.model;

public class MediaAsset {
    public String name;
    public byte[] data;

    public MediaAsset(String name) {
        this.name = name;
    }
}
