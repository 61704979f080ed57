/*
 * Finds each of the fragment's eleven view fields by id in the source and assigns it, then nulls
 * all of them on unbind. With ButterKnife's Finder, an id that is missing or of the wrong type
 * fails with an IllegalStateException, and the quoted field name appears in the message.
 */
package ru.galtavan.mobapp.fragment.search;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class SearchFragment_ViewBinding<T extends SearchFragment> implements Unbinder {
  /**
   * Held until unbind runs. A null value means the bindings have already been cleared.
   */
  protected T target;

  public SearchFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mHistoryRV = finder.findRequiredViewAsType(source, R.id.history_recycler_view, "field 'mHistoryRV'", RecyclerView.class);
    target.mClearHistoryButton = finder.findRequiredViewAsType(source, R.id.clear_history, "field 'mClearHistoryButton'", Button.class);
    // The three view groups are bound as plain View, so there is no type check on them.
    target.mHistoryVG = finder.findRequiredView(source, R.id.history_view_group, "field 'mHistoryVG'");
    target.mCategoryVG = finder.findRequiredView(source, R.id.category_view_group, "field 'mCategoryVG'");
    target.mItemsVG = finder.findRequiredView(source, R.id.items_view_group, "field 'mItemsVG'");
    target.mCategoryRV = finder.findRequiredViewAsType(source, R.id.category_recycler_view, "field 'mCategoryRV'", RecyclerView.class);
    target.mItemsRV = finder.findRequiredViewAsType(source, R.id.item_recycler_view, "field 'mItemsRV'", RecyclerView.class);
    target.mHistoryLabel = finder.findRequiredViewAsType(source, R.id.history_label, "field 'mHistoryLabel'", TextView.class);
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // The scroll view is the view with id content.
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.content, "field 'mScrollView'", NestedScrollView.class);
    target.mNothingFoundLabel = finder.findRequiredViewAsType(source, R.id.nothing_found, "field 'mNothingFoundLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Each binding can be unbound only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHistoryRV = null;
    target.mClearHistoryButton = null;
    target.mHistoryVG = null;
    target.mCategoryVG = null;
    target.mItemsVG = null;
    target.mCategoryRV = null;
    target.mItemsRV = null;
    target.mHistoryLabel = null;
    target.mProgressBar = null;
    target.mScrollView = null;
    target.mNothingFoundLabel = null;

    this.target = null;
  }
}
