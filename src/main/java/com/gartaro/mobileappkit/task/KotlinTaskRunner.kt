package com.gartaro.mobileappkit.task

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Kotlin-lambda front end to ATaskRunner. Each public method wraps its lambdas in the base-class
 * callback interfaces and hands the task to the base class. Async tasks start through coroutines
 * in KotlinAsyncTask.start(). All DB methods share the one key, mDatabaseSerialisationKey.
 */
@Suppress("MemberVisibilityCanBePrivate", "unused")
class KotlinTaskRunner : ATaskRunner<KotlinTaskRunner> {

	//------------------------------------------------------------------------------------------------------
	//--- Constructor    ---
	//------------------------------------------------------------------------------------------------------

	/**
	 * Create a new TaskRunner that is tied to the lifecycle of the activity or fragment that it
	 * is used in.
	 *
	 * @param lifecycleOwner the activity or fragment that scoping is tied to.
	 * @param logStateChanges true to log lifecycle state changes to logcat for debugging purposes
	 */
	constructor(lifecycleOwner: LifecycleOwner?, logStateChanges: Boolean)
		: super(lifecycleOwner, logStateChanges)

	/**
	 * Create a new TaskRunner that is tied to the lifecycle of the activity or fragment that it
	 * is used in.
	 *
	 * @param granularLifecycleState the state in which the task runner stops running.
	 * @param logStateChanges true to log lifecycle state changes to logcat for debugging purposes
	 */
	constructor(granularLifecycleState: ALifecycleObserver.GranularLifecycleState, logStateChanges: Boolean)
		: super(granularLifecycleState, logStateChanges)

	//------------------------------------------------------------------------------------------------------
	//--- Public API    ---
	//------------------------------------------------------------------------------------------------------

	/**
	 * Execute a worker task synchronously in the calling thread until it is completed. Once
	 * finished, no return value is expected.
	 * @param serialisationKey the key that identifies to serialisation set.
	 * @param runnableFunction worker task to be run synchronously in the calling thread.
	 * @throws IllegalStateException if the lifecycle state doesn't allow the execution.
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 */
	fun executeSync(serialisationKey: ISerialisationKey,
	                runnableFunction: () -> Unit): Boolean
	{

		// Wrapping the lambda in a Runnable selects the base-class Runnable overload, which
		// returns the Boolean ran/cancelled flag. Note that the argument order is task first, key
		// second, the reverse of this method.
		return this.executeSync(Runnable { runnableFunction() }, serialisationKey)
	}

	/**
	 * Execute a worker task synchronously in the calling thread until it is completed. Once
	 * finished the result of the task will be returned.
	 *
	 * @param serialisationKey the key that identifies to serialisation set.
	 * @param resultFunction worker task to be run synchronously in the calling thread, returns a result.
	 * @return result of the worker task execution.
	 * @throws NullPointerException resultFunction to execute cannot be null
	 * @throws IllegalArgumentException if executeSync is used from main thread.
	 * @throws IllegalStateException if the lifecycle state doesn't allow the execution.
	 */
	fun <T> executeSync(serialisationKey: ISerialisationKey,
	                    resultFunction: () -> T): T?
	{

		// Calls the base-class result overload directly; the lambda becomes its task type by SAM
		// conversion, named so that it does not resolve to the Runnable overload.
		return super.executeSync(INoProgressResultTask { resultFunction() }, serialisationKey)
	}

	/**
	 * Execute a worker task asynchronously in a background thread within the given serialisation set.
	 * Once finished, no return value is expected and no callbacks are executed.
	 * @param serialisationKey the key that identifies to serialisation set.
	 * @param runnableFunction worker task to be run asynchronously, starting in a background thread.
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 */
	fun executeAsync(serialisationKey: ISerialisationKey,
	                 runnableFunction: () -> Unit): Boolean
	{

		// The argument name runnableFunction exists only on the () -> Unit overload, so the named
		// call resolves there and not to the generic executeAsync. With identifier left null, no
		// duplicate detection applies.
		return this.executeAsync(identifier = null,
				runnableFunction = runnableFunction,
				serialisationKey = serialisationKey)
	}

	/**
	 * Execute a worker task asynchronously in a background thread until it is completed.
	 * Once finished, no return value is expected.
	 * @param identifier Identifier can be used to identify tasks for cancelation or determine duplicates.
	 * @param runnableFunction worker task to be run asynchronously, starting in a background thread.
	 * @param serialisationKey the optional key that identifies to serialisation set.
	 * @param taskTypeIdentifier task type Identifier can be used to identify tasks for cancelation and keep lists
	 * 		of tasks of particular type. This allows tagging tasks and managing them collectively.
	 * @param duplicateTaskResolution duplicate task resolution defines the behavior when a task with the same
	 * 		identifier is started and there is already one running with the same identifier.
	 * 	    The parameter is ignored, if no identifier is specified.
	 * @param onErrorFunction executed on main thread when an error occurs
	 * @param onCompleteFunction executed on main thread when the task completes or is canceled.
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 */
	fun executeAsync(identifier: String? = null,
	                 runnableFunction: () -> Unit,
	                 serialisationKey: ISerialisationKey? = null,
	                 taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                 duplicateTaskResolution: DuplicateTaskResolution? = null,
	                 onErrorFunction: ((Throwable) -> Unit)? = null,
	                 onCompleteFunction: (() -> Unit)? = null): Boolean
	{

		// Callbacks are wrapped only when given, so the task receives null rather than a no-op and
		// can tell that no callback was supplied.
		val onErrorCallback: IOnErrorCallback? = if (onErrorFunction != null) IOnErrorCallback {
			onErrorFunction(it)
		} else null

		val onCompleteCallback: Runnable? = if (onCompleteFunction != null) Runnable {
			onCompleteFunction()
		} else null

		// Only the runnable slot is filled; noResultTask and resultTask stay null for this task.
		return this.executeTaskAsync(KotlinAsyncTask<Unit, Unit>(identifier = identifier,
				runnable = Runnable { runnableFunction() },
				serialisationKey = serialisationKey,
				taskTypeIdentifier = taskTypeIdentifier,
				duplicateTaskResolution = duplicateTaskResolution,
				onErrorCallback = onErrorCallback,
				onCompleteCallback = onCompleteCallback))
	}

	//------------------------------------------------------------------------------------------------------
	//--- DB Task Execution API    ---
	//------------------------------------------------------------------------------------------------------

	/**
	 * Execute a task accessing the DB synchronously in the calling thread until
	 * it is completed returning the outcome.
	 *
	 * The purpose of this functions is to provide a set transaction. E.g. you may want to
	 * read data from a table and update it afterwards based on the read result. An update could
	 * occur in another task but it couldn't be guaranteed that no other updates occur in the
	 * meantime. By assuring that any database modifying task is executed in a serialisation set,
	 * one can guarantee that the read update
	 *
	 * @param resultFunction worker task to be run synchronously in the calling thread.
	 * @throws IllegalStateException if the lifecycle state doesn't allow the execution.
	 * @return the result of the task, or null when the task may not start.
	 */
	fun <T> executeDBTaskSync(resultFunction: () -> T?): T?
	{

		// When the lifecycle forbids starting, the function is never called and no lock is taken.
		return if (taskMayStart()) {
			// Holds the monitor of mDatabaseSerialisationKey for the whole of resultFunction, so
			// two executeDBTaskSync calls never overlap. JVM monitors are reentrant, so a nested
			// call on the same thread does not deadlock. If resultFunction throws, the exception
			// propagates and the lock is released.
			synchronized(mDatabaseSerialisationKey) {
				resultFunction()
			}
		} else {
			// A null here cannot be told apart from a resultFunction that returned null, because
			// T? allows null results.
			null
		}
	}

	/**
	 * Execute a task syncing the DB asynchronously in a background thread until it is completed.
	 * Once finished, no return value is expected.
	 *
	 * Task are queued by default, so all tasks wait for another to finish before another one is started.
	 * This assures that no inconsistency will occur when there is a write and read rights towards
	 * the database.
	 *
	 * @param identifier Identifier can be used to identify tasks for cancelation or determine duplicates.
	 * @param runnableFunction worker task to be run asynchronously, starting in a background thread.
	 * @param taskTypeIdentifier task type Identifier can be used to identify tasks for cancelation and keep lists
	 * 		of tasks of particular type. This allows tagging tasks and managing them collectively.
	 * @param duplicateTaskResolution duplicate task resolution defines the behavior when a task with the same
	 * 		identifier is started and there is already one running with the same identifier.
	 * 	    The parameter is ignored, if no identifier is specified.
	 * @param onErrorFunction executed on main thread when an error occurs
	 * @param onCompleteFunction executed on main thread when the task completes or is canceled.
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 */
	fun executeDBTaskAsync(identifier: String? = null,
	                       runnableFunction: () -> Unit,
	                       taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                       duplicateTaskResolution: DuplicateTaskResolution? = null,
	                       onErrorFunction: ((Throwable) -> Unit)? = null,
	                       onCompleteFunction: (() -> Unit)? = null): Boolean {

		// Same null-preserving wrapping as in executeAsync.
		val onErrorCallback: IOnErrorCallback? = if (onErrorFunction != null) IOnErrorCallback {
			onErrorFunction(it)
		} else null

		val onCompleteCallback: Runnable? = if (onCompleteFunction != null) Runnable {
			onCompleteFunction()
		} else null

		// The key is fixed rather than taken from the caller, so every async DB task joins the one
		// serialisation set.
		return this.executeTaskAsync(KotlinAsyncTask<Unit, Unit>(identifier = identifier,
				runnable = Runnable { runnableFunction() },
				serialisationKey = mDatabaseSerialisationKey,
				taskTypeIdentifier = taskTypeIdentifier,
				duplicateTaskResolution = duplicateTaskResolution,
				onErrorCallback = onErrorCallback,
				onCompleteCallback = onCompleteCallback))
	}

	/**
	 * Execute a task syncing the DB asynchronously in a background thread until it is completed.
	 * The task can have progress updates and a result which is reported via callback on the main thread.
	 *
	 * Task are queued by default, so all tasks wait for another to finish before another one is started.
	 * This assures that no inconsistency will occur when there is a write and read rights towards
	 * the database.
	 *
	 * @param identifier Identifier can be used to identify tasks for cancelation or determine duplicates.
	 * @param progressResultFunction function that is executed when the task is started. The
	 * 		where progress updates can be published and a result can be returned,
	 * 		must be set otherwise an IllegalArgumentException is thrown.
	 * @param taskTypeIdentifier task type Identifier can be used to identify tasks for cancelation and keep lists
	 * 		of tasks of particular type. This allows tagging tasks and managing them collectively.
	 * @param duplicateTaskResolution duplicate task resolution defines the behavior when a task with the same
	 * 		identifier is started and there is already one running with the same identifier.
	 * 	    The parameter is ignored, if no identifier is specified.
	 * @param onProgressFunction executed on main thread for each progress update
	 * @param onResultFunction executed on main thread with result
	 * @param onErrorFunction executed on main thread when an error occurs
	 * @param onCompleteFunction executed on main thread when the task completes or is canceled.
	 * @param R the result type. Use {@link Void} as type if no result is expected.
	 * @param P the type of the progress units published during the task
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 * @throws IllegalArgumentException if any parameter but identifier or tasks are null.
	 */
	fun <P : Any?, R : Any?> executeDBTaskAsync(identifier: String? = null,
	                                            progressResultFunction: ((ITaskContext<P>) -> R),
	                                            taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                                            duplicateTaskResolution: DuplicateTaskResolution? = null,
	                                            onProgressFunction: ((P) -> Unit)? = null,
	                                            onResultFunction: ((R) -> Unit)? = null,
	                                            onErrorFunction: ((Throwable) -> Unit)? = null,
	                                            onCompleteFunction: (() -> Unit)? = null): Boolean
	{

		// Unlike the generic executeAsync, the task function is non-nullable here, so a task body
		// is always passed.
		val asyncTask = IResultTask<P, R>
		{
			progressResultFunction(it)
		}

		// Only progress updates that have a listener get wrapped; otherwise null is passed.
		val onProgressCallback: IOnProgressCallback<P>? = if (onProgressFunction != null) IOnProgressCallback<P>
		{
			onProgressFunction(it)
		} else null

		val onResultCallback: IOnResultCallback<R>? = if (onResultFunction != null) IOnResultCallback<R>
		{
			onResultFunction(it)
		} else null

		val onErrorCallback: IOnErrorCallback? = if (onErrorFunction != null) IOnErrorCallback {
			onErrorFunction(it)
		} else null

		val onCompleteCallback: Runnable? = if (onCompleteFunction != null) Runnable {
			onCompleteFunction()
		} else null

		// Both DB variants pass resultTask, never runnable or noResultTask.
		return this.executeTaskAsync(KotlinAsyncTask<P, R>(identifier = identifier,
				serialisationKey = mDatabaseSerialisationKey,
				taskTypeIdentifier = taskTypeIdentifier,
				duplicateTaskResolution = duplicateTaskResolution,
				resultTask = asyncTask,
				onProgressCallback = onProgressCallback,
				onResultCallback = onResultCallback,
				onErrorCallback = onErrorCallback,
				onCompleteCallback = onCompleteCallback))
	}

	/**
	 * Execute a task syncing the DB asynchronously in a background thread until it is completed.
	 * The task can have a result which is reported via callback on the main thread.
	 *
	 * Task are queued by default, so all tasks wait for another to finish before another one is started.
	 * This assures that no inconsistency will occur when there is a write and read rights towards
	 * the database.
	 *
	 * @param identifier Identifier can be used to identify tasks for cancelation or determine duplicates.
	 * @param resultFunction function that is executed when the task is started. The
	 * 		where progress updates can be published and a result can be returned,
	 * 		must be set otherwise an IllegalArgumentException is thrown.
	 * @param taskTypeIdentifier task type Identifier can be used to identify tasks for cancelation and keep lists
	 * 		of tasks of particular type. This allows tagging tasks and managing them collectively.
	 * @param duplicateTaskResolution duplicate task resolution defines the behavior when a task with the same
	 * 		identifier is started and there is already one running with the same identifier.
	 * 	    The parameter is ignored, if no identifier is specified.
	 * @param onResultFunction executed on main thread with result
	 * @param onErrorFunction executed on main thread when an error occurs
	 * @param onCompleteFunction executed on main thread when the task completes or is canceled.
	 * @param R the result type. Use {@link Void} as type if no result is expected.
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 * @throws IllegalArgumentException if any parameter but identifier or tasks are null.
	 */
	fun <R : Any?> executeDBTaskAsync(identifier: String? = null,
	                                  resultFunction: ((ITaskContext<Unit>) -> R),
	                                  taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                                  duplicateTaskResolution: DuplicateTaskResolution? = null,
	                                  onResultFunction: ((R) -> Unit)? = null,
	                                  onErrorFunction: ((Throwable) -> Unit)? = null,
	                                  onCompleteFunction: (() -> Unit)? = null): Boolean
	{

		// The named argument progressResultFunction selects the <P, R> overload. P is fixed to
		// Unit and no progress callback is wired.
		return this.executeDBTaskAsync<Unit, R>(identifier = identifier,
				taskTypeIdentifier = taskTypeIdentifier,
				duplicateTaskResolution = duplicateTaskResolution,
				onProgressFunction = null,
				onResultFunction = onResultFunction,
				onErrorFunction = onErrorFunction,
				onCompleteFunction = onCompleteFunction,
				progressResultFunction = resultFunction)
	}

	//------------------------------------------------------------------------------------------------------
	//--- Generic Async Task Execution API    ---
	//------------------------------------------------------------------------------------------------------

	/**
	 * Execute a task asynchronously in a background thread until it is completed.
	 * Once finished, no return value is expected.
	 * @param identifier Identifier can be used to identify tasks for cancelation or determine duplicates.
	 * @param noResultFunction function that is executed when the task is started. The
	 * 		where progress updates can be published.
	 * @param serialisationKey the optional key that identifies to serialisation set.
	 * @param taskTypeIdentifier task type Identifier can be used to identify tasks for cancelation and keep lists
	 * 		of tasks of particular type. This allows tagging tasks and managing them collectively.
	 * @param duplicateTaskResolution duplicate task resolution defines the behavior when a task with the same
	 * 		identifier is started and there is already one running with the same identifier.
	 * 	    The parameter is ignored, if no identifier is specified.
	 * @param onProgressFunction executed on main thread for each progress update
	 * @param onErrorFunction executed on main thread when an error occurs
	 * @param onCompleteFunction executed on main thread when the task completes or is canceled.
	 * @param P the type of the progress units published during the task
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 * @throws IllegalArgumentException if any parameter but identifier or tasks are null.
	 */
	fun <P : Any?> executeAsync(identifier: String? = null,
	                            noResultFunction: ((ITaskContext<P>) -> Unit)? = null,
	                            serialisationKey: ISerialisationKey? = null,
	                            taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                            duplicateTaskResolution: DuplicateTaskResolution? = null,
	                            onProgressFunction: ((P) -> Unit)? = null,
	                            onErrorFunction: ((Throwable) -> Unit)? = null,
	                            onCompleteFunction: (() -> Unit)? = null): Boolean
	{

		// When noResultFunction is null, no task body is passed at all. Runnable and resultTask
		// are also null in this call.
		val asyncTask: INoResultTask<P>? = if (noResultFunction != null) INoResultTask<P>
		{
			noResultFunction(it)
		} else null

		val onProgressCallback: IOnProgressCallback<P>? = if (onProgressFunction != null) IOnProgressCallback<P>
		{
			onProgressFunction(it)
		} else null

		val onErrorCallback: IOnErrorCallback? = if (onErrorFunction != null) IOnErrorCallback {
			onErrorFunction(it)
		} else null

		val onCompleteCallback: Runnable? = if (onCompleteFunction != null) Runnable {
			onCompleteFunction()
		} else null

		// The result callback is always null because this variant produces only Unit.
		return this.executeTaskAsync(KotlinAsyncTask<P, Unit>(identifier = identifier,
				serialisationKey = serialisationKey,
				taskTypeIdentifier = taskTypeIdentifier,
				duplicateTaskResolution = duplicateTaskResolution,
				noResultTask = asyncTask,
				onProgressCallback = onProgressCallback,
				onResultCallback = null,
				onErrorCallback = onErrorCallback,
				onCompleteCallback = onCompleteCallback))
	}

	/**
	 * Execute a task asynchronously in a background thread until it is completed.
	 * Once finished the result of the operation is returned in a callback in the main thread.
	 *
	 * If you need to restrict the result handling to the life cycle of an activity or fragment
	 * use the {@link #executeAsync(IAsyncTask)} with a {@link ScopedObserver} in the callbacks.
	 * Which will take care of not calling any callbacks when the lifecycle aware component is not active.
	 *
	 * @param identifier Identifier can be used to identify tasks for cancelation or determine duplicates.
	 * @param resultFunction function that is executed when the task is started. The
	 * 		where progress updates can be published and a result can be returned,
	 * 		must be set otherwise an IllegalArgumentException is thrown.
	 * @param serialisationKey the optional key that identifies to the serialisation set.
	 * @param taskTypeIdentifier task type Identifier can be used to identify tasks for cancelation and keep lists
	 * 		of tasks of particular type. This allows tagging tasks and managing them collectively.
	 * @param duplicateTaskResolution duplicate task resolution defines the behavior when a task with the same
	 * 		identifier is started and there is already one running with the same identifier.
	 * 	    The parameter is ignored, if no identifier is specified.
	 * @param onProgressFunction executed on main thread for each progress update
	 * @param onResultFunction executed on main thread with result
	 * @param onErrorFunction executed on main thread when an error occurs
	 * @param onCompleteFunction executed on main thread when the task completes or is canceled.
	 * @param P the type of the progress units published during the task
	 * @param R the result type. Use {@link Void} as type if no result is expected.
	 * @return true when the task runs, false when the task is cancelled and doesn't run.
	 * @throws IllegalArgumentException if any parameter but identifier or tasks are null.
	 */
	fun <P : Any?, R : Any?> executeAsync(identifier: String? = null,
	                                      resultFunction: ((ITaskContext<P>) -> R)? = null,
	                                      serialisationKey: ISerialisationKey? = null,
	                                      taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                                      duplicateTaskResolution: DuplicateTaskResolution? = null,
	                                      onProgressFunction: ((P) -> Unit)? = null,
	                                      onResultFunction: ((R) -> Unit)? = null,
	                                      onErrorFunction: ((Throwable) -> Unit)? = null,
	                                      onCompleteFunction: (() -> Unit)? = null): Boolean
	{

		// Nullable in this overload, so a null resultFunction passes a null resultTask through.
		val asyncTask = if (resultFunction != null) IResultTask<P, R>
		{
			resultFunction(it)
		} else null

		val onProgressCallback: IOnProgressCallback<P>? = if (onProgressFunction != null) IOnProgressCallback<P>
		{
			onProgressFunction(it)
		} else null

		val onResultCallback: IOnResultCallback<R>? = if (onResultFunction != null) IOnResultCallback<R>
		{
			onResultFunction(it)
		} else null

		val onErrorCallback: IOnErrorCallback? = if (onErrorFunction != null) IOnErrorCallback {
			onErrorFunction(it)
		} else null

		val onCompleteCallback: Runnable? = if (onCompleteFunction != null) Runnable {
			onCompleteFunction()
		} else null

		// Runnable and noResultTask are left at their null defaults; only resultTask carries the
		// body.
		return this.executeTaskAsync(KotlinAsyncTask<P, R>(identifier = identifier,
				serialisationKey = serialisationKey,
				taskTypeIdentifier = taskTypeIdentifier,
				duplicateTaskResolution = duplicateTaskResolution,
				resultTask = asyncTask,
				onProgressCallback = onProgressCallback,
				onResultCallback = onResultCallback,
				onErrorCallback = onErrorCallback,
				onCompleteCallback = onCompleteCallback))
	}

	//------------------------------------------------------------------------------------------------------
	//--- Internals (for own subclasses and your convenience) ---
	//------------------------------------------------------------------------------------------------------

	override fun <P : Any?> createSyncTaskContext(onProgressCallback: IOnProgressCallback<P>?): ITaskContext<P> {
		// Sync tasks get a context that calls the progress callback directly rather than posting
		// it, see KotlinSyncTaskContext.
		return KotlinSyncTaskContext<P>(onProgressCallback = onProgressCallback)
	}

	//------------------------------------------------------------------------------------------------------
	//--- Internal implementations (async) ---
	//------------------------------------------------------------------------------------------------------

	/**
	 * Is an asynchronous task that can be executed. The task should run on a background threads
	 * and return any progress via callback on the main thread. The call backs can be null.
	 *
	 * @param <P> the type of the progress units published during the task
	 */
	private inner class KotlinAsyncTask<P : Any?, R : Any?>(identifier: String? = null,
	                                                        runnable: Runnable? = null,
	                                                        noResultTask: INoResultTask<P>? = null,
	                                                        resultTask: IResultTask<P, R>? = null,
	                                                        serialisationKey: ISerialisationKey? = null,
	                                                        taskTypeIdentifier: ITaskTypeIdentifier? = null,
	                                                        duplicateTaskResolution: DuplicateTaskResolution? = null,
	                                                        onProgressCallback: IOnProgressCallback<P>? = null,
	                                                        onResultCallback: IOnResultCallback<R>? = null,
	                                                        onErrorCallback: IOnErrorCallback? = null,
	                                                        onCompleteCallback: Runnable? = null)
		: AAsyncTask<P, R>(identifier, runnable, noResultTask, resultTask, serialisationKey, taskTypeIdentifier,
			duplicateTaskResolution, onProgressCallback, onResultCallback, onErrorCallback, onCompleteCallback)
	{

		//------------------------------------------------------------------------------------------------------
		//--- Public API    ---
		//------------------------------------------------------------------------------------------------------

		/**
		 * Start the task asynchronously on a background thread.
		 *
		 * This function uses Kotlin Coroutines to execute everything asynchronously.
		 * When the background task finishes, the result is put on the main thread and
		 * the post run tasks are executed there.
		 */
		override fun start() {

			// The coroutine runs in GlobalScope, so no lifecycle owner cancels it. Stopping work
			// early depends only on the task's own isCancelled() checks in publishProgressToMain
			// and suspendOnBackground.
			GlobalScope.launch(Dispatchers.Default) { // Start background thread
				// This runs on a Dispatchers.Default pool thread, so the task body must not touch
				// views. Whatever the wrapper returns is passed unchanged to onMainPostRun.
				val result = this@KotlinAsyncTask.onBackgroundRunWrapper()

				// The post-run step is a child of the background coroutine, so the outer job ends
				// only after onMainPostRun has run on the main thread. The callbacks documented as
				// main-thread callbacks rely on this hop.
				launch(Dispatchers.Main) {
					this@KotlinAsyncTask.onMainPostRun(result)
				}
			}
		}

		/**
		 * Publish any progress to the callback on the main thread.
		 * @param progress
		 * @return false when the task is cancelled, true otherwise.
		 */
		override fun publishProgressToMain(progress: P): Boolean {

			// Cancellation is checked only when progress is published. An update that was posted
			// before the task was cancelled still gets its main-thread coroutine.
			if(this.isCancelled()) return false

			// Each update is its own coroutine on Main. This method returns before the progress
			// callback runs, so the value passed in must not be changed afterwards by the
			// background code.
			GlobalScope.launch(Dispatchers.Main) {
				this@KotlinAsyncTask.onMainReturnProgress(progress)
			}
			return true
		}

		/**
		 * Suspend the execution of this task by so many milliseconds.
		 */
		override fun suspendOnBackground(milliseconds: Long): Boolean {

			// Cancellation is checked only before the wait. A cancel that arrives during the wait
			// is not seen, and the method still returns true.
			if(this.isCancelled()) return false

			// This blocks the Default pool thread for the whole wait. It does not suspend the
			// coroutine.
			suspendFor(milliseconds)

			return true
		}

	}

	/**
	 * Is a synchronous task that can be executed in the same thread. The task can publish any progress
	 * via the provided callback. This is a convenience
	 */
	private inner class KotlinSyncTaskContext<P : Any?>(private val onProgressCallback: IOnProgressCallback<P>?)
		: ATaskContext<P>() {

		/**
		 * Publish any progress to the callback
		 * @param progress
		 * @return false when the task is cancelled, true otherwise.
		 */
		override fun publishProgressToMain(progress: P): Boolean {

			// Same contract as the async version, but nothing is posted to another thread.
			if(this.isCancelled()) return false

			// The callback runs inline on the thread that called executeSync, even though the
			// method is named publishProgressToMain. If that thread is not the main thread, the
			// callback is not on main either.
			this.onProgressCallback?.onProgress(progress)

			return true
		}

		/**
		 * Suspend the execution of this task by so many milliseconds.
		 */
		override fun suspendOnBackground(milliseconds: Long): Boolean {

			if(this.isCancelled()) return false

			// Blocks the calling thread; cancellation during the wait is only seen on the next
			// call.
			suspendFor(milliseconds)

			return true
		}

	}

	//------------------------------------------------------------------------------------------------------
	//--- Companion Object   ---
	//------------------------------------------------------------------------------------------------------

	companion object
	{
		// The tag is "AndroidTaskRunner", not the class name, so filter logcat by that string.
		const val LOG_TAG = "AndroidTaskRunner"

		/**
		 * Create a new TaskRunner that is tied to the lifecycle of the activity or fragment that it
		 * is used in.
		 *
		 * @param granularLifecycleState the state in which the task runner stops running.
		 */
		fun newInstance(granularLifecycleState: ALifecycleObserver.GranularLifecycleState): KotlinTaskRunner {

			// State change logging is off for all factory methods.
			return KotlinTaskRunner(granularLifecycleState = granularLifecycleState,
					logStateChanges = false)
		}

		/**
		 * Create a new TaskRunner that is tied to the lifecycle of the activity or fragment that it
		 * is used in.
		 * The task runner stops running when the it's parent is stopped, e.g. tasks will be paused
		 * and are not executed anymore.
		 *
		 */
		fun newInstance(): KotlinTaskRunner {

			// With no argument, the runner stops at STARTED, meaning it stops running once the
			// parent is stopped.
			return KotlinTaskRunner(granularLifecycleState = ALifecycleObserver.GranularLifecycleState.STARTED,
					logStateChanges = false)
		}

		/**
		 * Create a new TaskRunner that is tied to the lifecycle of the activity or fragment that it
		 * is used in.
		 * The task runner stops running when the it's parent is stopped, e.g. tasks will be paused
		 * and are not executed anymore.
		 *
		 * @param lifecycleOwner provides the lifecycle that this TaskRunner depends on.
		 * @return the KotlinTaskRunner instance.
		 */
		fun newInstance(lifecycleOwner: LifecycleOwner): KotlinTaskRunner {

			// The runner's scope follows the given owner's lifecycle rather than a fixed granular
			// state.
			return KotlinTaskRunner(lifecycleOwner = lifecycleOwner,
					logStateChanges = false)
		}

		/**
		 * Suspend the execution of the calling task by a certain number of milliseconds.
		 */
		fun suspendFor(milliseconds: Long) {

			// runBlocking blocks the current thread until delay finishes. A zero or negative value
			// returns immediately, because delay does nothing for non-positive times.
			runBlocking {
				delay(milliseconds)
			}
		}

	}
}
