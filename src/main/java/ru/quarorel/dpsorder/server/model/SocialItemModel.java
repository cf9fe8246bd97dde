/*
 * Social link entry made of id, name, brand and link strings; the constants give lowercase network
 * keys to match these strings against.
 */
package ru.quarorel.dpsorder.server.model;

public class SocialItemModel {

  public static final String VKONTAKTE = "vkontakte";
  public static final String FACEBOOK = "facebook";
  public static final String INSTAGRAM = "instagram";
  public static final String TWITTER = "twitter";
  public static final String ODNOKLASSNIKI = "odnoklassniki";
  public static final String YOUTUBE = "youtube";

  public String id;
  public String name;
  public String brand;
  public String link;
}
