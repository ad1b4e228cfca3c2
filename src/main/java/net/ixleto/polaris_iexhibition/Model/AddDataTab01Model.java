/*
 * Builds and runs the business-card tab of the add-data screen, which has a front side and a back
 * side, each with an optional photo and typed contact fields. setViewFlipper must run before
 * anything else: it inflates the page, binds every view field, applies the icon font, adds the
 * page to the shared ViewFlipper and registers the one click listener. Every other method reads
 * those fields and would meet nulls before that. Clicks are routed per side to taking, showing,
 * scanning or deleting a photo, dialing, or posting an edit request to modelHandler. Photos sit in
 * the inherited mBitmapMap under the keys card_pic and card_pic_back, and getSaveData hands that
 * map and the text views to the caller.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.R;

/** 新增資料頁-名片頁 tab01 */

public class AddDataTab01Model extends DataFunctionModel {

    // 名片正面 component
    private CardView cardView;
    /**
     * Front-side containers. layout_content is the tap area and layout_detail the block that
     * expendCardView opens or closes with it. layout_img holds the photo, and layout_pname holds
     * the name block that is shown in its place when there is no photo.
     */
    private FrameLayout layout_content;
    private LinearLayout layout_detail;
    private RelativeLayout layout_img;
    private ImageView card_img;
    /**
     * card_pname_title holds the name that is edited and saved, and card_pname repeats that text
     * in the name block; each write in this class sets both of them.
     */
    private TextView card_pname_title;
    private LinearLayout layout_pname;
    private TextView card_pname;
    private TextView card_cname;
    private TextView card_link;
    private TextView card_email;
    private TextView card_tel;
    /**
     * Icon-font dial buttons; they are hidden whenever the matching number is empty after an edit,
     * a clear or a delete.
     */
    private TextView card_tel_img;
    private TextView card_mobile;
    private TextView card_mobile_img;
    private TextView card_fax;
    /**
     * Icon-font action buttons. Scan and delete get their colours once a photo is shown, and scan
     * turns gray again when the photo is deleted.
     */
    private TextView card_camera;
    private TextView card_modified;
    private TextView card_scan;
    private TextView card_delete;
    private TextView card_add;

    // 名片反面 component
    private CardView cardBackView;
    /**
     * Back-side views match the front ones one to one; every front rule applies here with these
     * fields and the key card_pic_back.
     */
    private FrameLayout layout_back_content;
    private LinearLayout layout_back_detail;
    private RelativeLayout layout_back_img;
    private ImageView card_back_img;
    private TextView card_back_pname_title;
    private LinearLayout layout_back_pname;
    private TextView card_back_pname;
    private TextView card_back_cname;
    private TextView card_back_link;
    private TextView card_back_email;
    private TextView card_back_tel;
    private TextView card_back_tel_img;
    private TextView card_back_mobile;
    private TextView card_back_mobile_img;
    private TextView card_back_fax;
    private TextView card_back_camera;
    private TextView card_back_modified;
    private TextView card_back_scan;
    private TextView card_back_delete;
    private TextView card_back_add;

    /**
     * Card tab of AddDataActivity.
     */
    public AddDataTab01Model(Context context, ViewFlipper viewFlipper, Typeface font, DisplayMetrics dis) {
        // The base class keeps the context, font and metrics. No views exist yet, so every view
        // field stays null until setViewFlipper runs.
        super(context, font, dis);
        mViewFlipper = viewFlipper;
    }

    /**
     * Inflates the card tab and adds it to the view flipper.
     */
    @Override
    public void setViewFlipper() {
        // view 來源
        View tabView00 =
                ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.data_activity_view_flipper_00, null);
        // 畫面區綁定
        cardView = tabView00.findViewById(R.id.data_model_cardView_forward);
        // Each id must exist in data_activity_view_flipper_00; a missing one leaves its field
        // null, and the later setTypeface or setOnClickListener call on it throws a
        // NullPointerException.
        layout_content = tabView00.findViewById(R.id.data_model_cardView_forward_content);
        layout_detail = tabView00.findViewById(R.id.data_model_cardView_forward_detail);
        layout_img = tabView00.findViewById(R.id.data_model_cardView_forward_pic);
        card_img = tabView00.findViewById(R.id.data_model_imageView_forward);
        card_pname_title = tabView00.findViewById(R.id.data_model_textView_forward_pname_title);
        layout_pname = tabView00.findViewById(R.id.data_model_layout_forward_pname);
        card_pname = tabView00.findViewById(R.id.data_model_textView_forward_pname);
        card_cname = tabView00.findViewById(R.id.data_model_textView_forward_cname);
        card_link = tabView00.findViewById(R.id.data_model_textView_forward_link);
        card_email = tabView00.findViewById(R.id.data_model_textView_forward_email);
        card_tel = tabView00.findViewById(R.id.data_model_textView_forward_tel);
        card_tel_img = tabView00.findViewById(R.id.data_model_textView_forward_tel_button);
        card_mobile = tabView00.findViewById(R.id.data_model_textView_forward_phone);
        card_mobile_img = tabView00.findViewById(R.id.data_model_textView_forward_phone_button);
        card_fax = tabView00.findViewById(R.id.data_model_textView_forward_fax);
        card_camera = tabView00.findViewById(R.id.data_model_textView_forward_camera_button);
        card_modified = tabView00.findViewById(R.id.data_model_textView_forward_modified_button);
        card_scan = tabView00.findViewById(R.id.data_model_textView_forward_scan_button);
        card_delete = tabView00.findViewById(R.id.data_model_textView_forward_delete_button);
        card_add = tabView00.findViewById(R.id.data_model_cardView_forward_add);
        // The back side is bound from the same inflated page, so both sides live in one flipper
        // child.
        cardBackView = tabView00.findViewById(R.id.data_model_cardView_backward);
        layout_back_content = tabView00.findViewById(R.id.data_model_cardView_backward_content);
        layout_back_detail = tabView00.findViewById(R.id.data_model_cardView_backward_detail);
        layout_back_img = tabView00.findViewById(R.id.data_model_cardView_backward_pic);
        card_back_img = tabView00.findViewById(R.id.data_model_imageView_backward);
        card_back_pname_title = tabView00.findViewById(R.id.data_model_textView_backward_pname_title);
        layout_back_pname = tabView00.findViewById(R.id.data_model_layout_backward_pname);
        card_back_pname = tabView00.findViewById(R.id.data_model_textView_backward_pname);
        card_back_cname = tabView00.findViewById(R.id.data_model_textView_backward_cname);
        card_back_link = tabView00.findViewById(R.id.data_model_textView_backward_link);
        card_back_email = tabView00.findViewById(R.id.data_model_textView_backward_email);
        card_back_tel = tabView00.findViewById(R.id.data_model_textView_backward_tel);
        card_back_tel_img = tabView00.findViewById(R.id.data_model_textView_backward_tel_button);
        card_back_mobile = tabView00.findViewById(R.id.data_model_textView_backward_phone);
        card_back_mobile_img = tabView00.findViewById(R.id.data_model_textView_backward_phone_button);
        card_back_fax = tabView00.findViewById(R.id.data_model_textView_backward_fax);
        card_back_camera = tabView00.findViewById(R.id.data_model_textView_backward_camera_button);
        card_back_modified = tabView00.findViewById(R.id.data_model_textView_backward_modified_button);
        card_back_scan = tabView00.findViewById(R.id.data_model_textView_backward_scan_button);
        card_back_delete = tabView00.findViewById(R.id.data_model_textView_backward_delete_button);
        card_back_add = tabView00.findViewById(R.id.data_model_cardView_backward_add);
        // 圖示字體設定
        card_add.setTypeface(mFont);
        // Only the icon buttons get mFont; the text fields keep the layout's typeface.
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
        // view 轉移到 viewFlipper 裡面
        tabView00.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The page is given MATCH_PARENT in both directions before it is added, so it fills the
        // flipper like the other tabs.
        mViewFlipper.addView(tabView00);
        // 按鈕事件設定
        card_add.setOnClickListener(clickListener);
        // One listener serves every view and dispatches on the view id. For tel and mobile, both
        // the number text and its icon are wired, so a tap on either one dials. The data blocks
        // are looked up by id only here and are not kept in fields.
        card_tel.setOnClickListener(clickListener);
        card_tel_img.setOnClickListener(clickListener);
        card_mobile_img.setOnClickListener(clickListener);
        card_mobile.setOnClickListener(clickListener);
        card_camera.setOnClickListener(clickListener);
        card_modified.setOnClickListener(clickListener);
        card_scan.setOnClickListener(clickListener);
        tabView00.findViewById(R.id.data_model_cardView_forward_data).setOnClickListener(clickListener);
        card_back_add.setOnClickListener(clickListener);
        card_back_tel.setOnClickListener(clickListener);
        card_back_tel_img.setOnClickListener(clickListener);
        card_back_mobile_img.setOnClickListener(clickListener);
        card_back_mobile.setOnClickListener(clickListener);
        card_back_camera.setOnClickListener(clickListener);
        card_back_modified.setOnClickListener(clickListener);
        card_back_scan.setOnClickListener(clickListener);
        tabView00.findViewById(R.id.data_model_cardView_backward_data).setOnClickListener(clickListener);
        layout_content.setOnClickListener(clickListener);
        card_img.setOnClickListener(clickListener);
        layout_back_content.setOnClickListener(clickListener);
        card_back_img.setOnClickListener(clickListener);
        card_delete.setOnClickListener(clickListener);
        card_back_delete.setOnClickListener(clickListener);
        // 通知 AddDataActivity
        message = new Message();
        // Sends code 2 to AddDataActivity's handler once the page is in the flipper. The cast
        // requires mContext to be an AddDataActivity; any other context throws a
        // ClassCastException here.
        message.what = 2;
        ((AddDataActivity) mContext).AddDataActivityHandler.sendMessage(message);
    }

    /**
     * Each case handles a front id or a back id. The two halves are symmetric and differ only in
     * the bitmap key and the views they touch. Ids that are not listed fall to default and do
     * nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The content area and the add button both pass the content id instead of
                // v.getId(), so startPic gets the same request from either view.
                case R.id.data_model_cardView_forward_content:
                case R.id.data_model_cardView_forward_add:
                    startPic(R.id.data_model_cardView_forward_content);
                    break;
                case R.id.data_model_imageView_forward:
                    // Tapping the photo shows the bitmap full size when checkPic accepts the key.
                    // Otherwise it starts a capture exactly as the camera button would, by passing
                    // the camera button's id.
                    if(checkPic(card_pic))
                        showBitmap(card_pic);
                    else
                        startPic(R.id.data_model_textView_forward_camera_button);
                    break;
                case R.id.data_model_cardView_forward_data:
                case R.id.data_model_textView_forward_modified_button:
                    // A fresh Message is built each time, because a Message that is already queued
                    // cannot be sent again; EDIT_CARD marks the front side.
                    message = new Message();
                    message.what = EDIT_CARD;
                    modelHandler.sendMessage(message);
                    break;
                case R.id.data_model_textView_forward_tel:
                case R.id.data_model_textView_forward_tel_button:
                    // Dials whatever text the view shows at the moment of the tap.
                    callPhone(card_tel.getText().toString());
                    break;
                case R.id.data_model_textView_forward_phone:
                case R.id.data_model_textView_forward_phone_button:
                    callPhone(card_mobile.getText().toString());
                    break;
                case R.id.data_model_textView_forward_camera_button:
                    // The camera button passes its own id, unlike the content area and the add
                    // button, which pass the content id.
                    startPic(v.getId());
                    break;
                case R.id.data_model_textView_forward_scan_button:
                    scanPic(card_pic);
                    break;
                case R.id.data_model_textView_forward_delete_button:
                    // deleteBitmap only asks for confirmation here; the photo and fields are
                    // cleared in its positive callback.
                    deleteBitmap(card_pic);
                    break;
                // Back side: the same flow with card_pic_back, the back views and EDIT_CARD_BACK.
                case R.id.data_model_cardView_backward_content:
                case R.id.data_model_cardView_backward_add:
                    startPic(R.id.data_model_cardView_backward_content);
                    break;
                case R.id.data_model_imageView_backward:
                    if(checkPic(card_pic_back))
                        showBitmap(card_pic_back);
                    else
                        startPic(R.id.data_model_textView_backward_camera_button);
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
                    startPic(v.getId());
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
     * Returns the card bitmaps and the text views of both card sides.
     */
    public ArrayList<Object> getSaveData() {
        // The order is the contract with the caller: index 0 is the bitmap map, 1 to 7 are the
        // front title, company, email, tel, mobile, fax and link, and 8 to 14 are the same for the
        // back. For example, index 4 is the front tel and index 11 the back tel. The views
        // themselves go in, not their strings, so the caller reads the text current at save time;
        // card_pname is left out because the title holds the same name.
        ArrayList<Object> mArrayList = new ArrayList<>();
        mArrayList.add(mBitmapMap);
        mArrayList.add(card_pname_title);
        mArrayList.add(card_cname);
        mArrayList.add(card_email);
        mArrayList.add(card_tel);
        mArrayList.add(card_mobile);
        mArrayList.add(card_fax);
        mArrayList.add(card_link);
        mArrayList.add(card_back_pname_title);
        mArrayList.add(card_back_cname);
        mArrayList.add(card_back_email);
        mArrayList.add(card_back_tel);
        mArrayList.add(card_back_mobile);
        mArrayList.add(card_back_fax);
        mArrayList.add(card_back_link);
        return mArrayList;
    }

    /**
     * Shows the stored card images of both sides, if any.
     */
    @Override
    protected void checkAndSetPic() {
        /** ********show card image if exists******** */
        if(checkPic(card_pic)) {
            // ##### 設定名片顯示相關
            expendCardView(true, cardView, layout_content, layout_detail);
            // Runs only when the front key has a photo. It opens the card, colours scan and
            // delete, and swaps the name block for the image; when there is no photo, the current
            // state is left as it is.
            card_scan.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            card_delete.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            // ##### 設定圖片顯示
            card_img.setScaleType(ImageView.ScaleType.CENTER);
            // CENTER draws the bitmap at its own size without scaling, centred in the view, so a
            // large image is cropped at the edges.
            card_img.setImageBitmap(mBitmapMap.get(card_pic));
            layout_img.setVisibility(View.VISIBLE);
            layout_pname.setVisibility(View.GONE);
        }
        // The back side is checked on its own, so either side can show a photo without the other.
        if(checkPic(card_pic_back)) {
            // ##### 設定名片顯示相關
            expendCardView(true, cardBackView, layout_back_content, layout_back_detail);
            card_back_scan.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            card_back_delete.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            // ##### 設定圖片顯示
            card_back_img.setScaleType(ImageView.ScaleType.CENTER);
            card_back_img.setImageBitmap(mBitmapMap.get(card_pic_back));
            layout_back_img.setVisibility(View.VISIBLE);
            layout_back_pname.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the card image to the screen height and sends it to recognition, which puts the name
     * and company it reads on that side of the card.
     * @param name key of the card image
     */
    @Override
    protected void postCard(String name) {
        // Scale the image
        float mScale = (float) mDisplayMetrics.heightPixels/(float) mBitmapMap.get(name).getWidth();
        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        // The factor is screen height divided by image width and is used on both axes, so the
        // aspect ratio is kept and the new width equals the screen height. For example, a height
        // of 1920 and a 3840×2160 photo give 0.5 and a 1920×1080 result. The key must have a
        // bitmap in the map, or get returns null and getWidth throws.
        matrix.setScale(mScale, mScale);
        // Create the scaled bitmap
        Bitmap class_pic = Bitmap.createBitmap(mBitmapMap.get(name), 0, 0, mBitmapMap.get(name).getWidth(),
                mBitmapMap.get(name).getHeight(), matrix, true);
        // Any key other than card_pic is treated as the back. The chosen side's title and company
        // views are passed as targets, together with modelHandler and SET_CARD_PIC_DATA for the
        // follow-up message.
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
        // Both sides are refreshed on every call, whichever side was posted. A title is shown only
        // when it has text; for example, an empty back title becomes GONE while the front stays
        // visible.
        card_pname.setText(card_pname_title.getText().toString());
        card_pname_title.setVisibility(card_pname_title.length() != 0 ? View.VISIBLE : View.GONE);
        card_back_pname.setText(card_back_pname_title.getText().toString());
        card_back_pname_title.setVisibility(card_back_pname_title.length() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * edit card info
     * @param isObverse 正反面
     */
    @Override
    protected void editCard(final boolean isObverse) {
        // The dialog is sized from the shorter screen side: its width is three quarters of that
        // side and its height equals it. On a 1080×1920 screen the window is 810×1080. Multiplying
        // before dividing keeps the integer result close, so 1081*3/4 gives 810.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_edit);
        int range = mDisplayMetrics.widthPixels;
        if(mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels)
            range = mDisplayMetrics.heightPixels;
        dialog.getWindow().setLayout(range * 3/4, range);
        ((TextView)dialog.findViewById(R.id.data_activity_card_dialog_title)).setText(isObverse ? "名片正面":"名片背面");
        // pname and the other fields are inherited and are rebound to this dialog on every call,
        // so the ensure listener reads the views of the dialog that is open.
        pname = dialog.findViewById(R.id.data_activity_card_dialog_view_pname);
        cname  = dialog.findViewById(R.id.data_activity_card_dialog_view_cname);
        link = dialog.findViewById(R.id.data_activity_card_dialog_view_link);
        email = dialog.findViewById(R.id.data_activity_card_dialog_view_email);
        tel = dialog.findViewById(R.id.data_activity_card_dialog_view_tel);
        mobile = dialog.findViewById(R.id.data_activity_card_dialog_view_mobile);
        fax = dialog.findViewById(R.id.data_activity_card_dialog_view_fax);
        // The fields are prefilled from the chosen side. The name comes from the title view, not
        // from card_pname.
        if(isObverse) {
            pname.setText(card_pname_title.getText().toString());
            // Puts the cursor at the end of the prefilled name; an empty name gives position 0.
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
        dialog.findViewById(R.id.data_activity_card_dialog_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming writes every dialog field back to the chosen side. The name goes into
                // both the title and the name block, and the title is hidden when the name is
                // empty.
                if(isObverse) {
                    if(!pname.getText().toString().equals(""))
                        card_pname_title.setVisibility(View.VISIBLE);
                    else
                        card_pname_title.setVisibility(View.GONE);
                    card_pname_title.setText(pname.getText().toString());
                    card_pname.setText(pname.getText().toString());
                    card_cname.setText(cname.getText().toString());
                    card_email.setText(email.getText().toString());
                    card_tel.setText(tel.getText().toString());
                    card_mobile.setText(mobile.getText().toString());
                    card_fax.setText(fax.getText().toString());
                    card_link.setText(link.getText().toString());
                    // A dial icon is shown only when its number is non-empty, so an empty number
                    // leaves no icon to tap.
                    if(tel.getText().toString().equals(""))
                        card_tel_img.setVisibility(View.GONE);
                    else
                        card_tel_img.setVisibility(View.VISIBLE);
                    if(mobile.getText().toString().equals(""))
                        card_mobile_img.setVisibility(View.GONE);
                    else
                        card_mobile_img.setVisibility(View.VISIBLE);
                    // ##### 設定名片顯示相關
                    expendCardView(true, cardView, layout_content, layout_detail);
                    // The card is always opened, even when every field is empty. Without a photo,
                    // the name block takes the place of the image area so the typed name is
                    // visible.
                    if(!checkPic(card_pic)) {
                        layout_img.setVisibility(View.GONE);
                        layout_pname.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(!pname.getText().toString().equals(""))
                        card_back_pname_title.setVisibility(View.VISIBLE);
                    else
                        card_back_pname_title.setVisibility(View.GONE);
                    card_back_pname_title.setText(pname.getText().toString());
                    card_back_pname.setText(pname.getText().toString());
                    card_back_cname.setText(cname.getText().toString());
                    card_back_email.setText(email.getText().toString());
                    card_back_tel.setText(tel.getText().toString());
                    card_back_mobile.setText(mobile.getText().toString());
                    card_back_fax.setText(fax.getText().toString());
                    card_back_link.setText(link.getText().toString());
                    if(tel.getText().toString().equals(""))
                        card_back_tel_img.setVisibility(View.GONE);
                    else
                        card_back_tel_img.setVisibility(View.VISIBLE);
                    if(mobile.getText().toString().equals(""))
                        card_back_mobile_img.setVisibility(View.GONE);
                    else
                        card_back_mobile_img.setVisibility(View.VISIBLE);
                    // ##### 設定名片顯示相關
                    expendCardView(true, cardBackView, layout_back_content, layout_back_detail);
                    if(!checkPic(card_pic_back)) {
                        layout_back_img.setVisibility(View.GONE);
                        layout_back_pname.setVisibility(View.VISIBLE);
                    }
                }
                // The dialog is closed only after all views are updated.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.data_activity_card_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and writes nothing back, so edits typed in the dialog
                // are lost.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.data_activity_card_dialog_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear empties the chosen side's text and hides its dial icons without asking
                // first. It leaves the photo, the map entry and the open state untouched.
                if(isObverse) {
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
                dialog.dismiss();
            }
        });
        // With cancelable off, the back key and taps outside cannot close the dialog; only ensure,
        // cancel and clear dismiss it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /*******************************************************
     *     view-flipper controller of process
     * *****************************************************/
    private boolean viewFlipperAction(MotionEvent event, boolean isTouch) {
        // touchDownX must already hold the X position recorded when the finger went down. On a
        // touch, the up position is stored, and code 11 is sent only when the finger moved left by
        // more than gestureMinDistance. For example, down 500 and up 300 give 200, which is sent
        // if the minimum is 100.
        if(isTouch) {
            touchUpX = event.getX();
            if (touchDownX - touchUpX > ((BaseActivity) mContext).gestureMinDistance) {
                message = new Message();
                message.what = 11;
                ((AddDataActivity) mContext).AddDataActivityHandler.sendMessage(message);
            }
        }
        // Always returns false, so the event is not reported as consumed.
        return false;
    }


    /*******************************************************
     *     picture controller of process
     * *****************************************************/

    private void deleteBitmap(final String name) {
        // Confirm dialog.
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                .setMessage("確定是否刪除該名片?")
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The map entry is removed only after confirmation; the null negative
                        // listener just closes the alert.
                        mBitmapMap.remove(name);
                        // Resets the front to its empty state: scan goes gray, the image is
                        // cleared, every text field is blanked, the dial icons are hidden, and
                        // expendCardView(false) closes the card. That last step is what sets this
                        // apart from the clear button in the edit dialog.
                        if(name.equals(card_pic)) {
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
                            // ##### 設定名片顯示相關
                            expendCardView(false, cardView, layout_content, layout_detail);
                        } else if (name.equals(card_pic_back)) {
                            // Back side: the same reset with the back views. A key that matches
                            // neither side only loses its map entry.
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
                            // ##### 設定名片顯示相關
                            expendCardView(false, cardBackView, layout_back_content, layout_back_detail);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

}
