/*
 * Builds list adapters from the local database for two screens: every group of the configured
 * user, and the business cards of one group for that user. The constructor gets the Config
 * instance once, and each method reads the current user id from it, runs the table query and
 * passes the rows and the given font to the adapter's getInstance factory.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import net.ixleto.polaris_iexhibition.Adapter.ShowDataFrgAdapter;
import net.ixleto.polaris_iexhibition.Adapter.ShowDataNextFrgAdapter;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;

//-----------------------------------
//
//載入資料 Model
//
//-----------------------------------
public class LoadingDataModel {

    private Context mContext;
    private SQLiteDatabase mDb;
    private Config mConfig;

    public LoadingDataModel(Context context, SQLiteDatabase db) {
        mContext = context;
        mDb = db;
        // Config is obtained once here, but getUserId is called on each request, so the id is
        // never kept in this class.
        mConfig = Config.getInstance(mContext);
    }

    public ShowDataFrgAdapter getShowData(Typeface font) {
        // Loads every group row that belongs to the configured user.
        return ShowDataFrgAdapter.
                                                 getInstance(
                                                 mContext,
                                                 GroupsDataTable.loadAllGroupsData(
                                                 mDb,
                                                 mConfig.getUserId()),
                                                 font);
    }

    //取得商務名片資料
    public ShowDataNextFrgAdapter getShowDataNext(Typeface font, String groupID) {
        // Cards are filtered by both the given groupID and the configured user id, so the same
        // group id yields only this user's cards.
        ShowDataNextFrgAdapter mShowDataNextFrgAdapter = ShowDataNextFrgAdapter.
                                                         getInstance(
                                                         mContext,
                                                         CardDataTable.loadAllBusinessCardDataShowByGroupsAndUserID(
                                                         mDb,
                                                         groupID,
                                                         mConfig.getUserId()),
                                                         font);

        // The trace is logged only after the adapter has been obtained, so it marks a completed
        // query.
        Log.i("tracer", "getShowDataNext");

        return mShowDataNextFrgAdapter;
    }
}
