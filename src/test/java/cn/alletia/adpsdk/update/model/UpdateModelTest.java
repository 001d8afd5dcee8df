/*
 * Checks the JSON mapping of the update models under Robolectric. UpdateRequest.toJson writes the
 * plugin map, type and subVer. It leaves out an empty plugin map and an empty subVer, but writes
 * type even at its default of 0. TokenEvent writes its token only once set. UpdateResponse.parse
 * reads the version and plugin list from the reply's data member, and gives null for text that is
 * not JSON.
 */
package cn.alletia.adpsdk.update.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateModelTest {

    @Test
    public void requestSendsPluginsTypeAndSubVerAndLeavesOutEmptyOnes() throws Exception {
        UpdateRequest request = new UpdateRequest(RuntimeEnvironment.getApplication());
        request.addPlugin("core", "2.2.40");
        request.addPlugin("pay", "1.0");
        request.setType(2);
        request.setSubVer("s1");
        JSONObject json = request.toJson();
        JSONObject plugins = json.getJSONObject("plugins");
        assertEquals(2, plugins.length());
        assertEquals("2.2.40", plugins.getString("core"));
        assertEquals("1.0", plugins.getString("pay"));
        assertEquals(2, json.getInt("type"));
        assertEquals("s1", json.getString("subVer"));

        request = new UpdateRequest(RuntimeEnvironment.getApplication());
        request.setSubVer("");
        // Only type survives here, at 0 by default; the empty plugin map and the empty subVer are
        // dropped.
        assertEquals("{\"type\":0}", request.toJson().toString());
    }

    @Test
    public void tokenEventSendsTokenOnlyWhenSet() {
        TokenEvent event = new TokenEvent();
        assertEquals("{}", event.toJson().toString());
        event.setToken("t1");
        assertEquals("{\"token\":\"t1\"}", event.toJson().toString());
    }

    @Test
    public void responseParsesVersionAndPlugins() {
        // The reply nests everything in data; ve maps to version and updType to updateType, and
        // plugins keep the array's order.
        UpdateResponse response = UpdateResponse.parse("{\"data\":{\"ve\":\"2.2.41\",\"plugins\":["
                + "{\"pluginType\":\"core\",\"packageName\":\"cn.alletia.core\",\"pluginVer\":\"2.2.41\","
                + "\"updType\":1,\"url\":\"http://localhost/core\",\"headMd5\":\"h\",\"tailCrc\":\"c\","
                + "\"size\":1024,\"httpsUrl\":\"https://localhost/core\"},{\"pluginType\":\"pay\"}]}}");
        assertEquals("2.2.41", response.version);
        assertEquals(2, response.plugins.size());
        UpdateResponse.PluginInfo core = response.plugins.get(0);
        assertEquals("core", core.pluginType);
        assertEquals("cn.alletia.core", core.packageName);
        assertEquals("2.2.41", core.pluginVer);
        assertEquals(1, core.updateType);
        assertEquals("http://localhost/core", core.url);
        assertEquals("h", core.headMd5);
        assertEquals("c", core.tailCrc);
        assertEquals(1024L, core.size);
        assertEquals("https://localhost/core", core.httpsUrl);
        UpdateResponse.PluginInfo pay = response.plugins.get(1);
        assertEquals("pay", pay.pluginType);
        // The second entry has only pluginType, so an absent url reads as "" and an absent updType
        // as 0.
        assertEquals("", pay.url);
        assertEquals(0, pay.updateType);

        response = UpdateResponse.parse("{\"data\":{\"ve\":\"2.2.41\"}}");
        assertEquals("2.2.41", response.version);
        // With no plugins array the list is null, not empty.
        assertNull(response.plugins);

        assertNull(UpdateResponse.parse("not json"));
    }
}
