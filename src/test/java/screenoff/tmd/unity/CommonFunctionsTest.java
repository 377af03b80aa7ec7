/*
 * Checks the device-admin round trip through CommonFunctions under Robolectric, starting with no
 * admin active. activeAdmin must launch the system add-admin request for result, and the component
 * it names must resolve to the manifest's DeviceAdminSampleReceiver with the force-lock policy.
 * Marking that component active must make isActiveAdmin true, and deActive must clear it again.
 * Each assertion relies on the state the step before it left, so the steps only make sense in this
 * order.
 */
package screenoff.tmd.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

    @Test
    public void deviceAdminIsRequestedGrantedAndRemovedForTheDeclaredReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so no admin is active before the
        // request is made.
        assertFalse(CommonFunctions.isActiveAdmin(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFunctions.activeAdmin(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code is pinned to 1, so changing it in activeAdmin fails this test.
        assertEquals(1, request.requestCode);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // The rest of the test uses the component taken from the request's extra rather than one
        // built here, so it checks the receiver that is actually requested.
        ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);

        // The manifest declares that receiver as a device admin whose policy allows lockNow.
        ResolveInfo declared = new ResolveInfo();
        // DeviceAdminInfo reads the policy from the receiver's meta-data, so the receiver info
        // must be fetched with GET_META_DATA.
        declared.activityInfo = app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA);
        assertEquals(DeviceAdminSampleReceiver.class.getName(), declared.activityInfo.name);
        assertTrue(new DeviceAdminInfo(app, declared).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));

        // What the user's confirmation of the request does.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        assertTrue(CommonFunctions.isActiveAdmin(app));

        // deActive is given the application context here, not an activity.
        CommonFunctions.deActive(app);
        assertFalse(CommonFunctions.isActiveAdmin(app));
    }
}
