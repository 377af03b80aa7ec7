/*
 * Settings screen for a floating bubble. It lets the user pick one of ten bubble icons and a
 * bubble size, previews both, and starts or stops BubbleService. Choices go into the "screenoff"
 * preferences file through the static pref/editor pair and writefile, and the static getters read
 * them back. Those two fields must be set by onCreate before any of these helpers run. Starting
 * the bubble goes through checkAndStartService, which on API 23 and up first needs overlay
 * permission and then closes this screen. Picking an icon, or leaving the screen, restarts a
 * bubble that is already running.
 */
package screenoff.tmd.unity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.torriren.simple.FloatingBubblePermissions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import screenoff.tmd.unity.service.BubbleService;

/**
 * Acts as the click listener for the ten icon buttons and the share button; every other button
 * gets its own listener in onCreate.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    protected final static int REQUEST_CODE_ENABLE_ADMIN = 1;
    /**
     * Static so that writefile and the getters can be called without an instance. Both fields stay
     * null until the first onCreate, and any earlier call to those helpers throws
     * NullPointerException.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Opened on the "screenoff" file, which is separate from the "screen_off_shared" file used by
     * SharedPreferencesUtility, so keys written here are not seen through that class.
     */
    public static SharedPreferences pref;
    public static boolean Flag = true;
    private Activity activity;
    private ImageButton btnicon1, btnicon2, btnicon3, btnicon4, btnicon5, btnicon6, btnicon7, btnicon8, btnicon9,
            btnicon10;
    private Button btnSetPermission, btnRemoveFloatingBubble, btnClose;

    private ImageView imviewsize;

    /**
     * The preview's own layout params, kept so the seek bar can resize the preview in place
     * without looking them up again.
     */
    private LinearLayout.LayoutParams params;

    private SeekBar sizeControl;

    private ImageButton btnRate, btnShare;
    private AdView mAdView; // Ads

    /**
     * Each move of the seek bar saves the size at once and makes the preview a square of that many
     * pixels, e.g. progress 150 gives a 150 by 150 preview. Progress 0 stores width 0, which the
     * next onCreate replaces with 100.
     */
    private SeekBar.OnSeekBarChangeListener sizeControlOnChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // getX and getY are passed back because writing "width" also rewrites "X" and "Y";
            // passing 0 here would move the stored position to the corner.
            writefile("width", progress, getX(), getY());
            // resize the preview to the chosen bubble size

            params.width = progress;

            params.height = params.width;
            imviewsize.setLayoutParams(params);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    private View.OnClickListener btnSetPermissionOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            checkAndStartService();

        }
    };
    private View.OnClickListener btnRemoveFloatingBubbleOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // stopService has no effect when the service is not running, so this button works
            // whether or not a bubble is shown.
            stopService(new Intent(getApplicationContext(), BubbleService.class));//exit
            finish();
        }
    };
    private View.OnClickListener btnRateOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            launchMarket();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);

        // The ten buttons map to icon numbers 1 to 10 in onClick.
        btnicon1 = (ImageButton) findViewById(R.id.icon1);
        btnicon2 = (ImageButton) findViewById(R.id.icon2);
        btnicon3 = (ImageButton) findViewById(R.id.icon3);
        btnicon4 = (ImageButton) findViewById(R.id.icon4);
        btnicon5 = (ImageButton) findViewById(R.id.icon5);
        btnicon6 = (ImageButton) findViewById(R.id.icon6);
        btnicon7 = (ImageButton) findViewById(R.id.icon7);
        btnicon8 = (ImageButton) findViewById(R.id.icon8);
        btnicon9 = (ImageButton) findViewById(R.id.icon9);
        btnicon10 = (ImageButton) findViewById(R.id.icon10);

        btnicon1.setOnClickListener(this);
        btnicon2.setOnClickListener(this);
        btnicon3.setOnClickListener(this);
        btnicon4.setOnClickListener(this);
        btnicon5.setOnClickListener(this);
        btnicon6.setOnClickListener(this);
        btnicon7.setOnClickListener(this);
        btnicon8.setOnClickListener(this);
        btnicon9.setOnClickListener(this);
        btnicon10.setOnClickListener(this);

        btnShare = (ImageButton) findViewById(R.id.btnshare);
        btnRemoveFloatingBubble = (Button) findViewById(R.id.btnRemoveFloatingBubble);

        btnShare.setOnClickListener(this);

        // pref and editor must exist before writefile, getWidth and geticon are used a few lines
        // below.
        pref = getApplicationContext().getSharedPreferences("screenoff",
                MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();

        // A stored width of 0, whether never set or dragged to the minimum, is reset to 100 px,
        // and X and Y are cleared to 0 along with it.
        if (pref.getInt("width", 0) == 0) {
            writefile("width", 100, 0, 0);
        }
        final int width = getWidth();

        // seekbar
        sizeControl = (SeekBar) findViewById(R.id.volume_bar);
        // Progress is set before the change listener is attached near the end of onCreate, so this
        // does not fire onProgressChanged while params is still null.
        sizeControl.setProgress(width);

        // set size
        imviewsize = (ImageView) findViewById(R.id.imgviewsize);
        // An unset icon is stored as 4, so geticon then reads 4 rather than its fallback of 14.
        if (pref.getInt("icon", 0) == 0) {
            writefile("icon", 4, 0, 0);
        }
        // The preview starts with the stored icon; loadIcon is not used here, as it would restart a
        // running bubble and close this screen as soon as it opens.
        imviewsize.setImageResource(getResources().getIdentifier("icon" + geticon(), "drawable", getPackageName()));
        // The preview is sized to the stored width on both axes, the same way the seek bar sizes
        // it.
        params = (LinearLayout.LayoutParams) imviewsize
                .getLayoutParams();

        params.width = width;
        params.height = params.width;
        imviewsize.setLayoutParams(params);

        // buttons on main screen

        btnRate = (ImageButton) findViewById(R.id.btnRate);
        btnSetPermission = (Button) findViewById(R.id.btnSetPermission);
        btnClose = (Button) findViewById(R.id.btnClose);

        // Close also goes through checkAndStartService, so it starts the bubble and closes the
        // screen only once overlay permission is granted.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndStartService();
            }
        });

        btnSetPermission.setOnClickListener(btnSetPermissionOnClick);

        btnRate.setOnClickListener(btnRateOnClick);

        sizeControl.setOnSeekBarChangeListener(sizeControlOnChange);

        btnRemoveFloatingBubble
                .setOnClickListener(btnRemoveFloatingBubbleOnClick);


        // If this app is not an active device admin, CommonFunctions.activeAdmin is handed this
        // activity to begin activation; the screen stays open either way.
        if (!CommonFunctions.isActiveAdmin(getApplicationContext())) {
            CommonFunctions.activeAdmin(MainActivity.this);
        }

        // add banner
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Each icon button stores its number and calls loadIcon. Share sends the store link as plain
     * text through a chooser with no title.
     */
    @Override
    public void onClick(View v) {

        if (v.equals(btnicon1)) {
            writefile("icon", 1, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon2)) {
            writefile("icon", 2, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon3)) {
            writefile("icon", 3, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon4)) {
            writefile("icon", 4, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon5)) {
            writefile("icon", 5, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon6)) {
            writefile("icon", 6, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon7)) {
            writefile("icon", 7, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon8)) {
            writefile("icon", 8, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon9)) {
            writefile("icon", 9, 0, 0);
            loadIcon();
        } else if (v.equals(btnicon10)) {
            writefile("icon", 10, 0, 0);
            loadIcon();
        } else if (v.equals(btnShare)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "market://details?id=" + getPackageName());
            startActivity(Intent.createChooser(share, null));
        }
    }

    /**
     * Shows the stored icon in the preview and falls back to icon4 for any number outside 1 to 10,
     * such as geticon's default 14. If BubbleService is running, it is stopped and started again
     * through checkAndStartService. On success that call finishes this activity, so picking an
     * icon while a bubble is on screen closes the screen.
     */
    public void loadIcon() {
        switch (geticon()) {
            case 1:
                imviewsize.setImageResource(R.drawable.icon1);
                break;
            case 2:
                imviewsize.setImageResource(R.drawable.icon2);
                break;
            case 3:
                imviewsize.setImageResource(R.drawable.icon3);
                break;
            case 4:
                imviewsize.setImageResource(R.drawable.icon4);
                break;
            case 5:
                imviewsize.setImageResource(R.drawable.icon5);
                break;
            case 6:
                imviewsize.setImageResource(R.drawable.icon6);
                break;
            case 7:
                imviewsize.setImageResource(R.drawable.icon7);
                break;
            case 8:
                imviewsize.setImageResource(R.drawable.icon8);
                break;
            case 9:
                imviewsize.setImageResource(R.drawable.icon9);
                break;
            case 10:
                imviewsize.setImageResource(R.drawable.icon10);
                break;
            default:
                imviewsize.setImageResource(R.drawable.icon4);

                break;
        }
        if (CommonFunctions.isMyServiceRunning(BubbleService.class, getApplicationContext())) {
            stopService(new Intent(MainActivity.this, BubbleService.class));
            checkAndStartService();
        }
    }

    /**
     * Writes one int and commits synchronously. x and y are stored as "X" and "Y" only when key is
     * "width" and are ignored for other keys, e.g. writefile("icon", 7, 0, 0) leaves X and Y as
     * they were.
     */
    public static void writefile(String key, int values, int x, int y) {
        MainActivity.editor.putInt(key, values);
        if (key.equals("width")) {
            MainActivity.editor.putInt("X", x);
            MainActivity.editor.putInt("Y", y);
        }

        MainActivity.editor.commit();
    }

    public static int getWidth() {
        return pref.getInt("width", 100);
    }

    /**
     * X and Y change only through writefile with key "width", so they default to 0 until a width
     * has been written.
     */
    public static int getX() {

        return pref.getInt("X", 0);
    }

    public static int getY() {

        return pref.getInt("Y", 0);
    }

    /**
     * loadIcon maps this fallback of 14 to icon4, while onCreate builds the resource name "icon"
     * plus this number.
     */
    public static int geticon() {

        return pref.getInt("icon", 14);
    }

    /**
     * Tries Wi-Fi, then mobile data, then whatever network is active, and returns true at the
     * first one that reports connected. A missing ConnectivityManager leaves networkInfo null and
     * gives false.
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
     * Removes DeviceAdminSampleReceiver from the active device admins; getSystemService is assumed
     * to return a manager here.
     */
    private void deActive() {
        ComponentName mDeviceAdmin = new ComponentName(
                getApplicationContext(), DeviceAdminSampleReceiver.class.getName());
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        mDPM.removeActiveAdmin(mDeviceAdmin);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Whenever the screen stops while a bubble runs, the service is stopped and restarted through
     * checkAndStartService. If overlay permission is missing by then, the bubble stays stopped and
     * a permission request starts instead. Exceptions are only logged, so super.onStop always
     * runs.
     */
    @Override
    protected void onStop() {
        try {
            if (CommonFunctions.isMyServiceRunning(BubbleService.class, getApplicationContext())) {
                stopService(new Intent(MainActivity.this,
                        BubbleService.class));// exit
                checkAndStartService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * From API 23 the overlay permission is granted at runtime. Without it, the request goes to
     * FloatingBubblePermissions and the screen stays open, so the user can press again after
     * granting. With it, or on older versions, the service starts and the activity finishes.
     */
    private void checkAndStartService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                FloatingBubblePermissions
                        .startPermissionRequest(activity);
            } else {
                startService(new Intent(MainActivity.this,
                        BubbleService.class));
                finish();
            }
        } else {
            startService(new Intent(MainActivity.this,
                    BubbleService.class));
            finish();
        }

    }

    /**
     * Opens the app's store page through a market: link. A device with nothing to handle that
     * scheme throws ActivityNotFoundException, which is shown as a toast instead of ending the
     * app.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.couldnt_launch_market,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The banner follows the activity lifecycle: it is paused before super.onPause, resumed after
     * super.onResume and destroyed in onDestroy.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
