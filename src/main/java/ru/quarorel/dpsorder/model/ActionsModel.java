/*
 * Holds the texts and two int image values of one action entry. The constructor stores all five
 * values in public mutable fields without checking them.
 */
package ru.quarorel.dpsorder.model;

public class ActionsModel {
    public String title;
    public String time;
    public String description;
    public int imageTitle;
    public int imageDescription;

    public ActionsModel(String title, String time, String description, int imageTitle, int imageDescription) {
        this.title = title;
        this.time = time;
        this.description = description;
        this.imageTitle = imageTitle;
        this.imageDescription = imageDescription;
    }
}
