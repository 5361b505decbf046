package android.assist;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理: one shared pool, named pools and one-off named threads.
 */
public final class ThreadPoolManager {

    private static final String POOL_NAME = "__THREAD_POOL_MANAGER";

    /** Core threads stay alive; more are started while every thread is busy, idle ones end after 60s */
    private static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private static volatile ThreadPoolManager sInstance;

    private final ThreadPoolExecutor mExecutor;

    private ThreadPoolManager() {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new PoolThreadFactory(POOL_NAME));
    }

    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return mExecutor.submit(task);
    }

    /**
     * 创建一个独立的线程池: its threads are named after poolName and started as tasks need them, so
     * a task may wait on another one submitted to the same pool.
     */
    public ExecutorService create(String poolName) {
        return Executors.newCachedThreadPool(new PoolThreadFactory(poolName));
    }

    /**
     * 启动单个命名线程
     */
    public static void startSingleThread(Runnable task, String threadName) {
        Thread thread = new Thread(task, threadName);
        thread.start();
    }

    /**
     * Names the threads "poolName-n".
     */
    public static class PoolThreadFactory implements ThreadFactory {
        private final AtomicInteger mThreadNumber = new AtomicInteger(1);
        private final String mNamePrefix;

        public PoolThreadFactory(String namePrefix) {
            mNamePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, mNamePrefix + "-" + mThreadNumber.getAndIncrement());
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }

}
