/*
 * Fills a ShopViewHolder's checkbox and name label from a source view through ButterKnife's
 * Finder, and nulls them again on unbind, which may run only once per binding.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.CheckBox;

public class ShopOptionsFragment$OptionAdapter$ShopViewHolder_ViewBinding<T extends ShopOptionsFragment.OptionAdapter.ShopViewHolder>
        implements Unbinder {
    protected T target;

    public ShopOptionsFragment$OptionAdapter$ShopViewHolder_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Required lookups stop with an error if the checkbox or option_name view is absent from
        // the source.
        target.checkBox = finder.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.optionName = finder.findRequiredViewAsType(source, R.id.option_name, "field 'optionName'", TextView.class);
    }

    @Override public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.checkBox = null;
        target.optionName = null;

        this.target = null;
    }
}
