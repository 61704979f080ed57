package ru.galtavan.mobapp.base;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.event.MiscEvents;

/**
 * Presenter fragment whose data depends on the city, the login and the selected contractor, like
 * fragment.UpdateableFragment: a change of any of them calls onInvalidateData, where subclasses
 * reload. Events are received for the fragment's whole lifetime, also while stopped.
 */
public abstract class BaseUpdatablePresenterFragment<P extends BasePresenter> extends UPresenterFragment<P> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * City changes are ignored while detached; contractor and auth changes are not.
     */
    public void onEventMainThread(MiscEvents.CityChangedEvent event) {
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
