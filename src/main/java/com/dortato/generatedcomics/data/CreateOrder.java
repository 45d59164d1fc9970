/*
 * Gson model returning an order's identifier and status as two strings.
 */
package com.dortato.generatedcomics.data;

public class CreateOrder {

    /**
     * outOrderId : 123456789
     * orderStatus : PAID
     */

    public String outOrderId;
    public String orderStatus;
}
