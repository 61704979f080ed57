/*
 * Gives ButterKnife a SuperPriceFragment_ViewBinding that connects views found in the source to
 * the fragment's fields.
 */
package ru.galtavan.mobapp.ui.promo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SuperPriceFragment_ViewBinder implements ViewBinder<SuperPriceFragment> {
  @Override
  public Unbinder bind(Finder finder, SuperPriceFragment target, Object source) {
    return new SuperPriceFragment_ViewBinding<>(target, finder, source);
  }
}
