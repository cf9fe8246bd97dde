package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * City of a restaurant as the server sends it; CityRealm is its stored copy. Serializable, since a
 * Restaurant travels as a Serializable extra with its city.
 */
public class City implements Serializable {

  public int id;
  public String name;
  public String brand;

  public City() {
  }

  public City(int id, String name, String brand) {
    this.id = id;
    this.name = name;
    this.brand = brand;
  }
}
