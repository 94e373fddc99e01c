/*
 * Tests SmugBaseActivity through HostActivity, which records delivered tasks, the delivery thread
 * and dialog answers. TextTask blocks on a latch, so each test decides when its background work
 * ends and can pause, destroy or recreate the screen while the task is still running. waitFor
 * polls the task's status and runs main-looper work after each sleep, so results posted to the
 * main thread get delivered before the assertions run.
 */
package com.garnolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.fragments.SmugErrorDialogFragment;
import com.garnolin.android.fragments.SmugYesNoDialogFragment;
import com.garnolin.android.tasks.SmugBaseTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The base every screen extends: tasks launched for it, its dialogs and its retained data; and the
 * application's record of the screen in front.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A screen that records the tasks delivered to it and the thread they came on. */
    public static class HostActivity extends SmugBaseActivity implements SmugYesNoDialogFragment.Listener {
        /**
         * Tasks in the order onTaskPostExecute received them; an empty list means nothing was
         * delivered.
         */
        final List<SmugBaseTask> mDelivered = new ArrayList<>();
        final List<String> mAnswers = new ArrayList<>();
        /**
         * Written on each delivery and compared with the main looper's thread.
         */
        Thread mDeliveryThread;

        @Override
        public boolean onDialogYes(int id) {
            return mAnswers.add("yes " + id);
        }

        @Override
        public boolean onDialogNo(int id) {
            return mAnswers.add("no " + id);
        }

        @Override
        public void onTaskPostExecute(SmugBaseTask task) {
            mDelivered.add(task);
            mDeliveryThread = Thread.currentThread();
        }
    }

    /** Returns its text from a background thread, fails, or waits for the gate first. */
    static class TextTask extends SmugBaseTask<Void, Void, String> {
        /**
         * doInBackground blocks until countDown, so a test can change the screen's state while the
         * task is in flight.
         */
        final CountDownLatch mGate = new CountDownLatch(1);
        /**
         * Volatile because the worker thread writes it and the test thread reads it.
         */
        volatile Thread mWorker;
        boolean mFail;
        boolean mCancelledSeen;

        @Override
        protected String doInBackground(Void... params) {
            mWorker = Thread.currentThread();
            try {
                mGate.await();
            } catch (InterruptedException e) {
                // An interrupted wait yields null instead of "done".
                return null;
            }
            if (mFail) {
                // Thrown only after the gate opens; failingTaskDeliversApiError expects this to
                // reach the screen as a null result with the error_api message.
                throw new IllegalStateException("broken");
            }
            return "done";
        }

        @Override
        protected void onCancelled(String result) {
            mCancelledSeen = true;
        }
    }

    @Test
    public void launchedTaskDeliversResultOnMainThread() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TextTask task = new TextTask();
        host.launchTask(task, "text");
        // Runs the main-thread work posted by launchTask before the gate opens.
        ShadowLooper.idleMainLooper();
        task.mGate.countDown();
        waitFor(task);

        assertEquals("done", task.getResult());
        assertEquals(List.of(task), host.mDelivered);
        assertSame(Looper.getMainLooper().getThread(), host.mDeliveryThread);
        assertNotSame(host.mDeliveryThread, task.mWorker);
        // No fragment tagged "text" may remain after the result is delivered.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("text"));
    }

    @Test
    public void failingTaskDeliversApiError() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TextTask task = new TextTask();
        task.mFail = true;
        host.launchTask(task, "text");
        task.mGate.countDown();
        waitFor(task);

        assertEquals(List.of(task), host.mDelivered);
        assertNull(task.getResult());
        assertEquals(R.string.error_api, task.getError().getMessageId());
    }

    @Test
    public void outcomeFinishedWhilePausedArrivesOnResume() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        // Pausing first means the finished result must be held back until resume instead of being
        // delivered at once.
        controller.pause();
        TextTask task = new TextTask();
        controller.get().launchTask(task, "text");
        task.mGate.countDown();
        waitFor(task);
        assertTrue(controller.get().mDelivered.isEmpty());

        controller.resume();
        assertEquals(List.of(task), controller.get().mDelivered);
    }

    @Test
    public void closingScreenCancelsItsTask() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        TextTask task = new TextTask();
        controller.get().launchTask(task, "text");
        ShadowLooper.idleMainLooper();
        // Destroys the screen while the worker is still blocked; opening the gate afterwards lets
        // the task end cancelled, so onCancelled runs and nothing is delivered.
        controller.pause().stop().destroy();
        task.mGate.countDown();
        waitFor(task);

        assertTrue(task.isCancelled());
        assertTrue(task.mCancelledSeen);
        assertTrue(controller.get().mDelivered.isEmpty());
    }

    @Test
    public void errorDialogShowsMessageAndItsFinishActionClosesScreen() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // An error built from -2 must not put up any error dialog, which the null lookup checks.
        host.showErrorFragment(new SmugError(-2));
        ShadowLooper.idleMainLooper();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(SmugErrorDialogFragment.class.getName()));

        host.showErrorFragment(new SmugError(R.string.login_failed, 1));
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(SmugErrorDialogFragment.class.getName());
        assertEquals(host.getString(R.string.login_failed),
                ((TextView) dialog.getDialog().findViewById(R.id.label)).getText().toString());
        assertFalse(host.isFinishing());
        // Pressing the positive button must finish the screen, which isFinishing shows.
        dialog.getDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }

    @Test
    public void yesNoAnswerReachesScreenWithDialogId() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        SmugYesNoDialogFragment dialog = new SmugYesNoDialogFragment();
        Bundle args = new Bundle();
        // The id 7 given in the arguments must come back through onDialogNo, giving "no 7".
        args.putInt(SmugYesNoDialogFragment.STATE_ID, 7);
        args.putString(SmugYesNoDialogFragment.STATE_LABEL, "Delete?");
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "question");
        ShadowLooper.idleMainLooper();

        dialog.getDialog().findViewById(R.id.negative).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("no 7"), host.mAnswers);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("question"));
    }

    @Test
    public void activeActivityIsTheScreenInFront() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        assertSame(controller.get(), SmugApplication.getActiveActivity());
        // The active activity is set while the screen is resumed and cleared again when it pauses.
        controller.pause();
        assertNull(SmugApplication.getActiveActivity());
    }

    @Test
    public void retainedDataSurvivesRecreation() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        controller.get().getRetainedData("screen").putInt("tab", 3);
        // assertSame after recreate shows the retained object keeps its identity and is not a
        // copy; the Bundle entry only needs an equal value.
        controller.get().getRetainedObjects("screen").put("adapter", this);
        controller.recreate();

        assertEquals(3, controller.get().getRetainedData("screen").getInt("tab"));
        assertSame(this, controller.get().getRetainedObjects("screen").get("adapter"));
    }

    /**
     * Polls at most 200 times at 10 ms, about 2 s, and does not fail on timeout; the final idle
     * runs any delivery the finished task posted during the last sleep.
     */
    private static void waitFor(SmugBaseTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 200 && task.getStatus() != SmugBaseTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
