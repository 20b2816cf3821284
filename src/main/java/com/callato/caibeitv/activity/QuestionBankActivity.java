/*
 * Runs an answering session for a question bank. start() packs the question data and exam rules as
 * extras, onCreate reads them, and a ViewPager shows one fragment per question. While the session
 * is unfinished, a per-second Handler task measures idle time against lastOperationTime, and
 * onStart/onStop use visibleCount to time absences and count screen switches. The final hand-in
 * from time-up, exam exit, idle, screen-switch and server-pushed paths goes through submitExam,
 * which checks required questionnaire answers and builds a JSON answer array with elapsed seconds
 * for submitAnswers. On success the result is fetched and QuestionBankBackCoverActivity opens; its
 * close callback finishes this screen.
 */
package com.callato.caibeitv.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.iwgang.countdownview.CountdownView;

import com.google.gson.Gson;

import com.scyd.caibeitv.R;
import com.callato.caibeitv.entity.EventForceSubmitBean;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankBean;
import com.callato.caibeitv.entity.QuestionBankListBean;
import com.callato.caibeitv.entity.QuestionBean;
import com.callato.caibeitv.entity.UnresponseEvent;
import com.callato.caibeitv.entity.msg.MsgEvent;
import com.callato.caibeitv.extra.track.TrackManager;
import com.callato.caibeitv.net.core.StatisticsAgent;
import com.callato.caibeitv.net.core.RequestManager;
import com.callato.caibeitv.net.api.request.ClassQuestionBankRequest;
import com.callato.caibeitv.net.api.request.SubmitAnswersRequest;
import com.callato.caibeitv.net.api.request.ExamQuestionBankRequest;
import com.callato.caibeitv.fragment.questionbank.BaseQuestionBankFragment;
import com.callato.caibeitv.fragment.questionbank.QuestionBankChoiceFragment;
import com.callato.caibeitv.fragment.questionbank.QuestionBankFragment;
import com.callato.caibeitv.listener.CloseCallback;
import com.callato.caibeitv.ui.view.DepthPageTransformer;
import com.callato.caibeitv.ui.view.QuillView;
import com.callato.caibeitv.ui.view.dialog.DialogUtils;
import com.callato.caibeitv.ui.view.dialog.HintDialog;
import com.callato.caibeitv.ui.view.dialog.QuestionDirectoryDialog;
import com.callato.caibeitv.ui.view.dialog.SubmitCountdownDialog;
import com.callato.caibeitv.ui.view.dialog.ResumeExamDialog;
import com.callato.caibeitv.ui.view.dialog.TimeUpDialog;
import com.callato.caibeitv.utils.ActivityManage;
import com.callato.caibeitv.utils.Constant;
import com.callato.caibeitv.utils.LogUtils;
import com.callato.caibeitv.utils.QiniuUploadUtils;
import com.callato.caibeitv.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBankActivity extends BaseActivity implements QuestionDirectoryDialog.DirectoryCallback,
        BaseQuestionBankFragment.QuestionBankCallback {

    /**
     * Intent extra key for the QuestionBankBean; start() writes it and onCreate reads it back, so
     * both sides must use this constant.
     */
    private static final String DATA_KEY = "data";

    /**
     * Intent extra key for the ExamItemBean carrying the rule settings; it is paired with DATA_KEY
     * in start() and onCreate.
     */
    private static final String EXAM_DATA_KEY = "exam_data";

    /**
     * Submit reasons sent as the first argument of SubmitAnswersRequest: 1 means time ran out or
     * an exam exit was confirmed, 2 a screen switch, 3 too long without activity, 4 a hand-in
     * pushed from the server.
     */
    public static final int SUBMIT_TYPE_NORMAL = 1;

    public static final int SUBMIT_TYPE_CUT_SCREEN = 2;

    public static final int SUBMIT_TYPE_NO_OPERATION = 3;

    public static final int SUBMIT_TYPE_FORCE = 4;

    public static final int SUBMIT_TYPE_5 = 5;

    public static final int SUBMIT_TYPE_6 = 6;

    /**
     * 倒计时
     */
    private CountdownView countdownView;

    private ViewPager viewPager;

    private QuestionPagerAdapter pagerAdapter;

    /**
     * Question list, saved answers, duration in seconds and submit key. When isComplete is true
     * the screen is a review: no countdown, idle check or screen-switch tracking runs, and
     * submitExam just finishes.
     */
    private QuestionBankBean questionBankBean;

    /**
     * Lists the questions with their statue values; it opens from clickDirectory and also when a
     * required questionnaire answer is missing at submit time.
     */
    private QuestionDirectoryDialog directoryDialog;

    /**
     * Created in initViews, so submitExam must not run before that. forceSubmit replaces it with a
     * tip dialog, so later show and dismiss calls act on that tip instead.
     */
    private Dialog loadingDialog;

    /**
     * Rule settings for the session: the idle check (isNoOperation, noOperation seconds,
     * submitCountdown), the screen-switch limits (isChangeScreen, changeScreen count,
     * changeScreenTime seconds) and the minimum answering time.
     */
    private ExamItemBean examItem;

    /**
     * Shown when the screen comes back from the background, with the answered count and remaining
     * time; its dismiss listener resets the idle clock and restarts the countdown.
     */
    private ResumeExamDialog resumeDialog;

    /**
     * 切屏开始时间
     */
    private long cutScreenStartTime = 0;

    /**
     * 切屏次数
     */
    private int cutScreenCount = 0;

    /**
     * 可视界面数量
     */
    private int visibleCount = 0;

    /**
     * 是否监测切屏
     */
    private boolean isMonitoringScreen = true;

    /**
     * 进入到答题界面的时间
     */
    private long startTime;

    /**
     * Holds the full-screen video view; it stays hidden until a QuillView enters full screen.
     */
    private RelativeLayout fullScreenContainer;

    /**
     * Shown when the countdown ends. While it is showing, the idle task does not trigger and
     * onStop does not start timing an absence.
     */
    private TimeUpDialog timeUpDialog;
    /**
     * 计时器的图片
     */
    private ImageView clockImage;

    /**
     * Rotated by the clock animator in the last ten seconds and hidden when no countdown runs;
     * onRestoreInstanceState restarts the countdown only while it is visible.
     */
    private View clockView;

    /**
     * Overlay used only to observe touches and refresh the idle clock.
     */
    private View touchView;

    /**
     * Epoch milliseconds of the last user activity; touches, UnresponseEvent, video progress and
     * dialog dismissals refresh it, and the idle checks subtract it from the current time.
     */
    private long lastOperationTime;

    /**
     * Set when the submit countdown expires, so the countdown dialog's dismiss listener does not
     * restart idle polling during the forced submit; resumeNoOperationTimer clears it if that
     * submit fails.
     */
    private boolean isForceSubmitting = false;

    /**
     * 最小答题倒计时-剩余时间
     */
    private int minDurationRemain = 0;

    /**
     * Created with the activity on the main thread, so the idle task runs on the main looper and
     * may touch views and dialogs.
     */
    Handler noOperationHandler = new Handler();

    /**
     * 切屏后提交答案请求返回的结果
     */
    private boolean isSubmitPending = false;

    /**
     * Idle poll that runs once a second. Once the idle seconds reach examItem.noOperation, it
     * opens the submit countdown and stops rescheduling itself; the dialog's dismiss listener is
     * what starts polling again.
     */
    Runnable noOperationCheckTask = new Runnable() {
        @Override
        public void run() {
            if (examItem.isNoOperation) {
                long diff = System.currentTimeMillis() - lastOperationTime;
                long seconds = diff / 1000;
                // Example: noOperation 60 and the last activity 60 400 ms ago gives 60 seconds,
                // which reaches the limit. The check is skipped while the time-up dialog shows or
                // while the screen is away, that is, while isMonitoringScreen is false.
                if (seconds >= examItem.noOperation &&
                        !timeUpDialog.isShowing() && isMonitoringScreen) {
                    showSubmitCountdown();
                } else {
                    // Below the limit, or blocked by the time-up dialog or an absence, the task
                    // polls again in one second.
                    noOperationHandler.postDelayed(this, 1000);
                }
            } else {
                // With the idle check switched off the task keeps polling, so turning
                // isNoOperation on later takes effect without re-posting.
                noOperationHandler.postDelayed(this, 1000);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 显示提交倒计时对话框
     */
    private void showSubmitCountdown() {
        // Counts down examItem.submitCountdown in a dialog before an idle hand-in, giving the user
        // a chance to dismiss it and keep answering.
        final SubmitCountdownDialog countdownDialog = new SubmitCountdownDialog(
                this, examItem.submitCountdown);
        countdownDialog.setOnTimeEndListener(new SubmitCountdownDialog.OnTimeEndListener() {
            @Override
            public void onTimeEnd() {
                // The flag must be set before dismiss(), because dismiss fires the dismiss
                // listener below, which would otherwise reset the idle clock and restart polling
                // during the submit.
                isForceSubmitting = true;
                countdownDialog.dismiss();
                submitExam(SUBMIT_TYPE_NO_OPERATION);
            }
        });
        countdownDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reached when the user closes the dialog before it expires; that counts as
                // activity, so the clock resets and the paused idle poll resumes.
                if (!isForceSubmitting) {
                    lastOperationTime = System.currentTimeMillis();
                    noOperationHandler.post(noOperationCheckTask);
                }
            }
        });

        // Avoids opening a dialog window for an activity that is already finishing.
        if (!isFinishing()) {
            countdownDialog.show();
        }
    }

    /**
     * Acts only after an expired submit countdown; every failure path of a submit calls it so the
     * idle check resumes once the forced hand-in has failed.
     */
    private void resumeNoOperationTimer() {
        if (isForceSubmitting) {
            isForceSubmitting = false;
            lastOperationTime = System.currentTimeMillis();
            noOperationHandler.post(noOperationCheckTask);
        }
    }

    /**
     * 提交当前填写的答案
     */
    private void uploadCurrentAnswers() {
        // Sends a snapshot of the current answers with type SUBMIT_TYPE_CUT_SCREEN after a counted
        // screen switch. It shows no loading, checks no required answers and does not finish; the
        // boolean result is kept in isSubmitPending, which makes the next return in onStart demand
        // a screen-switch hand-in.
        try {
            JSONArray jsonArray = new JSONArray();
            for (QuestionBankListBean questionBankListBean : questionBankBean.questionList) {
                JSONObject object = new JSONObject();
                // Types 4, 5 and 6 keep their answer in the first data entry as text, a picture,
                // or an answerList for several blanks.
                if (questionBankListBean.questionType == 5
                        || questionBankListBean.questionType == 4
                        || questionBankListBean.questionType == 6) {

                    String answer_picture = questionBankListBean.data.get(0).answer_picture;
                    String[] answer = questionBankListBean.data.get(0).answerList;
                    // With blanks (answers_option_count > 0) the answerList is sent as a Gson JSON
                    // string, here even when every blank is empty.
                    if (questionBankListBean.answers_option_count > 0) {
                        object.put("class_material_id", questionBankListBean.questionId);
                        object.put("answer_picture", answer_picture);
                        object.put("answer", new Gson().toJson(answer));
                    } else {
                        String answers = questionBankListBean.data.get(0).answer;

                        // A single-text answer is included when either the text or the picture is
                        // present; missing text is sent as an empty string.
                        if (!TextUtils.isEmpty(answers)||
                                !TextUtils.isEmpty(answer_picture)) {
                            object.put("class_material_id", questionBankListBean.questionId);

                            if (TextUtils.isEmpty(answers)) {
                                object.put("answer", "");
                            } else {
                                object.put("answer", answers);
                            }
                            object.put("answer_picture", answer_picture);
                        }
                    }


                } else {
                    // The other types send the ids of the selected options; a question with
                    // nothing selected adds no keys.
                    JSONArray selectedOptionIds = new JSONArray();
                    for (int i = 0; i < questionBankListBean.data.size(); i++) {
                        QuestionBean questionBean = questionBankListBean.data.get(i);
                        if (questionBean.isSelected) {
                            selectedOptionIds.put(questionBean.id);
                        }
                    }
                    if (selectedOptionIds.length() > 0) {
                        object.put("class_material_id", questionBankListBean.questionId);
                        object.put("answer", selectedOptionIds);
                    }
                }
                // Questions that produced no keys are left out of the array, so only answered
                // questions are sent.
                if (object.length() > 0) {
                    jsonArray.put(object);
                }
            }
            // Elapsed seconds are the duration minus the remaining time; duration 1800 and 1 200
            // 000 ms remaining gives 1800 - 1200 = 600.
            long count = questionBankBean.duration;
            count -= countdownView.getRemainTime() / 1000;

            SubmitAnswersRequest submitAnswersRequest = new SubmitAnswersRequest(SUBMIT_TYPE_CUT_SCREEN,
                    questionBankBean.key, jsonArray.toString(),
                    count + "") {
                @Override
                public void onSubmitSuc(boolean result) {
                    isSubmitPending = result;
                }

                @Override
                public void onSubmitfail(String errorMsg) {

                }
            };
            RequestManager.getInstance().addRequest(submitAnswersRequest);

        } catch (JSONException e) {
            ToastUtils.showLongToast("提交失败");
            e.printStackTrace();
        }
    }

    /**
     * 收到后台强制交卷广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventForceSubmitBean bean) {
        // Only exams, type 2, whose examiId equals the pushed exam id are handed in; other events
        // are logged and ignored.
        LogUtils.e("TAG", "后台强制强制交卷触发");
        if (questionBankBean.type == 2 && questionBankBean.examiId.equals(bean.examid)) {
            forceSubmit();
        }
    }

    private void forceSubmit() {
        // The tip dialog replaces loadingDialog, so submitExam's show and any failure dismiss act
        // on this tip.
        loadingDialog = DialogUtils.showTipDialog(this, getString(R.string.force_submit_tips));
        submitExam(SUBMIT_TYPE_FORCE);
    }

    /**
     * Needs questionBankBean and examItem already set, because the touch listener, the statue
     * loops and the directory list read them.
     */
    private void initViews() {
        fullScreenContainer = findViewById(R.id.video_fullscreen_container);

        touchView = findViewById(R.id.touch_view);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (examItem.isNoOperation) {
                    lastOperationTime = System.currentTimeMillis();
                }
                // Returning false leaves the touch unconsumed, so it still reaches the views
                // underneath.
                return false;
            }
        });

        clockImage = findViewById(R.id.anim_clock);
        clockView = findViewById(R.id.view_clock);
        countdownView = findViewById(R.id.count_down_view);
        viewPager = findViewById(R.id.view_pager);

        // Passing true draws pages in reverse order, which the depth transformer relies on for the
        // page stacking.
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        directoryDialog = new QuestionDirectoryDialog(this);
        directoryDialog.setDirectoryCallback(this);

        resumeDialog = new ResumeExamDialog(this);

        timeUpDialog = new TimeUpDialog(this);

        // In review mode each question is matched to its answer by id: a right answer sets statue
        // 1 and a wrong one sets 2. A question with no matching answer keeps its statue.
        if (questionBankBean.isComplete) {
            for (int i = 0; i < questionBankBean.questionList.size(); i++) {
                for (int j = 0; j < questionBankBean.answerBean.answerList.size(); j++) {
                    if (questionBankBean.questionList.get(i).questionId
                            .equals(questionBankBean.answerBean.answerList.get(j).answerId)) {
                        if (questionBankBean.answerBean.answerList.get(j).isRight) {
                            questionBankBean.questionList.get(i).statue = 1;
                        } else {
                            questionBankBean.questionList.get(i).statue = 2;
                        }
                    }
                }
            }
        } else {
            // While answering, required questions are marked with statue 3; the countdown dialogs
            // count only statue 1 as answered.
            for (int i = 0; i < questionBankBean.questionList.size(); i++) {
                if (questionBankBean.questionList.get(i).mustAnswer) {
                    // 必做题
                    questionBankBean.questionList.get(i).statue = 3;
                }
            }
        }
        directoryDialog.setQuestionList(questionBankBean.questionList);

        // Created last; every submit and fetch path shows and dismisses this dialog.
        loadingDialog = DialogUtils.createLoadingDialog(this);
    }

    /**
     * The null check covers a call made before initViews has created the dialog.
     */
    public void clickDirectory(View view) {
        if (directoryDialog != null) {
            directoryDialog.show();
        }
    }

    @Override
    public void finish() {
        // Stops the countdown and removes the idle task right away, so neither a time-up nor an
        // idle hand-in can fire after the screen starts closing.
        super.finish();
        if (countdownView != null) {
            countdownView.stop();
        }
        noOperationHandler.removeCallbacks(noOperationCheckTask);
        if (resumeDialog != null) {
            resumeDialog.dismiss();
        }
    }

    @Override
    public void onBackClick(View view) {
        // Uses the same guarded exit path as the hardware back key.
        onExitRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls precede
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //提示应用程序全屏。
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank);
        initBaseViews();

        QiniuUploadUtils.get().getUploadFileConfig();

        questionBankBean = (QuestionBankBean) getIntent().getSerializableExtra(DATA_KEY);
        examItem = (ExamItemBean) getIntent().getSerializableExtra(EXAM_DATA_KEY);

        // Registration happens before the data check, so even the early-finish path has a
        // registration for onDestroy to remove.
        EventBus.getDefault().register(this);
        // Without both extras the screen cannot work, so it closes right away and skips all timer
        // and view setup.
        if (questionBankBean == null || examItem == null) {
            finish();
            ToastUtils.showToast("数据错误");
            return;
        }
        // Page statistics are set for an ongoing exam (type 2) or for a questionnaire (type 1); a
        // completed exam sets none.
        if (this.questionBankBean.type == 2) {
            if (!this.questionBankBean.isComplete) {
                setPageStatistics("13000000", "exam_ongoing");
            }
        } else if (this.questionBankBean.type == 1) {
            setPageStatistics("13000000", "questionnaire_answer");
        }

        // short_duration is in minutes, so 5 gives 300 seconds. Only the countdown interval
        // listener decrements it, so without a running countdown it keeps its start value.
        if (!questionBankBean.isComplete && examItem.is_short_duration) {
            minDurationRemain = examItem.short_duration * 60;
        }

        initViews();

        // A countdown runs only for an unfinished exam-type bank with a non-zero duration;
        // otherwise the clock view is hidden.
        if (!questionBankBean.isComplete && questionBankBean.type != 1
                && questionBankBean.duration != 0) {
            // Swings the clock between +12 and -12 degrees every 120 ms; it repeats until the
            // countdown ends.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(clockView,
                    "rotation",
                    0,
                    12,
                    0,
                    -12);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setDuration(120);


            // duration is in seconds, while the view counts in milliseconds.
            countdownView.start(questionBankBean.duration * 1000);
            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    // end() and cancel() both run to stop the infinite repeat before the time-up
                    // dialog opens.
                    animator.end();
                    animator.cancel();
                    int count = 0;
                    for (QuestionBankListBean questionBankListBean : questionBankBean.questionList) {
                        if (questionBankListBean.statue == 1) {
                            count++;
                        }
                    }
                    timeUpDialog.setAnswerInfo("" + count, questionBankBean.questionList.size());
                    // Closing the time-up dialog is what submits, so the hand-in waits for the
                    // user; the minimum time is cleared because the time limit has passed.
                    timeUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(
                                DialogInterface dialog) {
                            submitExam(SUBMIT_TYPE_NORMAL);
                            minDurationRemain = 0;
                        }
                    });
                    timeUpDialog.show();
                }
            });

            countdownView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
                @Override
                public void onInterval(CountdownView cv, long remainTime) {
                    // Minutes and seconds within the hour: 10 000 ms remaining gives minute 0 and
                    // second 10, which starts the shaking clock.
                    int minute = (int) ((remainTime % (1000 * 60 * 60)) / (1000 * 60));
                    int second = (int) ((remainTime % (1000 * 60)) / 1000);

                    if (minute == 0 && second == 10) {
                        animator.start();
                    }

                    // The listener fires every 1000 ms, so this removes one second of minimum
                    // answering time per tick.
                    if (minDurationRemain > 0) {
                        minDurationRemain--;
                    }
                }
            });
        } else {
            clockView.setVisibility(View.GONE);
        }

        // Idle polling starts only for an unfinished session; a review screen is never
        // auto-submitted.
        if (!questionBankBean.isComplete) {
            noOperationHandler.post(noOperationCheckTask);
        }

        // Both clocks start now, so the first idle period counts from entering the screen.
        startTime = System.currentTimeMillis();
        lastOperationTime = startTime;
    }

    @Override
    protected void onDestroy() {
        // The idle check stops with this instance, also when the screen is only recreated.
        noOperationHandler.removeCallbacks(noOperationCheckTask);
        // Unregistering here pairs with the register call in onCreate; any exception from teardown
        // is printed rather than rethrown.
        try {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UnresponseEvent event) {
        LogUtils.e("TAG", "操作事件触发");
        // A posted UnresponseEvent resets the idle clock the same way a touch does, but only when
        // the idle check is on.
        if (examItem.isNoOperation) {
            lastOperationTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onExitRequested, so it cannot close an exam
        // without the exit checks.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart when the screen is recreated, so these values overwrite
        // the ones set in onCreate and onStart.
        cutScreenStartTime = savedInstanceState.getLong("cutScreenStartTime");
        cutScreenCount = savedInstanceState.getInt("cutScreenCount");
        visibleCount = savedInstanceState.getInt("count");
        questionBankBean = (QuestionBankBean) savedInstanceState
                .getSerializable("questionBankBean");
        examItem = (ExamItemBean) savedInstanceState.getSerializable("examItemBean");
        startTime = savedInstanceState.getLong("startTime");

        try {
            // The countdown resumes from the saved milliseconds only when a timer was set up,
            // shown by a visible clock, and time remained.
            if (clockView != null && countdownView != null
                    && clockView.getVisibility() == View.VISIBLE) {
                long remainTime = savedInstanceState.getLong("remind_time", 0);
                if (remainTime > 0) {
                    countdownView.start(remainTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in onRestoreInstanceState; "count" holds visibleCount.
        outState.putLong("cutScreenStartTime", cutScreenStartTime);
        outState.putInt("cutScreenCount", cutScreenCount);
        outState.putInt("count", visibleCount);
        outState.putSerializable("questionBankBean", questionBankBean);
        outState.putSerializable("examItemBean", examItem);
        outState.putLong("startTime", startTime);

        if (countdownView != null) {
            // Remaining milliseconds, read back as "remind_time" to restart the countdown.
            outState.putLong("remind_time", countdownView.getRemainTime());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A review session skips all absence tracking, and visibleCount is not changed for it.
        if (questionBankBean.isComplete) {
            return;
        }

        // visibleCount going from 0 with monitoring off means the screen is returning after onStop
        // recorded an absence. The checks below run in order, and the first hand-in case returns
        // early.
        if (visibleCount == 0) {
            if (!isMonitoringScreen) {
                // 检测是否超过未操作时长
                if (examItem.isNoOperation) {
                    // Here the idle time must exceed the limit, while the poll fires when it
                    // reaches it: with noOperation 60, an absence ending 60 900 ms after the last
                    // activity gives 60 seconds and is not handed in by this check.
                    long diff = System.currentTimeMillis() - lastOperationTime;
                    long seconds = diff / 1000;
                    if (seconds > examItem.noOperation) {
                        showCutScreenDialog(SUBMIT_TYPE_NO_OPERATION);
                        if (resumeDialog.isShowing()) {
                            resumeDialog.dismiss();
                        }
                        return;
                    }
                }

                // The limit is tested before this return is counted. Example with changeScreen 3:
                // the third counted switch raises cutScreenCount to 3 further down, and the next
                // return then forces the hand-in. A successful snapshot upload, recorded in
                // isSubmitPending, forces it as well.
                if ((examItem.isChangeScreen
                        && cutScreenCount == examItem.changeScreen) || isSubmitPending) {
                    showCutScreenDialog(SUBMIT_TYPE_CUT_SCREEN);
                    if (resumeDialog.isShowing()) {
                        resumeDialog.dismiss();
                    }
                    return;
                }

                // Builds the resume dialog from the number of statue-1 questions and the remaining
                // time; its dismiss listener is attached again on every return.
                if (!resumeDialog.isShowing()) {

                    int count = 0;
                    for (QuestionBankListBean questionBankListBean : questionBankBean.questionList) {
                        if (questionBankListBean.statue == 1) {
                            count++;
                        }
                    }
                    // Hours are dropped: 125 000 ms remaining shows as 2分5秒.
                    int minute = (int) ((countdownView.getRemainTime() % (1000 * 60 * 60))
                            / (1000 * 60));
                    int second = (int) ((countdownView.getRemainTime() % (1000 * 60)) / 1000);

                    resumeDialog.showExamState("" + count, minute + "分" + second + "秒",
                            questionBankBean.questionList.size(), questionBankBean.type);

                    resumeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            lastOperationTime = System.currentTimeMillis();
                            // 重新开始计时
                            countdownView.restart();
                        }
                    });
                }

                // The flag is static and is cleared here, so only one absence is skipped.
                if (QuestionBankFragment.ignoreNextScreenCheck) {
                    // 本次离开不计入切屏
                    QuestionBankFragment.ignoreNextScreenCheck = false;
                } else {
                    if (examItem.isChangeScreen) {
                        // An absence counts only when it lasted at least changeScreenTime whole
                        // seconds; with a limit of 5, an absence of 4 900 ms gives 4 and is not
                        // counted.
                        long diff = System.currentTimeMillis() - cutScreenStartTime;
                        long seconds = diff / 1000;
                        if (seconds >= examItem.changeScreenTime) {
                            cutScreenCount++;

                            HashMap<String, String> trackProperties = new HashMap<String, String>();
                            if (examItem != null) {
                                trackProperties.put("exam_id", questionBankBean.examiId);
                                // time is the start of the absence in epoch seconds.
                                trackProperties.put("time", Long.toString(cutScreenStartTime / 1000));
                                TrackManager.getInstance().trackEvent(pageCode, "cut_screen", System.currentTimeMillis(), 0L, trackProperties);

                            }
                            // Each counted switch also uploads the current answers, and the result
                            // of that upload sets isSubmitPending.
                            uploadCurrentAnswers();
                        }
                    }
                }
                // Monitoring resumes, so the next onStop can time a new absence.
                isMonitoringScreen = true;
            }
        }
        // Incremented on every start, including the first one, which takes the count from 0 to 1.
        visibleCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (questionBankBean.isComplete) {
            return;
        }

        // When the count drops to 0 the screen is no longer visible. An absence is timed only
        // while monitoring is on and no time-up dialog is open, and isMonitoringScreen false tells
        // onStart to evaluate the return.
        visibleCount--;
        if (visibleCount == 0) {
            if (isMonitoringScreen && !timeUpDialog.isShowing()) {
                // 退到后台，记录切屏开始时间
                isMonitoringScreen = false;
                cutScreenStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 上报页面停留时长
     */
    @Override
    public void reportPageStats() {
        // Reports only when the page code and event were set; pageStartTime and pageEndTime are
        // inherited fields. Exams send exam_id and questionnaires send question_id, both taken
        // from examiId.
        if (!TextUtils.isEmpty(pageCode) && !TextUtils.isEmpty(pageEvent)) {
            HashMap<String, String> trackProperties = new HashMap<String, String>();
            if (this.questionBankBean.type == 2) {
                // 考试统计时长
                trackProperties.put("exam_id", this.questionBankBean.examiId);
                TrackManager.getInstance().trackEvent(pageCode, pageEvent, pageStartTime, pageEndTime,
                        trackProperties);
            } else if (this.questionBankBean.type == 1) {
                // 问卷调查统计时长
                trackProperties.put("question_id", this.questionBankBean.examiId);
                TrackManager.getInstance().trackEvent(pageCode, pageEvent, pageStartTime, pageEndTime,
                        trackProperties);
            }
        }

    }

    /**
     * Seconds of minimum answering time left; it is 0 once the minimum has passed or when none
     * applies.
     */
    public int getMinDurationRemain() {
        return minDurationRemain;
    }

    public void onExitRequested() {
        // A review screen closes straight away; an unfinished one goes through the minimum-time
        // check and a confirmation.
        if (!questionBankBean.isComplete) {

            // Leaving is blocked while minimum time remains; the message is formatted with
            // short_duration in minutes.
            if (examItem.is_short_duration && getMinDurationRemain() > 0) {
                ToastUtils.showToast(getString(R.string.exam_min_time_tips
                        , examItem.short_duration));
                return;
            }

            // The message depends on the type: exams use the exam_exit string, anything else the
            // questionnaire text.
            DialogUtils.showConfirmDialog(this, this.questionBankBean.type == 2 ? getString(R.string.exam_exit)
                            : "您还没有完成问卷，确定退出吗？",
                    new DialogInterface.OnClickListener() {
                        // The first listener does nothing, so that choice simply keeps the user on
                        // the screen.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming an exam exit hands it in with SUBMIT_TYPE_NORMAL, and the
                            // screen closes later through the result flow; a questionnaire is
                            // closed at once without submitting.
                            if (questionBankBean.type == 2) {
                                QuestionBankActivity.this.submitExam(SUBMIT_TYPE_NORMAL);
                                // 提交埋点
                                HashMap<String, String> trackProperties = new HashMap<String, String>();
                                if (questionBankBean != null) {
                                    if (questionBankBean.type == 2) {

                                        trackProperties.put("exam_id", questionBankBean.examiId);
                                        TrackManager.getInstance().trackEvent(pageCode,
                                                "exam_mandatoryexit",
                                                System.currentTimeMillis(), 0L, trackProperties);
                                    } else if (questionBankBean.type == 1) {
                                        trackProperties.put("question_id",
                                                questionBankBean.examiId);
                                        TrackManager.getInstance().trackEvent(pageCode,
                                                "questionnaire_mandatoryexit",
                                                System.currentTimeMillis(), 0L, trackProperties);
                                    }
                                }
                            } else {
                                HashMap<String, String> trackProperties = new HashMap<String, String>();
                                if (questionBankBean.type == 1) {
                                    trackProperties.put("question_id", questionBankBean.examiId);
                                    TrackManager.getInstance().trackEvent(pageCode,
                                            "questionnaire_mandatoryexit",
                                            System.currentTimeMillis(), 0L, trackProperties);
                                }
                                finish();
                            }
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * 上报交卷埋点
     */
    public void reportSubmitEvent() {
        // The id here is examItem.id, while the exit events use questionBankBean.examiId.
        HashMap<String, String> trackProperties = new HashMap<String, String>();
        if (questionBankBean.type == 2) {
            trackProperties.put("exam_id", examItem.id);
            TrackManager.getInstance().trackEvent(pageCode, "exam_submitanswer",
                    System.currentTimeMillis(), 0L, trackProperties);
        } else if (questionBankBean.type == 1) {
            trackProperties.put("question_id", examItem.id);
            TrackManager.getInstance().trackEvent(pageCode, "questionnaire_submit",
                    System.currentTimeMillis(), 0L, trackProperties);
        }
    }

    /**
     * 提交试卷
     *
     * @param forceSubmitReason 提交类型
     *                          1.时间用完或退出
     *                          2.切屏
     *                          3.长时间未操作
     *                          4.后台强制交卷
     */
    public void submitExam(final int forceSubmitReason) {
        // A review session has nothing to submit and simply closes.
        if (questionBankBean.isComplete) {
            finish();
            return;
        }

        HashMap<String, String> trackProperties = new HashMap<String, String>();
        if (questionBankBean != null) {
            if (questionBankBean.type == 2) {

                trackProperties.put("exam_id", questionBankBean.examiId);
                TrackManager.getInstance().trackEvent(pageCode, "exam_mandatoryexit",
                        System.currentTimeMillis(), 0L, trackProperties);
            } else if (questionBankBean.type == 1) {
                trackProperties.put("question_id", questionBankBean.examiId);
                TrackManager.getInstance().trackEvent(pageCode, "questionnaire_mandatoryexit",
                        System.currentTimeMillis(), 0L, trackProperties);
            }
        }
        // Shown before validation; each early return below dismisses it before showing the
        // directory.
        loadingDialog.show();
        // 问卷必答题检查
        if (this.questionBankBean.type == 1) {
            for (int i = 0; i < this.questionBankBean.questionList.size(); i++) {
                QuestionBankListBean bean = this.questionBankBean.questionList.get(i);
                if (bean.mustAnswer) {
                    // 必做题
                    if (bean.questionType == 5 || bean.questionType == 4
                            || bean.questionType == 6) {//简答题、问答题
                        String answer = bean.data.get(0).answer;
                        String[] answer_array = bean.data.get(0).answerList;
                        // For a type 6 questionnaire item with blanks, any empty blank blocks the
                        // submit. Other text items need non-empty answer text, and a picture alone
                        // does not count.
                        if (bean.questionType == 6 && bean.answers_option_count > 0
                                && answer_array != null) {
                            boolean isEmpty = false;
                            for (String s : answer_array) {
                                if (TextUtils.isEmpty(s)) {
                                    isEmpty = true;
                                    break;
                                }
                            }

                            if (isEmpty) {
                                loadingDialog.dismiss();
                                ToastUtils.showLongToast("您还有题目没有答，请答完题再提交哦！");
                                if (directoryDialog != null) {
                                    directoryDialog.show();
                                }
                                return;
                            }
                        } else if (TextUtils.isEmpty(answer)) {
                            loadingDialog.dismiss();
                            ToastUtils.showLongToast("您还有题目没有答，请答完题再提交哦！");
                            if (directoryDialog != null) {
                                directoryDialog.show();
                            }
                            return;
                        }

                    } else {
                        // A required selection item needs at least one selected option.
                        List<Integer> selectIds = new ArrayList<Integer>();
                        for (int j = 0; j < bean.data.size(); j++) {
                            QuestionBean questionBean = bean.data.get(j);
                            if (questionBean.isSelected) {
                                selectIds.add(questionBean.id);
                            }
                        }
                        if (selectIds.size() == 0) {
                            loadingDialog.dismiss();
                            ToastUtils.showLongToast("您还有题目没有答，请答完题再提交哦！");
                            if (directoryDialog != null) {
                                directoryDialog.show();
                            }
                            return;
                        }

                    }
                }
            }
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (QuestionBankListBean questionBankListBean : questionBankBean.questionList) {
                JSONObject object = new JSONObject();
                if (questionBankListBean.questionType == 5
                        || questionBankListBean.questionType == 4
                        || questionBankListBean.questionType == 6) {
                    String answer_picture = questionBankListBean.data.get(0).answer_picture;
                    String[] answer = questionBankListBean.data.get(0).answerList;

                    // Unlike the snapshot upload, blanks are sent only when at least one is filled
                    // or a picture exists: ["", "x"] is sent, while ["", ""] with no picture is
                    // left out.
                    if (questionBankListBean.answers_option_count > 0) {
                        boolean hasAnswer = false;
                        if (answer != null && answer.length > 0) {
                            for (String s : answer) {
                                if (!TextUtils.isEmpty(s)) {
                                    hasAnswer = true;
                                    break;
                                }
                            }
                        }
                        if (hasAnswer || !TextUtils.isEmpty(answer_picture)) {
                            object.put("class_material_id", questionBankListBean.questionId);
                            object.put("answer", new Gson().toJson(answer));
                            object.put("answer_picture", answer_picture);
                        }
                    } else {
                        String answers = questionBankListBean.data.get(0).answer;

                        if (!TextUtils.isEmpty(answers)||
                                !TextUtils.isEmpty(answer_picture)) {
                            object.put("class_material_id", questionBankListBean.questionId);

                            if (TextUtils.isEmpty(answers)) {
                                object.put("answer", "");
                            } else {
                                object.put("answer", answers);
                            }
                            object.put("answer_picture", answer_picture);
                        }
                    }
                } else {
                    JSONArray selectedOptionIds = new JSONArray();
                    for (int i = 0; i < questionBankListBean.data.size(); i++) {
                        QuestionBean questionBean = questionBankListBean.data.get(i);
                        if (questionBean.isSelected) {
                            selectedOptionIds.put(questionBean.id);
                        }
                    }
                    if (selectedOptionIds.length() > 0) {
                        object.put("class_material_id", questionBankListBean.questionId);
                        object.put("answer", selectedOptionIds);
                    }
                }
                if (object.length() > 0) {
                    jsonArray.put(object);
                }
            }
            // Elapsed seconds, computed the same way as in uploadCurrentAnswers before the
            // minimum-time adjustment.
            long count = questionBankBean.duration;
            count -= countdownView.getRemainTime() / 1000;

            // Example: short_duration 5 and duration 3600. An elapsed count of 200 is raised to 300.
            if (examItem.is_short_duration && questionBankBean.duration > examItem.short_duration * 60 && count < examItem.short_duration * 60) {
                count = examItem.short_duration * 60;
            }

            // The reason passed in becomes the submit type, which decides whether the success path
            // sends the hand-in statistics.
            submitAnswers(forceSubmitReason, jsonArray.toString(), count);

        } catch (JSONException e) {
            // A JSON failure undoes the loading state and lets a forced idle submit resume the
            // idle check.
            loadingDialog.dismiss();
            ToastUtils.showLongToast("提交失败");
            resumeNoOperationTimer();
            e.printStackTrace();
        }
    }

    public static void start(Context context, QuestionBankBean questionBankBean,
                             ExamItemBean examItemBean) {
        Intent intent = new Intent(context, QuestionBankActivity.class);
        // The caller's examItemBean is modified in place so that the activity and its fragments
        // can read these display and rule flags from examItem.
        examItemBean.is_visible = questionBankBean.is_visible;
        examItemBean.short_duration = questionBankBean.short_duration;
        examItemBean.is_short_duration = questionBankBean.is_short_duration;
        examItemBean.is_multiple_choice_score = questionBankBean.is_multiple_choice_score;

        examItemBean.is_rank_visible = questionBankBean.is_rank_visible;
        examItemBean.is_ranking_list_visible = questionBankBean.is_ranking_list_visible;
        intent.putExtra(DATA_KEY, questionBankBean);
        intent.putExtra(EXAM_DATA_KEY, examItemBean);
        context.startActivity(intent);
    }

    @Override
    public void jumpToPage(int page) {

        // Directory callback: selecting a question in the directory moves the pager to it.
        viewPager.setCurrentItem(page);
    }

    private void submitAnswers(final int type, String answers, long time) {
        // The submit event is tracked before the request is sent, whether or not the request then
        // succeeds.
        reportSubmitEvent();
        SubmitAnswersRequest submitAnswersRequest = new SubmitAnswersRequest(type, questionBankBean.key,
                answers, time + "") {
            @Override
            public void onSubmitSuc(boolean result) {
                ToastUtils.showLongToast("提交成功");

                //考试或练习
                if (ActivityManage.has(
                        TrainingDetailActivity.class.getName())) {//练习
                    StatisticsAgent.create("101000020002")
                            .withDefaults()
                            .withParams(StatisticsAgent.trainingParams(false))
                            .withCount(1)
                            .send();

                    new MsgEvent(104).post();
                }

                // Only a normal hand-in sends the exam statistic, chosen by examItem.type "1" or
                // "2".
                if (type == SUBMIT_TYPE_NORMAL) {//交卷
                    if (TextUtils.equals("1", examItem.type)) {
                        StatisticsAgent
                                .create("100700030001")
                                .withParams(StatisticsAgent.examParams(false))
                                .withDefaults()
                                .send();
                    } else if (TextUtils.equals("2", examItem.type)) {
                        StatisticsAgent
                                .create("100600030001")
                                .withParams(StatisticsAgent.examParams(true))
                                .withDefaults()
                                .send();
                    }
                }

                // The result is fetched by class id when one exists, otherwise by exam id; if both
                // are empty, no fetch happens. The loading dialog stays open until the fetch ends.
                if (!TextUtils.isEmpty(questionBankBean.classId)) {
                    fetchQuestionBankByClassId(questionBankBean.classId);
                } else if (!TextUtils.isEmpty(questionBankBean.examiId)) {
                    fetchQuestionBankByExamId(questionBankBean.examiId);
                }
            }

            @Override
            public void onSubmitfail(String errorMsg) {
                // On failure the server message is shown, and a forced idle submit gets its idle
                // check back.
                loadingDialog.dismiss();
                DialogUtils.showTipDialog(QuestionBankActivity.this, errorMsg);
                resumeNoOperationTimer();
            }
        };
        RequestManager.getInstance().addRequest(submitAnswersRequest);
    }

    /**
     * 根据ID获取试题信息
     */
    private void fetchQuestionBankByExamId(String id) {
        // After the result bean arrives, the back cover screen opens, and this screen finishes
        // when that screen's CloseCallback fires.
        loadingDialog.show();
        ExamQuestionBankRequest request = new ExamQuestionBankRequest(id) {

            @Override
            public void onGetSuc(final QuestionBankBean bean) {
                loadingDialog.dismiss();
                QuestionBankBackCoverActivity.start(QuestionBankActivity.this, bean, examItem,
                        new CloseCallback() {
                            @Override
                            public void onClose() {
                                finish();
                            }
                        });
                // Set after a successful fetch by exam id; the fetch by class id does not set it.
                Constant.isMajorCertificationExamReturn = true;
            }

            @Override
            public void onGetFailure(String error) {
                loadingDialog.dismiss();
                ToastUtils.showLongToast(error);
                resumeNoOperationTimer();
            }
        };
        // Request parameters mirror the bank: main type 2 when it applies, the major id for major
        // exams, and the project flag.
        if (questionBankBean.main_type == 2) {
            request.setMainType(2);
        }
        // 是否是专业认证考试
        if (examItem.isMajor) {
            request.setMajorId(examItem.majorId);
        }
        request.setProject(questionBankBean.isProject);
        RequestManager.getInstance().addRequest(request);
    }

    private void showCutScreenDialog(final int action) {
        // A single-button notice; its confirm button is the only way to dismiss it and submits
        // with the given reason, either a screen switch or idle.
        final HintDialog dialog = new HintDialog(this);
        dialog.setSingleButton();
        dialog.setContent(getString(R.string.cut_screen_error));
        dialog.setOnClickListener(new HintDialog.OnButtonClickListener() {

            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                submitExam(action);
            }

        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 直接跳转至某页
     */
    public void setCurrentPage(int position) {
        // Public counterpart of jumpToPage for direct page moves.
        viewPager.setCurrentItem(position);
    }

    /**
     * 更新进度
     */
    @Override
    public void updateDialogProgress(int answered, int count) {
        // Forwards the answered and total counts from a question fragment to the directory dialog.
        directoryDialog.updateProgress(answered, count);
    }

    private void fetchQuestionBankByClassId(String id) {

        ClassQuestionBankRequest request = new ClassQuestionBankRequest(id) {

            @Override
            public void onGetSuc(final QuestionBankBean bean) {
                loadingDialog.dismiss();
                QuestionBankBackCoverActivity.start(QuestionBankActivity.this, bean,
                        examItem, new CloseCallback() {

                            @Override
                            public void onClose() {
                                finish();
                            }
                        });
            }

            @Override
            public void onGetFailure(String error) {
                loadingDialog.dismiss();
                ToastUtils.showLongToast(error);
                resumeNoOperationTimer();
            }
        };
        request.setIsProject(questionBankBean.isProject);
        RequestManager.getInstance().addRequest(request);
    }

    public void setupVideoCallbacks(QuillView quillView) {
        // Full-screen video is moved into a container above the pager.
        quillView.setVideoFullScreenCallBack(new QuillView.VideoFullScreenCallBack() {
            @Override
            public void onEnterFullScreen(View view) {
                // The video view fills the container, and the screen turns to landscape until the
                // video leaves full screen.
                fullScreenContainer.setVisibility(View.VISIBLE);
                fullScreenContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onExitFullScreen(View view) {
                fullScreenContainer.setVisibility(View.GONE);
                // Leaving full screen clears the container and returns to portrait.
                fullScreenContainer.removeAllViews();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        quillView.setVideoPlayingCallback(new QuillView.VideoPlayingCallback() {
            @Override
            public void onPlayEnd(QuillView quillView) {

            }

            @Override
            public void onProgress(int progress) {
                // Video progress counts as activity, so watching a long video does not start an
                // idle hand-in.
                if (examItem.isNoOperation) {
                    lastOperationTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Builds question pages on demand from questionList. Types 1, 2 and 3 use the choice fragment
     * and all other types use the general fragment, and review mode also passes answerBean and
     * whether the bank is an exam.
     */
    private class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns 0 pages until the bank and its question list exist.
            if (questionBankBean == null || questionBankBean.questionList == null) {
                return 0;
            }
            return QuestionBankActivity.this.questionBankBean.questionList.size();
        }

        @Override
        public Fragment getItem(int position) {
            int type = QuestionBankActivity.this.questionBankBean.questionList.get(position)
                    .questionType;
            if (type == 2 || type == 1 || type == 3) {
                if (QuestionBankActivity.this.questionBankBean.isComplete) {

                    return QuestionBankChoiceFragment
                            .newInstance(position,
                                    QuestionBankActivity.this.questionBankBean.questionList
                                            .get(position),
                                    QuestionBankActivity.this.questionBankBean.answerBean,
                                    QuestionBankActivity.this.questionBankBean.questionList.size(),
                                    QuestionBankActivity.this.questionBankBean.type == 2,
                                    examItem);
                }
                return QuestionBankChoiceFragment.newInstance(position,
                        QuestionBankActivity.this.questionBankBean.questionList.get(position),
                        QuestionBankActivity.this.questionBankBean.questionList.size(), examItem);

            } else if (QuestionBankActivity.this.questionBankBean.isComplete) {
                return QuestionBankFragment.newInstance(position,
                        QuestionBankActivity.this.questionBankBean.questionList.get(position),
                        QuestionBankActivity.this.questionBankBean.answerBean,
                        QuestionBankActivity.this.questionBankBean.questionList.size(),
                        QuestionBankActivity.this.questionBankBean.type == 2, questionBankBean.takePhotoEnable,
                        examItem);
            }
            return QuestionBankFragment.newInstance(position,
                    QuestionBankActivity.this.questionBankBean.questionList.get(position),
                    QuestionBankActivity.this.questionBankBean.questionList.size(),
                    questionBankBean.takePhotoEnable,
                    examItem);
        }


        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            // Replacing the "states" entry with null keeps each page's saved fragment state out of
            // the bundle, so restored pages are rebuilt by getItem.
            bundle.putParcelableArray("states", null);
            return bundle;
        }
    }

}
