/*
 * Runs as a JUnit test so Robolectric can host the app. The splash is built and shown, main-looper
 * time is advanced, and the activity the splash started is then built from its intent. Both
 * screens go through one step that prints visible texts depth first and renders a fixed 480 by 800
 * frame.
 */
package ondemand.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import ondemand.store.Api.ApiClient;
import ondemand.store.activity.Activity_Splash_Screen;

/**
 * The start command's host (start.sh; not part of the test run): Robolectric creates the
 * Application from the manifest and the launcher activity as Android would, with the API pointed
 * at the server given in -Dstore.url. It lets the splash route, then prints the texts each screen
 * shows and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without -Dstore.url the current ApiClient.base_url is kept; it is set before any screen
        // is built, so it is in place before any API request.
        ApiClient.base_url = System.getProperty("store.url", ApiClient.base_url);
        Activity splash = Robolectric.buildActivity(Activity_Splash_Screen.class).setup().get();
        show(splash, "splash");
        // Advances the paused main looper by 3 s of simulated time, so tasks the splash posted
        // with delays up to that run now.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the started intent's component name, and the same intent is passed
        // on so its extras reach the new screen.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Another 0.5 s lets work the new screen posted to the main looper run before capture.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        show(screen, "start");
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root);
        // Exact 480 by 800 specs force that size whatever the layout asks for, matching the bitmap
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved target/" + name + ".png)");
    }

    private static void print(View view) {
        // A view that is not visible is skipped with its whole subtree, so texts inside a hidden
        // container are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText extends TextView, so it is tested first; fields print their hint in brackets
        // even when their text is empty.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
