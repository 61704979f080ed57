/*
 * Creates the ButterKnife view binding for a DeliveryTariffsAdapter row holder, handing the
 * target, finder and source to DeliveryTariffsAdapter$ViewHolder_ViewBinding, which does the
 * lookups.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeliveryTariffsAdapter$ViewHolder_ViewBinder implements ViewBinder<DeliveryTariffsAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, DeliveryTariffsAdapter.ViewHolder target, Object source) {
    return new DeliveryTariffsAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
