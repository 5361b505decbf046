/*
 * Dispatches pulled results on this Handler's thread: a MSG_PULLED message carries a result holder
 * in obj, and handleMessage routes it to the holder's OnPullListener as onPulled or onError, then
 * hides the waiting view. The per-instance state is the optional waiting view, the hide-after-pull
 * flag and a lazily created thread pool, and destory tears the last two down. The static helpers
 * check cache file age, cancel futures, destroy Pullover fields found by reflection and write text
 * files in the background. One static PulledFilter is shared by every instance.
 */
package android.framework.pullover;

import android.app.Activity;
import android.assist.Assert;
import android.assist.ThreadPoolManager;
import android.content.Context;
import android.extend.view.module.BitmapUtils;
import android.extend.view.module.Console;
import android.extend.wait.WaitUtils;
import android.extend.wait.Waitting;
import android.framework.entity.PullEntity;
import android.log.Log;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 提供:异步拉取数据接口 <br>
 */
public abstract class Pullover extends Handler {

	private static final String TAG = "Pullover";

	/**
	 * MSG_PULLED expects a result holder in obj, while MSG_DESTORY dismisses the waiting view and
	 * drops it.
	 */
	public static final int MSG_PULLED = 0x05000; // 异步拉取
	public static final int MSG_DESTORY = 0x05001; // 销毁

	/**
	 * Thread name passed to the factory for threads made by obtainExecutor.
	 */
	private static final String PULL_POOL_NAME = "__PULL";

	/**
	 * 监听返回接口 <br>
	 * Listener for returned data.<br>
	 */
	public static interface OnPullListener<E> {

		/**
		 * position and url are copied from the holder; Enta starts position at -1.
		 */
		public abstract void onPulled(int position, E resultData, String url);

		/**
		 * When no result object exists, errorCode is -999 and message is empty.
		 */
		public abstract void onError(int errorCode, String message);
	}

	/**
	 * 过滤器 <br>
	 * Filtrator for returned data.
	 */
	public static interface PulledFilter {
		boolean accept(PullEntity pullEntity);
	}

	/**
	 * Registering again replaces the filter, and it is consulted only for failed DataEnta results.
	 */
	protected static PulledFilter sPulledFilter;

	public static void registerPulledFilter(PulledFilter pulledFilter) {
		sPulledFilter = pulledFilter;
	}

	/** 此路径对应文件是否过期. */
	public static boolean isOverdue(String absPath, long overtime) {
		// Starts true, so a null or empty path, or a missing file, counts as overdue.
		boolean overdued = true;

		if (!TextUtils.isEmpty(absPath)) {
			File cacheFile = new File(absPath);
			// A negative overtime means the file never expires. With overtime 60000, a file
			// modified 30000 ms ago is fresh, while one modified 60000 ms ago or more is overdue.
			if (cacheFile.exists()
					&& (overtime < 0 || System.currentTimeMillis()
							- cacheFile.lastModified() < overtime)) {
				overdued = false;
			}
		}

		return overdued;
	}

	public static void cancel(Future<?> future) {
		// Finished futures are left alone; cancel(true) also interrupts a running task.
		if (future != null && !future.isDone()) {
			future.cancel(true);
		}
	}

	/** 重置/释放一些资源 */
	public static void reselase(Object owner) {
		if (owner != null) {

			// getDeclaredFields covers only fields declared on the runtime class itself, not
			// inherited ones.
			final Class<?> cls = owner.getClass();
			final Field[] filds = cls.getDeclaredFields();
			if (Assert.notEmpty(filds)) {
				/* 找出所有Pullover的成员 */
				for (Field filed : filds) {
					try {
						// Needed to read private fields; a failure on one field is logged and the
						// loop goes on to the next.
						filed.setAccessible(true);
						final Object obj = filed.get(owner);
						if (Assert.isInstanceOf(Pullover.class, obj)) {
							((Pullover) obj).destory();
						}
					} catch (Exception e) {
						Log.v(TAG, e);
					}
				}
			}
		}
	}

	/**
	 * Returns at once while the write runs on the shared ThreadPoolManager pool; a null file is
	 * ignored.
	 */
	public static void asyncSaveData(final String data, final File absFile) {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (absFile != null) {
					// An existing file is deleted first; otherwise the parent directories are
					// created so createNewFile can succeed.
					if (absFile.exists()) {
						absFile.delete();
					} else {
						absFile.getParentFile().mkdirs();
					}
					BufferedWriter writer = null;
					try {
						absFile.createNewFile();

						writer = new BufferedWriter(new FileWriter(absFile));
						writer.append(data);
						writer.flush();

					} catch (Exception e) {
						Log.e(TAG, e);
						// On failure the partly written file is removed, so no partial file is
						// left behind.
						if (absFile.exists()) {
							absFile.delete();
						}
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (Exception e_) {
								Log.v(TAG, e_);
							}
						}
					}
				}
			}
		});
	}

	public static void asyncSaveNdData(final String data, final String absPath) {
		// Empty data or an empty path skips the write.
		if (Assert.notEmpty(data) && !TextUtils.isEmpty(absPath)) {
			asyncSaveData(data, new File(absPath));
		}
	}

	protected String mPulloverName;

	protected Context mContext;

	/**
	 * Only created when a Context is given; while null, showWaitting and hideWaitting do nothing.
	 */
	private Waitting mWaittingView;

	/**
	 * Defaults to true, so every MSG_PULLED ends by hiding the waiting view.
	 */
	private boolean mIsHideWaittingByPulled;

	public Pullover() {
		this(null);
	}

	public Pullover(Context context) {
		this.mContext = context;
		if (mContext != null) {
			this.mWaittingView = WaitUtils.obtain(mContext);
		}
		this.mIsHideWaittingByPulled = true;
	}

	public void destory() {
		// The dismissal is queued through this handler, but the pool shutdown happens at once on
		// the calling thread. shutdownNow interrupts running tasks, and a later obtainExecutor
		// call builds a fresh pool.
		sendEmptyMessage(MSG_DESTORY);

		if (mExcuter != null) {
			mExcuter.shutdownNow();
			mExcuter = null;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PULLED:
			if (msg.obj != null) {
				if (msg.obj instanceof DataEnta) {
					final DataEnta<PullEntity> entaData = (DataEnta<PullEntity>) msg.obj;
					// Results arriving after an Activity context starts finishing are dropped, but
					// the waiting view is still hidden below.
					if (!isContextFinish() && entaData.pullListener != null) {
						// Success means a non-null entity whose check() passes.
						if (entaData.resultData != null
								&& entaData.resultData.check()) {
							try {
								entaData.pullListener.onPulled(entaData.position,
										entaData.resultData, entaData.url);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						} else {

							// -999 and an empty message stand for "no entity at all".
							int resule = -999;
							String message = "";
							if (entaData.resultData != null) {
								resule = entaData.resultData.result;
								message = entaData.resultData.message;
							}

							// When the filter accepts the failed entity, onError is skipped and
							// only the waiting view is hidden.
							if (sPulledFilter != null
									&& sPulledFilter.accept(entaData.resultData)) {

								/* 过滤成功, 不进行错误处理 */

								hideWaitting();
							} else {
								try {
									entaData.pullListener.onError(resule, message);
								} catch (Exception e) {
									Log.e(TAG, e);
								}
							}
						}
					}
				} else if (msg.obj instanceof DrawableEnta) {
					final DrawableEnta entaData = (DrawableEnta) msg.obj;
					if (!isContextFinish() && entaData.pullListener != null) {
						// A recycled bitmap is reported through onError, like a missing one.
						if (entaData.resultData != null && !BitmapUtils.isRecycled(entaData.resultData)) {
							try {
								entaData.pullListener.onPulled(entaData.position,
										entaData.resultData, entaData.url);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						} else {
							try {
								entaData.pullListener.onError(-999, "");
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}
				} else if (msg.obj instanceof HTTPEnta) {
					final HTTPEnta entaData = (HTTPEnta) msg.obj;
					if (!isContextFinish() && entaData.pullListener != null) {
						if (entaData.resultData != null) {
							try {
								entaData.pullListener.onPulled(entaData.position,
										entaData.resultData, entaData.url);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						} else {
							try {
								entaData.pullListener.onError(-999, "");
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}
				} else {
					// Any other non-null obj is cast to Enta, so an unrelated type throws
					// ClassCastException here.
					final Enta entaData = (Enta) msg.obj;
					if (!isContextFinish() && entaData.pullListener != null) {
						if (entaData.resultData != null) {
							try {
								entaData.pullListener.onPulled(entaData.position,
										entaData.resultData, entaData.url);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						} else {
							try {
								entaData.pullListener.onError(-999, "");
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						}
					}
				}
			}

			// Runs for every MSG_PULLED, including one with a null obj.
			if (mIsHideWaittingByPulled) {
				hideWaitting();
			}

			break;
		case MSG_DESTORY:
			if (mWaittingView != null && mWaittingView.isShowing()) {
				try {
					mWaittingView.dismiss();
				} catch (Throwable e) {
					Log.v(TAG, e);
				}
			}
			// From here on, show and hide calls have no view to act on.
			mWaittingView = null;
			break;
		}
	}

	public void showWaitting() {
		// Posted so the view is always touched on this handler's thread, whatever thread calls.
		post(new Runnable() {
			@Override
			public void run() {
				// Shown only when the view reports it is within its activity's lifecycle.
				if (mWaittingView != null
						&& mWaittingView.isInActivityLifecycle()) {
					try {
						mWaittingView.show();
					} catch (Throwable e) {
						Log.e(TAG, e);
					}
				}
			}
		});
	}

	public void hideWaitting() {
		post(new Runnable() {
			@Override
			public void run() {
				if (mWaittingView != null && mWaittingView.isShowing()) {
					try {
						mWaittingView.dismiss();
					} catch (Throwable e) {
						Log.v(TAG, e);
					}
				}
			}
		});
	}

	public boolean isWaitting() {
		return mWaittingView != null ? mWaittingView.isShowing() : false;
	}

	public void setHideWaittingByPulled(boolean isHideWaittingByPulled) {
		this.mIsHideWaittingByPulled = isHideWaittingByPulled;
	}

	public boolean isHideWaittingByPulled() {
		return this.mIsHideWaittingByPulled;
	}

	private boolean isContextFinish() {
		// Only an Activity context can count as finished; a null or non-Activity context gives
		// false.
		return mContext != null ? (mContext instanceof Activity) ? ((Activity) mContext)
				.isFinishing()
				: false
				: false;
	}

	/**
	 * pullStart is not used here; only the request text is appended.
	 */
	protected void logRequest(String request, long pullStart) {
		Console.getInstance().append("<< request: " + request);
	}

	protected void logResponse(String url, long pullStart) {
		// The elapsed time uses uptimeMillis, so pullStart must come from SystemClock.uptimeMillis
		// too.
		Console.getInstance().append(
				">> response: " + url + ": "
						+ (SystemClock.uptimeMillis() - pullStart) + "ms");
	}

	private ThreadPoolExecutor mExcuter;

	protected ThreadPoolExecutor obtainExecutor() {
		if (mExcuter == null) {
			// 3 core threads, growing to 16, with extra threads dropped after 500 ms idle, and a
			// queue of 16 tasks. When all 16 threads are busy and the queue is full,
			// CallerRunsPolicy runs the task on the submitting thread.
			mExcuter = new ThreadPoolExecutor(3, 16, 500,
					TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(16),
					new ThreadPoolManager.PoolThreadFactory(PULL_POOL_NAME),
					new ThreadPoolExecutor.CallerRunsPolicy());

		}
		return mExcuter;
	}

	@SuppressWarnings("hiding")
	public static class Enta<E> {

		public String url;
		/**
		 * -1 marks a result with no list position.
		 */
		public int position = -1;
		public E resultData;
		public OnPullListener<E> pullListener;

		public Enta(E resultData, OnPullListener<E> pullListener) {
			this.resultData = resultData;
			this.pullListener = pullListener;
		}
	}

	public static class PullFlag implements Parcelable {
		public int flag;

		public PullFlag(int flag) {
			this.flag = flag;
		}

		public PullFlag(Parcel in) {
			readFromParcel(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int arg1) {
			// One int is written and readFromParcel reads it back in the same order; a null Parcel
			// is ignored.
			if (dest != null) {
				dest.writeInt(flag);
			}
		}

		public void readFromParcel(Parcel src) {
			if (src != null) {
				flag = src.readInt();
			}
		}
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing Pullover.
	 */
	public class IFuture<V> implements Future<V> {
		private HttpRequestBase mRequest;
		private Future<V> mFuture;

		public IFuture(final HttpRequestBase request, final Future<V> future) {
			this.mRequest = request;
			this.mFuture = future;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			boolean result = false;
			// The request is aborted even when there is no future; the return value reflects only
			// the wrapped future, and is false if there is none.
			if (mRequest != null && !mRequest.isAborted()) {
				try {
					mRequest.abort();
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
			if (mFuture != null) {
				result = mFuture.cancel(mayInterruptIfRunning);
			}
			return result;
		}

		@Override
		public boolean isCancelled() {
			return mFuture != null ? mFuture.isCancelled() : false;
		}

		@Override
		public boolean isDone() {
			return mFuture != null ? mFuture.isDone() : false;
		}

		@Override
		public V get() throws InterruptedException, ExecutionException {
			// A missing future yields null instead of throwing.
			return mFuture != null ? mFuture.get() : null;
		}

		@Override
		public V get(long timeout, TimeUnit unit)
				throws InterruptedException, ExecutionException,
				TimeoutException {
			return mFuture != null ? mFuture.get(timeout, unit) : null;
		}
	}
}
