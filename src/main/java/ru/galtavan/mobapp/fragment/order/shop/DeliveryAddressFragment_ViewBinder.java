/*
 * Binds a DeliveryAddressFragment by returning a new DeliveryAddressFragment_ViewBinding built
 * from the given target, finder and source.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeliveryAddressFragment_ViewBinder implements ViewBinder<DeliveryAddressFragment> {
  @Override
  public Unbinder bind(Finder finder, DeliveryAddressFragment target, Object source) {
    return new DeliveryAddressFragment_ViewBinding<>(target, finder, source);
  }
}
