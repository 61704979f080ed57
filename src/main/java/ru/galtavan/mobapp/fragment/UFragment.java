/*
 * Base fragment for the app's screens. It captures the host activity and the application in
 * onAttach, builds an options menu from getMenuResourceId and the optional getMenuHelpers list,
 * and pushes a title into the action bar on every resume. Subclasses override the hooks
 * getMenuResourceId, getMenuHelpers, onFirstCreate and getTitle. The title travels in the
 * arguments bundle under TITLE_ARG_NAME. setActionBarTitle, updateTitle, getGlobals, getServer and
 * getImageLoader read fields that are set only in onAttach, so they must not be called before it
 * runs.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;

import ru.galtavan.mobapp.GlobalServices;
import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.server.NetworkAvailableListener;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.DialogManager;
import ru.galtavan.mobapp.view.menu.MenuHelper;

public abstract class UFragment extends Fragment implements ActionbarTitleProvider, NetworkAvailableListener {
    public String mTag;
    /**
     * Bundle key for the title: setArguments(String, Bundle) writes it, and getTitle and
     * setActionBarTitle read it.
     */
    protected static final String TITLE_ARG_NAME = "__action_bar_title";
    private Application mApplication;
    protected FragmentHelper mFragmentHelper;
    private MainActivity mActivity;
    protected Menu mMenu;
    protected int mLastSelectedCityId;
    /**
     * Cleared in onActivityCreated and in onDestroy; subclasses set it through
     * setIsViewConfigured, so it stays true only for the view that currently exists.
     */
    private boolean mIsViewConfigured;
    /**
     * Sentinel meaning "no options menu"; any other value from getMenuResourceId is inflated as a
     * menu resource.
     */
    protected static final int NO_MENU = -1;
    SearchView searchView;

    public String getFragmentTag() {
        return mTag;
    }

    public void setFragmentTag(String mTag) {
        this.mTag = mTag;
    }

    public MainActivity getMainActivity(){
        return mActivity;
    };

    @Override
    public void onNetworkChangeAvailable(boolean isAvailable) {
    }

    private void initMenu() {
        // The fragment only asks for an options menu when a subclass declares a menu resource, so
        // the framework calls onCreateOptionsMenu only for those fragments.
        if (getMenuResourceId() != NO_MENU) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Hook called from onCreate only when there is no saved state, so work placed here runs on the
     * first creation and not on recreation.
     */
    protected void onFirstCreate() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getMenuResourceId() != UFragment.NO_MENU) {
            inflater.inflate(getMenuResourceId(), menu);
            // The inflated menu is kept so that getMenu can hand it out later.
            mMenu = menu;
            if (getMenuHelpers() != null) {
                for (MenuHelper helper : getMenuHelpers()) {
                    helper.init(menu);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Helpers run init again on every prepare pass, not only at creation; getMenuHelpers is
        // asked again each time.
        if (getMenuHelpers() != null) {
            for (MenuHelper helper : getMenuHelpers()) {
                helper.init(menu);
            }
        }
    }

    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public String getTitle() {
        // Returns null when no arguments were set.
        return getArguments() != null ? getArguments().getString(TITLE_ARG_NAME) : null;
    }

    public List<MenuHelper> getMenuHelpers() {
        return null;
    }

    public int getMenuResourceId() {
        return NO_MENU;
    }

    /**
     * args must be non-null; the title is written into it before the bundle is installed as the
     * fragment's arguments.
     */
    public void setArguments(String title, Bundle args) {
        args.putString(TITLE_ARG_NAME, title);
        setArguments(args);
    }

    public UFragment() {
        super();
    }

    /**
     * Sets the width to a fraction of the screen width: with widthPixels 1080 and val 0.5 the
     * width becomes 540. The fragment must be attached, and the view must already have layout
     * params.
     */
    protected void setViewWidthFromScreenWidth(final ViewGroup view, double val) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.width = (int) (metrics.widthPixels * val);
        view.setLayoutParams(params);
    }

    /**
     * The height is also derived from the screen width: val 0.75 on a 1080-pixel-wide screen gives
     * a height of 810.
     */
    protected void setViewHeightFromScreenWidth(final ViewGroup view, double val) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        params.height = (int) (metrics.widthPixels * val);
        view.setLayoutParams(params);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application is kept so that getGlobals, getServer and getImageLoader can reach
        // GlobalServices.
        this.mApplication = getActivity().getApplication();

        // The host must be both a FragmentHelper and a MainActivity. If either cast fails, a
        // ClassCastException is thrown whose message names only FragmentHelper.
        try {
            mFragmentHelper = (FragmentHelper) activity;
            mActivity = (MainActivity) activity;
        } catch (ClassCastException e) {
            throwStdImplementationError(activity, FragmentHelper.class.getName());
        }
    }

    protected void throwStdImplementationError(Activity activity, String fragmentName) {
        throw new ClassCastException(activity.toString() + " must implement " + fragmentName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribers learn which fragment instance has just resumed.
        EventBus.getDefault().post(new MiscEvents.OnFragmentResumeEvent(this));
        setActionBarTitle();
    }

    public void setActionBarTitle() {
        String title;
        Bundle args = getArguments();
        // The base getTitle already returns the argument, so the first branch only matters when a
        // subclass getTitle returns null; the stored argument then serves as a fallback. A
        // subclass that returns its own string, like VideoFragment, wins over the argument.
        if (getTitle() == null && args != null && args.getString(TITLE_ARG_NAME) != null) {
            title = args.getString(TITLE_ARG_NAME);
        } else {
            title = getTitle();
        }

        // With no title from either source, the action bar keeps whatever title it had.
        if (title != null) {
            mFragmentHelper.setActionBarTitle(title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each time the activity is created the flag is reset, so a subclass configures the new
        // view again.
        setIsViewConfigured(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMenu();

        if (savedInstanceState == null) {
            onFirstCreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsViewConfigured = false;
    }

    protected void setIsViewConfigured(boolean configured) {
        this.mIsViewConfigured = configured;
    }

    protected boolean isViewConfigured() {
        return this.mIsViewConfigured;
    }

    public int getLastSelectedCityId() {
        return mLastSelectedCityId;
    }

    public void setLastSelectedCityId(int id) {
        mLastSelectedCityId = id;
    }

    public GlobalState getGlobals() {
        // The Application must implement GlobalServices, or this cast throws; the same holds for
        // the two getters below.
        return ((GlobalServices) mApplication).getGlobalState();
    }

    public Server getServer() {
        return ((GlobalServices) mApplication).getServer();
    }

    public ImageLoader getImageLoader() {
        return ((GlobalServices) mApplication).getImageLoader();
    }

    public void addNewFragment(Fragment fragment) {
        // Only a MainActivity host can add fragments; with any other host, or none, the call does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addNewFragment(fragment);
        }
    }

    public DialogManager getDialogManager() {
        // Returns null when the fragment has no activity; otherwise the host is cast to
        // MainActivity.
        if (getActivity() != null) {
            return ((MainActivity) getActivity()).getDialogManager();
        }
        return null;
    }

    public void updateTitle(String newTitle) {
        // A null title leaves the action bar unchanged.
        if (newTitle != null) {
            mFragmentHelper.setActionBarTitle(newTitle);
        }
    }
}
