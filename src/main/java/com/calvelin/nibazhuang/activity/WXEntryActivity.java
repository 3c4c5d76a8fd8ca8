/*
 * Declares an empty subclass of the social library's WeChat callback activity, keeping all its
 * behavior.
 */
package com.calvelin.nibazhuang.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
