/*
 * Robolectric tests drive ChatNewActivity end to end. Each test logs in through
 * IMIndexFragmentTest.startMain, opens a group chat from the recent-chats list (or a one-to-one
 * chat by intent extra), and acts on the screen with AppHost taps, typing and touches. It then
 * checks what member BOB reads back from IMLocalServer. Media input is produced by the tests
 * themselves: they write the shadow MediaRecorder's output file, register a provider under the
 * "media" authority, and register camera info and a camcorder profile. Most helpers read the
 * shared mChat field, so openChat or an explicit start must come before count, item, row, menu or
 * forward.
 */
package com.evtetec.smarthome.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.framework.builder.FilePathBuilder;

import com.evtetec.smarthome.AppHost;
import com.evtetec.smarthome.R;
import com.evtetec.smarthome.StandIns;
import com.evtetec.smarthome.im.entity.ChatEntity;
import com.evtetec.smarthome.im.entity.RecentEntity;
import com.evtetec.smarthome.me.IMMessage;
import com.tencent.IMLocalServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFileElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMVideoElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The chat screen of a resident group: opened from the IM tab's recent chats after login,
 * it shows the group's history and notice and sends text, emoji, voice, pictures, files and short
 * videos into the IM cloud stand-in (com.tencent.IMLocalServer), where the other member (Bob) sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNewActivityTest {

	/**
	 * The logged-in user; IMLocalServer calls use it as the receiving side for the one-to-one
	 * check and the member removed and re-added in longPressMenu.
	 */
	static final String ME = "13800000001";
	/**
	 * The other member: tests post as BOB and read each group's history from BOB's side to prove a
	 * message really left the screen.
	 */
	static final String BOB = "13800000002";
	/**
	 * Group id of the chat every openChat opens; hallRow matches recent-chat rows against it.
	 */
	static final String HALL = "r1_hall";
	/**
	 * Second group id; only forwardMessage adds ME to it, which makes the forward list show
	 * exactly two groups.
	 */
	static final String B2 = "r1_b2";

	Application mApp;
	/**
	 * Set by openChat or by oneToOneChat; count, item, textOf, row and menu all read the message
	 * list from it, so calling them before either throws on null.
	 */
	ChatNewActivity mChat;

	@Before
	public void setUp() throws Exception {
		// StandIns.start() runs before forgetIm(), so logout and clearData act on the started
		// environment.
		StandIns.start();
		forgetIm();
		mApp = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// IM state is cleared before StandIns.stop(), in the reverse order of setUp.
		forgetIm();
		StandIns.stop();
	}

	/** The IM login an earlier test left (the SDK's login, the IM status flags, the joined-group cache). */
	static void forgetIm() {
		// All three layers are reset because each keeps its own idea of being logged in; leaving
		// any one set would let a test skip the login that openChat waits on.
		IMMessage.resetImStatus();
		TIMManager.getInstance().logout();
		IMProxy.getInstance().clearData();
	}

	/** The hall: its notice bar, its history (the newest 20), then the earlier ones from the top. */
	@Test
	public void openGroupChat() throws Exception {
		// Twenty messages from BOB fill exactly one page, so the first load shows 20 rows and the
		// newest, "Note 20", is last.
		for (int i = 1; i <= 20; i++) {
			bobSays(HALL, "Note " + i);
		}
		openChat();
		View notice = mChat.findViewById(R.id.ll_nofity_panel);
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertTrue(AppHost.text(mChat, R.id.tv_group_notify).endsWith("Water is off on Friday 9:00-12:00"));
		// tapped, the notice opens to ten lines; it hides after 5 s and is not shown again for this group
		AppHost.tap(mChat, R.id.iv_notify_more);
		// Expanding hides the more-button itself and raises maxLines to 10.
		assertEquals(View.GONE, mChat.findViewById(R.id.iv_notify_more).getVisibility());
		assertEquals(10, ((TextView) mChat.findViewById(R.id.tv_group_notify)).getMaxLines());
		// After 5000 ms of looper time the panel is gone; starting the same intent again proves
		// the dismissal is remembered for this group rather than only for this activity instance.
		AppHost.idle(5000);
		assertEquals(View.GONE, notice.getVisibility());
		assertEquals(View.GONE, AppHost.start(mChat.getIntent()).findViewById(R.id.ll_nofity_panel).getVisibility());
		ListView list = mChat.findViewById(R.id.lv_msg_items);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("Note 20", textOf(list.getCount() - 1));
		// scrolled to the top: the earlier messages (group tips, the seed's two texts) come in above
		list.setSelection(0);
		AppHost.idle(100);
		scrollListener(list).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 25 rows are the 20 already shown plus 5 earlier ones; with them prepended, "Hello
		// neighbours" lands at index 3.
		AppHost.until("more history", () -> list.getAdapter().getCount() == 25);
		assertEquals("Hello neighbours", textOf(3));
	}

	/** A text with an emoji from the emoji panel reaches Bob; the box is emptied. */
	@Test
	public void sendTextAndEmoji() throws Exception {
		openChat();
		AppHost.tap(mChat, R.id.btn_emoji);
		assertEquals(View.VISIBLE, mChat.findViewById(R.id.ll_emojis).getVisibility());
		AppHost.type(mChat, R.id.et_msg_input, "Good morning ");
		// The first child of the emoji ViewPager is page one; its adapter items are the emoji
		// strings, so item 0 is the text a tap inserts.
		GridView page = (GridView) ((ViewPager) mChat.findViewById(R.id.vPagerEmoji)).getChildAt(0);
		String emoji = (String) page.getAdapter().getItem(0);
		// Clicking the item appends the emoji after the typed text, so the expected message is
		// "Good morning " plus that string.
		page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
		AppHost.tap(mChat, R.id.btn_send_msg);
		AppHost.until("Bob sees the text", () -> ("Good morning " + emoji).equals(bobText(HALL)));
		assertEquals("", AppHost.text(mChat, R.id.et_msg_input));
		AppHost.until("the text in the chat", () -> ("Good morning " + emoji).equals(textOf(count() - 1)));
	}

	/** Rules: an empty text sends nothing, more than 1024 UTF-8 bytes is refused, offline nothing is sent. */
	@Test
	public void textRules() throws Exception {
		openChat();
		// Snapshot of BOB's message count; the final assertion shows that none of the three
		// attempts added a message.
		int sent = bobSees(HALL).size();
		// Send tapped on an empty box: this must post nothing, which the final count check covers.
		AppHost.tap(mChat, R.id.btn_send_msg);
		StringBuilder longText = new StringBuilder();
		// A character in the U+0800 to U+FFFF range takes 3 UTF-8 bytes, so 342 of them come to
		// 1026 bytes, just over the 1024 limit, while still being short in Java chars.
		for (int i = 0; i < 342; i++) {
			longText.append('\u6c34');
		}
		AppHost.type(mChat, R.id.et_msg_input, longText.toString());
		AppHost.tapForToast(mChat, R.id.btn_send_msg, mChat.getString(R.string.toast_message_length_limits, 1024));
		// The refused text must stay in the box so the user can shorten it.
		assertEquals(longText.toString(), AppHost.text(mChat, R.id.et_msg_input));
		// Clearing the active network makes the connectivity check report offline, so the next
		// send stops at the toast.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppHost.type(mChat, R.id.et_msg_input, "Anyone?");
		AppHost.tapForToast(mChat, R.id.btn_send_msg, mChat.getString(R.string.toast_network_not_avilable));
		assertEquals(sent, bobSees(HALL).size());
	}

	/** Hold to talk for a second (the microphone writes the recorder's file), release: Bob gets the clip. */
	@Test
	public void sendVoiceClip() throws Exception {
		openChat();
		AppHost.tap(mChat, R.id.btn_voice);
		View talk = mChat.findViewById(R.id.btn_input_voice);
		assertEquals(View.VISIBLE, talk.getVisibility());
		// ACTION_DOWN at y=300 starts recording; the same y is used on release so no
		// slide-to-cancel distance is involved.
		touch(talk, MotionEvent.ACTION_DOWN, 300);
		// The recorder is read from the private field so its shadow can report state and output
		// path.
		MediaRecorder recorder = ReflectionHelpers.getField(mChat, "mRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		byte[] clip = "#!AMR\n voice".getBytes(StandardCharsets.UTF_8);
		// The shadow recorder writes no audio, so the test writes the clip bytes to the output
		// path itself; the sent size must then equal clip.length.
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), clip);
		// Real time is slept rather than looper time, pushing the hold just past one second so the
		// clip counts as long enough and reports a duration of 1.
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP, 300);
		// bobSees is newest first, so index 0 is the message just sent.
		AppHost.until("Bob gets the clip", () -> bobSees(HALL).get(0).getElement(0) instanceof TIMSoundElem);
		TIMSoundElem sound = (TIMSoundElem) bobSees(HALL).get(0).getElement(0);
		assertEquals(1, sound.getDuration());
		assertEquals(clip.length, sound.getDataSize());
	}

	/** Rules: released within a second: too short; slid up more than 80 px: cancelled. Nothing is sent. */
	@Test
	public void voiceRules() throws Exception {
		openChat();
		int sent = bobSees(HALL).size();
		AppHost.tap(mChat, R.id.btn_voice);
		View talk = mChat.findViewById(R.id.btn_input_voice);
		// Down and up with no wait: held well under a second, so the too-short toast appears.
		touch(talk, MotionEvent.ACTION_DOWN, 300);
		touch(talk, MotionEvent.ACTION_UP, 300);
		AppHost.until("too short", () -> mChat.getString(R.string.toast_record_voice_too_short).equals(AppHost.toast()));
		touch(talk, MotionEvent.ACTION_DOWN, 300);
		// A file is written so the cancelled recording has real output; that nothing is sent then
		// comes from the cancel, not from an empty file.
		Files.write(new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(mChat, "mRecorder")).getOutputPath()).toPath(),
				"#!AMR\n".getBytes(StandardCharsets.UTF_8));
		// Moving from y=300 to y=200 slides up 100 px, past the 80 px threshold, so release
		// cancels even after the 1.1 s hold.
		touch(talk, MotionEvent.ACTION_MOVE, 200);
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP, 200);
		// Extra looper time gives any late send a chance to show up before the count is compared.
		AppHost.idle(300);
		assertEquals(sent, bobSees(HALL).size());
	}

	/** A picture from the album, previewed, then sent: Bob gets it with its thumbnail. */
	@Test
	public void sendPictureFromAlbum() throws Exception {
		File picture = picture("album.png");
		// Every media-store query now returns this picture's path, which is how the picked content
		// Uri below resolves to a real file.
		album(picture);
		openChat();
		AppHost.tap(mChat, R.id.btn_media_pls);
		AppHost.tap(mChat, R.id.btn_send_photo);
		Intent pick = shadowOf(mChat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The Uri's row number is irrelevant because the provider from album answers any query the
		// same way.
		shadowOf(mChat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The chat does not send straight away; it opens a preview for result, which the test
		// starts, taps, and feeds back as that request's result.
		Intent previewIntent = shadowOf(mChat).getNextStartedActivityForResult().intent;
		Activity preview = AppHost.start(previewIntent);
		AppHost.tap(preview, R.id.btn_preview_send);
		shadowOf(mChat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		AppHost.until("Bob gets the picture", () -> bobSees(HALL).get(0).getElement(0) instanceof TIMImageElem);
		TIMImageElem image = (TIMImageElem) bobSees(HALL).get(0).getElement(0);
		// Three entries are expected for one picture; the first carries the original file's byte
		// length.
		assertEquals(3, image.getImageList().size());
		assertEquals(picture.length(), image.getImageList().get(0).getSize());
	}

	/** A file picked for sending reaches Bob; one over 28 MiB is refused. */
	@Test
	public void sendFile() throws Exception {
		File notes = new File(mApp.getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "Meeting at 7".getBytes(StandardCharsets.UTF_8));
		openChat();
		pickFile(notes);
		AppHost.until("Bob gets the file", () -> bobSees(HALL).get(0).getElement(0) instanceof TIMFileElem);
		TIMFileElem file = (TIMFileElem) bobSees(HALL).get(0).getElement(0);
		assertEquals("notes.txt", file.getFileName());
		assertEquals(notes.length(), file.getFileSize());

		File large = new File(mApp.getCacheDir(), "large.bin");
		try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
			// 28 * 1024 * 1024 + 1 = 29360129 bytes, one over the limit; setLength sizes the file
			// without writing its content.
			out.setLength(28 * 1024 * 1024 + 1);
		}
		pickFile(large);
		AppHost.until("too large", () -> mChat.getString(R.string.toast_send_file_too_large).equals(AppHost.toast()));
		// The newest message BOB sees is still the earlier file, so the refused one was never
		// posted.
		assertTrue(bobSees(HALL).get(0).getElement(0) instanceof TIMFileElem);
		large.delete();
	}

	/** A short video from the video screen (the camera writes the recorder's file and gives its first frame). */
	@Test
	public void sendShortVideo() throws Exception {
		// The video screen needs a back camera at id 0 and a QUALITY_LOW profile for that id;
		// without these registrations the shadows have no camera or profile to hand it.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
				10, 1, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1000000, 30, 640, 480,
				MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
		openChat();
		AppHost.tap(mChat, R.id.btn_media_pls);
		AppHost.tap(mChat, R.id.btn_micro_video);
		Intent videoIntent = shadowOf(mChat).getNextStartedActivityForResult().intent;
		Activity video = AppHost.start(videoIntent);
		// First tap starts recording; the second tap, 2000 ms of looper time later, stops it,
		// which gives the expected duration of 2.
		AppHost.tap(video, R.id.btn_video_record);
		MediaRecorder recorder = ReflectionHelpers.getField(video, "mRecorder");
		String path = shadowOf(recorder).getOutputPath();
		// The test writes the output file and registers a 64x48 first frame at time 0 for that
		// path; the snapshot width of 64 comes from this frame.
		Files.write(new File(path).toPath(), "ftypmp42 video".getBytes(StandardCharsets.UTF_8));
		ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		AppHost.idle(2000);
		AppHost.tap(video, R.id.btn_video_record);
		// Stopping ends the video screen, whose result is then passed back to the chat by hand.
		assertTrue(video.isFinishing());
		shadowOf(mChat).receiveResult(videoIntent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		AppHost.until("Bob gets the video", () -> bobSees(HALL).get(0).getElement(0) instanceof TIMVideoElem);
		TIMVideoElem elem = (TIMVideoElem) bobSees(HALL).get(0).getElement(0);
		assertEquals("mp4", elem.getVideoInfo().getType());
		assertEquals(2, elem.getVideoInfo().getDuaration());
		assertEquals(64, elem.getSnapshotInfo().getWidth());
	}

	/** The long-press menu: copy a text, delete one, resend one that failed, save a file Bob sent. */
	@Test
	public void longPressMenu() throws Exception {
		openChat();
		// Copy is checked twice: the toast and the clipboard's actual text.
		menu(indexOf("Hello neighbours"), R.string.label_menu_copy);
		assertEquals(mChat.getString(R.string.toast_copy_to_clipboard), AppHost.toast());
		assertEquals("Hello neighbours", ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		int rows = count();
		menu(indexOf("Who found a red umbrella?"), R.string.label_menu_del);
		// Delete removes exactly one row from the adapter.
		assertEquals(rows - 1, count());

		// sent while not in the group: it fails and shows so; back in the group, it is sent again
		IMLocalServer.removeGroupMember(HALL, ME);
		AppHost.type(mChat, R.id.et_msg_input, "Are you there?");
		AppHost.tapForToast(mChat, R.id.btn_send_msg, mChat.getString(R.string.toast_send_failed_check_network));
		AppHost.until("the failed text", () -> indexOf("Are you there?") >= 0);
		assertEquals(View.VISIBLE, row(indexOf("Are you there?")).findViewById(R.id.iv_chat_send_fail).getVisibility());
		// Membership is restored before resend so the second attempt succeeds and BOB's newest
		// text becomes the resent one.
		IMLocalServer.addGroupMember(HALL, ME);
		menu(indexOf("Are you there?"), R.string.label_menu_resend);
		AppHost.until("Bob gets the resent text", () -> "Are you there?".equals(bobText(HALL)));

		TIMFileElem rules = new TIMFileElem();
		rules.setFileName("rules.txt");
		rules.setData("No parking at the gate".getBytes(StandardCharsets.UTF_8));
		TIMMessage msg = new TIMMessage();
		msg.addElement(rules);
		// The file is posted as BOB, so it arrives in the chat as an incoming message that offers
		// Save.
		IMLocalServer.sendMessage(BOB, TIMConversationType.Group, HALL, msg);
		AppHost.until("Bob's file in the chat", () -> item(count() - 1).getElem() instanceof TIMFileElem);
		menu(count() - 1, R.string.label_menu_save);
		// The saved copy's name is the element's uuid inside the IM file directory, so the file is
		// found by that path.
		File saved = new File(FilePathBuilder.create().append(IMConstants.file.file_dir).toFilePath() + rules.getUuid());
		AppHost.until("the saved file", saved::isFile);
		assertEquals("No parking at the gate", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	/** Forward a text to one group (confirm dialog), then to several (multi-select; none chosen: toast). */
	@Test
	public void forwardMessage() throws Exception {
		// Adding ME to B2 makes the forward list show two groups, which forward waits for.
		IMLocalServer.addGroupMember(B2, ME);
		openChat();
		Activity transmit = forward("Hello neighbours");
		ListView groups = transmit.findViewById(R.id.lv_groups);
		int b2 = groupIndex(groups, "Building 2");
		groups.performItemClick(groups.getAdapter().getView(b2, null, groups), b2, b2);
		// Picking a single group asks for confirmation first; btn_yes on the latest dialog
		// confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		AppHost.until("forwarded to building 2", () -> "Hello neighbours".equals(bobText(B2)));
		AppHost.until("back to the chat", transmit::isFinishing);
		returnResult(transmit);
		// The hall was not chosen, so isIncludeSelf must be false; the default of true makes a
		// missing extra fail.
		assertFalse(shadowOf(transmit).getResultIntent().getBooleanExtra("isIncludeSelf", true));

		transmit = forward("Who found a red umbrella?");
		ListView several = transmit.findViewById(R.id.lv_groups);
		// The first tap on layout_right switches to multi-select; the second, with nothing
		// checked, only shows the empty-selection toast.
		AppHost.tap(transmit, R.id.layout_right);
		AppHost.tapForToast(transmit, R.id.layout_right, transmit.getString(R.string.toast_group_transmit_empty));
		AppHost.idle(100);
		// Checking every visible row's box selects both groups, since the list holds just two.
		for (int i = 0; i < several.getChildCount(); i++) {
			((CheckBox) several.getChildAt(i).findViewById(R.id.cb_pic_org)).setChecked(true);
		}
		AppHost.tap(transmit, R.id.layout_right);
		// An effectively final copy, needed because the lambda cannot capture transmit, which is
		// reassigned above.
		Activity multi = transmit;
		AppHost.until("forwarded to both", multi::isFinishing);
		assertEquals("Who found a red umbrella?", bobText(B2));
		assertEquals("Who found a red umbrella?", bobText(HALL));
		// The hall is among the targets, so the chat is told to show the forwarded text itself;
		// the default here is false so a missing extra fails.
		assertTrue(shadowOf(transmit).getResultIntent().getBooleanExtra("isIncludeSelf", false));
		returnResult(transmit);
		AppHost.until("the forwarded text in this chat", () -> "Who found a red umbrella?".equals(textOf(count() - 1)));
	}

	/** A one-to-one chat opened with Bob's id: without it the history stayed empty and tapping send crashed the app. */
	@Test
	public void oneToOneChat() throws Exception {
		IMIndexFragmentTest.startMain(mApp);
		AppHost.until("the IM login", () -> ME.equals(TIMManager.getInstance().getLoginUser()));
		// sendMessage returns 0 on success; BOB's one-to-one text to ME must show in the chat
		// opened with user_id = BOB.
		assertEquals(0, IMLocalServer.sendMessage(BOB, TIMConversationType.C2C, ME, IMIndexFragmentTest.text("Hi Alice")));
		mChat = (ChatNewActivity) AppHost.start(new Intent(mApp, ChatNewActivity.class).putExtra("user_id", BOB));
		AppHost.until("Bob's text in the chat", () -> count() > 0 && "Hi Alice".equals(textOf(count() - 1)));
		AppHost.type(mChat, R.id.et_msg_input, "Hi Bob");
		AppHost.tap(mChat, R.id.btn_send_msg);
		// Reading the C2C conversation from BOB's side with a limit of 1 gives the newest message
		// only.
		AppHost.until("Bob gets the text", () -> "Hi Bob".equals(((TIMTextElem) IMLocalServer
				.messages(BOB, TIMConversationType.C2C, ME, 1).get(0).getElement(0)).getText()));
	}

	/** The emoji panel's delete key after a "]" that closes no emoji: it crashed the app instead of deleting the "]". */
	@Test
	public void deleteKeyAfterPlainBracket() throws Exception {
		openChat();
		AppHost.tap(mChat, R.id.btn_emoji);
		EditText input = mChat.findViewById(R.id.et_msg_input);
		input.setText("ok]");
		// The cursor must sit after the "]" because the delete key removes text before the cursor.
		input.setSelection(3);    // setText leaves the cursor at 0
		GridView page = (GridView) ((ViewPager) mChat.findViewById(R.id.vPagerEmoji)).getChildAt(0);
		// The delete key is the last item of each emoji page, named by the string checked next.
		int del = page.getAdapter().getCount() - 1;
		assertEquals("EMOJI_DELETE_NAME", page.getAdapter().getItem(del));
		page.performItemClick(page.getAdapter().getView(del, null, page), del, del);
		// Only the "]" goes, since it closes no emoji name, leaving "ok".
		assertEquals("ok", input.getText().toString());
	}

	// ------------------------------------------------------------------ the host's part

	/** Logs in, opens the IM tab (it logs in to IM) and taps the hall in the recent chats. */
	void openChat() throws Exception {
		// startMain logs in and shows the main screen with the IM tab; get() yields its activity
		// once ready.
		Activity main = IMIndexFragmentTest.startMain(mApp).get();
		ListView recent = main.findViewById(R.id.slv_recent);
		// The recent list fills only after the IM login, so the hall row is polled for rather than
		// read at once.
		AppHost.until("the hall in the recent chats", () -> hallRow(recent) >= 0);
		int hall = hallRow(recent);
		recent.performItemClick(recent.getAdapter().getView(hall, null, recent), hall, hall);
		// Takes the chat activity the row click launched.
		mChat = (ChatNewActivity) AppHost.startNext();
		// Tests assume history has loaded, so at least one row must be present before returning.
		AppHost.until("the history", () -> count() > 0);
	}

	static int hallRow(ListView recent) {
		// The adapter is null until the recent list is first filled, which is why it is checked on
		// every pass.
		for (int i = 0; recent.getAdapter() != null && i < recent.getAdapter().getCount(); i++) {
			Object item = recent.getAdapter().getItem(i);
			if (item instanceof RecentEntity && HALL.equals(((RecentEntity) item).getId())) {
				return i;
			}
		}
		return -1;
	}

	static void bobSays(String group, String text) {
		// A non-zero code from the server means the message was not stored, so setup fails here
		// rather than later.
		assertEquals(0, IMLocalServer.sendMessage(BOB, TIMConversationType.Group, group, IMIndexFragmentTest.text(text)));
	}

	/** What Bob sees of the group, newest first. */
	static List<TIMMessage> bobSees(String group) {
		// Up to 100 messages, enough for every test here; index 0 is the newest.
		return IMLocalServer.messages(BOB, TIMConversationType.Group, group, 100);
	}

	/** The newest text Bob sees in the group that is not deleted. */
	static String bobText(String group) {
		for (TIMMessage msg : bobSees(group)) {
			// Only the first element of each message is inspected; messages whose first element is
			// not text, such as files, are skipped.
			if (msg.status() != TIMMessageStatus.HasDeleted && msg.getElement(0) instanceof TIMTextElem) {
				return ((TIMTextElem) msg.getElement(0)).getText();
			}
		}
		return null;
	}

	int count() {
		return ((ListView) mChat.findViewById(R.id.lv_msg_items)).getAdapter().getCount();
	}

	ChatEntity item(int pos) {
		return (ChatEntity) ((ListView) mChat.findViewById(R.id.lv_msg_items)).getAdapter().getItem(pos);
	}

	String textOf(int pos) {
		TIMElem elem = item(pos).getElem();
		// Returns null for rows whose element is not text, so indexOf and equality checks simply
		// do not match them.
		return elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : null;
	}

	int indexOf(String text) {
		// Returns the first matching row from the top, or -1; a repeated text resolves to its
		// oldest copy.
		for (int i = 0; i < count(); i++) {
			if (text.equals(textOf(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The row on the screen for the item (scrolled to it). */
	View row(int pos) throws InterruptedException {
		ListView list = mChat.findViewById(R.id.lv_msg_items);
		// setSelection followed by idle lets the list lay out so the row exists as a child; the
		// child index is the position minus the first visible position.
		list.setSelection(pos);
		AppHost.idle(100);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Long-presses the message and taps the menu item. */
	void menu(int pos, int item) throws InterruptedException {
		// The long press goes to the bubble view fl_chat_content, which owns the menu.
		assertTrue(row(pos).findViewById(R.id.fl_chat_content).performLongClick());
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		ViewGroup items = popup.getContentView().findViewById(R.id.ll_root);
		for (int i = 0; i < items.getChildCount(); i++) {
			View view = items.getChildAt(i);
			// Menu entries are found by their label text; contentEquals compares the String with
			// the TextView's CharSequence.
			if (view instanceof TextView && mChat.getString(item).contentEquals(((TextView) view).getText())) {
				assertTrue(view.performClick());
				AppHost.idle(100);
				return;
			}
		}
		// Reaching here means the menu lacks that entry for this row, for example Save on a text.
		throw new AssertionError("no menu item " + mChat.getString(item));
	}

	Activity forward(String text) throws Exception {
		menu(indexOf(text), R.string.label_menu_transmit);
		// The transmit screen is started from the intent the menu item launched for result.
		Activity transmit = AppHost.start(shadowOf(mChat).getNextStartedActivityForResult().intent);
		ListView groups = transmit.findViewById(R.id.lv_groups);
		// Waits until both of ME's groups are listed; tests index and check rows only after this.
		AppHost.until("the groups", () -> groups.getAdapter().getCount() == 2);
		return transmit;
	}

	int groupIndex(ListView groups, String name) {
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			if (name.equals(((com.evtetec.smarthome.im.entity.GroupEntity) groups.getAdapter().getItem(i)).getGroupName())) {
				return i;
			}
		}
		throw new AssertionError("no group " + name);
	}

	void returnResult(Activity transmit) {
		// The transmit activity's own starting intent identifies which request the result answers.
		shadowOf(mChat).receiveResult(transmit.getIntent(), shadowOf(transmit).getResultCode(), shadowOf(transmit).getResultIntent());
	}

	/** Picks the file with the chat's file button (the picker answers with the file's Uri). */
	void pickFile(File file) throws InterruptedException {
		AppHost.tap(mChat, R.id.btn_media_pls);
		AppHost.tap(mChat, R.id.btn_send_file);
		Intent pick = shadowOf(mChat).getNextStartedActivityForResult().intent;
		shadowOf(mChat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	void touch(View view, int action, float y) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		// The event is placed at x=10 and the given y; only y matters to the slide-to-cancel
		// distance.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled after dispatch because obtain takes the event from a shared pool; idle then
		// lets the handlers run.
		event.recycle();
		AppHost.idle(50);
	}

	File picture(String name) throws Exception {
		File file = new File(mApp.getCacheDir(), name);
		// A 400x300 bitmap filled with a single colour gives a real, decodable PNG of known size
		// for the size check.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The album: the media store answers each image query with the picture's path. */
	static void album(File picture) {
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Whatever the Uri or projection, the answer is a single row whose "_data" column
				// holds the picture's path.
				MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
				cursor.addRow(new Object[]{picture.getAbsolutePath()});
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return "image/png";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	static android.widget.AbsListView.OnScrollListener scrollListener(ListView list) {
		// The listener sits in a private field of the list, so reflection is the only way to call
		// it with a chosen scroll state.
		return ReflectionHelpers.getField(list, "mOnScrollListener");
	}
}
