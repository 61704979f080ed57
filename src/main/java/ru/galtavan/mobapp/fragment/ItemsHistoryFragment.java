/*
 * Lists previously viewed items and offers a dialog to clear them. On an IO thread, onViewCreated
 * reads the stored history and fetches current data for those ids from the server. It puts the
 * results back into stored order, copies each entry's category fields, and delivers the list, or
 * null for an empty history, to ItemsSubscriber on the main thread. The subscriber fills the list
 * or shows the empty text, and shows or hides the clear icon found in onCreateOptionsMenu.
 * Clearing wipes the stored history, empties the list and refreshes the navigation menu.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.provider.ItemsHistoryManager;
import ru.galtavan.mobapp.ui.catalog.Level3Adapter;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the history of viewed items
 */
public class ItemsHistoryFragment extends UFragment {
    ListView mListView;

    private TextView mNothing;
    private MenuItem clearIcon;
    private ProgressBar mProggress;

    public static Fragment newInstance() {
        return new ItemsHistoryFragment();
    }

    public ItemsHistoryFragment() {
    }


    @Override
    public String getTitle() {
        return getString(R.string.items_history);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_history_list, container, false);
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mNothing = (TextView) rootView.findViewById(R.id.nothing);
        mProggress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the block throws, retry(3) re-runs all of it, server call included, up to three more
        // times before onError is reached.
        Observable.<ItemList>create(subscriber -> {
            // The block runs on the IO scheduler, so both the history read and the blocking server
            // call stay off the main thread.
            Item[] items = ItemsHistoryManager.getInstance(getContext()).getHistory();
            if (items != null && items.length != 0) {
                int[] ids = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    ids[i] = items[i].getId();
                }
                ItemList itemsNew = (ItemList) getServer().getItemInfoSync(ids).object;

                //reorder by last view
                for (int i = 0; i < itemsNew.size(); i++) {
                    // This puts the server results into the stored order. At each index i, if the
                    // item there differs from the i-th stored id, the later item with that id is
                    // swapped in. For stored ids 5,3,8 and server order 3,5,8, index 0 swaps 3 and
                    // 5, giving 5,3,8. If no later item matches, position i is left as it is.
                    if (itemsNew.get(i).getId() != ids[i]) {
                        for (int j = i + 1; j < itemsNew.size(); j++) {
                            if (itemsNew.get(j).getId() == ids[i]) {
                                Collections.swap(itemsNew, i, j);
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < itemsNew.size(); i++) {
                    // Copies category data from the stored history entry with the same id.
                    for (Item stored : items) {
                        // The break keeps the first stored entry with a matching id.
                        if (stored.getId() == itemsNew.get(i).getId()) {
                            itemsNew.get(i).setCategoryId(stored.getCategoryId());
                            itemsNew.get(i).setCategoryName(stored.getCategoryName());
                            break;
                        }
                    }
                }
                subscriber.onNext(itemsNew);
            } else subscriber.onNext(null);
        }).retry(3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ItemsSubscriber());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // clearIcon is assigned only here. Both the subscriber and the clear dialog change its
        // visibility.
        clearIcon = menu.findItem(R.id.action_remove);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_remove:
                showClearingDialog();
                return true;
            default:
                return false;
        }

    }

    private void showClearingDialog() {
        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                .setTitle(R.string.do_clear_history)
                .setPositiveButton(R.string.clear, (dialog, which) -> {
                    // The stored history is cleared first. Then the list, the empty text, the menu
                    // icon and the navigation menu are reset to match.
                    ItemsHistoryManager.getInstance(getContext()).clearHistory();
                    mListView.setAdapter(null);
                    getMainActivity().updateNavigationMenu();
                    mNothing.setVisibility(View.VISIBLE);
                    clearIcon.setVisible(false);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.history_menu;
    }

    private class ItemsSubscriber extends Subscriber<ItemList> {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // Once the retries are used up, the error is logged and the empty state is shown.
            e.printStackTrace();
            // Both callbacks return early when the fragment is no longer attached, since the
            // result can arrive after it has left its activity.
            if (getActivity() == null) return;
            mProggress.setVisibility(View.GONE);
            mListView.setAdapter(null);
            mNothing.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNext(ItemList itemlist) {
            if (getActivity() == null) return;
            mProggress.setVisibility(View.GONE);
            // A null list means the stored history was empty.
            if (itemlist == null) {
                mListView.setAdapter(null);
                mNothing.setVisibility(View.VISIBLE);
                clearIcon.setVisible(false);
            } else {
                Utils.tagScreen(getActivity(), Screens.ViewedProducts.from(itemlist));

                mListView.setAdapter(new Level3Adapter(getContext(), getGlobals(), itemlist, new ArrayList<>(), getImageLoader()));

                mListView.setOnItemClickListener((parent, view1, position, id) -> {
                    // Only item rows open ItemFragment, passing the row id narrowed to int.
                    if (parent.getAdapter().getItemViewType(position) == Level3Adapter.VIEW_ITEM_TYPE) {
                        getMainActivity().addNewFragment(ItemFragment.newInstance((int) id));
                    }
                });
                mListView.setVisibility(View.VISIBLE);
                mNothing.setVisibility(View.GONE);
                clearIcon.setVisible(true);
            }
        }
    }
}
