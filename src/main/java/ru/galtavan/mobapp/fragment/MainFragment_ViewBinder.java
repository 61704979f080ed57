package ru.galtavan.mobapp.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class MainFragment_ViewBinder implements ViewBinder<MainFragment> {
  /**
   * Called by Butter Knife to bind the views of a MainFragment.
   */
  @Override public Unbinder bind(Finder finder, MainFragment target, Object source) {
    return new MainFragment_ViewBinding<>(target, finder, source);
  }
}
