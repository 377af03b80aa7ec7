package screenoff.tmd.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, with Robolectric as the Android host: opens the launch
 * activity, follows each activity it opens, prints what it reached and saves a picture of the last
 * screen to target/main-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("screenoff.tmd.unity");
        Activity activity = null;
        // The loop follows each activity the current one starts, until one starts nothing.
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Reached " + screen.getSimpleName());
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, such as the device-admin request, cannot be built as
            // an activity here, so the walk stops and only its action is printed.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Then asks: " + intent.getAction());
                intent = null;
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has its size after setup; NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative, so the file lands in target/ under the working directory Maven
        // runs in.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
