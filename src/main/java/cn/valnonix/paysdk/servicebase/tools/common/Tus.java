/*
 * Shows a short toast with the application context kept by ChannelTools, so ChannelTools.init must
 * have run first.
 */
package cn.valnonix.paysdk.servicebase.tools.common;

import android.widget.Toast;

import cn.valnonix.paysdk.servicebase.tools.ChannelTools;

public class Tus {
    public static void s(String msg) {
        Toast.makeText(ChannelTools.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
