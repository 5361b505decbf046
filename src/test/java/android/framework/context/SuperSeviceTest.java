/*
 * Checks that SuperSevice sends each start command to the handler whose @FindAction value equals
 * the intent action. CommandService registers its anonymous OnFindActionListener in onCreate
 * through findCommandAction, and after that the annotated handler fields receive the matching
 * intents. An action with no handler reaches only handleStartCommand. The foreground handler puts
 * the service in the foreground with a notification that initNotification fills in.
 */
package android.framework.context;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.annotation.inject.FindAction;
import android.app.Notification;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class SuperSeviceTest {

	public static class CommandService extends SuperSevice {
		final List<String> mCalls = new ArrayList<>();

		private final OnFindActionListener mCommandAction = new OnFindActionListener() {
			@FindAction("test.PING")
			private final OnCommandActionHandler mPing = new OnCommandActionHandler() {
				@Override
				public void onAction(@NonNull Intent intent) {
					mCalls.add("ping " + intent.getStringExtra("n"));
				}
			};

			@FindAction("test.FOREGROUND")
			private final OnCommandActionHandler mForeground = new OnCommandActionHandler() {
				@Override
				public void onAction(@NonNull Intent intent) {
					// Id 7 is what the test reads back as the last foreground notification id.
					startForeground(7, false);
				}
			};
		};

		@Override
		public void onCreate() {
			super.onCreate();
			// Registration happens in onCreate, before any start command arrives.
			findCommandAction(mCommandAction);
		}

		@Override
		protected void handleStartCommand(Intent intent) {
			super.handleStartCommand(intent);
			// super runs first, yet the expected list puts this entry before the handler's entry,
			// so the action handler runs only after this method has recorded.
			mCalls.add("command " + intent.getAction());
		}

		@Override
		public void initNotification(NotificationCompat.Builder nb) {
			nb.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Smart home client");
		}
	}

	private static Intent intent(String action) {
		return new Intent(RuntimeEnvironment.getApplication(), CommandService.class).setAction(action);
	}

	@Test
	public void startCommandsReachTheHandlerOfTheirAction() {
		ServiceController<CommandService> controller = Robolectric.buildService(CommandService.class,
				intent("test.PING").putExtra("n", "1")).create().startCommand(0, 1);
		controller.withIntent(intent("test.OTHER")).startCommand(0, 2);
		controller.withIntent(intent("test.FOREGROUND")).startCommand(0, 3);
		CommandService service = controller.get();

		assertEquals("[command test.PING, ping 1, command test.OTHER, command test.FOREGROUND]", service.mCalls.toString());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
		assertEquals("Smart home client", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
