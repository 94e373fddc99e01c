package com.garnolin.android.tasks;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugEXIF;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugInfoFragment;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads an image's metadata ("!metadata") from the service as EXIF details: the common camera
 * and exposure values as the basic ones, every other value as the advanced ones. Then
 * {@link #showEXIFInfo} opens the info screen with them.
 */
public class SmugLoadEXIFTask extends SmugBaseTask<Void, Void, SmugEXIF> {

    public static final String FRAGMENT_TAG = SmugLoadEXIFTask.class.getName();

    /**
     * The metadata values shown as basic details, in this order.
     */
    private static final List<String> BASIC_KEYS = Arrays.asList("Make", "Model", "Lens", "DateTimeOriginal",
            "Aperture", "Exposure", "ExposureTime", "ISO", "FocalLength", "Flash");

    /**
     * The words shown for the metadata names; a name without one is shown as it is.
     */
    private static final Map<String, Integer> LABELS = new HashMap<>();

    static {
        String[] names = {"Make", "Model", "Lens", "DateTimeOriginal", "DateTime", "Aperture", "Exposure",
                "ExposureTime", "ISO", "FocalLength", "Flash", "ImageWidth", "ImageHeight", "FileSize", "Software",
                "Artist", "Copyright", "Orientation", "Latitude", "Longitude", "Altitude"};
        int[] labels = {R.string.info_exif_make, R.string.info_exif_model, R.string.info_exif_lens,
                R.string.info_exif_date_taken, R.string.info_exif_date_modified, R.string.info_exif_aperture,
                R.string.info_exif_exposure, R.string.info_exif_exposure_time, R.string.info_exif_iso,
                R.string.info_exif_focal_length, R.string.info_exif_flash, R.string.info_exif_width,
                R.string.info_exif_height, R.string.info_exif_file_size, R.string.info_exif_software,
                R.string.info_exif_artist, R.string.info_exif_copyright, R.string.info_exif_orientation,
                R.string.info_exif_latitude, R.string.info_exif_longitude, R.string.info_exif_altitude};
        for (int i = 0; i < names.length; i++) {
            LABELS.put(names[i], labels[i]);
        }
    }

    /**
     * Fields of the answer that are not metadata.
     */
    private static final List<String> SKIPPED_KEYS = Arrays.asList("Uri", "UriDescription", "Uris",
            "ResponseLevel", "WebUri");

    private final SmugAccount mAccount;
    private final SmugResourceReference mImage;

    public SmugLoadEXIFTask(SmugAccount account, SmugResourceReference image) {
        mAccount = account;
        mImage = image;
    }

    @Override
    protected SmugEXIF doInBackground(Void... params) {
        try {
            Config config = SmugAPIHelper.configInstance(mAccount);
            APIUri uri = new APIUri.Builder(config)
                    .fromUriWithAction(APIUri.fromString(config, ImageDataMediator.getImageURI(mImage)), "metadata")
                    .build();
            List<APIRequestParam> requestParams = new ArrayList<>();
            requestParams.add(APIRequestParam.ACCEPT_JSON);
            JSONObject response = SmugAPIHelper.makeJSONAPIRequest(
                    SmugAPIHelper.buildAPIRequest(mAccount, uri, requestParams, false));
            JSONObject metadata = response.optJSONObject("ImageMetadata");
            SmugEXIF exif = new SmugEXIF();
            if (metadata != null) {
                for (String key : BASIC_KEYS) {
                    String value = valueOf(metadata.opt(key));
                    if (value != null) {
                        exif.basicInfo.put(label(key), shown(key, value));
                    }
                }
                Iterator<String> keys = metadata.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = valueOf(metadata.opt(key));
                    if (value != null && !BASIC_KEYS.contains(key) && !SKIPPED_KEYS.contains(key)) {
                        exif.advancedInfo.put(label(key), shown(key, value));
                    }
                }
            }
            if (exif.basicInfo.isEmpty() && exif.advancedInfo.isEmpty()) {
                setError(new SmugError(R.string.error_image_no_image_metadata_info_found));
                return null;
            }
            return exif;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * The words for a metadata name, from the string resources.
     */
    private static String label(String key) {
        Integer label = LABELS.get(key);
        return label != null ? SmugApplication.getStaticContext().getString(label) : key;
    }

    /**
     * The value as shown: an EXIF date ("2024:05:01 10:30:00") as a date and time of the device's
     * locale, anything else as it is.
     */
    private static String shown(String key, String value) {
        if (key.startsWith("DateTime")) {
            try {
                Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(value);
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
            } catch (ParseException e) {
                return value;
            }
        }
        return value;
    }

    private static String valueOf(Object value) {
        if (value == null || value == JSONObject.NULL || value instanceof JSONObject) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * Opens the info screen for the image with the details read, over the activity's content.
     */
    public void showEXIFInfo(FragmentActivity activity) {
        SmugEXIF exif = getResult();
        if (activity == null || exif == null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putSerializable(SmugInfoFragment.PROPERTY_INFO_ACCOUNT, mAccount);
        arguments.putSerializable(SmugInfoFragment.PROPERTY_INFO_EXIF, exif);
        arguments.putSerializable(SmugInfoFragment.PROPERTY_INFO_IMAGE_RESOURCE, mImage);
        SmugInfoFragment fragment = new SmugInfoFragment();
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragment, SmugInfoFragment.FRAGMENT_TAG)
                .addToBackStack(SmugInfoFragment.FRAGMENT_TAG)
                .commit();
    }
}
