package ru.galtavan.mobapp.fragment.bookmarks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;

/**
 * Lets the user pick the bookmark list for one item of synced bookmarks: a new bookmark goes into
 * the picked list, a bookmark from a group moves there (the group it is in is not offered). The
 * choice is sent to the server, which keeps each bookmark in one list, and then applied to the
 * local lists; the screen then closes and the completion callback runs.
 */
public class ListMoveFragment extends UFragment {

    private static final String ITEM_ID_KEY = "item_id";
    private static final String GROUP_ID_KEY = "group_id";
    /**
     * Group id of an item that is not bookmarked yet.
     */
    static final int NO_GROUP = -1;

    private int mItemId;
    private int mGroupId;
    private boolean mRequestInProgress;
    private Bookmarks.OnCompleteBookmarkAdd mOnCompleteBookmarkAdd;

    /**
     * Adds the item to the bookmarks, into the list the user picks.
     */
    public static ListMoveFragment newInstance(int itemId) {
        return newInstance(itemId, NO_GROUP);
    }

    /**
     * Moves the item from the group groupId to the list the user picks.
     */
    public static ListMoveFragment newInstance(int itemId, int groupId) {
        ListMoveFragment fragment = new ListMoveFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID_KEY, itemId);
        args.putInt(GROUP_ID_KEY, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called once the server has taken the choice. Not kept when the fragment is recreated.
     */
    public void setOnCompleteBookmarkAdd(Bookmarks.OnCompleteBookmarkAdd onCompleteBookmarkAdd) {
        mOnCompleteBookmarkAdd = onCompleteBookmarkAdd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getInt(ITEM_ID_KEY);
        mGroupId = getArguments().getInt(GROUP_ID_KEY, NO_GROUP);
    }

    @Override
    public String getTitle() {
        return getString(mGroupId == NO_GROUP ? R.string.bookmark : R.string.move);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        final GroupsAdapter adapter = new GroupsAdapter(getActivity(), targetLists(getGlobals().getBookmarks(), mGroupId));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onListChosen(adapter.getItem(position)));
        return listView;
    }

    /**
     * Every list of synced bookmarks except the group the item is in; nothing for bookmarks kept
     * only on the device.
     */
    static List<BookmarksList> targetLists(Bookmarks bookmarks, int groupId) {
        List<BookmarksList> result = new ArrayList<>();
        if (!bookmarks.isSync() || ((ServerBookmarks) bookmarks).getAllLists() == null) {
            return result;
        }
        for (BookmarksList list : ((ServerBookmarks) bookmarks).getAllLists()) {
            if (list.getId() != groupId) {
                result.add(list);
            }
        }
        return result;
    }

    /**
     * Puts the item into the list toListId of the local lists: added for a new bookmark, moved out
     * of groupId otherwise.
     */
    static void applyChoice(ServerBookmarks bookmarks, int itemId, int groupId, int toListId) {
        if (groupId == NO_GROUP) {
            bookmarks.add(itemId, toListId);
        } else {
            bookmarks.moveTo(itemId, groupId, toListId);
        }
    }

    private void onListChosen(final BookmarksList list) {
        // One choice at a time: a second tap while the first is being sent is ignored.
        if (mRequestInProgress) {
            return;
        }
        mRequestInProgress = true;
        getServer().addItemsToBookmarks(list.getId(), new int[]{mItemId}, new ServerResponseHandler(ServerOpResponse.class) {
            @Override
            protected void onSuccess(Object response) {
                mRequestInProgress = false;
                applyChoice((ServerBookmarks) getGlobals().getBookmarks(), mItemId, mGroupId, list.getId());
                if (mOnCompleteBookmarkAdd != null) {
                    mOnCompleteBookmarkAdd.onComplete();
                }
                if (!isResumed()) {
                    return;
                }
                if (mGroupId == NO_GROUP) {
                    Toast.makeText(getActivity(), R.string.added_in_bookmarks, Toast.LENGTH_SHORT).show();
                }
                mFragmentHelper.closeCurrentFragment();
            }

            @Override
            protected void onErrorOrWrongData(boolean result, Object data) {
                super.onErrorOrWrongData(result, data);
                mRequestInProgress = false;
            }
        });
    }
}
