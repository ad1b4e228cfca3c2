/*
 * Builds one page of an add-data form inside a ViewFlipper, fills its defaults, and turns taps on
 * its fields into pickers and keyboard toggles. The constructor stores the flipper, database and
 * keyboard service; setViewFlipper then binds every view and afterwards posts SET_DATA, and
 * setData fills the country suggestions, today's date and the group. Location requests are not
 * handled here but posted to modelHandler as GET_LOCATION or GET_BAIDULOCATION. The attribute
 * checkboxes live in a separate dialog layout whose views are swapped by editAttribute, and
 * getSaveData hands the current view objects, not their text, to the caller in a fixed order.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.CustomAutoCompleteTextChangedListener;
import net.ixleto.polaris_iexhibition.Tools.Other.CustomAutoCompleteView;

public class AddDataTab02Model extends DataFunctionModel{

	/**
	 * The third superclass argument is passed as null. initVar runs last so mConfig exists before
	 * setData reads the stored group choice from it.
	 */
	public AddDataTab02Model(Context context, ViewFlipper vf, Typeface type, SQLiteDatabase db) {
		super(context, type, null);
		mViewFlipper = vf;
		mDb = db;
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		this.initVar();
	}
	
	private Config mConfig;
	private InputMethodManager imm;
	
	//元件宣告
	private LinearLayout layoutProvince;
	private EditText editTextName;
	private TextView textViewDate;
	private CustomAutoCompleteView customAutoCompleteViewCountry;
	private EditText editTextProvince;
	private ImageView imageViewLocationButton;
	private ImageView imageViewBaiduLocationButton;
	private TextView textViewGroup;
	private ImageView imageViewGroupButton;
	private TextView textViewDegree;
	private ImageView imageViewDegreeButton;
	private TextView textViewAttribute;
	private ImageView imageViewAttributeButton;
	private EditText editTextIndustry;
	private EditText editTextMemo;
	//檢查框
	private CheckBox checkBoxManufacturer;
	private CheckBox checkBoxDistributor;
	private CheckBox checkBoxTrading;
	private CheckBox checkBoxOther;
	private CheckBox checkBoxMolds;
	//輸入框
	private EditText editTextOther;
	
	/**
	 * Both fields are shared between the province click branch and its dialog callbacks:
	 * provinceString holds the listed names and chooseItem the highlighted index, or -1 for none.
	 */
	private String[] provinceString;
	private SQLiteDatabase mDb;
	private int chooseItem;
	
	private void initVar(){
		mConfig = Config.getInstance(mContext);
	}
	
	@Override
	public void setViewFlipper() {
		LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View userTabView01 = mLayoutInflater.inflate(R.layout.data_activity_view_flipper_01, null);
		
		editTextName = (EditText) userTabView01.findViewById(R.id.data_model_editText_name);
		textViewDate = (TextView) userTabView01.findViewById(R.id.data_model_textView_date);
		customAutoCompleteViewCountry = (CustomAutoCompleteView) userTabView01.findViewById(R.id.data_model_autoCompleteTextView_country);
		layoutProvince = (LinearLayout) userTabView01.findViewById(R.id.data_model_layout_province);
		editTextProvince = (EditText) userTabView01.findViewById(R.id.data_model_autoCompleteTextView_province);
		textViewLocation = (TextView) userTabView01.findViewById(R.id.data_model_textView_location_name);
		imageViewLocationButton = (ImageView) userTabView01.findViewById(R.id.data_model_googlelocation_button);
		imageViewBaiduLocationButton = (ImageView) userTabView01.findViewById(R.id.data_model_baidulocation_button);
		textViewGroup = (TextView) userTabView01.findViewById(R.id.data_model_textView_group);
		imageViewGroupButton = (ImageView) userTabView01.findViewById(R.id.data_model_imageView_group_button);
		textViewDegree = (TextView) userTabView01.findViewById(R.id.data_model_textView_degree);
		imageViewDegreeButton = (ImageView) userTabView01.findViewById(R.id.data_model_imageView_degree_button);
		textViewAttribute = (TextView) userTabView01.findViewById(R.id.data_model_textView_attribute);
		imageViewAttributeButton = (ImageView) userTabView01.findViewById(R.id.data_model_imageView_attribute_button);
		editTextIndustry = (EditText) userTabView01.findViewById(R.id.data_model_editText_industry);
		editTextMemo = (EditText) userTabView01.findViewById(R.id.data_model_editText_memo);
		
		//取得dialog上的元件，先不接對話框事件
		//使用getLayoutInflater會去抓Activity，所以一定要強制轉型
		View v = ((AddDataActivity)mContext).getLayoutInflater().inflate(R.layout.data_activity_dialog_attribute, null);
		// These checkboxes and the other-text box come from an inflated dialog layout that is
		// never attached to the screen here. They only give getSaveData and the first
		// editAttribute call a starting state (whatever the layout defines) before the user has
		// opened the attribute dialog.
		checkBoxManufacturer = (CheckBox) v.findViewById(R.id.data_model_checkBox_manufacturer);
		checkBoxDistributor = (CheckBox) v.findViewById(R.id.data_model_checkBox_distributor);
		checkBoxTrading = (CheckBox) v.findViewById(R.id.data_model_checkBox_trading);
		checkBoxMolds = (CheckBox) v.findViewById(R.id.data_model_checkBox_molds);
		checkBoxOther = (CheckBox) v.findViewById(R.id.data_model_checkBox_other);
		editTextOther = (EditText) v.findViewById(R.id.data_model_editText_other);
		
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
		
		//註冊onClick事件，點取後手動打開鍵盤
		editTextName.setOnClickListener(clickListener);
		customAutoCompleteViewCountry.setOnClickListener(clickListener);
		editTextIndustry.setOnClickListener(clickListener);
		editTextMemo.setOnClickListener(clickListener);
		
        userTabView01.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		mViewFlipper.addView(userTabView01);	
		// Message 3 goes to the activity handler first; SET_DATA is posted only after all views
		// are bound and the page is added, since setData writes to those fields.
		message = new Message();
		message.what = 3;
		((AddDataActivity)mContext).AddDataActivityHandler.sendMessage(message);
		message = new Message();
		message.what = SET_DATA;
		modelHandler.sendMessage(message);
	}
	
	/**
	 * Compares where the finger went down and up: with touchDownX 100, touchUpX 300 and a
	 * gestureMinDistance of 120, the gap of 200 exceeds 120, so message 10 (right swipe) is sent;
	 * the reverse gap sends 12. When mIsTouch is false nothing is sent.
	 */
	private boolean viewFlipperAction(MotionEvent event,boolean mIsTouch){
		
		if(mIsTouch){
  	        //手指離開螢幕的X軸坐標
  	        touchUpX = event.getX();
			//判斷執行哪個手勢
		    //向右滑
		    if (touchUpX - touchDownX > ((BaseActivity)mContext).gestureMinDistance) {
		    	message = new Message();
		    	message.what = 10;
		    	((AddDataActivity)mContext).AddDataActivityHandler.sendMessage(message);
			}
		    //向左滑
		    if (touchDownX - touchUpX > ((BaseActivity)mContext).gestureMinDistance) {
		    	message = new Message();
		    	message.what = 12;
		    	((AddDataActivity)mContext).AddDataActivityHandler.sendMessage(message);
		    }
		}
		// Always reports the event as not consumed, whatever was sent.
		return false;
	}
	
	@Override
	protected void setData() {
		// The country suggestions come from getItemFromDb with an empty argument. The text-changed
		// listener is given the province box and its layout so typing a country can act on them.
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_dropdown_item_1line,((AddDataActivity)mContext).getItemFromDb(""));
		customAutoCompleteViewCountry.setAdapter(countryAdapter);
		customAutoCompleteViewCountry.addTextChangedListener(new CustomAutoCompleteTextChangedListener(mContext,customAutoCompleteViewCountry,countryAdapter,editTextProvince,layoutProvince));
		
		// The date starts as today in yyyy-MM-dd form; dateDialog later overwrites it in the same
		// layout.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		textViewDate.setText(df.format(date));
		//當投入此頁面時再讀取資料
		ArrayList<String> groupArray = GroupsDataTable.loadGroupsData(mDb);
		// With no stored group choice the first group is shown, so the groups table must hold at
		// least one row or get(0) throws. Otherwise the stored name is turned into a list index
		// through getIndexByGroupString.
		String groupSelect = mConfig.getGroupSelect();
		if(groupSelect.equals("")){
			textViewGroup.setText(groupArray.get(0));
		}else{
			textViewGroup.setText(groupArray.get(GroupsDataTable.getIndexByGroupString(mDb, groupSelect)));
		}
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Branches are chosen by view id; the plain text fields share one pattern of taking
			// focus and then toggling the soft keyboard by hand.
			switch(v.getId()){
				case R.id.data_model_editText_name:
					//手動控制鍵盤
					v.requestFocus();
					imm.toggleSoftInputFromWindow(editTextName.getWindowToken(),0,0);
					break;
				case R.id.data_model_imageView_date_button:
				case R.id.data_model_textView_date:
					dateDialog();
					break;
				case R.id.data_model_autoCompleteTextView_country:
					//手動控制鍵盤
					v.requestFocus();
					imm.toggleSoftInputFromWindow(customAutoCompleteViewCountry.getWindowToken(),0,0);
					break;
				case R.id.data_model_autoCompleteTextView_province:
					//產一組陣列出來，再撈省份資料出來當值
					//資料要擺在EditView裡因為之後存檔要抓，以元件格式儲存抓資料很麻煩
					provinceString = ((AddDataActivity)mContext).getListFromDb(((AddDataActivity)mContext).isTaiwan);
					// chooseItem is reset to -1 on each open; the loop has no break, so if a name
					// repeats, the last match is the one preselected.
					chooseItem = -1;
					for(int i = 0;i < provinceString.length;i++){
						if(provinceString[i].equals(editTextProvince.getText().toString())){
							chooseItem = i;
						}
					}
					// Tapping a row only records its index; the province text changes on Confirm
					// alone. The dialog is not cancelable, so only Confirm or Cancel close it.
					new AlertDialog.Builder(mContext).setTitle("選擇").setSingleChoiceItems(provinceString, chooseItem, new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chooseItem = which;
						}
					}).setPositiveButton("確認", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Guards the case where nothing matched and nothing was tapped, so
							// provinceString is never indexed with -1.
							if(chooseItem != -1){
								editTextProvince.setText(provinceString[chooseItem]);
							}
						}
					}).setNegativeButton("取消", null).setCancelable(false).show();
					break;
				case R.id.data_model_googlelocation_button:
					//執行GOOGLE定位
					message = new Message();
					message.what = GET_LOCATION;
					modelHandler.sendMessage(message);
					break;
				case R.id.data_model_baidulocation_button:
					message = new Message();
					message.what = GET_BAIDULOCATION;
					modelHandler.sendMessage(message);
					break;
				case R.id.data_model_imageView_group_button:
				case R.id.data_model_textView_group:
					final ArrayList<String> groupArray = GroupsDataTable.loadGroupsData(mDb);
					String[] groupString = groupArray.toArray(new String[groupArray.size()]);
					// choose counts rows until the shown group matches; if none matches it ends
					// equal to the array length rather than a row index.
					int choose = 0;
					for(String arrayStr:groupString){
						if(arrayStr.equals(textViewGroup.getText())){
							break;
						} 
						choose++;
					}
					// The group text changes as soon as a row is tapped; the Confirm button has no
					// listener and only closes the dialog.
					new AlertDialog.Builder(mContext,R.style.MyWhiteDialog)
					.setTitle("選擇")
					.setSingleChoiceItems(groupString,choose,new DialogInterface.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	textViewGroup.setText(groupArray.get(which));
	                    }
	                }).setPositiveButton("確認", null).show();
					break;
				case R.id.data_model_imageView_degree_button:
				case R.id.data_model_textView_degree:
					// Five fixed degree labels; chooseTemp stays -1 when the shown text equals
					// none of them, so no row is preselected.
					final String[] degreeString = {"(A級)成交 100%","(B級)待成交 80%","(C級)爭取 80~50%","(D級)培養 50~20%","(E級)存檔 20%"};
					int chooseTemp = -1;
					for(int i = 0;i < degreeString.length;i++){
						if(degreeString[i].equals(textViewDegree.getText())){
							chooseTemp = i;
						}
					}
					new AlertDialog.Builder(mContext,R.style.MyWhiteDialog)
					.setTitle("選擇")
					.setSingleChoiceItems(degreeString, chooseTemp, new DialogInterface.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	textViewDegree.setText(degreeString[which]);
	                    }
	                }).setPositiveButton("確認", null).show();
					break;
				case R.id.data_model_textView_attribute:
				case R.id.data_model_imageView_attribute_button:
					editAttribute();
			    	break;
				//特別註冊onClick事件，手動喚回鍵盤
				case R.id.data_model_editText_industry:
					//手動控制鍵盤
					v.requestFocus();
					imm.toggleSoftInputFromWindow(editTextIndustry.getWindowToken(),0,0);
					break;
				case R.id.data_model_editText_memo:
					//手動控制鍵盤
					v.requestFocus();
					imm.toggleSoftInputFromWindow(editTextMemo.getWindowToken(),0,0);
					break;
			}
		}
	};
	
	private void dateDialog(){
		// The picker always opens on today's date from a fresh Calendar, not on the date already
		// shown.
		calendar = Calendar.getInstance();
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				//monthOfYear從0開始
				textViewDate.setText(year + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth));
			}
		},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Swaps the attribute fields to a newly inflated dialog each time it opens, so that Confirm
	 * keeps the new views and Cancel puts the earlier ones back.
	 */
	private void editAttribute(){
		// The attributes chosen so far are kept: the dialog's boxes start from them, and Cancel
		// goes back to them.
		final CheckBox keptManufacturer = checkBoxManufacturer, keptDistributor = checkBoxDistributor,
				keptTrading = checkBoxTrading, keptMolds = checkBoxMolds, keptOther = checkBoxOther;
		final EditText keptOtherText = editTextOther;
		//要顯示dialog
		//取得dialog上的元件，先不接對話框事件
		//使用getLayoutInflater會去抓Activity，所以一定要強制轉型
		View v = ((AddDataActivity)mContext).getLayoutInflater().inflate(R.layout.data_activity_dialog_attribute, null);
		// From here on, the fields point at the new dialog's views; everything else in the class,
		// including getSaveData, reads these fields.
		checkBoxManufacturer = (CheckBox) v.findViewById(R.id.data_model_checkBox_manufacturer);
		checkBoxDistributor = (CheckBox) v.findViewById(R.id.data_model_checkBox_distributor);
		checkBoxTrading = (CheckBox) v.findViewById(R.id.data_model_checkBox_trading);
		checkBoxMolds = (CheckBox) v.findViewById(R.id.data_model_checkBox_molds);
		checkBoxOther = (CheckBox) v.findViewById(R.id.data_model_checkBox_other);
		editTextOther = (EditText) v.findViewById(R.id.data_model_editText_other);
		// Copies checked states, the other text and its enabled flag from the kept views, so the
		// dialog reopens as last confirmed.
		checkBoxManufacturer.setChecked(keptManufacturer.isChecked());
		checkBoxDistributor.setChecked(keptDistributor.isChecked());
		checkBoxTrading.setChecked(keptTrading.isChecked());
		checkBoxMolds.setChecked(keptMolds.isChecked());
		checkBoxOther.setChecked(keptOther.isChecked());
		editTextOther.setText(keptOtherText.getText());
		editTextOther.setEnabled(keptOtherText.isEnabled());
		
		//依勾選狀態啟用或停用其他輸入框
		checkBoxOther.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				// Only a click on the other checkbox updates the text box's enabled state; on
				// opening, that state comes from the kept box, not from the checkbox.
				editTextOther.setEnabled(checkBox.isChecked());
			}
		});
		
		new AlertDialog.Builder(mContext,R.style.MyWhiteDialog)
		.setTitle("選擇客戶屬性")
		.setView(v)
		.setPositiveButton("確認修改", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//此寫法數量少則可以，要大量客戶屬性要改由資料庫撈取
				String stringOfAttribute = "";
				if(checkBoxManufacturer.isChecked()) stringOfAttribute += "#生產商 ";
				if(checkBoxDistributor.isChecked()) stringOfAttribute += "#代理商 ";
				if(checkBoxTrading.isChecked()) stringOfAttribute += "#貿易商 ";
				if(checkBoxMolds.isChecked()) stringOfAttribute += "#模具/周邊商 ";
				String otherText = editTextOther.getText().toString();
				// A checked other box with empty text adds nothing, so if it is the only one
				// checked the result stays empty and "未選擇" is shown.
				if(checkBoxOther.isChecked()) stringOfAttribute += !otherText.equals("") ? "#" + otherText + " " : otherText;
				//去掉最後的空白
				textViewAttribute.setText(stringOfAttribute.equals("")?"未選擇":stringOfAttribute.substring(0, stringOfAttribute.length() - 1));
				imm.hideSoftInputFromWindow(editTextOther.getWindowToken(), 0);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				imm.hideSoftInputFromWindow(editTextOther.getWindowToken(), 0);
				// Restoring the kept references discards the new dialog's views, so getSaveData
				// and the next opening see the state from before this dialog.
				checkBoxManufacturer = keptManufacturer;
				checkBoxDistributor = keptDistributor;
				checkBoxTrading = keptTrading;
				checkBoxMolds = keptMolds;
				checkBoxOther = keptOther;
				editTextOther = keptOtherText;
			}
		})
		.setCancelable(false).show();
	}
	
  	public ArrayList<Object> getSaveData(){
  		// Entries keep a fixed order: name, group, manufacturer, distributor, trading, other box,
  		// memo, latitude, longitude, location, industry, date, degree, country, province, molds,
  		// other text; adding or moving one shifts every later index. The views are added
  		// themselves, so their content is read whenever the caller reads them.
  		ArrayList<Object> mArrayList = new ArrayList<Object>();
  		mArrayList.add(editTextName);
  		mArrayList.add(textViewGroup);
  		mArrayList.add(checkBoxManufacturer);
  		mArrayList.add(checkBoxDistributor);
  		mArrayList.add(checkBoxTrading);
  		mArrayList.add(checkBoxOther);
  		mArrayList.add(editTextMemo);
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
