/*
 * Runs a first-launch consent flow before a subclass's jumpMain is allowed to continue into the
 * app. CheckEnterGame reads a flag in the "conf" preferences: any stored value other than "0"
 * skips straight to jumpMain, otherwise the terms dialog is shown. Accepting the terms stores "1"
 * and opens a permission notice. Declining opens a second dialog that either returns to the terms
 * or finishes the activity. The permission notice either requests two runtime permissions or calls
 * jumpMain directly. A permission result with request code 123 also ends in jumpMain, whether or
 * not the permissions were granted, so jumpMain is the single exit that subclasses override.
 */
package com.jw.sdk.kuangbao_all;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class FirstActivityBase extends Activity {

    /**
     * Holds the last permission notice shown; it is only assigned here and never read.
     */
    private AlertDialog dialog;

    private final String children_url = "http://privacy.game.example/children.html?channel=1&game=3";
    private final String privacy_url = "http://privacy.game.example/Privacy.html?channel=1&game=3";
    private final String user_url = "http://privacy.game.example/register.html?channel=1&game=3";
    private final String channel_url = "http://privacy.game.example/privacy_SDK.html";
    /**
     * This is the preference key whose value decides if consent was already given. It is public
     * and static, so other code can change the key before the check runs.
     */
    public static String GAME_SIGN = "ProtectionAgreement";
    public static String FILE_CONF_NAME = "conf";

    /**
     * Reads a bundled asset line by line and joins the lines with no separator, so line breaks are
     * lost. It returns null when the asset cannot be opened or read.
     */
    private String getTermsString(String fileName){
        StringBuilder content = new StringBuilder();
        try {
            BufferedReader bis = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String curData;
            while ((curData = bis.readLine()) != null){
                content.append(curData);
            }
            bis.close();
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each tap on this notice leads on: one button runs checkPermissions and the other calls
     * jumpMain at once. Because it is not cancelable, the back key cannot dismiss it.
     */
    private void showPermissionNotice() {
        View v  = View.inflate(this,R.layout.fx_dialog_testt, null);
        TextView ts = v.findViewById(R.id.fx_tv_content);
        String content = getString(R.string.all_msg);
        SpannableString ss = new SpannableString(content);
        // A black span covers the whole text first, and the red spans on characters 0–9 and 57–66
        // are laid on top of it. These are fixed offsets into the string resource, so they must
        // stay within its length or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(Color.BLACK),0,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED),0,9,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.RED),57,66,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ts.setText(ss);
        ts.setMovementMethod(LinkMovementMethod.getInstance());
        dialog = new AlertDialog.Builder(this)
                .setTitle("权限说明")
                .setView(v)
                .setNegativeButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                }).setPositiveButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        jumpMain();
                    }
                }).setCancelable(false)
                .show();
    }



    /**
     * 读取txt文件的内容
     */
    private String readTxtFile(String filePath,String fileName) {
        // For example, filePath "/data" and fileName "terms.txt" give "/data/terms.txt". If that
        // path is a directory, the asset with the same fileName is used instead.
        String path = filePath+"/"+fileName;
        StringBuilder content = new StringBuilder();
        File file = new File(path);// 打开文件
        if (file.isDirectory()) {
            content = new StringBuilder(getTermsString(fileName));
        }else{
            try {
                InputStream instream = new FileInputStream(file); // 读取文件的字节流
                InputStreamReader inputreader = new InputStreamReader(
                        instream); // 读取字符流
                BufferedReader buffreader = new BufferedReader(inputreader); // 读取字符流到buffer
                String line; // 分行读取
                // Unlike getTermsString, this keeps line structure by appending "\n" after every
                // line, including the last.
                while ((line = buffreader.readLine()) != null) {
                    content.append(line);
                    content.append("\n");
                }
                instream.close(); // 关闭输入流
            }
            catch (IOException e) {
                e.printStackTrace();
                // Any read failure, including a missing file, falls back to the bundled asset of
                // the same name.
                content = new StringBuilder(getTermsString(fileName));
            }
        }

        return content.toString();
    }


    //弹出用户协议
    private void showDialogTipUserProtectionAgreement() {
        // The four link ranges 97–105, 106–114, 115–125 and 126–137 are hard-coded offsets into
        // this string resource. If the text is edited, they must be moved with it. Each range gets
        // a ClickableSpan that opens ChannelActivity with one of the four page addresses, plus a
        // green span.
        String content = getString(R.string.protection_view_text);
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0 ,content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", user_url);
                startActivity(intent);
            }
        }, 97, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 97, 105, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", privacy_url);
                startActivity(intent);
            }
        }, 106, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 106, 114, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", children_url);
                startActivity(intent);
            }
        }, 115, 125, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 115, 125, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", channel_url);
                startActivity(intent);
            }
        }, 126, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 126, 137, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Passing true keeps the dialog's default texts; the declined variant below passes false.
        FXAlertDialog dialog = new FXAlertDialog(this,ss,true);
        dialog.setListener(new FXCallback() {
            @Override
            public void onResult(boolean result) {
                // The consent flag is written only on acceptance. The permission notice opens
                // first, but it does not read the flag, so the order of these two steps does not
                // matter. apply() writes asynchronously.
                if (result){
                    showPermissionNotice();
                    SharedPreferences preWrite = getSharedPreferences(FILE_CONF_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preWrite.edit();
                    editor.putString(GAME_SIGN, "1");
                    editor.apply();
                }else{
                    // Declining writes nothing, so the terms will be shown again on the next
                    // launch.
                    showDontAgreeDialog();
                }
            }
        });
        dialog.show();
    }


    private void showDontAgreeDialog(){
        // The same four pages are linked here at offsets 5–13, 14–22, 23–33 and 34–45 of a
        // different resource. The last 10 characters are greyed. For a 60-character text, that
        // covers characters 50 to 60.
        String content = getString(R.string.agreeTip_title);
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", user_url);
                startActivity(intent);
            }
        }, 5, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 5, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", privacy_url);
                startActivity(intent);
            }
        }, 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", children_url);
                startActivity(intent);
            }
        }, 23, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 23, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(FirstActivityBase.this, ChannelActivity.class);
                intent.putExtra("url", channel_url);
                startActivity(intent);
            }
        }, 34, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GREEN), 34, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), content.length()-10, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        FXAlertDialog dialog = new FXAlertDialog(this,ss,false);
        dialog.setListener(new FXCallback() {
            @Override
            public void onResult(boolean result) {
                // Here true comes from the button relabelled for reconsidering, and it reopens the
                // terms dialog. false closes the activity without ever reaching jumpMain.
                if (result){
                    showDialogTipUserProtectionAgreement();
                }else{
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Entry point for subclasses, called from their onCreate.
     */
    public void CheckEnterGame(){
        if (checkHasAgreeEnter())
        {
            jumpMain();
        }
        else {
            showDialogTipUserProtectionAgreement();
        }
    }

    public Boolean checkHasAgreeEnter(){
        SharedPreferences preRead = getSharedPreferences(FILE_CONF_NAME, MODE_PRIVATE);
        // A missing key reads as "0", so a fresh install counts as not agreed.
        String hasRead = preRead.getString(GAME_SIGN, "0");
        if (hasRead.equals("0")){
            return false;
        }
        return true;
    }

    public void checkPermissions(){
        // Runtime permission prompts exist only from API 23; older devices go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // A request is made if either permission is missing, and it always asks for both.
                // The answer arrives later in onRequestPermissionsResult with request code 123.
                if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},123);
                } else {
                    // already granted: no permission result will arrive, so continue directly
                    jumpMain();
                }
            }catch (Exception e){
                // If the check itself throws, the code requests both permissions anyway, so the
                // flow still reaches the result callback.
                ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},123);
            }
        }else{
            jumpMain();
        }
    }


    /**
     * Left empty here, so without an override the consent flow ends with nothing happening.
     */
    public void jumpMain(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults are not inspected, so a denial continues exactly like a grant.
        if(requestCode==123) {
            jumpMain();
        }
    }

}
