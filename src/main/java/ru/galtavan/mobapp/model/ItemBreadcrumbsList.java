/*
 * Named ArrayList type for ItemBreadcrumbs entries, adding no behaviour.
 */
package ru.galtavan.mobapp.model;

import java.util.ArrayList;

/**
 * ArrayList для {@link ItemBreadcrumbs}
 */
public class ItemBreadcrumbsList extends ArrayList<ItemBreadcrumbs> {
    private static final long serialVersionUID = 1L;
}
