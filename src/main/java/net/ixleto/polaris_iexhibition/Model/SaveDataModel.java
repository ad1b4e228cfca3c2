/*
 * Collects a business card's values from three tab models, writes its bitmaps as PNG files and
 * moves its voice recordings into a per-card directory, then inserts or updates one row of the
 * "card" table. An empty editStringId selects a new card: it gets an id from GetInsertID and uses
 * the Add* tab models. Otherwise the Edit* tab models and the given id are used. A caller sends
 * START_SAVE_DATA to SaveHandler, which shows a progress dialog and runs saveNewData on a new
 * thread. saveNewData then posts SAVE_DATA_FINISH, which dismisses the dialog and finishes the
 * activity held as mContext.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.CountryCodeDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.ProvinceCodeDataTable;
import net.ixleto.polaris_iexhibition.Tools.Other.CustomAutoCompleteView;
import net.ixleto.polaris_iexhibition.Tools.Other.GetInsertID;

public class SaveDataModel {

    private Context mContext;
    private SQLiteDatabase mDb;
    private DataFunctionModel mdataTab01Model, mdataTab02Model, mdataTab03Model;
    /**
     * An empty string marks a new card. It must not be null, since every mode check calls equals
     * on it.
     */
    private String editStringId;
    private Message message;
    /**
     * Message codes for SaveHandler: 1 starts a save on a worker thread, 2 ends it on the
     * handler's thread.
     */
    public static final int START_SAVE_DATA = 1;
    public static final int SAVE_DATA_FINISH = 2;

    /*解析畫面轉動*/
    ProgressModel mProgressModel;

    /**
     * The tab models must be the Add* types when editidStr is empty and the Edit* types otherwise,
     * because saveNewData casts them by that mode.
     */
    public SaveDataModel(Context context, SQLiteDatabase aDb, DataFunctionModel mUI01Data,
                         DataFunctionModel mUI02Data, DataFunctionModel mUI03Data, String editidStr) {
        mContext = context;
        mDb = aDb;
        mdataTab01Model = mUI01Data;
        mdataTab02Model = mUI02Data;
        mdataTab03Model = mUI03Data;
        editStringId = editidStr;
        mProgressModel = new ProgressModel();
    }

    /**
     * Runs off the main thread and reads the tab models' views there. It writes every column,
     * using "" where a value is absent, then inserts or updates by card_id and posts
     * SAVE_DATA_FINISH.
     */
    public void saveNewData() {
        // insert db
        GetInsertID getInsertID = new GetInsertID();
        String newTimeID;
        // The same GetInsertID instance is read again for insertNum further down, so getInsertId
        // must run first for a new card.
        if (editStringId.equals("")) {
            newTimeID = getInsertID.getInsertId(mDb);
        } else {
            newTimeID = editStringId;
        }
        // Every file for the card goes into this directory, e.g. id "A1" gives
        // <sdcard>/files/businesscard/A1. Columns store only the file names, not full paths.
        File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + newTimeID);

        if (!file_path.exists())
            file_path.mkdirs();

        ContentValues data = new ContentValues();
        data.put("card_id", newTimeID);
        // Index 0 holds the map of bitmaps, and 1 to 14 hold text views; in this layout index 12
        // is the back phone and 13 the back fax.
        ArrayList<Object> model01;
        if (editStringId.equals("")) {
            model01 = ((AddDataTab01Model) mdataTab01Model).getSaveData();
        } else {
            model01 = ((EditDataTab01Model) mdataTab01Model).getSaveData();
        }
        data.put("card_pname", ((TextView) model01.get(1)).getText().toString());
        data.put("card_cname", ((TextView) model01.get(2)).getText().toString());
        data.put("card_email", ((TextView) model01.get(3)).getText().toString());
        data.put("card_tel", ((TextView) model01.get(4)).getText().toString());
        data.put("card_phone", ((TextView) model01.get(5)).getText().toString());
        data.put("card_fax", ((TextView) model01.get(6)).getText().toString());
        data.put("card_link", ((TextView) model01.get(7)).getText().toString());
        data.put("card_back_pname", ((TextView) model01.get(8)).getText().toString());
        data.put("card_back_cname", ((TextView) model01.get(9)).getText().toString());
        data.put("card_back_email", ((TextView) model01.get(10)).getText().toString());
        data.put("card_back_tel", ((TextView) model01.get(11)).getText().toString());
        data.put("card_back_fax", ((TextView) model01.get(13)).getText().toString());
        data.put("card_back_phone", ((TextView) model01.get(12)).getText().toString());
        data.put("card_back_link", ((TextView) model01.get(14)).getText().toString());

        /*BitmapModel*/
        Map<String, Bitmap> mBitmap = (Map<String, Bitmap>) model01.get(0);
        if (mBitmap.get("card_pic") != null) {
            File picFile_path = new File(file_path, newTimeID + "_SCANPIC.png");

            // An old image is removed first so an edit replaces it. The column names the file only
            // when it was written. Without a bitmap the column is set to "" and nothing on disk is
            // touched.
            if (picFile_path.exists())
                picFile_path.delete();

            // A failed open is only printed; the exists check after the write then decides whether
            // the column names the file.
            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(picFile_path);
                mBitmap.get("card_pic").compress(Bitmap.CompressFormat.PNG, 100, fout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // For id "A1" the column becomes "A1_SCANPIC.png" when the file is on disk, otherwise
            // "".
            data.put("card_scanpic", picFile_path.exists() ? newTimeID + "_SCANPIC.png" : "");
        } else {
            data.put("card_scanpic", "");
        }

        // Same steps as the front image, with the back bitmap and the "_BACK_SCANPIC.png" suffix.
        if (mBitmap.get("card_pic_back") != null) {
            File picFile_path = new File(file_path, newTimeID + "_BACK_SCANPIC.png");

            if (picFile_path.exists())
                picFile_path.delete();

            FileOutputStream fout = null;
            try {
                fout = new FileOutputStream(picFile_path);
                mBitmap.get("card_pic_back").compress(Bitmap.CompressFormat.PNG, 100, fout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            data.put("card_back_scanpic", picFile_path.exists() ? newTimeID + "_BACK_SCANPIC.png" : "");
        } else {
            data.put("card_back_scanpic", "");
        }

        // Index 0 is the name, 1 the group title, 2 to 5 and 15 checkboxes, 6 to 14 the memo,
        // location, other fields and area, and 16 the text for the "90" option.
        ArrayList<Object> model02;
        if (editStringId.equals("")) {
            model02 = ((AddDataTab02Model) mdataTab02Model).getSaveData();
        } else {
            model02 = ((EditDataTab02Model) mdataTab02Model).getSaveData();
        }
        data.put("card_name", ((EditText) model02.get(0)).getText().toString());
        // The visible group title is turned into its id by a table lookup.
        String g_id = GroupsDataTable.loadGroupIdByIndex(mDb, ((TextView) model02.get(1)).getText().toString());
        data.put("groups_id", g_id);
        // Each checked box adds its code in the fixed order 01, 02, 03, 04, 90; e.g. boxes 2 and 5
        // give ",01,90", and dropping the leading comma stores "01,90".
        StringBuffer card_attribute = new StringBuffer();
        if (((CheckBox) model02.get(2)).isChecked()) {
            card_attribute.append(",01");
        }
        if (((CheckBox) model02.get(3)).isChecked()) {
            card_attribute.append(",02");
        }
        if (((CheckBox) model02.get(4)).isChecked()) {
            card_attribute.append(",03");
        }
        if (((CheckBox) model02.get(15)).isChecked()) {
            card_attribute.append(",04");
        }
        if (((CheckBox) model02.get(5)).isChecked()) {
            card_attribute.append(",90");
        }
        // With nothing checked the buffer stays empty and "" is stored.
        if (card_attribute.length() == 0)
            card_attribute.append("");
        else {
            if (String.valueOf(card_attribute.toString().charAt(0)).equals(",")) {
                card_attribute.delete(0, 1);
            }
        }
        data.put("card_attribute", card_attribute.toString());
        data.put("card_memo", ((EditText) model02.get(6)).getText().toString());
        // Stored through String.valueOf, so a null value becomes the text "null".
        data.put("card_latitude", String.valueOf(model02.get(7)));
        data.put("card_longitude", String.valueOf(model02.get(8)));
        data.put("card_location", ((TextView) model02.get(9)).getText().toString());
        data.put("card_industry", ((TextView) model02.get(10)).getText().toString());
        data.put("card_date", ((TextView) model02.get(11)).getText().toString());
        data.put("card_degree", ((TextView) model02.get(12)).getText().toString());
        data.put("card_area", ((CustomAutoCompleteView) model02.get(13)).getText().toString());
        String c_id;
        // An empty area skips the lookup and stores an empty country code.
        if (((CustomAutoCompleteView) model02.get(13)).getText().toString().equals("")) {
            c_id = "";
            data.put("country_code", c_id);
        } else {
            c_id = CountryCodeDataTable.getCountryCodeByName(mDb, ((CustomAutoCompleteView) model02.get(13)).getText().toString());
            data.put("country_code", c_id);
        }
        // The province is looked up from its text even when that text is empty.
        String p_id = ProvinceCodeDataTable.getProvinceCodeByName(mDb, ((EditText) model02.get(14)).getText().toString());
        data.put("pro_code", p_id);
        data.put("fkind_id", "");
        data.put("card_pkind", "");
        // The other-attribute text is kept only while the "90" box is checked.
        data.put("card_attribute_other", (((CheckBox) model02.get(5)).isChecked())
                ? ((EditText) model02.get(16)).getText().toString()
                : "");


        // Indexes 0 to 2 hold recording paths or null, 3 to 5 their names, and 6 the list of
        // picture groups.
        ArrayList<Object> model03;
        if (editStringId.equals("")) {
            model03 = ((AddDataTab03Model) mdataTab03Model).getSaveData();
        } else {
            model03 = ((EditDataTab03Model) mdataTab03Model).getSaveData();
        }

        /**
         * 圖片
         */
        List<DataFunctionModel.DataGroup> groups = (List<DataFunctionModel.DataGroup>) model03.get(6);
        // Five fixed photo slots: slot i fills column card_pic0(i+1) from the file
        // "<id>_PIC_0(i+1).png", so i=2 gives card_pic03 and "A1_PIC_03.png". Groups past the
        // fifth are ignored, and slots without a group or bitmap get "".
        for (int i = 0; i < 5; i++) {
            String strCol = "";
            switch (i) {
                case 0:
                    strCol = "card_pic01";
                    break;
                case 1:
                    strCol = "card_pic02";
                    break;
                case 2:
                    strCol = "card_pic03";
                    break;
                case 3:
                    strCol = "card_pic04";
                    break;
                case 4:
                    strCol = "card_pic05";
                    break;
                default:
                    break;
            }

            // Photo bitmaps are found in the same map as the card images, keyed by the group's
            // title.
            if (i < groups.size() && mBitmap.get(groups.get(i).title) != null) {
                File picFile_path = new File(file_path, newTimeID + "_PIC_0" + (i + 1) + ".png");

                if (picFile_path.exists())
                    picFile_path.delete();
                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(picFile_path);
                    mBitmap.get(groups.get(i).title).
                            compress(Bitmap.CompressFormat.PNG, 100, fout);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                data.put(strCol, picFile_path.exists() ? newTimeID + "_PIC_0" + (i + 1) + ".png" : "");
            } else {
                data.put(strCol, "");
            }
        }

        /**
         * 語音
         */
        if (model03.get(0) != null) {
            File file01 = new File(model03.get(0).toString());
            File newfile01 = new File(file_path, newTimeID + "_voice_01.mp4");

            // The slot's recording is moved onto the card's file of that name, replacing an earlier
            // one. A source the move leaves behind is kept: it may be the only copy.
            file01.renameTo(newfile01);

            // The column names the recording only when the target file exists after the move.
            data.put("card_voice01", newfile01.exists() ? newTimeID + "_voice_01.mp4" : "");
        } else {
            data.put("card_voice01", "");
        }
        if (model03.get(1) != null) {
            File file02 = new File(model03.get(1).toString());
            File newfile02 = new File(file_path, newTimeID + "_voice_02.mp4");

            file02.renameTo(newfile02);

            data.put("card_voice02", newfile02.exists() ? newTimeID + "_voice_02.mp4" : "");
        } else {
            data.put("card_voice02", "");
        }
        if (model03.get(2) != null) {
            File file03 = new File(model03.get(2).toString());
            File newfile03 = new File(file_path, newTimeID + "_voice_03.mp4");

            file03.renameTo(newfile03);

            data.put("card_voice03", newfile03.exists() ? newTimeID + "_voice_03.mp4" : "");
        } else {
            data.put("card_voice03", "");
        }
        // The three recording names are read with toString, so these entries must not be null.
        data.put("card_voice01_name", model03.get(3).toString());
        data.put("card_voice02_name", model03.get(4).toString());
        data.put("card_voice03_name", model03.get(5).toString());
        /*get insert_int*/
        int mInsertNum;
        // A new card takes the counter GetInsertID produced with its id. An edit takes it from the
        // activity, so mContext must then be an EditDataActivity.
        if (editStringId.equals("")) {
            mInsertNum = getInsertID.insertNum;
        } else {
            mInsertNum = ((EditDataActivity) mContext).editIntId;
        }

        data.put("insert_in", mInsertNum);
        data.put("usr_id", Config.getInstance(mContext).getUserId());
        // Local time in 24-hour form, e.g. "yyyy-MM-dd HH:mm:ss" with two-digit fields.
        data.put("card_updtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        // New rows start as not uploaded ("0").
        if (editStringId.equals("")) {
            data.put("card_upload", "0");
            mDb.insert("card", null, data);
        } else {
            // a card that was already uploaded is marked as modified
            if (CardDataTable.loadAllBusinessCardDataByID(mDb, editStringId).getUpload().equals("1"))
                data.put("card_upload", "2");

            // When the card was not uploaded, card_upload is left out of the values, so the update
            // keeps its stored state.
            mDb.update("card", data,
                    "card_id=?", new String[]{newTimeID});
        }
        // The shared static bitmap map is emptied only after all images were read from it, so the
        // next screen starts without leftover pictures.
        DataFunctionModel.mBitmapMap.clear();

        // Sent from the worker thread; the handler runs it on its own looper thread, where closing
        // the dialog and the activity is allowed.
        message = new Message();
        message.what = SAVE_DATA_FINISH;
        SaveHandler.sendMessage(message);

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * SaveDataModel must be created on a thread with a looper, normally the main one.
     */
    public Handler SaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_SAVE_DATA:
                    // The dialog is shown before the thread starts and is closed only by
                    // SAVE_DATA_FINISH.
                    mProgressModel.showProgress(mContext, "存檔中....");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveNewData();
                        }
                    }).start();

                    break;

                case SAVE_DATA_FINISH:
                    // mContext must be a BaseActivity; finishing it leaves the screen once the row
                    // is stored.
                    mProgressModel.dismissProgress();

                    ((BaseActivity) mContext).finish();

                    break;
            }
        }
    };
}
