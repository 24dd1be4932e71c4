/*
 * Keeps at most one repeating Timer, held in a static field, which posts empty message 0 to a
 * Handler at once and then every period milliseconds.
 */
package com.belvatix.help.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {
	private static Timer timer;

	/**
	 * 每隔period毫秒向handler发送一个空消息，直到cancel；再次调用会取代前一个任务
	 */
	public static synchronized void execTimerTask(final Handler handler, long period) {
		// Stopping the old Timer first keeps its thread from posting alongside the new one.
		cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, period);
	}

	public static synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
