// Part of the stand-in for the app's REST API service (see ApiServer): its stored resources.
package com.garnolin.stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The resources of the stand-in API server (see ApiServer), kept in memory: objects and lists
 * stored under their paths ("/api/v2/album/k1", "/api/v2/folder/user/nick!albums"), and the
 * JSON envelope the app's client reads them through, with _filter/_filteruri, inline and map
 * expansions (_expand, _expandmethod, _config) and paging by start/count. Fields whose names
 * start with '_' are kept but never sent (the app's own fields never start so).
 */
public class ApiStore
{
    /** A stored object (object set) or list of member paths (members set), with its Locator. */
    private static final class Entry
    {
        final String mLocator;
        final JSONObject mObject;
        final List<String> mMembers;

        Entry(String locator, JSONObject object, List<String> members)
        {
            mLocator = locator;
            mObject = object;
            mMembers = members;
        }
    }

    /** What to return of an object: fields, Uris, and the Uris to expand. */
    private static final class Spec
    {
        Set<String> mFilter;
        Set<String> mFilterUri;
        int mStart = 1;
        int mCount = DEFAULT_COUNT;
        final Map<String, Spec> mExpand = new LinkedHashMap<>();
    }

    private static final int DEFAULT_COUNT = 100;

    private final Map<String, Entry> mEntries = new HashMap<>();
    /** Shared by the servers of one process, so that, as on the service, no two hand out one key. */
    private static long sNextKey = 1000;

    /**
     * Stores an object under its path; its "Uri" field is set to the path.
     */
    public synchronized void put(String path, String locator, JSONObject object) throws JSONException
    {
        object.put("Uri", path);
        mEntries.put(path, new Entry(locator, object, null));
    }

    /**
     * Appends a member path to the list at listPath, making the list if there is none.
     */
    public synchronized void addToList(String listPath, String locator, String memberPath)
    {
        Entry list = mEntries.get(listPath);
        if (list == null || list.mMembers == null)
        {
            list = new Entry(locator, null, new ArrayList<>());
            mEntries.put(listPath, list);
        }
        list.mMembers.add(memberPath);
    }

    /**
     * Stores the fields as a new object at "/api/v2/locator/key" and appends it to the list.
     *
     * @return the new object's path
     */
    public synchronized String create(String listPath, String locator, JSONObject fields) throws JSONException
    {
        Entry list = mEntries.get(listPath);
        String listLocator = list != null && list.mMembers != null ? list.mLocator : locator;
        String path = "/api/v2/" + listLocator.toLowerCase(Locale.US) + "/" + newKey();
        put(path, listLocator, fields);
        addToList(listPath, listLocator, path);
        return path;
    }

    /** @return the stored object at the path, or null */
    public synchronized JSONObject getObject(String path)
    {
        Entry entry = mEntries.get(path);
        return entry == null ? null : entry.mObject;
    }

    /** @return true if an object or list is stored at the path */
    public synchronized boolean contains(String path)
    {
        return mEntries.containsKey(path);
    }

    /**
     * Removes the object or list at the path under each of its names (see {@link #alias}), and
     * those names from every list.
     *
     * @return true if something was stored there
     */
    public synchronized boolean remove(String path)
    {
        Entry removed = mEntries.get(path);
        if (removed == null)
        {
            return false;
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, Entry> entry : mEntries.entrySet())
        {
            Entry value = entry.getValue();
            if (value == removed || (removed.mObject != null && value.mObject == removed.mObject))
            {
                names.add(entry.getKey());
            }
        }
        mEntries.keySet().removeAll(names);
        for (Entry entry : mEntries.values())
        {
            if (entry.mMembers != null)
            {
                entry.mMembers.removeAll(names);
            }
        }
        return true;
    }

    /**
     * Makes path a second name, with its own Locator, of what is stored at sourcePath (the same
     * object or list, so a change through either name shows through both); a null or unstored
     * sourcePath removes the name.
     */
    public synchronized void alias(String path, String locator, String sourcePath)
    {
        Entry source = sourcePath == null ? null : mEntries.get(sourcePath);
        if (source == null)
        {
            mEntries.remove(path);
        }
        else
        {
            mEntries.put(path, new Entry(locator, source.mObject, source.mMembers));
        }
    }

    /**
     * The live member list at listPath, made empty with the locator if there is none.
     */
    public synchronized List<String> list(String listPath, String locator)
    {
        Entry list = mEntries.get(listPath);
        if (list == null || list.mMembers == null)
        {
            list = new Entry(locator, null, new ArrayList<>());
            mEntries.put(listPath, list);
        }
        return list.mMembers;
    }

    /** @return a copy of the member paths of the list at listPath (none if no list is there) */
    public synchronized List<String> members(String listPath)
    {
        Entry list = mEntries.get(listPath);
        return list == null || list.mMembers == null ? new ArrayList<>() : new ArrayList<>(list.mMembers);
    }

    /** @return the stored paths that start with the prefix, sorted */
    public synchronized List<String> paths(String prefix)
    {
        List<String> paths = new ArrayList<>();
        for (String path : mEntries.keySet())
        {
            if (path.startsWith(prefix))
            {
                paths.add(path);
            }
        }
        Collections.sort(paths);
        return paths;
    }

    /**
     * Moves everything stored at "from" and below it ("from/...", "from!...") to the same place
     * under "to", and rewrites every path that names them in lists and objects.
     */
    public synchronized void rekey(String from, String to) throws JSONException
    {
        Map<String, Entry> moved = new HashMap<>();
        Set<JSONObject> done = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Map.Entry<String, Entry> entry : mEntries.entrySet())
        {
            Entry value = entry.getValue();
            moved.put(movedPath(entry.getKey(), from, to), value);
            if (value.mMembers != null)
            {
                value.mMembers.replaceAll(member -> movedPath(member, from, to));
            }
            if (value.mObject != null && done.add(value.mObject))
            {
                rewrite(value.mObject, from, to);
            }
        }
        mEntries.clear();
        mEntries.putAll(moved);
    }

    private static String movedPath(String path, String from, String to)
    {
        return path.equals(from) || path.startsWith(from + "/") || path.startsWith(from + "!")
                ? to + path.substring(from.length()) : path;
    }

    private static void rewrite(JSONObject object, String from, String to) throws JSONException
    {
        for (Iterator<String> keys = object.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof String)
            {
                object.put(key, movedPath((String) value, from, to));
            }
            else if (value instanceof JSONObject)
            {
                rewrite((JSONObject) value, from, to);
            }
        }
    }

    /** @return a key no path holds yet */
    public static synchronized String newKey()
    {
        return Long.toString(sNextKey++, 36);
    }

    /**
     * Builds the answer for a GET of the path: {"Response":{Uri, Locator, LocatorType, Locator:
     * object or page of objects, Pages, Expansions}, "Code", "Message"}. An unstored action path
     * whose base is stored is an empty list.
     *
     * @return the answer, or null if nothing is stored at the path
     */
    public synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException
    {
        Entry entry = entryAt(path);
        return entry == null ? null : answer(path, entry, query);
    }

    /**
     * The answer for a computed object (members null) or list of stored member paths (object
     * null), rendered and paged as a stored one is.
     */
    public synchronized JSONObject answer(String path, String locator, JSONObject object, List<String> members,
            Map<String, String> query) throws JSONException
    {
        return answer(path, new Entry(locator, object, members), query);
    }

    private JSONObject answer(String path, Entry entry, Map<String, String> query) throws JSONException
    {
        Spec spec = specFor(query);
        String expandMethod = query.get("_expandmethod");
        boolean inline = expandMethod == null || expandMethod.equals("inline");
        JSONObject expansions = new JSONObject();
        JSONObject response = new JSONObject().put("Uri", path).put("Locator", entry.mLocator);
        if (entry.mObject != null)
        {
            response.put("LocatorType", "Object");
            response.put(entry.mLocator, render(entry.mObject, spec, inline, expansions));
        }
        else
        {
            int start = parseInt(query.get("start"), 1);
            int count = parseInt(query.get("count"), DEFAULT_COUNT);
            response.put("LocatorType", "Objects");
            response.put(entry.mLocator, renderList(entry, start, count, spec, inline, expansions));
            response.put("Pages", pages(path, entry.mMembers.size(), start, count));
        }
        if (!inline && expansions.length() > 0)
        {
            response.put("Expansions", expansions);
        }
        return envelope(200, "Ok", response);
    }

    /** The entry at the path; for an unstored "base!action" whose base is stored, an empty list. */
    private Entry entryAt(String path)
    {
        Entry entry = mEntries.get(path);
        int bang = path.indexOf('!');
        if (entry == null && bang > 0 && mEntries.containsKey(path.substring(0, bang)))
        {
            entry = new Entry(locatorForAction(path.substring(bang + 1)), null, new ArrayList<>());
        }
        return entry;
    }

    /**
     * @return {"Response": response, "Code": code, "Message": message}
     */
    public static JSONObject envelope(int code, String message, JSONObject response) throws JSONException
    {
        return new JSONObject().put("Response", response).put("Code", code).put("Message", message);
    }

    /** "albums" gives "Album", "stories" gives "Story". */
    public static String locatorForAction(String action)
    {
        String singular = action.endsWith("ies") ? action.substring(0, action.length() - 3) + "y"
                : action.endsWith("s") ? action.substring(0, action.length() - 1) : action;
        return singular.isEmpty() ? "Object" : Character.toUpperCase(singular.charAt(0)) + singular.substring(1);
    }

    /** Decodes "a=b&c=d" (form or query encoding) into a map; null gives an empty map. */
    public static Map<String, String> parseForm(String encoded)
    {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty())
        {
            return values;
        }
        for (String pair : encoded.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            values.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return values;
    }

    /** URL-decodes text ('+' as space). */
    public static String decode(String text)
    {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private JSONArray renderList(Entry list, int start, int count, Spec spec, boolean inline, JSONObject expansions)
            throws JSONException
    {
        JSONArray items = new JSONArray();
        for (int i = start - 1; i >= 0 && i < list.mMembers.size() && i < start - 1 + count; i++)
        {
            Entry member = mEntries.get(list.mMembers.get(i));
            if (member != null && member.mObject != null)
            {
                items.put(render(member.mObject, spec, inline, expansions));
            }
        }
        return items;
    }

    private JSONObject render(JSONObject stored, Spec spec, boolean inline, JSONObject expansions)
            throws JSONException
    {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            if (!key.equals("Uris") && !key.startsWith("_") && (spec.mFilter == null || spec.mFilter.contains(key)))
            {
                out.put(key, stored.get(key));
            }
        }
        JSONObject uris = stored.optJSONObject("Uris");
        if (uris == null)
        {
            return out;
        }
        JSONObject outUris = new JSONObject();
        for (Iterator<String> names = uris.keys(); names.hasNext(); )
        {
            String name = names.next();
            if (spec.mFilterUri != null && !spec.mFilterUri.contains(name))
            {
                continue;
            }
            String link = uris.getString(name);
            Entry target = entryAt(link);
            Spec sub = spec.mExpand.get(name);
            if (sub != null && target != null)
            {
                JSONObject expanded = new JSONObject().put("Uri", link).put("Locator", target.mLocator)
                        .put("LocatorType", target.mObject != null ? "Object" : "Objects")
                        .put(target.mLocator, target.mObject != null ? render(target.mObject, sub, inline, expansions)
                                : renderList(target, sub.mStart, sub.mCount, sub, inline, expansions));
                if (inline)
                {
                    outUris.put(name, expanded);
                }
                else
                {
                    outUris.put(name, link);
                    expansions.put(link, expanded);
                }
            }
            else
            {
                outUris.put(name, inline ? new JSONObject().put("Uri", link) : link);
            }
        }
        return out.put("Uris", outUris);
    }

    private static JSONObject pages(String path, int total, int start, int count) throws JSONException
    {
        JSONObject pages = new JSONObject().put("Total", total).put("Start", start)
                .put("Count", Math.max(0, Math.min(count, total - start + 1))).put("RequestedCount", count)
                .put("FirstPage", pageUri(path, 1, count))
                .put("LastPage", pageUri(path, Math.max(1, total - (total - 1) % Math.max(count, 1)), count));
        if (start + count <= total)
        {
            pages.put("NextPage", pageUri(path, start + count, count));
        }
        if (start > 1)
        {
            pages.put("PrevPage", pageUri(path, Math.max(1, start - count), count));
        }
        return pages;
    }

    private static String pageUri(String path, int start, int count)
    {
        return path + "?start=" + start + "&count=" + count;
    }

    private static Spec specFor(Map<String, String> query)
    {
        Spec spec = new Spec();
        applyQuery(spec, query);
        String config = query.get("_config");
        if (config != null && !config.isEmpty())
        {
            try
            {
                applyConfig(spec, new JSONObject(config));
            }
            catch (JSONException e)
            {
                // an unreadable _config asks for nothing more
            }
        }
        return spec;
    }

    /** _filter, _filteruri, start, count and _expand ("Name?nested query,Other.Name?..."). */
    private static void applyQuery(Spec spec, Map<String, String> query)
    {
        spec.mFilter = names(query.get("_filter"));
        spec.mFilterUri = names(query.get("_filteruri"));
        spec.mStart = parseInt(query.get("start"), spec.mStart);
        spec.mCount = parseInt(query.get("count"), spec.mCount);
        String expand = query.get("_expand");
        if (expand == null || expand.isEmpty())
        {
            return;
        }
        for (String item : expand.split(","))
        {
            int q = item.indexOf('?');
            Spec sub = specAt(spec, q < 0 ? item : item.substring(0, q));
            if (q >= 0)
            {
                applyQuery(sub, parseForm(item.substring(q + 1)));
            }
        }
    }

    /** {"filter":[..], "filteruri":[..], "expand":{"Name":{same}}}. */
    private static void applyConfig(Spec spec, JSONObject config) throws JSONException
    {
        if (config.has("filter"))
        {
            spec.mFilter = names(config.getJSONArray("filter"));
        }
        if (config.has("filteruri"))
        {
            spec.mFilterUri = names(config.getJSONArray("filteruri"));
        }
        JSONObject expand = config.optJSONObject("expand");
        if (expand != null)
        {
            for (Iterator<String> names = expand.keys(); names.hasNext(); )
            {
                String name = names.next();
                JSONObject sub = expand.optJSONObject(name);
                applyConfig(specAt(spec, name), sub == null ? new JSONObject() : sub);
            }
        }
    }

    /** The spec of a dotted expansion name ("A.B" expands B within A), made as needed. */
    private static Spec specAt(Spec spec, String dottedName)
    {
        Spec current = spec;
        for (String name : dottedName.split("\\."))
        {
            current = current.mExpand.computeIfAbsent(name, n -> new Spec());
        }
        return current;
    }

    private static Set<String> names(String list)
    {
        return list == null ? null : new HashSet<>(list.isEmpty() ? List.of() : Arrays.asList(list.split(",")));
    }

    private static Set<String> names(JSONArray list) throws JSONException
    {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.length(); i++)
        {
            names.add(list.getString(i));
        }
        return names;
    }

    private static int parseInt(String text, int fallback)
    {
        try
        {
            return text == null ? fallback : Integer.parseInt(text.trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }
}
