/*
 * Picks front and back card pictures and collected pictures from the camera or gallery, scales
 * them to the screen and keeps them in the static mBitmapMap. It also records and plays short
 * audio clips capped at 30 seconds, and turns the device location into an address line. Dialog
 * clicks and picture callbacks send Message codes to modelHandler, which calls hook methods such
 * as setData, postCard, editCard and checkAndSetPic; these are empty in this class and act only
 * when overridden. The hosting activity must pass onActivityResult to activityResult, whose
 * request codes come from getRequestCode through startPic. mBitmapMap, mGroup, fullStatus and
 * dataAdapter are static and shared by all instances, and mContext is cast to BaseActivity
 * throughout. nowPlaying, nowRecording and the single mCountDownTimer keep recording and playback
 * from overlapping.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ReadPictureDegree;

/**
 * Model for 我的資料部份功能
 * Model主要功能為:
 * 1. setViewFlipper()                          設定title Tab
 * 2. setData()                                 設定基本資料
 * 3. startPic(...)                             可用相簿或相機選擇圖片
 * 4. startRecorder(int)                        錄音30秒
 * 5. stopRecorder(int)                         停止錄音
 * 6. startPlaying(int)                         撥放錄音
 * 7. stopPlaying(int)                          停止播放錄音
 * 8. deleteRecorder(int)                       刪除短片
 * 9. deleteTempRecord()                        刪除所有暫存short錄音檔
 */
public class DataFunctionModel {
    //利用Message和Handler來做執行續管理
    public static final int SET_VIEWFLIPPER = 0;    //設定title Tab
    public static final int SET_DATA = 1;           //設定基本資料
    /**
     * Posted after every picture stored by camera or photo and after each rotateBitmap, so
     * checkAndSetPic sees the updated mBitmapMap.
     */
    public static final int CHECK_AND_SET_PIC = 2;  //呼叫通行證辨識後，確認是否為名片，並設定資料
    public static final int POST_CARD = 3;          //上傳正面名片辨識
    public static final int EDIT_CARD = 4;          //編輯正面資料
    public static final int POST_CARD_BACK = 5;     //上傳反面名片辨識
    public static final int EDIT_CARD_BACK = 6;     //編輯反面資料
    /**
     * Dispatched to setLocationAddress on the handler's thread.
     */
    public static final int GET_LOCATION = 7;       //取得定位資訊
    public static final int GET_BAIDULOCATION = 8;  //取得百度定位資訊
    public static final int CHECK_LOADING_DATA = 9; //查看是否有Loading資料
    public static final int SET_CARD_PIC_DATA = 10; //設定辨識出名片的資料


    /**
     * Fixed codes for the two card sides. Time-based codes from getRequestCode are at least
     * 1000000, so they never collide with 1 to 4.
     */
    protected static final int CAMERA_CARD = 1;        //設定正面名片回傳
    protected static final int PHOTO_CARD = 2;         //設定正面相簿
    protected static final int CAMERA_CARD_BACK = 3;   //設定反面名片回傳
    protected static final int PHOTO_CARD_BACK = 4;    //設定反面相簿

    //相片資料物件
    public static Map<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();

    //短片暫存
    protected File recordPath = new File(Config.getSDCardDirectory() + "/files/tempFile/");

    //Context、Typeface、DisplayMetrics
    protected Context mContext;
    protected Typeface mFont;
    /**
     * Read by scalePic and showBitmap. It stays null when the no-argument constructor is used.
     */
    protected DisplayMetrics mDisplayMetrics;

    /**
     * Replaced on every getRequestCode call for a non-card view; it only holds the time used to
     * build the last request code.
     */
    protected Calendar calendar;    //作為自定義requestCode用
    /**
     * Filled by setBaiduLocationAddress by splitting the activity's comma-separated string, and
     * read at indices 0 to 3. When the activity string is null, the value from an earlier call is
     * kept.
     */
    private String[] baiduStr;
    /**
     * InternetCheck() returning false stops both recognition in scanPic and location lookup, and a
     * toast is shown instead.
     */
    private InternetStatusModel mInternetStatusModel;
    private ProgressModel mProgressModel;

    //資料欄位
    protected EditText cname;
    protected EditText pname;
    protected EditText email;
    protected EditText tel;
    protected EditText fax;
    protected EditText link;
    protected EditText mobile;
    protected ExpandableListView expandableListView;
    protected ViewFlipper mViewFlipper;
    protected float touchDownX;
    protected float touchUpX;

    /**
     * Static and shared: set when the camera button is pressed, then read and its file deleted by
     * camera() once the result arrives. Every capture uses the same fixed file name, so only one
     * capture can be pending at a time.
     */
    private static Uri outFileUri;

    /**
     * 作為ViewFlipper設定內容呼叫用
     */
    public void setViewFlipper(){}

    /**
     * 作為呼叫通行證辨識，並設定資料用
     */
    protected void checkAndSetPic(){}

    /**
     * 上傳正面或反面名片
     *
     * @param cardKey String
     */
    protected void postCard(String cardKey){}

    /**
     * 編輯正面或反面名片內容
     *
     * @param isObverse boolean
     */
    protected void editCard(boolean isObverse){}

    /**
     * 作為setData呼叫用
     */
    protected void setData(){}

    /**
     * 顯示辨識出的名片資料
     */
    protected void setCardPicData(){}

    //集圖片集合
    protected static List<List<DataGroup>> mGroup = new ArrayList<List<DataGroup>>();

    //集圖片及短片是否額滿
    protected static boolean[] fullStatus = {false, false};

    //Keyname For 名片
    protected String card_pic = "card_pic";
    /**
     * camera, photo and scanPic compare names against these two keys; card pictures are stored in
     * mBitmapMap but never added to the picture list.
     */
    protected String card_pic_back = "card_pic_back";

    /**
     * Handler() binds to the Looper of the thread that builds the model, so the model must be
     * constructed on a thread with a Looper, normally the UI thread. GET_BAIDULOCATION and
     * CHECK_LOADING_DATA are accepted but do nothing.
     */
    public Handler modelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages from dialogs and callbacks are queued, so each hook runs after the sender
            // has returned. A what value without a case is dropped.
            switch (msg.what) {
                case SET_VIEWFLIPPER:
                    setViewFlipper();
                    break;
                case CHECK_AND_SET_PIC:
                    checkAndSetPic();
                    break;
                case SET_DATA:
                    setData();
                    break;
                case POST_CARD:
                    postCard(card_pic);
                    break;
                case EDIT_CARD:
                    editCard(true);
                    break;
                case POST_CARD_BACK:
                    postCard(card_pic_back);
                    break;
                case EDIT_CARD_BACK:
                    editCard(false);
                    break;
                case GET_LOCATION:
                    setLocationAddress();
                    break;
                case GET_BAIDULOCATION:
                    break;
                case CHECK_LOADING_DATA:
                    break;
                case SET_CARD_PIC_DATA:
                    setCardPicData();
                    break;
            }
        }
    };

    /**
     * Shared by all senders, but each send builds a new Message, so a queued message is never
     * changed by a later send.
     */
    protected Message message;

    /**
     * 設定型別
     *
     * @param context
     * @param face
     * @param displayMetrics
     */
    public DataFunctionModel(Context context, Typeface face,
                             DisplayMetrics displayMetrics) {
        // mContext must be a BaseActivity, because startPic, camera, photo and the location
        // methods cast it to reach activity methods and fields.
        mContext = context;
        mFont = face;
        mDisplayMetrics = displayMetrics;
        // Both helpers are used only by scanPic and the location methods.
        mProgressModel = new ProgressModel();
        mInternetStatusModel = new InternetStatusModel(mContext);
    }

    /**
     * Leaves mContext, mDisplayMetrics and both helper models null, so any method that reads them
     * throws NullPointerException on an instance built this way.
     */
    public DataFunctionModel() {
    }

    /**
     * 檢查圖片是否存在
     *
     * @param name
     * @return
     */
    protected boolean checkPic(String name) {
        // True only when a non-null bitmap is stored under name; scanPic uses this to do nothing
        // when no picture has been taken.
        if (mBitmapMap.get(name) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 相機與相簿選擇
     */
    public void startPic(final int viewID) {
        // Index 0 is the camera code and index 1 the gallery code. They are computed once when the
        // dialog opens, so both buttons share the same time stamp.
        final ArrayList<Integer> requestCode = getRequestCode(viewID);

        // Card content views get a third button for manual entry. Every other view id, including
        // the card camera buttons, gets only camera and gallery.
        switch (viewID) {
            case R.id.data_model_cardView_forward_content:
            case R.id.data_model_cardView_backward_content:
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).setMessage("選擇?")
                        .setNeutralButton("相機", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File dirPath = new File(Config.getSDCardDirectory() + "/files/tempFile/");
                                if (!dirPath.exists()) {
                                    dirPath.mkdirs();
                                }
                                // The file name is fixed, so a new capture replaces any earlier
                                // temp file; camera() deletes it after decoding.
                                String filePath = dirPath.getPath() + "temp" + "1234" + ".jpg";
                                outFileUri = Uri.fromFile(new File(filePath));
                                // With EXTRA_OUTPUT the camera writes the full-size picture to
                                // this file instead of returning a thumbnail in the result Intent,
                                // which is why camera() ignores the Intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
                                ((BaseActivity) mContext).startActivityForResult(intent, requestCode.get(0));
                            }
                        }).setNegativeButton("相簿", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //鎖定為image/*的型別與格式開啟相簿
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        ((BaseActivity) mContext).startActivityForResult(intent, requestCode.get(1));
                    }
                }).setPositiveButton("手動輸入", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Manual entry skips picture capture entirely: EDIT_CARD leads to
                        // editCard(true) and EDIT_CARD_BACK to editCard(false).
                        message = new Message();
                        if (viewID == R.id.data_model_cardView_forward_content) {
                            message.what = EDIT_CARD;
                        } else {
                            message.what = EDIT_CARD_BACK;
                        }
                        modelHandler.sendMessage(message);
                    }
                }).show();
                break;
            default:
                Log.i("yann", "1");
                // Collected pictures get no manual-entry option; their request codes are the
                // time-based pair built by getRequestCode.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).setMessage("選擇?")
                        .setPositiveButton("相機", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File dirPath = new File(Config.getSDCardDirectory() + "/files/tempFile/");
                                if (!dirPath.exists()) {
                                    Log.i("yann", "!file.exists()");
                                    dirPath.mkdirs();
                                }
                                String filePath = dirPath.getPath() + "temp" + "1234" + ".jpg";
                                Log.i("yann", filePath);
                                outFileUri = Uri.fromFile(new File(filePath));
                                Log.i("yann", String.valueOf(outFileUri));
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
                                ((BaseActivity) mContext).startActivityForResult(intent, requestCode.get(0));

                            }
                        })
                        .setNegativeButton("相簿",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //鎖定為image/*的型別與格式開啟相簿
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        intent.setType("image/*");
                                        ((BaseActivity) mContext).startActivityForResult(intent, requestCode.get(1));
                                    }
                                }).show();
                break;
        }
    }

    /**
     * Card views map to the fixed pairs (1, 2) or (3, 4); any other view gets a camera code built
     * from day, hour, minute and second, plus a gallery code that is 100000000 larger.
     */
    private ArrayList<Integer> getRequestCode(int viewID) {
        ArrayList<Integer> requestCode = new ArrayList<Integer>();

        switch (viewID) {
            //辨識圖片部份
            case R.id.data_model_cardView_forward_content:
            case R.id.data_model_textView_forward_camera_button:
                requestCode.add(CAMERA_CARD);
                requestCode.add(PHOTO_CARD);
                break;
            case R.id.data_model_cardView_backward_content:
            case R.id.data_model_textView_backward_camera_button:
                requestCode.add(CAMERA_CARD_BACK);
                requestCode.add(PHOTO_CARD_BACK);
                break;
            //收集圖片
            default:
                //以日時分秒自定義requestCode
                calendar = Calendar.getInstance();
                // Each part is padded to two digits and then parsed. For example, day 7 at
                // 14:05:09 gives "07140509", which parses to 7140509. The largest value, 31235959,
                // still has 8 digits.
                int tagOfTime = Integer.parseInt(String.format("%02d",calendar.get(Calendar.DATE))+
                        String.format("%02d",calendar.get(Calendar.HOUR_OF_DAY))+
                        String.format("%02d",calendar.get(Calendar.MINUTE))+
                        String.format("%02d",calendar.get(Calendar.SECOND)));
                requestCode.add(tagOfTime);
                // The cast turns 1.0E8 into exactly 100000000. For the example, 7140509 becomes
                // 107140509, always 9 digits, which is how activityResult tells gallery codes from
                // camera codes. Two pictures started in the same second get the same codes and so
                // the same map key, and the later one replaces the earlier one.
                int custom= (int)Math.pow(10,8)+tagOfTime;
                requestCode.add(custom);
                break;
        }

        return requestCode;
    }

    /**
     * 開啟相機回傳結果至圖片資料物件
     *
     * @param name
     */
    private void camera(String name) {
        // Decodes the file written to outFileUri and scales it twice: first to the screen width,
        // then through scalePic. It stores the result in mBitmapMap under name, adds collected
        // pictures to the list, deletes the temp file, and finally posts CHECK_AND_SET_PIC.
        Bitmap bitmap = null;
        Log.i("yann", String.valueOf(mContext));
        try {
            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), outFileUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A picture that cannot be read, e.g. when the camera wrote no file, is reported and not
        // kept, as the card editor does.
        if (bitmap == null) {
            Toast.makeText(mContext, "無法讀取圖片", Toast.LENGTH_SHORT).show();
            return;
        }

        //利用螢幕的最大寬度做為縮放大小，等比例縮放圖片
        float scaleWidth = (float) (((BaseActivity) mContext).getWindowManager().getDefaultDisplay().getWidth()) / bitmap.getWidth();
        // Example with a 1080-pixel-wide screen: a 4000x3000 capture gives a scaleWidth of 0.27
        // and becomes 1080x810. scalePic then scales it again.
        Bitmap map = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleWidth), (int) (bitmap.getHeight() * scaleWidth), true);

        //根據圖片大小，橫向以0、直向以1代表
        if (map.getWidth() > map.getHeight()) {
            // The orientation test uses the scaled size, and the EXIF rotation is read from the
            // temp file path, which still exists at this point.
            mBitmapMap.put(name, scalePic(map, 0, mReadPictureDegree.getPicDegree(outFileUri.getPath())));
        } else {
            mBitmapMap.put(name, scalePic(map, 1, mReadPictureDegree.getPicDegree(outFileUri.getPath())));
        }

        // Only collected pictures enter mGroup.get(0). It must already hold at least one entry,
        // the trailing blank placeholder, because the insert index is size - 1.
        if (!name.equals(card_pic) && !name.equals(card_pic_back)) {
            // The list counts the placeholder, so it holds five slots. From [p1, p2, p3, ""] an
            // insert at index 3 gives [p1, p2, p3, p4, ""]; the next picture replaces the
            // placeholder, giving [p1..p5], and fullStatus[0] is set.
            if (mGroup.get(0).size() >= 5) {
                fullStatus[0] = true;
                mGroup.get(0).set(mGroup.get(0).size() - 1, new DataGroup(name));
            } else {
                mGroup.get(0).add(mGroup.get(0).size() - 1, new DataGroup(name));
            }
            // dataAdapter is static and used without a null check, so it must be assigned before
            // any collected picture returns.
            dataAdapter.notifyDataSetChanged();
        }

        bitmap.recycle();

        //刪除暫存圖片
        File file = new File(outFileUri.getPath());
        // After deletion outFileUri still points at the old path, so calling camera() again
        // without a new capture fails to decode and shows the toast.
        if (file.exists()) {
            file.delete();
        }

        // Posted rather than called directly, so checkAndSetPic runs on a later pass of the
        // handler's looper after this method returns.
        message = new Message();
        message.what = CHECK_AND_SET_PIC;
        modelHandler.sendMessage(message);
    }

    /**
     * 開啟相簿回傳結果至圖片資料物件
     *
     * @param name
     * @param data
     */
    private void photo(String name, Intent data) {
        //取得影像連接資訊
        ContentResolver cr = mContext.getContentResolver();

        // Reads pixels from the content stream of the picked Uri. The MediaStore DATA path is
        // fetched only so ReadPictureDegree can read the rotation. Unlike camera(), there is no
        // first scale to screen width before scalePic.
        Uri originalUri = data.getData();
        try {
            //取得實體路徑
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor cursor = ((BaseActivity) mContext).managedQuery(originalUri, proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            String sImgPath = cursor.getString(column_index);

            //將影像位元陣列串流化
            InputStream in = cr.openInputStream(originalUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            // Example: a 3000x4000 gallery picture is portrait, so status is 1 and scalePic scales
            // it by widthPixels/3000.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                mBitmapMap.put(name, scalePic(bitmap, 0, mReadPictureDegree.getPicDegree(sImgPath)));
            } else {
                mBitmapMap.put(name, scalePic(bitmap, 1, mReadPictureDegree.getPicDegree(sImgPath)));
            }

            // Applies the same five-slot rule and placeholder handling as camera().
            if (!name.equals(card_pic) && !name.equals(card_pic_back)) {
                if (mGroup.get(0).size() >= 5) {
                    fullStatus[0] = true;
                    mGroup.get(0).set(mGroup.get(0).size() - 1, new DataGroup(name));
                } else {
                    mGroup.get(0).add(mGroup.get(0).size() - 1, new DataGroup(name));
                }
                dataAdapter.notifyDataSetChanged();
            }

            message = new Message();
            message.what = CHECK_AND_SET_PIC;
            modelHandler.sendMessage(message);
        } catch (IOException e) {
            // An IOException from opening or closing the stream leaves mBitmapMap unchanged and
            // sends no CHECK_AND_SET_PIC.
            e.printStackTrace();
        }
    }


    /**
     * Its getPicDegree result is passed to Matrix.postRotate, so it is used as a clockwise
     * rotation in degrees.
     */
    private ReadPictureDegree mReadPictureDegree = new ReadPictureDegree();

    /**
     * 根據圖片大小，分別用螢幕最大寬或最大高為基準比例縮放
     *
     * @param bitmap
     * @param status
     * @param degree
     * @return bitmap
     */
    private Bitmap scalePic(Bitmap bitmap, int status, int degree) {
        // Status 0 (landscape) scales the width to the screen height; status 1 (portrait) scales
        // it to the screen width, and both keep the aspect ratio. On a 1080x1920 screen, 1080x810
        // becomes about 1920x1440, and 810x1080 becomes 1080x1440. Rotation is applied only in the
        // landscape branch, and only when degree is above 0.
        Bitmap b;
        if (status == 0) //橫項
        {
            //設定處理的基準與縮放比例
            float scaleHeight = (float) (mDisplayMetrics.heightPixels) / bitmap.getWidth();
            //進行縮放
            Matrix matrix = new Matrix();
            matrix.setScale(scaleHeight, scaleHeight);
            if (degree > 0) {
                matrix.postRotate(degree);
            }

            // createBitmap sizes the result to the transformed bounds, so with a 90-degree
            // rotation the output width and height are swapped. The true argument turns on
            // filtering for smoother scaling.
            b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else //直項
        {
            //設定處理的基準與縮放比例
            float scaleWidth = (float) (mDisplayMetrics.widthPixels) / bitmap.getWidth();
            //進行縮放
            Matrix matrix = new Matrix();
            matrix.setScale(scaleWidth, scaleWidth);
            b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return b;
    }

    /**
     * 結束activity後將回傳結果進圖片資料物件
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker, are ignored and leave
        // mBitmapMap and the lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CARD:
                    camera(card_pic);
                    break;
                case PHOTO_CARD:
                    photo(card_pic, data);
                    break;
                case CAMERA_CARD_BACK:
                    camera(card_pic_back);
                    break;
                case PHOTO_CARD_BACK:
                    photo(card_pic_back, data);
                    break;
                default:
                    //相機的requestCode最多8位數，相簿的為9位數
                    if (String.valueOf(requestCode).length() <= 8) {
                        // For collected pictures the request code string becomes both the
                        // mBitmapMap key and the DataGroup title, so imageAction and showBitmap
                        // later find the bitmap by that code.
                        camera(String.valueOf(requestCode));
                    } else {
                        photo(String.valueOf(requestCode), data);
                    }
                    break;
            }
        }

    }

    /**
     * 掃描圖片
     *
     * @param name
     */
    protected void scanPic(final String name) {
        // Does nothing when no bitmap is stored under name. When offline it only shows a toast,
        // and otherwise it asks for confirmation before posting the upload message.
        if (checkPic(name)) {
            //確認網路狀態
            if (!mInternetStatusModel.InternetCheck()) {
                Toast.makeText(mContext, "無法連線，取消辨識", Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).setMessage("是否確認辨識此名片？")
                        .setPositiveButton("確認", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                message = new Message();
                                // The front card goes to POST_CARD and the back card to
                                // POST_CARD_BACK. This runs only if a bitmap exists under the name
                                // and the device is online.
                                message.what = name.equals(card_pic) ? POST_CARD : POST_CARD_BACK;
                                modelHandler.sendMessage(message);
                            }
                        }).setNegativeButton("取消", null).show();
            }
        }
    }

    /**
     * 顯示圖片
     *
     * @param name
     */
    protected void showBitmap(String name) {
        // If nothing is stored under name, the ImageView gets null and shows no picture; the
        // dialog still opens.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_show);
        ((ImageView) dialog.findViewById(R.id.imgPhoto)).setImageBitmap(mBitmapMap.get(name));
        dialog.show();
        //隨手機螢幕大小顯示圖片
        int width = mDisplayMetrics.widthPixels;
        // Uses the shorter screen side, so a 1080x1920 screen gives a 1080x1080 window in either
        // orientation.
        if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) {
            width = mDisplayMetrics.heightPixels;
        }
        dialog.getWindow().setLayout(width, width);
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //旋轉圖片
    private void rotateBitmap(String name) {
        // Each call turns the stored bitmap 90 degrees clockwise, for example 1080x1440 to
        // 1440x1080, and replaces the map entry. A bitmap must already be stored under name, or
        // the first get throws NullPointerException.
        Matrix matrix = new Matrix();
        matrix.postRotate((float) 90);
        Bitmap map = Bitmap.createBitmap(mBitmapMap.get(name), 0, 0, mBitmapMap.get(name).getWidth(), mBitmapMap.get(name).getHeight(), matrix, true);
        mBitmapMap.remove(name);
        mBitmapMap.put(name, map);
        message = new Message();
        message.what = CHECK_AND_SET_PIC;
        modelHandler.sendMessage(message);
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * 打電話
     *
     * @param phoneNum
     */
    protected void callPhone(final String phoneNum) {
        // Asks for confirmation and then checks the SIM state. Absent, unknown or network-locked
        // states show a toast, while a ready SIM opens the dialer with the number filled in;
        // ACTION_DIAL places no call. Any other SIM state does nothing.
        new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.warnning_title))
                .setMessage(mContext.getString(R.string.info_check_call) + "\r\n" + phoneNum)
                .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        switch (telMgr.getSimState()) {
                            case TelephonyManager.SIM_STATE_ABSENT:
                            case TelephonyManager.SIM_STATE_UNKNOWN:
                            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                                Toast.makeText(mContext, mContext.getString(R.string.no_sim_card), Toast.LENGTH_SHORT).show();
                                break;
                            case TelephonyManager.SIM_STATE_READY:
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                                mContext.startActivity(intent);
                                break;
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .show();
    }

    /**
     * true hides the summary layout, shows the detail layout and sets the card to the expanded
     * height; false does the reverse. getDimension returns pixels as a float, and the cast
     * truncates it.
     */
    protected void expendCardView(boolean isExpend, CardView view, FrameLayout contentLayout,
                                  LinearLayout detailLayout) {
        if (isExpend) {
            contentLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) (mContext.getResources().getDimension(R.dimen.data_model_cardView_height_expend));
            view.setLayoutParams(params);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (int) (mContext.getResources().getDimension(R.dimen.data_model_cardview_height_collapse));
            view.setLayoutParams(params);
        }
    }

    //get location address
    protected double mLatitude;
    protected double mLongitude;
    protected TextView textViewLocation;

    /**
     * Offline shows a toast. With GPS on, it waits 5 seconds and then geocodes the activity's
     * latest mLocation into the first address line. With GPS off, a dialog that cannot be
     * dismissed leads to location settings. textViewLocation must be set before a fix arrives.
     */
    public void setLocationAddress() {
        //check online
        if (!mInternetStatusModel.InternetCheck()) {
            Toast.makeText(mContext, "請連上網路，再重新定位", Toast.LENGTH_LONG).show();
        }
        //如果GPS模組是開啟的
        else if (((BaseActivity) mContext).mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mProgressModel.showProgress(mContext, "定位中....");
            // onTick is empty, so the timer only delays the read of mLocation by 5 seconds while
            // the progress dialog is shown.
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (((BaseActivity) mContext).mLocation != null) {
                        // Asks for results in Traditional Chinese, and the maximum of 1 means only
                        // the best match is used.
                        Geocoder geocoder = new Geocoder(mContext, Locale.TRADITIONAL_CHINESE);
                        try {
                            List<Address> addresses = geocoder.getFromLocation(((BaseActivity) mContext).mLocation.getLatitude(),
                                    ((BaseActivity) mContext).mLocation.getLongitude(), 1);
                            // The coordinates are stored before the address check, so they stay
                            // set even when no address is found. An IOException from
                            // getFromLocation skips these lines.
                            mLatitude = ((BaseActivity) mContext).mLocation.getLatitude();
                            mLongitude = ((BaseActivity) mContext).mLocation.getLongitude();
                            // No address for the fix, like a lookup that fails, is a failed location.
                            if (addresses != null && !addresses.isEmpty()) {
                                textViewLocation.setText(addresses.get(0).getAddressLine(0));
                            } else {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("定位失敗")
                                        .setPositiveButton("確認", null)
                                        .show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            new AlertDialog.Builder(mContext)
                                    .setTitle("定位失敗")
                                    .setPositiveButton("確認", null)
                                    .show();
                        }
                    } else {
                        //If GPS trouble
                        new AlertDialog.Builder(mContext)
                                .setTitle("定位失敗")
                                .setPositiveButton("確認", null)
                                .show();
                    }
                    // Runs on every path after the wait, so the progress dialog always closes.
                    mProgressModel.dismissProgress();
                }
            }.start();
        } else//如果gps模組沒開啟
        {
            new AlertDialog.Builder(mContext)
                    .setTitle("提醒")
                    .setMessage("GPS尚未開啟")
                    .setCancelable(false)
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        // Returning true consumes the back key, so together with
                        // setCancelable(false) the dialog closes only through its button.
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    })
                    .setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing reruns the lookup after returning from settings; the user
                            // has to start it again.
                            mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).show();
        }
    }

    /**
     * Splits the activity's string before the 5-second wait, so the value is taken at call time.
     * After the wait, if field 0 equals the value checked below, fields 1 and 2 are stored as
     * coordinates and field 3 is shown as the address; otherwise a failure dialog appears.
     */
    private void setBaiduLocationAddress() {
        //check online
        if (!mInternetStatusModel.InternetCheck()) {
            Toast.makeText(mContext, "請連上網路，再重新定位", Toast.LENGTH_LONG).show();
        } else {
            if (((BaseActivity) mContext).baiduLocation != null) {
                baiduStr = ((BaseActivity) mContext).baiduLocation.split(",");
            }
            //如果GPS模組是開啟的
            if (((BaseActivity) mContext).mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                mProgressModel.showProgress(mContext, "定位中....");
                new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (baiduStr != null && baiduStr[0].equals("161")) {
                            mLatitude = Double.parseDouble(baiduStr[1]);
                            mLongitude = Double.parseDouble(baiduStr[2]);
                            textViewLocation.setText(baiduStr[3]);
                        } else {
                            //If GPS trouble
                            new AlertDialog.Builder(mContext)
                                    .setTitle("定位失敗")
                                    .setPositiveButton("確認", null)
                                    .show();
                        }
                        mProgressModel.dismissProgress();
                    }
                }.start();
            } else//如果gps模組沒開啟
            {
                new AlertDialog.Builder(mContext)
                        .setTitle("提醒")
                        .setMessage("GPS尚未開啟")
                        .setCancelable(false)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK:
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        })
                        .setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        }).show();
            }
        }
    }

    //For recorder
    public String nowPlaying = "";  //確認是否有撥放錄音在運行
    /**
     * Both hold "" when idle, or the busy list position as a string, which recordAction compares
     * against "" + position.
     */
    public String nowRecording = "";//確認是否有其他錄音在運行

    /**
     * There is one recorder, one player and one shared timer, so the checks on nowPlaying and
     * nowRecording are what stop a second recording or playback from taking the timer.
     */
    private MediaRecorder mMediaRecorder = null;
    protected MediaPlayer mMediaPlayer = null;
    private CountDownTimer mCountDownTimer = null;
    /**
     * One row of the picture or recording list. For pictures, title is the mBitmapMap key; for
     * clips, uri is the audio file path, duration is "00:ss" text, and status is a label from
     * string resources. An entry titled "" serves as the trailing placeholder slot.
     */
    protected class DataGroup {
        public Uri uri;
        public String title;
        public String duration = "";
        public String status = "";

        DataGroup(String name) {
            title = name;
        }
    }

    //record list
    protected List<DataGroup> mBitmapList = new ArrayList<DataGroup>();
    /**
     * The recording methods read and write this list by position, while stopRecorder's failure
     * path and deleteRecorder remove from mGroup.get(1) at the same position, so the caller must
     * keep both aligned.
     */
    protected List<DataGroup> mRecordList = new ArrayList<DataGroup>();
    /**
     * Static and called without null checks from every picture and recording path, so it must be
     * set before any of them runs.
     */
    protected static BaseExpandableListAdapter dataAdapter; //資料物件轉換器

    //check short need to start or stop
    protected void recordAction(Uri record, int position) {
        // Example: position 2 has a clip and nothing is recording, so it plays, or stops if
        // nowPlaying is "2". While any recording runs, checkRecord is false, so a tap on a
        // position with a clip goes to startRecorder, which only shows the "recording" toast.
        if (checkRecord(record)) { //If it has record, should play it.
            if (nowPlaying.equals("" + position)) { //If right record, Stop it.
                stopPlaying(position);
            } else {//Start to play
                startPlaying(position);
            }
        } else {
            if (nowRecording.equals("" + position))
            //If right record, stop record
            {
                stopRecorder(position);
            } else {//Should start to record
                startRecorder(position);
            }
        }
    }

    //check if list has short already
    private boolean checkRecord(Uri record) {
        // true only when a clip file exists for the row and no recording is in progress.
        if (record != null && nowRecording.equals("")) //has short and no recording
        {
            return true;
        } else {
            return false;
        }
    }

    //Start record
    private void startRecorder(final int position) {
        //Check if any short is playing or recording.
        if (!nowPlaying.equals("")) {
            // Refuses to start while anything plays or records; otherwise the existing recorder
            // must be null.
            Toast.makeText(mContext, "尚有錄音播放中....", Toast.LENGTH_SHORT).show();
        } else if (!nowRecording.equals("")) {
            Toast.makeText(mContext, "正在錄音中....", Toast.LENGTH_SHORT).show();
        } else {
            if (mMediaRecorder == null) {
                try {
                    mRecordList.get(position).status = mContext.getResources().getString(R.string.stop_record);
                    //create tempfile path
                    if (!recordPath.exists()) {
                        recordPath.mkdirs();
                    }
                    //file path, if need to copy. Can use this path to copy
                    String filePath = recordPath.getPath() + "/record_temp_voice_" + System.currentTimeMillis() + ".mp4";
                    // Stored as a plain path in a Uri; later code turns uri.toString() back into a
                    // File for deletion, and MediaPlayer.create reads it.
                    mRecordList.get(position).uri = Uri.parse(filePath);
                    //start record
                    mMediaRecorder = new MediaRecorder();
                    // MediaRecorder needs this order: audio source, then output format, then
                    // encoder and file, then prepare, then start. Any other order throws
                    // IllegalStateException.
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mMediaRecorder.setOutputFile(filePath);
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();

                    //record status
                    nowRecording = position + "";
                    //limit record time 30sec
                    mCountDownTimer = new CountDownTimer(30500, 500) {
                        // Fires when the 30-second cap ends the recording. It stops and releases
                        // the recorder, marks the clip 00:30 and playable, and clears nowRecording
                        // and the timer so new actions are allowed.
                        @Override
                        public void onFinish() {
                            mMediaRecorder.stop();
                            mMediaRecorder.release();
                            mMediaRecorder = null;
                            mRecordList.get(position).duration = "00:30";
                            mRecordList.get(position).status = mContext.getResources().getString(R.string.play_record);
                            nowRecording = "";
                            mCountDownTimer = null;
                            dataAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            String time_show;
                            // Shows the seconds left. For example, 29500 ms left shows "00:29" and
                            // 8000 ms shows "00:08".
                            if ((millisUntilFinished / 1000) < 10) {
                                time_show = "00:0" + millisUntilFinished / 1000;
                            } else {
                                time_show = "00:" + millisUntilFinished / 1000;
                            }
                            // Stores the seconds elapsed at this tick for stopRecorder. For 29500
                            // left it is (30000-29500)/1000 = 0, and for 28500 left it is 1, so a
                            // stop within about the first second sees 0.
                            duration = (30000 - millisUntilFinished) / 1000;
                            mRecordList.get(position).duration = time_show;
                            dataAdapter.notifyDataSetChanged();
                        }
                    }.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private long duration;
    /**
     * Uses the elapsed seconds from the last tick. For example, stopping after the tick at 20000
     * ms left gives (30000-20000)/1000 = 10, shown as "00:10"; with 0 the clip is discarded.
     */
    private void stopRecorder(int position) {
        //stop record
        // stop throws when no data has been recorded yet; such a recording is under one second.
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            duration = 0;
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        String time_show;
        if (duration < 10) {
            time_show = "00:0" + duration;
        } else {
            time_show = "00:" + duration;
        }
        //If time short than 1 sec, should delete this record
        if (duration > 0) {
            mRecordList.get(position).status = mContext.getResources().getString(R.string.play_record);
            mRecordList.get(position).duration = time_show;
        } else {
            Toast.makeText(mContext, "Less 1 sec,Record Failed!", Toast.LENGTH_SHORT).show();
            // If fullStatus[1] marks the list as full, a blank placeholder is appended first, so
            // removing the failed row brings back the empty slot.
            if (fullStatus[1]) {
                mGroup.get(1).add(new DataGroup(""));
                fullStatus[1] = false;
            }
            File file = new File(mGroup.get(1).get(position).uri.toString());
            file.delete();
            mGroup.get(1).remove(position);
            dataAdapter.notifyDataSetChanged();
        }
        // nowRecording is cleared on both paths, and the timer is cancelled so its onFinish never
        // calls stop on the recorder just released.
        nowRecording = "";
        //Stop time counting
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        dataAdapter.notifyDataSetChanged();
    }

    //Play record
    private void startPlaying(final int position) {
        //Check if any short is playing or recording.
        if (!nowPlaying.equals("")) {
            Toast.makeText(mContext, "尚有錄音播放中....", Toast.LENGTH_SHORT).show();
        } else if (!nowRecording.equals("")) {
            Toast.makeText(mContext, "正在錄音中....", Toast.LENGTH_SHORT).show();
        } else {
            // A player is created only when none exists, and the nowPlaying check above already
            // blocks a second playback.
            if (mMediaPlayer == null) {
                //Create player from the record's uri
                mMediaPlayer = MediaPlayer.create(mContext, mRecordList.get(position).uri);
                mRecordList.get(position).status = mContext.getResources().getString(R.string.stop_play);
                nowPlaying = position + "";
                mMediaPlayer.start();
                // Counts down over the clip length in 500 ms steps. A 12400 ms clip first shows
                // "00:12" and counts down from there.
                mCountDownTimer = new CountDownTimer(mMediaPlayer.getDuration(), 500) {
                    //Match record time
                    public void onTick(long millisUntilFinished) {
                        String time_show;
                        if ((millisUntilFinished / 1000) < 10) {
                            time_show = "00:0" + millisUntilFinished / 1000;
                        } else {
                            time_show = "00:" + millisUntilFinished / 1000;
                        }
                        mRecordList.get(position).duration = time_show;
                        dataAdapter.notifyDataSetChanged();
                    }

                    //Finish playing
                    public void onFinish() {
                        // Resets the row to the full clip length, "00:12" in the example, reading
                        // getDuration before the player is released.
                        String time_show;
                        if (mMediaPlayer.getDuration() / 1000 < 10) {
                            time_show = "00:0" + mMediaPlayer.getDuration() / 1000;
                        } else {
                            time_show = "00:" + mMediaPlayer.getDuration() / 1000;
                        }
                        mRecordList.get(position).duration = time_show;
                        mRecordList.get(position).status = mContext.getResources().getString(R.string.play_record);
                        mMediaPlayer.stop();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        nowPlaying = "";
                        // The field still points to this finishing timer; clearing it lets the
                        // next start create a new one.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                            mCountDownTimer = null;
                        }
                        dataAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        }
    }

    //stop playing
    private void stopPlaying(int position) {
        // Resets the row to the full clip length, for example 12400 ms to "00:12". nowPlaying and
        // the timer are cleared even when no player exists, so a timer can never fire onFinish on
        // a released player.
        if (mMediaPlayer != null) {
            String time_show;
            if (mMediaPlayer.getDuration() / 1000 < 10) {
                time_show = "00:0" + mMediaPlayer.getDuration() / 1000;
            } else {
                time_show = "00:" + mMediaPlayer.getDuration() / 1000;
            }
            mRecordList.get(position).duration = time_show;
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
     * Refuses while anything plays or records. On confirmation it brings back the placeholder if
     * the list was full, deletes the clip file at the row's uri path and removes the row.
     * File.delete returns false without an exception if the file is missing.
     */
    protected void deleteRecorder(final int position) {
        //Check if any short is playing or recording.
        if (!nowPlaying.equals("")) {
            Toast.makeText(mContext, "尚有錄音播放中....", Toast.LENGTH_SHORT).show();
        } else if (!nowRecording.equals("")) {
            Toast.makeText(mContext, "正在錄音中....", Toast.LENGTH_SHORT).show();
        } else {
            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).setTitle("確認").setMessage("是否刪除?").
                    setPositiveButton(Html.fromHtml("<font color='#ff0000'>刪除</font>"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (fullStatus[1]) {
                                mGroup.get(1).add(new DataGroup(""));
                                fullStatus[1] = false;
                            }

                            File file = new File(mGroup.get(1).get(position).uri.toString());
                            file.delete();
                            mGroup.get(1).remove(position);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton("取消", null).
                    show();

        }
    }

    //Clear temp files
    public void deleteTempRecord() {
        // Deletes the file behind every row that has a uri. The rows and their uri values stay in
        // mRecordList.
        for (int i = 0; i < mRecordList.size(); i++) {
            if (mRecordList.get(i).uri != null) {
                File file = new File(mRecordList.get(i).uri.toString());
                file.delete();
            }
        }
    }

    /**
     * Delete removes only the list row from mGroup.get(0); the bitmap stays in mBitmapMap under
     * its title. Show opens showBitmap with that title as the key.
     */
    protected void imageAction(final int position) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).setMessage("選擇?")
                .setPositiveButton(Html.fromHtml("<font color='#ff0000'>刪除</font>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Example: with the full list [p1..p5], deleting position 2 first appends
                        // "" to make six entries, then removes index 2, giving [p1, p2, p4, p5,
                        // ""].
                        if (fullStatus[0]) {
                            mGroup.get(0).add(new DataGroup(""));
                            fullStatus[0] = false;
                        }
                        mGroup.get(0).remove(position);
                        dataAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("顯示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                showBitmap(mGroup.get(0).get(position).title);
            }
        }).show();
    }

    /**
     * 檔案複製時使用
     *
     * @param src
     * @param dst
     * @throws IOException
     */
    public void copy(File src, File dst) throws IOException {
        // Copies in 1024-byte chunks until read returns -1, since read only returns 0 for an empty
        // buffer. dst is created if missing and overwritten if present.
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}
