/*
 * Keeps, per activity class name, an ordered stack of live FunctionFragment instances so the most
 * recently pushed one can be looked up. Holders are created only by registerFunctionHolder and are
 * stored in a static map. The static pushFunction and popFunction route a fragment to the holder
 * under its key and do nothing when no holder is registered there. Removing a fragment fires the
 * holder's listener, if one is set.
 */
package android.extend.function;

import android.assist.Assert;
import android.support.v4.util.ArrayMap;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 插件管理器，用于管理系列的插件
 */
public final class FunctionHolder {
	private static final String TAG = "FunctionHolder";
	
	public static ArrayMap<String, FunctionHolder> sFunctionHoldMap;
	
	/**
	 * Each call makes a new holder and stores it under activityPath, replacing any holder already
	 * registered there. The map is created on first use.
	 */
	public static FunctionHolder registerFunctionHolder(String activityPath) {
		FunctionHolder functionVector = new FunctionHolder();
		if(sFunctionHoldMap == null) {
			sFunctionHoldMap = new ArrayMap<String, FunctionHolder>();
		}
		sFunctionHoldMap.put(activityPath, functionVector);
		return functionVector;
	}
	
	public static void pushFunction(String activityPath, FunctionFragment plagin) {
		FunctionHolder functionVector;
		if(sFunctionHoldMap != null) {
			functionVector = sFunctionHoldMap.get(activityPath);
			if(functionVector != null) {
				functionVector.pushFunction(plagin);
			}
		}
	}
	
	public static void popFunction(String activityPath, FunctionFragment plagin) {
		FunctionHolder functionVector;
		if(sFunctionHoldMap != null) {
			functionVector = sFunctionHoldMap.get(activityPath);
			if(functionVector != null) {
				functionVector.popFunction(plagin);
			}
		}
	}
	
	/**
	 * Empties every registered holder but keeps the map entries and their listeners, so later
	 * pushes still find their holders.
	 */
	public static void clearAll() {
		if(Assert.notEmpty(sFunctionHoldMap)) {
			Set<Map.Entry<String, FunctionHolder>> entrySet = sFunctionHoldMap.entrySet();
			FunctionHolder functionVector;
			for(Map.Entry<String, FunctionHolder> entry : entrySet) {
				if(entry != null) {
					functionVector = entry.getValue();
					if(functionVector != null) {
						functionVector.clear();
					}
				}
			}
		}
	}
	
	private OnFunctionStateListener mFunctionStateListener;
	private Vector<FunctionFragment> mFunctionVector = new Vector<FunctionFragment>();
	
	private FunctionHolder() {
		
	}
	
	public void setOnFunctionStateListener(OnFunctionStateListener listener) {
		mFunctionStateListener = listener;
	}
	
	public void pushFunction(FunctionFragment plagin) {
		if(plagin != null && mFunctionVector != null) {
			// Removing before appending keeps each fragment at most once and moves a re-pushed one
			// to the end: pushing A onto [A, B] gives [B, A].
			if(!mFunctionVector.isEmpty()) {
				mFunctionVector.remove(plagin);
			}
			mFunctionVector.add(plagin);
		}
	}
	
	public void popFunction(FunctionFragment plagin) {
		// The listener fires only when the fragment was actually in the stack, so popping an
		// unknown fragment is silent.
		if(notEmpty() && mFunctionVector.remove(plagin)) {
			if(mFunctionStateListener != null) {
				mFunctionStateListener.onFunctionDestry(plagin);
			}
		}
	}
	
	/**
	 * Returns the most recently pushed fragment, or null when the stack is empty.
	 */
	public FunctionFragment getLastFunctionFragment() {
		FunctionFragment fragment = null;
		if(notEmpty()) {
			fragment = mFunctionVector.lastElement();
		}
		return fragment;
	}
	
	public void clear() {
		if(notEmpty()) {
			mFunctionVector.clear();
		}
	}
	
	public boolean notEmpty() {
		return Assert.notEmpty(mFunctionVector);
	}
	
	public static interface OnFunctionStateListener {
		public void onFunctionDestry(FunctionFragment plagin);
	}
}
