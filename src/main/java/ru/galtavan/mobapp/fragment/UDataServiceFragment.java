/*
 * Fragment base that tracks whether its data is loaded or loading, and whether the server's
 * selected city changed since the fragment last looked. The stored city id is set on attach and
 * refreshed by onDataLoad and the change check. Subclasses override requestData to fetch.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;

public abstract class UDataServiceFragment extends UFragment {
    private boolean mIsDataLoaded;
    private boolean mIsLoadInProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mLastSelectedCityId = getServer().getLastSelectedCityId();
    }

    @Override
    public void setActionBarTitle() {
        super.setActionBarTitle();
    }

    protected void requestData() {};
    public void setIsLoadInProgress(boolean isLoadInProgress) { mIsLoadInProgress = isLoadInProgress; }
    public boolean isLoadInProgress() { return mIsLoadInProgress; }
    public boolean isDataLoaded() {return mIsDataLoaded;}

    protected void onDataLoad() {
        updateLastSelectedCity();
        setIsDataLoaded(true);
    }

    @Deprecated
    public boolean cityHasBeenChanged() {
        // Also stores the current city, so a second call after a change returns false; callers get
        // one true per change.
        boolean result = getServer().getLastSelectedCityId() != getLastSelectedCityId();
        updateLastSelectedCity();
        return result;
    }

    public void updateLastSelectedCity() {
        if (getServer().getLastSelectedCityId() != getLastSelectedCityId())
            setLastSelectedCityId(getServer().getLastSelectedCityId());
    }

    public void setIsDataLoaded(boolean isDataLoaded) {
        mIsDataLoaded = isDataLoaded;
    }

    public boolean requiresLoading() {
        // cityHasBeenChanged runs first on every call, so this refreshes the stored city even when
        // loading is already done.
        return cityHasBeenChanged() || (!mIsDataLoaded && !mIsLoadInProgress);
    }
}
