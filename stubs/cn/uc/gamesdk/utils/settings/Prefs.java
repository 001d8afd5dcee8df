/* Stand-in for the SDK's settings: kept in the host app's SharedPreferences. */
package cn.uc.gamesdk.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

import cn.brivovia.genericframework.basic.RuntimeVariables;

public class Prefs {

    private static SharedPreferences preferences() {
        return RuntimeVariables.androidApplication.getSharedPreferences("ucgamesdk", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
