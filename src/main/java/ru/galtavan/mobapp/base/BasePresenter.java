/*
 * Base for presenters that hold the server, global state and view given at construction, plus an
 * active flag. onStart and onStop toggle that flag, and PresenterResponseHandler checks it before
 * delivering server responses. UPresenterFragment calls these lifecycle hooks.
 */
package ru.galtavan.mobapp.base;

import android.view.MenuItem;

import ru.galtavan.mobapp.GlobalState;
import ru.galtavan.mobapp.server.Server;

public abstract class BasePresenter<View> {
    private final Server mServer;
    private final GlobalState mGlobalsState;
    private View view;
    private boolean active;

    public BasePresenter(GlobalState state, Server server, View view) {
        mServer = server;
        mGlobalsState = state;
        this.view = view;
    }

    public void onCreate() {

    }

    public void onDestroy() {

    }

    /**
     * Subclasses overriding onStart or onStop must call super, or isActive stops tracking the
     * lifecycle.
     */
    public void onStart() {
        active = true;
    }

    public void onStop() {
        active = false;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public GlobalState getGlobals() {
        return mGlobalsState;
    }

    public Server getServer() {
        return mServer;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returning false reports the menu item as not handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
