/*
 * Builds one analytics event from fixed fields plus a JSON object of context properties. Each
 * setter writes named properties through put and returns the event, so calls chain. put turns null
 * into JSON null so the key is still present, and a later call that writes the same name replaces
 * the earlier value. The setEventUserContext and setEventNodeContext overloads fill in missing
 * values from the account or resource and then delegate to a shorter form. Readers take the fields
 * and getProperties once the event is built.
 */
package com.garnolin.android.analytics;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.api.resource.Resource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One analytics event: its category, action and label, an optional description and metric, and
 * the context it happened in (user, screen, node, images, counts), gathered as named properties.
 * The setters return the event itself, so they chain.
 */
public class SmugAnalyticsData {
    private final String mCategory;
    private final String mAction;
    private String mLabel;
    private final String mDescription;
    private final Double mMetric;
    /**
     * The object is created with the event and handed out by getProperties, so properties set
     * after a reader takes it still show up in what that reader holds.
     */
    private final JSONObject mProperties = new JSONObject();

    public SmugAnalyticsData(String category, String action, String label) {
        this(category, action, label, null, null);
    }

    public SmugAnalyticsData(String category, String action, String label, String description) {
        this(category, action, label, description, null);
    }

    public SmugAnalyticsData(String category, String action, String label, String description, double metric) {
        // The metric is boxed so that getMetric can return null for events built without one.
        this(category, action, label, description, Double.valueOf(metric));
    }

    private SmugAnalyticsData(String category, String action, String label, String description, Double metric) {
        mCategory = category;
        mAction = action;
        mLabel = label;
        mDescription = description;
        mMetric = metric;
    }

    private SmugAnalyticsData put(String name, Object value) {
        try {
            // Null becomes JSONObject.NULL so the key is recorded with a null value; a plain null
            // would make JSONObject.put remove the key instead.
            mProperties.put(name, value == null ? JSONObject.NULL : value);
        } catch (Exception ignored) {
            // Only a non-finite number is refused; the property is left out then.
        }
        return this;
    }

    private static String uriOf(SmugResourceReference ref) {
        // A null reference gives null, which put then records as JSON null.
        return ref == null ? null : ref.getString("Uri");
    }

    /**
     * Who caused the event ("User" or "System") and the resource it concerns.
     */
    public SmugAnalyticsData setEventUserContext(String userType, SmugResourceReference resource) {
        return setEventUserContext(userType, resource, null);
    }

    /**
     * Who caused the event ("User" or "System"), the resource it concerns and the nickname of the
     * user whose content it is.
     */
    public SmugAnalyticsData setEventUserContext(String userType, SmugResourceReference resource, String nickName) {
        put("UserType", userType);
        put("ResourceUri", uriOf(resource));
        // An explicit nickname wins; only when none is given does the resource's own NickName
        // field fill in.
        if (nickName == null && resource != null) {
            nickName = resource.getString("NickName");
        }
        put("NickName", nickName);
        SmugAccount account = SmugAccount.getInstance();
        // Owner is true only when an account exists, a nickname is known, and that nickname is the
        // signed-in user's; if either is missing, Owner is false.
        put("Owner", account != null && nickName != null && SmugAccount.isAuthenticatedUser(nickName));
        return this;
    }

    /**
     * Who caused the event, the account it happened under, the resource it concerns and the
     * nickname of the user whose content it is.
     */
    public SmugAnalyticsData setEventUserContext(String userType, SmugAccount account, SmugResourceReference resource,
                                                 String nickName) {
        // The account's nickname fills a missing nickname here, before the three-argument form
        // would try the resource's own.
        if (nickName == null && account != null) {
            nickName = account.getNickName();
        }
        return setEventUserContext(userType, resource, nickName);
    }

    /**
     * The screen the event happened on.
     */
    public SmugAnalyticsData setEventScreenContext(SmugAnalyticsUtil.ScreenName screenName) {
        return put("Screen", screenName == null ? null : screenName.getDescription());
    }

    /**
     * The folder, gallery or user node the event concerns.
     */
    public SmugAnalyticsData setEventNodeContext(SmugResourceReference node) {
        if (node == null) {
            return this;
        }
        Resource.Type type = node.getType();
        // A node without a type records NodeType as null; a known type name is renamed by
        // convertNodeType in the next overload.
        return setEventNodeContext(type == null ? null : type.name(), node.getString("RefTag"), uriOf(node));
    }

    /**
     * The node the event concerns, by its type, tag and URI.
     */
    public SmugAnalyticsData setEventNodeContext(String nodeType, String tag, String uri) {
        put("NodeType", convertNodeType(nodeType));
        put("NodeTag", tag);
        return put("NodeUri", uri);
    }

    /**
     * The node the event concerns, with what its settings hold.
     */
    public SmugAnalyticsData setEventNodeContext(String nodeType, String tag, String uri, String name,
                                                 boolean hasDescription, boolean hasKeywords, String visibility,
                                                 String access) {
        // The three base properties are written first, then the settings, so this form always
        // records everything the shorter one does.
        setEventNodeContext(nodeType, tag, uri);
        put("NodeName", name);
        put("NodeHasDescription", hasDescription);
        put("NodeHasKeywords", hasKeywords);
        put("NodeVisibility", visibility);
        return put("NodeAccess", access);
    }

    /**
     * The resource (image, node or user) the event concerns.
     */
    public SmugAnalyticsData setEventResourceContext(SmugResourceReference resource) {
        // ResourceType is written only when the type is known, while ResourceUri is always
        // written, as null when there is no resource.
        if (resource != null && resource.getType() != null) {
            put("ResourceType", convertNodeType(resource.getType().name()));
        }
        return put("ResourceUri", uriOf(resource));
    }

    /**
     * The image the event concerns.
     */
    public SmugAnalyticsData setEventImageContext(SmugResourceReference image) {
        if (image == null) {
            return this;
        }
        // The reference's ImageUri field takes precedence, and its own Uri is used only when
        // ImageUri is missing.
        put("ImageUri", image.getString("ImageUri") != null ? image.getString("ImageUri") : uriOf(image));
        return put("ImageFormat", image.getString("Format"));
    }

    /**
     * The image resource the event concerns, as the service sent it.
     */
    public SmugAnalyticsData setEventImageContext(Resource image) {
        if (image == null) {
            return this;
        }
        // A resource without a URI records ImageUri as null rather than leaving the key out.
        put("ImageUri", image.getUri() == null ? null : image.getUri().uriString());
        return put("ImageFormat", image.get("Format"));
    }

    /**
     * The images the event concerns.
     */
    public SmugAnalyticsData setEventImageContexts(List<SmugResourceReference> images) {
        JSONArray uris = new JSONArray();
        // A null list still records an empty array, so ImageUris is always present after this
        // call; each entry prefers ImageUri over Uri, as for a single image.
        if (images != null) {
            for (SmugResourceReference image : images) {
                uris.put(image.getString("ImageUri") != null ? image.getString("ImageUri") : uriOf(image));
            }
        }
        return put("ImageUris", uris);
    }

    /**
     * How many items the event concerns.
     */
    public SmugAnalyticsData setEventCollectionContext(int count) {
        // Calling this after the two-argument form overwrites CollectionCount but leaves the
        // earlier CollectionTotal in place.
        return put("CollectionCount", count);
    }

    /**
     * How many items of a kind the event concerns, out of how many in all.
     */
    public SmugAnalyticsData setEventCollectionContext(int count, int total) {
        put("CollectionCount", count);
        return put("CollectionTotal", total);
    }

    /**
     * What was done on a map: zooms, moves and dropped pins.
     */
    public SmugAnalyticsData setEventMapCollectionContext(int zooms, int moves, int droppedPins) {
        put("MapZooms", zooms);
        put("MapMoves", moves);
        return put("MapDroppedPins", droppedPins);
    }

    /**
     * How many devices the event concerns.
     */
    public SmugAnalyticsData setDeviceContext(int deviceCount) {
        return put("DeviceCount", deviceCount);
    }

    /**
     * Which details of an image an edit changed.
     */
    public SmugAnalyticsData setImageEditContext(boolean title, boolean description, boolean keywords,
                                                 String location) {
        put("EditTitle", title);
        put("EditDescription", description);
        put("EditKeywords", keywords);
        return put("EditLocation", location);
    }

    /**
     * Replaces the event's label.
     */
    public SmugAnalyticsData setLabel(String label) {
        // The label is the only event field that can change after construction; category, action,
        // description and metric are fixed.
        mLabel = label;
        return this;
    }

    /**
     * @return the name analytics use for a resource type: "Gallery" for Album, "Photo" for Image
     * and AlbumImage, the type's own name otherwise
     */
    public String convertNodeType(String type) {
        if (type == null) {
            return null;
        }
        // "AlbumImage" gives "Photo", and "User" passes through unchanged.
        switch (type) {
            case "Album":
                return "Gallery";
            case "Image":
            case "AlbumImage":
                return "Photo";
            default:
                return type;
        }
    }

    public String getCategory() {
        return mCategory;
    }

    public String getAction() {
        return mAction;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getDescription() {
        return mDescription;
    }

    public Double getMetric() {
        return mMetric;
    }

    /**
     * @return the context properties gathered so far
     */
    public JSONObject getProperties() {
        return mProperties;
    }

    @Override
    public String toString() {
        // Description and metric appear only when set; an event with no description, a metric of 3
        // and one count property prints as category / action / label = 3.0 {"CollectionCount":3}.
        return mCategory + " / " + mAction + " / " + mLabel
                + (mDescription == null ? "" : " / " + mDescription)
                + (mMetric == null ? "" : " = " + mMetric)
                + " " + mProperties;
    }
}
