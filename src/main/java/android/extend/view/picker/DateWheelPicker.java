/*
 * Provides a horizontal row of numeric WheelViews for picking a date and time, held as one
 * DateMeta value. init builds six wheels in the order year, month, day, hour, minute, second. Each
 * wheel reports to this class through OnWheelScrollListener: when a scroll finishes, the wheel's
 * position is mapped back into DateMeta, and the day wheel is rebuilt when the year or month
 * changes. getTime turns DateMeta into epoch milliseconds through Calendar, and the listener
 * receives that value when a scroll starts and when it finishes.
 */
package android.extend.view.picker;

import android.content.Context;
import android.extend.view.wheel.OnWheelScrollListener;
import android.extend.view.wheel.WheelView;
import android.framework.E;
import android.framework.R;
import android.framework.Shape;
import android.math.Maths;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateWheelPicker extends LinearLayout implements OnWheelScrollListener {

	/**
	 * Holds the current selection, with a 0-based month as in Calendar.MONTH and a 1-based day. It
	 * is created lazily by obtainDateMeta.
	 */
	private DateMeta mDateMeta;
	/**
	 * The year wheel's position is year minus mStartYear.
	 */
	private int mStartYear;
	private int mEndYear;
	private int mTextSize;
	private boolean mIsShowDatePicker;
	private boolean mIsShowTimerPicker;
	private boolean mIsShowSecondPicker;
	/**
	 * Zero means no background, and createWheelView skips it.
	 */
	private int mBackgroudResId;

	private WheelView mWVYear;
	private WheelView mWVMonth;
	private WheelView mWVDay;
	private WheelView mWVHours;
	private WheelView mWVMinute;
	private WheelView mWVSecond;
	private OnDateChangedListener mDateChangedListener;

	public DateWheelPicker(Context context) {
		super(context);
		this.init();
	}

	public DateWheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public void setPickerVisibility(boolean isShowDatePicker, boolean isShowTimerPicker, boolean isShowSecondPicker) {
		mIsShowDatePicker = isShowDatePicker;
		mIsShowTimerPicker = isShowTimerPicker;
		mIsShowSecondPicker = isShowSecondPicker;
		this.setPickerVisibility();
	}

	/**
	 * A negative size is derived from the screen height using integer division first. For example,
	 * a height of 1920 gives 1920 / 100 = 19, so 57 with the time picker shown and 76 without it.
	 */
	public void setTextSize(int textSize) {
		if (textSize < 0) {
			textSize = Shape.getShape().height;
			if (mIsShowTimerPicker) {
				textSize = (textSize / 100) * 3;
			} else {
				textSize = (textSize / 100) * 4;
			}
		}
		mTextSize = textSize;
		this.setWheelTextView();
	}

	public void setOnDateChangedListener(OnDateChangedListener dateChangedListener) {
		mDateChangedListener = dateChangedListener;
	}

	/**
	 * The id is kept so that wheels created later, such as a rebuilt year wheel, also get it.
	 */
	public void setWheelViewBackgroundResource(int resid) {
		mBackgroudResId = resid;
		int childCount = this.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = this.getChildAt(i);
				if (view != null && view instanceof WheelView) {
					((WheelView) view).setBackgroundResource(mBackgroudResId);
				}
			}
		}
	}

	private void setWheelTextView() {
		int childCount = this.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View view = this.getChildAt(i);
				if (view != null && view instanceof WheelView) {
					((WheelView) view).setTextSize(mTextSize);
				}
			}
		}
	}

	public int getStartYear() {
		return mStartYear;
	}

	/**
	 * Rebuilds the year wheel at child index 0 so it stays leftmost. The wheel is selected at
	 * mDateMeta.year - mStartYear. The day wheel gets a fresh adapter, but its selection is not
	 * changed.
	 */
	public void setStartYear(int startYear) {
		this.obtainDateMeta();
		mStartYear = startYear;
		if (mWVYear != null && this.indexOfChild(mWVYear) >= 0) {
			this.removeViewInLayout(mWVYear);
		}
		mWVYear = this.createWheelView(0, E.getString(R.string.label_year), mDateMeta.year - mStartYear, mStartYear, mEndYear);
		mWVYear.addScrollingListener(DateWheelPicker.this);
		mWVYear.setVisibility(mIsShowDatePicker ? View.VISIBLE : View.GONE);
		if (mWVDay != null) {
			mWVDay.setAdapter(new NumericWheelAdapter(1, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month)));
		}
	}

	public int getEndYear() {
		return mEndYear;
	}

	/**
	 * Same rebuild as setStartYear, now with the new upper bound.
	 */
	public void setEndYear(int endYear) {
		this.obtainDateMeta();
		mEndYear = endYear;
		if (mWVYear != null && this.indexOfChild(mWVYear) >= 0) {
			this.removeViewInLayout(mWVYear);
		}
		mWVYear = this.createWheelView(0, E.getString(R.string.label_year), mDateMeta.year - mStartYear, mStartYear, mEndYear);
		mWVYear.addScrollingListener(DateWheelPicker.this);
		mWVYear.setVisibility(mIsShowDatePicker ? View.VISIBLE : View.GONE);
		if (mWVDay != null) {
			mWVDay.setAdapter(new NumericWheelAdapter(1, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month)));
		}
	}

	/**
	 * Decomposes the time in the default time zone, passing a 0-based month.
	 */
	public void setDate(long date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		this.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	/**
	 * The day adapter is rebuilt before selecting day - 1 so that the position exists in the new
	 * month. For example, day 15 selects position 14.
	 */
	public void setDate(int year, int month, int day, int hour, int minute, int second) {
		this.obtainDateMeta();
		mDateMeta.year = year;
		mDateMeta.month = month;
		mDateMeta.day = day;
		mDateMeta.hour = hour;
		mDateMeta.minute = minute;
		mDateMeta.second = second;
		if (mWVYear != null) {
			mWVYear.setSelection(mDateMeta.year - mStartYear);
		}
		if (mWVMonth != null) {
			mWVMonth.setSelection(mDateMeta.month);
		}
		if (mWVDay != null) {
			mWVDay.setAdapter(new NumericWheelAdapter(1, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month)));
			mWVDay.setSelection(mDateMeta.day - 1);
		}
		if (mWVHours != null) {
			mWVHours.setSelection(mDateMeta.hour);
		}
		if (mWVMinute != null) {
			mWVMinute.setSelection(mDateMeta.minute);
		}
		if (mWVSecond != null) {
			mWVSecond.setSelection(mDateMeta.second);
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		if (mDateChangedListener != null) {
			mDateChangedListener.onDateChanged(DateWheelPicker.this.getTime());
		}
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		if (wheel != null) {
			this.obtainDateMeta();
			int value = wheel.getSelectedItemPosition();
			if (wheel == mWVYear) {
				mDateMeta.year = mStartYear + value;
				mDateMeta.day = Math.min(mDateMeta.day, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month));
				if (mWVDay != null) {
					mWVDay.setAdapter(new NumericWheelAdapter(1, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month)));
				}
			} else if (wheel == mWVMonth) {
				mDateMeta.month = value;
				mDateMeta.day = Math.min(mDateMeta.day, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month));
				if (mWVDay != null) {
					mWVDay.setAdapter(new NumericWheelAdapter(1, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month)));
				}
			} else if (wheel == mWVDay) {
				mDateMeta.day = value + 1;
			} else if (wheel == mWVHours) {
				mDateMeta.hour = value;
			} else if (wheel == mWVMinute) {
				mDateMeta.minute = value;
			} else if (wheel == mWVSecond) {
				mDateMeta.second = value;
			}
		}
		// Runs on every finish, even when wheel is null or is not one of the six wheels.
		if (mDateChangedListener != null) {
			mDateChangedListener.onScrolled(DateWheelPicker.this.getTime());
		}
	}

	/**
	 * The seconds wheel follows only its own flag, so it can be visible while hours and minutes
	 * are hidden.
	 */
	private void setPickerVisibility() {
		int visibility = mIsShowDatePicker ? View.VISIBLE : View.GONE;
		if (mWVYear != null) {
			mWVYear.setVisibility(visibility);
		}
		if (mWVMonth != null) {
			mWVMonth.setVisibility(visibility);
		}
		if (mWVDay != null) {
			mWVDay.setVisibility(visibility);
		}

		visibility = mIsShowTimerPicker ? View.VISIBLE : View.GONE;
		if (mWVHours != null) {
			mWVHours.setVisibility(visibility);
		}
		if (mWVMinute != null) {
			mWVMinute.setVisibility(visibility);
		}
		if (mWVSecond != null) {
			mWVSecond.setVisibility(mIsShowSecondPicker ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns the current time when no DateMeta exists yet. Otherwise Calendar.set receives the
	 * 0-based month that DateMeta stores.
	 */
	public long getTime() {
		long time = System.currentTimeMillis();
		if (mDateMeta != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(mDateMeta.year, mDateMeta.month, mDateMeta.day, mDateMeta.hour, mDateMeta.minute, mDateMeta.second);
			time = calendar.getTimeInMillis();
		}
		return time;
	}

	public Date getDate() {
		return new Date(this.getTime());
	}

	@Override
	public String toString() {
		return this.toString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * A null format falls back to the yyyy-MM-dd HH:mm:ss pattern used by toString().
	 */
	public String toString(DateFormat dateFormat) {
		String strDate = null;
		if (dateFormat != null) {
			strDate = dateFormat.format(new Date(this.getTime()));
		} else {
			strDate = this.toString();
		}
		return strDate;
	}

	/**
	 * mIsShowTimerPicker is still false here, so getTextSize uses the factor 4 and
	 * setPickerVisibility hides the hour, minute and second wheels. The creation order fixes the
	 * child order. With the current year Y, the year range is Y - 10 to Y + 10 and the year wheel
	 * starts at position 10.
	 */
	private void init() {
		this.obtainDateMeta();
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		mStartYear = currentYear - 10;
		mEndYear = currentYear + 10;
		mTextSize = this.getTextSize();
		mIsShowDatePicker = true;
		mWVYear = this.createWheelView(E.getString(R.string.label_year), mDateMeta.year - mStartYear, mStartYear, mEndYear);
		mWVYear.addScrollingListener(this);
		// The wheel shows 1 to 12 while its position equals the 0-based month, so position 0 shows
		// 1. onScrollingFinished stores the position directly.
		mWVMonth = this.createWheelView(E.getString(R.string.label_month), mDateMeta.month, 1, 12);
		mWVMonth.addScrollingListener(this);
		mWVDay = this.createWheelView(E.getString(R.string.label_dqy), mDateMeta.day - 1, 1, Maths.getDayInMonth(mDateMeta.year, mDateMeta.month));
		mWVDay.addScrollingListener(this);
		mWVHours = this.createWheelView(E.getString(R.string.label_hour), mDateMeta.hour, 0, 23);
		mWVHours.addScrollingListener(this);
		mWVMinute = this.createWheelView(E.getString(R.string.label_minute), mDateMeta.minute, 0, 59);
		mWVMinute.addScrollingListener(this);
		mWVSecond = this.createWheelView(E.getString(R.string.label_second), mDateMeta.second, 0, 59);
		mWVSecond.addScrollingListener(this);
		this.setPickerVisibility();
	}

	private WheelView createWheelView(String label, int currentItem, int minValue, int maxValue) {
		return createWheelView(-1, label, currentItem, minValue, maxValue);
	}

	/**
	 * An index of -1 appends the wheel. A weight of 1 makes all wheels share the row width
	 * equally, and cyclic wheels wrap from the last value to the first.
	 */
	private WheelView createWheelView(int index, String label, int currentItem, int minValue, int maxValue) {
		WheelView wheelView = new WheelView(this.getContext());
		wheelView.setAdapter(new NumericWheelAdapter(minValue, maxValue));
		wheelView.setCyclic(true);
		wheelView.setLabel(label);
		wheelView.setSelection(currentItem);
		wheelView.setTextSize(mTextSize);
		if (mBackgroudResId != 0) {
			wheelView.setBackgroundResource(mBackgroudResId);
		}
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		this.addView(wheelView, index, params);
		return wheelView;
	}

	/**
	 * Seconds are not read from the calendar, so they stay 0 until setDate or the seconds wheel
	 * changes them.
	 */
	private DateMeta obtainDateMeta() {
		if (mDateMeta == null) {
			mDateMeta = new DateMeta();
			Calendar calendar = Calendar.getInstance();
			mDateMeta.year = calendar.get(Calendar.YEAR);
			mDateMeta.month = calendar.get(Calendar.MONTH);
			mDateMeta.day = calendar.get(Calendar.DAY_OF_MONTH);
			mDateMeta.hour = calendar.get(Calendar.HOUR_OF_DAY);
			mDateMeta.minute = calendar.get(Calendar.MINUTE);
		}
		return mDateMeta;
	}

	/**
	 * Uses the same height-based formula as a negative size in setTextSize.
	 */
	private int getTextSize() {
		int textSize = Maths.dipInt(16);
		textSize = Shape.getShape().height;
		if (mIsShowTimerPicker) {
			textSize = (textSize / 100) * 3;
		} else {
			textSize = (textSize / 100) * 4;
		}
		return textSize;
	}

	/**
	 * onDateChanged fires when a scroll starts, and onScrolled fires when it finishes. Both
	 * receive getTime() in epoch milliseconds.
	 */
	public interface OnDateChangedListener {

		void onDateChanged(long date);

		void onScrolled(long date);
	}

	private class DateMeta {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
	}

}
