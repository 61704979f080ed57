/*
 * Connects TopGoodsFragment to ButterKnife by returning a TopGoodsFragment_ViewBinding that binds
 * the target's annotated views from the given source.
 */
package ru.galtavan.mobapp.ui.promo;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopGoodsFragment_ViewBinder implements ViewBinder<TopGoodsFragment> {
  @Override public Unbinder bind(Finder finder, TopGoodsFragment target, Object source) {
    return new TopGoodsFragment_ViewBinding<>(target, finder, source);
  }
}
