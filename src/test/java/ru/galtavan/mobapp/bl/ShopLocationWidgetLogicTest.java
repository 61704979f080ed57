/*
 * Checks the shop title built by ShopLocationWidgetLogic. The title is the metro name when there
 * is one; otherwise it is the name of the shop's city, looked up through CityHelper, even for a
 * city nested as a child. The subtitle is the basket address.
 */
package ru.galtavan.mobapp.bl;

import android.app.Application;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.model.Shop;

import static org.junit.Assert.assertEquals;

/** The title line of a shop in the shop lists and the shop dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShopLocationWidgetLogicTest {

    /**
     * All the test shops share one address, so only the title varies between calls.
     */
    private static Shop shop(int cityId, String metro) {
        Shop shop = new Shop();
        shop.setCityId(cityId);
        shop.setMetro(metro);
        shop.setBasketAddress("ул. Тверская, 15");
        return shop;
    }

    @Test
    public void theMetroStationTitlesTheShopAndWithoutOneTheShopsCityDoesEvenAChildCity() throws Exception {
        // City 1 with a child city 2, read from JSON; the child is reachable only through the
        // parent's childCities.
        CityList cities = new ObjectMapper().readValue("[{\"id\":1,\"name\":\"Москва\",\"childCities\":"
                + "[{\"id\":2,\"parentId\":1,\"name\":\"Зеленоград\"}]}]", CityList.class);
        CityHelper helper = new CityHelper(cities);
        // The second argument, 5, is the same in every call and no assertion depends on it.
        ShopLocation withMetro = ShopLocationWidgetLogic.buildStandardShopLocation(shop(1, "Пушкинская"), 5, helper);
        assertEquals("Пушкинская", withMetro.getTitle());
        assertEquals("ул. Тверская, 15", withMetro.getSubTitle());
        // An empty metro falls back to the city, as a null one does.
        assertEquals("Москва", ShopLocationWidgetLogic.buildStandardShopLocation(shop(1, ""), 5, helper).getTitle());
        // Id 2 is found in the child list, not among the top-level cities.
        assertEquals("Зеленоград", ShopLocationWidgetLogic.buildStandardShopLocation(shop(2, null), 5, helper).getTitle());
    }
}
