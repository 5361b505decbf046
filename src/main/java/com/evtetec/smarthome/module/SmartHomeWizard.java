/*
 * Runs app start-up as a chain of wizard tasks registered in a fixed order: database, environment
 * init, version, login and data loading. The database and version tasks return null. The init task
 * configures environment variables and returns code 201. The login task reports a forced login or
 * a lost network as a result code, and the loading task fetches control and service modules.
 * setForceLogin arms a one-shot flag that the login task reads and then clears.
 */
package com.evtetec.smarthome.module;

import android.app.Activity;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.ResultMessage;
import android.framework.module.Wizard;
import android.network.NetState;

import com.evtetec.smarthome.R;

/**
 * 应用初始化向导
 * <pre>
 * 功能:
 * 1.完成环境变量初始化
 * 2.升级、登录、加载数据等
 * </pre>
 */
public final class SmartHomeWizard extends Wizard {

    private static final String TAG = "SmartHomeWizard";

    private static final int STEP_LOGIN = 1;

    private final Activity mActivity;
    private int mProgress = -1;

    private boolean mIsForceLogin;

    public SmartHomeWizard(Activity activity) {
        mActivity = activity;
        // The task fields are declared below, but Java runs field initializers before this
        // constructor body, so none of them is null here.
        registerWizardTask(mDataBase, mInitTask, mVersionTask, mLoginTask, mLoadDataTask);
    }

    private final WizardTask mDataBase = new WizardTask() {
        @Override
        public ResultMessage onWizard(int flags) throws Exception {
            return null;
        }
    };

    private final WizardTask mInitTask = new WizardTask() {
        @Override
        public ResultMessage onWizard(int flags) throws Exception {
            ResultMessage result = null;
            IRuntime.initEnvironmentVariables();                // 配置环境变量
            if(result == null) {
                // result is still null at this point, so this task always returns code 201 with no
                // message.
                result = ResultMessage.create(201, null);
            }
            return result;
        }
    };

    private final WizardTask mVersionTask = new WizardTask() {
        @Override
        public ResultMessage onWizard(int flags) throws Exception {
            return null;
        }
    };

    private final WizardTask mLoginTask = new WizardTask() {
        @Override
        public ResultMessage onWizard(int flags) throws Exception {
            ResultMessage result = null;

            if (mIsForceLogin) {
                result = ResultMessage.create(-101);

            } else if (!NetState.isConnected()) {
                result = ResultMessage.create(-1, E.getString(R.string.network_exception));
            } else if (!Session.isLogined()) {
                // 未登录, 进入登录页面
            }
            // Reset on every run, so a forced login applies to one pass only; -101 takes
            // precedence over the network check.
            mIsForceLogin = false;
            return result;
        }
    };

    /**
     * 加载数据任务
     */
    private final WizardTask mLoadDataTask = new WizardTask() {
        @Override
        public ResultMessage onWizard(int flags) throws Exception {
            ResultMessage result = null;

            Module.getControlModules();
            Module.getSeviceModules();
            return result;
        }
    };

    //------------------------------------------------------------------------------
    // 公共方法

    /**
     * 跳到登陆步骤, 继续其他同步任务
     */
    public final void skipToLoginStep() {
        skipTo(STEP_LOGIN);
    }

    /**
     * 强制登陆
     */
    public final void setForceLogin(boolean forceLogin) {
        mIsForceLogin = forceLogin;
    }

}
