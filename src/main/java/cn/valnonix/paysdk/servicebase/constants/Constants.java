/*
 * Reads the debug flag from the loaded pay config. It is false when the key is missing or the
 * config failed to load, because optBoolean defaults to false on the empty config.
 */
package cn.valnonix.paysdk.servicebase.constants;

import cn.valnonix.paysdk.servicebase.tools.ChannelTools;

public class Constants {
    /**
     * The pay config's debug flag.
     */
    public static boolean isDebugMode() {
        return ChannelTools.getInstance().getConfig().optBoolean("debug");
    }
}
