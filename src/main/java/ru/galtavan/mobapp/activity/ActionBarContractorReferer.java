/*
 * Callbacks an activity provides around a contractor change, plus its title.
 */
package ru.galtavan.mobapp.activity;

public interface ActionBarContractorReferer{
    void onContractorIsBeingChanged();
    void onContractorChanged();
    String getTitle();
}
