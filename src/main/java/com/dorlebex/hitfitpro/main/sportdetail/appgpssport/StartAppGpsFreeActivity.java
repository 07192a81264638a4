/*
 * An activity that only sets activity_start_app_gps_free as its content view; it keeps no state
 * and handles no input.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorlebex.hitfitpro.R;

public class StartAppGpsFreeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_app_gps_free);
    }
}
