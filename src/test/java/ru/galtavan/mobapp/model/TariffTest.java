package ru.galtavan.mobapp.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.util.TimeFormattingUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The delivery tariffs' dates and intervals, as the backend sends them and the delivery screens
 * read them through TimeFormattingUtils (which needs the app, so the app runs here).
 */
@RunWith(RobolectricTestRunner.class)
public class TariffTest {

    @Test
    public void eachOfferIsOneIntervalOfItsDayListedUnderItsDateAndTariff() {
        Server server = AppHost.partnerServer();
        Item drill = new Item();
        drill.setId(3002); // 1.6 kg: standard and express delivery
        List<BasketRow> rows = Collections.singletonList(new BasketRow(drill, 1));
        Tariff tariff = (Tariff) AppHost.reply(l -> server.requestDeliveryTariffs(null, null, rows, "191025", l));

        assertFalse(tariff.getDates().isEmpty());
        for (TariffInfo offer : tariff.getTariffInfo()) {
            assertEquals(1, offer.getIntervals().length);
            TimeInterval interval = offer.getIntervals()[0];
            String day = TimeFormattingUtils.cropDate(offer.getSapDeliveryDate());
            // the interval lies on the offer's day and reads "<day> <month>, с HH:mm по HH:mm"
            assertEquals(day, TimeFormattingUtils.cropDate(interval.getFrom()));
            assertEquals(day, TimeFormattingUtils.cropDate(interval.getTo()));
            assertEquals(day.substring(0, 2) + " " + TimeFormattingUtils.getMonth(day.substring(3, 5)) + ", с "
                            + interval.getFrom().substring(11, 16) + " по " + interval.getTo().substring(11, 16),
                    TimeFormattingUtils.getFormattedDate(interval.getFrom(), interval.getTo()).toString());
            // and the tariff screen lists it under its date and tariff
            int date = tariff.getDates().indexOf(offer.getSapDeliveryDate());
            assertEquals(offer.getSapId(), tariff.getTariffInfo(offer.getSapDeliveryDate(), offer.getTitle(), interval).getSapId());
            assertFalse(tariff.getTimeIntervals(date, offer.getTitle()).isEmpty());
        }
    }

    @Test
    public void datesComeInDayOrderAcrossTheYearEnd() {
        Tariff tariff = new Tariff();
        tariff.setTariffInfo(new TariffInfo[]{offer("02-01-2027 00:00:00"), offer("31-12-2026 00:00:00"), offer("01-01-2027 00:00:00")});
        assertEquals(Arrays.asList("31-12-2026 00:00:00", "01-01-2027 00:00:00", "02-01-2027 00:00:00"), tariff.getDates());
    }

    private static TariffInfo offer(String date) {
        TariffInfo offer = new TariffInfo();
        offer.setSapDeliveryDate(date);
        return offer;
    }
}
