package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * Not a Realm object. Its public fields use the JSON key names directly, so no SerializedName is
 * needed.
 */
public class PromotionGroupUser implements Serializable {
    public int id;
    public int type;
    public String name;
    public String platform;
    public boolean birthday;
    public int without_order_day;
    public int quantity_orders;
    public int average_check_more; //больше ли чем средний чек
    public int average_check_less; //меньше ли чем средний чек
    public List<String> user_access;
}
