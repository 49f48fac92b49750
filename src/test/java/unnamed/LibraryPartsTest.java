/*
 * Exercises small library-side classes directly, with no activity. It covers BackgroundTask's
 * behaviour for each kind number, AttributionReadTask handing a handler's attribution on, and the
 * return values of the two coroutine callbacks. ShadowLog captures the log and Robolectric's
 * Process keeps the thread priority, so both can be read back after a task runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Process;
import android.util.Log;

import com.adjust.sdk.ActivityHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * One shared instance lets assertSame prove that the very throwable is logged or rethrown, not
     * a wrapper around it.
     */
    private static final RuntimeException FAILURE = new IllegalStateException("task failed");

    @Test
    public void backgroundTaskLogsRethrowsOrResetsThePriorityByKind() {
        // Kind 0 logs the failure under tag Executor at ERROR and does not rethrow; kind 1
        // rethrows it; kind 2 runs with the thread priority reset.
        new BackgroundTask(() -> {
            throw FAILURE;
        }, 0).run();
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Executor").get(0);
        assertEquals(Log.ERROR, logged.type);
        assertEquals("Background execution failure.", logged.msg);
        assertSame(FAILURE, logged.throwable);

        assertSame(FAILURE, assertThrows(IllegalStateException.class, () -> new BackgroundTask(() -> {
            throw FAILURE;
        }, 1).run()));

        // Starting from background priority means the default priority seen inside the task proves
        // the task reset it.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List<Integer> priorities = new ArrayList<>();
        new BackgroundTask(() -> priorities.add(Process.getThreadPriority(Process.myTid())), 2).run();
        assertEquals(List.of(Process.THREAD_PRIORITY_DEFAULT), priorities);
    }

    @Test
    public void attributionReadTaskHandsTheHandlersAttributionToTheListener() {
        ActivityHandler handler = new ActivityHandler();
        handler.attribution = "organic";
        List<Object> read = new ArrayList<>();

        // The listener must receive exactly the handler's attribution field, once.
        new AttributionReadTask(handler, read::add, 0).run();
        assertEquals(List.of("organic"), read);
    }

    @Test
    public void coroutineResumerPassesOnlyTheSuspendMarkerThrough() {
        // Only its identity is checked, so an empty anonymous one is enough.
        Continuation continuation = new Continuation() {
        };
        List<Object> emitted = new ArrayList<>();
        CoroutineResumer suspending = new CoroutineResumer((c, value) -> {
            emitted.add(c);
            emitted.add(value);
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        });

        // The wrapped function gets the continuation first and the value second, and a
        // COROUTINE_SUSPENDED result is returned unchanged.
        assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, suspending.invoke("event", continuation));
        assertEquals(List.of(continuation, "event"), emitted);
        // Any other result, here the value itself, comes back as UnitValue.INSTANCE.
        assertSame(UnitValue.INSTANCE, new CoroutineResumer((c, value) -> value).invoke("event", continuation));
    }

    @Test
    public void errorResultHandlerResumesWithUnitWhateverTheCause() {
        List<Object> resumed = new ArrayList<>();

        // The callback receives UnitValue.INSTANCE, and the same value is returned, whatever the
        // throwable.
        assertSame(UnitValue.INSTANCE, new ErrorResultHandler(resumed::add).invoke(FAILURE));
        assertEquals(List.of(UnitValue.INSTANCE), resumed);
    }
}
