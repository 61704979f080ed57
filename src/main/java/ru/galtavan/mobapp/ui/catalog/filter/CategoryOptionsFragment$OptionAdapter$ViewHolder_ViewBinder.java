/*
 * ButterKnife entry point for the category row holder: bind creates a ViewBinding that finds the
 * row's views and is returned as the Unbinder.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CategoryOptionsFragment$OptionAdapter$ViewHolder_ViewBinder implements ViewBinder<CategoryOptionsFragment.OptionAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, CategoryOptionsFragment.OptionAdapter.ViewHolder target, Object source) {
    return new CategoryOptionsFragment$OptionAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
