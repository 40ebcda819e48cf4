package com.talnoria.jpzkxlim.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created singleton holding one fixed pool of 100 threads.
 */
public class ThreadTool {

    private static final int MAX_Print_THREADS = 100;
    private static final Object LOCK_OBJ = new Object();
    private static ThreadTool instance = null;
    private ExecutorService threadPool;

    /**
     * 使用单例模式创建全局对象
     */
    private ThreadTool() {
    }

    /**
     * 获取ThreadTool类唯一实例对象
     */
    public static ThreadTool I(){
        synchronized (LOCK_OBJ) {
            if (instance == null) {
                instance = new ThreadTool();
            }
        }
        return instance;
    }

    public synchronized void init() {
        if (threadPool == null) {
            //根据最大线程池上限定义线程池
            this.threadPool = Executors.newFixedThreadPool(MAX_Print_THREADS);
        }
    }

    public synchronized void release() {
        if (threadPool != null) {
            threadPool.shutdownNow();
        }
        // After release, the next executeSafe or poll builds a fresh pool.
        threadPool = null;
    }

    public synchronized ExecutorService poll() {
        if(threadPool == null){
            threadPool = Executors.newFixedThreadPool(MAX_Print_THREADS);
        }
        return threadPool;
    }

    /**
     * Always returns true; any failure surfaces as an exception from execute.
     */
    public synchronized boolean executeSafe(Runnable r) {
        init();
        threadPool.execute(r);
        return true;
    }
}
