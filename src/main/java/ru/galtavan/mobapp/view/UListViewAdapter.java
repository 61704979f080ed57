/*
 * A base list adapter that draws two special rows, a loader with a "load more" button and a
 * nothing-found message, and leaves ordinary rows to subclasses. getCount and getItemViewType
 * return UNHANDLED (-1) when neither special state applies, which tells an overriding subclass to
 * supply its own answer. The isLoading flag and mIsLoadingAdditionalData together decide whether
 * the loader row shows its button or a progress bar. Clicking the button calls the registered
 * OnLoadMoreClickListener.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.galtavan.mobapp.R;

public abstract class UListViewAdapter extends BaseAdapter {
	private static final String TAG = UListViewAdapter.class.getSimpleName();
	protected static final int UNHANDLED = -1;
	public static final int VIEW_LOADER_TYPE = 0;
	public static final int VIEW_NOTHING_FOUND_TYPE = 1;
	
	private boolean isLoading;
	private boolean isNothingFound;
	private OnLoadMoreClickListener mOnLoadMoreListener;
	protected boolean mIsLoadingAdditionalData;
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	public UListViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * Ending a load also clears the pending load-more flag, so the next bind shows the button
	 * again.
	 */
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
		if (!this.isLoading)
			mIsLoadingAdditionalData = false;
	}

	public boolean isNothingFound() {
		return isNothingFound;
	}

	public void setNothingFound(boolean isNothingFound) {
		this.isNothingFound = isNothingFound;
	}

	public OnLoadMoreClickListener getOnLoadListener() {
		return mOnLoadMoreListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreClickListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}
	
	@Override
	public int getCount() {
		// While loading, the list is just the single loader row.
		if (isLoading())
			return 1;
		else 
			return UNHANDLED;
	}

	@Override
	public int getItemViewType(int position) {
		// Loading is checked first, so a list that is both loading and empty shows the loader row.
		if (isLoading())
			return VIEW_LOADER_TYPE;
		else 
			if (isNothingFound())
				return VIEW_NOTHING_FOUND_TYPE;
			else
				return UNHANDLED;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For other types convertView is returned unchanged; a subclass is expected to handle
		// those positions.
		if (getItemViewType(position) == VIEW_LOADER_TYPE)
			return getLoaderView(convertView, parent);
		else
			if (getItemViewType(position) == VIEW_NOTHING_FOUND_TYPE)
				return getNothingFoundView(convertView, parent);
			else
				return convertView;
	}
	
	protected View getLoaderView(View convertView, ViewGroup parent) {
		final LoaderHolder holder;
		// The holder is built once per inflated row and kept in its tag, so recycled rows reuse
		// it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.v_loadmore_btn, parent, false);
			holder = new LoaderHolder();
			holder.btn = (Button) convertView.findViewById(R.id.more_btn);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.more_progressbar);
			convertView.setTag(holder);
			
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting this flag keeps the progress bar showing on later binds until
					// setLoading(false) clears it.
					mIsLoadingAdditionalData = true;
					v.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					
					if (mOnLoadMoreListener != null)
						mOnLoadMoreListener.onLoadMoreClick();
				}
			});
			
		} else {
			holder = (LoaderHolder) convertView.getTag();
		}
		
		// The button appears only when neither a full load nor a load-more request is in progress.
		if (!isLoading() && !mIsLoadingAdditionalData) {
			holder.progressBar.setVisibility(View.GONE);
			holder.btn.setVisibility(View.VISIBLE);
			
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.btn.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Calls the listener directly, without hiding the button or setting the load-more flag.
	 */
	protected void reloadMoreDada() {
		if (mOnLoadMoreListener != null)
			mOnLoadMoreListener.onLoadMoreClick();
	}
	
	protected View getNothingFoundView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.v_nothing_has_been_found,
					parent, false);
			TextView textView = (TextView) convertView
					.findViewById(R.id.nothing_has_been_found);
			// The text is set only at inflation, so a recycled view keeps the message it was first
			// given.
			textView.setText(getNothingFoundResource());
		}
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Loader and nothing-found rows are never clickable; otherwise the base adapter decides.
		return !isNothingFound() && !isLoading() ? super.isEnabled(position) : false;
	}

	/**
	 * Subclasses override this to show a different empty-list message.
	 */
	protected int getNothingFoundResource() {
		return R.string.nothing_has_been_found;
	}
	
	private static class LoaderHolder {
		public Button btn;
		public ProgressBar progressBar;
	}

	public interface OnLoadMoreClickListener {
		void onLoadMoreClick();
	}
}
