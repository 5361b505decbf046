/*
 * Static helpers let a child activity drive the AbstractActivityGroup that hosts it. Each method
 * looks up the activity's parent and forwards navigation, finish, back, clear and peek calls to it
 * only when that parent is an AbstractActivityGroup. Outside a group most methods do nothing and
 * canGoBack answers true. showContentView falls back to starting the target as an ordinary
 * activity through createIntent. destroyActivity works on a LocalActivityManager directly and also
 * prunes the manager's private bookkeeping through reflection.
 */
package android.framework.context;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.log.Log;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public final class ActivityGroupHelper {

	private static final String TAG = "ActivityGroupHelper";

	/**
	 * Forward to activity-{@link AbstractActivityGroup#setContainerView}. 
	 * @param preActivity
	 * @param destActivityClazz
	 * @param flag
	 */
	public static void showContentView(Activity preActivity, Class<? extends Activity> destActivityClazz, int flag) {
		// Passes no extras and discards the id that the four-argument form returns.
		showContentView(preActivity, destActivityClazz, null, flag);
	}

	/**
	 * Forward to activity-{@link AbstractActivityGroup#setContainerView}. 
	 * @param preActivity
	 * @param destActivityClazz
	 * @param bundle
	 * @param flag
	 * @return
	 */
	public static String showContentView(Activity preActivity, Class<? extends Activity> destActivityClazz, Bundle bundle, int flag) {
		// Stays null unless a hosting group handles the switch, so callers get null both for a
		// null preActivity and for the plain startActivity path.
		String act = null;

		if (preActivity != null) {
			final Activity parent = preActivity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				// The group receives null as its first argument, and the string it returns becomes
				// this method's result.
				act = ((AbstractActivityGroup) parent).setContainerView(null, destActivityClazz, bundle, flag);
			} else {
				// When no group hosts the activity, the target is launched normally, with the
				// bundle as extras and the single-top flag set.
				preActivity.startActivity(createIntent(preActivity, destActivityClazz, bundle));
			}
		}

		return act;
	}

	/**
	 * Get tab height for activity group. 
	 * @param activity
	 * @return
	 */
	public static int getTabHeight(Activity activity) {
		// Returns a fixed value; the activity argument is not consulted.
		return 120;
	}

	/**
	 * Finish activity-{@link Activity}
	 * @param activity
	 */
	public static void finish(Activity activity) {
		if (activity != null) {
			// This is the fully qualified class name, so a subclass Foo in package a.b yields
			// "a.b.Foo".
			final String act = activity.getClass().getName();
			final Activity parent = activity.getParent();
			// This only records the name in the group's mNeedToFinish; nothing is finished by this
			// call itself.
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).mNeedToFinish = act;
			}
		}
	}

	/**
	 * Finish activity-{@link Activity}
	 * @param activity
	 * @param who
	 */
	public static void finish(Activity activity, String who) {
		// A null or empty who leaves the group's pending name as it was, whereas the one-argument
		// form writes the caller's class name.
		if (!TextUtils.isEmpty(who) && activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).mNeedToFinish = who;
			}
		}
	}

	/**
	 * Finish activity-{@link Activity}
	 * @param activity
	 * @param resultCode
	 */
	public static void finish(Activity activity, int resultCode) {
		// Unlike the other finish overloads, this one calls the group's finish right away and
		// passes the result code.
		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).finish(resultCode);
			}
		}
	}

	/**
	 * Does nothing when the activity is null or not hosted by an AbstractActivityGroup.
	 */
	public static void goBack(Activity activity) {
		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).goBack();
			}
		}
	}

	/**
	 * Same as goBack(Activity), but passes the result code on to the group's goBack.
	 */
	public static void goBack(Activity activity, int resultCode) {
		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).goBack(resultCode);
			}
		}
	}

	public static boolean canGoBack(Activity activity) {
		// Defaults to true, so a null activity or one outside any group is reported as able to go
		// back.
		boolean goback = true;

		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				goback = ((AbstractActivityGroup) parent).canGoBack();
			}
		}

		return goback;
	}

	/**
	 * Uses the same true fallback as canGoBack(Activity) and passes the result code to the group's
	 * check.
	 */
	public static boolean canGoBack(Activity activity, int resultCode) {
		boolean goback = true;

		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				goback = ((AbstractActivityGroup) parent).canGoBack(resultCode);
			}
		}

		return goback;
	}

	/**
	 * Forwarded to the group only; a standalone activity is left untouched.
	 */
	public static void clear(Activity activity) {
		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).clear();
			}
		}
	}

	/**
	 * Forwarded to the group's peek only; a standalone activity is left untouched.
	 */
	public static void peek(Activity activity) {
		if (activity != null) {
			final Activity parent = activity.getParent();
			if (parent != null && parent instanceof AbstractActivityGroup) {
				((AbstractActivityGroup) parent).peek();
			}
		}
	}

	/**
	 * Destory activity whose id is spcified. 
	 * @param mgr - Activity manager.
	 * @param id - Activity ID.
	 * @param finish - finish activity or not. 
	 * @return successfull, true, otherwise false.
	 */
	public static boolean destroyActivity(LocalActivityManager mgr, String id, boolean finish) {
		// Becomes true whenever mgr is non-null and id is non-empty, even if the destroy call or
		// the reflective cleanup below threw, because both failures are only logged.
		boolean successed = false;

		if (mgr != null && !TextUtils.isEmpty(id)) {
			try {
				// The manager's own teardown runs first; with finish set to true the activity is
				// finished as well as destroyed.
				mgr.destroyActivity(id, finish);
			} catch (Throwable tr) {
				Log.v(TAG, tr);
			}

			// Drops the id from the manager's private mActivities map and mActivityArray list; a
			// missing field or an access failure skips the rest of this block.
			try {
				/* Remove from mActivities. */
				Field mActivitiesField = LocalActivityManager.class.getDeclaredField("mActivities");
				if (mActivitiesField != null) {
					mActivitiesField.setAccessible(true);

					@SuppressWarnings("unchecked")
					final Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField.get(mgr);
					if (mActivities != null) {
						mActivities.remove(id);
					}
				}

				/* Remove from mActivityArray. */
				Field mActivityArrayField = LocalActivityManager.class.getDeclaredField("mActivityArray");
				if (mActivityArrayField != null) {
					mActivityArrayField.setAccessible(true);

					@SuppressWarnings("unchecked")
					final ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField.get(mgr);
					if (mActivityArray != null) {
						// Matches records by their private id field; a record without such a field
						// throws, which ends the scan through the catch below.
						for (Object record : mActivityArray) {
							Field idField = record.getClass().getDeclaredField("id");
							if (idField != null) {
								idField.setAccessible(true);

								String idStr = (String) idField.get(record);
								if (id.equals(idStr)) {
									mActivityArray.remove(record);
									// Stopping right after remove avoids the
									// ConcurrentModificationException that the for-each iterator
									// would throw on its next step.
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}

			successed = true;
		}

		return successed;
	}

	/**
	 * Create {@link Intent} by specifed species activity. 
	 * @param preActivity
	 * @param destActivityClazz
	 * @param bundle
	 * @return
	 */
	protected static Intent createIntent(Activity preActivity, Class<? extends Activity> destActivityClazz, Bundle bundle) {
		Intent intent = null;
		// Returns null when either argument is null; a null bundle simply adds no extras.
		if (preActivity != null && destActivityClazz != null) {
			// With single-top set, an instance already at the top of the task receives the intent
			// instead of a new one being created.
			intent = new Intent(preActivity, destActivityClazz).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
		}

		return intent;
	}

}
