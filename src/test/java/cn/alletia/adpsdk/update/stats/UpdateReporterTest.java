/*
 * Checks the stat events that UpdateReporter commits by reading them back from Robolectric's
 * captured log. StatsBuilder's logger writes each event there as one JSON line, tagged with the
 * builder's class name. The tests also check the version bookkeeping kept in the "ucgamesdk"
 * shared preferences between an update and the next load.
 */
package cn.alletia.adpsdk.update.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.alletia.adpsdk.update.model.UpdateError;
import cn.brivovia.genericframework.basic.RuntimeVariables;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateReporterTest {

    @Before
    public void setUp() {
        RuntimeVariables.androidApplication = RuntimeEnvironment.getApplication();
    }

    /**
     * Parses the newest line under the builder's tag; with no logged event, get(-1) throws.
     */
    private static JSONObject lastEvent() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(StatsBuilder.class.getName());
        return new JSONObject(logs.get(logs.size() - 1).msg);
    }

    @Test
    public void downloadStartCommitsOneEvent() throws Exception {
        UpdateReporter.reportDownloadStart("2.2.42");
        assertEquals(1, ShadowLog.getLogsForTag(StatsBuilder.class.getName()).size());
        JSONObject event = lastEvent();
        assertEquals(StatsConstants.DEFAULT_CATEGORY, event.getString("category"));
        assertEquals("update_plugin", event.getString("action"));
        assertEquals("start_download", event.getString("updateState"));
        // The current version reads 2.2.41 whatever the argument, while the argument becomes
        // newPluginVer.
        assertEquals("2.2.41", event.getString("curPluginVer"));
        assertEquals("2.2.42", event.getString("newPluginVer"));
        assertTrue(event.getString("updateDownTime").matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void loadSuccessClearsThePendingVersionOfAnUpdate() throws Exception {
        SharedPreferences prefs = RuntimeVariables.androidApplication.getSharedPreferences("ucgamesdk", 0);
        UpdateReporter.reportUpdateSuccess("2.2.42");
        assertEquals("2.2.42", prefs.getString("newPluginVer", null));
        // After a recorded update, loading stores 2.2.41 as the current version and removes the
        // pending one. The event still reports the argument 2.2.40 as curPluginVer.
        UpdateReporter.reportLoadSuccess("2.2.40");
        assertEquals("2.2.41", prefs.getString("curPluginVer", null));
        assertFalse(prefs.contains("newPluginVer"));
        JSONObject event = lastEvent();
        assertEquals("load_new_plugin_success", event.getString("updateState"));
        assertEquals("2.2.40", event.getString("curPluginVer"));
    }

    @Test
    public void downloadFailCarriesTheErrorAndFreeMemoryAndNoEarlierField() throws Exception {
        UpdateReporter.reportDownloadStart("2.2.42");
        UpdateReporter.reportDownloadFail("2.2.42", new UpdateError(404, "not found"));
        JSONObject event = lastEvent();
        assertEquals("download_fail", event.getString("updateState"));
        assertEquals(404, event.getInt("updateErrorCode"));
        assertEquals("not found", event.getString("updateErrorMsg"));
        // Free memory is written as a number with a unit, e.g. "1.5 GB" or "512 kB".
        assertTrue(event.getString("freeMemorySize").matches("[\\d.,]+ [kMGT]?B"));
        // The earlier start event's updateDownTime is absent: fields do not carry over from one
        // event to the next.
        assertFalse(event.has("updateDownTime"));
    }
}
