/*
 * Drives the change-password dialog from Settings and checks which field gets which error and
 * which password the World then holds for user 1. open() logs in and sets s, and each test calls
 * it before any step or assertError. The local checks are run one after another, each step fixing
 * the last error. The server tests send a full form and then check both the reply and a reply that
 * arrives too late.
 */
package com.ixlanex.ptt.ddt.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.R;

import com.ixlanex.ptt.ddt.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidSystem;
import standin.Screen;
import standin.World;

/** Change password from Settings: the local checks, then the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class EditPwdDialogTest {
    private Screen s;

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    private void open() throws Exception {
        s = MainActivityTest.login().perform("click:btn1", "click:layout1");
    }

    /**
     * String.valueOf turns a missing error into "null", so the assert fails with a message instead
     * of throwing.
     */
    private void assertError(String id, int text) {
        assertEquals(s.activity().getString(text), String.valueOf(((TextView) s.find(id)).getError()));
    }

    @Test
    public void eachLocalCheckStopsTheChangeBeforeItIsSent() throws Exception {
        open();
        // Each step below fixes the previous error and runs into the next check: old password
        // empty, new one empty, confirmation empty, new equal to old, confirmation different.
        s.perform("click:btn2");
        assertError("text2", R.string.tip_editpwd_null_oldpwd);
        s.perform("type:text2=123456", "click:btn2");
        assertError("text3", R.string.tip_editpwd_null_newpwd);
        s.perform("type:text3=654321", "click:btn2");
        assertError("text4", R.string.tip_editpwd_error_new2pwd);
        s.perform("type:text3=123456", "type:text4=123456", "click:btn2");
        assertError("text3", R.string.tip_editpwd_error_newold);
        s.perform("type:text3=654321", "type:text4=654320", "click:btn2");
        assertError("text4", R.string.tip_editpwd_error_newpwd);
        // None of the five attempts was sent, so the World still holds 123456.
        assertEquals("123456", World.get().user(1).optString("password"));
    }

    @Test
    public void theServerRefusesAWrongOldPasswordAndTakesTheRightOne() throws Exception {
        open();
        // The old password 111111 passes every local check and reaches the server, which refuses
        // it, and the error lands on text2.
        s.perform("type:text2=111111", "type:text3=654321", "type:text4=654321", "click:btn2");
        assertError("text2", R.string.tip_editpwd_result_error);
        // Only the old password is corrected; the new one and its confirmation stay as they were
        // typed. On success a toast shows, the dialog closes and the World holds 654321.
        s.perform("type:text2=123456", "click:btn2");
        assertEquals(s.activity().getString(R.string.tip_editpwd_result_ok), s.toast());
        assertNull(s.find("text4"));
        assertEquals("654321", World.get().user(1).optString("password"));
    }

    @Test
    public void anAnswerThatComesAfterTheDialogIsClosedIsDropped() throws Exception {
        open();
        s.perform("type:text2=111111", "type:text3=654321", "type:text4=654321");
        // performClick is used directly, so nothing is settled between sending and Cancel.
        // Executing the pending transactions closes the dialog before the answer is settled in,
        // and the answer must not bring the dialog back.
        s.find("btn2").performClick(); // sent, then Cancel before the answer comes
        s.find("btn1").performClick();
        ((FragmentActivity) s.activity()).getSupportFragmentManager().executePendingTransactions();
        s.settle(1);
        assertNull(s.find("text4"));
    }
}
