package ru.quarorel.dpsorder.utils.comparators;

import java.util.Comparator;

import ru.quarorel.dpsorder.server.model.MenuCategoryItem;

/**
 * Orders menu items by ascending orderBy. Items without an orderBy come after the others; with a
 * stable sort, equal items keep their order.
 */
public class MenuCategoryItemComparator implements Comparator<MenuCategoryItem> {

    @Override
    public int compare(MenuCategoryItem o1, MenuCategoryItem o2) {
        Integer order1 = o1.getOrderBy();
        Integer order2 = o2.getOrderBy();
        if (order1 == null || order2 == null) {
            return order1 == null ? (order2 == null ? 0 : 1) : -1;
        }
        return order1.compareTo(order2);
    }
}
