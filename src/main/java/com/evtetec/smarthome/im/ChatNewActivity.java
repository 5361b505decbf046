/*
 * Runs the chat screen for one conversation, either one-to-one (C2C) or group. onPrepareData reads
 * the chat type and peer id from the intent, and onPrepareView uses them to open the conversation,
 * set up the input bar, voice, emoji and media panels, and load the newest local history into
 * listChatEntity, which is shared with the list adapter. Text, voice, image, file, video and
 * resent messages all go through sendMsgContent, and both of its callbacks call
 * refreshChatMessage. Messages arriving on the event bus also trigger a reload, so the whole list
 * is rebuilt from the local store each time. Long-pressing a message opens a popup menu chosen by
 * element type; its transmit action leaves the element in a static field and opens another
 * activity, whose result comes back through onActivityResult.
 */
package com.evtetec.smarthome.im;

import android.annotation.SuppressLint;
import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.assist.DateFormatUtils;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.extend.view.ViewUtils;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.framework.builder.FilePathBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.log.Log;
import android.math.Maths;
import android.media.MediaRecorder;
import android.net.Uri;
import android.network.NetState;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.database.DBHelper;
import com.evtetec.smarthome.im.adapter.ChatMsgListAdapter;
import com.evtetec.smarthome.im.adapter.ChatMsgListAdapter.InfPopCtrlMenu;
import com.evtetec.smarthome.im.adapter.EmojiAdapter;
import com.evtetec.smarthome.im.adapter.ViewPagerAdapter;
import com.evtetec.smarthome.im.entity.ChatEntity;
import com.evtetec.smarthome.im.entity.TicketEntity;
import com.evtetec.smarthome.im.utils.EmojiUtil;
import com.evtetec.smarthome.shell.SuperIMForegroundActivity;
import com.evtetec.smarthome.view.ChatInfoPopMenu;
import com.evtetec.smarthome.view.ChatInfoPopMenu.OnPopMenuItemClickListener;
import com.evtetec.smarthome.view.ChatInfoPopMenu.PopMenuHolder;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.TrimmedTextView.EllipsizeRange;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsElemGroupInfo;
import com.tencent.TIMGroupTipsGroupInfoType;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMImageType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMSnapshot;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.TIMVideo;
import com.tencent.TIMVideoElem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * onClick has a case for each of these ids, while onPrepareView calls setOnClickListener only for
 * the input-bar buttons. Because this class implements OnClickListener, both sets of views end up
 * in the same onClick switch.
 */
@SetOnClickListener({ R.id.btn_send_photo, R.id.btn_camera, R.id.btn_send_file, R.id.btn_micro_video,R.id.iv_notify_more,R.id.ll_nofity_panel })
@SuppressLint("NewApi")
public class ChatNewActivity extends SuperIMForegroundActivity implements OnClickListener,OnFocusChangeListener,InfPopCtrlMenu{

	// showType values passed to showMenu. Each one selects which getXxxMenuHolders list is built
	// and which click handler is attached.
	public static final int MENU_CHAT_TEXT = 32;
	public static final int MENU_CHAT_IMAGE = 33;
	public static final int MENU_CHAT_FILE = 34;
	public static final int MENU_CHAT_VEDIO = 35;
	public static final int MENU_CHAT_SOUND = 36;
	public static final int MENU_CHAT_TICKET = 37;
	
	// Ids stored in each PopMenuHolder. The menu listeners compare the clicked id against these,
	// not against the item's position in the menu.
	public static final int RESULT_CHAT_MENU_COPY = 1;
	public static final int RESULT_CHAT_MENU_DELETE = 2;
	public static final int RESULT_CHAT_MENU_RESEND = 3;
	public static final int RESULT_CHAT_MENU_SAVE = 4;
	public static final int RESULT_CHAT_MENU_CANCEL = 5;
	public static final int RESULT_CHAT_MENU_TRAMSMIT = 6;
	
    private final static String TAG = ChatNewActivity.class.getSimpleName();

    // Request code for GroupInfoActivity. It is handled outside the RESULT_OK block in
    // onActivityResult, so it reacts to any result code.
    public static final int FOR_GROUPINFO = 7;
    
    @FindView(R.id.root_layout)
    private LinearLayout mRootLayout;
    
    @FindView(R.id.btn_voice)
    private ImageButton mBtnVoice;

	@FindView(R.id.btn_input_voice)
    private Button mBtnInputVoice;
    
    @FindView(R.id.et_msg_input)
    private EditText mETMsgInput;
    
    @FindView(R.id.btn_send_msg)
    private Button mBtnSendMsg;
    
    @FindView(R.id.v_input_line)
    View mVInputLine;
    
    @FindView(R.id.btn_emoji)
    private ImageButton mBtnEmoji;
    
    @FindView(R.id.btn_media_pls)
    private ImageButton mBtnMedioPlus;
    
    @FindView(R.id.lv_msg_items)
    private ListView mLVChat;
    
    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;
    
    @FindView(R.id.pb_load_more)
    private ProgressBar mPBLoadData;
    
    @FindView(R.id.btn_send_photo)
    private Button mBtnSendPhoto;
    
    @FindView(R.id.btn_camera)
    private Button mBtnToolCamera;
    
    @FindView(R.id.btn_send_file)
    private Button mBtnSendFile;
    
    @FindView(R.id.btn_micro_video)
    private Button mBtnSendVideo;
    
    @FindView(R.id.ll_media)
    private LinearLayout mLLMedia;
    
    @FindView(R.id.ll_input_text)
    private LinearLayout mllInputText;
    
    @FindView(R.id.ll_emojis)
    private LinearLayout mLLemojis;
    
    @FindView(R.id.ll_pager_points)
    private LinearLayout mPagerPoints;
    
    // One dot per emoji page. It stays null when there is one page or none, and setPagerPoint then
    // does nothing.
    private ArrayList<ImageView> mPointList;
    
    private ClipboardManager mClipboard;
    
    private InputMethodManager inputKeyBoard;
    
    // The dot to reset on the next page change. setPagerPoint copies mCurPosition into it before
    // storing the new page.
    private int mPrePosition;
    
    private int mCurPosition;
    
    @FindView(R.id.ll_nofity_panel)
    LinearLayout mLLNotifyPanel;
    @FindView(R.id.iv_notify_more)
    ImageView mIvNotifyMore;
    @FindView(R.id.tv_group_notify)
    TextView mTvGroupNofify;
    
    private List<EmojiAdapter> emojiAdapters;
    private List<List<String>> emojis;
    private ArrayList<View> pageViews;
    private ViewPager vpEmoji;
    // Index of the emoji page on screen, kept up to date by onPageSelected. Grid item clicks read
    // the emoji from emojiAdapters.get(current), not from the grid that was tapped.
    private int current = 0;
        
    private MediaRecorder mRecorder = null;
        
    private File mPttFile;
    // Holds the start time in milliseconds while recording. stopRecording replaces it with the
    // length in whole seconds, which sendFile uses as the sound duration. Example: start at 10000
    // ms and stop at 13500 ms gives 3500 ms, stored as 3.
    private long mPttRecordTime;
    
    private int mPageSize;
    
    private AnimationDrawable currentAnimation;
    
    private ChatMsgListAdapter mChatMsgListAdapter;
    
    private String mStrPeerId;
    private String mStrGroupName;
    private String mStrGroupNotify;

    
    private List<ChatEntity> listChatEntity;
    
    private int mChatType;
    
    private TIMConversation conversation;
    
    // Set by the scroll listener when a pull-to-load starts and cleared when the load finishes.
    // refreshChatMessage also reads it to decide whether to keep the list at the top or jump to
    // the bottom.
    private boolean mIsLoading = false;
    
    // Cleared once a pull-to-load returns fewer messages than requested. After that, scrolling to
    // the top no longer starts a load.
    private boolean mBMore = true;
    
    private final int MAX_PAGE_NUM = 20;
    
    // How many messages getLocalMessage is asked for. Each pull adds MAX_PAGE_NUM, so the requests
    // go 20, 40, 60, and each one reloads the whole window instead of appending a page.
    private int mLoadMsgNum = MAX_PAGE_NUM;
    
    // Stays true until the first pull-to-load. This stops a short first load (for example 5
    // messages when 20 were asked for) from turning off mBMore.
    private boolean mBNerverLoadMore = true;
    
    
	private ChatInfoPopMenu mChatInfoPopMenu;

	public static final int RESULT_DEL_FRIEND = 1;
	
	public static final int RESULT_TAKE_VEDIO_OK = 1;
	
	// Passed back unchanged in the result set by onBack.
	private int itemPos;
	
	// Passed to TIMImageElem.setLevel in sendFile. The photo preview result sets it to 0 when the
	// original is wanted and 1 otherwise.
	private int mPicLevel = 1;

	// Set by startCamera before the camera opens. The FOR_START_CAMERA result reads it to check
	// that the photo file exists.
	private String mStrPhotoPath;
	
    // Request codes for startActivityForResult. Each value must stay distinct from FOR_GROUPINFO,
    // FOR_TAKE_VEDIO and FOR_USER_INFO, because onActivityResult tells results apart only by
    // requestCode.
    private static final int FOR_SELECT_PHOTO = 1;
    private static final int FOR_START_CAMERA = 2;
    private static final int FOR_SELECT_FILE = 3;
    private static final int FOR_PHOTO_PREVIEW = 4;
    private static final int FOR_MESSAGE_TRANSMIT = 10;
    
	
    public static final int FOR_TAKE_VEDIO = 8;
    
    public static final int FOR_USER_INFO = 9;

	// isCancel becomes true while the finger is dragged past endPosition. ACTION_UP then discards
	// the recording instead of sending it.
	private boolean isCancel = false;
	private boolean isRecord = false;
	
	// Swipe-up distance that cancels the voice recording
	private float startY = 0.0F;
	// Upward drag in pixels needed to cancel a recording. Example: press at y=500 and move to
	// y=410; 500-410=90 is more than 80, so isCancel is set.
	private int endPosition = 80;

	
    // Overlay shown while recording. showHelperEnd removes it and clears this field.
    View mViewVoiceRecord;
    
    View mViewTransmitResult;
    
    // The event listener registered here is unregistered in onDestroy. Incoming messages therefore
    // reach onNewMessages only while this activity exists.
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.act_im_chat);
    	EventBusUtils.register(mOnEventArrivedListener);
    }

	// setIntent replaces the stored intent, so later getIntent() calls in this class, such as
	// those in onPrepareData, read the new extras instead of the launch extras.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	// For a C2C chat the peer id comes from "user_id". Otherwise it comes from "group_id",
	// together with the group name and notice. The chat type defaults to C2C when the extra is
	// missing.
	@Override
	public void onPrepareData(Bundle extraBundle, boolean fromInstanceState) throws Exception{
		super.onPrepareData(extraBundle, fromInstanceState);
		itemPos = getIntent().getIntExtra("itemPos", 0);
		mChatType = getIntent().getIntExtra("chat_type",IMConstants.value.CHATTYPE_C2C);
   		if(mChatType == IMConstants.value.CHATTYPE_C2C){
   			mStrPeerId = getIntent().getStringExtra("user_id");
   		}else{
   			mStrPeerId = getIntent().getStringExtra("group_id");
			mStrGroupName = getIntent().getStringExtra("group_name");
			mStrGroupNotify = getIntent().getStringExtra("group_notify");
   		}
	}
	
	// Builds the input bar, voice and emoji panels and list listeners, then does the first history
	// load. A conversation is created here for C2C and group chats; with none, refreshChatMessage
	// just logs.
	@Override
	public void onPrepareView() throws Exception {
		super.onPrepareView();
		mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
		mNavigationBar.setOnLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewUtils.hideSoftKeyboard(ChatNewActivity.this);
				ChatNewActivity.this.finish();
			}
		});
		// Runs before the conversation is set up. It shows the group notice only if one was passed
		// in and has not been stored as read yet.
		initNotifyPanel(false);
		inputKeyBoard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Group chats get a group-info button and a Group conversation. On entry, the global
		// unread counter is lowered by this conversation's unread count.
		if(mChatType == IMConstants.value.CHATTYPE_GROUP){
			mNavigationBar.setRightIcon(R.drawable.btn_navigate_group_info);
			mNavigationBar.setOnRightClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatNewActivity.this, GroupInfoActivity.class);
					intent.putExtra("group_id", ChatNewActivity.this.mStrPeerId);
					intent.putExtra("group_name", ChatNewActivity.this.mStrGroupName);
					startActivityForResult(intent,FOR_GROUPINFO);
				}
			});
			conversation = TIMManager.getInstance().getConversation(
					TIMConversationType.Group,    //会话类型：群组
					mStrPeerId);    
			IMProxy.getInstance().minusUnReadContactNum( conversation.getUnreadMessageNum());
    		Log.d(TAG,"group chat, id:"+mStrGroupName+":"+mStrPeerId+":"+conversation);
    		mNavigationBar.setLeftLabel(mStrGroupName);
		}else{
			conversation = TIMManager.getInstance().getConversation(
					TIMConversationType.C2C,
					mStrPeerId);
		}

		// The adapter keeps this list. refreshChatMessage clears and refills the same instance, so
		// it must not be replaced with a new list.
		listChatEntity = new ArrayList<>();
    	mChatMsgListAdapter = new ChatMsgListAdapter(ChatNewActivity.this, listChatEntity,mStrPeerId,mChatType);
		mLVChat.setAdapter(mChatMsgListAdapter);
		
		if(mLVChat.getCount() > 1){
			mLVChat.setSelection(mLVChat.getCount() - 1);
		}
		
		Log.d(TAG,"add message listener");

		InitViewPager();
		// Shows the send button and hides the plus button while the field has text, and swaps them
		// back when it is empty.
		mETMsgInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)){
					mBtnSendMsg.setVisibility(View.VISIBLE);
					mBtnMedioPlus.setVisibility(View.GONE);
				}else{
					mBtnSendMsg.setVisibility(View.GONE);
					mBtnMedioPlus.setVisibility(View.VISIBLE);				
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Press and hold to record. ACTION_DOWN starts recording and shows the overlay,
		// ACTION_MOVE tracks the cancel gesture, and ACTION_UP stops recording and sends unless
		// the gesture was cancelled.
		mBtnInputVoice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showHelperStart();
					startY = event.getY();
					isRecord = true;
					startRecording();
					break;
				case MotionEvent.ACTION_MOVE:
					if (isRecord) {
						if (startY - event.getY() > endPosition) {
							// May run on many move events. showHelperEnd does nothing once the
							// overlay is gone, so the later call on ACTION_UP is harmless.
							showHelperEnd();
							isCancel = true;
						}else {
							isCancel = false;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (isRecord) {
						showHelperEnd();
						Log.d(TAG, "stop record");
						// stopRecording returns false when the recorder failed to stop or the clip
						// was shorter than one second. In either case nothing is sent.
						if (!stopRecording()) {
							Log.d(TAG, "recording ret false");
							break;
						}
						if (!isCancel) {
							sendFile(mPttFile.getAbsolutePath(), TIMElemType.Sound);
						}
					}
					break;
				}
				// Returning true consumes every event, so this button keeps receiving the MOVE and
				// UP events of the same gesture.
				return true;
			}
		});
		// Any touch on the list hides the keyboard and the panels. Returning false lets the list
		// still scroll and handle clicks.
		mLVChat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMsgIputKeyboard();
				hideAllChatPanel();
				return false;
			}
		});
		mLVChat.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Log.d(TAG,view.getFirstVisiblePosition()+":"+ mIsLoading+":"+ mBMore);
					// A load starts only when scrolling stops with the first row visible, no load
					// is running, and more history may exist.
					if(view.getFirstVisiblePosition() == 0 && !mIsLoading && mBMore){
						mPBLoadData.setVisibility(View.VISIBLE);
						mBNerverLoadMore = false;
						mIsLoading = true;
						mLoadMsgNum = mLoadMsgNum + MAX_PAGE_NUM;
						Log.d(TAG,"num:"+mLoadMsgNum);
						refreshChatMessage();
					}
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		// These views are wired by hand, while the media buttons and notice panel are wired
		// through the class annotation. All of them reach the same onClick.
		mBtnEmoji.setOnClickListener(this);
		mBtnMedioPlus.setOnClickListener(this);
		mETMsgInput.setOnClickListener(this);
		mETMsgInput.setOnFocusChangeListener(this);
		mBtnSendMsg.setOnClickListener(this);
		mBtnVoice.setOnClickListener(this);
		// First load, with mLoadMsgNum at 20 and mBNerverLoadMore still true.
		refreshChatMessage();
	}
	
	// Focusing the text field closes the emoji and media panels and recolours the underline.
	// Losing focus only restores the underline colour.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId()){
		case R.id.et_msg_input:
			if(hasFocus){
				mLLemojis.setVisibility(View.GONE);
				mLLMedia.setVisibility(View.GONE);
				mVInputLine.setBackgroundColor(E.getColor(R.color.im_chat_line_focus));
			}else{
				mVInputLine.setBackgroundColor(E.getColor(R.color.im_chat_line_normal));
			}
			break;
		}
	}
	
	// Creates a new overlay view each time and adds it to the FrameLayout that holds mRootLayout.
	// The cast requires that parent to be a FrameLayout. The animation comes from the inflated
	// ImageView's drawable.
	private void showHelperStart(){
		mViewVoiceRecord = E.inflate(R.layout.view_voice_record_show);
		ImageView voiceImg = (ImageView) mViewVoiceRecord.findViewById(R.id.iv_voice_img);
		AnimationDrawable ani = (AnimationDrawable) voiceImg.getDrawable();
		currentAnimation = ani;
		currentAnimation.start();

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)E.getDimension(R.dimen.im_chat_voice_pannel),(int)E.getDimension(R.dimen.im_chat_voice_pannel));
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int) E.getDimension(R.dimen.im_chat_voice_top);
		FrameLayout viewParent = (FrameLayout)mRootLayout.getParent();
		viewParent.addView(mViewVoiceRecord, layoutParams);
	}
	
	// Each part checks for null and clears its field after use, so calling this twice (on a cancel
	// move and again on ACTION_UP) does nothing the second time.
	private void showHelperEnd(){
		if(currentAnimation != null){
			currentAnimation.stop();
			currentAnimation = null;
		}
		if(mViewVoiceRecord != null){
			FrameLayout viewParent = (FrameLayout)mRootLayout.getParent();
			viewParent.removeView(mViewVoiceRecord);
			mViewVoiceRecord = null;
		}
	}

	// Adds the forward-result overlay to the same parent as the recording overlay and removes it
	// 2000 ms later through mContextHandler.
	private void showTransmitResult(){
		mViewTransmitResult = E.inflate(R.layout.view_transmit_result);
		FrameLayout viewParent = (FrameLayout)mRootLayout.getParent();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)E.getDimension(R.dimen.im_chat_transmit_result_panel),(int)E.getDimension(R.dimen.im_chat_transmit_result_panel));
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int) E.getDimension(R.dimen.im_chat_voice_top);
		viewParent.addView(mViewTransmitResult, layoutParams);
		mContextHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FrameLayout viewParent = (FrameLayout)mRootLayout.getParent();
				viewParent.removeView(mViewTransmitResult);
				mViewTransmitResult = null;
			}
		}, 2000);

	}

    // Builds one 7-column GridView per emoji page from EmojiUtil's page list, adds the pager dots,
    // and keeps current and the dots in step with the selected page.
    private void InitViewPager() {

    	emojis = EmojiUtil.getInstace().mEmojiPageList;
    	mPageSize = emojis.size();
    	initPagerPoints();
    	setPagerPoint(0);
        vpEmoji = (ViewPager) findViewById(R.id.vPagerEmoji);
        pageViews = new ArrayList<View>();

        emojiAdapters = new ArrayList<EmojiAdapter>();
        for (int i = 0; i < emojis.size(); i++) {
            GridView view = new GridView(getBaseContext());
            EmojiAdapter adapter = new EmojiAdapter(getBaseContext(), emojis.get(i));
            view.setAdapter(adapter);
            emojiAdapters.add(adapter);
            view.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String strEmoji = (String) emojiAdapters.get(current).getItem(position);
                    // The delete key removes a whole "[...]" emoji code when the text from the
                    // cursor back one character to the end is exactly "]". Example: "hi[smile]"
                    // with the cursor at 9 gives substring(8) = "]", lastIndexOf("[") = 2, and
                    // delete(2, 9) leaves "hi". With the cursor in the middle of the text, the
                    // substring is longer than "]", so only the one character before the cursor is
                    // removed.
                    if (strEmoji.equals("EMOJI_DELETE_NAME")) {
                    	if (!TextUtils.isEmpty(mETMsgInput.getText())) {
                    		int selection = mETMsgInput.getSelectionStart();
                    		String strInputText = mETMsgInput.getText().toString();
                    		if (selection > 0) {
                    			String strText = strInputText.substring(selection - 1);
                    			if ("]".equals(strText) && strInputText.lastIndexOf("[") >= 0) {
                    				int start = strInputText.lastIndexOf("[");
                    				int end = selection;
                    				mETMsgInput.getText().delete(start, end);
                    				return;
                    			}
                    			mETMsgInput.getText().delete(selection - 1, selection);
                    		}
                    	}
                    } else {
                        // addEmoji returns the emoji as a SpannableString. A null result appends
                        // nothing.
                        SpannableString spannableString = EmojiUtil.getInstace().addEmoji(getBaseContext(), strEmoji);
                        if (null != spannableString) {
                        	mETMsgInput.append(spannableString);
                        }
                    }
                }
            });
            view.setBackgroundColor(0);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setNumColumns(7);
            view.setVerticalSpacing((int)E.getDimension(R.dimen.padding_interval_d2_3));
            view.setSelector(new ColorDrawable(0));
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each grid fills the pager's width
            // and sizes its height to its rows.
            view.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        vpEmoji.setAdapter(new ViewPagerAdapter(pageViews));
        vpEmoji.setCurrentItem(0);
        vpEmoji.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageSelected(int position) {
                current = position;
                setPagerPoint(current);
                vpEmoji.setCurrentItem(current);
                return;
            }

            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    
    // Rebuilds the dot row from mPageSize. Dots are created only for two or more pages; otherwise
    // mPointList is set to null. Nothing happens if the dot container view is missing.
    private void initPagerPoints(){
    	if(mPagerPoints != null){
    		mPagerPoints.removeAllViews();
    		if(mPageSize > 1){
    			int padding = Maths.dipInt(10);
		    	mPointList = new ArrayList<ImageView>();
		    	for(int i = 0 ; i< mPageSize;i++){
		    		ImageView point = new ImageView(this);
		    		point.setPadding(padding,0, padding,0);
		    		point.setImageResource(R.drawable.icon_emoji_spot_normal);
		    		point.setMaxHeight(Maths.dipInt(4));
		    		point.setMaxWidth(Maths.dipInt(4));
		    		mPagerPoints.addView(point);
		    		mPointList.add(point);
		    	}
    		}else{
    			mPointList = null;
    		}
    	}
    }
    
    // Example: moving from page 0 to page 2 sets mPrePosition=0 and mCurPosition=2, resets dot 0
    // and highlights dot 2. The first call, setPagerPoint(0), resets and highlights the same dot.
    private void setPagerPoint(int position){   
    	if(mPointList != null){
	    	mPrePosition = mCurPosition;
	    	mCurPosition = position;
	    	mPointList.get(mPrePosition).setImageResource(R.drawable.icon_emoji_spot_normal);
	    	mPointList.get(mCurPosition).setImageResource(R.drawable.icon_emoji_spot_select);
    	}
    }

    // Finishes with RESULT_CANCELED and the original itemPos, unlike the back key in onKeyUp,
    // which finishes without setting a result.
    public void onBack(View view) {
    	Log.d(TAG,"finish:"+mStrPeerId);
    	setResult(RESULT_CANCELED,new Intent().putExtra("itemPos", itemPos));
    	finish();
    }
    

    @Override
    public void onResume() {
        super.onResume();
    }
    
	// Closes the emoji and media panels and resets the three toolbar icons. It leaves the
	// text/voice input mode as it is.
	private void hideAllChatPanel(){
		mBtnEmoji.setImageResource(R.drawable.btn_chat_emoji);
		mLLemojis.setVisibility(View.GONE);	
		mBtnVoice.setImageResource(R.drawable.btn_voice_normal);
		mBtnMedioPlus.setImageResource(R.drawable.btn_chat_more);
		mLLMedia.setVisibility(View.GONE);	
	}
	
    // Toggles the emoji panel, closes the media panel and returns to text input mode. The send
    // button is shown again if there is text, because onClick hid it first.
    private void showEmoji() {
		// 显示emoji
		if(mLLemojis.getVisibility() == View.GONE){
			mLLemojis.setVisibility(View.VISIBLE);
			mBtnEmoji.setImageResource(R.drawable.btn_emoji_select);
		}else{
			mLLemojis.setVisibility(View.GONE);
			mBtnEmoji.setImageResource(R.drawable.btn_chat_emoji);
		}
		mBtnVoice.setImageResource(R.drawable.btn_chat_voice);
		mLLMedia.setVisibility(View.GONE);	
		mllInputText.setVisibility(View.VISIBLE);
		mBtnInputVoice.setVisibility(View.GONE);
		
		if(Assert.notEmpty(mETMsgInput.getText().toString())){
			mBtnSendMsg.setVisibility(View.VISIBLE);
			mBtnMedioPlus.setVisibility(View.GONE);
		}
	}
	
    // Switches between the text field and the hold-to-talk button. Going back to text restores the
    // send or plus button depending on the field's contents and puts focus on the field.
    private void showVoice(){
		// 显示语音
		if(mllInputText.getVisibility() == View.VISIBLE){
			mllInputText.setVisibility(View.GONE);
			mBtnInputVoice.setVisibility(View.VISIBLE);
			mBtnMedioPlus.setImageResource(R.drawable.btn_chat_more);
			mBtnMedioPlus.setVisibility(View.VISIBLE);	
			mBtnSendMsg.setVisibility(View.GONE);
			mBtnVoice.setImageResource(R.drawable.btn_chat_voice_input);
		}else{
			mllInputText.setVisibility(View.VISIBLE);
			mBtnInputVoice.setVisibility(View.GONE);
			mBtnVoice.setImageResource(R.drawable.btn_chat_voice);
			if(Assert.notEmpty(mETMsgInput.getText().toString())){
				mBtnMedioPlus.setVisibility(View.GONE);	
				mBtnSendMsg.setVisibility(View.VISIBLE);
			}else{
				mBtnMedioPlus.setVisibility(View.VISIBLE);
				mBtnMedioPlus.setImageResource(R.drawable.btn_chat_more);				
			}
			mETMsgInput.requestFocus();
		}
		mBtnEmoji.setImageResource(R.drawable.btn_chat_emoji);
		mLLemojis.setVisibility(View.GONE);
		mLLMedia.setVisibility(View.GONE);	
	}
    
    // Toggles the media panel, closes the emoji panel and returns to text input mode.
    private void showMedia(){
 		// 显示媒体面板
    	mLLemojis.setVisibility(View.GONE);
 		if(mLLMedia.getVisibility() == View.GONE){
 			mLLMedia.setVisibility(View.VISIBLE);
 		}else{
 			mLLMedia.setVisibility(View.GONE);
 		}
 		mBtnVoice.setImageResource(R.drawable.btn_chat_voice);
 		mBtnEmoji.setImageResource(R.drawable.btn_chat_emoji);
 		mllInputText.setVisibility(View.VISIBLE);
 		mBtnInputVoice.setVisibility(View.GONE);
 	}

    // Called when the text field is tapped. It closes both panels and shows the send or plus
    // button according to whether there is text.
    private void showMsgInput() { 
		if(Assert.notEmpty(mETMsgInput.getText().toString())){
			mBtnSendMsg.setVisibility(View.VISIBLE);
			mBtnMedioPlus.setVisibility(View.GONE);
		}else{
			mBtnSendMsg.setVisibility(View.GONE);
			mBtnMedioPlus.setVisibility(View.VISIBLE);				
		}
		mBtnVoice.setImageResource(R.drawable.btn_voice_normal);
		mBtnEmoji.setImageResource(R.drawable.btn_emoji_normal);
		mBtnMedioPlus.setImageResource(R.drawable.btn_chat_more);	
		mLLemojis.setVisibility(View.GONE);
		mLLMedia.setVisibility(View.GONE);	
	}
    
    // The field is cleared only when sendText accepts the text. If the text is rejected but not
    // empty, the send button is shown again, because onClick hid it before calling here.
    private void sendMsg(){
		mLLemojis.setVisibility(View.GONE);
		mLLMedia.setVisibility(View.GONE);
		mBtnVoice.setImageResource(R.drawable.btn_voice_normal);
		mBtnEmoji.setImageResource(R.drawable.btn_emoji_normal);
		mBtnMedioPlus.setImageResource(R.drawable.btn_add_image_normal);
    	String msg = mETMsgInput.getText().toString();
		if (sendText(msg)) {
			mETMsgInput.setText("");
		} else if (Assert.notEmpty(msg)) {
			mBtnSendMsg.setVisibility(View.VISIBLE);
		}
    }
    
	@Override
	public void onClick(View v) {
		// Every click first hides the send button. The branches that need it (text watcher,
		// showEmoji, showMsgInput, sendMsg) show it again.
		mBtnSendMsg.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.ll_nofity_panel:
    	case R.id.iv_notify_more:
			// Cancels the pending auto-hide from the collapsed notice, so the expanded notice gets
			// its own full 5000 ms before it disappears.
			mContextHandler.removeCallbacks(mNotifyPanelTask);
    		initNotifyPanel(true);
    		break;
		case R.id.btn_voice:
			hideMsgIputKeyboard();
			showVoice();
			break;
		case R.id.et_msg_input:
			showMsgInput();
			break;
		case R.id.btn_emoji:
			hideMsgIputKeyboard();
			showEmoji();
			break;
		case R.id.btn_media_pls:
			hideMsgIputKeyboard();
			showMedia();
			break;
		case R.id.btn_send_msg:
			sendMsg();
			break;
		case R.id.btn_send_photo:
			selectPhoto();
			break;
		case R.id.btn_camera:
			startCamera();
			break;
		case R.id.btn_send_file:
			selectFile();
			break;
		case R.id.btn_micro_video:
			takeVideo();
			break;
		}
	}
	
	
	// Posted with a 5000 ms delay each time the notice panel is shown, and removed in onClick when
	// the panel is expanded.
	private Runnable mNotifyPanelTask = new Runnable() {
		@Override
		public void run() {
			mLLNotifyPanel.setVisibility(View.GONE);
		}
	};
	
	// Does nothing when there is no notice text. Otherwise it prefixes the notice with a title
	// string and styles characters 0 to 4 with the base colour and size. isShowAll shows up to 10
	// lines at once. Otherwise the panel is shown with one line and a more icon, and only if the
	// database has not stored this notice as read. Both paths store it as read and hide the panel
	// after 5000 ms.
	private void initNotifyPanel(boolean isShowAll){
    	String ss = mStrGroupNotify;
    	if(!Assert.isEmpty(ss)){
    		SpannableString sp = new SpannableString(E.getString(R.string.title_group_notify) + ss);
    		sp.setSpan(new ForegroundColorSpan(E.getColor(R.color.base_color)), 0, 4,	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		sp.setSpan(new AbsoluteSizeSpan((int) E.getDimension(R.dimen.label_text_size_f1_15)),0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		if(isShowAll){
    			mLLNotifyPanel.setVisibility(View.VISIBLE);
	    		mIvNotifyMore.setVisibility(View.GONE);
	    		mTvGroupNofify.setMaxLines(10);
	    		sp.setSpan(EllipsizeRange.ELLIPSIS_AT_END,0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    		mTvGroupNofify.setText(sp);
	    		mTvGroupNofify.invalidate();
	    		mTvGroupNofify.requestLayout();
	    		DBHelper.getInstance().saveGroupNotify(mStrPeerId, mStrGroupNotify);
	    		mContextHandler.postDelayed(mNotifyPanelTask, 5000);
    		}else {
	    		if(!DBHelper.getInstance().isGroupNotifyRead(mStrPeerId,mStrGroupNotify)){
		    		mLLNotifyPanel.setVisibility(View.VISIBLE);
		    		mIvNotifyMore.setVisibility(View.VISIBLE);
		    		mTvGroupNofify.setMaxLines(1);
		    		sp.setSpan(EllipsizeRange.ELLIPSIS_AT_END,0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		    		mTvGroupNofify.setText(sp);
		    		mTvGroupNofify.invalidate();
		    		mTvGroupNofify.requestLayout();
		    		DBHelper.getInstance().saveGroupNotify(mStrPeerId, mStrGroupNotify);
		    		mContextHandler.postDelayed(mNotifyPanelTask, 5000);
	    		}
    		}
    	}
    }

	// Hides the keyboard from whichever view has focus. It does nothing when the window's soft
	// input mode is already SOFT_INPUT_STATE_HIDDEN or when no view has focus.
	private void hideMsgIputKeyboard(){
		if(getWindow().getAttributes().softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if(getCurrentFocus()!=null) {
				inputKeyBoard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
    }
	
	// Asks the conversation for the newest mLoadMsgNum local messages, starting from a null last
	// message, and rebuilds listChatEntity from them with one ChatEntity per element. Results
	// arrive in the callback. Errors only hide the progress bar and clear mIsLoading. With no
	// conversation, it only logs.
	private void refreshChatMessage(){
		if(conversation == null){
			Log.e(TAG,"conversation null");
		}else{
			TIMMessage lastMsg = null;
			conversation.getLocalMessage(mLoadMsgNum, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {

				@Override
				public void onError(int arg0, String arg1) {
					Log.e(TAG, "get msgs failed:"+arg0+":"+arg1);
					mPBLoadData.setVisibility(View.GONE);
					mIsLoading = false;
				}

				@Override
				public void onSuccess(List<TIMMessage> tmpMsgs) {
					List<TIMMessage> msgs = tmpMsgs;
					// Marks the conversation read as soon as a non-empty result comes back while
					// unread messages remain.
					if(msgs.size() > 0 && conversation.getUnreadMessageNum() > 0){
						conversation.setReadMessage();
					}
					// Example: the third pull asks for 60 and gets 47, so mBMore becomes false and
					// later pulls stop. The first load is exempt because mBNerverLoadMore is still
					// true.
					if(!mBNerverLoadMore && msgs.size() < mLoadMsgNum){
						mBMore = false;
					}
					listChatEntity.clear();
					// The whole list is rebuilt from this result, in the reversed order of the
					// returned list.
					Collections.reverse(msgs); //逆序
					ChatEntity entity;
					for(int i = 0; i < msgs.size(); i++){
						TIMMessage msg = msgs.get(i);
						long tt = msg.timestamp();
						// The loop stops at the first null element. Messages with status
						// HasDeleted produce no entries.
						for(int j = 0; j < msg.getElementCount() && msg.getElement(j)!=null; j++){
							if(msg.status() == TIMMessageStatus.HasDeleted){
								continue;
							}
							// In group chats, a custom element that getTicketEntity cannot turn
							// into a ticket ends the loop for that message. That element and any
							// later elements of the same message are dropped.
							if(mChatType == IMConstants.value.CHATTYPE_GROUP){  //群消息去掉票的消息
								
								if(msg.getElement(j) != null && msg.getElement(j).getType() == TIMElemType.Custom){
									TicketEntity ticketEntity = mChatMsgListAdapter.getTicketEntity((TIMCustomElem)msg.getElement(j));
									//中心推送的消息，不做处理
									if(ticketEntity == null){
										break;
									}
								}
							}
							
							entity = new ChatEntity();
							entity.setMessage(msg);
							entity.setElem(msg.getElement(j));
							entity.setIsSelf(msg.isSelf());
							entity.setTime(tt);
							entity.setType(msg.getConversation().getType());
							entity.setSenderName(msg.getSender());
							entity.setStatus(msg.status());
							listChatEntity.add(entity);
						}
					}
					
					mChatMsgListAdapter.notifyDataSetChanged();
					mLVChat.setVisibility(View.VISIBLE);
					// After a pull-to-load (mIsLoading is still true at this point), the list
					// stays at the top. Otherwise it jumps to the newest row. mIsLoading is
					// cleared only after this choice.
					if(mLVChat.getCount() > 1){
						if(mIsLoading){
							mLVChat.setSelection(0);
						}else{
							mLVChat.setSelection(mLVChat.getCount() - 1);
						}
					}
					mIsLoading = false;
				}
			});
			// Runs right after the request is issued, not when it completes. The error callback
			// hides the bar again.
			mPBLoadData.setVisibility(View.GONE);
		}
	}
	
	// Sends nothing and shows a toast when there is no network. Otherwise it sends through the
	// conversation. Known error codes map to specific toasts and all others to a generic
	// send-failed toast. Both success and failure reload the list so the message's stored status
	// is shown.
	private void sendMsgContent(TIMMessage msg){
		Log.d(TAG, "ready send  msg");
		if(!NetState.isConnected()){
			ToastConsole.show(R.string.toast_network_not_avilable);
			return ;
		}
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>(){

            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
            	if(code == IMConstants.ERR_SEND_MSG_FAILED_FOR_TOO_LOGNG){
            		ToastConsole.show(R.string.toast_message_too_long);
            	}else if(code == IMConstants.ERR_SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN){
            		ToastConsole.show(R.string.toast_other_has_no_login);
            	}else if(code == IMConstants.ERR_SEND_MSG_FAILED_FOR_SHUT_UP){
            		ToastConsole.show(R.string.toast_group_shut_up);
            	}else if(code == IMConstants.HAVE_SENSITIVE_WORD){
            		ToastConsole.show(R.string.toast_group_sensitive_word);
            	}else{
            		ToastConsole.show(R.string.toast_send_failed_check_network);
            	}
				refreshChatMessage();
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e(TAG, "Send text Msg ok");
				refreshChatMessage();
            }
        });
	}

	//	发送文本消息，Text为聊天内容
	private boolean sendText(String text) {
		boolean result = false;
		if (0 == text.length()) {
			return result;
		}

		try {
			byte[] bytes = text.getBytes("utf8");
			if (bytes.length > 1024) {
				ToastConsole.show(R.string.toast_message_length_limits, 1024);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}

		TIMMessage msg = new TIMMessage();
		//添加文本内容
		TIMTextElem elem  = new TIMTextElem();
		elem.setText(text);
		//将elem添加到消息
		int iRet = msg.addElement(elem);
		if(iRet != 0) {
			Log.d(TAG, "add element error:"+ iRet);
			return result;
		}
		
		sendMsgContent(msg);
		result = true;
        return result;
	}

	// Uses the Uri from the result. When there is none, it takes the Bitmap in the "data" extra,
	// inserts it into MediaStore, and uses the returned Uri. It then reads the DATA column of the
	// first row. Any exception during the query gives null.
	private String getPicPathFromData(Intent data){
		
		//选择好图片预览
		Uri originalUri = data.getData();
		if(originalUri==null){
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			originalUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver resolver = getContentResolver();
		Cursor cursor = null;
		String filePath = null;
		try{
			cursor = resolver.query(originalUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
			cursor.moveToFirst(); 
			filePath = cursor.getString(column_index);

		}catch(Exception e){
			Log.e(TAG, "FOR_SELECT_PHOTO Exception:"+e.toString());
			filePath = null;
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return filePath;
	}
         
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e(TAG, "WL_DEBUG onActivityResult requestCode " + requestCode);
		// Camera, preview, gallery and file results are used only with RESULT_OK. The request
		// codes after this block are checked whatever the result code is.
		if(resultCode == RESULT_OK){
			if(requestCode == FOR_START_CAMERA){
	
				// The camera wrote to mStrPhotoPath, set in startCamera. A missing path or file
				// stops here; otherwise the photo goes to the preview screen.
				if(mStrPhotoPath == null || mStrPhotoPath.length() == 0 ){
					Log.e(TAG, "mStrPhotoPath null");
					return;
				}
				
				File file = new File(mStrPhotoPath);
				if(file == null || !file.exists()){
					Log.e(TAG, "mStrPhotoPath file not exists");
					return;
				}
				Intent intent = new Intent(this,PhotoPreviewActivity.class);
				intent.putExtra("photo_url", mStrPhotoPath);
				startActivityForResult(intent, FOR_PHOTO_PREVIEW);
			}else if(requestCode == FOR_PHOTO_PREVIEW){   //发送图像原图或压缩
				if(data == null){
					return;
				}
				boolean bOrg = data.getBooleanExtra("pic_org", false);
				String filePath = data.getStringExtra("filePath");
				Log.d(TAG,"pic org:"+bOrg+":"+filePath);
				if(filePath == null){
					return;
				}
				// Set to 0 for original and 1 otherwise. The field starts at 1 and is read by
				// sendFile for images.
				if(bOrg){
					mPicLevel = 0;
				}else{
					mPicLevel = 1;
				}
				sendFile(filePath, TIMElemType.Image);
			}else if(requestCode == FOR_SELECT_PHOTO){
				String filePath = getPicPathFromData(data);
				if(filePath != null){
					Intent intent = new Intent(this,PhotoPreviewActivity.class);
					intent.putExtra("photo_url", filePath);
					startActivityForResult(intent, FOR_PHOTO_PREVIEW);
				}
			}else if(requestCode == FOR_SELECT_FILE){
				String filePath = null;
				
				ContentResolver resolver = getContentResolver();
				Cursor cursor = null;
				Uri originalUri = data.getData();
				// A content Uri is resolved through its DATA column and a file Uri through its
				// path. Any other scheme leaves filePath null, which is only logged.
				if( "content".equalsIgnoreCase(originalUri.getScheme()) ){
					String[] projection = { MediaStore.Images.Media.DATA };  
					try {  
						cursor = resolver.query(originalUri, projection, null,null, null);  
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
						if (cursor.moveToFirst()) {
							filePath = cursor.getString(column_index);  
						}  
					} catch (Exception e) {  
						e.printStackTrace();
					}finally{
						if(cursor != null){
							cursor.close();
							cursor = null;
						}
					}
				}else if( "file".equalsIgnoreCase(originalUri.getScheme()) ){
					filePath = originalUri.getPath();
				}
				if(filePath != null){
					Log.d(TAG,"ready send file:"+filePath);
					sendFile(filePath, TIMElemType.File);
				}else{
					Log.e(TAG,"file name null");
				}
			}
		}
		// Leaving the group (groupQuit) closes the chat. Any other return from group info reloads
		// the list, which also covers a changed name or member list.
		if(requestCode == FOR_GROUPINFO){
			if(data != null && data.getBooleanExtra("groupQuit", false)){
				finish();
			}else{
				refreshChatMessage();
			}
		}else if(requestCode == FOR_TAKE_VEDIO){
			// RESULT_TAKE_VEDIO_OK is 1, which is RESULT_FIRST_USER and not RESULT_OK (-1). That
			// is why this case is outside the RESULT_OK block.
			if(resultCode == RESULT_TAKE_VEDIO_OK && data != null){
				sendVedioContent(data);
			}
		}else if(requestCode == FOR_USER_INFO){
			if(resultCode == RESULT_DEL_FRIEND){
				finish();
			}
		}else if(requestCode == FOR_MESSAGE_TRANSMIT){
			// When the forward succeeded and included this conversation, the list is reloaded so
			// the copy appears. The result overlay is shown either way.
			if(data != null && data.getBooleanExtra("isSucc", false)){
				if(data.getBooleanExtra("isIncludeSelf", false)){
					refreshChatMessage();
				}
				showTransmitResult();
			}
		}
	}
	
	// Downloads the file element's bytes and writes them to file_dir plus the element's uuid,
	// creating the directory if needed. The list is reloaded after a successful write. Failures
	// are only logged.
	private void saveFile(final TIMFileElem elem){
		elem.getFile(new TIMValueCallBack<byte[]>() {
			
			@Override
			public void onSuccess(byte[] data) {
				try {  
					String path = FilePathBuilder.create().append(IMConstants.file.file_dir).toFilePath();
					File tmpeFile = new File(path);
					if(!tmpeFile.exists()){
						tmpeFile.mkdirs(); 
					}
					String fileName = path+elem.getUuid();
					FileOutputStream out = new FileOutputStream(fileName);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					Log.d(TAG, "save file ok:"+fileName+":"+data.length);
					refreshChatMessage();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int code, String desc) {
				Log.e(TAG,"save file error:"+code+":"+desc);
			}
		});
	}
	private void selectPhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, FOR_SELECT_PHOTO);
	}
	
	// Formats the current time as "_yyyyMMdd_HHmmss". Two calls within the same second return the
	// same name.
	private String getFileName(){
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
    	return DateFormatUtils.format(curDate, "_yyyyMMdd_HHmmss");
	}
	
	// Requires mounted external storage. It creates the image directory, stores the target path in
	// mStrPhotoPath, and passes it as EXTRA_OUTPUT so the camera saves the full photo there.
	private void startCamera(){
		String sdStatus = Environment.getExternalStorageState();
        if ( !sdStatus.equals(Environment.MEDIA_MOUNTED) ) {
        	ToastConsole.show(R.string.toast_no_sdcard);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            String path = FilePathBuilder.create().append(IMConstants.file.imag_dir).toFilePath();
            File mPhotoFile = new File( path );
            if (!mPhotoFile.exists()){
                mPhotoFile.mkdirs(); 
            }
            mStrPhotoPath = path + getFileName() + ".jgp";
            Log.d(TAG,"pic file path:"+mStrPhotoPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile( new File(mStrPhotoPath) ) );
            startActivityForResult(intent, FOR_START_CAMERA);
        } catch (Exception e) {
        	ToastConsole.show(R.string.toast_start_carmera_failed);
        } 
	}
	
	// Below API 19 it opens a chooser for any openable file type. From API 19 on it opens the
	// image picker instead. Both results arrive as FOR_SELECT_FILE.
	private void selectFile(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
		if (Build.VERSION.SDK_INT < 19) {
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {  
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, FOR_SELECT_FILE); 
	}
	
	// Needs a network connection and a non-empty file. The whole file is read into memory. Images
	// are sent by path with mPicLevel. Sounds carry the bytes and mPttRecordTime in seconds. Files
	// carry the bytes and the name after the last "/", for example "/x/y/report.pdf" becomes
	// "report.pdf".
	private void sendFile(String path,TIMElemType type){
		Log.d(TAG, "ready send  msg");
		if(!NetState.isConnected()){
			ToastConsole.show(R.string.toast_network_not_avilable);
			return ;
		}
		if(path.length() == 0){
			return;
		}
		File f = new File(path);
		Log.d(TAG,"file len:"+f.length());
		if(f.length() == 0){
			Log.e(TAG,"file empty!");
			return;
		}
		// The length is cast to int, so the buffer size comes from the low 32 bits of the file
		// length.
		byte[] fileData = new byte[(int) f.length()];
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(f));
			try {
				dis.readFully(fileData);
			} finally {
				dis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		TIMMessage msg = new TIMMessage();
		try{
			if(type == TIMElemType.Image){
				TIMImageElem elem  = new TIMImageElem();
				Log.d(TAG, "pic level:"+mPicLevel);
				elem.setLevel(mPicLevel);
				elem.setPath(path);
				if(msg.addElement(elem) != 0) {
					Log.e(TAG, "add image element error");
					return;
				}
			}else if(type == TIMElemType.Sound){
				TIMSoundElem elem  = new TIMSoundElem();
				elem.setData(fileData);
				elem.setDuration(mPttRecordTime);
				Log.d("TAG", "sound  size:" +fileData.length);
				if(msg.addElement(elem) != 0) {
					Log.e(TAG, "add sound element error");
					return;
				}
			}else if(type == TIMElemType.File){
				TIMFileElem elem  = new TIMFileElem();
				elem.setFileName(path.substring(path.lastIndexOf("/")+1));
				elem.setData(fileData);
				// Any file longer than 29360128 bytes stops with a toast before it is added to the
				// message.
				if(fileData.length > 29360128){
					ToastConsole.show(R.string.toast_send_file_too_large);
					return;
				}
				Log.d("TAG", "file size:" +fileData.length);
				if(msg.addElement(elem) != 0) {
					Log.e(TAG, "add file element error");
					return;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		Log.d(TAG, "ready send rich msg:"+type);
		sendMsgContent(msg);

	}
	
	// Deletes any "record_tmp.mp3" in the working directory and creates a fresh temp file. A new
	// recorder is configured only when mRecorder is null: microphone source, 3GPP output, AMR_NB
	// encoding. The start time is stored for stopRecording. On a recorder error, recording stops
	// and a toast is shown.
	private void startRecording()  {

		try {
			File file = new File("record_tmp.mp3");
			if(file.exists()){
				Log.d(TAG, "file exist");
				file.delete();
			}   
			mPttFile =  File.createTempFile("record_tmp",".mp3");//新建临时文件
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  //设置声音源-麦克风
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);  //输出格式
				mRecorder.setOutputFile(mPttFile.getAbsolutePath());  //输出文档
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  //音频编码
				mRecorder.setPreviewDisplay(null);
				mRecorder.prepare();// 准备录制
			}
			mPttRecordTime = System.currentTimeMillis();
			mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener(){
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					stopRecording();
					ToastConsole.show(R.string.toast_record_voice_error);
				}
			});

			mRecorder.start();
        } catch (IOException e) {
        	Log.e(TAG,"start record error"+e.getMessage());
        	e.printStackTrace();
    	}catch (Exception e) {
    		Log.e(TAG,"start record error2"+e.getMessage());
        	e.printStackTrace();
    	}
	}
	
	// Stops and releases the recorder and sets it to null, so the next startRecording builds a new
	// one. It returns false if stop throws, or if the clip is under 1000 ms.
	private boolean stopRecording(){
		
        if (null != mRecorder) {
        	mRecorder.setOnErrorListener(null);
			try{
			    mRecorder.stop();
			}catch (IllegalStateException e) {
				Log.e(TAG,"stop Record error:"+e.getMessage());
				mRecorder.release();
				mRecorder = null;
				return false;
			}catch (Exception e) {
				Log.e(TAG,"stop Record Exception:"+e.getMessage());
				mRecorder.release();
				mRecorder = null;
				return false;
			}
            mRecorder.release();
            mRecorder = null;
        }

		// Example: 1999 ms passes the 1000 ms check and becomes 1 second, because integer division
		// drops the remainder.
		mPttRecordTime = System.currentTimeMillis() - mPttRecordTime;
		if(mPttRecordTime < 1000){
			ToastConsole.show(R.string.toast_record_voice_too_short);
			return false;
		}
		Log.d(TAG, "time:"+SystemClock.elapsedRealtime() );
		mPttRecordTime = mPttRecordTime/1000;
		return true;

	}

	// Stops and releases the adapter's static player, so voice playback does not continue after
	// the screen loses focus.
	@Override
	protected void onPause() {
		super.onPause();
		if (ChatMsgListAdapter.mPlayer != null) {
			ChatMsgListAdapter.mPlayer.stop();
			ChatMsgListAdapter.mPlayer.release();
			ChatMsgListAdapter.mPlayer = null;
		}
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy:"+mStrPeerId);
		
		Log.d(TAG,"remove message listener");
		// Clears the static forward fields before unregistering the listener.
		currTransmitElem = null;
		currTransmitArg1 = null;
		EventBusUtils.unregister(mOnEventArrivedListener);
		super.onDestroy();

	}
	
	// Delivered on the main thread. Messages for another peer are ignored. Group tips that change
	// the name or notice update the bar or the notice panel. The unread counter drops by exactly 1
	// per message that has at least one element other than GroupTips or Invalid. The list is then
	// reloaded.
	public OnEBArrivedListener mOnEventArrivedListener = new OnEBArrivedListener() {
		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void onNewMessages(TIMMessage msg) {            //消息通知
			if(!mStrPeerId.equals(msg.getConversation().getPeer())){ 
				//消息所在的会话不是当前聊天会话
				return;
			}
			
			// One message is one unread, however many elements it carries.
			boolean counted = false;
			for(int i = 0; i< msg.getElementCount();i++){
				TIMElem elem = msg.getElement(i);
				if(elem.getType() == TIMElemType.GroupTips){
					TIMGroupTipsElem tipsElem = (TIMGroupTipsElem) elem;
					if(tipsElem.getTipsType() == TIMGroupTipsType.ModifyGroupInfo){
						for(int j = 0; j < tipsElem.getGroupInfoList().size();j++){
							TIMGroupTipsElemGroupInfo info = (TIMGroupTipsElemGroupInfo) tipsElem.getGroupInfoList().get(j);
							if(info.getType() == TIMGroupTipsGroupInfoType.ModifyName){
								mStrGroupName = info.getContent();
								mNavigationBar.setLeftLabel(mStrGroupName);
								// Stops scanning this tip's info list once the name is handled. A
								// notice change listed after the name in the same tip is not
								// applied.
								break;
							}else if(info.getType() == TIMGroupTipsGroupInfoType.ModifyNotification){
								mStrGroupNotify = info.getContent();
								initNotifyPanel(false);
							}
						}
					}
				}else if(elem.getType() != TIMElemType.Invalid && !counted){
					IMProxy.getInstance().minusUnReadContactNum(1);
					counted = true;
				}
			}
			refreshChatMessage();
		}
	};
	
	private void takeVideo(){
		Intent intent = new Intent(this,NewVideoAcitivty.class);
		startActivityForResult(intent, FOR_TAKE_VEDIO);
	}
	
	// Needs a network connection. It builds a video element from the extras returned by the
	// recorder screen: duration, video type, snapshot type and size, and the snapshot and video
	// file paths. Missing int extras default to 0.
	private void sendVedioContent(Intent data){
		Log.d(TAG, "ready send  msg");
		if(!NetState.isConnected()){
			ToastConsole.show(R.string.toast_network_not_avilable);
			return ;
		}
		TIMMessage msg = new TIMMessage();
		try{
			TIMVideoElem elem  = new TIMVideoElem();
			TIMVideo video = new TIMVideo();
			video.setDuaration(data.getIntExtra("duration", 0));
			video.setType(data.getStringExtra("videoType"));
			
			TIMSnapshot snap = new TIMSnapshot();
			snap.setType(data.getStringExtra("picType"));
			snap.setHeight(data.getIntExtra("picHeight", 0));
			snap.setWidth(data.getIntExtra("picWidth", 0));
			elem.setSnapshot(snap);
			elem.setVideo(video);
			elem.setSnapshotPath(data.getStringExtra("picFilePath"));
			elem.setVideoPath(data.getStringExtra("videoFilePath"));
			int ret = msg.addElement(elem);
			if(ret != 0) {
				Log.e(TAG, "add file element error:"+ret);
				return;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		Log.d(TAG, "ready send rich msg:");
		sendMsgContent(msg);
	}
	
	// Back finishes without setting a result. Every other key goes to the superclass.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean result = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		finish();
    	}else{
    		result =  super.onKeyUp(keyCode, event);
    	}
		return result;
	}


	// Creates the popup on first use. pos is the adapter position of the pressed row, and each
	// handler reads the entity at that position when an item is clicked. The text menu is always
	// shown. The other menus are shown only when their item list is not empty. Delete removes the
	// message from the store first; the local list entry is removed only if that succeeds.
	@Override
	public void showMenu(View v,final int pos,TIMMessageStatus status,boolean isSelf,int showType) {
		if(mChatInfoPopMenu == null){
			mChatInfoPopMenu = new ChatInfoPopMenu(ChatNewActivity.this);
		}
		switch(showType){
		case MENU_CHAT_TEXT:{
			ArrayList<PopMenuHolder> textMenuHolders = this.getTextMenuHolders(status,isSelf);
			mChatInfoPopMenu.showPopMenu(v, textMenuHolders, new OnPopMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int clickMenuPos) {
					ChatEntity entity = (ChatEntity) mChatMsgListAdapter.getItem(pos);
					if(entity == null){
						Log.e(TAG,"get msg null:"+clickMenuPos);
						return;
					}
					if(clickMenuPos == RESULT_CHAT_MENU_COPY){
						Log.d(TAG,"copy msg:"+clickMenuPos);
						// Assumes a text menu is opened only for text elements, since the cast is
						// not checked.
						TIMTextElem elem = (TIMTextElem) entity.getElem();
						if(elem != null){
							Log.d(TAG,"get msg:"+elem.getText());
							mClipboard.setText(elem.getText());
						}
						ToastConsole.show(R.string.toast_copy_to_clipboard);
						mChatInfoPopMenu.dismiss();
					}else if(clickMenuPos == RESULT_CHAT_MENU_DELETE){
						TIMMessage msg = entity.getMessage();
						if(msg.remove()){
							listChatEntity.remove(pos);
							Log.d(TAG,"delete msg succ:"+msg.getSender()+":"+msg.getMsgId());
						}else{
							Log.e(TAG,"delete msg error:"+msg.getSender()+":"+msg.getMsgId());
							ToastConsole.show(R.string.toast_delete_failed);
						}
						mChatMsgListAdapter.notifyDataSetChanged();
						Log.d(TAG,"delete msg:"+clickMenuPos);
						mChatInfoPopMenu.dismiss();
					}else if(clickMenuPos == RESULT_CHAT_MENU_RESEND){
						TIMMessage msg = entity.getMessage();
						sendMsgContent(msg);
						mChatInfoPopMenu.dismiss();
					}else if(clickMenuPos == RESULT_CHAT_MENU_CANCEL){
						if(mChatInfoPopMenu!=null){
							mChatInfoPopMenu.dismiss();
						}
					}else if(clickMenuPos == RESULT_CHAT_MENU_TRAMSMIT){
						// The element to forward is kept in the static field, not in the intent.
						// "fromGroupId" carries mStrPeerId for C2C chats as well as group chats.
						currTransmitElem = entity.getElem();
						Intent intent = new Intent(ChatNewActivity.this, TransmitMessageActivity.class);
						intent.putExtra("fromGroupId", mStrPeerId);
						startActivityForResult(intent, FOR_MESSAGE_TRANSMIT);
						mChatInfoPopMenu.dismiss();
					}
				}
			}, mChatMsgListAdapter.getTouchPos());
			}
			break;
		case MENU_CHAT_IMAGE:{
			ArrayList<PopMenuHolder> imageMenuHolders = this.getImageMenuHolders(status,isSelf);
			if(Assert.notEmpty(imageMenuHolders)){
				mChatInfoPopMenu.showPopMenu(v, imageMenuHolders, new OnPopMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int clickMenuPos) {
						ChatEntity entity = (ChatEntity) mChatMsgListAdapter.getItem(pos);
						if(clickMenuPos == RESULT_CHAT_MENU_DELETE){
							TIMMessage msg = entity.getMessage();
							if(msg.remove()){
								listChatEntity.remove(pos);
								Log.d(TAG,"delete msg succ:"+msg.getSender()+":"+msg.getMsgId());
							}else{
								Log.e(TAG,"delete msg error:"+msg.getSender()+":"+msg.getMsgId());
								ToastConsole.show(R.string.toast_delete_failed);
							}
							mChatMsgListAdapter.notifyDataSetChanged();
							Log.d(TAG,"delete msg:"+pos);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_RESEND){
							TIMMessage msg = entity.getMessage();
							sendMsgContent(msg);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_CANCEL){
							if(mChatInfoPopMenu!=null){
								mChatInfoPopMenu.dismiss();
							}
						}else if(clickMenuPos == RESULT_CHAT_MENU_TRAMSMIT){
							currTransmitElem = entity.getElem();
							// Before forwarding an image, any thumbnail entry points the element's
							// path at the local thumbnail cache file: th_img_cache_dir plus the
							// image uuid plus ".jpg".
							if(currTransmitElem instanceof TIMImageElem){
								TIMImageElem imageElem = (TIMImageElem) currTransmitElem;
								if(imageElem != null){
									for(TIMImage image : imageElem.getImageList()){
										if(image.getType() == TIMImageType.Thumb){
											//缩略图
											String filePath = FilePathBuilder.create().append(IMConstants.file.th_img_cache_dir).append(image.getUuid()).toFilePath()+".jpg";
											imageElem.setPath(filePath);
										}
									}
								}
							}
							Intent intent = new Intent(ChatNewActivity.this, TransmitMessageActivity.class);
							intent.putExtra("fromGroupId", mStrPeerId);
							startActivityForResult(intent, FOR_MESSAGE_TRANSMIT);
							mChatInfoPopMenu.dismiss();
						}
					}
				}, mChatMsgListAdapter.getTouchPos());
			}
			}
			break;
		case MENU_CHAT_FILE:{
			ArrayList<PopMenuHolder> fileMenuHolders = this.getFileMenuHolders(status,isSelf);
			if(Assert.notEmpty(fileMenuHolders)){
				mChatInfoPopMenu.showPopMenu(v, fileMenuHolders, new OnPopMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int clickMenuPos) {
						ChatEntity entity = (ChatEntity) mChatMsgListAdapter.getItem(pos);
						if(clickMenuPos == RESULT_CHAT_MENU_DELETE){
							TIMMessage msg = entity.getMessage();
							if(msg.remove()){
								listChatEntity.remove(pos);
								Log.d(TAG,"delete msg succ:"+msg.getSender()+":"+msg.getMsgId());
							}else{
								Log.e(TAG,"delete msg error:"+msg.getSender()+":"+msg.getMsgId());
								ToastConsole.show(R.string.toast_delete_failed);
							}
							mChatMsgListAdapter.notifyDataSetChanged();
							Log.d(TAG,"delete msg:"+pos);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_RESEND){
							TIMMessage msg = entity.getMessage();
							sendMsgContent(msg);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_SAVE){
							// Save appears only for received files (see getFileMenuHolders). It
							// writes the element's bytes through saveFile.
							TIMFileElem elem = (TIMFileElem) entity.getElem();
							saveFile(elem);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_CANCEL){
							if(mChatInfoPopMenu!=null){
								mChatInfoPopMenu.dismiss();
							}
						}else if(clickMenuPos == RESULT_CHAT_MENU_TRAMSMIT){
							currTransmitElem = entity.getElem();
							Intent intent = new Intent(ChatNewActivity.this, TransmitMessageActivity.class);
							intent.putExtra("fromGroupId", mStrPeerId);
							startActivityForResult(intent, FOR_MESSAGE_TRANSMIT);
							mChatInfoPopMenu.dismiss();
						}
					}
				}, mChatMsgListAdapter.getTouchPos());
			}
			}
			break;
		case MENU_CHAT_VEDIO:{
			ArrayList<PopMenuHolder> vedioMenuHolders = this.getVedioMenuHolders(status,isSelf);
			if(Assert.notEmpty(vedioMenuHolders)){
				mChatInfoPopMenu.showPopMenu(v, vedioMenuHolders, new OnPopMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int clickMenuPos) {
						ChatEntity entity = (ChatEntity) mChatMsgListAdapter.getItem(pos);
						if(clickMenuPos == RESULT_CHAT_MENU_DELETE){
							TIMMessage msg = entity.getMessage();
							if(msg.remove()){
								listChatEntity.remove(pos);
								Log.d(TAG,"delete msg succ:"+msg.getSender()+":"+msg.getMsgId());
							}else{
								Log.e(TAG,"delete msg error:"+msg.getSender()+":"+msg.getMsgId());
								ToastConsole.show(R.string.toast_delete_failed);
							}
							mChatMsgListAdapter.notifyDataSetChanged();
							Log.d(TAG,"delete msg:"+pos);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_RESEND){
							TIMMessage msg = entity.getMessage();
							sendMsgContent(msg);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_CANCEL){
							if(mChatInfoPopMenu!=null){
								mChatInfoPopMenu.dismiss();
							}
						}else if(clickMenuPos == RESULT_CHAT_MENU_TRAMSMIT){
							currTransmitElem = entity.getElem();
							Intent intent = new Intent(ChatNewActivity.this, TransmitMessageActivity.class);
							intent.putExtra("fromGroupId", mStrPeerId);
							startActivityForResult(intent, FOR_MESSAGE_TRANSMIT);
							mChatInfoPopMenu.dismiss();
						}
					}
				}, mChatMsgListAdapter.getTouchPos());
			}
			}
			break;
		// Sound messages have no forward option, so this handler covers only delete, resend and
		// cancel.
		case MENU_CHAT_SOUND:{
			ArrayList<PopMenuHolder> soundMenuHolders = this.getSoundMenuHolders(status,isSelf);
			if(Assert.notEmpty(soundMenuHolders)){
				mChatInfoPopMenu.showPopMenu(v, soundMenuHolders, new OnPopMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int clickMenuPos) {
						ChatEntity entity = (ChatEntity) mChatMsgListAdapter.getItem(pos);
						if(clickMenuPos == RESULT_CHAT_MENU_DELETE){
							TIMMessage msg = entity.getMessage();
							if(msg.remove()){
								listChatEntity.remove(pos);
								Log.d(TAG,"delete msg succ:"+msg.getSender()+":"+msg.getMsgId());
							}else{
								Log.e(TAG,"delete msg error:"+msg.getSender()+":"+msg.getMsgId());
								ToastConsole.show(R.string.toast_delete_failed);
							}
							mChatMsgListAdapter.notifyDataSetChanged();
							Log.d(TAG,"delete msg:"+pos);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_RESEND){
							TIMMessage msg = entity.getMessage();
							sendMsgContent(msg);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_CANCEL){
							if(mChatInfoPopMenu!=null){
								mChatInfoPopMenu.dismiss();
							}
						}
					}
				}, mChatMsgListAdapter.getTouchPos());
			}
			}
			break;
			
		case MENU_CHAT_TICKET:{
			ArrayList<PopMenuHolder> ticketMenuHolders = this.getTicketMenuHolders(status,isSelf);
			if(Assert.notEmpty(ticketMenuHolders)){
				mChatInfoPopMenu.showPopMenu(v, ticketMenuHolders, new OnPopMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int clickMenuPos) {
						ChatEntity entity = (ChatEntity) mChatMsgListAdapter.getItem(pos);
						if(clickMenuPos == RESULT_CHAT_MENU_DELETE){
							TIMMessage msg = entity.getMessage();
							if(msg.remove()){
								listChatEntity.remove(pos);
								Log.d(TAG,"delete msg succ:"+msg.getSender()+":"+msg.getMsgId());
							}else{
								Log.e(TAG,"delete msg error:"+msg.getSender()+":"+msg.getMsgId());
								ToastConsole.show(R.string.toast_delete_failed);
							}
							mChatMsgListAdapter.notifyDataSetChanged();
							Log.d(TAG,"delete msg:"+pos);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_RESEND){
							TIMMessage msg = entity.getMessage();
							sendMsgContent(msg);
							mChatInfoPopMenu.dismiss();
						}else if(clickMenuPos == RESULT_CHAT_MENU_CANCEL){
							if(mChatInfoPopMenu!=null){
								mChatInfoPopMenu.dismiss();
							}
						}else if(clickMenuPos == RESULT_CHAT_MENU_TRAMSMIT){
							currTransmitElem = entity.getElem();
							Intent intent = new Intent(ChatNewActivity.this, TransmitMessageActivity.class);
							intent.putExtra("fromGroupId", mStrPeerId);
							startActivityForResult(intent, FOR_MESSAGE_TRANSMIT);
							mChatInfoPopMenu.dismiss();
						}
					}
				}, mChatMsgListAdapter.getTouchPos());
			}
			}
			break;
		}
	}
	
	// Static, so they outlive this instance until onDestroy sets the first two to null.
	// currTransmitElem is set by every forward action in showMenu.
	static TIMElem currTransmitElem = null;
	static String currTransmitArg1 = null;
	public static boolean bFromOrgPic = false;
	
	// Text menu items, in order: Delete, Resend (only for SendFail), Copy, Forward. It has no
	// Cancel item even though the text handler checks for one.
	private ArrayList<PopMenuHolder> getTextMenuHolders(TIMMessageStatus status, boolean isSelf){
		ArrayList<PopMenuHolder> textMenuHolders = new ArrayList<PopMenuHolder>();
		textMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_DELETE,R.string.label_menu_del));
		if(status == TIMMessageStatus.SendFail){
			textMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_RESEND,R.string.label_menu_resend));
		}
		textMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_COPY,R.string.label_menu_copy));
		textMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_TRAMSMIT,R.string.label_menu_transmit));
		return textMenuHolders;
	}
	
	// Image menu items: Delete, Resend only for SendFail, then Forward.
	private ArrayList<PopMenuHolder> getImageMenuHolders(TIMMessageStatus status, boolean isSelf){
		ArrayList<PopMenuHolder> imageMenuHolders = new ArrayList<PopMenuHolder>();
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_DELETE,R.string.label_menu_del));		
		if(status == TIMMessageStatus.SendFail){
			imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_RESEND,R.string.label_menu_resend));
		}
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_TRAMSMIT,R.string.label_menu_transmit));
		return imageMenuHolders;
	}
	
	// Same items and order as the image menu.
	private ArrayList<PopMenuHolder> getVedioMenuHolders(TIMMessageStatus status, boolean isSelf){
		ArrayList<PopMenuHolder> imageMenuHolders = new ArrayList<PopMenuHolder>();
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_DELETE,R.string.label_menu_del));		
		if(status == TIMMessageStatus.SendFail){
			imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_RESEND,R.string.label_menu_resend));
		}
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_TRAMSMIT,R.string.label_menu_transmit));
		return imageMenuHolders;
	}
	
	// Sound menu items: Delete, plus Resend only for SendFail.
	private ArrayList<PopMenuHolder> getSoundMenuHolders(TIMMessageStatus status, boolean isSelf){
		ArrayList<PopMenuHolder> imageMenuHolders = new ArrayList<PopMenuHolder>();
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_DELETE,R.string.label_menu_del));		
		if(status == TIMMessageStatus.SendFail){
			imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_RESEND,R.string.label_menu_resend));
		}
		return imageMenuHolders;
	}
	
	// Ticket menu items: Delete and Forward, whatever the status.
	private ArrayList<PopMenuHolder> getTicketMenuHolders(TIMMessageStatus status, boolean isSelf){
		ArrayList<PopMenuHolder> imageMenuHolders = new ArrayList<PopMenuHolder>();
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_DELETE,R.string.label_menu_del));		
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_TRAMSMIT,R.string.label_menu_transmit));
		return imageMenuHolders;
	}
	
	// File menu items: Delete, Resend for SendFail, Save only when the file was received (isSelf
	// false), then Cancel.
	private ArrayList<PopMenuHolder> getFileMenuHolders(TIMMessageStatus status, boolean isSelf){
		ArrayList<PopMenuHolder> imageMenuHolders = new ArrayList<PopMenuHolder>();
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_DELETE,R.string.label_menu_del));		
		if(status == TIMMessageStatus.SendFail){
			imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_RESEND,R.string.label_menu_resend));
		}
		if(!isSelf){
			imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_SAVE,R.string.label_menu_save));
		}
		imageMenuHolders.add(new PopMenuHolder(RESULT_CHAT_MENU_CANCEL,R.string.label_menu_cancel));
		return imageMenuHolders;
	}
	
}
