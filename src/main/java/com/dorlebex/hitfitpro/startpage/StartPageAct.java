package com.dorlebex.hitfitpro.startpage;

import android.app.Activity;
import android.os.Bundle;

import com.dorlebex.hitfitpro.login.LoginManager;

/**
 * Launcher: routes by the restored account (first-use guide or home screen) and closes.
 */
public class StartPageAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().routeByAccountState();
        finish();
    }
}
