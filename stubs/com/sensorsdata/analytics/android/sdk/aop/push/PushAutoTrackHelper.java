/* Stand-in for the Sensors analytics SDK (see SensorsDataAPI): the broadcast auto-track hook. */
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushAutoTrackHelper {
    public static void onBroadcastReceiver(BroadcastReceiver receiver, Context context, Intent intent) {
        System.out.println("[sensors] broadcast " + receiver.getClass().getName() + " " + intent.getAction());
    }
}
