/*
 * Runs BubbleService under Robolectric and inspects the views it adds through the WindowManager
 * shadow. setUp seeds the "screenoff" preferences with icon 3, width 80 and position (10, 20). The
 * tests check that the overlay takes those values. A drag must move and save the bubble, then fade
 * it to an idle alpha. A short tap must open ScreenOffActivity and lock with admin, or
 * SplashActivity without it. Removing the task must schedule an alarm that starts the service
 * again.
 */
package screenoff.tmd.unity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import screenoff.tmd.unity.DeviceAdminSampleReceiver;
import screenoff.tmd.unity.R;
import screenoff.tmd.unity.ScreenOffActivity;
import screenoff.tmd.unity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class BubbleServiceTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("screenoff", Context.MODE_PRIVATE);
        // commit is synchronous, so the service reads these values when it is created.
        prefs.edit().putInt("icon", 3).putInt("width", 80).putInt("X", 10).putInt("Y", 20).commit();
    }

    @Test
    public void createAddsTheStoredBubbleAndDestroyRemovesIt() {
        // The bubble is expected to be added to the window manager during create alone.
        ServiceController<BubbleService> controller = Robolectric.buildService(BubbleService.class).create();

        List<View> views = overlays();
        assertEquals(1, views.size());
        ImageView bubble = (ImageView) views.get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        // On the default SDK level the bubble uses the Oreo-and-later overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(80, params.width);
        assertEquals(80, params.height);
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        // The drawable's colour carries the bubble's idle alpha, so only its RGB is compared.
        assertEquals(((ColorDrawable) app.getDrawable(R.drawable.icon3)).getColor() & 0xFFFFFF,
                ((ColorDrawable) bubble.getDrawable()).getColor() & 0xFFFFFF);

        // destroy must remove the view, leaving the window manager with none.
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void beforeOreoTheBubbleIsAPhoneOverlay() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 only while create runs. The finally block restores it even if
        // create throws, so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            Robolectric.buildService(BubbleService.class).create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
    }

    @Test
    public void dragMovesTheBubbleSavesItAndFadesBack() {
        Robolectric.buildService(BubbleService.class).create();
        ImageView bubble = (ImageView) overlays().get(0);

        // Trace: down at (300, 300), then a move to (340, 310), gives a shift of (40, 10). Added
        // to the stored (10, 20), that puts the bubble at (50, 30).
        touch(bubble, MotionEvent.ACTION_DOWN, 300, 300);
        touch(bubble, MotionEvent.ACTION_MOVE, 340, 310);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(30, params.y);
        // Lifting the finger stores the new position, and the width stays 80.
        touch(bubble, MotionEvent.ACTION_UP, 340, 310);

        assertEquals(80, prefs.getInt("width", 0));
        assertEquals(50, prefs.getInt("X", 0));
        assertEquals(30, prefs.getInt("Y", 0));
        // A 40 px move is no tap, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The bubble is fully opaque right after the touch, and after the main looper advances 2
        // seconds it drops to alpha 120.
        assertEquals(255, bubble.getImageAlpha());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(120, bubble.getImageAlpha());
    }

    @Test
    public void tapWithDeviceAdminOpensScreenOffAndLocks() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the app's receiver active as admin, the tap can lock the screen.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminSampleReceiver.class));
        Robolectric.buildService(BubbleService.class).create();

        tap((ImageView) overlays().get(0));

        assertEquals(ScreenOffActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void tapWithoutDeviceAdminOpensSplash() {
        Robolectric.buildService(BubbleService.class).create();

        tap((ImageView) overlays().get(0));

        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Without admin, the tap only opens the splash and nothing locks.
        assertFalse(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void taskRemovedSetsAnAlarmThatStartsTheBubbleAgain() {
        BubbleService service = Robolectric.buildService(BubbleService.class).create().get();

        service.onTaskRemoved(new Intent());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // Robolectric's clock is paused, so elapsedRealtime still matches the scheduling moment,
        // and the alarm is expected exactly 5000 ms later.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
        // The alarm's PendingIntent must target a service, namely BubbleService.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(BubbleService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the views that were added and not yet removed.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    /** Down and up 3 px sideways: less than 5 px, so a tap. */
    private static void tap(View bubble) {
        touch(bubble, MotionEvent.ACTION_DOWN, 300, 300);
        touch(bubble, MotionEvent.ACTION_UP, 303, 340);
    }

    private static void touch(View bubble, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        bubble.dispatchTouchEvent(event);
        // The event is returned to the pool once dispatched and is not used again.
        event.recycle();
    }
}
