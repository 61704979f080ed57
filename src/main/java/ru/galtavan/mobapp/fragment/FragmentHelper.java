/*
 * Declares callbacks for setting the action bar title and for adding, closing, or popping
 * fragments.
 */
package ru.galtavan.mobapp.fragment;

import android.support.v4.app.Fragment;

public interface FragmentHelper {
    void setActionBarTitle(String title);
    void setActionBarTitle(String title, String subtitle);
    void addNewFragment(Fragment fragment);
    void closeCurrentFragment();
    void popBackStack(int effectId);
}
