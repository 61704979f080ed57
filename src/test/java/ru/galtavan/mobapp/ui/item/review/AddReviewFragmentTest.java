/*
 * Opens the review form for item 1001 with no signed-in user and sends a filled form. The test
 * then checks that the refused request leaves the form on screen and sendable again, with no toast
 * and with the review absent from the backend.
 */
package ru.galtavan.mobapp.ui.item.review;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A review the backend refuses leaves the form open for another try. */
@RunWith(RobolectricTestRunner.class)
public class AddReviewFragmentTest {

    @Test
    public void aRefusedReviewKeepsTheFormOpenAndSendableAgain() {
        MainActivity a = (MainActivity) AppHost.launch(null, MainActivity.class, 60000);
        // the session holds no user: the backend refuses the review
        AddReviewFragment form = AddReviewFragment.newInstance(1001);
        // The form's view exists only after the fragment transaction runs, so the test pumps until
        // getView is non-null.
        a.addNewFragment(form);
        assertTrue(AppHost.pumpUntil(() -> form.getView() != null, 10000));
        // nanoTime makes the text unique per run, so the later search of the item's reviews cannot
        // match one left by an earlier run.
        String resume = "Отказ " + System.nanoTime();
        View v = form.getView();
        ((RatingBar) v.findViewById(R.id.rating_bar)).setRating(5);
        ((EditText) v.findViewById(R.id.pros_edit)).setText("Лёгкий");
        ((EditText) v.findViewById(R.id.cons_edit)).setText("Маркий");
        ((EditText) v.findViewById(R.id.overall_impressions_text)).setText(resume);
        View send = v.findViewById(R.id.add_review_btn);
        send.performClick();
        // The check runs right after the click, before any pumping, so the button is disabled
        // synchronously while the request is pending.
        assertFalse(send.isEnabled());
        // The loading view turning GONE marks that the backend's answer has been handled.
        assertTrue(AppHost.pumpUntil(() -> v.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));

        assertTrue(send.isEnabled());
        // After the refusal, the button is enabled again and the fragment is still resumed, so the
        // user can retry.
        assertTrue(form.isResumed());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Fetches the item's reviews with size=1000 so that a newly stored review would be in the
        // returned list, and the unique text must not be there.
        assertFalse(AppHost.asDemoUserElsewhere("GET", "items/1001/reviews?size=1000", null).contains(resume));
        // The form is still the content frame's fragment, so the refusal did not navigate away.
        assertEquals(form, a.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
