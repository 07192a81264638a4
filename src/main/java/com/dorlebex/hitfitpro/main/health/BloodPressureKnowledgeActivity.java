/*
 * Shows the blood pressure tips by reusing the heart rate tips layout with its own title and text,
 * and closes on the back arrow.
 */
package com.dorlebex.hitfitpro.main.health;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;

/**
 * Static page of blood pressure tips, laid out like the heart rate tips page.
 */
public class BloodPressureKnowledgeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_knowledge);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.health_bpKnowledgeTitle);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.health_bpKnowledgeContent);
        // The shared layout carries a setup action that this page has no use for, so it is hidden.
        findViewById(R.id.tv_setup).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply ends the page.
                finish();
            }
        });
    }
}
