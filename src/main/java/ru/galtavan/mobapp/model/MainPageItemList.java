package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * <p/>
 * List of items
 *
 */
public class MainPageItemList extends ArrayList<MainPageItem> {

    /**
     * The concrete subclass gives Jackson the element type for a JSON array of main-page items.
     */
    private static final long serialVersionUID = 1L;

}
