/*
 * Static helpers for device administration: they check whether the app's admin receiver is active,
 * ask the user to grant it, revoke it, lock the screen and scan running services. isActiveAdmin
 * and activeAdmin overwrite the shared static component field, and isActiveAdmin and screenOff
 * overwrite the shared manager field, so these fields only hold what the last call set. screenOff
 * relies on admin having been granted first through activeAdmin.
 */
package screenoff.tmd.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class CommonFunctions {
    private static DevicePolicyManager devicePolicyManager;
    private static ComponentName mDeviceAdminSample;

    public static boolean isActiveAdmin(Context context) {
        mDeviceAdminSample = new ComponentName(context, DeviceAdminSampleReceiver.class);
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        boolean checkActive;
        // A missing policy service is reported as "not admin" instead of failing.
        if (devicePolicyManager != null) {
            checkActive = devicePolicyManager.isAdminActive(mDeviceAdminSample);
        } else {
            checkActive = false;
        }
        return checkActive;
    }

    /**
     * Kiểm tra sự tồn tại của service trong ứng dụng
     *
     * @param serviceClass Tên của service cần kiểm tra
     * @param context context
     * @return true nếu tồn tại, false nếu không tồn tại
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every service the system will list, and matching uses the
        // fully qualified class name. On newer Android versions only the caller's own services are
        // listed.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tat man hinh
     *
     * @param context context
     */
    public static void screenOff(Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock;
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getClass().getName());
        // lockNow throws SecurityException unless this app is an active admin, so callers should
        // check isActiveAdmin first.
        devicePolicyManager.lockNow();
        mWakeLock.acquire();
        mWakeLock.release();
    }

    /**
     * Huy quyen quan tri
     *
     * @param context context
     */
    public static void deActive(Context context) {
        ComponentName componentName = new ComponentName(context, DeviceAdminSampleReceiver.class.getName());
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // This is the same receiver component that activeAdmin requests.
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    /**
     * Kich hoac quyen quan tri
     *
     * @param activity activity
     */
    public static void activeAdmin(Activity activity) {
        mDeviceAdminSample = new ComponentName(activity, DeviceAdminSampleReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
        // The user's answer comes back to the activity's onActivityResult under
        // MainActivity.REQUEST_CODE_ENABLE_ADMIN.
        activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_ENABLE_ADMIN);
    }
}
