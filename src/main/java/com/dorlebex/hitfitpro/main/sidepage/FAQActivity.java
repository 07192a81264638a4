/*
 * Shows an FAQ page in a WebView with DOM storage, database storage and JavaScript turned on, and
 * with mixed HTTP/HTTPS content blocked on API 21 and above. The page depends on the device record
 * saved under "DEVICE_INFO". A name containing either of two model markers gets a fixed page, any
 * other name gets faqLink, and with no saved device nothing is loaded. Tapped links load inside
 * the same WebView, and the back arrow closes the screen.
 */
package com.dorlebex.hitfitpro.main.sidepage;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.model.BoundDevice;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;

import java.util.Locale;

public class FAQActivity extends AppCompatActivity {
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.goBack)
    ImageView goBack;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tvRight)
    TextView tvRight;
    //Faq链接地址
    public static String faqLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);
        WebSettings webViewSettings = webView.getSettings();
        //开启DOM storage API功能
        webViewSettings.setDomStorageEnabled(true);
        //开启database storage API功能
        webViewSettings.setDatabaseEnabled(true);
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持javascript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        Log.d("acmefit1", "onCreate: " + Locale.getDefault().getLanguage());
        title.setText(getString(R.string.faq_title));
        //判断当前连接的设备
        BoundDevice boundDevice = (BoundDevice) PreferenceUtils.readObject(HitFitApplication.getInstance(), "DEVICE_INFO");
        if (boundDevice != null) {
            // contains is case-sensitive, so only these exact spellings select the fixed page.
            if (boundDevice.getName().contains("019Gs") || boundDevice.getName().contains("019GT")) {
                webView.loadUrl("http://doc.example/index.php?s=/page/748");
            } else {
                webView.loadUrl(faqLink);
            }
        }

        //在WebView内部打开点击的链接
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
    }

    @OnClick(R.id.goBack)
    public void onViewClicked() {
        finish();
    }
}
