// Stand-in for the Facebook SDK (com.facebook.GraphResponse): the local Graph's answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJsonObject;

    GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    /**
     * Null when the request failed, which happens without an access token.
     */
    public JSONObject getJSONObject() {
        return mJsonObject;
    }
}
