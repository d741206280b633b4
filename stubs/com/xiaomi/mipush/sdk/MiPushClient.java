// A stand-in for Xiaomi's MiPushClient, which no registry here serves. registerPush asks MIUI's push
// service app (com.xiaomi.xmsf) to register this app with its id and key.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MiPushClient {
    public static final String PUSH_SERVICE_PACKAGE = "com.xiaomi.xmsf";

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent();
        intent.setPackage(PUSH_SERVICE_PACKAGE);
        intent.putExtra("app_id", appId);
        intent.putExtra("app_key", appKey);
        intent.putExtra("package_name", context.getPackageName());
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w("MiPushClient", "registerPush failed: " + e);
        }
    }
}
