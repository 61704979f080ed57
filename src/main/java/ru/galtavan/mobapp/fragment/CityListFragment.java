/*
 * Shows one level of a two-level city list. The first level lists cities that may have children,
 * and the second lists the children of one city with its name as a caption. Tapping a first-level
 * city that has children only hands it to the host's Listener. Any other tap shows a
 * non-cancelable progress dialog and calls doSelectCity. On success it may post CityChangedEvent,
 * stores the city id and a parent city id in shared preferences, then notifies the Listener.
 * onAttach requires the host activity to implement Listener.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.CityListAdapter;

public class CityListFragment extends UDataServiceFragment {

    private static final String TAG = "CityListFragment";
    private CityListAdapter mCityAdapter;
    /**
     * The host activity itself, also used as the Context for the preference writes.
     */
    private Listener mListener;
    private View cityListLayout;

    /**
     * Packs the city list, level flag and caption city name into the arguments read in
     * onCreateView.
     */
    public static CityListFragment getInstance(String title, CityList cityList, boolean isFirstLevel, String cityName) {
        CityListFragment fragment = new CityListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("city_list", cityList);
        arguments.putBoolean("is_first_level", isFirstLevel);
        arguments.putString("city_name", cityName);
        fragment.setArguments(title, arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setFragmentTag("CitiesList");
        // A host that does not implement Listener fails here with a clearer message, before the
        // screen is tagged.
        try {
            mListener = (Listener) activity;
            Utils.tagScreen(getActivity(), new Screens.ScreenMap("CitiesList", "InfoPages", true));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CityListFragment.Listener");
        }
    }


    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("CitiesList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cityListLayout = inflater.inflate(R.layout.f_city_list, container, false);
        ListView cityList = (ListView) cityListLayout.findViewById(R.id.city_list);

        final boolean isFirstLevel = getArguments().getBoolean("is_first_level");
        // Only the second level shows the caption with the parent city's name.
        if (!isFirstLevel) {
            TextView ctyLabel = (TextView) cityListLayout.findViewById(R.id.city_label);
            ctyLabel.setText(getArguments().getString("city_name"));
            cityListLayout.findViewById(R.id.caption_group).setVisibility(View.VISIBLE);
        }
        CityList list = (CityList) getArguments().getSerializable("city_list");
        mCityAdapter = new CityListAdapter(getActivity(), list, isFirstLevel);

        Logger.logD(TAG, "SharedPreferencesUtils.getUserParentCityId(getActivity()): " + SharedPreferencesUtils.getUserParentCityId(getActivity()) + "getArguments().getBoolean(\"is_first_level\")" + getArguments().getBoolean("is_first_level"));

        // A stored parent id above zero on the first level lets the adapter mark the previously
        // chosen parent and city.
        if (SharedPreferencesUtils.getUserParentCityId(getActivity()) > 0 && isFirstLevel) {
            mCityAdapter.setSecondLevelSelectedId(SharedPreferencesUtils.getUserParentCityId(getActivity()), SharedPreferencesUtils.getUserCityId(getActivity()));
        }

        cityList.setAdapter(mCityAdapter);

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final City selectedCity = (City) parent.getItemAtPosition(position);
                // Moving one level deeper needs no server call.
                if (isFirstLevel && selectedCity.getChildCities() != null) {
                    mListener.onCityClick((City) parent.getItemAtPosition(position), isFirstLevel);
                } else {
                    // Not cancelable, so both response callbacks must dismiss it.
                    final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance("Выбор города", "Пожалуйста, подождите.", false);
                    progressDialogFragment.show(getFragmentManager(), "CityProgressDialog");
                    getServer().doSelectCity(selectedCity.getId(), CityListFragment.this, new ServerResponseHandler(Object.class) {
                        @Override
                        public void onSuccess(Object response) {
                            Logger.logD(TAG, "DoSelectCity - OnResponse");
                            // dismissAllowingStateLoss avoids an exception if the activity state
                            // has already been saved. The next line stops before preferences are
                            // written or the listener is called after detach.
                            progressDialogFragment.dismissAllowingStateLoss();
                            if (getActivity() == null) return;
                            // Evaluated before setUserCityId below, so the comparison is against
                            // the previously stored city.
                            if ((!isFirstLevel || selectedCity.getChildCities() == null) && isCityDifferent(selectedCity.getId()))
                                EventBus.getDefault().post(new MiscEvents.CityChangedEvent(selectedCity));
                            SharedPreferencesUtils.setUserCityId((Context) mListener, selectedCity.getId());
                            // The city is stored as its own parent when it is a first-level city
                            // without children or the second level's position 0. Otherwise its
                            // parentId is stored, e.g. a second-level tap at position 3 on a city
                            // with parentId 7 stores 7.
                            if ((selectedCity.getChildCities() == null && isFirstLevel) || (!isFirstLevel && position == 0))
                                SharedPreferencesUtils.setUserParentCityId((Context) mListener, selectedCity.getId());
                            else
                                SharedPreferencesUtils.setUserParentCityId((Context) mListener, selectedCity.getParentId());
                            mListener.onCityClick(selectedCity, isFirstLevel);
                        }

                        @Override
                        protected void onErrorOrWrongData(boolean aResult, Object aData) {
                            // The dialog cannot be cancelled, so a failed request must close it.
                            progressDialogFragment.dismissAllowingStateLoss();
                            // After closing the dialog, the base handler's usual error handling
                            // still runs.
                            super.onErrorOrWrongData(aResult, aData);
                        }

                    });
                }
            }
        });


        return cityListLayout;
    }


    /**
     * True when the stored city id differs from the given one.
     */
    private boolean isCityDifferent(int id) {
        return SharedPreferencesUtils.getUserCityId(getActivity()) != id;
    }

    public interface Listener {
        void onCityClick(City city, boolean isFirstLevel);
    }

    /**
     * A plain AlertDialog whose title, message and cancelable flag come from the arguments, so
     * they survive fragment recreation.
     */
    public static class ProgressDialogFragment extends DialogFragment {
        public static final String TITLE_KEY = "title";
        public static final String MESSAGE_KEY = "text";
        public static final String CANCELABLE_KEY = "cancelable";

        public static ProgressDialogFragment newInstance(String title, String text, boolean cancelable) {
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString(TITLE_KEY, title);
            args.putString(MESSAGE_KEY, text);
            args.putBoolean(CANCELABLE_KEY, cancelable);
            progressDialogFragment.setArguments(args);
            return progressDialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The flag is applied both to the fragment and to the builder, so it controls whether
            // back presses or outside taps can close the dialog.
            setCancelable(getArguments().getBoolean(CANCELABLE_KEY));
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString(TITLE_KEY))
                    .setMessage(getArguments().getString(MESSAGE_KEY))
                    .setCancelable(getArguments().getBoolean(CANCELABLE_KEY))
                    .create();
        }
    }

}
