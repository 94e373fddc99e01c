/*
 * Changes which pricelist a node uses and holds two value types for pricelists. Pricelist is
 * Parcelable so it can be passed between screens, and toString gives its name for display;
 * NodePricelist is Serializable and records whether the pricelist is inherited. setNodePricelist
 * and resetNodePricelistToDefault act as the signed-in account on the node's "pricelist" URI. Both
 * report success as a boolean instead of throwing.
 */
package com.garnolin.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIUri;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * API operations on the pricelists that set what buyers pay for prints of a node's images.
 */
public class SmugPricelistOperations {

    /**
     * A pricelist of the account, shown by name in the chooser. An empty URI stands for
     * "inherited from the parent".
     */
    public static class Pricelist implements Parcelable {
        private final String mPricelistUri;
        private final String mName;

        public Pricelist(String pricelistUri, String name) {
            mPricelistUri = pricelistUri;
            mName = name;
        }

        public String getPricelistUri() {
            return mPricelistUri;
        }

        @Override
        public String toString() {
            // Returns the name as given, so a null name shows as null.
            return mName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, URI then name, must match the read order in createFromParcel.
            dest.writeString(mPricelistUri);
            dest.writeString(mName);
        }

        public static final Creator<Pricelist> CREATOR = new Creator<Pricelist>() {
            @Override
            public Pricelist createFromParcel(Parcel in) {
                // Java evaluates arguments from left to right, so the first string read becomes
                // the URI, matching writeToParcel.
                return new Pricelist(in.readString(), in.readString());
            }

            @Override
            public Pricelist[] newArray(int size) {
                return new Pricelist[size];
            }
        };
    }

    /**
     * The pricelist in force on a node (NodePricelist): which one, its name, and whether it is
     * inherited from a parent rather than set on the node.
     */
    public static class NodePricelist implements Serializable {
        /**
         * A fixed serial version keeps serialized instances readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 1L;

        private final String mPricelistUri;
        private final String mDisplayName;
        private final boolean mInherited;

        public NodePricelist(String pricelistUri, String displayName, boolean inherited) {
            mPricelistUri = pricelistUri;
            mDisplayName = displayName;
            mInherited = inherited;
        }

        public String getPricelistUri() {
            return mPricelistUri;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public boolean getInherited() {
            return mInherited;
        }
    }

    /**
     * Built on the account's config; for example, node id "abc" gives the URI of node abc with the
     * "pricelist" action.
     */
    private static String nodePricelistUri(SmugAccount account, String nodeId) {
        return new APIUri.Builder(SmugAPIHelper.configInstance(account))
                .setTypeWithKeyAndAction("node", nodeId, "pricelist")
                .build().uriString();
    }

    /**
     * Sets the pricelist of the node (POST "/node/ID!pricelist" {"PricelistUri"}) as the signed-in
     * user. Returns whether the service accepted it; failures are logged.
     */
    public static boolean setNodePricelist(String nodeId, String pricelistUri) {
        try {
            // May be null, in which case configInstance sends the API key alone.
            SmugAccount account = SmugAccount.getInstance();
            JSONObject payload = new JSONObject();
            payload.put("PricelistUri", pricelistUri);
            APIRequest request = SmugAPIHelper.buildAPIRequest(account, nodePricelistUri(account, nodeId),
                    APIRequest.APIRequestMethod.POST, payload);
            // Sent with execute directly, so a refused status gives false rather than a
            // SmugErrorException; transport errors are caught below.
            return request.execute().succeeded();
        } catch (Throwable t) {
            SmugLog.log(t);
            return false;
        }
    }

    /**
     * Drops the node's own pricelist (DELETE "/node/ID!pricelist"), so it inherits its parent's
     * again. Returns whether the service accepted it; failures are logged.
     */
    public static boolean resetNodePricelistToDefault(String nodeId) {
        try {
            SmugAccount account = SmugAccount.getInstance();
            // No params or body are passed, but build still adds the JSON accept param.
            APIRequest request = SmugAPIHelper.buildAPIRequest(account, nodePricelistUri(account, nodeId),
                    APIRequest.APIRequestMethod.DELETE);
            return request.execute().succeeded();
        } catch (Throwable t) {
            // Any failure, including building the URI, returns false.
            SmugLog.log(t);
            return false;
        }
    }
}
