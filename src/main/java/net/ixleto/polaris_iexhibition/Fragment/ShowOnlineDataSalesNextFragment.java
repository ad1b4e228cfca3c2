/*
 * Shows the cards of one selected user, downloaded from the server, and passes a clicked card on
 * for display. setLoadingAnim posts START_DOWN_JSON. The handler then shows progress, builds the
 * request from the sales id returned by MainActivity's getSalesIdOnline, and starts a background
 * GET whose result comes back as FINISH_DOWN_JSON or DOWN_JSON_ERROR. A good body is parsed into
 * mSalesGroupsCard and bound to the ListView on FINISH_PARSE_JSON. A row click stores the card and
 * this fragment on MainActivity, and GO_SHOW_DATA then posts code 109 to MainActivity's handler.
 * ShowOnlineDataSalesFragment's row click calls setSalesIdOnline before it hands over here.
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
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Adapter.ShowOnlineSalesNextFrgAdapter;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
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
public class ShowOnlineDataSalesNextFragment extends BaseFragment {

    private Context mContext;
    /**
     * Set to this fragment in findView and passed to MainActivity through setFragmentOnline on
     * every row click.
     */
    private Fragment mFragment;
    private SQLiteDatabase mDb;
    private ListView listViewShowData;
    private APIs mAPI;
    private ProgressModel mProgressModel;

    /**
     * Raw body, written by the worker thread and read on the handler's thread after
     * FINISH_DOWN_JSON. It stays null until a 200 or 201 body has been read.
     */
    private String onlineSalesCardJSONStr;
    /**
     * Each parse clears the vector and appends the cards of the latest download.
     */
    private Vector<CardDataTable> mSalesGroupsCard = new Vector<CardDataTable>();

    /**
     * Shared by the click listener, setLoadingAnim, the parser and the GO_SHOW_DATA case, all on
     * the handler's thread. The worker thread uses local Messages instead.
     */
    private Message message;

    /**
     * Codes for the handler's steps: 1 starts the download, 2 and 4 end it, 3 and 5 end parsing,
     * and 6 hands a chosen card to the host activity.
     */
    private static final int START_DOWN_JSON = 1;
    private static final int FINISH_DOWN_JSON = 2;
    private static final int FINISH_PARSE_JSON = 3;
    private static final int DOWN_JSON_ERROR = 4;
    private static final int PARSE_JSON_WRONG = 5;
    private static final int GO_SHOW_DATA = 6;

    @SuppressLint("ValidFragment")
    public ShowOnlineDataSalesNextFragment(Context context, SQLiteDatabase db) {
        // Kept until onAttach replaces it with the attached host. The host must be a MainActivity
        // for the casts in the listener and the handler.
        mContext = context;
        mDb = db;
    }

    public ShowOnlineDataSalesNextFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Factory that uses the argument constructor. A fragment the system rebuilds goes through the
     * empty one and gets its context only from onAttach.
     */
    public static ShowOnlineDataSalesNextFragment getInstance(Context context, SQLiteDatabase db) {
        return new ShowOnlineDataSalesNextFragment(context, db);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's XML layout parameters are not resolved
        // against container.
        return inflater.inflate(R.layout.frg_show_data_sales_next, null);
    }

    @Override
    protected void findView(View rootView) {
        listViewShowData = (ListView) rootView.findViewById(R.id.main_activity_frg_show_data_sales_next_listView);
        // Captured here because, inside the click listener's anonymous class, this refers to the
        // listener and not to the fragment.
        mFragment = this;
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
        // Needs listViewShowData from findView. Rows exist only after FINISH_PARSE_JSON has set an
        // adapter.
        listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No field of the clicked card is checked; any row, once clicked, is handed to
                // MainActivity as it was parsed.
                CardDataTable mScannerDataTable = (CardDataTable) listViewShowData.getAdapter().getItem(position);
                ((MainActivity) mContext).setCardDataTableOnline(mScannerDataTable);
                ((MainActivity) mContext).setFragmentOnline(mFragment);

                // Posted only after the card and the fragment are stored on MainActivity, so both
                // are in place before code 109 is sent.
                message = new Message();
                message.what = GO_SHOW_DATA;
                ShowOnlineDataSalesHandler.sendMessage(message);

            }
        });
    }

    @Override
    protected void setLoadingAnim() {
        //開始下載Json
        message = new Message();
        message.what = START_DOWN_JSON;
        // Starts the load chain; the handler shows the progress dialog before the request thread
        // begins.
        ShowOnlineDataSalesHandler.sendMessage(message);
    }

    /**
     * The GET runs on a new thread, and results return only through the handler. FINISH_DOWN_JSON
     * follows a 200 or 201 answer; DOWN_JSON_ERROR follows any other status, a malformed URL or an
     * I/O failure.
     */
    private void setOnlineSalesCardJSONStr(final Uri uri) {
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

                    // Blocks until the status line arrives. A 15-second read timeout raises
                    // SocketTimeoutException, which is an IOException and leads to
                    // DOWN_JSON_ERROR.
                    int status = httpConn.getResponseCode();
                    switch (status) {
                        // Only 200 and 201 bodies are read. Any other status skips reading and
                        // sends DOWN_JSON_ERROR, with the stored string unchanged.
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            // Reads with the default charset, line by line, and adds a newline
                            // after each line, so a body of [] is stored as "[]\n", which is 3
                            // characters.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                            String line;
                            while ( (line = reader.readLine()) != null) {
                                stringBuilder.append(line + "\n");
                            }
                            onlineSalesCardJSONStr = stringBuilder.toString();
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
                        // Runs after success and after each caught failure, releasing the
                        // connection before the thread ends.
                        httpConn.disconnect();
                    }

                    Thread.currentThread().interrupt();
                }
            }
        }).start();


    }
    //解析Json
    private void parseOnlineSalesCardJSON() {
        // An empty body sends PARSE_JSON_WRONG. FINISH_DOWN_JSON comes only after a 200 or 201
        // body was stored, so the string is not null here.
        if (onlineSalesCardJSONStr != null) {
            // Example: "[]\n" passes this check and parses to an empty array. It clears
            // mSalesGroupsCard and still posts FINISH_PARSE_JSON, so an empty list is shown.
            if (onlineSalesCardJSONStr.length() > 0) {
                try {
                    CardDataTable mCardDataTable;
                    JSONArray jsonArray = new JSONArray(onlineSalesCardJSONStr);
                    // Cleared only after the body parses as an array. If a later object lacks a
                    // key, the cards added so far stay in the vector, but PARSE_JSON_WRONG is sent
                    // instead of FINISH_PARSE_JSON.
                    mSalesGroupsCard.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Builds a 53-argument CardDataTable by position, so the argument order
                        // must match the constructor exactly. Positions 6, 7, 8, 24 and 27 always
                        // receive empty strings. Each of the 48 keys read here must be present in
                        // every object, or getString throws JSONException.
                        mCardDataTable = new CardDataTable(object.getString("card_id"),  //1
                                object.getString("groups_id"),  //2
                                object.getString("groups_name_en"),  //3
                                object.getString("groups_name_tw"),  //4
                                object.getString("groups_name_cn"),  //5
                                "",  //6
                                "",  //7
                                "",  //8
                                object.getString("country_code"),  //9
                                object.getString("pro_code"),  //10
                                object.getString("card_attribute"),  //11
                                object.getString("card_area"),  //12
                                object.getString("card_name"),  //13
                                object.getString("card_cname"),  //14
                                object.getString("card_memo"),  //15
                                object.getString("card_pic01"),  //16
                                object.getString("card_pic02"),  //17
                                object.getString("card_pic03"),  //18
                                object.getString("card_pic04"),  //19
                                object.getString("card_pic05"),  //20
                                object.getString("card_voice01"),  //21
                                object.getString("card_voice02"),  //22
                                object.getString("card_voice03"),  //23
                                "",  //24
                                object.getString("usr_id"),  //25
                                object.getString("card_updtime"),  //26
                                "",  //27
                                object.getString("card_pname"),  //28
                                object.getString("card_email"),  //29
                                object.getString("card_tel"),  //30
                                object.getString("card_fax"),  //31
                                object.getString("card_phone"),  //32
                                object.getString("card_location"),  //33
                                object.getString("card_longitude"),  //34
                                object.getString("card_latitude"),  //35
                                object.getString("card_scanpic"),
                                object.getString("card_back_cname"),
                                object.getString("card_back_pname"),
                                object.getString("card_back_scanpic"),
                                object.getString("card_link"),
                                object.getString("card_date"),
                                object.getString("card_industry"),
                                object.getString("card_degree"),
                                object.getString("usr_name"),
                                object.getString("card_attribute_other"),
                                object.getString("card_back_email"),
                                object.getString("card_back_tel"),
                                object.getString("card_back_fax"),
                                object.getString("card_back_phone"),
                                object.getString("card_back_link"),
                                object.getString("card_voice01_name"), //51
                                object.getString("card_voice02_name"), //52
                                object.getString("card_voice03_name") //53
                        );

                        // A card is added only after all 48 keys of its object have been read.
                        mSalesGroupsCard.add(mCardDataTable);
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
     * that constructs the fragment. handleMessage, and with it all view and list access, runs
     * there.
     */
    public Handler ShowOnlineDataSalesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DOWN_JSON: {
                    //秀出ProgressBar
                    mProgressModel.showProgress(mContext, "線上資料加載中....");
                    // Builds the URI once just for this debug log; the next line calls
                    // getCardlistbyUser again for the request itself.
                    Log.d("getText","!!!!!!!:"+mAPI.getCardlistbyUser(((MainActivity) mContext).getSalesIdOnline()));

                    // The sales id is read from MainActivity only now, when loading starts. It
                    // must therefore already be stored when setLoadingAnim posts START_DOWN_JSON.
                    setOnlineSalesCardJSONStr(mAPI.getCardlistbyUser(((MainActivity) mContext).getSalesIdOnline()));
                }
                break;
                case FINISH_DOWN_JSON: {
                    parseOnlineSalesCardJSON();
                }
                break;
                // Binds the parsed cards through ShowOnlineSalesNextFrgAdapter. Unlike the user
                // list, no font from MainActivity is passed in.
                case FINISH_PARSE_JSON: {
                    //使ProgressBar 消失
                    mProgressModel.dismissProgress();

                    //設置ListView的載入器
                    listViewShowData.setAdapter(ShowOnlineSalesNextFrgAdapter.getInstance(mContext, mSalesGroupsCard));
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
                case GO_SHOW_DATA: {
                    //show CardData InFormation
                    message = new Message();
                    // The card and this fragment were already stored through
                    // setCardDataTableOnline and setFragmentOnline before GO_SHOW_DATA was posted,
                    // so code 109 reaches MainActivity's handler after that.
                    message.what = 109;
                    ((MainActivity) mContext).MainActivityHandler.sendMessage(message);

                }
                break;
            }

        }
    };

}
