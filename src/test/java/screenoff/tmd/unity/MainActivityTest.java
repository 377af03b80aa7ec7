/*
 * Drives the launch path and MainActivity's controls under Robolectric, with a fresh application
 * per test. adminMain pre-grants device admin so the admin request is not the first thing the
 * screen does. Each test clicks a view and then checks three things: the "screenoff" preferences,
 * the activities and services the ShadowApplication recorded, and whether the activity finishes.
 * bubbleRunning lists BubbleService as running, which the icon and onStop tests need before they
 * expect a stop followed by a start. ShadowSettings.setCanDrawOverlays picks between the
 * permission request and the bubble start.
 */
package screenoff.tmd.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import screenoff.tmd.unity.service.BubbleService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * The shadow queues started activities and started and stopped services, and each getNext call
     * takes the oldest one off its queue.
     */
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }

    @Test
    public void launchOpensMainScreenWhichAsksForDeviceAdmin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is resolved from the manifest's launcher entry, so it must point at
        // SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash finishes during setup after starting MainActivity.
        assertTrue(splash.isFinishing());

        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the intent the splash recorded. With no admin granted, it
        // must start the add-admin request.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
    }

    @Test
    public void iconStoresItsNumberShowsItAndRestartsTheRunningBubble() {
        // The running service is registered before the activity is built, so the click sees the
        // bubble as running.
        bubbleRunning();
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = adminMain().get();

        main.findViewById(R.id.icon7).performClick();

        assertEquals(7, prefs().getInt("icon", 0));
        ImageView preview = main.findViewById(R.id.imgviewsize);
        // Test drawables are ColorDrawables, so matching colours shows that the preview holds the
        // drawable for icon 7.
        assertEquals(((ColorDrawable) main.getDrawable(R.drawable.icon7)).getColor(),
                ((ColorDrawable) preview.getDrawable()).getColor());
        // A restart is expected as a stop of BubbleService followed by a start of it, each read
        // from its own queue.
        assertBubble(shadowApp.getNextStoppedService());
        assertBubble(shadowApp.getNextStartedService());
        assertTrue(main.isFinishing());
    }

    @Test
    public void seekBarStoresWidthKeepsPositionAndResizesPreview() {
        // commit writes synchronously, so the values are stored before the activity reads them.
        prefs().edit().putInt("width", 60).putInt("X", 30).putInt("Y", 40).commit();
        MainActivity main = adminMain().get();

        ((SeekBar) main.findViewById(R.id.volume_bar)).setProgress(150);

        // Progress 150 becomes the stored width, while the stored X and Y keep their earlier 30
        // and 40.
        assertEquals(150, prefs().getInt("width", 0));
        assertEquals(30, prefs().getInt("X", 0));
        assertEquals(40, prefs().getInt("Y", 0));
        ImageView preview = main.findViewById(R.id.imgviewsize);
        // The preview takes the progress as both its width and its height, so it stays square.
        assertEquals(150, preview.getLayoutParams().width);
        assertEquals(150, preview.getLayoutParams().height);
    }

    @Test
    public void startButtonsAskForOverlayPermissionWhenItIsMissing() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = adminMain().get();
        // Both start buttons go through the same overlay-permission check.
        for (int id : new int[]{R.id.btnSetPermission, R.id.btnClose}) {
            main.findViewById(id).performClick();

            Intent request = shadowApp.getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
            // The settings screen is opened for this app's own package.
            assertEquals("package:screenoff.tmd.unity", request.getDataString());
            // The screen stays open while the user is sent to grant the permission.
            assertFalse(main.isFinishing());
        }
        // Neither click may start the bubble without the permission.
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void startButtonsStartTheBubbleAndClose() {
        ShadowSettings.setCanDrawOverlays(true);
        for (int id : new int[]{R.id.btnSetPermission, R.id.btnClose}) {
            // Each button gets a fresh activity, because the first click finishes the screen.
            MainActivity main = adminMain().get();

            main.findViewById(id).performClick();

            assertBubble(shadowApp.getNextStartedService());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void removeStopsTheBubbleAndCloses() {
        // No running bubble is registered, yet the remove button must still stop the service.
        MainActivity main = adminMain().get();

        main.findViewById(R.id.btnRemoveFloatingBubble).performClick();

        assertBubble(shadowApp.getNextStoppedService());
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateOpensTheStoreOrToastsWithoutOne() {
        MainActivity main = adminMain().get();

        main.findViewById(R.id.btnRate).performClick();
        Intent market = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=screenoff.tmd.unity", market.getDataString());

        // After checkActivities(true), startActivity throws ActivityNotFoundException when nothing
        // resolves the intent. The second click must therefore fall back to the toast.
        shadowApp.checkActivities(true);
        main.findViewById(R.id.btnRate).performClick();
        assertEquals(main.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheStoreLinkThroughTheChooser() {
        MainActivity main = adminMain().get();

        main.findViewById(R.id.btnshare).performClick();

        Intent chooser = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("market://details?id=screenoff.tmd.unity", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stopRestartsTheRunningBubble() {
        ShadowSettings.setCanDrawOverlays(true);
        // The activity is set up before the bubble is marked running, so only the stop step can
        // trigger the restart.
        ActivityController<MainActivity> controller = adminMain();
        bubbleRunning();

        // pause comes before stop to follow the normal lifecycle order.
        controller.pause().stop();

        assertBubble(shadowApp.getNextStoppedService());
        assertBubble(shadowApp.getNextStartedService());
    }

    /** MainActivity as the app opens it, with device admin already granted. */
    private ActivityController<MainActivity> adminMain() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Marks the app's own receiver as the active admin; setup then runs create, start and
        // resume.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminSampleReceiver.class));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void bubbleRunning() {
        // The running-services list holds only BubbleService.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BubbleService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    private SharedPreferences prefs() {
        // Same preferences file BubbleServiceTest seeds.
        return app.getSharedPreferences("screenoff", Context.MODE_PRIVATE);
    }

    private static void assertBubble(Intent intent) {
        // Only the target class is compared; the action and extras are not.
        assertEquals(BubbleService.class.getName(), intent.getComponent().getClassName());
    }
}
