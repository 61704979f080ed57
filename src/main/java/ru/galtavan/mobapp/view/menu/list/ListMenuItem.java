/*
 * Base for list menu rows: generateView inflates mLayoutId without attaching it to the parent, and
 * initView prepares it; updateView later fills in data.
 */
package ru.galtavan.mobapp.view.menu.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ListMenuItem {
    protected int mLayoutId;

    protected abstract View initView(View rootView);

    protected void updateView(View rootView) {

    }

    protected View generateView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(mLayoutId, root, false);
        return initView(view);
    }


    /**
     * Rows are disabled unless a subclass overrides this; MenuAdapter.isEnabled forwards here.
     */
    public boolean isEnabled() {
        return false;
    }
}
