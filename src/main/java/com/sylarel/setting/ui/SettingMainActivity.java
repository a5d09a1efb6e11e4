/*
 * Acts as the settings hub. onCreate routes clicks on the close button and five rows to one
 * onClick, which switches on the view id. Three rows open the tips, question and bell screens. The
 * share row opens a dialog that sends app-wide share content through ShareClient, and the focus
 * row opens a dialog whose button copies a bundled image into the device gallery. Unlike
 * BeautyTipContentActivity, the share content here never depends on a loaded tip.
 */
package com.sylarel.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.sylarel.R;
import com.sylarel.app.BaseActivity;
import com.sylarel.common.tools.ShareClient;
import com.sylarel.common.tools.UIHelper;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.InputStream;

public class SettingMainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_activity_layout);

        // Each registered view uses this activity as its listener, so every new row needs both a
        // line here and a case in onClick.
        findViewById(R.id.setting_close_button).setOnClickListener(this);
        findViewById(R.id.setting_maintain_layout).setOnClickListener(this);
        findViewById(R.id.setting_question_layout).setOnClickListener(this);
        findViewById(R.id.setting_share_layout).setOnClickListener(this);
        findViewById(R.id.setting_focus_layout).setOnClickListener(this);
        findViewById(R.id.setting_bell_layout).setOnClickListener(this);
    }

    /**
     * Ids not registered in onCreate fall through to the empty default case.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.setting_close_button:
                finish();
                break;

            case R.id.setting_maintain_layout:
                startActivity(new Intent(this, BeautyTipsActivity.class));
                break;

            case R.id.setting_question_layout:
                startActivity(new Intent(this, QuestionActivity.class));
                break;

            case R.id.setting_share_layout:
                showShareDialog();
                break;
            case R.id.setting_focus_layout:
                showWeixinDialog();
                break;

            case R.id.setting_bell_layout:
                startActivity(new Intent(this,BellSettingActivity.class));
                break;

            default:
                break;
        }
    }

    private void showWeixinDialog() {

        final Dialog dialog = new Dialog(this, R.style.ProgressDialog);

        dialog.setContentView(R.layout.share_weixin_dialog_layout);

        dialog.findViewById(R.id.dialog_save_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the save is attempted, so it is gone even when saving
                // fails.
                dialog.dismiss();

                try {
                    // The raw resource is decoded fully into a Bitmap, then inserted into the
                    // MediaStore with fixed title and description strings.
                    InputStream is = getResources().openRawResource(R.raw.weixin_pic);
                    Bitmap bitmap  = BitmapFactory.decodeStream(is);
                    is.close();
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", "description");
                    // The toast appears only after insertImage returns; any exception skips it and
                    // is only printed, so the user sees no message on failure.
                    UIHelper.ToastMessage(SettingMainActivity.this,getString(R.string.save_in_galley));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }

    private void showShareDialog() {

        // Uses the same dialog layout and button wiring as the tip screen's share dialog.
        final Dialog dialog = new Dialog(this, R.style.ProgressDialog);

        dialog.setContentView(R.layout.share_dialog_layout);

        dialog.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWeixin();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.share_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCircle();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void shareWeixin(){

        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // Uses the app's name as the title, the shared content string as the body and the launcher
        // icon as the image.
        weixinContent.setShareContent(getString(R.string.share_content));
        weixinContent.setTitle(getString(R.string.app_name));
        weixinContent.setTargetUrl(getString(R.string.share_target_url));
        UMImage localImage = new UMImage(this, R.drawable.ic_launcher);
        weixinContent.setShareImage(localImage);
        ShareClient.shareWeChat(this,weixinContent);
    }

    private void shareCircle(){

        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(getString(R.string.share_content));
        // The circle share reuses share_content as its title, instead of the app name that
        // shareWeixin uses.
        circleMedia.setTitle(getString(R.string.share_content));
        UMImage umImage=new UMImage(this,R.drawable.ic_launcher);
        circleMedia.setShareImage(umImage);
        circleMedia.setTargetUrl(getString(R.string.share_target_url));

        ShareClient.shareCircle(this,circleMedia);
    }

}
