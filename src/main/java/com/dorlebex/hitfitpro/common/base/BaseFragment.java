/*
 * Declares an empty support-library Fragment base class that adds no behaviour.
 */
package com.dorlebex.hitfitpro.common.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
