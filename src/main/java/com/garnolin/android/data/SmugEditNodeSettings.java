/*
 * Holds a node's editable settings as public fields, with defaults set inline. isInheritedAccess
 * combines the node's own access with SmugEditParentSettings.isAccessRestricted. clone gives a
 * copy whose grant lists are separate but whose other objects are shared with the original.
 */
package com.garnolin.android.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The editable settings of a folder or gallery on the edit/create screens. The screens keep the
 * original values and a modified copy (clone) and compare the two to find what changed. Text
 * fields compared without a null check start as "", the access as "None" (unsecured).
 */
public class SmugEditNodeSettings implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Which optional settings the account's plan offers.
     */
    public static class FeaturesSupported implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean mGrantAccess;
        public boolean mRightClick;
        public boolean mWatermarks;
        public boolean mShoppingCart;
    }

    public SmugResourceReference mNode;
    /**
     * Non-null by default. clone shares this object between the original and the copy, so a change
     * to one's flags shows in the other.
     */
    public FeaturesSupported mFeaturesSupported = new FeaturesSupported();

    public String mName = "";
    public String mDescription = "";
    public String mKeywords = "";
    public String mFeatureImage;
    public String mFeatureAlbumImage;
    public String mCoverImage;
    public boolean mShowCoverImage;

    public String mPrivacy = "Private";
    public String mAccess = "None";
    /**
     * Unlike the hint, it has no default, so it starts as null.
     */
    public String mPassword;
    public String mPasswordHint = "";
    public ArrayList<SmugGrant> mAcceptedGrants;
    public ArrayList<SmugGrant> mPendingGrants;

    public boolean mHideOwner;
    public String mDisplaySize;
    public boolean mRightClick;
    public boolean mApplyWatermark;
    public String mWatermarkUri;
    public boolean mDownloadButtons;
    public String mMaxDownloadSize;
    public boolean mRequireDownloadPassword;
    public String mDownloadPassword = "";
    public boolean mShoppingCart;
    public int mProofDelay;
    public String mSortMethod;
    public String mSortDirection;
    public String mGalleryStyleUri;
    /**
     * "" stands for the inherited pricelist.
     */
    public String mPricelistUri = "";

    /**
     * Whether the node has no access restriction of its own under a restricted parent, so the
     * parent's restriction applies to it.
     */
    public boolean isInheritedAccess(SmugEditParentSettings parentSettings) {
        // For example, parent access "Password" with node access "None", "" or null gives true.
        // Node access "Password", or a null parent, gives false.
        return parentSettings != null && parentSettings.isAccessRestricted()
                && (mAccess == null || mAccess.isEmpty() || "None".equals(mAccess));
    }

    /**
     * A copy whose grant lists are lists of their own, so adding a grant to the copy leaves the
     * original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference. Strings and primitives need nothing more,
        // but mNode, mFeaturesSupported and the SmugGrant objects inside the lists stay shared.
        SmugEditNodeSettings copy = (SmugEditNodeSettings) super.clone();
        // A null list stays null in the copy.
        if (mAcceptedGrants != null) {
            copy.mAcceptedGrants = new ArrayList<>(mAcceptedGrants);
        }
        if (mPendingGrants != null) {
            copy.mPendingGrants = new ArrayList<>(mPendingGrants);
        }
        return copy;
    }
}
