/*
 * Runs caller-supplied work either synchronously on the calling thread or asynchronously through
 * AAsyncTask objects that subclasses start, and ties both to a lifecycle state inherited from
 * ALifecycleObserver. Asynchronous tasks that share an ISerialisationKey wait in a per-key
 * pipeline whose head is the running task. Each completion removes the head and starts the next.
 * Tasks without a key go into a set and start at once. The key object is also a monitor, so
 * synchronous calls and background runs with the same key never overlap. When
 * isBecomingActiveOrAtLeastStarted() is false and auto-cancel is on, running tasks are flagged
 * cancelled, which suppresses their callbacks, and pending tasks not marked REPLACE_PENDING are
 * dropped.
 */
package com.gartaro.mobileappkit.task;

import android.util.Pair;

import androidx.lifecycle.LifecycleOwner;

import com.gartaro.mobileappkit.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class ATaskRunner<T extends ATaskRunner<T>> extends ALifecycleObserver<T> {

    private static final String LOG_TAG = "ATaskRunner";

    protected static final boolean DEBUG_ASYNC_TASKS = false;
    protected static final boolean DEBUG_ASYNC_TASK_HANDLING = false;

    public interface ISerialisationKey {}

    public static ISerialisationKey newSerialisationKey(String name) {
        return new SerialisationKey(name);
    }

    public static ISerialisationKey newSerialisationKey() {
        return newSerialisationKey(null);
    }

    /**
     * Keys compare by identity, since neither equals nor hashCode is overridden here. Two keys
     * made with the same name are separate pipelines and separate locks; the label only changes
     * what toString prints.
     */
    public static class SerialisationKey implements ISerialisationKey {

        private String label;

        SerialisationKey (String label) {
            this.label = label;
        }

        public String toString() {
            return label == null ? super.toString() : label;
        }
    }

    public interface ITaskTypeIdentifier {}

    public static ITaskTypeIdentifier newTaskTypeIdentifier(String name) {
        return new TaskTypeIdentifier(name);
    }

    public static ITaskTypeIdentifier newTaskTypeIdentifier() {
        return newTaskTypeIdentifier(null);
    }

    /**
     * Compared with == in executeTaskAsync and replaceAnyPendingExclusiveTasks, so two tasks count
     * as the same type only when they hold this exact instance.
     */
    public static class TaskTypeIdentifier implements ITaskTypeIdentifier {

        private String label;

        TaskTypeIdentifier (String label) {
            this.label = label;
        }

        public String toString() {
            return label == null ? super.toString() : label;
        }
    }

    public interface INoProgressResultTask<R> {
         R run();
    }

    public interface INoResultTask<P> {
        void run(ITaskContext<P> taskContext);
    }

    public interface IResultTask<P,R> {
        R run(ITaskContext<P> taskContext);
    }

    public interface IOnProgressCallback<P> {
        void onProgress(P progressReport);
    }

    public interface IOnErrorCallback {
        void onError(Throwable error);
    }

    public interface IOnResultCallback<R> {
        void onResult(R result);
    }

    public static class TaskCancelledException extends RuntimeException {

        private TaskCancelledException(String message) {
            super(message);
        }
    }

    public interface ITaskContext<P> {

        boolean publishProgressToMain(P progressReport);

        boolean mayProceed();

        boolean isCancelled();

        boolean isNotCancelled();

        boolean suspendOnBackground(long timoutMs);
    }

    protected abstract class ATaskContext<P> implements ITaskContext<P> {

        /**
         * Set only by cancel(). It is volatile so that a flag set on one thread is seen by task
         * code polling from its background thread.
         */
        private volatile boolean taskIsNotCancelled = true;

        @Override
        public boolean mayProceed() {
            // The flag only counts when auto-cancel is ON_SILENT or ON_THROW; with OFF or null a
            // cancelled task still reports that it may proceed. Under ON_THROW the exception
            // escapes into the task code and is caught by onBackgroundRun as an error result.
            // getCallbackIfUsable then suppresses that result's error callback because the task is
            // cancelled.
            if (taskIsNotCancelled == false && mAutoCancelMode != null && mAutoCancelMode != AutoCancelMode.OFF) {
                if (mAutoCancelMode == AutoCancelMode.ON_THROW) {
                    throw new TaskCancelledException("The task cannot proceed because the lifecycle state is " + mCurrentGranularLifecycleState + " and the auto-cancel mode is " + mAutoCancelMode);
                }
                return false;
            }
            return true;
        }

        @Override
        public boolean isNotCancelled() {
            return mayProceed();
        }

        @Override
        public boolean isCancelled() {
            return !mayProceed();
        }

        /**
         * This only flags the task. Its code keeps running until it polls mayProceed, and its
         * completion still advances the pipeline.
         */
        void cancel() {
            taskIsNotCancelled = false;
        }
    }

    protected abstract <P> ITaskContext<P> createSyncTaskContext(IOnProgressCallback<P> onProgressCallback);

    public enum DuplicateTaskResolution {
        IGNORE_IF_RUNNING,
        REPLACE_PENDING,
        CANCEL_RUNNING_REPLACE_PENDING
    }

    public enum AutoCancelMode {
        OFF,
        ON_SILENT,
        ON_THROW
    }

    private final HashSet<AAsyncTask<?,?>> mNonSerialisedRunningAsyncTaskSet = new HashSet<>();
    private final HashMap<ISerialisationKey, ArrayList<AAsyncTask<?,?>>> mSerialisedAsyncTaskPipelines = new HashMap<>();

    private AutoCancelMode mAutoCancelMode = AutoCancelMode.ON_SILENT;

    protected ATaskRunner(LifecycleOwner lifecycleOwner, boolean logStateChanges) {
        super(lifecycleOwner, logStateChanges);
    }

    protected ATaskRunner(GranularLifecycleState granularLifecycleState, boolean logStateChanges) {
        super(granularLifecycleState, logStateChanges);
    }

    /**
     * Runs on each lifecycle transition and cancels work in any state where
     * isBecomingActiveOrAtLeastStarted() is false. Nothing is restarted when the state recovers.
     */
    @Override
    protected void onLifecycleStateChanged(GranularLifecycleState previousGranularLifecycleState, GranularLifecycleState currentGranularLifecycleState) {
        if (mAutoCancelMode != null && mAutoCancelMode != AutoCancelMode.OFF) {

            if (!isBecomingActiveOrAtLeastStarted()) {
                cancelAllExceptReplacePendingTasks();
            }
        }
    }

    /**
     * Gate used by every execute method. When the state is not started, it returns false under
     * ON_SILENT and throws under ON_THROW. It always returns true when auto-cancel is OFF or null.
     */
    protected boolean taskMayStart() {
        if (mAutoCancelMode != null && mAutoCancelMode != AutoCancelMode.OFF) {
            if (!isBecomingActiveOrAtLeastStarted()) {
                if (mAutoCancelMode == AutoCancelMode.ON_THROW) {
                    throw new TaskCancelledException("No new tasks may be run because the lifecycle state is " + mCurrentGranularLifecycleState + " and the auto-cancel mode is " + mAutoCancelMode);
                }
                Logger.logW(LOG_TAG, "Not starting task: previous state = " + mPreviousGranularLifecycleState + ", current state = " + mCurrentGranularLifecycleState + ", auto cancel mode = " + mAutoCancelMode);
                return false;
            }
        }
        return true;
    }

    /**
     * One unit of asynchronous work, which moves through start(), onBackgroundRunWrapper,
     * onMainPostRun, onMainComplete and finally onTaskComplete, which advances its pipeline.
     * Subclasses supply start() and the progress and suspend methods.
     */
    protected abstract class AAsyncTask<P, R> extends ATaskContext<P> {

        private final String identifier;
        private final Runnable runnable;
        private final INoResultTask<P> noResultTask;
        private final IResultTask<P, R> resultTask;
        private final ISerialisationKey serialisationKey;
        private final ITaskTypeIdentifier taskTypeIdentifier;
        private final DuplicateTaskResolution duplicateTaskResolution;
        private final IOnProgressCallback<P> onProgressCallback;
        private final IOnResultCallback<R> onResultCallback;
        private final IOnErrorCallback onErrorCallback;
        private final Runnable onCompleteCallback;

        protected AAsyncTask(String identifier, Runnable runnable, INoResultTask<P> noResultTask, IResultTask<P, R> resultTask, ISerialisationKey serialisationKey, ITaskTypeIdentifier taskTypeIdentifier, DuplicateTaskResolution duplicateTaskResolution, IOnProgressCallback<P> onProgressCallback, IOnResultCallback<R> onResultCallback, IOnErrorCallback onErrorCallback, Runnable onCompleteCallback) {
            super();
            // At least one work source is required. If several are given, onBackgroundRun runs the
            // first non-null of runnable, noResultTask and resultTask and ignores the others.
            if (runnable == null && noResultTask == null && resultTask == null) {
                throw new IllegalArgumentException("No runnable or task was supplied");
            }
            this.identifier = identifier;
            this.runnable = runnable;
            this.noResultTask = noResultTask;
            this.resultTask = resultTask;
            this.serialisationKey = serialisationKey;
            this.taskTypeIdentifier = taskTypeIdentifier;
            this.duplicateTaskResolution = duplicateTaskResolution;
            this.onProgressCallback = onProgressCallback;
            this.onResultCallback = onResultCallback;
            this.onErrorCallback = onErrorCallback;
            this.onCompleteCallback = onCompleteCallback;
        }

        abstract void start();

        /**
         * Locks on the key so background work never overlaps a synchronous executeSync call using
         * the same key. The pipeline already stops async tasks with one key from overlapping each
         * other.
         */
        protected Pair<R,Throwable> onBackgroundRunWrapper() {
            if (serialisationKey != null) {
                synchronized (serialisationKey) {
                    return onBackgroundRun();
                }
            }
            else {
                return onBackgroundRun();
            }
        }

        /**
         * Returns null for the two no-result variants and (result, null) for resultTask. Anything
         * thrown, including TaskCancelledException, becomes (null, throwable), so no exception
         * escapes to the thread running it.
         */
        private Pair<R,Throwable> onBackgroundRun() {
            try {
                if (runnable != null) {
                    runnable.run();
                    return null;
                } else if (noResultTask != null) {
                    noResultTask.run(this);
                    return null;
                } else if (resultTask != null) {
                    final R result = resultTask.run(this);
                    return new Pair<>(result, null);
                }
                else {
                    return new Pair<>(null, new RuntimeException("Unable to run task as no runnable was provided"));
                }
            }
            catch (Throwable t) {
                Logger.logE(LOG_TAG, "  caught exception: " + t, t);
                return new Pair<>(null, t);
            }
        }

        /**
         * A null pair is treated as a successful null result. The completion step runs whatever
         * the outcome, so the pipeline advances after errors and cancellations too.
         */
        protected void onMainPostRun(Pair<R,Throwable> result) {
            if (result != null) {
                if (result.second != null) {
                    onMainReturnError(result.second);
                } else {
                    onMainReturnResult(result.first);
                }
            } else {
                onMainReturnResult(null);
            }

            onMainComplete();
        }

        public String toString() {
            final String name = (identifier != null ? identifier : super.toString());
            return name;
        }

        /**
         * Returns null when the callback is absent or the task is cancelled. The catch covers
         * ON_THROW, where isCancelled throws instead of returning true, so a cancelled task's
         * callbacks are skipped without throwing on the delivering thread.
         */
        private <X> X getCallbackIfUsable(X callback, String callbackName) {

            if (callback == null) {
                return null;
            }
            else {
                try {
                    if (this.isCancelled()) {
                        return null;
                    }
                }
                catch (TaskCancelledException e) {
                    return null;
                }
                return callback;
            }
        }

        protected void onMainReturnProgress(P progressReport) {

            final IOnProgressCallback<P> callback = getCallbackIfUsable(onProgressCallback, "progress");

            if (callback != null) {
                callback.onProgress(progressReport);
            }
        }

         private void onMainReturnResult(R result) {

             final IOnResultCallback<R> callback = getCallbackIfUsable(onResultCallback, "result");

             if (callback != null) {
                 callback.onResult(result);
            }
        }

        private void onMainReturnError(Throwable error) {

            final IOnErrorCallback callback = getCallbackIfUsable(onErrorCallback, "result");

            if (callback != null) {
                callback.onError(error);
            }
        }

        /**
         * The completion callback runs before onTaskComplete, so it sees this task still at the
         * head of its pipeline and the next task not yet started.
         */
        private void onMainComplete() {

            final Runnable callback = getCallbackIfUsable(onCompleteCallback, "completion");

            if (callback != null) {
                callback.run();
            }

            onTaskComplete(this);
        }
    }

    /**
     * Returns false when the lifecycle gate refuses or an IGNORE_IF_RUNNING duplicate is dropped.
     * Returns true when the task was queued, started, or took over a pending slot. Type checks
     * apply only to serialised tasks; a non-serialised task carrying a type identifier is rejected
     * with an exception.
     */
    protected boolean executeTaskAsync(final AAsyncTask<?, ?> asyncTask) {

        if (taskMayStart() == false) {
            return false;
        }

        if (asyncTask.serialisationKey != null) {

            final ArrayList<AAsyncTask<?,?>> taskPipeline;

            final ISerialisationKey serialisationKey = asyncTask.serialisationKey;
            final ArrayList<AAsyncTask<?, ?>> existingTaskPipeline = mSerialisedAsyncTaskPipelines.get(serialisationKey);

            // Pipelines are never removed from the map, so a key whose queue has emptied takes the
            // else branch with an empty list.
            if (existingTaskPipeline == null) {
                //  Create a task pipeline if none exists.

                taskPipeline = new ArrayList<>();
                mSerialisedAsyncTaskPipelines.put(asyncTask.serialisationKey, taskPipeline);
            }
            else {
                taskPipeline = existingTaskPipeline;

                final boolean checkForExcludedTasks = (asyncTask.taskTypeIdentifier != null);

                if (checkForExcludedTasks) {
                    // Index 0 is the running task, and only it is checked here. A matching task
                    // that is merely pending never causes IGNORE_IF_RUNNING to drop the new one.
                    final AAsyncTask<?, ?> currentExecutingTask = (taskPipeline.size() > 0) ? taskPipeline.get(0): null;
                    if (currentExecutingTask != null) {
                        if (currentExecutingTask.taskTypeIdentifier == asyncTask.taskTypeIdentifier)
                        {
                            // A null resolution matches none of these branches or the replace
                            // check below, so such a task is simply appended.
                            if (asyncTask.duplicateTaskResolution == DuplicateTaskResolution.IGNORE_IF_RUNNING) {
                                return false;
                            }
                            else if (asyncTask.duplicateTaskResolution == DuplicateTaskResolution.CANCEL_RUNNING_REPLACE_PENDING) {
                                currentExecutingTask.cancel();
                            }
                        }
                    }
                    //  If the task is exclusive and not to be ignored if running and if an exclusive task is already waiting, then replace it if permitted
                    if ((asyncTask.duplicateTaskResolution == DuplicateTaskResolution.REPLACE_PENDING || asyncTask.duplicateTaskResolution == DuplicateTaskResolution.CANCEL_RUNNING_REPLACE_PENDING) && replaceAnyPendingExclusiveTasks(taskPipeline, asyncTask)) {
                        return true;
                    }
                }
            }

            // Just add the task to the pending task pipeline
            taskPipeline.add(asyncTask);

            //  If there are no tasks waiting to run before this task, run it immediately
            if (taskPipeline.size() == 1) {
                // A task appended behind others is started later by onTaskComplete, once it
                // reaches the head.
                asyncTask.start();
            }
        }
        else {
            if (asyncTask.taskTypeIdentifier != null) {
                throw new IllegalArgumentException("A task cannot be exclusive if it is non-serialised. Either provide a serialisation key, or remove the exclusivity key.");
            }

            mNonSerialisedRunningAsyncTaskSet.add(asyncTask);
            asyncTask.start();
        }
        return true;
    }

    // Replaces the first pending task of the same type (skipping the running head) and drops any later ones of that type.
    private boolean replaceAnyPendingExclusiveTasks(ArrayList<AAsyncTask<?, ?>> taskPipeline, AAsyncTask<?, ?> asyncTask) {
        boolean result = false;
        int i = 1;

        // Starts at index 1 so the running head is never replaced.
        for (i = 1; i < taskPipeline.size(); i++) {
            if (taskPipeline.get(i).taskTypeIdentifier == asyncTask.taskTypeIdentifier) {
                taskPipeline.set(i, asyncTask);
                result = true;
                break;
            }
        }
        // Example: pipeline [A:X running, B:X, C:Y, D:X] plus a new E:X gives [A, E, C]. B is
        // replaced at index 1, then the second loop, starting just after that slot, removes D.
        // With no match, i equals the size and nothing is removed.
        if (i < taskPipeline.size()) {
            i++;
            for (int j = i; j < taskPipeline.size(); j++) {
                final AAsyncTask<?,?> pendingTask = taskPipeline.get(j);
                if (pendingTask.taskTypeIdentifier == asyncTask.taskTypeIdentifier) {
                    taskPipeline.remove(j);
                    // Steps back so the element shifted into slot j is not skipped.
                    j--;
                }
            }
        }
        return result;
    }

    /**
     * Running heads and non-serialised tasks are only flagged and stay listed until they complete.
     * Pending tasks are removed unless marked REPLACE_PENDING. Iterating a copy lets removals from
     * the real list happen mid-loop without a ConcurrentModificationException.
     */
    public void cancelAllExceptReplacePendingTasks() {

        for (AAsyncTask<?,?> nonSerialisedAsyncTask : mNonSerialisedRunningAsyncTaskSet) {
            nonSerialisedAsyncTask.cancel();
        }

        for (ArrayList<AAsyncTask<?, ?>> taskPipeline : mSerialisedAsyncTaskPipelines.values()) {
            int taskNo = 0;
            final ArrayList<AAsyncTask<?,?>> taskPipelineCopy = new ArrayList<>(taskPipeline);
            for (AAsyncTask<?,?> serialisedTask : taskPipelineCopy) {
                if (taskNo == 0) {
                    serialisedTask.cancel();
                }
                else if (serialisedTask.duplicateTaskResolution != DuplicateTaskResolution.REPLACE_PENDING) {
                    taskPipeline.remove(serialisedTask);
                }
                taskNo++;
            }
        }
    }

    /**
     * Called once per task from onMainComplete. Removing the head and starting the new head is
     * what moves a pipeline forward; an emptied list stays in the map for reuse.
     */
    private void onTaskComplete(final AAsyncTask<?,?> asyncTask) {
        if (asyncTask.serialisationKey != null) {
            ArrayList<AAsyncTask<?, ?>> taskPipeline = mSerialisedAsyncTaskPipelines.get(asyncTask.serialisationKey);

            if (taskPipeline != null) {
                if (taskPipeline.size() > 0) {
                    if (taskPipeline.get(0) == asyncTask) {
                        taskPipeline.remove(0);
                    } else {
                        Logger.logE(LOG_TAG, "Completed task does not match head of serialised task queue");
                    }

                    if (taskPipeline.size() > 0) {
                        final AAsyncTask<?, ?> nextAsyncTask = taskPipeline.get(0);
                        nextAsyncTask.start();
                    }
                } else {
                    Logger.logE(LOG_TAG, "Completed task has empty serialised task queue");
                }

            } else {
                Logger.logE(LOG_TAG, "Completed task has no matching serialised task queue");
                mNonSerialisedRunningAsyncTaskSet.remove(asyncTask);
            }
        }
        else {
            mNonSerialisedRunningAsyncTaskSet.remove(asyncTask);
        }
    }

    /**
     * Runs on the calling thread while holding the key's monitor. The key must not be null, since
     * synchronizing on null throws NullPointerException. The call blocks while a background task
     * with the same key is inside onBackgroundRunWrapper.
     */
    public boolean executeSync(final Runnable runnable, ISerialisationKey serialisationKey) {

        if (taskMayStart() == false) {
            return false;
        }
        synchronized (serialisationKey) {
            runnable.run();
        }
        return true;
    }

    /**
     * A null return can mean either that the lifecycle gate refused or that the task itself
     * returned null.
     */
    public <R> R executeSync(final INoProgressResultTask<R> resultTask, ISerialisationKey serialisationKey) {
        if (taskMayStart() == false) {
            return null;
        }
        synchronized (serialisationKey) {
            return resultTask.run();
        }
    }

    /**
     * The context comes from the subclass's createSyncTaskContext, which decides how progress
     * reports are delivered.
     */
    public <P> boolean executeSync(final INoResultTask<P> noResultTask, ISerialisationKey serialisationKey, final IOnProgressCallback<P> onProgressCallback) {

        if (taskMayStart() == false) {
            return false;
        }
        synchronized (serialisationKey) {
            noResultTask.run(createSyncTaskContext(onProgressCallback));
        }
        return true;
    }

    public <P, R> R executeSync(final IResultTask<P, R> resultTask, ISerialisationKey serialisationKey, final IOnProgressCallback<P> onProgressCallback) {
        if (taskMayStart() == false) {
            return null;
        }
        synchronized (serialisationKey) {
            return resultTask.run(createSyncTaskContext(onProgressCallback));
        }
    }

    /**
     * Instance field, so each runner has its own database key. Database tasks are serialised only
     * against other database tasks of the same runner.
     */
    protected ISerialisationKey mDatabaseSerialisationKey = newSerialisationKey();

    public boolean executeDBTaskSync(final Runnable task) {
        return executeSync(task, mDatabaseSerialisationKey);
    }

    public <R> R executeDBTaskSync(final INoProgressResultTask<R> resultTask) {
        return executeSync(resultTask, mDatabaseSerialisationKey);
    }

    public <P,R> R executeDBTaskSync(final IResultTask<P, R> resultTask) {
        return executeSync(resultTask, mDatabaseSerialisationKey, (IOnProgressCallback<P>) null);
    }

    /**
     * Null behaves like OFF in every check above. Setting a mode does not re-run cancellation for
     * the current lifecycle state.
     */
    public void setAutoCancel(AutoCancelMode autoCancelMode) {
        mAutoCancelMode = autoCancelMode;
    }
}
