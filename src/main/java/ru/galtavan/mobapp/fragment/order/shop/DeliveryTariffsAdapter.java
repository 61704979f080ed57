/*
 * Lists the delivery tariffs offered for one date of a Tariff and lets the user pick one. Tapping
 * a row opens either a time picker for the exact-time tariff or a DeliveryIntervalFragment with
 * that tariff's intervals, and the adapter receives the result through onTimeSet or
 * onTariffChanged. The shared TariffManager holds the chosen date, title, interval and exact time,
 * plus the tapped row's holder, which the click handler registers before any dialog opens so the
 * callbacks know which row to update.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Tariff;
import ru.galtavan.mobapp.model.TimeInterval;
import ru.galtavan.mobapp.util.FontsUtils;

public class DeliveryTariffsAdapter extends RecyclerView.Adapter<DeliveryTariffsAdapter.ViewHolder> implements
        DeliveryIntervalFragment.Listener, TimePickerDialog.OnTimeSetListener {

    private static final String DIALOG_TAG = "intervals";
    /**
     * Row title that selects the time-picker path instead of the interval list, and the subtitle
     * format "в HH:MM".
     */
    public final static String EXACT_TITLE = "Точное время";

    final Tariff mTariff;
    final int mDatePosition;


    final DeliveryDetailsFragment.TariffManager mTariffManager;
    final Context mContext;
    final FragmentActivity mActivity;

    /**
     * True while a time picker is on screen, so repeated taps on the exact-time row open only one;
     * the dialog's dismiss listener resets it.
     */
    private boolean isShowing = false;


    public DeliveryTariffsAdapter(Tariff tariff, int datePosition, DeliveryDetailsFragment.TariffManager tariffManager,
                                  FragmentActivity activity, Context context) {
        mTariff = tariff;
        mDatePosition = datePosition;
        mActivity = activity;
        mContext = context;
        mTariffManager = tariffManager;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.v_tarrif, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mTariff.getTariffsTitles(mDatePosition).size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String title = mTariff.getTariffsTitles(mDatePosition).get(position);
        final int minCost = mTariff.getMinCost(mDatePosition, position);
        String date = mTariff.getDates().get(mDatePosition);

        holder.title.setText(title);

        StringBuilder builder = new StringBuilder();

        // A positive minimum cost shows as "от <cost> <rub>", for example 150 gives "от 150 "
        // followed by the rub string; zero shows the free string.
        if (minCost > 0) {
            builder.append("от ")
                    .append(mTariff.getMinCost(mDatePosition, position))
                    .append(' ')
                    .append(mContext.getString(R.string.rub));

            holder.subtitle.setText(builder.toString());
        } else if (minCost == 0) {
            holder.subtitle.setText(R.string.is_free);
        }

        if (mTariffManager != null) {
            // Only the row whose date and title both equal the manager's becomes the current
            // holder, checked and visible; others are unchecked and hidden with INVISIBLE, which
            // keeps their layout space.
            if (mTariffManager.date.equals(date) && mTariffManager.title.equals(title)) {
                mTariffManager.setCurrent(holder);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(true);

                if (title.equals(EXACT_TITLE)) {
                    // String.format with %02d pads to two digits, so hour 9 and minute 5 give "в
                    // 09:05 за " plus the interval cost and the rub string.
                    holder.subtitle.setText("в " + String.format("%02d", mTariffManager.exactHour)
                            + ":" +
                            String.format("%02d", mTariffManager.exactMinute)
                            + " за " + mTariffManager.interval.getCost() +
                            ' ' +
                            mContext.getString(R.string.rub));


                } else {
                    try {
                        // Only the hour part of the bounds is shown: times 10:00:00 and 14:00:00
                        // give "с 10 до 14"; on a parse failure the cost subtitle set above stays.
                        Date dateStart = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(mTariffManager.interval.from);
                        Date dateEnd = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(mTariffManager.interval.to);
                        holder.subtitle.setText("с " + new SimpleDateFormat("HH").format(dateStart) + " до "
                                + new SimpleDateFormat("HH").format(dateEnd) +
                                " за " + mTariffManager.interval.getCost() +
                                ' ' +
                                mContext.getString(R.string.rub));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

        }

        holder.content.setOnClickListener(v -> {
            List<TimeInterval> intervals = mTariff.getTimeIntervals(mDatePosition, title);
            // titleSelect must run before either dialog opens, because onTariffChanged and
            // onTimeSet act on mTariffManager.selected; indexSelected stays -1 without a manager
            // or when the current interval is absent.
            int indexSelected = -1;

            if (mTariffManager != null) {
                mTariffManager.titleSelect(holder);
                indexSelected = intervals.indexOf(mTariffManager.interval);
            }

            if (title.equals(EXACT_TITLE)) {
                if (isShowing) {
                    return;
                }
                isShowing = true;

                // The picker's allowed range comes from the first interval only, so the exact-time
                // tariff needs at least one interval or get(0) throws.
                TimeInterval intervalTemp = intervals.get(0);
                TimePickerDialog mTimePickerDialog = TimePickerDialog.newInstance(this,
                        0, 0, true);
                mTimePickerDialog.setAccentColor(mContext.getResources().getColor(R.color.galtavan_red));
                // Steps of 1 hour and 20 minutes, so only minutes 00, 20 and 40 can be picked.
                mTimePickerDialog.setTimeInterval(1, 20);
                mTimePickerDialog.setMinTime(intervalTemp.getMinHour(), intervalTemp.getMinMinute(), 0);
                mTimePickerDialog.setMaxTime(intervalTemp.getMaxHour(), intervalTemp.getMaxMinute(), 0);
                mTimePickerDialog.setOnDismissListener(dialog -> isShowing = false);

                mTimePickerDialog.show(mActivity.getFragmentManager(), EXACT_TITLE);
            } else {
                DeliveryIntervalFragment fragment = DeliveryIntervalFragment.getInstance(intervals);
                fragment
                        .setOnTariffSelectListener(this)
                        .setCurrent(indexSelected)
                        .show(mActivity.getSupportFragmentManager(), DIALOG_TAG);
            }


        });


    }


    /**
     * Called with the interval picked in DeliveryIntervalFragment; checks the row registered by
     * the last click, records the date, that row's title and the interval, then rewrites the
     * subtitle.
     */
    @Override
    public void onTariffChanged(TimeInterval interval) {
        if (mTariffManager != null) {
            mTariffManager.selected.checkBox.setVisibility(View.VISIBLE);
            mTariffManager.selected.checkBox.setChecked(true);
            mTariffManager.intervalSelect(mTariff.getDates().get(mDatePosition),
                    mTariffManager.selected.title.getText().toString(),
                    interval);
        }

        updateSubtitle();
    }

    /**
     * Rewrites the selected row's subtitle as "с <from hour> до <to hour> за <cost> <rub>" from
     * mTariffManager.interval, so it must run after the interval has been recorded.
     */
    private void updateSubtitle() {
        if (mTariffManager != null) {
            try {
                Date dateStart = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(mTariffManager.interval.from);
                Date dateEnd = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(mTariffManager.interval.to);
                if (mTariffManager.selected != null) {
                    mTariffManager.selected.subtitle.setText("с " + new SimpleDateFormat("HH").format(dateStart) + " до "
                            + new SimpleDateFormat("HH").format(dateEnd) +
                            " за " + mTariffManager.interval.getCost() +
                            ' ' +
                            mContext.getString(R.string.rub));
                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateExactSubtitle() {
        if ( mTariffManager != null ) {
            if (mTariffManager.selected != null) {
                mTariffManager.selected.subtitle.setText("в " + String.format("%02d", mTariffManager.exactHour)
                        + ":" +
                        String.format("%02d", mTariffManager.exactMinute)
                        + " за " + mTariffManager.interval.getCost() +
                        ' ' +
                        mContext.getString(R.string.rub));

            }
        }
    }

    /**
     * Seconds from the picker are ignored; the hour and minute go to the manager with the date
     * position before the subtitle is rebuilt from the manager's exactHour and exactMinute.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        if (mTariffManager != null) {
            mTariffManager.selected.checkBox.setVisibility(View.VISIBLE);
            mTariffManager.selected.checkBox.setChecked(true);
            mTariffManager.exactTimeSelected(
                    mDatePosition,
                    hourOfDay,
                    minute);
        }

        updateExactSubtitle();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        // bound by DeliveryTariffsAdapter$ViewHolder_ViewBinding
        TextView title;
        TextView subtitle;
        CompoundButton checkBox;
        /**
         * content is the whole row view, so a tap anywhere on the row triggers the click handler;
         * it is set in the constructor, not by the binding.
         */
        View content;

        public ViewHolder(View itemView) {
            super(itemView);
            this.content = itemView;
            // Fonts are applied after bind because subtitle is null until ButterKnife fills it.
            ButterKnife.bind(this, itemView);
            FontsUtils.setTypeface(subtitle);
        }
    }
}
