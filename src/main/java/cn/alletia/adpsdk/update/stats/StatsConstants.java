package cn.alletia.adpsdk.update.stats;

public final class StatsConstants {

    /** The category of the plugin update events. */
    public static final String DEFAULT_CATEGORY = "update";
}
