/*
 * Stand-in for the Realtek SDK's support BaseFragment: a support Fragment that keeps the view it
 * inflated (not the vendor's code).
 */
package com.realsil.sdk.support.base;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
}
