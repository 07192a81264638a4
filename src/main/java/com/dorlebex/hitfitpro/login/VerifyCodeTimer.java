/*
 * Runs a countdown on a button. While it ticks, the button can't be clicked, turns grey and shows
 * the whole seconds left. When it finishes, the button becomes clickable again, turns white and
 * shows its prompt text. The caller passes the total and the interval in milliseconds, then calls
 * start().
 */
package com.dorlebex.hitfitpro.login;

import android.os.CountDownTimer;
import android.widget.Button;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;

public class VerifyCodeTimer extends CountDownTimer {

    private Button button;

    public VerifyCodeTimer(Button btn, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = btn;
    }

    // 计时过程，显示记时秒数
    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division rounds down, so 59999 ms left shows "59 sec".
        button.setText(millisUntilFinished / 1000 + " sec");
        button.setTextColor(HitFitApplication.getInstance().getResources().getColor(R.color.mainGray));
        button.setBackgroundResource(R.drawable.hitfit_round_rectangle_grey_stroke);
    }

    // 计时完毕的方法
    @Override
    public void onFinish() {
        //重新给Button设置文字
        button.setClickable(true);
        button.setText("Get verification");
        button.setTextColor(HitFitApplication.getInstance().getResources().getColor(R.color.mainWhite));
        button.setBackgroundResource(R.drawable.hitfit_round_rectangle_white_stroke);
    }
}
