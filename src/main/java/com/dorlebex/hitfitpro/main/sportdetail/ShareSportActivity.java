/*
 * Shows two saved share images for one sport record and lets the user share whichever one is
 * showing. onCreate reads the record id and sport type from the launching Intent, then loadImages
 * decodes both files into their ImageViews and applies the current tab. Each tab click sets
 * showDetail and calls switchTab to swap the visible layout. shareImage reads showDetail to pick
 * which file goes into a send Intent shown through a system chooser.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.ui.ShareShadowLayout;

public class ShareSportActivity extends AppCompatActivity {

    @BindView(R.id.rlay_detailed)
    RelativeLayout rlayDetailed;
    @BindView(R.id.show_map_view)
    ImageView showMapView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.show_detail_view)
    ImageView showDetailView;
    @BindView(R.id.rlay_routine)
    RelativeLayout rlayRoutine;
    @BindView(R.id.tv_title)
    NormalTextView tvTitle;
    @BindView(R.id.tv_routine)
    NormalTextView tvRoutine;
    @BindView(R.id.tv_detailed)
    NormalTextView tvDetailed;
    @BindView(R.id.share_layout)
    LinearLayout shareLayout;
    @BindView(R.id.routine_layout)
    RelativeLayout routineLayout;
    @BindView(R.id.view_choiceRoutine)
    View viewChoiceRoutine;
    @BindView(R.id.view_choiceDetailed)
    View viewChoiceDetailed;
    @BindView(R.id.rlay_typeChoice)
    LinearLayout rlayTypeChoice;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_setup)
    NormalTextView tvSetup;
    @BindView(R.id.detail_layout)
    ScrollView detailLayout;
    @BindView(R.id.share_shadow_layout)
    ShareShadowLayout shareShadowLayout;

    /**
     * Starts false, so the route map tab is selected first; shareImage reads the same flag to
     * choose which file to send.
     */
    boolean showDetail;
    long sportId;
    int sportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_sport);
        ButterKnife.bind(this);
        // Both extras default to -1 when missing, which matches no real record id or sport type.
        sportId = getIntent().getLongExtra(Constants.sportId, -1);
        sportType = getIntent().getIntExtra(Constants.sportType, -1);
        loadImages();
    }

    // Image index 0 is the route map image, 1 is the detail image
    private void loadImages() {
        tvSetup.setVisibility(View.GONE);
        tvTitle.setText(getString(R.string.gpsImageShare_btnShare));
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // the ImageView then shows nothing, so a missing image does not crash this screen.
        Bitmap resizedMapBitmap1 = BitmapFactory.decodeFile(
                SportShareImage.getImagePath(this, sportId, 0));
        showMapView.setImageBitmap(resizedMapBitmap1);
        Bitmap bitmap1 = BitmapFactory.decodeFile(
                SportShareImage.getImagePath(this, sportId, 1));
        showDetailView.setImageBitmap(bitmap1);

        // Runs with showDetail still false, so the screen opens on the route map tab.
        switchTab();

        // Swim records hide the detail tab, so the user can only stay on the route map tab and
        // share the map image.
        if (sportType == SportType.SWIM.value()) {
            rlayDetailed.setVisibility(View.GONE);
        }else{
            rlayDetailed.setVisibility(View.VISIBLE);
        }
    }

    void switchTab(){
        // Each branch sets the whole group (content layout, selection underline, both label
        // colors, shadow layout) together, so the two tabs never end up half switched.
        if (showDetail) {
            detailLayout.setVisibility(View.VISIBLE);
            routineLayout.setVisibility(View.GONE);
            viewChoiceDetailed.setVisibility(View.VISIBLE);
            viewChoiceRoutine.setVisibility(View.GONE);
            tvDetailed.setTextColor(getResources().getColor(R.color.mainWhite));
            tvRoutine.setTextColor(getResources().getColor(R.color.mainGray));
            shareShadowLayout.setVisibility(View.VISIBLE);
        } else {
            detailLayout.setVisibility(View.GONE);
            routineLayout.setVisibility(View.VISIBLE);
            viewChoiceDetailed.setVisibility(View.GONE);
            viewChoiceRoutine.setVisibility(View.VISIBLE);
            tvDetailed.setTextColor(getResources().getColor(R.color.mainGray));
            tvRoutine.setTextColor(getResources().getColor(R.color.mainWhite));
            shareShadowLayout.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.rlay_detailed, R.id.rlay_routine, R.id.share_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlay_detailed:
                showDetail = true;
                switchTab();
                break;
            case R.id.rlay_routine:
                showDetail = false;
                switchTab();
                break;
            case R.id.share_layout:
                shareImage();
                break;
        }
    }

    private void shareImage() {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("image/*");  //设置分享内容的类型
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (showDetail) {
                uri = FileProvider.getUriForFile(this,
                        "com.dorlebex.swissfitpro.fileprovider",
                        SportShareImage.getImageFile(this, sportId, 1));
            } else {
                uri = FileProvider.getUriForFile(this,
                        "com.dorlebex.swissfitpro.fileprovider",
                        SportShareImage.getImageFile(this, sportId, 0));
            }

        } else {
            if (showDetail) {
                uri = Uri.fromFile(SportShareImage.getImageFile(this, sportId, 1));
            } else {
                uri = Uri.fromFile(SportShareImage.getImageFile(this, sportId, 0));
            }
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容  这里是个uri
        // Lets the receiving app read the content Uri without holding storage permission of its
        // own.
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "Share");
        startActivity(share_intent);
    }
}
