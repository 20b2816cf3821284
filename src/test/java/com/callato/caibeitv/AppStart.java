/*
 * Drives the app headless under Robolectric, both as a runnable entry and as a toolbox for the
 * other tests. serve points the shared static Constant.HOST at a stub server, and this must happen
 * before any screen sends a request. await and settle pump the paused main looper in step with
 * real time, so replies from other threads get delivered. follow turns the last started intent
 * into a live activity, and texts flattens what a view tree shows. start chains these: it builds
 * the launcher, may send one start request, settles, then alternates clicks, settling and
 * following.
 */
package com.callato.caibeitv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.callato.caibeitv.activity.MajorDetailCallback;
import com.callato.caibeitv.activity.ProjectListActivity;
import com.callato.caibeitv.activity.QuestionBankActivity;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankBean;
import com.callato.caibeitv.net.api.request.ExamQuestionBankRequest;
import com.callato.caibeitv.net.core.RequestManager;
import com.callato.caibeitv.ui.view.dialog.DialogUtils;
import com.callato.caibeitv.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the Android host's part. Runs the stub server in-process unless -Dcaibeitv.host is
 * given, opens the launcher activity (or -Dstart=major:TAG / exam:ID), runs the main looper until
 * the screen has loaded, clicks the views named in -Dclick=id,id,... (following started screens),
 * prints what it shows and writes target/start.png. Also the tests' helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Starts a fresh stub server and points the app at it. */
    public static StubServer serve() {
        StubServer server = StubServer.start(0);
        // Every later request reads this static, so it must be set before the screen under test
        // sends anything; each call moves it to the newest server.
        Constant.HOST = server.url();
        return server;
    }

    /** Runs the main looper, its clock going along, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, while each round moves the looper clock by 20 ms, so
        // scheduled timers advance about as fast as real time.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The real sleep gives the stub server and request threads time to answer; the idle
            // then delivers what they posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Builds the activity that the given one started last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // The given activity must have started something. The intent is taken off its queue, so
        // each call consumes one started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** The visible texts of a view tree. */
    public static String texts(View view) {
        // isShown also checks ancestors, so a hidden subtree adds nothing.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return all.toString();
        }
        // Each text ends in " | ", so a title 会计 above a button 提交 gives "会计 | 提交 | ".
        return view instanceof TextView ? ((TextView) view).getText() + " | " : "";
    }

    @Test
    public void start() throws Exception {
        String host = System.getProperty("caibeitv.host");
        if (host == null) {
            serve();
        } else {
            Constant.HOST = host;
        }
        String start = System.getProperty("start", "");
        // The launcher is built in every case, because the start requests below need an activity
        // to show dialogs and start screens from.
        Activity activity = Robolectric.buildActivity(ProjectListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        if (start.startsWith("major:")) {
            Dialog dialog = DialogUtils.createLoadingDialog(activity);
            dialog.show();
            // For -Dstart=major:accounting, substring(6) yields the tag accounting; the callback
            // gets an empty third argument, as in the tests.
            RequestManager.getInstance().addRequest(new MajorDetailCallback(dialog, activity, "", start.substring(6)));
            // The dialog closing is taken as the reply having arrived.
            await(() -> !dialog.isShowing());
        } else if (start.startsWith("exam:")) {
            final Activity launcher = activity;
            // For exam:e1, substring(5) yields e1. The paper opens on success, and the started
            // screen is followed in the first round of the click loop.
            RequestManager.getInstance().addRequest(new ExamQuestionBankRequest(start.substring(5)) {
                @Override
                public void onGetSuc(QuestionBankBean bean) {
                    QuestionBankActivity.start(launcher, bean, examItem());
                }

                @Override
                public void onGetFailure(String error) {
                    System.out.println("failed: " + error);
                }
            });
        }
        settle();
        // The leading comma makes the first round click nothing but still follow a screen started
        // during start-up. The -1 limit keeps empty names: -Dclick=a,b gives "", a, b, and no
        // property gives two rounds without clicks.
        for (String name : ("," + System.getProperty("click", "")).split(",", -1)) {
            if (!name.isEmpty()) {
                // Resolves the name to a resource id at run time; an unknown name gives 0.
                click(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                settle();
            }
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                activity = follow(activity);
                settle();
            }
        }
        View window = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 720 by 1280, so the printed texts and
        // the picture do not depend on the emulated display.
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("window: " + texts(window));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, where a target directory must exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Clicks the topmost shown view with that id, in any window (activity, popup, dialog). */
    private static void click(int id) {
        View view = null;
        // Later window roots overwrite earlier matches, so the last shown match in the window
        // manager's order is clicked. With no match, view stays null and the click throws.
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = WindowManagerGlobal.getInstance().getRootView(root).findViewById(id);
            view = found != null && found.isShown() ? found : view;
        }
        view.performClick();
    }

    /** Runs the main looper for 1.5 s of real time, so that requests come back. */
    private static void settle() throws Exception {
        // Waits a fixed 1.5 s whatever is pending, so slower replies are not waited for.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** An ExamItemBean whose fields come from -Dexam.FIELD=value. */
    private static ExamItemBean examItem() {
        ExamItemBean item = new ExamItemBean();
        try {
            // getFields covers public fields, inherited ones too. Only boolean and int values are
            // converted, and anything else is set as the raw string, so -Dexam.noOperation=100
            // sets 100 and -Dexam.type=2 sets "2"; Boolean.valueOf turns anything but true into
            // false.
            for (Field field : ExamItemBean.class.getFields()) {
                String value = System.getProperty("exam." + field.getName());
                if (value != null) {
                    field.set(item, field.getType() == boolean.class ? Boolean.valueOf(value)
                            : field.getType() == int.class ? (Object) Integer.valueOf(value) : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        return item;
    }
}
