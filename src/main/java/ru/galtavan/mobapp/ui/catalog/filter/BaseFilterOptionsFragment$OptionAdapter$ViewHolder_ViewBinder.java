/*
 * ButterKnife entry point for the option row holder: bind creates a ViewBinding, which finds the
 * row's views at construction and serves as the returned Unbinder.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseFilterOptionsFragment$OptionAdapter$ViewHolder_ViewBinder implements ViewBinder<BaseFilterOptionsFragment.OptionAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, BaseFilterOptionsFragment.OptionAdapter.ViewHolder target, Object source) {
    return new BaseFilterOptionsFragment$OptionAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
