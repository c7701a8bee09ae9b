/*
 * Stores and reads a boolean "is_first_init" flag through SharedPrefs, using the global context,
 * and reads false when the flag was never stored.
 */
package com.dorleto.utils;

import android.content.Context;

public class FirstInitPrefs {
    public static void setFirstInit(boolean isFirstInit) {
        SharedPrefs.putValue(appContext(), "is_first_init", isFirstInit);
    }

    public static boolean isFirstInit() {
        return SharedPrefs.getValue(appContext(), "is_first_init", false);
    }

    private static Context appContext() {
        return GlobalContext.getContext();
    }
}
