/*
 * Shows and edits the front and back of one business card, with one image and up to three slots of
 * company, link, email, mobile, phone and fax text per side. Images live in the map returned by
 * CardDataTable.getmBitmapMap(), keyed by PHOTO_FRONT or PHOTO_BACK. Text lives in the
 * CardDataTable singleton. Every click first records the touched side through
 * setPhotoNumForHandler, and the action methods read that side back to choose which image and
 * fields to rotate, delete, edit, scan, show or export to the device contacts. Work that must
 * touch views, such as redrawing, uploading or starting the picture watcher, goes through messages
 * to modelHandler, which runs setCardView on the main thread. Picking a new picture is left to the
 * host Activity_Edit; a background thread then watches the map until the chosen side's entry
 * changes and asks for a redraw.
 */
package net.ixleto.polaris_iexhibition;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleto.polaris_iexhibition.Common.InitImageLoader;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.Model.PostCardModel;
import net.ixleto.polaris_iexhibition.Tools.Other.ReadPictureDegree;

/**
 * The root view is inflated once and kept in thisFragment, so all the view fields below stay bound
 * to that single hierarchy for the life of the instance.
 */
public class Fragment_Edit1 extends Fragment {

    /**
     * Per-side containers: the empty "add card" placeholder, the detail block with the text rows,
     * and the bar holding the action buttons. setCardView and myCardDelete switch between the
     * placeholder and the other three.
     */
    private LinearLayout layout_detail_front, layout_detail_back, layout_add_card_back, layout_add_card_front,
            layout_card_img_edit_front, layout_card_img_edit_back;
    /**
     * Front and back card images. Tapping one opens showBitmap for that side.
     */
    private ImageView img_card_front, img_card_back;
    /**
     * Action buttons, one set per side. clickListener maps each one to PHOTO_FRONT or PHOTO_BACK
     * before dispatching, so the shared action methods know which side they act on.
     */
    private ImageButton btn_edit_front, btn_scan_front, btn_rotate_front, btn_delete_front, btn_addContact_front,
            btn_edit_back, btn_scan_back, btn_rotate_back, btn_delete_back, btn_addContact_back;
    /**
     * One clickable row per field and slot (1, 2, 3) and per side. setLayoutVis hides a row whose
     * text is null or shorter than two characters.
     */
    private LinearLayout layout_cname, layout_link, layout_email, layout_tel, layout_phone, layout_fax,
            layout_cname2, layout_link2, layout_email2, layout_tel2, layout_phone2, layout_fax2,
            layout_cname3, layout_link3, layout_email3, layout_tel3, layout_phone3, layout_fax3,
            layout_cname_back, layout_link_back, layout_email_back, layout_tel_back, layout_phone_back, layout_fax_back,
            layout_cname2_back, layout_link2_back, layout_email2_back, layout_tel2_back, layout_phone2_back, layout_fax2_back,
            layout_cname3_back, layout_link3_back, layout_email3_back, layout_tel3_back, layout_phone3_back, layout_fax3_back;
    /**
     * Display text for each row, filled from CardDataTable by setCardView. The two name views sit
     * outside the row layouts and are not hidden by setLayoutVis.
     */
    private TextView text_name_front, text_name_back, text_cname, text_link, text_email, text_tel, text_phone, text_fax,
            text_cname2, text_link2, text_email2, text_tel2, text_phone2, text_fax2, text_cname3, text_link3, text_email3, text_tel3, text_phone3, text_fax3,
            text_cname_back, text_link_back, text_email_back, text_tel_back, text_phone_back, text_fax_back,
            text_cname2_back, text_link2_back, text_email2_back, text_tel2_back, text_phone2_back, text_fax2_back,
            text_cname3_back, text_link3_back, text_email3_back, text_tel3_back, text_phone3_back, text_fax3_back;
    /**
     * Inputs of the manual edit dialog. They are declared as TextView but rebound to the EditText
     * views of a freshly inflated add_card_edit layout each time myCardKeyInAlert runs; its
     * confirm button reads them back.
     */
    private TextView edit_name,edit_cname,edit_tel,edit_phone,edit_email,edit_link,edit_fax,
            edit_cname2,edit_tel2,edit_phone2,edit_email2,edit_link2,edit_fax2,
            edit_cname3,edit_tel3,edit_phone3,edit_email3,edit_link3,edit_fax3;
    /**
     * Set to the host activity in initView. Because it is static, every instance shares whichever
     * activity initialised last. Dialogs, toasts and the Activity_Edit casts all go through it.
     */
    protected static Context mContext;
    /**
     * Starts as an empty HashMap but is reassigned from CardDataTable.getmBitmapMap() in
     * onCreateView and at the start of every setCardView. Keys are PHOTO_FRONT (11) and PHOTO_BACK
     * (12); an absent key means that side has no picture.
     */
    public static Map<Integer, Bitmap> mBitmapMap = new HashMap<>();
    private ReadPictureDegree mReadPictureDegree = new ReadPictureDegree();
    /**
     * Cached root view; onCreateView returns it again instead of inflating a second hierarchy.
     */
    private View thisFragment;

    private ImageLoader mImageLoader;

    /**
     * Side codes, used both as keys into mBitmapMap and as the value stored through
     * setPhotoNumForHandler; 11 means front and 12 means back. Every branch that tests for
     * PHOTO_FRONT treats any other value as the back.
     */
    protected static final int PHOTO_FRONT = 11;
    protected static final int PHOTO_BACK = 12;
    protected static final int CAMERA_CARD = 101;
    protected static final int PHOTO_CARD = 102;
    /**
     * Created fresh on each scan attempt, so the connectivity check reflects the moment of the
     * tap.
     */
    private InternetStatusModel mInternetStatusModel;
    protected DisplayMetrics mDisplayMetrics;
    private static Uri outFileUri;

    /**
     * Compared against CardDataTable.getAddOrEdit() in initView. false means a new card and true
     * means editing an existing one.
     */
    public final static boolean ADD_OR_EDIT_IS_ADD = false;
    public final static boolean ADD_OR_EDIT_IS_EDIT = true;

    /**
     * Shared Message slot reused by the scan confirmation and by the POST_CARD case. A new Message
     * is built each time before it is sent.
     */
    protected Message message;
    /**
     * Holds the most recently started checkPicChange watcher. Each call replaces the reference
     * with a new thread.
     */
    private Thread thread = null;

    /**
     * What-codes for modelHandler: POST_CARD uploads the current side, SET_CARD_PIC starts a timed
     * redraw, and ADD_CARD_PIC_CHANGE starts the picture watcher.
     */
    public static final int POST_CARD = 1001;
    /**
     * Request code passed to ActivityCompat.requestPermissions when contacts access is missing.
     */
    private static final int REQUEST_CONTACTS = 34;
    public static final int SET_CARD_PIC = 1003;
    public static final int ADD_CARD_PIC_CHANGE = 1004;
    /**
     * Bundle key under which newInstance stores the card model.
     */
    private static final String KEY_MODEL = "key_model";

    private boolean setPicOk = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map reference is refreshed on every call, even when the cached view is reused, so
        // mBitmapMap follows whatever CardDataTable currently hands out.
        super.onCreateView(inflater, container, savedInstanceState);
        mBitmapMap = CardDataTable.getmBitmapMap();
        // initView runs only on the first inflation. As a result, listener wiring and the initial
        // redraw messages happen once per fragment instance, not each time the view is recreated.
        if (thisFragment == null) {
            thisFragment = inflater.inflate(R.layout.frg_edit1, null);
            initView(thisFragment);
        }
        return thisFragment;
    }

    private void initView(View view) {
        // The activity context must be stored before anything below uses it; ImageLoader's
        // configuration and all later dialogs depend on it.
        mContext = getActivity();
        mDisplayMetrics = new DisplayMetrics();
        mImageLoader = ImageLoader.getInstance();
        // Configures the global ImageLoader singleton with the app's InitImageLoader settings for
        // this context.
        mImageLoader.init(InitImageLoader.getImgConfig(mContext));

        // Each id must exist in frg_edit1. A missing one leaves its field null, and the
        // setOnClickListener calls further down would then throw.
        layout_detail_front = (LinearLayout) view.findViewById(R.id.layout_card_detail_front);
        layout_detail_back = (LinearLayout) view.findViewById(R.id.layout_card_detail_back);
        layout_add_card_back = (LinearLayout) view.findViewById(R.id.layout_add_card_back);
        layout_add_card_front = (LinearLayout) view.findViewById(R.id.layout_add_card_front);
        layout_card_img_edit_front = (LinearLayout) view.findViewById(R.id.layout_card_img_edit_front);
        layout_card_img_edit_back = (LinearLayout) view.findViewById(R.id.layout_card_img_edit_back);

        img_card_front = (ImageView) view.findViewById(R.id.img_card_front);
        img_card_back = (ImageView) view.findViewById(R.id.img_card_back);
        btn_edit_front = (ImageButton) view.findViewById(R.id.btn_edit_front);
        btn_scan_front = (ImageButton) view.findViewById(R.id.btn_scan_front);
        btn_rotate_front = (ImageButton) view.findViewById(R.id.btn_rotate_front);
        btn_delete_front = (ImageButton) view.findViewById(R.id.btn_delete_front);
        btn_addContact_front = (ImageButton) view.findViewById(R.id.btn_addContact_front);

        btn_edit_back = (ImageButton) view.findViewById(R.id.btn_edit_back);
        btn_scan_back = (ImageButton) view.findViewById(R.id.btn_scan_back);
        btn_rotate_back = (ImageButton) view.findViewById(R.id.btn_rotate_back);
        btn_delete_back = (ImageButton) view.findViewById(R.id.btn_delete_back);
        btn_addContact_back = (ImageButton) view.findViewById(R.id.btn_addContact_back);

        text_name_front = (TextView) view.findViewById(R.id.text_name_front);
        text_name_back = (TextView) view.findViewById(R.id.text_name_back);
        text_cname = (TextView) view.findViewById(R.id.text_cname);
        text_link = (TextView) view.findViewById(R.id.text_link);
        text_email = (TextView) view.findViewById(R.id.text_email);
        text_tel = (TextView) view.findViewById(R.id.text_tel);
        text_phone = (TextView) view.findViewById(R.id.text_phone);
        text_fax = (TextView) view.findViewById(R.id.text_fax);

        text_cname2 = (TextView) view.findViewById(R.id.text_cname2);
        text_link2 = (TextView) view.findViewById(R.id.text_link2);
        text_email2 = (TextView) view.findViewById(R.id.text_email2);
        text_tel2 = (TextView) view.findViewById(R.id.text_tel2);
        text_phone2 = (TextView) view.findViewById(R.id.text_phone2);
        text_fax2 = (TextView) view.findViewById(R.id.text_fax2);

        text_cname3 = (TextView) view.findViewById(R.id.text_cname3);
        text_link3 = (TextView) view.findViewById(R.id.text_link3);
        text_email3 = (TextView) view.findViewById(R.id.text_email3);
        text_tel3 = (TextView) view.findViewById(R.id.text_tel3);
        text_phone3 = (TextView) view.findViewById(R.id.text_phone3);
        text_fax3 = (TextView) view.findViewById(R.id.text_fax3);

        text_cname_back = (TextView) view.findViewById(R.id.text_cname_back);
        text_link_back = (TextView) view.findViewById(R.id.text_link_back);
        text_email_back = (TextView) view.findViewById(R.id.text_email_back);
        text_tel_back = (TextView) view.findViewById(R.id.text_tel_back);
        text_phone_back = (TextView) view.findViewById(R.id.text_phone_back);
        text_fax_back = (TextView) view.findViewById(R.id.text_fax_back);

        text_cname2_back = (TextView) view.findViewById(R.id.text_cname2_back);
        text_link2_back = (TextView) view.findViewById(R.id.text_link2_back);
        text_email2_back = (TextView) view.findViewById(R.id.text_email2_back);
        text_tel2_back = (TextView) view.findViewById(R.id.text_tel2_back);
        text_phone2_back = (TextView) view.findViewById(R.id.text_phone2_back);
        text_fax2_back = (TextView) view.findViewById(R.id.text_fax2_back);

        text_cname3_back = (TextView) view.findViewById(R.id.text_cname3_back);
        text_link3_back = (TextView) view.findViewById(R.id.text_link3_back);
        text_email3_back = (TextView) view.findViewById(R.id.text_email3_back);
        text_tel3_back = (TextView) view.findViewById(R.id.text_tel3_back);
        text_phone3_back = (TextView) view.findViewById(R.id.text_phone3_back);
        text_fax3_back = (TextView) view.findViewById(R.id.text_fax3_back);

        layout_cname = (LinearLayout) view.findViewById(R.id.layout_cname);
        layout_link = (LinearLayout) view.findViewById(R.id.layout_link);
        layout_email = (LinearLayout) view.findViewById(R.id.layout_email);
        layout_tel = (LinearLayout) view.findViewById(R.id.layout_tel);
        layout_phone = (LinearLayout) view.findViewById(R.id.layout_phone);
        layout_fax = (LinearLayout) view.findViewById(R.id.layout_fax);

        layout_cname2 = (LinearLayout) view.findViewById(R.id.layout_cname2);
        layout_link2 = (LinearLayout) view.findViewById(R.id.layout_link2);
        layout_email2 = (LinearLayout) view.findViewById(R.id.layout_email2);
        layout_tel2 = (LinearLayout) view.findViewById(R.id.layout_tel2);
        layout_phone2 = (LinearLayout) view.findViewById(R.id.layout_phone2);
        layout_fax2 = (LinearLayout) view.findViewById(R.id.layout_fax2);

        layout_cname3 = (LinearLayout) view.findViewById(R.id.layout_cname3);
        layout_link3 = (LinearLayout) view.findViewById(R.id.layout_link3);
        layout_email3 = (LinearLayout) view.findViewById(R.id.layout_email3);
        layout_tel3 = (LinearLayout) view.findViewById(R.id.layout_tel3);
        layout_phone3 = (LinearLayout) view.findViewById(R.id.layout_phone3);
        layout_fax3 = (LinearLayout) view.findViewById(R.id.layout_fax3);

        layout_cname_back = (LinearLayout) view.findViewById(R.id.layout_cname_back);
        layout_link_back = (LinearLayout) view.findViewById(R.id.layout_link_back);
        layout_email_back = (LinearLayout) view.findViewById(R.id.layout_email_back);
        layout_tel_back = (LinearLayout) view.findViewById(R.id.layout_tel_back);
        layout_phone_back = (LinearLayout) view.findViewById(R.id.layout_phone_back);
        layout_fax_back = (LinearLayout) view.findViewById(R.id.layout_fax_back);

        layout_cname2_back = (LinearLayout) view.findViewById(R.id.layout_cname2_back);
        layout_link2_back = (LinearLayout) view.findViewById(R.id.layout_link2_back);
        layout_email2_back = (LinearLayout) view.findViewById(R.id.layout_email2_back);
        layout_tel2_back = (LinearLayout) view.findViewById(R.id.layout_tel2_back);
        layout_phone2_back = (LinearLayout) view.findViewById(R.id.layout_phone2_back);
        layout_fax2_back = (LinearLayout) view.findViewById(R.id.layout_fax2_back);

        layout_cname3_back = (LinearLayout) view.findViewById(R.id.layout_cname3_back);
        layout_link3_back = (LinearLayout) view.findViewById(R.id.layout_link3_back);
        layout_email3_back = (LinearLayout) view.findViewById(R.id.layout_email3_back);
        layout_tel3_back = (LinearLayout) view.findViewById(R.id.layout_tel3_back);
        layout_phone3_back = (LinearLayout) view.findViewById(R.id.layout_phone3_back);
        layout_fax3_back = (LinearLayout) view.findViewById(R.id.layout_fax3_back);

        //----------------btn--------------------//
        btn_rotate_front.setOnClickListener(clickListener);
        // Every button, placeholder, image and row shares the single clickListener, which tells
        // sources apart by view id.
        btn_scan_front.setOnClickListener(clickListener);
        btn_delete_front.setOnClickListener(clickListener);
        btn_edit_front.setOnClickListener(clickListener);
        btn_addContact_front.setOnClickListener(clickListener);

        btn_rotate_back.setOnClickListener(clickListener);
        btn_scan_back.setOnClickListener(clickListener);
        btn_delete_back.setOnClickListener(clickListener);
        btn_edit_back.setOnClickListener(clickListener);
        btn_addContact_back.setOnClickListener(clickListener);
        //----------------addNew-----------------//
        layout_add_card_back.setOnClickListener(clickListener);
        // The placeholders start picture selection, while the images open an enlarged preview;
        // both also record their side for the later action.
        layout_add_card_front.setOnClickListener(clickListener);
        img_card_front.setOnClickListener(clickListener);
        img_card_back.setOnClickListener(clickListener);
        //----------------front------------------//
        layout_cname.setOnClickListener(clickListener);
        // The company-name and fax rows are registered too, but clickListener has no case for
        // them, so tapping them only logs. Phone, tel, link and email rows launch the dialer,
        // browser or mail app.
        layout_link.setOnClickListener(clickListener);
        layout_email.setOnClickListener(clickListener);
        layout_phone.setOnClickListener(clickListener);
        layout_tel.setOnClickListener(clickListener);
        layout_fax.setOnClickListener(clickListener);
        layout_cname2.setOnClickListener(clickListener);
        layout_link2.setOnClickListener(clickListener);
        layout_email2.setOnClickListener(clickListener);
        layout_phone2.setOnClickListener(clickListener);
        layout_tel2.setOnClickListener(clickListener);
        layout_fax2.setOnClickListener(clickListener);

        layout_cname3.setOnClickListener(clickListener);
        layout_link3.setOnClickListener(clickListener);
        layout_email3.setOnClickListener(clickListener);
        layout_phone3.setOnClickListener(clickListener);
        layout_tel3.setOnClickListener(clickListener);
        layout_fax3.setOnClickListener(clickListener);
        //----------------back------------------//
        layout_cname_back.setOnClickListener(clickListener);
        // Back-side rows mirror the front ones and read the getCard_back_* fields of
        // CardDataTable.
        layout_link_back.setOnClickListener(clickListener);
        layout_email_back.setOnClickListener(clickListener);
        layout_phone_back.setOnClickListener(clickListener);
        layout_tel_back.setOnClickListener(clickListener);
        layout_fax_back.setOnClickListener(clickListener);
        layout_cname2_back.setOnClickListener(clickListener);
        layout_link2_back.setOnClickListener(clickListener);
        layout_email2_back.setOnClickListener(clickListener);
        layout_phone2_back.setOnClickListener(clickListener);
        layout_tel2_back.setOnClickListener(clickListener);
        layout_fax2_back.setOnClickListener(clickListener);

        layout_cname3_back.setOnClickListener(clickListener);
        layout_link3_back.setOnClickListener(clickListener);
        layout_email3_back.setOnClickListener(clickListener);
        layout_phone3_back.setOnClickListener(clickListener);
        layout_tel3_back.setOnClickListener(clickListener);
        layout_fax3_back.setOnClickListener(clickListener);

        // Both branches only log, except that edit mode also queues a SET_CARD_PIC redraw here.
        if(CardDataTable.getInstance().getAddOrEdit() == ADD_OR_EDIT_IS_ADD){
            Log.i("yann","ADD_SET_TEXT");
        }else if(CardDataTable.getInstance().getAddOrEdit() == ADD_OR_EDIT_IS_EDIT){
            Log.i("yann","EDIT_SET_TEXT");
            Message msg = new Message();
            msg.what = SET_CARD_PIC;
            modelHandler.sendMessage(msg);
        }

        // Queued in both modes, so a fresh view always starts the three-second redraw timer. In
        // edit mode this is the second such message. Messages are handled after initView returns,
        // so every view field is bound by the time setCardView runs.
        Message msg = new Message();
        msg.what = SET_CARD_PIC;
        modelHandler.sendMessage(msg);
    }


    /**
     * Works in two passes. The first switch stores which side the tapped view belongs to, and the
     * second performs the action. Row taps skip the first pass and read their field directly.
     * Button actions instead depend on the side read back from CardDataTable.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("yann", "click");
            switch (v.getId()) {
                case R.id.layout_add_card_front:
                case R.id.img_card_front:
                case R.id.btn_rotate_front:
                case R.id.btn_scan_front:
                case R.id.btn_edit_front:
                case R.id.btn_addContact_front:
                case R.id.btn_delete_front:
                    // Example: tapping btn_rotate_back stores 12 here, and the second switch then
                    // calls rotateBitmap, which reads 12 back and rotates mBitmapMap.get(12).
                    CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_FRONT);
                    break;
                case R.id.layout_add_card_back:
                case R.id.img_card_back:
                case R.id.btn_rotate_back:
                case R.id.btn_scan_back:
                case R.id.btn_edit_back:
                case R.id.btn_addContact_back:
                case R.id.btn_delete_back:
                    CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_BACK);
                    break;
            }

            // Must run after the side is stored, because addNewPic, showBitmap, rotateBitmap,
            // scanPic, myCardKeyInAlert, addContact and myCardDelete all read
            // getPhotoNumForHandler.
            switch (v.getId()) {
                case R.id.layout_add_card_front:
                case R.id.layout_add_card_back:
                    // The recorded side decides which map entry checkPicChange later watches for
                    // the new picture.
                    addNewPic();
                    break;
                case R.id.img_card_front:
                case R.id.img_card_back:
                    showBitmap();
                    break;
                case R.id.layout_phone:
                    // Mobile and landline rows both go to call(); only the getter differs per slot
                    // and side.
                    call(CardDataTable.getInstance().getCard_phone());
                    break;
                case R.id.layout_phone2:
                    call(CardDataTable.getInstance().getCard_phone2());
                    break;
                case R.id.layout_phone3:
                    call(CardDataTable.getInstance().getCard_phone3());
                    break;
                case R.id.layout_phone_back:
                    call(CardDataTable.getInstance().getCard_back_phone());
                    break;
                case R.id.layout_phone2_back:
                    call(CardDataTable.getInstance().getCard_back_phone2());
                    break;
                case R.id.layout_phone3_back:
                    call(CardDataTable.getInstance().getCard_back_phone3());
                    break;
                case R.id.layout_link:
                    // Link rows hand the stored text to openLink, which adds the http scheme
                    // itself.
                    openLink(CardDataTable.getInstance().getCard_link());
                    break;
                case R.id.layout_link2:
                    openLink(CardDataTable.getInstance().getCard_link2());
                    break;
                case R.id.layout_link3:
                    openLink(CardDataTable.getInstance().getCard_link3());
                    break;
                case R.id.layout_email:
                    sendMail(CardDataTable.getInstance().getCard_email());
                    break;
                case R.id.layout_email2:
                    sendMail(CardDataTable.getInstance().getCard_email2());
                    break;
                case R.id.layout_email3:
                    sendMail(CardDataTable.getInstance().getCard_email3());
                    break;
                case R.id.layout_tel:
                    call(CardDataTable.getInstance().getCard_tel());
                    break;
                case R.id.layout_tel2:
                    call(CardDataTable.getInstance().getCard_tel2());
                    break;
                case R.id.layout_tel3:
                    call(CardDataTable.getInstance().getCard_tel3());
                    break;


                case R.id.btn_rotate_front:
                case R.id.btn_rotate_back:
                    // rotateBitmap replaces the map entry and redraws straight away, so the toast
                    // appears after the view is already updated.
                    rotateBitmap();
                    Toast.makeText(mContext, "旋轉", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_scan_front:
                case R.id.btn_scan_back:
                    // scanPic checks for a picture and for connectivity before anything is
                    // uploaded.
                    scanPic();
                    break;
                case R.id.btn_edit_front:
                case R.id.btn_edit_back:
                    // Opens the manual edit dialog prefilled with the recorded side's fields.
                    myCardKeyInAlert();
                    break;
                case R.id.btn_addContact_front:
                case R.id.btn_addContact_back:
                    // Only READ_CONTACTS is checked, but both contacts permissions are requested
                    // together. The request goes through the activity, so its result reaches the
                    // activity, and this branch does not call addContact itself.
                    int permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_CONTACTS);
                    } else {
                        addContact();
                    }

                    break;
                case R.id.btn_delete_front:
                case R.id.btn_delete_back:
                    // The confirmation dialog captures the side at this moment, so a later tap on
                    // the other side does not change what gets deleted.
                    myCardDelete();
                    break;

                case R.id.layout_link_back:
                    openLink(CardDataTable.getInstance().getCard_back_link());
                    break;
                case R.id.layout_link2_back:
                    openLink(CardDataTable.getInstance().getCard_back_link2());
                    break;
                case R.id.layout_link3_back:
                    openLink(CardDataTable.getInstance().getCard_back_link3());
                    break;
                case R.id.layout_email_back:
                    sendMail(CardDataTable.getInstance().getCard_back_email());
                    break;
                case R.id.layout_email2_back:
                    sendMail(CardDataTable.getInstance().getCard_back_email2());
                    break;
                case R.id.layout_email3_back:
                    sendMail(CardDataTable.getInstance().getCard_back_email3());
                    break;
                case R.id.layout_tel_back:
                    call(CardDataTable.getInstance().getCard_back_tel());
                    break;
                case R.id.layout_tel2_back:
                    call(CardDataTable.getInstance().getCard_back_tel2());
                    break;
                case R.id.layout_tel3_back:
                    call(CardDataTable.getInstance().getCard_back_tel3());
                    break;



            }
        }
    };

    /**
     * Puts the model into the arguments bundle under KEY_MODEL, which requires CardDataTable to be
     * Serializable. The rest of this class reads card data through CardDataTable.getInstance()
     * rather than from the arguments.
     */
    public static Fragment_Edit1 newInstance(CardDataTable model) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MODEL, model);

        Fragment_Edit1 fragment = new Fragment_Edit1();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to every child fragment before the default handling, so children
        // that started activities through this fragment still receive their results.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //電話相關
    private void call(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is needed. The number is joined as given: "0212345678" becomes
        // "tel:0212345678", and a null field becomes "tel:null".
        Log.i("yann", "phone=" + phoneNum);
        Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        startActivity(intentDial);
    }

    //網址相關
    private void openLink(String link) {
        Uri uri = Uri.parse("http://" + link);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    //email相關
    private void sendMail(String link) {
        // ACTION_SENDTO with a mailto: Uri limits the chooser to email apps and fills in the
        // recipient from the stored field.
        Uri uri = Uri.parse("mailto:" + link);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(it);
    }

    //新增圖片&定位圖片顯示位置
    private void addNewPic() {
        // Both buttons delegate to the host activity, which must be an Activity_Edit or the cast
        // throws ClassCastException. Each then posts ADD_CARD_PIC_CHANGE so that checkPicChange
        // starts watching the side recorded by the click.
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                .setMessage("選擇?")
                .setNeutralButton("相機", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Activity_Edit) getActivity()).myCamera();
                        // Sent right after the camera or album is launched, before any picture
                        // comes back. The watcher's snapshot therefore captures the old entry, and
                        // the new bitmap shows up as a difference.
                        Message msg = new Message();
                        msg.what = ADD_CARD_PIC_CHANGE;
                        modelHandler.sendMessage(msg);
                    }
                })
                .setNegativeButton("相簿", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Activity_Edit) getActivity()).myAlbum();
                        Message msg = new Message();
                        msg.what = ADD_CARD_PIC_CHANGE;
                        modelHandler.sendMessage(msg);
                    }
                })
                .show();
    }

    public void checkPicChange(){
        // Snapshot of the side's current entry in string form; a missing entry gives "null". Later
        // passes compare string forms, so any new object placed under the key, or an entry
        // appearing or vanishing, counts as a change.
        final String picBefore = "" + mBitmapMap.get(CardDataTable.getInstance().getPhotoNumForHandler());
        // Runs off the main thread and polls without sleeping or a timeout until a change is seen.
        // The key is re-read from CardDataTable on every pass, so tapping the other side meanwhile
        // moves the watch to that side while comparing against the old snapshot.
        thread = new Thread(){
            @Override
            public void run() {
                boolean doSet = true;
                while (doSet){
                    boolean picChange;
                    // Outer pass: compares the snapshot with the entry as it stands now. Until
                    // they differ, the loop just spins.
                    if(!picBefore.equals("" + mBitmapMap.get(CardDataTable.getInstance().getPhotoNumForHandler()))){
                        picChange = true;
                    }else {
                        picChange = false;
                    }
                    // Entered once a change is seen. The body posts a single redraw and clears
                    // both flags, so the inner and outer loops end after one iteration.
                    while (picChange) {
                        boolean equals = picBefore.equals("" + mBitmapMap.get(CardDataTable.getInstance().getPhotoNumForHandler()));
                        try {
                            if (!equals) {
                                picChange = true;
                            } else {
                                picChange = false;
                            }
                            try {
                                Log.i("yann", "PicChange ");
                                Message msg = new Message();
                                msg.what = SET_CARD_PIC;
                                // Handler.sendMessage may be called from any thread. setCardView
                                // then runs on the handler's looper, which is why this thread
                                // touches no views itself.
                                modelHandler.sendMessage(msg);
                                doSet = false;
                                picChange = false;
                                Log.i("yann", "PicChange2 ");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } catch (Throwable e) {
                            throw e;
                        }

                    }
                }
            }
        };
        thread.start();
    }

    protected void postCard() {
        Log.i("yann", "postcard");
        // The side must have a bitmap or the lookups below throw. scanPic checks this through
        // checkPic before posting POST_CARD.
        int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();

        // Scales the picture so its width becomes the stored heightPixels. The cast to float comes
        // first so the division is not done in integers. Example: heightPixels 1920 and width 960
        // give 2.0, so a 960×600 image is sent as 1920×1200.
        float mScale = (float) CardDataTable.getInstance().getHeightPixels() / mBitmapMap.get(photoNum).getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(mScale, mScale);
        // createBitmap with the scale matrix and filtering returns a new bitmap; the map entry
        // itself is left as it was.
        Bitmap postBitmap = Bitmap.createBitmap(mBitmapMap.get(photoNum), 0, 0, mBitmapMap.get(photoNum).getWidth(), mBitmapMap.get(photoNum).getHeight(), matrix, true);
        Log.i("yann", "postBitmap=" + postBitmap);
        // PostCardModel receives the context, the scaled bitmap and the side code; startPostCard
        // performs the upload. The POST_CARD case then queues SET_CARD_PIC, so setCardView keeps
        // redrawing for three seconds and shows any fields that change during that time.
        PostCardModel mPostCardModel = new PostCardModel(mContext, postBitmap, photoNum);
        mPostCardModel.startPostCard();
    }

    /**
     * Hides the row for null or for text under two characters, and shows it otherwise. Examples:
     * null, "" and "A" are hidden; "AB" is shown.
     */
    public void setLayoutVis(String text, LinearLayout layout){
        if (text == null) {
            layout.setVisibility(View.GONE);
        }
        else {
            if (text.length() < 2) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCardView() {

        // Re-fetches the map so redraws reflect the latest CardDataTable state, including changes
        // made by other code.
        mBitmapMap = CardDataTable.getmBitmapMap();
        Log.i("yann", "setCardView" + mBitmapMap);
        int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
        // Both images are set without any check; a missing side passes null, which clears that
        // ImageView.
        img_card_back.setImageBitmap(mBitmapMap.get(PHOTO_BACK));
        img_card_front.setImageBitmap(mBitmapMap.get(PHOTO_FRONT));
        // Everything below runs only when the currently recorded side has a picture. Example: side
        // 11 with the map holding only key 12 skips both blocks, so the back's texts are not
        // refreshed on that call.
        if (mBitmapMap.get(photoNum) != null) {
            // Front block: sets row visibility, swaps the placeholder for the image, detail block
            // and button bar, then fills the texts.
            if (mBitmapMap.get(PHOTO_FRONT) != null) {
                setLayoutVis(CardDataTable.getInstance().getCard_cname(),layout_cname);
                setLayoutVis(CardDataTable.getInstance().getCard_link(),layout_link);
                setLayoutVis(CardDataTable.getInstance().getCard_email(),layout_email);
                setLayoutVis(CardDataTable.getInstance().getCard_phone(),layout_phone);
                setLayoutVis(CardDataTable.getInstance().getCard_tel(),layout_tel);
                setLayoutVis(CardDataTable.getInstance().getCard_fax(),layout_fax);

                setLayoutVis(CardDataTable.getInstance().getCard_cname2(),layout_cname2);
                setLayoutVis(CardDataTable.getInstance().getCard_link2(),layout_link2);
                setLayoutVis(CardDataTable.getInstance().getCard_email2(),layout_email2);
                setLayoutVis(CardDataTable.getInstance().getCard_phone2(),layout_phone2);
                setLayoutVis(CardDataTable.getInstance().getCard_tel2(),layout_tel2);
                setLayoutVis(CardDataTable.getInstance().getCard_fax2(),layout_fax2);

                setLayoutVis(CardDataTable.getInstance().getCard_cname3(),layout_cname3);
                setLayoutVis(CardDataTable.getInstance().getCard_link3(),layout_link3);
                setLayoutVis(CardDataTable.getInstance().getCard_email3(),layout_email3);
                setLayoutVis(CardDataTable.getInstance().getCard_phone3(),layout_phone3);
                setLayoutVis(CardDataTable.getInstance().getCard_tel3(),layout_tel3);
                setLayoutVis(CardDataTable.getInstance().getCard_fax3(),layout_fax3);

                // The placeholder is hidden here, but this method never shows it again;
                // myCardDelete restores it when a side is removed.
                layout_add_card_front.setVisibility(View.GONE);
                img_card_front.setVisibility(View.VISIBLE);
                layout_detail_front.setVisibility(View.VISIBLE);
                layout_card_img_edit_front.setVisibility(View.VISIBLE);

                // The name has no row layout and is set even when empty.
                text_name_front.setText(CardDataTable.getInstance().getCard_pname());
                text_cname.setText(CardDataTable.getInstance().getCard_cname());
                text_link.setText(CardDataTable.getInstance().getCard_link());
                text_email.setText(CardDataTable.getInstance().getCard_email());
                text_phone.setText(CardDataTable.getInstance().getCard_phone());
                text_tel.setText(CardDataTable.getInstance().getCard_tel());
                text_fax.setText(CardDataTable.getInstance().getCard_fax());

                text_cname2.setText(CardDataTable.getInstance().getCard_cname2());
                text_link2.setText(CardDataTable.getInstance().getCard_link2());
                text_email2.setText(CardDataTable.getInstance().getCard_email2());
                text_phone2.setText(CardDataTable.getInstance().getCard_phone2());
                text_tel2.setText(CardDataTable.getInstance().getCard_tel2());
                text_fax2.setText(CardDataTable.getInstance().getCard_fax2());

                text_cname3.setText(CardDataTable.getInstance().getCard_cname3());
                text_link3.setText(CardDataTable.getInstance().getCard_link3());
                text_email3.setText(CardDataTable.getInstance().getCard_email3());
                text_phone3.setText(CardDataTable.getInstance().getCard_phone3());
                text_tel3.setText(CardDataTable.getInstance().getCard_tel3());
                text_fax3.setText(CardDataTable.getInstance().getCard_fax3());

                //判斷長寬
                if (mBitmapMap.get(PHOTO_FRONT).getWidth() < mBitmapMap.get(PHOTO_FRONT).getHeight()) {
                    // Portrait pictures (width below height) are drawn unscaled and centred, while
                    // landscape or square ones are stretched to fill the view. Example: 600×1000
                    // gives CENTER and 1000×600 gives FIT_XY.
                    img_card_front.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    img_card_front.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }


            // Back block: does the same as the front block, but with the getCard_back_* fields and
            // the *_back views.
            if (mBitmapMap.get(PHOTO_BACK) != null) {
                setLayoutVis(CardDataTable.getInstance().getCard_back_cname(),layout_cname_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_link(),layout_link_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_email(),layout_email_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_phone(),layout_phone_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_tel(),layout_tel_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_fax(),layout_fax_back);

                setLayoutVis(CardDataTable.getInstance().getCard_back_cname2(),layout_cname2_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_link2(),layout_link2_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_email2(),layout_email2_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_phone2(),layout_phone2_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_tel2(),layout_tel2_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_fax2(),layout_fax2_back);

                setLayoutVis(CardDataTable.getInstance().getCard_back_cname3(),layout_cname3_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_link3(),layout_link3_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_email3(),layout_email3_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_phone3(),layout_phone3_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_tel3(),layout_tel3_back);
                setLayoutVis(CardDataTable.getInstance().getCard_back_fax3(),layout_fax3_back);

                text_cname_back.setText(CardDataTable.getInstance().getCard_back_cname());
                text_link_back.setText(CardDataTable.getInstance().getCard_back_link());
                text_email_back.setText(CardDataTable.getInstance().getCard_back_email());
                text_phone_back.setText(CardDataTable.getInstance().getCard_back_phone());
                text_tel_back.setText(CardDataTable.getInstance().getCard_back_tel());
                text_fax_back.setText(CardDataTable.getInstance().getCard_back_fax());
                text_name_back.setText(CardDataTable.getInstance().getCard_back_pname());

                // Same visibility swap as the front: placeholder hidden, and image, detail block
                // and button bar shown.
                layout_add_card_back.setVisibility(View.GONE);
                img_card_back.setVisibility(View.VISIBLE);
                layout_detail_back.setVisibility(View.VISIBLE);
                layout_card_img_edit_back.setVisibility(View.VISIBLE);

                text_name_back.setText(CardDataTable.getInstance().getCard_back_pname());
                text_cname_back.setText(CardDataTable.getInstance().getCard_back_cname());
                text_link_back.setText(CardDataTable.getInstance().getCard_back_link());
                text_email_back.setText(CardDataTable.getInstance().getCard_back_email());
                text_phone_back.setText(CardDataTable.getInstance().getCard_back_phone());
                text_tel_back.setText(CardDataTable.getInstance().getCard_back_tel());
                text_fax_back.setText(CardDataTable.getInstance().getCard_back_fax());

                text_cname2_back.setText(CardDataTable.getInstance().getCard_back_cname2());
                text_link2_back.setText(CardDataTable.getInstance().getCard_back_link2());
                text_email2_back.setText(CardDataTable.getInstance().getCard_back_email2());
                text_phone2_back.setText(CardDataTable.getInstance().getCard_back_phone2());
                text_tel2_back.setText(CardDataTable.getInstance().getCard_back_tel2());
                text_fax2_back.setText(CardDataTable.getInstance().getCard_back_fax2());

                text_cname3_back.setText(CardDataTable.getInstance().getCard_back_cname3());
                text_link3_back.setText(CardDataTable.getInstance().getCard_back_link3());
                text_email3_back.setText(CardDataTable.getInstance().getCard_back_email3());
                text_phone3_back.setText(CardDataTable.getInstance().getCard_back_phone3());
                text_tel3_back.setText(CardDataTable.getInstance().getCard_back_tel3());
                text_fax3_back.setText(CardDataTable.getInstance().getCard_back_fax3());
                //判斷長寬
                if (mBitmapMap.get(PHOTO_BACK).getWidth() < mBitmapMap.get(PHOTO_BACK).getHeight()) {
                    img_card_back.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    img_card_back.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }

    }

    protected boolean checkPic(){
        // True when the side recorded by the last click has an image in the map. myCardDelete
        // removes the entry, so a deleted side reads false here.
        int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
        return mBitmapMap.get(photoNum) != null;
    }

    protected void scanPic() {
        // Order of checks: picture present, then network reachable, then user confirmation. Only a
        // confirmed scan posts POST_CARD.
        if (checkPic()) {
            // A failed connectivity check stops the scan with a long toast and shows no dialog.
            mInternetStatusModel = new InternetStatusModel(mContext);
            if (mInternetStatusModel.InternetCheck() == false) {
                Toast.makeText(mContext, "無法連線，取消辨識", Toast.LENGTH_LONG).show();
            } else {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                        .setMessage("是否確認辨識此名片？")
                        .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The upload is posted to modelHandler instead of running inside
                                // the dialog callback, so postCard runs as its own message on the
                                // handler's looper.
                                message = new Message();
                                message.what = POST_CARD;
                                modelHandler.sendMessage(message);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        } else {
            Toast.makeText(mContext, "請先新增照片", Toast.LENGTH_LONG).show();
            Log.i("yann", "沒照片");
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this fragment. setCardView, postCard and the timer callbacks all run on that
     * thread.
     */
    public Handler modelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case POST_CARD:
                    // Uploads first, then queues a timed redraw for the side.
                    postCard();
                    message = new Message();
                    message.what = SET_CARD_PIC;
                    modelHandler.sendMessage(message);
                    break;


                case SET_CARD_PIC:
                    // CountDownTimer calls onTick at the start and then about once a second while
                    // time remains, and calls onFinish at the end. A 3000/1000 timer therefore
                    // calls setCardView several times over about three seconds. Each SET_CARD_PIC
                    // message starts its own timer.
                    new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            setCardView();

                        }

                        @Override
                        public void onFinish() {
                            setCardView();

                        }
                    }.start();
                    break;


                case ADD_CARD_PIC_CHANGE:
                    // Starts the background watcher on this message instead of inside the dialog
                    // callback.
                    checkPicChange();
                    break;


            }
            super.handleMessage(msg);
        }
    };

    private void myCardDelete(){
        // Captured as final before the dialog opens, so the confirm callback deletes the side
        // chosen at tap time and not the side chosen by any later click.
        final int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();

        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK)
                .setTitle("提醒")
                .setMessage("確認是否刪除?")
                .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing the entry makes checkPic false for this side and makes
                        // setCardView skip its block. The dialog is not cancelable, so it only
                        // closes through its two buttons.
                        mBitmapMap.remove(photoNum);
                        // Resets the temporary Uri kept in CardDataTable when a side is deleted.
                        CardDataTable.getInstance().setTempUri(Uri.parse(""));
                        // Front: all 19 fields are cleared (name plus six kinds in each of three
                        // slots). Only the name and the slot-one texts are reset on screen, since
                        // the detail block is hidden right after.
                        if (photoNum == PHOTO_FRONT) {
                            CardDataTable.getInstance().setCard_pname("");
                            CardDataTable.getInstance().setCard_cname("");
                            CardDataTable.getInstance().setCard_link("");
                            CardDataTable.getInstance().setCard_email("");
                            CardDataTable.getInstance().setCard_phone("");
                            CardDataTable.getInstance().setCard_tel("");
                            CardDataTable.getInstance().setCard_fax("");
                            CardDataTable.getInstance().setCard_cname2("");
                            CardDataTable.getInstance().setCard_link2("");
                            CardDataTable.getInstance().setCard_email2("");
                            CardDataTable.getInstance().setCard_phone2("");
                            CardDataTable.getInstance().setCard_tel2("");
                            CardDataTable.getInstance().setCard_fax2("");
                            CardDataTable.getInstance().setCard_cname3("");
                            CardDataTable.getInstance().setCard_link3("");
                            CardDataTable.getInstance().setCard_email3("");
                            CardDataTable.getInstance().setCard_phone3("");
                            CardDataTable.getInstance().setCard_tel3("");
                            CardDataTable.getInstance().setCard_fax3("");

                            text_name_front.setText("");
                            text_cname.setText(CardDataTable.getInstance().getCard_cname());
                            text_link.setText(CardDataTable.getInstance().getCard_link());
                            text_email.setText(CardDataTable.getInstance().getCard_email());
                            text_phone.setText(CardDataTable.getInstance().getCard_phone());
                            text_tel.setText(CardDataTable.getInstance().getCard_tel());
                            text_fax.setText(CardDataTable.getInstance().getCard_fax());

                            // Switches the side back to the placeholder, undoing what setCardView
                            // showed.
                            layout_add_card_front.setVisibility(View.VISIBLE);
                            img_card_front.setVisibility(View.GONE);
                            layout_detail_front.setVisibility(View.GONE);
                            layout_card_img_edit_front.setVisibility(View.GONE);

                        } else {
                            // Back: clears the same 19 fields and hides the detail block. Its text
                            // views are not reset, but they are hidden and refilled by setCardView
                            // when a new back picture arrives.
                            CardDataTable.getInstance().setCard_back_pname("");
                            CardDataTable.getInstance().setCard_back_cname("");
                            CardDataTable.getInstance().setCard_back_link("");
                            CardDataTable.getInstance().setCard_back_email("");
                            CardDataTable.getInstance().setCard_back_phone("");
                            CardDataTable.getInstance().setCard_back_tel("");
                            CardDataTable.getInstance().setCard_back_fax("");
                            CardDataTable.getInstance().setCard_back_cname2("");
                            CardDataTable.getInstance().setCard_back_link2("");
                            CardDataTable.getInstance().setCard_back_email2("");
                            CardDataTable.getInstance().setCard_back_phone2("");
                            CardDataTable.getInstance().setCard_back_tel2("");
                            CardDataTable.getInstance().setCard_back_fax2("");
                            CardDataTable.getInstance().setCard_back_cname3("");
                            CardDataTable.getInstance().setCard_back_link3("");
                            CardDataTable.getInstance().setCard_back_email3("");
                            CardDataTable.getInstance().setCard_back_phone3("");
                            CardDataTable.getInstance().setCard_back_tel3("");
                            CardDataTable.getInstance().setCard_back_fax3("");

                            layout_add_card_back.setVisibility(View.VISIBLE);
                            img_card_back.setVisibility(View.GONE);
                            layout_detail_back.setVisibility(View.GONE);
                            layout_card_img_edit_back.setVisibility(View.GONE);

                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }

    private void myCardKeyInAlert(){
        // Side captured as final so the confirm callback writes back to the side that was
        // prefilled.
        final int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
        // Inflates through the host activity's LayoutInflater, which requires mContext to be an
        // Activity_Edit. A new view is built on every call, and the edit_* fields are rebound to
        // it.
        View editView = ((Activity_Edit)mContext).getLayoutInflater().inflate(R.layout.add_card_edit,null);
        edit_name = (EditText)editView.findViewById(R.id.edit_name);
        edit_cname = (EditText)editView.findViewById(R.id.edit_cname);
        edit_tel = (EditText)editView.findViewById(R.id.edit_tel);
        edit_phone = (EditText)editView.findViewById(R.id.edit_phone);
        edit_email = (EditText)editView.findViewById(R.id.edit_email);
        edit_link = (EditText)editView.findViewById(R.id.edit_link);
        edit_fax = (EditText)editView.findViewById(R.id.edit_fax);

        edit_cname2 = (EditText)editView.findViewById(R.id.edit_cname2);
        edit_tel2 = (EditText)editView.findViewById(R.id.edit_tel2);
        edit_phone2 = (EditText)editView.findViewById(R.id.edit_phone2);
        edit_email2 = (EditText)editView.findViewById(R.id.edit_email2);
        edit_link2 = (EditText)editView.findViewById(R.id.edit_link2);
        edit_fax2 = (EditText)editView.findViewById(R.id.edit_fax2);

        edit_cname3 = (EditText)editView.findViewById(R.id.edit_cname3);
        edit_tel3 = (EditText)editView.findViewById(R.id.edit_tel3);
        edit_phone3 = (EditText)editView.findViewById(R.id.edit_phone3);
        edit_email3 = (EditText)editView.findViewById(R.id.edit_email3);
        edit_link3 = (EditText)editView.findViewById(R.id.edit_link3);
        edit_fax3 = (EditText)editView.findViewById(R.id.edit_fax3);

        // Prefills from the front fields for PHOTO_FRONT and from the back fields for any other
        // code; the same edit views serve both sides.
        if (photoNum == PHOTO_FRONT){
            edit_name.setText(CardDataTable.getInstance().getCard_pname());
            edit_cname.setText(CardDataTable.getInstance().getCard_cname());
            edit_link.setText(CardDataTable.getInstance().getCard_link());
            edit_email.setText(CardDataTable.getInstance().getCard_email());
            edit_phone.setText(CardDataTable.getInstance().getCard_phone());
            edit_tel.setText(CardDataTable.getInstance().getCard_tel());
            edit_fax.setText(CardDataTable.getInstance().getCard_fax());

            edit_cname2.setText(CardDataTable.getInstance().getCard_cname2());
            edit_link2.setText(CardDataTable.getInstance().getCard_link2());
            edit_email2.setText(CardDataTable.getInstance().getCard_email2());
            edit_phone2.setText(CardDataTable.getInstance().getCard_phone2());
            edit_tel2.setText(CardDataTable.getInstance().getCard_tel2());
            edit_fax2.setText(CardDataTable.getInstance().getCard_fax2());

            edit_cname3.setText(CardDataTable.getInstance().getCard_cname3());
            edit_link3.setText(CardDataTable.getInstance().getCard_link3());
            edit_email3.setText(CardDataTable.getInstance().getCard_email3());
            edit_phone3.setText(CardDataTable.getInstance().getCard_phone3());
            edit_tel3.setText(CardDataTable.getInstance().getCard_tel3());
            edit_fax3.setText(CardDataTable.getInstance().getCard_fax3());


        }else {
            edit_name.setText(CardDataTable.getInstance().getCard_back_pname());
            edit_cname.setText(CardDataTable.getInstance().getCard_back_cname());
            edit_link.setText(CardDataTable.getInstance().getCard_back_link());
            edit_email.setText(CardDataTable.getInstance().getCard_back_email());
            edit_phone.setText(CardDataTable.getInstance().getCard_back_phone());
            edit_tel.setText(CardDataTable.getInstance().getCard_back_tel());
            edit_fax.setText(CardDataTable.getInstance().getCard_back_fax());

            edit_cname2.setText(CardDataTable.getInstance().getCard_back_cname2());
            edit_link2.setText(CardDataTable.getInstance().getCard_back_link2());
            edit_email2.setText(CardDataTable.getInstance().getCard_back_email2());
            edit_phone2.setText(CardDataTable.getInstance().getCard_back_phone2());
            edit_tel2.setText(CardDataTable.getInstance().getCard_back_tel2());
            edit_fax2.setText(CardDataTable.getInstance().getCard_back_fax2());

            edit_cname3.setText(CardDataTable.getInstance().getCard_back_cname3());
            edit_link3.setText(CardDataTable.getInstance().getCard_back_link3());
            edit_email3.setText(CardDataTable.getInstance().getCard_back_email3());
            edit_phone3.setText(CardDataTable.getInstance().getCard_back_phone3());
            edit_tel3.setText(CardDataTable.getInstance().getCard_back_tel3());
            edit_fax3.setText(CardDataTable.getInstance().getCard_back_fax3());

        }



        // Not cancelable, so the dialog closes only through confirm or cancel, and confirm is the
        // only path that saves.
        new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
                .setTitle("編輯名片資料")
                .setView(editView)
                .setPositiveButton("確認",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies every input back to the captured side, including empty ones. An
                        // emptied input overwrites the stored value with "".
                        if(photoNum == PHOTO_FRONT){
                            CardDataTable.getInstance().setCard_pname(edit_name.getText().toString());
                            CardDataTable.getInstance().setCard_cname(edit_cname.getText().toString());
                            CardDataTable.getInstance().setCard_link(edit_link.getText().toString());
                            CardDataTable.getInstance().setCard_email(edit_email.getText().toString());
                            CardDataTable.getInstance().setCard_phone(edit_phone.getText().toString());
                            CardDataTable.getInstance().setCard_tel(edit_tel.getText().toString());
                            CardDataTable.getInstance().setCard_fax(edit_fax.getText().toString());

                            CardDataTable.getInstance().setCard_cname2(edit_cname2.getText().toString());
                            CardDataTable.getInstance().setCard_link2(edit_link2.getText().toString());
                            CardDataTable.getInstance().setCard_email2(edit_email2.getText().toString());
                            CardDataTable.getInstance().setCard_phone2(edit_phone2.getText().toString());
                            CardDataTable.getInstance().setCard_tel2(edit_tel2.getText().toString());
                            CardDataTable.getInstance().setCard_fax2(edit_fax2.getText().toString());

                            CardDataTable.getInstance().setCard_cname3(edit_cname3.getText().toString());
                            CardDataTable.getInstance().setCard_link3(edit_link3.getText().toString());
                            CardDataTable.getInstance().setCard_email3(edit_email3.getText().toString());
                            CardDataTable.getInstance().setCard_phone3(edit_phone3.getText().toString());
                            CardDataTable.getInstance().setCard_tel3(edit_tel3.getText().toString());
                            CardDataTable.getInstance().setCard_fax3(edit_fax3.getText().toString());

                        }else{
                            CardDataTable.getInstance().setCard_back_pname(edit_name.getText().toString());
                            CardDataTable.getInstance().setCard_back_cname(edit_cname.getText().toString());
                            CardDataTable.getInstance().setCard_back_link(edit_link.getText().toString());
                            CardDataTable.getInstance().setCard_back_email(edit_email.getText().toString());
                            CardDataTable.getInstance().setCard_back_phone(edit_phone.getText().toString());
                            CardDataTable.getInstance().setCard_back_tel(edit_tel.getText().toString());
                            CardDataTable.getInstance().setCard_back_fax(edit_fax.getText().toString());

                            CardDataTable.getInstance().setCard_back_cname2(edit_cname2.getText().toString());
                            CardDataTable.getInstance().setCard_back_link2(edit_link2.getText().toString());
                            CardDataTable.getInstance().setCard_back_email2(edit_email2.getText().toString());
                            CardDataTable.getInstance().setCard_back_phone2(edit_phone2.getText().toString());
                            CardDataTable.getInstance().setCard_back_tel2(edit_tel2.getText().toString());
                            CardDataTable.getInstance().setCard_back_fax2(edit_fax2.getText().toString());

                            CardDataTable.getInstance().setCard_back_cname3(edit_cname3.getText().toString());
                            CardDataTable.getInstance().setCard_back_link3(edit_link3.getText().toString());
                            CardDataTable.getInstance().setCard_back_email3(edit_email3.getText().toString());
                            CardDataTable.getInstance().setCard_back_phone3(edit_phone3.getText().toString());
                            CardDataTable.getInstance().setCard_back_tel3(edit_tel3.getText().toString());
                            CardDataTable.getInstance().setCard_back_fax3(edit_fax3.getText().toString());
                        }

                        // Redraws right away. setLayoutVis then hides rows whose new text is
                        // shorter than two characters, and the side's block is skipped if the side
                        // currently recorded in CardDataTable has no picture.
                        setCardView();
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .show();
    }

    public void deleteContact(Context context, String localContactId) {
        // Looks up the aggregate contact whose _ID equals localContactId and deletes it through
        // its lookup Uri. Deleting an aggregate contact through the provider removes its raw
        // contacts as well.
        Log.i("yann","deleteContact="+localContactId);
        ContentResolver cr = context.getContentResolver();
        String rawWhere = ContactsContract.Contacts._ID + " = ? ";
        String[] whereArgs = new String[] { localContactId };
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                rawWhere, whereArgs, null);
        // A null cursor or an empty result deletes nothing, and the method only closes the cursor.
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                try {
                    String lookupKey = cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    // A failure on one row is printed and skipped, and the loop goes on with the
                    // next row.
                    cr.delete(uri, null, null);
                } catch (Exception e) {
                    System.out.println(e.getStackTrace());
                }
            }
        }

        // Closed on every path that got a cursor, including the empty-result path.
        if (cur != null) {
            cur.close();
        }
    }

    private void addContact(){
        // Reads the recorded side's name, company, three mobiles, three phones, three faxes and
        // three emails. The link fields and the second and third company names are not exported.
        final int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
        String name;
        String cname,phone,tel,fax,email;
        String phone2,tel2,fax2,email2;
        String phone3,tel3,fax3,email3;
        // PHOTO_FRONT reads the front fields; any other code reads the back fields.
        if (photoNum == PHOTO_FRONT) {
            name = CardDataTable.getInstance().getCard_pname();
            cname = CardDataTable.getInstance().getCard_cname();
            phone = CardDataTable.getInstance().getCard_phone();
            tel = CardDataTable.getInstance().getCard_tel();
            fax = CardDataTable.getInstance().getCard_fax();
            email = CardDataTable.getInstance().getCard_email();

            phone2 = CardDataTable.getInstance().getCard_phone2();
            tel2 = CardDataTable.getInstance().getCard_tel2();
            fax2 = CardDataTable.getInstance().getCard_fax2();
            email2 = CardDataTable.getInstance().getCard_email2();

            phone3 = CardDataTable.getInstance().getCard_phone3();
            tel3 = CardDataTable.getInstance().getCard_tel3();
            fax3 = CardDataTable.getInstance().getCard_fax3();
            email3 = CardDataTable.getInstance().getCard_email3();
        }else{
            name = CardDataTable.getInstance().getCard_back_pname();
            cname = CardDataTable.getInstance().getCard_back_cname();
            phone = CardDataTable.getInstance().getCard_back_phone();
            tel = CardDataTable.getInstance().getCard_back_tel();
            fax = CardDataTable.getInstance().getCard_back_fax();
            email = CardDataTable.getInstance().getCard_back_email();

            phone2 = CardDataTable.getInstance().getCard_back_phone2();
            tel2 = CardDataTable.getInstance().getCard_back_tel2();
            fax2 = CardDataTable.getInstance().getCard_back_fax2();
            email2 = CardDataTable.getInstance().getCard_back_email2();

            phone3 = CardDataTable.getInstance().getCard_back_phone3();
            tel3 = CardDataTable.getInstance().getCard_back_tel3();
            fax3 = CardDataTable.getInstance().getCard_back_fax3();
            email3 = CardDataTable.getInstance().getCard_back_email3();
        }

        ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
        // Operation 0 inserts a raw contact with a null account type and name, which makes it a
        // local contact not tied to a sync account. Each later insert attaches to it through a
        // back reference.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.RawContacts.CONTENT_URI) // 先往系統添加聯絡人
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        // Index 0 points at the raw-contact insert above. applyBatch fills RAW_CONTACT_ID from
        // that result, so the raw-contact insert must stay first in the list or every data row
        // would attach to the wrong result.
        int rawContactInsertIndex = 0;
        // Display name row. applyBatch runs operations in list order, so this row follows the raw
        // contact it references.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE) // 添加聯絡人的名字
                .withValue(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        name).build());

        // Company row, using the first company-name slot only.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        cname).build());

        // Three mobile rows, one per phone slot. Each is added whatever its content, so empty
        // slots still become rows.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI) // 添加電話號碼
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone2)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone3)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        // Landline slots are stored with phone type TYPE_COMPANY_MAIN.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tel)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tel2)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, tel3)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
                .build());

        // Fax slots are stored with phone type TYPE_FAX_WORK.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax2)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax3)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                .build());

        // Email slots use the Email kind with TYPE_WORK. The batch totals 15 operations: one raw
        // contact, name, company, nine phone-kind rows and three emails.
        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, email2)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        cpo.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, email3)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        Log.i("yann","true/false="+readContactsNotExist(name));
        // Returns the _ID of the first contact whose display name exactly equals name, or the
        // sentinel "NotExist". The value is captured by the overwrite listener below, so it must
        // stay effectively final.
        String id = readContactsNotExist(name);
        // No same-named contact: the batch is applied directly. A RemoteException is only printed,
        // while an OperationApplicationException also shows the failure toast.
        if(id.equals("NotExist")) {
            try {
                mContext.getApplicationContext().getContentResolver()
                        .applyBatch(ContactsContract.AUTHORITY, cpo);
                Toast.makeText(mContext, "新增成功", Toast.LENGTH_SHORT).show();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                Toast.makeText(mContext, "新增失敗", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }else{
            // A same-named contact exists: the user chooses between overwriting it and leaving the
            // contacts unchanged.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setMessage("連絡人:[" + name + "]已經存在，是否覆蓋？")
                    .setPositiveButton("覆蓋", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the matched contact first and then inserts the new batch.
                            // Only the first contact with that display name is removed; others
                            // with the same name stay.
                            deleteContact(mContext,id);
                            try {
                                mContext.getApplicationContext().getContentResolver()
                                        .applyBatch(ContactsContract.AUTHORITY, cpo);
                                Toast.makeText(mContext, "新增成功", Toast.LENGTH_SHORT).show();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                Toast.makeText(mContext, "新增失敗", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("不覆蓋", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }

    }

    private String readContactsNotExist(String pname){

        // Scans every contact row in order and stops at the first exact, case-sensitive
        // DISPLAY_NAME match. Returns its _ID as a decimal string, or "NotExist".
        String id;
        //查詢聯系人數據
        //聯系人的Uri,也就是content://com.android.contacts/contacts
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        //根據Uri查詢相應的ContentProvider,cursor為獲取到的數據集
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while(cursor.moveToNext()) {
            int id0 = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.i("yann","RECORD"+id0+"/"+name);
            // Rows without a display name are skipped. A null pname matches nothing, because
            // equals(null) is false, so the method returns "NotExist".
            if(name != null && name.equals(pname)){
                Log.i("yann","RECORD"+id0+"/"+name+"->相同");
                id = id0+"";
                // The cursor is closed on both the early return and the fall-through return.
                cursor.close();
                return id;
            }
        }
        cursor.close();
        return "NotExist";
    }

    protected void showBitmap() {
        // Shows the picture of the last clicked side in a custom-styled dialog. A missing entry
        // passes null and leaves the preview empty.
        final int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_show);
        ImageView imgPhoto = (ImageView) dialog.findViewById(R.id.imgPhoto);
        imgPhoto.setImageBitmap(mBitmapMap.get(photoNum));
        dialog.show();
        // Sized from the width and height stored in CardDataTable, and called after show() so the
        // size applies to the displayed window.
        dialog.getWindow().setLayout(CardDataTable.getInstance().getWidthPixels(), CardDataTable.getInstance().getHeightPixels());

        // The dialog_show layout must contain imgCancel; its click is the in-dialog way to dismiss
        // the preview.
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void rotateBitmap(){
        // Acts on the side recorded by the click. An absent bitmap for that side makes the
        // createBitmap call throw.
        int photoNum = CardDataTable.getInstance().getPhotoNumForHandler();
        Matrix matrix = new Matrix();
        // A rotation of −90 degrees turns the picture a quarter turn counter-clockwise.
        matrix.postRotate(-90);
        // Returns a new bitmap with width and height swapped; for example, 1000×600 becomes
        // 600×1000. Because the object is new, a running checkPicChange watcher on this side would
        // see its string form change.
        Bitmap rotateBitmap = Bitmap.createBitmap(mBitmapMap.get(photoNum), 0, 0, mBitmapMap.get(photoNum).getWidth(), mBitmapMap.get(photoNum).getHeight(), matrix, true);
        mBitmapMap.remove(photoNum);
        // Storing the rotated copy under the same key makes setCardView, showBitmap and postCard
        // all use the rotated picture.
        mBitmapMap.put(photoNum, rotateBitmap);
        // Redraws at once, so the image and the orientation-based scale type update without
        // waiting for a timer.
        setCardView();
    }

}
