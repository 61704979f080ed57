/*
 * Fills the history row holder's two TextViews by id and nulls them on unbind. Because target is
 * cleared afterward, a second unbind throws an IllegalStateException.
 */
package ru.galtavan.mobapp.fragment.search;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class SearchHistoryAdapter$ViewHolder_ViewBinding<T extends SearchHistoryAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public SearchHistoryAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.historyName = finder.findRequiredViewAsType(source, R.id.history_name, "field 'historyName'", TextView.class);
    // The category label is the view with id category.
    target.categoryName = finder.findRequiredViewAsType(source, R.id.category, "field 'categoryName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.historyName = null;
    target.categoryName = null;

    this.target = null;
  }
}
