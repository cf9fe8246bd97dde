package ru.quarorel.dpsorder.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.quarorel.dpsorder.MainApplication_;

/**
 * The order window of the city (Settings order start and end) decides whether a time can be
 * ordered for: the delivery and check screens refuse times outside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication_.class)
public class UtilsCanOrderTest {

    private static DateTime at(int hour, int minute) {
        return DateTime.now().plusDays(1).withTime(hour, minute, 0, 0);
    }

    @Test
    public void ordersOnlyInsideTheOrderWindow() {
        Settings.setOrderStart("10:00");
        Settings.setOrderEnd("22:00");
        assertTrue(Utils.canOrder(at(10, 0)));
        assertTrue(Utils.canOrder(at(22, 0)));
        assertFalse(Utils.canOrder(at(9, 59)));
        assertFalse(Utils.canOrder(at(22, 1)));

        // a window past midnight
        Settings.setOrderStart("18:00");
        Settings.setOrderEnd("02:00:00");
        assertTrue(Utils.canOrder(at(1, 30)));
        assertTrue(Utils.canOrder(at(23, 0)));
        assertFalse(Utils.canOrder(at(12, 0)));

        // no time given: now
        LocalTime now = LocalTime.now();
        Settings.setOrderStart(now.plusHours(1).toString("HH:mm"));
        Settings.setOrderEnd(now.plusHours(2).toString("HH:mm"));
        assertFalse(Utils.canOrder(null));

        // no window known: anything goes
        Settings.setOrderStart("");
        Settings.setOrderEnd("");
        assertTrue(Utils.canOrder(at(4, 0)));
    }
}
