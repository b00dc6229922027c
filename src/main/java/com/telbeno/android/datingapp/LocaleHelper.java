package com.telbeno.android.datingapp;

import android.content.Context;

/**
 * Tells the language the app's resources are shown in.
 */
public class LocaleHelper {

    /**
     * The language code of the context's configuration, for example "en" or "zh".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
