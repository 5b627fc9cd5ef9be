/*
 * Runs a button countdown. The button is disabled, a daemon Timer fires every second, and each
 * tick is posted to the main looper to update the text. The last tick restores and re-enables the
 * button. Static isCanRun, timer and task refer to the most recent call.
 */
package com.evlebex.dlw.mystore_buiness.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.evlebex.dlw.mystore_buiness.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码按钮的 60 秒倒计时
 */
public class CyclegetValidateCodeHandler {

    private static final int SECONDS = 60;

    /** 置为 false 时倒计时停止(页面销毁时) */
    public static boolean isCanRun = true;
    public static Timer timer;
    public static TimerTask task;

    /** 按钮不可点, 每秒显示剩余秒数, 60 秒后恢复原文字并可点 */
    public static void getValidateCode(final Button button, final Context context) {
        // The original label is kept so the last tick can put it back.
        final CharSequence text = button.getText();
        final Handler handler = new Handler(Looper.getMainLooper());
        // Reset so that a countdown stopped earlier does not block this one.
        isCanRun = true;
        button.setEnabled(false);
        button.setText(context.getString(R.string.base_countdown, SECONDS));
        final Timer countTimer = new Timer(true);
        timer = countTimer;
        task = new TimerTask() {
            private int mSecondsLeft = SECONDS;

            @Override
            public void run() {
                // Timer runs on its own thread, so the button is touched only inside this
                // Runnable, on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCanRun) {
                            return;
                        }
                        mSecondsLeft--;
                        // The first tick, after 1 s, shows 59; the 60th tick brings mSecondsLeft
                        // to 0 and restores the button.
                        if (mSecondsLeft > 0) {
                            button.setText(context.getString(R.string.base_countdown, mSecondsLeft));
                        } else {
                            countTimer.cancel();
                            button.setText(text);
                            button.setEnabled(true);
                        }
                    }
                });
            }
        };
        countTimer.schedule(task, 1000, 1000);
    }
}
