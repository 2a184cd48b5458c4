/*
 * Backs recent search suggestions. The constructor registers this authority and a queries-only
 * database mode with the base provider, which then stores and returns past queries.
 */
package ru.velmevik.android.view.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "ru.velmevik.android.view.providers.SuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
