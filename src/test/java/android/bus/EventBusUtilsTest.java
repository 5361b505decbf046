/*
 * Exercises EventBusUtils delivery. One subscriber with a method per ThreadMode shows which thread
 * each mode runs on when events are posted from the main thread and from a worker. Three Number
 * subscribers show priority order, tag-separated buses and unregistering. Each test unregisters in
 * finally, so a failing assertion still leaves no subscriber registered.
 */
package android.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bus.annotation.EventSubscribe;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusUtilsTest {

    /** Records "mode:event@thread" for each delivery */
    static class Recorder implements OnEBArrivedListener {
        /**
         * Background and async deliveries add records from other threads while the test reads the
         * list, hence the copy-on-write list.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();
        final CountDownLatch latch;

        Recorder(int expected) {
            // The expected count is 8: four modes times two posts.
            latch = new CountDownLatch(expected);
        }

        void record(String mode, Object event) {
            // For example, "post:fromWorker@worker" for the posting-thread delivery of the
            // worker's event.
            calls.add(mode + ":" + event + "@" + Thread.currentThread().getName());
            latch.countDown();
        }
    }

    static class ModeSubscriber extends Recorder {
        ModeSubscriber(int expected) {
            super(expected);
        }

        @EventSubscribe
        void onPost(String event) {
            record("post", event);
        }

        @EventSubscribe(tmode = ThreadMode.MainThread)
        private void onMain(String event) {
            record("main", event);
        }

        @EventSubscribe(tmode = ThreadMode.BackgroundThread)
        public void onBackground(String event) {
            record("background", event);
        }

        @EventSubscribe(tmode = ThreadMode.Async)
        public void onAsync(String event) {
            record("async", event);
        }
    }

    private static String thread(List<String> calls, String prefix) {
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                // The thread name after '@' in the first record with that prefix, or null if no
                // such delivery has happened yet.
                return call.substring(call.indexOf('@') + 1);
            }
        }
        return null;
    }

    @Test
    public void eachThreadModeDeliversOnItsThread() throws Exception {
        String main = Thread.currentThread().getName();
        ModeSubscriber subscriber = new ModeSubscriber(8);
        EventBusUtils.register(subscriber);
        try {
            EventBusUtils.post("fromMain");
            // Posting-thread and main-thread deliveries of a post from main are expected to run
            // before post returns, so they can be checked at once.
            assertEquals("post thread and main thread run at once", main, thread(subscriber.calls, "post:fromMain"));
            assertEquals(main, thread(subscriber.calls, "main:fromMain"));

            Thread poster = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBusUtils.post("fromWorker");
                }
            }, "worker");
            poster.start();
            poster.join();
            assertEquals("worker", thread(subscriber.calls, "post:fromWorker"));
            // A background delivery posted from a non-main thread runs on that same thread.
            assertEquals("a background poster delivers itself", "worker", thread(subscriber.calls, "background:fromWorker"));
            // The main-thread delivery of the worker's post waits in the main looper's queue;
            // idling Robolectric's main looper runs it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main, thread(subscriber.calls, "main:fromWorker"));

            // Waits up to five seconds for the remaining background and async deliveries.
            assertTrue(subscriber.latch.await(5, TimeUnit.SECONDS));
            assertNotEquals(main, thread(subscriber.calls, "background:fromMain"));
            assertNotEquals(main, thread(subscriber.calls, "async:fromMain"));
            // Async delivery runs on a thread other than the poster, even when the poster is a
            // background thread.
            assertNotEquals("worker", thread(subscriber.calls, "async:fromWorker"));
        } finally {
            EventBusUtils.unregister(subscriber);
        }
    }

    static class Named implements OnEBArrivedListener {
        final String mName;
        final List<String> mOut;

        Named(String name, List<String> out) {
            mName = name;
            mOut = out;
        }

        @EventSubscribe
        public void onNumber(Number event) {
            mOut.add(mName + event);
        }
    }

    @Test
    public void tagsSeparateBusesPriorityOrdersAndUnregisterStops() {
        List<String> out = new CopyOnWriteArrayList<String>();
        Named low = new Named("low", out);
        Named high = new Named("high", out);
        Named tagged = new Named("tagged", out);
        EventBusUtils.register(low, 1);
        // The higher priority value is delivered first, as the expected "high1, low1" order shows.
        EventBusUtils.register(high, 90);
        // A tagged registration only receives posts made with the same tag, and untagged
        // subscribers never see tagged posts.
        EventBusUtils.register("__test_bus", tagged);
        try {
            EventBusUtils.post(Integer.valueOf(1));
            EventBusUtils.post("__test_bus", Long.valueOf(2));
            // No Number subscriber on the tagged bus accepts a String, so nothing is recorded.
            EventBusUtils.post("__test_bus", "not a number");
            EventBusUtils.unregister(high);
            EventBusUtils.post(Integer.valueOf(3));
            // high1 and low1 come in priority order, tagged2 appears only on its bus, and after
            // unregistering high only low3 follows.
            assertEquals("[high1, low1, tagged2, low3]", out.toString());
        } finally {
            EventBusUtils.unregister(low);
            EventBusUtils.unregister("__test_bus", tagged);
        }
    }
}
