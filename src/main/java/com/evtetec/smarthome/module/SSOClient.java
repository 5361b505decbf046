/*
 * Logs users in and out against the platform's single sign-on and direct login services. The
 * asynchronous ssoLogin overload picks a path on a background task: usernames that pass
 * Regex.isMobile use the ticket-granting flow of the synchronous ssoLogin, and others use
 * clientLogin. The result then reaches the LoginCallback on the UI thread. Both paths store a
 * LoginEntity that passes Assert.check in the session under userInfo and register its user id as
 * the uid URL meta. logout ends the server session in the background and clears the local one.
 */
package com.evtetec.smarthome.module;

import android.assist.Assert;
import android.assist.Regex;
import android.assist.ThreadPoolManager;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.entity.ResultEntity;
import android.framework.pullover.DataPullover;
import android.json.JSONUtils;
import android.log.Log;
import android.net.Uri;
import android.network.http.HTTPPostParameterBuilder;
import android.network.http.HTTPUtils;
import android.network.http.SSOEntity;
import android.network.http.TokenUtils;
import android.network.http.URLBuilder;
import android.os.AsyncTask;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.util.URLProvider;
import com.smarthome.common.entity.LoginEntity;

import org.apache.http.entity.StringEntity;

public class SSOClient {

    private final static String TAG = "SSOClient";

    /**
     * Builds a form-encoded body with each value passed through Uri.encode; for example, user "a
     * b" with password "x" gives username=a%20b&password=x.
     */
    public static StringEntity createSSOEntity(String username, String password) {
        StringBuilder content = new StringBuilder("username=");
        content.append(Uri.encode(username));
        content.append("&password=");
        content.append(Uri.encode(password));
        return HTTPUtils.createStringEntity(content.toString());
    }

    /**
     * 使用ST获取平台登陆信息
     *
     * @param service
     * @param serviceTicket
     * @return
     */
    public static SSOEntity getServiceCall(String service, String serviceTicket) {
        SSOEntity result = new SSOEntity();
        // An empty service or ticket skips the request and returns an SSOEntity that was never
        // parsed.
        if (Assert.notEmpty(service) && Assert.notEmpty(serviceTicket)) {
            String content = HTTPUtils.getString(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.GET,
                    service + "?ticket=" + serviceTicket));
            result.parse(JSONUtils.from(content));
        }
        return result;
    }

    public static ResultEntity ssoLogin(String username, String password) {
        // There are three outcomes: empty credentials set only the error message; a failing
        // ticket-granting step copies its SSOEntity into the result; otherwise the SSO login URL
        // is posted, and any LoginEntity that comes back becomes the result.
        ResultEntity result = new ResultEntity();
        if (Assert.notEmpty(username) && Assert.notEmpty(password)) {
            SSOEntity tgtResult = TokenUtils.handleTicketGrantingTicket(createSSOEntity(username, password));
            if (Assert.check(tgtResult)) {
                String service = URLProvider.getSsoLoginURL();
                LoginEntity entity = DataPullover.postData(service, LoginEntity.class);
                if (Assert.check(entity)) {
                    // SSO logins are stored with login type 1, and clientLogin stores type 0.
                    entity.setLoginType(1);
                    Session.setAppSessionByKey("userInfo", entity);
                    URLBuilder.setGeneralMeta("uid", entity.userId);
                    result.set(entity);
                } else {
                    if (entity != null) {
                        result.set(entity);
                        Log.e(TAG, "LL: LoginEntity: %d", entity.result);
                    } else {
                        Log.e(TAG, "LL: LoginEntity: NULL");
                    }
                }
            } else {
                result.set(tgtResult);
            }
        } else {
            result.message = E.getString(R.string.toast_error_user_password);
        }
        return result;
    }

    public static ResultEntity clientLogin(String loginCode, String password) {
        ResultEntity result = new ResultEntity();
        String service = URLProvider.getLoginURL(loginCode, password);
        // The credentials go both into the URL from URLProvider.getLoginURL and into the post body
        // as user and pwd.
        LoginEntity entity = DataPullover.postData(service,
                HTTPPostParameterBuilder.create().append("user", loginCode)
                        .append("pwd", password), LoginEntity.class);
        if (Assert.check(entity)) {
            entity.setLoginType(0);
            Session.setAppSessionByKey("userInfo", entity);
            URLBuilder.setGeneralMeta("uid", entity.getUserId());
        }
        // The result is set from the entity whether or not it passed Assert.check, so callers read
        // success from the result itself.
        result.set(entity);
        return result;
    }

    public static void ssoLogin(final String username,
                                final String password,
                                final LoginCallback callback) {
        new AsyncTask<Void, Void, ResultEntity>() {
            @Override
            protected ResultEntity doInBackground(Void... params) {
                ResultEntity result;
                // Empty credentials never reach the network; they produce a result carrying the
                // data-error message.
                if (Assert.notEmpty(username) && Assert.notEmpty(password)) {
                    if (Regex.isMobile(username)) {
                        result = SSOClient.ssoLogin(username, password);
                    } else {
                        result = SSOClient.clientLogin(username, password);
                    }
                } else {
                    result = new ResultEntity();
                    result.message = E.getString(R.string.toast_data_error);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ResultEntity result) {
                super.onPostExecute(result);
                // Runs on the UI thread; the callback is invoked on failure as well, so it has to
                // inspect the result.
                if (Assert.check(result)) {
                    Log.i(TAG, "LL: SSO Logined success");
                }
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        }.execute();
    }

    public static void logout(final LoginEntity loginEntity, boolean needCleanPassword) {
        // The logout URL and the ticket-granting ticket are read on the calling thread before
        // Session.onLogout runs, so the background task works with the values from before logout.
        final String logoutURL = URLProvider.getLogoutUrl();
        final String tgt = LoginEntity.LoginInfo.obtainLoginInfo().tgt;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DataPullover.getData(logoutURL, ResultEntity.class);
                SmartHomeConfig config = (SmartHomeConfig) IRuntime.obtainAppConfig();
                // After the logout URL is called, sends a DELETE to tgtURL followed by a slash and
                // the ticket.
                HTTPUtils.execute(HTTPUtils.createHttpUriRequest(HTTPUtils.HttpType.DELETE,
                        config.tgtURL + "/" + tgt));
            }
        });
        Session.onLogout(needCleanPassword);
    }

    public interface LoginCallback {
        void onFinish(ResultEntity result);
    }

    public interface OnPullServiceTicketListener {
        void onFinish(SSOEntity resultEntity);
    }
}
