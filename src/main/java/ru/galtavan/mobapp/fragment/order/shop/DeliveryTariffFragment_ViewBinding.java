/*
 * Sets the fragment's mRecyclerView from the source view when constructed and clears it again in
 * unbind, dropping its own reference to the target at the same time.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class DeliveryTariffFragment_ViewBinding<T extends DeliveryTariffFragment> implements Unbinder {
  protected T target;

  public DeliveryTariffFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The tariff list of this page; a missing id or another view type fails here.
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because unbind nulls target at its end, a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
