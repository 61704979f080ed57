/*
 * Builds an InstructionFragment_ViewBinding, which fills the fragment's view fields from the
 * source and can clear them later.
 */
package ru.galtavan.mobapp.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InstructionFragment_ViewBinder implements ViewBinder<InstructionFragment> {
  @Override public Unbinder bind(Finder finder, InstructionFragment target, Object source) {
    return new InstructionFragment_ViewBinding<>(target, finder, source);
  }
}
