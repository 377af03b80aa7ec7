/*
 * Short-lived screen that turns the display off through CommonFunctions.screenOff and, on some
 * launches, shows ads. Each launch with device admin active raises a launch counter kept through
 * SharedPreferencesUtility. onResume then loads a banner and an interstitial once the counter
 * reaches 20 and the device is online; otherwise it closes the activity at once. Without device
 * admin it starts activation and closes instead.
 */
package screenoff.tmd.unity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ScreenOffActivity extends Activity {

    boolean isPowerOff = false;
    private Context context;
    private AdView mAdView; // Ads

    private InterstitialAd mInterstitialAd;

    /**
     * Copy of KEY_COUNT_SCREEN_OFF. onResume reads it again from preferences rather than relying
     * on the value set in onCreate.
     */
    private int countScreenOff = 0;
    private boolean isDelayLocking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.activity_screen_off);
        mAdView = (AdView) findViewById(R.id.ad_view);

        isPowerOff = SharedPreferencesUtility.getBooleanPreferences(
                Constants.KEY_POWER_OFF_OR_SCREEN_OFF, false, context);
        // Without active device admin, activation is started and the activity closes without
        // counting this launch.
        if (!CommonFunctions.isActiveAdmin(getApplicationContext())) {
            CommonFunctions.activeAdmin(ScreenOffActivity.this);
            finish();
        } else {
            countScreenOff = SharedPreferencesUtility.getIntPreferences(
                    Constants.KEY_COUNT_SCREEN_OFF, 0, context);
            // The count grows by one per counted launch, before onResume checks it.
            countScreenOff = countScreenOff + 1;
            SharedPreferencesUtility.savePreferences(
                    Constants.KEY_COUNT_SCREEN_OFF, countScreenOff, context);
            isDelayLocking = SharedPreferencesUtility
                    .getBooleanPreferences(Constants.KEY_DELAY_LOCKING,
                            false, context);
            initAd();
            actionPowerOrScreenOff();
        }
    }

    /**
     * Besides ad setup, this calls actionPowerOrScreenOff directly and again 100 ms later. With
     * the call that follows it in onCreate, screenOff runs three times per counted launch.
     */
    private void initAd() {
        // add banner
        MobileAds.initialize(this, getString(R.string.ad_app_id));

        // add interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        // After each interstitial is closed, a new one is requested, so the next show can find one
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });


        actionPowerOrScreenOff();

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                actionPowerOrScreenOff();
            }
        }, 100);
    }

    private void actionPowerOrScreenOff() {
        CommonFunctions.screenOff(context);
    }

    /**
     * Requests an interstitial unless one is already loaded and waiting to be shown.
     */
    private void loadInterstitial() {
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);

        }
    }

    /**
     * Shows the interstitial if one is loaded; otherwise it requests one and shows nothing this
     * time.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resetting only above 20 gives ads on two launches in a row. The 20th launch stores 20,
        // shows ads and keeps 20. The 21st stores 21, shows ads and resets to 0. Below 20, or
        // offline, the activity just finishes.
        countScreenOff = SharedPreferencesUtility.getIntPreferences(
                Constants.KEY_COUNT_SCREEN_OFF, 0, context);

        if (networkEnabled() && countScreenOff >= 20) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                    "YOUR_TEST_DEVICE_ID").build();
            mAdView.loadAd(adRequest);
            loadInterstitial();
            // On the first pass the interstitial is usually still loading, so showInterstitial
            // ends up calling loadInterstitial again, which does nothing while that load is
            // pending.
            showInterstitial();
            if (countScreenOff > 20) {
                countScreenOff = 0;
                SharedPreferencesUtility
                        .savePreferences(
                                Constants.KEY_COUNT_SCREEN_OFF,
                                countScreenOff, context);
            }
        } else {
            finish();
        }
        // Still runs after finish(), because finish only schedules the activity to close.
        mAdView.resume();
    }

    /**
     * Same check as in MainActivity: Wi-Fi, then mobile, then the active network, returning true
     * at the first connected one.
     */
    public boolean networkEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Pressing back while online shows or requests an interstitial and clears the count, so the
     * next ads wait another 20 launches.
     */
    private void showAd() {
        if (networkEnabled()) {
            showInterstitial();
            countScreenOff = 0;
            SharedPreferencesUtility.savePreferences(
                    Constants.KEY_COUNT_SCREEN_OFF, countScreenOff, context);
        }
    }

    @Override
    public void onBackPressed() {
        showAd();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }
}
