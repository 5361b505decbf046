/*
 * Builds Apache HttpClient requests, runs them, and turns responses into a stream, bytes, a
 * string, a JSON object, an XML document or a downloaded file. createHttpUriRequest gives a
 * request with default timeouts, a gzip Accept-Encoding header and Range headers.
 * executeHttpClient, reached through execute, swaps in the DNSUtils.lookup URI, may append a
 * service ticket once per host, and copies cookies between the WebView CookieManager and a
 * per-call cookie store. getByteArray, getString and download wrap that call in NetworkAnalytics
 * start, connected, response and finish steps, and the first two also check the Reply-Timestamp
 * header when the request's api header is 3 or more. Network and parse failures are logged and
 * become null, an empty string or false rather than thrown exceptions.
 */
package android.network.http;

import android.analytics.AnalyticsUtils;
import android.analytics.NetworkAnalytics;
import android.assist.Assert;
import android.assist.DocUtils;
import android.assist.TextUtilz;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.R;
import android.framework.builder.FilePathBuilder;
import android.io.FileUtils;
import android.io.StreamUtils;
import android.log.Log;
import android.math.Maths;
import android.math.ShortDigest;
import android.network.DNSUtils;
import android.network.NetState;
import android.network.NetUtils;
import android.network.cookie.CookieUtils;
import android.support.v4.util.ArrayMap;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * HTTP工具类，请求相关处理
 * 
 * 处理与请求HTTP相关的逻辑，服务流
 *
 * 1）添加头信息，压缩，范围，cookie，ST0
 * 2）进行HTTP请求获取信息
 * 3）获取HTTP返回信息，是否GZIP压缩
 * 4）通过HTTP返回头信息检查
 * 5）获取图像，字符串等
 * 
 */
public final class HTTPUtils {

	private static final String TAG = "HTTPUtils";
	
	/**
	 * 下载请求次数
	 */
	public static final int REQUEST_COUNT = 2;

	/**
	 * 连接超时20秒
	 */
	public static final int TIMEOUT_CONNECTION = 20000;
	/**
	 * 传输超时15秒
	 */
	public static final int TIMEOUT_READ = 15000;

	/**
	 * HTTP请求接口版本
	 */
	private static final String HEADER_API = "api";
	/**
	 * 响应时间的头信息
	 */
	public static final String HEADER_REPLY_TIMESTAMP = "Reply-Timestamp";
	/**
	 * 有效时间
	 */
	public static final long VALIDITY_TIME = 5 * 60 * 1000L;

	/**
	 * 发送头包含处理数据编码格式(gzip/defalte)
	 */
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * 压缩格式, gzip
	 */
	public static final String ENCODING_GZIP = "gzip";
	/**
	 * 返回内容编码格式
	 */
	public static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
	/**
	 * 范围
	 */
	public static final String HEADER_RANGE = "Range";
	/**
	 * Upper-case spelling of the Range header name; createHttpUriRequest sets both spellings to
	 * the same value.
	 */
	public static final String HEADER_RANGE4 = "RANGE";
	
	/**
	 * HTTP请求类型
	 * 
	 * 默认: 未定义(NONE)
	 * <br/>
	 * 网络访问: GET/POST/PUT
	 * <ul>
	 * <li>GET: 返回过网络API获取的结果值，对象。
	 * 通过URL规则传递参数给服务器。
	 * </li>
	 * <li>POST: 向服务器提交网络API信息，例如发表状态，日志信息等。
	 * POST发送的字符串在URL规则之外的HTTP实体里面。
	 * <br/>
	 * POST的键值对在Message body里(Param)而不是URL，也没有限制长度，所以POST比GET要安全一些。
	 * </li>
	 * <li>PUT: 改变对象（如PUT /dkm/ID/Items/1 修改记录）</li>
	 * </ul>
	 * 删除: DELETE
	 * <ul>
	 * <li>DELTE: 删除对象（如DELETE /dkm/ID/Items/12345 删除记录）</li>
	 * </ul>
	 * <br/>
	 */
	public enum HttpType {
		NONE("NONE"),
		GET("GET"),
		POST("POST"),
		PUT("PUT"),
		DELETE("DELETE");
		
		HttpType(String type) {
			typeName = type;
		}
		
		/**
		 * getHttpType compares this text with HttpRequestBase.getMethod() using a case-sensitive
		 * equals, so it must match the method name exactly.
		 */
		public final String typeName;
		
	}	

	/**
	 * 获取HttpParam参数设置。
	 * 
	 * 设置连接超时和接连Socket超时。
	 * 
	 * @param timeOutConnection 连接超时
	 * @param timeOutSocket Socket超时
	 * @return HttpParams参数对象
	 */
    public static HttpParams createHttpParams(int timeOutConnection, int timeOutSocket) {
    	// A value of -1 selects the class default, so createHttpParams(-1, 5000) gives a 20000 ms
    	// connect timeout and a 5000 ms read timeout; any other value, including 0, is passed
    	// through unchanged.
    	HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeOutConnection == -1 ? TIMEOUT_CONNECTION : timeOutConnection);
        HttpConnectionParams.setSoTimeout(httpParams, timeOutSocket == -1 ? TIMEOUT_READ : timeOutSocket);
        return httpParams;
	}

	/**
	 * 获取HTTP请求类型。
	 * 
	 * @param httpRequestBase HTTP请求对象
	 * @return HTTP请求类型
	 */
    public static HttpType getHttpType(HttpRequestBase httpRequestBase) {
    	// A null request, or any method other than the four listed (HEAD, for example), leaves the
    	// result as NONE.
    	HttpType httpType = HttpType.NONE;
    	if (httpRequestBase != null) {
			final String method = httpRequestBase.getMethod();
	    	if (HttpType.GET.typeName.equals(method)) {
	    		httpType = HttpType.GET;
	    	} else if (HttpType.POST.typeName.equals(method)) {
	    		httpType = HttpType.POST;
	    	} else if (HttpType.PUT.typeName.equals(method)) {
	    		httpType = HttpType.PUT;
	    	} else if (HttpType.DELETE.typeName.equals(method)) {
	    		httpType = HttpType.DELETE;
	    	}
    	}
    	return httpType;
	}

	/**
	 * 将字符串包装成StringEntity
	 * 
	 * 用在POST或PUT类型请求，可以在每个业务里面逐个包装字符串内容，
	 * 这样便于统一管理。
	 * <br/>
	 * 默认utf-8编码格式。
	 * 
	 * @param param 具体内容
	 * @return HttpEntity
	 */
	public static StringEntity createStringEntity(String param) {
		StringEntity entity = null;
		try {
			// If the constructor throws, the exception is only logged and null is returned, so
			// callers must check the entity before attaching it.
			entity = new StringEntity(param, "utf-8");//提交的字符串用的是utf-8编码
		} catch (Exception e) {
			Log.d(TAG, e);
		}
		return entity;
	}

	/**
	 * 构造HTTP请求，HttpUriRequest对象，避免手动单个处理。
	 * 
	 * 请求交给调用方自行处理。
	 * 
	 * @param type HTTP请求类型
	 * @param url HTTP请求地址
	 * @return HttpRequestBase对象
	 * @throws Exception 可能异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends HttpRequestBase> T newHttpUriRequest(HttpType type, String url) throws Exception {
		HttpRequestBase httpUriRequest = null;

		// Only URLs that URLUtil.isNetworkUrl accepts produce a request; for any other URL, or a
		// null type, the method returns null.
		if (type != null && URLUtil.isNetworkUrl(url)) {
			final String traceUrl = url.trim();
			switch (type) {
			case POST:
				httpUriRequest = new HttpPost(traceUrl);
				break;
			case PUT:
				httpUriRequest = new HttpPut(traceUrl);
				break;
			case DELETE:
				httpUriRequest = new HttpDelete(traceUrl);
				break;
			case GET:
				httpUriRequest = new HttpGet(traceUrl);
				break;
			// NONE and any unexpected value fall back to a GET request.
			case NONE:
			default:
				httpUriRequest = new HttpGet(traceUrl);
				break;
			}
		}
		// The unchecked cast is checked only where the caller assigns the result, so asking for an
		// HttpPost with type GET fails there with a ClassCastException.
		return httpUriRequest == null ? null : (T) httpUriRequest;
	}
	
	/**
	 * 获取HTTP请求，包含设置参数，头信息。
	 * 
	 * 给HTTP请求添加HTTP请求头压缩信息。
	 * 
	 * @param type HTTP请求类型
	 * @param url HTTP请求地址
	 * @return HttpRequestBase对象 
	 */
	@SuppressWarnings("unchecked")
	public static <T extends HttpRequestBase> T createHttpUriRequest(HttpType type,
			String url) {
		HttpRequestBase httpUriRequest = null;
		try {
			// Exceptions from building the request, such as a URL the request class cannot parse,
			// are logged and leave the request null, so the method returns null without setting
			// any headers.
			httpUriRequest = newHttpUriRequest(type, url);
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		if (httpUriRequest != null) {
			// Passing -1 for both timeouts gives the 20 s connect and 15 s read defaults.
			httpUriRequest.setParams(createHttpParams(-1, -1));
			httpUriRequest.setHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);//添加GZIP压缩
			// 支持断点续传
			httpUriRequest.setHeader(HEADER_RANGE, "bytes=0-");
			httpUriRequest.setHeader(HEADER_RANGE4, "bytes=0-");
		}

		return (T) httpUriRequest;
	}

	/**
	 * 获取HTTP连接，执行HTTP请求，返回HTTP响应。
	 * 
	 * 由公共函数内部调用，访问失败异常处理。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @param showMessage 是否弹框异常提示
	 * @return HttpResponse对象
	 */
	private static HttpResponse executeHttpClient(HttpRequestBase httpUriRequest, boolean showMessage) {
		HttpResponse httpResponse = null;

		// The request is sent only when the network is connected and the request is non-null and
		// not aborted; otherwise the result is null, with an optional prompt to open the network.
		if (NetState.isConnected() && httpUriRequest != null && !httpUriRequest.isAborted()) {
			URI httpURI = httpUriRequest.getURI();
			String host = httpURI.getHost();
			String originalUri = httpURI.toString();
			// The lookup result is the URI actually sent, while the ignore check uses the original
			// URI string and the ticket bookkeeping uses the original host.
			String uri = DNSUtils.lookup(httpURI);

			//如果域名已添加过，不需要再处理
			if (!TokenUtils.isIgnoreURL(originalUri)
					&& !TokenUtils.containsServiceTicketHost(host)) {
				SSOEntity sso = TokenUtils.handleServiceTicket(uri);
				if (Assert.check(sso)) {
					uri = NetUtils.setKVToURL(uri, "ticket", sso.st);
					TokenUtils.addServiceTicketHost(host);
				}
			}

			try {
				// URI.create throws IllegalArgumentException on bad text; the general catch below
				// logs it and the response stays null.
				httpUriRequest.setURI(URI.create(uri));

				// 从Android CookieManager取出Cookie信息
				CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(E.sAppContext);
				mCookieSyncManager.sync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);//取出Cookie
				CookieUtils.addCookieHeader(httpUriRequest, CookieUtils.getCookie(cookieManager, uri));//传Cookie
				// A fresh store, put under the "http.cookie-store" context attribute, collects
				// only the cookies this response sets, and syncCookie then copies them into
				// CookieManager for the sent URI.
				BasicCookieStore cookieStore = new BasicCookieStore();
				HttpContext httpContext = new BasicHttpContext();
				httpContext.setAttribute("http.cookie-store", cookieStore);
				// 获取服务器端返回的Cookie信息
				AbstractHttpClient httpClient = createHttpClient();
				httpResponse = httpClient.execute(httpUriRequest, httpContext);
				CookieUtils.syncCookie(cookieManager, uri, cookieStore.getCookies());//资源一致更新
				// 通过CookieSyncManager来同步WebView和Android CookieManager两者的Cookie信息
				mCookieSyncManager.sync();
			} catch (HttpHostConnectException e) {
				Log.e(TAG, e);
				if (showMessage) {
					ToastConsole.show(R.string.toast_error_host_connect);
				}
			} catch (ConnectTimeoutException e) {
				Log.e(TAG, e);
				if (showMessage) {
					ToastConsole.show(R.string.toast_error_connect_timeout);
				}
			} catch (SocketTimeoutException e) {
				Log.e(TAG, e);
				if (showMessage) {
					ToastConsole.show(R.string.toast_error_socket_timeout);
				}
			} catch (SocketException e) {
				Log.e(TAG, e);
				if (showMessage) {
					ToastConsole.show(R.string.toast_error_socket);
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		} else if (showMessage) {
			ToastConsole.show(R.string.toast_open_network);
		}

		return httpResponse;
	}

	/**
	 * 执行HTTP请求，返回HTTP响应，异常错误不弹框提示。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @return HttpResponse对象
	 */
	public static HttpResponse execute(HttpRequestBase httpUriRequest) {
		// Errors here never show a message, so callers see only a null response.
		return executeHttpClient(httpUriRequest, false);
	}

	/**
	 * 通过网络执行HTTP URI 请求，返回输入流。
	 * 
	 * 请求错误信息，服务器返回信息异常都不处理。
	 * 对于是否需要解压，不需要调用者来关系，由服务判断。
	 * 
	 * 调用方需要管理原理，输入流关闭。通过返回检查判断是否请求成功。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @param progressMessage 进度信息
	 * @return 输入流
	 */
	public static InputStream getInputStream(HttpRequestBase httpUriRequest, FileUtils.ProgressMessage progressMessage) {
		// The status code and the Reply-Timestamp check are not applied here, and the caller owns
		// the returned stream and must close it.
		InputStream inputStream = null;

		HttpResponse httpResponse = execute(httpUriRequest);
		if (httpResponse != null) {
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				if (progressMessage != null) {
					// getContentLenght reports 2048 when the server gives no length, so the
					// progress total is an estimate in that case.
					progressMessage.contentLenght = getContentLenght(entity);
				}

				try {
					if (isGzipEncoding(httpResponse)) {
						// A Content-Encoding containing gzip wraps the raw stream in a
						// decompressor with a 2048-byte buffer, so callers always read plain
						// bytes.
						inputStream = new GZIPInputStream(entity.getContent(), 2048);
					} else {
						inputStream = entity.getContent();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

		return inputStream;
	}

	/**
	 * 通过HTTP请求获取返回字节数组。
	 * 异常都不处理。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @return 字节数组
	 */
	public static byte[] getByteArray(HttpRequestBase httpUriRequest) {
		byte[] bytes = null;

		if (httpUriRequest != null) {
			final String url = getURL(httpUriRequest);
			final String action = getAction(httpUriRequest);
			final ArrayMap<String, String> extraInfoMap = createActionMap(action);
			NetworkAnalytics networkAnalytics = AnalyticsUtils.createNetworkAnalytics(getHostName(httpUriRequest), httpUriRequest.getMethod());
			networkAnalytics.start(action);
			
			HttpResponse httpResponse = execute(httpUriRequest);
			// A request with no api header gives an API value of 0, which accept lets through, so
			// only api 3 or higher is checked against the reply time.
			if (httpResponse != null
					&& accept(httpResponse, getAPI(getHeader(httpUriRequest, HEADER_API)))) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					networkAnalytics.connected();
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine != null) {
						networkAnalytics.status(statusLine.getStatusCode(), url, extraInfoMap);
					}
					
					// getContentLenght is positive and becomes 2048 when the entity reports -1 or
					// 0, so a chunked body is read with a size of 2048 passed to StreamUtils.
					int contentLength= (int) getContentLenght(entity);
					networkAnalytics.setContentLenght(contentLength);
					if (contentLength > 0) {
						networkAnalytics.response();
						InputStream inputStream = null;
						try {
							inputStream = entity.getContent();
							if (inputStream != null) {
								if (isGzipEncoding(httpResponse)) {
									inputStream = new GZIPInputStream(inputStream, 2048);
								} else {
									// Plain bodies get a 2048-byte buffered wrapper, matching the
									// gzip buffer size.
									inputStream = new BufferedInputStream(inputStream, 2048);
								}

								bytes = StreamUtils.getContent(inputStream, contentLength);
								networkAnalytics.putExtraInfo(extraInfoMap);
								// 结束监控网络
								networkAnalytics.finish();
							}
						} catch (Exception e) {
							Log.e(TAG, e);
							networkAnalytics.error(e, url, extraInfoMap);
						}
					}
				}
			}
			
			// The analytics record is completed on every path once the request is non-null,
			// including rejected responses and read errors.
			AnalyticsUtils.completeNetworkAnalytics(networkAnalytics);
		}

		return bytes;
	}

	/**
	 * 通过HTTP请求获取返回字符串。
	 * 
	 * 异常只记录日志，不另外处理。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @return 字符串
	 */
	public static String getString(HttpRequestBase httpUriRequest) {
		// Every failure path returns this empty string rather than null, and getJSONObject relies
		// on that by testing for emptiness.
		String strResult = "";

		if (httpUriRequest != null) {
			final String url = getURL(httpUriRequest);
			final String action = getAction(httpUriRequest);
			final ArrayMap<String, String> extraInfoMap = createActionMap(action);
			NetworkAnalytics networkAnalytics = AnalyticsUtils.createNetworkAnalytics(getHostName(httpUriRequest), httpUriRequest.getMethod());
			// This holds the start time and is later replaced by the elapsed milliseconds for the
			// timing log.
			long consumeTime = System.currentTimeMillis();
			networkAnalytics.start(action);
			
			HttpResponse httpResponse = execute(httpUriRequest);
			if (httpResponse != null) {
				// Unlike getByteArray, the connection and status are recorded before the timestamp
				// check, so a rejected response still reports its status code.
				networkAnalytics.connected();
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine != null) {
					networkAnalytics.status(statusLine.getStatusCode(), url, extraInfoMap);
				}
				
				if (accept(httpResponse, getAPI(getHeader(httpUriRequest, HEADER_API)))) {
					networkAnalytics.response();
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						int contentLength = (int) getContentLenght(entity);
						networkAnalytics.setContentLenght(contentLength);
						if (contentLength > 0) {
							try {
								InputStream inputStream = entity.getContent();
								if (inputStream != null) {
									if (isGzipEncoding(httpResponse)) {
										inputStream = new GZIPInputStream(inputStream, 2048);
									}

									// The charset comes from the entity's Content-Type header and
									// is null when that header names none.
									strResult = StreamUtils.getContent(inputStream, contentLength, EntityUtils.getContentCharSet(entity));
									networkAnalytics.putExtraInfo(extraInfoMap);
									networkAnalytics.finish();
									consumeTime = System.currentTimeMillis() - consumeTime;
									// Calls slower than 800 ms are logged as warnings; for
									// example, 950 ms gives a warning and 300 ms a debug line.
									if (consumeTime > 800) {
										Log.w(TAG, "NN: [TIME]: %s: %dms", action, consumeTime);
									} else {
										Log.d(TAG, "NN: [TIME]: %s: %dms", action, consumeTime);
									}
									Log.d(TAG, "NN: [Text]: %s: %s", action, strResult);
								} else {
									Log.i(TAG, "NN: inputStream is null");
								}
							} catch (Exception e) {
								Log.e(TAG, e);
								networkAnalytics.error(e, url, extraInfoMap);
							}
						} else {
							Log.i(TAG, "NN: content lenght is 0");
							// extraInfoMap is the same map later passed to putExtraInfo or error,
							// so this marker is included only if one of those runs.
							extraInfoMap.put("ContentLenght", "NULL");
						}
					} else {
						Log.i(TAG, "NN: respones entity is null");
					}
				} else {
					Log.i(TAG, "NN: accept version error");
				}
			} else {
				Log.d(TAG, "NN: respones is null");
			}
			AnalyticsUtils.completeNetworkAnalytics(networkAnalytics);
		}

		return strResult;
	}

	/**
	 * 通过HTTP请求获取返回JSON对象。
	 * 
	 * JSON解析错误，返回可能为Null。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @return JSONObject对象
	 */
	public static JSONObject getJSONObject(HttpRequestBase httpUriRequest) {
		JSONObject json = null;
		String strJson = getString(httpUriRequest);
		// An empty string from getString means the request failed or the body was empty, so no
		// parse is tried and null is returned.
		if (Assert.notEmpty(strJson)) {
			try {
				json = new JSONObject(strJson);
			} catch (Exception e) {
				Log.e(TAG, e);
				// A parse failure shows a message even though getString's network errors do not.
				ToastConsole.show(R.string.toast_error_json);//JSON解析错误提示
			}
		} else {
			Log.i(TAG, "NN: respones text is null");
		}

		return json;
	}

	/**
	 * 通过HTTP请求获取返回XML Document对象。
	 * 
	 * XML解析错误，返回可能为Null。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @return Document对象
	 */
	public static Document getDocument(HttpRequestBase httpUriRequest) {
		Document document = null;
		byte[] byteArray = getByteArray(httpUriRequest);
		// A null or zero-length byte array from getByteArray skips parsing and returns null.
		if (byteArray != null && byteArray.length > 0) {
			try {
				document = DocUtils.parse(new ByteArrayInputStream(byteArray));
			} catch (Exception e) {
				Log.e(TAG, e);
				ToastConsole.show(R.string.toast_error_xml);//XML解析错误提示
			}
		}

		return document;
	}

	/**
	 * 下载数据，缓存到指定文件。
	 * 
	 * 首先将数据下载到临时文件，下载成功即将临时文件重命名为目标文件。
	 * 这样非完整版文件不会被应用判断为有效。
	 * 
	 * @param httpUriRequest HTTP请求
	 * @param filePath 指定目标文件
	 * @return boolean值 true ，false
	 */
	public static boolean download(HttpRequestBase httpUriRequest, String filePath) {
		boolean ret = false;

		// An empty target path returns false without sending the request; a non-empty path
		// requires a non-null request, because getMethod() is called on it below.
		if (Assert.notEmpty(filePath)) {
			//避免同时下载同个文件，会导致临时文件被替换
			FileUtils.ProgressMessage progressMessage = new FileUtils.ProgressMessage(FilePathBuilder.create().append("temp").append(System.currentTimeMillis()).join(".tmp").toFilePath());

			final String url = getURL(httpUriRequest);
			final String action = getAction(httpUriRequest);
			final ArrayMap<String, String> extraInfoMap = createActionMap(action);
			NetworkAnalytics networkAnalytics = AnalyticsUtils.createNetworkAnalytics(getHostName(httpUriRequest), httpUriRequest.getMethod());
			networkAnalytics.start(action);
			
			InputStream inputStream = getInputStream(httpUriRequest, progressMessage);
			// Connected is recorded even when no stream came back, so analytics cannot tell a
			// failed connection from a failed read here.
			networkAnalytics.connected();
			if (inputStream != null) {
				networkAnalytics.response();
				
				try {
					boolean success = FileUtils.write(inputStream, progressMessage);
					networkAnalytics.putExtraInfo(extraInfoMap);
					networkAnalytics.finish();
					File file = new File(progressMessage.filePath);
					if (success && file.exists()) {
						// The result is true only if the write succeeded, the temp file exists and
						// renameTo moves it onto the target path.
						ret = file.renameTo(new File(filePath));
					}
					
					// After a successful rename the temp path no longer exists, so this delete
					// only removes a partial or unrenamed temp file.
					file.delete();
				} catch (Exception e) {
					Log.e(TAG, e);
					networkAnalytics.error(e, url, extraInfoMap);
				}
			}
			
			AnalyticsUtils.completeNetworkAnalytics(networkAnalytics);
		}

		return ret;
	}

	/**
	 * 是否GZIP编码
	 * 
	 * @param httpResponse
	 *            HTTP响应
	 * @return boolean值 true 压缩，false 未压缩
	 */
	public static boolean isGzipEncoding(HttpResponse httpResponse) {
		boolean isGzip = false;

		if (httpResponse != null) {
			// Only the first Content-Encoding header is checked, by a case-insensitive substring
			// test, so "GZIP" and "x-gzip" both count as gzip.
			Header[] heades = httpResponse.getHeaders(HEADER_CONTENT_ENCODING);
			if (Assert.notEmpty(heades) && heades[0] != null) {
				String value = heades[0].getValue();
				if (Assert.notEmpty(value)) {
					isGzip = value.toLowerCase(Locale.US).contains(ENCODING_GZIP);
				}
			}
		}

		return isGzip;
	}

	/**
	 * 获取头部信息。
	 * 
	 * @param httpMessage
	 *            HTTP流
	 * @param headName
	 *            头部名称
	 * @return 头部信息
	 */
	public static String getHeader(HttpMessage httpMessage, String headName) {
		// A missing header, a null message or an empty name returns an empty string rather than
		// null.
		String result = "";
		if (httpMessage != null && Assert.notEmpty(headName)) {
			Header header = httpMessage.getFirstHeader(headName);
			if (header != null) {
				result = header.getValue();
			}
		}
		return result;
	}

	/**
	 * 获取HTTP请求API值。
	 * 
	 * @param ver
	 *            版本
	 * @return API值
	 */
	public static int getAPI(String ver) {
		// The header text is parsed by Maths.valueOf, with 0 passed as its default value.
		return Maths.valueOf(ver, 0);
	}

	/**
	 * 获取HttpEntity长度，长度未知或为0时返回2K。
	 * 
	 * @param httpEntity
	 *            HTTP实体
	 * @return 长度
	 */
	public static long getContentLenght(HttpEntity httpEntity) {
		// The entity must be non-null; for example -1 or 0 gives 2048, and 500 stays 500, so the
		// result is never zero or negative.
		long count = httpEntity.getContentLength();
		count = count > 0 ? count : 2048;

		return count;
	}

	/**
	 * 单个请求另外验证签名
	 * 
	 * @param url
	 * @param time
	 * @return
	 */
	public static String getFakeMixSign(String url, String time) {
		// The URL and time are joined with no separator before trimming, so "a" and "1" give "a1".
		return TextUtilz.toTrim(url + time);
	}

	/**
	 * 获取请求连接
	 * 
	 * @param httpRequest
	 *            HTTP请求
	 * @return 请求连接
	 */
	public static String getURL(HttpRequestBase httpRequest) {
		String url = "";

		if (httpRequest != null) {
			URI uri = httpRequest.getURI();
			if (uri != null) {
				// An empty string is returned when the request or its URI is null.
				url = uri.toString();
			}
		}

		return url;
	}

	/**
	 * 消息键/值映射，主要调试用。
	 * 
	 * 交由调用方处理。
	 * 
	 * @param action
	 *            请求动作
	 * @return 独享映射
	 */
	public static ArrayMap<String, String> createActionMap(String action) {
		// A new map is made for each call, and callers add keys to it, for example ContentLenght
		// in getString; the "method" key is set only when the action is non-empty.
		ArrayMap<String, String> extraInfoMap = new ArrayMap<String, String>();
		if (Assert.notEmpty(action)) {
			extraInfoMap.put("method", action);
		}
		return extraInfoMap;
	}

	/**
	 * 获取请求HostName
	 * 
	 * @param httpRequest
	 * @return
	 */
	public static String getHostName(HttpRequestBase httpRequest) {
		String hostname = "";
		if (httpRequest != null) {
			URI uri = httpRequest.getURI();
			if (uri != null) {
				// URI.getHost() returns null for a URI with no host part, so the result may be
				// null as well as empty.
				hostname = uri.getHost();
			}
		}
		return hostname;
	}

	/**
	 * 获取请求的Action值，统计分析用
	 * 
	 * @param request
	 *            HTTP请求
	 * @return 返回请求的Action值，如果Action为空返回主机名
	 */
	public static String getAction(HttpRequestBase request) {
		String action = "";

		if (request != null) {
			URI uri = request.getURI();
			if (uri != null) {
				try {
					HttpUrl httpUrl = HttpUrl.get(uri);
					action = queryAction(httpUrl);
					if (Assert.isEmpty(action)) {
						action = uri.getHost();
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

		return action;
	}

	/**
	 * 获取URL的Action值
	 * 
	 * @param url
	 *            URL
	 * @return 匹配方法
	 */
	public static String getAction(String url) {
		String action = "";

		if (Assert.notEmpty(url)) {
			try {
				// HttpUrl.parse returns null for text it cannot parse; queryAction then gives an
				// empty string and the host is taken from URI.create, whose exceptions are caught
				// below.
				HttpUrl httpUrl = HttpUrl.parse(url);
				action = queryAction(httpUrl);
				if (Assert.isEmpty(action)) {
					URI uri = URI.create(url);
					action = uri.getHost();
				}
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		return action;
	}

	/**
	 * HttpUrl.queryParameter returns null when the parameter is absent, so the result may be null;
	 * callers test it with Assert.isEmpty.
	 */
	private static String queryAction(HttpUrl httpUrl) {
		String action = "";
		if (httpUrl != null) {
			action = httpUrl.queryParameter("method");
		}
		return action;
	}

	/**
	 * 标签使用于一个请求的一个AsyncTask
	 * 
	 * @param request
	 *            HTTP请求
	 * @return 返回请求的标签
	 */
	public static String getTag(HttpRequestBase request) {
		String tag = "";

		if (request != null) {
			URI uri = request.getURI();
			if (uri != null) {
				try {
					HttpUrl httpUrl = HttpUrl.get(uri);
					tag = queryTag(httpUrl);
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

		return tag;
	}

	/**
	 * 传送URL 标签使用于一个请求的一个AsyncTask
	 * 
	 * @param url
	 *            请求URL
	 * @return 返回请求的标签
	 */
	public static String getTag(String url) {
		String tag = "";

		if (Assert.notEmpty(url)) {
			try {
				HttpUrl httpUrl = HttpUrl.parse(url);
				tag = queryTag(httpUrl);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		return tag;
	}

	/**
	 * The tag is built from the method, uid and devid parameters and passed through
	 * ShortDigest.encrypt, so requests that share those three values get the same tag.
	 */
	private static String queryTag(HttpUrl httpUrl) {
		String tag = "";
		if (httpUrl != null) {
			// Java string concatenation turns a missing parameter into the text "null", so only
			// method=a gives "anullnull"; the timestamp fallback is therefore used only when
			// httpUrl is null.
			tag = httpUrl.queryParameter("method") + httpUrl.queryParameter("uid") + httpUrl.queryParameter("devid");
		}
		if (Assert.isEmpty(tag)) {
			tag = Long.toString(System.currentTimeMillis());
		}

		return ShortDigest.encrypt(tag);
	}

	/*
	 * 是否接收处理。检查响应时间是否失效。
	 */
	private static boolean accept(HttpResponse httpResponse, int api) {
		boolean accept = false;
		if (httpResponse != null) {
			if (api >= 3) {//处理V3版本之后
				long now = System.currentTimeMillis();
				// A missing or unparsable header becomes 0, so the difference equals the current
				// epoch time, the response is rejected and the timeout message is shown.
				long time = Maths.valueOf(getHeader(httpResponse, HEADER_REPLY_TIMESTAMP), 0L);
				accept = now - time <= VALIDITY_TIME;//是否小于允许时间
				if(!accept){
					ToastConsole.show(E.getString(R.string.toast_error_response_timeout));
				}
			} else {
				// Below api 3 any non-null response is accepted without checking the timestamp.
				accept = true;
			}
		}
		return accept;
	}
	
	private static AbstractHttpClient createHttpClient() {
		return new DefaultHttpClient();
	}
	
}
