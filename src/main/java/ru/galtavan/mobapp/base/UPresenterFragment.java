/*
 * Fragment base that creates its presenter through getPresenterInstance in onCreate and forwards
 * start, stop, destroy and menu callbacks to it. This keeps the presenter's active flag in line
 * with the fragment's start and stop.
 */
package ru.galtavan.mobapp.base;

import android.os.Bundle;
import android.view.MenuItem;

import ru.galtavan.mobapp.fragment.UFragment;

public abstract class UPresenterFragment<Presenter extends BasePresenter> extends UFragment {
    Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = getPresenterInstance();
        presenter.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter stays null until onCreate has run, hence the null check in each forwarded
        // callback.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (presenter != null) {
            // Once a presenter exists its answer is final: super is not consulted even when the
            // presenter returns false.
            return presenter.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract Presenter getPresenterInstance();

    protected Presenter getPresenter() {
        return presenter;
    }
}
