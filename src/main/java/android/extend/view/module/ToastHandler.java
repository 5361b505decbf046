/*
 * Shows toasts through one reused Toast by posting requests as messages to this Handler, so the
 * toast is touched only on the thread whose Looper the handler is bound to. Public methods pack
 * text, a string resource, a formatted string or a custom View into a Message, together with
 * duration, gravity, offsets and margins. Before sending, each request drops pending messages of
 * the same kind. handleMessage then applies the message's content and placement to the shared
 * Toast and shows it.
 */
package android.extend.view.module;

import android.framework.E;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public final class ToastHandler extends Handler {

	/**
	 * Each request kind has its own what code, so removeMessages cancels only pending requests of
	 * that kind. The codes are negative and 10 apart, from -1000 for TEXT down to -1050 for SHOW.
	 */
	private static int MESSAGE_TOAST_TEXT = -1000;
	private static int MESSAGE_TOAST_RESOURCE = MESSAGE_TOAST_TEXT - 10;
	private static int MESSAGE_TOAST_VIEW = MESSAGE_TOAST_RESOURCE - 10;
	private static int MESSAGE_TOAST_RESOURCE_GRAVITY = MESSAGE_TOAST_VIEW - 10;
	private static int MESSAGE_TOAST_TEXT_GRAVITY = MESSAGE_TOAST_RESOURCE_GRAVITY - 10;
	private static int MESSAGE_TOAST_SHOW = MESSAGE_TOAST_TEXT_GRAVITY - 10;

	/**
	 * Created once in the constructor and reused for every request. A new request changes the
	 * text, view, gravity or margins of this same toast instead of stacking another one.
	 */
	private Toast mToast;

	/**
	 * The no-argument Handler constructor binds to the Looper of the calling thread, so toasts are
	 * shown on that thread.
	 */
	public ToastHandler() {
		super();
		mToast = Toast.makeText(E.sAppContext, "", Toast.LENGTH_SHORT);
	}

	public void shortToastText(String text) {
		makeText(text, Toast.LENGTH_SHORT);
	}

	public void longToastText(String text) {
		makeText(text, Toast.LENGTH_LONG);
	}

	/**
	 * The format string is resolved and filled with args on the calling thread, before the message
	 * is posted.
	 */
	public void shortToastFormatText(int resId, Object... args) {
		makeText(Toast.LENGTH_SHORT, resId, args);
	}

	public void longToastFormatText(int resId, Object... args) {
		makeText(Toast.LENGTH_LONG, resId, args);
	}

	/**
	 * This call resolves to makeText(int resource, int duration) and not to the format variant,
	 * because Java picks a matching non-varargs overload before any varargs one.
	 */
	public void shortToastText(int resId) {
		makeText(resId, Toast.LENGTH_SHORT);
	}

	public void longToastText(int resId) {
		makeText(resId, Toast.LENGTH_LONG);
	}

	public void shortToastView(View view) {
		toastView(view, Gravity.NO_GRAVITY, 0, 0, 0f, 0f, Toast.LENGTH_SHORT);
	}

	public void longToastView(View view) {
		toastView(view, Gravity.NO_GRAVITY, 0, 0, 0f, 0f, Toast.LENGTH_LONG);
	}

	/**
	 * @see Toast#setGravity(int, int, int)
	 */
	public void toastView(View view, int gravity, int duration) {
		toastView(view, gravity, 0, 0, 0f, 0f, duration);
	}

	/**
	 * No content is set for SHOW, so the shared toast is shown again with whatever it last held,
	 * at duration 0, which is LENGTH_SHORT.
	 */
	public void show() {
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_SHOW));
	}

	/**
	 * A Message carries only two int args, so all placement values go into a ToastEntity. Here the
	 * duration travels inside the entity, not in arg1.
	 */
	public void toastView(View view, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin, int duration) {
		this.removeMessages(MESSAGE_TOAST_VIEW);
		ToastEntity entity = new ToastEntity();
		entity.view = view;
		entity.gravity = gravity;
		entity.xOffset = xOffset;
		entity.yOffset = yOffset;
		entity.horizontalMargin = horizontalMargin;
		entity.verticalMargin = verticalMargin;
		entity.duration = duration;
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_VIEW, entity));
	}

	/**
	 * @see Toast#setGravity(int, int, int)
	 */
	public void toastView(int resource, int gravity, int duration) {
		toastView(resource, gravity, 0, 0, 0f, 0f, duration);
	}

	public void toastView(int resource, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin, int duration) {
		this.removeMessages(MESSAGE_TOAST_RESOURCE_GRAVITY);
		ToastEntity entity = new ToastEntity();
		entity.resource = resource;
		entity.gravity = gravity;
		entity.xOffset = xOffset;
		entity.yOffset = yOffset;
		entity.horizontalMargin = horizontalMargin;
		entity.verticalMargin = verticalMargin;
		entity.duration = duration;
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_RESOURCE_GRAVITY, entity));
	}

	/**
	 * @see Toast#setGravity(int, int, int)
	 */
	public void toastView(String text, int gravity, int duration) {
		toastView(text, gravity, 0, 0, 0f, 0f, duration);
	}

	public void toastView(String text, int gravity, int xOffset, int yOffset, float horizontalMargin, float verticalMargin, int duration) {
		this.removeMessages(MESSAGE_TOAST_TEXT_GRAVITY);
		ToastEntity entity = new ToastEntity();
		entity.text = text;
		entity.gravity = gravity;
		entity.xOffset = xOffset;
		entity.yOffset = yOffset;
		entity.horizontalMargin = horizontalMargin;
		entity.verticalMargin = verticalMargin;
		entity.duration = duration;
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_TEXT_GRAVITY, entity));
	}

	/**
	 * If several calls arrive before the handler runs, only the last text is shown.
	 */
	private void makeText(String text, int duration) {
		this.removeMessages(MESSAGE_TOAST_TEXT);
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_TEXT, text), duration);
	}

	private void makeText(int resource, int duration) {
		this.removeMessages(MESSAGE_TOAST_RESOURCE);
		// The resource id is autoboxed into obj, and handleMessage unboxes it so that
		// Toast.setText(int) is called.
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_RESOURCE, resource), duration);
	}

	/**
	 * This uses the same TEXT code as plain text, so a pending formatted toast and a pending
	 * plain-text toast cancel each other.
	 */
	private void makeText(int duration, int resId, Object... args) {
		String text = String.format(E.sAppContext.getString(resId), args);
		this.removeMessages(MESSAGE_TOAST_TEXT);
		this.sendMessage(this.obtainMessage(MESSAGE_TOAST_TEXT, text), duration);
	}

	/**
	 * The duration is stored in arg1 for the TEXT and RESOURCE paths. A null msg is passed to
	 * super unchanged.
	 */
	public final boolean sendMessage(Message msg, int duration) {
		if (msg != null) {
			msg.arg1 = duration;
		}
		return super.sendMessage(msg);
	}

	/**
	 * Every message, including a TEXT message whose obj is not a String and any unknown what,
	 * reaches setDuration and show. Duration stays 0 if no branch sets it. The text and resource
	 * paths leave gravity and margins alone, so values from an earlier gravity request remain on
	 * the shared toast.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (mToast != null) {
			int duration = 0;
			if (MESSAGE_TOAST_TEXT == msg.what && msg.obj != null && (msg.obj instanceof String)) {
				mToast.setText((String) msg.obj);
				duration = msg.arg1;
			} else if (MESSAGE_TOAST_RESOURCE == msg.what) {
				mToast.setText((Integer) (msg.obj));
				duration = msg.arg1;
			} else if (MESSAGE_TOAST_VIEW == msg.what && msg.obj != null) {
				ToastEntity tg = (ToastEntity) msg.obj;
				duration = tg.duration;
				mToast.setView(tg.view);
				mToast.setGravity(tg.gravity, tg.xOffset, tg.yOffset);
				mToast.setMargin(tg.horizontalMargin, tg.verticalMargin);
			} else if (MESSAGE_TOAST_RESOURCE_GRAVITY == msg.what && msg.obj != null) {
				ToastEntity tg = (ToastEntity) msg.obj;
				mToast.setText(tg.resource);
				duration = tg.duration;
				mToast.setGravity(tg.gravity, tg.xOffset, tg.yOffset);
				mToast.setMargin(tg.horizontalMargin, tg.verticalMargin);
			} else if (MESSAGE_TOAST_TEXT_GRAVITY == msg.what && msg.obj != null) {
				ToastEntity tg = (ToastEntity) msg.obj;
				mToast.setText(tg.text);
				duration = tg.duration;
				mToast.setGravity(tg.gravity, tg.xOffset, tg.yOffset);
				mToast.setMargin(tg.horizontalMargin, tg.verticalMargin);
			} else if (MESSAGE_TOAST_SHOW == msg.what) {
			
			}
			mToast.setDuration(duration);
			mToast.show();
		}
	}

	/**
	 * Carries one view, text or resource request and its placement from the caller's thread to
	 * handleMessage.
	 */
	private final class ToastEntity {

		public View view;
		public String text;
		public int resource;
		public int xOffset;
		public int yOffset;
		public int gravity;
		public int duration;

		public float horizontalMargin;
		public float verticalMargin;

	}
}
