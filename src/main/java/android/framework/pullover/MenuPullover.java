/*
 * Loads a MenuEntity from a raw resource on a pool thread and reports it to a single listener
 * through this Handler, so the listener runs on the thread whose Looper the handler was created
 * on. pullMenuEneity posts under what 20480, and handleMessage reacts only to that value, so the
 * two must stay equal.
 */
package android.framework.pullover;

import android.assist.ThreadPoolManager;
import android.framework.E;
import android.framework.entity.MenuEntity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MenuPullover extends Handler {
    private static final String TAG = "MenuHelper";
    private Pullover.OnPullListener<MenuEntity> mPullListener;

    public MenuPullover() {
        super();
    }

    public void setOnPullListener(Pullover.OnPullListener<MenuEntity> pullListener) {
        this.mPullListener = pullListener;
    }

    /**
     * Returns null for rawId 0; a parse that throws is logged, and the partly filled entity is
     * still returned.
     */
    public static MenuEntity getMenuEntity(int rawId) {
        MenuEntity menuEntity = null;

        if (rawId != 0) {
            try {
                menuEntity = new MenuEntity();
                menuEntity.parse(E.getInputStreamFromRaw(rawId));
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        }

        return menuEntity;
    }

    public Future<MenuEntity> pullMenuEneity(final int rawId) {
        return ThreadPoolManager.getInstance().submit(new Callable<MenuEntity>() {

            @Override
            public MenuEntity call() throws Exception {
                MenuEntity entity = getMenuEntity(rawId);
                obtainMessage(20480, entity).sendToTarget();
                return entity;
            }

        });
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 20480) {
            // A null result from rawId 0 is posted but never reaches the listener. The listener is
            // read when the message arrives, so one set after pulling still hears if set before
            // delivery.
            if (msg.obj != null && msg.obj instanceof MenuEntity && mPullListener != null) {
                mPullListener.onPulled(-1, (MenuEntity) msg.obj, null);
            }
        }
    }

}
