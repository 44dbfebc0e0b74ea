package com.almero.app.skypen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part of a run under Robolectric: what the device and its user do around the app.
 * The storage is mounted with room to spare and com.almero.res is installed; each activity the app starts is created
 * and brought to the front as the system would, a finished one hands its result back to the one
 * that asked, the home screen's task is in front while no screen of the app is, and the
 * permissions the app requests are granted as a user taps Allow.
 */
public final class Device {

	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	private static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

	private final List<Screen> mStack = new ArrayList<>();
	private final Set<Object> mAnswered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	public Device() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);	// 200 MB free
		AlmeroRes.install();
		reportTask();
	}

	/** Starts the activity the intent names and runs the app until it settles. */
	public Activity start(Intent intent) throws Exception {
		open(intent, null, -1);
		return run();
	}

	/** Runs posted work, background tasks and started activities until nothing more happens. */
	public Activity run() throws Exception {
		int quiet = 0;
		while (quiet < 20 && !mStack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			quiet = step() ? 0 : quiet + 1;
		}
		return top();
	}

	/** The app's open screens, the first at the base of its task. */
	public List<Activity> screens() {
		List<Activity> screens = new ArrayList<>();
		for (Screen screen : mStack) {
			screens.add(screen.controller.get());
		}
		return screens;
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	private boolean step() throws Exception {
		boolean changed = false;
		for (Screen screen : new ArrayList<>(mStack)) {
			Activity activity = screen.controller.get();
			ShadowActivity shadow = shadowOf(activity);
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			if (request != null && mAnswered.add(request)) {
				String[] asked = request.requestedPermissions;
				int code = request.requestCode;
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
				int[] granted = new int[asked.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				activity.onRequestPermissionsResult(code, asked, granted);
				changed = true;
			}
		}
		// Started activities are queued for the whole app: the screen in front started them.
		ShadowActivity.IntentForResult next;
		while (!mStack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			open(next.intent, mStack.get(mStack.size() - 1), next.requestCode);
			changed = true;
		}
		for (Screen screen : new ArrayList<>(mStack)) {
			if (screen.controller.get().isFinishing()) {
				finish(screen);
				changed = true;
			}
		}
		return changed;
	}

	private void open(Intent intent, Screen caller, int requestCode) throws Exception {
		if (intent.getComponent() == null
				|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return;	// another app's screen: nothing here answers it
		}
		Activity front = top();
		if (front != null && !front.isFinishing()) {
			controllerOf(front).windowFocusChanged(false).pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		Screen screen = new Screen(controller, caller, requestCode);
		mStack.add(screen);
		reportTask();
		controller.setup().windowFocusChanged(true);
		if (front != null && !front.isFinishing()) {
			controllerOf(front).stop();
		}
	}

	private void finish(Screen screen) {
		ShadowActivity shadow = shadowOf(screen.controller.get());
		boolean wasTop = top() == screen.controller.get();
		mStack.remove(screen);
		reportTask();
		screen.controller.pause();
		if (screen.caller != null && mStack.contains(screen.caller) && screen.requestCode >= 0) {
			shadowOf(screen.caller.controller.get()).receiveResult(screen.controller.getIntent(),
					shadow.getResultCode(), shadow.getResultIntent());
		}
		if (wasTop && !mStack.isEmpty()) {
			Screen front = mStack.get(mStack.size() - 1);
			if (!front.controller.get().isFinishing()) {
				front.controller.restart().resume().windowFocusChanged(true);
			}
		}
		screen.controller.stop().destroy();	// after the caller has its result, as on a device
	}

	/**
	 * The task in front as ActivityManager.getRunningTasks reports it: the app's screens, the first
	 * at the base, or the home screen's task when the app has none open.
	 */
	private void reportTask() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = HOME;
		task.numActivities = 1;
		if (!mStack.isEmpty()) {
			task.baseActivity = mStack.get(0).controller.getIntent().getComponent();
			task.topActivity = mStack.get(mStack.size() - 1).controller.getIntent().getComponent();
			task.numActivities = mStack.size();
		}
		tasks.add(task);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (Screen screen : mStack) {
			if (screen.controller.get() == activity) {
				return screen.controller;
			}
		}
		throw new IllegalStateException(activity.toString());
	}
}
