/*
 * Inflates or wraps the edit-screen header, whose root is a ParallaxHeader holding two buttons and
 * a title TextView. bind checks the add button, the edit button and the title in alphabetical ID
 * order and throws on the first one that is absent. The ParallaxHeader itself is exposed twice,
 * through getRoot and as listHeader.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxHeader;

public final class FragmentEditHeaderBinding implements ViewBinding {
  @NonNull
  private final ParallaxHeader rootView;

  @NonNull
  public final Button addHeaderButton;

  @NonNull
  public final Button editHeaderButton;

  /**
   * Always the same object as rootView, because bind fills both from one cast of the root.
   */
  @NonNull
  public final ParallaxHeader listHeader;

  @NonNull
  public final TextView title;

  private FragmentEditHeaderBinding(@NonNull ParallaxHeader rootView,
      @NonNull Button addHeaderButton, @NonNull Button editHeaderButton,
      @NonNull ParallaxHeader listHeader, @NonNull TextView title) {
    this.rootView = rootView;
    this.addHeaderButton = addHeaderButton;
    this.editHeaderButton = editHeaderButton;
    this.listHeader = listHeader;
    this.title = title;
  }

  @Override
  @NonNull
  public ParallaxHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditHeaderBinding bind(@NonNull View rootView) {
    // Each failed lookup records its ID so the exception can name the missing view.
    int id;
    missingId: {
      Button addHeaderButton = ViewBindings.findChildViewById(rootView, R.id.add_header_button);
      if (addHeaderButton == null) {
        id = R.id.add_header_button;
        break missingId;
      }
      Button editHeaderButton = ViewBindings.findChildViewById(rootView, R.id.edit_header_button);
      if (editHeaderButton == null) {
        id = R.id.edit_header_button;
        break missingId;
      }
      // ViewBindings.findChildViewById searches only below rootView, so the header, which is the
      // root itself, is taken by a cast. A root of any other type fails here with a
      // ClassCastException before title is checked.
      ParallaxHeader listHeader = (ParallaxHeader) rootView;
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new FragmentEditHeaderBinding((ParallaxHeader) rootView, addHeaderButton,
          editHeaderButton, listHeader, title);
    }
    // If both buttons are present but the title is missing, id holds R.id.title, and its resource
    // name, ending in id/title, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
