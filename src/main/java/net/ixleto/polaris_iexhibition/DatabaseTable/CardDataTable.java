/*
 * Holds one business card as a Serializable bean whose fields mirror the columns of the SQLite
 * table card, and gives static helpers that read cards from that table and write them back.
 * Editing goes through one shared instance from getInstance. mloadCardDataByCardId fills it column
 * by column through getColumn, decodes the card's image files into the static mBitmapMap under the
 * PHOTO_ keys, and records voice file paths in mRecPathMap under the REC_ keys. mSaveData reads
 * that same shared instance and both maps, has getPIC write each mapped bitmap as a PNG into the
 * card's folder, and then inserts or updates the row according to AddOrEdit. The remaining
 * loaders, apart from mloadCountry which fills the static countryArray, build lists, vectors, maps
 * or a fresh object from query results and leave the shared instance's fields alone.
 */
package net.ixleto.polaris_iexhibition.DatabaseTable;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;

/**
 * Static members such as mInstance, mDefaultCard, mBitmapMap, mRecPathMap and countryArray are not
 * part of the serialized form, because Java serialization writes only instance fields. A card
 * passed on in serialized form therefore carries its column values and flags but none of the
 * shared images or voice paths.
 */
public class CardDataTable implements Serializable  {

    /**
     * Every query, insert and update below targets this table. The search SQL also names it
     * literally as card inside its three subqueries, so changing this constant alone would leave
     * those subqueries reading the old table.
     */
    public static final String TABLE_NAME = "card" ;

    /**
     * These are the only two states of the boolean AddOrEdit. A new instance starts with AddOrEdit
     * false, so it is in add mode and mSaveData inserts until setAddOrEdit(ADD_OR_EDIT_IS_EDIT)
     * switches it to updating.
     */
    public static final boolean ADD_OR_EDIT_IS_ADD = false;
    public static final boolean ADD_OR_EDIT_IS_EDIT = true;
    /**
     * Constant false, returned unchanged by isDemoOrNot.
     */
    public static final boolean DEMO_OR_NOT = false;


    /**
     * Every per-card read below selects with card_id = ? and binds the given id as the argument,
     * and mSaveData's update uses the same test with getPkId as the argument.
     */
    public static final String PK_ID = "card_id" ;
    /**
     * The FIELD_ and FK_ constants are column names of the card table, passed to
     * Cursor.getColumnIndex and ContentValues.put. A name the table lacks gives index -1 on read,
     * and reading column -1 from the cursor throws, so each constant must match the table schema
     * exactly.
     */
    public static final String FIELD_NAME = "card_name" ;
    public static final String FIELD_AREA = "card_area" ;
    public static final String FIELD_PKIND = "card_pkind" ;
    public static final String FIELD_SIC = "card_sic" ;

    /**
     * The search SQL also joins on this name in the groups table. mSaveData writes the fixed id
     * "G0001" here when the shared instance has no groups_id.
     */
    public static final String FK_GROUPS_ID = "groups_id" ;
    public static final String FK_FKIND_ID = "fkind_id" ;
    public static final String FK_COUNTRY_CODE = "country_code" ;
    /**
     * Maps to the column pro_code. The field pro_code holds its value, and getPro_code and
     * getProvinceCode both return it.
     */
    public static final String FK_COUNTRY_PROVINCE = "pro_code" ;
    public static final String FIELD_ATTRUBUTE = "card_attribute" ;
    public static final String FIELD_CNAME = "card_cname" ;
    public static final String FIELD_MEMO = "card_memo" ;

    /**
     * Each of the five picture columns holds a file name inside the card's folder, not a full
     * path. getPIC produces names of the form <card_id>_PIC<n>.png for them, where n is PHOTO_1 to
     * PHOTO_5.
     */
    public static final String FIELD_PIC_ONE = "card_pic01";
    public static final String FIELD_PIC_TWO = "card_pic02";
    public static final String FIELD_PIC_THREE = "card_pic03";
    public static final String FIELD_PIC_FOUR = "card_pic04";
    public static final String FIELD_PIC_FIVE = "card_pic05";

    /**
     * The voice columns also hold bare file names. mSaveData strips the folder from the paths kept
     * in mRecPathMap, and mloadCardDataByCardId joins the folder back on when it rebuilds that
     * map.
     */
    public static final String FIELD_VOICE_ONE = "card_voice01";
    public static final String FIELD_VOICE_TWO = "card_voice02";
    public static final String FIELD_VOICE_THREE = "card_voice03";

    /**
     * loadAllBusinessCardDataShowByGroupsAndUserID sorts its rows by this column, and
     * loadTab02DataByCardId returns it at index 11. mSaveData never puts it, so a row it inserts
     * takes the table's default here.
     */
    public static final String FIELD_INSERT_ID = "insert_in" ;
    public static final String FIELD_USER_ID = "usr_id" ;
    public static final String FIELD_UPDATE = "card_updtime" ;
    public static final String FIELD_UPLOAD = "card_upload" ;
    public static final String FIELD_PNAME = "card_pname" ;
    public static final String FIELD_EMAIL = "card_email" ;
    public static final String FIELD_TEL = "card_tel" ;
    public static final String FIELD_FAX = "card_fax" ;
    public static final String FIELD_PHONE = "card_phone" ;
    public static final String FIELD_LOCATION = "card_location" ;
    public static final String FIELD_LONGITUDE = "card_longitude" ;
    public static final String FIELD_LATITUDE = "card_latitude" ;
    /**
     * The front scan and the back scan (card_back_scanpic below) use the keys PHOTO_FRONT and
     * PHOTO_BACK in mBitmapMap. In the group list the front scan is tried before the back scan and
     * the five pictures.
     */
    public static final String FIELD_SCANPIC = "card_scanpic" ;

    public static final String FIELD_BACK_CNAME = "card_back_cname" ;
    public static final String FIELD_BACK_PNAME = "card_back_pname" ;
    public static final String FIELD_BACK_SCANPIC = "card_back_scanpic" ;
    public static final String FIELD_LINK = "card_link" ;
    public static final String FIELD_DATE = "card_date" ;
    public static final String FIELD_INDUSTRY = "card_industry" ;
    public static final String FIELD_DEGREE = "card_degree" ;
    public static final String FIELD_USER_NAME = "usr_name" ;

    public static final String FIELD_ATTRUBUTE_OTHER = "card_attribute_other" ;
    public static final String FIELD_BACK_EMAIL = "card_back_email" ;
    public static final String FIELD_BACK_TEL = "card_back_tel" ;
    public static final String FIELD_BACK_FAX = "card_back_fax" ;
    public static final String FIELD_BACK_PHONE = "card_back_phone" ;
    public static final String FIELD_BACK_LINK = "card_back_link" ;

    /**
     * Voice names are read by loadAllBusinessCardDataByID and loadTab03DataByCardId.
     * mloadCardDataByCardId and mSaveData do not touch them, so an update through mSaveData leaves
     * them as stored.
     */
    public static final String FIELD_VOICE_ONE_NAME = "card_voice01_name" ;
    public static final String FIELD_VOICE_TWO_NAME = "card_voice02_name" ;
    public static final String FIELD_VOICE_THREE_NAME = "card_voice03_name" ;

    /**
     * The numbered sets 2 and 3 repeat the front and back contact columns. mloadCardDataByCardId
     * and mSaveData carry them, but the long constructor does not, so cards built by
     * loadAllBusinessCardDataByID have every numbered field null.
     */
    public static final String FIELD_CNAME2 = "card_cname2" ;
    public static final String FIELD_LINK2 = "card_link2" ;
    public static final String FIELD_EMAIL2 = "card_email2" ;
    public static final String FIELD_TEL2 = "card_tel2" ;
    public static final String FIELD_FAX2 = "card_fax2" ;
    public static final String FIELD_PHONE2 = "card_phone2" ;

    public static final String FIELD_BACK_CNAME2 = "card_back_cname2" ;
    public static final String FIELD_BACK_LINK2 = "card_back_link2" ;
    public static final String FIELD_BACK_EMAIL2 = "card_back_email2" ;
    public static final String FIELD_BACK_PHONE2 = "card_back_phone2" ;
    public static final String FIELD_BACK_TEL2 = "card_back_tel2" ;
    public static final String FIELD_BACK_FAX2 = "card_back_fax2" ;

    public static final String FIELD_CNAME3 = "card_cname3" ;
    public static final String FIELD_LINK3 = "card_link3" ;
    public static final String FIELD_EMAIL3 = "card_email3" ;
    public static final String FIELD_TEL3 = "card_tel3" ;
    public static final String FIELD_FAX3 = "card_fax3" ;
    public static final String FIELD_PHONE3 = "card_phone3" ;

    public static final String FIELD_BACK_CNAME3 = "card_back_cname3" ;
    public static final String FIELD_BACK_LINK3 = "card_back_link3" ;
    public static final String FIELD_BACK_EMAIL3 = "card_back_email3" ;
    public static final String FIELD_BACK_PHONE3 = "card_back_phone3" ;
    public static final String FIELD_BACK_TEL3 = "card_back_tel3" ;
    public static final String FIELD_BACK_FAX3 = "card_back_fax3" ;

    /**
     * Column names in the groups and fkind tables. The search SQL uses FK_GROUPS_NAME_TW and
     * FK_FKIND_NAME_TW in its subqueries. The matching fields of this class are filled only
     * through the constructor or the setters, and loadAllBusinessCardDataByID passes "" for all
     * six.
     */
    public static final String FK_GROUPS_NAME_CN = "groups_name_cn";
    public static final String FK_GROUPS_NAME_EN = "groups_name_en";
    public static final String FK_GROUPS_NAME_TW = "groups_name_tw";
    public static final String FK_FKIND_NAME_EN = "fkind_name_en";
    public static final String FK_FKIND_NAME_TW = "fkind_name_tw";
    public static final String FK_FKIND_NAME_CN = "fkind_name_cn";


    /**
     * The card being edited. The mload loaders write into it, and mSaveData and getPIC read from
     * it, always through getInstance, which creates it on first use.
     */
    private static CardDataTable mInstance;
    /**
     * Kept apart from mInstance; nothing in the loaders or mSaveData reads it.
     */
    private static CardDataTable mDefaultCard;

    /**
     * Stored and returned as given; no other method of this class reads tempUri.
     */
    public Uri getTempUri() {
        return tempUri;
    }

    public void setTempUri(Uri tempUri) {
        this.tempUri = tempUri;
    }

    private Uri tempUri;






    public int getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(int heightPixels) {
        this.heightPixels = heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public void setWidthPixels(int widthPixels) {
        this.widthPixels = widthPixels;
    }


    /**
     * Pixel sizes stored as given. No method of this class reads them, and being int fields they
     * start at 0.
     */
    private int heightPixels ;
    private int widthPixels ;


    public String getCard_link3() {
        return card_link3;
    }

    public void setCard_link3(String card_link3) {
        this.card_link3 = card_link3;
    }

    /**
     * 名片人數最多只能建立十張
     */
    public static final int LIMIT_QTY = 10;

    /**
     * 大頭貼的狀態
     */
    protected static final int PHOTO_1 = 1;
    /**
     * PHOTO_1 to PHOTO_5 (1 to 5) key the five picture bitmaps in mBitmapMap, and getPIC puts the
     * number into the file name, so PHOTO_3 on card "C7" is saved as C7_PIC3.png.
     */
    protected static final int PHOTO_2 = 2;
    protected static final int PHOTO_3 = 3;
    protected static final int PHOTO_4 = 4;
    protected static final int PHOTO_5 = 5;

    /**
     * 錄音的狀態
     */
    protected static final int REC_1 = 6;
    /**
     * REC_1 to REC_3 (6 to 8) key mRecPathMap only. mloadCardDataByCardId fills them from
     * card_voice01 to card_voice03, and mSaveData reads the same keys back when it saves the voice
     * columns.
     */
    protected static final int REC_2 = 7;
    protected static final int REC_3 = 8;


    /**
     * The scans use 11 and 12, which are apart from the picture and voice numbers. For card "C7"
     * the back scan file is C7_PIC12.png.
     */
    protected static final int PHOTO_FRONT = 11;
    protected static final int PHOTO_BACK = 12;


    public String getCard_back_cname2() {
        return card_back_cname2;
    }

    public void setCard_back_cname2(String card_back_cname2) {
        this.card_back_cname2 = card_back_cname2;
    }

    /**
     * Starts at 10000 slots, and mloadCountry trims it to the names it loaded, so a later load
     * throws ArrayIndexOutOfBoundsException past that many rows, as it does past 10000 or the
     * length of an array installed by setCountryArray.
     */
    private static String[] countryArray = new String[10000];

    /**
     * Returns the static array itself, not a copy, so a caller's writes into it are seen by every
     * other caller until the next mloadCountry overwrites them.
     */
    public static String[] getCountryArray() {
        return countryArray;
    }

    public static void setCountryArray(String[] countryArray) {
        CardDataTable.countryArray = countryArray;
    }

    public String getCard_back_cname3() {
        return card_back_cname3;
    }

    public void setCard_back_cname3(String card_back_cname3) {
        this.card_back_cname3 = card_back_cname3;
    }

    public String getCard_back_email2() {
        return card_back_email2;
    }

    public void setCard_back_email2(String card_back_email2) {
        this.card_back_email2 = card_back_email2;
    }

    public String getCard_back_email3() {
        return card_back_email3;
    }

    public void setCard_back_email3(String card_back_email3) {
        this.card_back_email3 = card_back_email3;
    }

    public String getCard_back_fax2() {
        return card_back_fax2;
    }

    public void setCard_back_fax2(String card_back_fax2) {
        this.card_back_fax2 = card_back_fax2;
    }

    public String getCard_back_fax3() {
        return card_back_fax3;
    }

    public void setCard_back_fax3(String card_back_fax3) {
        this.card_back_fax3 = card_back_fax3;
    }

    public String getCard_back_link2() {
        return card_back_link2;
    }

    public void setCard_back_link2(String card_back_link2) {
        this.card_back_link2 = card_back_link2;
    }

    public String getCard_back_link3() {
        return card_back_link3;
    }

    public void setCard_back_link3(String card_back_link3) {
        this.card_back_link3 = card_back_link3;
    }

    public String getCard_back_phone2() {
        return card_back_phone2;
    }

    public void setCard_back_phone2(String card_back_phone2) {
        this.card_back_phone2 = card_back_phone2;
    }

    public String getCard_back_phone3() {
        return card_back_phone3;
    }

    public void setCard_back_phone3(String card_back_phone3) {
        this.card_back_phone3 = card_back_phone3;
    }

    public String getCard_back_tel2() {
        return card_back_tel2;
    }

    public void setCard_back_tel2(String card_back_tel2) {
        this.card_back_tel2 = card_back_tel2;
    }

    public String getCard_back_tel3() {
        return card_back_tel3;
    }

    public void setCard_back_tel3(String card_back_tel3) {
        this.card_back_tel3 = card_back_tel3;
    }

    public String getCard_link2() {
        return card_link2;
    }

    public void setCard_link2(String card_link2) {
        this.card_link2 = card_link2;
    }

    public String getCard_tel3() {
        return card_tel3;
    }

    public void setCard_tel3(String card_tel3) {
        this.card_tel3 = card_tel3;
    }

    public String getCard_cname2() {
        return card_cname2;
    }

    public void setCard_cname2(String card_cname2) {
        this.card_cname2 = card_cname2;
    }

    public String getCard_cname3() {
        return card_cname3;
    }

    public void setCard_cname3(String card_cname3) {
        this.card_cname3 = card_cname3;
    }

    public String getCard_email2() {
        return card_email2;
    }

    public void setCard_email2(String card_email2) {
        this.card_email2 = card_email2;
    }

    public String getCard_email3() {
        return card_email3;
    }

    public void setCard_email3(String card_email3) {
        this.card_email3 = card_email3;
    }

    public String getCard_fax2() {
        return card_fax2;
    }

    public void setCard_fax2(String card_fax2) {
        this.card_fax2 = card_fax2;
    }

    public String getCard_fax3() {
        return card_fax3;
    }

    public void setCard_fax3(String card_fax3) {
        this.card_fax3 = card_fax3;
    }

    public String getCard_phone2() {
        return card_phone2;
    }

    public void setCard_phone2(String card_phone2) {
        this.card_phone2 = card_phone2;
    }

    public String getCard_phone3() {
        return card_phone3;
    }

    public void setCard_phone3(String card_phone3) {
        this.card_phone3 = card_phone3;
    }

    public String getCard_tel2() {
        return card_tel2;
    }

    public void setCard_tel2(String card_tel2) {
        this.card_tel2 = card_tel2;
    }

    private static List<String> dataCountry = new ArrayList<String>();

    /**
     * Leaves every String and Integer field null, numOfCard, heightPixels and widthPixels at 0,
     * and AddOrEdit false, which mSaveData treats as add mode.
     */
    public CardDataTable() {
    }

    /**
     * Unlike getInstance it never creates the instance, so it returns null until getInstance or
     * setmInstance has run.
     */
    public static CardDataTable getmInstance() {
        return mInstance;
    }

    /**
     * A separate lazily created instance, unrelated to getInstance; setmDefaultCard replaces it.
     */
    public static CardDataTable getDefaultCard() {
        if (mDefaultCard == null) {
            mDefaultCard = new CardDataTable();
        }
        return mDefaultCard;
    }

    /**
     * Passing null makes the next getDefaultCard create a fresh empty card.
     */
    public static void setmDefaultCard(CardDataTable mDefaultCard) {
        CardDataTable.mDefaultCard = mDefaultCard;
    }

    /**
     * Created on first call. setmInstance replaces this instance, and afterwards the static
     * loaders and mSaveData work on the replacement.
     */
    public static CardDataTable getInstance() {
        if (mInstance == null) {
            mInstance = new CardDataTable();
        }
        return mInstance;
    }

    /**
     * Passing null discards the shared card. The next getInstance then creates an empty one in add
     * mode, and mSaveData would save that empty card.
     */
    public static void setmInstance(CardDataTable mInstance) {
        CardDataTable.mInstance = mInstance;
    }

    /**
     * false (ADD_OR_EDIT_IS_ADD) makes mSaveData insert a new row; true (ADD_OR_EDIT_IS_EDIT)
     * makes it update the row whose card_id equals getPkId().
     */
    private boolean AddOrEdit;
    /**
     * One static map serves every instance and maps PHOTO_ keys to decoded bitmaps.
     * mloadCardDataByCardId clears and refills it, and getPIC writes each non-null entry to a file
     * during mSaveData. A key that is absent or mapped to null is saved as an empty column.
     */
    public static Map<Integer,Bitmap> mBitmapMap = new HashMap<Integer,Bitmap>();
    /**
     * Holds the PHOTO_ key last set by mloadCardDataByCardId or by the setter; as an Integer it
     * starts null, and a load with no image names leaves the previous value.
     */
    private Integer photoNumForHandler;
    /**
     * Stored and returned as given; no method of this class sets it except the setter.
     */
    private Integer RecNumForHandler;
    /**
     * Static map from REC_1 to REC_3 to full paths of voice files. Its contents, not the
     * card_voice fields, decide what mSaveData writes to the three voice columns.
     */
    public static Map<Integer,String> mRecPathMap = new HashMap<Integer,String>();

    public boolean getAddOrEdit() {
        return AddOrEdit;
    }

    public void setAddOrEdit(boolean addOrEdit) {
        AddOrEdit = addOrEdit;
    }

    /**
     * Returns the constant ADD_OR_EDIT_IS_ADD (false) and, like isAddOrEditIsEdit below, does not
     * look at any instance's AddOrEdit.
     */
    public static boolean isAddOrEditIsAdd() {
        return ADD_OR_EDIT_IS_ADD;
    }

    public static boolean isAddOrEditIsEdit() {
        return ADD_OR_EDIT_IS_EDIT;
    }

    /**
     * Returns the same field as getAddOrEdit.
     */
    public boolean isAddOrEdit() {
        return AddOrEdit;
    }

    /**
     * Returns the live static map, not a copy. mSaveData reads the REC_ slots through this
     * accessor on the shared instance.
     */
    public static Map<Integer, String> getmRecPathMap() {
        return mRecPathMap;
    }

    /**
     * The map must not be null when mSaveData or mloadCardDataByCardId runs, since both call
     * methods on it.
     */
    public static void setmRecPathMap(Map<Integer, String> mRecPathMap) {
        CardDataTable.mRecPathMap = mRecPathMap;
    }

    public Integer getPhotoNumForHandler() {
        return photoNumForHandler;
    }

    public void setPhotoNumForHandler(Integer photoNumForHandler) {
        this.photoNumForHandler = photoNumForHandler;
    }

    public Integer getRecNumForHandler() {
        return RecNumForHandler;
    }

    public void setRecNumForHandler(Integer recNumForHandler) {
        RecNumForHandler = recNumForHandler;
    }

    public static boolean isDemoOrNot() {
        return DEMO_OR_NOT;
    }

    public static Map<Integer,Bitmap> getmBitmapMap() {
        return mBitmapMap;
    }

    /**
     * The map must not be null when getPIC or mloadCardDataByCardId runs, since getPIC calls get
     * and the loader calls clear on it.
     */
    public static void setmBitmapMap(Map<Integer,Bitmap> mBitmapMap) {
        CardDataTable.mBitmapMap = mBitmapMap;
    }

    public static int getLimitQty() {
        return LIMIT_QTY;
    }

    /**
     * 建立連絡人聯絡詳細名片聯絡詳表格
     */


    private String card_id;

    private String groups_id;
    private String groups_name_en;
    private String groups_name_tw;
    private String groups_name_cn;
    /**
     * Not a column of the card table. mloadCardDataByCardId sets it to "", and mSaveData does not
     * write it.
     */
    private String groups_name;
    private String fkind_id;
    private String fkind_name_en;
    private String fkind_name_tw;
    private String fkind_name_cn;
    private String country_code;
    private String pro_code;
    private String card_attribute;
    private String card_area;
    private String card_name;
    private String card_cname;
    private String card_memo;
    private String card_pic01;
    private String card_pic02;
    private String card_pic03;
    private String card_pic04;
    private String card_pic05;
    private String card_voice01;
    private String card_voice02;
    private String card_voice03;
    private String insert_in;
    private String usr_id;
    private String card_updtime;
    private String card_upload;
    private String card_pname;
    private String card_email;
    private String card_tel;
    private String card_fax;
    private String card_phone;
    private String card_location;
    private String card_longitude;
    private String card_latitude;
    private String card_scanpic;
    private String card_back_cname;
    private String card_back_pname;
    private String card_back_scanpic;
    private String card_link;
    private String card_date;
    private String card_industry;
    private String card_degree;
    private String usr_name;

    private String card_attribute_other;
    private String card_back_email;
    private String card_back_tel;
    private String card_back_fax;
    private String card_back_phone;
    private String card_back_link;

    private String card_voice01_name;
    private String card_voice02_name;
    private String card_voice03_name;

    private String card_cname2;
    private String card_link2;
    private String card_email2;
    private String card_tel2;
    private String card_fax2;
    private String card_phone2;

    private String card_back_cname2;
    private String card_back_link2;
    private String card_back_email2;
    private String card_back_phone2;
    private String card_back_tel2;
    private String card_back_fax2;

    private String card_cname3;
    private String card_link3;
    private String card_email3;
    private String card_tel3;
    private String card_fax3;
    private String card_phone3;

    private String card_back_cname3;
    private String card_back_link3;
    private String card_back_email3;
    private String card_back_phone3;
    private String card_back_tel3;
    private String card_back_fax3;

    /**
     * No loader and not mSaveData uses card_address, so it holds only what setCard_address stored.
     */
    private String card_address;
    private String card_pkind;
    private String card_sic;

    /**
     * Stored and returned as given; no method of this class computes it.
     */
    private int numOfCard;


    public String getCard_address() {
        return card_address;
    }

    public void setCard_address(String card_address) {
        this.card_address = card_address;
    }



    /**
     * Arguments map by position, not by name, to 53 fields. fkind_id, card_sic, card_pkind,
     * card_address, groups_name and the numbered 2 and 3 sets are not among them and stay null.
     * Longitude comes before latitude here. loadAllBusinessCardDataByID passes its cursor values
     * in this same order, so adding or moving a parameter means changing that call too.
     */
    public CardDataTable(String card_ID,String groups_ID,String groups_name_en,String groups_name_tw,
                         String groups_name_cn,String fkind_name_en,String fkind_name_tw,String fkind_name_cn,
                         String country_CODE,String pro_CODE,String attribute, String area, String name,
                         String cname,String memo,
                         String pic01,String pic02,String pic03,String pic04,String pic05,
                         String voice01, String voice02, String voice03,
                         String inser_in, String USR_ID,String updtime,String upload,
                         String pname,String email,String tel,String fax,
                         String phone,String location,String longitude,String latitude,String scanpic,
                         String back_cname, String back_pname, String back_scanpic,String link, String date,
                         String industry, String degree, String usr_Name,String attribute_OTHER,
                         String back_EMAIL,String back_TEL,String back_FAX,
                         String back_PHONE,String back_LINK,String voice01_NAME , String voice02_NAME, String voice03_NAME
    )
    {
        this.card_id = card_ID;

        this.groups_id = groups_ID;
        this.groups_name_en = groups_name_en;
        this.groups_name_tw = groups_name_tw;
        this.groups_name_cn = groups_name_cn;

        this.fkind_name_en = fkind_name_en;
        this.fkind_name_tw = fkind_name_tw;
        this.fkind_name_cn = fkind_name_cn;
        this.country_code = country_CODE;
        this.pro_code = pro_CODE;
        this.card_attribute = attribute;
        this.card_area = area;
        this.card_name = name;
        this.card_cname = cname;
        this.card_memo = memo;
        this.card_pic01 = pic01;
        this.card_pic02 = pic02;
        this.card_pic03 = pic03;
        this.card_pic04 = pic04;
        this.card_pic05 = pic05;
        this.card_voice01 = voice01;
        this.card_voice02 = voice02;
        this.card_voice03 = voice03;
        this.insert_in = inser_in;
        this.usr_id = USR_ID;
        this.card_updtime = updtime;
        this.card_upload = upload;
        this.card_pname = pname;
        this.card_email = email;
        this.card_tel = tel;
        this.card_fax = fax;
        this.card_phone = phone;
        this.card_location = location;
        this.card_longitude = longitude;
        this.card_latitude = latitude;
        this.card_scanpic = scanpic;
        this.card_back_cname = back_cname;
        this.card_back_pname = back_pname;
        this.card_back_scanpic = back_scanpic;
        this.card_link = link;
        this.card_date =  date;
        this.card_industry = industry;
        this.card_degree = degree;
        this.usr_name = usr_Name;

        this.card_attribute_other = attribute_OTHER;
        this.card_back_email = back_EMAIL;
        this.card_back_tel = back_TEL;
        this.card_back_fax = back_FAX;
        this.card_back_phone = back_PHONE;
        this.card_back_link = back_LINK;

        this.card_voice01_name = voice01_NAME;
        this.card_voice02_name = voice02_NAME;
        this.card_voice03_name = voice03_NAME;



    }

    /**
     * These static getters return column names. The instance getters named getField further down
     * (getFieldPicOne, getFieldEmail and the like) return this card's values instead.
     */
    public static String getTableName() {
        return TABLE_NAME;
    }

    public static String getFkGroupsId() {
        return FK_GROUPS_ID;
    }

    public static String getFkGroupsNameEn() {
        return FK_GROUPS_NAME_EN;
    }

    public static String getFkGroupsNameTw() {
        return FK_GROUPS_NAME_TW;
    }

    public static String getFkGroupsNameCn() {
        return FK_GROUPS_NAME_CN;
    }

    public static String getFkFkindId() {
        return FK_FKIND_ID;
    }

    public static String getFkCountryCode() {
        return FK_COUNTRY_CODE;
    }

    public static String getFkCountryProvince() {
        return FK_COUNTRY_PROVINCE;
    }

    public static String getFieldAttrubute() {
        return FIELD_ATTRUBUTE;
    }

    public static String getFieldArea() {
        return FIELD_AREA;
    }

    public static String getFieldName() {
        return FIELD_NAME;
    }

    public static String getFieldCname() {
        return FIELD_CNAME;
    }

    public static String getFieldMemo() {
        return FIELD_MEMO;
    }

    public static String getFieldInsertId() {
        return FIELD_INSERT_ID;
    }

    public static String getFieldUserId() {
        return FIELD_USER_ID;
    }

    public static String getFieldUserName() {
        return FIELD_USER_NAME;
    }

    public static String getFieldUpdate() {
        return FIELD_UPDATE;
    }

    public static String getFieldUpload() {
        return FIELD_UPLOAD;
    }

    public static String getFieldPname() {
        return FIELD_PNAME;
    }

    public static String getFieldSic() {
        return FIELD_SIC;
    }

    public static String getFieldPkind() {
        return FIELD_PKIND;
    }

    public String getCard_pkind() {
        return card_pkind;
    }

    public String getCard_sic() {
        return card_sic;
    }

    public String getCard_area() {
        return card_area;
    }

    public String getCard_attribute() {
        return card_attribute;
    }

    public String getCard_attribute_other() {
        return card_attribute_other;
    }

    public String getCard_back_cname() {
        return card_back_cname;
    }

    public String getCard_back_email() {
        return card_back_email;
    }

    public String getCard_back_fax() {
        return card_back_fax;
    }

    public String getCard_back_link() {
        return card_back_link;
    }

    public String getCard_back_phone() {
        return card_back_phone;
    }

    public String getCard_back_pname() {
        return card_back_pname;
    }

    public String getCard_back_scanpic() {
        return card_back_scanpic;
    }

    public String getCard_back_tel() {
        return card_back_tel;
    }

    public String getCard_cname() {
        return card_cname;
    }

    public String getCard_date() {
        return card_date;
    }

    public String getCard_email() {
        return card_email;
    }

    public String getCard_fax() {
        return card_fax;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCard_industry() {
        return card_industry;
    }

    public String getCard_latitude() {
        return card_latitude;
    }

    public String getCard_link() {
        return card_link;
    }

    public String getCard_location() {
        return card_location;
    }

    public String getCard_longitude() {
        return card_longitude;
    }

    public String getCard_memo() {
        return card_memo;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_phone() {
        return card_phone;
    }

    public String getCard_pic01() {
        return card_pic01;
    }

    public String getCard_pic02() {
        return card_pic02;
    }

    public String getCard_pic03() {
        return card_pic03;
    }

    public String getCard_pic04() {
        return card_pic04;
    }

    public String getCard_pic05() {
        return card_pic05;
    }

    public String getCard_pname() {
        return card_pname;
    }

    public String getCard_scanpic() {
        return card_scanpic;
    }

    public String getCard_tel() {
        return card_tel;
    }

    public String getCard_updtime() {
        return card_updtime;
    }

    public String getCard_upload() {
        return card_upload;
    }

    public String getCard_voice01() {
        return card_voice01;
    }

    public String getCard_voice01_name() {
        return card_voice01_name;
    }

    public String getCard_voice02() {
        return card_voice02;
    }

    public String getCard_voice02_name() {
        return card_voice02_name;
    }

    public String getCard_voice03() {
        return card_voice03;
    }

    public String getCard_voice03_name() {
        return card_voice03_name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getFkind_id() {
        return fkind_id;
    }

    public String getFkind_name_cn() {
        return fkind_name_cn;
    }

    public String getFkind_name_en() {
        return fkind_name_en;
    }

    public String getFkind_name_tw() {
        return fkind_name_tw;
    }

    public String getGroups_id() {
        return groups_id;
    }

    public String getGroups_name() {
        return groups_name;
    }

    /**
     * setGroups_name and setGroupsName write the same field.
     */
    public void setGroups_name(String groups_name) {
        this.groups_name = groups_name;
    }

    public String getInsert_in() {
        return insert_in;
    }

    public String getPro_code() {
        return pro_code;
    }

    public String getUsr_id() {
        return usr_id;
    }

    public String getUsr_name() {
        return usr_name;
    }


    /**
     * Alias of getCard_id. mSaveData binds this value as the update's where argument, so in edit
     * mode it must hold the id of an existing row for the update to change anything.
     */
    public String getPkId(){
        return card_id;
    }
    /**
     * getCardName and getArea are the getters mSaveData uses for the name and area columns; they
     * read the same fields as getCard_name and getCard_area.
     */
    public String getCardName(){
        return card_name;
    }
    public String getGroupsName(){
        return groups_name;
    }
    public String getCardCname(){
        return card_cname;
    }
    public String getArea(){
        return card_area;
    }
    public String getGroupsId(){
        return groups_id;
    }
    public String getFkindId(){
        return fkind_id;
    }
    public String getGroups_name_en(){
        return groups_name_en;
    }
    public String getGroups_name_tw(){
        return groups_name_tw;
    }
    public String getGroups_name_cn(){
        return groups_name_cn;
    }
    public String getFkFkindNameEn(){
        return fkind_name_en;
    }
    public String getFkFkindNameTw(){
        return fkind_name_tw;
    }
    public String getFkFkindNameCn(){
        return fkind_name_cn;
    }
    public String getSic(){
        return card_sic;
    }
    public String getCountryCode(){
        return country_code;
    }
    public String getPkind(){
        return card_pkind;
    }
    public String getAttribute(){
        return card_attribute;
    }
    public String getMemo(){
        return card_memo;
    }
    public String getInsert(){
        return insert_in;
    }
    /**
     * Despite the getField prefix, this and the following instance methods return this card's
     * stored values, here the file name of picture 1, not a column name; FIELD_PIC_ONE holds the
     * column name.
     */
    public String getFieldPicOne(){
        return card_pic01;
    }
    public String getFieldPicTwo(){
        return card_pic02;
    }
    public String getFieldPicThree(){
        return card_pic03;
    }
    public String getFieldPicFour(){
        return card_pic04;
    }
    public String getFieldPicFive(){
        return card_pic05;
    }
    public String getFieldVoiceOne(){
        return card_voice01;
    }
    public String getFieldVoiceTwo(){
        return card_voice02;
    }
    public String getFieldVoiceThree(){
        return card_voice03;
    }
    /**
     * mSaveData writes this value to usr_id. mloadCardDataByCardId does not set it, so it must
     * come from a setter or an earlier value.
     */
    public String getUserId(){
        return usr_id;
    }
    public String getUpdateTime(){
        return card_updtime;
    }
    public String getUpload(){
        return card_upload;
    }
    public String getFieldPName(){
        return card_pname;
    }
    public String getFieldEmail(){
        return card_email;
    }
    public String getFieldTel(){
        return card_tel;
    }
    public String getFieldFax(){
        return card_fax;
    }
    public String getFieldPhone(){
        return card_phone;
    }
    public String getFieldLocation(){
        return card_location;
    }
    public String getFieldLongitude(){
        return card_longitude;
    }
    public String getFieldLatitude(){
        return card_latitude;
    }
    public String getFieldScanpic(){
        return card_scanpic;
    }
    public String getFieldBackCname(){
        return card_back_cname;
    }

    public int getNumOfCard() {
        return numOfCard;
    }

    public void setNumOfCard(int numOfCard) {
        this.numOfCard = numOfCard;
    }

    public String getFieldBackPname(){
        return card_back_pname;
    }
    public String getFieldBackScanpic(){
        return card_back_scanpic;
    }
    public String getFieldLink(){
        return card_link;
    }
    public String getFieldDate(){
        return card_date;
    }
    public String getFieldIndustry(){
        return card_industry;
    }
    public String getFieldDegree(){
        return card_degree;
    }
    public String getUserName(){
        return usr_name;
    }
    public String getProvinceCode(){
        return pro_code;
    }
    public String getFieldAttrubuteOther(){
        return card_attribute_other;
    }
    public String getFieldBackEmail(){
        return card_back_email;
    }
    public String getFieldBackTel(){
        return card_back_tel;
    }
    public String getFieldBackFax(){
        return card_back_fax;
    }
    public String getFieldBackPhone(){
        return card_back_phone;
    }
    public String getFieldBackLink(){
        return card_back_link;
    }
    public String getFieldVoiceOneName(){return card_voice01_name;}
    public String getFieldVoiceTwoName(){return card_voice02_name;}
    public String getFieldVoiceThreeName(){return card_voice03_name;}



    public void setCard_voice03_name(String card_voice03_name) {
        this.card_voice03_name = card_voice03_name;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setGroups_id(String groups_id) {
        this.groups_id = groups_id;
    }

    /**
     * Writes the same field as setGroups_name.
     */
    public void setGroupsName(String groups_name) {
        this.groups_name = groups_name;
    }

    public void setFkind_id(String fkind_id) {
        this.fkind_id = fkind_id;
    }

    public void setGroups_name_en(String groups_name_en) {
        this.groups_name_en = groups_name_en;
    }

    public void setGroups_name_tw(String groups_name_tw) {
        this.groups_name_tw = groups_name_tw;
    }

    public void setGroups_name_cn(String groups_name_cn) {
        this.groups_name_cn = groups_name_cn;
    }

    public void setFkind_name_en(String fkind_name_en) {
        this.fkind_name_en = fkind_name_en;
    }

    public void setFkind_name_tw(String fkind_name_tw) {
        this.fkind_name_tw = fkind_name_tw;
    }

    public void setFkind_name_cn(String fkind_name_cn) {
        this.fkind_name_cn = fkind_name_cn;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setPro_code(String pro_code) {
        this.pro_code = pro_code;
    }

    public void setCard_attribute(String card_attribute) {
        this.card_attribute = card_attribute;
    }

    public void setCard_area(String card_area) {
        this.card_area = card_area;
    }

    public void setCard_sic(String card_sic) {
        this.card_sic = card_sic;
    }

    public void setCard_pkind(String card_pkind) {
        this.card_pkind = card_pkind;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public void setCard_cname(String card_cname) {
        this.card_cname = card_cname;
    }

    public void setCard_pname(String card_pname) {
        this.card_pname = card_pname;
    }

    public void setCard_email(String card_email) {
        this.card_email = card_email;
    }

    public void setCard_tel(String card_tel) {
        this.card_tel = card_tel;
    }

    public void setCard_fax(String card_fax) {
        this.card_fax = card_fax;
    }

    public void setCard_phone(String card_phone) {
        this.card_phone = card_phone;
    }

    public void setCard_location(String card_location) {
        this.card_location = card_location;
    }

    public void setCard_longitude(String card_longitude) {
        this.card_longitude = card_longitude;
    }

    public void setCard_latitude(String card_latitude) {
        this.card_latitude = card_latitude;
    }

    public void setCard_scanpic(String card_scanpic) {
        this.card_scanpic = card_scanpic;
    }

    public void setCard_memo(String card_memo) {
        this.card_memo = card_memo;
    }

    /**
     * mSaveData does not read card_pic01 to card_pic05 or the scan fields. It writes the names
     * getPIC returns for mBitmapMap, so a name stored here without a matching bitmap in the map is
     * saved as "".
     */
    public void setCard_pic01(String card_pic01) {
        this.card_pic01 = card_pic01;
    }

    public void setCard_pic02(String card_pic02) {
        this.card_pic02 = card_pic02;
    }

    public void setCard_pic03(String card_pic03) {
        this.card_pic03 = card_pic03;
    }

    public void setCard_pic04(String card_pic04) {
        this.card_pic04 = card_pic04;
    }

    public void setCard_pic05(String card_pic05) {
        this.card_pic05 = card_pic05;
    }

    public void setCard_voice01(String card_voice01) {
        this.card_voice01 = card_voice01;
    }

    public void setCard_voice02(String card_voice02) {
        this.card_voice02 = card_voice02;
    }

    public void setCard_voice03(String card_voice03) {
        this.card_voice03 = card_voice03;
    }

    /**
     * mSaveData does not write insert_in, so a value set here does not reach the row through it.
     */
    public void setInsert_in(String insert_in) {
        this.insert_in = insert_in;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public void setCard_updtime(String card_updtime) {
        this.card_updtime = card_updtime;
    }

    /**
     * mSaveData writes neither card_upload, card_sic nor usr_name, so values set through their
     * setters are not saved by it.
     */
    public void setCard_upload(String card_upload) {
        this.card_upload = card_upload;
    }

    public void setUsr_name(String usr_name) {
        this.usr_name = usr_name;
    }

    public void setCard_back_cname(String card_back_cname) {
        this.card_back_cname = card_back_cname;
    }

    public void setCard_back_pname(String card_back_pname) {
        this.card_back_pname = card_back_pname;
    }

    public void setCard_back_scanpic(String card_back_scanpic) {
        this.card_back_scanpic = card_back_scanpic;
    }

    public void setCard_link(String card_link) {
        this.card_link = card_link;
    }

    public void setCard_date(String card_date) {
        this.card_date = card_date;
    }

    public void setCard_industry(String card_industry) {
        this.card_industry = card_industry;
    }

    public void setCard_degree(String card_degree) {
        this.card_degree = card_degree;
    }

    public String getCard_degree() {
        return card_degree;
    }

    public void setCard_attribute_other(String card_attribute_other) {
        this.card_attribute_other = card_attribute_other;
    }

    public void setCard_back_email(String card_back_email) {
        this.card_back_email = card_back_email;
    }

    public void setCard_back_tel(String card_back_tel) {
        this.card_back_tel = card_back_tel;
    }

    public void setCard_back_fax(String card_back_fax) {
        this.card_back_fax = card_back_fax;
    }

    public void setCard_back_phone(String card_back_phone) {
        this.card_back_phone = card_back_phone;
    }

    public void setCard_back_link(String card_back_link) {
        this.card_back_link = card_back_link;
    }

    public void setCard_voice01_name(String card_voice01_name) {
        this.card_voice01_name = card_voice01_name;
    }

    public void setCard_voice02_name(String card_voice02_name) {
        this.card_voice02_name = card_voice02_name;
    }

    /**
     * 從DataBase封裝成CardDataTable物件
     *
     */
    public static CardDataTable loadAllBusinessCardDataByID(final SQLiteDatabase db, final String dataID){
        // Returns null when no row matches; if several match, the last one read wins. The group
        // names and the fkind names are passed as "", so those fields hold empty strings, not the
        // stored values.
        CardDataTable data = null;
        // Bound with ? so the id is passed as a value, and quotes inside it cannot change the SQL
        // text.
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ dataID };
        // A null projection fetches every column, so each getColumnIndex below resolves for any
        // column the table has.
        Cursor cursor = db.query(TABLE_NAME, null, where, whereValues, null, null, null);

        try {
            while(cursor.moveToNext()){
                // A column holding SQL NULL arrives as a null field, because Cursor.getString
                // returns null for it. fkind_id is not a constructor parameter, so it stays null
                // even though the row has that column.
                data = new CardDataTable(

                        cursor.getString(cursor.getColumnIndex(PK_ID)),
                        cursor.getString(cursor.getColumnIndex(FK_GROUPS_ID)),
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        cursor.getString(cursor.getColumnIndex(FK_COUNTRY_CODE)),
                        cursor.getString(cursor.getColumnIndex(FK_COUNTRY_PROVINCE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_ATTRUBUTE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_AREA)),
                        cursor.getString(cursor.getColumnIndex(FIELD_NAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_CNAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_MEMO)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_VOICE_ONE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_VOICE_TWO)),
                        cursor.getString(cursor.getColumnIndex(FIELD_VOICE_THREE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_INSERT_ID)),
                        cursor.getString(cursor.getColumnIndex(FIELD_USER_ID)),
                        cursor.getString(cursor.getColumnIndex(FIELD_UPDATE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_UPLOAD)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PNAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_EMAIL)),
                        cursor.getString(cursor.getColumnIndex(FIELD_TEL)),
                        cursor.getString(cursor.getColumnIndex(FIELD_FAX)),
                        cursor.getString(cursor.getColumnIndex(FIELD_PHONE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_LOCATION)),
                        cursor.getString(cursor.getColumnIndex(FIELD_LONGITUDE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_LATITUDE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_SCANPIC)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_CNAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_PNAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_SCANPIC)),
                        cursor.getString(cursor.getColumnIndex(FIELD_LINK)),
                        cursor.getString(cursor.getColumnIndex(FIELD_DATE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_INDUSTRY)),
                        cursor.getString(cursor.getColumnIndex(FIELD_DEGREE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME)),

                        cursor.getString(cursor.getColumnIndex(FIELD_ATTRUBUTE_OTHER)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_EMAIL)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_TEL)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_FAX)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_PHONE)),
                        cursor.getString(cursor.getColumnIndex(FIELD_BACK_LINK)),


                        cursor.getString(cursor.getColumnIndex(FIELD_VOICE_ONE_NAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_VOICE_TWO_NAME)),
                        cursor.getString(cursor.getColumnIndex(FIELD_VOICE_THREE_NAME))
                );

            }
        } finally {
            // Closing in finally means a throw from a column lookup during construction still
            // releases the cursor.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return data;
    }




    /**
     * Searches by substring over cname, name, area, pname and location and over the card's group,
     * fkind and sic names. It returns one 7-entry list per hit: card_id, the first non-empty of
     * pic01 to pic05 or the text "NULL", name and cname with "未命名" for empty values, then area,
     * update time and upload. The SQL has no ORDER BY, so rows come in the order SQLite returns
     * them.
     */
    public static Vector<List<String>> loadSearchBusinessCardByValue(final SQLiteDatabase db, final String value)
    {

        Vector<List<String>> data = new Vector<List<String>>();
        // The eight ? marks, five for columns and three for subqueries, pair one to one with the
        // eight patterns in args below. When a card has no matching groups, fkind or sic row, that
        // subquery yields NULL, which never satisfies LIKE, so only the other clauses can match
        // that card.
        String mSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_CNAME + " like ? or " +
                FIELD_NAME + " like ? or " +
                FIELD_AREA + " like ? or " +
                FIELD_PNAME + " like ? or " +
                FIELD_LOCATION + " like ? or " +
                // Each subquery looks up the name for the row being tested, by its card_id.
                "(select b1." + FK_GROUPS_NAME_TW + " from card a1, groups b1 where a1." + PK_ID + " = " + TABLE_NAME + "." + PK_ID + " and a1." + FK_GROUPS_ID + " = b1." + FK_GROUPS_ID + ") like ? or " +
                "(select b1." + FK_FKIND_NAME_TW + " from card a1, fkind b1 where a1." + PK_ID + " = " + TABLE_NAME + "." + PK_ID + " and a1." + FK_FKIND_ID + " = b1." + FK_FKIND_ID + ") like ? or " +
                "(select b1.sic_name from card a1, sic b1 where a1." + PK_ID + " = " + TABLE_NAME + "." + PK_ID + " and a1." + FIELD_SIC + " = b1.sic_code) like ?";

        // the search text is bound as a parameter for every LIKE clause
        String pattern = "%" + value + "%";
        // Example: value "ab" gives "%ab%", which matches any column containing ab. A % or _ typed
        // into value also acts as a LIKE wildcard, and SQLite's LIKE ignores case for ASCII
        // letters by default.
        String[] args = new String[]{ pattern, pattern, pattern, pattern, pattern, pattern, pattern, pattern };

        // rawQuery is used instead of query because the selection needs correlated subqueries on
        // other tables.
        Cursor cursor = db.rawQuery(mSQL,args);
        try {

            while(cursor.moveToNext()){
                List<String> rawData = new ArrayList<String>();

                rawData.add(cursor.getString(cursor.getColumnIndex(PK_ID)));

                // Picks the first non-empty picture in slot order; for example pic01 "" and pic02
                // "C7_PIC2.png" gives "C7_PIC2.png". Each picture column tested must hold a
                // string, because length() is called on the value and a SQL NULL comes back as
                // null.
                if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)).length() > 0){
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)));
                }else if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)).length() > 0){
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)));
                }else if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)).length() > 0){
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)));
                }else if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)).length() > 0){
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)));
                }else if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)).length() > 0){
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)));
                }else{
                    // The fallback is the four-letter text "NULL", not a Java null, so this
                    // position of the list is never null.
                    rawData.add("NULL");
                }



                // Empty name and cname are replaced by "未命名". As with the pictures, length() needs
                // both columns to be non-NULL.
                if(cursor.getString(cursor.getColumnIndex(FIELD_NAME)).length() == 0){
                    rawData.add("未命名");
                }else{
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
                }

                if(cursor.getString(cursor.getColumnIndex(FIELD_CNAME)).length() == 0){
                    rawData.add("未命名");
                }else{
                    rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_CNAME)));
                }
                // Area, update time and upload are added as read, so a SQL NULL in any of them
                // becomes a null entry.
                rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_AREA)));
                rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_UPDATE)));
                rawData.add(cursor.getString(cursor.getColumnIndex(FIELD_UPLOAD)));

                data.add(rawData);
            }
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }


        return data;


    }

    /**
     * 從DataBase撈出群組與使用者的名片列表
     *
     */
    public static Vector<List<String>> loadAllBusinessCardDataShowByGroupsAndUserID(final SQLiteDatabase db,final String GroupsID,final String UserID){
        // Builds one 10-entry list per card of the given group and user, in insert_in order:
        // card_id, an image name, name, cname, area, update time, upload, pname, area a second
        // time and memo.
        Vector<List<String>> data = new Vector<List<String>>();
        String where = FK_GROUPS_ID + "=? AND " + FIELD_USER_ID + "=?";

        String[] whereValues = new String[]{ GroupsID,UserID };
        // The sort uses SQLite's comparison of the stored insert_in values; if they are stored as
        // text, they sort as text, so "10" comes before "9".
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,
                null,null,FIELD_INSERT_ID);
        // moveToFirst before the loop and moveToNext at its end walk exactly getCount rows. With
        // no match the count is 0, the loop body never runs and an empty vector is returned.
        cursor.moveToFirst();
        try{
            for(int num=0;num<cursor.getCount();num++){

                List<String> rawData = new ArrayList<String>();
                rawData.add(cursor.getString(cursor.getColumnIndex(PK_ID)));
                // Tries the front scan, the back scan and then pic01 to pic05, and adds "" when
                // all are empty. Example: scanpic "" and back_scanpic "C7_PIC12.png" gives
                // "C7_PIC12.png". Each column tested must be non-NULL because equals is called on
                // the value.
                if(!cursor.getString(cursor.getColumnIndex(FIELD_SCANPIC)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_SCANPIC)));
                }else if (!cursor.getString(cursor.getColumnIndex(FIELD_BACK_SCANPIC)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_BACK_SCANPIC)));
                }else if (!cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)));
                }else if (!cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)));
                }else if (!cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)));
                }else if (!cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)));
                }else if (!cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)).equals("")){
                    rawData.add(""+cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)));
                }else{
                    rawData.add("");
                }

                // Each getColumn below runs its own query on this card_id, and SQL NULL comes back
                // as "".
                String mId=cursor.getString(cursor.getColumnIndex(PK_ID));
                rawData.add(""+CardDataTable.getColumn(db,mId,CardDataTable.getFieldName()));
                rawData.add(""+CardDataTable.getColumn(db, mId, CardDataTable.getFieldCname()));
                rawData.add(""+CardDataTable.getColumn(db,mId,CardDataTable.getFieldArea()));
                rawData.add(""+CardDataTable.getColumn(db, mId, CardDataTable.getFieldUpdate()));
                rawData.add(""+CardDataTable.getColumn(db, mId, CardDataTable.getFieldUpload()));

                // Positions 7 to 9 hold pname, area (equal to position 4) and memo; code reading
                // this list by index depends on this order.
                rawData.add(""+CardDataTable.getColumn(db, mId, CardDataTable.FIELD_PNAME));
                rawData.add(""+CardDataTable.getColumn(db, mId, CardDataTable.FIELD_AREA));
                rawData.add(""+CardDataTable.getColumn(db, mId, CardDataTable.FIELD_MEMO));

                data.add(rawData);
                cursor.moveToNext();
            }

        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return data;
    }


    /**
     * 計算群組與使用者的名片數量
     *
     */
    public static String loadGroupsNumBusinessCardDataShowByGroupsIDAndUserID(final SQLiteDatabase db,final String GroupsID,final String UserID){
        // Counts the matching cards by stepping the cursor and returns the count as decimal text:
        // three matches give "3" and none gives "0".
        int GroupsNum = 0;
        String where = FK_GROUPS_ID + "=? AND " + FIELD_USER_ID + "=?";

        String[] whereValues = new String[]{ GroupsID,UserID };
        // Both log calls use the label loadgroupID, but the second one logs the user id.
        Log.i("yann","loadgroupID="+GroupsID);
        Log.i("yann","loadgroupID="+UserID);
        // All columns are fetched, though only the number of rows is used.
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);
        try{
            while(cursor.moveToNext()){
                GroupsNum++;
            }

        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return (""+GroupsNum);
    }

    /**
     * 從DataBase撈出名片的所有圖片
     *
     */
    public static Map<String,Bitmap> loadAllPicCardByCardID(final SQLiteDatabase db, final String cardID){
        // Returns a map from fixed keys to decoded images: card_pic for the front scan,
        // card_pic_back, and pic_01 to pic_05. A slot whose column is empty or whose file does not
        // exist has no key.
        Map<String,Bitmap> data = new HashMap<String,Bitmap>();
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ cardID };
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);

        try {
            // With no matching row moveToFirst is false and the first getString throws, although
            // the finally still closes the cursor. The image columns must also be non-NULL, since
            // length() is called on each.
            cursor.moveToFirst();

            if(cursor.getString(cursor.getColumnIndex(FIELD_SCANPIC)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_SCANPIC)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of the default 4 and drops alpha; a
                    // 1000 x 600 scan takes about 1.2 MB instead of 2.4 MB.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // decodeFile returns null for a file it cannot decode, so a key can map to
                    // null even though the file exists.
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("card_pic",myBitmap);
                }
            }
            if(cursor.getString(cursor.getColumnIndex(FIELD_BACK_SCANPIC)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_BACK_SCANPIC)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("card_pic_back",myBitmap);
                }
            }
            // The five picture slots repeat the same check, path and decode as the scans,
            // differing only in column and map key.
            if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_PIC_ONE)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("pic_01",myBitmap);
                }
            }
            if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_PIC_TWO)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("pic_02",myBitmap);
                }
            }
            if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_PIC_THREE)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("pic_03",myBitmap);
                }
            }
            if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_PIC_FOUR)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("pic_04",myBitmap);
                }
            }
            if(cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)).length() > 0){
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + cursor.getString(cursor.getColumnIndex(FIELD_PIC_FIVE)));
                if(file_path.exists()){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getPath(), options);
                    data.put("pic_05",myBitmap);
                }
            }
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return data;
    }


    /**
     * Fills countryArray from index 0 with country_name_tw in query order. An empty table leaves
     * moveToFirst false, and the getString that follows throws. NULL names are stored as "null".
     * The array is then trimmed to the loaded names.
     */
    public static void mloadCountry(final SQLiteDatabase db)
    {
        String[] columns = new String[]{ "country_name_tw" };
        // No ORDER BY is given, so names land in countryArray in the order SQLite returns the rows
        // of the country_code table.
        Cursor cursor = db.query("country_code", columns, null, null, null, null, null);
        String getCursor;
        cursor.moveToFirst();
        getCursor  = "" + cursor.getString(cursor.getColumnIndex("country_name_tw"));
        countryArray[0] = getCursor;
        int i=0;

        // i tracks the last filled index; with 3 rows it ends at 2, and the copy at the end keeps
        // 3 entries.
        while(cursor.moveToNext()) {
            i = i+1;
            getCursor  = "" + cursor.getString(cursor.getColumnIndex("country_name_tw"));
            countryArray[i] = getCursor;
            // setCountryArray is static, so this call stores the same array back into countryArray
            // and leaves its reference unchanged. The getInstance call also creates the shared
            // card if none exists yet.
            CardDataTable.getInstance().setCountryArray(countryArray);
        }
        cursor.close();
        countryArray = java.util.Arrays.copyOf(countryArray, i + 1);
    }

    /**
     * 從DataBase封裝成CardDataTable物件
     * 撈出ID，把所有資料撈到MAP裡面
     *
     */
    public static void mloadCardDataByCardId(final SQLiteDatabase db,final String cardID) {

        // Fills the shared instance from the row and rebuilds mBitmapMap and mRecPathMap. Every
        // field is fetched with its own getColumn query. Latitude, longitude, country_code, sic,
        // attribute_other, usr_id, the update time and the voice names are not loaded. They keep
        // whatever the instance held before, and mSaveData writes latitude, longitude,
        // country_code, attribute_other, usr_id and the update time back to the row.
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ cardID };
        // This cursor is opened and closed without reading any value. Every field below comes from
        // its own getColumn query instead, so a card id with no row shows up as a throw from the
        // first getColumn.
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);

        cursor.moveToFirst();
        cursor.close();

       // Both maps are cleared before filling, so slots from a card loaded earlier do not carry
       // over, and a slot that is empty for this card has no entry.
       mBitmapMap.clear();
       mRecPathMap.clear();

            // The decode steps at the end build paths from these names and from card_id, so all of
            // them must be set before those steps run.
            CardDataTable.getInstance().setCard_scanpic(CardDataTable.getColumn(db,cardID,FIELD_SCANPIC));
            CardDataTable.getInstance().setCard_back_scanpic(CardDataTable.getColumn(db,cardID,FIELD_BACK_SCANPIC));

            CardDataTable.getInstance().setCard_pic01(CardDataTable.getColumn(db, cardID, FIELD_PIC_ONE));
            CardDataTable.getInstance().setCard_pic02(CardDataTable.getColumn(db, cardID, FIELD_PIC_TWO));
            CardDataTable.getInstance().setCard_pic03(CardDataTable.getColumn(db, cardID, FIELD_PIC_THREE));
            CardDataTable.getInstance().setCard_pic04(CardDataTable.getColumn(db, cardID, FIELD_PIC_FOUR));
            CardDataTable.getInstance().setCard_pic05(CardDataTable.getColumn(db, cardID, FIELD_PIC_FIVE));

            CardDataTable.getInstance().setCard_voice01(CardDataTable.getColumn(db, cardID, FIELD_VOICE_ONE));
            CardDataTable.getInstance().setCard_voice02(CardDataTable.getColumn(db, cardID, FIELD_VOICE_TWO));
            CardDataTable.getInstance().setCard_voice03(CardDataTable.getColumn(db, cardID, FIELD_VOICE_THREE));

            // getColumn returns a SQL NULL as "", so such a slot stays out of mRecPathMap.
            // The columns hold file names in the card's folder; the map holds the files' paths.
            if(!CardDataTable.getInstance().getCard_voice01().equals(""))
            { mRecPathMap.put(REC_1, Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + CardDataTable.getInstance().getCard_voice01()); }
            if(!CardDataTable.getInstance().getCard_voice02().equals(""))
            { mRecPathMap.put(REC_2, Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + CardDataTable.getInstance().getCard_voice02()); }
            if(!CardDataTable.getInstance().getCard_voice03().equals(""))
            { mRecPathMap.put(REC_3, Config.getSDCardDirectory() + "/files/businesscard/" + cardID + "/" + CardDataTable.getInstance().getCard_voice03()); }

             // Passes the static map to its own setter, leaving mRecPathMap as it is.
             CardDataTable.getInstance().setmRecPathMap(mRecPathMap);

            // card_id is read back from the row rather than copied from cardID. For a found row
            // the two are equal, and the image paths below use this field.
            CardDataTable.getInstance().setCard_id(CardDataTable.getColumn(db,cardID,PK_ID));

            CardDataTable.getInstance().setCard_cname(CardDataTable.getColumn(db, cardID, FIELD_CNAME));
            CardDataTable.getInstance().setCard_pname(CardDataTable.getColumn(db, cardID, FIELD_PNAME));
            CardDataTable.getInstance().setCard_link(CardDataTable.getColumn(db, cardID, FIELD_LINK));
            CardDataTable.getInstance().setCard_email(CardDataTable.getColumn(db, cardID, FIELD_EMAIL));
            CardDataTable.getInstance().setCard_phone(CardDataTable.getColumn(db, cardID, FIELD_PHONE));
            CardDataTable.getInstance().setCard_tel(CardDataTable.getColumn(db, cardID, FIELD_TEL));
            CardDataTable.getInstance().setCard_fax(CardDataTable.getColumn(db, cardID, FIELD_FAX));

            CardDataTable.getInstance().setCard_back_cname(CardDataTable.getColumn(db, cardID, FIELD_BACK_CNAME));
            CardDataTable.getInstance().setCard_back_pname(CardDataTable.getColumn(db, cardID, FIELD_BACK_PNAME));
            CardDataTable.getInstance().setCard_back_link(CardDataTable.getColumn(db, cardID, FIELD_BACK_LINK));

            CardDataTable.getInstance().setCard_back_email(CardDataTable.getColumn(db, cardID, FIELD_BACK_EMAIL));
            CardDataTable.getInstance().setCard_back_phone(CardDataTable.getColumn(db, cardID, FIELD_BACK_PHONE));
            CardDataTable.getInstance().setCard_back_tel(CardDataTable.getColumn(db, cardID, FIELD_BACK_TEL));
            CardDataTable.getInstance().setCard_back_fax(CardDataTable.getColumn(db, cardID, FIELD_BACK_FAX));

            CardDataTable.getInstance().setCard_cname2(CardDataTable.getColumn(db, cardID, FIELD_CNAME2));
            CardDataTable.getInstance().setCard_link2(CardDataTable.getColumn(db, cardID, FIELD_LINK2));
            CardDataTable.getInstance().setCard_email2(CardDataTable.getColumn(db, cardID, FIELD_EMAIL2));
            CardDataTable.getInstance().setCard_phone2(CardDataTable.getColumn(db, cardID, FIELD_PHONE2));
            CardDataTable.getInstance().setCard_tel2(CardDataTable.getColumn(db, cardID, FIELD_TEL2));
            CardDataTable.getInstance().setCard_fax2(CardDataTable.getColumn(db, cardID, FIELD_FAX2));

            CardDataTable.getInstance().setCard_back_cname2(CardDataTable.getColumn(db, cardID, FIELD_BACK_CNAME2));
            CardDataTable.getInstance().setCard_back_link2(CardDataTable.getColumn(db, cardID, FIELD_BACK_LINK2));
            CardDataTable.getInstance().setCard_back_email2(CardDataTable.getColumn(db, cardID, FIELD_BACK_EMAIL2));
            CardDataTable.getInstance().setCard_back_phone2(CardDataTable.getColumn(db, cardID, FIELD_BACK_PHONE2));
            CardDataTable.getInstance().setCard_back_tel2(CardDataTable.getColumn(db, cardID, FIELD_BACK_TEL2));
            CardDataTable.getInstance().setCard_back_fax2(CardDataTable.getColumn(db, cardID, FIELD_BACK_FAX2));

            CardDataTable.getInstance().setCard_cname3(CardDataTable.getColumn(db, cardID, FIELD_CNAME3));
            CardDataTable.getInstance().setCard_link3(CardDataTable.getColumn(db, cardID, FIELD_LINK3));
            CardDataTable.getInstance().setCard_email3(CardDataTable.getColumn(db, cardID, FIELD_EMAIL3));
            CardDataTable.getInstance().setCard_phone3(CardDataTable.getColumn(db, cardID, FIELD_PHONE3));
            CardDataTable.getInstance().setCard_tel3(CardDataTable.getColumn(db, cardID, FIELD_TEL3));
            CardDataTable.getInstance().setCard_fax3(CardDataTable.getColumn(db, cardID, FIELD_FAX3));

            CardDataTable.getInstance().setCard_back_cname3(CardDataTable.getColumn(db, cardID, FIELD_BACK_CNAME3));
            CardDataTable.getInstance().setCard_back_link3(CardDataTable.getColumn(db, cardID, FIELD_BACK_LINK3));
            CardDataTable.getInstance().setCard_back_email3(CardDataTable.getColumn(db, cardID, FIELD_BACK_EMAIL3));
            CardDataTable.getInstance().setCard_back_phone3(CardDataTable.getColumn(db, cardID, FIELD_BACK_PHONE3));
            CardDataTable.getInstance().setCard_back_tel3(CardDataTable.getColumn(db, cardID, FIELD_BACK_TEL3));
            CardDataTable.getInstance().setCard_back_fax3(CardDataTable.getColumn(db, cardID, FIELD_BACK_FAX3));


            // GroupsDataTable.loadGroupsData runs before groups_id is read. groups_name is then
            // set to "" rather than looked up.
            GroupsDataTable.loadGroupsData(db);
            String groupId=CardDataTable.getColumn(db,cardID,FK_GROUPS_ID);
            CardDataTable.getInstance().setGroups_id(groupId);
            CardDataTable.getInstance().setGroups_name("");

            CardDataTable.getInstance().setCard_name(CardDataTable.getColumn(db,cardID,FIELD_NAME));
            CardDataTable.getInstance().setCard_date(CardDataTable.getColumn(db, cardID, FIELD_DATE));

            CardDataTable.getInstance().setCard_area(CardDataTable.getColumn(db, cardID, FIELD_AREA));
            CardDataTable.getInstance().setCard_location(CardDataTable.getColumn(db, cardID, FIELD_LOCATION));
            CardDataTable.getInstance().setCard_degree(CardDataTable.getColumn(db, cardID, FIELD_DEGREE));

            CardDataTable.getInstance().setCard_attribute(CardDataTable.getColumn(db, cardID, FIELD_ATTRUBUTE));

            CardDataTable.getInstance().setCard_industry(CardDataTable.getColumn(db, cardID, FIELD_INDUSTRY));
            CardDataTable.getInstance().setCard_memo(CardDataTable.getColumn(db, cardID, FIELD_MEMO));

            CardDataTable.getInstance().setPro_code(CardDataTable.getColumn(db, cardID, FK_COUNTRY_PROVINCE));
            CardDataTable.getInstance().setFkind_id(CardDataTable.getColumn(db, cardID, FK_FKIND_ID));
            CardDataTable.getInstance().setCard_pkind(CardDataTable.getColumn(db, cardID, FIELD_PKIND));


            // For each non-empty name the file is decoded with default options (no RGB_565) and
            // put under its PHOTO_ key. decodeFile gives null for an absent or unreadable file;
            // getPIC returns "" for that null entry, so mSaveData then saves an empty name for
            // that slot.
            if(!CardDataTable.getInstance().getCard_scanpic().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_scanpic());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_FRONT, myBitmap);
                // Each later non-empty slot overwrites photoNumForHandler, so it ends as the last
                // slot in the order front, back, 1 to 5; a card with a front scan and pic02 ends
                // with PHOTO_2 (2).
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_FRONT);
                Log.i("yann","Try_bitmap="+myBitmap+CardDataTable.mBitmapMap);
            }
            if(!CardDataTable.getInstance().getCard_back_scanpic().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_back_scanpic());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_BACK, myBitmap);
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_BACK);
            }
            if(!CardDataTable.getInstance().getCard_pic01().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_pic01());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_1, myBitmap);
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_1);
            }
            if(!CardDataTable.getInstance().getCard_pic02().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_pic02());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_2, myBitmap);
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_2);
            }
            if(!CardDataTable.getInstance().getCard_pic03().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_pic03());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_3, myBitmap);
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_3);
            }
            if(!CardDataTable.getInstance().getCard_pic04().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_pic04());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_4, myBitmap);
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_4);
            }
            if(!CardDataTable.getInstance().getCard_pic05().equals("")) {
                File file_path= new File(Config.getSDCardDirectory() + "/files/businesscard/" + CardDataTable.getInstance().getCard_id() + "/" + CardDataTable.getInstance().getCard_pic05());
                Bitmap myBitmap = BitmapFactory.decodeFile(file_path.getAbsolutePath());
                mBitmapMap.put(PHOTO_5, myBitmap);
                CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_5);
            }


        // Same static map passed to its own setter, so mBitmapMap keeps its reference.
        CardDataTable.getInstance().setmBitmapMap(mBitmapMap);

        Log.i("yann", "load data mBitmap=" + CardDataTable.mBitmapMap);


    }




    /**
     * Returns one column of the card as text, with SQL NULL turned into "". It needs a matching
     * row and an existing column name; otherwise getString throws. If several rows match, the
     * first is read. Each call runs a separate query for the whole row.
     */
    public static String getColumn(final SQLiteDatabase db, String cardID,String myColumn)
    {
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ cardID };

        Cursor cursor = db.query(TABLE_NAME, null, where, whereValues, null, null, null);
        String getCursor;
        try {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(myColumn);
            // mloadCardDataByCardId calls equals on these results without a null test, which works
            // because the result is never null.
            getCursor  = cursor.isNull(index) ? "" : cursor.getString(index);
        } finally {
            cursor.close();
        }

        return getCursor;
    }


    /**
     * 從DataBase撈出名片的聯絡資料
     */
    public static List<String> loadCardDataByCardId(final SQLiteDatabase db, final String cardID){
        // Appends 14 values per matching row, in this order: pname, cname, email, tel, phone, fax,
        // back pname, back cname, link, back email, back tel, back fax, back phone, back link. No
        // match gives an empty list, and a SQL NULL column gives a null entry.
        List<String> data = new ArrayList<String>();
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ cardID };
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);

        try{
            while(cursor.moveToNext()) {
                data.add(cursor.getString(cursor.getColumnIndex(CardDataTable.getFieldPname())));
                data.add(cursor.getString(cursor.getColumnIndex(CardDataTable.getFieldCname())));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_EMAIL)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_TEL)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_PHONE)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_FAX)));

                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_PNAME)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_CNAME)));
                // link sits at index 8, between the back names and the back contacts, so the front
                // and back groups are not contiguous in the list.
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_LINK)));

                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_EMAIL)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_TEL)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_FAX)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_PHONE)));
                data.add(cursor.getString(cursor.getColumnIndex(FIELD_BACK_LINK)));



            }
        }finally{
            // The cursor is closed in finally whether the loop ends normally or throws on a column
            // lookup.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return data;
    }


    /**
     * 從DataBase封裝成tab02
     */
    public static List<String> loadTab02DataByCardId(final SQLiteDatabase db, final String cardId){
        // Returns 18 values of one card, indices 0 to 17: name, location, latitude, longitude,
        // area, groups_id, fkind_id, sic, pkind, attribute, memo, insert_in, industry, degree,
        // date, country_code, pro_code, attribute_other.
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ cardId };
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);
        List<String> tab02o = new ArrayList<String>();
        try{
            // With no matching row moveToFirst is false and the first getString throws; the
            // finally still closes the cursor. With several rows only the first is read.
            cursor.moveToFirst();
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_NAME)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_LOCATION)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_LATITUDE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_LONGITUDE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_AREA)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FK_GROUPS_ID)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FK_FKIND_ID)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_SIC)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_PKIND)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_ATTRUBUTE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_MEMO)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_INSERT_ID)));

            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_INDUSTRY)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_DEGREE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_DATE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FK_COUNTRY_CODE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FK_COUNTRY_PROVINCE)));

            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_ATTRUBUTE_OTHER)));

        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
        return tab02o;
    }

    /**
     * 從DataBase封裝成tab03
     */
    public static List<String> loadTab03DataByCardId(final SQLiteDatabase db, final String cardId){
        // Returns six values: the three voice file names at 0 to 2, then their names at 3 to 5, so
        // entry i and entry i + 3 describe the same slot. Like loadTab02DataByCardId, it needs a
        // matching row.
        String where = PK_ID + "=?";
        String[] whereValues = new String[]{ cardId };
        Cursor cursor = db.query(TABLE_NAME,null,where,whereValues,null,null,null);
        List<String> tab02o = new ArrayList<String>();
        try{
            cursor.moveToFirst();
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_VOICE_ONE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_VOICE_TWO)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_VOICE_THREE)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_VOICE_ONE_NAME)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_VOICE_TWO_NAME)));
            tab02o.add(cursor.getString(cursor.getColumnIndex(FIELD_VOICE_THREE_NAME)));





        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return tab02o;
    }



    /**
     * Encodes the bitmap mapped to key i in mBitmapMap as PNG to
     * <SD>/files/businesscard/<card_id>/<card_id>_PIC<i>.png. It returns only the file name, or ""
     * when no bitmap is mapped to i or the file cannot be opened for writing. Example: card_id
     * "C7" with i = PHOTO_FRONT (11) gives "C7_PIC11.png". The folder is created when absent.
     */
    public static String getPIC(int i)
    {
        // card_id comes from the shared instance, not from a parameter, so it must be set before
        // saving. A null id gives the folder and file prefix "null", for example null_PIC1.png.
        String insertId = CardDataTable.getInstance().getCard_id();
        File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + insertId );
        if(!file_path.exists()){
            file_path.mkdirs();
        }
        String outPath="";
        Bitmap bitmap;
        bitmap=CardDataTable.getInstance().getmBitmapMap().get(i);
        if(bitmap!=null){
            File new_file_path = new File(file_path, insertId + "_PIC" + i + ".png");
            // An existing file with the same name is deleted first, so a second save of the same
            // slot replaces the old image.
            if(new_file_path.exists()){
                new_file_path.delete();
            }
            FileOutputStream out=null;
            try {
                out = new FileOutputStream(new_file_path);
                // The quality argument 100 has no effect for PNG, which is lossless. The boolean
                // result of compress is not checked, so the name is still returned after an encode
                // that writes nothing.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning here skips the assignment below, so the column for this slot is saved
                // as "". The finally still runs and finds out null.
                return outPath;
            } finally {
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            outPath= insertId + "_PIC" + i + ".png";
        }
        return outPath;
    }

    /**
     * Turns the literal text "null" into "" and returns anything else unchanged. Callers pass "" +
     * value, so a null field becomes "null" and then "": a null card_tel is saved as an empty
     * string. A field that really holds the text "null" is cleared the same way, and a null
     * argument throws because equals is called on it.
     */
    public String NullOrNot(String data){

        if(data.equals("null"))
        {
            data="";
        }
        return data;
    }


    /**
     * Builds a ContentValues from the shared instance (getInstance), not from this object, writes
     * the mapped bitmaps to files through getPIC, then inserts or updates the card row according
     * to AddOrEdit. Columns it never puts, namely insert_in, card_upload, card_sic, usr_name and
     * the three voice name columns, keep their stored values on update and take the table defaults
     * on insert.
     */
    public void mSaveData(final SQLiteDatabase db)
    {
        ContentValues init = new ContentValues();

        Log.i("yann", "Group==" + CardDataTable.getInstance().getGroups_id() );
        Log.i("yann", "ID==" + CardDataTable.getInstance().getUserId() );


        init.put(CardDataTable.FK_GROUPS_ID,             CardDataTable.getInstance().getGroups_id()   == null ? "G0001"  : "" + CardDataTable.getInstance().getGroups_id());
        init.put(CardDataTable.FIELD_USER_ID,            CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getUserId()));
        init.put(CardDataTable.FIELD_UPDATE,             CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getUpdateTime()));
        // Each getPIC call writes a PNG file before any row is written, so the image files are on
        // disk even when the insert or update below does not succeed. A slot without a bitmap puts
        // "".
        init.put(CardDataTable.FIELD_SCANPIC,            CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_FRONT)));
        init.put(CardDataTable.FIELD_BACK_SCANPIC,       CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_BACK)));
        init.put(CardDataTable.FIELD_PIC_ONE,            CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_1)));
        init.put(CardDataTable.FIELD_PIC_TWO,            CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_2)));
        init.put(CardDataTable.FIELD_PIC_THREE,          CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_3)));
        init.put(CardDataTable.FIELD_PIC_FOUR,           CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_4)));
        init.put(CardDataTable.FIELD_PIC_FIVE,           CardDataTable.getInstance().NullOrNot("" + CardDataTable.getInstance().getPIC(CardDataTable.PHOTO_5)));

        // The three voice fields are overwritten from mRecPathMap before being saved. A slot
        // missing from the map gives null, which is written as "". So the map decides the saved
        // voice files, and values set directly through setCard_voice0n are replaced. The map holds
        // paths of files in the card's folder; the columns keep only the file names.
        CardDataTable.getInstance().setCard_voice01(CardDataTable.getInstance().getmRecPathMap().get(CardDataTable.REC_1));
        CardDataTable.getInstance().setCard_voice02(CardDataTable.getInstance().getmRecPathMap().get(CardDataTable.REC_2));
        CardDataTable.getInstance().setCard_voice03(CardDataTable.getInstance().getmRecPathMap().get(CardDataTable.REC_3));


        // File.getName keeps the part after the last separator, so a path ending in /C7/r1.amr
        // gives r1.amr.
        init.put(CardDataTable.FIELD_VOICE_ONE,          CardDataTable.getInstance().NullOrNot(new File(""+CardDataTable.getInstance().getCard_voice01()).getName()));
        init.put(CardDataTable.FIELD_VOICE_TWO,          CardDataTable.getInstance().NullOrNot(new File(""+CardDataTable.getInstance().getCard_voice02()).getName()));
        init.put(CardDataTable.FIELD_VOICE_THREE,        CardDataTable.getInstance().NullOrNot(new File(""+CardDataTable.getInstance().getCard_voice03()).getName()));

        // card_id is written on update as well, with the same value the where clause matches, so
        // the key does not change. On insert a null id is saved as "".
        init.put(CardDataTable.PK_ID,                   CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_id() ));
        init.put(CardDataTable.FIELD_PNAME,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_pname()));
        init.put(CardDataTable.FIELD_CNAME,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_cname() ));
        init.put(CardDataTable.FIELD_LINK,              CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_link()));
        init.put(CardDataTable.FIELD_EMAIL,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_email() ));
        init.put(CardDataTable.FIELD_TEL,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_tel() ));
        init.put(CardDataTable.FIELD_PHONE,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_phone() ));
        init.put(CardDataTable.FIELD_FAX,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_fax() ));

        init.put(CardDataTable.FIELD_CNAME2,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_cname2() ));
        init.put(CardDataTable.FIELD_LINK2,              CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_link2()));
        init.put(CardDataTable.FIELD_EMAIL2,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_email2() ));
        init.put(CardDataTable.FIELD_TEL2,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_tel2() ));
        init.put(CardDataTable.FIELD_PHONE2,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_phone2() ));
        init.put(CardDataTable.FIELD_FAX2,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_fax2() ));

        init.put(CardDataTable.FIELD_CNAME3,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_cname3() ));
        init.put(CardDataTable.FIELD_LINK3,              CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_link3()));
        init.put(CardDataTable.FIELD_EMAIL3,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_email3() ));
        init.put(CardDataTable.FIELD_TEL3,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_tel3() ));
        init.put(CardDataTable.FIELD_PHONE3,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_phone3() ));
        init.put(CardDataTable.FIELD_FAX3,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_fax3() ));

        init.put(CardDataTable.FIELD_BACK_PNAME,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_pname() ));
        init.put(CardDataTable.FIELD_BACK_CNAME,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_cname() ));
        init.put(CardDataTable.FIELD_BACK_EMAIL,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_email() ));
        init.put(CardDataTable.FIELD_BACK_TEL,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_tel() ));
        init.put(CardDataTable.FIELD_BACK_FAX,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_fax() ));
        init.put(CardDataTable.FIELD_BACK_PHONE,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_phone() ));
        init.put(CardDataTable.FIELD_BACK_LINK,         CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_link() ));

        init.put(CardDataTable.FIELD_BACK_CNAME2,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_cname2() ));
        init.put(CardDataTable.FIELD_BACK_EMAIL2,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_email2() ));
        init.put(CardDataTable.FIELD_BACK_TEL2,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_tel2() ));
        init.put(CardDataTable.FIELD_BACK_FAX2,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_fax2() ));
        init.put(CardDataTable.FIELD_BACK_PHONE2,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_phone2() ));
        init.put(CardDataTable.FIELD_BACK_LINK2,         CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_link2() ));

        init.put(CardDataTable.FIELD_BACK_CNAME3,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_cname3() ));
        init.put(CardDataTable.FIELD_BACK_EMAIL3,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_email3() ));
        init.put(CardDataTable.FIELD_BACK_TEL3,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_tel3() ));
        init.put(CardDataTable.FIELD_BACK_FAX3,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_fax3() ));
        init.put(CardDataTable.FIELD_BACK_PHONE3,        CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_phone3() ));
        init.put(CardDataTable.FIELD_BACK_LINK3,         CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_back_link3() ));

        init.put(CardDataTable.FIELD_AREA,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getArea() ));
        init.put(CardDataTable.FIELD_NAME,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCardName() ));
        // ContentValues keeps only the last value put under a key, so this entry replaces the one
        // put near the top; it keeps that "G0001" default for a null groups_id.
        init.put(CardDataTable.FK_GROUPS_ID,             CardDataTable.getInstance().getGroups_id()   == null ? "G0001"  : CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getGroups_id() ));
        init.put(CardDataTable.FIELD_ATTRUBUTE,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_attribute() ));
        init.put(CardDataTable.FIELD_ATTRUBUTE_OTHER,    CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_attribute_other() ));
        init.put(CardDataTable.FIELD_MEMO,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_memo() ));

        init.put(CardDataTable.FIELD_LATITUDE,           CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_latitude() ));
        init.put(CardDataTable.FIELD_LONGITUDE,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_longitude() ));
        init.put(CardDataTable.FIELD_LOCATION,           CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_location() ));
        init.put(CardDataTable.FIELD_INDUSTRY,           CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_industry() ));
        init.put(CardDataTable.FIELD_DATE,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_date() ));
        init.put(CardDataTable.FIELD_DEGREE,             CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_degree() ));
        init.put(CardDataTable.FK_COUNTRY_CODE,          CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCountry_code() ));
        // Province, fkind_id and pkind are written back as mloadCardDataByCardId read them.
        init.put(CardDataTable.FK_COUNTRY_PROVINCE,      CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getPro_code() ));

        init.put(CardDataTable.FK_FKIND_ID,              CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getFkind_id() )) ;
        init.put(CardDataTable.FIELD_PKIND,               CardDataTable.getInstance().NullOrNot(""+CardDataTable.getInstance().getCard_pkind() ));
        // AddOrEdit is a boolean and the two constants are false and true, so exactly one branch
        // runs: false inserts, true updates.
        if(CardDataTable.getInstance().AddOrEdit ==ADD_OR_EDIT_IS_ADD)
        {
            // add Instance;
            long long1 = db.insert(TABLE_NAME, null, init);
            Log.i("yann","新增結果long1="+long1);
        }else if(CardDataTable.getInstance().AddOrEdit ==ADD_OR_EDIT_IS_EDIT)
        {
            // edit Instance
            long long2 = db.update(TABLE_NAME, init, PK_ID + "=?",new String[]{ CardDataTable.getInstance().getPkId() });
            Log.i("yann","修改結果long2="+long2);

        }
        // These log calls use this object's NullOrNot, but the values still come from the shared
        // instance.
        Log.i("yann","empty pname="+ NullOrNot(""+CardDataTable.getInstance().getCard_pname()));
        Log.i("yann","empty name="+ NullOrNot(""+CardDataTable.getInstance().getCard_name()));
    }

}
