/*
 * Shows a draggable image over other apps that locks the screen when tapped. onCreate reads the
 * saved size, position and icon from the "screenoff" preferences, copies size and position into
 * the static Constants fields, builds the overlay layout from them, and adds the view with this
 * service as its touch listener. onTouch moves the overlay while the finger drags and saves the
 * position on release. A release with little horizontal travel counts as a tap: it opens
 * SplashActivity when the app is not an active device admin, and otherwise starts
 * ScreenOffActivity and calls lockNow. If the task is removed, an alarm restarts the service five
 * seconds later.
 */
package screenoff.tmd.unity.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torriren.simple.FloatingBubbleService;

import screenoff.tmd.unity.CommonFunctions;
import screenoff.tmd.unity.Constants;
import screenoff.tmd.unity.R;
import screenoff.tmd.unity.ScreenOffActivity;
import screenoff.tmd.unity.SplashActivity;

public class BubbleService extends FloatingBubbleService implements View.OnTouchListener {



    protected static final int REQUEST_CODE_ENABLE_ADMIN = 1;
    private ImageView bubbleView;

    private WindowManager windowManager, mWindowManager;
    private WindowManager.LayoutParams params;
    private float oldY;
    private float oldX;
    private int paramOldX;
    private int paramOldY;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private static final int ALPHA_IMG = 0;
    private Context context;
    private DevicePolicyManager devicePolicyManager;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        bubbleView = new ImageView(this);
        // ImageView.setAlpha(int) takes 0 to 255, so 120 leaves the bubble about half transparent
        // while idle; the handler restores this value after each touch.
        bubbleView.setAlpha(120);






        pref = getApplicationContext().getSharedPreferences(
                "screenoff", MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();

        loadicon();



        // Values are copied into Constants before the layout is built; if reading fails, the
        // layout uses whatever Constants already held.
        try {
            Constants.WIDTH = getWidth();
            Constants.X = getX();
            Constants.Y = getY();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O onward, and
        // TYPE_PHONE is used below that. Width is passed for both sides, so the bubble is square.
        // FLAG_NOT_FOCUSABLE sends key input to the window underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager
                    .LayoutParams(Constants.WIDTH, Constants.WIDTH, Constants.X, Constants.Y, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager
                    .LayoutParams(Constants.WIDTH, Constants.WIDTH, Constants.X, Constants.Y, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        windowManager.addView(bubbleView, params);

        bubbleView.setOnTouchListener(this);
        devicePolicyManager = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);



    }

    /**
     * Stored icon numbers 1 to 10 pick the matching drawable; any other number falls back to
     * icon4, the same icon that geticon returns when nothing is saved.
     */
    private void loadicon() {

        switch (geticon()) {

            case 1:

                bubbleView.setImageResource(R.drawable.icon1);
                break;
            case 2:

                bubbleView.setImageResource(R.drawable.icon2);
                break;
            case 3:

                bubbleView.setImageResource(R.drawable.icon3);
                break;
            case 4:

                bubbleView.setImageResource(R.drawable.icon4);
                break;
            case 5:

                bubbleView.setImageResource(R.drawable.icon5);
                break;
            case 6:

                bubbleView.setImageResource(R.drawable.icon6);
                break;
            case 7:

                bubbleView.setImageResource(R.drawable.icon7);
                break;
            case 8:

                bubbleView.setImageResource(R.drawable.icon8);

                break;
            case 9:

                bubbleView.setImageResource(R.drawable.icon9);
                break;
            case 10:

                bubbleView.setImageResource(R.drawable.icon10);
                break;
            default:
                bubbleView.setImageResource(R.drawable.icon4);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == bubbleView) {
            switch (event.getAction()) {
                // Records the overlay and finger positions that ACTION_MOVE measures from.
                // Example: down at raw (100, 200) with params at (10, 20), then a move to (130,
                // 190), gives params (40, 10).
                case MotionEvent.ACTION_DOWN:
                    paramOldX = params.x;
                    paramOldY = params.y;
                    oldX = event.getRawX();
                    oldY = event.getRawY();
                    bubbleView.setAlpha(255);
                    // Cancels any pending fade so the bubble stays opaque while it is being
                    // touched.
                    handler.removeMessages(ALPHA_IMG);
                    break;
                case MotionEvent.ACTION_UP:
                    // The position is saved on every release, taps included.
                    writefile(Constants.WIDTH, params.x, params.y);

                    // Only horizontal travel is checked. A release 3 px to the right counts as a
                    // tap even after a long vertical drag.
                    if (Math.abs(event.getRawX() - oldX) < 5f) {
                        if (!CommonFunctions.isActiveAdmin(context)) {

                            Intent intent = new Intent(context, SplashActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // service context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {

                            try {

                                Intent intent = new Intent(context, ScreenOffActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                                mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
                                mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                                mWindowManager.getDefaultDisplay();
                                // The wake lock is acquired and released straight after lockNow,
                                // so it is held only for a moment. A failure here, such as lockNow
                                // throwing because admin rights were lost, is only logged.
                                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                                devicePolicyManager.lockNow();
                                mWakeLock.acquire();
                                mWakeLock.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // After 2 seconds the handler receives ALPHA_IMG and sets the alpha back to
                    // 120.
                    handler.sendEmptyMessageDelayed(ALPHA_IMG, 2000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    params.x = paramOldX + (int) (event.getRawX() - oldX);
                    params.y = paramOldY + (int) (event.getRawY() - oldY);
                    windowManager.updateViewLayout(bubbleView, params);
                    break;
            }
        }
        // Returning true consumes every event, so the view keeps receiving the later MOVE and UP
        // events of the gesture.
        return true;
    }

    // Fades the bubble back to its idle transparency after a touch.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bubbleView.setAlpha(120);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is removed from the window manager so the overlay does not stay on screen after
        // the service ends.
        if (bubbleView != null) windowManager.removeView(bubbleView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartService = new Intent(getApplicationContext(),
                BubbleService.class);
        // FLAG_ONE_SHOT lets the pending intent fire only once. The request code reuses the value
        // 1 from REQUEST_CODE_ENABLE_ADMIN.
        PendingIntent restartServicePI = PendingIntent.getService(
                this, REQUEST_CODE_ENABLE_ADMIN, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot and can wake the device, so the restart
        // fires about 5000 ms after the task is removed.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000,
                restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * The old keys are removed and committed, then the new ones are written and committed again.
     * Both commits run synchronously on the calling thread, which here is the touch handler. The
     * next onCreate reads these keys back.
     */
    public void writefile(int width, int x, int y){
        try {
            editor.remove("width");
            editor.remove("X");
            editor.remove("Y");
            editor.commit();

            editor.putInt("width", width);
            editor.putInt("X", x);
            editor.putInt("Y", y);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When nothing has been saved, the bubble is 50 px wide and placed at (0, 0).
     */
    public int getWidth(){
        return pref.getInt("width", 50);
    }

    public int getX(){
        return pref.getInt("X", 0);
    }

    public int getY(){
        return pref.getInt("Y", 0);
    }

    public int geticon() {
        return pref.getInt("icon", 4);
    }


}
