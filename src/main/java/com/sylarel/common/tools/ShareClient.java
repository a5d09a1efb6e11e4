/*
 * Sends an ACTION_SEND intent straight to one of WeChat's share screens, carrying the title, the
 * text plus its link, and the image. The two public methods differ only in the target screen.
 */
package com.sylarel.common.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sylarel.R;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享到微信：聊天和朋友圈是微信的两个分享界面
 */
public class ShareClient {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static void shareWeChat(Activity activity, WeiXinShareContent content) {
        share(activity, content, "com.tencent.mm.ui.tools.ShareImgUI");
    }

    public static void shareCircle(Activity activity, CircleShareContent content) {
        share(activity, content, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
    }

    private static void share(Activity activity, BaseShareContent content, String shareScreen) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, shareScreen));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        // The link follows the share text after a single space.
        intent.putExtra(Intent.EXTRA_TEXT, content.getShareContent() + " " + content.getTargetUrl());
        // A share image is required; its URI is what the target receives as the stream.
        intent.putExtra(Intent.EXTRA_STREAM, content.getShareImage().getUri());
        try {
            // The package is probed first; when it is absent the user sees a toast and no activity
            // is started.
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            activity.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            UIHelper.ToastMessage(activity, activity.getString(R.string.wechat_not_installed));
        }
    }
}
