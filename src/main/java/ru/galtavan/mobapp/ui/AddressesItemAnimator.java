/*
 * Adds to the fade-in-left item animation a smooth shrink of the RecyclerView's own height when an
 * item disappears, so the list does not snap shorter.
 */
package ru.galtavan.mobapp.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class AddressesItemAnimator extends FadeInLeftAnimator
{
	private final RecyclerView recyclerView;
	/**
	 * Guards against overlapping height animations: only the first disappearance that comes while
	 * none is running starts one.
	 */
	boolean isRunning = false;

	public AddressesItemAnimator(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
	}

	@Override
	public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo)
	{
		if (!isRunning)
		{
			isRunning = true;
			int heightDiff = viewHolder.itemView.getMeasuredHeight();
			int currentHeight = recyclerView.getMeasuredHeight();

			// For example, a 600 px list losing a 150 px item animates 600→450, starting after the
			// remove duration and lasting the change duration.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(currentHeight, currentHeight - heightDiff);
			valueAnimator.setDuration(getChangeDuration());
			valueAnimator.setStartDelay(getRemoveDuration());
			valueAnimator.addUpdateListener(valueAnimator1 ->
			{
				recyclerView.getLayoutParams().height = (int) valueAnimator1.getAnimatedValue();
				recyclerView.requestLayout();
			});
			valueAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					isRunning = false;
					// Returning to WRAP_CONTENT lets later layouts size the list to its content
					// again.
					recyclerView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
					recyclerView.requestLayout();
				}
			});
			valueAnimator.start();

			// Pins the height at its current value, so the list keeps its size during the start
			// delay instead of being re-measured to its content at once.
			recyclerView.getLayoutParams().height = currentHeight;
			recyclerView.requestLayout();
		}
		// The superclass still runs the fade-left animation for the item, whether or not a height
		// animation started.
		return super.animateDisappearance(viewHolder, preLayoutInfo, postLayoutInfo);
	}
}
