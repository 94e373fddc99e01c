/*
 * Holds typed, non-null references to the views of the fragment_sales_history_item layout so
 * callers can reach them without repeated lookups. Either inflate method inflates the layout and
 * passes the root to bind. bind looks up each of the twenty required children by id in a fixed
 * order and builds an instance only when all are found. A failed lookup stops the search and
 * throws a NullPointerException naming the first missing id, and the root must be a LinearLayout
 * because bind casts it.
 */
package com.garnolin.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garnolin.android.R;

/**
 * Instances come only from bind, since the constructor is private, so every public field below is
 * set to a view that was actually found.
 */
public final class FragmentSalesHistoryItemBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; it is the same object that was passed to bind,
   * cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orderBasePrice;

  @NonNull
  public final TextView orderBasePriceValue;

  @NonNull
  public final TextView orderCoupon;

  @NonNull
  public final TextView orderCouponValue;

  @NonNull
  public final TextView orderDate;

  @NonNull
  public final TextView orderDifference;

  @NonNull
  public final TextView orderDifferenceValue;

  @NonNull
  public final TextView orderFees;

  @NonNull
  public final TextView orderFeesValue;

  @NonNull
  public final TextView orderGrossProfit;

  @NonNull
  public final TextView orderGrossProfitValue;

  @NonNull
  public final ImageView orderImage;

  @NonNull
  public final TextView orderName;

  @NonNull
  public final TextView orderNumber;

  @NonNull
  public final TextView orderStatus;

  @NonNull
  public final TextView orderYourPrice;

  @NonNull
  public final TextView orderYourPriceValue;

  @NonNull
  public final TextView orderYourProfit;

  @NonNull
  public final TextView orderYourProfitValue;

  /**
   * Found by id beneath the root like the text views, so it is a child of the root, not the root
   * itself.
   */
  @NonNull
  public final CardView salesHistoryCard;

  /**
   * Only stores its arguments; all checking happens in bind, which is its only caller.
   */
  private FragmentSalesHistoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView orderBasePrice, @NonNull TextView orderBasePriceValue,
      @NonNull TextView orderCoupon, @NonNull TextView orderCouponValue,
      @NonNull TextView orderDate, @NonNull TextView orderDifference,
      @NonNull TextView orderDifferenceValue, @NonNull TextView orderFees,
      @NonNull TextView orderFeesValue, @NonNull TextView orderGrossProfit,
      @NonNull TextView orderGrossProfitValue, @NonNull ImageView orderImage,
      @NonNull TextView orderName, @NonNull TextView orderNumber, @NonNull TextView orderStatus,
      @NonNull TextView orderYourPrice, @NonNull TextView orderYourPriceValue,
      @NonNull TextView orderYourProfit, @NonNull TextView orderYourProfitValue,
      @NonNull CardView salesHistoryCard) {
    this.rootView = rootView;
    this.orderBasePrice = orderBasePrice;
    this.orderBasePriceValue = orderBasePriceValue;
    this.orderCoupon = orderCoupon;
    this.orderCouponValue = orderCouponValue;
    this.orderDate = orderDate;
    this.orderDifference = orderDifference;
    this.orderDifferenceValue = orderDifferenceValue;
    this.orderFees = orderFees;
    this.orderFeesValue = orderFeesValue;
    this.orderGrossProfit = orderGrossProfit;
    this.orderGrossProfitValue = orderGrossProfitValue;
    this.orderImage = orderImage;
    this.orderName = orderName;
    this.orderNumber = orderNumber;
    this.orderStatus = orderStatus;
    this.orderYourPrice = orderYourPrice;
    this.orderYourPriceValue = orderYourPriceValue;
    this.orderYourProfit = orderYourProfit;
    this.orderYourProfitValue = orderYourProfitValue;
    this.salesHistoryCard = salesHistoryCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater derives no layout params for the root from a container; use the
   * three-argument form when a parent is known.
   */
  @NonNull
  public static FragmentSalesHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it.
   */
  @NonNull
  public static FragmentSalesHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent while still returning the inflated root itself rather than parent.
    View root = inflater.inflate(R.layout.fragment_sales_history_item, parent, false);
    // Attachment is done by hand after inflation, so it happens only when asked, and bind always
    // receives the layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    // A layout that lacks any required id fails here with an exception, not later when a field is
    // first used.
    return bind(root);
  }

  @NonNull
  public static FragmentSalesHistoryItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the error
    int id;
    // Any break leaves this block and falls through to the throw below, with id still holding the
    // lookup that failed; reaching the return means every lookup succeeded.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first is
      // reported: orderBasePrice is checked before orderBasePriceValue, and so on.
      id = R.id.orderBasePrice;
      TextView orderBasePrice = ViewBindings.findChildViewById(rootView, id);
      if (orderBasePrice == null) {
        break missingId;
      }

      id = R.id.orderBasePriceValue;
      TextView orderBasePriceValue = ViewBindings.findChildViewById(rootView, id);
      if (orderBasePriceValue == null) {
        break missingId;
      }

      id = R.id.orderCoupon;
      TextView orderCoupon = ViewBindings.findChildViewById(rootView, id);
      if (orderCoupon == null) {
        break missingId;
      }

      id = R.id.orderCouponValue;
      TextView orderCouponValue = ViewBindings.findChildViewById(rootView, id);
      if (orderCouponValue == null) {
        break missingId;
      }

      id = R.id.orderDate;
      TextView orderDate = ViewBindings.findChildViewById(rootView, id);
      if (orderDate == null) {
        break missingId;
      }

      id = R.id.orderDifference;
      TextView orderDifference = ViewBindings.findChildViewById(rootView, id);
      if (orderDifference == null) {
        break missingId;
      }

      id = R.id.orderDifferenceValue;
      TextView orderDifferenceValue = ViewBindings.findChildViewById(rootView, id);
      if (orderDifferenceValue == null) {
        break missingId;
      }

      id = R.id.orderFees;
      TextView orderFees = ViewBindings.findChildViewById(rootView, id);
      if (orderFees == null) {
        break missingId;
      }

      id = R.id.orderFeesValue;
      TextView orderFeesValue = ViewBindings.findChildViewById(rootView, id);
      if (orderFeesValue == null) {
        break missingId;
      }

      id = R.id.orderGrossProfit;
      TextView orderGrossProfit = ViewBindings.findChildViewById(rootView, id);
      if (orderGrossProfit == null) {
        break missingId;
      }

      id = R.id.orderGrossProfitValue;
      TextView orderGrossProfitValue = ViewBindings.findChildViewById(rootView, id);
      if (orderGrossProfitValue == null) {
        break missingId;
      }

      id = R.id.orderImage;
      ImageView orderImage = ViewBindings.findChildViewById(rootView, id);
      if (orderImage == null) {
        break missingId;
      }

      id = R.id.orderName;
      TextView orderName = ViewBindings.findChildViewById(rootView, id);
      if (orderName == null) {
        break missingId;
      }

      id = R.id.orderNumber;
      TextView orderNumber = ViewBindings.findChildViewById(rootView, id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.orderStatus;
      TextView orderStatus = ViewBindings.findChildViewById(rootView, id);
      if (orderStatus == null) {
        break missingId;
      }

      id = R.id.orderYourPrice;
      TextView orderYourPrice = ViewBindings.findChildViewById(rootView, id);
      if (orderYourPrice == null) {
        break missingId;
      }

      id = R.id.orderYourPriceValue;
      TextView orderYourPriceValue = ViewBindings.findChildViewById(rootView, id);
      if (orderYourPriceValue == null) {
        break missingId;
      }

      id = R.id.orderYourProfit;
      TextView orderYourProfit = ViewBindings.findChildViewById(rootView, id);
      if (orderYourProfit == null) {
        break missingId;
      }

      id = R.id.orderYourProfitValue;
      TextView orderYourProfitValue = ViewBindings.findChildViewById(rootView, id);
      if (orderYourProfitValue == null) {
        break missingId;
      }

      id = R.id.salesHistoryCard;
      CardView salesHistoryCard = ViewBindings.findChildViewById(rootView, id);
      if (salesHistoryCard == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; another root type throws
      // ClassCastException here even after all twenty lookups pass.
      return new FragmentSalesHistoryItemBinding((LinearLayout) rootView, orderBasePrice,
          orderBasePriceValue, orderCoupon, orderCouponValue, orderDate, orderDifference,
          orderDifferenceValue, orderFees, orderFeesValue, orderGrossProfit, orderGrossProfitValue,
          orderImage, orderName, orderNumber, orderStatus, orderYourPrice, orderYourPriceValue,
          orderYourProfit, orderYourProfitValue, salesHistoryCard);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing coupon
    // view, for example, gives a message ending in id/orderCoupon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
