/*
 * Reply holding a single result string.
 */
package ru.quarorel.dpsorder.server.model;

public class FeedbackResult {

    public String result;

}
