package ru.galtavan.mobapp.view.contacts;

import android.widget.AdapterView.OnItemClickListener;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.view.about_galtavan.list_utils.StaticListItem;

/**
 * Contacts row showing a phone number; the click listener dials it.
 */
public class PhoneItem extends StaticListItem {

    public PhoneItem(UFragment fragment, OnItemClickListener listener, String number) {
        super(fragment, listener, number, R.layout.v_about_galtavan_list_item, R.id.text);
    }
}
