/*
 * Gives the binder entry point: bind creates an ItemPhotoPagerFragment_ViewBinding that fills the
 * fragment's view fields from source.
 */
package ru.galtavan.mobapp.fragment.item;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ItemPhotoPagerFragment_ViewBinder implements ViewBinder<ItemPhotoPagerFragment> {
  @Override public Unbinder bind(Finder finder, ItemPhotoPagerFragment target, Object source) {
    return new ItemPhotoPagerFragment_ViewBinding<>(target, finder, source);
  }
}
