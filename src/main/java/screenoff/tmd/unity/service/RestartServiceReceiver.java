/*
 * Receives broadcasts; onReceive ignores the context and intent and does nothing.
 */
package screenoff.tmd.unity.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
