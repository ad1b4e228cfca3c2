/*
 * Helpers shared by the Robolectric tests: they clear the app's singletons and the image loader
 * between tests, pump the main looper so posted work runs, read and click list rows and dialogs,
 * seed the groups and card tables, write picture files, and fake a contacts provider plus a server
 * that never replies. The looper helpers underpin the rest: clickRow and clickDialogButton idle
 * after clicking, so the effects of the click handlers are visible as soon as they return.
 * FakeContacts records the inserts made into it and replays them as contact rows from query, and
 * NamelessContacts puts a contact with no name ahead of those rows.
 */
package net.ixleto.polaris_iexhibition;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.ixleto.polaris_iexhibition.Common.Config;

import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * What the tests share: resetting the app's singletons, running the main looper, reading the
 * screens, stored groups and cards, pictures, and the providers Robolectric lacks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    // ---------------------------------------------------------------- the app's state

    /** Sets a static field the app keeps between tests (a singleton) back to null. */
    public static void resetStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField only finds fields declared on that exact class, not inherited ones;
        // passing null as the target works only because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The image loader keeps its configuration (and the previous test's context) until destroyed. */
    public static void resetImageLoader() {
        // Checking isInited first leaves a loader that no test has set up untouched.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** A salesperson who has logged in before (the login flow has its own tests). */
    static void logIn(Context context, String userId) {
        // Only these four values change; the account and display name are fixed, and only the user
        // id varies from test to test.
        Config config = Config.getInstance(context);
        config.setAccount("sales07");
        config.setUserId(userId);
        config.setUserName("Sales 07");
        config.setFirstLogin(false);
    }

    // ---------------------------------------------------------------- the main looper

    public static void idle() {
        // Runs the tasks already due on the main looper; delayed tasks stay queued until the clock
        // moves forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(int seconds) {
        // Moves the looper's clock forward by the given seconds and runs everything that falls
        // due, which delayed posts such as timeouts need.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // The deadline is wall-clock time because the work being waited on may run on other
        // threads in real time.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Idling before each check delivers results posted back to the main thread; the
            // condition is tested before the deadline, so one met at the last moment still passes.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep lets other threads make progress instead of this loop spinning.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // ---------------------------------------------------------------- the screens

    static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row from its current
        // data, whatever the list has laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        // The row id passed is always 0, so listeners that read the id rather than the position
        // see 0.
        list.performItemClick(row(list, position), position, 0);
        idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void clickDialogButton(int which) {
        // Only the most recently created alert dialog is used; which is one of the
        // DialogInterface.BUTTON_ constants.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    // ---------------------------------------------------------------- the stored cards

    static void insertGroup(SQLiteDatabase db, String id, int sno, String name) {
        // All three language names get the same text, and the fixed and online flags are stored as
        // the strings "0" and "1".
        ContentValues v = new ContentValues();
        v.put("groups_id", id);
        v.put("groups_sno", sno);
        v.put("groups_name_en", name);
        v.put("groups_name_tw", name);
        v.put("groups_name_cn", name);
        v.put("groups_fixed", "0");
        v.put("groups_online", "1");
        db.insert("groups", null, v);
    }

    /**
     * A card row as the add screen keeps it: "" in every column it writes; the 2nd and 3rd contact
     * sets, card_sic and usr_name, which it never writes, NULL.
     */
    static ContentValues blankCardRow(SQLiteDatabase db) {
        ContentValues v = new ContentValues();
        // Column 1 of SQLite's table_info result is the column name, so the row follows the live
        // schema rather than a fixed list.
        Cursor columns = db.rawQuery("PRAGMA table_info(card)", null);
        while (columns.moveToNext()) {
            String name = columns.getString(1);
            // For example, card_tel2 or card_back_mail3 match and are left out, so the insert does
            // not set them, while card_tel or card_name get "".
            if (!name.matches("card_(back_)?[a-z]+[23]|card_sic|usr_name")) {
                v.put(name, "");
            }
        }
        columns.close();
        return v;
    }

    static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndexOrThrow(name));
    }

    /** Where the app keeps a card's pictures and voice memos. */
    static File cardFolder(String cardId) {
        // The path is built from the card id alone, so two cards with the same id share one
        // folder.
        return new File(Config.getSDCardDirectory(), "files/businesscard/" + cardId);
    }

    // ---------------------------------------------------------------- files and pictures

    static void write(File file, byte[] bytes) throws IOException {
        // Parent folders are created first, so the card folder does not need to exist; an existing
        // file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static void write(File file, Bitmap picture, Bitmap.CompressFormat format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 matters only for lossy formats such as JPEG; the encoded bytes then go
        // through the byte-array write.
        picture.compress(format, 90, out);
        write(file, out.toByteArray());
    }

    /** A picture with large dark lines of text on white, like a business card. */
    static Bitmap cardPicture(int width, int height, String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(52);
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 80, 170, 260 px and so on, 40 px from the left; with three lines
            // the height must exceed about 260, or the last line is cut off.
            canvas.drawText(lines[i], 40, 80 + i * 90, paint);
        }
        return bitmap;
    }

    /** A picture of one colour, written on the JVM side ("png", "jpg"). */
    static void writeSolidImage(File file, String format, int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so the top byte of rgb is dropped; writing through
        // ImageIO gives real encoded files without going through Bitmap.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // format is an ImageIO format name such as "png" or "jpg"; the parent folder must already
        // exist, because it is not created here.
        ImageIO.write(image, format, file);
    }

    // ---------------------------------------------------------------- providers

    /** A provider that holds nothing; the fakes override what they serve. */
    public abstract static class EmptyContentProvider extends ContentProvider {

        /**
         * Returning true reports a successful load; every other method reports nothing found or
         * changed.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Robolectric has no contacts provider: this one keeps the raw contacts and data rows. */
    public static class FakeContacts extends EmptyContentProvider {
        /**
         * The last raw contact id handed out; ids start at 1 and rise by one per insert, which
         * query relies on.
         */
        int rawContacts;
        /**
         * Every data row inserted, in order; each row's id is its 1-based position in this list.
         */
        final List<ContentValues> data = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Any URI whose path starts with /raw_contacts gets a new raw contact id; every other
            // insert is kept as a data row.
            if (uri.getPath().startsWith("/raw_contacts")) {
                return ContentUris.withAppendedId(uri, ++rawContacts);
            }
            data.add(values);
            return ContentUris.withAppendedId(uri, data.size());
        }

        /** A contact's data rows as "name:..", "company:..", "phone<type>:..", "email<type>:..". */
        List<String> contact(long id) {
            List<String> rows = new ArrayList<>();
            for (ContentValues v : data) {
                // Rows for other raw contacts are skipped, and the output keeps insertion order;
                // for example, a phone row with TYPE 2 and NUMBER 0912-345-678 gives
                // "phone2:0912-345-678".
                if (v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) != id) {
                    continue;
                }
                String mime = v.getAsString(ContactsContract.Data.MIMETYPE);
                if (mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    rows.add("name:" + v.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                } else if (mime.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                    rows.add("company:" + v.getAsString(ContactsContract.CommonDataKinds.Organization.COMPANY));
                } else if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    rows.add("phone" + v.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE) + ":" + v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
                } else if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    rows.add("email" + v.getAsInteger(ContactsContract.CommonDataKinds.Email.TYPE) + ":" + v.getAsString(ContactsContract.CommonDataKinds.Email.ADDRESS));
                }
            }
            return rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored: there is one row per raw contact,
            // from id 1 up to rawContacts, with a lookup key such as key3.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
            for (long id = 1; id <= rawContacts; id++) {
                // Each contact's first data row must be its name row; otherwise get(0) or the
                // substring does not yield the name.
                cursor.addRow(new Object[]{id, contact(id).get(0).substring("name:".length()), "key" + id});
            }
            return cursor;
        }
    }

    /** The phone's contacts with one contact that has no display name; keeps the cursors it hands out. */
    public static class NamelessContacts extends FakeContacts {
        /**
         * Every cursor handed out is kept, so tests can check whether the app closed them.
         */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor nameless = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY});
            // Id 99 with a null display name is listed ahead of the stored contacts.
            nameless.addRow(new Object[]{99, null, "key99"});
            // The MergeCursor gives the nameless row first, then the rows from FakeContacts.
            Cursor cursor = new MergeCursor(new Cursor[]{nameless, super.query(uri, projection, selection, selectionArgs, sortOrder)});
            cursors.add(cursor);
            return cursor;
        }
    }

    // ---------------------------------------------------------------- a stalled server

    /** A server that takes each request in full but never answers; close it when done. */
    static ServerSocket stalledServer() throws IOException {
        // Port 0 takes any free port, so callers read it from getLocalPort; the backlog is 50 and
        // only the loopback address is bound.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                // Closing the server makes accept throw, which ends this loop and the acceptor
                // thread.
                while (true) {
                    Socket socket = server.accept();
                    // A thread per connection means a client that keeps sending does not block
                    // later accepts.
                    Thread reader = new Thread(() -> {
                        try (Socket s = socket) {
                            // Reads until the client closes or fails and throws the bytes away;
                            // nothing is ever written back, so the client's read waits until its
                            // own timeout.
                            s.getInputStream().transferTo(OutputStream.nullOutputStream());
                        } catch (IOException ignored) {
                            // the client gave up
                        }
                    });
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (IOException closed) {
                // the test closed the server
            }
        });
        // Daemon threads do not keep the JVM running after the tests end.
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }
}
