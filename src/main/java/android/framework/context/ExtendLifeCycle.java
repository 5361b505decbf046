package android.framework.context;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Lifecycle hooks beyond Activity's own; both prepare steps may throw checked exceptions.
 */
public interface ExtendLifeCycle {
	/**
	 * @param savedInstanceState   Activity's onSaveInstanceState
	 * @param isArrivedInitialLaunchState whether current state is the initial status
	 * @throws Exception
	 */
	void onPrepareData(@NonNull Bundle savedInstanceState, boolean isArrivedInitialLaunchState) throws Exception;
	void onPrepareView() throws Exception;
	boolean isDestroyed();
}
