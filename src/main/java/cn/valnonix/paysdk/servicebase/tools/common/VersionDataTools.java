package cn.valnonix.paysdk.servicebase.tools.common;

import cn.valnonix.paysdk.servicebase.tools.ChannelTools;

public class VersionDataTools {
    /**
     * The game box client's deep-link host, the pay config's scheme_pay_type.
     */
    public static String getSchemePayType() {
        return ChannelTools.getInstance().getConfig().optString("scheme_pay_type");
    }
}
