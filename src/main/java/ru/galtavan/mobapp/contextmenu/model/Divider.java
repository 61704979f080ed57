/*
 * A separator entry in a context menu that inflates v_menu_divider; ContextMenuAdapter skips it
 * when forwarding clicks.
 */
package ru.galtavan.mobapp.contextmenu.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.galtavan.mobapp.R;

public class Divider implements Displayed {

    @Override
    public View makeLayout(Context context, LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.v_menu_divider, parent, false);
    }

}
