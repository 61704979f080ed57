/*
 * Shows one bookmark group: group 0 is the top level, any other id comes from the arguments. Its
 * items fill a RecyclerView through BookmarksAdapter, and sub-groups, when the presenter sends
 * them, fill a ListView through GroupsAdapter. BookmarksPresenter is built with the group id and
 * decides what appears. It calls back through the BookmarksView methods here, such as
 * showBookmarksList, loadingBookmarks, showBookmarksIsEmpty, setGroups and the dialog builders,
 * and this fragment passes button, list and dialog clicks back to it. As the row menu listener it
 * handles move and delete. A delete drops the row first, then updates either the server-synced or
 * the local bookmarks.
 */
package ru.galtavan.mobapp.fragment.bookmarks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.base.BaseUpdatablePresenterFragment;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.bookmarks.ServerBookmarks;
import ru.galtavan.mobapp.contextmenu.BookmarksItemMenuFactory;
import ru.galtavan.mobapp.fragment.bookmarks.FAB.BookmarksFABFragment;
import ru.galtavan.mobapp.model.BookmarksList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.util.ToastUtils;

public class BookmarksFragment extends BaseUpdatablePresenterFragment<BookmarksPresenter> implements BookmarksItemMenuFactory.BookmarksContextMenuListener, BookmarksView {

    /**
     * Both adapters are created lazily by the presenter callbacks setGroups and showBookmarksList,
     * so either may still be null when onCreateView attaches it; those callbacks attach them
     * again.
     */
    private GroupsAdapter mGroupsAdapter;
    private BookmarksAdapter mBookmarksAdapter;
    /**
     * Both listeners are the host activity itself, cast in onAttach.
     */
    protected Basket.BasketChangeListener mBasketChangeListener;
    protected Bookmarks.BookmarkProvider mBookmarkProvider;
    /**
     * Set from the arguments in getPresenterInstance, defaulting to 0; group 0 changes the
     * add-to-cart message and the rule for hiding the remove icon.
     */
    private int mGroupId;

    ViewGroup mContentView;
    View mEmptyView, mBookmarksContent, mGroupsContentView;
    private View mProgressBar;
    BookmarksScrollView mRootScrollView;
    RecyclerView mBookmarksRecyclerView;
    FloatingActionButton mFabView;
    ListView mGroupsRecycler;

    /**
     * Assigned in onCreateOptionsMenu and hidden whenever this group turns out to be empty.
     */
    MenuItem removeIcon;
    /**
     * Most recent dialog, held weakly; the create-group show and click handlers read it back
     * through this field.
     */
    WeakReference<AlertDialog> alert;

    private static final String LIST_ID_KEY = "list";

    /**
     * Without a list id argument the fragment shows group 0.
     */
    public static BookmarksFragment getInstance(String title) {
        BookmarksFragment fragment = new BookmarksFragment();
        fragment.setArguments(title, new Bundle());
        return fragment;
    }

    public static BookmarksFragment getInstance(String title, int listId) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_ID_KEY, listId);
        fragment.setArguments(title, args);
        return fragment;
    }

    @Override
    protected void onInvalidateData() {
        // Only server-synced bookmarks are reloaded; the cast depends on a synced bookmarks object
        // being a ServerBookmarks.
        if(getGlobals().getBookmarks().isSync()) {
            ServerBookmarks bookmarks = (ServerBookmarks) getGlobals().getBookmarks();
            if(mBookmarksAdapter != null) {
                mBookmarksAdapter.setItems(bookmarks.getItems());
                mBookmarksAdapter.notifyDataSetChanged();
            }
            if(mGroupsAdapter != null) {
                mGroupsAdapter.setLists(bookmarks.getLists());
                mGroupsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each cast is checked separately, so the exception names the interface the activity
        // lacks.
        try {
            mBasketChangeListener = (Basket.BasketChangeListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + " must implement Basket.BasketChangeListener");
        }
        try {
            mBookmarkProvider = (Bookmarks.BookmarkProvider) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                         + " must implement Bookmarks.BookmarkProvider");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and removeIcon stays null.
        setHasOptionsMenu(true);
    }

    @Override
    protected BookmarksPresenter getPresenterInstance() {
        // The group id is read here, before the presenter is built, so the presenter and every
        // later callback see the same mGroupId.
        mGroupId = getArguments().getInt(LIST_ID_KEY, 0);
        return new BookmarksPresenter(getGlobals(), getServer(), this, mGroupId);
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Favorites");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) inflater.inflate(R.layout.f_bookmarks, container, false);
        mRootScrollView = mContentView.findViewById(R.id.scroll_view);
        mBookmarksRecyclerView = mContentView.findViewById(R.id.bookmarks_list);
        mFabView = mContentView.findViewById(R.id.floatActionButton);
        mEmptyView = mContentView.findViewById(R.id.empty_text_field);
        mProgressBar = mContentView.findViewById(R.id.progress_bar);
        mGroupsContentView = mContentView.findViewById(R.id.lists_content);
        mBookmarksContent = mContentView.findViewById(R.id.bookmarks_content);

        mFabView.setOnClickListener((View v) -> {
            getPresenter().addBookmarksItemsToCart();
        });

        mContentView.findViewById(R.id.add_list).setOnClickListener((View v) -> {
            getPresenter().onCreateGroup();
        });

        mGroupsRecycler = mContentView.findViewById(R.id.lists_list);
        // This may attach a null adapter on first creation; setGroups attaches the real one.
        mGroupsRecycler.setAdapter(mGroupsAdapter);
        mGroupsRecycler.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            getPresenter().onGroupClick(position);
        });

        // Nested scrolling is off so the list moves with the enclosing BookmarksScrollView instead
        // of scrolling on its own.
        mBookmarksRecyclerView.setNestedScrollingEnabled(false);
        mBookmarksRecyclerView.setHasFixedSize(false);
        mBookmarksRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // This animator plays the row removal triggered by BookmarksAdapter.deleteItem.
        mBookmarksRecyclerView.setItemAnimator(new FadeInLeftAnimator());
        mBookmarksRecyclerView.setAdapter(mBookmarksAdapter);

        return mContentView;
    }

    @Override
    public void onMoveItem(Item item) {
        // The move screen gets the item id and the current group as the source list.
        addNewFragment(ListMoveFragment.newInstance(item.getId(), mGroupId));
    }

    @Override
    public void onDeleteItem(Item item) {
        if(mBookmarksAdapter == null) {
            return;
        }
        // The row leaves the adapter before any storage call, so the list changes at once whatever
        // the later result.
        int pos = mBookmarksAdapter.indexOf(item);
        mBookmarksAdapter.deleteItem(pos);
        final Bookmarks bookmarks = getGlobals().getBookmarks();
        if(getGlobals().getBookmarks().isEmpty(mGroupId)) {
            showBookmarksIsEmpty();
        }
        // Synced bookmarks drop the item from the in-memory group immediately and then ask the
        // server. The icon update and, when the server succeeds, the toast come in the callback,
        // and only while the fragment is resumed.
        if(bookmarks.isSync()) {
            ((ServerBookmarks)getGlobals().getBookmarks()).deleteItem(mGroupId, item.getId());
            // The in-memory delete above may have emptied the group, so the content is swapped for
            // the empty text before the server answers.
            if(bookmarks.isEmpty(mGroupId)) {
                mContentView.findViewById(R.id.bookmarks_content).setVisibility(View.GONE);
                mContentView.findViewById(R.id.empty_text_field).setVisibility(View.VISIBLE);
            }
            getServer().deleteItemFromBookmarks(item.getId(), (result, response) -> {
                if(isResumed()) {
                    if(getGlobals().getBookmarks().isEmpty(mGroupId)) {
                        removeIcon.setVisible(false);
                    }
                    // Server errors also arrive with result true, as a ServerError.
                    if(result && response instanceof ServerOpResponse) {
                        Toast.makeText(getActivity(), R.string.item_deleted_succesfull, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtils.showBookmarksUpdateError(getActivity());
                    }
                }
            });
        }
        else {
            // For local bookmarks removal is asynchronous: on completion the icon is hidden if
            // this group is empty, the content swaps to the empty text only when no bookmarks at
            // all remain, and the navigation menu is refreshed once more; onException does
            // nothing.
            bookmarks.remove(item, new AsyncTaskListener<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    if(getGlobals().getBookmarks().isEmpty(mGroupId)) {
                        removeIcon.setVisible(false);
                    }
                    if(bookmarks.isEmpty()) {
                        mContentView.findViewById(R.id.bookmarks_content).setVisibility(View.GONE);
                        mContentView.findViewById(R.id.empty_text_field).setVisibility(View.VISIBLE);
                    }
                    getGlobals().getMainActivity().updateNavigationMenu();
                }

                @Override
                public void onException(Exception exception) {
                }
            });
        }
        // Runs for both branches right after the local change, before any asynchronous result.
        getGlobals().getMainActivity().updateNavigationMenu();
    }

    @Override
    public void showAddToBasketDialog(DialogInterface.OnClickListener positiveClick) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        alertBuilder.setTitle(R.string.add_into_basket)
                .setMessage(mGroupId == 0 ? getString(R.string.add_basket_mesage_root) : getString(R.string.add_basket_message).replace("{title}", getTitle()))
                .setPositiveButton(R.string.add, positiveClick)
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss());

        alert = new WeakReference<>(alertBuilder.create());
        alert.get().show();
    }

    @Override
    public void showCreateGroupDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        // The positive listener is installed in the show listener instead of the builder, because
        // a builder listener closes the dialog on every click and the empty-name error could not
        // stay visible.
        alertBuilder.setTitle(R.string.create_list)
                .setView(R.layout.v_create_list_alert)
                .setPositiveButton(R.string.add, null)
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss());

        alert = new WeakReference<>(alertBuilder.create());
        alert.get().setOnShowListener((DialogInterface dialog) -> {
            Button button = alert.get().getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener((View v) -> {
                EditText input = (EditText) alert.get().findViewById(R.id.name);
                // With an empty name the field shows an error and the dialog stays open; only a
                // non-empty name reaches the presenter.
                if (TextUtils.isEmpty(input.getText())) {
                    input.setError(getString(R.string.error_empty_list));
                    return;
                }
                getPresenter().createGroup(input.getText().toString());
                dialog.dismiss();
            });
        });
        alert.get().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.bookmarks_menu, menu);

        removeIcon = menu.findItem(R.id.action_remove);
        // Hidden here only for group 0 when it is empty at menu creation; other groups keep the
        // icon until a delete or showBookmarksIsEmpty hides it.
        if(mGroupId == 0 && getGlobals().getBookmarks().isEmpty(0)) removeIcon.setVisible(false);
    }

    @Override
    public void showBookmarksIsEmpty() {
        mBookmarksContent.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mFabView.setVisibility(View.GONE);
        // removeIcon is still null if the presenter reports emptiness before the options menu is
        // created.
        if(removeIcon != null) {
            removeIcon.setVisible(false);
        }
    }

    @Override
    public void setGroups(List<BookmarksList> groups) {
        // The first call creates the adapter, later calls reuse it with the new groups.
        if(mGroupsAdapter == null) {
            mGroupsAdapter = new GroupsAdapter(getContext(), groups);
        }
        else {
            mGroupsAdapter.setLists(groups);
        }
        // Attached again because onCreateView may have attached a null adapter.
        mGroupsRecycler.setAdapter(mGroupsAdapter);
        mGroupsRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCleaningRootDialog(DialogInterface.OnClickListener positiveClick) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        alertBuilder.setTitle(R.string.delete_list)
                .setMessage(R.string.delete_list_from_root)
                .setPositiveButton(R.string.delete, positiveClick)
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss());
        alert = new WeakReference<>(alertBuilder.create());
        alert.get().show();
    }

    @Override
    public void showDeleteGroupDialog(int groupId, DialogInterface.OnClickListener positiveClick) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        alertBuilder.setTitle(R.string.delete)
                .setMessage(getResources().getString(R.string.delete_list_with_items).replace("{title}", getTitle()))
                .setPositiveButton(R.string.delete, positiveClick)
                .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss());
        alert = new WeakReference<>(alertBuilder.create());
        alert.get().show();
    }

    @Override
    public void groupDeleted() {
        // The toast is made on the main activity so it still shows after this screen closes; going
        // back happens only while resumed.
        Toast t = Toast.makeText(getGlobals().getMainActivity(), getString(R.string.deleted_list_with_items).replace("{title}", getTitle()), Toast.LENGTH_LONG);
        t.show();
        if(isResumed()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void hideGroups() {
        mGroupsContentView.setVisibility(View.GONE);
    }

    @Override
    public void onGroupCreated(String groupName) {
        if(mGroupsAdapter == null) return;
        // Reads the groups from ServerBookmarks, so it is used only with synced bookmarks.
        mGroupsAdapter.setLists(((ServerBookmarks)getGlobals().getBookmarks()).getLists());
        Toast.makeText(getContext(), new StringBuilder("Список закладок «").append(groupName).append("» добавлен"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void openGroup(BookmarksList list) {
        // Each sub-group opens as a new instance of this fragment, with the group name as title
        // and its id as the list argument.
        getMainActivity().addNewFragment(BookmarksFragment.getInstance(list.getName(), list.getId()));
    }

    @Override
    public void showFABFragment(ArrayList<Item> items) {
        String title = getContext().getString(R.string.fab_fragment_title);
        // The add-to-cart screen receives the current group and the items the presenter passes in.
        getMainActivity().addNewFragment(BookmarksFABFragment.getInstance(title, mGroupId, items));
    }

    @Override
    public void showBookmarksList(List<Item> items) {
        // Same lazy pattern as setGroups: create once, then only replace the list.
        if(mBookmarksAdapter == null) {
            mBookmarksAdapter = new BookmarksAdapter(getContext(), items, getImageLoader(), getGlobals(),this);
        }
        else {
            mBookmarksAdapter.setItems(items);
            mBookmarksAdapter.notifyDataSetChanged();
        }
        // Attached again for the same reason as in setGroups; then the list is shown and the empty
        // text and progress bar are hidden.
        mBookmarksRecyclerView.setAdapter(mBookmarksAdapter);
        mBookmarksContent.setVisibility(View.VISIBLE);
        mBookmarksRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mFabView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void loadingBookmarks() {
        mBookmarksRecyclerView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mFabView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebinds all rows from the list the adapter already holds.
     */
    public void updateList() {
        if(mBookmarksAdapter != null)
            mBookmarksAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open row popup so it does not stay on screen after the fragment stops.
        if(mBookmarksAdapter != null) mBookmarksAdapter.onStop();
    }
}
