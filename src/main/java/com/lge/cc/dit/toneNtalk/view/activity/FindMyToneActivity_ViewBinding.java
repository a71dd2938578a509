/*
 * Connects FindMyToneActivity's view fields to views found under a root view, and routes clicks on
 * the two beep buttons and the back view to the activity's handler methods. The constructor does
 * all the wiring in one pass, and unbind later clears the same fields and listeners. Each view
 * kept in a field here exists only so that unbind can remove its listener.
 */
package com.lge.cc.dit.toneNtalk.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lge.cc.dit.toneNtalk.R;

public class FindMyToneActivity_ViewBinding implements Unbinder {
  private FindMyToneActivity target;

  private View leftBeepStartStopView;

  private View backView;

  private View rightBeepStartStopView;

  @UiThread
  public FindMyToneActivity_ViewBinding(FindMyToneActivity target) {
    // With no root given, lookups search the activity's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindMyToneActivity_ViewBinding(final FindMyToneActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is missing or the view has another type; the quoted text
    // names the field in that error.
    target.leftBattery = Utils.findRequiredViewAsType(source, R.id.left_battery, "field 'leftBattery'", ImageView.class);
    target.rightBattery = Utils.findRequiredViewAsType(source, R.id.right_battery, "field 'rightBattery'", ImageView.class);
    target.leftConnectStatus = Utils.findRequiredViewAsType(source, R.id.left_connect_status, "field 'leftConnectStatus'", TextView.class);
    target.rightConnectStatus = Utils.findRequiredViewAsType(source, R.id.right_connect_status, "field 'rightConnectStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.left_beep_start_stop, "field 'leftBeepStartStop' and method 'leftBeepStartStop'");
    target.leftBeepStartStop = Utils.castView(view, R.id.left_beep_start_stop, "field 'leftBeepStartStop'", Button.class);
    leftBeepStartStopView = view;
    // DebouncingOnClickListener swallows rapid repeat clicks, so a quick double tap does not start
    // and then at once stop a beep.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftBeepStartStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_beep_start_stop, "field 'rightBeepStartStop' and method 'rightBeepStartStop'");
    target.rightBeepStartStop = Utils.castView(view, R.id.right_beep_start_stop, "field 'rightBeepStartStop'", Button.class);
    rightBeepStartStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightBeepStartStop();
      }
    });
    // The back view has no field, so only its click is wired.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    FindMyToneActivity target = this.target;
    // A second unbind is an error, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftBattery = null;
    target.rightBattery = null;
    target.leftConnectStatus = null;
    target.rightConnectStatus = null;
    target.leftBeepStartStop = null;
    target.rightBeepStartStop = null;

    // Each listener holds the activity, so it is removed to keep the activity from staying
    // reachable through the views.
    leftBeepStartStopView.setOnClickListener(null);
    leftBeepStartStopView = null;
    rightBeepStartStopView.setOnClickListener(null);
    rightBeepStartStopView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
