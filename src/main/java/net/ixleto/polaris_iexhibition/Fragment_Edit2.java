/*
 * Shows one card's fields on an editing screen and writes every change straight into the shared
 * CardDataTable singleton, so the fragment keeps no card state of its own. onCreateView inflates
 * the layout once, and initView fills it in one of two ways: in add mode it sets defaults (today's
 * date, the default card's group and 台灣), and in edit mode it copies the values from the
 * singleton. Taps on the five row layouts go through one click listener to dialog methods, and
 * each of these writes the same value to its TextView and to the singleton. The location button
 * posts GET_LOCATION to modelHandler, which asks the hosting Activity_Edit to resolve the address;
 * a timer then reads the result back 5.5 seconds later. The host must be Activity_Edit, because
 * both the handler and the attribute dialog cast to it.
 */
package net.ixleto.polaris_iexhibition;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;

public class Fragment_Edit2 extends Fragment {
	/**
	 * Key under which newInstance stores the card in the fragment arguments.
	 */
	private static final String KEY_MODEL = "key_model";
	/**
	 * Message code sent by the location button and handled by modelHandler.
	 */
	public static final int GET_LOCATION = 7;
	/**
	 * Compared with CardDataTable.getInstance().getAddOrEdit() in initView to choose between
	 * default values and the stored card values.
	 */
	public static final boolean ADD_OR_EDIT_IS_ADD = false;// 新增:false
	public static final boolean ADD_OR_EDIT_IS_EDIT = true;// 編輯:true
	private static List<String> dataCountry = new ArrayList<String>();

	// GUI element
	private ImageView imageViewLocationButton, imageViewDegreeButton,
			imageViewAttributeButton, imageViewGroupButton,
			imageViewBaiduLocationButton;

	/**
	 * Replaced with a new Message on each location tap, because a sent message belongs to the
	 * handler's queue.
	 */
	private Message message;
	private TextView textViewDate, textViewGroup, textViewDegree,
			textViewAttribute, textCountry, text_industry;
	private EditText editTextMemo, editTextName, editTextProvince,
			editTextOther;
	private CheckBox checkBoxManufacturer, checkBoxDistributor,
			checkBoxTrading, checkBoxMolds, checkBoxOther;
	private LinearLayout layout_degree, layout_group, layout_attribute,
			layout_country, layout_industry;
	private LinearLayout layoutProvince;
	private static Uri outFileUri;
	private SQLiteDatabase mDb;
	private DisplayMetrics mDisplayMetrics;
	private String[] provinceString;

	// DataBase
	private iExhibitionHelper miExhibitionHelper;
	private Config mConfig;
	private ProgressModel mProgressModel;
	// Context
	protected static Context mContext;
	// Public Class
	private InternetStatusModel mInternetStatusModel;

	// Local Variable
	protected double mLatitude, mLongitude;
	/**
	 * Assigned from the layout in initView but replaceable through setTextViewLocation; the
	 * location timer writes to whichever view is stored when it finishes.
	 */
	protected TextView textViewLocation;
	private int chooseItem;
	/**
	 * Cached root view. onCreateView inflates only while this is null, so a later call returns the
	 * same view with its current text and listeners.
	 */
	private View thisFragment;
	/**
	 * Used only to hide the soft keyboard when the attribute dialog closes.
	 */
	private InputMethodManager imm;

	/**
	 * Stores the card in the arguments Bundle as a Serializable; the card must therefore be
	 * serializable.
	 */
	public static Fragment_Edit2 newInstance(CardDataTable model) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_MODEL, model);
		Fragment_Edit2 fragment = new Fragment_Edit2();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The context and the helper models are rebuilt on every call, but the view and its listeners
	 * are built only on the first call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();
		mInternetStatusModel = new InternetStatusModel(mContext);
		mProgressModel = new ProgressModel();
		if (thisFragment == null) {
			// Inflated with a null parent, so the returned view is not attached to container here.
			thisFragment = inflater.inflate(R.layout.frg_edit2, null);
			initView(thisFragment);
		}
		return thisFragment;
	}

	public void setTextViewLocation(TextView textViewLocation) {
		this.textViewLocation = textViewLocation;
	}

	/**
	 * Labels shown in the degree dialog. The full label text is stored on the card, and
	 * degreeClick finds the current choice by exact text match, so editing a label breaks matching
	 * for cards saved with the old text.
	 */
	private final String[] degreeArray = { "(A級)成交 100%", "(B級)待成交 80%",
			"(C級)爭取 80~50%", "(D級)培養 50~20%", "(E級)存檔 20%" };
	/**
	 * Industry labels, stored and matched by exact text in the same way as degreeArray.
	 */
	private final String[] industryArray = { "1.回收機械及設備", "2.押出機及整廠設備",
			"3.射出成型機", "4.中空成型機", "5.發泡及樹脂機械", "6.其他加工機械", "7.後段加工機械",
			"8.印刷、印標、修飾及拋光機械", "9.模具及模頭", "10.整合自動化設備", "11.輔助設備", "12.測量及試驗設備 ",
			"13.零組件", "14.原料及添加物", "15.成品及半成品", "16.橡膠加工機械", "17.包裝機械" };
	final String[] arrayCountry = { "台灣", "中國", "日本", "馬來西亞", "新加坡", "印尼",
			"泰國", "印度", "韓國", "菲律賓" };

	/**
	 * Binds every view and fills it from the card. It also opens the writable database kept in
	 * mDb, which groupClick later uses to load group names and ids.
	 */
	private void initView(View v) {
		mContext = getActivity();
		mDisplayMetrics = new DisplayMetrics();
		miExhibitionHelper = iExhibitionHelper.getInstance(mContext);
		mDb = miExhibitionHelper.getWritableDatabase();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		layoutProvince = (LinearLayout) v
				.findViewById(R.id.data_model_layout_province);
		layout_industry = (LinearLayout) v.findViewById(R.id.layout_industry);
		imageViewLocationButton = (ImageView) v
				.findViewById(R.id.data_model_googlelocation_button);
		imageViewAttributeButton = (ImageView) v
				.findViewById(R.id.data_model_imageView_attribute_button);
		textViewGroup = (TextView) v
				.findViewById(R.id.data_model_textView_group);
		textViewDegree = (TextView) v
				.findViewById(R.id.data_model_textView_degree);
		editTextProvince = (EditText) v
				.findViewById(R.id.data_model_autoCompleteTextView_province);
		editTextName = (EditText) v
				.findViewById(R.id.data_model_editText_name);
		textViewDate = (TextView) v.findViewById(R.id.data_model_textView_date);
		textCountry = (TextView) v.findViewById(R.id.textCountry);
		layout_group = (LinearLayout) v.findViewById(R.id.layout_group);
		layout_country = (LinearLayout) v.findViewById(R.id.layout_country);
		imageViewDegreeButton = (ImageView) v
				.findViewById(R.id.data_model_imageView_degree_button);
		layout_degree = (LinearLayout) v.findViewById(R.id.layout_degree);
		layout_attribute = (LinearLayout) v.findViewById(R.id.layout_attribute);
		textViewAttribute = (TextView) v
				.findViewById(R.id.data_model_textView_attribute);
		text_industry = (TextView) v.findViewById(R.id.text_industry);
		editTextMemo = (EditText) v.findViewById(R.id.data_model_editText_memo);
		textViewLocation = (TextView) v
				.findViewById(R.id.data_model_textView_location_name);
		imageViewBaiduLocationButton = (ImageView) v
				.findViewById(R.id.data_model_baidulocation_button);

		Log.i("iexdebug", "AddOrEdit=" + CardDataTable.getInstance().getAddOrEdit());

		// Add mode: the date uses a four-digit year with two-digit month and day, and it is
		// written to the card at once so a new card has a date even if the user never touches the
		// field.
		if (CardDataTable.getInstance().getAddOrEdit() == ADD_OR_EDIT_IS_ADD) {
			Log.i("iexdebug", "ADD_SET_TEXT");
			textViewDate
					.setText(new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(System.currentTimeMillis())));
			CardDataTable.getInstance()
					.setCard_date(textViewDate.getText().toString());
			// The group list is loaded before the default card's group is read; the returned list
			// is not used here.
			GroupsDataTable.loadGroupsData(mDb);
			// Concatenating with "" turns the value into text, so a null group name would show as
			// the word null.
			textViewGroup.setText(""
					+ CardDataTable.getDefaultCard().getGroups_name());
			String groupid = CardDataTable.getDefaultCard().getGroups_id();
			Log.i("iexdebug", "groupID=" + groupid);
			textCountry.setText("台灣");
			CardDataTable.getInstance().setCard_area("台灣");
		} else if (CardDataTable.getInstance().getAddOrEdit() == ADD_OR_EDIT_IS_EDIT) {
			Log.i("iexdebug", "EDIT_SET_TEXT");
			editTextName.setText(""
					+ CardDataTable.getInstance().getCard_name());
			textViewDate.setText(""
					+ CardDataTable.getInstance().getCard_date());
			textCountry
					.setText(""
							+ CardDataTable.getInstance().getCard_area());
			textViewLocation.setText(""
					+ CardDataTable.getInstance()
							.getCard_location());
			textViewGroup.setText(""
					+ CardDataTable.getInstance().getGroups_name());
			textViewDegree
					.setText(""
							+ (CardDataTable.getInstance().getCard_degree()
									.equals("") ? "未選擇"
									: CardDataTable.getInstance()
											.getCard_degree()));
			textViewAttribute.setText(""
					+ (CardDataTable.getInstance().getCard_attribute()
							.equals("") ? "未選擇" : CardDataTable.getInstance()
							.getCard_attribute()));
			text_industry.setText(""
					+ (CardDataTable.getInstance().getCard_industry()
							.equals("") ? "未選擇" : CardDataTable.getInstance()
							.getCard_industry()));
			editTextMemo.setText(""
					+ CardDataTable.getInstance().getCard_memo());
		}

		// All five rows share one listener, which tells them apart by view id.
		layout_degree.setOnClickListener(clickListener);
		layout_group.setOnClickListener(clickListener);
		layout_industry.setOnClickListener(clickListener);
		layout_attribute.setOnClickListener(clickListener);
		layout_country.setOnClickListener(clickListener);

		// On every keystroke the whole field text is copied into the card's name, so the card
		// stays current without any save step; the before and after callbacks do nothing.
		editTextName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CardDataTable.getInstance().setCard_name(
						editTextName.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
			}
		});

		// Copies the memo into the card on each change in the same way as the name field.
		editTextMemo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				CardDataTable.getInstance().setCard_memo(
						editTextMemo.getText().toString());
				Log.i("iexdebug",
						"洽談紀錄=" + CardDataTable.getInstance().getMemo());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		imageViewLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				message = new Message();
				message.what = Fragment_Edit2.GET_LOCATION;

				// The Activity call runs when the handler processes the message on its looper
				// thread, not inside this click callback.
				modelHandler.sendMessage(message);

				// Show the resolved location once the activity has had time to look it up
				new CountDownTimer(5500, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					// Ticks every second do nothing. At 5.5 seconds the view shows whatever
					// location the card holds then; if the lookup has not finished, the old value
					// stays.
					@Override
					public void onFinish() {
						textViewLocation.setText(CardDataTable.getInstance()
								.getCard_location());
					}

				}.start();

			}
		});


	}

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("iexdebug", "click");
			switch (v.getId()) {
			case R.id.layout_country:
				countryClick();
				break;

			case R.id.layout_group:
				groupClick();
				break;

			case R.id.layout_degree:
				degreeClick();
				break;

			case R.id.layout_attribute:
				attributeClick();
				break;

			case R.id.layout_industry:
				industryClick();
				break;
			// Any other view id is ignored.
			default:
				break;
			}
		}

	};

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	public Handler modelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_LOCATION:
				((Activity_Edit) getActivity()).setLocationAddress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The options come from CardDataTable.getCountryArray(), not from this class's arrayCountry
	 * field. The preselected index is -1, so no item is checked even when a country is already
	 * set.
	 */
	private void countryClick() {

		int chooseTemp = -1;
		final String[] arrayCountry = CardDataTable.getCountryArray();
		// Concatenating an array prints its type and identity hash, not its elements.
		Log.i("iexdebug", "arraycountry=" + arrayCountry);
		new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
				.setTitle("選擇國家")
				.setSingleChoiceItems(arrayCountry, chooseTemp,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								textCountry.setText(arrayCountry[which]);
								CardDataTable.getInstance().setCard_area(
										arrayCountry[which]);

								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Scans for an exact text match to preselect the current industry; if there are duplicates the
	 * last match wins. The placeholder 未選擇 matches nothing, so chooseTemp stays -1 and no item is
	 * checked. For example, the text "3.射出成型機" gives index 2.
	 */
	private void industryClick() {

		int chooseTemp = -1;

		for (int i = 0; i < industryArray.length; i++) {
			if (industryArray[i].equals(text_industry.getText()))
				chooseTemp = i;
		}

		new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
				.setTitle("選擇行業別")
				.setSingleChoiceItems(industryArray, chooseTemp,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								text_industry.setText(industryArray[which]);

								CardDataTable.getInstance().setCard_industry(
										industryArray[which]);
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Reloads the group names from the database each time, so newly added groups appear. The
	 * counter stops at the first name equal to the shown group; with names A, B and shown text B,
	 * choose is 1. If no name matches, choose ends equal to the array length, one past the last
	 * index.
	 */
	private void groupClick() {
		final ArrayList<String> groupArray = GroupsDataTable
				.loadGroupsData(mDb);
		final String[] groupString = groupArray.toArray(new String[groupArray
				.size()]);

		int choose = 0;

		for (String arrayStr : groupString) {
			if (arrayStr.equals(textViewGroup.getText()))
				break;
			choose++;
		}

		new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
				.setTitle("選擇群組")
				.setSingleChoiceItems(groupString, choose,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The id is looked up by the chosen group name, and both name and
								// id are then written to the card so they stay paired.
								String groupId = GroupsDataTable
										.loadGroupIdByIndex(mDb,
												groupArray.get(which));

								textViewGroup.setText(groupArray.get(which));
								CardDataTable.getInstance().setGroups_name(
										groupArray.get(which));

								CardDataTable.getInstance().setGroups_id(
										groupId);

								Log.i("iexdebug",
										CardDataTable.getInstance().getGroups_id());

								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Finds the current degree by exact label match, as industryClick does; the text "(C級)爭取
	 * 80~50%" preselects index 2, and the placeholder leaves nothing checked.
	 */
	private void degreeClick() {
		int chooseTemp = -1;
		for (int i = 0; i < degreeArray.length; i++) {
			if (degreeArray[i].equals(textViewDegree.getText()))
				chooseTemp = i;
		}

		new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
				.setTitle("選擇成交級別")
				.setSingleChoiceItems(degreeArray, chooseTemp,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								textViewDegree.setText(degreeArray[which]);
								CardDataTable.getInstance().setCard_degree(
										degreeArray[which]);
								Log.i("iexdebug", CardDataTable.getInstance()
										.getFieldDegree());
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Inflates a new dialog view on every call, so the checkboxes start from the layout defaults
	 * and are not rebuilt from the current attribute. The check boxes and the Other text field are
	 * kept in fields so the button callbacks can read them.
	 */
	private void attributeClick() {
		View editView = ((Activity_Edit) mContext).getLayoutInflater().inflate(
				R.layout.data_activity_dialog_attribute, null);

		checkBoxManufacturer = (CheckBox) editView
				.findViewById(R.id.data_model_checkBox_manufacturer);
		checkBoxDistributor = (CheckBox) editView
				.findViewById(R.id.data_model_checkBox_distributor);
		checkBoxTrading = (CheckBox) editView
				.findViewById(R.id.data_model_checkBox_trading);
		checkBoxMolds = (CheckBox) editView
				.findViewById(R.id.data_model_checkBox_molds);
		checkBoxOther = (CheckBox) editView
				.findViewById(R.id.data_model_checkBox_other);
		editTextOther = (EditText) editView
				.findViewById(R.id.data_model_editText_other);

		// The Other text field is enabled only while its box is checked.
		checkBoxOther.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editTextOther.setEnabled(((CheckBox) view).isChecked());
			}
		});

		// The dialog is not cancelable, so it closes only through one of its two buttons, and each
		// button hides the keyboard.
		new AlertDialog.Builder(mContext, R.style.MyWhiteDialog)
				.setTitle("選擇客戶屬性")
				.setView(editView)
				.setPositiveButton("確認修改",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Each checked box adds "#label " with a trailing space. Other
								// adds "#text " only when its text is not empty; otherwise it
								// appends the empty string and nothing changes. With Manufacturer
								// and Trading checked, the result is "#生產商 #貿易商 ".
								String stringOfAttribute = "";
								if (checkBoxManufacturer.isChecked())
									stringOfAttribute += "#生產商 ";
								if (checkBoxDistributor.isChecked())
									stringOfAttribute += "#代理商 ";
								if (checkBoxTrading.isChecked())
									stringOfAttribute += "#貿易商 ";
								if (checkBoxMolds.isChecked())
									stringOfAttribute += "#模具/周邊商 ";
								if (checkBoxOther.isChecked()) {
									String otherText = editTextOther.getText().toString();
									stringOfAttribute += !otherText
											.equals("") ? "#"
											+ otherText + " "
											: otherText;
								}

								// Drops the final character, which is the trailing space, for
								// display only; "#生產商 #貿易商 " shows as "#生產商 #貿易商". A non-empty
								// result always ends in a space, so the cut never removes real
								// text.
								textViewAttribute
										.setText(stringOfAttribute.equals("") ? "未選擇"
												: stringOfAttribute.substring(0,
														stringOfAttribute
																.length() - 1));
								imm.hideSoftInputFromWindow(
										editTextOther.getWindowToken(), 0);

								// The card keeps the untrimmed string, trailing space included, so
								// the stored value differs from the shown text by one character.
								CardDataTable.getInstance().setCard_attribute(
										stringOfAttribute);
								// The Other text lives only inside the attribute string, so the
								// separate other field is cleared.
								CardDataTable.getInstance()
										.setCard_attribute_other("");
								Log.i("iexdebug",
										"屬性="
												+ CardDataTable.getInstance()
														.getAttribute());

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancelling only hides the keyboard; the card and the shown attribute stay
					// unchanged.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imm.hideSoftInputFromWindow(
								editTextOther.getWindowToken(), 0);
					}
				}).setCancelable(false).show();
	}

}
