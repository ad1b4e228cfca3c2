/*
 * Downloads the card list of one online group as JSON, turns it into CardDataTable rows and shows
 * them in a list, then hands a tapped card to the host MainActivity. The work moves through
 * ShowOnlineDataExhibitionHandler as a chain of messages. START_DOWN_JSON builds the request URI
 * and starts a worker thread, and the worker reports FINISH_DOWN_JSON or DOWN_JSON_ERROR. Parsing
 * then reports FINISH_PARSE_JSON or PARSE_JSON_WRONG, and each of those last three dismisses the
 * progress dialog. The downloaded text and the parsed vector are fields shared between the worker
 * thread and the handler, and the host Context must be a MainActivity because it supplies the
 * group id and receives the chosen card.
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
import net.ixleto.polaris_iexhibition.Adapter.ShowOnlineExhibitionNextFrgAdapter;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;
import net.ixleto.polaris_iexhibition.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This suppresses the lint rule that wants fragments to take nothing through their constructor.
 * This class takes its Context and database through its constructor; when the system builds it
 * again it uses the no-argument constructor, and onAttach takes the Context from the host (the
 * database is not used here).
 */
@SuppressLint("ValidFragment")
public class ShowOnlineDataExhibitionNextFragment extends BaseFragment {
    /**
     * Host context, cast to MainActivity in the handler and the click listener, and replaced by
     * the attached Context in onAttach.
     */
    private Context mContext;
    private SQLiteDatabase mDb;
    private APIs mAPI;
    private ProgressModel mProgressModel;
    /**
     * Holds this fragment so the anonymous click listener, where this means the listener, can pass
     * the fragment to MainActivity.
     */
    private Fragment mFragment;

    /**
     * Message codes for ShowOnlineDataExhibitionHandler, numbered in the order of the download,
     * parse and show steps; GO_SHOW_DATA comes from a list tap instead.
     */
    private static final int START_DOWN_JSON = 1;
    private static final int FINISH_DOWN_JSON = 2;
    private static final int FINISH_PARSE_JSON = 3;
    private static final int DOWN_JSON_ERROR = 4;
    private static final int PARSE_JSON_WRONG = 5;
    private static final int GO_SHOW_DATA = 6;

    /**
     * Raw response body, written by the worker thread before it sends FINISH_DOWN_JSON and read by
     * the parse step on the handler thread; it stays null until a download returns 200 or 201.
     */
    private String onlineExhibitioinGroupsCardJSONStr;

    /**
     * Parsed cards, handed to the list adapter in FINISH_PARSE_JSON; the same Vector instance is
     * reused across parses.
     */
    private Vector<CardDataTable> mExhibitionGroupsCard = new Vector<CardDataTable>();


    /**
     * Each send builds a fresh Message because a queued Message must not be reused. This field is
     * used on the handler thread only; the worker thread sends its own local Message.
     */
    private Message message;

    //UI
    private ListView listViewShowData;

    /**
     * Equals the JSON key that the parse step reads for the province code.
     */
    public static final String FK_COUNTRY_PROVINCE = "pro_code";

    /**
     * Keeps the Context and database for a fragment created in code; getInstance calls this.
     */
    public ShowOnlineDataExhibitionNextFragment(Context context, SQLiteDatabase db) {
        mContext = context;
        mDb = db;
    }
    public ShowOnlineDataExhibitionNextFragment() {
    }
    /**
     * Takes the Context from the host, so a fragment rebuilt through the empty constructor still
     * has one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }
    /**
     * Static factory that calls the two-argument constructor.
     */
    public static ShowOnlineDataExhibitionNextFragment getInstance(Context context, SQLiteDatabase db) {
        return new ShowOnlineDataExhibitionNextFragment(context, db);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so the view is not attached here; the fragment manager adds the
        // returned view to its container.
        return inflater.inflate(R.layout.frg_show_data_exhibition_next, null);
    }

    @Override
    protected void findView(View rootView) {
        listViewShowData = (ListView)rootView.findViewById(R.id.main_activity_frg_show_data_exhibition_next_listView);
        mFragment = this;
    }

    @Override
    protected void setFontAwesome() {

    }

    @Override
    protected void initVars() {
        // APIs is fetched through its static getter with the Context, and it later builds the
        // request URI in START_DOWN_JSON.
        mAPI = APIs.getAPIsInstance(mContext);
        mProgressModel = new ProgressModel();
    }

    @Override
    protected void setListener() {
        listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row back from the adapter, which was built on mExhibitionGroupsCard;
                // the cast fails if the adapter returns any other type.
                CardDataTable data = (CardDataTable)listViewShowData.getAdapter().getItem(position);
                ((MainActivity)mContext).setCardDataTableOnline(data);
                ((MainActivity)mContext).setFragmentOnline(mFragment);

                // The card and fragment are stored in MainActivity first, so they are in place
                // when the posted GO_SHOW_DATA is handled after this callback returns.
                message = new Message();
                message.what = GO_SHOW_DATA;
                ShowOnlineDataExhibitionHandler.sendMessage(message);
            }
        });
    }

    @Override
    protected void setLoadingAnim() {
        //Set Progress animation
        message = new Message();
        // Going through a message instead of a direct call runs the download setup on the
        // handler's thread once the current callback returns.
        message.what = START_DOWN_JSON;
        ShowOnlineDataExhibitionHandler.sendMessage(message);
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment. UI work and parsing run there, and only the download runs on a worker thread.
     * Messages are handled one at a time, in the order they were sent.
     */
    public Handler ShowOnlineDataExhibitionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_DOWN_JSON:
                    mProgressModel.showProgress(mContext, "線上資料加載中....");
                    // The URI is built from the group id held by MainActivity and the user id from
                    // Config; this call only feeds the log, and the next line builds the URI again
                    // for the download.
                    Log.i("yann", "!!!!get:"+mAPI.getCardlistbyGroups(((MainActivity)mContext).getGroupIdOnline(), Config.getInstance(mContext).getUserId()));
                    // Returns at once after starting the worker thread; the progress dialog stays
                    // up until DOWN_JSON_ERROR, PARSE_JSON_WRONG or FINISH_PARSE_JSON dismisses
                    // it.
                    setOnlineExhibitionGroupsCardJSONStr(mAPI.getCardlistbyGroups(((MainActivity)mContext).getGroupIdOnline(), Config.getInstance(mContext).getUserId()));
                    break;
                case FINISH_DOWN_JSON:
                    // Runs on the handler thread; the worker writes the body field before it sends
                    // this code.
                    parseOnlineExhibitionGroupsCardJSON();
                    break;
                case FINISH_PARSE_JSON:
                    mProgressModel.dismissProgress();
                    // Hands the filled vector to the adapter; an empty JSON array gives an empty
                    // list here, not an error.
                    listViewShowData.setAdapter(ShowOnlineExhibitionNextFrgAdapter.getInstance(mContext, mExhibitionGroupsCard));
                    break;
                case DOWN_JSON_ERROR:
                    mProgressModel.dismissProgress();
                    // Network failures, timeouts and non-success statuses all end here with the
                    // same alert.
                    connectFailed("無網路連接或不穩造成下載失敗，請確定在良好的網路環境中。");
                    break;
                case PARSE_JSON_WRONG:
                    mProgressModel.dismissProgress();
                    // Covers an empty or null body, text that is not a JSON array, and any row
                    // that lacks a key.
                    connectFailed("檔案解析失敗，請與後台管理人員聯絡。");
                    break;
                case GO_SHOW_DATA:
                    message = new Message();
                    // Forwards the tap to MainActivity's handler as code 109, after the click
                    // listener has stored the card and fragment there.
                    message.what = 109;
                    ((MainActivity)mContext).MainActivityHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Despite its name, this starts a background download and returns at once. The body reaches
     * onlineExhibitioinGroupsCardJSONStr later, and the outcome comes back as a handler message.
     * The network call runs on its own Thread because Android does not allow network work on the
     * main thread.
     */
    private void setOnlineExhibitionGroupsCardJSONStr(final Uri uri) {
        // Local to this call, so each download starts from an empty buffer.
        final StringBuilder stringBuilder = new StringBuilder();
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    // A Uri that does not form a valid URL throws MalformedURLException, which is
                    // reported as DOWN_JSON_ERROR.
                    URL url = new URL(uri.toString());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-length", "0");
                    urlConnection.setUseCaches(false);
                    urlConnection.setAllowUserInteraction(false);
                    // Each limit is 15000 ms, or 15 seconds. Going past either one throws
                    // SocketTimeoutException, which is an IOException, so a stalled server ends in
                    // DOWN_JSON_ERROR.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);

                    urlConnection.connect();
                    // Blocks until the status line arrives; 201 is read the same way as 200.
                    int status = urlConnection.getResponseCode();

                    switch (status) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:

                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            // readLine drops line endings, so a newline is put back after each
                            // line; a two-line body "[" and "]" becomes "[\n]\n".
                            while ((line = bufferedReader.readLine()) != null)
                                stringBuilder.append(line + "\n");
                            onlineExhibitioinGroupsCardJSONStr = stringBuilder.toString();
                            bufferedReader.close();
                    }

                    // Any status other than 200 and 201 is a failed download.
                    Message message = new Message();
                    message.what = (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) ? FINISH_DOWN_JSON : DOWN_JSON_ERROR;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = DOWN_JSON_ERROR;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = DOWN_JSON_ERROR;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);
                } finally {
                    // Runs on every path, after success or after either exception, to release the
                    // connection.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    Thread.currentThread().interrupt();
                }
            }
        }).start();//end thread
    }

    /**
     * Turns the stored body into CardDataTable rows in mExhibitionGroupsCard and reports the
     * result as FINISH_PARSE_JSON or PARSE_JSON_WRONG; it runs on the handler thread when
     * FINISH_DOWN_JSON arrives.
     */
    private void parseOnlineExhibitionGroupsCardJSON() {
        Log.i("yann", "jsonstr"+onlineExhibitioinGroupsCardJSONStr);
        // A null or empty string sends PARSE_JSON_WRONG.
        if (onlineExhibitioinGroupsCardJSONStr != null && onlineExhibitioinGroupsCardJSONStr.length() > 0) {
            try {
                Log.i("yann", "not null");
                // The body must be a top-level JSON array. An object or other text throws
                // JSONException here, before the vector is cleared, so the earlier list survives a
                // bad body.
                JSONArray jsonArray = new JSONArray(onlineExhibitioinGroupsCardJSONStr);
                mExhibitionGroupsCard.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, and each getString
                    // below throws if its key is absent, so one bad row fails the whole list.
                    // Slots 5 to 7, 23 and 26 get empty strings instead of values from the JSON.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    //將JSON資料輸入至Vector
                    CardDataTable cardDataTable = new CardDataTable(
                            jsonObject.getString("card_id"),                            //[0]card_id
                            jsonObject.getString("groups_id"),                          //[1]groups_id
                            jsonObject.getString("groups_name_en"),                     //[2]groups_name
                            jsonObject.getString("groups_name_tw"),                     //[3]groups_name_tw
                            jsonObject.getString("groups_name_cn"),                     //[4]groups_name_cn
                            "",                                                         //[5]group_ner_email
                            "",                                                         //[6]group_ner_phone
                            "",                                                         //[7]group_ner_meno
                            jsonObject.getString("country_code"),                       //[8]country_en
                            jsonObject.getString("pro_code"),                           //[9]province_code
                            jsonObject.getString("card_attribute"),                     //[10]card_attribute
                            jsonObject.getString("card_area"),                          //[11]card_area
                            jsonObject.getString("card_name"),                          //[12]card_name
                            jsonObject.getString("card_cname"),                         //[13]card_cname
                            jsonObject.getString("card_memo"),                          //[14]card_memo
                            jsonObject.getString("card_pic01"),                         //[15]card_pic01
                            jsonObject.getString("card_pic02"),                         //[16]card_pic02
                            jsonObject.getString("card_pic03"),                         //[17]card_pic03
                            jsonObject.getString("card_pic04"),                         //[18]card_pic04
                            jsonObject.getString("card_pic05"),                         //[19]card_pic05
                            jsonObject.getString("card_voice01"),                       //[20]card_voice01
                            jsonObject.getString("card_voice02"),                       //[21]card_voice02
                            jsonObject.getString("card_voice03"),                       //[22]card_voice03
                            "",                                                         //[23]card_createtime
                            jsonObject.getString("usr_id"),                             //[24]usr_id
                            jsonObject.getString("card_updtime"),                       //[25]card_uptime
                            "",                                                         //[26]company_name ner
                            jsonObject.getString("card_pname"),                         //[27]card_pname
                            jsonObject.getString("card_email"),                         //[28]card_email
                            jsonObject.getString("card_tel"),                           //[29]card_tel
                            jsonObject.getString("card_fax"),                           //[30]card_fax
                            jsonObject.getString("card_phone"),                         //[31]card_phone
                            jsonObject.getString("card_location"),                      //[32]card_location
                            jsonObject.getString("card_longitude"),                     //[33]card_longitude
                            jsonObject.getString("card_latitude"),                      //[34]card_latitude
                            jsonObject.getString("card_scanpic"),                       //[35]card_scanpic
                            jsonObject.getString("card_back_cname"),                    //[36]card_back_cname
                            jsonObject.getString("card_back_pname"),                    //[37]card_back_pname
                            jsonObject.getString("card_back_scanpic"),                  //[38]card_back_scanpic
                            jsonObject.getString("card_link"),                          //[39]card_link
                            jsonObject.getString("card_date"),                          //[40]card_date
                            jsonObject.getString("card_industry"),                      //[41]card_industry
                            jsonObject.getString("card_degree"),                        //[42]card_degree
                            jsonObject.getString("usr_name"),                           //[43]usr_name
                            jsonObject.getString("card_attribute_other"),               //[44]card_attribute_other
                            jsonObject.getString("card_back_email"),                    //[45]card_back_email
                            jsonObject.getString("card_back_tel"),                      //[46]card_back_tel
                            jsonObject.getString("card_back_fax"),                      //[47]card_back_fax
                            jsonObject.getString("card_back_phone"),                    //[48]card_back_phone
                            jsonObject.getString("card_back_link"),                     //[49]card_back_link
                            jsonObject.getString("card_voice01_name"),                  //[50]card_voice01_name
                            jsonObject.getString("card_voice02_name"),                  //[51]card_voice02_name
                            jsonObject.getString("card_voice03_name")                   //[52]card_voice03_name
                    );
                    // The vector is cleared before each parse, so it holds the latest download.
                    mExhibitionGroupsCard.add(cardDataTable);
                }
                // Sent only after every row is added, so the adapter receives the complete list.
                message = new Message();
                message.what = FINISH_PARSE_JSON;
                ShowOnlineDataExhibitionHandler.sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
                // A failure partway through leaves the rows parsed so far in the vector, but
                // FINISH_PARSE_JSON is not sent, so no new adapter is set from them.
                message = new Message();
                message.what = PARSE_JSON_WRONG;
                ShowOnlineDataExhibitionHandler.sendMessage(message);
                Log.i("yann", "error="+e);
            }
        } else {
            message = new Message();
            message.what = PARSE_JSON_WRONG;
            ShowOnlineDataExhibitionHandler.sendMessage(message);
        }
    }//end parseOnlineExhibitionGroupsCardJSON()

    /**
     * Shows an alert with the given text and one confirm button, whose null listener just closes
     * it; mContext must be an Activity context for the dialog to show.
     */
    private void connectFailed(String alert) {
        new AlertDialog.Builder(mContext)
                .setTitle("提醒!")
                .setMessage(alert)
                .setPositiveButton("確認", null)
                .show();
    }
}
