/*
 * Runs the app once from start to finish without a device. It starts ContentServer on port 8765,
 * launches whatever activity the manifest marks as launcher, waits for it to start the next
 * activity, then waits for Home's list to finish loading. It then prints the visible text and
 * renders the window to a PNG. It runs as a JUnit test, or through main, which turns the result
 * into an exit code.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apps.tamilkaraoke.R;

import java.io.FileOutputStream;
import java.time.Duration;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would: the content stand-in, then the manifest's launcher activity under
 * Robolectric, until Home shows the server's songs; prints the screen and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(8765);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the launch intent, so the launcher can change in the
        // manifest without touching this code. setup takes the activity through create, start,
        // resume and visible.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Advances the main looper in up to 100 steps of 100 ms, 10 seconds in all, until the
        // splash records a started activity; if none comes, next stays null.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ViewPager home = main.findViewById(R.id.viewPager_home);
        // Each round sleeps 20 ms of real time so background loads can finish, then runs 20 ms of
        // looper time to deliver their results. After 300 rounds it stops waiting and prints
        // whatever shows. The adapter check comes first, so the loading view is looked up only
        // once the pager has pages.
        for (int i = 0; i < 300 && (home.getAdapter() == null || home.findViewById(R.id.loading_home).isShown()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels. The qualifiers give 360 by 640 dp at
        // xhdpi, so the bitmap is 720 by 1280 pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/home.png");
        server.stop();
    }

    private static void print(View view) {
        // A hidden view ends the walk, so text inside hidden parents is never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A view without an id has getId() of -1, so its class name is printed instead.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
