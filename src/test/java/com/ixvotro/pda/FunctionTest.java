package com.ixvotro.pda;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FunctionTest extends AppTest {
    @Test
    public void theGridOpensEachScreen() {
        FunctionActivity function = login("1001");
        GridView grid = function.findViewById(R.id.gridTables);
        // Fifteen cells, as many as the function labels, with Tables at position 0.
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("Tables", grid.getAdapter().getItem(0));
        // Pairs of grid position and the activity it must start; nextStarted takes each started
        // intent, so every tap is checked on its own.
        Object[][] screens = { { 0, TablesActivity.class }, { 3, ViewSoldoutActivity.class },
                { 10, MessageActivity.class }, { 12, ViewRecommendActivity.class }, { 13, ClientSettings.class } };
        for (Object[] screen : screens) {
            tapFunction(function, (Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void paymentNeedsPayPrivilege() {
        FunctionActivity function = login("1002");
        tapFunction(function, 6);
        assertEquals(app.getString(R.string.privilege), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshStartsUpAgainLoggedIn() {
        // Demo mode is set in both the stored preference and the static flag, so login accepts an
        // empty id without asking the server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISDEMO", true).commit();
        WelcomeActivity.ISDEMO = true;
        FunctionActivity function = login("");
        tapFunction(function, 11);
        // Refresh starts WelcomeActivity with the loged extra and finishes the grid, and opening
        // that intent must lead straight to FunctionActivity again.
        Intent refresh = nextStarted();
        assertTrue(refresh.getBooleanExtra("loged", false));
        assertTrue(function.isFinishing());
        open(WelcomeActivity.class, refresh);
        openNext(FunctionActivity.class);
    }

    @Test
    public void recommendedListShowsTheMarkedDishes() {
        tapFunction(login("1001"), 12);
        ViewRecommendActivity list = openNext(ViewRecommendActivity.class);
        ListView view = list.findViewById(R.id.listView1);
        assertEquals(3, view.getAdapter().getCount());
        // Entries read as item id, a dash, then the name.
        assertEquals("102-皮蛋豆腐", view.getAdapter().getItem(0).toString());
        assertEquals(app.getString(R.string.recommendlist), ((TextView) list.findViewById(R.id.text_title)).getText());
    }

    @Test
    public void exitRestoresTheWifiSleepPolicy() {
        FunctionActivity function = login("1001");
        // The saved policy is the default while the live setting is never, so exit has to write
        // the saved value back.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("wifi_sleep_policy", Settings.System.WIFI_SLEEP_POLICY_DEFAULT).commit();
        Settings.System.putInt(app.getContentResolver(), "wifi_sleep_policy", Settings.System.WIFI_SLEEP_POLICY_NEVER);
        tapFunction(function, 14);
        // Turns System.exit into an exception the test can catch and check for status 0, while
        // every permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(DialogInterface.BUTTON_POSITIVE);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null);
        }
        assertEquals(Settings.System.WIFI_SLEEP_POLICY_DEFAULT,
                Settings.System.getInt(app.getContentResolver(), "wifi_sleep_policy", -1));
    }
}
