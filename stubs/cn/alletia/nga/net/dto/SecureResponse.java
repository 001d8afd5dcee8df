/* Stand-in for the maker's network library: reads the JSON envelope of a server's reply. */
package cn.alletia.nga.net.dto;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureResponse {

    public static class Result {

        /** The reply's data member, as text. */
        public String data;

        /** Throws JSONException when the text is no JSON object. */
        public static Result from(String text) throws JSONException {
            Result result = new Result();
            result.data = new JSONObject(text).optString("data");
            return result;
        }
    }
}
