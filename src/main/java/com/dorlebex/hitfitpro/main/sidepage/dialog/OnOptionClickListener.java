package com.dorlebex.hitfitpro.main.sidepage.dialog;

/**
 * Answer of an OptionDialog: the index (0, 1, 2) of the option that was tapped.
 */
public interface OnOptionClickListener {
    void onOptionClick(int position);
}
