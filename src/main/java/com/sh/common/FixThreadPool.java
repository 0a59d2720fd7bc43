/*
 * Lazily creates one shared fixed-size thread pool and runs tasks on it. Both methods lock the
 * singleton, so the first init call fixes the thread count, and execute falls back to three
 * threads if init never ran.
 */
package com.sh.common;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FixThreadPool {
    private static final FixThreadPool instance = new FixThreadPool();
    private ThreadPoolExecutor threadPoolExecutor;


    public static FixThreadPool getInstance() {
        return instance;
    }

    public synchronized void execute(Runnable command){
        if(threadPoolExecutor == null)
            init(3);
        threadPoolExecutor.execute(command);
    }

    public synchronized void init(int threadCount){
        if(threadPoolExecutor == null){
            // Core and maximum sizes are equal and the deque is unbounded, so extra tasks wait in
            // the queue instead of being rejected.
            threadPoolExecutor = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
        }
    }
}
