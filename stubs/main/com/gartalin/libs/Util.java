// Stand-in for the maker's utility library, which no registry serves: only the member SnapShot calls.
package com.gartalin.libs;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the caller's own versionName through the package manager, and gives null when the package
 * manager cannot find that package.
 */
public class Util {
    /**
     * The versionName of the context's own package, as its manifest gives it.
     */
    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
