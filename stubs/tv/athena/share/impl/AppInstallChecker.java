// Stand-in for the share SDK's install check AppInstallChecker.isInstalled(pkg), which no registry here serves: asks the PackageManager of the
// app's context (common.AppEnvironment) whether the package is installed.
package tv.athena.share.impl;

import android.content.pm.PackageManager;

import common.AppEnvironment;

public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    public static boolean isInstalled(String pkg) {
        try {
            AppEnvironment.getInstance().getAppContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
