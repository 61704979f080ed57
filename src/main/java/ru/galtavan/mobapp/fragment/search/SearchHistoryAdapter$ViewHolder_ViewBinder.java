/*
 * Passes a history row holder and its source to a new SearchHistoryAdapter$ViewHolder_ViewBinding,
 * which fills the holder's text fields and is returned as the Unbinder.
 */
package ru.galtavan.mobapp.fragment.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchHistoryAdapter$ViewHolder_ViewBinder implements ViewBinder<SearchHistoryAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, SearchHistoryAdapter.ViewHolder target, Object source) {
    return new SearchHistoryAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
