/*
 * Map fragment that, like UFragment, keeps the Application in onAttach so getGlobals and getServer
 * can reach GlobalServices. Both getters need onAttach to have run and the application to
 * implement GlobalServices.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.maps.SupportMapFragment;

import ru.galtavan.mobapp.GlobalServices;
import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.server.Server;

public class UMapFragment extends SupportMapFragment {
    private Application mApplication;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mApplication = getActivity().getApplication();
    }

    public GlobalState getGlobals() {
        return ((GlobalServices) mApplication).getGlobalState();
    }

    public Server getServer() {
        return ((GlobalServices) mApplication).getServer();
    }
}
