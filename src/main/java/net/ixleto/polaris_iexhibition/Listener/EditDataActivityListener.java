/*
 * Wires the top bar buttons and the three tabs of an EditDataActivity screen. The constructor
 * finds the three tab indicator strips and sets up a Handler. The activity then attaches
 * onTopListener and onTabListener to its views. Top bar clicks are forwarded as Message codes to
 * the activity's EditDataActivityHandler, which does the actual work. Tab clicks hide the soft
 * keyboard, show one strip, flip the ViewFlipper to the matching page and briefly raise the tapped
 * tab.
 */
package net.ixleto.polaris_iexhibition.Listener;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;
import net.ixleto.polaris_iexhibition.R;

public class EditDataActivityListener {
    /**
     * Both lookups and both listeners cast this to EditDataActivity, so any other Context type
     * throws ClassCastException.
     */
    private Context mContext;

    /** FrameLayout */
    private LinearLayout mFrameLayoutLeftLinearLayout;
    private LinearLayout mFrameLayoutMiddleLinearLayout;
    private LinearLayout mFrameLayoutRightLinearLayout;

    /** ViewFlipper */
    private ViewFlipper mViewFlipper;

    /** 鍵盤工具 */
    private InputMethodManager imm;

    /** Handler **/
    private Handler mHandler;

    /** Message **/
    private Message message;

    public EditDataActivityListener(Context context, ViewFlipper viewFlipper) {
        mContext = context;
        mViewFlipper = viewFlipper;

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Views are looked up once, at construction. The activity's layout must already be
        // inflated; otherwise the fields stay null and tab clicks crash on setVisibility.
        findView();
        initVar();
    }

    private void findView() {
        mFrameLayoutLeftLinearLayout = (LinearLayout) ((EditDataActivity) mContext).findViewById(R.id.edit_data_activity_frameLayout_left_tab_linearLayout);
        mFrameLayoutMiddleLinearLayout = (LinearLayout) ((EditDataActivity) mContext).findViewById(R.id.edit_data_activity_frameLayout_middle_tab_linearLayout);
        mFrameLayoutRightLinearLayout = (LinearLayout) ((EditDataActivity) mContext).findViewById(R.id.edit_data_activity_frameLayout_right_tab_linearLayout);
    }

    private void initVar() {
        // Bound to the Looper of the thread that builds this listener, so construct it on the UI
        // thread; it is used only for the delayed elevation reset.
        mHandler = new Handler();
    }

    /**
     * Event Listener
     */
    public View.OnClickListener onTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                /** result **/
                case R.id.edit_data_activity_textView_right_button:
                    // The activity's handler tells the buttons apart by what alone: 4 for the
                    // right button and 5 for the left one. A fresh Message is needed each time
                    // because a sent Message belongs to the queue until it is handled. Unlisted
                    // ids are ignored.
                    message = new Message();
                    message.what = 4;
                    ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);

                    break;

                /** return **/
                case R.id.edit_data_activity_textView_left_button:
                    message = new Message();
                    message.what = 5;
                    ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);

                    break;
            }
        }
    };

    public View.OnClickListener onTabListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();

            /** Hide soft keyboard **/
            if (((EditDataActivity) mContext).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(((EditDataActivity) mContext).getCurrentFocus().getWindowToken(), 0);
            }

            switch (id) {
                // Exactly one indicator strip is visible after any tab click. The flipper index
                // follows tab position (left 0, middle 1, right 2), so the ViewFlipper needs at
                // least three children in that order.
                case R.id.edit_data_activity_frameLayout_left_tab:
                    mFrameLayoutLeftLinearLayout.setVisibility(View.VISIBLE);
                    mFrameLayoutMiddleLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutRightLinearLayout.setVisibility(View.INVISIBLE);
                    mViewFlipper.setDisplayedChild(0);
                    break;

                case R.id.edit_data_activity_frameLayout_middle_tab:
                    mFrameLayoutLeftLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutMiddleLinearLayout.setVisibility(View.VISIBLE);
                    mFrameLayoutRightLinearLayout.setVisibility(View.INVISIBLE);
                    mViewFlipper.setDisplayedChild(1);
                    break;

                case R.id.edit_data_activity_frameLayout_right_tab:
                    mFrameLayoutLeftLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutMiddleLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutRightLinearLayout.setVisibility(View.VISIBLE);
                    mViewFlipper.setDisplayedChild(2);
                    break;
            }

            // translationZ needs Lollipop or newer, so older devices skip the lift. On newer ones
            // the tab rises to 8, and a Runnable posted for 300 ms later drops it back to 2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.animate().translationZ(8.0f);
                mHandler.postDelayed(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        view.animate().translationZ(2.0f);
                    }
                }, 300);
            }

        }
    };
}
