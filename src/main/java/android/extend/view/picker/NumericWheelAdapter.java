/*
 * Supplies a run of consecutive integers to a wheel, computing each item from its position instead
 * of keeping a list.
 */
package android.extend.view.picker;

import android.extend.view.wheel.WheelAdapter;

/**
 * Numbers from minValue to maxValue; position 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {
	
	private final int mMinValue;
	private final int mMaxValue;
	
	public NumericWheelAdapter(int minValue, int maxValue) {
		mMinValue = minValue;
		mMaxValue = maxValue;
	}
	
	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return mMaxValue - mMinValue + 1;
	}
	
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.valueOf(mMinValue + index);
		}
		return null;
	}
	
	@Override
	public int getMaximumLength() {
		// The longer end as text decides the width, so 1 to 100 gives 3.
		return Math.max(String.valueOf(mMinValue).length(), String.valueOf(mMaxValue).length());
	}
}
