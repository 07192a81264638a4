/*
 * Single-method callback through which a DialEntity is handed to its implementer.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;

public interface DialCallback {
  void onEntityLoaded(DialEntity dialEntity);
}
