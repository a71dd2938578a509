/*
 * Stand-in for the Realtek SDK's support ResourceIds: the resources of the SDK's support screens,
 * which live in this app's resources (not the vendor's code).
 */
package com.realsil.sdk.support;

import com.lge.cc.dit.toneNtalk.R;

public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class StringRes {
        public static final int rtk_td_device_info_item = R.string.rtk_td_device_info_item;
        public static final int rtk_td_device_info_item_warn = R.string.rtk_td_device_info_item_warn;
    }

    public static final class LayoutRes {
        public static final int rtk_fragment_static_web = R.layout.rtk_fragment_static_web;
        public static final int rtk_timeout_dialog = R.layout.rtk_timeout_dialog;
    }

    public static final class IdRes {
        public static final int webview = R.id.webview;
        public static final int message = R.id.message;
        public static final int button_positive = R.id.button_positive;
    }
}
