/*
 * Fetches JSON over HTTP, parses it into PullEntity subclasses and caches the JSON on disk. The
 * static getData and postData methods run a request synchronously and delegate to
 * handleHTTPRequest, which creates the entity, parses the response and then writes or deletes the
 * cache file. The pullData and pullPostData methods do the same work on the executor from
 * obtainExecutor. They post the entity, wrapped in a DataEnta, as a MSG_PULLED message and return
 * an IFuture tied to the request. Unless forcible is set, pullData first reads a cached file and
 * uses the network only when isOverdue says the entity's interval has passed.
 */
package android.framework.pullover;

import android.assist.Assert;
import android.content.Context;
import android.framework.IRuntime;
import android.framework.entity.PullEntity;
import android.json.JSONUtils;
import android.log.Log;
import android.network.NetState;
import android.network.http.HTTPUtils;
import android.os.SystemClock;
import android.reflect.ClazzLoader;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 简单数据拉取器
 */
public class DataPullover extends Pullover {
	
	private static final String TAG = "DataPullover";
	
	public DataPullover() {
		super();
	}
	
	public DataPullover(Context context) {
		super(context);
	}

	/**
	 * 获取数据
	 * 
	 * @param url
	 *            地址
	 * @param cls
	 *            实现了@see PullEntity的数据类
	 */
	public static <E extends PullEntity> E getData(String url, Class<E> cls) {
		// Builds a GET request for the URL; a null request is handled by handleHTTPRequest, which
		// sets result -15, not here.
		HttpRequestBase request = HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, url);
		return getData(request, cls);
	}
	
	/**
	 * 获取数据
	 * 
	 * @param request
	 *            请求
	 * @param cls
	 *            实现了@see PullEntity的数据类
	 */
	public static <E extends PullEntity> E getData(HttpRequestBase request,
			Class<E> cls) {
		return handleHTTPRequest(request, cls);
	}
	
	/**
	 * post 方式获取数据
	 * 
	 * @param url
	 *            地址
	 * @param cls
	 *            实现了@see PullEntity的数据类
	 */
	public static <E extends PullEntity> E postData(String url, Class<E> cls) {
		// A null body is replaced with a one-space UTF-8 entity by the overload below.
		return postData(url, null, cls);
	}

	/**
	 * post 方式获取数据
	 * 
	 * @param url
	 *            地址
	 * @param param
	 *            参数
	 * @param cls
	 *            实现了@see PullEntity的数据类
	 */
	public static <E extends PullEntity> E postData(String url,
			HttpEntity param, Class<E> cls) {
		E e = null;
		// If no request can be built this returns null, unlike handleHTTPRequest, which reports
		// failures through result codes.
		HttpPost post = (HttpPost) HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.POST, url);
		if (post != null) {
			if (param == null) {
				try {
					// The POST always gets a body, with a single space sent when the caller gives
					// none; if building it throws, the exception is ignored and param stays null.
					param = new StringEntity(" ", "utf-8");
				} catch (Exception ee) {
				}
			}
			post.setEntity(param);
			e = postData(post, cls);
		} else {
			Log.i(TAG, "NN: HttpPost is null");
		}
		return e;
	}
	
	/**
	 * post 方式获取数据
	 * 
	 * @param request
	 *            请求
	 * @param cls
	 *            实现了@see PullEntity的数据类
	 */
	public static <E extends PullEntity> E postData(HttpPost request,
			Class<E> cls) {
		return handleHTTPRequest(request, cls);
	}
	
	public <E extends PullEntity> Future<E> pullData(String url, Class<E> cls,
			OnPullListener<E> pullDataListener) {
		// Defaults: position -1, no pull flag, waiting indicator shown, cache allowed because
		// forcible is false.
		return pullData(-1, url, cls, null, pullDataListener, true, false);
	}

	public <E extends PullEntity> Future<E> pullData(String url, Class<E> cls,
			PullFlag pullFlag, OnPullListener<E> pullDataListener) {
		return pullData(-1, url, cls, pullFlag, pullDataListener, true, false);
	}

	public <E extends PullEntity> Future<E> pullData(String url, Class<E> cls,
			OnPullListener<E> pullDataListener, boolean forcible) {
		// forcible is passed through; true skips the cache check and always sends the request.
		return pullData(-1, url, cls, null, pullDataListener, true, forcible);
	}

	public <E extends PullEntity> Future<E> pullData(String url, Class<E> cls,
			PullFlag pullFlag, OnPullListener<E> pullDataListener,
			boolean forcible) {
		return pullData(-1, url, cls, pullFlag, pullDataListener, true, forcible);
	}

	public <E extends PullEntity> Future<E> pullData(final int position, final String url,
			final Class<E> cls, final PullFlag pullFlag,
			final OnPullListener<E> pullDataListener,
			boolean isShowWaitting, 
			final boolean forcible) {
		// showWaitting runs on the calling thread before the task is queued.
		if (isShowWaitting) {
			showWaitting();
		}
		// One uptimeMillis timestamp is shared by logRequest and logResponse, so both log lines
		// refer to the same start time for this action.
		final long pullTime = SystemClock.uptimeMillis();
		final String action = HTTPUtils.getAction(url);
		logRequest(action, pullTime);
		// The GET is built outside the task, so the returned IFuture holds the same request object
		// that the worker executes.
		final HttpGet request = (HttpGet) HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET, url);
		IFuture<E> iFuture = new IFuture<E>(request, obtainExecutor().submit(new Callable<E>() {
			@Override
			public E call() throws Exception {
				boolean needToPullData = true;
				E e = null;
				// With forcible false and a cache file present, the entity is parsed from that
				// file, and the network is used only if isOverdue(path, intervalTime) returns
				// true; with no file, needToPullData stays true and the request is always sent.
				if (!forcible) {
					String dataFilePath = getPullDataPath(url);
					File dataFile = new File(dataFilePath);
					if (dataFile.exists()) {
						e = getCacheData(dataFilePath, cls);
						needToPullData = isOverdue(dataFilePath, e.intervalTime);
					}
				}
				if (needToPullData) {
					e = getData(request, cls);
				}
				// A null entity skips the flag copy but is still wrapped and posted, so the
				// listener always gets a message.
				if (e != null) {
					e.pullFlag = pullFlag;
				}
				DataEnta<E> enta = new DataEnta<E>(e,
						pullDataListener);
				// Position is -1 when one of the shorter overloads was used; it travels in the
				// DataEnta to the receiver.
				enta.position = position;
				// 将拉取结果发送给监听者
				obtainMessage(MSG_PULLED, enta)
						.sendToTarget();
				// logResponse runs on the worker thread after the message is queued, measured from
				// the same pullTime.
				logResponse(action, pullTime);
				return e;
			}
		}));
		return iFuture;
	}

	public <E extends PullEntity> Future<E> pullPostData(String url,
			HttpEntity param, Class<E> cls, OnPullListener<E> pullDataListener) {
		// Defaults: position -1, no pull flag, waiting indicator shown; POST pulls never read the
		// cache.
		return pullPostData(-1, url, param, cls, null, pullDataListener, true);
	}

	public <E extends PullEntity> Future<E> pullPostData(String url,
			HttpEntity param, Class<E> cls, PullFlag pullFlag,
			OnPullListener<E> pullDataListener) {
		return pullPostData(-1, url, param, cls, pullFlag, pullDataListener, true);
	}

	public <E extends PullEntity> Future<E> pullPostData(final int position, final String url,
			final HttpEntity httpEntity, final Class<E> cls,
			final PullFlag pullFlag,
			final OnPullListener<E> pullDataListener,
			boolean isShowWaitting) {
		if (isShowWaitting) {
			showWaitting();
		}
		final long pullTime = SystemClock.uptimeMillis();
		final String action = HTTPUtils.getAction(url);
		logRequest(action, pullTime);
		// Unlike pullData, the POST and its body are built on the calling thread; if the request
		// is null, the task only logs it and then posts a null entity.
		final HttpPost playPost = (HttpPost) HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.POST, url);
		if (playPost != null) {
			HttpEntity param = httpEntity;
			if (param == null) {
				try {
					param = new StringEntity(" ", "utf-8");
				} catch (Exception ee) {
				}
			}
			playPost.setEntity(param);
		}
		// IFuture receives playPost even when it is null.
		IFuture<E> iFuture = new IFuture<E>(playPost, obtainExecutor().submit(new Callable<E>() {
			@Override
			public E call() throws Exception {
				E e = null;
				if (playPost != null) {
					e = postData(playPost, cls);
				} else {
					Log.i(TAG, "NN: HttpPost is null");
				}
				if (e != null) {
					e.pullFlag = pullFlag;
				}
				DataEnta<E> enta = new DataEnta<E>(e,
						pullDataListener);
				enta.position = position;
				// 将拉取结果发送给监听者
				obtainMessage(MSG_PULLED, enta)
						.sendToTarget();
				logResponse(action, pullTime);
				return e;
			}
		}));
		return iFuture;
	}

	/**
	 * Cache path built from the request's tag; handleHTTPRequest writes and deletes files here.
	 */
	public static String getPullDataPath(HttpRequestBase request) {
		return IRuntime.createCacheFilePathBuilder().append(HTTPUtils.getTag(request)).toFilePath();
	}

	/**
	 * URL variant of the path; pullData reads its cache file from this one.
	 */
	public static String getPullDataPath(String url) {
		return IRuntime.createCacheFilePathBuilder().append(HTTPUtils.getTag(url)).toFilePath();
	}

	/**
	 * Returns null for an empty path or a class that cannot be instantiated; if reading or parsing
	 * the file throws, the exception is logged and the instance is still returned as parse left
	 * it.
	 */
	public static <E extends PullEntity> E getCacheData(String dataPath,
			Class<E> cls) {
		E e = null;
		if (Assert.notEmpty(dataPath)) {
			e = ClazzLoader.newInstance(cls);
			if (e != null) {
				try {
					e.parse(JSONUtils.getJSONObject(dataPath));
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}
			}
		}
		return e;
	}

	/**
	 * Returns null only if cls cannot be instantiated; otherwise failures set result: -16 offline,
	 * -15 null or aborted request, -17 empty response, -18 text that is not valid JSON or that
	 * the entity cannot parse.
	 */
	private static <E extends PullEntity> E handleHTTPRequest(HttpRequestBase request,
			Class<E> cls) {
		E e = null;
		// The entity is created first so that every failure below can be reported through
		// e.result.
		e = ClazzLoader.newInstance(cls);
		if (e != null) {
			if (NetState.isConnected()) {
				if (request != null && !request.isAborted()) {
					String strJson = HTTPUtils.getString(request);
					if (Assert.notEmpty(strJson)) {
						JSONObject dm = null;
						try {
							dm = new JSONObject(strJson);
							e.parse(dm);
						} catch (Exception e3) {
							Log.w(TAG, e3);
							Log.i(TAG, strJson);
							// a reply the entity cannot parse fails like text that is not JSON
							dm = null;
						}
						// Reached only when the text was valid JSON and the entity parsed it.
						if (dm != null) {
							String dataFilePath = getPullDataPath(request);
							// An intervalTime above zero makes the reply cacheable, and the parsed
							// JSON is reserialized and saved asynchronously. For example,
							// intervalTime 0 deletes any file at this path, so no stale cache is
							// left behind.
							if (e.intervalTime > 0) {
								asyncSaveNdData(dm.toString(), dataFilePath);
							} else {
								// 删除旧文件
								new File(dataFilePath).delete();
							}
						} else {
							e.result = -18;
						}
					} else {
						Log.i(TAG, "NN: respones text is null");
						e.result = -17;
					}
				} else {
					Log.i(TAG, "NN: request is aborted");
					e.result = -15;
				}
			} else {
				Log.i(TAG, "NN: network error");
				e.result = -16;
			}
		}
		return e;
	}
	
}
