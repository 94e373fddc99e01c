/*
 * Binds the lightbox_selection layout, a LinearLayout root with a content FrameLayout and a next
 * Button. The inflate overloads build the tree and call bind. bind finds the frame and button by
 * ID and uses the root itself for mainParentView. If either child is missing, it throws naming
 * that ID instead of returning a binding.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class LightboxSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  /**
   * This is the root under another name, so it and getRoot return the same LinearLayout.
   */
  @NonNull
  public final LinearLayout mainParentView;

  @NonNull
  public final Button nextButton;

  private LightboxSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull LinearLayout mainParentView,
      @NonNull Button nextButton) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.mainParentView = mainParentView;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LightboxSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LightboxSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the LinearLayout root. With attachToParent true,
    // parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.lightbox_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LightboxSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Checks run content frame, the root cast, then nextButton. If the frame is missing, the
    // button is never looked up and the error names content_frame.
    missingId: {
      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The cast cannot leave the block, but it throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout mainParentView = (LinearLayout) rootView;

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      return new LightboxSelectionBinding((LinearLayout) rootView, contentFrame, mainParentView,
          nextButton);
    }
    // id names whichever of content_frame or nextButton was being sought when its lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
