/*
 * Holds one Drawable in a package-visible field, which is set directly and read through the
 * getter.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.graphics.drawable.Drawable;

public class DrawableHolder {
  Drawable drawable;

  public Drawable getDrawable() {
    return drawable;
  }
}
