/*
 * Builds the bib-tagging prompt dialog. newInstance stores the gallery reference in the fragment
 * arguments. onCreateView then fills the title, message, icon and both button labels from
 * resources and wires the two buttons; both buttons end by dismissing the dialog.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.databinding.DialogBibTaggingPromptBinding;
import com.garnolin.android.utils.SmugMachineLearningUtils;

/**
 * Offers to tag a gallery's photos with the race bib numbers found in them. "Tag photos" starts
 * the app's on-device tagging work; "Maybe later" closes the prompt.
 */
public class BibNumberTaggingPromptDialog extends DialogFragment {

    private static final String ARG_ALBUM = "album";

    /**
     * @param album the gallery whose photos would be tagged
     */
    public static BibNumberTaggingPromptDialog newInstance(SmugResourceReference album) {
        BibNumberTaggingPromptDialog dialog = new BibNumberTaggingPromptDialog();
        Bundle args = new Bundle();
        // The arguments Bundle is restored by the framework when the fragment is recreated.
        // putSerializable requires SmugResourceReference to be Serializable.
        args.putSerializable(ARG_ALBUM, album);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment framework, which adds the returned root
        // itself; container only supplies layout parameters.
        DialogBibTaggingPromptBinding binding = DialogBibTaggingPromptBinding.inflate(inflater, container, false);
        binding.textView.setText(R.string.bib_tagging_prompt_title);
        binding.textView2.setText(R.string.bib_tagging_prompt_message);
        binding.imageView.setImageResource(R.drawable.icon);
        binding.btnTagYes.setText(R.string.bib_tagging_prompt_yes);
        binding.btnMaybeLater.setText(R.string.notification_request_maybe_later);
        // The tagging work is started with the fragment's own context. requireContext throws if
        // the fragment is not attached, and the dialog then closes whatever startML does.
        binding.btnTagYes.setOnClickListener(v -> {
            SmugMachineLearningUtils.startML(requireContext());
            dismiss();
        });
        binding.btnMaybeLater.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }
}
