/*
 * Covers StartActivity's routing. Without a stored login it finishes at once and opens
 * LoginActivity; typing MERCHANT's credentials and pressing login_commit there opens MainActivity.
 * With a stored login it opens MainActivity directly.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;

import org.junit.Test;

import and.utils.data.file2io2data.SharedUtils;

// The start (also the README's): the launcher of a new install opens the login screen; the merchant logs in.
public class StartTest extends AppTestCase {

    @Test
    public void newInstallLogsInThroughTheLoginScreen() throws Exception {
        StartActivity start = start(StartActivity.class);
        assertTrue(start.isFinishing());
        LoginActivity login = next(start, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_input)).setText(MERCHANT);
        ((EditText) login.findViewById(R.id.login_password)).setText(MERCHANT_PSW);
        login.findViewById(R.id.login_commit).performClick();
        MainActivity main = next(login, MainActivity.class);
        // A successful login stores the server's Id for the member as text, and the login screen
        // finishes while MainActivity stays open.
        assertEquals(String.valueOf(server.member(MERCHANT).get("Id")), SharedUtils.getMemberId());
        assertTrue(login.isFinishing());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void loggedInMemberGoesStraightToMain() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        StartActivity start = start(StartActivity.class);
        next(start, MainActivity.class);
    }
}
