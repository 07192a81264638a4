/*
 * Lets the user pick one of four built-in dial styles on a horizontal wheel and one of four
 * colours, then sends that choice to the band. onCreate restores the last saved "style|colour"
 * pair, scrolls the wheel to it and marks it. Taps on the wheel or on a colour row change
 * styleIndex or colorIndex, and showChoice redraws the style name, the colour ticks and the wheel.
 * Only the setup button saves the pair and sends it, and only when the band is connected; leaving
 * with back keeps the previously saved choice.
 */
package com.dorlebex.hitfitpro.main.sidepage.personalizedial;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bluetooth.DeviceSyncManager;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.widget.circlerecyclerview.CircleRecyclerView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalButton;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.device.WearableBleManager;

/**
 * Built-in dial editor: pick one of the band's dial styles on the wheel and one of four colours,
 * then set it on the band (SET,31 "style|colour"). The choice is kept under Constants.dialInfo.
 * Views are bound by the hand-written PersonalizedialActivity_ViewBinding.
 */
public class PersonalizedialActivity extends BaseActivity {
    /**
     * Number of styles on the wheel. getItemCount returns it, so wheel positions run 0..3.
     */
    static final int STYLES = 4;
    /**
     * Command number sent together with the value in sendCommandWithValue.
     */
    static final int WATCH_FACE_COMMAND = 31;

    /**
     * Assigned by ButterKnife.bind in onCreate; null before that call.
     */
    ImageView ivBack;
    NormalTextView tvTitle;
    NormalTextView tvSetup;
    CircleRecyclerView recylvDial;
    RelativeLayout rlayDial;
    NormalTextView tvDialName;
    NormalTextView hintText;
    ImageView ivColorOneChoice;
    ImageView ivColorOne;
    RelativeLayout rlayChoiceOne;
    ImageView ivColorTwoChoice;
    ImageView ivColorTwo;
    RelativeLayout rlayChoiceTwo;
    ImageView ivColorThreeChoice;
    ImageView ivColorThree;
    RelativeLayout rlayChoiceThree;
    ImageView ivColorFourChoice;
    ImageView ivColorFour;
    RelativeLayout rlayChoiceFour;
    NormalButton btnSetup;

    /**
     * Both indexes are zero-based. The saved and sent string is styleIndex|colorIndex, such as
     * "2|1" for the third style in the second colour.
     */
    int styleIndex;
    int colorIndex;
    DialStyleAdapter styleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalizedial);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.dial_title);
        tvSetup.setText("");
        hintText.setText(R.string.dial_hint);

        // The default "0|0" means first style and first colour when nothing has been saved.
        String saved = PreferenceUtils.getString(this, Constants.dialInfo, "0|0");
        String[] parts = saved.split("\\|");
        try {
            // A value without '|', such as "2", gives style 2 and colour 0. Non-numeric parts
            // reset both indexes to 0.
            styleIndex = Integer.parseInt(parts[0]);
            colorIndex = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        } catch (NumberFormatException e) {
            styleIndex = 0;
            colorIndex = 0;
        }
        // The adapter must exist before showChoice runs, because showChoice calls
        // notifyDataSetChanged on it.
        styleAdapter = new DialStyleAdapter();
        recylvDial.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recylvDial.setAdapter(styleAdapter);
        // Brings the saved style into view; its larger size comes from onBindViewHolder comparing
        // each position with styleIndex.
        recylvDial.scrollToPosition(styleIndex);
        showChoice();
    }

    private void showChoice() {
        // The name shows the style counted from one: index 2 is displayed as style 3.
        tvDialName.setText(getString(R.string.dial_styleName, styleIndex + 1));
        ImageView[] ticks = {ivColorOneChoice, ivColorTwoChoice, ivColorThreeChoice, ivColorFourChoice};
        for (int i = 0; i < ticks.length; i++) {
            // INVISIBLE rather than GONE keeps the colour rows from shifting as the tick moves.
            ticks[i].setVisibility(i == colorIndex ? View.VISIBLE : View.INVISIBLE);
        }
        // Rebinds every wheel item, so the old selection shrinks to 0.7 and the new one grows to
        // 1.0.
        styleAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the tapped view's id: back closes the screen, the four colour rows set
     * colorIndex, and setup saves and sends the choice.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_choiceOne:
                // Colour taps only change the on-screen choice. Nothing is saved or sent until
                // setup is pressed.
                colorIndex = 0;
                showChoice();
                break;
            case R.id.rlay_choiceTwo:
                colorIndex = 1;
                showChoice();
                break;
            case R.id.rlay_choiceThree:
                colorIndex = 2;
                showChoice();
                break;
            case R.id.rlay_choiceFour:
                colorIndex = 3;
                showChoice();
                break;
            case R.id.btn_setup:
                // Without a connection nothing is saved or sent, so the stored choice stays the
                // previous one.
                if (!WearableBleManager.getInstance().isConnected()) {
                    Toast.makeText(this, R.string.dial_noDevice, Toast.LENGTH_SHORT).show();
                    break;
                }
                String value = styleIndex + "|" + colorIndex;
                // Saved before sending. The success toast is shown as soon as sendCommandWithValue
                // returns; no reply from the band is awaited here.
                PreferenceUtils.putString(this, Constants.dialInfo, value);
                DeviceSyncManager.getInstance().sendCommandWithValue(value, WATCH_FACE_COMMAND);
                Toast.makeText(this, R.string.commonUI_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The dial styles on the wheel; the selected one is shown larger.
     */
    class DialStyleAdapter extends RecyclerView.Adapter<DialStyleAdapter.StyleHolder> {
        @Override
        public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StyleHolder(LayoutInflater.from(PersonalizedialActivity.this).inflate(R.layout.item_dial_style, parent, false));
        }

        @Override
        public void onBindViewHolder(final StyleHolder holder, int position) {
            holder.name.setText(String.valueOf(position + 1));
            // The selected style is drawn at full size and the others at 70%.
            float scale = position == styleIndex ? 1.0f : 0.7f;
            holder.face.setScaleX(scale);
            holder.face.setScaleY(scale);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time from the holder, because the position
                    // passed to this bind can be out of date after later changes to the list.
                    styleIndex = holder.getAdapterPosition();
                    showChoice();
                }
            });
        }

        @Override
        public int getItemCount() {
            return STYLES;
        }

        class StyleHolder extends RecyclerView.ViewHolder {
            ImageView face;
            TextView name;

            StyleHolder(View itemView) {
                super(itemView);
                face = itemView.findViewById(R.id.iv_dialStyle);
                name = itemView.findViewById(R.id.tv_dialStyle);
            }
        }
    }
}
