package ru.galtavan.mobapp.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The loyalty figures of the item card, the loyalty dialog and the loyalty screens. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyUtilsTest {

    /** Without a participation: the standard rate of the colour, rounded down; the purchase limit left, never below 0, -1 for none. */
    @Test
    public void standardRatesAndLimits() {
        assertEquals(99, LoyaltyUtils.getLoyaltyDiscount(1999, "orange"));
        assertEquals(100, LoyaltyUtils.getLoyaltyDiscount(1000, "PURPLE"));
        assertEquals(0, LoyaltyUtils.getLoyaltyDiscount(1999, "RED"));
        assertEquals(0, LoyaltyUtils.getLoyaltyDiscount((Integer) null, "GREEN"));
        assertEquals(-1, LoyaltyUtils.getBalanceLimit(-1, 500));
        assertEquals(0, LoyaltyUtils.getBalanceLimit(1000, 1200));
        assertEquals(700, LoyaltyUtils.getBalanceLimit(1000, 300));
        assertEquals("12 месяцев", LoyaltyUtils.getMonth(RuntimeEnvironment.getApplication(), 12));
    }

    /** A participant's rates are those of the participation loaded at login (the backend's multipliers: PURPLE 3 %). */
    @Test
    public void participantRatesComeFromTheParticipation() {
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(), new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().getLoyalty().getParticipation() != null, 30000));
        assertEquals(30, LoyaltyUtils.getLoyaltyDiscount(1000, "PURPLE"));
        assertEquals(10, LoyaltyUtils.getLoyaltyDiscount(1000, "GREEN"));
    }
}
