/*
 * Base for renderers that produce a RefCountedBitmap asynchronously. renderAsync wraps the
 * subclass's render() in a future task, hands it to a priority scheduler at the current load
 * priority and keeps it, so repeated calls share one pending task. The task clears that reference
 * when it completes, so the next call starts a new render. A load priority must be set before
 * renderAsync; changing it re-schedules a pending task, and cancel stops it. The remaining setters
 * and getters are empty hooks for subclasses.
 */
package com.prilano.marketing.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HorizontalJustification;
import com.prilano.marketing.foliomodel.ScalingBehavior;
import com.prilano.marketing.foliomodel.VerticalJustification;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer {
	private LoadPriority _loadPriority = null;
	private ListenableFutureTask<RefCountedBitmap> _renderTask = null;
	private final PrioritizedTaskScheduler<LoadPriority> _taskScheduler;

	public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> taskScheduler) {
		super();
		this._taskScheduler = taskScheduler;
	}

	public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
		if (this._loadPriority == null)
			throw new IllegalStateException("A LoadPriority was never set for this Renderer!");

		ListenableFutureTask<RefCountedBitmap> renderTask;
		// A pending task is returned as is and the new callback is not attached to it.
		if (this._renderTask != null) {
			renderTask = this._renderTask;
		} else {
			renderTask = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
				public RefCountedBitmap call() throws Exception {
					return render();
				}
			});
			// Runs on the thread that completes the task, so success, failure or cancellation each
			// let the next renderAsync create a new task.
			Futures.addCallback(renderTask, new FutureCallback<RefCountedBitmap>() {
				public void onFailure(Throwable t) {
					clearRenderTask();
				}

				public void onSuccess(RefCountedBitmap result) {
					clearRenderTask();
				}
			}, MoreExecutors.directExecutor());
			if (callback != null) {
				Futures.addCallback(renderTask, callback, MoreExecutors.directExecutor());
			}
			// Scheduling and caching both happen under the instance lock, so two callers cannot
			// schedule two tasks.
			_taskScheduler.schedule(renderTask, this._loadPriority);
			this._renderTask = renderTask;
		}
		return renderTask;
	}

	public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;

	public boolean isViewportScalable() {
		return false;
	}

	public void setScalingFactor(float scalingFactorX, float scalingFactorY) {
	}

	public void setViewport(Rect cropRect) {
	}

	public Rect getViewport() {
		return null;
	}

	public void unload() {
	}

	public void setContentDeclaredSize(Dimension declaredContentSize) {
	}

	public void setScalingBehavior(ScalingBehavior behavior) {
	}

	public void setWindowSize(Dimension windowSize) {
	}

	public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
	}

	public void setVerticalJustification(VerticalJustification verticalJustification) {
	}

	public synchronized void setLoadPriority(LoadPriority loadPriority) {
		// Same priority is a no-op; otherwise a pending task is handed to the scheduler again with
		// the new priority.
		if (loadPriority != this._loadPriority) {
			if (this._renderTask != null) {
				this._taskScheduler.schedule(this._renderTask,loadPriority);
			}
			this._loadPriority = loadPriority;
		}
	}
	
	public synchronized void cancel() {
		if (this._renderTask != null) {
			// May interrupt a render already running; the completion callback then clears the
			// reference too.
			this._renderTask.cancel(true);
		}
		this._renderTask = null;
	}

	private synchronized void clearRenderTask() {
		this._renderTask = null;
	}
}
