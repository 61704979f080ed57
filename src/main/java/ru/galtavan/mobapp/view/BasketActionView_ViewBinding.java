/*
 * Fills the target's mCount and mItem by looking up R.id.count and R.id.basket_item in source,
 * requiring both to exist. unbind nulls both fields and forgets the target, so a second unbind
 * throws IllegalStateException.
 */
package ru.galtavan.mobapp.view;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class BasketActionView_ViewBinding<T extends BasketActionView> implements
    Unbinder {
  protected T target;

  public BasketActionView_ViewBinding(final T target, Finder finder,
      Object source) {
    this.target = target;

    target.mCount = finder.findRequiredViewAsType(source, R.id.count,
        "field 'mCount'", TextView.class);
    target.mItem = finder.findRequiredView(source, R.id.basket_item,
        "field 'mItem'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mCount = null;
    target.mItem = null;

    this.target = null;
  }
}
