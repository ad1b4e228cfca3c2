/*
 * Downloads five reference tables from the server as JSON arrays, one after another, then writes
 * them into the local SQLite database while a circular progress view and a status text follow
 * along. The main-thread updateActivityHandler starts the run after a connectivity check.
 * downloadJSONHandler picks the next table by its own counter and runs getJSON on a worker thread,
 * and each successful fetch stores its array in mUpdateJSONDataMap and asks for the next table.
 * When the last table (province) arrives, an InsertSQLite thread upserts all five tables, one
 * transaction each, and posts progress after every table. Reaching 100 percent clears the
 * first-login flag and opens MainActivity, while any download, timeout or database failure shows a
 * WarningModel warning instead.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.FkindDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.PkindDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.ProvinceCodeDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.SicDataTable;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.Model.WarningModel;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.BackgroundScrim.ScrimUtil;
import net.ixleto.polaris_iexhibition.Tools.Other.SearchID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as a blocking screen: back is ignored, so the only ways out are the warning dialogs or the
 * hand-off to MainActivity.
 */
public class UpdateActivity extends BaseActivity {


    private Context mContext;

    private Config mConfig;

    private APIs mAPIs;
    private SQLiteDatabase mDb;
    private iExhibitionHelper miExhibitionHelper;

    private InternetStatusModel mInternetStatusModel;
    private WarningModel mWarningModel;

    private TextView mTextViewUpdateText;
    private AnimatedCircleLoadingView mAnimatedCircleLoadingView;


    /**
     * Number of tables fetched and written; both table counters stop at this value, and 100 /
     * DATA_MAP_COUNT gives the 20-point step used in every progress formula.
     */
    private static final int DATA_MAP_COUNT = 5;
    /**
     * Map keys for the downloaded arrays, taken from the table classes' simple names; getJSON
     * stores under these and InsertSQLite looks up the same constants, skipping any key it cannot
     * find.
     */
    private final static String DATA_MAP_FKIND = FkindDataTable.class.getSimpleName();
    private final static String DATA_MAP_GROUPS = GroupsDataTable.class.getSimpleName();
    private final static String DATA_MAP_SIC = SicDataTable.class.getSimpleName();
    private final static String DATA_MAP_PKIND = PkindDataTable.class.getSimpleName();
    private final static String DATA_MAP_PROVINCE = ProvinceCodeDataTable.class.getSimpleName();
    private final static int GET_JSON = 1;
    private final static int DOWNLOAD_FAIL = 2;
    private final static int DOWNLOAD_TIMEOUT = 3;
    /**
     * Several message codes share numeric values, so a code's meaning depends on the handler that
     * receives it: 2 sent to downloadJSONHandler shows the download-failure warning, while 2 sent
     * to updateActivityHandler starts the database write.
     */
    private final static int INSERT_AND_CHECK_DATABASE = 2;
    private final static int UPDATE_FINISH = 3;
    private final static int START_DOWNLOAD_JSON = 1;
    private final static int UPDATE_CURRENT_PROGRESS = 4;
    private final static int INSERT_DATABASE_FAIL = 5;
    /**
     * One-shot guard, read and cleared on the UI thread, so the finish animation and UPDATE_FINISH
     * run once even if more than one 100-percent progress message arrives.
     */
    private boolean MainStatus = true;

    private final int TransactionSuccess = 1;
    private final int TransactionFail = 2;
    private final int TransactionNo = 3;


    /**
     * Reused by setLoadingAnim and by the main-thread handlers for each send; worker threads build
     * their own local Message instead.
     */
    private Message message;

    /**
     * Filled by download threads through putJSONData, one JSONArray per DATA_MAP_* key, and read
     * by InsertSQLite once province arrives; a present key means that table downloaded and parsed.
     */
    private Map<String, JSONArray> mUpdateJSONDataMap = new HashMap<String, JSONArray>();
    /**
     * Progress shown by setProgressPercent; downloadJSONHandler and InsertSQLite set it to 19, 39,
     * 59, 79 or 99, and only the end of a full database write sets 100, which triggers the finish.
     */
    private int mPercent = 0;
    /**
     * Status text shown beside the circle; it moves to the downloading, writing and success texts
     * as the run goes on.
     */
    private String mNowUpdateStr = "準備更新";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any findViewById made during the base
        // class's onCreate already sees this layout's views.
        setContentView(R.layout.update_activity);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setWindows() {
        // The translucent status bar, navigation bar color and gradient background apply only from
        // Lollipop on; earlier versions keep the layout's own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorMainThr));

            // ScrimUtil builds a gradient drawable from colorMainThr, and it becomes the root
            // frame's background, behind the status text and the circle.
            FrameLayout backGround = (FrameLayout) findViewById(R.id.update_activity_frameLayout_view_base);

            backGround.setBackground
                    (ScrimUtil.makeCubicGradientScrimDrawable(
                            getResources().getColor(R.color.colorMainThr),
                            1,
                            80));
        }
    }

    @Override
    protected void findView() {
        mTextViewUpdateText = (TextView) findViewById(R.id.update_activity_textView_updateText);
        mAnimatedCircleLoadingView = (AnimatedCircleLoadingView) findViewById(R.id.update_activity_circleLoadingView_processing);
    }

    @Override
    protected void setFontAwesome() {

    }

    @Override
    protected void initVars() {
        // mContext is this activity, so the warnings shown through WarningModel attach to this
        // screen.
        mContext = this;
        mInternetStatusModel = new InternetStatusModel(mContext);
        mWarningModel = new WarningModel();


        // APIs supplies the five table URIs used by downloadJSONHandler; Config holds the
        // first-login flag read on a timeout and cleared at the finish.
        mAPIs = APIs.getAPIsInstance(mContext);

        mConfig = Config.getInstance(mContext);

        //初始化Db資料
        miExhibitionHelper = iExhibitionHelper.getInstance(mContext);
        // One writable database handle serves the whole run; InsertSQLite opens its transactions
        // on it from a background thread.
        mDb = miExhibitionHelper.getWritableDatabase();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setLoadingAnim() {
        // Determinate mode lets setProgressPercent drive the circle by percent and end it with
        // stopOk.
        mAnimatedCircleLoadingView.startDeterminate();

        // Starts the whole run; updateActivityHandler checks connectivity before any download
        // begins.
        message = new Message();
        message.what = START_DOWNLOAD_JSON;
        updateActivityHandler.sendMessage(message);
    }

    /**
     * Fetches one table on a new thread and stores the parsed array under mapName; the outcome is
     * reported by a message rather than returned, and that message drives the next step.
     */
    private void getJSON(final Uri uri, final String mapName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 根据返回码判断返回json是否正确，200或者201表示正常返回
                // 根据返回码读取返回内容，用StringBuilder将结果保存
                StringBuilder stringBuilder = new StringBuilder();
                HttpURLConnection httpURLConnection = null;
                // This thread's own message, so it never sends one the main thread is filling.
                Message message;
                try {
                    //URL
                    URL url = new URL(uri.toString());

                    // 设置请求方式为"GET"
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // No body is sent, and caching is off, so each run asks the server for its
                    // current tables.
                    httpURLConnection.setRequestProperty("Content-length", "0");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setAllowUserInteraction(false);
                    //設置超時
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setReadTimeout(5000);

                    // 连接
                    httpURLConnection.connect();
                    int status = httpURLConnection.getResponseCode();
                    switch (status) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            // 读取返回内容
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                            String line;
                            while ((line = bufferedReader.readLine()) != null) {
                                stringBuilder.append(line + "\n");
                            }
                            String JSONStr = stringBuilder.toString();
                            bufferedReader.close();
                            // 对返回字符串JSON解析
                            if (JSONStr != null && JSONStr.length() > 0) {
                                try {
                                    JSONArray jsonArray = new JSONArray(JSONStr);
                                    // Stored through the synchronized putJSONData, since the map
                                    // is written from worker threads rather than the UI thread.
                                    putJSONData(mapName, jsonArray);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // A status other than 200/201, or an empty or unparsable body, leaves the table
                    // out of the map; like an I/O error, it stops the chain with the
                    // download-failure warning, so the update is not finished without the table.
                    if (!mUpdateJSONDataMap.containsKey(mapName)) {
                        message = new Message();
                        message.what = INSERT_AND_CHECK_DATABASE;
                        downloadJSONHandler.sendMessage(message);
                        return;
                    }
                    // Each finished download asks downloadJSONHandler for the next table. So
                    // fetches run one at a time in index order.
                    message = new Message();
                    message.what = START_DOWNLOAD_JSON;
                    downloadJSONHandler.sendMessage(message);

                    // Province is fetched last (index 4), so its success also tells
                    // updateActivityHandler to start InsertSQLite. The START_DOWNLOAD_JSON sent
                    // just above finds the counter at 5 and fetches nothing.
                    if (mapName.equals(DATA_MAP_PROVINCE)) {
                        message = new Message();
                        message.what = INSERT_AND_CHECK_DATABASE;
                        updateActivityHandler.sendMessage(message);
                    }

                } catch (ProtocolException e1) {
                    e1.printStackTrace();
                    message = new Message();
                    message.what = INSERT_AND_CHECK_DATABASE;
                    downloadJSONHandler.sendMessage(message);
                    return;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    message = new Message();
                    message.what = INSERT_AND_CHECK_DATABASE;
                    downloadJSONHandler.sendMessage(message);
                    return;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    message = new Message();
                    // During a first login, per Config.getFirstLogin, a timeout ends in the same
                    // closing warning as other failures; later runs get DOWNLOAD_TIMEOUT, whose
                    // dialog asks the user to choose a next step.
                    if(mConfig.getFirstLogin()){
                        message.what = INSERT_AND_CHECK_DATABASE;
                    }else{
                        message.what = DOWNLOAD_TIMEOUT;
                    }
                    downloadJSONHandler.sendMessage(message);
                    return;
                } catch (IOException e2) {
                    e2.printStackTrace();
                    message = new Message();
                    message.what = INSERT_AND_CHECK_DATABASE;
                    downloadJSONHandler.sendMessage(message);
                    return;
                } finally {
                    // Runs on every path, the early returns included, so each connection is
                    // released after its outcome message is sent.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();

    }

    /**
     * Synchronized on the activity because download threads, not the UI thread, call it.
     */
    private synchronized void putJSONData(String key, JSONArray value) {
        mUpdateJSONDataMap.put(key, value);
    }

    /**
     * Writes the downloaded tables into SQLite in the fixed order fkind, groups, sic, pkind,
     * province. It uses one transaction per table and posts a progress update after each. It
     * stops at the first table that rolls back, so the finish at 100 is never reached.
     */
    private class InsertSQLite extends Thread {
        /**
         * Position in the fixed table order; it advances after a table commits or is skipped for
         * lack of data, never after a rollback.
         */
        int index = 0;

        @Override
        public void run() {
            // This thread's own message, so it never sends one the main thread is filling.
            Message message;
            // Write-phase status text; setProgressPercent shows it with each progress message this
            // thread posts.
            mNowUpdateStr = "寫入資料....";
            while (index < DATA_MAP_COUNT) {
                // Same step as the download phase, so the circle goes through 19, 39, 59, 79 and
                // 99 again while writing; for example index 2 (sic) gives 3 * 20 - 1 = 59.
                mPercent = (((index + 1) * (100 / DATA_MAP_COUNT)) - 1);
                switch (index) {
                    case 0:
                        // This thread starts only after all five downloads have been stored, so
                        // the null check only guards a table the map does not hold; such a table
                        // is skipped and still counts toward progress.
                        if (mUpdateJSONDataMap.get(DATA_MAP_FKIND) != null) {

                            JSONArray jsonArray = mUpdateJSONDataMap.get(DATA_MAP_FKIND);
                            mDb.beginTransaction();
                            long sqlMessage;
                            boolean transactionMessage = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("fkind_id", jsonObject.getString("fkind_id"));
                                    contentValues.put("fkind_sno", jsonObject.getInt("fkind_sno"));
                                    contentValues.put("fkind_name_en", jsonObject.getString("fkind_name_en"));
                                    contentValues.put("fkind_name_tw", jsonObject.getString("fkind_name_tw"));
                                    contentValues.put("fkind_name_cn", jsonObject.getString("fkind_name_cn"));
                                    contentValues.put("fkind_online", jsonObject.getString("fkind_online"));
                                    // The update-name and update-time columns get the literal text
                                    // null, not SQL NULL.
                                    contentValues.put("fkind_updname", "null");
                                    contentValues.put("fkind_updtime", "null");
                                    // A true result from SearchID.updateSearchID sends the row to
                                    // update by fkind_id, and false inserts it. insert returns -1
                                    // on failure, while update returns a row count, so the test
                                    // below only fails on an insert.
                                    if (SearchID.updateSearchID(mDb, "fkind", "fkind_id", jsonObject.getString("fkind_id"))) {
                                        sqlMessage = mDb.update("fkind", contentValues, "fkind_id=?", new String[]{jsonObject.getString("fkind_id")});
                                    } else {
                                        sqlMessage = mDb.insert("fkind", null, contentValues);
                                    }

                                    if (sqlMessage == -1l) {
                                        transactionMessage = false;
                                        break;
                                    } else {
                                        transactionMessage = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionMessage = false;
                                    break;
                                }
                            }
                            // The table commits only when transactionMessage is true, that is when
                            // every row parsed and was written. The first row that fails to parse
                            // or to insert sets it false and ends the loop. An empty array leaves
                            // it false, so an empty table response rolls back and reports
                            // INSERT_DATABASE_FAIL.
                            if (transactionMessage) {
                                mDb.setTransactionSuccessful();
                                mDb.endTransaction();
                            } else {
                                // endTransaction without setTransactionSuccessful rolls back every
                                // row written for this table. Tables committed earlier in the loop
                                // stay written. interrupt() makes the loop stop after this table.
                                mDb.endTransaction();
                                message = new Message();
                                message.what = INSERT_DATABASE_FAIL;
                                updateActivityHandler.sendMessage(message);
                                interrupt();
                            }
                        }
                        break;
                    case 1:
                        //GROUPS
                        if (mUpdateJSONDataMap.get(DATA_MAP_GROUPS) != null) {
                            JSONArray jsonArray = mUpdateJSONDataMap.get(DATA_MAP_GROUPS);
                            mDb.beginTransaction();
                            // From here on, sqlMessage only takes insert results. A row sent to
                            // update leaves it at its last value, which is never -1 because a -1
                            // already ended the loop, so updated rows always count as written.
                            long sqlMessage = 0l;
                            boolean transactionMessage = false;
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("groups_id", jsonObject.getString("groups_id"));
                                    contentValues.put("groups_sno", jsonObject.getInt("groups_sno"));
                                    contentValues.put("groups_name_en", jsonObject.getString("groups_name_en"));
                                    contentValues.put("groups_name_tw", jsonObject.getString("groups_name_tw"));
                                    contentValues.put("groups_name_cn", jsonObject.getString("groups_name_cn"));
                                    contentValues.put("groups_fixed", jsonObject.getString("groups_fixed"));
                                    contentValues.put("groups_online", jsonObject.getString("groups_online"));
                                    contentValues.put("groups_updname", "null");
                                    // Same upsert rule as fkind, keyed by groups_id; groups also
                                    // carries a fixed flag and has no update-time column.
                                    if (SearchID.updateSearchID(mDb, "groups", "groups_id", jsonObject.getString("groups_id"))) {
                                        mDb.update("groups", contentValues, "groups_id=?", new String[]{jsonObject.getString("groups_id")});
                                    } else {
                                        sqlMessage = mDb.insert("groups", null, contentValues);
                                    }
                                    if (sqlMessage == -1l) {
                                        transactionMessage = false;
                                        break;
                                    } else {
                                        transactionMessage = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionMessage = false;
                                    break;
                                }
                            }
                            if (transactionMessage) {
                                mDb.setTransactionSuccessful();
                                mDb.endTransaction();
                            } else {
                                mDb.endTransaction();
                                message = new Message();
                                message.what = INSERT_DATABASE_FAIL;
                                updateActivityHandler.sendMessage(message);
                                interrupt();
                            }
                        }

                        break;
                    case 2:
                        // sic follows the groups pattern, keyed by sic_code rather than an id
                        // column.
                        if (mUpdateJSONDataMap.get(DATA_MAP_SIC) != null) {
                            JSONArray jsonArray = mUpdateJSONDataMap.get(DATA_MAP_SIC);
                            mDb.beginTransaction();
                            long sqlMessage = 0l;
                            boolean transactionMessage = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("sic_code", jsonObject.getString("sic_code"));
                                    contentValues.put("sic_sno", jsonObject.getInt("sic_sno"));
                                    contentValues.put("sic_name", jsonObject.getString("sic_name"));
                                    contentValues.put("sic_online", jsonObject.getString("sic_online"));
                                    contentValues.put("sic_updname", "null");
                                    contentValues.put("sic_updtime", "null");
                                    if (SearchID.updateSearchID(mDb, "sic", "sic_code", jsonObject.getString("sic_code"))) {
                                        mDb.update("sic", contentValues, "sic_code=?", new String[]{jsonObject.getString("sic_code")});
                                    } else {
                                        sqlMessage = mDb.insert("sic", null, contentValues);
                                    }
                                    if (sqlMessage == -1l) {
                                        transactionMessage = false;
                                        break;
                                    } else {
                                        transactionMessage = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionMessage = false;
                                    break;
                                }
                            }
                            if (transactionMessage) {
                                mDb.setTransactionSuccessful();
                                mDb.endTransaction();
                            } else {
                                mDb.endTransaction();
                                message = new Message();
                                message.what = INSERT_DATABASE_FAIL;
                                updateActivityHandler.sendMessage(message);
                                interrupt();
                            }
                        }
                        break;
                    case 3:
                        // pkind follows the same pattern, keyed by pkind_id, with a single name
                        // column.
                        if (mUpdateJSONDataMap.get(DATA_MAP_PKIND) != null) {
                            JSONArray jsonArray = mUpdateJSONDataMap.get(DATA_MAP_PKIND);
                            mDb.beginTransaction();
                            long sqlMessage = 0l;
                            boolean transactionMessage = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("pkind_id", jsonObject.getString("pkind_id"));
                                    contentValues.put("pkind_sno", jsonObject.getInt("pkind_sno"));
                                    contentValues.put("pkind_name", jsonObject.getString("pkind_name"));
                                    contentValues.put("pkind_online", jsonObject.getString("pkind_online"));
                                    contentValues.put("pkind_updname", "null");
                                    contentValues.put("pkind_updtime", "null");
                                    if (SearchID.updateSearchID(mDb, "pkind", "pkind_id", jsonObject.getString("pkind_id"))) {
                                        mDb.update("pkind", contentValues, "pkind_id=?", new String[]{jsonObject.getString("pkind_id")});
                                    } else {
                                        sqlMessage = mDb.insert("pkind", null, contentValues);
                                    }
                                    if (sqlMessage == -1l) {
                                        transactionMessage = false;
                                        break;
                                    } else {
                                        transactionMessage = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionMessage = false;
                                    break;
                                }
                            }
                            if (transactionMessage) {
                                mDb.setTransactionSuccessful();
                                mDb.endTransaction();
                            } else {
                                mDb.endTransaction();
                                message = new Message();
                                message.what = INSERT_DATABASE_FAIL;
                                updateActivityHandler.sendMessage(message);
                                interrupt();
                            }
                        }
                        break;
                    case 4:
                        // Province rows go into the pro_code table, keyed by its pro_code column;
                        // pro_sno is read with getString here, while the other tables read their
                        // sno with getInt.
                        if (mUpdateJSONDataMap.get(DATA_MAP_PROVINCE) != null) {
                            JSONArray jsonArray = mUpdateJSONDataMap.get(DATA_MAP_PROVINCE);
                            mDb.beginTransaction();
                            long sqlMessage = 0l;
                            boolean transactionMessage = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("pro_code", jsonObject.getString("pro_code"));
                                    contentValues.put("pro_name_en", jsonObject.getString("pro_name_en"));
                                    contentValues.put("pro_name_tw", jsonObject.getString("pro_name_tw"));
                                    contentValues.put("pro_name_cn", jsonObject.getString("pro_name_cn"));
                                    contentValues.put("country_code", jsonObject.getString("country_code"));
                                    contentValues.put("pro_sno", jsonObject.getString("pro_sno"));
                                    if (SearchID.updateSearchID(mDb, "pro_code", "pro_code", jsonObject.getString("pro_code"))) {
                                        mDb.update("pro_code", contentValues, "pro_code=?", new String[]{jsonObject.getString("pro_code")});
                                    } else {
                                        sqlMessage = mDb.insert("pro_code", null, contentValues);
                                    }
                                    if (sqlMessage == -1l) {
                                        transactionMessage = false;
                                        break;
                                    } else {
                                        transactionMessage = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    transactionMessage = false;
                                    break;
                                }
                            }
                            if (transactionMessage) {
                                mDb.setTransactionSuccessful();
                                mDb.endTransaction();
                            } else {
                                mDb.endTransaction();
                                message = new Message();
                                message.what = INSERT_DATABASE_FAIL;
                                updateActivityHandler.sendMessage(message);
                                interrupt();
                            }
                        }
                        break;
                }
                // interrupt() was called by this same thread on a rollback, so the flag is already
                // set and the loop returns without advancing or posting progress; the database
                // warning has been queued instead.
                if (isInterrupted()) {
                    return;
                }
                // Worked example: after province commits, index becomes 5, so the status turns to
                // success and mPercent to 100, and the progress message below is the one that
                // makes setProgressPercent finish.
                index++;
                if (index == DATA_MAP_COUNT) {
                    mNowUpdateStr = "更新成功";
                    mPercent = 100;
                }
                message = new Message();
                message.what = UPDATE_CURRENT_PROGRESS;
                updateActivityHandler.sendMessage(message);
            }
        }
    }

    /**
     * Called from updateActivityHandler on the main thread, so runOnUiThread runs the body at
     * once; it shows mPercent and mNowUpdateStr as last set by the download handler or the writer
     * thread.
     */
    private void setProgressPercent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Below 100 only the text and the percent move; 100 is reached only through a
                // complete InsertSQLite run.
                if (mPercent < 100) {
                    mTextViewUpdateText.setText(mNowUpdateStr);
                    mAnimatedCircleLoadingView.setPercent(mPercent);
                } else if (MainStatus) {
                    MainStatus = false;
                    mTextViewUpdateText.setText(mNowUpdateStr);
                    mAnimatedCircleLoadingView.setPercent(100);
                    mAnimatedCircleLoadingView.stopOk();

                    // UPDATE_FINISH is posted rather than handled inline, so it runs after the
                    // current message and after stopOk; updateActivityHandler then clears first
                    // login and opens MainActivity.
                    updateActivityHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            message = new Message();
                            message.what = UPDATE_FINISH;
                            updateActivityHandler.sendMessage(message);

                        }
                    });
                }
            }
        });
    }

    /**
     * Bound to the main thread's Looper, since Handler() attaches to the Looper of the thread that
     * creates the activity; its index field is the download cursor and keeps its value between
     * messages.
     */
    public Handler downloadJSONHandler = new Handler() {
        int index = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_DOWNLOAD_JSON:
                    // Each START_DOWNLOAD_JSON fetches the table at index and moves on; past index
                    // 4 nothing is fetched, but a progress message is still sent. Worked example:
                    // the first message sees index 0, sets mPercent to 1 * 20 - 1 = 19, fetches
                    // fkind and leaves index at 1.
                    if (index < DATA_MAP_COUNT) {
                        mPercent = (((index + 1) * (100 / DATA_MAP_COUNT)) - 1);
                        switch (index) {
                            case 0:
                                getJSON(mAPIs.getFkind(), DATA_MAP_FKIND);
                                break;
                            case 1:
                                getJSON(mAPIs.getGroups(), DATA_MAP_GROUPS);
                                break;
                            case 2:
                                getJSON(mAPIs.getSic(), DATA_MAP_SIC);
                                break;
                            case 3:
                                getJSON(mAPIs.getPkind(), DATA_MAP_PKIND);
                                break;
                            case 4:
                                getJSON(mAPIs.getProvince(), DATA_MAP_PROVINCE);
                                break;
                        }
                    }
                    index++;
                    message = new Message();
                    message.what = UPDATE_CURRENT_PROGRESS;
                    updateActivityHandler.sendMessage(message);
                    break;
                // On this handler, code 2 is getJSON's download-failure report, so it shows a
                // closing warning instead of starting the database write.
                case INSERT_AND_CHECK_DATABASE:
                    mWarningModel.showWarningCloseContext(mContext, "更新檔下載失敗，請確定在良好的網路環境下");
                    break;
                case DOWNLOAD_TIMEOUT:
                    mWarningModel.showTimeoutContext(mContext, "更新檔逾時下載，資料無法正常更新，請選擇後續動作");
                    break;
            }
        }
    };

    /**
     * Main-thread controller: starts the run, launches InsertSQLite, refreshes progress, shows the
     * database warning and hands off to MainActivity.
     */
    public Handler updateActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_DOWNLOAD_JSON:
                    // No download starts without connectivity; otherwise a warning is shown and
                    // the chain stops here.
                    if (mInternetStatusModel.InternetCheck()) {
                        mNowUpdateStr = "檔案下載中....";
                        message = new Message();
                        message.what = START_DOWNLOAD_JSON;
                        downloadJSONHandler.sendMessage(message);
                    } else {
                        mWarningModel.showWarningCloseContext(mContext, "網路狀態不穩，請確定在良好的網路環境下");
                    }
                    break;
                case INSERT_AND_CHECK_DATABASE:
                    // Each message here starts a new writer thread; the download chain sends it
                    // once, from the province fetch.
                    InsertSQLite insertSQLite = new InsertSQLite();
                    insertSQLite.start();
                    break;
                case UPDATE_FINISH:
                    // First login is cleared only after a full successful write, so a failed or
                    // interrupted update leaves it set for the timeout rule in getJSON.
                    mConfig.setFirstLogin(false);
                    Intent intent = new Intent();
                    intent.setClass(UpdateActivity.this, MainActivity.class);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity if it is already on top; this
                    // activity itself is not finished here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    break;
                case UPDATE_CURRENT_PROGRESS:
                    setProgressPercent();
                    break;
                case INSERT_DATABASE_FAIL:
                    // Sent by InsertSQLite after a rollback; no progress to 100 follows it, so the
                    // finish never runs.
                    mWarningModel.showWarningCloseContext(mContext, "資料庫發生錯誤，請洽詢工程師處理");
                    break;
            }
        }
    };


    /**
     * Left empty so the back key does nothing, and the update cannot be left midway that way.
     */
    @Override
    public void onBackPressed() {

    }
}
