/*
 * Stand-in for the editor activity of img.ly's photo editor SDK (ly.img.android.pesdk), which no
 * registry serves. PhotoEditorBuilder starts it. It shows the photo under the editor's action bar
 * (layout imgly_widget_actionbar); accept returns the photo unchanged, as a copy in a temporary
 * file, and cancel returns nothing. It must be declared in the app's manifest.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnolin.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ly.img.android.pesdk.backend.model.EditorSDKResult;

/**
 * A plain editor: the photo and an accept and a cancel button.
 */
public class PhotoEditorActivity extends Activity {

    /** The extra holding the URI of the photo to edit. */
    public static final String EXTRA_SOURCE_URI = "ly.img.android.pesdk.EDITOR_SOURCE_URI";

    private static final String TAG = "PhotoEditorActivity";

    private Uri mSourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSourceUri = getIntent().getParcelableExtra(EXTRA_SOURCE_URI);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View actionBar = getLayoutInflater().inflate(R.layout.imgly_widget_actionbar, root, false);
        root.addView(actionBar);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        ((Button) actionBar.findViewById(R.id.acceptButton)).setText(android.R.string.ok);
        ((Button) actionBar.findViewById(R.id.cancelButton)).setText(android.R.string.cancel);
        actionBar.findViewById(R.id.acceptButton).setOnClickListener(v -> onAccept());
        actionBar.findViewById(R.id.cancelButton).setOnClickListener(v -> onCancel());
        imageView.setImageBitmap(loadPreview());
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    /**
     * Copies the photo, unchanged, to a temporary file in the cache directory and returns it as
     * the exported result. A photo that cannot be copied ends the editor as canceled.
     */
    private void onAccept() {
        Intent data = new Intent();
        data.putExtra(EditorSDKResult.EXTRA_SOURCE_URI, mSourceUri);
        try {
            // The file gets the source's own bytes under a .jpg name, whatever the source's
            // format, where the SDK's editor writes an encoded export.
            File output = File.createTempFile("imgly_", ".jpg", getCacheDir());
            try (InputStream in = openSource(); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            data.putExtra(EditorSDKResult.EXTRA_STATUS, EditorSDKResult.Status.EXPORT_DONE.name());
            data.putExtra(EditorSDKResult.EXTRA_RESULT_URI, Uri.fromFile(output));
            setResult(RESULT_OK, data);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not write the result of " + mSourceUri, e);
            data.putExtra(EditorSDKResult.EXTRA_STATUS, EditorSDKResult.Status.CANCELED.name());
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

    /**
     * Ends the editor without a result file.
     */
    private void onCancel() {
        Intent data = new Intent();
        data.putExtra(EditorSDKResult.EXTRA_STATUS, EditorSDKResult.Status.CANCELED.name());
        data.putExtra(EditorSDKResult.EXTRA_SOURCE_URI, mSourceUri);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Decodes the photo scaled down by a power of two to about the screen's size, or null when it
     * cannot be read.
     */
    private Bitmap loadPreview() {
        if (mSourceUri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = openSource()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int maxSide = Math.max(1, Math.max(metrics.widthPixels, metrics.heightPixels));
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = openSource()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Could not show " + mSourceUri, e);
            return null;
        }
    }

    private InputStream openSource() throws IOException {
        if ("file".equals(mSourceUri.getScheme())) {
            return new FileInputStream(mSourceUri.getPath());
        }
        InputStream in = getContentResolver().openInputStream(mSourceUri);
        if (in == null) {
            throw new IOException("No stream for " + mSourceUri);
        }
        return in;
    }
}
