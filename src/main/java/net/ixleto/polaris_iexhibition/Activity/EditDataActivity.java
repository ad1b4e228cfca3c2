/*
 * Reuses the whole add screen for editing a stored card. It takes the card's id from the intent
 * and swaps in the edit layout, its views and the edit page models; the handler, swiping, result
 * routing and saving stay the add screen's, and the id reaches the save through getEditId.
 * Subclass field initialisers run after the superclass's, so AddDataActivityHandler is already set
 * when EditDataActivityHandler copies it.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ViewFlipper;

import net.ixleto.polaris_iexhibition.Listener.EditDataActivityListener;
import net.ixleto.polaris_iexhibition.Model.EditDataTab01Model;
import net.ixleto.polaris_iexhibition.Model.EditDataTab02Model;
import net.ixleto.polaris_iexhibition.Model.EditDataTab03Model;
import net.ixleto.polaris_iexhibition.R;

/**
 * The add screen for a stored card, opened with the card's id.
 */
public class EditDataActivity extends AddDataActivity {

    /** Intent extra: the id of the card to edit. */
    public static final String CARD_ID = "card_id";

    public String editStringId;
    public int editIntId;

    /** The edit models talk to the same handler as the add screen's. */
    public Handler EditDataActivityHandler = AddDataActivityHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, since that call runs every set-up step, the building of the
        // edit models included.
        editStringId = getIntent().getStringExtra(CARD_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.edit_data_activity;
    }

    @Override
    protected String getEditId() {
        return editStringId;
    }

    @Override
    protected void findView() {
        // These are the same controls as on the add screen, under the edit layout's ids.
        mViewFlipper = (ViewFlipper) findViewById(R.id.edit_data_activity_viewFlipper);
        mLeftButton = findViewById(R.id.edit_data_activity_textView_left_button);
        mRightButton = findViewById(R.id.edit_data_activity_textView_right_button);
        mLeftTab = findViewById(R.id.edit_data_activity_frameLayout_left_tab);
        mMiddleTab = findViewById(R.id.edit_data_activity_frameLayout_middle_tab);
        mRightTab = findViewById(R.id.edit_data_activity_frameLayout_right_tab);
    }

    @Override
    protected void initModels() {
        EditDataActivityListener listener = new EditDataActivityListener(this, mViewFlipper);
        mTopListener = listener.onTopListener;
        mTabListener = listener.onTabListener;
        tab01 = new EditDataTab01Model(this, mViewFlipper, mFont, mDisplayMetrics, mDb);
        tab02 = new EditDataTab02Model(this, mViewFlipper, mFont, mDb);
        EditDataTab03Model model03 = new EditDataTab03Model(this, mViewFlipper, mFont, mDisplayMetrics, mDb);
        mPageTouchListener = model03.touchListener;
        tab03 = model03;
    }
}
