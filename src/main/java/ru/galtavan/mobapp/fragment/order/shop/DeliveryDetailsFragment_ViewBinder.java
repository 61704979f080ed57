/*
 * Creates a DeliveryDetailsFragment_ViewBinding for the given fragment and source, and returns it
 * as the Unbinder that later clears the bindings.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeliveryDetailsFragment_ViewBinder implements ViewBinder<DeliveryDetailsFragment> {
    @Override public Unbinder bind(Finder finder, DeliveryDetailsFragment target, Object source) {
        return new DeliveryDetailsFragment_ViewBinding<>(target, finder, source);
    }
}
