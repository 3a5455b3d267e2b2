/*
 * Runs WorkObject tasks one at a time, in registration order, on a dedicated worker thread, and
 * delivers each result by calling done through a main-looper Handler. register queues an element
 * that carries an optional timeout runnable and a done runnable, then wakes the worker. The worker
 * takes the queue head, marks it current, runs start and hands the result to postWork, which
 * clears the current element and posts done. Timeouts, unregister and destroy either remove queued
 * elements or cancel the running one through WorkObject.cancel, reporting -4, -102 or -100. The
 * queue is guarded by the manager's monitor and the current element by the worker's monitor, and
 * after destroy both register and unregister throw IllegalStateException.
 */
package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class WorkManager {
	/**
	 * Null after destroy: register and unregister test it to reject use of a destroyed manager,
	 * and remove() tests it so the worker can still poll.
	 */
	private LinkedList<WorkElement> workList = null;
	private Worker worker = null;
	/**
	 * Bound to the main looper, so every timeout and done callback runs on the main thread rather
	 * than on the worker.
	 */
	private Handler handler = null;

	/**
	 * One registration; its done runnable is nulled when the work is cancelled, so postWork then
	 * posts nothing for it.
	 */
	class WorkElement {
		private WorkObject workObject;
		private Runnable doneRunnable;
		private WorkObject.Result result;
		private Runnable timeOutRunnable;

		WorkElement(WorkObject workObject) {
			this.workObject = workObject;
		}

		Runnable getDoneRunnable() {
			return doneRunnable;
		}

		public WorkObject.Result getResult() {
			return result;
		}

		Runnable getTimeOutRunnable() {
			return timeOutRunnable;
		}

		WorkObject getWorkObject() {
			return workObject;
		}

		void setDoneRunnable(Runnable doneRunnable) {
			this.doneRunnable = doneRunnable;
		}

		void setResult(WorkObject.Result result) {
			this.result = result;
		}

		void setTimeOutRunnable(Runnable timeOutRunnable) {
			this.timeOutRunnable = timeOutRunnable;
		}
	}

	class Worker extends Thread {
		private WorkElement currentWorkElement = null;
		private volatile boolean isThreadRunning = true;
		/**
		 * Remembers a wakeUpThread call made while the worker was not waiting, so the next
		 * empty-queue check skips wait instead of missing the new work.
		 */
		private boolean wakeUpPending = false;

		/* method for WorkObject */
		synchronized WorkElement cancelCurrentWork() {
			final WorkElement finalCurrentWorkElement = currentWorkElement;

			if (finalCurrentWorkElement == null) {
				return null;
			}

			handler.removeCallbacks(finalCurrentWorkElement.getTimeOutRunnable());

			if (finalCurrentWorkElement.getWorkObject().cancel() == 0) {
				finalCurrentWorkElement.setDoneRunnable(null);
				currentWorkElement = null;
				return finalCurrentWorkElement;
			}

			return null;
		}

		/* method for WorkObject */
		synchronized int cancelWork(WorkElement workElement, int ret) {
			int cancelRet = -1;
			final WorkElement finalWorkElement = (workElement != null) ? workElement : currentWorkElement;

			if (currentWorkElement != null) {
				handler.removeCallbacks(finalWorkElement.getTimeOutRunnable());

				// WorkElement does not override equals, so this compares identity.
				if (finalWorkElement.equals(currentWorkElement)) {
					cancelRet = finalWorkElement.getWorkObject().cancel();
				}
			}

			if (cancelRet == 0) {
				finalWorkElement.setDoneRunnable(null);
				currentWorkElement = null;
			}

			return cancelRet;
		}

		/* method for WorkObject */
		synchronized WorkElement getCurrentWorkElement() {
			return currentWorkElement;
		}

		/**
		 * Snapshots and clears the current element under the worker lock, then posts outside the
		 * lock. A null current element means a cancel or timeout already took it and reported
		 * done, so this result is dropped.
		 */
		void postWork(WorkObject.Result ret) {
			WorkElement finalWorkElement;
			Runnable finalDoneRunnable;

			synchronized (this) {
				/* null이면 정지된것이다. */
				finalWorkElement = currentWorkElement;

				if (finalWorkElement == null) {
					return;
				}

				finalDoneRunnable = finalWorkElement.getDoneRunnable();
				// Nulling the runnable prevents a second delivery if a cancel path later reaches
				// this element.
				finalWorkElement.setDoneRunnable(null);
				finalWorkElement.setResult(ret);
				handler.removeCallbacks(finalWorkElement.getTimeOutRunnable());
				currentWorkElement = null;
			}

			if (finalDoneRunnable != null) {
				handler.post(finalDoneRunnable);

				/*
				 * 중복 등록과 결과 공유가 가능한 Work 이 성공한 경우,
				 * 같은 Work 을 가진 대기 중인 WorkElement 들에게 Result 를 공유한다.
				 */
				if (ret != null) {
					// Example: A and an equal A' are queued, both duplicatable and sharable; A
					// returns 0, so A' is removed and receives A's Result without running.
					if (ret.retValue == 0 && finalWorkElement.getWorkObject().isDuplicatable()
							&& finalWorkElement.getWorkObject().isSharable()) {
						shareResult(finalWorkElement.getWorkObject(), ret);
					}
				}
			}
		}

		public void run() {
			while (isThreadRunning) {
				WorkElement removeWorkElement = WorkManager.this.remove();

				if (removeWorkElement != null) {
					synchronized (this) {
						currentWorkElement = removeWorkElement;
					}

					// start runs with neither lock held, so register, unregister and timeouts are
					// not blocked while the work runs.
					WorkObject.Result ret = removeWorkElement.getWorkObject().start();
					postWork(ret);
				} else {
					synchronized (this) {
						try {
							if (isThreadRunning && !wakeUpPending) {
								wait();
							}
							wakeUpPending = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Only sets the flag; a waiting worker also needs wakeUpThread before it sees the change.
		 */
		void stopThread() {
			isThreadRunning = false;
		}

		synchronized void wakeUpThread() {
			wakeUpPending = true;
			notify();
		}
	}

	/**
	 * Each queued element is removed together with its timeout and receives -102 on the main
	 * thread.
	 */
	private synchronized void clearList() {
		while (workList.size() != 0) {
			WorkElement workElement = workList.peekFirst();

			if (remove(workElement) == true) {
				handler.removeCallbacks(workElement.getTimeOutRunnable());
				final WorkElement finalWorkElement = workElement;

				handler.post(new Runnable() {
					public void run() {
						finalWorkElement.getWorkObject().done(new WorkObject.Result(-102));

					}
				});
			}
		}
	}

	/**
	 * Matches by reference, unlike the content equality in getWorkElement; returning right after
	 * the removal stops iteration over the modified list.
	 */
	private synchronized WorkElement extractWorkElement(WorkObject workObject) {
		for (WorkElement workElement : workList) {
			if (workElement.workObject == workObject) {
				workList.remove(workElement);
				handler.removeCallbacks(workElement.getTimeOutRunnable());
				return workElement;
			}
		}

		return null;
	}

	/**
	 * Uses WorkObject.equals, so an object built without arguments never matches.
	 */
	private synchronized WorkElement getWorkElement(WorkObject workObject) {
		for (WorkElement workElement : workList) {
			if (workElement.workObject.equals(workObject)) {
				return workElement;
			}
		}

		return null;
	}

	private synchronized WorkElement remove() {
		if (workList == null) {
			return null;
		}

		if (workList.isEmpty() == true) {
			return null;
		}

		return workList.remove(0);
	}

	/* removes the given element from the list and cancels its timeout */
	private synchronized boolean remove(WorkElement workElement) {
		boolean found = workList.remove(workElement);

		if (found == true) {
			handler.removeCallbacks(workElement.getTimeOutRunnable());
		}

		return found;
	}

	/*
	 * 같은 WorkObject 을 이미 등록하고 있는 것이 있는 경우 나중에 들어온 Work 의 결과가 성공인 경우에 기존에 등록되어 있던 Work 에게
	 * 알려주기 위해 사용한다.
	 */
	private synchronized void shareResult(WorkObject workObject, WorkObject.Result result) {
		for(int i = 0; workList != null && workList.size() > i; i++) {
			final WorkElement finalWorkElement = workList.get(i);

			// each work check, no infinite loop
			if (finalWorkElement.getWorkObject().equals(workObject) == true) {
				if (remove(finalWorkElement) == true) {
					handler.post(new Runnable() {
						public void run() {
							finalWorkElement.workObject.done(result);
						}
					});
				}

				// the element was removed, so stay at the same index
				--i;
			}
		}
	}

	/**
	 * The worker starts at once and waits until the first register.
	 */
	public WorkManager() {
		workList = new LinkedList<WorkElement>();
		handler = new Handler(Looper.getMainLooper());
		worker = new Worker();
		worker.start();
	}

	/**
	 * Order matters: the stop flag is set before the queue is cleared so the worker takes no new
	 * work. The join happens outside the lock because the worker's remove() and shareResult need
	 * this monitor.
	 */
	public void destroy() {
		Thread thread;

		synchronized (this) {
			if (workList == null) {
				throw new IllegalStateException("WorkManager already destroyed");
			}

			/* 먼저, Thread의 Death를 유도한다 */
			worker.stopThread();
			/* 더이상 실행을 위한 Work가 없도록 List를 Clear한다 */
			clearList();
			/* currentWorkElement를 가져온다 */
			final WorkElement currentWorkElement = worker.cancelCurrentWork();
			/* 현재 등록된 작업을 완료시킨다. */
			if (currentWorkElement != null) {
				handler.post(new Runnable() {
					public void run() {
						currentWorkElement.getWorkObject().done(new WorkObject.Result(-100));
					}
				});
			}
			
			/* wake the worker thread so it can exit */
			worker.wakeUpThread();

			/* keep the thread reference for join */
			thread = worker;

			/* objects reference 삭제 */
			worker = null;
			workList = null;
		}

		try {
			/* wait for the worker thread to finish */
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the work is queued, -2 when a queued or running equal object exists for
	 * non-duplicatable work, and -1 when the timeout cannot be posted.
	 */
	public synchronized int register(final WorkObject object) {
		if (object == null) {
			throw new IllegalArgumentException("object is null");
		}

		if (workList == null) {
			throw new IllegalStateException("WorkManager destroyed");
		}

		if (object.isDuplicatable() == false) {
			if (getWorkElement(object) != null) {
				return -2;
			}

			WorkElement currentWorkElement = worker.getCurrentWorkElement();

			if (currentWorkElement != null && currentWorkElement.getWorkObject().equals(object) == true) {
				return -2;
			}
		}

		final WorkElement element = new WorkElement(object);
		final long timeOut = object.getTimeOutValue();

		/* Timeout 설정한다 */
		if (timeOut != 0) {
			element.setTimeOutRunnable(new Runnable() {
				public void run() {
					/* List에서 해당되는 Element를 찾아 취소한다. */
					if (remove(element) == true) {
						element.getWorkObject().done(new WorkObject.Result(-4));
					}
					/* TimeOut난 Work이 구동중일 경우 취소한다 */
					else if (worker.cancelWork(element, -4) == 0) {
						element.getWorkObject().done(new WorkObject.Result(-4));
					}
				}
			});

			if (handler.postDelayed(element.getTimeOutRunnable(), timeOut) == false) {
				return -1;
			}
		}

		// Reads the result when run, after postWork has stored it.
		element.setDoneRunnable(new Runnable() {
			public void run() {
				object.done(element.getResult());
			}
		});

		if (workList.add(element) == false) {
			return -1;
		}

		worker.wakeUpThread();
		return 0;
	}

	/**
	 * Queued work is matched by reference and reported with -102, while running work is cancelled
	 * and reported with -100. Returns -1 when neither applies or the cancel fails. The locks are
	 * taken manager first, then worker, as elsewhere, and the worker's synchronized code makes no
	 * call into the manager.
	 */
	public synchronized int unregister(WorkObject object) {
		int retValue = -1;

		if (object == null) {
			throw new IllegalArgumentException("object is null");
		}

		if (workList == null) {
			throw new IllegalStateException("WorkManager destroyed");
		}

		final WorkElement workElement = extractWorkElement(object);

		if (workElement != null) {
			retValue = 0;

			handler.post(new Runnable() {
				public void run() {
					workElement.getWorkObject().done(new WorkObject.Result(-102));
				}
			});
		} else {
			WorkElement currentWorkElement = worker.getCurrentWorkElement();

			if (currentWorkElement != null && currentWorkElement.getWorkObject() == object) {
				retValue = worker.cancelWork(currentWorkElement, -100);
				if (retValue == 0) {
					final WorkElement finalWorkElement = currentWorkElement;
					handler.post(new Runnable() {
						public void run() {
							finalWorkElement.getWorkObject().done(new WorkObject.Result(-100));
						}
					});
				}
			}
		}

		return retValue;
	}
}
