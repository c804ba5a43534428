/*
 * Runs background tasks on one shared pool of five threads; further tasks wait in the fixed pool's
 * queue.
 */
package com.ixtalor.sdgjpd.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：网络请求等后台任务都放到这里执行
 */
public class ThreadPoolUtils {
	private static final int POOL_SIZE = 5;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(POOL_SIZE);

	public static void execute(Runnable runnable) {
		threadPool.execute(runnable);
	}
}
