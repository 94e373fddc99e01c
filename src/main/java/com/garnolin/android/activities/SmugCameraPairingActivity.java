package com.garnolin.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.api.resource.Resource;

/**
 * Pairs a wireless camera so its photos upload straight to the account (into the folder or
 * gallery the pairing was started from). Finding cameras needs the camera connection service,
 * which this build does not have: the screen shows that no camera was found, how to make one
 * visible, and keeps pairing off.
 */
public class SmugCameraPairingActivity extends SmugBaseActivity {

    private static final String INTENT_NODE = "camera.pairing.node";

    /**
     * Opens camera pairing for the account's top level.
     */
    public static void start(Context context) {
        start(context, null);
    }

    /**
     * Opens camera pairing with the folder or gallery the photos go to.
     */
    public static void start(Context context, SmugResourceReference node) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SmugCameraPairingActivity.class);
        intent.putExtra(INTENT_NODE, node);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pairing);
        setTitle(R.string.camera_pairing_title);
        ViewGroup container = findViewById(R.id.pairing_fragment_view);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_camera_pairing, container, false);
        container.addView(view);

        SmugResourceReference node = (SmugResourceReference) getIntent().getSerializableExtra(INTENT_NODE);
        TextView welcome = view.findViewById(R.id.tv_welcome);
        if (node != null) {
            String name = node.is(Resource.Type.Album) ? node.getString("Title") : node.getString("Name");
            welcome.setText(getString(R.string.camera_pairing_welcome_node, name));
        } else {
            welcome.setText(R.string.camera_pairing_welcome);
        }

        RecyclerView cameras = view.findViewById(R.id.rv_pairing);
        cameras.setLayoutManager(new LinearLayoutManager(this));
        // No camera can be found without the connection service: nothing is searched for.
        view.findViewById(R.id.pb_pairing).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_pairing_searching)).setText(R.string.camera_pairing_none_found);
        view.findViewById(R.id.tv_or).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_pairing_help)).setText(R.string.camera_pairing_help);
        View pair = view.findViewById(R.id.btn_pair);
        ((TextView) pair).setText(R.string.camera_pairing_pair);
        pair.setEnabled(false);
    }
}
