/*
 * Wires ToneNTalkFreeInstallGuideActivity to its layout. The constructor looks up content2 and the
 * go_to_link view in the given root, stores content2 on the activity and sends debounced clicks on
 * the link to goToLink. unbind undoes both and may run only once.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.cc.dit.toneNtalk.R;

public class ToneNTalkFreeInstallGuideActivity_ViewBinding implements Unbinder {
    private ToneNTalkFreeInstallGuideActivity target;

    private View goToLinkView;

    @UiThread
    public ToneNTalkFreeInstallGuideActivity_ViewBinding(ToneNTalkFreeInstallGuideActivity target) {
        // Without an explicit root, lookups search the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ToneNTalkFreeInstallGuideActivity_ViewBinding(final ToneNTalkFreeInstallGuideActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field or method in the exception thrown when the id is
        // not found.
        view = Utils.findRequiredView(source, R.id.content2, "field 'content2'");
        target.content2 = view;
        view = Utils.findRequiredView(source, R.id.go_to_link, "method 'goToLink'");
        goToLinkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToLink();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ToneNTalkFreeInstallGuideActivity target = this.target;
        // A second unbind throws, because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content2 = null;

        // Removing the listener drops the anonymous listener's reference to the activity.
        goToLinkView.setOnClickListener(null);
        goToLinkView = null;
    }
}
