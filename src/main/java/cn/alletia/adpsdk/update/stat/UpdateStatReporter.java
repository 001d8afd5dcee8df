/*
 * Sends plugin-update statistics events, one per stage of download and install, each built through
 * StatBuilder under the UPDATE category with the action update_plugin and an updateState label.
 * Every event carries a current and a new plugin version, and failure events add the error code,
 * message and formatted free memory. The success events for loading and installing also update the
 * curPluginVer and newPluginVer entries in Prefs.
 */
package cn.alletia.adpsdk.update.stat;

import android.text.format.DateFormat;
import android.text.format.Formatter;

import cn.brivovia.genericframework.basic.RuntimeVariables;
import cn.brivovia.library.util.DeviceUtil;
import cn.alletia.adpsdk.update.core.UpdateError;
import cn.uc.gamesdk.utils.settings.Prefs;

public final class UpdateStatReporter {

    /**
     * 加载新版本插件成功
     */
    public static void reportLoadNewPluginSuccess(String oldVersionCode) {
        // Here the passed version fills curPluginVer and the fixed 2.2.20 fills newPluginVer, the
        // reverse of the other reports.
        StatBuilder.create()
                .category(StatCategory.UPDATE)
                .action("update_plugin")
                .put("updateState", "load_new_plugin_success")
                .put("curPluginVer", oldVersionCode)
                .put("newPluginVer", "2.2.20")
                .build()
                .commit();

        Prefs.put("curPluginVer", "2.2.20");
        // Removing the stored new version after recording 2.2.20 as current leaves Prefs with only
        // the current version.
        Prefs.remove("newPluginVer");
    }

    /**
     * 开始下载
     */
    public static void reportDownloadStart(String newVersionCode) {
        // updateDownTime keeps only the calendar day of the start, formatted yyyy-MM-dd, not the
        // time of day.
        StatBuilder.create()
                .category(StatCategory.UPDATE)
                .action("update_plugin")
                .put("updateState", "start_download")
                .put("curPluginVer", "2.2.20")
                .put("newPluginVer", newVersionCode)
                .put("updateDownTime", DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString())
                .build()
                .commit();
    }

    /**
     * 下载成功
     */
    public static void reportDownloadSuccess(String newVersionCode, long time) {
        // updateCost is the milliseconds elapsed since time, which must be a
        // System.currentTimeMillis value; a time taken 1500 ms before this call reports 1500.
        StatBuilder.create()
                .category(StatCategory.UPDATE)
                .action("update_plugin")
                .put("updateState", "download_success")
                .put("curPluginVer", "2.2.20")
                .put("newPluginVer", newVersionCode)
                .put("updateCost", System.currentTimeMillis() - time)
                .build()
                .commit();
    }

    /**
     * 下载失败
     *
     * @param error 错误详情
     */
    public static void reportDownloadFail(String newVersionCode, UpdateError error) {
        // error must be non-null, since its code and message are read unguarded; free memory is
        // measured through the application held in RuntimeVariables.
        StatBuilder.create()
                .category(StatCategory.UPDATE)
                .action("update_plugin")
                .put("updateState", "download_fail")
                .put("curPluginVer", "2.2.20")
                .put("newPluginVer", newVersionCode)
                .put("updateErrorCode", error.getCode())
                .put("updateErrorMsg", error.getMessage())
                .put("freeMemorySize", formatSize(DeviceUtil.getFreeMemory(RuntimeVariables.androidApplication)))
                .build()
                .commit();
    }

    /**
     * 更新成功(安装成功)
     */
    public static void reportUpdateSuccess(String newVersionCode) {

        StatBuilder.create()
                .category(StatCategory.UPDATE)
                .action("update_plugin")
                .put("updateState", "update_success")
                .put("curPluginVer", "2.2.20")
                .put("newPluginVer", newVersionCode)
                .build()
                .commit();

        // Unlike reportLoadNewPluginSuccess, this keeps the new version in Prefs beside the
        // current one.
        Prefs.put("curPluginVer", "2.2.20");
        Prefs.put("newPluginVer", newVersionCode);
    }

    /**
     * 更新失败(安装失败)
     *
     * @param error 错误详情
     */
    public static void reportUpdateFail(String newVersionCode, UpdateError error) {
        StatBuilder.create()
                .category(StatCategory.UPDATE)
                .action("update_plugin")
                .put("updateState", "update_fail")
                .put("curPluginVer", "2.2.20")
                .put("newPluginVer",newVersionCode)
                .put("updateErrorCode", error.getCode())
                .put("updateErrorMsg", error.getMessage())
                .put("freeMemorySize", formatSize(DeviceUtil.getFreeMemory(RuntimeVariables.androidApplication)))
                .build()
                .commit();
    }

    /**
     * Turns a byte count into a readable size string with Android's Formatter and the application
     * context, so 1048576 bytes prints as roughly one megabyte.
     */
    private static String formatSize(long size) {
        return Formatter.formatFileSize(RuntimeVariables.androidApplication, size);
    }

}
