/*
 * Shows an item's characteristics list, an expandable HTML description and an optional toolbar
 * with instruction and video entries, all taken from the arguments built by newInstance. onCreate
 * unpacks the arguments, onCreateView inflates the layout and binds the view fields, and onStart
 * fills the views, sets a minimum height and wires the click listeners that open
 * InstructionFragment or VideoFragment through MainActivity. Because filling happens in onStart,
 * it runs again each time the fragment starts.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.transitionseverywhere.TransitionManager;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.item.ItemFragment;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.ULinkMovementMethod;
import ru.galtavan.mobapp.view.DescriptionTextView;
import ru.galtavan.mobapp.view.item.CharacteristicsListView;

public class CharacteristicsListFragment extends Fragment {

    /**
     * These fields are package-private so the binding class can assign them; mLayout is set
     * directly in onCreateView instead.
     */
    View mInstructionsToolbar;
    View mInstructionsLayout;
    View mVideoLayout;
    CharacteristicsListView mCharLayout;
    DescriptionTextView mDescriptionTextView;
    View mInstructionsVideoBounder;
    ViewGroup mLayout;
    private ItemFragment.CharacteristicsHelper mHelper;
    private String mInstructionLink;
    private String mVideo;


    /**
     * The argument keys must match those read in onCreate; either link may be null, which hides
     * its entry in the toolbar.
     */
    public static CharacteristicsListFragment newInstance(
            ItemFragment.CharacteristicsHelper helper, String instructionLink, String videoLink) {
        CharacteristicsListFragment characteristicsListFragment = new CharacteristicsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("characteristics", helper);
        args.putString("instructions", instructionLink);
        args.putString("video", videoLink);
        characteristicsListFragment.setArguments(args);
        return characteristicsListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = (ViewGroup) inflater.inflate(R.layout.f_specs, container, false);
        // Fills the view fields from the inflated layout; they are null until this call.
        ButterKnife.bind(this, mLayout);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = DimensionUtils.getDisplayMetrics(mLayout);
        // The minimum height is half the screen, e.g. a heightPixels of 1920 gives 960.
        mLayout.setMinimumHeight((int) (0.5f * (float) displayMetrics.heightPixels));

        // With no helper, the characteristics list and description keep their layout defaults.
        if (mHelper != null) {
            if (mHelper.getCharacteristicsList() != null) {
                mCharLayout.setCharacteristics(mHelper.getCharacteristicsList());
            }

            if (mHelper.getDescription() != null) {
                mDescriptionTextView.setText(Html.fromHtml(mHelper.getDescription()));
                mDescriptionTextView.setMovementMethod(ULinkMovementMethod.getInstance());
                // Each tap flips the expanded state and re-parses the HTML. beginDelayedTransition
                // is called before the change so the size change is animated.
                mDescriptionTextView.setOnClickListener(view -> {
                    TransitionManager.beginDelayedTransition(mLayout);
                    mDescriptionTextView.setExpand(!mDescriptionTextView.isExpanded(), Html.fromHtml(mHelper.getDescription()));
                });
            } else {
                mDescriptionTextView.setVisibility(View.GONE);
            }
        }


        // Runs after the content is set, using the links unpacked in onCreate.
        toolbarVisibility();

        mVideoLayout.setOnClickListener(videoClick);
        mInstructionsLayout.setOnClickListener(instructionClick);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = (ItemFragment.CharacteristicsHelper) getArguments().getParcelable("characteristics");
        mInstructionLink = getArguments().getString("instructions");
        mVideo = getArguments().getString("video");
    }

    /**
     * Both links null hides the whole toolbar. If only one is null, that entry and the bounder
     * view are hidden, e.g. a video link without instructions leaves just the video entry visible.
     */
    private void toolbarVisibility() {
        if (mInstructionLink != null || mVideo != null) {
            Logger.logD("InstructionsVideo", mInstructionLink + " : " + mVideo);
            mInstructionsToolbar.setVisibility(View.VISIBLE);
            mInstructionsLayout.setVisibility(View.VISIBLE);
            mVideoLayout.setVisibility(View.VISIBLE);
            if (mInstructionLink == null) {
                mInstructionsVideoBounder.setVisibility(View.GONE);
                mInstructionsLayout.setVisibility(View.GONE);
            }
            if (mVideo == null) {
                mInstructionsVideoBounder.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
            }
        } else {
            mInstructionsToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the fragment, so the listeners exist before onStart attaches them; the null
     * check stops navigation when there is no link.
     */
    private final View.OnClickListener instructionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInstructionLink != null) {
                ((MainActivity) getActivity()).addNewFragment(InstructionFragment.getInstance(mInstructionLink));
            }
        }
    };

    private final View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mVideo != null) {
                ((MainActivity) getActivity()).addNewFragment(VideoFragment.newInstance(mVideo));
            }
        }
    };


}
