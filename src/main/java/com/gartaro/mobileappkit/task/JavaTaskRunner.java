/*
 * Gives each asynchronous task its own new thread and delivers progress, results, errors and
 * completion on the Android main looper through a Handler. Because completion is posted there,
 * onTaskComplete's pipeline bookkeeping and the start of the next queued task also run on the main
 * thread. Synchronous calls use a context that calls the progress callback directly on the calling
 * thread. The executeAsync overloads differ only in which task constructor arguments they fill,
 * leaving the rest null. The executeDBTaskAsync overloads fix the serialisation key to the
 * runner's database key.
 */
package com.gartaro.mobileappkit.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;

public class JavaTaskRunner extends ATaskRunner<JavaTaskRunner> {

    private static final String LOG_TAG = "JavaTaskRunner";


    public static JavaTaskRunner newInstance(LifecycleOwner lifecycleOwner) {
        return new JavaTaskRunner(lifecycleOwner, false);
    }

    public static JavaTaskRunner newInstance(GranularLifecycleState granularLifecycleState) {
        return new JavaTaskRunner(granularLifecycleState, false);
    }
    /**
     * Sleeps on the calling thread. An interruption ends the sleep early, and the exception is
     * swallowed.
     */
    public static void suspendFor(long timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
        }
        catch (InterruptedException e) {
        }
    }


    private JavaTaskRunner(LifecycleOwner lifecycleOwner, boolean logStateChanges) {
        super(lifecycleOwner, logStateChanges);
    }

    private JavaTaskRunner(GranularLifecycleState granularLifecycleState, boolean logStateChanges) {
        super(granularLifecycleState, logStateChanges);
    }

    @Override
    protected <P> ITaskContext<P> createSyncTaskContext(IOnProgressCallback<P> onProgressCallback) {
        return new AndroidSyncTaskContext<>(onProgressCallback);
    }

    public boolean executeAsync(String identifier, final Runnable runnable, ISerialisationKey serialisationKey, final ITaskTypeIdentifier exclusionKey, final DuplicateTaskResolution duplicateTaskResolution, final IOnErrorCallback onErrorCallback) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, serialisationKey, exclusionKey, duplicateTaskResolution, null, null, onErrorCallback, null));
    }

    public boolean executeAsync(String identifier, final Runnable runnable, ISerialisationKey serialisationKey, final Runnable onCompleteCallback, final IOnErrorCallback onErrorCallback) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, serialisationKey, null, null, null, null, onErrorCallback, onCompleteCallback));
    }

    public boolean executeAsync(String identifier, final Runnable runnable, ISerialisationKey serialisationKey, final ITaskTypeIdentifier exclusionKey, final DuplicateTaskResolution duplicateTaskResolution) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, serialisationKey, exclusionKey, duplicateTaskResolution, null, null, null, null));
    }

    public boolean executeAsync(String identifier, final Runnable runnable, ISerialisationKey serialisationKey, final IOnErrorCallback onErrorCallback) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, serialisationKey, null, null, null, null, onErrorCallback, null));
    }

    /**
     * With no DuplicateTaskResolution, none of executeTaskAsync's duplicate branches match. A task
     * of the same type is therefore appended to the queue rather than ignored or replacing
     * another.
     */
    public boolean executeAsync(String identifier, final Runnable runnable, ISerialisationKey serialisationKey, final ITaskTypeIdentifier exclusionKey) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, serialisationKey, exclusionKey, null, null, null, null, null));
    }

    public boolean executeAsync(String identifier, final Runnable runnable, ISerialisationKey serialisationKey) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, serialisationKey, null, null, null, null, null, null));
    }

    public boolean executeAsync(String identifier, final Runnable runnable) {
        return executeTaskAsync(new JavaAsyncTask<Void, Void>(identifier, runnable, null, null, null, null, null, null, null, null, null));
    }

    /**
     * Passes no serialisation key, so this task takes no monitor and runs on its own thread
     * alongside other tasks. Its progress and result callbacks arrive on the main thread.
     */
    public <P, R> boolean executeAsync(String identifier, final IResultTask<P, R> resultTask, IOnProgressCallback<P> onProgressCallback, IOnResultCallback<R> onResultCallback) {
        return executeTaskAsync(new JavaAsyncTask<P, R>(identifier, null, null, resultTask, null, null, null, onProgressCallback, onResultCallback, null, null));
    }


    public boolean executeDBTaskAsync(String identifier, final Runnable task, final Runnable onCompleteCallback, final IOnErrorCallback onErrorCallback) {
        return executeAsync(identifier, task, mDatabaseSerialisationKey, onCompleteCallback, onErrorCallback);
    }

    public boolean executeDBTaskAsync(String identifier, final Runnable task, final ITaskTypeIdentifier exclusionKey, final DuplicateTaskResolution duplicateTaskResolution) {
        return executeAsync(identifier, task, mDatabaseSerialisationKey, exclusionKey, duplicateTaskResolution);
    }

    public boolean executeDBTaskAsync(String identifier, final Runnable task, final IOnErrorCallback onErrorCallback) {
        // The null fills the completion-callback slot; the IOnErrorCallback argument selects the
        // overload taking a Runnable there.
        return executeAsync(identifier, task, mDatabaseSerialisationKey, null, onErrorCallback);
    }

    public boolean executeDBTaskAsync(String identifier, final Runnable task) {
        return executeAsync(identifier, task, mDatabaseSerialisationKey);
    }

    /**
     * Unlike the async context, this one hands progress straight to the callback on whatever
     * thread called executeSync, not on the main thread.
     */
    private class AndroidSyncTaskContext<P> extends ATaskContext<P> {

        IOnProgressCallback<P> onProgressCallback;

        private AndroidSyncTaskContext(IOnProgressCallback<P> onProgressCallback) {
            super();
            this.onProgressCallback = onProgressCallback;
        }

        @Override
        public boolean publishProgressToMain(P progressReport) {
            if (this.isCancelled()) {
                return false;
            }

            if (onProgressCallback != null) {
                onProgressCallback.onProgress(progressReport);
            }
            return true;
        }

        @Override
        public boolean suspendOnBackground(long timoutMs) {
            if (this.isCancelled()) {
                return false;
            }
            JavaTaskRunner.suspendFor(timoutMs);
            return true;
        }
    }

    private class JavaAsyncTask<P,R> extends AAsyncTask<P,R> {

        /**
         * Bound to the main looper, so posts land on the main thread whichever thread created the
         * task.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        private JavaAsyncTask(String identifier, Runnable runnable, INoResultTask<P> noResultTask, IResultTask<P, R> resultTask, ISerialisationKey serialisationKey, ITaskTypeIdentifier exclusionKey, DuplicateTaskResolution duplicateTaskResolution, IOnProgressCallback<P> onProgressCallback, IOnResultCallback<R> onResultCallback, IOnErrorCallback onErrorCallback, Runnable onCompleteCallback) {
            super(identifier, runnable, noResultTask, resultTask, serialisationKey, exclusionKey, duplicateTaskResolution, onProgressCallback, onResultCallback, onErrorCallback, onCompleteCallback);
        }

        @Override
        public void start() {

            // Each start makes a fresh thread. onMainPostRun is posted only after the background
            // work returns, so a pipeline's next task cannot start before this one's results are
            // delivered.
            final Thread backgroundThread = new Thread(() -> {

                final Pair<R,Throwable> pair = onBackgroundRunWrapper();

                handler.post(() -> {
                    onMainPostRun(pair);
                });
            });
            backgroundThread.start();
        }

        /**
         * Returns false without posting once cancelled. A report already posted can still be
         * dropped by getCallbackIfUsable if cancellation happens before the main thread handles
         * it.
         */
        @Override
        public boolean publishProgressToMain(P progressReport) {
            if (this.isCancelled()) {
                return false;
            }

            handler.post(() -> {
                onMainReturnProgress(progressReport);
            });
            return true;
        }

        /**
         * Cancellation is checked only before sleeping, so a cancel during the sleep is noticed at
         * the task's next check.
         */
        @Override
        public boolean suspendOnBackground(long timoutMs) {
            if (this.isCancelled()) {
                return false;
            }
            JavaTaskRunner.suspendFor(timoutMs);
            return true;
        }
    }
}
