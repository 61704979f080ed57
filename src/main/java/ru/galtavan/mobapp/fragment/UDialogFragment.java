/*
 * Dialog base that gives subclasses the app-wide state, server and image loader held by the
 * Application, which must implement GlobalServices.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.app.Application;

import com.android.volley.toolbox.ImageLoader;
import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.GlobalServices;
import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.server.Server;

public abstract class UDialogFragment extends BaseDialogFragment {
    private Application mApplication;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, so the getters can only be used after onAttach.
        mApplication = getActivity().getApplication();
    }

    public GlobalState getGlobals() {
        return ((GlobalServices)mApplication).getGlobalState();
    }
    public Server getServer() {
        return ((GlobalServices)mApplication).getServer();
    }
    public ImageLoader getImageLoader() {return ((GlobalServices)mApplication).getImageLoader();}

}
