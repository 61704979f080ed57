/*
 * Looks up the title and values TextViews in the source and stores them in the target's fields.
 * ButterKnife's required lookup throws an exception if either id is missing or has another type.
 * unbind() nulls both fields and the target reference, so a second unbind throws
 * IllegalStateException.
 */
package ru.galtavan.mobapp.fragment.filter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class ValueSequenceView_ViewBinding<T extends ValueSequenceView> implements Unbinder {
  protected T target;

  public ValueSequenceView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitleView = finder.findRequiredViewAsType(source, R.id.filter_title, "field 'mTitleView'", TextView.class);
    target.mFilers = finder.findRequiredViewAsType(source, R.id.filter_values, "field 'mFilers'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleView = null;
    target.mFilers = null;

    this.target = null;
  }
}
