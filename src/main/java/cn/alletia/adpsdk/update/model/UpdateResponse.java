/*
 * Parses an update server reply into a version string and a list of plugin descriptors. The raw
 * string is first unwrapped through SecureResponse.Result, whose data field is then parsed as
 * JSON, and each element of the plugins array becomes a PluginInfo. A JSONException while
 * unwrapping or parsing makes parse print the stack trace and return null.
 */
package cn.alletia.adpsdk.update.model;

import cn.alletia.nga.net.dto.SecureResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回数据对象
 */
public class UpdateResponse {

    public String version = "";
    public List<PluginInfo> plugins;

    public static class PluginInfo {
        public String pluginType = "";
        public String packageName = "";
        public String pluginVer = "";
        /**
         * Starts at -1, but parse overwrites it with optInt's default 0 when the updType key is
         * missing, so a parsed plugin keeps -1 only if the server sends it.
         */
        public int updateType = -1;
        public String url;
        public String headMd5 = "";
        public String tailCrc = "";
        public long size = 0;
        public String httpsUrl = "";
    }

    public static UpdateResponse parse(String jsonStr) {
        UpdateResponse response = null;
        try {
            SecureResponse.Result result = SecureResponse.Result.from(jsonStr);
            JSONObject data = new JSONObject(result.data);
            response = new UpdateResponse();
            // The version comes from the short key ve; optString gives an empty string if it is
            // absent.
            response.version = data.optString("ve");
            JSONArray pluginsJSONArray = data.optJSONArray("plugins");
            // Without a plugins array the plugins list stays null, not empty, so callers must
            // null-check it.
            if (pluginsJSONArray != null) {
                response.plugins = new ArrayList<PluginInfo>();
                int length = pluginsJSONArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject pluginJSONObject = pluginsJSONArray.optJSONObject(i);
                    PluginInfo plugin = new PluginInfo();
                    plugin.pluginType = pluginJSONObject.optString("pluginType");
                    plugin.packageName = pluginJSONObject.optString("packageName");
                    plugin.pluginVer = pluginJSONObject.optString("pluginVer");
                    plugin.updateType = pluginJSONObject.optInt("updType");
                    plugin.url = pluginJSONObject.optString("url");
                    plugin.headMd5 = pluginJSONObject.optString("headMd5");
                    plugin.tailCrc = pluginJSONObject.optString("tailCrc");
                    plugin.size = pluginJSONObject.optLong("size");
                    plugin.httpsUrl = pluginJSONObject.optString("httpsUrl");
                    response.plugins.add(plugin);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

}
