/*
 * Tells the binding library to bind an ItemFragment through ItemFragment_ViewBinding with the
 * given target and source.
 */
package ru.galtavan.mobapp.fragment.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ItemFragment_ViewBinder implements ViewBinder<ItemFragment> {
  @Override
  public Unbinder bind(Finder finder, ItemFragment target, Object source) {
    return new ItemFragment_ViewBinding<ItemFragment>(target, finder, source);
  }
}
