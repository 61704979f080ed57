/*
 * Hands ButterKnife an Unbinder for an address row holder by building the binding that fills the
 * holder's title, subtitle and checkbox views.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddressesAdapter$ViewHolder_ViewBinder implements ViewBinder<AddressesAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder, AddressesAdapter.ViewHolder target, Object source) {
    return new AddressesAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
