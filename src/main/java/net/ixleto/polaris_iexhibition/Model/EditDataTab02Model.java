/*
 * Builds the edit screen's second tab inside a ViewFlipper, fills it with one stored card's values
 * read from SQLite, lets the user change them through text fields and picker dialogs, and hands
 * the live views back through getSaveData. Setup runs as a chain of handler messages:
 * setViewFlipper posts SET_DATA, which runs setData, which posts CHECK_LOADING_DATA, which runs
 * loadingData, which then posts message 3 to the activity's handler. State is shared with
 * EditDataActivity through its editStringId, isTaiwan, editIntId and handler, so the constructor's
 * context is cast to that activity throughout.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.CountryCodeDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.ProvinceCodeDataTable;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.CustomAutoCompleteTextChangedListener;
import net.ixleto.polaris_iexhibition.Tools.Other.CustomAutoCompleteView;

/**
 * Keeps references to every form view so that the click listener, the dialogs and getSaveData all
 * work on the same widgets after setViewFlipper has looked them up.
 */
public class EditDataTab02Model extends DataFunctionModel {
    /**
     * tabView02 is the inflated tab page; editView is the attribute dialog's content, and
     * editAttribute replaces it each time the attribute dialog opens.
     */
    View tabView02, editView;

    /**
     * Database the card, group, country and province lookups read from; it is passed in by the
     * constructor.
     */
    private SQLiteDatabase mDb;
    private EditText editTextName, editTextIndustry, editTextMemo, editTextProvince, editTextOther;
    private TextView textViewDate, textViewGroup, textViewDegree, textViewAttribute;
    private CheckBox checkBoxManufacturer, checkBoxDistributor, checkBoxTrading, checkBoxMolds, checkBoxOther;
    private CustomAutoCompleteView customAutoCompleteViewCountry;
    private LinearLayout layoutProvince;
    private ImageView imageViewLocationButton, imageViewBaiduLocationButton, imageViewGroupButton, imageViewDegreeButton, imageViewAttributeButton;
    /**
     * Used to show, toggle and hide the soft keyboard for the text fields and the attribute
     * dialog.
     */
    private InputMethodManager imm;

    /**
     * Passes null as the superclass's third argument and keeps the flipper and database for
     * setViewFlipper and the lookups; setViewFlipper must run before any other method here,
     * because it creates every view they touch.
     */
    public EditDataTab02Model(Context context, ViewFlipper viewFlipper, Typeface typeface, SQLiteDatabase sqLiteDatabase) {
        super(context, typeface, null);
        this.mViewFlipper = viewFlipper;
        this.mDb = sqLiteDatabase;
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Inflates the tab and looks up its views, then adds the page to the flipper and queues the
     * data loading rather than running it in this call.
     */
    @Override
    public void setViewFlipper() {
        LayoutInflater inflaterTab02 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabView02 = inflaterTab02.inflate(R.layout.data_activity_view_flipper_01, null);
        editTextName = (EditText) tabView02.findViewById(R.id.data_model_editText_name);
        textViewDate = (TextView) tabView02.findViewById(R.id.data_model_textView_date);
        customAutoCompleteViewCountry = (CustomAutoCompleteView) tabView02.findViewById(R.id.data_model_autoCompleteTextView_country);
        layoutProvince = (LinearLayout) tabView02.findViewById(R.id.data_model_layout_province);
        editTextProvince = (EditText) tabView02.findViewById(R.id.data_model_autoCompleteTextView_province);
        textViewLocation = (TextView) tabView02.findViewById(R.id.data_model_textView_location_name);
        imageViewLocationButton = (ImageView) tabView02.findViewById(R.id.data_model_googlelocation_button);
        imageViewBaiduLocationButton = (ImageView) tabView02.findViewById(R.id.data_model_baidulocation_button);
        textViewGroup = (TextView) tabView02.findViewById(R.id.data_model_textView_group);
        imageViewGroupButton = (ImageView) tabView02.findViewById(R.id.data_model_imageView_group_button);
        textViewDegree = (TextView) tabView02.findViewById(R.id.data_model_textView_degree);
        imageViewDegreeButton = (ImageView) tabView02.findViewById(R.id.data_model_imageView_degree_button);
        textViewAttribute = (TextView) tabView02.findViewById(R.id.data_model_textView_attribute);
        imageViewAttributeButton = (ImageView) tabView02.findViewById(R.id.data_model_imageView_attribute_button);
        editTextIndustry = (EditText) tabView02.findViewById(R.id.data_model_editText_industry);
        editTextMemo = (EditText) tabView02.findViewById(R.id.data_model_editText_memo);

        // The attribute checkboxes live in a separate dialog layout inflated here but never shown,
        // so loadingData has widgets to hold the stored attribute flags before the user ever opens
        // the attribute dialog.
        editView = ((EditDataActivity) mContext).getLayoutInflater().inflate(R.layout.data_activity_dialog_attribute, null);
        checkBoxManufacturer = (CheckBox) editView.findViewById(R.id.data_model_checkBox_manufacturer);
        checkBoxDistributor = (CheckBox) editView.findViewById(R.id.data_model_checkBox_distributor);
        checkBoxTrading = (CheckBox) editView.findViewById(R.id.data_model_checkBox_trading);
        checkBoxMolds = (CheckBox) editView.findViewById(R.id.data_model_checkBox_molds);
        checkBoxOther = (CheckBox) editView.findViewById(R.id.data_model_checkBox_other);
        editTextOther = (EditText) editView.findViewById(R.id.data_model_editText_other);

        // Every tappable view shares one listener, which dispatches on the view id.
        editTextProvince.setOnClickListener(clickListener);
        textViewDate.setOnClickListener(clickListener);
        imageViewLocationButton.setOnClickListener(clickListener);
        imageViewBaiduLocationButton.setOnClickListener(clickListener);
        textViewGroup.setOnClickListener(clickListener);
        imageViewGroupButton.setOnClickListener(clickListener);
        textViewDegree.setOnClickListener(clickListener);
        imageViewDegreeButton.setOnClickListener(clickListener);
        textViewAttribute.setOnClickListener(clickListener);
        imageViewAttributeButton.setOnClickListener(clickListener);
        editTextName.setOnClickListener(clickListener);
        customAutoCompleteViewCountry.setOnClickListener(clickListener);
        editTextIndustry.setOnClickListener(clickListener);
        editTextMemo.setOnClickListener(clickListener);

        // The page is sized to fill the flipper before it is added.
        tabView02.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mViewFlipper.addView(tabView02);

        // Sending SET_DATA instead of calling setData directly runs the fill on a later pass of
        // the handler, after this method has returned.
        message = new Message();
        message.what = SET_DATA;
        EditData02ModelHandler.sendMessage(message);
    }

    /**
     * Turns a horizontal swipe into a page-change message for the activity: touchDownX is recorded
     * elsewhere, and only the touch-up pass (isTouch true) compares the two x positions.
     */
    private boolean viewFlipperAction(MotionEvent event, boolean isTouch) {
        if (isTouch) {
            touchUpX = event.getX();
            // A rightward swipe longer than the activity's gestureMinDistance sends message 10;
            // for example, a press at x 100 released at x 400 with a minimum of 120 gives 300, so
            // 10 is sent.
            if (touchUpX - touchDownX > ((BaseActivity) mContext).gestureMinDistance) {
                message = new Message();
                message.what = 10;
                ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);
            }
            // A leftward swipe of the same size sends message 12 instead; a swipe shorter than the
            // minimum in either direction sends nothing.
            if (touchDownX - touchUpX > ((BaseActivity) mContext).gestureMinDistance) {
                message = new Message();
                message.what = 12;
                ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);
            }
        }
        // Returns false in every case, whether or not a message was sent.
        return false;
    }


    /*--------Data--------*/
    protected void setData() {
        // Country suggestions come from the activity's getItemFromDb, called with an empty string.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_dropdown_item_1line, ((EditDataActivity) mContext).getItemFromDb(""));

        customAutoCompleteViewCountry.setAdapter(countryAdapter);
        // The text-changed listener is given the province field and its layout so it can react as
        // the country text changes.
        customAutoCompleteViewCountry.addTextChangedListener(new CustomAutoCompleteTextChangedListener(mContext, customAutoCompleteViewCountry, countryAdapter, editTextProvince, layoutProvince));

        // This reads the country text as it is at this point, before loadingData sets it; only
        // these two exact strings show the province row, and they also set the activity's isTaiwan
        // flag that the province picker later reads.
        if (customAutoCompleteViewCountry.getText().toString().equals("台灣")) {
            ((EditDataActivity) mContext).isTaiwan = true;
            layoutProvince.setVisibility(View.VISIBLE);
        } else if (customAutoCompleteViewCountry.getText().toString().equals("中國")) {
            ((EditDataActivity) mContext).isTaiwan = false;
            layoutProvince.setVisibility(View.VISIBLE);
        } else {
            // For any other country, the province row is hidden and its text cleared.
            layoutProvince.setVisibility(View.GONE);
            editTextProvince.setText("");
        }

        // Loading is queued only after the adapter and listener are attached, so the country text
        // set in loadingData passes through the listener.
        message = new Message();
        message.what = CHECK_LOADING_DATA;
        EditData02ModelHandler.sendMessage(message);
    }

    /**
     * Runs the two setup steps in the order the messages arrive: SET_DATA first, and
     * CHECK_LOADING_DATA only once setData has posted it.
     */
    public Handler EditData02ModelHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored.
            switch (msg.what) {
                case SET_DATA:
                    setData();
                    break;
                case CHECK_LOADING_DATA:
                    loadingData();
                    break;
            }
        }
    };

    /**
     * Fills the form from the card whose id the activity holds in editStringId, reading the loaded
     * list by fixed positions.
     */
    private void loadingData() {
        String cardId = ((EditDataActivity) mContext).editStringId;
        // The list's positions are fixed: 0 name, 1 location text, 2 and 3 coordinates, 5 group
        // id, 9 attribute codes, 10 memo, 11 integer id, 12 industry, 13 degree, 14 date, 15
        // country code, 16 province code, 17 other-attribute text.
        List<String> data = CardDataTable.loadTab02DataByCardId(mDb, cardId);

        editTextName.setText(data.get(0));
        textViewLocation.setText(data.get(1));
        // Double.valueOf throws NumberFormatException for text that is not a number, and
        // NullPointerException for null, so the coordinate columns must hold parseable numbers.
        this.mLatitude = Double.valueOf(data.get(2));
        this.mLongitude = Double.valueOf(data.get(3));
        textViewDegree.setText(data.get(13));
        // The group, country and province columns hold codes, and each is turned into display text
        // by its own table lookup.
        textViewGroup.setText(GroupsDataTable.loadGroupNameByID(mDb, data.get(5)));
        editTextIndustry.setText(data.get(12));

        textViewDate.setText(data.get(14));
        customAutoCompleteViewCountry.setText(CountryCodeDataTable.getTWNameByCountryCode(mDb, data.get(15)));
        editTextProvince.setText(ProvinceCodeDataTable.getTWNameByProvinceCode(mDb, data.get(16)));
        editTextOther.setText(data.get(17));

        // Attribute codes are matched as substrings of one stored string: for "01 03 90", the
        // manufacturer, trading and other boxes are checked. A null value becomes the text "null"
        // and checks nothing.
        if (String.valueOf(data.get(9)).contains("01"))
            checkBoxManufacturer.setChecked(true);
        if (String.valueOf(data.get(9)).contains("02"))
            checkBoxDistributor.setChecked(true);
        if (String.valueOf(data.get(9)).contains("03"))
            checkBoxTrading.setChecked(true);
        if (String.valueOf(data.get(9)).contains("04"))
            checkBoxMolds.setChecked(true);
        // The other-text field is enabled only when code 90 is present.
        if (String.valueOf(data.get(9)).contains("90")) {
            checkBoxOther.setChecked(true);
            editTextOther.setEnabled(true);
        }

        // Builds the label shown in the attribute row from the boxes just set; the positive button
        // of editAttribute rebuilds it the same way.
        String stringOfAttribute = "";
        if (checkBoxManufacturer.isChecked())
            stringOfAttribute += "#生產商 ";
        if (checkBoxDistributor.isChecked())
            stringOfAttribute += "#代理商 ";
        if (checkBoxTrading.isChecked())
            stringOfAttribute += "#貿易商 ";
        if (checkBoxMolds.isChecked())
            stringOfAttribute += "#模具/周邊商 ";
        if (checkBoxOther.isChecked())
            stringOfAttribute += editTextOther.getText().toString().equals("") ? "" : ("#" + editTextOther.getText().toString() + " ");
        // Each tag ends in a space, and the last one is cut off. For example, with manufacturer
        // and trading checked it shows "#生產商 #貿易商". With nothing checked, or only the other box
        // with empty text, it shows "未選擇".
        textViewAttribute.setText(stringOfAttribute.equals("") ? ("未選擇") : stringOfAttribute.substring(0, stringOfAttribute.length() - 1));
        editTextMemo.setText(data.get(10));

        ((EditDataActivity) mContext).editIntId = Integer.valueOf(data.get(11));

        // Message 3 tells the activity the load is done; it is sent after editIntId is set from
        // position 11, which throws if that value is not an integer.
        message = new Message();
        message.what = 3;
        ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);
    }


    /**
     * Dispatches taps by view id; the same dialog opens from a text row or from its image button.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The date button id is listed, but setViewFlipper never looks up or registers a
                // view with that id.
                case R.id.data_model_textView_date:
                case R.id.data_model_imageView_date_button:
                    dateDialog();
                    break;
                // Both location buttons only post a message to the superclass's modelHandler,
                // which does the lookup.
                case R.id.data_model_googlelocation_button:
                    message = new Message();
                    message.what = GET_LOCATION;
                    modelHandler.sendMessage(message);
                    break;
                case R.id.data_model_baidulocation_button:
                    message = new Message();
                    message.what = GET_BAIDULOCATION;
                    modelHandler.sendMessage(message);
                    break;
                case R.id.data_model_textView_group:
                case R.id.data_model_imageView_group_button:
                    // Group names are loaded fresh from the database each time the picker opens.
                    final ArrayList<String> groupArray = GroupsDataTable.loadGroupsData(mDb);
                    final String[] groupString = groupArray.toArray(new String[groupArray.size()]);
                    // choose counts up to the first name equal to the group text; for names A, B,
                    // C and text B it ends at 1, and with no match it ends equal to the number of
                    // names.
                    int choose = 0;
                    for (String arrayStr : groupString) {
                        if (arrayStr.equals(textViewGroup.getText()))
                            break;
                        choose++;
                    }
                    // Tapping an item writes the group text at once; the confirm button has no
                    // listener and only closes the dialog.
                    new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
                            .setTitle("選擇")
                            .setSingleChoiceItems(groupString, choose,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            textViewGroup.setText(groupArray.get(which));
                                        }
                                    }
                            )
                            .setPositiveButton("確認", null)
                            .show();
                    break;
                case R.id.data_model_textView_degree:
                case R.id.data_model_imageView_degree_button:
                    // The five degree labels are fixed here, and the stored degree must match one
                    // exactly to be preselected.
                    final String[] degreeString = {
                            "(A級)成交 100%", "(B級)待成交 80%", "(C級)爭取 80~50%",
                            "(D級)培養 50~20%", "(E級)存檔 20%"};

                    // Stays -1, which preselects nothing, when the text matches no label;
                    // otherwise it holds the index of the last match.
                    int chooseTemp = -1;
                    for (int i = 0; i < degreeString.length; i++) {
                        if (degreeString[i].equals(textViewDegree.getText()))
                            chooseTemp = i;
                    }

                    // As with groups, a tap sets the degree text immediately, and confirm only
                    // closes the dialog.
                    new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
                            .setTitle("選擇")
                            .setSingleChoiceItems(degreeString, chooseTemp,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            textViewDegree.setText(degreeString[which]);
                                        }
                                    }
                            )
                            .setPositiveButton("確認", null)
                            .show();
                    break;
                case R.id.data_model_textView_attribute:
                case R.id.data_model_imageView_attribute_button:
                    editAttribute();
                    break;
                // Each text field takes focus and toggles the soft keyboard when tapped.
                case R.id.data_model_editText_name:
                    v.requestFocus();
                    imm.toggleSoftInputFromWindow(editTextName.getWindowToken(), 0, 0);
                    break;
                case R.id.data_model_autoCompleteTextView_country:
                    v.requestFocus();
                    imm.toggleSoftInputFromWindow(customAutoCompleteViewCountry.getWindowToken(), 0, 0);
                    break;
                case R.id.data_model_editText_industry:
                    v.requestFocus();
                    imm.toggleSoftInputFromWindow(editTextIndustry.getWindowToken(), 0, 0);
                    break;
                case R.id.data_model_editText_memo:
                    v.requestFocus();
                    imm.toggleSoftInputFromWindow(editTextMemo.getWindowToken(), 0, 0);
                    break;
                // The province list comes from getListFromDb on the context cast as
                // AddDataActivity, using that activity's isTaiwan flag.
                case R.id.data_model_autoCompleteTextView_province:
                    provinceString = ((AddDataActivity) mContext).getListFromDb(((AddDataActivity) mContext).isTaiwan);
                    // chooseItem and provinceString are fields instead of locals because the
                    // dialog's listeners assign and read them after this method returns.
                    chooseItem = -1;
                    for (int i = 0; i < provinceString.length; i++) {
                        if (provinceString[i].equals(editTextProvince.getText().toString()))
                            chooseItem = i;
                    }
                    // A tap only records the choice, and only confirm writes it into the field;
                    // cancel and a dialog that cannot be dismissed by back mean the field changes
                    // only through confirm.
                    new AlertDialog.Builder(mContext).setTitle("選擇").setSingleChoiceItems(provinceString, chooseItem,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    chooseItem = which;
                                }
                            }
                    ).setPositiveButton("確認",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // With no preselected match and no tap, chooseItem stays -1
                                    // and the field is left as it was.
                                    if (chooseItem != -1)
                                        editTextProvince.setText(provinceString[chooseItem]);
                                }
                            }
                    ).setNegativeButton("取消", null).setCancelable(false).show();
                    break;
            }
        }
    };

    /**
     * Index picked in the province dialog, or -1 for none; reset each time the dialog opens.
     */
    private int chooseItem;
    /**
     * Province names shown by the most recent province dialog.
     */
    private String[] provinceString;

    private void dateDialog() {

        // The picker opens on the current day from a fresh Calendar, not on the date already in
        // the field.
        calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        int Month = calendar.get(Calendar.MONTH);
        int Day = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based
                textViewDate.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
            }
        }, Year, Month, Day).show();
    }

    /**
     * Inflates a new dialog view and points the checkbox and other-text fields at it. Its boxes
     * start from the attributes held so far (those set by loadingData, at first), and Cancel points
     * the fields back at those. getSaveData returns whichever views these fields hold when it is
     * called.
     */
    private void editAttribute() {
        // The current widgets are kept so that Cancel can put them back and throw away the edited
        // dialog view.
        final CheckBox keptManufacturer = checkBoxManufacturer, keptDistributor = checkBoxDistributor,
                keptTrading = checkBoxTrading, keptMolds = checkBoxMolds, keptOther = checkBoxOther;
        final EditText keptOtherText = editTextOther;
        // A new dialog view is inflated on every open, since the dialog's setView takes this view
        // as its content.
        editView = ((EditDataActivity) mContext).getLayoutInflater().inflate(R.layout.data_activity_dialog_attribute, null);
        checkBoxManufacturer = (CheckBox) editView.findViewById(R.id.data_model_checkBox_manufacturer);
        checkBoxDistributor = (CheckBox) editView.findViewById(R.id.data_model_checkBox_distributor);
        checkBoxTrading = (CheckBox) editView.findViewById(R.id.data_model_checkBox_trading);
        checkBoxMolds = (CheckBox) editView.findViewById(R.id.data_model_checkBox_molds);
        checkBoxOther = (CheckBox) editView.findViewById(R.id.data_model_checkBox_other);
        editTextOther = (EditText) editView.findViewById(R.id.data_model_editText_other);
        // The new boxes copy the checked states, other-text and its enabled state from the kept
        // widgets, so the dialog opens showing the last confirmed choices.
        checkBoxManufacturer.setChecked(keptManufacturer.isChecked());
        checkBoxDistributor.setChecked(keptDistributor.isChecked());
        checkBoxTrading.setChecked(keptTrading.isChecked());
        checkBoxMolds.setChecked(keptMolds.isChecked());
        checkBoxOther.setChecked(keptOther.isChecked());
        editTextOther.setText(keptOtherText.getText());
        editTextOther.setEnabled(keptOtherText.isEnabled());

        // The other-text field is enabled only while its box is checked.
        checkBoxOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextOther.setEnabled(((CheckBox) v).isChecked());
            }
        });

        // Not cancelable, so the dialog closes only through one of its two buttons, and each of
        // them either keeps or restores the widget fields.
        new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
                .setTitle("選擇客戶屬性")
                .setView(editView)
                .setPositiveButton("確認修改", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Builds the label the same way loadingData does; the new widgets stay in
                        // the fields, so getSaveData then returns them.
                        String stringOfAttribute = "";
                        if (checkBoxManufacturer.isChecked())
                            stringOfAttribute += "#生產商 ";
                        if (checkBoxDistributor.isChecked())
                            stringOfAttribute += "#代理商 ";
                        if (checkBoxTrading.isChecked())
                            stringOfAttribute += "#貿易商 ";
                        if (checkBoxMolds.isChecked())
                            stringOfAttribute += "#模具/周邊商 ";
                        if (checkBoxOther.isChecked())
                            stringOfAttribute += editTextOther.getText().toString().equals("") ? "" : ("#" + editTextOther.getText().toString() + " ");
                        textViewAttribute.setText(stringOfAttribute.equals("") ? ("未選擇") : stringOfAttribute.substring(0, stringOfAttribute.length() - 1));
                        // The keyboard is hidden on both buttons, in case the other-text field had
                        // it open.
                        imm.hideSoftInputFromWindow(editTextOther.getWindowToken(), 0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel restores the kept widgets, so the row label and getSaveData keep the
                    // values from before the dialog opened.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        imm.hideSoftInputFromWindow(editTextOther.getWindowToken(), 0);
                        checkBoxManufacturer = keptManufacturer;
                        checkBoxDistributor = keptDistributor;
                        checkBoxTrading = keptTrading;
                        checkBoxMolds = keptMolds;
                        checkBoxOther = keptOther;
                        editTextOther = keptOtherText;
                    }
                }).setCancelable(false).show();
    }

    /**
     * Returns the live views and the coordinates, not their texts, so the caller reads whatever
     * they hold at the time it looks.
     */
    public ArrayList<Object> getSaveData() {
        ArrayList<Object> mArrayList = new ArrayList<Object>();

        // The order is fixed, and callers read by position: 0 name, 1 group, 2 manufacturer, 3
        // distributor, 4 trading, 5 other box, 6 memo, 7 and 8 coordinates, 9 location, 10
        // industry, 11 date, 12 degree, 13 country, 14 province, 15 molds, 16 other text.
        mArrayList.add(editTextName);
        mArrayList.add(textViewGroup);
        mArrayList.add(checkBoxManufacturer);
        mArrayList.add(checkBoxDistributor);
        mArrayList.add(checkBoxTrading);
        mArrayList.add(checkBoxOther);
        mArrayList.add(editTextMemo);
        // The coordinates are whatever loadingData parsed, unless the location handler has set
        // them since.
        mArrayList.add(mLatitude);
        mArrayList.add(mLongitude);
        mArrayList.add(textViewLocation);
        mArrayList.add(editTextIndustry);
        mArrayList.add(textViewDate);
        mArrayList.add(textViewDegree);
        mArrayList.add(customAutoCompleteViewCountry);
        mArrayList.add(editTextProvince);
        mArrayList.add(checkBoxMolds);
        mArrayList.add(editTextOther);

        return mArrayList;
    }
}
