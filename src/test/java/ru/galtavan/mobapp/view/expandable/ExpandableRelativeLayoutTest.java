/*
 * Drives ExpandableRelativeLayout, holding one 120 px child, through collapse, expand and toggle,
 * and records each listener callback in order. Zero-duration calls take effect at once, while
 * toggle animates and needs the main looper advanced before the new height is measured. Both tests
 * expect the same callback sequence, so immediate and animated changes notify alike.
 */
package ru.galtavan.mobapp.view.expandable;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.util.ExpandableLayoutListenerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableRelativeLayoutTest {

    private ExpandableRelativeLayout layout;
    /**
     * Filled by the listener set in setUp; its toString form is compared as a whole.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        layout = new ExpandableRelativeLayout(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        layout.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        layout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override public void onAnimationStart() { calls.add("start"); }
            @Override public void onPreOpen(int height, int offset) { calls.add("preOpen " + height + " " + offset); }
            @Override public void onPreClose() { calls.add("preClose"); }
            @Override public void onAnimationEnd() { calls.add("end"); }
            @Override public void onOpened() { calls.add("opened"); }
            @Override public void onClosed() { calls.add("closed"); }
        });
        // Laying out once here gives the layout its open height of 120 before any test runs.
        measureAndLayout();
    }

    /**
     * Width is fixed at 300 and height left unspecified, so the returned height is what the layout
     * asks for in its current state: 120 open, 0 closed.
     */
    private int measureAndLayout() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        return layout.getMeasuredHeight();
    }

    @Test
    public void collapseAndExpandAtOnceSetTheHeight() {
        assertEquals(120, layout.getHeight());   // starts open

        layout.collapse(0, null);
        assertEquals(0, measureAndLayout());
        layout.collapse(0, null);                // already closed: no callbacks
        layout.expand(0, null);
        assertEquals(120, measureAndLayout());

        // preOpen gets 120 for both height and offset here, and the second collapse adds nothing
        // between closed and the next start.
        assertEquals("[start, preClose, end, closed, start, preOpen 120 120, end, opened]", calls.toString());
    }

    @Test
    public void toggleAnimatesToTheOtherState() {
        layout.toggle();
        // Robolectric runs main-looper tasks due within the next 500 ms, which the test expects to
        // cover the whole toggle animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, measureAndLayout());

        layout.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(120, measureAndLayout());
        assertEquals("[start, preClose, end, closed, start, preOpen 120 120, end, opened]", calls.toString());
    }
}
