/*
 * Engage event request: setArguments stores the ad id and click time, which getParams returns as
 * clicked_at under the /engage suffix.
 */
package ads2;

import android.util.Log;

import java.util.HashMap;

import net.AdEventRequest;

public class EngagePostRequest extends AdEventRequest {
    private String clickedAt;

    @Override
    protected String getSuffix() {
        return "/engage";
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clicked_at", clickedAt);
        return params;
    }

    public void setArguments(String[] arguments) {
        // A wrong length is only logged; fewer than two entries then throw on the indexing below.
        if (arguments.length != 2) {
            Log.e("AdEngagePostRequest", "Wrong arguments length ");
        }

        this.adId = arguments[0];
        this.clickedAt = arguments[1];
    }
}
