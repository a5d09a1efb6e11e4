/*
 * Shows a help page: onCreate loads the bundled BPQuestion.html asset into a WebView with zooming
 * turned off.
 */
package com.sylarel.setting.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sylarel.R;
import com.sylarel.app.BaseBarActivity;

public class QuestionActivity extends BaseBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_activity_layout);
        setTitle(getString(R.string.setting_question));

        WebView webView= (WebView) findViewById(R.id.question_web);
        WebSettings webSetting = webView.getSettings();
        webSetting.setBuiltInZoomControls(false);
        // JavaScript is enabled here, unlike in the tip WebView, so scripts inside the asset page
        // run.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setDefaultTextEncodingName("UTF-8");

        webSetting.setDefaultFontSize(16);

        webView.loadUrl("file:///android_asset/BPQuestion.html");
    }
}
