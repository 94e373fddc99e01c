/*
 * loadImageIntoView registers a new task for the view in mTasks and cancels the one it replaces.
 * It then either serves the bitmap from the memory cache on the calling thread or hands the task
 * to the executor. When a task ends it calls finished with its view, and only the task still
 * registered for that view is removed and allowed to set it, so a late result for a reused view is
 * dropped. The cache key is getCacheUri plus the requested size, the same key the task uses when
 * it caches a bitmap.
 */
package com.garnolin.android.tasks;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugImageSize;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugThreadUtils;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the images of resources into image views: from the memory cache at once when there,
 * else with a SmugLoadImageViewTask on a small pool of threads. Each view has at most one load
 * under way; a new load for it replaces the one before. Bitmaps are cached in memory by the
 * resource's Uri (a story's StoryKey) and size.
 */
public class SmugLoadImageViewHelper {
    /**
     * Created lazily in getInstance, which is synchronized so that only one helper is ever built.
     */
    private static SmugLoadImageViewHelper sInstance;

    private final SmugMemoryCache mMemoryCache;
    private final ExecutorService mExecutor;
    /**
     * Weak keys let an entry go once its view is no longer referenced elsewhere. Every read and
     * write happens under synchronized (mTasks).
     */
    private final Map<ImageView, SmugLoadImageViewTask> mTasks = new WeakHashMap<>();

    private SmugLoadImageViewHelper() {
        // An eighth of the memory the app may use.
        long maxBytes = Runtime.getRuntime().maxMemory() / 8;
        // Clamped because the cache takes an int. For example, a 512 MB maximum heap gives
        // 536870912 / 8 = 67108864 bytes.
        mMemoryCache = new SmugMemoryCache((int) Math.min(Integer.MAX_VALUE, maxBytes));
        // Math.max keeps at least one thread even if the pool-size constant is 0 or negative.
        mExecutor = Executors.newFixedThreadPool(Math.max(1, SmugThreadUtils.POOL_SIZE_LOAD_IMAGE_VIEWS));
    }

    public static synchronized SmugLoadImageViewHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SmugLoadImageViewHelper();
        }
        return sInstance;
    }

    public SmugMemoryCache getMemoryCache() {
        return mMemoryCache;
    }

    /**
     * Loads the resource's image at the size into the view.
     */
    public void loadImageIntoView(SmugAccount account, SmugResourceReference resource, ImageView imageView,
            SmugImageUrlSize size) {
        loadImageIntoView(account, resource, imageView, size, null, null);
    }

    /**
     * Loads the resource's image at the size into the view, scaled and cropped to fill fitSize.
     */
    public void loadImageIntoView(SmugAccount account, SmugResourceReference resource, ImageView imageView,
            SmugImageUrlSize size, SmugImageSize fitSize) {
        loadImageIntoView(account, resource, imageView, size, fitSize, null);
    }

    /**
     * Loads the resource's image at the size into the view, scaled and cropped to fill fitSize
     * when given, and tells the listener, when given, once the load has ended.
     */
    public void loadImageIntoView(SmugAccount account, SmugResourceReference resource, ImageView imageView,
            SmugImageUrlSize size, SmugImageSize fitSize, SmugLoadImageViewTask.Listener listener) {
        // With a null argument nothing happens: the listener is not told, and any earlier load for
        // the view keeps running.
        if (resource == null || imageView == null || size == null) {
            return;
        }
        SmugLoadImageViewTask task = new SmugLoadImageViewTask(this, account, resource, imageView, size, fitSize, listener);
        // Registration and cancelling come before the cache check, so a cache hit also stops an
        // older load that could otherwise overwrite the view later.
        synchronized (mTasks) {
            SmugLoadImageViewTask previous = mTasks.put(imageView, task);
            if (previous != null) {
                previous.cancel();
            }
        }
        // Keyed by the requested size, not fitSize, so one cached bitmap serves every fit size.
        Bitmap cached = mMemoryCache.checkout(new SmugMemoryCache.Key(getCacheUri(resource), size));
        if (cached != null) {
            // On a hit the task never runs; finished unregisters it so the view is left with no
            // load under way.
            finished(imageView, task);
            // Fitting is redone on each hit, and the cached bitmap stays at the requested size.
            imageView.setImageBitmap(fitSize != null ? SmugBitmapUtils.fitToSize(cached, fitSize) : cached);
            if (listener != null) {
                listener.completed(task, imageView);
            }
            return;
        }
        mExecutor.execute(task);
    }

    /**
     * Cancels every load under way.
     */
    public void cancelAll() {
        List<SmugLoadImageViewTask> tasks;
        synchronized (mTasks) {
            // The map is copied and cleared under the lock, and tasks are cancelled outside it. A
            // task already running then gets false from finished and never sets its view.
            tasks = new ArrayList<>(mTasks.values());
            mTasks.clear();
        }
        for (SmugLoadImageViewTask task : tasks) {
            task.cancel();
        }
    }

    /**
     * Called when a load for the view ends.
     *
     * @return whether the task is still the view's current load; only then may it set the view
     */
    boolean finished(ImageView imageView, SmugLoadImageViewTask task) {
        synchronized (mTasks) {
            // Identity comparison: a replaced task finds the newer task registered and returns
            // false without removing it.
            if (mTasks.get(imageView) != task) {
                return false;
            }
            mTasks.remove(imageView);
            return true;
        }
    }

    /**
     * The URI a resource's bitmaps are cached under.
     */
    static String getCacheUri(SmugResourceReference resource) {
        // Stories are cached by StoryKey and every other type by Uri. The helper and the task both
        // use this, so their keys match.
        if (resource.is(Resource.Type.Story)) {
            return resource.getString("StoryKey");
        }
        return resource.getString("Uri");
    }
}
