/*
 * ButterKnife's entry point for DeliveryTariffFragment: bind creates a
 * DeliveryTariffFragment_ViewBinding for the target and view source, and returns it as the
 * Unbinder.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeliveryTariffFragment_ViewBinder implements ViewBinder<DeliveryTariffFragment> {
  @Override
  public Unbinder bind(Finder finder, DeliveryTariffFragment target, Object source) {
    return new DeliveryTariffFragment_ViewBinding<>(target, finder, source);
  }
}
