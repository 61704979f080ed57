/*
 * Inflates the nothing-found layout with no parent and returns its root as a TextView showing the
 * given title; the layout's root must be a TextView or the cast fails.
 */
package ru.galtavan.mobapp.fragment.item;

import android.view.LayoutInflater;
import android.widget.TextView;

import ru.galtavan.mobapp.R;

public class NothingFoundViewUtils {
    public static TextView getNothingFoundView(final LayoutInflater inflater, final String itemTitle) {
        TextView view = (TextView) inflater
                .inflate(R.layout.v_nothing_has_been_found, null);
        view.setText(itemTitle);
        return view;
    }
}
