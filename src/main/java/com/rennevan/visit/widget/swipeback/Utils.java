package com.rennevan.visit.widget.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Window helpers for swipe back.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * Makes the activity's window translucent so the activity below shows while this one is
	 * dragged away. Needs no translucent theme; where the platform refuses, nothing changes.
	 */
	public static void convertActivityToTranslucent(Activity activity) {
		try {
			if (Build.VERSION.SDK_INT >= 30) {
				activity.setTranslucent(true);
				return;
			}
			Class<?> listener = null;
			for (Class<?> c : Activity.class.getDeclaredClasses()) {
				if (c.getSimpleName().contains("TranslucentConversionListener")) {
					listener = c;
				}
			}
			if (Build.VERSION.SDK_INT >= 21) {
				Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listener, ActivityOptions.class);
				method.setAccessible(true);
				method.invoke(activity, null, null);
			} else {
				Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listener);
				method.setAccessible(true);
				method.invoke(activity, new Object[] { null });
			}
		} catch (Throwable t) {
			// the window stays opaque: the screen below is not drawn while dragging
		}
	}
}
