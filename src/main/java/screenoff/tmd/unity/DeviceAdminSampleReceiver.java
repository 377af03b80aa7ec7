package screenoff.tmd.unity;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device-admin component; its policy (res/xml/device_admin.xml) asks for force-lock.
 */
public class DeviceAdminSampleReceiver extends DeviceAdminReceiver {
}
