/*
 * onCreateView builds a search field and a list backed by mResults. The search action runs a
 * SearchTask, and when it finishes the list is refilled. Tapping a row either opens that user's
 * folders at once or runs a FollowTask, depending on the follow extra the screen was started with.
 * onTaskPostExecute hides the progress for every task. After a follow it returns the stored
 * nickname as the result and finishes; other tasks go to the parent class.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.utils.SmugToastUtils;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds people by nickname or name and follows one: the search field's results are listed, and a
 * tap stores the user as followed and answers (request 43) with the user's nickname under
 * user.nickname; or, when not following, opens the user's folders.
 */
public class SmugAddFollowedUserActivity extends SmugBaseToolbarActivity {

    /**
     * The request code the screen is opened with.
     */
    public static final int REQUEST_CODE = 43;

    /**
     * When the extra is absent, onUserSelected defaults to true, so a start without it follows the
     * user.
     */
    private static final String INTENT_FOLLOW = "followed.user.follow";
    /**
     * The two tags are built from the class name and differ by suffix, one for each kind of task.
     */
    private static final String SEARCH_TAG = SmugAddFollowedUserActivity.class.getName() + ".search";
    private static final String FOLLOW_TAG = SmugAddFollowedUserActivity.class.getName() + ".follow";

    /**
     * Changed only in onTaskPostExecute; the adapter reads rows by position from it, so each
     * change is followed by a notify.
     */
    private final List<Resource> mResults = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private View mProgress;

    /**
     * Opens the people search.
     *
     * @param follow true to follow the user tapped; false to open the user's folders
     */
    public static void startActivity(Activity parent, boolean follow) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugAddFollowedUserActivity.class);
        intent.putExtra(INTENT_FOLLOW, follow);
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setTitle(R.string.nothingavailable_follow);
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_followed_user_add, contentFrame, false);
        contentFrame.addView(view);

        // Hidden until a search or follow starts; any finished task hides it again.
        mProgress = view.findViewById(R.id.progress);
        mProgress.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_user_browse_row, parent, false);
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; rows
                // are looked up by id at bind time.
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Final so the click listener captures the user for this row.
                final Resource user = mResults.get(position);
                View row = holder.itemView;
                // Name is preferred, with NickName as the fallback. Example: a user with no Name
                // shows the nickname on both lines.
                String name = user.get("Name");
                ((TextView) row.findViewById(R.id.title)).setText(name != null ? name : user.get("NickName"));
                ((TextView) row.findViewById(R.id.subtitle)).setText(user.get("NickName"));
                ((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.ic_profile);
                // The listener is reset on every bind, so a recycled row always acts on the user
                // it now shows.
                row.setOnClickListener(v -> onUserSelected(user));
            }

            @Override
            public int getItemCount() {
                return mResults.size();
            }
        };
        recyclerView.setAdapter(mAdapter);

        final EditText search = view.findViewById(R.id.search);
        search.setHint(R.string.followed_user_search_hint);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setSingleLine(true);
        search.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Search, Done or a hardware Enter key-down start a search. Enter's key-up returns
            // false, so one press starts one search.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        search.requestFocus();
    }

    private void search(String term) {
        // A null or blank term is ignored, and the list and progress stay as they were.
        if (term == null || term.trim().isEmpty()) {
            return;
        }
        // The keyboard is hidden before searching, so it does not cover the results.
        View focus = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null && focus != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        mProgress.setVisibility(View.VISIBLE);
        // The term is trimmed. Example: "  ann " searches for "ann".
        launchTask(new SearchTask(term.trim()), SEARCH_TAG);
    }

    private void onUserSelected(Resource user) {
        String nickname = user.get("NickName");
        // A row without a nickname does nothing when tapped.
        if (nickname == null) {
            return;
        }
        if (!getIntent().getBooleanExtra(INTENT_FOLLOW, true)) {
            // In browse mode the folder address is built from the nickname; for nickname ann it is
            // "/folder/user/ann", and the screen stays open.
            SmugFolderActivity.startActivity(this, nickname, user.get("Name"), -1, "/folder/user/" + nickname);
            return;
        }
        mProgress.setVisibility(View.VISIBLE);
        launchTask(new FollowTask(nickname, user), FOLLOW_TAG);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // Hidden for every task, including those handed on to super.
        mProgress.setVisibility(View.GONE);
        if (task instanceof SearchTask) {
            // Old results are cleared first, so a null result leaves the list empty and leads to
            // the not-found toast.
            mResults.clear();
            Resource[] found = ((SearchTask) task).getResult();
            if (found != null) {
                mResults.addAll(Arrays.asList(found));
            }
            // A full refresh, since the whole list was replaced.
            mAdapter.notifyDataSetChanged();
            if (mResults.isEmpty()) {
                SmugToastUtils.showSmallToast(this, R.string.followed_user_not_found);
            }
            return;
        } else if (task instanceof FollowTask) {
            SmugResourceReference user = ((FollowTask) task).getResult();
            // A null result means the task failed; its error is shown and the screen stays open.
            if (user == null) {
                showErrorFragment(task.getError());
                return;
            }
            Intent data = new Intent();
            // The nickname comes from the stored reference, not from the tapped row.
            data.putExtra("user.nickname", user.getString("NickName"));
            setResult(RESULT_OK, data);
            // The caller receives RESULT_OK under request 43 with the nickname under
            // "user.nickname".
            finish();
            return;
        }
        super.onTaskPostExecute(task);
    }

    /**
     * Looks people up by nickname and by name.
     */
    private static class SearchTask extends SmugBaseTask<Void, Void, Resource[]> {
        private final String mTerm;

        SearchTask(String term) {
            mTerm = term;
        }

        @Override
        protected Resource[] doInBackground(Void... params) {
            // Both a null array and an empty array end with no rows and the not-found toast.
            return SmugUserOperations.searchUsers(mTerm);
        }
    }

    /**
     * Stores the user as followed.
     */
    private static class FollowTask extends SmugBaseTask<Void, Void, SmugResourceReference> {
        private final String mNickname;
        private final Resource mUser;

        FollowTask(String nickname, Resource user) {
            mNickname = nickname;
            mUser = user;
        }

        @Override
        protected SmugResourceReference doInBackground(Void... params) {
            // Two steps. First a reference is made from the search resource, then it is added to
            // the followed users. A null reference short-circuits, so addUserRef is not called.
            SmugResourceReference user = UserDataMediator.addReferenceFromResource(mNickname, mUser);
            // A null reference or a negative return both record R.string.error_data and return
            // null, which onTaskPostExecute shows as an error fragment.
            if (user == null || UserDataMediator.addUserRef(user, true) < 0) {
                setError(new SmugError(R.string.error_data));
                return null;
            }
            return user;
        }
    }
}
