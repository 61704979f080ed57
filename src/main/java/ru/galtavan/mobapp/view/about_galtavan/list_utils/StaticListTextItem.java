/*
 * Menu row drawn from the list item layout, with its text put into the text view; all behaviour
 * comes from the base row.
 */
package ru.galtavan.mobapp.view.about_galtavan.list_utils;

import android.widget.AdapterView.OnItemClickListener;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UFragment;

public class StaticListTextItem extends StaticListItem {

    public StaticListTextItem(UFragment fragment, OnItemClickListener onItemClickListener, String text) {
        super(fragment, onItemClickListener, text, R.layout.v_about_galtavan_list_item, R.id.text);
    }
}
