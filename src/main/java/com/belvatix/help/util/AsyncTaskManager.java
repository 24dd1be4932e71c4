/*
 * Runs background tasks on two fixed thread pools. Data requests become CustomAsyncTask instances
 * bound to a context and handler, and they run on a five-thread pool. Image tasks that callers
 * build themselves run on a fifteen-thread pool. Below Honeycomb the pools are bypassed and
 * AsyncTask's plain execute is used.
 */
package com.belvatix.help.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.belvatix.help.custom.CustomAsyncTask;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AsyncTaskManager {
	private static final ExecutorService DATA_TASK_EXECUTOR = Executors.newFixedThreadPool(5);
	private static final ExecutorService IMG_TASK_EXECUTOR = Executors.newFixedThreadPool(15);
	
	public static void executeAsyncTask(Context context,Handler handler,Object... obj){
		executeAsyncTask(context, handler, DATA_TASK_EXECUTOR, obj);
	}
	
	private static void executeAsyncTask(Context context,Handler handler,Executor executor,Object... obj){
		execute(new CustomAsyncTask(context,handler), executor, obj);
	}
	
	// executeOnExecutor exists from API 11 (Honeycomb) on; older devices fall back to execute,
	// which uses AsyncTask's own scheduling.
	private static void execute(AsyncTask<Object, Integer, Map<String, Object>> customAsyncTask,Executor executor,Object... data){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			customAsyncTask.executeOnExecutor(executor, data);
		else
			customAsyncTask.execute(data);
	}
	
	// Passes no parameters, so the task's doInBackground receives an empty array.
	public static void executeImgAsyncTask(AsyncTask customAsyncTask){
		execute(customAsyncTask, IMG_TASK_EXECUTOR);
	}

	// Only the data pool is shut down. Data tasks started after this are rejected by that pool,
	// while the image pool keeps accepting work.
	public static void shutdown() {
		DATA_TASK_EXECUTOR.shutdown();
	}
}
