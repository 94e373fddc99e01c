/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links). The service
 * that expands short links can't be had (the app has no Firebase project), so this resolves only
 * links that carry their target themselves, in the "link" query parameter of the long form.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /**
     * @return the link's target, or null when the intent holds no link that names its target
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        String link = intent.getStringExtra("link");
        Uri uri = link != null ? Uri.parse(link) : intent.getData();
        String target = uri != null && uri.isHierarchical() ? uri.getQueryParameter("link") : null;
        return Tasks.forResult(target != null ? new PendingDynamicLinkData(Uri.parse(target)) : null);
    }
}
