/*
 * Reads and writes the login flags and the stored email and password in the private "session"
 * preferences file, one key per value. The setters use apply, so the disk write happens in the
 * background while a read made right afterwards already sees the new value.
 */
package com.selletra.lagunostalgia.online.onlineutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session kept between starts: whether the online part was opened before, and the login
 * that "remember me" uses at the next start.
 */
public class SessionStore {

    private final SharedPreferences preferences;

    public SessionStore(Context context) {
        preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public Boolean isFirstTime() {
        // True until something stores a value, so a fresh install counts as a first start.
        return preferences.getBoolean("first_time", true);
    }

    public void setFirstTime(Boolean firstTime) {
        preferences.edit().putBoolean("first_time", firstTime).apply();
    }

    public Boolean isRememberMe() {
        // False until set, so no stored login is used before the listener asks for it.
        return preferences.getBoolean("remember_me", false);
    }

    public void setRememberMe(Boolean rememberMe) {
        preferences.edit().putBoolean("remember_me", rememberMe).apply();
    }

    /**
     * Whether the stored login is still to be used at the next start: a changed password makes it
     * stale, so ProfileEditActivity turns it off. It is the remember-me flag.
     */
    public void setNeedsRefresh(Boolean needsRefresh) {
        // Passing false therefore clears remember me, while the email and password themselves stay
        // stored.
        setRememberMe(needsRefresh);
    }

    public String getEmail() {
        // Empty when nothing has been stored yet, the same as after a fresh install.
        return preferences.getString("email", "");
    }

    public void setEmail(String email) {
        preferences.edit().putString("email", email).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("password", password).apply();
    }
}
