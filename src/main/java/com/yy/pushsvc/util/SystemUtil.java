package com.yy.pushsvc.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemUtil {
    public static boolean isXiaoMi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** MIUI sets the system property ro.miui.ui.version.name. */
    public static boolean isMiUi() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name", ""));
        } catch (Exception e) {
            return false;
        }
    }
}
