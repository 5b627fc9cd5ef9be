/*
 * Robolectric tests of the login screen and the two screens it opens, run against the platform
 * server. Login checks the empty fields in order, then the account's role, then the password.
 * Register checks its fields, runs the code button's countdown, rejects a wrong code and accepts
 * the sent one. Password reset uses the code sent to the merchant. The countdown's ticks are
 * driven by hand, and the static timer is cancelled after each test so that it never fires into a
 * later one.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.util.CyclegetValidateCodeHandler;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import and.utils.data.file2io2data.SharedUtils;

// From the login screen: login checks and role, register (code, countdown, message 2), reset password.
public class LoginTest extends AppTestCase {

    /**
     * A number with no account on the server until the register test creates one.
     */
    private static final String NEW = "13500135000";

    @After
    public void stopCountdown() {
        // The timer is static and stays null if no test requested a code.
        if (CyclegetValidateCodeHandler.timer != null) CyclegetValidateCodeHandler.timer.cancel();
    }

    @Test
    public void loginChecksFieldsInOrderThenRoleThenPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // An empty name is checked first, then the password; the account 13700137000 is refused by
        // role, nothing is saved and no screen starts.
        submit(login, R.id.login_commit, login.getString(R.string.dlmbkwk));
        type(login, R.id.login_input, "13700137000");
        submit(login, R.id.login_commit, login.getString(R.string.dlmmkwk));
        type(login, R.id.login_password, "user2024");
        submit(login, R.id.login_commit, login.getString(R.string.sj1));
        assertEquals("", SharedUtils.getMemberId());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The merchant's name with another password gets the server's wrong-credentials message.
        type(login, R.id.login_input, MERCHANT);
        submit(login, R.id.login_commit, "用户名或密码错误");
        assertEquals("", SharedUtils.getMemberId());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithTheSentCodeLogsInAndClosesLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.zc).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        darkTitleOnWhite(reg, "注册");
        Button code = reg.findViewById(R.id.hqyam);
        String label = code.getText().toString();
        // Both the submit and the code button check the name first; the code button stays enabled
        // when that check fails.
        submit(reg, R.id.reg_commit, reg.getString(R.string.dlmbkwk));
        submit(reg, R.id.hqyam, reg.getString(R.string.dlmbkwk));
        assertTrue(code.isEnabled());
        type(reg, R.id.login_input, NEW);
        submit(reg, R.id.reg_commit, reg.getString(R.string.dlmmkwk));
        type(reg, R.id.login_password, "abc123");
        submit(reg, R.id.reg_commit, reg.getString(R.string.yambkwk));
        // The click starts the countdown; cancelling the timer right away lets the test run each
        // tick itself through the static task.
        code.performClick();
        CyclegetValidateCodeHandler.timer.cancel();
        assertFalse(code.isEnabled());
        // Right after the click the label shows 60 and the button is disabled.
        assertEquals(reg.getString(R.string.base_countdown, 60), code.getText().toString());
        // 59 ticks leave 1 second; idle runs the main looper so the button shows them.
        for (int i = 1; i < 60; i++) CyclegetValidateCodeHandler.task.run();
        idle();
        assertFalse(code.isEnabled());
        assertEquals(reg.getString(R.string.base_countdown, 1), code.getText().toString());
        // The 60th tick re-enables the button and restores its original label.
        CyclegetValidateCodeHandler.task.run();
        idle();
        assertTrue(code.isEnabled());
        assertEquals(label, code.getText().toString());
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String sent = server.codeSentTo(NEW);
        // The chosen code always differs from the one the server sent.
        type(reg, R.id.validatcode_et, sent.equals("000000") ? "111111" : "000000");
        submit(reg, R.id.reg_commit, "验证码错误");
        // A wrong code creates no member, and the screen stays open.
        assertNull(server.member(NEW));
        assertFalse(reg.isFinishing());
        type(reg, R.id.validatcode_et, sent);
        reg.findViewById(R.id.reg_commit).performClick();
        // A successful registration closes both the login and the register screens.
        waitFor(login::isFinishing);
        assertTrue(reg.isFinishing());
        // The new account is created with role 2.
        assertEquals("2", String.valueOf(server.member(NEW).get("Role")));
        MainActivity main = next(reg, MainActivity.class);
        settle();
        assertFalse(main.isFinishing());
        // The new member's id is saved as the logged-in member.
        assertEquals(String.valueOf(server.member(NEW).get("Id")), SharedUtils.getMemberId());
    }

    @Test
    public void resetPasswordWithTheSentCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.wjmm).performClick();
        FindPswActivity find = next(login, FindPswActivity.class);
        darkTitleOnWhite(find, "重置密码");
        type(find, R.id.login_input, MERCHANT);
        submit(find, R.id.hqyam, "验证码已发送");
        type(find, R.id.login_password, "new2024");
        type(find, R.id.validatcode_et, server.codeSentTo(MERCHANT));
        find.findViewById(R.id.reg_commit).performClick();
        waitFor(find::isFinishing);
        // The server stores the new password as sent.
        assertEquals("new2024", server.member(MERCHANT).get("Password"));
    }

    /**
     * Checks the title text, its dark text colour and the title bar's white background.
     */
    private static void darkTitleOnWhite(Activity a, String title) {
        TextView t = a.findViewById(R.id.tv_title);
        assertEquals(title, t.getText().toString());
        assertEquals(Color.parseColor("#313133"), t.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) a.findViewById(R.id.titlebar).getBackground()).getColor());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submit(Activity a, int id, final String toast) throws Exception {
        // Clears earlier toasts so that an identical older one cannot satisfy the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }
}
