/*
 * Show event request: setArguments stores the ad id and start time, which getParams returns as
 * started_at under the /show suffix.
 */
package ads2;

import android.util.Log;

import java.util.HashMap;

import net.AdEventRequest;

public class ShowPostRequest extends AdEventRequest {
    private String startedAt;

    @Override
    protected String getSuffix() {
        return "/show";
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("started_at", startedAt);
        return params;
    }

    public void setArguments(String[] arguments) {
        // A wrong length is only logged; fewer than two entries then throw on the indexing below.
        if (arguments.length != 2) {
            Log.e("AdShowPostRequest", "Wrong arguments length ");
        }

        this.adId = arguments[0];
        this.startedAt = arguments[1];
    }
}
