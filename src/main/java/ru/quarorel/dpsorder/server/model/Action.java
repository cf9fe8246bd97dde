/*
 * Serializable action record with names, texts, image sources, date strings, a status, a sort
 * order and a geo flag.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class Action implements Serializable {

    public int id;

    public String date;

    public String name;

    public String info;

    public int status;

    public String description;

    public String main_src;

    public String avatar_src;

    public String date_start;

    public String date_stop;

    public int order_by;

    public boolean is_geo;

}
