/*
 * Drives the local-card screens of MainActivity on Robolectric against a database seeded in setUp.
 * The seed holds three groups, three cards of the logged-in user and one card of another user,
 * plus two PNG files written into the first card's folder. Each test starts the activity, opens a
 * group's card list and acts on it through the floating buttons, the confirm dialog and the
 * provider or service the app calls. It then checks the screen, the card table, the folders, a
 * fake contacts provider or a CardServer. The private helpers at the end hold the shared steps:
 * start, open a group, select every card and read rows back.
 */
package net.ixleto.polaris_iexhibition;

import static net.ixleto.polaris_iexhibition.TestSupport.blankCardRow;
import static net.ixleto.polaris_iexhibition.TestSupport.cardFolder;
import static net.ixleto.polaris_iexhibition.TestSupport.clickDialogButton;
import static net.ixleto.polaris_iexhibition.TestSupport.clickRow;
import static net.ixleto.polaris_iexhibition.TestSupport.idle;
import static net.ixleto.polaris_iexhibition.TestSupport.idleFor;
import static net.ixleto.polaris_iexhibition.TestSupport.insertGroup;
import static net.ixleto.polaris_iexhibition.TestSupport.logIn;
import static net.ixleto.polaris_iexhibition.TestSupport.resetImageLoader;
import static net.ixleto.polaris_iexhibition.TestSupport.resetStatic;
import static net.ixleto.polaris_iexhibition.TestSupport.row;
import static net.ixleto.polaris_iexhibition.TestSupport.stalledServer;
import static net.ixleto.polaris_iexhibition.TestSupport.text;
import static net.ixleto.polaris_iexhibition.TestSupport.waitFor;
import static net.ixleto.polaris_iexhibition.TestSupport.writeSolidImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataNextFragment;
import net.ixleto.polaris_iexhibition.TestSupport.FakeContacts;
import net.ixleto.polaris_iexhibition.TestSupport.NamelessContacts;
import net.ixleto.polaris_iexhibition.Tools.Service.UploadDataService;
import net.ixleto.polaris_iexhibition.standin.CardServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The local cards of the logged-in user: groups, a group's cards, choose mode, export, delete
 * and upload (to the stand-in server), driven through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCardsTest {

    /**
     * Every card row seeded in setUp belongs to this user, except the fourth, which is given
     * another usr_id to prove it is left out.
     */
    private static final String USER = "U0007";
    /**
     * C1 and C2 sit in the first group and C3 in the second; C1's id also names its folder and its
     * image files.
     */
    private static final String C1 = "C2024050110000000001";
    private static final String C2 = "C2024050110050000002";
    private static final String C3 = "C2024050211000000003";

    private Context app;
    /**
     * Writable handle used both to seed rows and to read back what the activity changed.
     */
    private SQLiteDatabase db;
    /**
     * C1's folder, which the delete test expects to be removed along with the row.
     */
    private File c1Folder;

    @Before
    public void setUp() throws Exception {
        // Config and APIs keep an instance in these static fields; clearing them makes getInstance
        // build a new one for this test's application instead of reusing an earlier test's.
        resetStatic(Config.class, "mConfig");
        resetStatic(APIs.class, "mAPIsInstance");
        resetImageLoader();
        // Reports external storage as mounted before any screen is built, so code that checks the
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // Logged in (the login flow has its own tests).
        logIn(app, USER);

        db = iExhibitionHelper.getInstance(app).getWritableDatabase();
        // Three groups: the first holds C1 and C2, the second C3 and the third nothing, so the
        // group list shows 2, 1 and 0.
        insertGroup(db, "G0001", 1, "電子展");
        insertGroup(db, "G0002", 2, "食品展");
        insertGroup(db, "G0003", 3, "空的群組");
        // C1 has a front scan and a photo in its folder; C2 and C3 have no picture.
        ContentValues c1 = card(C1, "G0001", "00001", "王小明", "北極星科技", "王經理", "台北", "展位A12", "2024-05-01 10:00:00");
        // Only file names are stored in the row; the files themselves are written into c1Folder at
        // the end of setUp.
        c1.put("card_scanpic", C1 + "_PIC11.png");
        c1.put("card_pic01", C1 + "_PIC1.png");
        // Two mobiles, a phone, two faxes and two emails give the export test every kind of field,
        // with a second value for several of them.
        c1.put("card_phone", "0911000111");
        c1.put("card_phone2", "0911000222");
        c1.put("card_tel", "02-2700-0001");
        c1.put("card_fax", "02-2700-0009");
        c1.put("card_fax3", "02-2700-0099");
        c1.put("card_email", "wang@polaris.example");
        c1.put("card_email2", "sales@polaris.example");
        db.insert("card", null, c1);
        // C2 has a back-side company name, which the export must prefer, and single contact
        // values; its other columns stay empty.
        ContentValues c2 = card(C2, "G0001", "00002", "李大華", "星光貿易", "李協理", "新竹", "回電", "2024-05-01 10:05:00");
        c2.put("card_back_cname", "Starlight Trading");
        c2.put("card_phone", "0922000333");
        c2.put("card_tel", "03-5500-0001");
        c2.put("card_fax", "03-5500-0009");
        c2.put("card_email", "lee@starlight.example");
        db.insert("card", null, c2);
        // C3 has an empty memo and is the only card in the second group.
        db.insert("card", null, card(C3, "G0002", "00003", "陳美玲", "好食公司", "陳小姐", "台中", "", "2024-05-02 11:00:00"));
        // Another salesperson's card is not counted.
        ContentValues other = card("C2024050112000000004", "G0001", "00004", "別人", "別家", "別人", "高雄", "", "2024-05-02 12:00:00");
        // Same group as C1 and C2, so the group's count of 2 rather than 3 shows that rows are
        // limited to USER.
        other.put("usr_id", "U0099");
        db.insert("card", null, other);

        c1Folder = cardFolder(C1);
        c1Folder.mkdirs();
        // Small solid PNGs are enough: the thumbnail test only needs an image that decodes, and
        // the upload test compares these exact bytes with what the server received.
        writeSolidImage(new File(c1Folder, C1 + "_PIC11.png"), "png", 40, 25, 0xFF3366CC);
        writeSolidImage(new File(c1Folder, C1 + "_PIC1.png"), "png", 40, 25, 0xFFCC6633);
    }

    @Test
    public void groupsWithCountsAndAGroupsCards() {
        MainActivity activity = start();
        ListView groups = groupList(activity);
        // Every group is listed, including the empty third one.
        assertEquals(3, groups.getAdapter().getCount());
        assertEquals("電子展", text(row(groups, 0), R.id.main_activity_frg_show_data_adapter_textView_group));
        // G0001 holds three rows, but one belongs to U0099, so the count is 2.
        assertEquals("2", text(row(groups, 0), R.id.main_activity_frg_show_data_adapter_textView_data_num));
        assertEquals("1", text(row(groups, 1), R.id.main_activity_frg_show_data_adapter_textView_data_num));
        assertEquals("0", text(row(groups, 2), R.id.main_activity_frg_show_data_adapter_textView_data_num));

        // Opening the empty group only shows a toast and stays on the group list.
        clickRow(groups, 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("目前沒有資料"));
        assertTrue(screen(activity) instanceof ShowDataFragment);

        ListView cards = openGroup(activity, 0);
        assertEquals(2, cards.getAdapter().getCount());
        View first = row(cards, 0);
        assertEquals("王小明", text(first, R.id.main_activity_frg_show_data_next_adapter_textView_name));
        assertEquals("北極星科技", text(first, R.id.adapter_next_company));
        assertEquals("王經理", text(first, R.id.adapter_next_pname));
        assertEquals("台北", text(first, R.id.adapter_next_area));
        assertEquals("展位A12", text(first, R.id.adapter_next_memo));
        assertEquals("2024-05-01 10:00:00", text(first, R.id.adapter_next_update_time));
        // C1 has card_scanpic set, so its row shows the image view and hides the no-picture label.
        final ImageView thumbnail = first.findViewById(R.id.main_activity_frg_show_data_next_adapter_imageView);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotEquals(View.VISIBLE, first.findViewById(R.id.main_activity_frg_show_data_next_adapter_textView_check).getVisibility());
        // The thumbnail is read from the card's folder.
        waitFor(() -> thumbnail.getDrawable() != null);

        // C2 has no picture columns, so its row hides the image and shows the no-picture label in
        // red instead.
        View second = row(cards, 1);
        TextView noImage = second.findViewById(R.id.main_activity_frg_show_data_next_adapter_textView_check);
        assertEquals(View.VISIBLE, noImage.getVisibility());
        assertEquals("無圖片", noImage.getText().toString());
        assertEquals(app.getResources().getColor(R.color.colorRed), noImage.getCurrentTextColor());
        assertNotEquals(View.VISIBLE, second.findViewById(R.id.main_activity_frg_show_data_next_adapter_imageView).getVisibility());

        // Back returns to the groups.
        activity.onBackPressed();
        idle();
        assertTrue(screen(activity) instanceof ShowDataFragment);
    }

    @Test
    public void chooseModeShowsTheActionsSelectsAllAndTheMainButtonLeaves() {
        MainActivity activity = start();
        ListView cards = openGroup(activity, 0);
        // Outside choose mode the toolbar item is shown and the four action buttons are hidden.
        assertTrue(activity.getMenuItem().isVisible());
        View[] actions = {activity.getmFabUpload(), activity.getmFabContract(), activity.getmFabDelete(), activity.getmFabSelectAll()};
        for (View action : actions) {
            assertNotEquals(View.VISIBLE, action.getVisibility());
        }

        // A long press on any row enters choose mode; row 1 is pressed here, but nothing is
        // selected yet, so row 0 shows the empty box.
        cards.getOnItemLongClickListener().onItemLongClick(cards, row(cards, 1), 1, 0);
        idleFor(1);
        for (View action : actions) {
            assertEquals(View.VISIBLE, action.getVisibility());
        }
        // Choose mode hides the toolbar item that would enter it again.
        assertFalse(activity.getMenuItem().isVisible());
        assertEquals("☐", text(row(cards, 0), R.id.main_activity_frg_show_data_next_adapter_textView_check));

        // Select-all marks every row, checked over the whole adapter count.
        activity.getmFabSelectAll().performClick();
        idle();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            assertEquals("☑", text(row(cards, i), R.id.main_activity_frg_show_data_next_adapter_textView_check));
        }

        // The main button leaves choose mode, hides the actions again and restores each row's
        // normal label, here C2's no-picture marker.
        activity.getFab().performClick();
        idleFor(1);
        for (View action : actions) {
            assertNotEquals(View.VISIBLE, action.getVisibility());
        }
        assertTrue(activity.getMenuItem().isVisible());
        assertEquals("無圖片", text(row(cards, 1), R.id.main_activity_frg_show_data_next_adapter_textView_check));

        // The toolbar item enters choose mode too.
        ((MenuItemImpl) activity.getMenuItem()).invoke();
        idleFor(1);
        for (View action : actions) {
            assertEquals(View.VISIBLE, action.getVisibility());
        }
    }

    /** Chooses both cards of the first group and exports them to the given contacts. */
    private void exportBothCards(FakeContacts contacts) {
        MainActivity activity = start();
        ListView cards = openGroup(activity, 0);
        chooseAll(activity, cards);

        // The contacts button asks for confirmation first; only the positive button starts the
        // export.
        activity.getmFabContract().performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The export finishes asynchronously, so the test polls until two raw contacts exist, one
        // per card.
        waitFor(() -> contacts.rawContacts == 2);
    }

    @Test
    public void exportGivesEachCardItsOwnContact() {
        FakeContacts contacts = Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        exportBothCards(contacts);

        // Contacts are numbered in the order they were inserted, which follows the list order: C1
        // first, C2 second.
        List<String> first = contacts.contact(1);
        assertTrue(first.contains("name:王經理"));
        assertTrue(first.contains("company:北極星科技"));
        assertTrue(first.contains("phone2:0911000111"));
        assertTrue(first.contains("phone2:0911000222"));
        assertTrue(first.contains("phone10:02-2700-0001"));
        assertTrue(first.contains("phone4:02-2700-0009"));
        assertTrue(first.contains("phone4:02-2700-0099"));
        assertTrue(first.contains("email2:wang@polaris.example"));
        assertTrue(first.contains("email2:sales@polaris.example"));
        List<String> second = contacts.contact(2);
        assertTrue(second.contains("name:李協理"));
        // The company on the back of the card comes first.
        assertTrue(second.contains("company:Starlight Trading"));
        assertTrue(second.contains("phone2:0922000333"));
        assertTrue(second.contains("phone10:03-5500-0001"));
        assertTrue(second.contains("phone4:03-5500-0009"));
        assertTrue(second.contains("email2:lee@starlight.example"));
        // No value of the first card may carry over into the second contact.
        assertFalse(second.contains("phone2:0911000111"));
        // The second card's empty columns must not reach the contact as the text null.
        assertFalse(second.toString(), second.toString().contains("null"));
    }

    @Test
    public void deleteRemovesRowsAndFoldersAndAnEmptyGroupReturnsToTheGroups() {
        MainActivity activity = start();
        final ListView cards = openGroup(activity, 0);
        // A long press enters choose mode, then a tap on row 0 selects C1 alone.
        cards.getOnItemLongClickListener().onItemLongClick(cards, row(cards, 0), 0, 0);
        idleFor(1);
        clickRow(cards, 0);

        activity.getmFabDelete().performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the list shrinks to one row; the C1 row and its folder are gone while
        // C2 remains.
        waitFor(() -> cards.getAdapter().getCount() == 1);
        assertFalse(exists(C1));
        assertFalse(c1Folder.exists());
        assertTrue(exists(C2));
        assertEquals("李大華", text(row(cards, 0), R.id.main_activity_frg_show_data_next_adapter_textView_name));

        // Deleting the last card empties the group, which sends the screen back to the group list.
        activity.getmFabSelectAll().performClick();
        activity.getmFabDelete().performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> screen(activity) instanceof ShowDataFragment);
        assertFalse(exists(C2));
        idle();
        // The group list is rebuilt, so the first group now shows 0, while C3 in the second group
        // is untouched.
        assertEquals("0", text(row(groupList(activity), 0), R.id.main_activity_frg_show_data_adapter_textView_data_num));
        assertTrue(exists(C3));
        // Returning to the group list also hides the choose-mode actions.
        for (View action : new View[]{activity.getmFabUpload(), activity.getmFabContract(), activity.getmFabDelete(), activity.getmFabSelectAll()}) {
            assertNotEquals(View.VISIBLE, action.getVisibility());
        }
    }

    @Test
    public void uploadSendsTheSelectedCardsWithTheirFilesAndFlagsThem() throws Exception {
        // Port 0 lets the server pick a free port; Config is pointed at it before the activity
        // starts.
        CardServer server = CardServer.start(0);
        Config.getInstance(app).setServer(server.baseUrl());
        MainActivity activity = start();
        ListView cards = openGroup(activity, 0);
        chooseAll(activity, cards);

        // The first upload starts the service; the system creates it and hands it the start intent.
        activity.getmFabUpload().performClick();
        idle();
        // Robolectric only records the start request, so the test builds the service from that
        // intent and runs its start command itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(UploadDataService.class, started).create().startCommand(0, 1);
        waitFor(() -> "資料上傳完成".equals(latestAlert()));
        // Both cards move from card_upload 0 to 1 once the done alert shows.
        assertEquals("1", uploadFlag(C1));
        assertEquals("1", uploadFlag(C2));
        List<String> ids = new ArrayList<>();
        for (Map<String, String> card : server.cards()) {
            ids.add(card.get("card_id"));
        }
        // The server received the cards in list order.
        assertEquals(Arrays.asList(C1, C2), ids);
        assertEquals("王小明", server.cards().get(0).get("card_name"));
        // C1's two file columns arrive as parts named after the column, byte for byte equal to the
        // PNGs written in setUp, while C2 sends no files.
        Map<String, byte[]> files = server.files(C1);
        assertArrayEquals(Files.readAllBytes(new File(c1Folder, C1 + "_PIC11.png").toPath()), files.get("card_scanpic"));
        assertArrayEquals(Files.readAllBytes(new File(c1Folder, C1 + "_PIC1.png").toPath()), files.get("card_pic01"));
        assertTrue(server.files(C2).isEmpty());

        // With the stand-in stopped, the running service gets the ids by broadcast and fails.
        server.stop();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UploadDataService.class);
        // The activity now finds UploadDataService among the running services, so it hands C3's id
        // to that service instead of starting it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity.onBackPressed();
        idle();
        cards = openGroup(activity, 1);
        chooseAll(activity, cards);
        activity.getmFabUpload().performClick();
        // With the server stopped the send fails, an error alert appears and C3 keeps card_upload
        // 0.
        waitFor(() -> latestAlert().startsWith("網路連線中斷"));
        assertEquals("0", uploadFlag(C3));
    }

    // ---------------------------------------------------------------------------------------

    private MainActivity start() {
        // setup runs create, start and resume; idle then runs the work the activity posted during
        // those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private ListView groupList(MainActivity activity) {
        return activity.findViewById(R.id.main_activity_frg_show_data_listView);
    }

    /**
     * Opens the group at the given position and checks that the card list replaced the group list
     * and already has an adapter.
     */
    private ListView openGroup(MainActivity activity, int position) {
        clickRow(groupList(activity), position);
        assertTrue(screen(activity) instanceof ShowDataNextFragment);
        ListView cards = activity.findViewById(R.id.main_activity_frg_show_data_next_listView);
        assertNotNull(cards.getAdapter());
        return cards;
    }

    /**
     * Enters choose mode with a long press on row 0, then selects all; callers rely on every card
     * of the group being selected afterward.
     */
    private void chooseAll(MainActivity activity, ListView cards) {
        cards.getOnItemLongClickListener().onItemLongClick(cards, row(cards, 0), 0, 0);
        idleFor(1);
        activity.getmFabSelectAll().performClick();
        idle();
    }

    /**
     * The fragment currently in the container, used to tell the group list from a group's cards.
     */
    private Object screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_frameLayout_container);
    }

    /**
     * True when at least one row has this id; the cursor is closed even if moving it throws.
     */
    private boolean exists(String cardId) {
        Cursor cursor = db.rawQuery("SELECT card_id FROM card WHERE card_id=?", new String[]{cardId});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads card_upload from the card's first row; card() seeds it as 0.
     */
    private String uploadFlag(String cardId) {
        Cursor cursor = db.rawQuery("SELECT card_upload FROM card WHERE card_id=?", new String[]{cardId});
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the newest alert's message, or an empty string when none has been shown yet, so the
     * waitFor conditions can call equals or startsWith without a null check.
     */
    private static String latestAlert() {
        android.app.Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** A card row as the app keeps it: every column "" unless given. */
    private ContentValues card(String id, String group, String insertIn, String name, String cname, String pname,
                               String area, String memo, String time) {
        // Starts from a row that has every column of the card table, so columns the test does not
        // name are empty strings rather than null.
        ContentValues v = blankCardRow(db);
        v.put("card_id", id);
        v.put("groups_id", group);
        v.put("insert_in", insertIn);
        v.put("usr_id", USER);
        v.put("card_name", name);
        v.put("card_cname", cname);
        v.put("card_pname", pname);
        v.put("card_area", area);
        v.put("card_memo", memo);
        v.put("card_updtime", time);
        // 0 marks the card as not yet uploaded; the upload test expects 1 after a successful send.
        v.put("card_upload", "0");
        v.put("country_code", "TW");
        return v;
    }

    @Test
    public void searchingAGroupsNameFindsThatGroupsCards() {
        List<String> found = new ArrayList<>();
        // The search also matches the group name: 食品展 is G0002, whose only card is C3. Element 0
        // of each result row is the card id.
        for (List<String> card : CardDataTable.loadSearchBusinessCardByValue(db, "食品展")) {
            found.add(card.get(0));
        }
        assertEquals(Collections.singletonList(C3), found);
    }

    @Test
    public void exportPassesAContactWithoutANameAndClosesItsCursors() {
        NamelessContacts contacts = Robolectric.setupContentProvider(NamelessContacts.class, ContactsContract.AUTHORITY);
        exportBothCards(contacts);
        assertTrue(contacts.contact(2).contains("name:李協理"));
        // The provider must actually have handed out cursors, or the loop below would check
        // nothing.
        assertFalse(contacts.cursors.isEmpty());
        // Every cursor opened during the export must be closed by the time both contacts exist.
        for (Cursor cursor : contacts.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void anEmptyListFinishesAndAStalledServerStopsTheUpload() throws Exception {
        start();
        // The first list the service gets is empty.
        Intent empty = new Intent(app, UploadDataService.class).putExtra(UploadDataService.GET_ARG_UPLOAD_DATA, new ArrayList<String>());
        // The service is run on an intent whose id list is empty, which must still end with the
        // done alert.
        Robolectric.buildService(UploadDataService.class, empty).create().startCommand(0, 1);
        waitFor(() -> "資料上傳完成".equals(latestAlert()));

        // A server that takes the card but never answers: the upload stops instead of hanging.
        try (ServerSocket stalled = stalledServer()) {
            Config.getInstance(app).setServer("http://127.0.0.1:" + stalled.getLocalPort() + "/app/");
            Intent one = new Intent(app, UploadDataService.class).putExtra(UploadDataService.GET_ARG_UPLOAD_DATA, new ArrayList<>(Collections.singletonList(C2)));
            Robolectric.buildService(UploadDataService.class, one).create().startCommand(0, 1);
            // The longer wait leaves room for the client to give up on the silent server before
            // the error alert appears.
            waitFor(() -> latestAlert().startsWith("網路連線中斷"), 40000);
            // A card whose send never completed keeps card_upload 0.
            assertEquals("0", uploadFlag(C2));
        }
    }
}
