/*
 * Drives the app under Robolectric from a deep link into the item card and checks where the card
 * leads: the photo preview, the downloaded instruction, the review form, the embedded video and
 * the viewed-items history. Both tests open the card through openCard. They then move between
 * screens by clicking views and polling, with AppHost.pumpUntil, the fragment that content returns
 * or the backend's state. The review test stores credentials before the launch so that the app
 * logs in while it starts; the history test stays a guest.
 */
package ru.galtavan.mobapp.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.activity.PhotoPreviewActivity;
import ru.galtavan.mobapp.fragment.InstructionFragment;
import ru.galtavan.mobapp.fragment.ItemsHistoryFragment;
import ru.galtavan.mobapp.fragment.VideoFragment;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.fragment.item.ItemPhotoPagerFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.provider.ItemsHistoryManager;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.start.AppHost;
import ru.galtavan.mobapp.ui.item.review.AddReviewFragment;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The item card and the viewed-items history, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ItemCardJobTest {

    /**
     * The fragment now in the content frame; the tests poll its class to tell which screen the app
     * has reached, so it can be null or the previous screen while a change is pending.
     */
    static Fragment content(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the app on a deep link; waits until the item card shows the backend's item. */
    static MainActivity openCard(String itemId, String name) {
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://good?id=" + itemId), MainActivity.class, 60000);
        // Both conditions are needed: the fragment can already be an ItemFragment while its
        // content view is not yet visible, and the title is checked only once it is.
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemFragment
                && a.findViewById(R.id.content).getVisibility() == View.VISIBLE, 30000));
        // The title ties the card to the expected backend item, so a wrong id fails here rather
        // than in a later step.
        assertEquals(name, ((TextView) a.findViewById(R.id.item_title_long)).getText().toString());
        return a;
    }

    @Test
    public void cardShowsPhotosAndInstructionAndTakesAReview() throws Exception {
        // Saved before the launch so the start-up login runs, and the review at the end is sent as
        // this account.
        SharedPreferencesUtils.setUserCredentials(RuntimeEnvironment.getApplication(),
                new UserCredentials("demo@shop.example", "demo12345"));
        MainActivity a = openCard("2001", "Холодильник Термика ХД-300");
        assertTrue(AppHost.pumpUntil(() -> a.getGlobals().isUserLoggedIn(), 30000));

        // a photo opens the full-screen preview with the item's photos
        ItemFragment card = (ItemFragment) content(a);
        // The photo pager is a child fragment of the card, found by scanning the card's child
        // fragments.
        ItemPhotoPagerFragment photos = null;
        for (Fragment f : card.getChildFragmentManager().getFragments()) {
            if (f instanceof ItemPhotoPagerFragment) photos = (ItemPhotoPagerFragment) f;
        }
        ViewPager pager = photos.getView().findViewById(R.id.photo_pager);
        pager.getChildAt(0).performClick();
        // Robolectric records started activities instead of running them, so the preview intent is
        // read back and checked for its target class and for a photo_count extra equal to the
        // item's number of images.
        Intent preview = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(card.getItem().getNumberOfImages(), preview.getIntExtra("photo_count", 0));

        // the instruction is downloaded from the backend and handed to the PDF view
        a.findViewById(R.id.instruction_layout).performClick();
        // FileDownloader hands its messages to the main thread with a delay: the host's clock runs
        assertTrue(AppHost.pumpUntil(() -> {
            // Each poll moves the main looper's clock 100 ms ahead, so that messages posted to the
            // main thread with a delay are delivered and the progress bar can become GONE.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return content(a) instanceof InstructionFragment
                    && content(a).getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE;
        }, 20000));
        // The fragment's link argument also yields, through
        // FileDownloadUtils.getDefaultSaveFilePath, the file the download was saved to, so its
        // bytes are read directly.
        String link = content(a).getArguments().getString("link");
        String pdf = new String(Files.readAllBytes(new File(FileDownloadUtils.getDefaultSaveFilePath(link)).toPath()),
                StandardCharsets.US_ASCII);
        // US-ASCII decoding is enough here: the check needs the %PDF signature at the start and
        // the document's own text somewhere in the file.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Article 014020, document 1 of 2"));
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemFragment, 10000));

        // a review written on the card reaches the backend
        String resume = "Тихий, " + System.nanoTime();
        a.findViewById(R.id.add_review_btn).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof AddReviewFragment, 10000));
        View form = content(a).getView();
        ((RatingBar) form.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) form.findViewById(R.id.pros_edit)).setText("Вместительный");
        ((EditText) form.findViewById(R.id.cons_edit)).setText("Тяжёлый");
        ((EditText) form.findViewById(R.id.overall_impressions_text)).setText(resume);
        // The form's send button has the same id, add_review_btn, as the card's button; after
        // sending, the app goes back to the card.
        form.findViewById(R.id.add_review_btn).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemFragment, 20000));
        // The reviews are read as the demo user from outside the app; the nanoTime suffix in the
        // resume makes the regex match only this run's review, with its fields in the order the
        // backend returns them.
        String held = AppHost.asDemoUserElsewhere("GET", "items/2001/reviews?size=1000", null);
        assertTrue(held, held.matches(".*\"mark\":4,\"date\":\"[^\"]+\",\"resume\":\"" + resume + "\",\"pros\":\"Вместительный\","
                + "\"contras\":\"Тяжёлый\",\"userInfo\":\\{\"name\":\"Иван\"},\"rating\":0,\"durationOfUsage\":\"RECENTLY\".*"));
    }

    /** A guest's smartphone card: the loyalty saving it would bring, its video; the history then lists it with its price and is cleared. */
    @Test
    public void historyListsTheOpenedItemWithItsPriceAndIsCleared() {
        // No credentials are stored here, so the card is seen by a guest.
        MainActivity a = openCard("1001", "Смартфон Норда S5 64 ГБ");
        // a guest's card shows what the loyalty programme would save: 3 % of the second price in a GREEN category
        Item item = ((ItemFragment) content(a)).getItem();
        // The expected saving is computed from the item the card holds and formatted with the same
        // PriceFormatter, so only the rule of three percent of the second price is checked, not a
        // fixed amount.
        assertEquals(PriceFormatter.getFormattedPrice(item.getSecondPrice() * 3 / 100),
                ((TextView) a.findViewById(R.id.loyalty_price)).getText().toString());
        // its video plays in an embedded player
        assertTrue(AppHost.pumpUntil(() -> a.findViewById(R.id.video_layout) != null && a.findViewById(R.id.video_layout).isShown(), 10000));
        a.findViewById(R.id.video_layout).performClick();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof VideoFragment, 5000));
        // The video fragment loads an iframe into its WebView with loadData; the WebView shadow
        // records that data for the check.
        assertTrue(Shadows.shadowOf(((VideoFragment) content(a)).getWebView()).getLastLoadData().data.startsWith("<iframe"));
        a.onBackPressed();
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemFragment, 5000));

        String price = null;
        // The price is the last visible text in the order block that ends with the rouble sign;
        // the history row must show the same text.
        for (String text : AppHost.visibleTexts(a.findViewById(R.id.order_container))) if (text.endsWith("₽")) price = text;
        // The history is written asynchronously, so the test waits until its first entry is item
        // 1001, the card just opened.
        assertTrue(AppHost.pumpUntil(() -> ItemsHistoryManager.getInstance(a).getHistory().length > 0
                && ItemsHistoryManager.getInstance(a).getHistory()[0].getId() == 1001, 10000));

        // Drawer row 20 leads to ItemsHistoryFragment, whose list adapter appears only once the
        // history is loaded.
        AppHost.openDrawerRow(a, 20);
        assertTrue(AppHost.pumpUntil(() -> content(a) instanceof ItemsHistoryFragment
                && ((ListView) a.findViewById(R.id.listView)).getAdapter() != null, 20000));
        ListView list = a.findViewById(R.id.listView);
        // The adapter builds the first row directly, with no recycled view, and its visible texts
        // must hold both the item's name and the price read from the card.
        String row = AppHost.visibleTexts(list.getAdapter().getView(0, null, list)).toString();
        assertTrue(row + " " + price, row.contains("Смартфон Норда S5 64 ГБ") && row.contains(price));

        // The action_remove menu item asks for confirmation in an AlertDialog, which the positive
        // button accepts.
        Shadows.shadowOf(a).clickMenuItem(R.id.action_remove);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pump();
        // After clearing, the empty-state view nothing is visible and the stored history has no
        // entries.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nothing).getVisibility());
        assertEquals(0, ItemsHistoryManager.getInstance(a).getHistory().length);
    }
}
