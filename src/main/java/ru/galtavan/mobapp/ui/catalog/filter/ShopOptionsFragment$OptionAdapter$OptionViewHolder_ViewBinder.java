/*
 * Implements ButterKnife's ViewBinder for OptionViewHolder by creating a binding that fills the
 * holder's views from the given source and returns it as the Unbinder.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShopOptionsFragment$OptionAdapter$OptionViewHolder_ViewBinder
        implements ViewBinder<ShopOptionsFragment.OptionAdapter.OptionViewHolder> {
    @Override public Unbinder bind(Finder finder, ShopOptionsFragment.OptionAdapter.OptionViewHolder target,
            Object source) {
        return new ShopOptionsFragment$OptionAdapter$OptionViewHolder_ViewBinding<>(target, finder, source);
    }
}
