/*
 * Exercises the exam paper screen against a stub server. It covers answering, submission and the
 * result cover, the time limit, leaving rules, questionnaires, idle and screen-leave checks,
 * forced submission, photo answers and question videos. Papers are fetched by a blocking request,
 * then opened through QuestionBankActivity.start from a separate caller. Every opened screen is
 * kept so tearDown can finish it and take it off the process-wide default EventBus. Outcomes are
 * read from server.submits, whose type values are compared against 1 to 4, from dialogs and
 * toasts, and from private fields read by reflection.
 */
package com.callato.caibeitv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.callato.caibeitv.activity.ProjectSearchActivity;
import com.callato.caibeitv.activity.QuestionBankActivity;
import com.callato.caibeitv.activity.QuestionBankBackCoverActivity;
import com.callato.caibeitv.activity.TrainingDetailActivity;
import com.callato.caibeitv.entity.EventForceSubmitBean;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankBean;
import com.callato.caibeitv.entity.msg.MsgEvent;
import com.callato.caibeitv.net.core.RequestManager;
import com.callato.caibeitv.ui.view.QuillView;
import com.callato.caibeitv.ui.view.dialog.SubmitCountdownDialog;
import com.callato.caibeitv.utils.QiniuUploadUtils;
import com.scyd.caibeitv.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

import static com.callato.caibeitv.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
    /**
     * Filled only by open; screens built by follow are not in it.
     */
    private final List<QuestionBankActivity> opened = new ArrayList<>();
    private StubServer server;
    /**
     * Null until a MsgEvent reaches onMessage, which can happen only while this test object is
     * registered.
     */
    private MsgEvent message;

    @Before
    public void setUp() {
        server = AppStart.serve();
    }

    @After
    public void tearDown() {
        for (QuestionBankActivity activity : opened) {
            activity.finish();
            // The default bus outlives each test, so a screen left registered would still get
            // events posted by later tests.
            EventBus.getDefault().unregister(activity);
        }
        server.stop();
    }

    @Subscribe
    public void onMessage(MsgEvent event) {
        message = event;
    }

    private static QuestionBankBean paper(String query) throws Exception {
        // Calls the app's own request method on the test thread and parses the reply's data member
        // into a paper; exam/paper?id=e1 is the five-question exam used below.
        return JSON.parseObject(JSON.parseObject(RequestManager.request(query, null, null)).getString("data"),
                QuestionBankBean.class);
    }

    /** Opens the paper with QuestionBankActivity.start from a screen, as the app does. */
    private ActivityController<QuestionBankActivity> open(QuestionBankBean bean, ExamItemBean item) {
        ProjectSearchActivity caller = Robolectric.buildActivity(ProjectSearchActivity.class).setup().get();
        // start only records an intent on the caller; setup then takes the paper screen through
        // create, start and resume.
        QuestionBankActivity.start(caller, bean, item);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<QuestionBankActivity> controller = Robolectric.buildActivity(QuestionBankActivity.class, intent).setup();
        opened.add(controller.get());
        return controller;
    }

    private static ExamItemBean item(String type) {
        ExamItemBean item = new ExamItemBean();
        item.type = type;
        return item;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The answer area of the page at that position, once the pager has made it. */
    private static LinearLayout page(QuestionBankActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        // The pager makes the page's fragment only when the looper runs, hence the idle before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their position argument; a page the pager has not kept makes
            // this throw.
            if (fragment.getArguments().getInt("position") == position) {
                return fragment.getView().findViewById(R.id.ll_answers);
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private String lastSubmitType() {
        // Type of the most recent submit, or null before any.
        return server.submits.isEmpty() ? null : server.submits.get(server.submits.size() - 1).get("type");
    }

    @Test
    public void answersSubmitsShowsTheResultAndReviews() throws Exception {
        Robolectric.buildActivity(TrainingDetailActivity.class).setup();
        // Registered so the message posted after submission lands in message.
        EventBus.getDefault().register(this);
        QuestionBankActivity activity = open(paper("exam/paper?id=e1"), item("2")).get();
        // Page 0 gets its first option and page 1 its first two, sent as [1,2]. Page 2 gets its
        // first option, and pages 3 and 4 get typed text, with one field for each of page 4's two
        // blanks.
        page(activity, 0).getChildAt(0).performClick();
        page(activity, 1).getChildAt(0).performClick();
        page(activity, 1).getChildAt(1).performClick();
        page(activity, 2).getChildAt(0).performClick();
        ((EditText) page(activity, 3).getChildAt(0)).setText("核算和监督");
        ((EditText) page(activity, 4).getChildAt(0)).setText("借");
        ((EditText) page(activity, 4).getChildAt(1)).setText("贷");

        // The directory dialog's header reads answered over total, 5/5 here, and tapping grid item
        // 1 jumps the pager to page 1.
        activity.clickDirectory(null);
        Dialog directory = ShadowDialog.getLatestDialog();
        assertTrue(directory.isShowing());
        ViewGroup root = (ViewGroup) ((ViewGroup) directory.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("5/5", ((TextView) root.getChildAt(0)).getText().toString());
        ((GridView) root.getChildAt(1)).performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        ((View) page(activity, 4).getParent()).findViewById(R.id.tv_next).performClick();
        // Next on the last page submits, and the cover screen being started marks the reply.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("1", lastSubmitType());
        String answers = server.submits.get(0).get("answers");
        // Blank answers are an array encoded as a string inside the JSON, so their quotes arrive
        // backslash-escaped.
        assertTrue(answers, answers.contains("[1,2]") && answers.contains("\"[\\\"借\\\",\\\"贷\\\"]\""));
        await(() -> message != null && server.events.toString().contains("101000020002"));
        assertEquals(104, message.what);

        QuestionBankBackCoverActivity cover = AppStart.follow(activity);
        // The score is 4 of 5; the review below shows page 2's true-or-false answer was the wrong
        // one.
        assertEquals("答对 4 / 5 题", ((TextView) cover.findViewById(R.id.tv_result)).getText().toString());
        cover.findViewById(R.id.tv_look).performClick();
        QuestionBankActivity review = AppStart.follow(cover);
        // The review screen opened from tv_look hides the clock and disables the options.
        assertEquals(View.GONE, review.findViewById(R.id.view_clock).getVisibility());
        assertFalse(page(review, 0).getChildAt(0).isEnabled());
        TextView result = ((View) page(review, 2).getParent()).findViewById(R.id.tv_result);
        assertEquals("回答错误，正确答案：错", result.getText().toString());
        review.onBackClick(null);
        assertTrue(review.isFinishing());
        cover.findViewById(R.id.tv_close).performClick();
        // Closing the cover also finishes the paper screen underneath.
        assertTrue(activity.isFinishing());
        EventBus.getDefault().unregister(this);
    }

    private static void idle(int seconds) {
        // Moves the looper clock by whole simulated seconds with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void timeUpSubmitsAndRefetchesByClass() throws Exception {
        QuestionBankActivity activity = open(paper("class/paper?class_id=c1"), item("2")).get();
        // 301 simulated seconds take this class paper's clock past its end, which opens the
        // time-up dialog reporting 0 of its 2 questions answered.
        idle(301);
        Dialog timeUp = ShadowDialog.getLatestDialog();
        assertEquals("考试时间到！已答 0/2 题", ((TextView) timeUp.findViewById(R.id.tv_content)).getText().toString());
        // Confirming submits with type 1, the same type as a normal submit.
        click(timeUp, R.id.tv_confirm);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("1", lastSubmitType());
    }

    @Test
    public void exitSubmitsAnExamUnlessWithinTheMinimumTime() throws Exception {
        QuestionBankBean bean = paper("class/paper?class_id=c1");
        // Sets a 5-minute minimum, so going back before it only toasts. The key bad makes the stub
        // refuse the submit with an alert, and the time the server received is checked.
        bean.is_short_duration = true;
        bean.short_duration = 5;
        bean.key = "bad";
        bean.duration = 3600;
        QuestionBankActivity early = open(bean, item("2")).get();
        early.onBackClick(null);
        assertEquals("答题时间不少于5分钟，请继续答题", ShadowToast.getTextOfLatestToast());
        idle(200);
        early.submitExam(QuestionBankActivity.SUBMIT_TYPE_NORMAL);
        await(() -> alert() != null && shadowOf(alert()).getMessage().toString().equals("试卷不存在或已提交"));
        assertEquals("300", server.submits.get(0).get("time"));

        QuestionBankActivity exam = open(paper("exam/paper?id=e1"), item("2")).get();
        // In an exam, back asks first, and the positive button submits with type 1.
        exam.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(exam).peekNextStartedActivity() != null);
        assertEquals("1", lastSubmitType());
    }

    @Test
    public void questionnaireNeedsItsMustAnswerAndLeavesWithoutSubmitting() throws Exception {
        // Type 1 marks a questionnaire. Next on its last page, page 1, with a required question
        // unanswered only toasts and shows the directory dialog.
        QuestionBankActivity activity = open(paper("exam/paper?id=q1"), item("1")).get();
        ((View) page(activity, 1).getParent()).findViewById(R.id.tv_next).performClick();
        assertEquals("您还有题目没有答，请答完题再提交哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Leaving a questionnaire through back and the positive button finishes it and sends
        // nothing.
        activity.onBackClick(null);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);
        assertTrue(server.submits.isEmpty());
    }

    @Test
    public void idleOpensTheSubmitCountdownAndItsEndSubmits() throws Exception {
        ExamItemBean item = item("2");
        item.isNoOperation = true;
        item.noOperation = 1;
        item.submitCountdown = 2;
        open(paper("exam/paper?id=e1"), item);
        // With nothing touched, the idle check opens the submit countdown dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof SubmitCountdownDialog);
        Dialog countdown = ShadowDialog.getLatestDialog();
        // Confirming closes it without submitting. Idle time then opens another dialog, and only
        // later does a submit of type 3 arrive.
        click(countdown, R.id.tv_confirm);
        assertFalse(countdown.isShowing());
        await(() -> ShadowDialog.getLatestDialog() != countdown && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.submits.isEmpty());
        await(() -> "3".equals(lastSubmitType()));
    }

    private static void leave(ActivityController<QuestionBankActivity> controller, long millis) throws Exception {
        // Pauses and stops the screen, then advances real time and the looper clock by the same
        // span so either kind of timer sees the absence, then brings it back.
        controller.pause().stop();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        controller.restart().resume();
    }

    @Test
    public void countsScreenLeavesAndSubmitsAtTheLimit() throws Exception {
        ExamItemBean item = item("2");
        item.isChangeScreen = true;
        item.changeScreen = 2;
        item.changeScreenTime = 1;
        ActivityController<QuestionBankActivity> controller = open(paper("exam/paper?id=e1"), item);
        // With changeScreenTime 1, a 200 ms leave is not counted, while the 1100 ms leaves below
        // are.
        leave(controller, 200);
        assertEquals(0, field(controller.get(), "cutScreenCount"));
        // The first long leave sends a submit of type 2 and the next sends another while
        // isSubmitPending is set. The third shows the cut-screen error, and confirming it sends a
        // third submit.
        leave(controller, 1100);
        await(() -> "2".equals(lastSubmitType()));
        leave(controller, 1100);
        await(() -> server.submits.size() == 2 && (boolean) field(controller.get(), "isSubmitPending"));
        leave(controller, 1100);
        Dialog cut = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.cut_screen_error),
                ((TextView) cut.findViewById(R.id.tv_content)).getText().toString());
        click(cut, R.id.tv_confirm);
        await(() -> server.submits.size() == 3);
        QuestionBankActivity old = controller.get();
        // After recreation the count still reads 2, and the old screen's handler holds no pending
        // idle check.
        controller.recreate();
        assertEquals(2, field(controller.get(), "cutScreenCount"));
        assertFalse(((Handler) field(old, "noOperationHandler")).hasCallbacks((Runnable) field(old, "noOperationCheckTask")));
    }

    @Test
    public void forcedSubmitOnlyForThisExam() throws Exception {
        QuestionBankActivity activity = open(paper("exam/paper?id=e1"), item("2")).get();
        EventForceSubmitBean event = new EventForceSubmitBean();
        // A forced submit for another exam shows nothing; for e1 it alerts and submits with type
        // 4.
        event.examid = "other";
        EventBus.getDefault().post(event);
        assertNull(alert());
        event.examid = "e1";
        EventBus.getDefault().post(event);
        assertEquals(activity.getString(R.string.force_submit_tips), shadowOf(alert()).getMessage().toString());
        await(() -> "4".equals(lastSubmitType()));
    }

    @Test
    public void photoAnswerIsUploadedAndItsLeaveNotCounted() throws Exception {
        ExamItemBean item = item("2");
        item.isChangeScreen = true;
        item.changeScreen = 5;
        ActivityController<QuestionBankActivity> controller = open(paper("exam/paper?id=e1"), item);
        QuestionBankActivity activity = controller.get();
        // Uploading needs a token, which the uploader's private field holds once fetched.
        await(() -> field(QiniuUploadUtils.get(), "token") != null);
        LinearLayout answers = page(activity, 3);
        // The last child of page 3's answer area is the photo button, which starts an image
        // capture for a result.
        answers.getChildAt(answers.getChildCount() - 1).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Stopping and resuming around the camera result mirrors leaving for the camera, and this
        // leave must not raise cutScreenCount.
        controller.pause().stop();
        // The bitmap goes back in the data extra, where a capture without an output file puts its
        // thumbnail.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        controller.restart().resume();
        assertEquals(0, field(activity, "cutScreenCount"));
        QuestionBankBean bean = (QuestionBankBean) field(activity, "questionBankBean");
        // The upload is done once page 3's answer_picture points under the stub server's files/
        // path.
        await(() -> bean.questionList.get(3).data.get(0).answer_picture.startsWith(server.url() + "files/"));
        String url = bean.questionList.get(3).data.get(0).answer_picture;
        activity.submitExam(QuestionBankActivity.SUBMIT_TYPE_NORMAL);
        await(() -> "1".equals(lastSubmitType()));
        // Only the part from the last slash must appear in the submit; for a URL ending in
        // files/a.jpg that part is /a.jpg.
        assertTrue(server.submits.get(0).get("answers").contains(url.substring(url.lastIndexOf('/'))));
    }

    @Test
    public void questionVideoGoesFullScreenAndCountsAsActivity() throws Exception {
        ExamItemBean item = item("2");
        item.isNoOperation = true;
        item.noOperation = 100;
        QuestionBankActivity activity = open(paper("exam/paper?id=e1"), item).get();
        QuillView quill = ((View) page(activity, 1).getParent()).findViewById(R.id.quill_view);
        ViewGroup container = activity.findViewById(R.id.video_fullscreen_container);
        View video = new View(activity);
        // The page's web chrome client puts a custom video view into the full-screen container,
        // and on hide it clears and hides the container.
        shadowOf(quill).getWebChromeClient().onShowCustomView(video, null);
        assertEquals(video, container.getChildAt(0));
        shadowOf(quill).getWebChromeClient().onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        long before = (long) field(activity, "lastOperationTime");
        // The short sleep lets a new operation time differ from the old one.
        Thread.sleep(20);
        // The object the QuillView exposes to JavaScript as quill; setAccessible allows the call
        // even if its class is not public.
        Object page = shadowOf(quill).getJavascriptInterface("quill");
        Method onProgress = page.getClass().getMethod("onProgress", int.class);
        onProgress.setAccessible(true);
        onProgress.invoke(page, 50);
        // Idles so any work the callback posted to the main thread runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((long) field(activity, "lastOperationTime") > before);
    }
}
