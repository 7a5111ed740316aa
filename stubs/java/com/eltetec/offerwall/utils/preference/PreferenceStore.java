// Stand-in for the Eltetec offerwall SDK: its settings, kept in the app's shared preferences.
package com.eltetec.offerwall.utils.preference;

import android.content.Context;

public class PreferenceStore {
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public void putLong(Context context, String key, long value) {
        context.getSharedPreferences("eltetec_offerwall", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
