/*
 * Stores recent search queries through Android's built-in recent suggestions provider, registering
 * its authority with the query-only database mode.
 */
package ru.galtavan.mobapp.provider;

import android.content.SearchRecentSuggestionsProvider;

public class ItemSearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public final static String AUTHORITY = "ru.galtavan.mobapp.search.db";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public ItemSearchSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
