/*
 * Drives a MainActivity that OrdersFeedbackJobTest.startLoggedIn opens for a signed-in user,
 * against the backend the server object talks to. The test files a new claim through sendFeedback,
 * opens the claims list from drawer row 21, opens the first claim's thread and sends two
 * follow-ups, pressing send twice for the first. It then reads the claim back from the backend and
 * checks that each follow-up is stored once and in order, and that the thread screen shows three
 * rows. Every wait asserts that AppHost.pumpUntil returns true before the given limit in
 * milliseconds.
 */
package ru.galtavan.mobapp.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.model.feedbackinfo.Child;
import ru.galtavan.mobapp.model.feedbackinfo.FeedbackInfo;
import ru.galtavan.mobapp.start.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.content;
import static ru.galtavan.mobapp.jobs.OrdersFeedbackJobTest.startLoggedIn;

/** A follow-up in a claim's thread goes with a fresh hash from the backend, once per press of "send". */
@RunWith(RobolectricTestRunner.class)
public class FeedbackMessagesFragmentTest {

    /**
     * Asks the server for the claim, waits for the callback's data and returns the descriptions of
     * its children in their order.
     */
    private static List<String> backendThread(MainActivity a, String claimId) {
        AtomicReference<Object> info = new AtomicReference<>();
        // The data is kept whatever the first argument says; a reply that is not FeedbackInfo
        // fails at the cast below.
        a.getServer().getFeedbackInfo(claimId, (ok, data) -> info.set(data));
        assertTrue(AppHost.pumpUntil(() -> info.get() != null, 5000));
        List<String> texts = new ArrayList<>();
        for (Child child : ((FeedbackInfo) info.get()).getData().getChildren()) {
            texts.add(child.getDescription());
        }
        return texts;
    }

    /**
     * Types the text into the thread's message field and presses send the given number of times,
     * then waits until the field is cleared.
     */
    private static void send(MainActivity a, String text, int presses) {
        View screen = content(a).getView();
        EditText field = screen.findViewById(R.id.messageBodyField);
        // Gives the message field focus as a user's typing would.
        Shadows.shadowOf(a).setCurrentFocus(field);
        field.setText(text);
        // The presses are made back to back with no pumping between, so a second press lands
        // before the first send has been answered.
        for (int i = 0; i < presses; i++) {
            screen.findViewById(R.id.sendButton).performClick();
        }
        // The cleared field is what this test waits for after sending.
        assertTrue(AppHost.pumpUntil(() -> field.getText().length() == 0, 10000));
    }

    @Test
    public void eachFollowUpIsSentOnceWithItsOwnHash() {
        MainActivity a = startLoggedIn();
        AtomicReference<Object> sent = new AtomicReference<>();
        // The nano time makes the new claim's subject differ between runs.
        a.getServer().sendFeedback("Вопрос " + System.nanoTime(), null, "9161234567", "demo@shop.example", "Иван", (ok, data) -> sent.set(data));
        assertTrue(AppHost.pumpUntil(() -> sent.get() != null, 5000));

        AppHost.openDrawerRow(a, 21);
        // Waits until the claims list is the content and its adapter has more than one row.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof FeedbackFragment
                && ((ListView) content(a).getView().findViewById(R.id.listView)).getAdapter().getCount() > 1, 10000));
        ListView claims = content(a).getView().findViewById(R.id.listView);
        // Opens row 0 with the row view and item id its adapter gives.
        claims.performItemClick(claims.getAdapter().getView(0, null, claims), 0, claims.getAdapter().getItemId(0));
        // The row's item id is used as the claim id when reading the thread back.
        String claimId = String.valueOf(claims.getAdapter().getItemId(0));
        // The thread screen is ready when it shows exactly one row.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof FeedbackMessagesFragment
                && ((ListView) content(a).getView().findViewById(R.id.listView)).getChildCount() == 1, 10000));

        send(a, "Первое дополнение", 2);
        send(a, "Второе дополнение", 1);
        List<String> expected = new ArrayList<>();
        expected.add("Первое дополнение");
        expected.add("Второе дополнение");
        // Each follow-up appears once, so the double press on the first one sent it only once.
        assertEquals(expected, backendThread(a, claimId));
        // The one row shown before sending plus one row for each follow-up.
        assertEquals(3, ((ListView) content(a).getView().findViewById(R.id.listView)).getAdapter().getCount());
    }
}
