/*
 * Lets the user choose whether the daydream slideshow covers all galleries or one. The choice is
 * stored in SmugPreferences as daydream.scope (0 for all, 1 for one) and daydream.album (the
 * chosen gallery's Uri). The single-gallery button launches the gallery chooser, and
 * onActivityResult stores the gallery that comes back. After every change, showScope redraws the
 * two buttons and the message from the stored values.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnolin.android.R;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.databinding.DreamBinding;

/**
 * The daydream's settings screen, which the system opens from its screen saver settings: the
 * slideshow shows all galleries, or one gallery picked with the app's chooser; the message names
 * that gallery.
 */
public class SmugDreamSettingsActivity extends SmugBaseActivity {

    private DreamBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DreamBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.daydreamAllAlbums.setOnClickListener(v -> {
            SmugPreferences.edit("daydream.scope", 0);
            showScope();
        });
        // Tapping this does not change the scope yet. It only opens the chooser, and scope 1 is
        // stored once a gallery comes back.
        mBinding.daydreamSingleAlbum.setOnClickListener(v ->
                SmugChooserActivity.startChooserActivity(this, SmugChooserData.TYPE.GALLERY));
        showScope();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            SmugChooserData data = (SmugChooserData) intent.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA);
            SmugPreferences.edit("daydream.album", data.mSelection.getString("Uri"));
            SmugPreferences.edit("daydream.scope", 1);
        }
        // Runs on every result, including a cancelled chooser, so the buttons always end up
        // matching the stored scope.
        showScope();
    }

    private void showScope() {
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(SmugPreferences.getString("daydream.album"));
        // Scope 1 counts only while the stored Uri still resolves to a gallery. Otherwise the
        // screen shows all galleries, even though the preference still holds 1.
        boolean single = SmugPreferences.getInt("daydream.scope", 0) == 1 && album != null;
        mBinding.daydreamAllAlbums.setChecked(!single);
        mBinding.daydreamSingleAlbum.setChecked(single);
        mBinding.daydreamMessage.setText(single ? getString(R.string.daydream_message, album.getString("Title"))
                : getString(R.string.daydream_message_all));
    }
}
