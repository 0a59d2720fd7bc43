/*
 * Launcher activity that runs the inherited consent flow and then hands off to MainActivity. When
 * it is not the root of its task, it finishes at once so the flow runs only as the task's first
 * activity.
 */
package com.jw.sdk.kuangbao_all;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sh.activity.main.MainActivity;

import java.util.List;

public class MyFirstActivity extends FirstActivityBase {

    private List<String> permissionList = null;


    @Override
    public void jumpMain(){
        // Starts MainActivity after a 100 ms delay and finishes itself, so back does not return
        // here.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent intent = new Intent(MyFirstActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()){
            finish();
            return;
        }
        CheckEnterGame();
    }
}
