package com.talnevel.dzgplus;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talnevel.dzgplus.testing.StubServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): Robolectric plays Android's part. It starts the server replacement on
 * 127.0.0.1, points the app's setting at it, launches LaunchActivity as the launcher does, then launches
 * each activity that the app starts, in turn. It prints each screen reached and saves a PNG of it under
 * target/screens/. It fills in nothing and clicks nothing. Not a test: surefire runs it only when named
 * (-Dtest=ProgramStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramStart {

    private static final int MAX_SCREENS = 12;
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerRule.startProviders();
        StubServerRule.pointAppAt(app);
        SCREENS.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.talnevel.dzgplus.ui.launch.LaunchActivity");
        for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("[start] next screen " + name + " is not in the build");
                return;
            }
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = runUntilNextStart(app);
            String file = n + "-" + screen.getSimpleName();
            save(activity.getWindow().getDecorView(), file);
            Dialog dialog = ShadowDialog.getLatestDialog();
            String shown = "";
            if (dialog != null && dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), file + "-dialog");
                shown = " with a dialog";
            }
            System.out.println("[start] screen " + n + ": " + screen.getName() + shown
                    + (activity.isFinishing() ? " (finished)" : "") + " -> " + new File(SCREENS, file + ".png"));
        }
    }

    /** Runs the main looper (and its clock) until the app starts another activity, or about 20 s of app time pass. */
    private static Intent runUntilNextStart(Application app) throws InterruptedException {
        long realEnd = System.currentTimeMillis() + 5_000;
        for (int step = 0; step < 200 || System.currentTimeMillis() < realEnd; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void save(View view, String name) throws IOException {
        if (view.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
