/*
 * Exercises the add-card screen and the edit screen the way a user would, with the device played
 * by the test. Robolectric shadows stand in for the geocoder, picture reading and the recorder,
 * the Album provider answers media URIs, and helpers act as the camera and gallery apps by writing
 * picture files and returning results. Each test opens AddDataActivity from MainActivity's button,
 * fills in fields through dialogs, saves, and then checks the card table row and the files in the
 * card's folder, sometimes reopening the card in EditDataActivity. setUp seeds groups and
 * provinces and grants permissions, so the dialog item indexes used below depend on those seeded
 * rows.
 */
package net.ixleto.polaris_iexhibition;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECORD_AUDIO;
import static net.ixleto.polaris_iexhibition.TestSupport.cardFolder;
import static net.ixleto.polaris_iexhibition.TestSupport.cardPicture;
import static net.ixleto.polaris_iexhibition.TestSupport.clickDialogButton;
import static net.ixleto.polaris_iexhibition.TestSupport.column;
import static net.ixleto.polaris_iexhibition.TestSupport.idle;
import static net.ixleto.polaris_iexhibition.TestSupport.idleFor;
import static net.ixleto.polaris_iexhibition.TestSupport.resetStatic;
import static net.ixleto.polaris_iexhibition.TestSupport.row;
import static net.ixleto.polaris_iexhibition.TestSupport.stalledServer;
import static net.ixleto.polaris_iexhibition.TestSupport.text;
import static net.ixleto.polaris_iexhibition.TestSupport.waitFor;
import static net.ixleto.polaris_iexhibition.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;
import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Model.DataFunctionModel;
import net.ixleto.polaris_iexhibition.Model.PostCardModel;
import net.ixleto.polaris_iexhibition.TestSupport.EmptyContentProvider;
import net.ixleto.polaris_iexhibition.standin.CardServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The add screen and its edit twin, used as a user would; the test plays the camera, the album,
 * the GPS, the geocoder and the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h960dp", shadows = AddCardTest.AddressGeocoder.class)
public class AddCardTest {

    /**
     * Put into Config before each test; every saved card must carry it in usr_id.
     */
    private static final String USER = "U1";
    /**
     * The only address AddressGeocoder returns, so a successful fix must show and store exactly
     * this text.
     */
    private static final String ADDRESS = "110台北市信義區市府路1號";

    /**
     * The Robolectric application; it is fresh for each test, like the database behind db.
     */
    private Application app;
    /**
     * Writable handle to the app's own database, used to seed rows and to read back saved cards.
     */
    private SQLiteDatabase db;

    /** The device's geocoder: one address for any fix. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.TRADITIONAL_CHINESE);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    /**
     * The media provider: the gallery's picture under content://media/..., and the scan the
     * platform asks for when a camera intent of an old-target app carries a file:// output.
     */
    public static class Album extends EmptyContentProvider {
        /**
         * Set by album before each gallery result. Every query and openFile serves this file until
         * the next pick replaces it.
         */
        static File picture;

        /**
         * The method name is ignored: any call gets back arg as a file Uri under EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        /**
         * Only URIs under the images media path open; anything else throws FileNotFoundException,
         * just like a missing item.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!uri.getPath().startsWith("/external/images/media/")) {
                throw new FileNotFoundException(uri.toString());
            }
            // Read-only, so the app can only copy the gallery picture and cannot change it.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Before
    public void setUp() throws Exception {
        // Config is a static singleton; clearing it keeps one test's user or URLs out of the next.
        resetStatic(Config.class, "mConfig");
        // mBitmapMap is static and survives between tests in the same process, so it is emptied
        // before each one; aCameraThatWroteNoPictureIsReported relies on it starting empty.
        DataFunctionModel.mBitmapMap.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Set before any screen opens, so the add screen saves rows under USER.
        Config.getInstance(app).setUserId(USER);
        db = iExhibitionHelper.getInstance(app).getWritableDatabase();
        // Two online groups. Picking item 1 in the group dialog ends up as G2 in the saved row,
        // and a card saved without a pick is listed under the first group.
        db.execSQL("INSERT INTO groups (groups_id, groups_sno, groups_name_tw, groups_online) VALUES ('G1', 1, '一般', '1'), ('G2', 2, '台北展', '1')");
        // Two TW provinces and one CN row. With the country set to TW, the province dialog shows
        // only the TW rows, so item 0 stores P01 and item 1 stores P02.
        db.execSQL("INSERT INTO pro_code (pro_code, pro_sno, country_code, pro_name_tw) VALUES ('P01', 1, 'TW', '台北市'), ('P02', 2, 'TW', '新北市'), ('P90', 1, 'CN', '北京市')");
        // Granted up front, so no permission request interrupts locating or recording.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, RECORD_AUDIO);
        // The GPS provider reads as enabled, so the location button asks it for a fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.setupContentProvider(Album.class, "media");
    }

    @Test
    public void fabOpensTheAddScreenWhoseTabsAndSwipesSwitchPages() {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        ViewFlipper pages = add.findViewById(R.id.add_data_activity_viewFlipper);
        // Three pages: the card's two sides, the details, and the photos and memos; the screen
        // opens on page 0.
        assertEquals(3, pages.getChildCount());
        assertEquals(0, pages.getDisplayedChild());

        // The right tab jumps straight to page 2 and shows only the right tab's highlight.
        click(add, R.id.add_data_activity_frameLayout_right_tab);
        assertEquals(2, pages.getDisplayedChild());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_data_activity_frameLayout_right_tab_linearLayout).getVisibility());
        assertEquals(View.INVISIBLE, add.findViewById(R.id.add_data_activity_frameLayout_left_tab_linearLayout).getVisibility());
        // Dragging from x 50 to x 400 moves back one page, from 2 to 1.
        swipe(add, 50, 400);
        assertEquals(1, pages.getDisplayedChild());
        swipe(add, 50, 400);
        // A further backward swipe reaches page 0; the swipes below then step forward one page at
        // a time.
        assertEquals(0, pages.getDisplayedChild());
        // Dragging from x 400 to x 50 moves forward one page, from 0 to 1.
        swipe(add, 400, 50);
        assertEquals(1, pages.getDisplayedChild());
        swipe(add, 400, 50);
        assertEquals(2, pages.getDisplayedChild());
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_data_activity_frameLayout_right_tab_linearLayout).getVisibility());
        // The left tab returns to page 0 from any page.
        click(add, R.id.add_data_activity_frameLayout_left_tab);
        assertEquals(0, pages.getDisplayedChild());
    }

    @Test
    public void savesACardWithBothSidesDetailsPhotosAndAVoiceMemo() throws Exception {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());

        // front: camera, then typed in
        click(add, R.id.data_model_cardView_forward_content);
        // In the card-side dialog the neutral button opens the camera, which camera asserts
        // through the ACTION_IMAGE_CAPTURE intent.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        camera(add, cardPicture(1200, 700, "Front"));
        // The modify button opens the card dialog that typeCard fills for this side.
        click(add, R.id.data_model_textView_forward_modified_button);
        typeCard("王大明", "大明貿易有限公司", "ming@example.com", "02-2700-1234", "0912-000-111", "02-2700-5678", "www.example.com");
        // back: album, then typed in
        click(add, R.id.data_model_cardView_backward_content);
        // The negative button opens the gallery, which album asserts through the ACTION_PICK
        // intent.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        album(add, cardPicture(1200, 700, "Back"));
        click(add, R.id.data_model_textView_backward_modified_button);
        typeCard("David Wang", "Daming Trading Co., Ltd.", "david@example.com", "+886-2-2700-1234", "+886-912-000-111", "+886-2-2700-5678", "www.example.com/en");
        // The front's typed name becomes the title on the front card view.
        assertEquals("王大明", text(add, R.id.data_model_textView_forward_pname_title));
        // Once a picture is chosen, the back card view shows its image area.
        assertEquals(View.VISIBLE, add.findViewById(R.id.data_model_cardView_backward_pic).getVisibility());

        // details
        click(add, R.id.add_data_activity_frameLayout_middle_tab);
        ((EditText) add.findViewById(R.id.data_model_editText_name)).setText("台北展 王大明");
        click(add, R.id.data_model_textView_group);
        // Item 1 is the second seeded group, saved as G2.
        item(1);
        ((EditText) add.findViewById(R.id.data_model_autoCompleteTextView_country)).setText("台灣");
        // Typing the country shows the province row, which only appears for a country that has
        // provinces.
        assertEquals(View.VISIBLE, add.findViewById(R.id.data_model_layout_province).getVisibility());
        click(add, R.id.data_model_autoCompleteTextView_province);
        // Item 1 of the TW provinces is P02, as asserted after saving.
        item(1);
        click(add, R.id.data_model_textView_degree);
        // Item 1 of the degree list is stored in card_degree as its full label text.
        item(1);
        click(add, R.id.data_model_textView_attribute);
        Dialog attributes = ShadowDialog.getLatestDialog();
        // Manufacturer is stored as code 01 and other as code 90, so the row holds 01,90 and the
        // typed text goes to card_attribute_other. The label shows each choice as a #-prefixed
        // word.
        attributes.findViewById(R.id.data_model_checkBox_manufacturer).performClick();
        attributes.findViewById(R.id.data_model_checkBox_other).performClick();
        ((EditText) attributes.findViewById(R.id.data_model_editText_other)).setText("OEM");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("#生產商 #OEM", text(add, R.id.data_model_textView_attribute));
        ((EditText) add.findViewById(R.id.data_model_editText_memo)).setText("要報價");
        click(add, R.id.data_model_textView_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month index 2 is stored as month 03 in
        // card_date.
        picker.updateDate(2024, 2, 15);
        // The picker's own positive button is pressed directly, because the date dialog is not an
        // AlertDialog that clickDialogButton could reach.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Runs the GPS fix and reverse geocoding; AddressGeocoder's ADDRESS becomes the location
        // name.
        locate(add);
        assertEquals(ADDRESS, text(add, R.id.data_model_textView_location_name));

        // photos and a voice memo
        click(add, R.id.add_data_activity_frameLayout_right_tab);
        ExpandableListView list = add.findViewById(R.id.data_model_expandableListView);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // The first child of group 1 starts a recording when clicked; the memo row then holds the
        // path the recorder was given.
        rows.getChildView(1, 0, true, null, list).performClick();
        idle();
        // The row's type is only known here as Object, so its public uri field is read by
        // reflection.
        Object memo = rows.getChild(1, 0);
        Field uri = memo.getClass().getField("uri");
        uri.setAccessible(true);
        // The shadow recorder writes nothing, so the test puts bytes at the recording path for the
        // save to copy.
        write(new File(uri.get(memo).toString()), "voice".getBytes());
        // 2.6 seconds of main-looper time pass before the stop, so the memo is longer than the
        // one-second minimum that aRecordingStoppedAtOnceIsDiscarded shows being enforced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // The same action button now stops the recording.
        rows.getChildView(1, 0, false, null, list).findViewById(R.id.data_model_textView_action_button).performClick();
        idle();
        // After a successful stop, the row's button turns into the play button.
        assertEquals(app.getString(R.string.play_record),
                ((TextView) rows.getChildView(1, 0, false, null, list).findViewById(R.id.data_model_textView_action_button)).getText().toString());
        rows.getChildView(0, 0, true, null, list).performClick();
        // In the photo rows the positive button opens the camera and the negative one opens the
        // gallery, the reverse of the card-side dialog's layout.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        camera(add, cardPicture(800, 600, "Photo 1"));
        rows.getChildView(0, 1, true, null, list).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        album(add, cardPicture(600, 800, "Photo 2"));
        // Two photos plus the row used to add another make three children.
        assertEquals(3, rows.getChildrenCount(0));

        // Saving finishes the add screen; save waits up to 10 seconds for that.
        save(add);
        Cursor card = db.rawQuery("SELECT * FROM card", null);
        // Exactly one row: the save inserted the card once.
        assertEquals(1, card.getCount());
        card.moveToFirst();
        // The card id names the card's folder and prefixes its file names.
        String id = column(card, "card_id");
        assertEquals("王大明", column(card, "card_pname"));
        assertEquals("大明貿易有限公司", column(card, "card_cname"));
        assertEquals("ming@example.com", column(card, "card_email"));
        assertEquals("02-2700-1234", column(card, "card_tel"));
        assertEquals("0912-000-111", column(card, "card_phone"));
        assertEquals("02-2700-5678", column(card, "card_fax"));
        assertEquals("www.example.com", column(card, "card_link"));
        assertEquals("David Wang", column(card, "card_back_pname"));
        assertEquals("Daming Trading Co., Ltd.", column(card, "card_back_cname"));
        assertEquals("+886-2-2700-1234", column(card, "card_back_tel"));
        assertEquals("+886-912-000-111", column(card, "card_back_phone"));
        assertEquals("+886-2-2700-5678", column(card, "card_back_fax"));
        assertEquals("台北展 王大明", column(card, "card_name"));
        assertEquals("G2", column(card, "groups_id"));
        assertEquals("TW", column(card, "country_code"));
        assertEquals("P02", column(card, "pro_code"));
        // The degree column holds the label picked at item 1, not an index.
        assertEquals("(B級)待成交 80%", column(card, "card_degree"));
        assertEquals("01,90", column(card, "card_attribute"));
        assertEquals("OEM", column(card, "card_attribute_other"));
        assertEquals("要報價", column(card, "card_memo"));
        // The month stored here is one higher than the zero-based index passed to updateDate.
        assertEquals("2024-03-15", column(card, "card_date"));
        assertEquals(ADDRESS, column(card, "card_location"));
        // The fix's latitude is stored as text, exactly as locate set it.
        assertEquals("25.0375", column(card, "card_latitude"));
        assertEquals(USER, column(card, "usr_id"));
        // A new card starts as not uploaded.
        assertEquals("0", column(card, "card_upload"));
        // insert_in is the per-user sequence, and the first card gets 1.
        assertEquals("1", column(card, "insert_in"));
        File folder = cardFolder(id);
        // Each file column holds a file name that must exist in the card's folder: both scans, the
        // two photos and the voice memo.
        for (String name : new String[]{"card_scanpic", "card_back_scanpic", "card_pic01", "card_pic02", "card_voice01"}) {
            assertTrue(name, new File(folder, column(card, name)).isFile());
        }
        // An unused photo slot is stored as an empty string, not as null.
        assertEquals("", column(card, "card_pic03"));
        card.close();
    }

    @Test
    public void aSecondCardGetsTheNextSequenceAndBothAreListedInTheirGroup() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AddDataActivity add = openFromMain(main);
        click(add, R.id.data_model_cardView_forward_content);
        // The positive button of the card-side dialog goes straight to typing, so this card has no
        // picture.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        typeCard("王大明", "大明貿易", "", "", "", "", "");
        click(add, R.id.add_data_activity_frameLayout_middle_tab);
        ((EditText) add.findViewById(R.id.data_model_autoCompleteTextView_country)).setText("台灣");
        save(add);
        add = openFromMain(main);
        click(add, R.id.data_model_cardView_forward_content);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        typeCard("林小華", "小華科技", "", "", "", "", "");
        save(add);

        // Ordered by insert_in, so the first card saved must come first with 1 and the second with
        // 2.
        Cursor cards = db.rawQuery("SELECT card_id, insert_in FROM card ORDER BY insert_in", null);
        assertEquals(2, cards.getCount());
        cards.moveToFirst();
        String first = cards.getString(0);
        assertEquals(1, cards.getInt(1));
        cards.moveToNext();
        // The two cards have different ids even though they were saved one after the other.
        assertNotEquals(first, cards.getString(0));
        assertEquals(2, cards.getInt(1));
        cards.close();

        // Back on the main screen, the group's count is read anew.
        controller.pause().stop().restart().resume();
        idle();
        ListView groups = main.findViewById(R.id.main_activity_frg_show_data_listView);
        // Both cards were saved without choosing a group, so they are listed under the first group
        // in the list.
        groups.performItemClick(null, 0, 0);
        idle();
        ListView group = main.findViewById(R.id.main_activity_frg_show_data_next_listView);
        assertEquals(2, group.getAdapter().getCount());
        // Each item of the group's list is itself a list whose element 0 is the card id.
        assertEquals(first, ((List<?>) group.getAdapter().getItem(0)).get(0));
        assertEquals("台灣", text(row(group, 0), R.id.adapter_next_area));
        // The second card has no country, so its area text is empty.
        assertEquals("", text(row(group, 1), R.id.adapter_next_area));
    }

    @Test
    public void recognitionFillsNameAndCompanyAndNeedsANetwork() throws Exception {
        // Only the recognition URL is pointed at this server; no other request is made in this
        // test.
        CardServer server = CardServer.start(0);
        try {
            Config.getInstance(app).setBcrUrl(server.bcrUrl());
            AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
            click(add, R.id.data_model_cardView_forward_content);
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            // The card picture is drawn with the name, company, phone numbers and email, which the
            // server reads back.
            album(add, cardPicture(1200, 700, "Wei Chen", "Acme Trading Co., Ltd.", "Tel: 02-2345-6789",
                    "Mobile: 0912-345-678", "Fax: 02-2345-6790", "wei.chen@acme.example"));

            click(add, R.id.data_model_textView_forward_scan_button);
            // Confirms the scan, which uploads the front picture for recognition.
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Waits up to 30 seconds for the company field to be filled, which marks the end of
            // recognition.
            waitFor(() -> !text(add, R.id.data_model_textView_forward_cname).isEmpty(), 30000);
            idle();
            // A printed given-then-family name comes back family first with no space between the
            // parts.
            assertEquals("ChenWei", text(add, R.id.data_model_textView_forward_pname_title));
            assertEquals(View.VISIBLE, add.findViewById(R.id.data_model_textView_forward_pname_title).getVisibility());
            // The comma in the printed company name is dropped from the shown one.
            assertEquals("Acme Trading Co. Ltd.", text(add, R.id.data_model_textView_forward_cname));

            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // With no network, the scan is refused at once with a toast, and no upload is
            // attempted.
            click(add, R.id.data_model_textView_forward_scan_button);
            assertEquals("無法連線，取消辨識", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void editShowsTheStoredCardAndSavesToTheSameRow() throws Exception {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(add, R.id.data_model_cardView_forward_content);
        // The neutral button opens the camera; the saved row then holds the scan file named in the
        // check below.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        camera(add, cardPicture(1200, 700, "Front"));
        click(add, R.id.data_model_textView_forward_modified_button);
        typeCard("王大明", "大明貿易", "", "02-2700-1234", "", "", "");
        click(add, R.id.add_data_activity_frameLayout_middle_tab);
        ((EditText) add.findViewById(R.id.data_model_autoCompleteTextView_country)).setText("台灣");
        click(add, R.id.data_model_autoCompleteTextView_province);
        // Item 0 of the TW provinces is P01, which the edit screen must show and keep.
        item(0);
        save(add);
        Cursor card = db.rawQuery("SELECT card_id FROM card", null);
        card.moveToFirst();
        String id = card.getString(0);
        card.close();

        // The card is chosen only by the id passed in the CARD_ID extra.
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class,
                new Intent(app, EditDataActivity.class).putExtra(EditDataActivity.CARD_ID, id)).setup().get();
        // The edit screen fills its flipper with three pages after it loads the card, so three
        // children mean the stored values are in place.
        waitFor(() -> ((ViewFlipper) edit.findViewById(R.id.edit_data_activity_viewFlipper)).getChildCount() >= 3, 5000);
        idle();
        assertEquals("王大明", text(edit, R.id.data_model_textView_forward_pname_title));
        assertEquals("02-2700-1234", text(edit, R.id.data_model_textView_forward_tel));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.data_model_cardView_forward_pic).getVisibility());
        assertEquals("台灣", text(edit, R.id.data_model_autoCompleteTextView_country));
        // The province is shown by its name, looked up from the stored pro_code.
        assertEquals("台北市", text(edit, R.id.data_model_autoCompleteTextView_province));
        // The card was saved without a group pick, so it shows the first seeded group.
        assertEquals("一般", text(edit, R.id.data_model_textView_group));

        click(edit, R.id.data_model_textView_forward_modified_button);
        // The modify dialog opens already filled with the stored values.
        EditText company = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.data_activity_card_dialog_view_cname);
        assertEquals("大明貿易", company.getText().toString());
        company.setText("大明國際");
        // The ensure button closes the card dialog and keeps the edited company name.
        ShadowDialog.getLatestDialog().findViewById(R.id.data_activity_card_dialog_ensure).performClick();
        click(edit, R.id.edit_data_activity_frameLayout_middle_tab);
        ((EditText) edit.findViewById(R.id.data_model_editText_memo)).setText("改過");
        // The right button saves the edit and finishes the screen.
        click(edit, R.id.edit_data_activity_textView_right_button);
        waitFor(edit::isFinishing, 10000);

        card = db.rawQuery("SELECT * FROM card", null);
        // Still one row with the same id, so the edit updated the card instead of inserting a new
        // one.
        assertEquals(1, card.getCount());
        card.moveToFirst();
        assertEquals(id, column(card, "card_id"));
        assertEquals("大明國際", column(card, "card_cname"));
        assertEquals("改過", column(card, "card_memo"));
        // Fields that were not touched keep their stored values, including the province.
        assertEquals("P01", column(card, "pro_code"));
        // The sequence number does not change on edit.
        assertEquals("1", column(card, "insert_in"));
        // The front scan's file name is the card id followed by _SCANPIC.png.
        assertEquals(id + "_SCANPIC.png", column(card, "card_scanpic"));
        card.close();
    }

    // ---------------------------------------------------------------- the user's hands

    private AddDataActivity openFromMain(MainActivity main) {
        // The main screen's floating button starts AddDataActivity; its Intent is then taken and
        // built as a real activity.
        main.getFab().performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddDataActivity.class.getName(), started.getComponent().getClassName());
        AddDataActivity add = Robolectric.buildActivity(AddDataActivity.class, started).setup().get();
        // Lets the add screen's posted setup run before the test touches its views.
        idle();
        return add;
    }

    /**
     * Idles after each click so that dialogs and posted work are in place before the next step.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Picks an item of the latest single-choice dialog and confirms it. */
    private static void item(int index) {
        // Uses the latest AlertDialog, so it must be called right after the click that opened the
        // list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        // A down, a move to the midpoint and an up, 200 ms apart in all and at y 300, sent through
        // the activity so its own touch handling sees the swipe.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 300, 0));
        idle();
    }

    /** Fills the card dialog: name, company, email, tel, mobile, fax, link. */
    private static void typeCard(String... values) {
        // values must hold seven entries in the order of ids, otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.data_activity_card_dialog_view_pname, R.id.data_activity_card_dialog_view_cname,
                R.id.data_activity_card_dialog_view_email, R.id.data_activity_card_dialog_view_tel,
                R.id.data_activity_card_dialog_view_mobile, R.id.data_activity_card_dialog_view_fax,
                R.id.data_activity_card_dialog_view_link};
        // Fields are filled before ensure is pressed, so the dialog reads them all at once.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        dialog.findViewById(R.id.data_activity_card_dialog_ensure).performClick();
        idle();
    }

    /** The camera app: writes its picture where it was asked to and returns. */
    private static void camera(Activity activity, Bitmap picture) throws IOException {
        // Takes the next started Intent, so the call that opened the camera must come just before
        // this.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture is written to the path the app put in EXTRA_OUTPUT, and the result Intent is
        // empty, so the app must read back its own output file.
        write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture, Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** The gallery: the user picks a picture it holds. */
    private void album(Activity activity, Bitmap picture) throws IOException {
        // Takes the next started Intent, which must be the app's gallery pick.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A new file name per pick, based on uptimeMillis, so an earlier pick's picture is never
        // overwritten.
        Album.picture = new File(app.getCacheDir(), "album" + SystemClock.uptimeMillis() + ".jpg");
        write(Album.picture, picture, Bitmap.CompressFormat.JPEG);
        // The returned uri is under the images media path, which Album.openFile accepts.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
    }

    private static void save(AddDataActivity add) {
        click(add, R.id.add_data_activity_textView_right_button);
        // Waits up to 10 seconds for the add screen to finish, which happens only after a
        // successful save.
        waitFor(add::isFinishing, 10000);
    }

    @Test
    public void recognitionAddsNoMissingGivenNameAndShowsAFailedOrStalledUpload() throws Exception {
        // The toast text every failed or timed-out upload must show.
        String failed = "照片上傳失敗，請確認在網路穩定的環境中";
        CardServer server = CardServer.start(0);
        // The stalled socket accepts connections but never replies; try-with-resources closes it
        // at the end.
        try (ServerSocket stalled = stalledServer()) {
            Config.getInstance(app).setBcrUrl(server.bcrUrl());
            AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
            click(add, R.id.data_model_cardView_forward_content);
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            album(add, cardPicture(1200, 700, "Wei", "Acme Trading Co., Ltd."));
            click(add, R.id.data_model_textView_forward_scan_button);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> !text(add, R.id.data_model_textView_forward_cname).isEmpty(), 30000);
            idle();
            // A name read without a given name is the family name alone, on the screen and in
            // the edit screen's card.
            assertEquals("Wei", text(add, R.id.data_model_textView_forward_pname_title));
            // The shared CardDataTable company is reset to null so that the wait below sees a
            // fresh result from PostCardModel.
            CardDataTable.getInstance().setCard_cname(null);
            // A direct PostCardModel run with request code 11 writes its result into the shared
            // CardDataTable instead of onto the screen.
            new PostCardModel(add, cardPicture(1200, 700, "Wei", "Acme Trading Co., Ltd."), 11).startPostCard();
            waitFor(() -> CardDataTable.getInstance().getCard_cname() != null, 30000);
            assertEquals("Wei", CardDataTable.getInstance().getCard_pname());

            // The back's upload fails: the failure shows and the front's result stays off the back.
            server.stop();
            click(add, R.id.data_model_cardView_backward_content);
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            album(add, cardPicture(1200, 700, "Back"));
            click(add, R.id.data_model_textView_backward_scan_button);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // After a failed back upload, both back fields stay empty and do not take the front's
            // result.
            assertEquals("", text(add, R.id.data_model_textView_backward_pname_title));
            assertEquals("", text(add, R.id.data_model_textView_backward_cname));

            // The edit screen's recognition fails the same way and leaves the card's back as it was.
            ShadowToast.reset();
            // Null before the run, so a value that appeared afterwards would show the failure had
            // written to the card.
            CardDataTable.getInstance().setCard_back_pname(null);
            new PostCardModel(add, cardPicture(600, 350, "Back"), 12).startPostCard();
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            // Still null: the failed upload left the back of the card untouched.
            assertNull(CardDataTable.getInstance().getCard_back_pname());

            // A service that takes the picture but never answers ends as a failure too.
            ShadowToast.reset();
            // The recognition URL now points at the stalled socket, so the upload is sent and no
            // reply ever comes.
            Config.getInstance(app).setBcrUrl("http://127.0.0.1:" + stalled.getLocalPort() + "/bcr/");
            click(add, R.id.data_model_textView_backward_scan_button);
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The wait is up to 40 seconds, long enough for the app's request time-out to end the
            // upload.
            waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 40000);
        } finally {
            server.stop();
        }
    }

    @Test
    public void attributesSurviveReopeningTheirDialogOnBothScreens() {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(add, R.id.add_data_activity_frameLayout_middle_tab);
        click(add, R.id.data_model_textView_attribute);
        // Checks manufacturer and confirms, so the label and the stored value hold code 01.
        ShadowDialog.getLatestDialog().findViewById(R.id.data_model_checkBox_manufacturer).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        click(add, R.id.data_model_textView_attribute);
        // Reopening the dialog shows the earlier choice still checked.
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.data_model_checkBox_manufacturer)).isChecked());
        // Cancelling keeps the confirmed choices.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        save(add);
        String id = onlyCardId();
        assertEquals("01", attribute(id));

        EditDataActivity edit = openEdit(id);
        click(edit, R.id.edit_data_activity_frameLayout_middle_tab);
        click(edit, R.id.data_model_textView_attribute);
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.data_model_checkBox_manufacturer)).isChecked());
        // Trading is checked and then cancelled, so it must not appear in the label or in the
        // saved row.
        ShadowDialog.getLatestDialog().findViewById(R.id.data_model_checkBox_trading).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("#生產商", text(edit, R.id.data_model_textView_attribute));
        click(edit, R.id.edit_data_activity_textView_right_button);
        waitFor(edit::isFinishing, 10000);
        // After saving the edit, only code 01 is stored.
        assertEquals("01", attribute(id));
    }

    /** The device's picture reader, which cannot read a file the camera did not write. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceBitmaps {
        /**
         * Throws for a file that does not exist and decodes one that does, so a camera that wrote
         * nothing shows up as a read failure.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            if (!new File(url.getPath()).isFile()) {
                throw new FileNotFoundException(url.getPath());
            }
            return BitmapFactory.decodeFile(url.getPath());
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceBitmaps.class)
    public void aCameraThatWroteNoPictureIsReported() {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(add, R.id.data_model_cardView_forward_content);
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        Intent capture = shadowOf(add).getNextStartedActivity();
        // A successful result comes back although no picture was written to the output path.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, new Intent());
        idle();
        // The app shows the read-failure toast and keeps no bitmap for the card.
        assertEquals("無法讀取圖片", ShadowToast.getTextOfLatestToast());
        assertTrue(DataFunctionModel.mBitmapMap.isEmpty());
    }

    /** The device's geocoder when it knows no address for the fix. */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        /**
         * Any fix resolves to no address at all.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.emptyList();
        }
    }

    /** Gives the device a GPS fix in Taipei and presses the add screen's location button. */
    private void locate(AddDataActivity add) {
        // Accuracy, wall time and elapsed realtime are all set, so the fix is complete for any of
        // these checks.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0375);
        fix.setLongitude(121.5637);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the location manager's listeners, just as the GPS provider would.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Pressing the location button makes the screen take the fix and geocode it.
        click(add, R.id.data_model_googlelocation_button);
        // Gives the location request and the geocoding time to finish before the test checks the
        // result.
        idleFor(6);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = NoAddressGeocoder.class)
    public void aFixWithoutAnAddressShowsTheFailedLocation() {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(add, R.id.add_data_activity_frameLayout_middle_tab);
        locate(add);
        // With no address, a dialog reports the failed location and the location name stays empty.
        assertEquals("定位失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("", text(add, R.id.data_model_textView_location_name));
    }

    /** The device's recorder, which refuses to stop before it has recorded anything. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        /**
         * Every stop throws, as the javadoc's recorder does when nothing was recorded yet.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = EmptyRecorder.class)
    public void aRecordingStoppedAtOnceIsDiscarded() {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(add, R.id.add_data_activity_frameLayout_right_tab);
        ExpandableListView list = add.findViewById(R.id.data_model_expandableListView);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        rows.getChildView(1, 0, true, null, list).performClick();
        idle();
        // The stop fails at once, and the app handles the exception without crashing.
        rows.getChildView(1, 0, false, null, list).findViewById(R.id.data_model_textView_action_button).performClick();
        idle();
        // The app reports the failed short recording with a toast.
        assertEquals("Less 1 sec,Record Failed!", ShadowToast.getTextOfLatestToast());
        // Only the add row remains: the failed memo was discarded.
        assertEquals(1, rows.getChildrenCount(1));
    }

    @Test
    public void editingKeepsANewRecordingAndSkipsAMissingOne() throws Exception {
        AddDataActivity add = openFromMain(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Saves an empty card only to get a card id and its folder.
        save(add);
        String id = onlyCardId();
        File folder = cardFolder(id);
        // Only the first memo file exists; the second one the row names is missing.
        write(new File(folder, id + "_voice_01.mp4"), "old".getBytes());
        db.execSQL("UPDATE card SET card_voice01 = ?, card_voice02 = ? WHERE card_id = ?",
                new Object[]{id + "_voice_01.mp4", id + "_voice_02.mp4", id});
        // The player is given a 4000 ms length for the first memo at the tempFile path, so the
        // edit screen can load it for playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(Config.getSDCardDirectory(), "files/tempFile/" + id + "_voice_01.mp4").getPath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));

        // The second memo's file is missing: the page opens with the first one alone.
        EditDataActivity edit = openEdit(id);
        click(edit, R.id.edit_data_activity_frameLayout_right_tab);
        ExpandableListView list = edit.findViewById(R.id.data_model_expandableListView);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // The existing first memo plus the add row; the missing second memo is left out.
        assertEquals(2, rows.getChildrenCount(1));
        // The first memo is deleted and recorded anew.
        rows.getChildView(1, 0, false, null, list).findViewById(R.id.data_model_textView_delete_button).performClick();
        // Confirms the delete, which frees the first memo's slot for a new recording.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        rows.getChildView(1, 0, true, null, list).performClick();
        idle();
        Object memo = rows.getChild(1, 0);
        // The new recording's bytes differ from the old file's, so the check below can tell which
        // one was kept.
        write(new File(memo.getClass().getField("uri").get(memo).toString()), "new".getBytes());
        // Over the one-second minimum, so the new memo is kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        rows.getChildView(1, 0, false, null, list).findViewById(R.id.data_model_textView_action_button).performClick();
        idle();
        click(edit, R.id.edit_data_activity_textView_right_button);
        waitFor(edit::isFinishing, 10000);
        // The saved file under the first memo's name now holds the new recording's bytes.
        assertEquals("new", new String(java.nio.file.Files.readAllBytes(new File(folder, id + "_voice_01.mp4").toPath())));
    }

    /** The edit screen for a stored card, once its three pages are built. */
    private EditDataActivity openEdit(String id) {
        // The card is chosen only by the id in the CARD_ID extra; the wait below covers the
        // loading of its pages.
        EditDataActivity edit = Robolectric.buildActivity(EditDataActivity.class,
                new Intent(app, EditDataActivity.class).putExtra(EditDataActivity.CARD_ID, id)).setup().get();
        waitFor(() -> ((ViewFlipper) edit.findViewById(R.id.edit_data_activity_viewFlipper)).getChildCount() >= 3, 5000);
        idle();
        return edit;
    }

    /**
     * Assumes exactly one card; with no rows, getString throws after a failed moveToFirst.
     */
    private String onlyCardId() {
        Cursor card = db.rawQuery("SELECT card_id FROM card", null);
        card.moveToFirst();
        String id = card.getString(0);
        card.close();
        return id;
    }

    /**
     * Reads the stored attribute codes for one card, such as 01 or 01,90.
     */
    private String attribute(String id) {
        Cursor card = db.rawQuery("SELECT card_attribute FROM card WHERE card_id = ?", new String[]{id});
        card.moveToFirst();
        String value = card.getString(0);
        card.close();
        return value;
    }
}
