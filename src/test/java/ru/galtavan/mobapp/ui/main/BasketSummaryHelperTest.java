/*
 * Checks BasketSummaryHelper.resolveAction. A fragment implementing UBasketSummaryContainer gets
 * SHOW, and a child of such a container gets KEEP. Other fragments get HIDE, including a child of
 * a fragment that is not a container.
 */
package ru.galtavan.mobapp.ui.main;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;

import static org.junit.Assert.assertEquals;

/**
 * A plain Application replaces the app's own, so no app start-up runs and a bare FragmentActivity
 * suffices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasketSummaryHelperTest {

    /**
     * The padding callbacks do nothing; only the type matters to resolveAction.
     */
    public static class Container extends Fragment implements UBasketSummaryContainer {
        @Override public void setAdditionalBottomPadding() { }
        @Override public void removeAdditionalBottomPadding() { }
    }

    @Test
    public void containersShowTheirPartsKeepOtherScreensHide() {
        // setup brings the activity up to resumed, so commitNow can run on its fragment manager.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Container container = new Container();
        Fragment plain = new Fragment();
        // commitNow attaches both fragments at once, so their child fragment managers can take the
        // nested transactions below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(container, "container").add(plain, "plain").commitNow();
        Fragment page = new Fragment();
        Fragment pageOfPlain = new Fragment();
        container.getChildFragmentManager().beginTransaction().add(page, "page").commitNow();
        // Both children are plain Fragments with the same tag, so their results can differ only by
        // their parent.
        plain.getChildFragmentManager().beginTransaction().add(pageOfPlain, "page").commitNow();

        BasketSummaryHelper helper = new BasketSummaryHelper();
        assertEquals(BasketSummaryHelper.Action.SHOW, helper.resolveAction(container));
        // page itself is a plain Fragment, so KEEP here comes from its container parent.
        assertEquals(BasketSummaryHelper.Action.KEEP, helper.resolveAction(page));
        assertEquals(BasketSummaryHelper.Action.HIDE, helper.resolveAction(plain));
        assertEquals(BasketSummaryHelper.Action.HIDE, helper.resolveAction(pageOfPlain));
    }
}
