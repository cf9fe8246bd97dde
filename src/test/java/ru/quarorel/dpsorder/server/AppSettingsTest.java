package ru.quarorel.dpsorder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import ru.quarorel.dpsorder.server.model.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void bonusCapIsAFractionOfTheOrderAndFlagsComeFromTheServerKeys() {
        AppSettings s = new Gson().fromJson(
                "{\"BONUS_MAX_PAYMENT\":500,\"BONUS_RUBLE_POINTS\":1000,\"TELE2SMS_CONFIRM\":true}", AppSettings.class);
        assertEquals(0.5, s.maxPartFromAssumeByBonus(), 1e-9);
        assertTrue(s.isSmsRegistrationAvailable());
    }
}
