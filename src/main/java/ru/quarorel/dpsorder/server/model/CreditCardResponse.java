/*
 * Reply listing saved card bindings, with an error code and an error message read through getters
 * only.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.List;

import ru.quarorel.dpsorder.model.CreditCard;

public class CreditCardResponse {

    private String errorCode;

    private List<CreditCard> bindings;

    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public List<CreditCard> getBindings() {
        return bindings;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
