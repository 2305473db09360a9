/* Stand-in for the Sensors analytics SDK (see SensorsDataAPI): the device identifier switches. */
package com.sensorsdata.analytics.android.sdk.util;

public class SensorsDataUtils {
    private static boolean androidIdEnabled = true;
    private static boolean oaidEnabled = true;

    public static void enableAndroidId(boolean enabled) {
        androidIdEnabled = enabled;
    }

    public static void enableOAID(boolean enabled) {
        oaidEnabled = enabled;
    }

    public static boolean isAndroidIdEnabled() {
        return androidIdEnabled;
    }
}
