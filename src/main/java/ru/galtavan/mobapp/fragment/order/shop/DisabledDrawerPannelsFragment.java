/*
 * Subclasses keep the main activity's drawer panels disabled while the fragment is started,
 * re-enabling them in onStop.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import ru.galtavan.mobapp.fragment.UFragment;

abstract public class DisabledDrawerPannelsFragment extends UFragment {

    @Override
    public void onStart() {
        super.onStart();
        getMainActivity().disableDrawerPannels();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMainActivity().enableDrawerPannels();
    }

}
