package com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang;

import android.widget.BaseAdapter;

/**
 * Dial grid of an M1 band: the same screen as the 026P one with round previews.
 */
public class PersonalizeDialM1Activity extends Personalizedial026Activity {
    @Override
    protected BaseAdapter createAdapter() {
        return new DialGridAdapter(dials, this, this);
    }
}
