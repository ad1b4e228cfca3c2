/*
 * Exercises MainActivity's online screens against a CardServer started on a free port: exhibition
 * groups, salespeople, a card's detail, its full-screen pictures and its voice memo. setUp posts
 * two cards to the server in the multipart form the upload service uses and inserts a province row
 * locally. Only after that does it build the activity, so every screen downloads from a server
 * that already holds the data. Tests move through the drawer and list clicks, wait for each list
 * to fill, and check texts, visibility and back-stack behaviour. Others point Config at a failing
 * server, rebuild fragments from class and arguments alone, or detach and reattach their views.
 */
package net.ixleto.polaris_iexhibition;

import static net.ixleto.polaris_iexhibition.TestSupport.idle;
import static net.ixleto.polaris_iexhibition.TestSupport.idleFor;
import static net.ixleto.polaris_iexhibition.TestSupport.resetImageLoader;
import static net.ixleto.polaris_iexhibition.TestSupport.resetStatic;
import static net.ixleto.polaris_iexhibition.TestSupport.text;
import static net.ixleto.polaris_iexhibition.TestSupport.waitFor;
import static net.ixleto.polaris_iexhibition.TestSupport.writeSolidImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Activity.ShowRawImageActivity;
import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataNextFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineCardDataFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataExhibitionFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataExhibitionNextFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataSalesFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataSalesNextFragment;
import net.ixleto.polaris_iexhibition.standin.CardServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The online screens against the stand-in server, after two salespeople have uploaded cards:
 * Amy (usr_id 1) a card with both sides, two photos and a voice memo in 台北展, Ben (usr_id 2) a
 * bare card in the same group.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataTest {

    /**
     * Started fresh in every setUp and stopped in tearDown, so each test sees exactly the two
     * cards posted below.
     */
    private CardServer server;
    private Context context;
    /**
     * Built at the very end of setUp, after the server holds its data.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Dropping the cached Config and APIs instances makes the server URL and user id set below
        // the ones in use.
        resetStatic(Config.class, "mConfig");
        resetStatic(APIs.class, "mAPIsInstance");
        context = RuntimeEnvironment.getApplication();
        server = CardServer.start(0);
        Config.getInstance(context).setServer(server.baseUrl());
        // The logged-in user is the first uploader, usr_id 1.
        Config.getInstance(context).setUserId("1");

        // Source files for the first card's uploads.
        File dir = Files.createTempDirectory("cards").toFile();
        Map<String, String> amy = card("A1", "1", "陳大文", "台灣電子股份有限公司", "A", "台北市信義路五段7號");
        amy.put("pro_code", "TPE");
        amy.put("card_attribute", "客戶");
        amy.put("card_memo", "下週回電");
        amy.put("card_pname", "陳大文");
        amy.put("card_email", "david@tw-elec.example");
        amy.put("card_back_pname", "David Chen");
        amy.put("card_back_cname", "Taiwan Electronics");
        amy.put("card_back_phone", "+886 912 345 678");
        amy.put("card_voice01_name", "會議錄音");
        // Insertion order is kept: front, back, two photos, then the memo. The four image columns
        // match the four picture pages the detail tests expect.
        Map<String, File> files = new LinkedHashMap<>();
        files.put("card_scanpic", jpeg(dir, "front.jpg"));
        files.put("card_back_scanpic", jpeg(dir, "back.jpg"));
        files.put("card_pic01", jpeg(dir, "photo1.jpg"));
        files.put("card_pic02", jpeg(dir, "photo2.jpg"));
        File memo = new File(dir, "memo1.amr");
        // The memo only needs the AMR header bytes; its playback is faked through
        // ShadowMediaPlayer in the tests.
        Files.write(memo.toPath(), "#!AMR\n memo".getBytes(StandardCharsets.US_ASCII));
        files.put("card_voice01", memo);
        upload(amy, files);
        // The second card has no degree, location or files, which brings out the 未選擇, 未定位 and 無圖片
        // fallbacks.
        upload(card("B1", "2", "王小明", "明華貿易", "", ""), new LinkedHashMap<>());

        // The reference table that UpdateActivity downloads; the countries come with the database.
        ContentValues province = new ContentValues();
        province.put("pro_code", "TPE");
        province.put("pro_sno", "1");
        province.put("country_code", "TW");
        province.put("pro_name_tw", "台北市");
        // Lets the detail turn pro_code TPE into a province name.
        iExhibitionHelper.getInstance(context).getWritableDatabase().insert("pro_code", null, province);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The image loader is shared between tests, so it is reset after each one.
        resetImageLoader();
        server.stop();
    }

    @Test
    public void exhibitionGroupsListTheirCards() {
        // The exhibition list is awaited at four rows; only the first two are checked here.
        ListView groups = openRoot(R.id.main_activity_drawer_exhibition, R.id.main_activity_frg_show_data_exhibition_listView, 4);
        assertEquals("台北展", text(groups.getChildAt(0), R.id.main_activity_frg_show_data_exhibition_adapter_textView_group));
        // Both uploaded cards are in G0001, the first row, so its count is 2.
        assertEquals("2", text(groups.getChildAt(0), R.id.main_activity_frg_show_data_exhibition_adapter_textView_data_num));
        assertEquals("上海展", text(groups.getChildAt(1), R.id.main_activity_frg_show_data_exhibition_adapter_textView_group));
        assertEquals("0", text(groups.getChildAt(1), R.id.main_activity_frg_show_data_exhibition_adapter_textView_data_num));

        // The empty group gives a toast instead of opening a list.
        click(groups, 1);
        assertEquals("目前沒有資料!", ShadowToast.getTextOfLatestToast());

        click(groups, 0);
        final ListView cards = waitForList(R.id.main_activity_frg_show_data_exhibition_next_listView, 2);
        View amy = cards.getChildAt(0);
        View ben = cards.getChildAt(1);
        assertEquals("陳大文", text(amy, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_name));
        assertEquals("台灣電子股份有限公司", text(amy, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_cname));
        // This column shows the card's degree: A for the first card, 未選擇 for the card without one.
        assertEquals("A", text(amy, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_upload));
        assertEquals("2024-05-01", text(amy, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_upload_time));
        final ImageView thumbnail = (ImageView) amy.findViewById(R.id.main_activity_frg_show_data_exhibition_next_adapter_imageView);
        // The thumbnail is downloaded, so the test polls until a drawable is set.
        waitFor(() -> thumbnail.getDrawable() != null);
        assertEquals("明華貿易", text(ben, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_cname));
        assertEquals("未選擇", text(ben, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_upload));
        assertEquals("無圖片", text(ben, R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_check));
    }

    @Test
    public void cardDetailShowsTheCardAndBackReturnsToTheSameList() {
        ListView cards = openAmysGroup();
        Fragment list = visibleFragment();
        ListAdapter adapter = cards.getAdapter();
        click(cards, 0);

        // One child per picture page: front, back and two photos make 4.
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.main_activity_frg_show_online_data_llBotSalesPage)).getChildCount());
        assertEquals("陳大文", text(main, R.id.main_activity_frg_show_online_data_name_TextView));
        assertEquals("台北市信義路五段7號", text(main, R.id.main_activity_frg_show_online_data_location_TextView));
        assertEquals("2024-05-01", text(main, R.id.main_activity_frg_show_online_data_date_TextView));
        assertEquals("台北展", text(main, R.id.main_activity_frg_show_online_data_groups_TextView));
        assertEquals("台灣", text(main, R.id.main_activity_frg_show_online_data_country_TextView));
        assertEquals("台北市", text(main, R.id.main_activity_frg_show_online_data_province_TextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_frg_show_online_data_province_Title).getVisibility());
        assertEquals("A", text(main, R.id.main_activity_frg_show_online_data_degree_TextView));
        assertEquals("客戶", text(main, R.id.main_activity_frg_show_online_data_attribute_TextView));
        assertEquals("下週回電", text(main, R.id.main_activity_frg_show_online_data_memo_TextView));
        assertEquals("會議錄音", text(main, R.id.main_activity_record_one_textview));
        // The updater row stays hidden while the user is not an admin.
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_frg_show_online_data_update_Title).getVisibility());

        main.findViewById(R.id.main_activity_frg_show_online_data_card_data_TextView).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("名片資料", shadowOf(dialog).getTitle().toString());
        List<String> rows = texts((ViewGroup) shadowOf(dialog).getView());
        // The card-data dialog lists its fields as direct TextView children; there must be 12, and
        // a few front and back fields are spot-checked.
        assertEquals(12, rows.size());
        assertTrue(rows.contains("姓名(正)： 陳大文"));
        assertTrue(rows.contains("信箱(正)： david@tw-elec.example"));
        assertTrue(rows.contains("公司(背)： Taiwan Electronics"));
        assertTrue(rows.contains("手機(背)： +886 912 345 678"));
        dialog.dismiss();

        // The second memo slot has no file, so the tap only shows a toast.
        main.findViewById(R.id.main_activity_record_two).performClick();
        assertEquals("未有檔案無法撥放", ShadowToast.getTextOfLatestToast());
        String memo = server.baseUrl() + "voice.php?card=A1&src=memo1.amr";
        // Registering the memo's URL with a 5000 ms duration and no preparation delay lets the
        // fake player prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo), new ShadowMediaPlayer.MediaInfo(5000, 0));
        main.findViewById(R.id.main_activity_record_one).performClick();
        idle();
        // Playback is reported in a Snackbar, found through the window's decor view.
        TextView bar = (TextView) main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(bar.getText().toString(), bar.getText().toString().startsWith("播放中"));

        // Back shows the same list again, without downloading it anew (that would set a new adapter).
        main.onBackPressed();
        idle();
        // The same fragment and the same adapter prove the list came back from the back stack
        // rather than from a new download.
        assertSame(list, visibleFragment());
        assertSame(adapter, cards.getAdapter());
        assertEquals(2, adapter.getCount());
        // The detail's views are gone once it has been popped.
        assertEquals(null, main.findViewById(R.id.main_activity_frg_show_online_data_name_TextView));

        // Only an admin sees who updated the card.
        Config.getInstance(context).setUserAdmin("1");
        // The admin flag is set after the first visit; reopening the detail picks it up and shows
        // who updated the card.
        click(cards, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_frg_show_online_data_update_Title).getVisibility());
        assertEquals("Amy Lin", text(main, R.id.main_activity_frg_show_online_data_update_TextView));
    }

    @Test
    public void pictureOpensFullScreenAtItsPageAndPagingMovesTheDetail() {
        click(openAmysGroup(), 0);
        final ViewPager detail = (ViewPager) main.findViewById(R.id.main_activity_frg_show_online_data_ViewPager);
        View back = null;
        // Pages carry a caption, so the back-scan page is found by its caption rather than by
        // index.
        for (int i = 0; i < detail.getChildCount(); i++) {
            if ("名片圖示(背)".equals(text(detail.getChildAt(i), R.id.imgTextView))) {
                back = detail.getChildAt(i);
            }
        }
        assertNotNull(back);
        back.findViewById(R.id.imgPhoto).performClick();

        // Tapping a picture starts ShowRawImageActivity; the test builds that activity from the
        // recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowRawImageActivity.class.getName(), intent.getComponent().getClassName());
        ShowRawImageActivity raw = Robolectric.buildActivity(ShowRawImageActivity.class, intent).setup().get();
        final TextView counter = (TextView) raw.findViewById(R.id.show_raw_image_activity_textView);
        // The counter shows index + 1 over the page count: the back scan is index 1 of 4 pages, so
        // 2/4.
        waitFor(() -> "2/4".equals(counter.getText().toString()));
        ViewPager pages = (ViewPager) raw.findViewById(R.id.show_raw_image_activity_hackyViewPager);
        assertEquals(1, pages.getCurrentItem());

        // Paging the full-screen view to index 3 shows 4/4 and also moves the detail's pager to
        // the same page.
        pages.setCurrentItem(3, false);
        idle();
        assertEquals("4/4", counter.getText().toString());
        assertEquals(3, detail.getCurrentItem());
    }

    @Test
    public void salespeopleListTheirCardsAndOpenTheDetail() {
        // Two salespeople with one card each.
        ListView people = openRoot(R.id.main_activity_drawer_sales, R.id.main_activity_frg_show_data_sales_listView, 2);
        assertEquals("Amy Lin", text(people.getChildAt(0), R.id.main_activity_frg_show_data_sales_adapter_textView_group));
        assertEquals("1", text(people.getChildAt(0), R.id.main_activity_frg_show_data_sales_adapter_textView_data_num));
        assertEquals("Ben Wu", text(people.getChildAt(1), R.id.main_activity_frg_show_data_sales_adapter_textView_group));
        assertEquals("1", text(people.getChildAt(1), R.id.main_activity_frg_show_data_sales_adapter_textView_data_num));

        // The second row opens the second person's single card.
        click(people, 1);
        ListView cards = waitForList(R.id.main_activity_frg_show_data_sales_next_listView, 1);
        View ben = cards.getChildAt(0);
        assertEquals("王小明", text(ben, R.id.main_activity_frg_show_data_sales_next_adapter_textView_name));
        assertEquals("明華貿易", text(ben, R.id.main_activity_frg_show_data_sales_next_adapter_textView_cname));
        assertEquals("未選擇", text(ben, R.id.main_activity_frg_show_data_sales_next_adapter_textView_upload));
        assertEquals("2024-05-01", text(ben, R.id.main_activity_frg_show_data_sales_next_adapter_textView_upload_time));

        click(cards, 0);
        assertEquals("王小明", text(main, R.id.main_activity_frg_show_online_data_name_TextView));
        // Empty location, degree and pictures give their fallback texts, the no-data label and no
        // page indicators.
        assertEquals("未定位", text(main, R.id.main_activity_frg_show_online_data_location_TextView));
        assertEquals("未選擇", text(main, R.id.main_activity_frg_show_online_data_degree_TextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_frg_show_online_nodata_TextView).getVisibility());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.main_activity_frg_show_online_data_llBotSalesPage)).getChildCount());

        // Back: the person's cards, then the salespeople again.
        main.onBackPressed();
        idle();
        // The first back shows the same card list view again; the second returns to the
        // salespeople, awaited until the list again has two rows.
        assertSame(cards, main.findViewById(R.id.main_activity_frg_show_data_sales_next_listView));
        main.onBackPressed();
        waitForList(R.id.main_activity_frg_show_data_sales_listView, 2);
    }

    // ------------------------------------------------------------------ helpers

    private ListView openAmysGroup() {
        // Opens the exhibition list, taps its first group and waits for that group's two cards.
        click(openRoot(R.id.main_activity_drawer_exhibition, R.id.main_activity_frg_show_data_exhibition_listView, 4), 0);
        return waitForList(R.id.main_activity_frg_show_data_exhibition_next_listView, 2);
    }

    private ListView openRoot(int drawerItem, int listId, int rows) {
        // Opens a top-level screen by firing its drawer item, then waits for its list to reach the
        // expected row count.
        NavigationView drawer = (NavigationView) main.findViewById(R.id.main_activity_navigationView);
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        return waitForList(listId, rows);
    }

    private ListView waitForList(int listId, final int rows) {
        // Polls until the list has an adapter and exactly rows laid-out children; getChildCount
        // counts only the rows on screen, so the expected rows must fit.
        final ListView list = (ListView) main.findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    private void click(ListView list, int position) {
        // Passes the child view at position, which holds only while the list is not scrolled, then
        // idles so the next screen is built before returning.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private Fragment visibleFragment() {
        // The first visible fragment in the manager's list, or null when none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static List<String> texts(ViewGroup group) {
        // Collects the texts of direct TextView children only; nested views are not searched.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                list.add(((TextView) group.getChildAt(i)).getText().toString());
            }
        }
        return list;
    }

    private static Map<String, String> card(String id, String userId, String name, String company, String degree,
                                            String location) {
        Map<String, String> card = new LinkedHashMap<>();
        // Every field the server takes is first set to an empty string in a fixed order, and the
        // given values then overwrite theirs, so the post always carries the same parts in the
        // same order.
        for (String key : new String[]{"card_id", "groups_id", "country_code", "pro_code", "card_attribute",
                "card_area", "card_name", "card_cname", "card_memo", "card_pname", "card_email", "card_tel",
                "card_fax", "card_phone", "card_location", "card_longitude", "card_latitude", "card_scanpic",
                "card_pic01", "card_pic02", "card_pic03", "card_pic04", "card_pic05", "card_voice01",
                "card_voice02", "card_voice03", "usr_id", "card_updtime", "card_link", "card_back_pname",
                "card_back_cname", "card_back_scanpic", "card_industry", "card_date", "card_attribute_other",
                "card_back_email", "card_back_tel", "card_back_fax", "card_back_phone", "card_back_link",
                "card_voice01_name", "card_voice02_name", "card_voice03_name", "card_degree"}) {
            card.put(key, "");
        }
        card.put("card_id", id);
        // Both cards go into G0001.
        card.put("groups_id", "G0001");
        card.put("country_code", "TW");
        card.put("usr_id", userId);
        card.put("card_name", name);
        card.put("card_cname", company);
        card.put("card_degree", degree);
        card.put("card_location", location);
        card.put("card_date", "2024-05-01");
        card.put("card_updtime", "2024-05-01 10:00:00");
        return card;
    }

    /** Posted as UploadDataService posts a card: each file part, then a text part of the same name. */
    private void upload(Map<String, String> fields, Map<String, File> files) throws Exception {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // A field with a file gets a file part followed by a text part of the same name holding
        // the file name; any other field sends only its value.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            File file = files.get(field.getKey());
            if (file != null) {
                entity.addPart(field.getKey(), new FileBody(file));
            }
            String value = file != null ? file.getName() : field.getValue();
            entity.addPart(field.getKey(), new StringBody(value, StandardCharsets.UTF_8));
        }
        HttpPost post = new HttpPost(server.baseUrl() + "card_save.php");
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        // The response body is consumed so the connection is released before the status is
        // checked.
        EntityUtils.consume(response.getEntity());
        assertEquals(200, response.getStatusLine().getStatusCode());
    }

    private static File jpeg(File dir, String name) throws Exception {
        // A 400 by 250 JPEG of one colour, enough to decode as a picture.
        File file = new File(dir, name);
        writeSolidImage(file, "jpg", 400, 250, 0x000000);
        return file;
    }

    @Test
    public void aFailedOrEmptyAnswerClosesTheProgressAndShowsTheError() throws Exception {
        // Kept in an array so the handler lambda reads the current value: the first round answers
        // 500, the second 200.
        final int[] status = {500};
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        failing.start();
        try {
            Config.getInstance(context).setServer("http://127.0.0.1:" + failing.getAddress().getPort() + "/app/");
            // Group and salesperson ids are set so the loads below have something to request.
            main.setGroupIdOnline("G0001");
            main.setSalesIdOnline("2");
            NavigationView drawer = (NavigationView) main.findViewById(R.id.main_activity_navigationView);
            // One alert text is expected per round: the first after the 500, the second after the
            // empty 200.
            for (String alert : new String[]{"無網路連接或不穩造成下載失敗，請確定在良好的網路環境中。", "檔案解析失敗，請與後台管理人員聯絡。"}) {
                drawer.getMenu().performIdentifierAction(R.id.main_activity_drawer_exhibition, 0);
                assertLoadFailed(alert);
                // Sending the handler's messages 104 and 106 must also end in the same alert, with
                // no progress dialog left showing.
                main.MainActivityHandler.sendEmptyMessage(104);
                assertLoadFailed(alert);
                drawer.getMenu().performIdentifierAction(R.id.main_activity_drawer_sales, 0);
                assertLoadFailed(alert);
                main.MainActivityHandler.sendEmptyMessage(106);
                assertLoadFailed(alert);
                // Then a 200 with an empty body.
                status[0] = 200;
            }
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void theSystemCanBuildTheScreensAgain() {
        // As after a rotation or a restore: the system builds a fragment from its class and its
        // arguments alone.
        for (Class<?> type : new Class<?>[]{ShowDataFragment.class, ShowDataNextFragment.class,
                ShowOnlineDataExhibitionFragment.class, ShowOnlineDataSalesNextFragment.class}) {
            // These fragments must build from their class name alone.
            assertNotNull(Fragment.instantiate(main, type.getName()));
        }
        // The group id is set on the activity first; the rebuilt screen then loads that group's
        // two cards.
        main.setGroupIdOnline("G0001");
        replace(Fragment.instantiate(main, ShowOnlineDataExhibitionNextFragment.class.getName()));
        waitForList(R.id.main_activity_frg_show_data_exhibition_next_listView, 2);
        replace(Fragment.instantiate(main, ShowOnlineDataSalesFragment.class.getName()));
        waitForList(R.id.main_activity_frg_show_data_sales_listView, 2);

        click(openAmysGroup(), 0);
        // The detail's arguments go through a Parcel and back, as when the system saves state, and
        // a new detail fragment is then built from them.
        Parcel saved = Parcel.obtain();
        saved.writeBundle(visibleFragment().getArguments());
        saved.setDataPosition(0);
        main.onBackPressed();
        idle();
        replace(Fragment.instantiate(main, ShowOnlineCardDataFragment.class.getName(), saved.readBundle()));
        // The rebuilt detail shows the same card, country and four picture pages.
        assertEquals("陳大文", text(main, R.id.main_activity_frg_show_online_data_name_TextView));
        assertEquals("台灣", text(main, R.id.main_activity_frg_show_online_data_country_TextView));
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.main_activity_frg_show_online_data_llBotSalesPage)).getChildCount());
    }

    @Test
    public void viewsBuiltAgainShowEachRowAndPageOnceAndAMemoThatCannotPlaySaysSo() {
        openAmysGroup();
        // Detaching and attaching destroys and recreates the fragment's view while keeping the
        // same instance.
        rebuildView(visibleFragment());
        final ListView cards = (ListView) main.findViewById(R.id.main_activity_frg_show_data_exhibition_next_listView);
        waitFor(() -> cards.getAdapter() != null);
        // Still two cards: the rebuilt view does not add its rows a second time.
        assertEquals(2, cards.getAdapter().getCount());

        click(waitForList(R.id.main_activity_frg_show_data_exhibition_next_listView, 2), 0);
        rebuildView(visibleFragment());
        // Four pages and four indicators after the rebuild, not eight.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.main_activity_frg_show_online_data_ViewPager)).getAdapter().getCount());
        assertEquals(4, ((LinearLayout) main.findViewById(R.id.main_activity_frg_show_online_data_llBotSalesPage)).getChildCount());

        // The memo cannot be prepared (the player knows nothing of it), then it can.
        main.findViewById(R.id.main_activity_record_one).performClick();
        idle();
        // Without media info the player cannot prepare the memo, so a toast is shown.
        assertEquals("未有檔案無法撥放", ShadowToast.getTextOfLatestToast());
        String memo = server.baseUrl() + "voice.php?card=A1&src=memo1.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(memo), new ShadowMediaPlayer.MediaInfo(5000, 0));
        main.findViewById(R.id.main_activity_record_one).performClick();
        idle();
        TextView bar = (TextView) main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(bar.getText().toString().startsWith("播放中"));

        // Back while it plays: the player is released, and so is its bar with the stop action.
        main.onBackPressed();
        idleFor(1);
        assertNull(main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action));
    }

    /** The progress dialog is gone and the error dialog says the given text. */
    private void assertLoadFailed(String alert) {
        // ProgressDialog is itself an AlertDialog, so the wait skips it and requires a showing
        // dialog of another kind.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(alert, shadowOf(dialog).getMessage().toString());
        // No progress dialog may still be showing once the error is up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        // Dismissed so that the next call waits for a new dialog instead of matching this one.
        dialog.dismiss();
    }

    private void replace(Fragment fragment) {
        // commitNow applies the replace at once, so the new fragment's views exist when this
        // returns.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_frameLayout_container, fragment).commitNow();
    }

    private void rebuildView(Fragment fragment) {
        // Each step is committed at once; detach destroys the view and attach creates it again on
        // the same fragment.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }
}
