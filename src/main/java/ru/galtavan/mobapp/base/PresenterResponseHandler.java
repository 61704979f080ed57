/*
 * Wraps ServerResponseHandler so that responses are delivered only while the owning presenter is
 * active.
 */
package ru.galtavan.mobapp.base;

import ru.galtavan.mobapp.server.ServerResponseHandler;

public abstract class PresenterResponseHandler extends ServerResponseHandler {
    final BasePresenter presenter;

    public PresenterResponseHandler(BasePresenter presenter, Class responseType) {
        super(responseType);
        this.presenter = presenter;
    }

    @Override
    public void OnResponse(boolean success, Object data) {
        // Responses arriving after onStop, or before onStart, are dropped silently, not queued.
        if (presenter.isActive()) {
            super.OnResponse(success, data);
        }
    }
}
