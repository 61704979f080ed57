/*
 * Connects ButterKnife to SearchCategoryAdapter.ViewHolder: bind creates a binding object that
 * fills the holder's view fields and can later clear them.
 */
package ru.galtavan.mobapp.fragment.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchCategoryAdapter$ViewHolder_ViewBinder implements ViewBinder<SearchCategoryAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, SearchCategoryAdapter.ViewHolder target, Object source) {
    return new SearchCategoryAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
