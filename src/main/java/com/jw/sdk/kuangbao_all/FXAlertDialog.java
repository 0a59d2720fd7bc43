/*
 * Modal two-button dialog that shows a styled text with tappable links and reports which button
 * was tapped, as a boolean, to one registered callback before dismissing itself. The constructor
 * fills the layout, finds the views, sets the texts and wires the clicks in that order, because
 * labels and listeners need the views found first. setListener must be called before the dialog is
 * shown, since both click handlers call the callback without a null check.
 */
package com.jw.sdk.kuangbao_all;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FXAlertDialog extends Dialog {

    private TextView tv_content;
    private Context context;
    private Button btn_cancel,btn_ok;
    private TextView tv_title;
    private SpannableString ss;
    private FXCallback fxCallback;

    private boolean isAgree;

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons. With
     * isAgreed true the layout's own title and button texts stay; with false they are replaced.
     */
    public FXAlertDialog(Context context , SpannableString policyContent , boolean isAgreed){
        super(context, R.style.Theme_CustomDialog);
        setCancelable(false);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        setContentView(R.layout.fx_dialog_content);

        this.context = context;
        ss = policyContent;

        isAgree = isAgreed;
        initView();
        initData();
        initEvent();
    }


    private void initData(){
        // Only the declined-terms variant relabels the title and both buttons; the text body is
        // set in both cases.
        if (!isAgree){
            tv_title.setText("温馨提示");
            btn_cancel.setText("取消授权");
            btn_ok.setText("我再想想");
        }

        tv_content.setText(ss);
        // Without LinkMovementMethod the ClickableSpan parts of the text would be drawn but would
        // not react to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void initEvent(){
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ok button reports true and the cancel button reports false; each then
                // dismisses the dialog.
                fxCallback.onResult(true);
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fxCallback.onResult(false);
                dismiss();
            }
        });
    }

    private void initView(){
        btn_ok = findViewById(R.id.fx_btn_realname_ok);
        btn_cancel = findViewById(R.id.fx_btn_realname_next);
        tv_content = findViewById(R.id.fx_tv_new_rule);
        tv_title = findViewById(R.id.fx_id_real_tip);

    }

    public void setListener(FXCallback cb){
        fxCallback = cb;
    }

}
