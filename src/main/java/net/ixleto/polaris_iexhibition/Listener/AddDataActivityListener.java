/*
 * Wires the top bar buttons and the three tabs of an AddDataActivity screen. The constructor looks
 * up the three tab indicator strips and sets up a Handler. The activity then attaches
 * onTopListener and onTabListener to its views. Top bar clicks are not handled here: they are
 * forwarded as Message codes to the activity's AddDataActivityHandler. Tab clicks hide the soft
 * keyboard, show the clicked tab's strip, flip the ViewFlipper to the matching page and briefly
 * lift the tapped tab.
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

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.R;

public class AddDataActivityListener {
    /**
     * Both lookups and both listeners cast this to AddDataActivity, so passing any other Context
     * type throws ClassCastException.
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

    public AddDataActivityListener(Context context, ViewFlipper viewFlipper) {
        mContext = context;
        mViewFlipper = viewFlipper;

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // findView runs during construction, so the activity must have set its content view first;
        // otherwise the lookups return null and the first tab click fails on setVisibility.
        findView();
        initVar();
    }

    private void findView() {
        mFrameLayoutLeftLinearLayout = (LinearLayout) ((AddDataActivity) mContext).findViewById(R.id.add_data_activity_frameLayout_left_tab_linearLayout);
        mFrameLayoutMiddleLinearLayout = (LinearLayout) ((AddDataActivity) mContext).findViewById(R.id.add_data_activity_frameLayout_middle_tab_linearLayout);
        mFrameLayoutRightLinearLayout = (LinearLayout) ((AddDataActivity) mContext).findViewById(R.id.add_data_activity_frameLayout_right_tab_linearLayout);
    }

    private void initVar() {
        // A no-arg Handler binds to the Looper of the constructing thread, so build this on the UI
        // thread; it only schedules the elevation reset below.
        mHandler = new Handler();
    }

    /**
     * Event Listener
     **/
    public View.OnClickListener onTopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                /** result **/
                case R.id.add_data_activity_textView_right_button:
                    // A new Message is built for every click, and the shared field is simply
                    // overwritten. The activity's handler tells the buttons apart only by what: 4
                    // for the right button and 5 for the left one. Any other id falls through and
                    // does nothing.
                    message = new Message();
                    message.what = 4;
                    ((AddDataActivity) mContext).AddDataActivityHandler.sendMessage(message);

                    break;

                /** return **/
                case R.id.add_data_activity_textView_left_button:
                    message = new Message();
                    message.what = 5;
                    ((AddDataActivity) mContext).AddDataActivityHandler.sendMessage(message);

                    break;
            }
        }
    };

    public View.OnClickListener onTabListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();

            /** Hide soft keyboard **/
            if (((AddDataActivity) mContext).getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(((AddDataActivity) mContext).getCurrentFocus().getWindowToken(), 0);
            }

            switch (id) {
                // Each case makes exactly one strip visible and selects the flipper child by
                // position: left 0, middle 1, right 2. The ViewFlipper must therefore hold at
                // least three children in that order.
                case R.id.add_data_activity_frameLayout_left_tab:
                    mFrameLayoutLeftLinearLayout.setVisibility(View.VISIBLE);
                    mFrameLayoutMiddleLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutRightLinearLayout.setVisibility(View.INVISIBLE);
                    mViewFlipper.setDisplayedChild(0);
                    break;

                case R.id.add_data_activity_frameLayout_middle_tab:
                    mFrameLayoutLeftLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutMiddleLinearLayout.setVisibility(View.VISIBLE);
                    mFrameLayoutRightLinearLayout.setVisibility(View.INVISIBLE);
                    mViewFlipper.setDisplayedChild(1);
                    break;

                case R.id.add_data_activity_frameLayout_right_tab:
                    mFrameLayoutLeftLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutMiddleLinearLayout.setVisibility(View.INVISIBLE);
                    mFrameLayoutRightLinearLayout.setVisibility(View.VISIBLE);
                    mViewFlipper.setDisplayedChild(2);
                    break;
            }

            // translationZ exists only from Lollipop on, so older devices skip the lift. The tab
            // rises to 8 and is lowered to 2 after 300 ms. With rapid taps each reset is queued
            // separately, but every one still ends at 2.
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
