/*
 * Binds the sales history header layout, a LinearLayout root with one text view, to a typed field.
 * inflate builds the layout and forwards its root to bind. bind throws a NullPointerException
 * naming salesHistoryHeaderText if that view is absent.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

public final class FragmentSalesHistoryHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child this binding looks up; the root is exposed through getRoot.
   */
  @NonNull
  public final TextView salesHistoryHeaderText;

  private FragmentSalesHistoryHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView salesHistoryHeaderText) {
    this.rootView = rootView;
    this.salesHistoryHeaderText = salesHistoryHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSalesHistoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSalesHistoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sales_history_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSalesHistoryHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.salesHistoryHeaderText;
      // Only the root's descendants are searched; the root itself would not match even if it
      // carried this ID.
      TextView salesHistoryHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (salesHistoryHeaderText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new FragmentSalesHistoryHeaderBinding((LinearLayout) rootView,
          salesHistoryHeaderText);
    }
    // Reached only when the single lookup fails, so id always equals R.id.salesHistoryHeaderText
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
