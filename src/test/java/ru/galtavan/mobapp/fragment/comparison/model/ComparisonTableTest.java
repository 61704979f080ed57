/*
 * Builds a ComparisonTable from settings with four visible keys and one hidden key, then reads it
 * back cell by cell as text to check which rows appear and in what order. Each good carries only
 * an id and a value map. A key a good lacks is expected as an empty cell, and the hidden Weight is
 * never expected as a row. With distinct-only on, rows where both goods share a value are expected
 * to drop, yet a single good keeps all its visible rows.
 */
package ru.galtavan.mobapp.fragment.comparison.model;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;

/** The comparison table: a row per visible characteristic, a column per good. */
public class ComparisonTableTest {

    /**
     * Fills the value map from alternating key and value arguments. An odd count throws on
     * keysAndValues[i + 1].
     */
    private static ComparisonItem good(int id, String... keysAndValues) {
        ComparisonItem good = new ComparisonItem();
        good.item = new Item();
        good.item.setId(id);
        good.values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) good.values.put(keysAndValues[i], keysAndValues[i + 1]);
        return good;
    }

    /**
     * Renders each row as key=[cells], for example "Volume=[300 l, 250 l]", with the columns in
     * the order the goods were given.
     */
    private static String table(ComparisonTable table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getRowCount(); r++) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < table.getColCount(); c++) cells.add(table.getDataItem(r, c));
            rows.add(table.getRowKeyItem(r) + "=" + cells);
        }
        return rows.toString();
    }

    private static ComparisonGroupSettingsImpl settings(boolean distinctOnly, ComparisonItem... goods) {
        ComparisonGroupSettingsImpl settings = new ComparisonGroupSettingsImpl();
        settings.visibleKeyOrder.addAll(Arrays.asList("Volume", "Brand", "Country", "Colour"));
        settings.hiddenKeyOrder.add("Weight");
        settings.itemComparisonData.addAll(Arrays.asList(goods));
        settings.setShowDistinctiveValues(distinctOnly);
        return settings;
    }

    /**
     * FRIDGE has Weight but no Colour, and OTHER has Colour. Both share Brand and Country, so only
     * Volume and Colour differ.
     */
    private static final ComparisonItem FRIDGE = good(2001, "Volume", "300 l", "Brand", "Termika", "Country", "China", "Weight", "60 kg");
    private static final ComparisonItem OTHER = good(2002, "Volume", "250 l", "Brand", "Termika", "Country", "China", "Colour", "white");

    @Test
    public void rowsFollowTheVisibleKeysAndAMissingValueIsAnEmptyCell() {
        ComparisonTable table = new ComparisonTable(settings(false, FRIDGE, OTHER));
        assertEquals("[Volume=[300 l, 250 l], Brand=[Termika, Termika], Country=[China, China], Colour=[, white]]", table(table));
        assertEquals(2002, table.getColumnKeyItem(1).item.getId());
    }

    @Test
    public void onlyDifferentValuesLeavesOutEqualRowsButNotForASingleGood() {
        assertEquals("[Volume=[300 l, 250 l], Colour=[, white]]", table(new ComparisonTable(settings(true, FRIDGE, OTHER))));
        // With one good, distinct-only still yields all four visible rows.
        assertEquals(4, new ComparisonTable(settings(true, FRIDGE)).getRowCount());
    }
}
