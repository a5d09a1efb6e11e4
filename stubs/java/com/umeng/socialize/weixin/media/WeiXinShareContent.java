package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the UMeng share SDK: content shared to a WeChat chat.
 */
public class WeiXinShareContent extends BaseShareContent {
}
