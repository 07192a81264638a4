/*
 * Opens the privacy policy screen twice and checks that it shows the policy text, that agree
 * stores the authorization flag as true and disagree stores it as false, and that either button
 * closes the screen.
 */
package com.dorlebex.hitfitpro.main.sidepage.privacypolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationActTest {

    @Test
    public void agreeAndDisagreeAreStoredAndCloseThePolicy() {
        AuthorizationAct policy = Robolectric.buildActivity(AuthorizationAct.class).setup().get();
        assertEquals(policy.getString(R.string.privacy_content),
                ((TextView) policy.findViewById(R.id.tv_policyContent)).getText().toString());
        policy.findViewById(R.id.btn_agree).performClick();
        // Idling runs the click's queued work before the flag and finishing state are checked.
        ShadowLooper.idleMainLooper();
        // Read with the opposite default, so only a stored true passes.
        assertTrue(PreferenceUtils.getBoolean(policy, Constants.authorization, false));
        assertTrue(policy.isFinishing());

        policy = Robolectric.buildActivity(AuthorizationAct.class).setup().get();
        policy.findViewById(R.id.btn_disagree).performClick();
        ShadowLooper.idleMainLooper();
        // The default is true here, so only a stored false passes.
        assertFalse(PreferenceUtils.getBoolean(policy, Constants.authorization, true));
        assertTrue(policy.isFinishing());
    }
}
