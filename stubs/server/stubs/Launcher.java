package stubs;

// Does the host's part of starting the app, under Robolectric: starts the local server in place of
// the app's backends, launches SplashActivity as the home screen would, follows each activity
// that gets started, then prints the screen that came up and saves it as a PNG (target/screen.png,
// or the path in -Dlauncher.png). Not a test (its name doesn't end in Test); run it with
// mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelix.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        LocalServer server = new LocalServer();
        server.applySettings();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
            // Runs the main looper on in 250 ms steps, giving the network threads real time too,
            // until 5 s pass past the splash with nothing new started (at most 400 steps).
            int quiet = 0;
            for (int step = 0; step < 400 && (quiet < 20 || controller.get() instanceof SplashActivity); step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(50);
                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                quiet++;
                if (next != null) {
                    controller.pause();
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next).setup();
                    controller.stop();
                    controller = started;
                    quiet = 0;
                }
            }
            Activity activity = controller.get();
            System.out.println("Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);

            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String path = System.getProperty("launcher.png", "target/screen.png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + path);
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the text of every TextView that is shown and at least partly on screen.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
