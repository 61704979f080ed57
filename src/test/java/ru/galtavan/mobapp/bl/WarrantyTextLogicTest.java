/*
 * Checks the warranty text. Months win over days, and days are used when months are 0 or null. The
 * service-centre flag appends ", Ростест", and having neither months nor days gives the fallback
 * resource.
 */
package ru.galtavan.mobapp.bl;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;

/** The warranty line of the item card ("Гарантия:" + this text). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WarrantyTextLogicTest {

    /**
     * Months and days are strings; R.string.no_warranty is the text used when neither is set.
     */
    private static String warranty(String months, String days, boolean serviceCenter) {
        Item item = new Item();
        item.setWarrantyMonth(months);
        item.setWarrantyDays(days);
        item.setWarrantyHasServiceCenter(serviceCenter);
        return WarrantyTextLogic.getWarranty(item, RuntimeEnvironment.getApplication(), R.string.no_warranty);
    }

    @Test
    public void monthsComeBeforeDaysAndTheServiceCentreAddsRostest() {
        // 36 months are shown although days are also given (1080).
        assertEquals(" 36 мес., Ростест", warranty("36", "1080", true));
        assertEquals(" 12 мес.", warranty("12", "360", false));
        assertEquals(" 14 дн.", warranty("0", "14", false));
        // A null month count is treated like "0", so the days are shown.
        assertEquals(" 14 дн., Ростест", warranty(null, "14", true));
    }

    @Test
    public void noMonthsAndNoDaysGiveTheFallbackWithoutRostest() {
        // With the fallback the service-centre flag is ignored.
        assertEquals(" нет", warranty("0", "0", true));
        assertEquals(" нет", warranty(null, null, false));
    }
}
