/*
 * A process-wide SQLite helper over one user table keyed by mem_id. getInstance builds it lazily
 * from the SDK's application context, and saveUser upserts a row stamped with the current time.
 */
package com.zenrotor.huounion.sdk.user.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserDb;

/**
 * The accounts logged in on this device, one row per member.
 */
public class UserDbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "huounion_user.db";
    /**
     * Because getInstance is synchronized, concurrent first calls build only one helper.
     */
    private static UserDbManager instance;

    private UserDbManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized UserDbManager getInstance() {
        if (instance == null) {
            // Uses the application context, so the singleton holds no activity. HuoUnionSDK must
            // already have its context when this is first called.
            instance = new UserDbManager(HuoUnionSDK.getInstance().getContext().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (mem_id TEXT PRIMARY KEY, user_name TEXT, password TEXT, platform TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveUser(UserDb user) {
        // INSERT OR REPLACE on the mem_id primary key overwrites the row when the same member logs
        // in again, instead of adding another. login_time is stored in milliseconds.
        getWritableDatabase().execSQL("INSERT OR REPLACE INTO user (mem_id, user_name, password, platform, login_time) VALUES (?, ?, ?, ?, ?)",
                new Object[]{user.getMemId(), user.getUserName(), user.getPassword(), user.getPlatform(), System.currentTimeMillis()});
    }
}
