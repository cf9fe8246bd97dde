/*
 * Bind reply whose phone number can also be returned spaced out for display.
 */
package ru.quarorel.dpsorder.server.model;

public class BindResponse {

    public boolean success;

    public String phone_number;

    public String reason;

    /**
     * Inserts at index 4 before index 1, so the first insert does not shift the second;
     * 79001234567 becomes 7 900 1234567. Strings shorter than 4 come back unchanged.
     */
    public String getPhoneNumberFormat() {
        String phone_number = this.phone_number;
        if (phone_number.length() >= 4) {
            phone_number = new StringBuilder(phone_number).insert(4, " ").insert(1, " ").toString();
        }
        return phone_number;
    }

}
