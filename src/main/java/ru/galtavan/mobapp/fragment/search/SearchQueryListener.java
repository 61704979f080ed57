/*
 * Receives search text from the parent screen: updateQuery for each edit, submitQuery for the
 * search action.
 */
package ru.galtavan.mobapp.fragment.search;

public interface SearchQueryListener {
    void updateQuery(CharSequence newText);
    void submitQuery(String query);
}
