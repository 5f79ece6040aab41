/*
 * Applies a Wi-Fi country code override, saves it in a persistent system property, then restarts
 * Wi-Fi after a delay so the adapter picks up the new bands. setWifiCountryCode schedules the
 * restart only while Wi-Fi is enabled or enabling, and the runnable checks the state again when it
 * runs, so a radio switched off meanwhile stays off. Calls within five seconds of each other lead
 * to one restart, because the pending runnable is removed before it is posted again.
 */
package com.norletor.advancedsettingsprovider;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;

public class WifiBandsUpdater {
    private static class ReloadWifiRunnable implements Runnable {

        private final WifiManager mWifiManager;

        private ReloadWifiRunnable(WifiManager mWifiManager) {
            this.mWifiManager = mWifiManager;
        }

        @Override
        public void run() {

            try {
                if(mWifiManager != null) {
                    int wifiState = mWifiManager.getWifiState();
                    if(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                        Log.d("WifiBandsUpdater", "Reload wifi");
                        // Disabling and then enabling restarts the adapter; both calls are made
                        // back to back without waiting for the state to settle.
                        mWifiManager.setWifiEnabled(false);
                        mWifiManager.setWifiEnabled(true);
                    }
                }
                else {
                    Log.e("WifiBandsUpdater", "Failed reload Wi-Fi: wifi service null");
                }
            } catch (Exception ex) {
                Log.e("WifiBandsUpdater", "Failed reload Wi-Fi", ex);
            }
        }
    }

    /**
     * Created without a looper argument, so it binds to the constructing thread's looper; that
     * thread must have one, or the no-argument Handler constructor throws.
     */
    private final Handler mWifiHandler = new Handler();
    private final WifiManager mWifiManager;
    /**
     * One shared instance is kept so that removeCallbacks can find and cancel the restart posted
     * earlier.
     */
    private final ReloadWifiRunnable mReloadWifiRunnable;

    public WifiBandsUpdater(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mReloadWifiRunnable = new ReloadWifiRunnable(mWifiManager);
    }

    public void setWifiCountryCode(String countryCode) {

        try {
            Log.d("WifiBandsUpdater", "Set Wi-Fi country code: " + countryCode);
            if(mWifiManager != null) {
                mWifiManager.setOverrideCountryCode(countryCode);
                SystemProperties.set("persist.country.code.state", countryCode);

                // Reload the adapter if Wi-Fi is enabled or being enabled.
                int wifiState = mWifiManager.getWifiState();
                if(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    mWifiHandler.removeCallbacks(mReloadWifiRunnable);
                    mWifiHandler.postDelayed(mReloadWifiRunnable, 5000);
                }
            }
            else {
                Log.e("WifiBandsUpdater", "Failed change Wi-Fi country code: wifi service null");
            }
        }
        catch(Exception ex) {
            Log.e("WifiBandsUpdater", "Failed change Wi-Fi country code: ", ex);
        }
    }
}
