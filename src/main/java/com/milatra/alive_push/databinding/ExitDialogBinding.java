/*
 * Holds the exit dialog layout's root and its cancel and confirm views, each found once by ID.
 * inflate creates the layout with no parent and casts its root, so that root element must stay a
 * LinearLayout.
 */
package com.milatra.alive_push.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milatra.alive_push.R;

/** View binding for res/layout/exit_dialog.xml, in the shape Android's view binding generates. */
public final class ExitDialogBinding {
  private final LinearLayout rootView;

  public final TextView tvCancel;

  public final TextView tvConfirm;

  private ExitDialogBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.tvCancel = rootView.findViewById(R.id.tvCancel);
    this.tvConfirm = rootView.findViewById(R.id.tvConfirm);
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ExitDialogBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not applied.
    View root = inflater.inflate(R.layout.exit_dialog, null, false);
    return new ExitDialogBinding((LinearLayout) root);
  }
}
