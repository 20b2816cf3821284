package com.callato.caibeitv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import stub.StubServer;

import static com.callato.caibeitv.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
    private StubServer server;
    private MsgEvent message;

    @Before
    public void setUp() {
        server = AppStart.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Subscribe
    public void onMessage(MsgEvent event) {
        message = event;
    }

    private static QuestionBankBean paper(String query) throws Exception {
        return JSON.parseObject(JSON.parseObject(RequestManager.request(query, null, null)).getString("data"),
                QuestionBankBean.class);
    }

    /** Opens the paper with QuestionBankActivity.start from a screen, as the app does. */
    private static ActivityController<QuestionBankActivity> open(QuestionBankBean bean, ExamItemBean item) {
        ProjectSearchActivity caller = Robolectric.buildActivity(ProjectSearchActivity.class).setup().get();
        QuestionBankActivity.start(caller, bean, item);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionBankActivity.class, intent).setup();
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
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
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
        return server.submits.isEmpty() ? null : server.submits.get(server.submits.size() - 1).get("type");
    }

    @Test
    public void answersSubmitsShowsTheResultAndReviews() throws Exception {
        Robolectric.buildActivity(TrainingDetailActivity.class).setup();
        EventBus.getDefault().register(this);
        QuestionBankActivity activity = open(paper("exam/paper?id=e1"), item("2")).get();
        page(activity, 0).getChildAt(0).performClick();
        page(activity, 1).getChildAt(0).performClick();
        page(activity, 1).getChildAt(1).performClick();
        page(activity, 2).getChildAt(0).performClick();
        ((EditText) page(activity, 3).getChildAt(0)).setText("核算和监督");
        ((EditText) page(activity, 4).getChildAt(0)).setText("借");
        ((EditText) page(activity, 4).getChildAt(1)).setText("贷");

        activity.clickDirectory(null);
        Dialog directory = ShadowDialog.getLatestDialog();
        assertTrue(directory.isShowing());
        ViewGroup root = (ViewGroup) ((ViewGroup) directory.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("5/5", ((TextView) root.getChildAt(0)).getText().toString());
        ((GridView) root.getChildAt(1)).performItemClick(null, 1, 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        ((View) page(activity, 4).getParent()).findViewById(R.id.tv_next).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("1", lastSubmitType());
        String answers = server.submits.get(0).get("answers");
        assertTrue(answers, answers.contains("[1,2]") && answers.contains("\"[\\\"借\\\",\\\"贷\\\"]\""));
        await(() -> message != null && server.events.toString().contains("101000020002"));
        assertEquals(104, message.what);

        QuestionBankBackCoverActivity cover = AppStart.follow(activity);
        assertEquals("答对 4 / 5 题", ((TextView) cover.findViewById(R.id.tv_result)).getText().toString());
        cover.findViewById(R.id.tv_look).performClick();
        QuestionBankActivity review = AppStart.follow(cover);
        assertEquals(View.GONE, review.findViewById(R.id.view_clock).getVisibility());
        assertFalse(page(review, 0).getChildAt(0).isEnabled());
        TextView result = ((View) page(review, 2).getParent()).findViewById(R.id.tv_result);
        assertEquals("回答错误，正确答案：错", result.getText().toString());
        review.onBackClick(null);
        assertTrue(review.isFinishing());
        cover.findViewById(R.id.tv_close).performClick();
        assertTrue(activity.isFinishing());
        EventBus.getDefault().unregister(this);
    }
}
