/*
 * Lists the groups stored in the local SQLite database and passes the group the user picks to the
 * host activity. setLoadingAnim posts SET_ADAPTER to this fragment's handler, which fills the
 * ListView from LoadingDataModel. A click on a row that has cards stores the row's group id in
 * MainActivity and posts GO_NEXT, which forwards a message to MainActivity's own handler. The host
 * must be MainActivity, because mContext is cast to it in several places.
 */
package net.ixleto.polaris_iexhibition.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.Model.LoadingDataModel;
import net.ixleto.polaris_iexhibition.R;

/**
 * ValidFragment lint is suppressed because the context and database are passed through the
 * constructor rather than through fragment arguments. When the system builds the fragment again
 * it uses the no-argument constructor, and onAttach takes both from the host.
 */
@SuppressLint("ValidFragment")
public class ShowDataFragment extends BaseFragment {

    /**
     * Cast to MainActivity by the click listener, the handler and setAdapter, so it must be that
     * activity.
     */
    private Context mContext;
    /**
     * SET_ADAPTER and GO_NEXT are handled only by this fragment's own handler, not by
     * MainActivity.
     */
    private static final int SET_ADAPTER = 1;
    private static final int GO_NEXT = 2;

    private SQLiteDatabase mDb;
    private ListView listViewShowData;

    private LoadingDataModel mLoadingDataModel;

    private Message message;

    @SuppressLint("ValidFragment")
    public ShowDataFragment(Context context,SQLiteDatabase Db){
        mContext=context;
        mDb=Db;
    }

    public static ShowDataFragment getInstance(Context context,SQLiteDatabase Db){
        return new ShowDataFragment(context,Db);
    }

    public ShowDataFragment(){
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // mDb is null only on the no-argument constructor path. Otherwise the context and database
        // given to the constructor are kept, and the host passed here is ignored.
        if(mDb==null){
            mContext=context;
            mDb=iExhibitionHelper.getInstance(context).getWritableDatabase();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.main_activity_frg_show_data,null);
    }

    @Override
    protected void findView(View rootView) {
        listViewShowData = (ListView)rootView.findViewById(R.id.main_activity_frg_show_data_listView);
    }

    @Override
    protected void setFontAwesome() {

    }

    @Override
    protected void initVars() {

        // Needs mContext and mDb to be set already; setAdapter depends on this model.
        mLoadingDataModel=new LoadingDataModel(mContext,mDb);

    }

    @Override
    protected void setListener() {
        listViewShowData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows are string lists: index 0 is the group id and index 2 is the card
                // count. For example "5" parses to 5, so the group is chosen, while a non-numeric
                // value throws NumberFormatException.
                List<String> selectedItem = (List<String>) listViewShowData.getAdapter().getItem(position);
                // 若名卡的張數等於0 , 則只顯示提示
                int cardNumbers = Integer.valueOf(selectedItem.get(2));
                if (cardNumbers == 0) {
                    Toast.makeText(mContext, "目前沒有資料，趕快去新增吧!", Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).setGroupId(selectedItem.get(0));
                    message = new Message();
                    message.what = GO_NEXT;
                    ShowDataFragmentHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void setLoadingAnim() {

        message=new Message();
        message.what=SET_ADAPTER;
        ShowDataFragmentHandler.sendMessage(message);

    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
     * so setAdapter and the forward to MainActivity run on that thread.
     */
    public Handler ShowDataFragmentHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                case SET_ADAPTER:
                    setAdapter();
                    break;

                case GO_NEXT:

                    message=new Message();
                    // MainActivity 前往下一個畫面
                    message.what=102;
                    ((MainActivity)mContext).MainActivityHandler.sendMessage(message);
                    break;

            }

        }
    };

    private void setAdapter(){

        // Needs findView and initVars to have run, since it uses both the ListView and
        // mLoadingDataModel.
        listViewShowData.setAdapter(mLoadingDataModel.
                getShowData( ((MainActivity)mContext).getmFont()));

    }

}
