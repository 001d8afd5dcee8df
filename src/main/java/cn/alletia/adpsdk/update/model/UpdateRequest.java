/*
 * Builds the JSON body of an update request from a numeric type, a map of plugin names to versions
 * and an optional sub-version; callers fill it through the setters and addPlugin, then call
 * toJson.
 */
package cn.alletia.adpsdk.update.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequest {
    private int type;
    /**
     * Keyed by plugin name, so adding the same name twice keeps only the last version.
     */
    private Map<String, String> plugins = new HashMap<String, String>();
    private String subVer;
    private Context context = null;

    public UpdateRequest(Context context) {
        this.context = context;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addPlugin(String pluginName, String ver) {
        plugins.put(pluginName, ver);
    }

    public void setSubVer(String subVer) {
        this.subVer = subVer;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {

            // The plugins object is left out entirely when no plugin was added, while type is
            // always written, as 0 if it was never set.
            if (plugins != null && !plugins.isEmpty()) {
                JSONObject item = new JSONObject();
                for (Map.Entry<String, String> entry : plugins.entrySet()) {
                    if (entry != null) {
                        item.put(entry.getKey(), entry.getValue());
                    }
                }
                ret.put("plugins", item);
            }

            ret.put("type", type);

            if (!TextUtils.isEmpty(subVer)) {
                ret.put("subVer", subVer);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
