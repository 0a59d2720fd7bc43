package cn.valnonix.paysdk.servicebase.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;

public class CommonTools {
    private static final CommonTools instance = new CommonTools();

    public static CommonTools getInstance() {
        return instance;
    }

    /**
     * Shows a loading dialog, made when dialog is null, or hides dialog. Returns the dialog that
     * is showing, or null once hidden.
     */
    public ProgressDialog showLoading(Context context, ProgressDialog dialog, boolean isShow, String msg) {
        if (isShow) {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
            }
            dialog.setMessage(msg);
            dialog.show();
            return dialog;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        return null;
    }

    public boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
