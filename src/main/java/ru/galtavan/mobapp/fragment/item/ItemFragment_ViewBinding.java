package ru.galtavan.mobapp.fragment.item;

import android.support.design.widget.TabLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class ItemFragment_ViewBinding<T extends ItemFragment> implements Unbinder {
  protected T target;

  public ItemFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The tabs over the description pager; a missing id or another view type fails here.
    target.mTabLayout = finder.findRequiredViewAsType(source, R.id.good_tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;

    this.target = null;
  }
}
