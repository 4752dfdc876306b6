/*
 * Runs the welcome screen, which loads the bundled menu, tables and settings and then decides
 * where the app goes next. With the bundled data and a licence that is refused, it starts the
 * settings screen and shows welcome message 1. With no server address, or with the server down, it
 * also goes to settings, with an empty hint or message 4. Demo mode goes straight to login, and
 * the locale follows the device's language and country.
 */
package com.ixvotro.pda;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends AppTest {
    private String hint(WelcomeActivity welcome) {
        return ((TextView) welcome.findViewById(R.id.textView1)).getText().toString();
    }

    private String message(int step) {
        // The hint text is one of the welcome_msg entries, picked by the step at which startup
        // stopped.
        return app.getResources().getStringArray(R.array.welcome_msg)[step];
    }

    @Test
    public void loadsTheBundledMenuAndEndsAtTheRefusedLicence() {
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertEquals("Version 22.12", ((TextView) welcome.findViewById(R.id.textView2)).getText().toString());
        assertEquals("拍黄瓜", TouchPosApp.menuItemList.get(1).get(0).name);
        MenuItem rice = TouchPosApp.menuItemList.get(4).get(0);
        // Rice has a second unit, 大碗, at price level 1 costing 3.0.
        assertEquals("大碗", rice.unit[1]);
        assertEquals(3.0, rice.price[1], 0);
        // Condiment class 2 starts with item 911, the priced condiment used in the order tests.
        assertEquals(911, TouchPosApp.condimentList.get(2).get(0).item_id);
        assertEquals(3, TouchPosApp.return_reasons.length);
        assertEquals(7, TablesActivity.mList.size());
        assertEquals("¥", TouchPosApp.CURRENCY);

        // After loading, the refused licence sends the app to settings with message 1.
        assertEquals(ClientSettings.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(message(1), hint(welcome));
    }

    @Test
    public void withoutAServerAddressOrServerItOpensSettings() throws Exception {
        // The stored address is saved first and put back before the second case, which needs the
        // address but not the server.
        String url = PreferenceManager.getDefaultSharedPreferences(app).getString("URL", "");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL", "").commit();
        WelcomeActivity welcome = open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertEquals(ClientSettings.class.getName(), nextStarted().getComponent().getClassName());
        // With no address the hint stays empty; with the address but no server it shows message 4.
        assertEquals("", hint(welcome));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL", url).commit();
        pos.close();
        welcome = open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertEquals(ClientSettings.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(message(4), hint(welcome));
    }

    @Test
    public void theDevicesLanguageAndCountryPickTheLocale() {
        // Demo mode is switched on for this test, and each pass opens the welcome screen again
        // under a new default locale.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISDEMO", true).commit();
        Locale device = Locale.getDefault();
        try {
            // The three locales cover traditional Chinese, Japanese, and Spanish with a country
            // code.
            for (Locale locale : new Locale[] { Locale.TRADITIONAL_CHINESE, Locale.JAPAN, new Locale("es", "BO") }) {
                Locale.setDefault(locale);
                open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
                assertEquals(locale, TouchPosApp.locale);
            }
        } finally {
            // The device locale is restored even if an assertion fails, so later tests run under
            // the usual locale.
            Locale.setDefault(device);
        }
    }

    @Test
    public void demoModeGoesStraightToLogin() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISDEMO", true).commit();
        open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        // Demo mode skips settings, starts the login screen, and sets the static ISDEMO flag that
        // the login screen reads.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(WelcomeActivity.ISDEMO);
    }
}
