/*
 * Drives the login screen through the shared app harness and checks where each attempt ends up. A
 * known id moves on to the function grid and fills the static user fields. An empty id, an unknown
 * id or an unreachable server leaves the user on the login screen with a toast. A saved id is
 * shown again when the screen reopens, and demo mode logs in without the server.
 */
package com.ixvotro.pda;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
    /**
     * Returns the login activity itself, unlike the harness's login, so a test can inspect a
     * refused attempt that never leaves the screen.
     */
    private LoginActivity loginAs(String id) {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.editText1)).setText(id);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    @Test
    public void aKnownWaiterReachesTheFunctionGrid() {
        // Waiter 1001 is expected to get authorisation level 5, with the waiter and restaurant
        // names copied onto the function grid's header.
        FunctionActivity function = login("1001");
        assertEquals("1001", TouchPosApp.user_id);
        assertEquals(5, TouchPosApp.AUTH_PAY);
        assertEquals("张三", ((TextView) function.findViewById(R.id.textView_user)).getText().toString());
        assertEquals("好味餐厅", ((TextView) function.findViewById(R.id.textView_restaurant)).getText().toString());
    }

    @Test
    public void refusalsStayOnTheLoginScreen() throws Exception {
        loginAs("");
        // The empty-id check happens before any server call, so the toast is already there and no
        // wait is needed.
        assertEquals(app.getString(R.string.input_empty), ShadowToast.getTextOfLatestToast());
        loginAs("999");
        waitForToast(R.string.loginfail);
        // The server is closed before the known id is tried, so the failure is the connection one
        // (loginfail2) rather than the unknown-id one.
        pos.close();
        loginAs("1001");
        waitForToast(R.string.loginfail2);
        // None of the three refusals may start another activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRememberedIdIsFilledInNextTime() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.editText1)).setText("1002");
        ((CheckBox) login.findViewById(R.id.checkBox_save)).setChecked(true);
        // The login is clicked with the save box ticked, so the id is stored before the screen is
        // opened a second time.
        login.findViewById(R.id.button_login).performClick();
        login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertEquals("1002", ((EditText) login.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void demoModeLogsInAsUserZeroWithoutTheServer() throws Exception {
        // Closing the server shows that demo mode does not need it at all.
        pos.close();
        WelcomeActivity.ISDEMO = true;
        // The empty id would be refused in normal mode; in demo mode it logs in as user "0" under
        // the demo user's name.
        login("");
        assertEquals("0", TouchPosApp.user_id);
        assertEquals(app.getString(R.string.demouser), TouchPosApp.user_name);
    }
}
