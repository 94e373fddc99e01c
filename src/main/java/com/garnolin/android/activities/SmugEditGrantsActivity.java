/*
 * Lists invites from an intent extra, lets the user withdraw them, and returns the edited list
 * when back is pressed. mGrants is the full list, including cancelled entries that must reach the
 * saver. mShown is the filtered view the adapter reads, rebuilt by refresh after every change. Row
 * close buttons call remove, which edits mGrants and then calls refresh, so the adapter never
 * reads mGrants directly. The list survives recreation through the saved state, but the type is
 * always read from the intent.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugGrant;

import java.util.ArrayList;
import java.util.List;

/**
 * The people invited to a folder or gallery, pending or accepted: each can be removed (a new
 * invite is dropped, a sent one is marked cancelled, to be withdrawn when the node is saved).
 * Invites passed down by the parent folder are listed but not removable. Back answers (request
 * 51) with the list under intent.grants and its type under intent.type.
 */
public class SmugEditGrantsActivity extends SmugBaseToolbarActivity {

    /**
     * Which invites are edited.
     */
    public enum TYPE {
        PENDING,
        ACCEPTED
    }

    private static final String INTENT_TYPE = "intent.type";
    private static final String INTENT_GRANTS = "intent.grants";

    private TYPE mType;
    /**
     * Owned by this screen. It holds every invite, cancelled ones too, and is what goes into both
     * the result and the saved state.
     */
    private ArrayList<SmugGrant> mGrants;
    /**
     * Only the non-cancelled invites, in mGrants order. Row positions index into this list, not
     * into mGrants.
     */
    private final List<SmugGrant> mShown = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    /**
     * Opens the list.
     *
     * @param type pending or accepted invites
     * @param grants the invites
     */
    public static void startActivity(Activity parent, TYPE type, ArrayList<SmugGrant> grants) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugEditGrantsActivity.class);
        intent.putExtra(INTENT_TYPE, type.name());
        intent.putExtra(INTENT_GRANTS, grants);
        parent.startActivityForResult(intent, 51);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The type is not in the saved state, so it always comes from the intent. valueOf throws
        // on a missing or unknown name.
        mType = TYPE.valueOf(getIntent().getStringExtra(INTENT_TYPE));
        // After recreation the saved list wins, so removals made before a rotation are kept rather
        // than reloaded from the launch extras.
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mGrants = (ArrayList<SmugGrant>) source.getSerializable(INTENT_GRANTS);
        // A missing extra becomes an empty list, so refresh, remove and the result never handle
        // null.
        if (mGrants == null) {
            mGrants = new ArrayList<>();
        }
        setTitle(mType == TYPE.PENDING ? R.string.edit_grants_pending_title : R.string.edit_grants_accepted_title);

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_edit_grants, contentFrame, false);
        contentFrame.addView(view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_edit_grants_row, parent, false);
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final SmugGrant grant = mShown.get(position);
                View row = holder.itemView;
                ((TextView) row.findViewById(R.id.email)).setText(grant.getContactEmail());
                View close = row.findViewById(R.id.close);
                // Inherited invites get no close button. remove checks the same flag, so the rule
                // holds even if a click reaches it.
                close.setVisibility(grant.isInheritedGrant() ? View.GONE : View.VISIBLE);
                // The listener captures the grant, not the position, so it still names the right
                // invite after rows shift. remove finds the grant in mGrants with indexOf, which
                // compares with equals.
                close.setOnClickListener(v -> remove(grant));
            }

            @Override
            public int getItemCount() {
                return mShown.size();
            }
        };
        recyclerView.setAdapter(mAdapter);
        refresh();
    }

    private void refresh() {
        mShown.clear();
        for (SmugGrant grant : mGrants) {
            // Cancelled invites are hidden here but stay in mGrants. For example, three invites
            // with one cancelled show two rows.
            if (!grant.isCancelledGrant()) {
                mShown.add(grant);
            }
        }
        // The whole list is rebound, since the filter may drop rows anywhere.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A new invite is dropped; a sent one is kept, marked cancelled, so saving the node withdraws
     * it.
     */
    private void remove(SmugGrant grant) {
        int index = mGrants.indexOf(grant);
        // An invite that is not found (index -1) or is inherited is left as it is.
        if (index < 0 || grant.isInheritedGrant()) {
            return;
        }
        if (grant.isNew()) {
            mGrants.remove(index);
        } else {
            // The value asCancelledGrant returns takes the original's slot, keeping its position.
            // refresh then hides it.
            mGrants.set(index, grant.asCancelledGrant());
        }
        refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(INTENT_GRANTS, mGrants);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The type goes back with the list so a single result handler can tell pending from
        // accepted invites. The result is set before super.onBackPressed finishes the screen,
        // which is what lets it reach the caller.
        data.putExtra(INTENT_TYPE, mType.name());
        data.putExtra(INTENT_GRANTS, mGrants);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
