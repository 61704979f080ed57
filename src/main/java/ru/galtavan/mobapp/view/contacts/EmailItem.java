package ru.galtavan.mobapp.view.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.view.about_galtavan.list_utils.StaticListItem;

/**
 * Contacts row for one e-mail address: the department title above the address. The row view
 * carries the address as its tag, which the click listener reads.
 */
public class EmailItem extends StaticListItem {

    private final String mAddress;

    public EmailItem(UFragment fragment, OnItemClickListener listener, String title, String address) {
        super(fragment, listener, title, R.layout.v_about_galtavan_list_item, R.id.text);
        mAddress = address;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View row = super.getView(position, view, viewGroup);
        ((TextView) row.findViewById(mTextViewId)).setText(mText + "\n" + mAddress);
        row.setTag(mAddress);
        return row;
    }
}
