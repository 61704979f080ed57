/*
 * Suggests streets within the city typed into a separate EditText. The constructor copies that
 * field's text and keeps it current through a TextWatcher. performFiltering sends the city and the
 * typed street text to the server on the Filter's worker thread. publishResults swaps a non-empty
 * StreetAutoComplete into mStreets, which getCount, getItem, getItemId and getView read. Item ids
 * are the street entries' own ids, and rows show each entry's name.
 */
package ru.galtavan.mobapp.fragment.order.shop.AutoCompleteAdepter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Street;
import ru.galtavan.mobapp.model.StreetAutoComplete;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.Logger;

public class StreetAutoCompleteAdapter extends BaseAdapter implements Filterable {

    Server mServer;

    Context mContext;

    StreetAutoComplete mStreets;

    EditText mCityEditText;

    /**
     * volatile because afterTextChanged writes it on the UI thread while performFiltering reads it
     * on the Filter's worker thread. It is seeded at construction, so a prefilled city works
     * before any edit.
     */
    private volatile String mCityText;

    public StreetAutoCompleteAdapter(EditText aCity, Context aContext, Server aServer) {
        mCityEditText = aCity;
        mCityText = aCity.getText().toString();
        aCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mCityText = s.toString();
            }
        });
        // Starts empty so getCount returns 0 and nothing shows before the first lookup.
        mStreets = new StreetAutoComplete();
        mContext = aContext;
        mServer = aServer;
    }

    @Override
    public int getCount() {
        return mStreets.size();
    }

    @Override
    public Street getItem(int position) {
        return mStreets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the street's own id, so the id reported on item click identifies the street rather
        // than its row.
        return mStreets.get(position).getId();
    }

    @Override
    public View getView(int position, View aView, ViewGroup parent) {

        if (aView == null) {
            aView = LayoutInflater.from(mContext).inflate(R.layout.v_city_auto_complete, parent, false);
        }

        ((TextView) aView).setText(mStreets.get(position).getName());

        return aView;
    }

    @Override
    public Filter getFilter() {
        Filter aFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                // Read once into a local so the length check and the request use the same city,
                // even if the city text changes while the request runs.
                String city = mCityText;
                // An empty city skips the request, because streets are only looked up within a
                // named city.
                if (constraint != null && city.length() > 0) {
                    Logger.logD("AutoComplate", "request");

                    ParsedResponse parsedResponse = mServer.getStreetAutoCompleteSync(city, constraint + "");

                    if (parsedResponse.isResponseSuccessful(StreetAutoComplete.class)) {
                        StreetAutoComplete result = (StreetAutoComplete) parsedResponse.object;
                        filterResults.values = result;
                        filterResults.count = result.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A zero-count or failed result keeps the old mStreets and only invalidates the
                // view.
                if (results != null && results.count > 0) {
                    mStreets = (StreetAutoComplete) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return aFilter;
    }

}
