/*
 * Shows a list of users downloaded from the server and lets the user pick one. setLoadingAnim
 * posts START_DOWN_JSON to the fragment's handler. The handler shows a progress dialog and starts
 * a background GET, and that thread answers with FINISH_DOWN_JSON or DOWN_JSON_ERROR. A successful
 * body is parsed into mSalesList, and FINISH_PARSE_JSON binds the list to the ListView. A row
 * click stores the chosen user id on MainActivity, then GO_NEXT posts code 106 to MainActivity's
 * handler. The downloaded string, the list and the shared message field all live on the fragment,
 * and results reach the view only through the handler.
 */
package net.ixleto.polaris_iexhibition.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Adapter.ShowOnlineSalesFrgAdapter;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DatabaseTable.UserDataTable;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;
import net.ixleto.polaris_iexhibition.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment check is silenced because the callers' constructor takes arguments. When
 * the system builds the fragment again it uses the no-argument constructor, and onAttach takes
 * mContext from the host (mDb is not used here).
 */
@SuppressLint("ValidFragment")
public class ShowOnlineDataSalesFragment extends BaseFragment {

    /**
     * The constructor sets this, and onAttach replaces it with the attached host. It is cast to
     * MainActivity in several places, so the host must be a MainActivity.
     */
    private Context mContext;
    private SQLiteDatabase mDb;
    private ListView listViewShowData;
    private APIs mAPI;
    private ProgressModel mProgressModel;

    /**
     * Raw response body. The download thread writes it, and parseOnlineSalesJSON reads it on the
     * handler's thread after FINISH_DOWN_JSON is posted. It stays null until a 200 or 201 body has
     * been read.
     */
    private String onlineSalesJSONStr;
    /**
     * Each parse clears the vector and appends the rows of the latest download.
     */
    private Vector<UserDataTable> mSalesList = new Vector<UserDataTable>();

    /**
     * Shared by the click listener, setLoadingAnim, the parser and the GO_NEXT case, which all run
     * on the handler's thread. The download thread builds its own local Message instead.
     */
    private Message message;

    /**
     * Codes for the handler's steps: 1 starts the download, 2 and 4 end it, 3 and 5 end parsing,
     * and 6 hands control to the host activity.
     */
    private static final int START_DOWN_JSON = 1;
    private static final int FINISH_DOWN_JSON = 2;
    private static final int FINISH_PARSE_JSON = 3;
    private static final int DOWN_JSON_ERROR = 4;
    private static final int PARSE_JSON_WRONG = 5;
    private static final int GO_NEXT = 6;

    @SuppressLint("ValidFragment")
    public ShowOnlineDataSalesFragment(Context context, SQLiteDatabase db) {
        mContext = context;
        mDb = db;
    }

    public ShowOnlineDataSalesFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Factory used by callers; it uses the argument constructor, so a fragment that the system
     * rebuilds gets only the context set in onAttach.
     */
    public static ShowOnlineDataSalesFragment getInstance(Context context, SQLiteDatabase db) {
        return new ShowOnlineDataSalesFragment(context, db);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's XML layout parameters are not resolved
        // against container.
        return inflater.inflate(R.layout.main_activity_frg_show_data_sales, null);
    }

    @Override
    protected void findView(View rootView) {
        listViewShowData = (ListView) rootView.findViewById(R.id.main_activity_frg_show_data_sales_listView);
    }

    @Override
    protected void setFontAwesome() {

    }

    @Override
    protected void initVars() {
        // Must run before START_DOWN_JSON is handled, because the handler reads both mAPI and
        // mProgressModel.
        mAPI = APIs.getAPIsInstance(mContext);

        mProgressModel = new ProgressModel();
    }

    @Override
    protected void setListener() {
        // Needs listViewShowData to have been set by findView. Rows exist only once
        // FINISH_PARSE_JSON has set an adapter.
        listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserDataTable mScannerDataTable = (UserDataTable) listViewShowData.getAdapter().getItem(position);
                // The card count arrives as a string and is parsed as an integer. A user with 0
                // cards gets only a toast; any other count, for example "3", selects that user.
                if (Integer.valueOf(mScannerDataTable.getUserCardnum()) == 0) {
                    Toast.makeText(mContext, "目前沒有資料!", Toast.LENGTH_SHORT).show();

                } else {
                    ((MainActivity) mContext).setSalesIdOnline(mScannerDataTable.getUserId());

                    // The handover is posted through the handler after setSalesIdOnline, so the
                    // chosen id is already stored when MainActivity receives code 106.
                    message = new Message();
                    message.what = GO_NEXT;
                    ShowOnlineDataSalesHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void setLoadingAnim() {
        //開始下載Json
        message = new Message();
        // Starts the load chain; the handler shows the progress dialog before the request thread
        // begins.
        message.what = START_DOWN_JSON;
        ShowOnlineDataSalesHandler.sendMessage(message);
    }

    /**
     * The GET runs on a new thread, and results come back only through the handler.
     * FINISH_DOWN_JSON follows a 200 or 201 answer; DOWN_JSON_ERROR follows any other status, a
     * malformed URL or an I/O failure.
     */
    private void setOnlineSalesGroupsJSONStr(final Uri uri) {
        // Created outside the Runnable and filled only on the worker thread.
        final StringBuilder stringBuilder = new StringBuilder();
        new Thread(new Runnable() {
            HttpURLConnection httpConn = null;
            @Override
            public void run() {
                try {
                    URL url = new URL(uri.toString());
                    // openConnection does not contact the server yet; the settings below must be
                    // applied before connect().
                    httpConn = (HttpURLConnection) url.openConnection();//開啟網路連結

                    httpConn.setRequestMethod("GET");//設定傳送方式。可以是GET、POST等。預設為GET。

                    httpConn.setRequestProperty("Content-length", "0");//設定Content-Length
                    httpConn.setUseCaches(false);//指定是否使用快取模式。Android預設為true

                    // determine whether user input is allowed
                    httpConn.setAllowUserInteraction(false);

                    // set connection timeout in milliseconds
                    httpConn.setConnectTimeout(15000);

                    // set read timeout in milliseconds
                    httpConn.setReadTimeout(15000);

                    httpConn.connect();  // Starts the query

                    // Blocks until the status line arrives. If the 15-second read timeout fires
                    // first, the resulting SocketTimeoutException is an IOException and ends up in
                    // the DOWN_JSON_ERROR branch.
                    int status = httpConn.getResponseCode();
                    switch (status) {
                        // Only 200 and 201 bodies are read. Any other status skips reading and
                        // sends DOWN_JSON_ERROR, with onlineSalesJSONStr unchanged.
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            // Reads with the default charset, one line at a time, and adds a
                            // newline after each line, so a body of [] is stored as "[]\n", which
                            // is 3 characters.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                            String line;
                            while ( (line = reader.readLine()) != null) {
                                stringBuilder.append(line + "\n");
                            }
                            onlineSalesJSONStr = stringBuilder.toString();
                            reader.close();
                    }

                    Message message = new Message();
                    message.what = (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) ? FINISH_DOWN_JSON : DOWN_JSON_ERROR;
                    ShowOnlineDataSalesHandler.sendMessage(message);

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                    Message message = new Message();
                    message.what = DOWN_JSON_ERROR;
                    ShowOnlineDataSalesHandler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();

                    Message message = new Message();
                    message.what = DOWN_JSON_ERROR;
                    ShowOnlineDataSalesHandler.sendMessage(message);

                } finally {
                    if (httpConn != null) {
                        // Runs on success and on each caught failure, releasing the connection
                        // before the thread ends.
                        httpConn.disconnect();
                    }

                    Thread.currentThread().interrupt();
                }
            }
        }).start();


    }
    //解析Json
    private void parseOnlineSalesJSON() {
        // An empty body sends PARSE_JSON_WRONG. FINISH_DOWN_JSON comes only after a 200 or 201
        // body was stored, so the string is not null here.
        if (onlineSalesJSONStr != null) {
            // Example: "[]\n" passes this check and parses to an empty array. It clears mSalesList
            // and still posts FINISH_PARSE_JSON, so the list is shown empty.
            if (onlineSalesJSONStr.length() > 0) {
                try {
                    UserDataTable mUserDataTable;
                    JSONArray jsonArray = new JSONArray(onlineSalesJSONStr);
                    // Cleared only after the body parses as an array. If a later row lacks a key,
                    // the rows added so far stay in the vector, but PARSE_JSON_WRONG is sent
                    // instead of FINISH_PARSE_JSON.
                    mSalesList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each object needs usr_id, usr_name, card_lasttime and card_num, or
                        // getString throws JSONException. The third and fourth constructor
                        // arguments are always empty strings.
                        mUserDataTable = new UserDataTable(object.getString("usr_id"),
                                object.getString("usr_name"),
                                "",
                                "",
                                object.getString("card_lasttime"),
                                object.getString("card_num")
                        );

                        mSalesList.add(mUserDataTable);
                    }

                    message = new Message();
                    message.what = FINISH_PARSE_JSON;
                    ShowOnlineDataSalesHandler.sendMessage(message);

                } catch (JSONException e) {
                    e.printStackTrace();

                    message = new Message();
                    message.what = PARSE_JSON_WRONG;
                    ShowOnlineDataSalesHandler.sendMessage(message);

                }
            } else {
                message = new Message();
                message.what = PARSE_JSON_WRONG;
                ShowOnlineDataSalesHandler.sendMessage(message);
            }
        }
    }


    /**
     * Shows a modal alert whose confirm button only closes it; nothing retries the load.
     */
    private void connectFailed(String alert) {
        new AlertDialog.Builder(mContext)
                .setTitle("提醒!")
                .setMessage(alert)
                .setPositiveButton("確認", null)
                .show();
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. handleMessage, and with it all view and list access, runs on
     * that thread.
     */
    public Handler ShowOnlineDataSalesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DOWN_JSON: {
                    //秀出ProgressBar
                    mProgressModel.showProgress(mContext, "線上資料加載中....");
                    // Builds the request URI from the user id held by Config, then starts the
                    // worker thread.
                    setOnlineSalesGroupsJSONStr(mAPI.getUserlist(Config.getInstance(mContext).getUserId()));
                }
                break;
                case FINISH_DOWN_JSON: {
                    parseOnlineSalesJSON();
                }
                break;
                case FINISH_PARSE_JSON: {
                    //使ProgressBar 消失
                    mProgressModel.dismissProgress();

                    //設置ListView的載入器
                    listViewShowData.setAdapter(ShowOnlineSalesFrgAdapter.getInstance(mContext, mSalesList, ((MainActivity) mContext).getmFont()));
                }
                break;
                // Download and parse failures both dismiss the dialog and show an alert; only the
                // text differs.
                case DOWN_JSON_ERROR: {
                    //使ProgressBar 消失
                    mProgressModel.dismissProgress();

                    connectFailed("無網路連接或不穩造成下載失敗，請確定在良好的網路環境中。");
                }
                break;
                case PARSE_JSON_WRONG: {
                    //使ProgressBar 消失
                    mProgressModel.dismissProgress();

                    connectFailed("檔案解析失敗，請與後台管理人員聯絡。");
                }
                break;
                case GO_NEXT: {
                    // hand over to MainActivity
                    message = new Message();
                    // The user id was already stored through setSalesIdOnline before GO_NEXT was
                    // posted, so code 106 reaches MainActivity's handler after that.
                    message.what = 106;
                    ((MainActivity) mContext).MainActivityHandler.sendMessage(message);

                }
                break;
            }

        }
    };
}
