/*
 * Checks that a review's durationOfUsage from JSON becomes a UsageDuration and that getString
 * gives its display text. A missing value reads as null and shows the text of the longest
 * duration.
 */
package ru.galtavan.mobapp.bl;

import android.app.Application;
import android.content.Context;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.model.Review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The "usage duration" of a review: the backend's value, and the text the review list shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageDurationTest {

    /**
     * Parses a whole Review and returns only its duration.
     */
    private static UsageDuration parsed(String json) throws Exception {
        return new ObjectMapper().readValue(json, Review.class).getUsageDuration();
    }

    @Test
    public void theBackendsValuesReadAsTheDurationAndShowAsItsText() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Each backend name reads as the constant of that name and shows its own text.
        assertEquals("несколько дней", UsageDuration.getString(parsed("{\"durationOfUsage\":\"RECENTLY\"}"), c));
        assertEquals("меньше месяца", UsageDuration.getString(parsed("{\"durationOfUsage\":\"LESS_THAN_MONTH\"}"), c));
        assertEquals("несколько месяцев", UsageDuration.getString(parsed("{\"durationOfUsage\":\"FEW_MONTHS\"}"), c));
        assertEquals("больше года", UsageDuration.getString(parsed("{\"durationOfUsage\":\"OVER_A_YEAR\"}"), c));
    }

    @Test
    public void aReviewWithoutDurationShowsOverAYear() throws Exception {
        // An explicit null beside another field still parses and leaves the duration null.
        UsageDuration none = parsed("{\"resume\":\"ok\",\"durationOfUsage\":null}");
        assertNull(none);
        // Passing null to getString gives the same text as OVER_A_YEAR instead of failing.
        assertEquals("больше года", UsageDuration.getString(none, RuntimeEnvironment.getApplication()));
    }
}
