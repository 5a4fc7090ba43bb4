// Small working replacement of an outside library: package name and version code of the app in CoreUtil's context.
package com.transsion.core.utils;

import com.transsion.core.CoreUtil;

public final class AppUtil {

    private AppUtil() {
    }

    /**
     * The app's versionCode, or 0 when the package manager does not know it.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        try {
            return CoreUtil.getContext().getPackageManager().getPackageInfo(getPkgName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPkgName() {
        return CoreUtil.getContext().getPackageName();
    }
}
