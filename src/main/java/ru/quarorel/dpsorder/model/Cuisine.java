/*
 * Cuisine record with an int id and five nullable texts. It has no setters, so the values are
 * fixed after construction and the getters return them unchanged.
 */
package ru.quarorel.dpsorder.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Cuisine {
  @NonNull
  private int id;
  @Nullable
  private String name;
  @Nullable
  private String logo;
  @Nullable
  private String background;
  @Nullable
  private String label;
  @Nullable
  private String description;


  /**
   * Parameters are not checked, and any of the five texts may be null, as the field annotations
   * state.
   */
  public Cuisine(@NonNull int id, String name, String logo, String background, String label,
                 String description) {
    this.id = id;
    this.name = name;
    this.logo = logo;
    this.background = background;
    this.label = label;
    this.description = description;
  }

  @NonNull
  public int getId() {
    return id;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Nullable
  public String getLogo() {
    return logo;
  }

  @Nullable
  public String getBackground() {
    return background;
  }

  @Nullable
  public String getLabel() {
    return label;
  }

  @Nullable
  public String getDescription() {
    return description;
  }
}
