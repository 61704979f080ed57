/*
 * Opens a preset fragment in place of the current one when a list row is clicked, using the
 * current fragment's FragmentManager. It adds the change to the back stack, so Back returns to the
 * list.
 */
package ru.galtavan.mobapp.view.about_galtavan.list_utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.Random;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UFragment;

public class GotoFragmentItemClickListener implements OnItemClickListener {

    private Fragment mNextFragment;
    private UFragment mCurrentFragment;

    public GotoFragmentItemClickListener(UFragment fragment, Fragment next) {
        this.mCurrentFragment = fragment;
        this.mNextFragment = next;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentManager fm = mCurrentFragment.getFragmentManager();
        // The back stack entry is named with a random Gaussian turned into text, and the clicked
        // row's position and id play no part.
        fm.beginTransaction().replace(R.id.content_frame, mNextFragment).addToBackStack(String.valueOf(new Random().nextGaussian())).commit();
    }
}
