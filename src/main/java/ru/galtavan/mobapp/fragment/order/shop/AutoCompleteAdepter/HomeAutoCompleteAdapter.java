/*
 * Suggests entries for one street from the typed text, once setStreetId has given a positive
 * street id. performFiltering sends the street id and the text to the server off the UI thread and
 * passes the StreetAutoComplete result on. publishResults stores that result in mStreets, which
 * getCount, getItem, getItemId and getView read. Rows reuse the city row layout and show each
 * entry's name, and item ids come from each entry's own id rather than its position.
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

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Street;
import ru.galtavan.mobapp.model.StreetAutoComplete;
import ru.galtavan.mobapp.server.ParsedResponse;
import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.Logger;

public class HomeAutoCompleteAdapter extends BaseAdapter implements Filterable {

    Server mServer;

    Context mContext;

    StreetAutoComplete mStreets = new StreetAutoComplete();

    /**
     * -1 means no street has been set; any value of 0 or below blocks lookups in performFiltering.
     */
    int mStreetId = -1;

    public HomeAutoCompleteAdapter(Context aContext, Server aServer) {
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
        // Returns the entry's server id, so a listener can read the picked entry's id straight
        // from the AdapterView item id.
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
                // Runs on the Filter's worker thread. Here the result is only passed on;
                // mStreets is replaced in publishResults on the UI thread.
                if (constraint != null && mStreetId > 0) {

                    Logger.logD("AutoComplate", "request");
                    ParsedResponse parsedResponse = mServer.getHomeAutoCompleteSync(mStreetId + "", constraint + "");

                    // A failed response leaves values null, so publishResults keeps the current
                    // mStreets.
                    if (parsedResponse.isResponseSuccessful(StreetAutoComplete.class)) {
                        StreetAutoComplete result = (StreetAutoComplete) parsedResponse.object;
                        if (result.size() > 0) {
                            Logger.logD("AutoComplate", "name" + result.get(0).getName());
                        }
                        filterResults.values = result;
                        filterResults.count = result.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Unlike the count check below, any non-null result is stored. A successful empty
                // reply therefore clears the old suggestions, while a failed or skipped request
                // keeps them.
                if (results != null && results.values != null) {
                    mStreets = (StreetAutoComplete) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return aFilter;
    }


    /**
     * Must get a positive id before lookups happen; the next filter pass reads it on the worker
     * thread.
     */
    public void setStreetId(int aId) {
        mStreetId = aId;
    }
}
