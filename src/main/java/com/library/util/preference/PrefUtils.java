/*
 * Reads and writes strings and booleans in one private preferences file, opened once through
 * injection. A missing boolean reads as false. Writes use apply, so they are saved in the
 * background, but a read right after already sees the new value.
 */
package com.library.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's preferences; a missing string reads as "".
 */
@Singleton
public class PrefUtils {
    private final SharedPreferences mPreferences;

    @Inject
    PrefUtils(Context context) {
        mPreferences = context.getSharedPreferences("dosl_preferences", Context.MODE_PRIVATE);
    }

    /**
     * AppModule's interceptor reads the user id and access token here on every request.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
