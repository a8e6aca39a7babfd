package com.melsatra.jcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The app's host: starts the launcher activity that the manifest names, runs the main looper in
 * bounded steps, follows each activity the app starts in turn and saves each screen it reaches
 * under target/screens/. Run: mvn -B test -Dtest=AppStart [-Dtaps=englishCV,skip_button_layout]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final long FRAME = 16;
    private static int screens;
    private static ActivityController<? extends Activity> current;

    /** Starts the launcher activity. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        current = null;
        return open(intent);
    }

    /**
     * Runs the main looper for ms of clock time, a frame at a time, with a bounded number of due
     * tasks per frame (some tasks repost themselves at once), and follows each started activity.
     */
    public static Activity run(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        do {
            for (int i = 0; i < 20; i++) {
                Duration next = looper.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                    break;
                }
                looper.runOneTask();
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                open(started);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
        } while (SystemClock.uptimeMillis() < end);
        return current.get();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (current != null) {
                current.pause();
            }
            // setup() would idle the main looper, which never empties while the simulator runs:
            // its steps are taken here without the idling.
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent)
                    .create().start().postCreate(null).resume();
            Activity activity = started.get();
            activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
            ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
            started.topActivityResumed(true);
            if (current != null) {
                if (current.get().isFinishing()) {
                    current.stop().destroy();
                } else {
                    current.stop();
                }
            }
            current = started;
            save(started.get());
            return started.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Saves what the activity's window shows as target/screens/NN-Name.png. */
    public static void save(Activity activity) {
        View view = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        if (view.getWidth() != w || view.getHeight() != h) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view with the given id name on the current screen, as a person would. */
    public static Activity tap(String idName) {
        Activity activity = current.get();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        return run(2000);
    }

    /** Starts the app; -Dtaps=a,b taps those views in turn on the screens reached. */
    @Test
    public void start() {
        launch();
        run(3000);
        for (String idName : System.getProperty("taps", "").split(",")) {
            if (!idName.isEmpty()) {
                tap(idName);
            }
        }
        save(current.get());
    }
}
