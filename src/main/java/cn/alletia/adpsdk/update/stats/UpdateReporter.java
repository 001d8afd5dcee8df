/*
 * Reports each step of a plugin update as a stats event, built through StatsBuilder with one
 * shared category, the "update_plugin" action and an updateState value. Most events record
 * "2.2.41" as the current plugin version and the caller's version as the new one. Failure events
 * add the error code, the error message and the device's free memory. Two methods also write to
 * Prefs: reportUpdateSuccess stores the new version under "newPluginVer", and reportLoadSuccess
 * saves "2.2.41" as the current version and removes that key.
 */
package cn.alletia.adpsdk.update.stats;

import android.text.format.DateFormat;
import android.text.format.Formatter;

import cn.brivovia.genericframework.basic.RuntimeVariables;
import cn.brivovia.library.util.DeviceUtil;
import cn.alletia.adpsdk.update.model.UpdateError;
import cn.uc.gamesdk.utils.settings.Prefs;

public final class UpdateReporter {

    /**
     * 远程插件加载成功
     *
     * @param oldVersionCode 旧版本号
     */
    public static void reportLoadSuccess(String oldVersionCode) {
        // The version roles are reversed here: the caller's old version goes into curPluginVer,
        // and the fixed "2.2.41" is reported as newPluginVer.
        StatsBuilder.getInstance().setCategory(StatsConstants.DEFAULT_CATEGORY).setAction("update_plugin")
                .put("updateState", "load_new_plugin_success")
                .put("curPluginVer", oldVersionCode)
                .put("newPluginVer", "2.2.41")
                .build().commit();
        // Prefs are written only after commit() returns. Removing "newPluginVer" clears the value
        // that reportUpdateSuccess stored.
        Prefs.put("curPluginVer", "2.2.41");
        Prefs.remove("newPluginVer");
    }

    /**
     * 开始下载远程插件
     *
     * @param newVersionCode 新版本号
     */
    public static void reportDownloadStart(String newVersionCode) {
        // updateDownTime holds only the calendar day, in the "yyyy-MM-dd" pattern, so two
        // downloads on the same day get the same value.
        StatsBuilder.getInstance().setCategory(StatsConstants.DEFAULT_CATEGORY)
                .setAction("update_plugin")
                .put("updateState", "start_download")
                .put("curPluginVer", "2.2.41")
                .put("newPluginVer", newVersionCode)
                .put("updateDownTime", DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString())
                .build()
                .commit();
    }

    /**
     * 远程插件下载成功
     *
     * @param newVersionCode 新版本号
     * @param startTime      开始下载的时间
     */
    public static void reportDownloadSuccess(String newVersionCode, long startTime) {
        // updateCost is the elapsed wall-clock milliseconds, so startTime must also come from
        // System.currentTimeMillis(). For example, a start of 1000 and a current time of 4500 give
        // 3500.
        StatsBuilder.getInstance().setCategory(StatsConstants.DEFAULT_CATEGORY).setAction("update_plugin")
                .put("updateState", "download_success")
                .put("curPluginVer", "2.2.41")
                .put("newPluginVer", newVersionCode)
                .put("updateCost", System.currentTimeMillis() - startTime)
                .build().commit();
    }

    /**
     * 远程插件下载失败
     *
     * @param newVersionCode 新版本号
     * @param error          异常信息
     */
    public static void reportDownloadFail(String newVersionCode, UpdateError error) {
        // The error is dereferenced directly, so a null error throws before any event is built or
        // committed.
        StatsBuilder.getInstance().setCategory(StatsConstants.DEFAULT_CATEGORY)
                .setAction("update_plugin")
                .put("updateState", "download_fail")
                .put("curPluginVer", "2.2.41")
                .put("newPluginVer", newVersionCode)
                .put("updateErrorCode", error.getCode())
                .put("updateErrorMsg", error.getMessage())
                .put("freeMemorySize", formatSize(DeviceUtil.getFreeMemory(RuntimeVariables.androidApplication)))
                .build()
                .commit();
    }

    /**
     * 更新成功
     */
    public static void reportUpdateSuccess(String newVersionCode) {
        StatsBuilder.getInstance().setCategory(StatsConstants.DEFAULT_CATEGORY)
                .setAction("update_plugin")
                .put("updateState", "update_success")
                .put("curPluginVer", "2.2.41")
                .put("newPluginVer", newVersionCode)
                .build()
                .commit();
        // Saves the caller's version as pending, and reportLoadSuccess later removes it.
        Prefs.put("curPluginVer", "2.2.41");
        Prefs.put("newPluginVer", newVersionCode);
    }

    /**
     * 更新失败
     */
    public static void reportUpdateFail(String newVersionCode, UpdateError error) {
        StatsBuilder.getInstance().setCategory(StatsConstants.DEFAULT_CATEGORY)
                .setAction("update_plugin")
                .put("updateState", "update_fail")
                .put("curPluginVer", "2.2.41")
                .put("newPluginVer", newVersionCode)
                .put("updateErrorCode", error.getCode())
                .put("updateErrorMsg", error.getMessage())
                .put("freeMemorySize", formatSize(DeviceUtil.getFreeMemory(RuntimeVariables.androidApplication)))
                .build()
                .commit();
    }

    /**
     * Turns a byte count into a human-readable size string, such as kB or MB, using the
     * application context for the formatting.
     */
    private static String formatSize(long size) {
        return Formatter.formatFileSize(RuntimeVariables.androidApplication, size);
    }
}
