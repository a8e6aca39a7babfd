/*
 * Runs the app inside Robolectric without the framework's idling. launch opens the manifest's
 * launcher activity. run advances the main looper and the system clock together in fixed frames,
 * and between frames it turns the services and activities that app code started, and the
 * activities it finished, into lifecycle calls on a stack of Screen entries. open and back keep
 * that stack in line with Android's push and pop rules, including singleTask reuse and handing
 * results back. All state is static, so every caller in a test shares one stack, and close must
 * run between tests. Screenshots are taken only when start has set saveScreens.
 */
package com.melsatra.jcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's host: starts the launcher activity that the manifest names, runs the main looper in
 * bounded steps, follows each activity the app starts in turn (a back stack, with results handed
 * back) and saves each screen it reaches under target/screens/.
 * Run: mvn -B test -Dtest=AppStart [-Dtaps=englishCV,skip_button_layout]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Clock advance per loop pass, in milliseconds; run(1000) therefore makes 63 passes, since 16
     * × 63 = 1008 is the first multiple to reach 1000.
     */
    private static final long FRAME = 16;
    /**
     * Open activities with the top first: push, pop and peek all act on the head, and iteration
     * runs from top to bottom.
     */
    private static final Deque<Screen> stack = new ArrayDeque<>();
    /**
     * Set only by start, so tests driven through the helpers never write image files.
     */
    private static boolean saveScreens;
    /**
     * Numbers the screenshot files and is never reset, so the numbers keep rising across launches
     * within one JVM.
     */
    private static int screens;
    /**
     * The newest opened activity, waiting for a laid-out window before it can be saved. A later
     * open replaces it, so a screen left within a single frame is never saved.
     */
    private static Activity unsaved;

    /**
     * Pairs an activity's controller with the request that started it for a result, or with null
     * for a plain start; back uses that request to deliver the result.
     */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final ShadowActivity.IntentForResult startedForResult;

        Screen(ActivityController<? extends Activity> controller, ShadowActivity.IntentForResult startedForResult) {
            this.controller = controller;
            this.startedForResult = startedForResult;
        }
    }

    /** Starts the launcher activity on an empty stack. */
    public static Activity launch() {
        // Closing first means a relaunch never stacks on top of activities left over from earlier.
        // If the manifest has no launcher activity, the intent is null and open throws.
        close();
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The activity on top of the stack. */
    public static Activity top() {
        return stack.peek().controller.get();
    }

    /**
     * Runs the main looper for ms of clock time, a frame at a time, with a bounded number of due
     * tasks per frame (some tasks repost themselves at once); follows each started activity and
     * takes each finished one off the stack.
     */
    public static Activity run(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // ms counts SystemClock time, which moves forward by FRAME on each pass, not wall time.
        long end = SystemClock.uptimeMillis() + ms;
        do {
            // Runs at most 20 due tasks per pass, so a task that reposts itself with no delay
            // cannot stop the clock from advancing.
            for (int i = 0; i < 20; i++) {
                Duration next = looper.getNextScheduledTaskTime();
                // Stops when nothing is queued (a zero duration) or when the next task is due
                // later than now; that task becomes due after enough FRAME steps.
                if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                    break;
                }
                looper.runOneTask();
            }
            // A screen is saved only after its decor view has been laid out, because save skips
            // views that have not been.
            if (unsaved != null && unsaved.getWindow().getDecorView().isLaidOut()) {
                save(unsaved);
                unsaved = null;
            }
            // At most one started service and one started activity are handled per pass; any
            // others wait for the following passes.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                open(started);
            } else if (stack.size() > 1 && top().isFinishing()) {
                back();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
        } while (SystemClock.uptimeMillis() < end);
        // Null only when the stack was already empty, since run never pops the last screen.
        return stack.isEmpty() ? null : top();
    }

    /**
     * Creates a service and runs a command of it, as the system would (the service controllers
     * would idle the main looper).
     */
    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) {
        try {
            // Loads the class named by the intent's component; an intent without an explicit
            // component throws NullPointerException here.
            Service service = Robolectric.buildService((Class<? extends Service>)
                    Class.forName(intent.getComponent().getClassName()), intent).get();
            service.onCreate();
            if (service instanceof IntentService) {
                // what the service's worker thread would run
                ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
                        ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            } else {
                // Passes flags 0 and startId 1, as for a first start; the returned restart mode is
                // ignored.
                service.onStartCommand(intent, 0, 1);
            }
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the activity an intent names on top of the stack, as the system would; a singleTask
     * activity already on the stack is brought to the top and handed the intent instead.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        // Searches from top to bottom. A screen is reused only if it shows the same component, the
        // manifest gives that activity singleTask launch mode, and it is not finishing.
        for (Screen screen : stack) {
            if (screen.controller.get().getComponentName().equals(intent.getComponent()) && singleTask(intent)
                    && !screen.controller.get().isFinishing()) {
                // Every screen above the reused one is paused, stopped and destroyed, matching how
                // singleTask clears the activities above it.
                while (stack.peek() != screen) {
                    stack.pop().controller.pause().stop().destroy();
                }
                // The reused activity gets the intent through onNewIntent between pause and
                // resume. No Screen is pushed and unsaved is left unchanged, so no new screenshot
                // is taken.
                screen.controller.pause().newIntent(intent).resume().topActivityResumed(true);
                return screen.controller.get();
            }
        }
        Screen below = stack.peek();
        ShadowActivity.IntentForResult forResult = null;
        if (below != null) {
            ShadowActivity shadow = shadowOf(below.controller.get());
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            // Matches the intent by identity: the request is consumed and kept for back only if
            // the lower activity's next recorded start-for-result is this same intent object.
            if (next != null && next.intent == intent) {
                forResult = shadow.getNextStartedActivityForResult();
            }
            // Pauses the lower activity before the new one is created, following Android's order:
            // old onPause, new create/start/resume, then old onStop.
            below.controller.pause();
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() would idle the main looper, which never empties while the simulator runs: its
        // steps are taken here without the idling.
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).resume();
        Activity activity = started.get();
        activity.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // These steps do by hand what the controller's visible() would do: the decor view is
        // stored in the activity's mDecor, and makeVisible adds it to the window manager and shows
        // it, after which it can be laid out and drawn.
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        started.topActivityResumed(true);
        // The lower activity is stopped only after the new one is visible. If it called finish()
        // while starting the new one, it is destroyed and removed here, so the new screen takes
        // its place.
        if (below != null) {
            below.controller.stop();
            if (below.controller.get().isFinishing()) {
                below.controller.destroy();
                stack.pop();
            }
        }
        // The push comes last so that stack.peek() above still referred to the lower screen.
        stack.push(new Screen(started, forResult));
        unsaved = activity; // saved once its window has run a frame
        return activity;
    }

    /**
     * Reads the launch mode from the manifest; an activity the package manager does not know is
     * treated as not singleTask.
     */
    private static boolean singleTask(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Takes the finished top activity off the stack and resumes the one below with its result. */
    private static void back() {
        // Only run calls this, and only with at least two screens, so below is never null.
        Screen done = stack.pop();
        Screen below = stack.peek();
        // Follows Android's order: the finishing activity pauses, the lower one restarts, receives
        // the result and resumes, and then the finished one is stopped and destroyed.
        done.controller.pause();
        below.controller.restart();
        // Only a screen opened for a result delivers one. receiveResult matches the original
        // request intent to find the request code, then calls onActivityResult with the code and
        // data that the finished activity set.
        if (done.startedForResult != null) {
            ShadowActivity result = shadowOf(done.controller.get());
            shadowOf(below.controller.get()).receiveResult(done.startedForResult.intent,
                    result.getResultCode(), result.getResultIntent());
        }
        below.controller.resume().topActivityResumed(true);
        done.controller.stop().destroy();
    }

    /** Closes every activity on the stack. */
    public static void close() {
        // Pops from the top, so activities are torn down in the reverse order of opening; any
        // pending result is dropped.
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.pop().controller;
            controller.pause().stop().destroy();
        }
    }

    /** Taps the view with the given id name on the top screen, as a person would. */
    public static Activity tap(String idName) {
        Activity activity = top();
        // A name that is missing from the app's resources gives 0 from getIdentifier.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        // Runs 2000 ms after each tap, twice as long as the click helpers in AppRun.
        return run(2000);
    }

    /** Saves what the activity's window shows as target/screens/NN-Name.png. */
    public static void save(Activity activity) {
        // Returns at once unless start has set saveScreens.
        if (!saveScreens) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        // A window that is not attached or not laid out has no size yet, and createBitmap throws
        // on a zero width or height.
        if (!view.isAttachedToWindow() || !view.isLaidOut()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws through the native graphics that the class-level GraphicsMode NATIVE enables; the
        // directory path is relative to the working directory of the test run.
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // ++screens numbers files from 01 so that a listing sorts in the order screens were
        // reached; for example, the third save of MainActivity is 03-MainActivity.png. Past 99 the
        // number has three digits.
        String name = String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app; -Dtaps=a,b taps those views in turn on the screens reached. */
    @Test
    public void start() {
        saveScreens = true;
        launch();
        run(3000);
        // An unset property gives an empty string, and splitting it yields one empty name; that
        // name, and empty names from stray commas, are skipped.
        for (String idName : System.getProperty("taps", "").split(",")) {
            if (!idName.isEmpty()) {
                tap(idName);
            }
        }
        // Saves the final screen even if it was already saved when first laid out, so it can
        // appear twice in the directory.
        save(top());
        close();
    }
}
