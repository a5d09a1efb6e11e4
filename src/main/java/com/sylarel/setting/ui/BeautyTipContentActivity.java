/*
 * Shows one tip. onCreate reads the "aid" extra, sets up a non-zooming single-column WebView and
 * requests the tip from apiService. A successful reply is kept in tipContent and passed to
 * setViewData, which loads the picture, title and HTML body; once the picture arrives, its aspect
 * ratio resizes the top frame to viewWidth. The share icon opens a dialog whose buttons build
 * WeiXin or Circle share content, describing the loaded tip with a link built from tipId, or the
 * app's name, default link and launcher icon while tipContent is still null.
 */
package com.sylarel.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylarel.R;
import com.sylarel.app.BaseBarActivity;
import com.sylarel.app.BaseModel;
import com.sylarel.common.net.HandleNetError;
import com.sylarel.common.tools.ShareClient;
import com.sylarel.common.tools.StringUtils;
import com.sylarel.common.tools.UIHelper;
import com.sylarel.setting.bean.TipContent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import retrofit.Response;
import retrofit.Retrofit;

public class BeautyTipContentActivity extends BaseBarActivity {

    private WebView webView;
    private Context mContext;
    private TextView titleView;
    private ImageView imageView;
    private TipContent tipContent;
    /**
     * Holds the "aid" extra and only feeds the share links; it stays 0 when the intent has no
     * extras.
     */
    private int tipId;
    /**
     * Screen width minus 20dp, in pixels; this is the width given to the picture frame.
     */
    private int viewWidth;

    private FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_tip_content_activity_layout);

        setTitle(getString(R.string.beauty_tip_sub));
        mContext=this;
        imageView= (ImageView) findViewById(R.id.beauty_content_image);
        titleView= (TextView) findViewById(R.id.beauty_content_title);
        webView= (WebView) findViewById(R.id.beauty_content_web);
        WebSettings webSetting = webView.getSettings();
        // Zoom is off and text is laid out in a single column, so the body wraps to the screen
        // width instead of needing horizontal scrolling.
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        webSetting.setDefaultTextEncodingName("UTF-8");

        webSetting.setDefaultFontSize(16);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        webSetting.setUseWideViewPort(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        Bundle bundle=getIntent().getExtras();
        // Without extras no request is made, so the screen stays empty and sharing uses the
        // app-wide content.
        if (bundle!=null) {
            int aid = bundle.getInt("aid");
            tipId=aid;
            getTipContent(aid);
        }

        addRightIconMenu(R.drawable.tip_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // Assigned after the request starts. The request and the image load both complete
        // asynchronously, so onLoadingComplete reads this value and frameLayout after onCreate has
        // set them.
        viewWidth= UIHelper.getScreenWidth(this)- (int) UIHelper.dip2px(this,20);
        frameLayout= (FrameLayout) findViewById(R.id.tip_content_top_layout);
    }

    private void setViewData(TipContent tipContent){
        if (tipContent!=null){

            ImageLoader.getInstance().displayImage(tipContent.getPic(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    int bitmapWidth=loadedImage.getWidth();
                    int bitmapHeight=loadedImage.getHeight();

                    // Scales the height by the bitmap's aspect ratio, multiplying before dividing
                    // so integer division loses less. For example, viewWidth 1020 with an 800x600
                    // bitmap gives 1020*600/800 = 765.
                    int viewHeight=viewWidth*bitmapHeight/bitmapWidth;
                    // The cast requires the frame's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                    params.width=viewWidth;
                    params.height=viewHeight;
                    frameLayout.setLayoutParams(params);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            String title=tipContent.getTitle();
            // An empty title leaves whatever text the layout already shows.
            if (!StringUtils.isEmpty(title)){
                titleView.setText(title);
            }
            // The content string is rendered as HTML with a null base URL.
            webView.loadDataWithBaseURL(null,tipContent.getContent(),"text/html","utf-8",null);
        }
    }

    private void getTipContent(int aid) {
        // The progress dialog is dismissed in both callbacks, whether the call succeeds or fails.
        progressDialog.show(this);

        apiService.getTipContent(String.valueOf(aid)).enqueue(new retrofit.Callback<BaseModel<TipContent>>() {
            @Override
            public void onResponse(Response<BaseModel<TipContent>> response, Retrofit retrofit) {

                dismissDialog(BeautyTipContentActivity.this);
                BaseModel<TipContent> baseModel = response.body();

                // A reply without a success state or without data is dropped silently: the dialog
                // closes, tipContent keeps its old value and nothing is shown.
                if (baseModel!=null && baseModel.getStateModel()!=null && baseModel.getStateModel().isSuccess()) {
                    if(baseModel.getData()!=null){
                        tipContent=baseModel.getData();
                        setViewData(tipContent);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                dismissDialog(BeautyTipContentActivity.this);
                // Network or parsing failures land here and show a message; a reply that arrives
                // with a failed state goes through onResponse instead and shows nothing.
                HandleNetError.showMessage(mContext, t);
            }
        });
    }

    private void showShareDialog() {

        // Each click on the share icon builds a fresh dialog from share_dialog_layout.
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
        // The tip's own title serves as both title and body, its picture URL as the image, and the
        // link carries tipId.
        if (tipContent!=null){
            weixinContent.setTitle(tipContent.getTitle());
            weixinContent.setTargetUrl("http://www.tips.example/plan/?act=article,info&aid="+String.valueOf(tipId));
            UMImage localImage = new UMImage(this, tipContent.getPic());
            weixinContent.setShareImage(localImage);
            weixinContent.setShareContent(tipContent.getTitle());
        }
        else {
            weixinContent.setTitle(getString(R.string.app_name));
            weixinContent.setTargetUrl(getString(R.string.share_target_url));
            UMImage localImage = new UMImage(this, R.drawable.ic_launcher);
            weixinContent.setShareImage(localImage);
            weixinContent.setShareContent(getString(R.string.share_content));
        }

        ShareClient.shareWeChat(this,weixinContent);
    }

    private void shareCircle(){

        CircleShareContent circleMedia = new CircleShareContent();

        // Makes the same choice as shareWeixin and fills the same fields; only the content type
        // and the ShareClient call differ.
        if (tipContent!=null){
            circleMedia.setTitle(tipContent.getTitle());
            circleMedia.setTargetUrl("http://www.tips.example/plan/?act=article,info&aid="+String.valueOf(tipId));
            UMImage localImage = new UMImage(this, tipContent.getPic());
            circleMedia.setShareImage(localImage);
            circleMedia.setShareContent(tipContent.getTitle());
        }
        else {
            circleMedia.setTitle(getString(R.string.app_name));
            circleMedia.setTargetUrl(getString(R.string.share_target_url));
            UMImage localImage = new UMImage(this, R.drawable.ic_launcher);
            circleMedia.setShareImage(localImage);
            circleMedia.setShareContent(getString(R.string.share_content));
        }

        ShareClient.shareCircle(this,circleMedia);
    }
}
