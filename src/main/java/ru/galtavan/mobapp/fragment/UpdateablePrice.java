/*
 * Contract for screens that track the login state: authStateUpdated reports a change since the
 * last check, and updateUserAuthState records the current state.
 */
package ru.galtavan.mobapp.fragment;

public interface UpdateablePrice {
    public boolean authStateUpdated();
    public void updateUserAuthState();
}
