/*
 * Holds the state of a password field's show/hide toggle: the EditText, its ImageView, an icon, an
 * input type and a visibility flag. The class only stores values. swapVisibility flips the flag
 * without touching the views, so callers apply the icon and input type to the views themselves.
 */
package ru.quarorel.dpsorder.model;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

public class PasswordVisibilityModel {
  private ImageView imageView;
  private EditText editText;
  private Drawable icon;
  private int inputType;
  private boolean isVisible;

  public EditText getEditText() {
    return editText;
  }

  public ImageView getImageView() {
    return imageView;
  }

  public Drawable getIcon() {
    return icon;
  }

  public int getInputType() {
    return inputType;
  }

  public boolean isVisible() {
    return isVisible;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setInputType(int inputType) {
    this.inputType = inputType;
  }

  public void setVisible(boolean visible) {
    isVisible = visible;
  }

  public void swapVisibility() {
    this.isVisible = !isVisible;
  }

  /**
   * isVisible starts false, and icon and inputType keep their defaults until they are set.
   */
  public PasswordVisibilityModel(ImageView imageView, EditText editText) {
    this.imageView = imageView;
    this.editText = editText;
  }
}
