/*
 * Runs door unlocks off the caller's thread and turns their result codes into on-screen feedback.
 * unlockAsync queues each request on one shared single-thread executor. It checks the login, gate
 * and network, then picks a handler by connection type and hands the handler's result to the
 * listener. A LAN handler is used when WifiScaner.isJZGWIFIConnected accepts the current SSID;
 * otherwise an outer-network handler is used. Three handle* methods each send one kind of
 * open-door request and reduce the response to an UnlockHandle code. getTip and showUnlockToast
 * turn a code into text in a centred toast built from view_unlock_result, whose image, text and
 * loading views setLockView and setLockLoadingView also drive.
 */
package com.evtetec.smarthome.unlock;

import android.assist.Assert;
import android.content.Context;
import android.extend.view.ViewUtils;
import android.framework.E;
import android.framework.binary.ResultProtocol;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.log.Log;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.network.NetState;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.entity.GetGateListEntity;
import com.evtetec.smarthome.module.MicroDevice;
import com.evtetec.smarthome.util.Constant;
import com.evtetec.smarthome.util.URLProvider;
import com.evtetec.smarthome.wifi.WifiScaner;
import com.smarthome.common.Constants;
import com.smarthome.common.entity.LoginEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class UnlockUtils {
  private static final String TAG = "Unlock";

  /**
   * One worker thread shared by all callers, so queued unlocks run one at a time in submission
   * order, and the listener is called on this thread rather than the caller's.
   */
  private static final ExecutorService mUnlockExecutorService = Executors.newSingleThreadExecutor();

  /**
   * Returns the executor's Future so a caller can cancel or wait. Each of the four outcomes
   * reports one result to a non-null listener: no gate, no network, RESULT_FAIL when no handler
   * fits, or the handler's own result.
   */
  public static Future<?> unlockAsync(LoginEntity loginEntity, GetGateListEntity.GateMeta gateMeta,
      boolean hasDialog, UnlockHandle.OnUnlockListener listener) {
    return mUnlockExecutorService.submit(new Runnable() {
      @Override
      public void run() {
        // A missing login, gate or gate id gives UNLOCK_NO_GATE, which getTip maps to the no-gate text.
        if (loginEntity == null || gateMeta == null || !Assert.notEmpty(gateMeta.gateId)) {
          if (listener != null) {
            listener.onResult(UnlockHandle.UnlockResult.create(UnlockHandle.UNLOCK_NO_GATE));
          }
          return;
        }

        // hasNetWork treats -1 as no active network and reports UNLOCK_NOT_NETWORK.
        int type = NetState.getActiveNetworkType();

        if (!hasNetWork(type)) {
          if (listener != null) {
            listener.onResult(UnlockHandle.UnlockResult.create(UnlockHandle.UNLOCK_NOT_NETWORK));
          }
          return;
        }

        // Null here means Wi-Fi with no connection info, or a network type that is neither mobile
        // nor Wi-Fi.
        UnlockHandle handle = getUnlockHandleByNetwork(loginEntity, gateMeta, type, hasDialog);
        if (handle != null) {
          // unlock() returns its result directly on the executor thread, so a slow request holds
          // back every unlock queued after it.
          UnlockHandle.UnlockResult result = handle.unlock();
          if (listener != null) {
            listener.onResult(result);
          }
        } else {
          if (listener != null) {
            listener.onResult(UnlockHandle.RESULT_FAIL);
          }
        }
      }
    });
  }


  /**
   * Returns UNLOCK_SUCCESS when the open-door response passes Assert.check, otherwise
   * UNLOCK_ERROR. No request is sent when homeId is empty or gateMeta is null.
   */
  public static int handleDefaultUnlock(String homeId,
      GetGateListEntity.GateMeta gateMeta) {
    int code = UnlockHandle.UNLOCK_ERROR;

    // Only homeId and gateMeta are checked here; gateMeta.gateId goes into the URL as it is,
    // together with the MAIN unlock type.
    if (Assert.notEmpty(homeId) && gateMeta != null) {
      ResultEntity result = DataPullover.getData(URLProvider.getOpenDoorUrl(homeId, gateMeta.gateId,
          Constants.UnlockType.MAIN), ResultEntity.class);
      if (Assert.check(result)) {
          Log.w(TAG, "BP: micro open fail by error authority");
          code = UnlockHandle.UNLOCK_SUCCESS;
      }
    }

    return code;
  }
  
  /**
   * Returns UNLOCK_SUCCESS on success, UNLOCK_ERROR_AUTHORITY when the device answers with code
   * "9301", and UNLOCK_ERROR for anything else, including an empty SSID.
   */
  public static int handleMicroTypeUnlock(String wifiSsid) {
    int code = UnlockHandle.UNLOCK_ERROR;

    if (Assert.notEmpty(wifiSsid)) {
      // Assert.check decides whether a usable answer came back at all, and success() then
      // separates an opened door from a refusal.
      ResultProtocol result = MicroDevice.getUnlockResultProtocol(wifiSsid);
      if (Assert.check(result)) {
        if (result.success()) {
          code = UnlockHandle.UNLOCK_SUCCESS;
        } else if ("9301".equals(result.code)) {
          Log.w(TAG, "BP: micro open fail by error authority");
          code = UnlockHandle.UNLOCK_ERROR_AUTHORITY;
        } else {
          Log.w(TAG, "BP: micro open fail case of unknow");
        }
      } else {
        // -999 in the log only marks a null result, which has no flag to read.
        Log.w(TAG,
            String.format("BP: micro open fail case of unknow, flag: %1$d",
                result != null ? result.getFlag() : -999));
      }
    }

    return code;
  }
  
  /**
   * Returns UNLOCK_SUCCESS when the response passes Assert.check. Returns UNLOCK_ERROR_AUTHORITY
   * when a response arrived but failed the check. Returns UNLOCK_ERROR when nothing came back or
   * the SSID is empty.
   */
  public static int handleABTypeUnlock(String wifiSsid) {
    int code = UnlockHandle.UNLOCK_ERROR;

    if (Assert.notEmpty(wifiSsid)) {
      // The request goes to the fixed local host from Constant with the SSID in the URL, not to
      // the home server used by handleDefaultUnlock.
      ResultEntity result = DataPullover.getData(URLProvider.getLocWifiOpenDoorUrl(Constant.WIFI_AP_SERVER_HOST, wifiSsid), ResultEntity.class);
      if (Assert.check(result)) {
        code = UnlockHandle.UNLOCK_SUCCESS;

      } else if (result != null) {
        code = UnlockHandle.UNLOCK_ERROR_AUTHORITY;
      }
    }

    return code;
  }
  

  /**
   * Mobile data always gives the outer-network route. Wi-Fi gives the LAN route only when the
   * formatted SSID is accepted, and then passes that SSID and hasDialog on. hasDialog reaches
   * LanUnlock only.
   */
  private static UnlockHandle getUnlockHandleByNetwork(LoginEntity loginEntity, GetGateListEntity.GateMeta gateMeta,
      int type, boolean hasDialog) {
    UnlockHandle handle = null;

    if (NetState.isMobileNetworkType(type)) {     // Mobile Network
      Log.d(TAG, "已连接手机网络-外网开锁");     // Case ONE
      handle = new OuterNetUnlock(loginEntity, gateMeta);
    } else if (NetState.isWIFINetworkType(type)) {
      // The Wi-Fi service comes from E.sAppContext, since no caller context is passed down to the
      // executor task.
      WifiManager wifiManager = (WifiManager) E.sAppContext.getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo != null) {
        String ssid = WifiScaner.getFormatSsid(wifiInfo);
        boolean isConnect = WifiScaner.isJZGWIFIConnected(ssid);
        if (isConnect) {
          Log.d(TAG, "已连接JZG wifi :" + ssid);  // Case TWO
          handle = new LanUnlock(loginEntity, gateMeta, ssid, hasDialog);
        } else {
          handle = new OuterNetUnlock(loginEntity, gateMeta);
          Log.d(TAG, "连接wifi，非JZG wifi，外网开锁"); // Case THREE
        }
      } else {
        Log.d(TAG, "wifi信息不存在，开锁失败");      // Case FOUR
      }
    }

    return handle;
  }

  private static boolean hasNetWork(int netType) {
    return netType != -1;
  }

  /**
   * Sets only the text of the result layout; unlike showToast it neither sets the image nor hides
   * the loading view, and it runs on the calling thread.
   */
  public static void showTip(String tip) {
    Toast toast = createToast();
    if (toast != null) {
      View view = E.inflate(R.layout.view_unlock_result);
      if (view != null) {
        TextView text = findUnlockTextView(view);
        if (text != null) {
          text.setText(tip);
        }
        toast.setView(view);
      }
    }
    toast.show();
  }

  /**
   * Returns an empty string for codes without a specific tip, including UNLOCK_ERROR and
   * UNLOCK_SUCCESS. Callers test for empty to fall back to the generic failure text.
   */
  public static String getTip(int code) {
    String tip = "";

    switch (code) {
      case UnlockHandle.UNLOCK_NOT_NETWORK:
        tip = E.getString(R.string.toast_open_network);
        break;
      case UnlockHandle.UNLOCK_WIFI_UNMATCH:
        tip = E.getString(R.string.toast_no_same_wifi);
        break;
      case UnlockHandle.UNLOCK_UNMATCH_JZG_WIFI:
        tip = E.getString(R.string.toast_unlock_handle_option);
        break;
      case UnlockHandle.UNLOCK_NO_GATE:
        tip = E.getString(R.string.toast_unlock_error_no_gate);
        break;
      case UnlockHandle.UNLOCK_TO_LOGIN:
        tip = E.getString(R.string.toast_login_first);
        break;
      case UnlockHandle.UNLOCK_ERROR_AUTHORITY:
        tip = E.getString(R.string.toast_unlock_error_authority);
        break;
    }

    return tip;
  }

  /**
   * Wraps a bare code the same way unlockAsync does for its early failures, then takes the result
   * path below.
   */
  public static void showUnlockToast(final int code) {
    showUnlockToast(UnlockHandle.UnlockResult.create(code));
  }

  /**
   * Does its work in a Runnable handed to ViewUtils.runOnMainThread. A null result shows the
   * generic failure toast, and success shows the success image and text. Any other code goes
   * through getTip: UNLOCK_NO_GATE shows its own tip, while UNLOCK_ERROR yields an empty tip and
   * so falls back to the generic failure text.
   */
  public static void showUnlockToast(final UnlockHandle.UnlockResult result) {
    ViewUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (result != null) {
          if (result.result == UnlockHandle.UNLOCK_SUCCESS) {
            showToast(R.drawable.img_lock_success, R.string.toast_unlock_success);
          } else {
            String _tip = getTip(result.result);
            if (Assert.notEmpty(_tip)) {
              showToast(R.drawable.img_lock_fail, _tip);
            } else {
              showToast(R.drawable.img_lock_fail, R.string.toast_unlock_faile);
            }
          }
          Log.i(TAG, "AS: " + result.message);
        } else {
          showToast(R.drawable.img_lock_fail, R.string.toast_unlock_faile);
        }
      }
    });
  }

  /**
   * Each call builds a fresh toast and inflates a new view, so no toast state is shared between
   * calls.
   */
  private static void showToast(@DrawableRes int img, @NonNull String text) {
    Toast toast = createToast();
    if (toast != null) {
      View view = E.inflate(R.layout.view_unlock_result);
      if (view != null) {
        setLockView(view, img, text);
        toast.setView(view);
      }
      toast.show();
    }
  }

  public static void showToast(@DrawableRes int img, @StringRes int text) {
    showToast(img, E.getString(text));
  }

  /**
   * Puts the layout into its result state: image and text set, loading view hidden and its
   * animation cleared. Any child the layout lacks is skipped.
   */
  public static void setLockView(View view, @DrawableRes int img, @NonNull String text) {
    if (view != null) {
      ImageView imageView = findUnlockImageView(view);
      if (imageView != null) {
        imageView.setImageResource(img);
      }

      TextView textView = findUnlockTextView(view);
      if (textView != null) {
        textView.setText(text);
      }

      ImageView loadingView = findUnlockLoadingView(view);
      if (loadingView != null) {
        ViewUtils.invisible(loadingView);
        loadingView.clearAnimation();
      }
    }
  }

  /**
   * Puts the same layout into its waiting state; it only makes the loading view visible and starts
   * no animation, and setLockView later clears any animation on it.
   */
  public static void setLockLoadingView(View view) {
    if (view != null) {
      ImageView imageView = findUnlockImageView(view);
      if (imageView != null) {
        imageView.setImageResource(R.drawable.img_lock_load_center);
      }

      TextView textView = findUnlockTextView(view);
      if (textView != null) {
        textView.setText(R.string.toast_unlock_loading);
      }

      ImageView loadingView = findUnlockLoadingView(view);
      if (loadingView != null) {
        ViewUtils.visible(loadingView);
      }
    }
  }

  /**
   * Never returns null; the caller must set a view, since a Toast made with the constructor has
   * none of its own.
   */
  private static Toast createToast() {
    Toast toast = new Toast(E.sAppContext);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(Toast.LENGTH_SHORT);
    return toast;
  }

  /**
   * These finders return null for a null view or a missing id, and their casts require
   * view_unlock_result to hold an ImageView or TextView under each id.
   */
  private static ImageView findUnlockImageView(View view) {
    ImageView imageView = null;
    if (view != null) {
      imageView = (ImageView) view.findViewById(R.id.iv_unlock_res_img);
    }
    return imageView;
  }

  private static ImageView findUnlockLoadingView(View view) {
    ImageView loadingView = null;
    if (view != null) {
      loadingView = (ImageView) view.findViewById(R.id.iv_unlock_loading);
    }
    return loadingView;
  }

  private static TextView findUnlockTextView(View view) {
    TextView textView = null;
    if (view != null) {
      textView = (TextView) view.findViewById(R.id.tv_unlock_res_text);
    }
    return textView;
  }
}
