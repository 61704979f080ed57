/*
 * Shows one bookmark group: its name as a header and its items in a vertical RecyclerView backed
 * by BookmarksFABAdapter. The group id and items come from the bundle built by getInstance and are
 * read in onCreate. onCreateView builds the views, and onResume creates the adapter or redraws it.
 * The fragment stays on the default EventBus from onCreate to onDestroy and redraws when basket
 * results arrive, so cart icons follow the basket.
 */
package ru.galtavan.mobapp.fragment.bookmarks.FAB;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Item;

public class BookmarksFABFragment extends UDataServiceFragment implements UBasketSummaryContainer {
    private final static String LIST_ID_KEY = "list_id";
    private final static String ITEMS_KEY = "items";
    private int mGroupId;
    BookmarksFABAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<Item> mItems;

    View contentView;

    public static BookmarksFABFragment getInstance(String groupName, int id, ArrayList<Item> items) {
        BookmarksFABFragment fragment = new BookmarksFABFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_ID_KEY, id);
        fragment.setArguments(groupName, args);
        args.putParcelableArrayList(ITEMS_KEY, items);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupId = getArguments().getInt(LIST_ID_KEY, 0);
        mItems = getArguments().getParcelableArrayList(ITEMS_KEY);
        // Registered for the whole lifecycle; the matching unregister in onDestroy keeps the
        // default bus from holding this fragment afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is built once, with no context-menu listener. Later resumes only redraw,
        // catching basket changes whose events arrived while paused and were ignored below.
        if (adapter == null)
            adapter = new BookmarksFABAdapter(getContext(), mItems, getImageLoader(), getGlobals(), null);
        else
            adapter.notifyDataSetChanged();
        // Set on every resume because a rebuilt view has a new RecyclerView, while the adapter
        // instance is kept.
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.bookmarks_fab_layout, container, false);
        TextView groupName = (TextView) contentView.findViewById(R.id.group_name);
        groupName.setText(getGlobals().getBookmarks().groupName(mGroupId));
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(false);
        // With nested scrolling off, the list does not send nested scroll events to an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        return contentView;
    }

    @Override
    public void setAdditionalBottomPadding() {
        // Pads the bottom by the basket summary height so the last row is not hidden under that
        // bar; contentView must already exist.
        contentView.setPadding(
                contentView.getPaddingLeft(),
                contentView.getPaddingTop(),
                contentView.getPaddingRight(),
                getResources().getDimensionPixelSize(R.dimen.basket_summary_height));
    }

    @Override
    public void removeAdditionalBottomPadding() {
        contentView.setPadding(
                contentView.getPaddingLeft(),
                contentView.getPaddingTop(),
                contentView.getPaddingRight(),
                0);
    }

    /**
     * Redraws only while resumed; anything missed while paused is caught by onResume.
     */
    public void onEventMainThread(BasketEvents.AddedEvent event) {
        if (isResumed() && adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(BasketEvents.RemovedEvent event) {
        if (isResumed() && adapter != null)
            adapter.notifyDataSetChanged();
    }
}
