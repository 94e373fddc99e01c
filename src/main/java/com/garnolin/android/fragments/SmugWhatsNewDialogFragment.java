/*
 * Shows a one-time what's-new dialog built from a view binding, with a fixed icon, title,
 * subtitle, body text and a single button that dismisses it.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnolin.android.R;
import com.garnolin.android.databinding.FragmentDialogWhatsNewBinding;

/**
 * Tells what is new in this version of the app, once, after an update (the host records the
 * version shown). The dialog's own button closes it.
 */
public class SmugWhatsNewDialogFragment extends SmugStyledDialogFragment {

    /**
     * Nothing to restore, since all content comes from fixed resources.
     */
    @Override
    public void initState(Bundle savedInstanceState) {
    }

    @Override
    public void layoutDialog(LayoutInflater inflater, ViewGroup container) {
        // Attaches the inflated layout straight into the dialog's container.
        FragmentDialogWhatsNewBinding binding = FragmentDialogWhatsNewBinding.inflate(inflater, container, true);
        binding.whatsNewImage.setImageResource(R.drawable.icon);
        binding.whatsNewTitle.setText(R.string.whats_new_title);
        binding.whatsNewSubtitle.setText(R.string.whats_new_subtitle);
        binding.whatsNewContent.setText(R.string.whats_new_content);
        binding.whatsNewButton.setText(R.string.whats_new_button);
        binding.whatsNewButton.setOnClickListener(v -> dismiss());
    }
}
