/*
 * Obtains single-sign-on tickets over HTTP through DataPullover. handleTicketGrantingTicket posts
 * credentials to the configured tgtURL and stores the returned TGT in PersistenceUtils;
 * handleServiceTicket later reads that stored TGT to request a service ticket from tgtURL/<tgt>.
 * Both always return a non-null SSOEntity, one with result -15 when no request could be made or
 * none came back. A synchronized set records hosts that already received a service ticket and is
 * shared by all threads until clearServiceTicketHost.
 */
package android.network.http;

import android.assist.Assert;
import android.framework.AppConfigure;
import android.framework.IRuntime;
import android.framework.PersistenceUtils;
import android.framework.pullover.DataPullover;
import android.log.Log;

import java.net.URLEncoder;
import java.util.HashSet;

import org.apache.http.entity.StringEntity;

/**
 * 单点登录票据：TGT(Ticket Granting Ticket)和ST(Service Ticket)
 * 
 * <ul>
 * <li>用户名密码POST到AppConfigure.tgtURL，返回TGT，保存到PersistenceUtils(键tgt)</li>
 * <li>用TGT为服务地址申请ST：POST tgtURL/&lt;tgt&gt;，内容service=&lt;地址&gt;，返回st</li>
 * <li>注销时DELETE tgtURL/&lt;tgt&gt;</li>
 * </ul>
 * 票据服务器自身的地址不申请ST(isIgnoreURL)，否则HTTPUtils申请ST时会递归。
 */
public final class TokenUtils {

	private static final String TAG = "TokenUtils";

	/**
	 * TGT保存在PersistenceUtils中的键
	 */
	public static final String KEY_TGT = "tgt";

	/**
	 * 没有发出请求(没有TGT或票据地址)的结果值，与DataPullover的-15(请求为空)相同
	 */
	private static final int RESULT_NO_REQUEST = -15;

	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=utf-8";

	/**
	 * 已添加过ST的域名
	 */
	private static final HashSet<String> sServiceTicketHosts = new HashSet<String>();

	private TokenUtils() {
	}

	/**
	 * 票据服务地址
	 */
	private static String getTGTURL() {
		// Looked up on every call rather than kept here; a null config gives null, which callers
		// treat as having no ticket server.
		AppConfigure config = IRuntime.obtainAppConfig();
		return config != null ? config.tgtURL : null;
	}

	/**
	 * 用户名密码换取TGT，成功后保存TGT
	 * 
	 * @param body 内容 username=..&amp;password=..
	 * @return SSO实体，通过Assert.check判断是否成功
	 */
	public static SSOEntity handleTicketGrantingTicket(StringEntity body) {
		SSOEntity result = null;
		String tgtURL = getTGTURL();
		if (Assert.notEmpty(tgtURL) && body != null) {
			// The content type is set on the caller's entity, replacing any it already had.
			body.setContentType(CONTENT_TYPE_FORM);
			result = DataPullover.postData(tgtURL, body, SSOEntity.class);
			// The TGT is stored only when the entity passes Assert.check and carries a non-empty
			// tgt; on failure the previously stored TGT is left in place.
			if (Assert.check(result) && Assert.notEmpty(result.tgt)) {
				PersistenceUtils.set(KEY_TGT, result.tgt);
				PersistenceUtils.write();
			} else {
				Log.i(TAG, "TT: TGT failed");
			}
		}
		// A null from DataPullover, or a skipped request, becomes a -15 entity so callers never
		// receive null.
		return result != null ? result : createFailedEntity();
	}

	/**
	 * 保存的TGT
	 */
	public static String getSettingTGT() {
		return PersistenceUtils.get(KEY_TGT);
	}

	/**
	 * 用保存的TGT为服务地址申请ST
	 * 
	 * @param serviceUrl 服务地址
	 * @return SSO实体(st)，通过Assert.check判断是否成功
	 */
	public static SSOEntity handleServiceTicket(String serviceUrl) {
		SSOEntity result = null;
		String tgtURL = getTGTURL();
		String tgt = getSettingTGT();
		if (Assert.notEmpty(tgtURL) && Assert.notEmpty(tgt) && Assert.notEmpty(serviceUrl)) {
			try {
				StringEntity body = new StringEntity("service=" + URLEncoder.encode(serviceUrl, "utf-8"), "utf-8");
				body.setContentType(CONTENT_TYPE_FORM);
				// The TGT is appended as the last path segment of the ticket server address.
				result = DataPullover.postData(tgtURL + "/" + tgt, body, SSOEntity.class);
			} catch (Exception e) {
				// An encoding failure or any exception from the post leaves result null and
				// therefore yields a -15 entity.
				Log.e(TAG, e);
			}
		}
		return result != null ? result : createFailedEntity();
	}

	private static SSOEntity createFailedEntity() {
		SSOEntity entity = new SSOEntity();
		entity.result = RESULT_NO_REQUEST;
		return entity;
	}

	/**
	 * 是否不需要申请ST的地址：票据服务自身的地址
	 */
	public static boolean isIgnoreURL(String url) {
		String tgtURL = getTGTURL();
		return Assert.isEmpty(url) || (Assert.notEmpty(tgtURL) && url.startsWith(tgtURL));
	}

	/**
	 * 域名是否已添加过ST
	 */
	public static boolean containsServiceTicketHost(String host) {
		// Locks on the set itself, the same monitor used by add and clear, since HashSet has no
		// synchronization of its own.
		synchronized (sServiceTicketHosts) {
			return sServiceTicketHosts.contains(host);
		}
	}

	/**
	 * 记录已添加过ST的域名
	 */
	public static void addServiceTicketHost(String host) {
		if (Assert.notEmpty(host)) {
			synchronized (sServiceTicketHosts) {
				sServiceTicketHosts.add(host);
			}
		}
	}

	/**
	 * 清除已添加过ST的域名(注销时)
	 */
	public static void clearServiceTicketHost() {
		synchronized (sServiceTicketHosts) {
			sServiceTicketHosts.clear();
		}
	}
}
