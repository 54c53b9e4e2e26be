/*
 * Runs Runnable tasks on a limited set of reusable worker threads and queues them when no worker
 * can take them. run gives a task to an idle worker, starts a new thread, or queues the task. Each
 * worker loops: it runs its task, then calls notifyFree to rejoin the idle list and pick up queued
 * work, or calls notifyTimeout after an idle wait. The shared lists and counters are guarded by
 * the pool's monitor, and each worker's pending task is handed over under that worker's own
 * monitor.
 */
package com.ixvivik.qihua.utils;

import java.util.ArrayList;

public class ThreadPool {
    private static final long IDLE_TIMEOUT = 30000L;
    private static final int DEFAULT_WORKER_PRIORITY = 5;
    private static final int DEFAULT_MIN_POOL_SIZE = 0;
    private static final int DEFAULT_MAX_POOL_SIZE = 2;
    private static final int DEFAULT_MAX_THREAD_SIZE = 2;
    /**
     * Idle workers; notifyFree keeps at most maxPoolSize of them here.
     */
    private final ArrayList<ThreadPool.WorkThread> freeWorkers;
    /**
     * Tasks waiting for a worker, taken oldest first.
     */
    private final ArrayList<Runnable> queueWorkers;
    private int nextWorkerId;
    /**
     * Live worker threads: raised when run starts one, lowered when notifyTimeout or notifyFree
     * lets one exit.
     */
    private int workerThreadsCount;
    private int minPoolSize;
    private int maxPoolSize;
    private int maxThreadSize;
    private int workerPriority;

    public ThreadPool() {
        this(DEFAULT_MIN_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, DEFAULT_MAX_THREAD_SIZE, DEFAULT_WORKER_PRIORITY);
    }

    public ThreadPool(final int minPoolSize, final int maxPoolSize, final int maxThreadSize, final int workerPriority) {
        this.minPoolSize = minPoolSize;
        this.maxPoolSize = maxPoolSize;
        this.maxThreadSize = maxThreadSize;
        this.workerPriority = workerPriority;
        this.freeWorkers = new ArrayList();
        this.queueWorkers = new ArrayList();
    }

    /**
     * When canMutlt is true, a new thread starts even if workerThreadsCount has reached
     * maxThreadSize. With the defaults and two busy threads, a third task is queued unless
     * canMutlt is set. A runner already in the queue (by equals) is not added again.
     */
    public synchronized void run(final Runnable runner,boolean canMutlt) {
        if (runner == null) {
            throw new NullPointerException("runner");
        } else {
            ThreadPool.WorkThread worker = null;
            if (!this.freeWorkers.isEmpty()) {
                worker = this.freeWorkers.get(0);
                this.freeWorkers.remove(worker);
            } else if (this.workerThreadsCount < this.maxThreadSize || canMutlt) {
                worker = new ThreadPool.WorkThread(this.nextWorkerId++);
                worker.setPriority(this.workerPriority);
                worker.start();
                ++this.workerThreadsCount;
            } else if (!this.queueWorkers.contains(runner)) {
                this.queueWorkers.add(runner);
            }

            if (worker != null) {
                worker.wakeup(runner);
            }

        }
    }

    /**
     * Called by a worker whose idle wait ended with no task. Returns true, so the thread exits,
     * only when more than minPoolSize workers are idle and the queue is empty. If tasks are queued
     * it takes the oldest directly; otherwise it waits again.
     */
    private synchronized boolean notifyTimeout(final ThreadPool.WorkThread worker) {
        // A task may arrive through wakeup just after the wait returned; returning false makes the
        // worker loop and run it.
        if (worker.runner != null) {
            return false;
        } else {
            if (this.freeWorkers.size() > this.minPoolSize) {
                if (this.queueWorkers.size() == 0) {
                    this.freeWorkers.remove(worker);
                    --this.workerThreadsCount;
                    return true;
                }

                Runnable runner = this.queueWorkers.get(0);
                this.queueWorkers.remove(runner);
                worker.runner = runner;
            }

            return false;
        }
    }

    /**
     * Called after each task. Removing first keeps the worker from being listed twice; if the idle
     * list is already at maxPoolSize, the thread exits instead by returning true.
     */
    private synchronized boolean notifyFree(final ThreadPool.WorkThread worker) {
        this.freeWorkers.remove(worker);
        if (this.freeWorkers.size() < this.maxPoolSize) {
            this.freeWorkers.add(worker);
            // Lets the just-freed worker take the oldest queued task, so queued work resumes
            // without another run call.
            this.dequeeRunners();
            return false;
        } else {
            --this.workerThreadsCount;
            return true;
        }
    }

    private synchronized void dequeeRunners() {
        if (this.freeWorkers.size() > 0 && this.queueWorkers.size() > 0) {
            ThreadPool.WorkThread worker = this.freeWorkers.get(0);
            this.freeWorkers.remove(worker);
            Runnable runner = this.queueWorkers.get(0);
            this.queueWorkers.remove(runner);
            worker.wakeup(runner);
        }

    }

    /**
     * Only idle workers are updated here; busy workers keep their old priority.
     */
    public synchronized void setWorkerPriority(final int priority) {
        this.workerPriority = priority;
        int i = 0;

        for(int count = this.freeWorkers.size(); i < count; ++i) {
            ThreadPool.WorkThread worker = this.freeWorkers.get(i);
            if (worker != null) {
                worker.setPriority(priority);
            }
        }

    }

    public synchronized void removeQueueRunners() {
        this.queueWorkers.clear();
    }

    private class WorkThread extends Thread {
        private Runnable runner;

        public WorkThread(int id) {
        }

        private synchronized void wakeup(final Runnable runner) {
            this.runner = runner;
            this.notify();
        }

        /**
         * Each pass waits up to IDLE_TIMEOUT for a task, then runs it outside the worker's lock.
         */
        public void run() {
            while(true) {
                synchronized(this) {
                    if (this.runner == null) {
                        try {
                            this.wait(IDLE_TIMEOUT);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (this.runner == null) {
                    if (!ThreadPool.this.notifyTimeout(this)) {
                        continue;
                    }

                    return;
                }

                try {
                    try {
                        this.runner.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Cleared first so the next pass waits for a new task rather than rerunning
                    // this one; dequeeRunners inside notifyFree may set it again right away.
                    this.runner = null;
                    if (ThreadPool.this.notifyFree(this)) {
                        return;
                    }

                }
            }
        }
    }
}
