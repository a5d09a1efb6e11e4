/*
 * Stand-in for the UMeng share SDK: content shared to the WeChat circle (moments).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
