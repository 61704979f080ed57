/*
 * Implements ButterKnife's ViewBinder for ShopViewHolder by creating a binding that fills the
 * holder's views from the given source and returns it as the Unbinder.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ShopOptionsFragment$OptionAdapter$ShopViewHolder_ViewBinder
        implements ViewBinder<ShopOptionsFragment.OptionAdapter.ShopViewHolder> {
    @Override public Unbinder bind(Finder finder, ShopOptionsFragment.OptionAdapter.ShopViewHolder target,
            Object source) {
        return new ShopOptionsFragment$OptionAdapter$ShopViewHolder_ViewBinding<>(target, finder, source);
    }
}
