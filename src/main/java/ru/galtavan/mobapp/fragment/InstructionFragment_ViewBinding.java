/*
 * Looks up the PDF view and the progress bar by id in the source and assigns them to the
 * fragment's fields. It fails if either view is missing or has the wrong type. unbind nulls both
 * fields.
 */
package ru.galtavan.mobapp.fragment;

import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.joanzapata.pdfview.PDFView;

import ru.galtavan.mobapp.R;

public class InstructionFragment_ViewBinding<T extends InstructionFragment> implements Unbinder {
  protected T target;

  public InstructionFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mPdfView = finder.findRequiredViewAsType(source, R.id.pdfview, "field 'mPdfView'", PDFView.class);
    target.mProgressView = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressView'", ProgressBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // target is cleared after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPdfView = null;
    target.mProgressView = null;

    this.target = null;
  }
}
