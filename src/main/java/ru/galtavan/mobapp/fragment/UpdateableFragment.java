/*
 * Data fragment that remembers the login state, city id and contractor id it last saw, and asks
 * for a reload when any of them differs. The snapshots are taken in onCreate and refreshed after a
 * load through onPostLoad; requiresLoading compares them with the current values. The fragment is
 * registered on the EventBus from onCreate until onDestroy. City, contractor and auth events all
 * call onInvalidateData, which does nothing by default.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.event.MiscEvents;

/**
 * требует перезагрузки данных при смене авторизации, города или контрагента
 */
public abstract class UpdateableFragment extends UDataServiceFragment implements
        UpdateablePrice, UpdateableCity {
    private boolean mIsUserAuthenticated;
    private int mCityId;
    private int mCurrentContractorId;

    /**
     * Each check compares and then stores the current value, so a second call returns false until
     * the state changes again.
     */
    public boolean authStateUpdated() {
        boolean result = mIsUserAuthenticated != getGlobals().isUserLoggedIn();
        mIsUserAuthenticated = getGlobals().isUserLoggedIn();
        return result;
    }

    public boolean cityUpdated() {
        boolean result = mCityId != getServer().getLastSelectedCityId();
        mCityId = getServer().getLastSelectedCityId();
        return result;
    }

    public boolean contractorUpdated() {
        // -1 stands for "no contractor selected".
        int contractorId = getGlobals().getSelectedContractor() != null ? getGlobals()
                .getSelectedContractor().id : -1;
        boolean result = mCurrentContractorId != contractorId;
        mCurrentContractorId = contractorId;
        return result;
    }

    public void updateCityId() {
        mCityId = getServer().getLastSelectedCityId();
    }

    public void updateUserAuthState() {
        mIsUserAuthenticated = getGlobals().isUserLoggedIn();
    }

    public void updateContractorId() {
        mCurrentContractorId = getGlobals().getSelectedContractor() != null ? getGlobals()
                .getSelectedContractor().id : -1;
    }

    public void onPostLoad() {
        updateConditions();
    }

    private void updateConditions() {
        // The login snapshot is not refreshed here; only authStateUpdated and updateUserAuthState
        // update it.
        updateLastSelectedCity();
        updateCityId();
        updateContractorId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        updateCityId();
        updateUserAuthState();
        updateContractorId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean requiresLoading() {
        // The checks short-circuit: once one returns true, the later ones are not called, so their
        // snapshots keep the old values and report the change on the next call.
        return super.requiresLoading() || authStateUpdated() || cityUpdated()
                || contractorUpdated();
    }

    public void onEventMainThread(MiscEvents.CityChangedEvent event) {
        // Only the city event is ignored while detached; the other two events always invalidate.
        if (!isDetached()) {
            onInvalidateData();
        }
    }

    public void onEventMainThread(MiscEvents.OnChangeContractorEvent event) {
        onInvalidateData();
    }

    public void onEventMainThread(MiscEvents.AuthStateChangedEvent event) {
        onInvalidateData();
    }

    protected void onInvalidateData() {

    }
}
