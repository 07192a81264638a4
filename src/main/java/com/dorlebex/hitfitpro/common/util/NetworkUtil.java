/*
 * Asks ApiClient whether a network is available and returns its answer unchanged.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;

/**
 * Network state.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return ApiClient.isNetworkAvailable(context);
    }
}
