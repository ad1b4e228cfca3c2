/*
 * Downloads the user's exhibition groups as JSON, parses them into GroupsDataTable items and lists
 * them, then hands a chosen group that has cards to MainActivity. The work is a chain of handler
 * messages. START_DOWN_JSON shows a progress dialog and starts a background GET, which posts
 * FINISH_DOWN_JSON or DOWN_JSON_ERROR. Parsing then posts FINISH_PARSE_JSON or PARSE_JSON_WRONG,
 * and these final messages dismiss the progress and either set the adapter or show an alert. The
 * worker thread writes the response string, and the handler reads it only after FINISH_DOWN_JSON
 * arrives.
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
import net.ixleto.polaris_iexhibition.Adapter.ShowOnlineExhibitionFrgAdapter;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;
import net.ixleto.polaris_iexhibition.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValidFragment lint is suppressed because the context and database arrive through the
 * constructor. When the system builds the fragment again it uses the no-argument constructor, and
 * the context is taken from the host in onAttach (the database is not used here).
 */
@SuppressLint("ValidFragment")
public class ShowOnlineDataExhibitionFragment extends BaseFragment {

    /**
     * Replaced by the host on every attach. It is cast to MainActivity on the click and GO_NEXT
     * paths and used as the dialog context.
     */
    private Context mContext;

    // Handler Message
    private static final int START_DOWN_JSON = 1;
    private static final int FINISH_DOWN_JSON = 2;
    private static final int FINISH_PARSE_JSON = 3;
    /**
     * Covers a non-200/201 status, a malformed URL and any I/O failure, including timeouts.
     */
    private static final int DOWN_JSON_ERROR = 4;
    private static final int PARSE_JSON_WRONG = 5;
    private static final int GO_NEXT = 6;

    // Adapters & Models
    private ProgressModel mProgressModel;

    /**
     * Supplies the request Uri for the user id read from Config; initVars must set it before
     * setLoadingAnim posts START_DOWN_JSON.
     */
    private APIs mAPI;

    // Databases
    private SQLiteDatabase mDb;

    // Views
    private ListView listViewShowData;

    // Class Vars
    private Message message;
    /**
     * Written by the download thread and parsed only after FINISH_DOWN_JSON, so the parse always
     * sees the latest successful body.
     */
    private String onlineExhibitionGroupsJSONStr;

    // 代表活動(群組)的資料變數
    private Vector<GroupsDataTable> mExhibitionGroupsList = new Vector<>();

    @SuppressLint("ValidFragment")
    public ShowOnlineDataExhibitionFragment(Context context, SQLiteDatabase db){

        mContext = context;
        mDb = db;
    }

    /**
     * On this path mDb stays null, which does not matter because nothing here reads it.
     */
    public ShowOnlineDataExhibitionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static ShowOnlineDataExhibitionFragment getInstance(Context context, SQLiteDatabase db){

        return new ShowOnlineDataExhibitionFragment(context, db);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_frg_show_data_exhibition, null);
    }

    @Override
    protected void findView(View rootView) {
        listViewShowData = (ListView) rootView.findViewById(R.id.main_activity_frg_show_data_exhibition_listView);
    }

    @Override
    protected void setFontAwesome() {

    }

    @Override
    protected void initVars() {

        // Both must exist before setLoadingAnim, since the first handler message uses them.
        mAPI = APIs.getAPIsInstance(mContext);
        mProgressModel = new ProgressModel();
    }

    @Override
    protected void setListener() {

        listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the GroupsDataTable objects from mExhibitionGroupsList. A card count of
                // "0" only shows a toast, "3" stores the online group id and posts GO_NEXT, and
                // non-numeric text throws NumberFormatException.
                GroupsDataTable selectedItem = (GroupsDataTable) listViewShowData.getAdapter().getItem(position);
                // 若名卡的張數等於0 , 則只顯示提示
                int cardNumbers = Integer.valueOf(selectedItem.getGroupsCardNum());
                if (cardNumbers == 0) {
                    Toast.makeText(mContext, "目前沒有資料!", Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).setGroupIdOnline(selectedItem.getGroups_id());
                    message = new Message();
                    message.what = GO_NEXT;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);
                }
            }
        });

    }

    @Override
    protected void setLoadingAnim() {

        message = new Message();
        message.what = START_DOWN_JSON;
        ShowOnlineDataExhibitionHandler.sendMessage(message);

    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so results posted by the
     * worker thread are handled back on that thread, where views and dialogs are touched.
     */
    public Handler ShowOnlineDataExhibitionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

                case START_DOWN_JSON:

                    // 顯示下載的progress bar
                    mProgressModel.showProgress(mContext, "線上資料加載中....");

                    // Returns at once, because the download runs on its own thread while the
                    // progress dialog stays up.
                    setOnlineExhibitionGroupsJSONStr(mAPI.getGroupslist(Config.getInstance(mContext).getUserId()));
                    break;


                case FINISH_DOWN_JSON:

                    parseOnlineExhibitionGroupsJSON();
                    break;

                case FINISH_PARSE_JSON:

                    // Every terminal message dismisses the progress first, so the dialog never
                    // outlives the request.
                    mProgressModel.dismissProgress();
                    // The adapter is built from the group list of the latest download.
                    listViewShowData.setAdapter(ShowOnlineExhibitionFrgAdapter.
                            getInstance(mContext,
                                    mExhibitionGroupsList,
                                    ( (MainActivity) mContext).getmFont() ) );
                    break;

                case DOWN_JSON_ERROR:

                    mProgressModel.dismissProgress();
                    connectFailed("無網路連接或不穩造成下載失敗，請確定在良好的網路環境中。");
                    break;

                case PARSE_JSON_WRONG:

                    mProgressModel.dismissProgress();
                    connectFailed("檔案解析失敗，請與後台管理人員聯絡。");
                    break;

                case GO_NEXT:
                    message = new Message();
                    // MainActivity 前往線上資料的下一個畫面
                    message.what = 104;
                    ((MainActivity) mContext).MainActivityHandler.sendMessage(message);
                    break;

            }

        }
    };

    // 下載JSON tools methods
    private void setOnlineExhibitionGroupsJSONStr(Uri uri) {

        // Only a 200 or 201 response stores a body and posts FINISH_DOWN_JSON. Any other status
        // posts DOWN_JSON_ERROR.
        final StringBuilder stringBuilder = new StringBuilder();
        // Keeps the blocking connect and read off the handler's thread.
        new Thread(new Runnable() {
            // Held as a field of the runnable so the finally block can disconnect it; it stays
            // null if URL creation or openConnection threw.
            HttpURLConnection urlConnection = null;

            @Override
            public void run() {

                try {

                    URL url = new URL(uri.toString());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-length", "0");
                    urlConnection.setUseCaches(false);
                    urlConnection.setAllowUserInteraction(false);
                    // Connecting and each wait for data may take up to 15 000 ms, after which an
                    // IOException ends in DOWN_JSON_ERROR.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                    urlConnection.connect();
                    int status = urlConnection.getResponseCode();

                    switch (status) {
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:

                            // Each line is appended with a trailing "\n", so a body "[" + "]"
                            // becomes "[\n]\n", which the JSON parser accepts as whitespace.
                            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = br.readLine()) != null) {

                                stringBuilder.append(line + "\n");
                            }

                            onlineExhibitionGroupsJSONStr = stringBuilder.toString();
                            br.close();
                    }

                    Message message = new Message();
                    message.what = (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) ? FINISH_DOWN_JSON : DOWN_JSON_ERROR;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);

                } catch (MalformedURLException e) {
                    e.printStackTrace();

                    // A malformed Uri string ends the same way as a network failure.
                    Message message = new Message();
                    message.what = DOWN_JSON_ERROR;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);

                } catch (IOException e) {
                    e.printStackTrace();

                    // Timeouts arrive here as SocketTimeoutException, which is a subclass of
                    // IOException.
                    Message message = new Message();
                    message.what = DOWN_JSON_ERROR;
                    ShowOnlineDataExhibitionHandler.sendMessage(message);

                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    // 工作執行序 執行中斷
                    Thread.currentThread().interrupt();
                }
            }
        }).start();

    }

    private void parseOnlineExhibitionGroupsJSON() {

        // A null or empty string skips parsing and posts PARSE_JSON_WRONG.
        if (onlineExhibitionGroupsJSONStr != null && onlineExhibitionGroupsJSONStr.length() > 0) {

            try {

                // The body must be a top-level JSON array; an object or other text throws
                // JSONException and leads to PARSE_JSON_WRONG.
                JSONArray groupsJSONArray = new JSONArray(onlineExhibitionGroupsJSONStr);
                // Cleared before refilling so a second download does not append duplicates. If a
                // later element fails, the vector keeps the items parsed before it, but
                // FINISH_PARSE_JSON is not posted.
                mExhibitionGroupsList.clear();
                for (int i = 0; i < groupsJSONArray.length(); i++) {
                    JSONObject groupsJSONicObj = groupsJSONArray.getJSONObject(i);

                    // A missing key or wrong type in any element throws JSONException and fails
                    // the whole parse.
                    GroupsDataTable item = new GroupsDataTable(groupsJSONicObj.getString("groups_id"),
                            groupsJSONicObj.getInt("groups_sno"),
                            groupsJSONicObj.getString("groups_name_en"),
                            groupsJSONicObj.getString("groups_name_tw"),
                            groupsJSONicObj.getString("groups_name_cn"),
                            groupsJSONicObj.getString("groups_fixed"),
                            groupsJSONicObj.getString("groups_online"),
                            groupsJSONicObj.getString("card_num"));
                    mExhibitionGroupsList.add(item);
                }

                // An empty array "[]" yields zero items yet still posts FINISH_PARSE_JSON, so an
                // empty list is shown.
                message = new Message();
                message.what = FINISH_PARSE_JSON;
                ShowOnlineDataExhibitionHandler.sendMessage(message);

            } catch (JSONException e) {
                e.printStackTrace();

                message = new Message();
                message.what = PARSE_JSON_WRONG;
                ShowOnlineDataExhibitionHandler.sendMessage(message);
            }
        } else {
            message = new Message();
            message.what = PARSE_JSON_WRONG;
            ShowOnlineDataExhibitionHandler.sendMessage(message);
        }

    }

    private void connectFailed(String alert) {
        // The null listener leaves the button to just close the dialog. Called from the handler,
        // so it runs on the thread the handler is bound to.
        new AlertDialog.Builder(mContext).setTitle("提醒!").setMessage(alert).
                setPositiveButton("確認", null).show();
    }

}
