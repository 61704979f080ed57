/*
 * Exercises RangeSeekBar<Integer> on a 0 to 1000 range laid out 220 px wide: clamping of the
 * selected values, the mapping from a normalized position to x, and a drag of the min thumb that
 * reports to the listener only on release. It also checks that a Short range is refused by the
 * constructor.
 */
package ru.galtavan.mobapp.view.filter;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {

    private RangeSeekBar<Integer> bar;

    @Before
    public void setUp() {
        // The same bitmap serves as normal and pressed thumb; only its 20 px size matters to the
        // positions below.
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bar = new RangeSeekBar<>(0, 1000, thumb, thumb, RuntimeEnvironment.getApplication());
        // Bar from x = 10 (half a thumb) to x = 210: 200 px for the whole range.
        bar.layout(0, 0, 220, 20);
    }

    @Test
    public void selectedValuesStayInsideTheBoundsAndInOrder() {
        bar.setSelectedMinValue(250);
        bar.setSelectedMaxValue(740);
        assertEquals(Integer.valueOf(250), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(740), bar.getSelectedMaxValue());

        bar.setSelectedMinValue(900);   // past the max thumb: stops there
        assertEquals(Integer.valueOf(740), bar.getSelectedMinValue());
        bar.setSelectedMaxValue(5000);  // past the bound
        assertEquals(Integer.valueOf(1000), bar.getSelectedMaxValue());
        bar.setSelectedMinValue(-10);
        assertEquals(Integer.valueOf(0), bar.getSelectedMinValue());

        // Setting a new range resets both selections to its ends, 100 and 200, whatever they were
        // before.
        bar.setRange(100, 200);
        assertEquals(Integer.valueOf(100), bar.getSelectedMinValue());
        assertEquals(Integer.valueOf(200), bar.getSelectedMaxValue());
    }

    @Test
    public void positionsMapBetweenTheBarEnds() {
        assertEquals(10f, bar.normalizedToScreen(0), 0.001f);
        // x = 10 + 0.5 × 200 = 110.
        assertEquals(110f, bar.normalizedToScreen(0.5), 0.001f);
        assertEquals(210f, bar.normalizedToScreen(1), 0.001f);
    }

    @Test
    public void draggingTheMinThumbChangesItAndReportsOnRelease() {
        List<Integer[]> reports = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> reports.add(new Integer[]{min, max}));

        touch(MotionEvent.ACTION_DOWN, 12);   // on the min thumb at x = 10
        touch(MotionEvent.ACTION_MOVE, 60);
        assertTrue(reports.isEmpty());
        // The changed flags are read as fields; the move marks only the min thumb, yet no report
        // has gone out before the release.
        assertTrue(bar.mSelectedMinValueChanged);
        assertFalse(bar.mSelectedMaxValueChanged);
        touch(MotionEvent.ACTION_UP, 60);     // (60 - 10) / 200 of 1000

        assertEquals(1, reports.size());
        // The max was never moved, so it stays at the upper bound 1000.
        assertEquals(Integer.valueOf(250), reports.get(0)[0]);
        assertEquals(Integer.valueOf(1000), reports.get(0)[1]);

        // With the thumbs at 60 and 210, x 150 hits neither, so down and up change nothing and
        // send no report.
        touch(MotionEvent.ACTION_DOWN, 150);  // on no thumb
        touch(MotionEvent.ACTION_UP, 150);
        assertEquals(1, reports.size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherNumberTypesAreRejected() {
        Bitmap thumb = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Short is not among the accepted number types, so construction throws.
        new RangeSeekBar<Short>((short) 0, (short) 5, thumb, thumb, RuntimeEnvironment.getApplication());
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 10 is the vertical middle of the 20 px bar; the last argument is the meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }
}
