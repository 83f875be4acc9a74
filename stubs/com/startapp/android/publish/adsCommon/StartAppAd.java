/*
 * Stand-in for the StartApp ad SDK, which no registry here serves. It takes the calls the app
 * makes and does nothing: it shows no ad and opens no connection.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public static void showAd(Context context) {
    }
}
