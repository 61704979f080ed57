/*
 * Supplies city-name suggestions for an autocomplete view by asking the server for cities that
 * match the typed text. The filter from getFilter makes the blocking server call in
 * performFiltering, which runs on the Filter's worker thread. publishResults then runs on the UI
 * thread and swaps the result into mCities, which getCount, getItem and getView read. Each
 * inflated row is treated as a TextView that holds one city string.
 */
package ru.galtavan.mobapp.fragment.order.shop.AutoCompleteAdepter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.CityAutoComplete;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.Logger;

public class CityAutoCompleteAdapter extends BaseAdapter implements Filterable {

    Server mServer;
    Context mContext;

    /**
     * Starts empty, so the list shows nothing until the first successful lookup; publishResults
     * replaces it as a whole rather than editing it.
     */
    List<String> mCities = new ArrayList<String>();

    public CityAutoCompleteAdapter(Context aContext, Server aServer) {
        mContext = aContext;
        mServer = aServer;
    }

    @Override
    public int getCount() {
        return mCities.size();
    }

    @Override
    public String getItem(int position) {
        return mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Suggestions carry no server id, so the row position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View aView, ViewGroup parent) {

        if (aView == null) {
            aView = LayoutInflater.from(mContext).inflate(R.layout.v_city_auto_complete, parent, false);
        }

        ((TextView) aView).setText(mCities.get(position));

        return aView;
    }

    @Override
    public Filter getFilter() {
        Filter aFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint skips the request and returns results with null values and a
                // count of 0.
                if (constraint != null) {

                    Logger.logD("AutoComplate", "request");
                    ParsedResponse parsedResponse = mServer.getCityAutoCompleteSync(constraint + "");

                    // On a failed or wrongly typed response, values stays null and count stays 0,
                    // which publishResults treats as no match.
                    if (parsedResponse.isResponseSuccessful(CityAutoComplete.class)) {
                        CityAutoComplete result = (CityAutoComplete) parsedResponse.object;
                        filterResults.values = result;
                        filterResults.count = result.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty result replaces mCities; on zero matches the previous list is
                // kept and the view is only told its data is invalid.
                if (results != null && results.count > 0) {
                    mCities = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return aFilter;
    }

}
