/*
 * Binds the edit-details screen: title, caption and keyword inputs, a location section with
 * latitude and longitude text, map and overlay frames, and remove-location and save buttons. The
 * root is of the app's IndentForStatusBarLinearLayout type. inflate builds fragment_edit_details
 * and hands it to bind, which casts the root first, then resolves thirteen children by ID in
 * alphabetical order. The first child not found stops bind with a NullPointerException naming its
 * resource, so every field of a returned binding is set.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;
import com.garnolin.android.widgets.IndentForStatusBarLinearLayout;

public final class FragmentEditDetailsBinding implements ViewBinding {
  @NonNull
  private final IndentForStatusBarLinearLayout rootView;

  /**
   * Refers to the same object as rootView; bind fills both from casts of the same root.
   */
  @NonNull
  public final IndentForStatusBarLinearLayout editDetailsMainview;

  @NonNull
  public final ScrollView editDetailsScrollview;

  @NonNull
  public final FrameLayout existingLocationOverlay;

  @NonNull
  public final EditText imageCaption;

  /**
   * Typed as MultiAutoCompleteTextView, so the view under image_keywords must be that class or a
   * subclass. A plain EditText there would fail the assignment in bind with ClassCastException.
   */
  @NonNull
  public final MultiAutoCompleteTextView imageKeywords;

  @NonNull
  public final EditText imageTitle;

  @NonNull
  public final LinearLayout latLngValues;

  @NonNull
  public final TextView latitudeValue;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final TextView longitudeValue;

  /**
   * Typed only as a FrameLayout: the binding holds the container view, not any fragment placed
   * inside it.
   */
  @NonNull
  public final FrameLayout mapFragment;

  @NonNull
  public final FrameLayout newLocationOverlay;

  @NonNull
  public final Button removeLocationData;

  @NonNull
  public final Button save;

  private FragmentEditDetailsBinding(@NonNull IndentForStatusBarLinearLayout rootView,
      @NonNull IndentForStatusBarLinearLayout editDetailsMainview,
      @NonNull ScrollView editDetailsScrollview, @NonNull FrameLayout existingLocationOverlay,
      @NonNull EditText imageCaption, @NonNull MultiAutoCompleteTextView imageKeywords,
      @NonNull EditText imageTitle, @NonNull LinearLayout latLngValues,
      @NonNull TextView latitudeValue, @NonNull LinearLayout locationLayout,
      @NonNull TextView longitudeValue, @NonNull FrameLayout mapFragment,
      @NonNull FrameLayout newLocationOverlay, @NonNull Button removeLocationData,
      @NonNull Button save) {
    this.rootView = rootView;
    this.editDetailsMainview = editDetailsMainview;
    this.editDetailsScrollview = editDetailsScrollview;
    this.existingLocationOverlay = existingLocationOverlay;
    this.imageCaption = imageCaption;
    this.imageKeywords = imageKeywords;
    this.imageTitle = imageTitle;
    this.latLngValues = latLngValues;
    this.latitudeValue = latitudeValue;
    this.locationLayout = locationLayout;
    this.longitudeValue = longitudeValue;
    this.mapFragment = mapFragment;
    this.newLocationOverlay = newLocationOverlay;
    this.removeLocationData = removeLocationData;
    this.save = save;
  }

  @Override
  @NonNull
  public IndentForStatusBarLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent goes to the inflater for layout params only. The view joins parent solely through
    // addView, and only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditDetailsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID for the error below.
    int id;
    missingId: {
      // The root is cast before any lookup, so a wrong root type fails here with
      // ClassCastException before any missing-view check. id is still unset at this point, which
      // the compiler accepts because no break happens before its first assignment.
      IndentForStatusBarLinearLayout editDetailsMainview = (IndentForStatusBarLinearLayout) rootView;

      id = R.id.edit_details_scrollview;
      ScrollView editDetailsScrollview = ViewBindings.findChildViewById(rootView, id);
      if (editDetailsScrollview == null) {
        break missingId;
      }

      id = R.id.existing_location_overlay;
      FrameLayout existingLocationOverlay = ViewBindings.findChildViewById(rootView, id);
      if (existingLocationOverlay == null) {
        break missingId;
      }

      id = R.id.image_caption;
      EditText imageCaption = ViewBindings.findChildViewById(rootView, id);
      if (imageCaption == null) {
        break missingId;
      }

      id = R.id.image_keywords;
      MultiAutoCompleteTextView imageKeywords = ViewBindings.findChildViewById(rootView, id);
      if (imageKeywords == null) {
        break missingId;
      }

      id = R.id.image_title;
      EditText imageTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageTitle == null) {
        break missingId;
      }

      id = R.id.lat_lng_values;
      LinearLayout latLngValues = ViewBindings.findChildViewById(rootView, id);
      if (latLngValues == null) {
        break missingId;
      }

      id = R.id.latitude_value;
      TextView latitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (latitudeValue == null) {
        break missingId;
      }

      id = R.id.location_layout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.longitude_value;
      TextView longitudeValue = ViewBindings.findChildViewById(rootView, id);
      if (longitudeValue == null) {
        break missingId;
      }

      id = R.id.map_fragment;
      FrameLayout mapFragment = ViewBindings.findChildViewById(rootView, id);
      if (mapFragment == null) {
        break missingId;
      }

      id = R.id.new_location_overlay;
      FrameLayout newLocationOverlay = ViewBindings.findChildViewById(rootView, id);
      if (newLocationOverlay == null) {
        break missingId;
      }

      id = R.id.remove_location_data;
      Button removeLocationData = ViewBindings.findChildViewById(rootView, id);
      if (removeLocationData == null) {
        break missingId;
      }

      // save is checked last, so it is reported only when all twelve earlier views were found.
      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as editDetailsMainview, and this cast
      // repeats the earlier one on the same object.
      return new FragmentEditDetailsBinding((IndentForStatusBarLinearLayout) rootView,
          editDetailsMainview, editDetailsScrollview, existingLocationOverlay, imageCaption,
          imageKeywords, imageTitle, latLngValues, latitudeValue, locationLayout, longitudeValue,
          mapFragment, newLocationOverlay, removeLocationData, save);
    }
    // For example, a layout that lacks latitude_value but has every view checked before it
    // produces a message ending in id/latitude_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
