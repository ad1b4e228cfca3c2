/*
 * Collects a new card on three pages held in one ViewFlipper, each page built and driven by its
 * own DataFunctionModel. BaseActivity's onCreate runs findView and then initVars, which calls
 * initModels; setLoadingAnim then starts the first page. Page models, tab clicks and swipes all
 * reach AddDataActivityHandler, which switches pages through the tab listener, saves through
 * SaveDataModel, or discards the card and leaves. Results from other activities are routed by
 * request code to the first or third page model. EditDataActivity overrides getEditId, the layout,
 * the views and the models and reuses the rest.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CountryCodeDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.ProvinceCodeDataTable;
import net.ixleto.polaris_iexhibition.Listener.AddDataActivityListener;
import net.ixleto.polaris_iexhibition.Model.AddDataTab01Model;
import net.ixleto.polaris_iexhibition.Model.AddDataTab02Model;
import net.ixleto.polaris_iexhibition.Model.AddDataTab03Model;
import net.ixleto.polaris_iexhibition.Model.DataFunctionModel;
import net.ixleto.polaris_iexhibition.Model.SaveDataModel;
import net.ixleto.polaris_iexhibition.R;

import java.util.List;

/**
 * Adds a card: front and back pictures with their contacts, details, photos and voice memos, on
 * three tabs.
 */
public class AddDataActivity extends BaseActivity {

    /** Support activities refuse request codes above 0xFFFF; tab 3's codes go out under this one. */
    private static final int ALIAS_REQUEST_CODE = 0xFFFF;

    public boolean isTaiwan;

    protected SQLiteDatabase mDb;
    protected Typeface mFont;
    protected DisplayMetrics mDisplayMetrics;

    protected ViewFlipper mViewFlipper;
    protected View mLeftButton, mRightButton;
    protected View mLeftTab, mMiddleTab, mRightTab;
    protected View.OnClickListener mTopListener, mTabListener;

    protected DataFunctionModel tab01, tab02, tab03;
    /** The third page's swipe listener. */
    protected View.OnTouchListener mPageTouchListener;

    /**
     * Holds the real code of the latest request sent under ALIAS_REQUEST_CODE. Each such request
     * overwrites it, and onActivityResult swaps it back in.
     */
    private int mAliasedRequestCode;
    /**
     * Holds the x where the last touch went down on the first or second page. A swipe is measured
     * from it when the finger lifts.
     */
    private float mTouchDownX;

    /**
     * 2 and 3 build the second and third pages once the one before is ready, 4 saves, 5 leaves,
     * and 10, 11, 12 show the first, second and third page.
     */
    public Handler AddDataActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    tab02.setViewFlipper();
                    break;
                case 3:
                    tab03.setViewFlipper();
                    break;
                case 4:
                    // The save reads all three page models, and getEditId tells it which stored
                    // card, if any, it rewrites.
                    new SaveDataModel(AddDataActivity.this, mDb, tab01, tab02, tab03, getEditId())
                            .SaveHandler.sendEmptyMessage(SaveDataModel.START_SAVE_DATA);
                    break;
                case 5:
                    // The bitmap map is static and shared by the page models, so it is emptied
                    // here rather than left to outlive this screen.
                    DataFunctionModel.mBitmapMap.clear();
                    tab03.deleteTempRecord();
                    finish();
                    break;
                case 10:
                    mTabListener.onClick(mLeftTab);
                    break;
                case 11:
                    mTabListener.onClick(mMiddleTab);
                    break;
                case 12:
                    mTabListener.onClick(mRightTab);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate runs
        // findView straight away. getContentLayout lets the edit screen use its own layout.
        setContentView(getContentLayout());
        super.onCreate(savedInstanceState);
    }

    protected int getContentLayout() {
        return R.layout.add_data_activity;
    }

    /** The id of the card being saved; "" makes a new card. */
    protected String getEditId() {
        return "";
    }

    /**
     * Passes searchText to CountryCodeDataTable.getRead on mDb. mDb is opened in initVars, so this
     * works only once onCreate has run.
     */
    public List<String> getItemFromDb(String searchText) {
        return CountryCodeDataTable.getRead(mDb, searchText);
    }

    /**
     * Reads the province list for the isTaiwan argument (not the field) and copies it into an
     * array of the list's size.
     */
    public String[] getListFromDb(boolean isTaiwan) {
        List<String> list = ProvinceCodeDataTable.getRead(mDb, isTaiwan);
        return list.toArray(new String[list.size()]);
    }

    @Override
    protected void setWindows() {
    }

    @Override
    protected void findView() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.add_data_activity_viewFlipper);
        mLeftButton = findViewById(R.id.add_data_activity_textView_left_button);
        mRightButton = findViewById(R.id.add_data_activity_textView_right_button);
        mLeftTab = findViewById(R.id.add_data_activity_frameLayout_left_tab);
        mMiddleTab = findViewById(R.id.add_data_activity_frameLayout_middle_tab);
        mRightTab = findViewById(R.id.add_data_activity_frameLayout_right_tab);
    }

    @Override
    protected void setFontAwesome() {
        mFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
    }

    @Override
    protected void initVars() {
        // mDb is opened before initModels because the page models take it. findView and
        // setFontAwesome have already run, so mViewFlipper and mFont are set as well.
        mDb = iExhibitionHelper.getInstance(this).getWritableDatabase();
        mDisplayMetrics = getResources().getDisplayMetrics();
        initModels();
    }

    /** The tab listener and the three page models. */
    protected void initModels() {
        AddDataActivityListener listener = new AddDataActivityListener(this, mViewFlipper);
        mTopListener = listener.onTopListener;
        mTabListener = listener.onTabListener;
        tab01 = new AddDataTab01Model(this, mViewFlipper, mFont, mDisplayMetrics);
        tab02 = new AddDataTab02Model(this, mViewFlipper, mFont, mDb);
        AddDataTab03Model model03 = new AddDataTab03Model(this, mViewFlipper, mFont, mDisplayMetrics);
        // The third model is held under its own type just long enough to take its touch listener,
        // which dispatchTouchEvent uses.
        mPageTouchListener = model03.touchListener;
        tab03 = model03;
    }

    @Override
    protected void setListener() {
        mLeftButton.setOnClickListener(mTopListener);
        mRightButton.setOnClickListener(mTopListener);
        mLeftTab.setOnClickListener(mTabListener);
        mMiddleTab.setOnClickListener(mTabListener);
        mRightTab.setOnClickListener(mTabListener);
    }

    /** The first page; it asks for the others when it is in place. */
    @Override
    protected void setLoadingAnim() {
        tab01.setViewFlipper();
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish: message 5 also clears the shared bitmaps and the third page's
        // temporary record.
        AddDataActivityHandler.sendEmptyMessage(5);
    }

    /**
     * Swipes over the pages. The third page's own listener judges its swipes (to the right goes
     * back); on the first two a swipe to the left shows the next page and, on the second, one to
     * the right the first.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Example: on a 1080 px wide screen gestureMinDistance is 270. On page 0, a press at x 800
        // lifted at x 400 travels 400 px left, so message 11 shows the middle page; the same swipe
        // on page 1 sends 12. A right swipe of more than 270 px sends 10, and only on page 1.
        int page = mViewFlipper.getDisplayedChild();
        if (page == 2) {
            // On the third page every event goes to that page's listener, and mTouchDownX is left
            // alone.
            mPageTouchListener.onTouch(mViewFlipper, ev);
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mTouchDownX - ev.getX() > gestureMinDistance) {
                AddDataActivityHandler.sendEmptyMessage(11 + page);
            } else if (ev.getX() - mTouchDownX > gestureMinDistance && page == 1) {
                AddDataActivityHandler.sendEmptyMessage(10);
            }
        }
        // Each event always goes on to the views too, so taps and scrolls on the pages still work
        // while swipes are watched.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Example: a code of 65536 goes out as 65535 while mAliasedRequestCode keeps 65536. Codes
        // up to 65535 pass unchanged.
        if (requestCode > 0xFFFF) {
            mAliasedRequestCode = requestCode;
            requestCode = ALIAS_REQUEST_CODE;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /** The card pictures (codes 1 to 4) go to the first page, the photos to the third. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that fragments still receive their own results.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALIAS_REQUEST_CODE) {
            requestCode = mAliasedRequestCode;
        }
        // Codes 1 to 4 go to the first page. Every other code, an aliased one included, goes to
        // the third.
        if (requestCode >= 1 && requestCode <= 4) {
            tab01.activityResult(requestCode, resultCode, data);
        } else {
            tab03.activityResult(requestCode, resultCode, data);
        }
    }
}
