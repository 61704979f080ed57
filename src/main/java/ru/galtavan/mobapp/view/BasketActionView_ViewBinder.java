/*
 * Lets ButterKnife bind a BasketActionView by creating the matching BasketActionView_ViewBinding,
 * which fills the view's fields and is returned as its Unbinder.
 */
package ru.galtavan.mobapp.view;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BasketActionView_ViewBinder implements
    ViewBinder<BasketActionView> {
  @Override
  public Unbinder bind(Finder finder, BasketActionView target,
      Object source) {
    return new BasketActionView_ViewBinding<>(target, finder, source);
  }
}
