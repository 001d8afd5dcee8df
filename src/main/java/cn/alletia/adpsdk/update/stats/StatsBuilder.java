package cn.alletia.adpsdk.update.stats;

import cn.brivovia.library.stat.log.NGLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds one stat event; each getInstance call begins a new one, and the fields keep the order of
 * the calls.
 */
public final class StatsBuilder {

    private static final NGLog logger = NGLog.createNGLog(StatsBuilder.class.getName());

    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static StatsBuilder getInstance() {
        return new StatsBuilder();
    }

    public StatsBuilder setCategory(String category) {
        return put("category", category);
    }

    public StatsBuilder setAction(String action) {
        return put("action", action);
    }

    public StatsBuilder put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public Stat build() {
        return new Stat(new JSONObject(fields).toString());
    }

    /** A finished event; commit records it as one line of the stat log. */
    public static final class Stat {

        private final String line;

        private Stat(String line) {
            this.line = line;
        }

        public void commit() {
            logger.d(line);
        }
    }
}
