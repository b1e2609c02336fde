/*
 * Robolectric tests for the com.peldavex.lhku.util helpers. They cover TaskQueue and the
 * AsyncUtils serial queue on the main looper, AsyncUtils' rule of one thread per tag, its fan-out
 * of messages to registered handlers, the blacklist check that gates shortcuts, and WorkLoader
 * running its work off the main thread. Main-looper time moves only through idleFor, so delays are
 * checked against Robolectric's paused clock rather than real time. The thread tests wait on
 * latches with 5 s limits instead.
 */
package com.peldavex.lhku.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldavex.lhku.util.firebase.remoteconf.config.FbBlackListConfigure;
import com.valrevex.dcec.db.AttributionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void serialTasksRunInOrderEachAfterThePreviousOne() {
        List<String> ran = new ArrayList<>();
        TaskQueue queue = new TaskQueue();
        queue.postDelayed(() -> ran.add("a"), 100);
        queue.post(() -> ran.add("b"));
        queue.postDelayed(() -> ran.add("c"), 10);
        // At 99 ms nothing has run: "a" is due at 100 ms, and "b" and "c" wait behind it even
        // though "b" has no delay.
        idleFor(99);
        assertEquals(0, ran.size());
        // a at 100 ms, then b once the looper is idle, then c 10 ms after b
        idleFor(1);
        // One more millisecond runs "a" and then "b" at once; "c" still needs its 10 ms after "b".
        assertEquals(Arrays.asList("a", "b"), ran);
        idleFor(10);
        // the app's serial queue, on the main looper: idle handlers run after a message
        AsyncUtils.enqueueSerial(() -> ran.add("d"));
        // The empty post gives the looper a message to handle, and its idle handlers, which
        // include the serial task "d", run once that message is done.
        new Handler(Looper.getMainLooper()).post(() -> { });
        idleFor(0);
        assertEquals(Arrays.asList("a", "b", "c", "d"), ran);
        // a task that posts two more: each still waits its delay after the one before
        queue.postDelayed(() -> {
            queue.postDelayed(() -> ran.add("e"), 50);
            queue.postDelayed(() -> ran.add("f"), 50);
        }, 0);
        idleFor(60);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), ran);
    }

    @Test
    public void oneLiveThreadPerTagAndCancelFreesTheTag() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        CountDownLatch next = new CountDownLatch(1);
        // The first task holds the tag by blocking on the latch. Its loop awaits again after an
        // interrupt, so cancelThread counts interrupted down without ending the task.
        AsyncUtils.runAsync("tag", () -> {
            runs.incrementAndGet();
            started.countDown();
            while (true) {
                try {
                    return next.await(5, SECONDS);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
            }
        });
        assertTrue(started.await(5, SECONDS));
        // dropped while the tag's thread is alive
        AsyncUtils.runAsync("tag", runs::incrementAndGet);
        // cancel frees the tag even while its task goes on
        AsyncUtils.cancelThread("tag");
        // After the cancel the tag takes a new task while the first is still waiting, and this
        // task releases the first.
        AsyncUtils.runAsync("tag", () -> {
            next.countDown();
            return null;
        });
        assertTrue(next.await(5, SECONDS));
        assertTrue(interrupted.await(5, SECONDS));
        // Only the first task incremented, which shows that the second runAsync was dropped.
        assertEquals(1, runs.get());
    }

    @Test
    public void eachTargetHandlerGetsItsOwnCopyOfTheMessage() {
        List<String> got = new ArrayList<>();
        Handler a = recorder(got);
        AsyncUtils.registerTarget(a);
        AsyncUtils.registerTarget(recorder(got));
        // Registering a a second time must not make it receive twice.
        AsyncUtils.registerTarget(a);
        Message msg = Message.obtain(null, 7, 1, 2, "x");
        AsyncUtils.notifyTargets(msg);
        idleFor(0);
        // once per handler, however often it registered; the caller's message is not sent
        assertEquals(Arrays.asList("7 1 2 x", "7 1 2 x"), got);
        // The original message has no target, which shows that notifyTargets sent copies rather
        // than msg itself.
        assertNull(msg.getTarget());
    }

    @Test
    public void blacklistMatchesCountryOrMediaSourceIgnoringCaseWhenEnabled() {
        // The test changes the shared current config, so the original filter lists are kept and
        // restored in finally.
        FbBlackListConfigure config = FbBlackListConfigure.getCurrentConfigure();
        List<String> countries = config.countryCodeFilter;
        List<String> sources = config.mediaSourceFilter;
        assertFalse(config.enable); // as shipped
        // The null entries in each filter must be skipped without breaking the match.
        config.countryCodeFilter = Arrays.asList(null, "US");
        config.mediaSourceFilter = Arrays.asList(null, "Facebook Ads");
        try {
            // While the config is disabled, nothing matches, not even listed values given in
            // another case.
            assertFalse(FbBlackListUtils.isBlacklisted("us", "facebook ads"));
            config.enable = true;
            // Once enabled, one matching field is enough; the other may be null or empty.
            assertTrue(FbBlackListUtils.isBlacklisted("us", null));
            assertTrue(FbBlackListUtils.isBlacklisted("", "FACEBOOK ADS"));
            assertFalse(FbBlackListUtils.isBlacklisted("de", "googleadwords_int"));
            // as the app asks: the device country (ChannelInfo) and the stored media source
            AttributionPrefs prefs = new AttributionPrefs(RuntimeEnvironment.getApplication());
            // "de" is not listed, so shortcuts stay allowed until the stored media source is set
            // to a listed one.
            ChannelInfo.setCountryCode("de");
            assertTrue(prefs.isShortcutAllowed());
            prefs.setMediaSource("Facebook Ads");
            assertFalse(prefs.isShortcutAllowed());
        } finally {
            config.enable = false;
            config.countryCodeFilter = countries;
            config.mediaSourceFilter = sources;
        }
    }

    @Test
    public void workLoaderRunsOffTheMainThreadAndLogsItsCrash() throws Exception {
        Loader loader = new Loader();
        loader.load(RuntimeEnvironment.getApplication());
        assertTrue(loader.done.await(5, SECONDS));
        assertFalse(loader.onMain);
        String tag = Loader.class.getCanonicalName();
        // Polls for at most 500 × 10 ms = 5 s, because the crash is thrown and logged after done
        // is counted down.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag(tag).isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The logged message is the exception's toString.
        assertEquals("java.lang.IllegalStateException: broken", ShadowLog.getLogsForTag(tag).get(0).msg);
    }

    static class Loader extends WorkLoader {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the worker thread and read on the test thread, hence volatile. It starts
         * true, so the assertion fails if doLoad never runs.
         */
        volatile boolean onMain = true;

        @Override
        protected boolean doLoad() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done.countDown();
            throw new IllegalStateException("broken");
        }
    }

    private static Handler recorder(final List<String> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Only messages addressed to this handler are recorded, so each handler counts
                // just its own copy.
                if (m.getTarget() == this) {
                    got.add(m.what + " " + m.arg1 + " " + m.arg2 + " " + m.obj);
                }
            }
        };
    }

    private static void idleFor(long ms) {
        // Moves the paused main-looper clock forward and runs everything that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
