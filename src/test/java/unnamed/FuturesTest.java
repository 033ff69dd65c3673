/*
 * Tests MiscUtils' future helpers built on Guava: fallbacks, transforms, timeouts, combining
 * lists, shielding from cancellation, callbacks, unchecked getters and submission. Most tests pass
 * ImmediateExecutor, so callbacks run inline and results are ready when the next line checks them.
 * done builds a task that is already complete by running a RunnableTask, and failureOf takes out
 * the cause an ExecutionException carries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.internal.ads.zzhfk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class FuturesTest {
    /**
     * Running the task inline completes it with value, without needing an executor.
     */
    private static SettableTask done(Object value) {
        RunnableTask task = new RunnableTask(() -> value);
        task.run();
        return task;
    }

    /**
     * Returns the cause of the future's failure; a future that succeeds fails the test instead.
     */
    private static Throwable failureOf(java.util.concurrent.Future future) throws InterruptedException {
        try {
            future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("expected a failure");
    }

    @Test
    public void fallbacksReplaceOnlyTheGivenFailureType() throws Exception {
        IOException io = new IOException("io");
        // An IOException failure is replaced by the function's result; the function receives the
        // throwable itself.
        assertEquals("fallback io", MiscUtils.addCallbackAndWrap(MiscUtils.immediateFailure(io), IOException.class,
                t -> "fallback " + ((Throwable) t).getMessage(), ImmediateExecutor.INSTANCE).get());
        IllegalStateException other = new IllegalStateException();
        // A failure of any other type passes through as the very same object.
        assertSame(other, failureOf(MiscUtils.addCallbackAndWrap(MiscUtils.immediateFailure(other), IOException.class,
                t -> "fallback", ImmediateExecutor.INSTANCE)));
        // A success never calls the fallback.
        assertEquals("value", MiscUtils.addCallbackAndWrap(done("value"), IOException.class, t -> "fallback", ImmediateExecutor.INSTANCE).get());

        // The async form's function returns a future, and that future's value becomes the result.
        assertEquals("async", MiscUtils.addFallbackAndWrap(MiscUtils.immediateFailure(io), IOException.class,
                t -> done("async"), ImmediateExecutor.INSTANCE).get());
    }

    @Test
    public void transformsApplyTheFunctionOnceInputSucceeds() throws Exception {
        SettableTask input = new SettableTask();
        // Both tasks depend on the same unfinished input, so nothing runs until it completes.
        TransformTask doubled = MiscUtils.transform(input, v -> (Integer) v * 2, ImmediateExecutor.INSTANCE);
        AsyncTransformTask async = MiscUtils.catchingAsync(input, v -> done((Integer) v + 1), ImmediateExecutor.INSTANCE);
        assertFalse(doubled.isDone());
        // Completing the input with 20 gives 20 * 2 = 40 and 20 + 1 = 21.
        input.setFuture(done(20));
        assertEquals(40, doubled.get());
        assertEquals(21, async.get());
        IOException io = new IOException();
        // A failed input skips the function and passes its failure on unchanged.
        assertSame(io, failureOf(MiscUtils.transform(MiscUtils.immediateFailure(io), v -> v, ImmediateExecutor.INSTANCE)));
    }

    @Test
    public void rejectedExecutionFailsTheTask() throws Exception {
        // An executor that refuses every command makes the task fail with that rejection instead
        // of throwing to the caller.
        TransformTask task = MiscUtils.transform(done(1), v -> v, command -> {
            throw new RejectedExecutionException("full");
        });
        assertTrue(failureOf(task) instanceof RejectedExecutionException);
    }

    @Test
    public void withTimeoutFailsLateInputAndPassesTimelyInput() throws Exception {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        try {
            SettableTask never = new SettableTask();
            // never is not completed by the test, so after 50 ms the result fails with
            // TimeoutException; never itself is left unfinished.
            assertTrue(failureOf(MiscUtils.withTimeout(never, 50, TimeUnit.MILLISECONDS, scheduler)) instanceof TimeoutException);
            assertFalse(never.isDone());

            SettableTask timely = new SettableTask();
            // The timer is read before completion, because afterDone clears the field.
            TimeoutTask result = (TimeoutTask) MiscUtils.withTimeout(timely, 1, TimeUnit.HOURS, scheduler);
            java.util.concurrent.Future timer = result.timer;
            timely.setFuture(done("on time"));
            assertEquals("on time", result.get());
            // Completing in time cancels the one-hour timer.
            assertTrue(timer.isCancelled());

            SettableTask already = done("x");
            // An input that is already done comes back as the same object.
            assertSame(already, MiscUtils.withTimeout(already, 1, TimeUnit.HOURS, scheduler));
        } finally {
            scheduler.shutdownNow();
        }
    }

    @Test
    public void listsCombineAllValuesInOrder() throws Exception {
        // Values come back in the order of the list.
        assertEquals(Arrays.asList("a", "b"), MiscUtils.allAsList(new ArrayList(Arrays.asList(done("a"), done("b")))).get());
        IOException io = new IOException();
        // One failed element fails the whole list with that same exception.
        assertSame(io, failureOf(MiscUtils.allAsList(new ArrayList(Arrays.asList(done("a"), MiscUtils.immediateFailure(io))))));

        SettableTask first = done("a");
        // Only the builder's fields are checked: its flag and the list it holds.
        CombinerBuilder combiner = MiscUtils.successfulAsList(Arrays.asList(first));
        assertTrue(combiner.allMustSucceed);
        assertEquals(Arrays.asList(first), combiner.futures);
    }

    @Test
    public void nonCancellationPropagatingLeavesTheDelegateRunning() throws Exception {
        SettableTask delegate = new SettableTask();
        ObservableFuture output = MiscUtils.nonCancellationPropagating(delegate);
        // Cancelling the wrapper must leave the delegate running.
        output.cancel(true);
        assertFalse(delegate.isCancelled());

        SettableTask second = new SettableTask();
        ObservableFuture passed = MiscUtils.nonCancellationPropagating(second);
        // A value still passes from the delegate to the wrapper.
        second.setFuture(done("v"));
        assertEquals("v", passed.get());
        // second is done by now, and a future that is done comes back as itself rather than
        // wrapped.
        assertSame(second, MiscUtils.nonCancellationPropagating(second));
    }

    @Test
    public void callbacksHearSuccessAndFailure() {
        StringBuilder heard = new StringBuilder();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                heard.append("ok:").append(result).append(' ');
            }

            @Override
            public void onFailure(Throwable failure) {
                heard.append("failed:").append(failure.getMessage());
            }
        };
        // With the immediate executor each callback runs during addCallback, so the recorded order
        // is fixed.
        MiscUtils.addCallback(done("v"), callback, ImmediateExecutor.INSTANCE);
        MiscUtils.addCallback(MiscUtils.immediateFailure(new IOException("boom")), callback, ImmediateExecutor.INSTANCE);
        assertEquals("ok:v failed:boom", heard.toString());
    }

    @Test
    public void uncheckedGettersWrapFailures() throws Exception {
        assertEquals("v", MiscUtils.getDoneUnchecked(done("v")));
        try {
            // An unfinished future throws IllegalStateException rather than blocking.
            MiscUtils.getDoneUnchecked(new SettableTask());
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().startsWith("Future was expected to be done: "));
        }
        AssertionError error = new AssertionError();
        try {
            // A failure that is an Error comes back wrapped in WrappedError.
            MiscUtils.getUnchecked(MiscUtils.immediateFailure(error));
            fail();
        } catch (WrappedError e) {
            assertSame(error, e.getCause());
        }
        IOException io = new IOException();
        try {
            // An IOException failure comes back wrapped in zzhfk, with the original exception as
            // its cause.
            MiscUtils.getUnchecked(MiscUtils.immediateFailure(io));
            fail();
        } catch (zzhfk e) {
            assertSame(io, e.getCause());
        }
    }

    @Test
    public void submittedWorkCompletesTheTask() throws Exception {
        // Runs each command on the calling thread, so results are ready at once.
        TaskExecutor direct = Runnable::run;
        assertEquals("called", MiscUtils.submitCallable(() -> "called", direct).get());
        // The result takes the value of the future the callable returns.
        assertEquals("produced", MiscUtils.submitAsync(() -> done("produced"), direct).get());
        IOException io = new IOException();
        // An exception thrown by the callable fails the result with that same exception.
        assertSame(io, failureOf(MiscUtils.submitAsync(() -> {
            throw io;
        }, direct)));
    }
}
