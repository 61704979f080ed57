/*
 * Butter Knife binder for SearchParentFragment: bind passes the target, finder and source to a new
 * SearchParentFragment_ViewBinding, which does the lookups and is returned as the Unbinder.
 */
package ru.galtavan.mobapp.fragment.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchParentFragment_ViewBinder implements ViewBinder<SearchParentFragment> {
  @Override public Unbinder bind(final Finder finder, final SearchParentFragment target, Object source) {
    return new SearchParentFragment_ViewBinding<>(target, finder, source);
  }
}
