package ru.galtavan.mobapp.view.menu;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import ru.galtavan.mobapp.R;

public class SearchHelper implements MenuHelper {

    private static SearchHelper instance;
    static FragmentActivity mActivity;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private Listener mListener;

    /**
     * The first call creates the instance; every call makes its activity the one searches go to,
     * so a recreated activity replaces the destroyed one. The activity must implement Listener,
     * or the cast throws ClassCastException.
     */
    public static SearchHelper getInstance(Activity active) {
        if (instance == null) {
            instance = new SearchHelper();
        }
        mActivity = (FragmentActivity) active;
        instance.setListener((Listener) active);
        return instance;
    }

    private SearchHelper() {
    }

    @Override
    public void init(Menu menu) {
        // The menu must contain an action_search item whose action view is a support SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (mListener != null) {
                    mListener.onSearchRequest(s);
                }
                // Returning false leaves the default submit handling to the SearchView after the
                // listener is told.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

    }

    public interface Listener {
        void onSearchRequest(String query);
    }
}
