package com.dorlebex.hitfitpro.main.sidepage.dialog;

/**
 * Answer of a GenderPickerDialog: true when the first option was picked, false for the second.
 */
public interface GenderListener {
    void onSelected(boolean first);
}
