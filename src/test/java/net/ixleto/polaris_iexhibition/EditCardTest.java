/*
 * Robolectric tests that drive editing one stored card, from tapping it in its group's list
 * through the edit pages, saving, exporting to contacts and uploading. setUp clears the app's
 * static singletons, logs a user in, and stores two groups and one fully filled card row, with the
 * card's pictures and voice memo written as files in its folder. Each test calls start() and then
 * openFromList(), which taps the first group and the first card and builds Activity_Edit from the
 * intent MainActivity fired. Assertions read the on-screen views, the CardDataTable singleton, the
 * database row and what the card server received. tearDown changes the current picture slot so the
 * pages' watcher threads can end.
 */
package net.ixleto.polaris_iexhibition;

import static net.ixleto.polaris_iexhibition.TestSupport.blankCardRow;
import static net.ixleto.polaris_iexhibition.TestSupport.cardFolder;
import static net.ixleto.polaris_iexhibition.TestSupport.cardPicture;
import static net.ixleto.polaris_iexhibition.TestSupport.clickDialogButton;
import static net.ixleto.polaris_iexhibition.TestSupport.clickRow;
import static net.ixleto.polaris_iexhibition.TestSupport.column;
import static net.ixleto.polaris_iexhibition.TestSupport.idle;
import static net.ixleto.polaris_iexhibition.TestSupport.idleFor;
import static net.ixleto.polaris_iexhibition.TestSupport.insertGroup;
import static net.ixleto.polaris_iexhibition.TestSupport.logIn;
import static net.ixleto.polaris_iexhibition.TestSupport.resetImageLoader;
import static net.ixleto.polaris_iexhibition.TestSupport.resetStatic;
import static net.ixleto.polaris_iexhibition.TestSupport.row;
import static net.ixleto.polaris_iexhibition.TestSupport.text;
import static net.ixleto.polaris_iexhibition.TestSupport.waitFor;
import static net.ixleto.polaris_iexhibition.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataNextFragment;
import net.ixleto.polaris_iexhibition.TestSupport.EmptyContentProvider;
import net.ixleto.polaris_iexhibition.TestSupport.FakeContacts;
import net.ixleto.polaris_iexhibition.TestSupport.NamelessContacts;
import net.ixleto.polaris_iexhibition.Tools.Service.UploadDataService;
import net.ixleto.polaris_iexhibition.standin.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Editing a stored card: opened from its group's list in MainActivity, changed on the three pages
 * of Activity_Edit (with recognition by the stand-in BCR service), saved, exported to the
 * contacts, and uploaded to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditCardTest {

    /**
     * Used both to log in and as the expected usr_id of the saved row, so the edit must keep the
     * card with the user who owns it.
     */
    private static final String USER = "U0007";
    /**
     * Serves as the row key and as the prefix of every file name in the card's folder, so the save
     * test can tell the kept files from the new ones.
     */
    private static final String CARD = "C2024050110000000001";

    private Context app;
    private SQLiteDatabase db;
    private File folder;

    /**
     * The singletons are reset before anything else runs, so every test builds a fresh Config,
     * APIs, CardDataTable and MainActivity and sees no card or picture left by an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        resetStatic(Config.class, "mConfig");
        resetStatic(APIs.class, "mAPIsInstance");
        resetStatic(CardDataTable.class, "mInstance");
        resetStatic(MainActivity.class, "mMainActivity");
        resetImageLoader();
        // With the state set to mounted, Environment.getExternalStorageState reports the storage
        // as present for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // The login has to come before start(), because MainActivity lists the groups and cards of
        // the logged-in user.
        logIn(app, USER);

        // The activities' later writes are read back through this handle, so every database
        // assertion looks at the same rows the screens change.
        db = iExhibitionHelper.getInstance(app).getWritableDatabase();
        // openFromList taps the first group row and expects the card's group G0001 to open, so
        // this group has to be listed before the second one.
        insertGroup(db, "G0001", 1, "電子展");
        insertGroup(db, "G0002", 2, "食品展");
        // The card as the add screen keeps it: both sides with pictures, a photo and a voice memo
        // in its folder, file names in the row.
        ContentValues v = blankCardRow(db);
        v.put("card_id", CARD);
        v.put("groups_id", "G0001");
        v.put("insert_in", "00001");
        v.put("usr_id", USER);
        // An old time, so the save test can prove the save writes a new update time.
        v.put("card_updtime", "2024-05-01 10:00:00");
        v.put("card_upload", "0");
        v.put("card_name", "2024 電子展");
        v.put("card_date", "2024-05-01");
        v.put("card_area", "台灣");
        v.put("country_code", "TW");
        v.put("card_location", "台北市信義區");
        v.put("card_latitude", "25.03");
        v.put("card_longitude", "121.56");
        // The degree and attribute texts are stored exactly as the pickers produce them, trailing
        // space included; the save test expects the attribute back byte for byte.
        v.put("card_degree", "(C級)爭取 80~50%");
        v.put("card_attribute", "#生產商 #貿易商 ");
        v.put("card_industry", "3.射出成型機");
        v.put("card_memo", "展位A12");
        // The front's contact set; the page test shows it and the contact export test expects it
        // in the added contact.
        v.put("card_pname", "王小明");
        v.put("card_cname", "北極星科技");
        v.put("card_phone", "0911000111");
        v.put("card_tel", "02-2700-0001");
        v.put("card_fax", "02-2700-0009");
        v.put("card_email", "wang@polaris.example");
        // A second company name makes layout_cname2 show; the front-picture test checks that a new
        // front picture clears it.
        v.put("card_cname2", "北極星貿易");
        // The back's contact set has no fax, so layout_fax_back stays hidden and the back contact
        // carries only a name, company, phone and email.
        v.put("card_back_pname", "Ming Wang");
        v.put("card_back_cname", "Polaris Tech");
        v.put("card_back_phone", "+886-911-000-111");
        v.put("card_back_email", "ming@polaris.example");
        // Only bare file names are stored, never paths; the files sit in the card's folder, and
        // the save test requires the same form for every name it writes.
        v.put("card_scanpic", CARD + "_SCANPIC.png");
        v.put("card_back_scanpic", CARD + "_BACK_SCANPIC.png");
        v.put("card_pic01", CARD + "_PIC_01.png");
        // Only the first memo slot is filled, so the page shows one memo row and a new recording
        // becomes the second.
        v.put("card_voice01", CARD + "_voice_01.mp4");
        v.put("card_voice01_name", "錄音1");
        db.insert("card", null, v);

        // cardFolder turns the card id into the folder the app reads the card's files from, and
        // mkdirs creates it before the files are written.
        folder = cardFolder(CARD);
        folder.mkdirs();
        // A 1000 px wide picture with contact text drawn on it: the page test uses the width to
        // tell the front from the other pictures, and recognition reads this picture.
        write(new File(folder, CARD + "_SCANPIC.png"), cardPicture(1000, 600, "Wei Chen", "Acme Trading Co., Ltd.",
                "Tel: 02-2345-6789", "Mobile: 0912-345-678", "Fax: 02-2345-6790", "wei.chen@acme.example"), Bitmap.CompressFormat.PNG);
        // The back is 600 px wide and the photo 300 px, so each ImageView's bitmap width shows
        // which file it loaded.
        write(new File(folder, CARD + "_BACK_SCANPIC.png"), plain(600, 360, Color.LTGRAY), Bitmap.CompressFormat.PNG);
        write(new File(folder, CARD + "_PIC_01.png"), plain(300, 200, Color.BLUE), Bitmap.CompressFormat.PNG);
        // Four arbitrary bytes are enough, because the memo's playback length comes from the media
        // info registered for its path, not from the file's contents.
        Files.write(new File(folder, CARD + "_voice_01.mp4").toPath(), new byte[]{1, 2, 3, 4});
        // The memo plays for 4 s (the device reads the file).
        mediaInfo(new File(folder, CARD + "_voice_01.mp4").getPath());
    }

    @After
    public void tearDown() {
        // The pages' watcher threads wait for the current slot's picture to change; a change lets
        // them end.
        Integer slot = CardDataTable.getInstance().getPhotoNumForHandler();
        // The slot is null when no edit page chose one. Putting any new bitmap into that slot
        // counts as the change the threads wait for.
        if (slot != null) {
            CardDataTable.getmBitmapMap().put(slot, plain(2, 2, Color.BLACK));
        }
    }

    @Test
    public void tappingTheCardInItsListShowsItOnTheThreePages() {
        // The card comes up already loaded, so every page can be checked without scrolling or
        // paging.
        Activity_Edit edit = openFromList(start());

        // Page 1: both sides with their pictures and contacts.
        ImageView front = edit.findViewById(R.id.img_card_front);
        assertEquals(View.VISIBLE, front.getVisibility());
        // A width of 1000 shows the stored front file was decoded, not a placeholder drawn in its
        // place.
        assertEquals(1000, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, edit.findViewById(R.id.layout_add_card_front).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_card_img_edit_front).getVisibility());
        assertEquals("王小明", text(edit, R.id.text_name_front));
        assertEquals("北極星科技", text(edit, R.id.text_cname));
        assertEquals("0911000111", text(edit, R.id.text_phone));
        assertEquals("02-2700-0001", text(edit, R.id.text_tel));
        assertEquals("02-2700-0009", text(edit, R.id.text_fax));
        assertEquals("wang@polaris.example", text(edit, R.id.text_email));
        assertEquals("北極星貿易", text(edit, R.id.text_cname2));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_cname2).getVisibility());
        // The row fills neither a second phone nor a link, so those rows stay hidden instead of
        // showing empty.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_tel2).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.layout_link).getVisibility());
        ImageView back = edit.findViewById(R.id.img_card_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(600, ((BitmapDrawable) back.getDrawable()).getBitmap().getWidth());
        assertEquals("Ming Wang", text(edit, R.id.text_name_back));
        assertEquals("Polaris Tech", text(edit, R.id.text_cname_back));
        assertEquals("+886-911-000-111", text(edit, R.id.text_phone_back));
        assertEquals("ming@polaris.example", text(edit, R.id.text_email_back));
        assertEquals(View.GONE, edit.findViewById(R.id.layout_fax_back).getVisibility());

        // Page 2: the details.
        assertEquals("2024 電子展", text(edit, R.id.data_model_editText_name));
        assertEquals("2024-05-01", text(edit, R.id.data_model_textView_date));
        assertEquals("台灣", text(edit, R.id.textCountry));
        assertEquals("電子展", text(edit, R.id.data_model_textView_group));
        assertEquals("(C級)爭取 80~50%", text(edit, R.id.data_model_textView_degree));
        assertEquals("#生產商 #貿易商 ", text(edit, R.id.data_model_textView_attribute));
        assertEquals("3.射出成型機", text(edit, R.id.text_industry));
        assertEquals("展位A12", text(edit, R.id.data_model_editText_memo));
        assertEquals("台北市信義區", text(edit, R.id.data_model_textView_location_name));
        // The country dialog lists every country, down to the last, and keeps the choice.
        edit.findViewById(R.id.layout_country).performClick();
        idle();
        AlertDialog countryDialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView countries = countryDialog.getListView();
        // The list holds exactly as many items as the country_code table has rows. Picking the
        // last item proves the dialog reaches the end of the table.
        assertEquals(DatabaseUtils.queryNumEntries(db, "country_code"), countries.getCount());
        shadowOf(countryDialog).clickOnItem(countries.getCount() - 1);
        idle();
        // The page shows the chosen item's own text, so the country field changes to whatever the
        // dialog offered at that position.
        assertEquals(countries.getItemAtPosition(countries.getCount() - 1), text(edit, R.id.textCountry));

        // Page 3: the photo and the voice memo.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_img1).getVisibility());
        assertEquals(300, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img1)).getDrawable()).getBitmap().getWidth());
        // Only card_pic01 is set, so the second photo row stays hidden and the add area follows
        // the first photo.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_img2).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_rec1).getVisibility());
        assertEquals("錄音1", text(edit, R.id.text_rec_name1));
        // The 4000 ms duration registered by mediaInfo is shown as minutes and seconds: 4000 /
        // 1000 = 4 s, which reads 00:04.
        assertEquals("00:04", text(edit, R.id.text_rec_time1));
        assertEquals(View.GONE, edit.findViewById(R.id.layout_rec2).getVisibility());
    }

    @Test
    public void anEditedCardIsRecognisedSavedInPlaceAndUploadedWithItsNewFiles() throws Exception {
        // The server is stopped in the finally block, so its socket closes even when an assertion
        // fails.
        CardServer server = CardServer.start(0);
        try {
            // Both addresses are set on the freshly reset Config before any activity starts, so
            // recognition and upload go to this server.
            Config.getInstance(app).setServer(server.baseUrl());
            Config.getInstance(app).setBcrUrl(server.bcrUrl());
            MainActivity main = start();
            Activity_Edit edit = openFromList(main);
            ShadowActivity shadow = shadowOf(edit);

            // Recognition of the front fills its name, company, phones and email.
            edit.findViewById(R.id.btn_scan_front).performClick();
            idle();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> "Acme Trading Co. Ltd.".equals(CardDataTable.getInstance().getCard_cname()), 60000);
            // The expected values differ from the picture's text (the name is joined in another
            // order, and the comma in the company is gone), which shows the fields come from the
            // service's answer.
            assertEquals("ChenWei", CardDataTable.getInstance().getCard_pname());
            assertEquals("02-2345-6789", CardDataTable.getInstance().getCard_tel());
            assertEquals("0912-345-678", CardDataTable.getInstance().getCard_phone());
            assertEquals("02-2345-6790", CardDataTable.getInstance().getCard_fax());
            assertEquals("wei.chen@acme.example", CardDataTable.getInstance().getCard_email());
            // Recognition replaces the whole front contact set, so the stored second company is
            // dropped to null.
            assertNull(CardDataTable.getInstance().getCard_cname2());

            // A new back picture from the album.
            edit.findViewById(R.id.btn_delete_back).performClick();
            idle();
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_add_card_back).getVisibility());
            edit.findViewById(R.id.layout_add_card_back).performClick();
            idle();
            // In the picture-source dialog the negative button opens the album, as the ACTION_PICK
            // intent confirms.
            clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
            ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, album.intent.getAction());
            // Taken turned: its EXIF says it is to be turned 90 degrees.
            File picked = new File(app.getCacheDir(), "picked.jpg");
            write(picked, plain(400, 250, Color.GREEN), Bitmap.CompressFormat.JPEG);
            ExifInterface exif = new ExifInterface(picked.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
            exif.saveAttributes();
            shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            waitFor(() -> edit.findViewById(R.id.layout_add_card_back).getVisibility() == View.GONE, 10000);
            Bitmap newBack = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_card_back)).getDrawable()).getBitmap();
            assertEquals(250, newBack.getWidth());
            assertEquals(400, newBack.getHeight());
            // After the back loads, the front still shows the recognised values, so loading a new
            // back leaves the front's fields alone.
            idleFor(4);
            assertEquals("ChenWei", text(edit, R.id.text_name_front));
            assertEquals("Acme Trading Co. Ltd.", text(edit, R.id.text_cname));

            // The memo and the degree.
            ((EditText) edit.findViewById(R.id.data_model_editText_memo)).setText("再聯絡報價");
            edit.findViewById(R.id.layout_degree).performClick();
            idle();
            // Item 0 of the degree dialog is the A grade asserted next.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            idle();
            assertEquals("(A級)成交 100%", text(edit, R.id.data_model_textView_degree));

            // A location: a fix arrives and the geocoder names it.
            Address address = new Address(Locale.TRADITIONAL_CHINESE);
            address.setAddressLine(0, "台北市信義區市府路1號");
            // The geocoder is private to the page, so reflection reaches the instance and its
            // shadow, which is told to answer every lookup with this address.
            Field geocoder = Activity_Edit.class.getDeclaredField("mGeocoder");
            geocoder.setAccessible(true);
            ((ShadowGeocoder) Shadow.extract(geocoder.get(edit))).setFromLocation(Collections.singletonList(address));
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(25.0375);
            fix.setLongitude(121.5637);
            fix.setTime(System.currentTimeMillis());
            // The simulated fix reaches the page through the shadow LocationManager. idleFor(6)
            // gives the button's location request and the geocoder lookup time to finish.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            edit.findViewById(R.id.data_model_googlelocation_button).performClick();
            idleFor(6);
            assertEquals("台北市信義區市府路1號", text(edit, R.id.data_model_textView_location_name));

            // A voice memo: the microphone writes the file the recorder was given.
            edit.findViewById(R.id.layout_rec_add).performClick();
            idle();
            // The recorder's target path is taken from the record path map under the key the page
            // uses for the recording in progress. The test writes that file itself and registers
            // its media info.
            String recorded = CardDataTable.getmRecPathMap().get(7);
            assertNotNull(recorded);
            Files.write(new File(recorded).toPath(), new byte[]{9, 8, 7, 6, 5});
            mediaInfo(recorded);
            Dialog timer = ShadowDialog.getLatestDialog();
            // Stopping in the timer dialog finishes the recording, and it appears as the second
            // memo with the next default name.
            timer.findViewById(R.id.text_rec_stop).performClick();
            idle();
            assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_rec2).getVisibility());
            assertEquals("錄音2", text(edit, R.id.text_rec_name2));

            // A photo from the camera, which writes it through the media store into the file given.
            FakeMedia media = Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
            edit.findViewById(R.id.layout_img_add).performClick();
            idle();
            // The neutral button chooses the camera. Its EXTRA_OUTPUT is the content Uri the
            // provider returned, and media.scanned is the file the page named in that call.
            clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
            ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            assertEquals(FakeMedia.URI, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            write(media.scanned, plain(320, 240, Color.RED), Bitmap.CompressFormat.JPEG);
            // The camera result carries no data, so the page has to read the photo from the file
            // it handed out.
            shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
            waitFor(() -> edit.findViewById(R.id.layout_img2).getVisibility() == View.VISIBLE, 10000);

            // Save: the same row, kept in the user's group, and back to the group's list.
            edit.findViewById(R.id.activity_edit_textView_right_button).performClick();
            waitFor(edit::isFinishing, 10000);
            // Cycling MainActivity through pause, stop, restart and resume makes it reload the
            // list, so the list assertions below see the saved memo.
            mainController.pause().stop().restart().resume();
            idle();
            Cursor row = db.rawQuery("SELECT * FROM card", null);
            // A single row shows the edit updated the stored card in place rather than adding a
            // second one.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(CARD, column(row, "card_id"));
            assertEquals(USER, column(row, "usr_id"));
            assertEquals("G0001", column(row, "groups_id"));
            assertEquals("TW", column(row, "country_code"));
            assertEquals("ChenWei", column(row, "card_pname"));
            assertEquals("Acme Trading Co. Ltd.", column(row, "card_cname"));
            assertEquals("0912-345-678", column(row, "card_phone"));
            assertEquals("再聯絡報價", column(row, "card_memo"));
            assertEquals("(A級)成交 100%", column(row, "card_degree"));
            assertEquals("台北市信義區市府路1號", column(row, "card_location"));
            // The fix's latitude is stored as its decimal text.
            assertEquals("25.0375", column(row, "card_latitude"));
            assertEquals("#生產商 #貿易商 ", column(row, "card_attribute"));
            assertTrue(!column(row, "card_updtime").equals("2024-05-01 10:00:00"));
            String[] files = {column(row, "card_scanpic"), column(row, "card_back_scanpic"),
                    column(row, "card_pic01"), column(row, "card_pic02"), column(row, "card_voice01"), column(row, "card_voice02")};
            row.close();
            // Every stored name has to be a bare, non-empty file name that exists in the card's
            // folder, for the kept front as well as the new back, photo and memo.
            for (String name : files) {
                assertTrue(name, !name.isEmpty() && !name.contains("/") && new File(folder, name).isFile());
            }
            // The first memo keeps its original file, and the second takes the name of the file
            // the recorder wrote.
            assertEquals(CARD + "_voice_01.mp4", files[4]);
            assertEquals(new File(recorded).getName(), files[5]);
            ListView cards = main.findViewById(R.id.main_activity_frg_show_data_next_listView);
            assertEquals(1, cards.getAdapter().getCount());
            assertEquals("再聯絡報價", ((TextView) row(cards, 0).findViewById(R.id.adapter_next_memo)).getText().toString());

            // Upload from the list; the service is running.
            Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, UploadDataService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            // A long press opens the list's selection mode; idleFor(1) lets the buttons appear
            // before everything is selected and uploaded.
            cards.getOnItemLongClickListener().onItemLongClick(cards, row(cards, 0), 0, 0);
            idleFor(1);
            main.getmFabSelectAll().performClick();
            main.getmFabUpload().performClick();
            waitFor(() -> server.uploadCount() == 1, 20000);
            Map<String, String> uploaded = server.cards().get(0);
            assertEquals("再聯絡報價", uploaded.get("card_memo"));
            assertEquals("ChenWei", uploaded.get("card_pname"));
            Map<String, byte[]> sent = server.files(CARD);
            // The server has to hold exactly the bytes in the folder, both for the new files (back
            // picture, second photo, second memo) and for the unchanged first memo.
            for (String[] part : new String[][]{{"card_back_scanpic", files[1]}, {"card_pic02", files[3]},
                    {"card_voice01", files[4]}, {"card_voice02", files[5]}}) {
                assertArrayEquals(part[0], Files.readAllBytes(new File(folder, part[1]).toPath()), sent.get(part[0]));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void theContactButtonAsksForThePermissionAndThenAddsThatSidesContact() {
        // The fake provider takes the place of the contacts authority and counts the raw contacts
        // inserted.
        FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        Activity_Edit edit = openFromList(start());

        edit.findViewById(R.id.btn_addContact_back).performClick();
        idle();
        // With no permission granted, the tap only asks for it under request code 34 and writes
        // nothing.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(34, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
        assertEquals(0, contacts.rawContacts);

        // Robolectric does not answer permission requests by itself, so the grant is made first
        // and the result is delivered to the page by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        edit.onRequestPermissionsResult(34, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, contacts.rawContacts);
        List<String> back = contacts.contact(1);
        assertTrue(back.toString(), back.contains("name:Ming Wang"));
        assertTrue(back.contains("company:Polaris Tech"));
        // The numbers after phone and email match ContactsContract's type codes: 2 is mobile for a
        // phone and work for an email, 10 is company main, 4 is work fax.
        assertTrue(back.contains("phone2:+886-911-000-111"));
        assertTrue(back.contains("email2:ming@polaris.example"));

        // Granted already: the front's contact is added at once.
        edit.findViewById(R.id.btn_addContact_front).performClick();
        idle();
        assertEquals(2, contacts.rawContacts);
        List<String> front = contacts.contact(2);
        assertTrue(front.contains("name:王小明"));
        assertTrue(front.contains("company:北極星科技"));
        assertTrue(front.contains("phone2:0911000111"));
        assertTrue(front.contains("phone10:02-2700-0001"));
        assertTrue(front.contains("phone4:02-2700-0009"));
        assertTrue(front.contains("email2:wang@polaris.example"));
    }

    // ---------------------------------------------------------------------------------------

    /** The media store's part in a camera shot: a file:// output is handed over as its content Uri. */
    public static class FakeMedia extends EmptyContentProvider {
        /**
         * The fixed content Uri that every call returns; the camera test expects it back as
         * EXTRA_OUTPUT.
         */
        static final Uri URI = Uri.parse("content://media/external/images/media/1");
        File scanned;

        /**
         * Stores arg as the file the camera is to write and returns the fixed Uri under
         * EXTRA_STREAM, whatever method is named.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }
    }

    /**
     * Set by start() and null before it. The save test cycles MainActivity through it to reload
     * the list.
     */
    private ActivityController<MainActivity> mainController;

    /**
     * setup() runs the activity through create, start, resume and visible; idle() then runs the
     * posted work that fills the group list.
     */
    private MainActivity start() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /** Group 電子展, then the card: the list starts Activity_Edit, which is let draw. */
    private Activity_Edit openFromList(MainActivity main) {
        // Tapping the first group has to replace the content with ShowDataNextFragment, whose list
        // holds that group's cards.
        clickRow(main.findViewById(R.id.main_activity_frg_show_data_listView), 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_activity_frameLayout_container) instanceof ShowDataNextFragment);
        ListView cards = main.findViewById(R.id.main_activity_frg_show_data_next_listView);
        clickRow(cards, 0);
        // Robolectric only records the intent MainActivity fires, so Activity_Edit is built from
        // it by hand, and four seconds of idling let its pictures and memo rows load.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Edit.class.getName(), started.getComponent().getClassName());
        Activity_Edit edit = Robolectric.buildActivity(Activity_Edit.class, started).setup().get();
        idleFor(4);
        return edit;
    }

    /**
     * A solid bitmap of the given size; tests tell pictures apart by their dimensions, never by
     * their pixels.
     */
    private static Bitmap plain(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void mediaInfo(String path) {
        // Registers a 4000 ms duration with no preparation delay for the path, so a player opened
        // on it can prepare and reports 4 s, whatever bytes the file holds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @Test
    public void savingAnEditedCardKeepsItsProvinceAndKinds() {
        // The province and kind columns are set before the card opens. No edit page sets them, so
        // saving unchanged has to carry them over.
        ContentValues kinds = new ContentValues();
        kinds.put("pro_code", "TPE");
        kinds.put("fkind_id", "F01");
        kinds.put("card_pkind", "P01");
        db.update("card", kinds, "card_id=?", new String[]{CARD});
        Activity_Edit edit = openFromList(start());

        edit.findViewById(R.id.activity_edit_textView_right_button).performClick();
        waitFor(edit::isFinishing, 10000);
        Cursor row = db.rawQuery("SELECT * FROM card WHERE card_id=?", new String[]{CARD});
        row.moveToFirst();
        assertEquals("TPE", column(row, "pro_code"));
        assertEquals("F01", column(row, "fkind_id"));
        assertEquals("P01", column(row, "card_pkind"));
        row.close();
    }

    @Test
    public void aCardWithoutAGroupIsSavedInTheDefaultOneAndACardWithAnEmptyGroupLoads() {
        // Both maps are emptied so the save has no pictures or recordings to write, and the card
        // keeps only an id on the freshly reset instance.
        CardDataTable.getmBitmapMap().clear();
        CardDataTable.getmRecPathMap().clear();
        CardDataTable.getInstance().setCard_id("C2024050210000000002");
        CardDataTable.getInstance().mSaveData(db);
        // The card was saved with no group set, so the row lands in G0001.
        assertEquals("G0001", CardDataTable.getColumn(db, "C2024050210000000002", "groups_id"));

        ContentValues noGroup = new ContentValues();
        // An empty group id must not stop the load: it comes back as "" and the other fields still
        // fill.
        noGroup.put("groups_id", "");
        db.update("card", noGroup, "card_id=?", new String[]{CARD});
        CardDataTable.mloadCardDataByCardId(db, CARD);
        assertEquals("", CardDataTable.getInstance().getGroups_id());
        assertEquals("2024 電子展", CardDataTable.getInstance().getCard_name());
    }

    @Test
    public void aPhoneRowOpensTheDialerAndAContactWithoutANameIsPassedOver() {
        NamelessContacts contacts = Robolectric.setupContentProvider(NamelessContacts.class, ContactsContract.AUTHORITY);
        Activity_Edit edit = openFromList(start());

        // The app has not been granted the call permission: the number goes to the dialer.
        edit.findViewById(R.id.layout_tel).performClick();
        Intent dial = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-2700-0001", dial.getDataString());

        // The address book holds a contact without a display name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        edit.findViewById(R.id.btn_addContact_front).performClick();
        idle();
        // The address book already holds a contact without a display name, so the export adds a
        // contact for the front instead of matching that one.
        assertEquals(1, contacts.rawContacts);
        assertTrue(contacts.contact(1).contains("name:王小明"));
    }

    @Test
    public void aNewFrontPictureAfterADeleteShowsNoneOfTheOldContactSets() throws Exception {
        Activity_Edit edit = openFromList(start());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_cname2).getVisibility());

        // The new front picture replaces the old one, and the second company it had must be
        // cleared to "", not kept, so layout_cname2 hides.
        edit.findViewById(R.id.btn_delete_front).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        pickFromAlbum(edit, R.id.layout_add_card_front);
        waitFor(() -> edit.findViewById(R.id.layout_add_card_front).getVisibility() == View.GONE, 10000);
        idleFor(4);
        assertEquals(View.GONE, edit.findViewById(R.id.layout_cname2).getVisibility());
        assertEquals("", CardDataTable.getInstance().getCard_cname2());
    }

    @Test
    public void theAddPhotoAreaComesBackWhenOneOfFivePhotosIsDeleted() throws Exception {
        Activity_Edit edit = openFromList(start());
        int[] rows = {R.id.layout_img2, R.id.layout_img3, R.id.layout_img4, R.id.layout_img5};
        // Photo 1 exists already, so four picks fill rows 2 to 5, reach five photos and hide the
        // add area.
        for (int row : rows) {
            pickFromAlbum(edit, R.id.layout_img_add);
            waitFor(() -> edit.findViewById(row).getVisibility() == View.VISIBLE, 10000);
        }
        assertEquals(View.GONE, edit.findViewById(R.id.layout_img_add).getVisibility());

        // Deleting photo 2 moves the later photos up, so row 5 empties and hides, and the add area
        // returns.
        edit.findViewById(R.id.btn_delete_img2).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> edit.findViewById(R.id.layout_img5).getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_img_add).getVisibility());
    }

    @Test
    public void theVoiceMemoPlayersAreReleased() {
        List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        // The create listener collects the shadow of every MediaPlayer the page makes, including
        // the ones from replay.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity_Edit edit = openFromList(start());

        // Played, stopped, and played to its end.
        edit.findViewById(R.id.btn_play_rec1).performClick();
        idle();
        edit.findViewById(R.id.btn_stopPlay_rec1).performClick();
        idle();
        // idleFor(5) runs past the memo's 4 s duration, so playback reaches its end and the play
        // button shows again.
        edit.findViewById(R.id.btn_play_rec1).performClick();
        idleFor(5);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_play_rec1).getVisibility());
        // More than two players exist, and each is in the END state, which only release() reaches.
        assertTrue(players.size() > 2);
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aCardWhoseSecondMemoFileIsMissingOpens() {
        ContentValues memo = new ContentValues();
        // The second memo's name is stored but no file is written, so the page must show the row
        // with 00:00 instead of failing to open.
        memo.put("card_voice02", CARD + "_voice_02.mp4");
        db.update("card", memo, "card_id=?", new String[]{CARD});

        Activity_Edit edit = openFromList(start());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_rec2).getVisibility());
        assertEquals("00:00", text(edit, R.id.text_rec_time2));
    }

    /** Taps the area that adds a picture and picks one from the album. */
    private void pickFromAlbum(Activity_Edit edit, int area) throws Exception {
        // The negative button opens the album. Each pick gets a file with a new nanoTime name, so
        // repeated picks in one test never overwrite each other.
        edit.findViewById(area).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked" + System.nanoTime() + ".png");
        write(picked, plain(320, 200, Color.GREEN), Bitmap.CompressFormat.PNG);
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }
}
