/*
 * Checks ScreenOffActivity's lock-and-count behaviour against the KEY_COUNT_SCREEN_ON counter in
 * the "screen_off_shared" preferences. Without admin, the activity asks for admin and finishes
 * without counting. With admin, each open locks the keyguard and adds one to the counter, and the
 * activity finishes while the count is below 20. At 20 it stays open, and the 21st open also stays
 * open and puts the count back to 0. Pressing back resets the count and closes.
 */
package screenoff.tmd.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("screen_off_shared", Context.MODE_PRIVATE);
    }

    @Test
    public void withoutDeviceAdminItAsksForItAndCloses() {
        // Only create is run, since the activity already finishes there.
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).create().get();

        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(activity.isFinishing());
        // A request for admin leaves the counter unchanged.
        assertEquals(0, count());
    }

    @Test
    public void belowTheTwentiethOpenItLocksCountsAndCloses() {
        grantAdmin();

        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();

        // The keyguard shadow reporting locked shows that lockNow went through the policy manager.
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertEquals(1, count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromTheTwentiethOpenItStaysForAdsAndResetsAfterTheTwentyFirst() {
        grantAdmin();
        // Seeding 19 makes the next open the 20th.
        prefs.edit().putInt("KEY_COUNT_SCREEN_ON", 19).commit();

        ScreenOffActivity twentieth = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();
        assertFalse(twentieth.isFinishing());
        assertEquals(20, count());

        // Both activities share the preferences, so the count runs 19 to 20, then to 21, then
        // resets to 0 on the 21st open.
        ScreenOffActivity twentyFirst = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();
        assertFalse(twentyFirst.isFinishing());
        assertEquals(0, count());
    }

    @Test
    public void backShowsTheAdAndResetsTheCount() {
        grantAdmin();
        prefs.edit().putInt("KEY_COUNT_SCREEN_ON", 19).commit();
        ScreenOffActivity activity = Robolectric.buildActivity(ScreenOffActivity.class).setup().get();

        // InterstitialAd.show calls onAdClosed at once, so back both resets the count and finishes
        // the activity.
        activity.onBackPressed();

        assertEquals(0, count());
        assertTrue(activity.isFinishing());
    }

    private void grantAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, DeviceAdminSampleReceiver.class));
    }

    private int count() {
        // Returns 0 when the key has never been written.
        return prefs.getInt("KEY_COUNT_SCREEN_ON", 0);
    }
}
