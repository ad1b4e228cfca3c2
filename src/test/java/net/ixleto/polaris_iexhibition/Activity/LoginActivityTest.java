/*
 * Drives the start screens as a new user would, against a local CardServer: an online login that
 * reaches the update screen and then the main screen, an offline login checked against the last
 * online one, and the warnings for a wrong password, a blank account, a database that refuses rows
 * and a server that answers with an error. login, waitForStart and waitForDialog are static so
 * AppStart can reuse them; they pump the main looper between short sleeps, because responses
 * arrive on other threads and are then posted to the main thread.
 */
package net.ixleto.polaris_iexhibition.Activity;

import static net.ixleto.polaris_iexhibition.TestSupport.idle;
import static net.ixleto.polaris_iexhibition.TestSupport.resetStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.standin.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

/** The start: login (online and offline) and the reference update, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A fresh server per test, started in setUp and stopped in tearDown.
     */
    private CardServer server;

    @Before
    public void setUp() throws Exception {
        // Config and APIs are singletons in static fields. Clearing them makes each test build
        // them again against the fresh Robolectric application and this test's server URL.
        resetStatic(Config.class, "mConfig");
        resetStatic(APIs.class, "mAPIsInstance");
        // Port 0 takes a free port, so several test runs cannot collide.
        server = CardServer.start(0);
        Config.getInstance(RuntimeEnvironment.getApplication()).setServer(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so no server outlives its test.
        server.stop();
    }

    /** Fills the form, presses login and lets the request and its messages run. */
    static LoginActivity login(String account, String password) {
        // A new activity each time, so no field text or dialog carries over from an earlier login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_activity_editText_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_activity_editText_password)).setText(password);
        // The method returns right after the click. Callers then pump the looper with waitForStart
        // or waitForDialog so that the response can arrive and be handled.
        login.findViewById(R.id.login_activity_textView_login_button).performClick();
        return login;
    }

    /**
     * Up to 300 rounds of 50 ms, about 15 seconds, each running queued main-looper work first.
     * Returns the first Intent the activity started, or null on time-out.
     */
    static Intent waitForStart(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            // getNextStartedActivity removes the Intent it returns, so a later call will not see
            // the same start again.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Same 300-round, 50 ms loop. Returns the message of the first showing dialog that is not a
     * progress dialog, or null if none appears in about 15 seconds.
     */
    static String waitForDialog() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The "Loading...." progress is an AlertDialog too; the warning is wanted.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * The table name is concatenated into the SQL, so only the fixed names used in these tests are
     * passed.
     */
    private static int count(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        // COUNT(*) always yields exactly one row, so the result of moveToFirst needs no check.
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /** Logs in online and runs the update through to the main screen. */
    static void loginAndUpdate(String account, String password) throws InterruptedException {
        // Login must start UpdateActivity, and UpdateActivity, built from that very Intent, must
        // start MainActivity; any other outcome fails the calling test here.
        Intent update = waitForStart(login(account, password));
        assertNotNull(update);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        UpdateActivity updateActivity = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        Intent main = waitForStart(updateActivity);
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void onlineLoginDownloadsTheReferenceTablesAndOpensTheMainScreen() throws Exception {
        // After this call the update has finished, so the account and reference tables below are
        // already stored.
        loginAndUpdate("amy", "amy123");

        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        // The user id and account come from the login response and are kept in Config for later
        // offline logins.
        assertEquals("1", config.getUserId());
        assertEquals("amy", config.getAccount());
        // getFirstLogin turns false only after a complete update; the failing-update test shows it
        // stays true otherwise.
        assertFalse(config.getFirstLogin());
        SQLiteDatabase db = iExhibitionHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Each expected count is the number of rows the server sends for that table, so a change
        // to the server's data must change these numbers too.
        assertEquals(4, count(db, "fkind"));
        assertEquals(4, count(db, "groups"));
        assertEquals(3, count(db, "sic"));
        assertEquals(3, count(db, "pkind"));
        assertEquals(5, count(db, "pro_code"));
    }

    @Test
    public void wrongPasswordWarnsAndStaysOnLogin() throws Exception {
        LoginActivity activity = login("amy", "wrong");
        // The wrong-password message is shown, and no activity is started.
        assertEquals("帳號或密碼錯誤，請重新輸入一次!", waitForDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankAccountWarnsWithoutAsking() throws Exception {
        // With the server stopped, any request would end in the connection warning, so a later
        // message different from the blank-account one would reveal a request.
        server.stop();
        LoginActivity activity = login("", "amy123");
        assertEquals("帳號空白，請再輸入一次!", waitForDialog());
        // The sleep and the extra idle give any late response time to replace the dialog before
        // the message is checked again.
        Thread.sleep(300);
        idle();
        // A request to the stopped server would have ended in the connection warning.
        assertEquals("帳號空白，請再輸入一次!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineLoginComparesWithTheLastOnlineLogin() throws Exception {
        loginAndUpdate("amy", "amy123");
        // A null active network makes the app see no connection, so the next login takes the
        // offline path.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets the activity's posted startup work run, which fills in the stored last account.
        idle();
        // The last account and password are filled in after a first login.
        assertEquals("amy", ((TextView) activity.findViewById(R.id.login_activity_editText_account)).getText().toString());
        // The password field is also filled from the last online login, so the click alone logs in
        // offline.
        activity.findViewById(R.id.login_activity_textView_login_button).performClick();
        Intent main = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The same account with a different password is refused offline, and no activity starts.
        LoginActivity other = login("amy", "other");
        assertEquals("帳號/密碼錯誤，無法使用離線登入功能!", waitForDialog());
        assertTrue(shadowOf(other).getNextStartedActivity() == null);
    }

    @Test
    public void updateThatCannotWriteATableWarnsAndDoesNotOpenTheMainScreen() throws Exception {
        SQLiteDatabase db = iExhibitionHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The database refuses the pkind rows, as a full disk would.
        db.execSQL("CREATE TRIGGER pkind_refused BEFORE INSERT ON pkind BEGIN SELECT RAISE(ABORT, 'refused'); END");
        Intent update = waitForStart(login("amy", "amy123"));
        UpdateActivity updateActivity = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();

        assertEquals("資料庫發生錯誤，請洽詢工程師處理", waitForDialog());
        // About one more second of looper rounds gives any late start time to happen before the
        // test asserts that none did.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        assertNull(shadowOf(updateActivity).getNextStartedActivity());
        // The first-login flag stays true, so the next start will run the update again.
        assertTrue(Config.getInstance(RuntimeEnvironment.getApplication()).getFirstLogin());
    }

    @Test
    public void updateWhoseTablesAnswerAnErrorWarnsAndDoesNotOpenTheMainScreen() throws Exception {
        Intent update = waitForStart(login("amy", "amy123"));
        // Port 0 on loopback; every path answers 500 with no body, since a length of -1 means an
        // empty response.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // The login has already run against CardServer; only the update screen's requests now
            // go to the failing server.
            Config.getInstance(RuntimeEnvironment.getApplication()).setServer("http://127.0.0.1:" + failing.getAddress().getPort() + "/app/");
            // The APIs singleton is cleared again so that it is rebuilt after the server change
            // instead of reusing the instance from the login.
            resetStatic(APIs.class, "mAPIsInstance");
            UpdateActivity updateActivity = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();

            assertEquals("更新檔下載失敗，請確定在良好的網路環境下", waitForDialog());
            assertNull(shadowOf(updateActivity).getNextStartedActivity());
        } finally {
            // stop(0) shuts the failing server down at once, without waiting for open exchanges.
            failing.stop(0);
        }
    }

    @Test
    public void seededCountryTableHoldsSouthKoreasDialPrefix() {
        // Needs no server and no rows from the tests: the country table is already filled when the
        // helper's database is opened.
        SQLiteDatabase db = iExhibitionHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT country_pcode FROM country_code WHERE country_code = ?", new String[]{"KR"});
        assertTrue(cursor.moveToFirst());
        assertEquals("82", cursor.getString(0));
        cursor.close();
    }
}
