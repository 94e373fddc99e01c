/*
 * Keeps per-screen state alive across activity recreation: because the instance is retained, its
 * two maps outlive the views, and each screen fetches its own Bundle and object map by tag. Both
 * getters create the entry on first use, so callers never get null, and clear drops both at once
 * so the next getter call starts empty.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * A view-less fragment kept across configuration changes that holds each screen's retained data,
 * keyed by the screen's tag: a Bundle of values and a map of live objects (adapters, routers).
 * The hosting SmugBaseActivity adds it once under FRAGMENT_TAG.
 */
public class SmugRetainedDataFragment extends Fragment {
    public static final String FRAGMENT_TAG = "com.garnolin.android.fragments.SmugRetainedDataFragment";

    private final Map<String, Bundle> mData = new HashMap<>();
    private final Map<String, Map<String, Object>> mObjects = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would be created afresh with the activity, and the maps would
        // come back empty, losing what screens parked here.
        setRetainInstance(true);
    }

    /**
     * The retained values of one screen, created empty on first use.
     */
    public synchronized Bundle getData(String tag) {
        Bundle data = mData.get(tag);
        if (data == null) {
            data = new Bundle();
            mData.put(tag, data);
        }
        return data;
    }

    /**
     * The retained objects of one screen, created empty on first use.
     */
    public synchronized Map<String, Object> getObjects(String tag) {
        Map<String, Object> objects = mObjects.get(tag);
        if (objects == null) {
            objects = new HashMap<>();
            mObjects.put(tag, objects);
        }
        return objects;
    }

    /**
     * Forgets everything retained for the screen with this tag.
     */
    public synchronized void clear(String tag) {
        // Removing both entries means a later getData or getObjects for this tag returns a new,
        // empty container.
        mData.remove(tag);
        mObjects.remove(tag);
    }
}
