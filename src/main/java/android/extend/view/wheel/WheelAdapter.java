/*
 * WheelView reads item count, text and maximum length through this interface to draw and measure
 * itself.
 */
package android.extend.view.wheel;

/**
 * 滚轮数据源
 */
public interface WheelAdapter {
	
	int getItemsCount();
	
	/**
	 * 指定位置的文字，越界时返回null
	 */
	String getItem(int index);
	
	/**
	 * 最长文字的长度，用于计算滚轮宽度
	 */
	int getMaximumLength();
}
