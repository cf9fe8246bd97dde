/*
 * Serializable holder for a single search type name.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class TypeSearch implements Serializable {

  public String name;
}
