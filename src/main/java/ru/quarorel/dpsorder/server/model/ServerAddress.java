/*
 * Stores a delivery address as a Realm object keyed by id and decides whether two addresses count
 * as the same. Both comparison methods pass the fields through isFieldChanged one at a time and
 * return false at the first difference, so the order of checks affects only how soon they stop.
 * similarAddressWithoutCity looks at street and house, and at the apartment only under the
 * FLAT_IS_MANDATORY build flag; similarAddress checks every field except id, taking the city from
 * its argument.
 */
package ru.quarorel.dpsorder.server.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.quarorel.dpsorder.BuildConfig;

public class ServerAddress extends RealmObject {

  @PrimaryKey
  private int id;

  private String name;
  private String street;
  private String house;
  private String building;
  private String corpus;
  private String apartment;
  private String entrance;
  private String floor;
  private String comment;

  private Integer account;
  private Integer city;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getStreet() {
    return street;
  }

  public String getHouse() {
    return house;
  }

  public String getBuilding() {
    return building;
  }

  public String getCorpus() {
    return corpus;
  }

  public String getApartment() {
    return apartment;
  }

  public String getEntrance() {
    return entrance;
  }

  public String getFloor() {
    return floor;
  }

  public String getComment() {
    return comment;
  }

  public Integer getAccount() {
    return account;
  }

  public Integer getCity() {
    return city;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public void setHouse(String house) {
    this.house = house;
  }

  public void setBuilding(String building) {
    this.building = building;
  }

  public void setCorpus(String corpus) {
    this.corpus = corpus;
  }

  public void setApartment(String apartment) {
    this.apartment = apartment;
  }

  public void setEntrance(String entrance) {
    this.entrance = entrance;
  }

  public void setFloor(String floor) {
    this.floor = floor;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setAccount(Integer account) {
    this.account = account;
  }

  public void setCity(Integer city) {
    this.city = city;
  }

  /**
   * Two nulls are equal, one null is a change, and values of different classes are a change.
   * Strings match ignoring case, so "Lenina" and "lenina" are equal while "" and null differ.
   */
  private boolean isFieldChanged(Object field1, Object field2) {
    if (field1 == null && field2 == null) {
      return false;
    }
    if (field1 == null || field2 == null) {
      return true;
    }
    if (field1.getClass() != field2.getClass()) {
      return true;
    }

    if (field1 instanceof String && field2 instanceof String) {
      String text1 = (String) field1;
      String text2 = (String) field2;

      return !text1.toLowerCase().equals(text2.toLowerCase());
    }
    // Integers compare by value with equals, not by reference, so two separately boxed 1000 values
    // still match.
    if (field1 instanceof Integer && field2 instanceof Integer) {
      return !field1.equals(field2);
    }
    // Any other type whose classes are equal counts as unchanged; only String and Integer values
    // are really compared.
    return false;
  }

  /**
   * Loose match that ignores city, name, building, corpus, entrance, floor, comment and account.
   * oldAddress must be non-null because its getters are called directly.
   */
  public boolean similarAddressWithoutCity(ServerAddress oldAddress) {
    if (isFieldChanged(this.getStreet(), oldAddress.getStreet())) {
      return false;
    }

    if (isFieldChanged(this.getHouse(), oldAddress.getHouse())) {
      return false;
    }
    // The apartment only matters when the flat is mandatory
    return !BuildConfig.FLAT_IS_MANDATORY
        || !isFieldChanged(this.getApartment(), oldAddress.getApartment());
  }

  /**
   * Strict match over every field except id. The city is passed in separately, so a null city here
   * and a null argument still count as equal.
   */
  public boolean similarAddress(ServerAddress oldAddress, Integer city) {
    if (isFieldChanged(this.getStreet(), oldAddress.getStreet())) {
      return false;
    }

    if (isFieldChanged(this.getHouse(), oldAddress.getHouse())) {
      return false;
    }

    if (isFieldChanged(this.getApartment(), oldAddress.getApartment())) {
      return false;
    }

    // The city comes from the parameter, not from oldAddress.getCity(), so the old address's own
    // city is never consulted.
    if (isFieldChanged(this.getCity(), city)) {
      return false;
    }

    if (isFieldChanged(this.getName(), oldAddress.getName())) {
      return false;
    }

    if (isFieldChanged(this.getBuilding(), oldAddress.getBuilding())) {
      return false;
    }

    if (isFieldChanged(this.getCorpus(), oldAddress.getCorpus())) {
      return false;
    }

    if (isFieldChanged(this.getEntrance(), oldAddress.getEntrance())) {
      return false;
    }

    if (isFieldChanged(this.getFloor(), oldAddress.getFloor())) {
      return false;
    }

    if (isFieldChanged(this.getComment(), oldAddress.getComment())) {
      return false;
    }

    if (isFieldChanged(this.getAccount(), oldAddress.getAccount())) {
      return false;
    }

    return true;
  }
}
