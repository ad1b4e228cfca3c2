/*
 * Lets the user attach up to five photos and up to three voice memos to the card held by
 * CardDataTable, and shows them as rows in this screen. Photo bitmaps and recording paths live in
 * maps kept by CardDataTable: photos are keyed PHOTO_1 to PHOTO_5 and recordings REC_1 to REC_3.
 * Each click first stores the clicked slot in CardDataTable, and the action methods then read that
 * slot back. After a photo is requested, a background thread polls the bitmap map until that slot
 * changes and then posts to modelHandler, which redraws on the handler's thread. A second recorder
 * (recordAction and the methods after it) works on DataGroup lists shown through a shared adapter
 * and times recordings with a CountDownTimer.
 */
package net.ixleto.polaris_iexhibition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Tools.Other.ReadPictureDegree;

/**
 * Implements the MediaPlayer listener interfaces, but its own callbacks do nothing; playback
 * completion is handled by the listener set inside playRec.
 */
public class Fragment_Edit3 extends Fragment implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	/**
	 * Message codes for modelHandler. SET_CARD_PIC redraws the photo rows and then falls through
	 * to start a new watcher; ADD_CARD_PIC_CHANGE only starts the watcher.
	 */
	public static final int ADD_CARD_PIC_CHANGE = 1004;
	public static final int SET_CARD_PIC = 1003;

	/**
	 * Position of the list entry being played or recorded, as a string, or empty when none; the
	 * list-based methods refuse to start while either is non-empty.
	 */
	public String nowPlaying = "";
	public String nowRecording = "";
	
	public static final boolean ADD_OR_EDIT_IS_ADD = false;
	public static final boolean ADD_OR_EDIT_IS_EDIT = true;
	//使用相機拍照常數定義
	protected static final int CAMERA_CARD = 101;
	//使用相簿取檔常數定義
	protected static final int PHOTO_CARD = 102;
	/**
	 * Keys of the photo slots in the bitmap map; the click listener and startPic also pass them to
	 * CardDataTable as the selected photo.
	 */
	protected static final int PHOTO_1 = 1;
	protected static final int PHOTO_2 = 2;
	protected static final int PHOTO_3 = 3;
	protected static final int PHOTO_4 = 4;
	protected static final int PHOTO_5 = 5;
	/**
	 * Keys of the recording slots in the path map. They start at 6, so they never share a number
	 * with a photo key.
	 */
	protected static final int REC_1 = 6;
	protected static final int REC_2 = 7;
	protected static final int REC_3 = 8;

	/**
	 * Static, so every instance shares one context and one adapter; the list-based recorder
	 * notifies dataAdapter after each change to an entry.
	 */
	protected static Context mContext;
	protected static BaseExpandableListAdapter dataAdapter;
	protected ExpandableListView expandableListView;

	private View thisFragment;

	/**
	 * Folder for the list-based recorder's temporary files; startRecorder creates it on first use,
	 * and deleteTempRecord removes the files recorded there.
	 */
	protected File recordPath = new File(
			Config.getSDCardDirectory() + "/files" + "/tempFile/");


	protected float touchDownX;
	protected float touchUpX;
	private static Uri outFileUri;
	protected Message message;

	private boolean isRecording;
	private boolean isPlaying;

	/**
	 * Whole seconds recorded so far by the list-based recorder; the timer tick updates it and
	 * stopRecorder reads it to label or discard the take.
	 */
	private long duration;

	private LinearLayout layout_rec1, layout_rec2, layout_rec3;

	private ImageView btn_RecordStart;
	private ImageView btn_RecordStop,btn_play_rec1,btn_play_rec2,btn_play_rec3;
	private ImageView btn_stopPlay_rec1,btn_stopPlay_rec2,btn_stopPlay_rec3;
	/**
	 * Only index 1 is read: when it is set, a delete first appends a blank DataGroup to group 1
	 * and clears the flag.
	 */
	protected static boolean[] fullStatus = new boolean[2]; // 是否滿3個
	
	private ImageView btn_rotate_img1, btn_delete_img1;
	private ImageView btn_rotate_img2, btn_delete_img2;
	private ImageView btn_rotate_img3, btn_delete_img3;
	private ImageView btn_rotate_img4, btn_delete_img4;
	private ImageView btn_rotate_img5, btn_delete_img5;
	private ImageView btn_delete_rec1, btn_delete_rec2,btn_delete_rec3;
	private ImageView btn_rec_edit1,btn_rec_edit2,btn_rec_edit3;
	private LinearLayout layout_img_add,layout_rec_add;
	private LinearLayout layout_img1,layout_img2,layout_img3,layout_img4,layout_img5;
	private ImageView img1,img2,img3,img4,img5;
	private TextView text_rec_timmer,text_rec_stop;
	private TextView text_rec_time1,text_rec_time2,text_rec_time3;
	private TextView text_rec_name1,text_rec_name2,text_rec_name3;
	private EditText text_rec_edit_name;
	private TextView textRecOrStop;
	
	/**
	 * These statics are replaced by the maps from CardDataTable every time a method reads them, so
	 * CardDataTable's maps are the ones edited.
	 */
	public static Map<Integer, Bitmap> mBitmapMap =  new HashMap<Integer, Bitmap>();
	public static Map<Integer, String> mRecPathMap =  new HashMap<Integer, String>();
	
	
	/**
	 * Group 1 of this list holds the entries that stopRecorder and deleteRecorder remove by
	 * position.
	 */
	protected static List<List<DataGroup>> mGroup = new ArrayList<List<DataGroup>>();

	/**
	 * The player and recorder used by the slot-based methods (playRec, startRec and stopRec).
	 */
	private MediaPlayer mPlayer;
	private MediaRecorder mediaRecorder;
	

	/**
	 * The player, recorder and timer used by the list-based methods; a null recorder or player
	 * means none is active.
	 */
	private MediaRecorder mMediaRecorder = null;
	protected MediaPlayer mMediaPlayer = null;
	private CountDownTimer mCountDownTimer = null;
	private ReadPictureDegree mReadPictureDegree = new ReadPictureDegree();

	/**
	 * Argument key under which newInstance stores the card model.
	 */
	private static final String KEY_MODEL = "key_model";

	/**
	 * The first switch stores the clicked photo or recording slot in CardDataTable; it must run
	 * before the second switch, because the action methods read that slot back instead of
	 * receiving it as a parameter.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img1:
			case R.id.btn_rotate_img1:
			case R.id.btn_delete_img1:
				CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_1);
				break;
			case R.id.img2:
			case R.id.btn_rotate_img2:
			case R.id.btn_delete_img2:
				CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_2);
				break;
			case R.id.img3:
			case R.id.btn_rotate_img3:
			case R.id.btn_delete_img3:
				CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_3);
				break;
			case R.id.img4:
			case R.id.btn_rotate_img4:
			case R.id.btn_delete_img4:
				CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_4);
				break;
			case R.id.img5:
			case R.id.btn_rotate_img5:
			case R.id.btn_delete_img5:
				CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_5);
				break;
			case R.id.btn_rec_edit1:
			case R.id.btn_play_rec1:
			case R.id.btn_delete_rec1:
				CardDataTable.getInstance().setRecNumForHandler(REC_1);
				break;
			case R.id.btn_rec_edit2:
			case R.id.btn_play_rec2:
			case R.id.btn_delete_rec2:
				CardDataTable.getInstance().setRecNumForHandler(REC_2);
				break;
			case R.id.btn_rec_edit3:
			case R.id.btn_play_rec3:
			case R.id.btn_delete_rec3:
				CardDataTable.getInstance().setRecNumForHandler(REC_3);
				break;
			}
			
			// Picks the action for the clicked view. Stop-play, add and record buttons set no
			// slot, so their actions work from state that is already stored.
			switch (v.getId()) {
			case R.id.img1:
			case R.id.img2:
			case R.id.img3:
			case R.id.img4:
			case R.id.img5:
				showBitmap();
				break;
				
			case R.id.btn_rotate_img1:
			case R.id.btn_rotate_img2:
			case R.id.btn_rotate_img3:
			case R.id.btn_rotate_img4:
			case R.id.btn_rotate_img5:
				rotate();
				break;
		
			case R.id.btn_delete_img1:
			case R.id.btn_delete_img2:
			case R.id.btn_delete_img3:
			case R.id.btn_delete_img4:
			case R.id.btn_delete_img5:
				deletePhoto();
				break;
				
			case R.id.layout_img_add:
				startPic();
				break;
				
			case R.id.btn_rec_edit1:
			case R.id.btn_rec_edit2:
			case R.id.btn_rec_edit3:
				setRecEditName();
				break;
				
			case R.id.btn_play_rec1:
			case R.id.btn_play_rec2:
			case R.id.btn_play_rec3:
				playRec();
				break;
				
			case R.id.btn_stopPlay_rec1:
			case R.id.btn_stopPlay_rec2:
			case R.id.btn_stopPlay_rec3:
				stopPlay();
				break;
				
			case R.id.btn_delete_rec1:
			case R.id.btn_delete_rec2:
			case R.id.btn_delete_rec3:
				deleteRec();
				break;
				
			// Toggles recording and then shows the countdown dialog. Example: when idle, startRec
			// begins a take, and the dialog's stop text then calls stopRec.
			case R.id.layout_rec_add:
			case R.id.btn_RecordStart:
				if (isRecording) { //結束錄音							
					stopRec();
				} else { //開始錄音		
					startRec();
				}	
				startRecAlert();
				break;
			case R.id.btn_RecordStop:
				stopRec();
				break;
			}
		}
	};

	/**
	 * Handler created with the default constructor, so it runs on the thread that creates the
	 * fragment, where views may be changed; the watcher thread posts here instead of touching
	 * views itself.
	 */
	public Handler modelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// SET_CARD_PIC has no break, so each redraw also starts a new watcher on the current
			// photo slot.
			switch (msg.what) {
			case SET_CARD_PIC:
				setImgView();
				// 更新畫面後繼續監看照片變更
			case ADD_CARD_PIC_CHANGE:
				checkPicChange();
				break;
			}	
		}
	};
	//執行緒
	private Thread thread = null;
	protected List<DataGroup> mBitmapList = new ArrayList<Fragment_Edit3.DataGroup>();
	/**
	 * Entries of the list-based recorder, indexed by the position the list methods receive.
	 */
	protected List<DataGroup> mRecordList = new ArrayList<Fragment_Edit3.DataGroup>();
	/**
	 * One list row: title from the constructor, duration text such as "00:07", status text from
	 * string resources, and the uri of its file built from a plain path.
	 */
	protected class DataGroup {
		public String title;
		public String duration = "";
		public String status = "";
		public Uri uri;

		DataGroup(String serial) {
			title = serial;
		}
	}
	/**
	 * Source for slot playback: initView gives it a start value, and playRec replaces it with the
	 * path stored for the chosen recording.
	 */
	private String path = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated and wired only once; later calls return the same view but still
		// reload the bitmap map from CardDataTable.
		if (thisFragment == null) {
			thisFragment = inflater.inflate(R.layout.frg_edit3, null);
			initView(thisFragment);
		}
		mBitmapMap = CardDataTable.getmBitmapMap();
		return thisFragment;
	}

	/**
	 * Finds and wires every view, hides the three recording rows, then draws the rows from
	 * CardDataTable's maps.
	 */
	private void initView(View view) {
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		path += "/ione.pcm";
		mContext = this.getActivity();
		layout_img1 = (LinearLayout)view.findViewById(R.id.layout_img1);
		layout_img2 = (LinearLayout)view.findViewById(R.id.layout_img2);
		layout_img3 = (LinearLayout)view.findViewById(R.id.layout_img3);
		layout_img4 = (LinearLayout)view.findViewById(R.id.layout_img4);
		layout_img5 = (LinearLayout)view.findViewById(R.id.layout_img5);
		
		layout_rec_add = (LinearLayout)view.findViewById(R.id.layout_rec_add);
		layout_img_add = (LinearLayout)view.findViewById(R.id.layout_img_add);
		layout_rec1 = (LinearLayout)view.findViewById(R.id.layout_rec1);
		layout_rec2 = (LinearLayout)view.findViewById(R.id.layout_rec2);
		layout_rec3 = (LinearLayout)view.findViewById(R.id.layout_rec3);
		
		
		img1 = (ImageView)view.findViewById(R.id.img1);
		img2 = (ImageView)view.findViewById(R.id.img2);
		img3 = (ImageView)view.findViewById(R.id.img3);
		img4 = (ImageView)view.findViewById(R.id.img4);
		img5 = (ImageView)view.findViewById(R.id.img5);
		btn_play_rec1 = (ImageView)view.findViewById(R.id.btn_play_rec1);
		btn_play_rec2 = (ImageView)view.findViewById(R.id.btn_play_rec2);
		btn_play_rec3 = (ImageView)view.findViewById(R.id.btn_play_rec3);
		btn_stopPlay_rec1 = (ImageView)view.findViewById(R.id.btn_stopPlay_rec1);
		btn_stopPlay_rec2 = (ImageView)view.findViewById(R.id.btn_stopPlay_rec2);
		btn_stopPlay_rec3 = (ImageView)view.findViewById(R.id.btn_stopPlay_rec3);
		btn_rotate_img1 = (ImageView)view.findViewById(R.id.btn_rotate_img1);
		btn_rotate_img2 = (ImageView)view.findViewById(R.id.btn_rotate_img2);
		btn_rotate_img3 = (ImageView)view.findViewById(R.id.btn_rotate_img3);
		btn_rotate_img4 = (ImageView)view.findViewById(R.id.btn_rotate_img4);
		btn_rotate_img5 = (ImageView)view.findViewById(R.id.btn_rotate_img5);
		btn_delete_img1 = (ImageView)view.findViewById(R.id.btn_delete_img1);
		btn_delete_img2 = (ImageView)view.findViewById(R.id.btn_delete_img2);
		btn_delete_img3 = (ImageView)view.findViewById(R.id.btn_delete_img3);
		btn_delete_img4 = (ImageView)view.findViewById(R.id.btn_delete_img4);
		btn_delete_img5 = (ImageView)view.findViewById(R.id.btn_delete_img5);
		btn_delete_rec1 = (ImageView)view.findViewById(R.id.btn_delete_rec1);
		btn_delete_rec2 = (ImageView)view.findViewById(R.id.btn_delete_rec2);
		btn_delete_rec3 = (ImageView)view.findViewById(R.id.btn_delete_rec3);
		btn_rec_edit1 = (ImageView)view.findViewById(R.id.btn_rec_edit1);
		btn_rec_edit2 = (ImageView)view.findViewById(R.id.btn_rec_edit2);
		btn_rec_edit3 = (ImageView)view.findViewById(R.id.btn_rec_edit3);
		
		textRecOrStop = (TextView)view.findViewById(R.id.textRecOrStop);
		text_rec_time1 = (TextView)view.findViewById(R.id.text_rec_time1);
		text_rec_time2 = (TextView)view.findViewById(R.id.text_rec_time2);
		text_rec_time3 = (TextView)view.findViewById(R.id.text_rec_time3);
		text_rec_name1 = (TextView)view.findViewById(R.id.text_rec_name1);
		text_rec_name2 = (TextView)view.findViewById(R.id.text_rec_name2);
		text_rec_name3 = (TextView)view.findViewById(R.id.text_rec_name3);
		
		btn_rotate_img1.setOnClickListener(clickListener);
		btn_rotate_img2.setOnClickListener(clickListener);	
		btn_rotate_img3.setOnClickListener(clickListener);
		btn_rotate_img4.setOnClickListener(clickListener);
		btn_rotate_img5.setOnClickListener(clickListener);
		
		btn_delete_img1.setOnClickListener(clickListener);
		btn_delete_img2.setOnClickListener(clickListener);
		btn_delete_img3.setOnClickListener(clickListener);
		btn_delete_img4.setOnClickListener(clickListener);
		btn_delete_img5.setOnClickListener(clickListener);
		
		layout_img_add.setOnClickListener(clickListener);
		layout_rec_add.setOnClickListener(clickListener);
		
		img1.setOnClickListener(clickListener);
		img2.setOnClickListener(clickListener);
		img3.setOnClickListener(clickListener);
		img4.setOnClickListener(clickListener);
		img5.setOnClickListener(clickListener);
		

		
		btn_RecordStart = (ImageView)view.findViewById(R.id.btn_RecordStart);
		btn_RecordStop = (ImageView)view.findViewById(R.id.btn_RecordStop);
		// Disabled until startRec succeeds; startRec enables it and stopRec disables it again.
		btn_RecordStop.setEnabled(false);
		btn_RecordStart.setOnClickListener(clickListener);
		btn_RecordStop.setOnClickListener(clickListener);
		
		btn_play_rec1.setOnClickListener(clickListener);
		btn_play_rec2.setOnClickListener(clickListener);
		btn_play_rec3.setOnClickListener(clickListener);
		btn_stopPlay_rec1.setOnClickListener(clickListener);
		btn_stopPlay_rec2.setOnClickListener(clickListener);
		btn_stopPlay_rec3.setOnClickListener(clickListener);
		btn_rec_edit1.setOnClickListener(clickListener);
		btn_rec_edit2.setOnClickListener(clickListener);
		btn_rec_edit3.setOnClickListener(clickListener);
		btn_delete_rec1.setOnClickListener(clickListener);
		btn_delete_rec2.setOnClickListener(clickListener);
		btn_delete_rec3.setOnClickListener(clickListener);
		
		layout_rec1.setVisibility(View.GONE);
		layout_rec2.setVisibility(View.GONE);
		layout_rec3.setVisibility(View.GONE);

		// Drawing happens last, after every view field has been assigned.
		setRecView();
		setImgView();
	}

	/**
	 * Picks the first empty photo slot so the filled slots stay contiguous from slot 1. Example:
	 * with slots 1 and 2 filled, slot 3 is selected. When all five are filled, the stored slot is
	 * left as it was and no dialog opens.
	 */
	private void startPic() {
		//檢查照片有幾張 若達5張不開放
		mBitmapMap  = CardDataTable.getmBitmapMap();
		if (mBitmapMap.get(PHOTO_1) == null) {
            CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_1);
		} else if (mBitmapMap.get(PHOTO_2) == null) {
            CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_2);
		} else if (mBitmapMap.get(PHOTO_3) == null) {
            CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_3);
		} else if (mBitmapMap.get(PHOTO_4) == null) {
            CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_4);
		} else if (mBitmapMap.get(PHOTO_5) == null) {
            CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_5);
		}
		// Read back from CardDataTable, because the checks above only store the slot there.
		int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
		Log.i("yann", "edit3 PN="+photoNum);

		// Slot 5 is the last one startPic fills, so a filled slot 5 means all five slots are in
		// use.
		if (mBitmapMap.get(PHOTO_5) == null) {		
			new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
			.setMessage("選擇?")
	        .setNeutralButton("相機", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
					// Fire off an intent to go for a camera shot.
					((Activity_Edit)getActivity()).myCamera();
	    			// Starts the watcher right after launching the camera or album, so the new
	    			// bitmap is noticed when the activity puts it into the map.
	    			Message msg = new Message();
					msg.what = ADD_CARD_PIC_CHANGE;
					modelHandler.sendMessage(msg);	
	            }
	        })
	        .setNegativeButton("相簿", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
					((Activity_Edit)getActivity()).myAlbum();
	    			Message msg = new Message();
					msg.what = ADD_CARD_PIC_CHANGE;
					modelHandler.sendMessage(msg);					
	            }
	        })
	        .show();		    
		}
	}
	
	/**
	 * Compares the string form of the slot's bitmap, so an empty slot reads as "null" and any new
	 * or replaced Bitmap object gives a different string.
	 */
	public void checkPicChange() {
        // Snapshot taken on the calling thread before the watcher starts; the thread compares
        // every later read against it.
        String picBefore = "" + mBitmapMap.get(CardDataTable.getInstance().getPhotoNumForHandler());
		// Busy-polls without sleeping until the value differs, then posts one SET_CARD_PIC and
		// ends. That redraw starts the next watcher through the handler's fall-through.
		thread = new Thread() {
			public void run() {
				boolean doSet = true;
				// 持續檢查直到照片變更
				while (doSet) {
					boolean picChange = false;
					String name = "" + mBitmapMap.get(CardDataTable.getInstance().getPhotoNumForHandler());
					if (!(picBefore.equals(name))) {
						picChange = true;
					}
					// Runs once per detected change: it sends the message and clears both flags,
					// which ends both loops.
					while (picChange) {
						String name2 = "" + mBitmapMap.get(CardDataTable.getInstance().getPhotoNumForHandler());
						picChange = !picBefore.equals(name2);
						try {
							Log.i("yann", "PicChange ");
							Message msg = new Message();
							msg.what = SET_CARD_PIC;
							modelHandler.sendMessage(msg);
							doSet = false;
							picChange = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	/**
	 * Plays the recording whose slot the click listener stored and swaps that row's play button
	 * for its stop button.
	 */
	protected void playRec() {	
		mRecPathMap = CardDataTable.getmRecPathMap();
		// Any clip already playing is stopped first, and the previous player is released. setRecView
		// then resets every slot to its play button before the chosen slot is switched to stop.
		if (isPlaying) { // 播放中
			mPlayer.stop();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		setRecView();
		int recNum = CardDataTable.getInstance().getRecNumForHandler();
		// Example: after clicking the play button of row 2, recNum is REC_2 and the path is that
		// key's entry in CardDataTable's map.
		path = mRecPathMap.get(recNum);
		if (recNum==REC_1) {
			btn_play_rec1.setVisibility(View.GONE);
			btn_stopPlay_rec1.setVisibility(View.VISIBLE);
		} else if (recNum==REC_2) {
			btn_play_rec2.setVisibility(View.GONE);
			btn_stopPlay_rec2.setVisibility(View.VISIBLE);
		} else if (recNum==REC_3) {
			btn_play_rec3.setVisibility(View.GONE);
			btn_stopPlay_rec3.setVisibility(View.VISIBLE);
		}
		// A fresh player is made for each play; on failure only a toast is shown and isPlaying
		// stays as it was.
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			isPlaying = true;
		} catch (Exception e) {
			Toast.makeText(mContext, "播放失敗", Toast.LENGTH_SHORT).show();
		} 
		// 結束時重置 
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying = false;
				stopPlay();
			}
		});
	}
		
	protected void stopPlay() {
		// Only a player that is still playing is stopped; it is released either way, and setRecView
		// then restores all play buttons.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		mPlayer.release();
		// Cleared so that playRec and onDestroy skip releasing this player a second time.
		mPlayer = null;
		isPlaying = false;
		setRecView();
	}
	
	/**
	 * Shows a dialog that cannot be dismissed by the user, with a 30-second countdown; tapping its
	 * stop text closes the dialog and toggles recording.
	 */
	private void startRecAlert() {
		View editView = ((Activity_Edit)mContext).getLayoutInflater().inflate(R.layout.rec_timer, null);
		text_rec_timmer = (TextView)editView.findViewById(R.id.text_rec_timmer);
		text_rec_stop = (TextView)editView
				.findViewById(R.id.text_rec_stop);
		final AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setView(editView)
				.setCancelable(false)
				.show();
		// Ticks every 1000 ms and shows whole seconds left. Example: 29400 ms left shows 29.
		// Reaching zero only changes the text; the recording continues until the stop text is
		// tapped.
		final CountDownTimer myTimer = new CountDownTimer(30000, 1000) {
		     public void onTick(long millisUntilFinished) {
		    	 text_rec_timmer.setText(""+millisUntilFinished / 1000);
		     }
		     public void onFinish() {
		         text_rec_timmer.setText("Done!");
		     }
		}.start();
		text_rec_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Calling onFinish by hand shows "Done!" before cancel stops further ticks.
				if (isRecording) { //結束錄音							
					stopRec();
					myTimer.onFinish();
					myTimer.cancel();
				} else { //開始錄音
					startRec();
				}	
			}
		});

	}

	/**
	 * Starts a take into the first free recording slot and shows the stop button; at three stored
	 * recordings it only shows a toast.
	 */
	protected void startRec() {	
		mRecPathMap = CardDataTable.getmRecPathMap();
		if (isPlaying) { // 播放中
			mPlayer.stop();
		}
		// The size of the path map is the count of stored recordings, since deleteRec moves later
		// entries down after a removal.
		if (mRecPathMap.size()<3) { // 陣列是否有3個
			textRecOrStop.setText("停止錄音");
			btn_RecordStop.setVisibility(View.VISIBLE);
			btn_RecordStart.setVisibility(View.GONE);
			// The file name is the current local time as fourteen digits, year to second, so takes
			// made in different seconds get different names.
			SimpleDateFormat  formatter   =   new   SimpleDateFormat  ("yyyyMMddHHmmss");     
			Date   curDate    =   new   Date(System.currentTimeMillis());//獲取當前時間     
			String   fileName   =   formatter.format(curDate);
			// Only the installation id is logged; the object created here is not kept.
			new Installation();
			Log.i("yann", "Installation id="+Installation.id(getActivity()));
			try {
				// Recorded straight into the card's folder, where the uploader reads the memos.
				File file = new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + fileName + ".amr");
				// Creates the card's folder if needed; a file with the same name is deleted first
				// so the recorder writes a new file.
				file.getParentFile().mkdirs();
				if (file.exists()) {
					file.delete();
				}
				Log.i("yann", "Installation id="+Installation.id(getActivity()));
				mediaRecorder = new MediaRecorder();
				//設置MediaRecorder的音頻源爲MIC
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				//設置MediaRecorder錄製的音頻格式
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				//設置MediaRecorder錄製音頻的編碼爲AAC
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				//設置錄製的音頻文件存放的位置
				mediaRecorder.setOutputFile(file.getAbsolutePath());
				Log.i("yann", "獲取絕對路境"+file.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
				// The state flag and button enabling change only after start() returns; on an
				// exception the catch block runs instead.
				isRecording = true;
				btn_RecordStart.setEnabled(false);
				btn_RecordStop.setEnabled(true);
				
				// The path is stored only after start() succeeds, so a failed prepare or start
				// leaves the map unchanged; the catch below releases the recorder and resets the
				// buttons.
				if (mRecPathMap.get(REC_1)==null) {
					// Labels are chosen so that default names count up in row order. Example: if
					// row 1 was renamed, a new take in row 2 gets label 1 instead of label 2.
					mRecPathMap.put(REC_1, file.getAbsolutePath());	
					text_rec_name1.setText("錄音1");
				} else if (mRecPathMap.get(REC_2)==null) {
					mRecPathMap.put(REC_2, file.getAbsolutePath());
					if (text_rec_name1.getText().toString().equals("錄音1")) {
						text_rec_name2.setText("錄音2");
					} else {
						text_rec_name2.setText("錄音1");
					}
					
				} else if (mRecPathMap.get(REC_3)==null) {
					mRecPathMap.put(REC_3, file.getAbsolutePath());
					// Gives row 3 the next default number after those already used by rows 1 and
					// 2: 3 when both use the defaults, 2 when only one of them holds label 1, and
					// 1 otherwise.
					if (text_rec_name1.getText().toString().equals("錄音1") && text_rec_name2.getText().toString().equals("錄音2")) {
						text_rec_name3.setText("錄音3");
					} else if (text_rec_name1.getText().toString().equals("錄音1") || text_rec_name2.getText().toString().equals("錄音1")) {
						text_rec_name3.setText("錄音2");
					} else {
						text_rec_name3.setText("錄音1");
					}
				} 
				// Writes the map back to CardDataTable so later reads of getmRecPathMap see the
				// new entry.
				CardDataTable.setmRecPathMap(mRecPathMap);				
				// On a recorder error, the recorder is stopped and released and the buttons are
				// reset, without calling stopRec.
				mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				    @Override
					public void onError(MediaRecorder mr, int what, int extra) {
				        mediaRecorder.stop();
				        mediaRecorder.release();
				        mediaRecorder = null;
				        isRecording = false;
						btn_RecordStart.setEnabled(true);
						btn_RecordStop.setEnabled(false);
						Toast.makeText(mContext, "錄音發生錯誤", Toast.LENGTH_SHORT).show();
				    }
				 });
			} catch (Exception e) { 
				e.printStackTrace(); 
				// stopRec resets the buttons; it touches the recorder only when isRecording is
				// set, so the recorder is released separately below.
				stopRec();
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
				Toast.makeText(mContext, "錄音發生錯誤", Toast.LENGTH_SHORT).show();
			} 
		}  else {
			Toast.makeText(mContext, "最多三筆", Toast.LENGTH_SHORT).show();
		} 
		Log.i("yann", "mRec="+mRecPathMap);
	}
	
	/**
	 * Resets the record buttons even when nothing is recording, then redraws the rows so the new
	 * take's length is measured.
	 */
	protected void stopRec() {
		textRecOrStop.setText("開始錄音");
		btn_RecordStop.setVisibility(View.GONE);
		btn_RecordStart.setVisibility(View.VISIBLE);
		// The recorder is only stopped when startRec succeeded, because stop() is valid only after
		// start().
		if (isRecording) {
			mediaRecorder.stop(); 
			mediaRecorder.release(); 
			mediaRecorder = null; 
			isRecording = false;
			btn_RecordStart.setEnabled(true);
			btn_RecordStop.setEnabled(false);
		}
		setRecView();
	}
	
	/**
	 * Opens a rename dialog filled with the current label of the selected slot; confirming writes
	 * the edited text back to that row's label.
	 */
	private void setRecEditName() {
		int recNum = CardDataTable.getInstance().getRecNumForHandler();
		View editView = ((Activity_Edit)mContext).getLayoutInflater().inflate(R.layout.rec_name_edit,
				null);
		text_rec_edit_name = (EditText)editView.findViewById(R.id.text_rec_edit_name);
		// Any slot other than REC_1 or REC_2 is written to row 3 when the rename is confirmed.
		if (recNum==REC_1) {
			text_rec_edit_name.setText(text_rec_name1.getText().toString());
		} else if (recNum==REC_2) {
			text_rec_edit_name.setText(text_rec_name2.getText().toString());
		}
		if (recNum==REC_3) {
			text_rec_edit_name.setText(text_rec_name3.getText().toString());
		}
        // Only the visible label changes here; the path map and the file name are left as they
        // are.
        new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
        .setTitle("編輯錄音檔名稱")
        .setView(editView)
        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (recNum==REC_1) {
            		text_rec_name1.setText(text_rec_edit_name.getText().toString());
            	} else if (recNum==REC_2) {
            		text_rec_name2.setText(text_rec_edit_name.getText().toString());
            	} else {
            		text_rec_name3.setText(text_rec_edit_name.getText().toString());
            	}
            }
        })

        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setCancelable(false)
        .show();
	}
	
	/**
	 * Removes the selected recording from the map and closes the gap so the rows stay filled in
	 * order.
	 */
	private void deleteRec() {
		int recNum = CardDataTable.getInstance().getRecNumForHandler();
		mRecPathMap  = CardDataTable.getmRecPathMap();
        // After the removal, later entries move down one key so recordings stay contiguous from
        // REC_1, and their labels and times move with them. Example: deleting REC_1 of three moves
        // REC_2 to REC_1, then REC_3 to REC_2.
        mRecPathMap.remove(recNum);
        // After a removal there is room for another take, so the add area is shown again;
        // setRecView hides it only when three are stored.
        layout_rec_add.setVisibility(View.VISIBLE);
        // Deleting REC_3 needs no shift, because no entry follows it.
        if (recNum==REC_1) {
            if (mRecPathMap.get(REC_2) !=null) {
            	mRecPathMap.put(REC_1, mRecPathMap.get(REC_2));
                mRecPathMap.remove(REC_2); 
    			text_rec_name1.setText(text_rec_name2.getText().toString());
    			text_rec_time1.setText(text_rec_time2.getText().toString());
    			text_rec_name2.setText("");
            }
            if (mRecPathMap.get(REC_3) !=null) {
            	mRecPathMap.put(REC_2, mRecPathMap.get(REC_3));
                mRecPathMap.remove(REC_3);
    			text_rec_name2.setText(text_rec_name3.getText().toString());
    			text_rec_time2.setText(text_rec_time3.getText().toString());
    			text_rec_name3.setText("");
            }
	       }else if (recNum==REC_2) {
	            if (mRecPathMap.get(REC_3) !=null) {
	            	mRecPathMap.put(REC_2, mRecPathMap.get(REC_3));
	                mRecPathMap.remove(REC_3);
	    			text_rec_name2.setText(text_rec_name3.getText().toString());
	    			text_rec_time2.setText(text_rec_time3.getText().toString());
	    			text_rec_name3.setText("");
	            }
	        }
        // Redraws the rows, so any label moved down that still has a default name is renumbered
        // for its new row.
        setRecView();
	}
	
	/**
	 * Redraws the recording rows from the path map: it renumbers default labels, shows as many
	 * rows as there are entries, and resets every play button.
	 */
	private void setRecView() {
		//整理檔名
		if (text_rec_name1.getText().toString().equals("錄音1") || text_rec_name1.getText().toString().equals("錄音2") || text_rec_name1.getText().toString().equals("錄音3")) {
			// Only labels that still hold a default name are renumbered to match their row;
			// renamed labels are kept as they are.
			text_rec_name1.setText("錄音1");
		}
		if (text_rec_name2.getText().toString().equals("錄音1") || text_rec_name2.getText().toString().equals("錄音2") || text_rec_name2.getText().toString().equals("錄音3")) {
			text_rec_name2.setText("錄音2");
		}
		if (text_rec_name3.getText().toString().equals("錄音1") || text_rec_name3.getText().toString().equals("錄音2") || text_rec_name3.getText().toString().equals("錄音3")) {
			text_rec_name3.setText("錄音3");
		}
		// Read again because deleteRec and startRec may have changed CardDataTable's map since the
		// last draw.
		mRecPathMap = CardDataTable.getmRecPathMap();

		int recTime1;
		int recTime2;
		int recTime3;
		
		// Each case measures only the newest row, which is the entry keyed at the map size.
		// Earlier rows keep the time text set on earlier draws or moved down by deleteRec.
		if (mRecPathMap.size()==0) {
			layout_rec1.setVisibility(View.GONE);
			layout_rec2.setVisibility(View.GONE);
			layout_rec3.setVisibility(View.GONE);
		}
		if (mRecPathMap.size()==1) {
			MediaPlayer mp1 = MediaPlayer.create(getActivity(), 
					Uri.parse(mRecPathMap.get(REC_1)));
			// The player only reads the length and is released at once. Part seconds round up:
			// 4500 ms is shown as "00:05", exactly 12000 ms as "00:12". create gives null for a
			// file that is missing or cannot be read, whose length shows as "00:00".
			recTime1 = (mp1 == null) ? 0 : (int) (Math.ceil(mp1.getDuration()/1000.0));
			if (mp1 != null) {
				mp1.release();
			}
			// Pads to two digits under 10 seconds. Example: 7 seconds shows "00:07" and 25 seconds
			// shows "00:25".
			text_rec_time1.setText("00:"+((recTime1<10)? "0"+String.valueOf(recTime1):String.valueOf(recTime1)));
			layout_rec1.setVisibility(View.VISIBLE);
			layout_rec2.setVisibility(View.GONE);
			layout_rec3.setVisibility(View.GONE);
		}
		if (mRecPathMap.size()==2) {
			MediaPlayer mp2 = MediaPlayer.create(getActivity(), 
					Uri.parse(mRecPathMap.get(REC_2)));		
			recTime2 = (mp2 == null) ? 0 : (int) (Math.ceil(mp2.getDuration()/1000.0));
			if (mp2 != null) {
				mp2.release();
			}
			text_rec_time2.setText("00:"+((recTime2<10)? "0"+String.valueOf(recTime2):String.valueOf(recTime2)));
			layout_rec1.setVisibility(View.VISIBLE);
			layout_rec2.setVisibility(View.VISIBLE);
			layout_rec3.setVisibility(View.GONE);
		}
		if (mRecPathMap.size()==3) {
			MediaPlayer mp3 = MediaPlayer.create(getActivity(), 
					Uri.parse(mRecPathMap.get(REC_3)));		
			recTime3 = (mp3 == null) ? 0 : (int) (Math.ceil(mp3.getDuration()/1000.0));
			if (mp3 != null) {
				mp3.release();
			}
			text_rec_time3.setText("00:"+((recTime3<10)? "0"+String.valueOf(recTime3):String.valueOf(recTime3)));
			layout_rec1.setVisibility(View.VISIBLE);
			layout_rec2.setVisibility(View.VISIBLE);
			layout_rec3.setVisibility(View.VISIBLE);
			// The add area is hidden only when all three slots are in use.
			layout_rec_add.setVisibility(View.GONE);
		}
		// Every row returns to its play button, so playRec can then switch just the chosen row to
		// its stop button.
		btn_play_rec1.setVisibility(View.VISIBLE);
		btn_play_rec2.setVisibility(View.VISIBLE);
		btn_play_rec3.setVisibility(View.VISIBLE);
		btn_stopPlay_rec1.setVisibility(View.GONE);
		btn_stopPlay_rec2.setVisibility(View.GONE);
		btn_stopPlay_rec3.setVisibility(View.GONE);
	}
	
	/**
	 * Creates the fragment with the card model stored in its arguments as a Serializable under
	 * KEY_MODEL.
	 */
	public static Fragment_Edit3 newInstance(CardDataTable model) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_MODEL, model);
		Fragment_Edit3 mFragment = new Fragment_Edit3();
		mFragment.setArguments(bundle);
		return mFragment;
	}
	
	@Override
	public void onDestroy() {
		// Releases a recording still in progress so the microphone is freed when the fragment goes
		// away, and the player of the last clip played.
		if (isRecording) { //結束錄音	
			mediaRecorder.stop(); 
			mediaRecorder.release(); 
			mediaRecorder = null; 
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * Asks for confirmation, then removes the selected photo and moves later photos down one slot
	 * so the filled slots stay contiguous.
	 */
	private void deletePhoto() {
		// Read before the dialog opens, so a later click cannot change which slot this dialog
		// deletes.
		final int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
		new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
		.setTitle("提醒")
		.setMessage("確認是否刪除?")
        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	mBitmapMap = CardDataTable.getmBitmapMap();
                mBitmapMap.remove(photoNum);
        		CardDataTable.setmBitmapMap(mBitmapMap);
                // Each step moves the next slot down by one. Example: deleting slot 2 of five
                // moves 3 to 2, 4 to 3 and 5 to 4, leaving slot 5 empty.
                if (mBitmapMap.get(photoNum+1) !=null) {
                    mBitmapMap.put(photoNum, mBitmapMap.get(photoNum+1));
                    mBitmapMap.remove(photoNum+1); 
                }
                if (mBitmapMap.get(photoNum+2) !=null) {
                    mBitmapMap.put(photoNum+1, mBitmapMap.get(photoNum+2));
                    mBitmapMap.remove(photoNum+2);               
                }
                if (mBitmapMap.get(photoNum+3) !=null) {
                    mBitmapMap.put(photoNum+2, mBitmapMap.get(photoNum+3));
                    mBitmapMap.remove(photoNum+3);               
                }
                if (mBitmapMap.get(photoNum+4) !=null) {
                    mBitmapMap.put(photoNum+3, mBitmapMap.get(photoNum+4));
                    mBitmapMap.remove(photoNum+4);               
                }
                // Redrawn at once, since a watcher thread runs only after a photo was added here.
                setImgView();
            }
        })
        .setNegativeButton("取消", null)
        .setCancelable(false)
        .show();	
	}
	
	/**
	 * Replaces the selected photo with a copy turned 90 degrees counterclockwise; width and height
	 * swap, so a 400x300 bitmap becomes 300x400.
	 */
	private void rotate() {
		int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
		Matrix matrix = new Matrix();                      
		matrix.postRotate(-90);                          
		Log.i("yann", String.valueOf(mBitmapMap.get(photoNum)));
		Bitmap rotateBitmap = Bitmap.createBitmap(mBitmapMap.get(photoNum), 0, 0, mBitmapMap.get(photoNum).getWidth(),mBitmapMap.get(photoNum).getHeight(),matrix,true);                         
		// The row's view is not redrawn here; the new bitmap shows the next time setImgView runs,
		// such as after a delete or a watcher message.
		mBitmapMap.remove(photoNum);
		mBitmapMap.put(photoNum, rotateBitmap);
	}
	
	//放大圖片
	protected void showBitmap() {
		// Shows the selected photo in a dialog sized to the screen pixel sizes kept by
		// CardDataTable; its cancel view closes it.
		int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
		Log.i("yann", "showBitmap"+photoNum);
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_show);
		ImageView imageView = (ImageView) dialog.findViewById(R.id.imgPhoto);
		imageView.setImageBitmap(mBitmapMap.get(photoNum));
        dialog.show();
        // The window size is set after show(), once the dialog's window has been laid out.
        dialog.getWindow().setLayout(CardDataTable.getInstance().getWidthPixels(), CardDataTable.getInstance().getHeightPixels());
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
    /**
     * Passes each result on to the child fragments before the default handling, so a child that
     * started a request can receive its result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        Log.i("yann", "rC="+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Redraws the five photo rows from CardDataTable's bitmap map; empty rows also have their
	 * bitmap cleared.
	 */
	private void setImgView() {
        mBitmapMap  = CardDataTable.getmBitmapMap();

		// Each photo row is shown only while its slot holds a bitmap, and CENTER draws it
		// unscaled. The add area is hidden while slot 5 is filled and shown again once it is free.
		if (mBitmapMap.get(PHOTO_1) == null) {	
			layout_img1.setVisibility(View.GONE);
			img1.setImageBitmap(null);
		} else {
			layout_img1.setVisibility(View.VISIBLE);
			img1.setImageBitmap(mBitmapMap.get(PHOTO_1));
			img1.setScaleType(ImageView.ScaleType.CENTER);
		}
		if (mBitmapMap.get(PHOTO_2) == null) {
			layout_img2.setVisibility(View.GONE);
			img2.setImageBitmap(null);
	
		} else {
			layout_img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(mBitmapMap.get(PHOTO_2));
			img2.setScaleType(ImageView.ScaleType.CENTER);
		}
		if (mBitmapMap.get(PHOTO_3) == null) {
			layout_img3.setVisibility(View.GONE);
			img3.setImageBitmap(null);
		} else {
			layout_img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(mBitmapMap.get(PHOTO_3));
			img3.setScaleType(ImageView.ScaleType.CENTER);
		}
		if (mBitmapMap.get(PHOTO_4) == null) {
			layout_img4.setVisibility(View.GONE);
			img4.setImageBitmap(null);
		} else {
			layout_img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(mBitmapMap.get(PHOTO_4));
			img4.setScaleType(ImageView.ScaleType.CENTER);
		}
		if (mBitmapMap.get(PHOTO_5) == null) {
			layout_img5.setVisibility(View.GONE);
			img5.setImageBitmap(null);
			layout_img_add.setVisibility(View.VISIBLE);
		} else {
			layout_img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(mBitmapMap.get(PHOTO_5));
			img5.setScaleType(ImageView.ScaleType.CENTER);
			layout_img_add.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the list-based recorder for position 0. With no record uri, checkRecord is false, so
	 * the recorder branch runs: it stops the take when position 0 is recording and starts one
	 * otherwise.
	 */
	protected void recordAction() {
		final Uri record = null;
		final int position = 0; 
		if (checkRecord(record)) {
			if (nowPlaying.equals("" + position)) {
				stopPlaying(position);
			} else {
				startPlaying(position);
			}
		} else {
			if (nowRecording.equals("" + position)) {
				stopRecorder(position);
			} else {
				startRecorder(position);
			}
		}
	}

	/**
	 * True only when a recording uri exists and no take is in progress.
	 */
	private boolean checkRecord(Uri record) {
		return record != null && nowRecording.equals("");
	}
	
	/**
	 * Starts a take for the list entry at position when nothing is playing or recording, and times
	 * it so it stops by itself after about 30 seconds.
	 */
	private void startRecorder(final int position) {
		if (!nowPlaying.equals("")) {
			Toast.makeText(mContext, "尚有錄音播放中....", Toast.LENGTH_SHORT).show();
		} else {
			if (!nowRecording.equals("")) { // 錄音中離開再重進
				Toast.makeText(mContext, "正在錄音中....", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A recorder that is still set means a take is in progress, so no second one is
				// started.
				if (mMediaRecorder == null) {
					try {
                        // The context is refreshed from the current activity, because the static
                        // field may belong to an earlier instance.
                        mContext = getActivity();

						mRecordList.get(position).status = mContext
                                .getResources().getString(
										R.string.stop_record);
						if (!recordPath.exists()) {
							recordPath.mkdirs();
						}
						// The file name uses the current milliseconds; the same path string
						// becomes the entry's uri, so File(uri.toString()) later finds the file.
						String path = recordPath.getPath()
								+ "/record_temp_voice_"
								+ System.currentTimeMillis() + ".mp4";
						mRecordList.get(position).uri = Uri.parse(path);
						mMediaRecorder = new MediaRecorder();
						mMediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);
						mMediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						mMediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						mMediaRecorder.setOutputFile(path);
						mMediaRecorder.prepare();
						mMediaRecorder.start();
						nowRecording = "" + position;
						// 30500 ms with 500 ms ticks makes the first tick show 30. Example: a tick
						// with 12300 ms left shows "00:12" and sets duration to (30000 - 12300) /
						// 1000 = 17.
						mCountDownTimer = new CountDownTimer(30500, 500) {
							@Override
							public void onTick(long millisUntilFinished) {
								String timeStr;
								if ((millisUntilFinished / 1000) < 10) {
									timeStr = "00:0" + millisUntilFinished
											/ 1000;
								} else {
									timeStr = "00:" + millisUntilFinished
											/ 1000;
								}
								// Integer division truncates toward zero, so the first tick (about
								// 30500 ms left) gives 0 and duration reaches 1 only after 1000 ms
								// of recording.
								duration =  (30000 - millisUntilFinished) / 1000;
								mRecordList.get(position).duration = timeStr;
								dataAdapter.notifyDataSetChanged();
							}

							// Runs when the full time has passed: it stops and releases the
							// recorder and marks the entry as playable at "00:30".
							@Override
							public void onFinish() {
								mMediaRecorder.stop();
								mMediaRecorder.release();
								mMediaRecorder = null;
								mRecordList.get(position).duration = "00:30";
								mRecordList.get(position).status = mContext.getResources().getString(
												R.string.play_record);
								nowRecording = "";
								mCountDownTimer = null;
								dataAdapter.notifyDataSetChanged();
							}
						};
						mCountDownTimer.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Stops the current take. A take with at least one whole second is labeled with its length; a
	 * shorter take is discarded.
	 */
	private void stopRecorder(final int position) {
		mMediaRecorder.stop();
		mMediaRecorder.release();
		mMediaRecorder = null;

		// Pads the seconds to two digits. Example: duration 7 gives "00:07".
		String timeStr;
		if (duration < 10) {
			timeStr = "00:0" + duration;
		} else {
			timeStr = "00:" + duration;
		}
		// Takes that stop before the first whole second give duration 0; their entry and file are
		// removed.
		if (duration > 0) {
			mRecordList.get(position).status = mContext.getResources().getString(R.string.play_record);
			mRecordList.get(position).duration = timeStr;
		} else {
			Toast.makeText(mContext, "Less 1 sec,Record Failed!",
					Toast.LENGTH_SHORT).show();
			// If group 1 was marked full, a blank entry is appended first and the flag cleared, so
			// the group keeps a free row after the removal.
			if (fullStatus[1]) {
				mGroup.get(1).add(new DataGroup(""));
				fullStatus[1] = false;
			}
			//刪除錄音檔
			File temp = new File(mGroup.get(1).get(position).uri.toString());
			// Deletes the temporary file whose path is stored as the entry's uri.
			temp.delete();
			mGroup.get(1).remove(position);
			dataAdapter.notifyDataSetChanged();
		}
		nowRecording = "";
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();	
			mCountDownTimer = null;
		}
		dataAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Plays the list entry at position when nothing else is playing or recording, showing the
	 * seconds left on the entry while it plays.
	 */
	private void startPlaying(final int position) {
		if (!nowPlaying.equals("")) {
			Toast.makeText(mContext, "尚有錄音播放中....", Toast.LENGTH_SHORT).show();
		} 
		else {
			if(!nowRecording.equals("")){
				Toast.makeText(mContext, "正在錄音中....", Toast.LENGTH_SHORT).show();
			}
			else{
				if(mMediaPlayer == null){
					// A player that is still set means a clip is playing, so no second one is
					// started.
					mMediaPlayer = MediaPlayer.create(mContext, mRecordList.get(position).uri);
					mRecordList.get(position).status = mContext.getResources().getString(R.string.stop_play);
					nowPlaying = "" + position;
					mMediaPlayer.start();
					// Counts down over the clip's length in 500 ms ticks. Example: an 8400 ms clip
					// first shows "00:08".
					mCountDownTimer = new CountDownTimer(mMediaPlayer.getDuration(), 500) {
						@Override
						public void onTick(long millisUntilFinished) {
							String timeStr;
							if (millisUntilFinished / 1000 < 10) {
								timeStr = "00:0" + millisUntilFinished / 1000;
							} else {
								timeStr = "00:" + millisUntilFinished / 1000;
							}
							mRecordList.get(position).duration = timeStr;
							dataAdapter.notifyDataSetChanged();
						}
						
						@Override
						public void onFinish() {
							String timeStr;
							// On finish the entry shows the clip's full length again, and the
							// player and timer are released.
							if (mMediaPlayer.getDuration()/1000 < 10) {
								timeStr = "00:0" + mMediaPlayer.getDuration()/1000;
							} else {
								timeStr = "00:" + mMediaPlayer.getDuration()/1000;
							}
							mRecordList.get(position).duration = timeStr;
							mRecordList.get(position).status = mContext.getResources().getString(R.string.play_record);
							mMediaPlayer.stop();
							mMediaPlayer.release();
							mMediaPlayer = null;
							nowPlaying = "";
							
							if (mCountDownTimer != null) {
								mCountDownTimer.cancel();	
								mCountDownTimer = null;
							}
							dataAdapter.notifyDataSetChanged();
						}
					};
					mCountDownTimer.start();
				}
			}
		}
	}

	/**
	 * Stops playback early, restores the entry's full-length text and play status, and clears the
	 * playing state and timer.
	 */
	private void stopPlaying(final int position) {
		if (mMediaPlayer != null) {
			String timeStr;
			if (mMediaPlayer.getDuration()/1000 < 10) {
				timeStr = "00:0" + mMediaPlayer.getDuration()/1000;
			} else {
				timeStr = "00:" + mMediaPlayer.getDuration()/1000;
			}
			mRecordList.get(position).duration = timeStr;
			mRecordList.get(position).status = mContext.getResources().getString(R.string.play_record);
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		nowPlaying = "";
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();	
			mCountDownTimer = null;
		}
		dataAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletes the entry at position in group 1, together with its file, after a confirmation
	 * dialog whose delete text is red; it refuses while anything plays or records.
	 */
	protected void deleteRecorder(final int position) {
		if (!nowPlaying.equals("")) {
			Toast.makeText(mContext, "尚有錄音播放中....", Toast.LENGTH_SHORT).show();
		} 
		else {
			if(!nowRecording.equals("")){
				Toast.makeText(mContext, "正在錄音中....", Toast.LENGTH_SHORT).show();
			}
			else{
				new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
				.setTitle("確認")
				.setMessage("是否刪除?")
		        .setPositiveButton(Html.fromHtml("<font color='#ff0000'>刪除</font>"), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// Same handling as in stopRecorder: a full group first receives a blank
		            	// entry before the removal.
		            	if (fullStatus[1]) {
							mGroup.get(1).add(new DataGroup(""));
							fullStatus[1] = false;
						}
		            	//刪除錄音檔
						File temp = new File(mGroup.get(1).get(position).uri.toString());
						temp.delete();
						mGroup.get(1).remove(position);
						dataAdapter.notifyDataSetChanged();
		            }
		        })
		        .setNegativeButton("取消", null)
		        .show();
			} 
		}
	}
	
	/**
	 * Deletes the file of every list entry that has a uri; entries without a uri are skipped.
	 */
	public void deleteTempRecord() {
		for (int i = 0; i < mRecordList.size(); i++) {
			if (mRecordList.get(i).uri != null) {
				// The uri was parsed from a plain path, so its string form is that file path.
				File temp = new File(mRecordList.get(i).uri.toString());
				temp.delete();
			}
		}
	}

}
