/*
 * Uploads locally stored business cards to a server, one card per HTTP request, and records each
 * success in the local SQLite table. A list of card ids goes into shared service state
 * (mUploadList, uploading and the two counters). The main-thread handler then starts an AsyncTask
 * for the head of that list, and the task's onPostExecute reports back by posting CHECK or STOP.
 * Each task reads the card row, sends its fields and any attached image or voice files as a
 * multipart POST, and maps the outcome to one of three result strings. onStartCommand must run
 * before any list is handled, because it opens the database and reads the post URL.
 */
package net.ixleto.polaris_iexhibition.Tools.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ProgressListener;
import net.ixleto.polaris_iexhibition.Tools.Other.ProgressOutHttpEntity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Uploads business-card records one at a time. The start intent or a GET_UPLOAD_DATA broadcast
 * brings a list of card ids. The handler then moves through CHECK, START and one
 * UploadDataAsyncTask per id, then CHECK again, until the list is empty (FINISH) or an upload
 * fails (STOP). Both FINISH and STOP send SUCCESS_UPLOAD_DATA.
 */
public class UploadDataService extends Service {

    /**
     * Refers to the most recent task only; each START replaces it with a new task for the current
     * head of the list.
     */
    private UploadDataAsyncTask mUploadDataAsyncTask = null;
    private UploadDataReceiver mUploadDataReceiver;
    /**
     * Pending card ids, with the one being uploaded at index 0. An id is removed only after its
     * upload succeeds. STOP and FINISH replace the list with an empty one, so ids still waiting
     * after a failure are dropped.
     */
    private ArrayList<String> mUploadList;
    /**
     * True from the first CHECK that finds ids until STOP or FINISH. While it is true, the
     * receiver ignores any new id list instead of merging it. An empty list goes straight to
     * FINISH and never sets it.
     */
    private boolean uploading = false;
    /**
     * Total number of ids in the list that was received. It is the denominator of every "n/total"
     * text and the maximum of the notification progress bar.
     */
    private int uploadNum = 0;
    /**
     * Counts START messages, so it is the 1-based position of the card now uploading. With three
     * ids, START sets it to 1, 2 and 3, and FINISH then shows "3/3".
     */
    private int uploadNumFinish = 0;
    /**
     * Reassigned before every send, because a Message cannot be queued twice and several sends may
     * be pending at once.
     */
    private Message message;
    /**
     * Created on the first onPreExecute and reused by every later task in this service.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Writable database opened in onStartCommand and handed to each upload task.
     */
    public SQLiteDatabase mDb;
    public APIs mAPI;

    private Notification.Builder mNotificationBuilder;
    private NotificationManager mNotificationManager;
    private final static long NOTIFICATION_RUNNING_ID_OFFSET = 0;
    private final int notifyId = 147258666;
    /**
     * Stays true until the first NOTIFY creates the notification manager and builder.
     */
    private boolean notifiy = true;

    /**
     * Message codes handled by mUploadDataHandler.
     */
    private static final int CHECK = 1;
    private static final int START = 2;
    private static final int STOP = 3;
    private static final int FINISH = 4;
    private static final int NOTIFY = 5;
    /**
     * Post URL read from mAPI in onStartCommand. Every task reads it, and a null value would make
     * uploadFile return 上傳中斷.
     */
    private String Url;

    /**
     * Broadcast sent when a run ends, whether by FINISH or by STOP.
     */
    public static final String SUCCESS_UPLOAD_DATA = "success";
    public static final String GET_UPLOAD_DATA = "get_upload_data";
    /**
     * Extra key for the ArrayList<String> of card ids, read with getSerializableExtra.
     */
    public static final String GET_ARG_UPLOAD_DATA = "data";
    public static final String STOP_UPLOAD_DATA = "stop_upload_data";


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册
        unregisterReceiver(mUploadDataReceiver);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UploadLog", "onStartComman");
        mUploadDataReceiver = new UploadDataReceiver();
        IntentFilter intentFilter = new IntentFilter(GET_UPLOAD_DATA);
        registerReceiver(mUploadDataReceiver, intentFilter);
        iExhibitionHelper mIExhibitionHelper = iExhibitionHelper.getInstance(getApplicationContext());
        mDb = mIExhibitionHelper.getWritableDatabase();
        mAPI = APIs.getAPIsInstance(MainActivity.mMainActivity);
        Url = mAPI.getPost().toString();
        // The ids of the upload that started the service come with its start intent.
        if (intent != null && intent.hasExtra(GET_ARG_UPLOAD_DATA)) {
            mUploadDataReceiver.onReceive(this, new Intent(GET_UPLOAD_DATA).putExtras(intent));
        }
        Log.i("UploadLog", "onStartComman2 Return3");
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Handles GET_UPLOAD_DATA broadcasts, and onStartCommand also calls it directly with the start
     * intent's extras.
     */
    private class UploadDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GET_UPLOAD_DATA)) {
                if (!uploading) {
                    // The received list becomes the working list itself and is consumed from the
                    // front. uploadNum is fixed here from its size.
                    mUploadList = (ArrayList<String>) intent.getSerializableExtra(GET_ARG_UPLOAD_DATA);
                    uploadNum = mUploadList.size();
                    message = new Message();
                    message.what = CHECK;
                    mUploadDataHandler.sendMessage(message);
                }

            } else if (intent.getAction().equals(STOP_UPLOAD_DATA)) {
                onDestroy();
            }
        }
    }

    /**
     * Built with no Looper argument, so it runs on the thread that creates the service. The switch
     * cases and the AsyncTask callbacks therefore change the shared state one after another, never
     * at the same time.
     */
    private Handler mUploadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK:
                    // A non-empty list leads to START for its head, and an empty one leads to
                    // FINISH.
                    if (mUploadList.size() > 0) {
                        uploading = true;
                        message = new Message();
                        message.what = START;
                        mUploadDataHandler.sendMessage(message);
                    } else {
                        message = new Message();
                        message.what = FINISH;
                        mUploadDataHandler.sendMessage(message);
                    }
                    break;
                case START:
                    Log.i("UploadLog","Handler Start1");
                    // Incremented before the NOTIFY is sent, so the notification and the dialog
                    // show the card about to upload.
                    uploadNumFinish++;
                    message = new Message();
                    message.what = NOTIFY;
                    mUploadDataHandler.sendMessage(message);
                    // Always takes index 0, because onPostExecute removes the head after each
                    // success.
                    mUploadDataAsyncTask = new UploadDataAsyncTask(MainActivity.mMainActivity, mUploadList.get(0), mDb ,uploadNumFinish);
                    // doInBackground does not read this argument.
                    mUploadDataAsyncTask.execute(new File(""));
                    Log.i("UploadLog","Handler Start2");
                    break;
                case STOP:
                    // Failure path. NOTIFY has already run by now: START queues NOTIFY before it
                    // runs the task, so the task's onPostExecute comes after it and
                    // mNotificationManager is set. The remaining ids are discarded and the
                    // counters reset, so the user has to start a new run.
                    mUploadList = new ArrayList<>();
                    uploading = false;
                    MainActivity.popAlert("網路連線中斷，請重新選取上傳!");
                    mNotificationManager.cancel(notifyId);
                    mNotificationBuilder = new Notification.Builder(getApplicationContext());
                    mNotificationBuilder.setContentTitle("上傳失敗");
                    mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mNotificationBuilder.setContentText("網路連線中斷，請重新選取上傳");
                    mNotificationBuilder.setTicker("上傳失敗");
                    mNotificationBuilder.setAutoCancel(true);
                    mNotificationManager.notify(notifyId, mNotificationBuilder.build());
                    uploadNum = 0;
                    uploadNumFinish = 0;
                    // Uses the same action as FINISH, so listeners learn that the run ended but
                    // not whether it failed.
                    Intent intent = new Intent().setAction(SUCCESS_UPLOAD_DATA);
                    sendBroadcast(intent);
                    break;
                case FINISH:
                    // uploadNumFinish counts cards that were started, so on this path it equals
                    // uploadNum. An empty first list gives "0/0".
                    mUploadList = new ArrayList<>();
                    uploading = false;
                    MainActivity.popAlert("資料上傳完成");
                    // An empty first list reaches FINISH before any NOTIFY made the manager.
                    if (mNotificationManager == null)
                        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notifyId);
                    mNotificationBuilder = new Notification.Builder(getApplicationContext());
                    mNotificationBuilder.setContentTitle("上傳完成");
                    mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mNotificationBuilder.setContentText("上傳筆數");
                    mNotificationBuilder.setTicker("上傳完成");
                    // Read before the counters are reset at the end of this case.
                    mNotificationBuilder.setContentInfo(uploadNumFinish +"/"+ uploadNum);
                    mNotificationBuilder.setAutoCancel(true);
                    mNotificationManager.notify(notifyId, mNotificationBuilder.build());
                    uploadNum = 0;
                    uploadNumFinish = 0;
                    Intent intentBroadcast = new Intent().setAction(SUCCESS_UPLOAD_DATA);
                    sendBroadcast(intentBroadcast);
                    break;
                case NOTIFY:
                    // The notification manager and builder are created on the first NOTIFY (FINISH
                    // makes the manager if no NOTIFY came first). STOP and FINISH reuse this
                    // manager, and every notify uses the same notifyId,
                    // so each call replaces the previous notification.
                    if (notifiy){
                        mNotificationManager = (NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE);
                        mNotificationBuilder = new Notification.Builder(getApplicationContext());
                        notifiy = false;
                    }
                    mNotificationBuilder.setContentTitle("資料上傳中");
                    mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    mNotificationBuilder.setContentText("正在上傳");
                    mNotificationBuilder.setTicker("上傳中....");
                    // Draws a determinate bar of uploadNumFinish out of uploadNum. For example, 2
                    // of 5 fills it to 40%.
                    mNotificationBuilder.setProgress(uploadNum, uploadNumFinish, false);
                    mNotificationBuilder.setContentInfo(uploadNumFinish +"/"+ uploadNum);
                    mNotificationManager.notify(notifyId, mNotificationBuilder.build());
                    break;
            }
        }
    };

    /**
     * Uploads a single card. onPreExecute, onProgressUpdate and onPostExecute run on the main
     * thread, and doInBackground runs on a worker thread. The result string of doInBackground
     * decides which message goes back to the handler.
     */
    public class UploadDataAsyncTask extends AsyncTask<File, Integer, String> {

        private Context mContext;
        private SQLiteDatabase mDb;
        /**
         * Card id used to load the row, to build the file paths and to mark the row uploaded.
         */
        private String insertId;
        /**
         * 1-based position of this card, used only in the dialog text.
         */
        private int nowFinish;
        /**
         * Byte length of the multipart body, the denominator for percentage progress.
         */
        private long totalSize;

        public UploadDataAsyncTask(Context context, String Id, SQLiteDatabase Db,int Finish) {
            this.mContext = context;
            this.insertId = Id;
            this.mDb = Db;
            this.nowFinish = Finish;
        }

        @Override
        protected void onPreExecute() {
            Log.i("UploadLog", "onPreExecute1");
            if (MainActivity.mMainActivity != null) {

                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext);
                    Log.i("UploadLog", "onPreExecute1-1");
                }
                progressDialog.dismiss();
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("上傳"+nowFinish+"/"+uploadNum+"....請勿關閉並保持網路連線");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Log.i("UploadLog", "onPreExecute1-2");
            }

            Log.i("UploadLog","onPreExecute2");
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
            if (MainActivity.mMainActivity != null) {
                progressDialog.setProgress(integers[0]);
            }
        }

        @Override
        protected void onPostExecute(String uploadResult) {
            progressDialog.dismiss();
            if (uploadResult.equals("上傳成功")) {
                ContentValues values = new ContentValues();
                values.put("card_upload", "1");
                mDb.update("card", values, "card_id=?", new String[]{insertId});
                if (mUploadList.size() > 0) {
                    mUploadList.remove(0);
                }
                message = new Message();
                message.what = CHECK;
                mUploadDataHandler.sendMessage(message);
                message = new Message();
                message.what = NOTIFY;
                mUploadDataHandler.sendMessage(message);


            } else if (uploadResult.equals("上傳失敗") || uploadResult.equals("上傳中斷")) {
                message = new Message();
                message.what = STOP;
                mUploadDataHandler.sendMessage(message);
            }
        }

        @Override
        protected String doInBackground(File... params) {
            String postResult;
            Log.i("UploadLog","doInBackground1");
            if (!isCancelled()) {
                CardDataTable businessCardData;
                businessCardData = CardDataTable.loadAllBusinessCardDataByID(mDb, insertId);
                    /* form表單欄位 */
                List<NameValuePair> formList = new ArrayList<>();
                formList.add(new BasicNameValuePair("card_id", businessCardData.getPkId() + ""));
                formList.add(new BasicNameValuePair("groups_id", businessCardData.getGroupsId() + ""));
                formList.add(new BasicNameValuePair("country_code", businessCardData.getCountryCode() + ""));
                formList.add(new BasicNameValuePair("pro_code", businessCardData.getProvinceCode() + ""));
                formList.add(new BasicNameValuePair("card_attribute", businessCardData.getAttribute() + ""));
                formList.add(new BasicNameValuePair("card_area", businessCardData.getArea() + ""));
                formList.add(new BasicNameValuePair("card_name", businessCardData.getCardName() + ""));
                formList.add(new BasicNameValuePair("card_cname", businessCardData.getCardCname() + ""));
                formList.add(new BasicNameValuePair("card_memo", businessCardData.getMemo() + ""));
                formList.add(new BasicNameValuePair("card_pname", businessCardData.getFieldPName() + ""));
                formList.add(new BasicNameValuePair("card_email", businessCardData.getFieldEmail() + ""));
                formList.add(new BasicNameValuePair("card_tel", businessCardData.getFieldTel() + ""));
                formList.add(new BasicNameValuePair("card_fax", businessCardData.getFieldFax() + ""));
                formList.add(new BasicNameValuePair("card_phone", businessCardData.getFieldPhone() + ""));
                formList.add(new BasicNameValuePair("card_location", businessCardData.getFieldLocation() + ""));
                formList.add(new BasicNameValuePair("card_longitude", businessCardData.getFieldLongitude() + ""));
                formList.add(new BasicNameValuePair("card_latitude", businessCardData.getFieldLatitude() + ""));
                formList.add(new BasicNameValuePair("card_scanpic", businessCardData.getFieldScanpic() + ""));
                formList.add(new BasicNameValuePair("card_pic01", businessCardData.getFieldPicOne() + ""));
                formList.add(new BasicNameValuePair("card_pic02", businessCardData.getFieldPicTwo() + ""));
                formList.add(new BasicNameValuePair("card_pic03", businessCardData.getFieldPicThree() + ""));
                formList.add(new BasicNameValuePair("card_pic04", businessCardData.getFieldPicFour() + ""));
                formList.add(new BasicNameValuePair("card_pic05", businessCardData.getFieldPicFive() + ""));
                formList.add(new BasicNameValuePair("card_voice01", businessCardData.getFieldVoiceOne() + ""));
                formList.add(new BasicNameValuePair("card_voice02", businessCardData.getFieldVoiceTwo() + ""));
                formList.add(new BasicNameValuePair("card_voice03", businessCardData.getFieldVoiceThree() + ""));
                formList.add(new BasicNameValuePair("usr_id", businessCardData.getUserId() + ""));
                formList.add(new BasicNameValuePair("card_updtime", businessCardData.getUpdateTime() + ""));
                formList.add(new BasicNameValuePair("card_link", businessCardData.getFieldLink() + ""));
                formList.add(new BasicNameValuePair("card_back_pname", businessCardData.getFieldBackPname() + ""));
                formList.add(new BasicNameValuePair("card_back_cname", businessCardData.getFieldBackCname() + ""));
                formList.add(new BasicNameValuePair("card_back_scanpic", businessCardData.getFieldBackScanpic() + ""));
                formList.add(new BasicNameValuePair("card_industry", businessCardData.getFieldIndustry() + ""));
                formList.add(new BasicNameValuePair("card_date", businessCardData.getFieldDate() + ""));
                formList.add(new BasicNameValuePair("card_attribute_other", businessCardData.getFieldAttrubuteOther() + ""));
                formList.add(new BasicNameValuePair("card_back_email", businessCardData.getFieldBackEmail() + ""));
                formList.add(new BasicNameValuePair("card_back_tel", businessCardData.getFieldBackTel() + ""));
                formList.add(new BasicNameValuePair("card_back_fax", businessCardData.getFieldBackFax() + ""));
                formList.add(new BasicNameValuePair("card_back_phone", businessCardData.getFieldBackPhone() + ""));
                formList.add(new BasicNameValuePair("card_back_link", businessCardData.getFieldBackLink() + ""));
                formList.add(new BasicNameValuePair("card_voice01_name", businessCardData.getFieldVoiceOneName() + ""));
                formList.add(new BasicNameValuePair("card_voice02_name", businessCardData.getFieldVoiceTwoName() + ""));
                formList.add(new BasicNameValuePair("card_voice03_name", businessCardData.getFieldVoiceThreeName() + ""));
                Log.i("UploadLog","doInBackground2 finish add");
                // Maps the stored degree label to a single letter by substring match, checking A
                // to E in order. A label that matches none is sent as an empty card_degree.
                if (String.valueOf(businessCardData.getFieldDegree()).contains("(A級)成交 100%")) {
                    formList.add(new BasicNameValuePair("card_degree", "A"));
                } else if (String.valueOf(businessCardData.getFieldDegree()).contains("(B級)待成交 80%")) {
                    formList.add(new BasicNameValuePair("card_degree", "B"));
                } else if (String.valueOf(businessCardData.getFieldDegree()).contains("(C級)爭取 80~50%")) {
                    formList.add(new BasicNameValuePair("card_degree", "C"));
                } else if (String.valueOf(businessCardData.getFieldDegree()).contains("(D級)培養 50~20%")) {
                    formList.add(new BasicNameValuePair("card_degree", "D"));
                } else if (String.valueOf(businessCardData.getFieldDegree()).contains("(E級)存檔 20%")) {
                    formList.add(new BasicNameValuePair("card_degree", "E"));
                } else {
                    formList.add(new BasicNameValuePair("card_degree", ""));
                }



                Log.i("UploadLog","doInBackground3");
                UrlEncodedFormEntity encodedFormEntity = null;

                try {
                    encodedFormEntity = new UrlEncodedFormEntity(formList,HTTP.UTF_8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Log.i("UploadLog","encodedFormEntity="+encodedFormEntity);
                // BROWSER_COMPATIBLE mode writes part headers the way a browser form submission
                // does.
                MultipartEntity localMultipartEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                try {
                    // Adds every form field as a UTF-8 text part. The ten file fields (both scans,
                    // five pictures, three voice clips) are also attached as files when their
                    // value is longer than 5 characters, so those names can appear twice. For
                    // example "ab.jpg" (6 characters) is attached from <SD
                    // card>/files/businesscard/<id>/ab.jpg, but "a.jpg" is sent only as text.
                    for (int k = 0; k < formList.size(); k++) {
                        if (formList.get(k).getName().equals("card_scanpic")) {
                            if (businessCardData.getFieldScanpic().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldScanpic());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_scanpic", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_back_scanpic")) {
                            if (businessCardData.getFieldBackScanpic().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldBackScanpic());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_back_scanpic", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_pic01")) {
                            if (businessCardData.getFieldPicOne().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldPicOne());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_pic01", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_pic02")) {
                            if (businessCardData.getFieldPicTwo().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldPicTwo());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_pic02", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_pic03")) {
                            if (businessCardData.getFieldPicThree().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldPicThree());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_pic03", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_pic04")) {
                            if (businessCardData.getFieldPicFour().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldPicFour());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_pic04", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_pic05")) {
                            if (businessCardData.getFieldPicFive().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldPicFive());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_pic05", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_voice01")) {
                            if (businessCardData.getFieldVoiceOne().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldVoiceOne());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_voice01", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_voice02")) {
                            if (businessCardData.getFieldVoiceTwo().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldVoiceTwo());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_voice02", bin);
                            }
                        }
                        if (formList.get(k).getName().equals("card_voice03")) {
                            if (businessCardData.getFieldVoiceThree().length() > 5) {
                                File scanpic = new File(Config.getSDCardDirectory()+ "/files/businesscard/" + insertId + "/" + businessCardData.getFieldVoiceThree());
                                FileBody bin = new FileBody(scanpic);
                                localMultipartEntity.addPart("card_voice03", bin);
                            }
                        }
                        localMultipartEntity.addPart(formList.get(k).getName(), new StringBody(formList.get(k).getValue(), Charset.forName("UTF-8")));
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // Taken once before sending. The listener turns each running byte count into a
                // percentage: 250000 of 1000000 bytes gives 25.
                totalSize = localMultipartEntity.getContentLength();
                ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(localMultipartEntity,
                        new ProgressListener() {
                            @Override
                            public void transferred(long num) {
                                publishProgress((int) (100L * num / totalSize));
                            }
                        }
                );
                Log.i("UploadLog", "doInBackground return URL="+Url);
                Log.i("UploadLog", "progressHttpEntity="+progressHttpEntity);
                postResult = uploadFile(Url, progressHttpEntity);
            } else {
                postResult = uploadFile(null, null);
            }
            return postResult;
        }


        /**
         * Returns 上傳中斷 when url is null. Otherwise it returns 上傳成功 only for HTTP 200 and 上傳失敗 for
         * any other status or any exception. onPostExecute depends on these exact strings.
         */
        public String uploadFile(String url, ProgressOutHttpEntity entity) {
            HttpClient httpClient;
            String result;
            Log.i("UploadLog","url="+url);
            Log.i("UploadLog","entity="+entity);
            Log.i("UploadLog","uploadFile=3");
            if (url != null) {
                // A new client is made for each card, and the finally block shuts it down, so no
                // connection carries over between uploads.
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                // Connection setup is limited to 5000 ms, and each wait for the response to
                // 15000 ms, so a stalled server ends as 上傳失敗.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                HttpPost httpPost = new HttpPost(url);

                httpPost.setEntity(entity);
                try {
                    HttpResponse res = httpClient.execute(httpPost);
                    HttpEntity resEntity = res.getEntity();
                    // The response body is read once, only to be logged. Its content does not
                    // affect the result; only the status code does.
                    Log.d("resTEST", "!!!!" + EntityUtils.toString(resEntity));
                    Log.i("UploadLog","rest="+resEntity);
                    if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        result = "上傳成功";
                    } else {
                        result = "上傳失敗";
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    result = "上傳失敗";
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    result = "上傳失敗";
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "上傳失敗";
                } finally {
                    // Runs after success and after any exception, releasing this request's
                    // connections.
                    if (null != httpClient && null != httpClient.getConnectionManager())
                        httpClient.getConnectionManager().shutdown();
                }
            } else {
                result = "上傳中斷";
            }

            return result;
        }
    }

}
