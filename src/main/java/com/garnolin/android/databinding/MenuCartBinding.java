/*
 * Binds the menu_cart layout, a relative layout holding a cart icon and a count text view. Both
 * inflation paths finish in bind, which looks up the two children once and stores them in final
 * fields for the caller to update.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class MenuCartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView cartCount;

  @NonNull
  public final ImageView cartIcon;

  private MenuCartBinding(@NonNull RelativeLayout rootView, @NonNull TextView cartCount,
      @NonNull ImageView cartIcon) {
    this.rootView = rootView;
    this.cartCount = cartCount;
    this.cartIcon = cartIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuCartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Searched for under rootView; a missing count view is reported before the icon is even
      // looked up.
      TextView cartCount = ViewBindings.findChildViewById(rootView, R.id.cart_count);
      if (cartCount == null) {
        id = R.id.cart_count;
        break missingId;
      }

      ImageView cartIcon = ViewBindings.findChildViewById(rootView, R.id.cart_icon);
      if (cartIcon == null) {
        id = R.id.cart_icon;
        break missingId;
      }

      // The cast fails with ClassCastException if rootView is not a RelativeLayout, even when both
      // children were found.
      return new MenuCartBinding((RelativeLayout) rootView, cartCount, cartIcon);
    }
    // Reached only through a break, with id holding whichever lookup came back null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
