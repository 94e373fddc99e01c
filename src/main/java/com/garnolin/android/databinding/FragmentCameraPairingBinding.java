/*
 * Binds the fragment_camera_pairing layout, rooted in a ConstraintLayout, to typed fields for a
 * pair button, a progress bar, a recycler list and four text views. inflate builds the tree and
 * passes its root to bind, which checks the seven ids in a fixed order, stops at the first one not
 * found and throws naming it. Otherwise it returns a binding whose fields all point at views in
 * that tree.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

/**
 * A class implementing the {@link ViewBinding} used as a binding interface to access views in the parent layout.
 */
public final class FragmentCameraPairingBinding implements ViewBinding {
  /**
   * Set from the cast root in bind; each public field is a view found below it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field containing the view with the ID {@code @id/btn_pair}.
   */
  @NonNull
  public final Button btnPair;

  /**
   * Field containing the view with the ID {@code @id/pb_pairing}.
   */
  @NonNull
  public final ProgressBar pbPairing;

  /**
   * Field containing the view with the ID {@code @id/rv_pairing}.
   */
  @NonNull
  public final RecyclerView rvPairing;

  /**
   * Field containing the view with the ID {@code @id/tv_or}.
   */
  @NonNull
  public final TextView tvOr;

  /**
   * Field containing the view with the ID {@code @id/tv_pairing_help}.
   */
  @NonNull
  public final TextView tvPairingHelp;

  /**
   * Field containing the view with the ID {@code @id/tv_pairing_searching}.
   */
  @NonNull
  public final TextView tvPairingSearching;

  /**
   * Field containing the view with the ID {@code @id/tv_welcome}.
   */
  @NonNull
  public final TextView tvWelcome;

  /**
   * Private, so bindings come only from bind, after each of the seven views was found.
   */
  private FragmentCameraPairingBinding(@NonNull final ConstraintLayout xmlRoot,
      @NonNull final Button btnPair, @NonNull final ProgressBar pbPairing,
      @NonNull final RecyclerView rvPairing, @NonNull final TextView tvOr,
      @NonNull final TextView tvPairingHelp, @NonNull final TextView tvPairingSearching,
      @NonNull final TextView tvWelcome) {
    this.rootView = xmlRoot;
    this.btnPair = btnPair;
    this.pbPairing = pbPairing;
    this.rvPairing = rvPairing;
    this.tvOr = tvOr;
    this.tvPairingHelp = tvPairingHelp;
    this.tvPairingSearching = tvPairingSearching;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static FragmentCameraPairingBinding inflate(@NonNull final LayoutInflater inflater) {
    return FragmentCameraPairingBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraPairingBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Always passes false so inflate returns the new ConstraintLayout rather than the parent; the
    // parent, if asked for, is attached to below and then must not be null.
    final View root_ = inflater.inflate(R.layout.fragment_camera_pairing, root, false);
    if (attachToRoot) {
      root.addView(root_);
    }
    return FragmentCameraPairingBinding.bind(root_);
  }

  @NonNull
  public static FragmentCameraPairingBinding bind(@NonNull final View rootView) {
    // Written before each lookup so that, after a break, it identifies the view that was missing.
    int id;
    missingId:
    {
      // The order is btn_pair, pb_pairing, rv_pairing, then the four tv_ ids; if both pb_pairing
      // and tv_welcome are missing, only pb_pairing is reported because the block is left at the
      // first failure.
      id = R.id.btn_pair;
      final Button btnPair = ViewBindings.findChildViewById(rootView, id);
      if (btnPair == null) {
        break missingId;
      }

      id = R.id.pb_pairing;
      final ProgressBar pbPairing = ViewBindings.findChildViewById(rootView, id);
      if (pbPairing == null) {
        break missingId;
      }

      id = R.id.rv_pairing;
      // The result is cast to RecyclerView at this assignment; a view with this id of another
      // class gives ClassCastException, not the missing-view message.
      final RecyclerView rvPairing = ViewBindings.findChildViewById(rootView, id);
      if (rvPairing == null) {
        break missingId;
      }

      id = R.id.tv_or;
      final TextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      id = R.id.tv_pairing_help;
      final TextView tvPairingHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingHelp == null) {
        break missingId;
      }

      id = R.id.tv_pairing_searching;
      final TextView tvPairingSearching = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingSearching == null) {
        break missingId;
      }

      id = R.id.tv_welcome;
      final TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // All seven children are known to be non-null here; only the root cast can still fail.
      return new FragmentCameraPairingBinding((ConstraintLayout) rootView, btnPair, pbPairing,
          rvPairing, tvOr, tvPairingHelp, tvPairingSearching, tvWelcome);
    }
    // The fixed prefix plus the full resource name, e.g. a missing tv_or gives the prefix followed
    // by the name of R.id.tv_or.
    final String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
