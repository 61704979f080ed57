/*
 * Creates a CharacteristicsListFragment_ViewBinding that fills the target fragment's view fields
 * from the given source.
 */
package ru.galtavan.mobapp.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CharacteristicsListFragment_ViewBinder implements ViewBinder<CharacteristicsListFragment> {
  @Override public Unbinder bind(Finder finder, CharacteristicsListFragment target, Object source) {
    return new CharacteristicsListFragment_ViewBinding<>(target, finder, source);
  }
}
