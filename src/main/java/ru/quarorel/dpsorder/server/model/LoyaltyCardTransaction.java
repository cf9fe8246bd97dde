/*
 * Public-field record; primitive fields hold 0, not null, when never set, and each of the two
 * constant groups runs from 0 to 3.
 */
package ru.quarorel.dpsorder.server.model;

public class LoyaltyCardTransaction {
    public static final int BONUS_PAYMENT = 0;
    public static final int DISCOUNT = 1;
    public static final int BONUS = 2;
    public static final int VISITOR_PAYMENT = 3;

    public static final int SOURCE_RESTAURANT = 0;
    public static final int SOURCE_DELIVERY = 1;
    public static final int SOURCE_MANUAL = 2;
    public static final int SOURCE_ACTION = 3;

    public int unit_num;
    public String id;
    public String check_date;
    public int check_num;
    public int kind;
    public int source;
    public double bonus;
    public double price;
    public int total_sum;
    public int restaurant;
    public int course_point_kops;
}
