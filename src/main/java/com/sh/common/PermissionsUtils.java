package com.sh.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态申请权限的工具类
 */
public class PermissionsUtils {

    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private final int mRequestCode = 100;
    /**
     * Holds only the callback of the latest requestPermission call. Both result handling and the
     * dialog's deny button dereference it.
     */
    private IPermissionsResult mPermissionsResult;
    private static PermissionsUtils permissionsUtils;
    AlertDialog mPermissionDialog;
    public static boolean showSystemSetting = true;

    /**
     * 取消权限引导对话框
     */
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;

        }
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * 判断是否缺少 某个权限
     */
    private static boolean lacksPermission(Context context, String permission) {
        Log.d("", "permission: " + permission);
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    /**
     * 判断是否缺少 某些权限
     */
    public boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the result of a permission request made with our request code.
     * Reports the denied permissions to the callback, or passes if all were granted.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[]
            grantResults) {
        if (mRequestCode == requestCode) {// 是我们请求的码
            ArrayList<String> mDeniedPermissions = new ArrayList<String>();
            // An empty result, such as an interrupted request, is a cancellation: nothing passed.
            boolean mHasPermissionNoPass = grantResults.length == 0;// 是否存在没通过的权限
            // permissions and grantResults are parallel arrays.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {// 没通过
                    mDeniedPermissions.add(permissions[i]);
                    mHasPermissionNoPass = true;
                }
            }
            String[] mPermissions = mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]);// 将得到权限转为数组类型
            if (mHasPermissionNoPass) {// 有权限没有通过
                if (showSystemSetting) {
                    mPermissionsResult.onForbitPermissons(mPermissions);
                } else {
                    mPermissionsResult.onForbitPermissons(mPermissions);
                }


            } else {// 权限已经都通过了
                mPermissionsResult.passPermissons();
            }
        }
    }



    /**
     * Requests the given permissions, or passes immediately if all are already granted
     */
    public void requestPermission(Activity activity, String[] needPermissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        // Below API 23 permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionsResult.passPermissons();
            return;
        }
        List<String> mMissingPermissions = new ArrayList<String>();// 未授权的权限
        for (int i = 0; i < needPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, needPermissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                mMissingPermissions.add(needPermissions[i]);// 将筛选后的权限放进去
            }
        }
        // The full list is requested, not just the missing entries. mMissingPermissions only
        // decides whether to ask at all.
        if (mMissingPermissions.size() > 0) {// 有没有授权的权限
            ActivityCompat.requestPermissions(activity, needPermissions, mRequestCode);
        } else {// 都授权了
            mPermissionsResult.passPermissons();
        }
    }


    /**
     * Show prompts the user to turn on permission
     */
    public void showSystemPermissionsSettingDialog(final Activity context) {
        final String mPackName = context.getPackageName();
        // The dialog is built once per activity and reused until a button clears it; another
        // activity, such as one that replaced a destroyed one, gets its own.
        if (mPermissionDialog == null || mPermissionDialog.getOwnerActivity() != context) {
            mPermissionDialog = new AlertDialog.Builder(context).setMessage("点击【允许】前往设置，手动授予权限。\n\n若不开启，游戏将无法正常运行。")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            // Opens this app's system settings page and closes the activity, so
                            // the user has to return after granting.
                            context.startActivity(intent);
                            context.finish();
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // The refusal is reported through the callback of the most recent
                            // request.
                            mPermissionsResult.forbitPermissons();
                        }
                    }).create();
            mPermissionDialog.setOwnerActivity(context);
        }
        mPermissionDialog.show();
        // Back press and outside taps cannot dismiss the dialog, so the user must pick a button.
        mPermissionDialog.setCancelable(false);
    }


    /**
     * 返回接口，成功或者失败的接口
     */
    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();

        /** 返回失败的权限name数组 */
        void onForbitPermissons(String[] permissionsName);

    }
}
