package ru.galtavan.mobapp.jobs;

import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.RemoteBasketService;
import ru.galtavan.mobapp.fragment.basketlist.BasketListFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BasketJobTest {

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v) && v.isShown()) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }
    static void dump(MainActivity a, String tag) {
        System.out.println("EXPLORE " + tag + " cur=" + a.getCurrentFragment() + " top=" + a.getCurrentTopFragment());
        for (Fragment f : a.getSupportFragmentManager().getFragments()) System.out.println("EXPLORE   f " + f + " vis=" + f.isVisible());
        System.out.println("EXPLORE   texts " + AppHost.visibleTexts(a.getWindow().getDecorView()));
    }

    @Test
    public void explore() throws Exception {
        MainActivity a = (MainActivity) AppHost.launch(Uri.parse("galtavan://category?id=210"), MainActivity.class, 60000);
        AppHost.pumpUntil(() -> a.findViewById(R.id.purchase_layout) != null && a.findViewById(R.id.purchase_layout).isShown(), 30000);
        ListView items = a.findViewById(R.id.item_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            View row = items.getChildAt(i);
            Object o = items.getAdapter().getItem(items.getFirstVisiblePosition() + i);
            if (o instanceof Item && (((Item) o).getId() == 2101 || ((Item) o).getId() == 2103)) row.findViewById(R.id.purchase_layout).performClick();
        }
        AppHost.pumpUntil(() -> a.getGlobals().getBasket().getTotalAmount() == 2, 20000);
        AppHost.openDrawerRow(a, 4);
        AppHost.pumpUntil(() -> a.getCurrentFragment() instanceof BasketListFragment, 10000);
        a.findViewById(R.id.pay).performClick();
        AppHost.pump();
        dump(a, "after pay");
        DialogFragment auth = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) auth = (DialogFragment) f;
        ListView choices = find(auth.getDialog().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        AppHost.pumpUntil(() -> false, 5000);
        dump(a, "after guest");
        ListView shops = null;
        shops = (ListView) a.getCurrentFragment().getView();
        System.out.println("EXPLORE shops " + shops + " count " + (shops == null ? -1 : shops.getAdapter().getCount()));
        for (int i = 0; shops != null && i < shops.getAdapter().getCount(); i++) System.out.println("EXPLORE row " + i + " type " + shops.getAdapter().getItemViewType(i) + " " + shops.getAdapter().getItem(i));
        int p = -1;
        for (int i = 0; shops != null && i < shops.getAdapter().getCount() && p < 0; i++) if (shops.getAdapter().getItemViewType(i) == 4 && ((ru.galtavan.mobapp.bl.ShopLocation) shops.getAdapter().getItem(i)).getShop().getId() == 4) p = i;
        shops.performItemClick(null, p, 0);
        AppHost.pumpUntil(() -> false, 3000);
        dump(a, "after shop");
        DialogFragment dd = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) dd = (DialogFragment) f;
        System.out.println("EXPLORE dd " + dd);
        dd.getDialog().findViewById(R.id.order_change).performClick();
        AppHost.pumpUntil(() -> false, 3000);
        dump(a, "after change");
        ListView bl = a.findViewById(R.id.basket_list);
        for (int i = 0; i < bl.getAdapter().getCount(); i++) System.out.println("EXPLORE brow " + i + " type " + bl.getAdapter().getItemViewType(i));
        bl.getAdapter().getView(bl.getAdapter().getCount() - 1, null, bl).findViewById(R.id.prorogue).performClick();
        AppHost.pump();
        android.app.Dialog pd = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) pd.findViewById(R.id.in_bookmarks)).setChecked(true);
        ((android.support.v7.app.AlertDialog) pd).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.pumpUntil(() -> false, 3000);
        dump(a, "after prorogue");
        System.out.println("EXPLORE basket " + a.getGlobals().getBasket().getContents().keySet() + " bookmarks " + a.getGlobals().getBookmarks().size() + " prorogue " + a.isProrogue());
        for (int i = 0; i < bl.getAdapter().getCount(); i++) System.out.println("EXPLORE brow " + i + " type " + bl.getAdapter().getItemViewType(i));
        System.out.println("EXPLORE pay enabled " + a.findViewById(R.id.pay).isEnabled());
    }
}
