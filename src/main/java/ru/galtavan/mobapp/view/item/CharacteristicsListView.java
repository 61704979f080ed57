/*
 * Renders an item's characteristic groups as a vertical list of header and item rows. It uses the
 * list and header flag from BaseCharacteristicsListView. prepareList first strips each group's
 * description entry. drawCharacteristicsList then adds a main-characteristics section and the full
 * grouped list. Values are parsed as HTML, and their links are rerouted through MainActivity,
 * which is why the view's context must be a MainActivity.
 */
package ru.galtavan.mobapp.view.item;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.item.NothingFoundViewUtils;
import ru.galtavan.mobapp.model.ItemCharacteristicsUnit;
import ru.galtavan.mobapp.model.ItemCharacteristicsUnit.DescriptionUnit;

public class CharacteristicsListView extends BaseCharacteristicsListView {

	private static final String GALTAVAN_URL_PREFIX = "http://www.galtavan.ru/";
	private LayoutInflater mInflater;

	public CharacteristicsListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = LayoutInflater.from(mContext);

		int mainSpecsPadding = context.getResources().getDimensionPixelSize(
				R.dimen.item_a_main_specs_padding);
	}

	/**
	 * Runs the base preparation first, so the description entry is removed from the list as the
	 * base class leaves it.
	 */
	protected void prepareList() {
		super.prepareList();
		hideDescription();
	}

	// Removes the "description" entry from each group, it is shown elsewhere
	private void hideDescription() {
		// A null list is left alone, and drawCharacteristicsList later shows the unavailable
		// message for it.
		if (mItemCharacteristicsList == null)
			return;
		for (ItemCharacteristicsUnit unit : mItemCharacteristicsList) {
			if (unit.getDescription() != null) {
				for (int i = 0; i < unit.getDescription().size(); ++i) {
					// Only the first entry whose title equals the localized description string is
					// removed from each group. The loop breaks right after removal, so the index
					// shift from remove never skips an element.
					if (unit.getDescription().get(i).getTitle()
							.equals(mContext.getString(R.string.description))) {
						unit.getDescription().remove(i);
						break;
					}
				}
			}
		}
	};

	void drawCharacteristicsList() {
		// A null or empty list yields a single placeholder view and nothing else.
		if (mItemCharacteristicsList == null
				|| mItemCharacteristicsList.isEmpty()) {
			addView(NothingFoundViewUtils.getNothingFoundView(mInflater,
					getContext().getString(R.string.information_unavailable)));
			return;
		}
		// Ensures the main-characteristics header is added once, and only if at least one entry is
		// flagged main.
		boolean headerMainCharacteristicsAdded = false;
		for (ItemCharacteristicsUnit unit : mItemCharacteristicsList) {
			if (unit.getDescription() != null) {
				for (DescriptionUnit unit2 : unit.getDescription()) {
					if (unit2.isMain()) {
						if (!headerMainCharacteristicsAdded) {
							headerMainCharacteristicsAdded = true;
							addView(getHeaderView(getContext().getString(
									R.string.main_characteristics)));
						}
						addView(getItemView(unit2));
					}
				}
			}
		}
		// The second pass emits every entry again under its group, so an entry flagged main
		// appears both in the main section and in its own group.
		for (ItemCharacteristicsUnit unit : mItemCharacteristicsList) {
			if (unit.getDescription() == null) {
				continue;
			}
			// Group headers appear only when the group has a name and header display is enabled.
			if (unit.getGroupName() != null && mShowHeaders) {
				addView(getHeaderView(unit.getGroupName()));
			}
			for (DescriptionUnit unit2 : unit.getDescription()) {
				addView(getItemView(unit2));
			}
		}
	}

	private View getHeaderView(String title) {
		ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.v_list_header,
				this, false);

		((TextView) view.findViewById(R.id.title)).setText(title);
		return view;
	}

	/**
	 * The title gets the unit appended after a comma: "Weight" with measure "kg" gives "Weight,
	 * kg", while a null or empty measure leaves just "Weight".
	 */
	private ViewGroup getItemView(DescriptionUnit unit) {
		ViewGroup view = (ViewGroup) mInflater.inflate(
				R.layout.v_characteristics_item, this, false);

		((TextView) view.findViewById(R.id.characteristics_item_title))
				.setText(unit.getTitle()
						+ ((unit.getMeasure() != null && unit.getMeasure()
								.length() > 0) ? ", " + unit.getMeasure()
								: ""));

		setTextViewHTML(
				(TextView) view.findViewById(R.id.characteristics_item_value),
				makeValueString(unit.getValue()));
		return view;
	}

	protected void makeLinkClickable(SpannableStringBuilder strBuilder,
			final URLSpan span, TextView tv) {
		// The replacement span copies the original span's range and flags so it covers exactly the
		// same text.
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				// Links under the site prefix are handed to the app's own URI handling, and all
				// other links go to the HTTP link handler.
				if (span.getURL().startsWith(GALTAVAN_URL_PREFIX)) {
					((MainActivity) mContext).processAppUri(span.getURL());
				} else {
					((MainActivity) mContext).processHttpLink(span.getURL());
				}
			}
		};
		strBuilder.setSpan(clickable, start, end, flags);
		// Removing the URLSpan leaves only the custom click handler on that text.
		strBuilder.removeSpan(span);
	}

	protected void setTextViewHTML(TextView text, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(),
				URLSpan.class);
		for (final URLSpan span : urls) {
			makeLinkClickable(strBuilder, span, text);
		}
		text.setText(strBuilder);
		// LinkMovementMethod is required for the ClickableSpans to receive taps at all.
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
