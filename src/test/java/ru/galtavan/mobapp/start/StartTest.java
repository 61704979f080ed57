/*
 * Launches MainActivity under Robolectric and polls until its main screen holds backend data.
 * mainScreenShown is the shared readiness check, and StartApp polls the same method before it
 * prints the screen's texts and takes its screenshot.
 */
package ru.galtavan.mobapp.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.MainFragment;

import static org.junit.Assert.assertTrue;

/** Starts the app as the README's start command does and checks the main screen's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Banners and popular categories from the backend are on MainActivity's main screen. */
    static boolean mainScreenShown(Activity activity) {
        // The cast requires a MainActivity. The content frame must already hold MainFragment; any
        // other fragment there makes the poll return false and keep waiting.
        if (!(((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof MainFragment)) {
            return false;
        }
        // Lookups run only once MainFragment is in place, so both views belong to the main screen.
        View advert = activity.findViewById(R.id.advert);
        RecyclerView categories = activity.findViewById(R.id.categories_recycler);
        // Both lists must be non-empty: the advert pager needs an adapter with at least one page
        // and the categories list at least one item, so an empty backend answer keeps this false.
        return advert instanceof ViewPager && ((ViewPager) advert).getAdapter() != null
                && ((ViewPager) advert).getAdapter().getCount() > 0
                && categories != null && categories.getAdapter() != null
                && categories.getAdapter().getItemCount() > 0;
    }

    @Test
    public void launcherOpensTheMainScreenWithBackendData() {
        Activity activity = AppHost.launch(null, MainActivity.class, 60000);
        // pumpUntil's result is asserted, so a main screen that never fills within the 30000 limit
        // fails the test instead of passing silently.
        assertTrue(AppHost.pumpUntil(() -> mainScreenShown(activity), 30000));
    }
}
