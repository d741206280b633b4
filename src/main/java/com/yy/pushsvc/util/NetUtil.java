package com.yy.pushsvc.util;

import android.content.Context;

import tv.athena.util.NetworkUtils;

public class NetUtil {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
