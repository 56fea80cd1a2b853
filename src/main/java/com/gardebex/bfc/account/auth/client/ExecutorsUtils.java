/*
 * Runs submitted tasks on one shared pool of ten threads; extra tasks wait in a queue until a
 * thread is free.
 */
package com.gardebex.bfc.account.auth.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorsUtils {
    private static ExecutorService executor = Executors.newFixedThreadPool(10);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
