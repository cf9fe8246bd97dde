package io.realm;

/**
 * Accessors for the stored label fields. The colours are kept as the strings the server sends, and
 * orderBy is boxed and may be null.
 */
public interface MenuLabelRealmProxyInterface {
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$backgroundColor();
    public void realmSet$backgroundColor(String value);
    public String realmGet$textColor();
    public void realmSet$textColor(String value);
    public Integer realmGet$orderBy();
    public void realmSet$orderBy(Integer value);
}
