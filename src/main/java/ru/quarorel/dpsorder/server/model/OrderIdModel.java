/*
 * Wraps a single order id for a request body.
 */
package ru.quarorel.dpsorder.server.model;

public class OrderIdModel {
    // id заказа
    private int id;

    public OrderIdModel(int id) {
        this.id = id;
    }
}
