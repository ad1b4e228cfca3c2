/*
 * Builds one page of an edit screen for a two-sided card record. setViewFlipper inflates a layout
 * holding a front and a back panel, binds each panel's views, adds the page to the activity's
 * ViewFlipper and asks EditData01ModelHandler to load the record. The load runs on a worker thread
 * that fills mBitmapMap and data from CardDataTable by the activity's editStringId, then posts 10
 * back to the handler. The handler shows pictures through checkAndSetPic and text through
 * setCardData, then sends 2 to the activity. After that, clickListener routes taps on each panel
 * to picture capture, viewing, scanning, deleting, calling or the edit dialog, and getSaveData
 * hands the live panel views and picture map to its caller.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.R;

/**
 * Keeps two parallel sets of views, one per card side; each front field has a card_back_ twin, and
 * each method that touches one side repeats the same steps on the other.
 */
public class EditDataTab01Model extends DataFunctionModel {

    //正面編輯用
    private CardView cardView;
    private FrameLayout layout_content;
    private LinearLayout layout_detail;
    private RelativeLayout layout_img;
    private ImageView card_img;
    /**
     * Front panel text views; tel_img, mobile_img, camera, modified, scan, delete and add are icon
     * buttons drawn with mFont, while the rest display card fields.
     */
    private TextView card_pname_title, card_cname, card_email, card_tel, card_mobile, card_fax, card_link, card_add, card_tel_img, card_mobile_img, card_camera, card_modified, card_scan, card_delete;
    private LinearLayout layout_pname;
    /**
     * Name shown in the block that takes the picture area's place when the front has no picture;
     * setCardPicData, editCard and setCardData keep it in step with card_pname_title.
     */
    private TextView card_pname;

    //反面編輯用
    private CardView cardBackView;
    private FrameLayout layout_back_content;
    private LinearLayout layout_back_detail;
    private RelativeLayout layout_back_img;
    private ImageView card_back_img;
    private TextView card_back_pname_title, card_back_cname, card_back_email, card_back_tel, card_back_mobile, card_back_fax, card_back_link, card_back_add, card_back_tel_img, card_back_mobile_img, card_back_camera, card_back_modified, card_back_scan, card_back_delete;
    private LinearLayout layout_back_pname;
    private TextView card_back_pname;

    /**
     * Field values from CardDataTable, written by loadingData on the worker thread and read by
     * setCardData only after message 10 arrives, so it is null until then; setCardData needs at
     * least 14 entries.
     */
    private List<String> data;

    /**
     * Database passed in by the creator and read only in loadingData.
     */
    private SQLiteDatabase mDb;

    /**
     * Stores the flipper and database only; no view exists until setViewFlipper runs, so
     * clickListener, checkAndSetPic and the other view methods must not be used before it.
     */
    public EditDataTab01Model(Context mContext, ViewFlipper mViewFlipper, Typeface mFont, DisplayMetrics mDisplayMetrics, SQLiteDatabase mDb) { //創建
        super(mContext, mFont, mDisplayMetrics);
        this.mViewFlipper = mViewFlipper;
        this.mDb = mDb;
    }

    public void setViewFlipper() {
        // Inflated with a null parent, so the layout params are set by hand before the page is
        // added to the flipper.
        View view00 = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.data_activity_view_flipper_00, null);
        //正面編輯
        cardView = view00.findViewById(R.id.data_model_cardView_forward);
        layout_content = view00.findViewById(R.id.data_model_cardView_forward_content);
        layout_detail = view00.findViewById(R.id.data_model_cardView_forward_detail);
        layout_img = view00.findViewById(R.id.data_model_cardView_forward_pic);
        card_img = view00.findViewById(R.id.data_model_imageView_forward);
        card_pname_title = view00.findViewById(R.id.data_model_textView_forward_pname_title);
        layout_pname = view00.findViewById(R.id.data_model_layout_forward_pname);
        card_pname = view00.findViewById(R.id.data_model_textView_forward_pname);
        card_cname = view00.findViewById(R.id.data_model_textView_forward_cname);
        card_link = view00.findViewById(R.id.data_model_textView_forward_link);
        card_email = view00.findViewById(R.id.data_model_textView_forward_email);
        card_tel = view00.findViewById(R.id.data_model_textView_forward_tel);
        card_tel_img = view00.findViewById(R.id.data_model_textView_forward_tel_button);
        card_mobile = view00.findViewById(R.id.data_model_textView_forward_phone);
        card_mobile_img = view00.findViewById(R.id.data_model_textView_forward_phone_button);
        card_fax = view00.findViewById(R.id.data_model_textView_forward_fax);
        card_camera = view00.findViewById(R.id.data_model_textView_forward_camera_button);
        card_modified = view00.findViewById(R.id.data_model_textView_forward_modified_button);
        card_scan = view00.findViewById(R.id.data_model_textView_forward_scan_button);
        card_delete = view00.findViewById(R.id.data_model_textView_forward_delete_button);
        card_add = view00.findViewById(R.id.data_model_cardView_forward_add);
        //反面編輯
        cardBackView = view00.findViewById(R.id.data_model_cardView_backward);
        layout_back_content = view00.findViewById(R.id.data_model_cardView_backward_content);
        layout_back_detail = view00.findViewById(R.id.data_model_cardView_backward_detail);
        layout_back_img = view00.findViewById(R.id.data_model_cardView_backward_pic);
        card_back_img = view00.findViewById(R.id.data_model_imageView_backward);
        card_back_pname_title = view00.findViewById(R.id.data_model_textView_backward_pname_title);
        layout_back_pname = view00.findViewById(R.id.data_model_layout_backward_pname);
        card_back_pname = view00.findViewById(R.id.data_model_textView_backward_pname);
        card_back_cname = view00.findViewById(R.id.data_model_textView_backward_cname);
        card_back_link = view00.findViewById(R.id.data_model_textView_backward_link);
        card_back_email = view00.findViewById(R.id.data_model_textView_backward_email);
        card_back_tel = view00.findViewById(R.id.data_model_textView_backward_tel);
        card_back_tel_img = view00.findViewById(R.id.data_model_textView_backward_tel_button);
        card_back_mobile = view00.findViewById(R.id.data_model_textView_backward_phone);
        card_back_mobile_img = view00.findViewById(R.id.data_model_textView_backward_phone_button);
        card_back_fax = view00.findViewById(R.id.data_model_textView_backward_fax);
        card_back_camera = view00.findViewById(R.id.data_model_textView_backward_camera_button);
        card_back_modified = view00.findViewById(R.id.data_model_textView_backward_modified_button);
        card_back_scan = view00.findViewById(R.id.data_model_textView_backward_scan_button);
        card_back_delete = view00.findViewById(R.id.data_model_textView_backward_delete_button);
        card_back_add = view00.findViewById(R.id.data_model_cardView_backward_add);

        // Only the icon buttons get mFont; plain field text keeps the layout's typeface.
        card_add.setTypeface(mFont);
        card_tel_img.setTypeface(mFont);
        card_mobile_img.setTypeface(mFont);
        card_camera.setTypeface(mFont);
        card_modified.setTypeface(mFont);
        card_scan.setTypeface(mFont);
        card_delete.setTypeface(mFont);
        card_back_add.setTypeface(mFont);
        card_back_tel_img.setTypeface(mFont);
        card_back_mobile_img.setTypeface(mFont);
        card_back_camera.setTypeface(mFont);
        card_back_modified.setTypeface(mFont);
        card_back_scan.setTypeface(mFont);
        card_back_delete.setTypeface(mFont);

        // MATCH_PARENT in both directions makes this page fill the flipper.
        view00.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mViewFlipper.addView(view00);

        card_add.setOnClickListener(clickListener);
        card_tel.setOnClickListener(clickListener);
        card_tel_img.setOnClickListener(clickListener);
        card_mobile_img.setOnClickListener(clickListener);
        card_mobile.setOnClickListener(clickListener);
        card_camera.setOnClickListener(clickListener);
        card_modified.setOnClickListener(clickListener);
        card_scan.setOnClickListener(clickListener);
        // Tapping the front's data area acts like its modify button and opens the edit dialog.
        view00.findViewById(R.id.data_model_cardView_forward_data).setOnClickListener(clickListener);

        card_back_add.setOnClickListener(clickListener);
        card_back_tel.setOnClickListener(clickListener);
        card_back_tel_img.setOnClickListener(clickListener);
        card_back_mobile_img.setOnClickListener(clickListener);
        card_back_mobile.setOnClickListener(clickListener);
        card_back_camera.setOnClickListener(clickListener);
        card_back_modified.setOnClickListener(clickListener);
        card_back_scan.setOnClickListener(clickListener);
        view00.findViewById(R.id.data_model_cardView_backward_data).setOnClickListener(clickListener);

        // Tapping a panel's content area, like its add button, starts picture capture for that
        // side.
        layout_content.setOnClickListener(clickListener);
        card_img.setOnClickListener(clickListener);

        layout_back_content.setOnClickListener(clickListener);
        card_back_img.setOnClickListener(clickListener);

        // Delete buttons ask for confirmation in deleteBitmap before anything is removed.
        card_delete.setOnClickListener(clickListener);
        card_back_delete.setOnClickListener(clickListener);

        // CHECK_LOADING_DATA hands the database read to a worker thread; see EditData01ModelHandler.
        message = new Message();
        message.what = CHECK_LOADING_DATA;
        EditData01ModelHandler.sendMessage(message);
    }

    /**
     * One listener serves both panels and dispatches on the tapped view's id; ids not listed fall
     * to default and do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {

                //正面
                case R.id.data_model_cardView_forward_content:
                // Both ids pass the content id to startPic, so startPic sees the same id whichever
                // of the two was tapped.
                case R.id.data_model_cardView_forward_add:
                    startPic(R.id.data_model_cardView_forward_content);
                    break;

                case R.id.data_model_imageView_forward:
                    // When checkPic(card_pic) is true, tapping the image shows that bitmap;
                    // otherwise the tap behaves like the camera button.
                    if (checkPic(card_pic)) {
                        showBitmap(card_pic);
                    } else {
                        startPic(R.id.data_model_textView_forward_camera_button);
                    }
                    break;

                case R.id.data_model_cardView_forward_data:
                case R.id.data_model_textView_forward_modified_button:
                    // The editor opens through modelHandler with EDIT_CARD rather than being
                    // called here directly.
                    message = new Message();
                    message.what = EDIT_CARD;
                    modelHandler.sendMessage(message);
                    break;

                case R.id.data_model_textView_forward_tel:
                case R.id.data_model_textView_forward_tel_button:
                    // Passes the number the panel currently shows to callPhone, so a number
                    // changed in the dialog is used at once.
                    callPhone(card_tel.getText().toString());
                    break;

                case R.id.data_model_textView_forward_phone:
                case R.id.data_model_textView_forward_phone_button:
                    callPhone(card_mobile.getText().toString());
                    break;

                case R.id.data_model_textView_forward_camera_button:
                    startPic(view.getId());
                    break;

                case R.id.data_model_textView_forward_scan_button:
                    // scanPic receives the picture key, not the bitmap.
                    scanPic(card_pic);
                    break;

                case R.id.data_model_textView_forward_delete_button:
                    deleteBitmap(card_pic);
                    break;

                //反面
                case R.id.data_model_cardView_backward_content:
                // Back-panel cases mirror the front ones, keyed on card_pic_back and
                // EDIT_CARD_BACK.
                case R.id.data_model_cardView_backward_add:
                    startPic(R.id.data_model_cardView_backward_content);
                    break;

                case R.id.data_model_imageView_backward:
                    if (checkPic(card_pic_back)) {
                        showBitmap(card_pic_back);
                    } else {
                        startPic(R.id.data_model_textView_backward_camera_button);
                    }
                    break;

                case R.id.data_model_cardView_backward_data:
                case R.id.data_model_textView_backward_modified_button:
                    message = new Message();
                    message.what = EDIT_CARD_BACK;
                    modelHandler.sendMessage(message);
                    break;

                case R.id.data_model_textView_backward_tel:
                case R.id.data_model_textView_backward_tel_button:
                    callPhone(card_back_tel.getText().toString());
                    break;

                case R.id.data_model_textView_backward_phone:
                case R.id.data_model_textView_backward_phone_button:
                    callPhone(card_back_mobile.getText().toString());
                    break;

                case R.id.data_model_textView_backward_camera_button:
                    startPic(view.getId());
                    break;

                case R.id.data_model_textView_backward_scan_button:
                    scanPic(card_pic_back);
                    break;

                case R.id.data_model_textView_backward_delete_button:
                    deleteBitmap(card_pic_back);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * When isTouch is set, stores the event's X as touchUpX and sends 11 to the activity's handler
     * if the finger moved left by more than gestureMinDistance: with touchDownX 500, touchUpX 300
     * and a minimum of 120, 500 - 300 = 200 > 120 sends it, while a rightward move gives a
     * negative difference and never does. touchDownX must already hold the press position. Returns
     * false in every case.
     */
    private boolean viewFlipperAction(MotionEvent event, boolean isTouch) {
        if (isTouch) {
            touchUpX = event.getX();
            if ((touchDownX - touchUpX) > ((BaseActivity) mContext).gestureMinDistance) {
                message = new Message();
                message.what = 11;
                ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);
            }
        }
        return false;
    }

    /**
     * Handles only sides with a picture: it expands that panel, colours its scan and delete
     * buttons, shows the bitmap unscaled with CENTER, and swaps the name block out for the image
     * area. A side without a picture is left as it is here; setCardData, which runs right after in
     * message 10, makes the opposite swap.
     */
    protected void checkAndSetPic() {
        if (checkPic(card_pic)) {
            expendCardView(true, cardView, layout_content, layout_detail);
            card_scan.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            card_delete.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            card_img.setScaleType(ImageView.ScaleType.CENTER);
            card_img.setImageBitmap(mBitmapMap.get(card_pic));
            layout_img.setVisibility(View.VISIBLE);
            layout_pname.setVisibility(View.GONE);
        }
        if (checkPic(card_pic_back)) {
            expendCardView(true, cardBackView, layout_back_content, layout_back_detail);
            card_back_scan.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            card_back_delete.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            card_back_img.setScaleType(ImageView.ScaleType.CENTER);
            card_back_img.setImageBitmap(mBitmapMap.get(card_pic_back));
            layout_back_img.setVisibility(View.VISIBLE);
            layout_back_pname.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the picture, scaled to the screen height, to recognition, which puts the name and
     * company it reads on that side of the card.
     */
    protected void postCard(String name) {
        // Scales by screen height over picture width: a 960-pixel-wide picture on a
        // 1920-pixel-high screen gives 2.0, so a 960x540 bitmap becomes 1920x1080; both axes share
        // the factor, so the aspect ratio holds.
        float mScale = (float) mDisplayMetrics.heightPixels / (float) mBitmapMap.get(name).getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(mScale, mScale);
        Bitmap class_pic = Bitmap.createBitmap(mBitmapMap.get(name), 0, 0, mBitmapMap.get(name).getWidth(), mBitmapMap.get(name).getHeight(), matrix, true);
        // Any key other than card_pic is treated as the back.
        boolean isFront = name.equals(card_pic);
        new PostCardModel(mContext, class_pic, isFront ? PostCardModel.PHOTO_FRONT : PostCardModel.PHOTO_BACK)
                .startPostCardBack(isFront ? card_pname_title : card_back_pname_title,
                        isFront ? card_cname : card_back_cname, modelHandler, SET_CARD_PIC_DATA);
    }

    /**
     * Shows the name recognition put in a side's title, in its name block too, as editing does.
     */
    @Override
    protected void setCardPicData() {
        // The name block copies the title text; the title is then hidden when empty so no blank
        // line shows.
        card_pname.setText(card_pname_title.getText().toString());
        card_pname_title.setVisibility(card_pname_title.length() != 0 ? View.VISIBLE : View.GONE);
        card_back_pname.setText(card_back_pname_title.getText().toString());
        card_back_pname_title.setVisibility(card_back_pname_title.length() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * isObverse true edits the front, false the back; the dialog starts from what the panel shows, not
     * from data.
     */
    protected void editCard(final boolean isObverse) {
        final Dialog dialog_data = new Dialog(mContext, R.style.MyDialog);
        dialog_data.setContentView(R.layout.dialog_edit);

        // The dialog size comes from the shorter screen side: 1080x1920 in either orientation
        // gives 1080, so the window is 810 wide and 1080 high.
        int dialog_width = mDisplayMetrics.widthPixels;
        if (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels) {
            dialog_width = mDisplayMetrics.heightPixels;
        }

        dialog_data.getWindow().setLayout(dialog_width * 3 / 4, dialog_width);
        ((TextView) dialog_data.findViewById(R.id.data_activity_card_dialog_title)).setText(isObverse ? "名片正面" : "名片背面");

        // These editor fields belong to the base class and are reassigned on each open; the button
        // listeners read them at click time, so they act on the most recently opened dialog.
        pname = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_pname);
        cname = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_cname);
        link = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_link);
        email = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_email);
        tel = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_tel);
        mobile = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_mobile);
        fax = (EditText) dialog_data.findViewById(R.id.data_activity_card_dialog_view_fax);

        if (isObverse) {
            pname.setText(card_pname_title.getText().toString());
            // Puts the cursor after the prefilled name; for an empty name both branches give 0.
            pname.setSelection(card_pname_title.length() != 0 ? card_pname_title.length() : 0);
            cname.setText(card_cname.getText().toString());
            link.setText(card_link.getText().toString());
            email.setText(card_email.getText().toString());
            tel.setText(card_tel.getText().toString());
            mobile.setText(card_mobile.getText().toString());
            fax.setText(card_fax.getText().toString());
        } else {
            pname.setText(card_back_pname_title.getText().toString());
            pname.setSelection(card_back_pname_title.length() != 0 ? card_back_pname_title.length() : 0);
            cname.setText(card_back_cname.getText().toString());
            link.setText(card_back_link.getText().toString());
            email.setText(card_back_email.getText().toString());
            tel.setText(card_back_tel.getText().toString());
            mobile.setText(card_back_mobile.getText().toString());
            fax.setText(card_back_fax.getText().toString());
        }

        dialog_data.findViewById(R.id.data_activity_card_dialog_ensure).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isObverse) {
                    // OK copies each field back to the panel, writing the name into both the title
                    // and the name block, and shows the call icons only for non-empty numbers.
                    if (!pname.getText().toString().equals("")) {
                        card_pname_title.setVisibility(View.VISIBLE);
                    } else {
                        card_pname_title.setVisibility(View.GONE);
                    }
                    card_pname_title.setText(pname.getText().toString());
                    card_pname.setText(pname.getText().toString());
                    card_cname.setText(cname.getText().toString());
                    card_email.setText(email.getText().toString());
                    card_tel.setText(tel.getText().toString());
                    card_mobile.setText(mobile.getText().toString());
                    card_fax.setText(fax.getText().toString());
                    card_link.setText(link.getText().toString());

                    if (tel.getText().toString().equals("")) {
                        card_tel_img.setVisibility(View.GONE);
                    } else {
                        card_tel_img.setVisibility(View.VISIBLE);
                    }
                    if (mobile.getText().toString().equals("")) {
                        card_mobile_img.setVisibility(View.GONE);
                    } else {
                        card_mobile_img.setVisibility(View.VISIBLE);
                    }
                    // Confirming always expands the panel, even when every field was left empty.
                    expendCardView(true, cardView, layout_content, layout_detail);
                    // Without a picture, the name block takes the image area's place so the typed
                    // name stays visible.
                    if (!checkPic(card_pic)) {
                        layout_img.setVisibility(View.GONE);
                        layout_pname.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!pname.getText().toString().equals("")) {
                        card_back_pname_title.setVisibility(View.VISIBLE);
                    } else {
                        card_back_pname_title.setVisibility(View.GONE);
                    }
                    card_back_pname_title.setText(pname.getText().toString());
                    card_back_pname.setText(pname.getText().toString());
                    card_back_cname.setText(cname.getText().toString());
                    card_back_email.setText(email.getText().toString());
                    card_back_tel.setText(tel.getText().toString());
                    card_back_mobile.setText(mobile.getText().toString());
                    card_back_fax.setText(fax.getText().toString());
                    card_back_link.setText(link.getText().toString());

                    if (tel.getText().toString().equals("")) {
                        card_back_tel_img.setVisibility(View.GONE);
                    } else {
                        card_back_tel_img.setVisibility(View.VISIBLE);
                    }
                    if (mobile.getText().toString().equals("")) {
                        card_back_mobile_img.setVisibility(View.GONE);
                    } else {
                        card_back_mobile_img.setVisibility(View.VISIBLE);
                    }
                    expendCardView(true, cardBackView, layout_back_content, layout_back_detail);
                    if (!checkPic(card_pic_back)) {
                        layout_back_img.setVisibility(View.GONE);
                        layout_back_pname.setVisibility(View.VISIBLE);
                    }
                }
                dialog_data.dismiss();
            }
        });

        // Cancel closes the dialog and leaves the panel untouched.
        dialog_data.findViewById(R.id.data_activity_card_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_data.dismiss();
            }
        });

        // Clear blanks that side's fields and call icons without asking, but leaves its picture
        // and expanded state alone.
        dialog_data.findViewById(R.id.data_activity_card_dialog_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isObverse) {
                    card_pname_title.setVisibility(View.GONE);
                    card_pname_title.setText("");
                    card_pname.setText("");
                    card_cname.setText("");
                    card_email.setText("");
                    card_link.setText("");
                    card_tel.setText("");
                    card_mobile.setText("");
                    card_fax.setText("");
                    card_tel_img.setVisibility(View.GONE);
                    card_mobile_img.setVisibility(View.GONE);
                } else {
                    card_back_pname_title.setVisibility(View.GONE);
                    card_back_pname_title.setText("");
                    card_back_pname.setText("");
                    card_back_cname.setText("");
                    card_back_email.setText("");
                    card_back_link.setText("");
                    card_back_tel.setText("");
                    card_back_mobile.setText("");
                    card_back_fax.setText("");
                    card_back_tel_img.setVisibility(View.GONE);
                    card_back_mobile_img.setVisibility(View.GONE);
                }

                dialog_data.dismiss();
            }
        });

        // The dialog is not cancelable, so a back press or an outside tap cannot close it; only
        // the three buttons do.
        dialog_data.setCancelable(false);
        dialog_data.show();
    }

    /**
     * After confirmation, removes the picture under name from mBitmapMap. For the matching side it
     * also clears all its text, hides its call icons, greys its scan button and collapses the
     * panel; a key that matches neither side only leaves the map. The negative button has no
     * listener, so it just closes the dialog.
     */
    private void deleteBitmap(final String name) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                .setMessage("確定是否刪除該名片?")
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mBitmapMap.remove(name);
                        if (name.equals(card_pic)) {
                            card_scan.setTextColor(mContext.getResources().getColor(R.color.colorGray));
                            card_img.setImageBitmap(null);
                            card_pname_title.setVisibility(View.GONE);
                            card_pname_title.setText("");
                            card_pname.setText("");
                            card_cname.setText("");
                            card_email.setText("");
                            card_link.setText("");
                            card_tel.setText("");
                            card_mobile.setText("");
                            card_fax.setText("");
                            card_tel_img.setVisibility(View.GONE);
                            card_mobile_img.setVisibility(View.GONE);
                            expendCardView(false, cardView, layout_content, layout_detail);
                        } else if (name.equals(card_pic_back)) {
                            card_back_scan.setTextColor(mContext.getResources().getColor(R.color.colorGray));
                            card_back_img.setImageBitmap(null);
                            card_back_pname_title.setVisibility(View.GONE);
                            card_back_pname_title.setText("");
                            card_back_pname.setText("");
                            card_back_cname.setText("");
                            card_back_email.setText("");
                            card_back_link.setText("");
                            card_back_tel.setText("");
                            card_back_mobile.setText("");
                            card_back_fax.setText("");
                            card_back_tel_img.setVisibility(View.GONE);
                            card_back_mobile_img.setVisibility(View.GONE);
                            expendCardView(false, cardBackView, layout_back_content, layout_back_detail);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates this model; case 10 touches views, so that must be the UI thread.
     */
    public Handler EditData01ModelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case CHECK_LOADING_DATA:
                    // The database reads run off the handler's thread; loadingData reports back
                    // with message 10.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadingData();
                        }
                    }).start();
                    break;
                case 10:
                    // The picture pass runs before the text pass; setCardData's branches for sides
                    // without a picture complete what checkAndSetPic skipped.
                    checkAndSetPic();
                    setCardData();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Reads the pictures and field values for the activity's editStringId; it runs on the worker
     * thread, so it touches no views.
     */
    private void loadingData() {
        String cardId = ((EditDataActivity) mContext).editStringId;
        // Replaces mBitmapMap outright, dropping any picture that was in it before.
        mBitmapMap = CardDataTable.loadAllPicCardByCardID(mDb, cardId);
        data = CardDataTable.loadCardDataByCardId(mDb, cardId);
        // Sending 10 moves view updates back to the handler's thread once both loads have
        // finished. A message of its own, as the UI thread may be using the shared field.
        Message message = new Message();
        message.what = 10;
        EditData01ModelHandler.sendMessage(message);
    }

    /**
     * Front fields come from indices 0 to 5 plus 8 for its link, and back fields from 6, 7 and 9
     * to 13. The back puts fax (11) before mobile (12), while the front has mobile (4) before fax
     * (5).
     */
    private void setCardData(){
        card_pname.setText(data.get(0));
        card_pname_title.setText(data.get(0));
        card_cname.setText(data.get(1));
        card_email.setText(data.get(2));
        card_tel.setText(data.get(3));
        card_mobile.setText(data.get(4));
        card_fax.setText(data.get(5));
        card_back_pname.setText(data.get(6));
        card_back_pname_title.setText(data.get(6));
        card_back_cname.setText(data.get(7));
        card_link.setText(data.get(8));
        card_back_email.setText(data.get(9));
        card_back_tel.setText(data.get(10));
        card_back_fax.setText(data.get(11));
        card_back_mobile.setText(data.get(12));
        card_back_link.setText(data.get(13));
        // Call icons are only turned on here, never off, so an empty number leaves an icon at
        // whatever visibility the layout gives it.
        if (!data.get(3).equals("")) {
            card_tel_img.setVisibility(View.VISIBLE);
        }
        if (!data.get(4).equals("")) {
            card_mobile_img.setVisibility(View.VISIBLE);
        }
        // Indices 10 and 12 are checked for null before the icon test.
        if (!(data.get(10) == null) && !data.get(10).equals("")) {
            card_back_tel_img.setVisibility(View.VISIBLE);
        }
        if (!(data.get(12) == null) && !data.get(12).equals("")) {
            card_back_mobile_img.setVisibility(View.VISIBLE);
        }
        // A panel expands when any one of its seven fields is non-empty; a front with only a link
        // at index 8 still expands.
        if (!data.get(0).equals("") || !data.get(1).equals("") || !data.get(2).equals("") || !data.get(3).equals("") || !data.get(4).equals("") || !data.get(5).equals("") || !data.get(8).equals("")) {
            expendCardView(true, cardView, layout_content, layout_detail);
        }
        if (!data.get(6).equals("") || !data.get(7).equals("") || !data.get(9).equals("") || !data.get(10).equals("") || !data.get(11).equals("") || !data.get(12).equals("") || !data.get(13).equals("")) {
            expendCardView(true, cardBackView, layout_back_content, layout_back_detail);
        }
        if (!data.get(0).equals("")) {
            card_pname_title.setVisibility(View.VISIBLE);
        } else {
            card_pname_title.setVisibility(View.GONE);
        }
        if (!data.get(6).equals("")) {
            card_back_pname_title.setVisibility(View.VISIBLE);
        } else {
            card_back_pname_title.setVisibility(View.GONE);
        }
        // With no picture, the name block takes the image area's place; sides with a picture were
        // set up by checkAndSetPic.
        if (!checkPic(card_pic)) {
            layout_img.setVisibility(View.GONE);
            layout_pname.setVisibility(View.VISIBLE);
        }
        if (!checkPic(card_pic_back)) {
            layout_back_img.setVisibility(View.GONE);
            layout_back_pname.setVisibility(View.VISIBLE);
        }
        message = new Message();
        // Sends 2 to the activity's handler once both panels are filled.
        message.what = 2;
        ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);
    }

    /**
     * Returns the picture map and the panels' TextViews themselves rather than their strings, so
     * callers see the text as it stands when they read it. The order is fixed: 0 is the map, 1 to
     * 7 are the front pname title, cname, email, tel, mobile, fax and link, and 8 to 14 are the
     * back in the same order. The name entries are the title views, which editCard and setCardData
     * keep in step with the name blocks.
     */
    public ArrayList<Object> getSaveData() {
        ArrayList<Object> mArrayList= new ArrayList<>();
        // 0 .圖
        mArrayList.add(mBitmapMap);
        // 1~7.正面
        mArrayList.add(card_pname_title);
        mArrayList.add(card_cname);
        mArrayList.add(card_email);
        mArrayList.add(card_tel);
        mArrayList.add(card_mobile);
        mArrayList.add(card_fax);
        mArrayList.add(card_link);
        // 8~14.反面
        mArrayList.add(card_back_pname_title);
        mArrayList.add(card_back_cname);
        mArrayList.add(card_back_email);
        mArrayList.add(card_back_tel);
        mArrayList.add(card_back_mobile);
        mArrayList.add(card_back_fax);
        mArrayList.add(card_back_link);
        return mArrayList;
    }
}
