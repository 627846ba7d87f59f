/*
 * Wraps one private SharedPreferences file named "shared" with typed getters and setters for a
 * password-set flag, the password, a recovery answer, a video id and time stamp, and a show flag.
 * Each setter calls commit, which writes to disk before returning. Each getter falls back to a
 * fixed default when its key was never written.
 */
package com.dormeren.xdplayer.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private SharedPreferences app_prefs;
    private Context context;

    public PreferenceHelper(Context context) {
        app_prefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE
        );
        this.context = context;
    }

    /**
     * The show flag is stored under the key "intro", not under a key matching the field name.
     */
    private final String BACKP = "intro";
    private final String username = "username";
    private final String pass = "pass";
    private final String password = "password";
    private final String forget = "forget";
    private final String vid_id = "vid_id";
    private final String vid_time = "vid_time";



    public void putIsPassSet(boolean flag){
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putBoolean(pass, flag);
        edit.commit();
    }

    public boolean getIsSetPass(){
        return app_prefs.getBoolean(pass, false);
    }

    public void putPassword(String pa){
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(password, pa);
        edit.commit();
    }

    public String getPassword(){
        // With no stored password this returns the literal "pass", so getIsSetPass is what tells
        // whether one was ever set.
        return app_prefs.getString(password, "pass");
    }

    public void putAns(String answ){
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(forget, answ);
        edit.commit();
    }

    public String getAns(){
        return app_prefs.getString(forget, "name");
    }

    public void putVideoTime(String stamp){
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(vid_time, stamp);
        edit.commit();
    }

    /**
     * Stored and returned as a string, "0" when absent, so callers parse the value themselves;
     * getVideoId follows the same rule.
     */
    public String getVideoTime(){
        return app_prefs.getString(vid_time,"0");
    }

    public void putVideoId(String id){
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(vid_id, id);
        edit.commit();
    }

    public String getVideoId(){
        return app_prefs.getString(vid_id,"0");
    }

    public void putIsShow(boolean flag){
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putBoolean(BACKP, flag);
        edit.commit();
    }

    public boolean getIsShow(){
        return app_prefs.getBoolean(BACKP, false);
    }

}
