/*
 * Runs request tasks on one shared thread pool. execute passes each Runnable to DEFAULT_EXECUTOR,
 * which is SerialExecutor, and SerialExecutor forwards it straight to the static
 * ThreadPoolExecutor. The pool, queue and executors are static, so every caller shares them.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestExecutor {
    private static RequestExecutor instance;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, with 4 processors the pool keeps 9 core threads and may grow to 17. Threads
     * beyond the core start only once the 128-slot queue is full, and they end after 1 second
     * idle.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 4 + 1;


    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Names run RequestWorker #1, #2 and so on, counting across the pool's lifetime.
            return new Thread(r, "RequestWorker #" + counter.getAndIncrement());
        }
    };
    //等待执行的任务队列
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    //线程池
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, WORK_QUEUE, THREAD_FACTORY);
    //把任务转交给线程池的执行器
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();
    //默认异步
    private static volatile Executor DEFAULT_EXECUTOR = SERIAL_EXECUTOR;

    private RequestExecutor() {
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    public void execute(Runnable r) {
        DEFAULT_EXECUTOR.execute(r);
    }

    static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

        private SerialExecutor() {
        }

        /**
         * Synchronized, so submissions pass through one at a time, yet each task goes straight to
         * the pool and may run alongside others.
         */
        public synchronized void execute(final Runnable r) {
            try {

                // Once the pool is shut down, the task is dropped without notice.
                if (!EXECUTOR.isShutdown()) {
                    EXECUTOR.execute(r);
                }
            } catch (Exception e) {
                // When the queue holds 128 tasks and the maximum thread count is reached, the
                // pool's default policy throws RejectedExecutionException; it is caught here, so
                // that task is lost and only a stack trace is printed.
                e.printStackTrace();
            }
        }
    }
}
