/*
 * Fills TopGoodsFragment's recycler view and progress bar fields from the given source during
 * construction. unbind is the only way back: it nulls those fields and the stored target, so a
 * repeated call fails.
 */
package ru.galtavan.mobapp.ui.promo;

import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class TopGoodsFragment_ViewBinding<T extends TopGoodsFragment> implements Unbinder {
  protected T target;

  public TopGoodsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The two @BindView fields of TopGoodsFragment; each lookup throws if the view is missing or of
    // another type.
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.items_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null target marks a binding that was already unbound; calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.mProgressBar = null;

    // Dropping the target makes this binding unusable, which the check above relies on.
    this.target = null;
  }
}
