/*
 * Streams JSON replies with Android's JsonReader over UTF-8 text. parseResponse fills an AdSlot
 * from the top-level object and hands the nested "result" object to parseAd, while parseCode
 * extracts only the integer "code" field. Unknown keys are skipped at every level, so extra fields
 * in a reply do not break parsing.
 */
package ads;

import android.util.JsonReader;

import ads.model.AdCreative;
import ads.model.AdSlot;
import ads.model.MediaType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ResponseParser {

    public static AdSlot parseResponse(InputStream inputStream) throws IOException {
        InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        JsonReader reader = new JsonReader(streamReader);
        reader.beginObject();

        AdSlot adSlot = new AdSlot();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "code":
                    adSlot.code = reader.nextInt();
                    break;
                // An "error" key ends parsing at once: later keys, including a "result" after it,
                // are ignored and endObject is never reached. For example,
                // {"code":1,"error":"x","result":{...}} yields code 1, error "x" and no ad.
                case "error":
                    adSlot.error = reader.nextString();
                    reader.close();
                    return adSlot;
                case "result":
                    adSlot.ad = parseAd(reader);
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();
        reader.close();
        return adSlot;
    }

    /**
     * Returns the first "code" value found, or 0 when the object has none; for example,
     * {"status":"ok","code":3} skips "status" and returns 3. Reading stops right after the code,
     * so later fields are never consumed.
     */
    public static Integer parseCode(InputStream inputStream) throws IOException {
        InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
        JsonReader reader = new JsonReader(streamReader);
        reader.beginObject();

        int code = 0;
        while (reader.hasNext()) {
            if (reader.nextName().equals("code")) {
                code = reader.nextInt();
                break;
            } else {
                reader.skipValue();
            }
        }

        reader.close();
        return code;
    }

    /**
     * The reader must sit at the start of the nested object's value; on return it is past the
     * closing brace, so the caller's loop can go on with the next key.
     */
    private static AdCreative parseAd(JsonReader reader) throws IOException {
        AdCreative ad = new AdCreative();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "required_time_in_seconds":
                    ad.requiredTimeInSeconds = reader.nextInt();
                    break;
                case "time_in_seconds":
                    ad.timeInSeconds = reader.nextInt();
                    break;
                case "ad_type":
                    ad.adType = reader.nextString();
                    break;
                case "redirect":
                    ad.redirect = reader.nextString();
                    break;
                case "uuid":
                    ad.uuid = reader.nextString();
                    break;
                case "texture_type": {
                    String textureType = reader.nextString();
                    // Matching is exact and case-sensitive: "image" and "video" map to their
                    // types, and anything else, such as "Image" or "gif", becomes MediaType.None.
                    if (textureType.equals("image")) {
                        ad.type = MediaType.Image;
                    } else if (textureType.equals("video")) {
                        ad.type = MediaType.Video;
                    } else {
                        ad.type = MediaType.None;
                    }
                    break;
                }
                case "is_nft_campaign":
                    ad.isNftCampaign = reader.nextBoolean();
                    break;
                case "texture_width":
                    ad.textureWidth = reader.nextInt();
                    break;
                case "texture_height":
                    ad.textureHeight = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return ad;
    }
}
