/*
 * Maps Story resources between API JSON, a shared reference object and the local "stories" SQLite
 * table. convertResourceToReference reuses the album mediator's conversion and then overwrites the
 * type and the story-specific fields. Reads go through getStoryRefs or raw SQL into
 * resourceReferenceFromCursor, which depends on the column order of SELECT_COLUMNS. Writes insert
 * one row per reference and store the generated row id back on it. A single eagerly created
 * instance serves the overridden instance methods, while most table access is static and delegates
 * to SMDataMediator helpers for querying, writing, deleting and property updates.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoriesDataMediator extends SMDataMediator
{
    /**
     * Created when the class loads, so getInstance never returns null; the protected constructor
     * still allows subclasses.
     */
    private static final StoriesDataMediator sInstance = new StoriesDataMediator();

    /**
     * Handed to the base class through getCompareColumns; the identity columns _id, StoryKey and
     * NickName are deliberately absent.
     */
    static final String[] COMPARE_COLUMNS = {
            "SequenceInParent",
            "Title",
            "Description",
            "DateCreated",
            "DateEdited",
            "HighlightImage",
            "WebUri",
            "DraftContent",
            "Content"
    };

    /**
     * resourceReferenceFromCursor reads these by position, so reordering or inserting a column
     * shifts every later read; the array is public and not final, so it can be reassigned.
     */
    public static String[] SELECT_COLUMNS = {
            "_id",
            "StoryKey",
            "NickName",
            "SequenceInParent",
            "Title",
            "Description",
            "DateCreated",
            "DateEdited",
            "HighlightImage",
            "WebUri",
            "DraftContent",
            "Content",
    };


    public static StoriesDataMediator getInstance()
    {
        return sInstance;
    }

    protected StoriesDataMediator()
    {
        super();
    }

    @Override
    public SmugResourceReference convertResourceToReference(final Resource resource)
    {
        SmugResourceReference storyRef = new SmugResourceReference(Resource.Type.Story);
        JSONObject dataJson = ((APIResource) resource).getDataJson();

        // The album conversion supplies the shared fields, and the type is reset to Story
        // afterwards because that conversion returns its own reference.
        storyRef = AlbumDataMediator.getInstance().convertResourceToReference(resource);
        storyRef.setType(Resource.Type.Story);
        // Uri and StoryKey both come from NodeID, matching resourceReferenceFromCursor, which
        // copies StoryKey into Uri; a missing key stores null rather than an empty string.
        storyRef.putString("Uri", dataJson.optString("NodeID", null));

        String storyRefStoryKey = dataJson.optString("NodeID", null);
        storyRef.putString("StoryKey", storyRefStoryKey);

        // DateEdited is taken from ImagesLastUpdated, not from an edit date field.
        String storyRefDateEdited = dataJson.optString("ImagesLastUpdated", null);
        storyRef.putString("DateEdited", storyRefDateEdited);

        String storyRefDate = dataJson.optString("Date", null);
        storyRef.putString("DateCreated", storyRefDate);

        return storyRef;
    }

    public Resource getStory(final SmugAccount account, final APIUri uri)
            throws SmugErrorException
    {
        return getStory(account, uri, false);
    }

    /**
     * The two-argument overload passes false; the flag is forwarded unchanged to
     * getResourceOfType.
     */
    public Resource getStory(final SmugAccount account, final APIUri uri, final boolean forceRefresh)
            throws SmugErrorException
    {
        return getResourceOfType(account, Resource.Type.Story, uri, forceRefresh);
    }

    /*
     * Return a stored story with given key
     *@key The StoryKey to search for
     */
    public static SmugResourceReference getStoryRef(String key)
    {
        // Quotes are doubled so the key stays a single SQL string literal
        final String where = "StoryKey = '" + String.valueOf(key).replace("'", "''") + "'";
        // For the key O'Brien the clause becomes StoryKey = 'O''Brien'; a null key becomes the
        // literal text null through String.valueOf.
        final List<SmugResourceReference> storyRefs = getStoryRefs(where, null);
        // Exactly one match returns it, several log a fatal message but still return the first,
        // and none returns null.
        if(storyRefs.size() == 1)
        {
            return storyRefs.get(0);
        }
        else if (storyRefs.size() > 1)
        {
            SmugLog.logFatal("Error getStoryRef returned " + storyRefs.size() + " results for " + key);
            return storyRefs.get(0);
        }

        return null;
    }

    /*
     * Return the stored stories for the given nickname
     *@nickname The nickname of the user to get stories for
     */
    public static List<SmugResourceReference> getStoryRefs(final String nickname)
    {
        //return stories with stories.NickName value == nickname order by SequenceInParent
        final String where = "NickName = '" + String.valueOf(nickname).replace("'", "''") + "'";
        // Rows come back in ascending SequenceInParent order.
        return getStoryRefs(where, "SequenceInParent");
    }

    public static List<SmugResourceReference> getStoriesByTitle(String title) {
        // Title is bound as an argument, but SELECT * means the positional reads assume the
        // table's columns appear in the same order as SELECT_COLUMNS.
        return SMDataMediator.getResourceRefsFromDb(
                "SELECT * FROM stories WHERE Title = ?",
                new String[]{title},
                new SMDataMediator.SingleResourceRefFromCursor()
                {
                    @Override
                    public SmugResourceReference constructResourceRef(final Cursor cursor)
                    {
                        return resourceReferenceFromCursor(cursor);
                    }
                }
        );
    }

    @Override
    public String[] getCompareColumns()
    {
        return COMPARE_COLUMNS;
    }

    private static SmugResourceReference resourceReferenceFromCursor(final Cursor cursor)
    {
        int col = 0;
        // Column 0 is _id, which becomes the reference's id; col then advances once per field in
        // SELECT_COLUMNS order.
        final int storyId = (int)cursor.getInt(col++);
        final SmugResourceReference storyRef =
                new SmugResourceReference(Resource.Type.Story, storyId);
        storyRef.putString("StoryKey", cursor.getString(col++));  //storyKey
        storyRef.putString("NickName", cursor.getString(col++)); //nickname
        // Read as a long and narrowed to int, matching the int stored by addStoryRef.
        storyRef.putInt("SequenceInParent", (int) cursor.getLong(col++));  //sequence in parent album
        storyRef.putString("Title", cursor.getString(col++));  //story title
        storyRef.putString("Description", cursor.getString(col++));  //story description
        storyRef.putString("DateCreated", cursor.getString(col++));   //story date created
        storyRef.putString("DateEdited", cursor.getString(col++));    //story date edited
        storyRef.putString("HighlightImage", cursor.getString(col++));    //story highlight image
        storyRef.putString("WebUri", cursor.getString(col++));    //story weburl
        storyRef.putString("DraftContent", cursor.getString(col++));    //story draft content
        storyRef.putString("Content", cursor.getString(col++));    //story text
        // Uri is not a table column; it is rebuilt from StoryKey the same way
        // convertResourceToReference derives both from NodeID.
        storyRef.putString("Uri", storyRef.getString("StoryKey"));
        return storyRef;
    }

    /**
     * where is raw SQL with no bound arguments, so callers must escape literals themselves, as
     * getStoryRef and the nickname overload do.
     */
    public static List<SmugResourceReference> getStoryRefs(final String where, final String orderBy)
    {
        return getResourceRefsFromDb(
                "stories",
                SELECT_COLUMNS,
                where,
                orderBy,
                new SMDataMediator.SingleResourceRefFromCursor()
                {
                    @Override
                    public SmugResourceReference constructResourceRef(final Cursor cursor)
                    {
                        return resourceReferenceFromCursor(cursor);
                    }
                }
        );
    }

    @Override
    public void addReference(final SmugResourceReference resource)
    {
        // Instance overrides route to the static helpers so the base class can write any resource
        // type through one interface.
        addStoryRef(resource);
    }

    @Override
    public void addReferences(final List<SmugResourceReference> resources)
    {
        addStoryRefs(resources);
    }


    public static void addStoryRefs(final List<SmugResourceReference> stories)
    {
        // The base helper supplies the database for each reference in the list, and the inserter
        // writes the row.
        writeResourceRefsToDb(
                "addStoryRefs",
                stories,
                new SMDataMediator.SingleResourceRefInserter()
                {
                    @Override
                    public
                    int addSingleRef(final SupportSQLiteDatabase db,
                                     final SmugResourceReference story)
                    {
                        return addStoryRef(db, story);
                    }
                });
    }

    public static int addStoryRef(final SmugResourceReference story)
    {
        return writeResourceRefToDb(
                "addStoryRef",
                story,
                new SMDataMediator.SingleResourceRefInserter()
                {
                    @Override
                    public
                    int addSingleRef(final SupportSQLiteDatabase db,
                                     final SmugResourceReference story)
                    {
                        return addStoryRef(db, story);
                    }
                });
    }

    private static int addStoryRef(final SupportSQLiteDatabase db, 
                                   final SmugResourceReference story)
    {
        // _id is left out so the database assigns it; that id is then written back onto the
        // reference.
        final ContentValues values = new ContentValues();
        values.put("StoryKey", story.getString("StoryKey"));
        values.put("NickName", story.getString("NickName"));
        values.put("SequenceInParent",     story.getInt("SequenceInParent"));
        values.put("Title",     story.getString("Title"));
        values.put("Description", story.getString("Description"));
        values.put("DateCreated", story.getString("DateCreated"));
        values.put("DateEdited", story.getString("DateEdited"));
        values.put("HighlightImage", story.getString("HighlightImage"));
        values.put("WebUri", story.getString("WebUri"));
        values.put("DraftContent", story.getString("DraftContent"));
        values.put("Content", story.getString("Content"));
        // CONFLICT_NONE applies no conflict clause, so a constraint violation is not resolved by
        // replacing or ignoring the row.
        final int id = (int)db.insert("stories",
                SQLiteDatabase.CONFLICT_NONE,
                values);
        story.setId(id);
        SmugLog.log("StoryDataMediator inserting new story: "+story.getId()+" "+story.getString("StoryKey"));
        return story.getId();
    }


    @Override
    public void removeReference(final SmugResourceReference resource)
    {
        removeStoryRef(resource);
    }

    public static void removeStoryRefs(final String nickname)
    {
        // Deletes every story row for the nickname; the value is bound, so no escaping is needed
        // here.
        deleteResourceRefsFromDb(
                "removeStoryRefs",
                "stories",
                "NickName = ?",
                new String[]{nickname});
    }

    public static void removeStoryRef(final SmugResourceReference story)
    {
        // Matches on StoryKey alone, so every row sharing the key is removed, including duplicates
        // that getStoryRef tolerates.
        final String where = "StoryKey = ?";
        final String[] whereArgs = new String[]{story.getString("StoryKey")};
        deleteResourceRefsFromDb("removeStoryRef", "stories", where, whereArgs);
    }

    public void updateNickname(final String oldNickname, final String newNickname)
    {
        // Rewrites NickName on all rows of the old nickname, escaping quotes the same way
        // getStoryRefs does.
        final String where = "NickName = '" + String.valueOf(oldNickname).replace("'", "''") + "'";
        updateProperty("stories", where, "NickName", newNickname);
    }

    @Override
    public void updateProperty(final SmugResourceReference resource,
                               final String propertyId,
                               final Object value)
    {
        // The instance overrides only add the table name "stories" before delegating to the base
        // helpers.
        updateProperty("stories", resource, propertyId, value);
    }

    @Override
    public void removeProperty(final SmugResourceReference resource, final String propertyId)
    {
        removeProperty("stories", resource, propertyId);
    }

    public static List<String> getStoryTitles(final String nickname) {
        final List<String> storyTitles = new ArrayList<String>();

        Cursor results = null;
        SupportSQLiteDatabase db = null;
        try {
            db = SMDataMediator.getDbInstance();
            final String sql = "SELECT Title FROM stories WHERE NickName = ?";
            results = db.query(sql, new Object[]{nickname});
            // moveToFirst is false for an empty result, so no nickname matches yields an empty
            // list.
            if ((results != null) && results.moveToFirst()) {
                do {
                    String storyTitle = results.getString(0);
                    storyTitles.add(storyTitle);
                } while (results.moveToNext());
            }
        }
        catch (final Throwable t)
        {
            // Any failure is logged and swallowed; the caller gets whatever titles were collected
            // before it, possibly none.
            SmugLog.log(t);
        }
        finally
        {
            // The cursor is closed even after a failure, and a transaction still open on the
            // shared database is ended so later callers do not inherit it.
            if (results != null)
            {
                results.close();
            }
            if((db != null) && db.inTransaction())
            {
                db.endTransaction();
            }
        }
        return storyTitles;
    }
}
