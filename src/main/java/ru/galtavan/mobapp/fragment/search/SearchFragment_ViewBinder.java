/*
 * Passes the SearchFragment and the view source to a new SearchFragment_ViewBinding, which fills
 * the view fields and is returned as the Unbinder.
 */
package ru.galtavan.mobapp.fragment.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchFragment_ViewBinder implements ViewBinder<SearchFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchFragment target, Object source) {
    return new SearchFragment_ViewBinding<>(target, finder, source);
  }
}
