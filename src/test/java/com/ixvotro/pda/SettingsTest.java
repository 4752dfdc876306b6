/*
 * Checks the settings screen and the licence check. The screen shows the stored options, a tap on
 * a list row flips a preference, and a registration the server refuses leaves no key file behind.
 * The licence check fails both with no key file and with a key file that does not verify.
 */
package com.ixvotro.pda;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
    @Test
    public void showsTheOptionsAndTellsTheRefusedRegistration() {
        ClientSettings settings = open(ClientSettings.class, new Intent(app, ClientSettings.class));
        assertTrue(((CheckBoxPreference) settings.findPreference("SHOW_ITEMID")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("USE_PRINTER")).isChecked());
        // Row 5 of the preference list is the printer option, and tapping it writes true to the
        // stored preferences.
        settings.getListView().performItemClick(null, 5, 5);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("USE_PRINTER", false));
        settings.findViewById(R.id.button_reg).performClick();
        waitForToast(R.string.licenseerr);
        // A refused registration must not create the key file.
        assertFalse(new File(WelcomeActivity.KEYFILE_PATH).exists());
    }

    @Test
    public void aKeyFileWithoutTheMakersKeyIsRefused() throws Exception {
        // With no key file at all the check returns -1.
        assertEquals(-1, WelcomeActivity.checkLisence(app, "000000-1"));
        try (FileOutputStream out = new FileOutputStream(WelcomeActivity.KEYFILE_PATH)) {
            out.write(new byte[128]);
        }
        // A key file that exists but does not verify is refused in the same way as a missing one.
        assertEquals(-1, WelcomeActivity.checkLisence(app, "000000-1"));
    }
}
