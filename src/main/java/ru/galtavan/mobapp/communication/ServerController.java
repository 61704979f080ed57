/*
 * Keeps one process-wide instance that wraps a Server, remembers whether the partner login
 * succeeded and tells registered callbacks about that success. doPartnerLogin runs the login on
 * the caller's thread and passes a true result to an internal handler, which sets the partner flag
 * and notifies a snapshot of the listeners. Registration and the snapshot share one lock. The
 * controller also holds the current CityList and forwards the last selected city id from the
 * Server.
 */
package ru.galtavan.mobapp.communication;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.Logger;

public class ServerController {
    private static ServerController mInstance;
    private static Object mInstanceLock = new Object();
    CityList mCityList;
    private Server mServer;

    private ServerController(Server server, Context parent) {
        mServer = server;
    }

    public static ServerController getInstance(Context parent) {
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                mInstance = new ServerController(new Server(parent), parent);
            }
            Logger.logD("ServerController", "mInstance == null " + (mInstance == null));
            return mInstance;
        }
    }


    /**
     * Only the first call of either overload builds the instance; once it exists the supplied
     * server is ignored, so it takes effect only if this is the first getInstance call.
     */
    public static ServerController getInstance(Server server, Context parent) {
        synchronized (mInstanceLock) {
            if (mInstance == null) {
                mInstance = new ServerController(server, parent);
            }
            Logger.logD("ServerController", "mInstance == null " + (mInstance == null));
            return mInstance;
        }
    }

    public Server getServer() {
        return mServer;
    }

    public boolean IsLoggedAsPartner(){
        return mLoggedInAsPartner;
    }

    /**
     * Returns the parsed response; a successful login also sets the partner flag and notifies
     * listeners, on the calling thread.
     */
    public ParsedResponse doPartnerLogin(String stationId){
        // Runs synchronously on the caller's thread; a false result returns the response without
        // touching the flag or the listeners.
        ParsedResponse response = mServer.doPartnerLoginSync(stationId);
        if (response.isResultTrue())
            mInitialSetupPartnerLoginListener.OnResponse(response.result, response.object);
        return response;

    }

    private ServerResponseHandler mInitialSetupPartnerLoginListener = new ServerResponseHandler(ServerOpResponse.class) {
        @Override
        public void onSuccess(Object response) {
            // A second check on the payload: a false ServerOpResponse.result here leaves the flag
            // and the listeners untouched.
            if (!((ServerOpResponse)response).result)
                return;
            mLoggedInAsPartner = true;
            // Iterates over a copy, so a listener that adds or removes listeners inside
            // onPartnerLogin does not disturb this loop.
            for (IServerControllerCallbacks listener : getListeners()) {
                listener.onPartnerLogin();
            }
        }
    };
    /**
     * Only set to true by the handler above; nothing here resets it.
     */
    private boolean mLoggedInAsPartner = false;

    private ArrayList<IServerControllerCallbacks> mEventListeners = new ArrayList<IServerControllerCallbacks>();
    private Object mEventListenersLock = new Object();

    /**
     * Compares by reference, so the same listener registered twice is kept once.
     */
    public void addListener(IServerControllerCallbacks listener) {
        synchronized (mEventListenersLock) {
            for (IServerControllerCallbacks l : mEventListeners) {
                if (l == listener)
                    return;
            }
            mEventListeners.add(listener);
        }
    }

    public void removeListener(IServerControllerCallbacks listener) {
        synchronized (mEventListenersLock) {
            mEventListeners.remove(listener);
        }
    }

    /**
     * @return copied list of listeners to avoid concurrent changes
     */
    List<IServerControllerCallbacks> getListeners() {
        synchronized (mEventListenersLock) {
            return (List<IServerControllerCallbacks>) mEventListeners.clone();
        }
    }

    public void setCityList(CityList cityList) {
        mCityList = cityList;
    }

    public CityList getCityList() {
        return mCityList;
    }

    public int getLastSelectedCityId() {
        return mServer.getLastSelectedCityId();
    }
}
