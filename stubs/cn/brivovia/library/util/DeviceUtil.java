/* Stand-in for the maker's device utilities. */
package cn.brivovia.library.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtil {

    /** The device's available memory in bytes. */
    public static long getFreeMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.availMem;
    }
}
