/*
 * Serializable banner record with start and stop date strings, a URL, an image, button text and
 * linked action, item and promo ids; show_type holds one of the two SHOW_TYPE constants.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class Banner implements Serializable {

    public static final int SHOW_TYPE_ONE_TIME = 0;
    public static final int SHOW_TYPE_EVERY_TIME = 1;

    public int id;

    public String date_start;

    public String date_stop;

    public String url;

    public int type;

    public int action;

    public int item;

    public String image;

    public int promo_action;

    public String btn_text;

    public int show_type;

}
