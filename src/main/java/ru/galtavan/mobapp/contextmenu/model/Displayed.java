/*
 * A context menu list entry that builds its own row view; ContextMenuAdapter calls makeLayout for
 * every row.
 */
package ru.galtavan.mobapp.contextmenu.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Displayed {
    View makeLayout(Context context, LayoutInflater inflater, ViewGroup parent);
}
