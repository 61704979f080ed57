/*
 * Callback that ServerController fires on every registered listener after a successful partner
 * login.
 */
package ru.galtavan.mobapp.communication;

public interface IServerControllerCallbacks {
    void onPartnerLogin();
}
