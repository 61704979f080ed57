/*
 * Tells the binding library how to bind ValueSequenceView by building a
 * ValueSequenceView_ViewBinding for the given target and source.
 */
package ru.galtavan.mobapp.fragment.filter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ValueSequenceView_ViewBinder implements
        ViewBinder<ValueSequenceView> {
    @Override
    public Unbinder bind(Finder finder, ValueSequenceView target,
            Object source) {
        return new ValueSequenceView_ViewBinding<ValueSequenceView>(target, finder, source);
    }
}
