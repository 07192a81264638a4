/*
 * Builds ExerciseReasonActivity with exercise type 0, presses confirm, and checks the CommonDialog
 * it shows. The checks cover the message and button texts, a hidden cancel row and a width taken
 * from common_dialog_width. They also confirm that back does not close the dialog, and that its
 * confirm button closes it without opening another screen.
 */
package com.dorlebex.hitfitpro.common.widget.normal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.guidesettings.ExerciseReasonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The message dialog as the exercise-reason screen builds it when no reason is chosen. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void tipShowsTheBuiltTextsAndOnlyItsButtonClosesIt() {
        // Type 0 in the extras is the no-reason case, which makes confirm show the tip instead of
        // moving on.
        ExerciseReasonActivity a = Robolectric.buildActivity(ExerciseReasonActivity.class,
                new Intent().putExtra(Constants.bundleExerciseType, 0)).setup().get();
        a.findViewById(R.id.rly_confirm).performClick();
        // Lets posted work run so the dialog is shown before getLatestDialog reads it.
        idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof CommonDialog);
        assertEquals(a.getString(R.string.introWhy_noSportReason), ((TextView) d.findViewById(R.id.tv_tipMessageMain)).getText().toString());
        assertEquals(a.getString(R.string.commonUI_okUpCase), ((TextView) d.findViewById(R.id.tv_confirm)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.rlay_cancel).getVisibility());
        // Both sides are in pixels, as getDimensionPixelSize returns them.
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.common_dialog_width), d.getWindow().getAttributes().width);
        d.onBackPressed(); // built not cancelable
        assertTrue(d.isShowing());
        d.findViewById(R.id.rlay_confirm).performClick();
        assertFalse(d.isShowing());
        // Null shows that closing the tip did not start the next guide screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
