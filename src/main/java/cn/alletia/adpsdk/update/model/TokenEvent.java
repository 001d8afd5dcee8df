/*
 * Serializes a token and an event string into a JSONObject, adding each key only when its value is
 * non-empty, so an unset token or event yields an object without that key.
 */
package cn.alletia.adpsdk.update.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenEvent {

    private String token;
    private String event;

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject toJson() {

        JSONObject ret = new JSONObject();
        try {
            if (!TextUtils.isEmpty(token)) {
                ret.put("token", token);
            }

            if (!TextUtils.isEmpty(event)) {
                ret.put("event", event);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
