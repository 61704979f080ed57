/*
 * Fills a SearchCategoryAdapter.ViewHolder's name and count fields from the item view and clears
 * them again on unbind.
 */
package ru.galtavan.mobapp.fragment.search;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class SearchCategoryAdapter$ViewHolder_ViewBinding<T extends SearchCategoryAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Both views are required, so a layout lacking the history_name or count id fails here instead
   * of leaving a null field.
   */
  public SearchCategoryAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.name = finder.findRequiredViewAsType(source, R.id.history_name, "field 'name'", TextView.class);
    target.count = finder.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one has already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.count = null;

    this.target = null;
  }
}
