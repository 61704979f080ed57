/*
 * Builds the notification settings screen: a master toggle that shows or hides a group of twelve
 * checkboxes, one per event type and channel (SMS or email). Every click on a checkbox copies the
 * state of all twelve boxes into the public prefs object, and load copies prefs back onto the
 * boxes. The settings live only in memory in prefs; nothing in this class stores them elsewhere or
 * sends them. Any CheckedTextView in the layout toggles itself on click, except the master toggle,
 * which also drives the group's visibility.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import ru.galtavan.mobapp.R;

public class NotificationsFragment extends UFragment {

    public static NotificationsFragment getInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle arguments = new Bundle();
        // The title is a fixed Russian string rather than a caller-supplied one.
        fragment.setArguments("Настройка уведомлений", arguments);
        return fragment;
    }

    /**
     * Plain holder of the twelve flags, named to match the checkbox fields and layout ids one to
     * one.
     */
    public static class Notifications {
        public boolean specOfferBySms;
        public boolean specOfferByEmail;

        public boolean notifyEndOfTimeBySms;
        public boolean notifyEndOfTimeByEmail;

        public boolean notifyOrderCreationBySms;
        public boolean notifyOrderCreationByEmail;

        public boolean notifyOrderResetBySms;
        public boolean notifyOrderResetByEmail;

        public boolean notifyOrderFromCentralWarehouseBySms;
        public boolean notifyOrderFromCentralWarehouseByEmail;

        public boolean notifyOrderFromDeskBySms;
        public boolean notifyOrderFromDeskByEmail;
    }

    /**
     * Public so other code can read or replace it; save and load recreate it if it is set to null.
     */
    public Notifications prefs = new Notifications();

    //region CheckedTextView
    private CheckedTextView isNotificationReceived;
    private ViewGroup notifications;

    /**
     * Toggles the master switch and shows the checkbox group only while it is checked.
     */
    private View.OnClickListener switcherNotificationVisibility = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckedTextView peer = (CheckedTextView) view;
            peer.setChecked(!peer.isChecked());
            notifications.setVisibility(peer.isChecked() ? View.VISIBLE : View.GONE);
        }
    };
    //endregion

    //region CheckBoxes
    public CheckBox specOfferBySms,
            specOfferByEmail,
            notifyEndOfTimeBySms,
            notifyEndOfTimeByEmail,
            notifyOrderCreationBySms,
            notifyOrderCreationByEmail,
            notifyOrderResetBySms,
            notifyOrderResetByEmail,
            notifyOrderFromCentralWarehouseBySms,
            notifyOrderFromCentralWarehouseByEmail,
            notifyOrderFromDeskBySms,
            notifyOrderFromDeskByEmail;

    public CheckBox[] allChecks;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.f_notifications, container, false);
        // Must run before the master toggle gets its listener, because it gives every
        // CheckedTextView the plain toggle listener and the next lines replace it for
        // receiveNotification with the visibility switcher.
        makeCheckedTextViewMutable(layout);

        isNotificationReceived = (CheckedTextView) layout.findViewById(R.id.receiveNotification);
        notifications = (ViewGroup) layout.findViewById(R.id.notifications);
        isNotificationReceived.setOnClickListener(switcherNotificationVisibility);

        specOfferBySms = (CheckBox) layout.findViewById(R.id.specOfferBySms);
        specOfferByEmail = (CheckBox) layout.findViewById(R.id.specOfferByEmail);
        notifyEndOfTimeBySms = (CheckBox) layout.findViewById(R.id.notifyEndOfTimeBySms);
        notifyEndOfTimeByEmail = (CheckBox) layout.findViewById(R.id.notifyEndOfTimeByEmail);
        notifyOrderCreationBySms = (CheckBox) layout.findViewById(R.id.notifyOrderCreationBySms);
        notifyOrderCreationByEmail = (CheckBox) layout.findViewById(R.id.notifyOrderCreationByEmail);
        notifyOrderResetBySms = (CheckBox) layout.findViewById(R.id.notifyOrderResetBySms);
        notifyOrderResetByEmail = (CheckBox) layout.findViewById(R.id.notifyOrderResetByEmail);
        notifyOrderFromCentralWarehouseBySms = (CheckBox) layout.findViewById(R.id.notifyOrderFromCentralWarehouseBySms);
        notifyOrderFromCentralWarehouseByEmail = (CheckBox) layout.findViewById(R.id.notifyOrderFromCentralWarehouseByEmail);
        notifyOrderFromDeskBySms = (CheckBox) layout.findViewById(R.id.notifyOrderFromDeskBySms);
        notifyOrderFromDeskByEmail = (CheckBox) layout.findViewById(R.id.notifyOrderFromDeskByEmail);

        // Lists the boxes in the same order as the Notifications fields, so each flag sits next to
        // its matching box.
        allChecks = new CheckBox[]{
                specOfferBySms,
                specOfferByEmail,
                notifyEndOfTimeBySms,
                notifyEndOfTimeByEmail,
                notifyOrderCreationBySms,
                notifyOrderCreationByEmail,
                notifyOrderResetBySms,
                notifyOrderResetByEmail,
                notifyOrderFromCentralWarehouseBySms,
                notifyOrderFromCentralWarehouseByEmail,
                notifyOrderFromDeskBySms,
                notifyOrderFromDeskByEmail,
        };

        // Every box triggers a full save, so prefs always mirrors all twelve boxes after any
        // click.
        for (CheckBox box : allChecks) {
            box.setOnClickListener(saver);
        }
        return layout;
    }

    /**
     * Walks the view tree depth first and attaches the toggle listener to each CheckedTextView at
     * any nesting level.
     */
    private void makeCheckedTextViewMutable(ViewGroup viewgroup) {
        for (int i = 0; i < viewgroup.getChildCount(); i++) {
            View v = viewgroup.getChildAt(i);
            if (v instanceof ViewGroup){
                makeCheckedTextViewMutable((ViewGroup) v);
            } else if (v instanceof CheckedTextView){
                v.setOnClickListener(checkedTextViewClickListener);
            }
        }
    }

    View.OnClickListener checkedTextViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckedTextView checkedTextView = (CheckedTextView)v;
            checkedTextView.setChecked(!checkedTextView.isChecked());
        }
    };

    /**
     * Holds save inside the listener, so it is reached only through a checkbox click.
     */
    public View.OnClickListener saver = new View.OnClickListener(){


        @Override
        public void onClick(View view) {
            save();
        }

        public void save(){
            // Recreates prefs if it was set to null from outside before copying the box states in.
            if (prefs==null) prefs = new Notifications();
            prefs.specOfferBySms = specOfferBySms.isChecked();
            prefs.specOfferByEmail = specOfferByEmail.isChecked();
            prefs.notifyEndOfTimeBySms = notifyEndOfTimeBySms.isChecked();
            prefs.notifyEndOfTimeByEmail = notifyEndOfTimeByEmail.isChecked();
            prefs.notifyOrderCreationBySms = notifyOrderCreationBySms.isChecked();
            prefs.notifyOrderCreationByEmail = notifyOrderCreationByEmail.isChecked();
            prefs.notifyOrderResetBySms = notifyOrderResetBySms.isChecked();
            prefs.notifyOrderResetByEmail = notifyOrderResetByEmail.isChecked();
            prefs.notifyOrderFromCentralWarehouseBySms = notifyOrderFromCentralWarehouseBySms.isChecked();
            prefs.notifyOrderFromCentralWarehouseByEmail = notifyOrderFromCentralWarehouseByEmail.isChecked();
            prefs.notifyOrderFromDeskBySms = notifyOrderFromDeskBySms.isChecked();
            prefs.notifyOrderFromDeskByEmail = notifyOrderFromDeskByEmail.isChecked();
        }
    };

    /**
     * Must be called after onCreateView, because the checkbox fields are only assigned there; it
     * does not trigger save, since setChecked fires no click listener.
     */
    public void load(){
        if (prefs==null) prefs = new Notifications();
        specOfferBySms.setChecked(prefs.specOfferBySms);
        specOfferByEmail.setChecked(prefs.specOfferByEmail);
        notifyEndOfTimeBySms.setChecked(prefs.notifyEndOfTimeBySms);
        notifyEndOfTimeByEmail.setChecked(prefs.notifyEndOfTimeByEmail);
        notifyOrderCreationBySms.setChecked(prefs.notifyOrderCreationBySms);
        notifyOrderCreationByEmail.setChecked(prefs.notifyOrderCreationByEmail);
        notifyOrderResetBySms.setChecked(prefs.notifyOrderResetBySms);
        notifyOrderResetByEmail.setChecked(prefs.notifyOrderResetByEmail);
        notifyOrderFromCentralWarehouseBySms.setChecked(prefs.notifyOrderFromCentralWarehouseBySms);
        notifyOrderFromCentralWarehouseByEmail.setChecked(prefs.notifyOrderFromCentralWarehouseByEmail);
        notifyOrderFromDeskBySms.setChecked(prefs.notifyOrderFromDeskBySms);
        notifyOrderFromDeskByEmail.setChecked(prefs.notifyOrderFromDeskByEmail);

    }
}
