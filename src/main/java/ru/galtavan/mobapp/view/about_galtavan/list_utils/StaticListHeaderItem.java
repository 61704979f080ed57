/*
 * Menu row drawn from the header layout, with its text put into the label view; everything else
 * comes from the base row.
 */
package ru.galtavan.mobapp.view.about_galtavan.list_utils;

import android.widget.AdapterView.OnItemClickListener;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UFragment;

public class StaticListHeaderItem extends StaticListItem {

    public StaticListHeaderItem(UFragment fragment, OnItemClickListener listener, String text) {
        super(fragment, listener, text, R.layout.v_about_galtavan_list_header, R.id.label);
    }
}
