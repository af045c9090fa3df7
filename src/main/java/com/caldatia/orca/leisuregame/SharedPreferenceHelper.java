/*
 * Wraps the private "data" preferences file to read and write the stored channel string that
 * GameApplication and UnityMainActivity use.
 */
package com.caldatia.orca.leisuregame;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    private Context mCtx;
    private SharedPreferences mSharedPreferences;
    public static final String KEY_CHANNEL = "KEY_CHANNEL";
    public SharedPreferenceHelper(Context context) {
        mCtx = context;
        mSharedPreferences = mCtx.getSharedPreferences("data", Context.MODE_PRIVATE);
    }



    public String getChannel() {
        // Returns "" when no channel has been saved, which GameApplication.getChannel treats as
        // unset.
        return mSharedPreferences.getString(KEY_CHANNEL,"");
    }

    public void setChannel(String channel) {
        // commit writes synchronously, so the channel is saved before setChannel returns.
        mSharedPreferences.edit().putString(KEY_CHANNEL,channel).commit();
    }
}
