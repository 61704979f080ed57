/*
 * Fetches the info-page list from the server and shows it as headers and links to
 * StaticPageFragment. With an alias argument it keeps only the direct children of the entry whose
 * alias matches; without one it loads the help list and groups it under its headers. The result is
 * kept in mCache so a recreated view can redraw it without a new request.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Iterator;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.AboutGaltavanInfo;
import ru.galtavan.mobapp.model.AboutGaltavanInfoList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.about_galtavan.list_utils.StaticListAdapter;

public class StaticPagesListFragment extends UListFragment {

    private static final String ARG_ALIAS = "alias";
    private String mAlias;
    private AboutGaltavanInfoList mCache;

    public static StaticPagesListFragment getInstance(String mParentTag, String alias) {
        StaticPagesListFragment fragment = new StaticPagesListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ALIAS, alias);
        fragment.setArguments(mParentTag, args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlias = getArguments().getString(ARG_ALIAS);
        Utils.tagScreen(getActivity(), "AboutApplication", "InfoPages");
        // The alias chooses both the endpoint and how the handler filters its result.
        if (mAlias != null)
            getServer().getInfoAboutGaltavan(handler);
        else
            getServer().getInfoAboutGaltavanHelp(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = super.onCreateView(inflater, container, savedInstanceState);
        getListView().setDivider(null);

        // Covers a response that arrived while no view existed.
        if (mCache != null)
            showList(mCache);
        return fragment;
    }

    private ServerResponseHandler handler = new ServerResponseHandler(AboutGaltavanInfoList.class) {
        @Override
        protected void onSuccess(Object result) {
            AboutGaltavanInfoList list = (AboutGaltavanInfoList)result;
            if (mAlias != null) {
                AboutGaltavanInfo info = null;
                for (AboutGaltavanInfo i : list) {
                    if (i.alias.equals(mAlias)) {
                        info = i;
                        break;
                    }
                }

                // When no entry matches the alias, an error is shown and nothing is listed or
                // cached.
                if (info == null) {
                    ErrorHandler.showError(R.string.server_error, getString(R.string.server_error_json_can_not_find_field, "alias"));
                    return;
                }

                AboutGaltavanInfoList sublist = new AboutGaltavanInfoList();
                for (AboutGaltavanInfo i : list) {
                    // Only direct children are kept; entries nested deeper are dropped.
                    if (i.parentId == info.id)
                        sublist.add(i);
                }

                mCache = sublist;
            } else {
                mCache = sortByHeaders(list);
                if (getView() != null)
                    showList(mCache);
            }
            if (getView() != null)
                showList(mCache);
        }

        // Builds a header-then-children order. The top is the first level-0 entry (id 0 if there
        // is none), the headers are its children, and each header is followed by its own children.
        // With top 1, headers 5 and 7, and items 8 under 5 and 9 under 7, the result is 5, 8, 7, 9
        // or 7, 9, 5, 8, since header order follows HashSet iteration. Entries under no header,
        // and the top itself, are left out.
        public AboutGaltavanInfoList sortByHeaders(AboutGaltavanInfoList list) {
            AboutGaltavanInfoList clone = (AboutGaltavanInfoList)list.clone();
            HashSet<Integer> headerIDs = new HashSet<Integer>();
            int topID = 0;

            for (AboutGaltavanInfo e : clone) {
                if (e.level == 0) {
                    topID = e.id;
                    break;
                }
            }

            for (AboutGaltavanInfo e : clone) {
                if (e.parentId == topID)
                    headerIDs.add(e.id);
            }

            AboutGaltavanInfoList result = new AboutGaltavanInfoList();

            for (int headerID : headerIDs) {
                for (Iterator<AboutGaltavanInfo> i = clone.iterator(); i.hasNext();) {
                    AboutGaltavanInfo o = i.next();
                    if (o.id == headerID) {
                        result.add(o);
                        // Removing matched entries keeps each one from being added twice and
                        // shortens later scans.
                        i.remove();
                        break;
                    }
                }

                for (Iterator<AboutGaltavanInfo> i = clone.iterator(); i.hasNext();) {
                    AboutGaltavanInfo o = i.next();
                    if (o.parentId == headerID) {
                        result.add(o);
                        i.remove();
                    }
                }
            }

            return result;
        }
    };

    public void showList(AboutGaltavanInfoList infosAboutGaltavan) {
        // Double-brace initialization: the anonymous subclass's initializer builds the rows while
        // the adapter is constructed. Level 1 becomes a header with no action and level 2 a row
        // opening that page by id; other levels are skipped.
        new StaticListAdapter(getListView(), StaticPagesListFragment.this) {{
            for (AboutGaltavanInfo i : infosAboutGaltavan) {
                if (i.level == 1) {
                    header(i.title, null);
                } else if (i.level == 2) {
                    text(i.title, go_to(StaticPageFragment.getInstance(StaticPagesListFragment.this.getTitle(), i.id)));
                }
            }
        }};
    }
}
