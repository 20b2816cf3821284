/*
 * Each edit stores the text, posts an UnresponseEvent and reports through onAnswerChanged whether
 * anything is filled in. When not in review and photos are allowed, a button opens the camera. The
 * returned thumbnail is compressed to JPEG and uploaded through QiniuUploadUtils, and the
 * resulting URL is saved as the photo answer.
 */
package com.callato.caibeitv.fragment.questionbank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callato.caibeitv.entity.AnswerBean;
import com.callato.caibeitv.entity.ExamItemBean;
import com.callato.caibeitv.entity.QuestionBankListBean;
import com.callato.caibeitv.entity.QuestionBean;
import com.callato.caibeitv.entity.UnresponseEvent;
import com.callato.caibeitv.utils.QiniuUploadUtils;
import com.callato.caibeitv.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;

/**
 * 文字题：一个输入框写入 data.get(0).answer，或 answers_option_count 个输入框写入
 * data.get(0).answerList；允许拍照时可拍照上传，地址写入 answer_picture。
 */
public class QuestionBankFragment extends BaseQuestionBankFragment {
    private static final String TAKE_PHOTO = "takePhoto";
    /**
     * Request code matched in onActivityResult to pick out the camera result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    /** 下一次回到答题页时不计切屏（离开是为了拍照） */
    public static boolean ignoreNextScreenCheck = false;

    /**
     * Kept so the upload callback can show the captured picture; null until bindAnswers runs.
     */
    private ImageView photoView;

    public static QuestionBankFragment newInstance(int position, QuestionBankListBean bean,
                                                   AnswerBean answerBean, int count, boolean isExam,
                                                   boolean takePhotoEnable, ExamItemBean examItem) {
        QuestionBankFragment fragment = new QuestionBankFragment();
        fragment.setArguments(arguments(position, bean, answerBean, count, examItem));
        // Added after arguments(), so the shared keys stay the same and this page also knows
        // whether photos are allowed.
        fragment.getArguments().putBoolean(TAKE_PHOTO, takePhotoEnable);
        return fragment;
    }

    public static QuestionBankFragment newInstance(int position, QuestionBankListBean bean, int count,
                                                   boolean takePhotoEnable, ExamItemBean examItem) {
        return newInstance(position, bean, null, count, true, takePhotoEnable, examItem);
    }

    @Override
    protected void bindAnswers(LinearLayout container, boolean review) {
        final QuestionBean answer = bean.data.get(0);
        int slots = bean.answers_option_count;
        // Reallocates when the array is missing or has the wrong length, dropping old entries;
        // e.g. 3 slots with a 2-element array gives a new array of 3 nulls.
        if (slots > 0 && (answer.answerList == null || answer.answerList.length != slots)) {
            answer.answerList = new String[slots];
        }
        // At least one input: with 0 slots the single input edits answer.
        for (int i = 0; i < Math.max(slots, 1); i++) {
            // Final copy of i, so each watcher writes to its own slot.
            final int slot = i;
            EditText input = new EditText(getContext());
            // Preloads saved text; a null value shows an empty box.
            input.setText(slots > 0 ? answer.answerList[i] : answer.answer);
            input.setEnabled(!review);
            // Added after setText, so preloading saved text triggers no store, event or status
            // change.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (bean.answers_option_count > 0) {
                        answer.answerList[slot] = s.toString();
                    } else {
                        answer.answer = s.toString();
                    }
                    EventBus.getDefault().post(new UnresponseEvent());
                    onAnswerChanged(isAnswered());
                }
            });
            container.addView(input);
        }
        photoView = new ImageView(getContext());
        container.addView(photoView);
        if (!review && getArguments().getBoolean(TAKE_PHOTO)) {
            Button photo = new Button(getContext());
            photo.setText("拍照");
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before leaving for the camera; this class only sets the flag, so
                    // whatever reads it must clear it.
                    ignoreNextScreenCheck = true;
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
                }
            });
            container.addView(photo);
        }
    }

    private boolean isAnswered() {
        QuestionBean answer = bean.data.get(0);
        // Any of the single answer, the photo or a non-empty slot counts, so a photo alone marks
        // the question answered.
        boolean answered = !TextUtils.isEmpty(answer.answer) || !TextUtils.isEmpty(answer.answer_picture);
        if (answer.answerList != null) {
            for (String s : answer.answerList) {
                answered |= !TextUtils.isEmpty(s);
            }
        }
        return answered;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled captures and results without extras.
        if (requestCode != REQUEST_TAKE_PHOTO || data == null || data.getExtras() == null) {
            return;
        }
        // An ACTION_IMAGE_CAPTURE started without an output URI returns a small thumbnail Bitmap
        // under the data extra.
        final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        QiniuUploadUtils.get().upload(jpeg.toByteArray(), new QiniuUploadUtils.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // Only a successful upload records the photo; on failure the answer is left
                // unchanged and the message is toasted.
                bean.data.get(0).answer_picture = url;
                if (photoView != null) {
                    photoView.setImageBitmap(bitmap);
                }
                onAnswerChanged(true);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }
}
