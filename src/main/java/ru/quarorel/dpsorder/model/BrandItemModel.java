/*
 * Plain serializable brand entry. type is a nullable Integer, with the constants TYPE_PDF and
 * TYPE_LINK defined alongside it.
 */
package ru.quarorel.dpsorder.model;

import java.io.Serializable;

public class BrandItemModel implements Serializable {
    public static final int TYPE_PDF = 0;
    public static final int TYPE_LINK = 1;

    public int id;
    public String name;
    public String menu_file;
    public String link;
    public int order_by;
    public Integer type;
}
