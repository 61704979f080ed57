/*
 * Checks ComparisonHelper's list merging. It joins the characteristic keys of all models and
 * orders newly seen keys by the server's groups. When the key set changes, it keeps the user's
 * visible and hidden keys, and when a new list of goods loads, it keeps the user's order. model()
 * and group() build minimal data; ids() shows a list by item id.
 */
package ru.galtavan.mobapp.bl.comparison;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.galtavan.mobapp.model.ComparisonContainer;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.ComparisonItemList;
import ru.galtavan.mobapp.model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How the comparison keeps the user's order of characteristics and goods when new data comes. */
public class ComparisonHelperTest {

    /**
     * The values map stays null when no pairs are given, as for model 2.
     */
    private static ComparisonItem model(int id, String... keysAndValues) {
        ComparisonItem model = new ComparisonItem();
        model.item = new Item();
        model.item.setId(id);
        if (keysAndValues.length > 0) {
            model.values = new HashMap<>();
            // Arguments alternate key and value; an odd count would read past the array's end.
            for (int i = 0; i < keysAndValues.length; i += 2) model.values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return model;
    }

    private static ComparisonContainer.ComparisonGroup group(String... names) {
        ComparisonContainer.ComparisonGroup group = new ComparisonContainer.ComparisonGroup();
        group.fields = new ArrayList<>();
        for (String name : names) {
            ComparisonContainer.ComparisonGroup.Field field = new ComparisonContainer.ComparisonGroup.Field();
            field.name = name;
            group.fields.add(field);
        }
        return group;
    }

    private static String ids(List<ComparisonItem> models) {
        List<Integer> ids = new ArrayList<>();
        for (ComparisonItem model : models) ids.add(model.item.getId());
        return ids.toString();
    }

    @Test
    public void keysOfAllModelsAreJoinedAndNewOnesFollowTheServersGroups() {
        ComparisonItemList models = new ComparisonItemList();
        models.addAll(Arrays.asList(model(1, "Brand", "A", "Weight", "5"), model(2), model(3, "Volume", "250", "Brand", "B")));
        Set<String> keys = ComparisonHelper.joinKeys(models);
        // The keys are the union from models 1 and 3; model 2's null map adds nothing. A TreeSet
        // copy fixes the order for comparison.
        assertEquals("[Brand, Volume, Weight]", new TreeSet<>(keys).toString());
        // Null in gives null out.
        assertNull(ComparisonHelper.joinKeys(null));

        List<String> visible = new ArrayList<>(Arrays.asList("Weight"));
        // "Weight" is already visible and stays first. New keys follow the groups: Brand first,
        // Colour skipped because no model has it, then Volume. Weight and the second Brand are not
        // repeated.
        ComparisonHelper.sortKeyListByGroups(visible, keys, Arrays.asList(group("Brand", "Colour"), group("Volume", "Weight", "Brand")));
        assertEquals("[Weight, Brand, Volume]", visible.toString());
    }

    @Test
    public void theUsersVisibleAndHiddenKeysStayInPlaceGoneKeysLeaveAndNewOnesBecomeVisible() {
        List<String> visible = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> hidden = new ArrayList<>(Arrays.asList("c", "x"));
        // The keys are now a, c and d. Visible a stays and b is gone; hidden c stays and x is
        // gone; the new d is appended to visible.
        ComparisonHelper.sortKeyListByPreference(visible, hidden, new LinkedHashSet<>(Arrays.asList("a", "c", "d")));
        assertEquals("[a, d]", visible.toString());
        assertEquals("[c]", hidden.toString());
    }

    @Test
    public void goodsKeepTheUsersOrderDroppedOnesLeaveAndNewOnesAreAppended() {
        List<ComparisonItem> shown = new ArrayList<>(Arrays.asList(model(3), model(1), model(2)));
        List<ComparisonItem> loaded = new ArrayList<>(Arrays.asList(model(1), model(4), model(3, "Brand", "new")));
        // Shown 3, 1, 2 against loaded 1, 4, 3: 2 is dropped, 3 and 1 keep their places, and the
        // new 4 is appended.
        ComparisonHelper.updateItemList(shown, loaded);
        assertEquals("[3, 1, 4]", ids(shown));
    }
}
