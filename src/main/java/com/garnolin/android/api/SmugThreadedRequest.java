/*
 * Splits items 1..total into consecutive pages and submits each page's Request to a shared pool of
 * four daemon threads. It then waits on the futures in the order they were submitted, so the
 * joined array keeps page order whatever order the pages finish in. The first failing page,
 * counted in page order rather than time, cancels every page, and its error goes to the caller.
 */
package com.garnolin.android.api;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches a list whose length is known (Pages.Total of a first, one-item request) in pages of
 * {@link #PAGE_SIZE}, several pages at once on a small shared pool, and joins the pages in order.
 */
public class SmugThreadedRequest {

    /** Items asked for per page. */
    public static final int PAGE_SIZE = 100;

    /** Pages fetched at the same time. */
    private static final int THREADS = 4;

    /**
     * Daemon threads, so idle pool threads do not keep the process alive; the counter only numbers
     * the thread names.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SmugThreadedRequest-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * One page of the list.
     */
    public interface Request {
        /**
         * @param start    the 1-based index of the page's first item
         * @param pageSize the number of items to ask for
         */
        Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException;
    }

    private SmugThreadedRequest() {
    }

    /**
     * Fetches items 1 to total of the list at the URI, page by page.
     *
     * @return the items of all pages, in order
     * @throws SmugErrorException the first failure of a page; the other pages are then dropped
     */
    public static Resource[] makeThreadedRequest(final SmugAccount account, final APIUri uri, int total,
                                                 final Request request) throws SmugErrorException {
        // A zero or negative total asks for nothing at all.
        if (total <= 0) {
            return new Resource[0];
        }
        List<Future<Resource[]>> pages = new ArrayList<>();
        for (int start = 1; start <= total; start += PAGE_SIZE) {
            final int pageStart = start;
            // The last page is cut to what is left: for total 250 the pages start at 1, 101 and
            // 201, and the last asks for 250 - 201 + 1 = 50 items.
            final int pageSize = Math.min(PAGE_SIZE, total - start + 1);
            pages.add(sExecutor.submit(() -> request.makeRequest(account, uri, pageStart, pageSize)));
        }
        List<Resource> results = new ArrayList<>(total);
        try {
            for (Future<Resource[]> page : pages) {
                // get blocks until this page is done; a later page that finishes first just waits
                // in its future until its turn.
                Resource[] resources = page.get();
                // A page answering null adds nothing rather than failing.
                if (resources != null) {
                    for (Resource resource : resources) {
                        results.add(resource);
                    }
                }
            }
        } catch (ExecutionException e) {
            // Cancelling interrupts pages still running and keeps queued ones from starting, so a
            // failed list does not keep the shared pool busy.
            cancel(pages);
            // A page's own SmugErrorException reaches the caller unchanged; any other failure is
            // wrapped as the generic API error with its cause kept.
            if (e.getCause() instanceof SmugErrorException) {
                throw (SmugErrorException) e.getCause();
            }
            throw new SmugErrorException(new SmugError(R.string.error_api), e.getCause());
        } catch (InterruptedException e) {
            cancel(pages);
            // Restores the interrupt flag that get cleared, so the caller's thread still sees the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
        return results.toArray(new Resource[0]);
    }

    private static void cancel(List<Future<Resource[]>> pages) {
        for (Future<Resource[]> page : pages) {
            page.cancel(true);
        }
    }
}
