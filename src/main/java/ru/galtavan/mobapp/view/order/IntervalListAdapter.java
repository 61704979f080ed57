/*
 * Binds delivery time intervals into a RecyclerView: each row shows the interval as day.month with
 * start and end hours, plus its cost with a rouble sign. The row whose position equals mCurrent
 * shows a checked box. Tapping any row hands its TimeInterval to the listener's onTariffChanged;
 * mCurrent is final, so the adapter never moves the mark itself.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.order.shop.DeliveryIntervalFragment;
import ru.galtavan.mobapp.model.TimeInterval;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.view.CheckBox;

public class IntervalListAdapter extends RecyclerView.Adapter<IntervalListAdapter.ViewHolder>{
    final Context mContext;
    final ArrayList<TimeInterval> timeIntervals;
    final int mCurrent;
    private final DeliveryIntervalFragment.Listener mListener;

    public IntervalListAdapter(Context context, ArrayList<TimeInterval> timeIntervals, int current, DeliveryIntervalFragment.Listener listener) {
        mContext = context;
        // A null list becomes an empty one, so the adapter shows no rows instead of failing.
        this.timeIntervals = (timeIntervals != null) ? timeIntervals : new ArrayList<>();
        mCurrent = current;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.v_interval, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        viewHolder.interval.setText(intervalToString(timeIntervals.get(i)));
        // Which wrapCost overload runs depends on the declared type of the cost field.
        viewHolder.cost.setText(wrapCost(timeIntervals.get(i).cost));
        FontsUtils.setTypeface(viewHolder.cost);

        if (i == mCurrent) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so row text lines up with the
            // checked row.
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }

        // The lambda captures the position at bind time and looks up the interval only when
        // tapped.
        viewHolder.itemView.setOnClickListener(v -> {
            mListener.onTariffChanged(timeIntervals.get(i));
        });
    }

    private String wrapCost(String str) {
        return str.concat(" ₽");
    }

    private String wrapCost(int cost) {
        return Integer.toString(cost).concat(" ₽");
    }

    @Override
    public int getItemCount() {
        return timeIntervals.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView interval;
        TextView cost;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.checked);
            this.interval = (TextView) itemView.findViewById(R.id.interval);
            this.cost = (TextView) itemView.findViewById(R.id.cost);
        }
    }

    /**
     * Parses both ends as dd-MM-yyyy HH:mm:ss and keeps only day, month and hours: from 10:00:00
     * to 14:00:00 on one day gives the day and month, then " с 10 до 14"; minutes are dropped.
     */
    public String intervalToString(TimeInterval timeInterval) {
        Date startDate = new Date();
        Date enDate = new Date();
        try {
            startDate = new  SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(timeInterval.getFrom());
            enDate = new  SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(timeInterval.getTo());
        } catch (ParseException e) {
            // If parsing fails, any end not yet parsed stays at the current time.
            e.printStackTrace();
        }

        SimpleDateFormat format = new SimpleDateFormat("dd.MM");
        StringBuilder intervalString = new StringBuilder();

        intervalString.append(format.format(startDate));
        intervalString.append(" с " + new SimpleDateFormat("HH").format(startDate) + " до " + new SimpleDateFormat("HH").format(enDate));

        return intervalString.toString();
    }
}
