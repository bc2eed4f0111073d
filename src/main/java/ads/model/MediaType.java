/*
 * Kinds of media an ad can carry, with None meaning no media.
 */
package ads.model;

public enum MediaType {
    None,
    Image,
    Video;
}
