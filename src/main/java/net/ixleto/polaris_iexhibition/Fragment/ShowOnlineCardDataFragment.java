/*
 * Shows one card record as a read-only page: its text fields, a paged viewer of up to seven
 * images, and up to three voice recordings played from their URIs. The card, a database handle and
 * a context come either from the argument constructor or, after the system builds the fragment
 * again, from onAttach, which reads the card back from the arguments Bundle. findView binds the
 * views, initVars fills them and builds the image pages, and setListener wires the page dots, the
 * three play buttons and the card-details dialog. The three play buttons share the playback state
 * mMediaPlayer, mCountDownTimer, mSnackbar and stringNowPlaying, so at most one recording plays at
 * a time, and onDestroy clears whatever of it is still live.
 */
package net.ixleto.polaris_iexhibition.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Adapter.ShowImageAdapter;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.InitImageLoader;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.CountryCodeDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.ProvinceCodeDataTable;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.R;

/**
 * Fills BaseFragment's protected hooks; findView has to run before initVars and setListener,
 * because both use the views it assigns and would throw a NullPointerException on a view field
 * still null.
 */
@SuppressLint("ValidFragment")
public class ShowOnlineCardDataFragment extends BaseFragment {

    /**
     * Used for the image loader, the InternetStatusModel, Config lookups, the dialog, the toasts
     * and the MediaPlayer; it is either the constructor's context or the one passed to onAttach.
     */
    private Context mContext;
    /**
     * The card being shown; it is only read, and a null value here is the sign onAttach uses to
     * rebuild the fragment's state.
     */
    private CardDataTable mCardDataTable;
    /**
     * Used only to turn the card's country and province codes into display names.
     */
    private SQLiteDatabase mDb;
    /**
     * Built in initVars and asked for connectivity before each playback attempt.
     */
    private InternetStatusModel mInternetStatusModel;

    private RelativeLayout mRelativeLayout;
    private LinearLayout mLlBotSalesPage;
    private LinearLayout mLayoutUpdate, mLayoutProvince;
    private TextView mTextViewName, mTextViewUpdate, mTextViewLocation, mTextViewCardData, mTextViewCountry,
            mTextViewData, mTextViewGroups, mTextViewProvince, mTextViewDegree, mTextViewAttribute, mTextViewMemo;
    private ImageView mImageViewReocrdOne, mImageViewRecordTwo, mImageViewRecordThree;
    private TextView mTextViewNoImg, mTextViewRecordOne, mTextViewRecordTwo, mTextViewReocrdThree;

    /**
     * Each stays null unless the matching voice field of the card is longer than five characters,
     * and a null URI makes its button show the "no file" toast.
     */
    private Uri uriRecordOne, uriRecordTwo, uriRecordThree;
    private ViewPager mViewPager;
    private ShowImageAdapter mViewPagerAdt;
    /**
     * Collects one dot view per image page; the dots are also the children of mLlBotSalesPage,
     * which is where onPageSelected reads them.
     */
    private List<ImageView> mListImageview;
    /**
     * Index of the dot drawn as current when the dots are built; it is reset to 0, which matches
     * the pager's setCurrentItem(0).
     */
    private int mLinearLayoutPicBitPageCurrent;
    /**
     * One entry per image page, each a two-item list of label then URL, in the order the pages
     * appear.
     */
    private Vector<ArrayList<String>> mArrayList = new Vector<ArrayList<String>>();
    /**
     * The same URLs as in mArrayList, in the same order, so index i of both lists describes page
     * i.
     */
    private ArrayList<String> mArrayListUrl = new ArrayList<>();
    private ImageLoader mImageLoader;

    private String card_pic = "card_pic", card_pic_back = "card_pic_back";
    private String pic_01 = "pic_01", pic_02 = "pic_02", pic_03 = "pic_03", pic_04 = "pic_04", pic_05 = "pic_05";

    /**
     * Non-null exactly while a recording is playing; a play click only starts a new player while
     * this is null.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Runs for the length of the recording, counts down in the Snackbar, and on finish releases
     * the player.
     */
    private CountDownTimer mCountDownTimer = null;
    private Snackbar mSnackbar;
    /**
     * Set to "one", "two" or "three" while a recording plays and back to "" after it stops;
     * getMediaPlayer treats a length above 2 as busy, which each of the three names meets.
     */
    private String stringNowPlaying = "";


    /**
     * All state comes in through the constructor and is kept in fields; the card is also kept in
     * the arguments Bundle, for when the system builds the fragment again.
     */
    @SuppressLint("ValidFragment")
    public ShowOnlineCardDataFragment(Context context, CardDataTable cardDataTable, SQLiteDatabase db) {
        this.mContext = context;
        this.mCardDataTable = cardDataTable;
        this.mDb = db;
        Bundle arguments = new Bundle();
        arguments.putSerializable("card", cardDataTable);
        setArguments(arguments);
        // Initialises the shared ImageLoader singleton with the configuration from
        // InitImageLoader; this happens only on this constructor's path, not on the no-argument
        // one.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(InitImageLoader.getImgConfig(mContext));
    }

    /**
     * Factory that passes its three arguments straight to the argument constructor.
     */
    public static ShowOnlineCardDataFragment getInstance(Context context, CardDataTable cardDataTable, SQLiteDatabase db) {
        return new ShowOnlineCardDataFragment(context, cardDataTable, db);
    }

    /**
     * Used by the system to build the fragment again: onAttach then takes the host, its database
     * and the card from the arguments.
     */
    public ShowOnlineCardDataFragment() {
    }

    /**
     * Only the no-argument constructor leaves mCardDataTable null, so this branch runs only after
     * the system builds the fragment again; the argument constructor's fields are left as they
     * are.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mCardDataTable == null) {
            mContext = context;
            // Takes a fresh writable database from the iExhibitionHelper singleton, because the
            // handle given to the first instance is not saved in the arguments.
            mDb = iExhibitionHelper.getInstance(context).getWritableDatabase();
            // Reads back the Serializable card that the argument constructor stored under "card".
            mCardDataTable = (CardDataTable) getArguments().getSerializable("card");
        }
    }


    /**
     * Inflates main_activity_frg_show_online_data with no parent; attaching the returned view is
     * left to the fragment manager.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_activity_frg_show_online_data, null);
    }

    /**
     * Binds every view field used later; if an id is missing from the layout, the field stays null
     * and initVars or setListener will throw on it.
     */
    @Override
    protected void findView(View rootView) {
        mRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.main_activity_frg_show_online_data_RelativeLayout);
        mLlBotSalesPage = (LinearLayout) rootView.findViewById(R.id.main_activity_frg_show_online_data_llBotSalesPage);
        mTextViewName = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_name_TextView);
        mTextViewLocation = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_location_TextView);
        mLayoutUpdate = (LinearLayout) rootView.findViewById(R.id.main_activity_frg_show_online_data_update_Title);
        mTextViewUpdate = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_update_TextView);
        mTextViewCardData = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_card_data_TextView);
        mTextViewData = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_date_TextView);
        mTextViewGroups = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_groups_TextView);
        mTextViewCountry = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_country_TextView);
        mTextViewProvince = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_province_TextView);
        mLayoutProvince = (LinearLayout) rootView.findViewById(R.id.main_activity_frg_show_online_data_province_Title);
        mTextViewDegree = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_degree_TextView);
        mTextViewAttribute = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_attribute_TextView);
        mTextViewMemo = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_data_memo_TextView);
        mImageViewReocrdOne = (ImageView) rootView.findViewById(R.id.main_activity_record_one);
        mTextViewRecordOne = (TextView) rootView.findViewById(R.id.main_activity_record_one_textview);
        mImageViewRecordTwo = (ImageView) rootView.findViewById(R.id.main_activity_record_two);
        mTextViewRecordTwo = (TextView) rootView.findViewById(R.id.main_activity_record_two_textview);
        mImageViewRecordThree = (ImageView) rootView.findViewById(R.id.main_activity_record_three);
        mTextViewReocrdThree = (TextView) rootView.findViewById(R.id.main_activity_record_three_textview);
        mViewPager = (ViewPager) rootView.findViewById(R.id.main_activity_frg_show_online_data_ViewPager);
        mTextViewNoImg = (TextView) rootView.findViewById(R.id.main_activity_frg_show_online_nodata_TextView);
    }

    /**
     * Left empty; this fragment sets up no icon font.
     */
    @Override
    protected void setFontAwesome() {

    }

    /**
     * Fills the page from mCardDataTable; the image pages are built first, and the fields that
     * follow are each set only when the card has a value, so empty ones keep the layout's default
     * text.
     */
    @Override
    protected void initVars() {

        // Builds the image pages and dots before the text fields; this depends on mLlBotSalesPage,
        // mViewPager and mTextViewNoImg from findView.
        setViewFlipperTakePhoto();

        mInternetStatusModel = new InternetStatusModel(mContext);

        if(!mCardDataTable.getCardName().equals(""))
            mTextViewName.setText(mCardDataTable.getCardName());

        // Hides the uploader row when Config's user-admin value is "0"; any other value leaves the
        // row as the layout defines it.
        if(Config.getInstance(mContext).getUserAdmin().equals("0"))
            mLayoutUpdate.setVisibility(View.GONE);

        if(!mCardDataTable.getUserName().equals(""))
            mTextViewUpdate.setText(mCardDataTable.getUserName());
        // An empty location shows the placeholder text 未定位 instead of a blank field.
        if(mCardDataTable.getFieldLocation().length() < 1){
            mTextViewLocation.setText("未定位");
        }else {
            mTextViewLocation.setText(mCardDataTable.getFieldLocation());
        }
        mTextViewData.setText(mCardDataTable.getFieldDate());
        mTextViewGroups.setText(mCardDataTable.getGroups_name_tw());

        // The country name comes from CountryCodeDataTable by code; with an empty code, the
        // country and province rows keep their layout defaults.
        if(!mCardDataTable.getCountryCode().equals("")){
            mTextViewCountry.setText(CountryCodeDataTable.getTWNameByCountryCode(mDb, mCardDataTable.getCountryCode()));

            // The province row is shown only for the codes "TW" and "CN", and its name is looked
            // up by province code in the same database.
            if(mCardDataTable.getCountryCode().equals("TW") || mCardDataTable.getCountryCode().equals("CN")){
                mTextViewProvince.setText(ProvinceCodeDataTable.getTWNameByProvinceCode(mDb, mCardDataTable.getProvinceCode()));
                mLayoutProvince.setVisibility(View.VISIBLE);
            }
        }

        if(!mCardDataTable.getFieldDegree().equals(""))
            mTextViewDegree.setText(mCardDataTable.getFieldDegree());

        if(!mCardDataTable.getAttribute().equals(""))
            mTextViewAttribute.setText(mCardDataTable.getAttribute());

        if(!mCardDataTable.getMemo().equals(""))
            mTextViewMemo.setText(mCardDataTable.getMemo());

        // A voice field counts as present only when longer than five characters; then its URI is
        // kept, the play icon is shown and the label falls back to 錄音1 when the card gives no
        // name. The other two recordings follow the same pattern.
        if(mCardDataTable.getFieldVoiceOne().length() > 5){
            uriRecordOne = Uri.parse(mCardDataTable.getFieldVoiceOne());
            mImageViewReocrdOne.setImageResource(R.drawable.ic_main_play);
            mTextViewRecordOne.setText(mCardDataTable.getFieldVoiceOneName().equals("")?"錄音1":mCardDataTable.getFieldVoiceOneName());
        }

        if(mCardDataTable.getFieldVoiceTwo().length() > 5){
            uriRecordTwo = Uri.parse(mCardDataTable.getFieldVoiceTwo());
            mImageViewRecordTwo.setImageResource(R.drawable.ic_main_play);
            mTextViewRecordTwo.setText(mCardDataTable.getFieldVoiceTwoName().equals("")?"錄音2":mCardDataTable.getFieldVoiceTwoName());
        }

        if(mCardDataTable.getFieldVoiceThree().length() > 5) {
            uriRecordThree = Uri.parse(mCardDataTable.getFieldVoiceThree());
            mImageViewRecordThree.setImageResource(R.drawable.ic_main_play);
            mTextViewReocrdThree.setText(mCardDataTable.getFieldVoiceThreeName().equals("")?"錄音3":mCardDataTable.getFieldVoiceThreeName());
        }

    }

    /**
     * Wires the pager dots, the three play buttons and the details link, and makes the root layout
     * consume touches.
     */
    @Override
    protected void setListener() {

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Redraws every dot, so only the one at the selected position shows the current-page
            // drawable; this holds because setViewFlipperTakePhoto adds exactly one dot per page.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mLlBotSalesPage.getChildCount(); i++) {
                    if (i == position)
                        ((ImageView) mLlBotSalesPage.getChildAt(i)).setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_main_current_page));
                    else
                        ((ImageView) mLlBotSalesPage.getChildAt(i)).setImageDrawable(
                                getResources().getDrawable(R.drawable.ic_main_other_page));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // All three buttons share one listener, and getMediaPlayer tells them apart by view id.
        mImageViewReocrdOne.setOnClickListener(plaryerListener);
        mImageViewRecordTwo.setOnClickListener(plaryerListener);
        mImageViewRecordThree.setOnClickListener(plaryerListener);
        mTextViewCardData.setOnClickListener(cardShowListener);

        // Colours the details link with colorMain; cardShowListener opens the dialog when it is
        // clicked.
        mTextViewCardData.setTextColor(mContext.getResources().getColor(R.color.colorMain));
        // Returning true consumes every touch event that reaches the root layout, so touches its
        // children do not handle stop here and do not reach views behind the fragment.
        mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Left empty; this page shows no loading animation.
     */
    @Override
    protected void setLoadingAnim() {

    }

    /**
     * Rebuilds the image pages from scratch: the lists and dots are cleared first, so calling this
     * again does not duplicate pages.
     */
    private void setViewFlipperTakePhoto() {
        mLlBotSalesPage.removeAllViews();
        mArrayList.clear();
        mArrayListUrl.clear();
        mListImageview = new ArrayList<>();
        mLinearLayoutPicBitPageCurrent = 0;

        // Each dot is fixed at 16 by 16 pixels with 4-pixel margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(16, 16);
        layoutParams.setMargins(4, 4, 4, 4);

        ArrayList<String> frontPage = new ArrayList<>();
        ArrayList<String> page;

        // As with the voice fields, an image is added only when its value is longer than five
        // characters. Pages are added in a fixed order: front scan, back scan, then photos 1 to 5.
        // For example, with only the back scan and photo 2 present there are two pages, and page 0
        // is the back scan.
        if (mCardDataTable.getFieldScanpic().length() > 5) {
            frontPage.add("名片圖示(正)");
            frontPage.add(mCardDataTable.getFieldScanpic());
            mArrayList.add(frontPage);
            mArrayListUrl.add(mCardDataTable.getFieldScanpic());
        }
        if (mCardDataTable.getFieldBackScanpic().length() > 5) {
            page = new ArrayList<>();
            page.add("名片圖示(背)");
            page.add(mCardDataTable.getFieldBackScanpic());
            mArrayList.add(page);
            mArrayListUrl.add(mCardDataTable.getFieldBackScanpic());
        }
        if (mCardDataTable.getFieldPicOne().length() > 5) {
            page = new ArrayList<>();
            page.add("相片1");
            page.add(mCardDataTable.getFieldPicOne());
            mArrayList.add(page);
            mArrayListUrl.add(mCardDataTable.getFieldPicOne());
        }
        if (mCardDataTable.getFieldPicTwo().length() > 5) {
            page = new ArrayList<>();
            page.add("相片2");
            page.add(mCardDataTable.getFieldPicTwo());
            mArrayList.add(page);
            mArrayListUrl.add(mCardDataTable.getFieldPicTwo());
        }
        if (mCardDataTable.getFieldPicThree().length() > 5) {
            page = new ArrayList<>();
            page.add("相片3");
            page.add(mCardDataTable.getFieldPicThree());
            mArrayList.add(page);
            mArrayListUrl.add(mCardDataTable.getFieldPicThree());
        }

        if (mCardDataTable.getFieldPicFour().length() > 5) {
            page = new ArrayList<>();
            page.add("相片4");
            page.add(mCardDataTable.getFieldPicFour());
            mArrayList.add(page);
            mArrayListUrl.add(mCardDataTable.getFieldPicFour());
        }
        if (mCardDataTable.getFieldPicFive().length() > 5) {
            page = new ArrayList<>();
            page.add("相片5");
            page.add(mCardDataTable.getFieldPicFive());
            mArrayList.add(page);
            mArrayListUrl.add(mCardDataTable.getFieldPicFive());
        }


        // With at least one page, one dot is made for each page, the pager gets a ShowImageAdapter
        // over both lists, and the pager is set to page 0; with none, the pager is hidden and the
        // no-image text is shown.
        if (mArrayList.size() > 0) {
            for (int i = 0; i < mArrayList.size(); i++) {
                ImageView imageViewpage = new ImageView(mContext);
                // 預設為當前頁面 The default is the current page
                if (i == mLinearLayoutPicBitPageCurrent)
                    imageViewpage.setImageResource(R.drawable.ic_main_current_page);
                else
                    imageViewpage.setImageResource(R.drawable.ic_main_other_page);

                imageViewpage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                imageViewpage.setLayoutParams(layoutParams);
                mLlBotSalesPage.addView(imageViewpage);
                mListImageview.add(imageViewpage);

            }
            // Both lists are handed over as they are, so they must keep matching indexes for the
            // adapter.
            mViewPagerAdt = ShowImageAdapter.getInstance(mContext, mArrayList, mArrayListUrl);
            mViewPager.setAdapter(mViewPagerAdt);
            mViewPager.setCurrentItem(0);

            // Registers this pager with the shared Config instance.
            Config mConfig = Config.getInstance(mContext);
            mConfig.setViewPager(mViewPager);
        } else {
            mViewPager.setVisibility(View.GONE);
            mTextViewNoImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a dialog of the card's twelve text fields, front side first and back side after.
     */
    View.OnClickListener cardShowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_activity_frg_show_online_data_card_data_TextView:
                    // All twelve rows share one LayoutParams with 10-pixel side and 5-pixel
                    // vertical margins.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 5, 10, 5);

                    int size = 12;
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < size; i++) {
                        TextView textView = new TextView(mContext);
                        textView.setTextColor(Color.WHITE);
                        textView.setGravity(Gravity.START);
                        textView.setBackgroundColor(mContext.getResources().getColor(R.color.colorBlackSec));
                        textView.setLayoutParams(params);

                        // Each row is label plus value; rows 0 to 5 are the fields marked 正 and
                        // rows 6 to 11 those marked 背. A null value would appear as the text
                        // "null" through string concatenation.
                        switch (i) {
                            case 0:
                                textView.setText("姓名(正)： " + mCardDataTable.getFieldPName());
                                break;
                            case 1:
                                textView.setText("公司(正)： " + mCardDataTable.getCardCname());
                                break;
                            case 2:
                                textView.setText("信箱(正)： " + mCardDataTable.getFieldEmail());
                                break;
                            case 3:
                                textView.setText("電話(正)： " + mCardDataTable.getFieldTel());
                                break;
                            case 4:
                                textView.setText("傳真(正)： " + mCardDataTable.getFieldFax());
                                break;
                            case 5:
                                textView.setText("手機(正)： " + mCardDataTable.getFieldPhone());
                                break;
                            case 6:
                                textView.setText("姓名(背)： " + mCardDataTable.getFieldBackPname());
                                break;
                            case 7:
                                textView.setText("公司(背)： " + mCardDataTable.getFieldBackCname());
                                break;
                            case 8:
                                textView.setText("信箱(背)： " + mCardDataTable.getFieldBackEmail());
                                break;
                            case 9:
                                textView.setText("電話(背)： " + mCardDataTable.getFieldBackTel());
                                break;
                            case 10:
                                textView.setText("傳真(背)： " + mCardDataTable.getFieldBackFax());
                                break;
                            case 11:
                                textView.setText("手機(背)： " + mCardDataTable.getFieldBackPhone());
                                break;
                        }

                        linearLayout.addView(textView);

                        // After row 5, the last 正 row, a full-width, 3-pixel-high white line is
                        // added to split the two groups.
                        if (i == 5) {
                            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, 3);

                            View view = new View(mContext);
                            view.setBackgroundColor(mContext.getResources().getColor(R.color.colorWhite));
                            view.setLayoutParams(viewParams);
                            linearLayout.addView(view);
                        }
                    }

                    // The dialog uses the dark Holo theme; its close button has no listener, so it
                    // only dismisses the dialog.
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                            .setTitle("名片資料")
                            .setView(linearLayout)
                            .setPositiveButton("關閉", null)
                            .show();
                    break;
            }
        }
    };

    View.OnClickListener plaryerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getMediaPlayer(view);
        }
    };

    /**
     * Checks run in a fixed order. A recording already playing (stringNowPlaying set) gives the
     * busy toast first, then no network gives the connectivity toast, and only then is the clicked
     * button's URI used. Each case also requires mMediaPlayer to be null, so a stray click during
     * playback does nothing.
     */
    private void getMediaPlayer(View view) {
        if(stringNowPlaying.length() > 2){
            Toast.makeText(mContext, "尚有錄音或錄音撥放中....", Toast.LENGTH_SHORT).show();
        }else if (!mInternetStatusModel.InternetCheck()) {
            Toast.makeText(mContext, "無網路連接，請確定在良好的網路環境中....", Toast.LENGTH_SHORT).show();
        } else {
            switch (view.getId()){
                case R.id.main_activity_record_one:
                    if (mMediaPlayer == null) {
                        if(uriRecordOne != null){
                            stringNowPlaying = "one";
                            // Marks the player busy before create, so a second click while the
                            // player is being built is refused by the length check above.
                            mMediaPlayer = MediaPlayer.create(mContext, uriRecordOne);
                            // create returns null when the recording cannot be fetched or prepared.
                            if (mMediaPlayer == null) {
                                stringNowPlaying = "";
                                Toast.makeText(mContext, "未有檔案無法撥放", Toast.LENGTH_SHORT).show();
                                // This break leaves the switch, so no Snackbar or timer is set up
                                // for a failed player.
                                break;
                            }

                            // The Snackbar stays until it is dismissed. Pressing its stop action
                            // releases the player, clears the busy marker and cancels the timer,
                            // so onFinish never runs for this playback.
                            mSnackbar = Snackbar.make(view, "撥放", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("停止", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mMediaPlayer.stop();
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            stringNowPlaying = "";
                                            if (mCountDownTimer != null) {
                                                mCountDownTimer.cancel();
                                                mCountDownTimer = null;
                                            }
                                            mSnackbar = null;
                                        }
                                    });

                            mSnackbar.show();

                            // Playback starts after the Snackbar is shown, and the timer below is
                            // built from the player's duration in milliseconds.
                            mMediaPlayer.start();

                            // Ticks come about once a second and show whole seconds left by
                            // integer division; for a duration of 12500 ms the first tick reads 12
                            // and each later one a smaller number. When the time runs out,
                            // onFinish stops and releases the player, clears the busy marker and
                            // dismisses the Snackbar, which makes the buttons ready again.
                            mCountDownTimer = new CountDownTimer(mMediaPlayer.getDuration(), 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    mSnackbar.setText("播放中...." + millisUntilFinished / 1000 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    stringNowPlaying = "";
                                    if (mCountDownTimer != null) {
                                        mCountDownTimer.cancel();
                                        mCountDownTimer = null;
                                    }
                                    mSnackbar.dismiss();
                                    mSnackbar = null;
                                }
                            }.start();
                        }else{
                            Toast.makeText(mContext, "未有檔案無法撥放", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Same flow as recording one, using uriRecordTwo and the busy marker "two".
                case R.id.main_activity_record_two:
                    if (mMediaPlayer == null) {
                        if(uriRecordTwo != null){
                            stringNowPlaying = "two";
                            mMediaPlayer = MediaPlayer.create(mContext, uriRecordTwo);
                            if (mMediaPlayer == null) {
                                stringNowPlaying = "";
                                Toast.makeText(mContext, "未有檔案無法撥放", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            mSnackbar = Snackbar.make(view, "播放", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("停止", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mMediaPlayer.stop();
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            stringNowPlaying = "";
                                            if (mCountDownTimer != null) {
                                                mCountDownTimer.cancel();
                                                mCountDownTimer = null;
                                            }
                                            mSnackbar = null;
                                        }
                                    });

                            mSnackbar.show();

                            mMediaPlayer.start();

                            mCountDownTimer = new CountDownTimer(mMediaPlayer.getDuration(), 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    mSnackbar.setText("撥放中...." + millisUntilFinished / 1000 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    stringNowPlaying = "";
                                    if (mCountDownTimer != null) {
                                        mCountDownTimer.cancel();
                                        mCountDownTimer = null;
                                    }
                                    mSnackbar.dismiss();
                                    mSnackbar = null;
                                }
                            }.start();
                        }else{
                            Toast.makeText(mContext, "未有檔案無法撥放", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Same flow as recording one, using uriRecordThree and the busy marker "three".
                case R.id.main_activity_record_three:
                    if (mMediaPlayer == null) {
                        if(uriRecordThree != null){
                            stringNowPlaying = "three";
                            mMediaPlayer = MediaPlayer.create(mContext, uriRecordThree);
                            if (mMediaPlayer == null) {
                                stringNowPlaying = "";
                                Toast.makeText(mContext, "未有檔案無法撥放", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            mSnackbar = Snackbar.make(view, "播放", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("停止", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mMediaPlayer.stop();
                                            mMediaPlayer.release();
                                            mMediaPlayer = null;
                                            stringNowPlaying = "";
                                            if (mCountDownTimer != null) {
                                                mCountDownTimer.cancel();
                                                mCountDownTimer = null;
                                            }
                                            mSnackbar = null;
                                        }
                                    });

                            mSnackbar.show();

                            mMediaPlayer.start();

                            mCountDownTimer = new CountDownTimer(mMediaPlayer.getDuration(), 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    mSnackbar.setText("播放中...." + millisUntilFinished / 1000 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                    stringNowPlaying = "";
                                    if (mCountDownTimer != null) {
                                        mCountDownTimer.cancel();
                                        mCountDownTimer = null;
                                    }
                                    mSnackbar.dismiss();
                                    mSnackbar = null;
                                }
                            }.start();
                        }else{
                            Toast.makeText(mContext, "未有檔案無法撥放", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the playback timer so it cannot fire on a released player
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // A player left over from a playback still running when the fragment is destroyed is
        // released here without a stop call.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The Snackbar sits on the activity's content, so its stop action would outlive the
        // player released above.
        if (mSnackbar != null) {
            mSnackbar.dismiss();
            mSnackbar = null;
        }
    }

    /**
     * Moves the pager back to its first page for callers outside the fragment; it needs findView
     * to have run, or mViewPager is null.
     */
    public void setPage() {
        mViewPager.setCurrentItem(0);
    }
}
