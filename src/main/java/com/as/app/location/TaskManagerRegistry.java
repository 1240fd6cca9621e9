/*
 * Holds weak references to registered TaskManagers, so registering one doesn't keep it alive.
 * Entries whose manager was collected are dropped while cancelAll or idle walks the list.
 */
package com.as.app.location;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TaskManagerRegistry {
	
	private static List<WeakReference<TaskManager>> managers = new ArrayList<WeakReference<TaskManager>>();
	
	public static void register (TaskManager manager) {
		synchronized (managers) {
			managers.add(new WeakReference<TaskManager>(manager));
		}
	}
	
	/**
	 * Polls every interval ms on the shared handler. done runs once no live manager has tasks
	 * left, or at the latest on poll number max+1: with max 3 and interval 500, that is after 2000
	 * ms.
	 */
	public static void waitAll (final Context context, final Runnable done, final int max, final int interval) {
		// Shut the managers down but keep them registered, so idle() waits for their running tasks.
		cancelAll(false);

        Handlers.sharedHandler(context).postDelayed(new Runnable() {
			int count;
			
			@Override
			public void run() {
				if (idle() || count++ >= max) {
					done.run();
				} else {
					Handlers.sharedHandler(context).postDelayed(this, interval);
				}
			}
		}, interval);
	}
	
	private static void cancelAll (boolean clear) {
		synchronized (managers) {
			for (int i = 0; i < managers.size(); i++) {
				TaskManager manager = managers.get(i).get();
				if (manager != null) {
					manager.shutdown();
				} else {
					// The i-- keeps the loop on the element that moved into slot i after the
					// removal.
					managers.remove(i--);
				}
			}

			if (clear) managers.clear();
		}
	}
	
	private static boolean idle () {
		synchronized (managers) {
			for (int i = 0; i < managers.size(); i++) {
				TaskManager manager = managers.get(i).get();
				if (manager != null) {
					if (manager.count() > 0)
						return false;
				} else {
					managers.remove(i--);
				}
			}
		}
		
		return true;
	}
	
}
