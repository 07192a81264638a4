/*
 * Collects an email address and feedback text and sends them off the main thread once both are
 * filled in and the address is valid. onViewClicked drives the flow: checkInputEmpty and
 * EmailValidator gate the confirm button, sendFeedback starts a thread that calls
 * ApiClient.sendFeedback with handler and messageWhat, and handler shows the outcome. Tapping the
 * area around the feedback box focuses it and opens the keyboard.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.ApiClient;
import com.dorlebex.hitfitpro.common.util.EmailValidator;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalEditText;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;

/**
 * 用户反馈
 */
public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;          //返回按钮
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;    //标题
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;    //右侧文本(设置)
    @BindView(R.id.edt_userEmail)
    NormalEditText edtUserEmail;   //email输入
    @BindView(R.id.edt_feedbackContext)
    NormalEditText edtFeedbackContext;   //反馈内容 输入
    @BindView(R.id.btn_confirm)
    NormalButton btnConfirm;  //确定按钮
    @BindView(R.id.rlay_feedbackContext)
    RelativeLayout rlayFeedbackContext;
    /**
     * Assigned in onCreate after binding; showInputMethod reads it only from a click, so it is set
     * by then.
     */
    private Context context;
    /**
     * The what code handed to ApiClient together with handler; handler ignores messages with any
     * other what, so both sides must use this value.
     */
    private final int messageWhat = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        ButterKnife.bind(this);
        initViews();
        context = FeedBackActivity.this;
    }

    /**
     * Created on the thread that builds the activity, so replies posted from the background send
     * arrive on the main thread. Only a reply with arg1 0 clears the fields and thanks the user;
     * any other shows the reason (msg.obj) and keeps what was typed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageWhat) {
                Log.d("dev0403", msg.arg1 + "" + msg.arg2 + msg.obj);
                if (msg.arg1 == 0) {
                    edtUserEmail.setText("");
                    edtFeedbackContext.setText("");
                    Toast.makeText(FeedBackActivity.this, getString(R.string.feedback_msgSuccess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FeedBackActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /***
     * 初始化视图
     */
    private void initViews() {
        /****左侧部分****/
        tvTitle.setText(getResources().getString(R.string.feedback_title));

        /****右侧部分****/
        tvSetup.setText("");
    }

    @OnClick({R.id.iv_back, R.id.btn_confirm, R.id.rlay_feedbackContext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Both texts are read before validation; checkInputEmpty shows its own toast, so
                // nothing more is needed here when it returns true.
                String receiverEmail = edtUserEmail.getText().toString();
                String feedbackText = edtFeedbackContext.getText().toString();
                if (!checkInputEmpty()) {
                    if (EmailValidator.isValidEmail(receiverEmail)) {
                        // sendFeedback only starts the send; handler clears the fields and
                        // thanks the user once the server has the feedback.
                        sendFeedback(receiverEmail, feedbackText);
                    } else {
                        Toast.makeText(this, R.string.feedback_checkFormat, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The whole surrounding layout is the tap target, so a tap on its padding still puts
            // the cursor in the feedback box.
            case R.id.rlay_feedbackContext:
                showInputMethod();
                // Focusability is set on each tap before requestFocus, because requestFocus does
                // nothing on a view that cannot take focus.
                edtFeedbackContext.setFocusable(true);
                edtFeedbackContext.setFocusableInTouchMode(true);
                edtFeedbackContext.requestFocus();
                edtFeedbackContext.findFocus();
                break;
        }
    }

    /**
     * 在子线程中提交反馈
     */
    void sendFeedback(final String email, final String text) {
        // The try covers only creating and starting the thread; an exception thrown inside run
        // happens on the new thread and is not caught here.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread; the result reaches the UI only through handler,
                    // so no view is touched here.
                    ApiClient.getInstance().sendFeedback(email, text, handler, messageWhat);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("dev1106", "feedback exception" + "\t" + e.toString());
        }
    }

    /***
     * 显示输入法
     */
    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so it is called only when the feedback field is not
        // already the active input target. That way a repeated tap does not hide the keyboard.
        if (!imm.isActive(edtFeedbackContext)) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /***
     * 检查edit是否有输入值
     * @return true_存在不是输入的，    false_都有输入
     */
    private boolean checkInputEmpty() {
        // Null text is treated like empty text: both branches show the same toast and return true,
        // which blocks the send.
        if (edtFeedbackContext.getText() != null && edtUserEmail.getText() != null) {
            // Only emptiness is checked here; the caller checks the email format afterwards.
            if (StringUtils.isEmpty(edtFeedbackContext.getText().toString()) || StringUtils.isEmpty(edtUserEmail.getText().toString())) {
                Toast.makeText(this, HitFitApplication.getInstance().getResources().getString(R.string.feedback_inputIsEmpty), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                return false;
            }
        } else {
            Toast.makeText(this, HitFitApplication.getInstance().getResources().getString(R.string.feedback_inputIsEmpty), Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
