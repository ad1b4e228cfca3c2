/*
 * Exercises CardServer over real HTTP, and Bcr's conversion of card text into a vCard. Each test
 * gets its own server from setUp, which tearDown stops. Uploads go through the Apache multipart
 * client, while lists and pictures are fetched with plain URL reads. The first test checks that
 * uploading the same card id again replaces the stored card but still counts as an upload. The
 * second parses Bcr's output with ez-vcard and checks the name, company, phones, email and URL it
 * holds.
 */
package net.ixleto.polaris_iexhibition.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server, driven the way UploadDataService and PostCardModel drive the real ones. */
public class CardServerTest {

    private CardServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps uploadCount and the card list from carrying over between
        // tests.
        server = CardServer.start(0);
    }

    @After
    public void tearDown() {
        // Stopping the server in @After frees it even when a test fails.
        server.stop();
    }

    /** Built like UploadDataService: the file part, then a UTF-8 text part of the same name. */
    private int upload(String cardId, String name, File picture) throws Exception {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("card_id", new StringBody(cardId, StandardCharsets.UTF_8));
        entity.addPart("groups_id", new StringBody("G0002", StandardCharsets.UTF_8));
        entity.addPart("usr_id", new StringBody("2", StandardCharsets.UTF_8));
        entity.addPart("card_scanpic", new FileBody(picture));
        entity.addPart("card_scanpic", new StringBody(picture.getName(), StandardCharsets.UTF_8));
        entity.addPart("card_name", new StringBody(name, StandardCharsets.UTF_8));
        HttpPost post = new HttpPost(server.baseUrl() + "card_save.php");
        post.setEntity(entity);
        HttpResponse response = new DefaultHttpClient().execute(post);
        // The body is consumed so the client's connection is released; the caller only checks the
        // status code.
        EntityUtils.consume(response.getEntity());
        return response.getStatusLine().getStatusCode();
    }

    private static byte[] get(String url) throws Exception {
        // Reads the whole body; an error status makes openStream throw, which fails the test.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadedCardIsListedAndItsPictureFetched() throws Exception {
        File picture = File.createTempFile("front", ".jpg");
        // The bytes include CR, LF and two dashes, the characters that frame multipart parts, so
        // the round trip checks that the file is kept byte for byte.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, '\r', '\n', '-', '-', 0, 42, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        assertEquals(200, upload("C1", "first", picture));
        assertEquals(200, upload("C1", "陳大文", picture)); // the same card again replaces it

        String list = new String(get(server.baseUrl() + "index_json.php?action=card_list&groups_id=G0002&usr_id=1"),
                StandardCharsets.UTF_8);
        JSONArray cards = new JSONArray(list);
        assertEquals(1, cards.length());
        JSONObject card = cards.getJSONObject(0);
        // The card object must have exactly as many keys as CARD_KEYS lists.
        assertEquals(CardServer.CARD_KEYS.length, card.length());
        assertEquals("陳大文", card.getString("card_name"));
        // usr_name and groups_name_tw were never uploaded, so the server fills them in itself.
        assertEquals("Ben Wu", card.getString("usr_name"));
        assertEquals("上海展", card.getString("groups_name_tw"));
        // No back picture was sent, so the key is present but empty.
        assertEquals("", card.getString("card_back_scanpic"));
        // The list adapter swaps the size for its own before loading.
        String url = card.getString("card_scanpic").replace("size=400x250", "size=%3C216");
        // The picture comes back with the same bytes after the size parameter is changed.
        assertArrayEquals(bytes, get(url));
        // Both uploads count, even though the second one replaced the first.
        assertEquals(2, server.uploadCount());
        // Entry 1 of the user list reports one card, so the replaced card is counted once.
        assertEquals(1, new JSONArray(new String(get(server.baseUrl() + "index_json.php?action=usr_list&usr_id=1"),
                StandardCharsets.UTF_8)).getJSONObject(1).getInt("card_num"));
    }

    @Test
    public void cardTextBecomesTheVcardPostCardModelReads() {
        // The leading blank line and spaces are skipped, so "Wei Chen" is taken as the name and
        // the lines after it as title and company.
        VCard vcard = Ezvcard.parse(Bcr.toVcard("  \nWei Chen\nSales Manager\nAcme Trading Co., Ltd.\n"
                + "Tel: +886 2 2345-6789  Fax: (02) 2345-6790\nMobile 0912-345-678\n"
                + "E-mail: wei.chen@acme.com.tw\nwww.acme.com.tw\n")).first();
        // A Latin name is split so that its last word is the family name: "Wei Chen" gives family
        // Chen and given Wei.
        assertEquals("ChenWei", vcard.getStructuredName().getFamily() + vcard.getStructuredName().getGiven());
        assertEquals("[Acme Trading Co., Ltd.]", vcard.getOrganization().getValues().toString());
        // The Tel and Fax on one line give two numbers and Mobile a third, in the order they
        // appear in the text.
        assertEquals(3, vcard.getTelephoneNumbers().size());
        // Spaces are removed from a number, but hyphens and brackets are kept: "+886 2 2345-6789"
        // becomes "+88622345-6789".
        assertEquals("[work]+88622345-6789", vcard.getTelephoneNumbers().get(0).getTypes()
                + vcard.getTelephoneNumbers().get(0).getText());
        assertEquals("[fax](02)2345-6790", vcard.getTelephoneNumbers().get(1).getTypes()
                + vcard.getTelephoneNumbers().get(1).getText());
        assertEquals("[cell]0912-345-678", vcard.getTelephoneNumbers().get(2).getTypes()
                + vcard.getTelephoneNumbers().get(2).getText());
        assertEquals("wei.chen@acme.com.tw", vcard.getEmails().get(0).getValue());
        assertEquals(1, vcard.getUrls().size());
        assertEquals("www.acme.com.tw", vcard.getUrls().get(0).getValue());

        // For a Chinese name the first character becomes the family name and the rest the given
        // name; the next line becomes the company.
        VCard chinese = Ezvcard.parse(Bcr.toVcard("陳大文\n台灣電子股份有限公司\n")).first();
        assertEquals("陳", chinese.getStructuredName().getFamily());
        assertEquals("大文", chinese.getStructuredName().getGiven());
        assertEquals("台灣電子股份有限公司", chinese.getOrganization().getValues().get(0));
    }
}
