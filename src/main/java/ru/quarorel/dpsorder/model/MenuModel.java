/*
 * Holds one menu entry: a display name, an int image value and the linked FragmentOfMenu, all in
 * public mutable fields.
 */
package ru.quarorel.dpsorder.model;

import ru.quarorel.dpsorder.utils.FragmentOfMenu;

public class MenuModel {
    public String name;
    public int image;
    public FragmentOfMenu fragment;

    public MenuModel(String name, int image, FragmentOfMenu fragment) {
        this.name = name;
        this.image = image;
        this.fragment = fragment;
    }
}
