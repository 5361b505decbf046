/*
 * Lazily creates one shared client that builds three RPC service proxies from one shared config
 * through an `o` factory over the given Context: an app-list command query, a device-data report
 * and a log upload. The methods turn failures into a null or false return rather than throwing.
 * The report call hands the request to a `c_2` worker thread, then polls the static field `g`
 * until it becomes non-null or about 300 seconds pass.
 */
package com.alipay.security.mobile.module.a;

import android.content.Context;

import com.alipay.android.phone.mrpc.core.ad;
import com.alipay.android.phone.mrpc.core.e;
import com.alipay.android.phone.mrpc.core.o;
import com.alipay.security.mobile.module.a.a.a;
import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.alipay.tscenter.biz.rpc.vkeydfp.AppListCmdService;
import com.alipay.tscenter.biz.rpc.vkeydfp.DeviceDataReportService;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.AppListCmdRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListCmdResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端api调用类
 */
public final class b_2 implements a_2
{

	private static b_2 f = null;
	private Context a_6 = null;
	private ad b = null;
	private BugTrackMessageService c = null;
	DeviceDataReportService d_4 = null;
	private AppListCmdService e = null;
	/**
	 * 获取对象
	 */
	public synchronized static b_2 a(Context context)
	{
		// The method is synchronized, so concurrent first calls still create only one instance;
		// the Context passed on later calls is ignored.
		if (f == null)
			f = new b_2(context);
		return f;
	}

	/**
	 * 构造函数
	 */
	private b_2(Context context)
	{
		super();
		this.a_6 = context;
		// If proxy creation throws, the error is logged and any proxies not yet assigned stay
		// null, so the methods below return null or false instead of calling them.
		try
		{
			e config = new e();
			config.a = a.a();
			b = new o(context);
			c = (BugTrackMessageService) b.a(BugTrackMessageService.class, config);
			d_4 = (DeviceDataReportService) b.a(DeviceDataReportService.class, config);
			e = (AppListCmdService) b.a(AppListCmdService.class, config);
		}
        catch (Exception e)
		{
			com.alipay.security.mobile.module.commonutils.d.a(e);
		}
	}

	/**
     * 获取手机应用列表 <br>
     * 
     * @param os
     *            操作系统
     * @param userId
     *            客户业务提供的用户ID
     * @param token
     *            令牌值
     * @param apdid
     *            设备值
     * @return 请求失败时为null
     */
	@Override
	public AppListResult a(String os, String userId, String token, String apdid)
	{
		try
		{
			AppListCmdRequest appListCommandRequest = new AppListCmdRequest();
			appListCommandRequest.os = os;
			appListCommandRequest.apdid = apdid;
			appListCommandRequest.userId = userId;
			appListCommandRequest.token = token;
			// Any exception here, including one from a null proxy, is caught and turned into a
			// null result.
			AppListCmdResult result = e.getAppListCmd(appListCommandRequest);
			return result;
		}
        catch (Exception e)
		{
			return null;
		}
	}
	/**
	 * Volatile so that the polling loop below sees the value written by the worker thread.
	 */
	static volatile DeviceDataReportResult g = null;
	/**
	 * 设备指纹上报入口
	 * @param request 设备指纹对象
	 * @return 设备指纹结果对象
	 */
	@Override
	public synchronized DeviceDataReportResult a(DeviceDataReportRequest deviceDataRequest)
	{
		// The 300000 ms budget drops by 50 per sleep, so the loop runs at most 6001 times (300000
		// down to 0 inclusive), which is about 300 seconds.
		int maxTime = 300 * 1000;
		try
		{
			if (d_4 != null)
			{

				// Cleared first so that a result left over from an earlier call is not returned;
				// the method is synchronized, so two reports on this instance never overlap.
				g = null;
				new Thread(new c_2(this, deviceDataRequest)).start();
				// 最多等待300秒，直到上报线程写入结果
				while (g == null && maxTime >= 0)
				{
					Thread.sleep(50);
					maxTime -= 50;
				}
			}
		}
        catch (Exception e)
		{
			com.alipay.security.mobile.module.commonutils.d.a(e);
		}
		// Still null when `d_4` is null, when the wait times out or when the sleep is interrupted.
		return g;
	}



	@Override
	public boolean a(String log)
	{
		// Input for which commonutils `a.a` returns true is rejected without any RPC call.
		if(com.alipay.security.mobile.module.commonutils.a.a(log))
			return false;
		if(c == null)
			return false;
		else{
			String val = null;
			try{
				// The log is passed through commonutils `a.e` before upload; an exception leaves
				// `val` null, and the method then returns false.
				val = c.logCollect(com.alipay.security.mobile.module.commonutils.a.e(log));
			}catch(Exception e)
			{}
			if(com.alipay.security.mobile.module.commonutils.a.a(val))
				return false;
			else
			{
				try{
					JSONObject json = new JSONObject(val);
					// The reply must be JSON with a "success" key; an unparsable reply or a
					// missing key raises JSONException, and the method returns false.
					return (Boolean) json.get("success");
				}
				catch(JSONException e)
				{
						com.alipay.security.mobile.module.commonutils.d.a(e);
						return false;
				}
			}
		}
	}

	
}
