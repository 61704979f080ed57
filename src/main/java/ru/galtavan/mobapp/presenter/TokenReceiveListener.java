/*
 * Callback that hands a received social access token to its implementer.
 */
package ru.galtavan.mobapp.presenter;

public interface TokenReceiveListener {
    void onTokenReceive(String token);
}
