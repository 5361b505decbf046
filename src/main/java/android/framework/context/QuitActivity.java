package android.framework.context;

/**
 * 退出应用的界面(如登录页)的基类
 */
public class QuitActivity extends SuperActivity {
}
