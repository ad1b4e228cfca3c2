/*
 * Lists the business cards of the group chosen in MainActivity and lets the user open one card for
 * editing or, in a multi-select mode, upload, export to device contacts, or delete the selected
 * cards. A long press or the host's menu item turns the mode on. That reveals the host's floating
 * buttons and routes every one of them to fabListener, and the main button turns the mode off
 * again. Work that changes the screen runs through ShowDataNextFragmentHandler: SET_ADAPTER fills
 * the list, GO_EDIT opens the editor, RELOADING refreshes after deletes or a "success" broadcast,
 * and ADD_CONTRACT writes one contact. The background threads only post messages. Card data moves
 * between steps through the shared CardDataTable instance and the adapter's chooseStatus list.
 */
package net.ixleto.polaris_iexhibition.Fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Activity_Edit;
import net.ixleto.polaris_iexhibition.Adapter.ShowDataNextFrgAdapter;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.Model.LoadingDataModel;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Service.UploadDataService;

/**
 * The lint check is silenced because the fragment keeps a constructor that takes arguments next to
 * the no-argument one.
 */
@SuppressLint("ValidFragment")
public class ShowDataNextFragment extends BaseFragment{

    /**
     * Each adapter item is a List<String> whose element 0 is the card id; the click, upload,
     * export and delete paths all read it that way.
     */
    private ListView listViewShowDataNext;

    /**
     * Cast to MainActivity throughout, so this fragment only works when hosted by MainActivity.
     */
    private Context mContext;
    /**
     * Either handed in by the constructor or opened in onAttach when the system rebuilt the
     * fragment without it.
     */
    private SQLiteDatabase mDb;
    private Config mConfig;
    /**
     * Reassigned with a new Message before every send, because a Message that has been queued
     * cannot be sent a second time.
     */
    private Message message;
    private LoadingDataModel mLoadingDataModel;
    private ProgressModel mProgressModel;
    private InternetStatusModel mInternetStatusModel;

    /**
     * These buttons belong to the host activity; the fragment only changes their visibility, icon
     * and click listeners.
     */
    private FloatingActionButton mFab,mFabUpload,mFabDelete,mFabSelectAll,mFabContract;
    private MenuItem mMenuItem;
    private FloatingActionMenu mFabMenu;


    /**
     * The "what" codes that ShowDataNextFragmentHandler switches on.
     */
    private final static int SET_ADAPTER = 1;
    private final static int GO_EDIT = 2;
    private final static int RELOADING = 3;
    private final static int ADD_CONTRACT = 4;
    /**
     * Set by the item click just before GO_EDIT is posted, and read by the handler when it loads
     * that card.
     */
    private String editStringId="";

    /**
     * Mirrors the multi-select mode. While it is true, an item click toggles that row's selection
     * instead of opening the editor.
     */
    private boolean mChooseState = false;


    /**
     * One of these two values is passed to CardDataTable.setAddOrEdit; GO_EDIT passes
     * ADD_OR_EDIT_IS_EDIT so the editor opens in edit mode.
     */
    public static final boolean ADD_OR_EDIT_IS_ADD = false;
    public static final boolean ADD_OR_EDIT_IS_EDIT = true;

    /**
     * Because mDb is set here and is not null, onAttach keeps these values instead of replacing
     * them.
     */
    @SuppressLint("ValidFragment")
    public ShowDataNextFragment(Context context, SQLiteDatabase db) {
        this.mContext = context;
        this.mDb = db;
    }

    public static ShowDataNextFragment getInstance(Context context, SQLiteDatabase db) {
        return new ShowDataNextFragment(context, db);
    }

    /**
     * Used by the system to build the fragment again; onAttach then takes the context and the
     * database from the host.
     */
    public ShowDataNextFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A null database means the no-argument constructor was used. In that case the attached
        // context becomes mContext and a writable database comes from the helper singleton.
        if (mDb == null) {
            this.mContext = context;
            this.mDb = iExhibitionHelper.getInstance(context).getWritableDatabase();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the XML layout params of its root are not
        // resolved against the container.
        return inflater.inflate(R.layout.main_activity_frg_show_data_next,null);
    }

    @Override
    protected void findView(View view) {
        // Besides the list, the host's floating buttons and menu item are fetched here. A context
        // that is not a MainActivity fails at the casts.
        listViewShowDataNext = (ListView) view.findViewById(R.id.main_activity_frg_show_data_next_listView);

        //取得floatingButton
        mFab = ((MainActivity)mContext).getFab();
        mFabUpload = ((MainActivity) mContext).getmFabUpload();
        mFabContract = ((MainActivity) mContext).getmFabContract();
        mFabDelete = ((MainActivity) mContext).getmFabDelete();
        mFabSelectAll = ((MainActivity) mContext).getmFabSelectAll();
        mFabMenu = ((MainActivity) mContext).getmFabMenu();
        mMenuItem = ((MainActivity) mContext).getMenuItem();
    }

    @Override
    protected void setFontAwesome() {

    }

    @Override
    protected void initVars() {
        // These models are built from mContext and mDb, so this must run after onAttach has filled
        // both.
        mLoadingDataModel = new LoadingDataModel(mContext, mDb);
        mProgressModel = new ProgressModel();
        mInternetStatusModel = new InternetStatusModel(mContext);
        mConfig = Config.getInstance(mContext);
    }

    @Override
    protected void setListener() {
        listViewShowDataNext.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //關閉多選狀況下
                if(!mChooseState){
                    //轉換資料型別為原先的型別
                    List<String> listString;
                    //取得Listview裡面的資料
                    listString = (List<String>)listViewShowDataNext.getAdapter().getItem(i);
                    //取得選擇項目的cardId
                    editStringId = listString.get(0);
                    message = new Message();
                    message.what = GO_EDIT;
                    ShowDataNextFragmentHandler.sendMessage(message);
                }else{
                    //多選狀態下
                    ((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).setChooseStatus(i);
                }
            }
        });
        listViewShowDataNext.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The mode is entered only when the adapter is not already choosing, so a second
                // long press does not re-run setFabButtons.
                if(!((ShowDataNextFrgAdapter)listViewShowDataNext.getAdapter()).getChooseStatus()) {
                    ((ShowDataNextFrgAdapter)listViewShowDataNext.getAdapter()).setClickStatus(true);
                    mChooseState = true;
                    setFabButtons();
                }
                return false;
            }
        });
        // The menu item is a second way into the same multi-select mode, with the same guard as
        // the long press.
        mMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(!((ShowDataNextFrgAdapter)listViewShowDataNext.getAdapter()).getChooseStatus()) {
                    ((ShowDataNextFrgAdapter)listViewShowDataNext.getAdapter()).setClickStatus(true);
                    mChooseState = true;
                    setFabButtons();
                }
                return false;
            }
        });
    }

    /**
     * Shows the four action buttons and swaps the main button's icon to the close drawable. It
     * points all five buttons at fabListener, opens the menu and hides the menu item while the
     * mode lasts.
     */
    private void setFabButtons() {
        mFabUpload.setVisibility(View.VISIBLE);
        mFabContract.setVisibility(View.VISIBLE);
        mFabDelete.setVisibility(View.VISIBLE);
        mFabSelectAll.setVisibility(View.VISIBLE);

        mFab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iexhibition_close));

        mFab.setOnClickListener(fabListener);
        mFabUpload.setOnClickListener(fabListener);
        mFabContract.setOnClickListener(fabListener);
        mFabDelete.setOnClickListener(fabListener);
        mFabSelectAll.setOnClickListener(fabListener);
        mFabMenu.open(true);
        mMenuItem.setVisible(false);
    }

    /**
     * Dispatches on the view id of the pressed button. Upload, export and delete each first count
     * the rows whose chooseStatus entry is true and stop with a toast when the count is zero.
     */
    View.OnClickListener fabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                //全選
                case R.id.main_activity_fab_button_selectall:
                    ((ShowDataNextFrgAdapter)listViewShowDataNext.getAdapter()).selectAll();
                    break;
                //上傳
                case R.id.main_activity_fab_button_upload:
                    //dataBase的Card table
                    CardDataTable.getInstance();
                    //演示模式
                    if(CardDataTable.isDemoOrNot()){
                        Toast.makeText(mContext,"\u6e2c\u8a66\u7248\u7121\u6cd5\u4e0a\u50b3...",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("yann", "\u4e0a\u50b3\u6309\u7d10");
                    //是否有網路
                    if(!mInternetStatusModel.InternetCheck()){
                        Toast.makeText(mContext,"\u7121\u7db2\u8def\u53ef\u4f7f\u7528...",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int numUpload = 0;
                    // chooseStatus is indexed by adapter position, so it is read for every index
                    // from 0 to getCount() - 1.
                    for(int i=0;i<listViewShowDataNext.getAdapter().getCount();i++) {
                        if (((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).chooseStatus.get(i)) {
                            numUpload = numUpload + 1;
                        }
                        Log.i("yann", "numUpload=" + numUpload);
                    }
                    if( numUpload==0){
                        Toast.makeText(mContext,"\u672a\u9078\u53d6\u4efb\u4f55\u9805\u76ee",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //儲存upload的資料
                    ArrayList<String> arrayList = new ArrayList<String>();
                    // Collects the card id, element 0, of every selected row in list order. For
                    // example, selecting rows 0 and 2 gives their two ids.
                    for(int i=0;i<listViewShowDataNext.getAdapter().getCount();i++) {
                        if (((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).chooseStatus.get(i)) {
                            List<String> stringList = (List<String>) listViewShowDataNext.getAdapter().getItem(i);
                            arrayList.add(stringList.get(0));
                        }
                    }
                    Log.i("yann", "1.arraylist" + arrayList);

                    //先判斷service是否在執行
                    // Card ids travel as an ArrayList<String> in the "data" extra: with the start
                    // of the service, whose receiver is not registered yet, or else in a broadcast
                    // with action get_upload_data.
                    if(!serviceRunning(UploadDataService.class)) {
                        // When the service is not running, the ids travel in the start intent, and
                        // the break skips the broadcast so they are not delivered twice.
                        Intent intent = new Intent(mContext, UploadDataService.class);
                        intent.putExtra("data",arrayList);
                        getActivity().startService(intent);
                        Log.i("yann", "1-1.serviceRunning(UploadDataService.class");
                        break;
                    }
                    Log.i("yann", "2. Intent intent = new Intent().setAction(UploadDataService.GET_UPLOAD_DATA);");
                    Intent intent = new Intent().setAction("get_upload_data");
                    intent.putExtra("data",arrayList);
                    mContext.sendBroadcast(intent);
                    Log.i("yann", "3.finish");

                    break;
                //匯出
                case R.id.main_activity_fab_button_contract:
                    // Export counts the selection in the same way as upload.
                    int num = 0;
                    for(int i=0;i<listViewShowDataNext.getAdapter().getCount();i++) {
                        if (((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).chooseStatus.get(i)) {
                            num = num + 1;
                        }
                    }
                    if( num==0){
                        Toast.makeText(mContext,"\u672a\u9078\u53d6\u4efb\u4f55\u9805\u76ee",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The selection is read again when the user confirms, so it reflects the rows
                    // chosen at that moment. The ids then go to addAllContract, and the handler
                    // dismisses the progress in its ADD_CONTRACT case.
                    new AlertDialog.Builder(mContext)
                            .setTitle("\u78ba\u8a8d\u532f\u51fa?")
                            .setMessage("\u532f\u51fa\u96fb\u8a71\u81f3\u806f\u7d61\u4eba")
                            .setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgressModel.showProgress(mContext, "\u532f\u51fa\u4e2d....");
                                    ArrayList<String> arrayList = new ArrayList<String>();
                                    for (int i = 0; i < listViewShowDataNext.getAdapter().getCount(); i++) {
                                        if (((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).chooseStatus.get(i)) {
                                            List<String> stringList = (List<String>) listViewShowDataNext.getAdapter().getItem(i);
                                            arrayList.add(stringList.get(0));
                                        }
                                    }
                                    addAllContract(arrayList);
                                    Log.i("yann", "arrayList=" + arrayList);
                                }
                            })
                            .setNegativeButton("\u53d6\u6d88",null)
                            .show();
                    break;
                //刪除
                case R.id.main_activity_fab_button_delete:
                    // Delete counts the selection in the same way as upload.
                    int numDelete = 0;
                    for(int i=0;i<listViewShowDataNext.getAdapter().getCount();i++) {
                        if (((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).chooseStatus.get(i)) {
                            numDelete = numDelete + 1;
                        }
                    }
                    if( numDelete==0){
                        Toast.makeText(mContext,"\u672a\u9078\u53d6\u4efb\u4f55\u9805\u76ee",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // On confirm the progress is shown and the ids go to deleteData. The progress
                    // is dismissed later when the handler runs RELOADING.
                    new AlertDialog.Builder(mContext)
                            .setTitle("\u78ba\u8a8d\u522a\u9664?")
                            .setMessage("\u522a\u9664\u5f8c\u7121\u6cd5\u5fa9\u539f\uff0c\u5982\u8981\u4fdd\u7559\u53ef\u4ee5\u5148\u4e0a\u50b3\u5f8c\u518d\u522a\u9664")
                            .setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mProgressModel.showProgress(mContext,"\u522a\u9664\u4e2d....");
                                    ArrayList<String> arrayList = new ArrayList<String>();
                                    for (int i = 0; i < listViewShowDataNext.getAdapter().getCount(); i++) {
                                        if (((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).chooseStatus.get(i)) {
                                            List<String> stringList = (List<String>) listViewShowDataNext.getAdapter().getItem(i);
                                            arrayList.add(stringList.get(0));
                                        }
                                    }
                                    deleteData(arrayList);
                                }
                            })
                            .setNegativeButton("\u53d6\u6d88",null)
                            .show();
                    break;
                // The main button leaves the mode. It detaches the four action listeners, hides
                // those buttons and lets the host restore its own button. It then clears the
                // adapter's click state and selections, resets mChooseState, closes the menu and
                // shows the menu item again.
                case R.id.main_activity_fab_button:
                    //狀態回歸
                    mFabUpload.setOnClickListener(null);
                    mFabDelete.setOnClickListener(null);
                    mFabContract.setOnClickListener(null);
                    mFabSelectAll.setOnClickListener(null);
                    //toolbar回復
                    mFabContract.setVisibility(View.GONE);
                    mFabUpload.setVisibility(View.GONE);
                    mFabDelete.setVisibility(View.GONE);
                    mFabSelectAll.setVisibility(View.GONE);
                    ((MainActivity)mContext).resetmFab();
                    //list回復
                    ((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).setClickStatus(false);
                    ((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).resetChoose();
                    mChooseState = false;
                    mFabMenu.close(true);
                    mMenuItem.setVisible(true);
                    break;
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that constructs the fragment. The delete and export threads rely on this to get
     * their results onto that thread.
     */
    public Handler ShowDataNextFragmentHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by setLoadingAnim.
                case SET_ADAPTER:
                    setAdapter();
                    break;
                //進入編輯頁面
                case GO_EDIT:
                    Intent intent = new Intent();
                    //把該ID的相關資料都叫出來並寫入Cardtable
                    CardDataTable.mloadCardDataByCardId(mDb,editStringId);
                    intent.setClass(mContext, Activity_Edit.class);
                    //告知Activity_Edit為編輯頁面
                    CardDataTable.getInstance().setAddOrEdit(ADD_OR_EDIT_IS_EDIT);
                    startActivity(intent);
                    break;
                case RELOADING:
                    //重新載入資料
                    mProgressModel.dismissProgress();
                    // Reloads the cards for the host's current group id and the configured user
                    // id.
                    Vector<List<String>> vector = CardDataTable.loadAllBusinessCardDataShowByGroupsAndUserID(mDb, ((MainActivity)mContext).getGroupId(),mConfig.getUserId());
                    // When nothing is left, MainActivity is told through its own handler with what
                    // = 101. Otherwise the selection is cleared and the adapter gets fresh data,
                    // while the multi-select mode itself stays on.
                    if(vector.size()==0){
                        //已無資料，通知MainActivity
                        message = new Message();
                        message.what = 101;
                        ((MainActivity)mContext).MainActivityHandler.sendMessage(message);
                    }else {
                        ((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).resetChoose();
                        Vector<List<String>> listString = CardDataTable.loadAllBusinessCardDataShowByGroupsAndUserID(mDb, ((MainActivity) mContext).getGroupId(),mConfig.getUserId());
                        ((ShowDataNextFrgAdapter) listViewShowDataNext.getAdapter()).resetData(listString);
                    }
                    break;
                case ADD_CONTRACT:
                    // The card is loaded into the shared CardDataTable right before its contact
                    // is built from it.
                    CardDataTable.mloadCardDataByCardId(mDb, (String) msg.obj);
                    addContract();
                    mProgressModel.dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs off the main thread. Each pass posts one ADD_CONTRACT with one card id; on the
     * handler's thread that card is loaded into the shared CardDataTable instance and addContract
     * builds the contact from it.
     */
    private void addAllContract(final ArrayList<String> arrayList) {
        // The thread only posts messages, so every contact write in addContract happens on the
        // handler's thread, one card per message, in list order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<arrayList.size();i++) {
                    Message message = new Message();
                    message.what = ADD_CONTRACT;
                    message.obj = arrayList.get(i);
                    ShowDataNextFragmentHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Returns value_2 when value_1 is empty and value_1 otherwise: ("", "B") gives "B", and ("A",
     * "B") gives "A". value_1 must not be null, since equals is called on it.
     */
    private String isEmptyOrNot(String value_1,String value_2){
        return value_1.equals("")?value_2:value_1;
    }
    /**
     * Builds the contact from whatever card CardDataTable currently holds, so it must run right
     * after mloadCardDataByCardId. It queues one batch, checks for an existing contact with the
     * same display name, and then inserts it or asks whether to overwrite.
     */
    private void addContract() {
        // The name prefers the front value and falls back to the back one, while the company
        // prefers the back value over the front, the opposite order.
        String pname = isEmptyOrNot(CardDataTable.getInstance().getCard_pname(), CardDataTable.getInstance().getCard_back_pname());
        String companyname = isEmptyOrNot(CardDataTable.getInstance().getCard_back_cname() , CardDataTable.getInstance().getCard_cname());

        // 個人1
        String phone1 = CardDataTable.getInstance().getCard_phone();
        String tel1 = CardDataTable.getInstance().getCard_tel();
        String fax1 = CardDataTable.getInstance().getCard_fax();
        String mail1 = CardDataTable.getInstance().getCard_email();
        // 個人2
        String phone2 = CardDataTable.getInstance().getCard_phone2();
        String tel2 = CardDataTable.getInstance().getCard_tel2();
        String fax2 = CardDataTable.getInstance().getCard_fax2();
        String mail2 = CardDataTable.getInstance().getCard_email2();
        // 個人3
        String phone3 = CardDataTable.getInstance().getCard_phone3();
        String tel3 = CardDataTable.getInstance().getCard_tel3();
        String fax3 = CardDataTable.getInstance().getCard_fax3();
        String mail3 = CardDataTable.getInstance().getCard_email3();


        //ContentProviderOperation.newInsert: 依據Uri取得InsertBuilder實體
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // This raw-contact insert, with null account type and name, is operation index 0. Every
        // later operation sets RAW_CONTACT_ID by back-reference to index 0, so all the rows attach
        // to the raw contact this batch creates.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        //插入姓名
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, pname)//姓名
                .build());

        //插入公司
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY,companyname)//公司
                .build());

        //手機1
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone1)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        //手機2
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone2)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        //手機3
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,phone3)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        //電話1
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,tel1)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                .build());
        //電話2
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,tel2)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                .build());
        //電話3
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,tel3)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                .build());

        //傳真1
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,fax1)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                .build());
        //傳真2
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,fax2)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                .build());
        //傳真3
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,fax3)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                .build());

        //郵件1
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, mail1)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());
        //郵件2
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, mail2)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());
        //郵件3
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, mail3)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());
        // This log line runs its own full contacts scan, so the lookup happens twice.
        Log.i("yann", "true/false=" + readContactsNotExist(pname));
        final String id = readContactsNotExist(pname);
        Log.i("yann", id);

        // "NotExist" is the sentinel for no match. The batch is then applied at once without a
        // toast, and any exception is only printed.
        if(id.equals("NotExist")){
            Log.i("yann", id);
            try {
                mContext.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }else{
            Log.i("yann", "else="+id);
            // A matching contact triggers a confirm dialog that includes the name. Overwriting
            // deletes the matched contact by id and then applies the same 15-operation batch;
            // declining leaves everything unchanged.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setMessage("\u9023\u7d61\u4eba:["+pname+"]\u5df2\u7d93\u5b58\u5728\uff0c\u662f\u5426\u8986\u84cb\uff1f").setPositiveButton("\u8986\u84cb", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //delete連絡人
                    deleteContact(mContext, id);

                    //增加連絡人
                    try {
                        mContext.getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                        Toast.makeText(mContext, "\u65b0\u589e\u6210\u529f", Toast.LENGTH_SHORT).show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(mContext,"\u65b0\u589e\u5931\u6557",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton("\u4e0d\u8986\u84cb", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            }).show();

        }
    }

    /**
     * Walks every row of the contacts table and compares DISPLAY_NAME exactly with pname. It
     * returns the _ID of the first match as a string, or "NotExist" when no row matches. pname
     * must not be null.
     */
    private String readContactsNotExist(String pname) {
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null,null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt((cursor.getColumnIndex(ContactsContract.Contacts._ID)));
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if(pname.equals(name)) {
                Log.i("yann" ,"RECORD"+id+"/"+name+"->\u76f8\u540c");
                cursor.close();
                return id+"";
            }
        }
        cursor.close();
        return "NotExist";
    }

    /**
     * Queries the contacts table for the row whose _ID equals localContactId. For each row it
     * builds a lookup URI from LOOKUP_KEY and deletes through that URI. A failure on one row is
     * caught, so any remaining rows are still tried, and the cursor is closed at the end.
     */
    public void deleteContact(Context context, String localContactId) {
        Log.i("yann" ,"deleteContact="+localContactId);
        ContentResolver cr = context.getContentResolver();
        String rawWhere = ContactsContract.Contacts._ID + " = ? ";
        String[] whereArgs1 = new String[]{localContactId};
        final Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, rawWhere, whereArgs1, null);
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    try {
                        Log.i("yann" ,"deleteContact="+localContactId);
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        cr.delete(uri, null, null);
                        Log.i("yann" ,"deleteContact="+localContactId);
                    } catch (Exception e) {
                        System.out.println(e.getStackTrace());
                    }
                }
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Runs on a new thread. For each card id it deletes the matching rows of the "card" table and
     * that card's folder under the SD card path. Only after all ids are done does it post a single
     * RELOADING.
     */
    private void deleteData(final ArrayList<String> arrayList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < arrayList.size(); i++) {
                    //刪除table
                    mDb.delete("card", "card_id=?", new String[]{arrayList.get(i)});
                    //刪除檔案
                    final String RootPath = Config.getSDCardDirectory() + "/files/businesscard/" + arrayList.get(i);
                    File folder = new File(RootPath);
                    // File.delete removes only empty directories, so the direct children are
                    // deleted first; nested directories are not descended into.
                    if (folder.isDirectory()) {
                        String[] childFile = folder.list();
                        for (int s = 0; s < childFile.length; s++) {
                            new File(folder, childFile[s]).delete();
                        }
                    }
                    // Delete the folder.
                    if (folder.exists()) {
                        folder.delete();
                    }
                }
                Message message = new Message();
                message.what = RELOADING;
                ShowDataNextFragmentHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Non-null only between onResume and onPause; the null checks keep the receiver from being
     * registered or unregistered twice.
     */
    private UploadReceiver mUploadReceiver = null;
    @Override
    public void onResume() {
        super.onResume();
        // 註冊廣播
        if (mUploadReceiver == null) {
            // Listens for the "success" action, which makes the list reload while the fragment is
            // resumed.
            IntentFilter iFilter = new IntentFilter("success");
            mUploadReceiver = new UploadReceiver();
            getActivity().registerReceiver(mUploadReceiver, iFilter);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // 註銷廣播
        if (mUploadReceiver != null)
        {
            // Setting the field back to null lets the next onResume register a fresh receiver.
            getActivity().unregisterReceiver(mUploadReceiver);
            mUploadReceiver = null;
        }
    }

    public class UploadReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only a broadcast with action "success" triggers a reload, which is posted as
            // RELOADING.
            if (action.equals("success")) {
                //更换状态，重新更新view
                message = new Message();
                message.what = RELOADING;
                ShowDataNextFragmentHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDestroy() {
        ((MainActivity)mContext).resetmFab();
        mFabUpload.setVisibility(View.GONE);
        mFabDelete.setVisibility(View.GONE);
        mFabSelectAll.setVisibility(View.GONE);
        mFabContract.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    protected void setLoadingAnim() {
        // The adapter is set when the handler processes SET_ADAPTER, after the work already queued
        // on that looper, rather than immediately.
        message = new Message();
        message.what = SET_ADAPTER;
        ShowDataNextFragmentHandler.sendMessage(message);
    }

    private void setAdapter() {
        //取得來自上一層Activity的GroupId的cards資料
        listViewShowDataNext.setAdapter(mLoadingDataModel.getShowDataNext(((MainActivity)mContext).getmFont(),((MainActivity)mContext).getGroupId()));
    }

    private boolean serviceRunning(Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to Integer.MAX_VALUE running services so the whole list is checked. It
        // returns true on the first entry whose class name equals serviceClass's name.
        for (ActivityManager.RunningServiceInfo serviceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
