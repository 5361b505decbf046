/*
 * Base for unlock strategies. Each subclass implements unlock() and reports an UnlockResult
 * holding one of the integer codes below plus an optional message.
 */
package com.evtetec.smarthome.unlock;

/**
 * 开锁执行者
 */
public abstract class UnlockHandle {
	
	
	private static final String TAG = "UnlockHandle";
	
	/**
	 * 1 means success, 0 a generic error, and negative values specific failure reasons.
	 */
	public static final int UNLOCK_SUCCESS = 1;
	public static final int UNLOCK_ERROR = 0;
	public static final int UNLOCK_WIFI_UNMATCH = -1;
	public static final int UNLOCK_ADD_WIFI_ERROR = -2;
	public static final int UNLOCK_NOT_NETWORK = -3;
	public static final int UNLOCK_BY_LAN = -4;
	public static final int UNLOCK_ERROR_AUTHORITY = -6;
	public static final int UNLOCK_INTERRUPT = -10;
	public static final int UNLOCK_TO_LOGIN = -11;
	public static final int UNLOCK_UNMATCH_JZG_WIFI = -12;
	public static final int UNLOCK_NO_GATE = -13;
	
	/**
	 * Shared instances. UnlockResult fields are public and mutable, so changing these would affect
	 * every holder.
	 */
	public static final UnlockResult RESULT_SUCCESS= UnlockResult.create(UNLOCK_SUCCESS);
	public static final UnlockResult RESULT_FAIL= UnlockResult.create(UNLOCK_ERROR);


	public static interface OnUnlockListener {
		public void onResult(UnlockResult result);
	}

	public static final class UnlockResult {
		public int result;

		public String message;

		private UnlockResult(int result, String message) {
			super();
			this.result = result;
			this.message = message;
		}

		public static UnlockResult create(int result) {
			// An empty string rather than null is stored, so readers can use message without a
			// null check.
			return new UnlockResult(result, "");
		}

		public static UnlockResult create(int result, String message) {
			return new UnlockResult(result, message);
		}

	}

	public abstract UnlockResult unlock();

	
	
}
