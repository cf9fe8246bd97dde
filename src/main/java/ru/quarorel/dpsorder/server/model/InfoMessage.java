/*
 * Holds a message text and a nullable Integer type, with four int constants, 0 to 3, for comparing
 * the type against.
 */
package ru.quarorel.dpsorder.server.model;

public class InfoMessage {
    public static final int DO_NOT_SHOW = 0;
    public static final int SHOW = 1;
    public static final int SHOW_ON_SITE = 2;
    public static final int SHOW_IN_APP = 3;
    private String text;
    private Integer type;

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }
}
