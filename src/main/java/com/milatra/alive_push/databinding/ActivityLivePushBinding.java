/*
 * Holds the live-push layout's root and its five views, each found once by ID when the binding is
 * built. inflate creates the layout with no parent and casts its root to FrameLayout, so that root
 * element must stay a FrameLayout. getRoot returns that root.
 */
package com.milatra.alive_push.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milatra.alive_push.R;

/** View binding for res/layout/activity_live_push.xml, in the shape Android's view binding generates. */
public final class ActivityLivePushBinding {
  private final FrameLayout rootView;

  public final TextView ivCamera;

  public final TextView ivClose;

  public final TextView ivFlash;

  public final SurfaceView surfaceView;

  public final TextView tvPush;

  private ActivityLivePushBinding(FrameLayout rootView) {
    this.rootView = rootView;
    // findViewById gives null for an ID that is not in the layout, so any of these fields can be
    // null here without an error.
    this.ivCamera = rootView.findViewById(R.id.ivCamera);
    this.ivClose = rootView.findViewById(R.id.ivClose);
    this.ivFlash = rootView.findViewById(R.id.ivFlash);
    this.surfaceView = rootView.findViewById(R.id.surfaceView);
    this.tvPush = rootView.findViewById(R.id.tvPush);
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityLivePushBinding inflate(LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_live_push, null, false);
    return new ActivityLivePushBinding((FrameLayout) root);
  }
}
