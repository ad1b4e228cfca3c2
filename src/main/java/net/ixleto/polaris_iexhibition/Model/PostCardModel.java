/*
 * Uploads a bitmap of a card image as a JPEG multipart POST to the URL taken from Config, then
 * reads the HTTP 200 response body as vCard text. Each of the two entry points runs one AsyncTask.
 * The task shows a dialog on the UI thread, compresses and sends the image on a worker thread
 * through its own uploadFile, and then acts on the returned message string in onPostExecute.
 * startPostCard writes the parsed name, company, emails, URLs and numbers into either the front or
 * the back fields of the CardDataTable singleton, chosen by photoNum. startPostCardBack writes
 * only the name and company into two given TextViews and then posts a Message to a Handler. The
 * response body passes from the worker thread to the UI thread through the static mVCardStr, and
 * the dialog passes through the pd field.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Tools.Other.ProgressListener;
import net.ixleto.polaris_iexhibition.Tools.Other.ProgressOutHttpEntity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * One instance may start several tasks. Those tasks share uploadBitmap, pd, totalSize and vCard,
 * and every instance shares mVCardStr.
 */
public class PostCardModel {

    /**
     * Read from Config once in the constructor, so a later change to the configured URL does not
     * reach this instance.
     */
    private String Url;
    /**
     * Compressed again on the worker thread by every task started from this instance.
     */
    private Bitmap uploadBitmap;
    /**
     * Used to build the dialog and the Toasts, so it has to be a Context that can show a dialog,
     * such as an Activity.
     */
    private Context mContext;
    /**
     * Each task's onPreExecute creates and shows it, and every path out of onPostExecute dismisses
     * it. A task started later on the same instance replaces the reference.
     */
    private ProgressDialog pd;
    /**
     * Static, so every instance and task shares the last response. It is only overwritten on HTTP
     * 200, so after a failed upload it still holds the last successful response from any instance;
     * onPostExecute therefore reads it only when uploadFile reports success.
     */
    public static String mVCardStr = "";
    /**
     * Only PHOTO_FRONT selects the front fields of CardDataTable. Any other value, PHOTO_BACK
     * included, selects the back fields.
     */
    private int photoNum;
    protected static final int PHOTO_FRONT = 11;
    protected static final int PHOTO_BACK = 12;
    /**
     * Byte length of the whole built multipart entity, used as the divisor of the progress
     * percentage. Each doInBackground writes it before the upload begins.
     */
    private long totalSize;
    /**
     * The last vCard parsed by an onPostExecute of this instance. It can be null when the response
     * held no vCard.
     */
    private VCard vCard;
    private int value;



    /**
     * photoNum matters only to startPostCard; startPostCardBack never reads it.
     */
    public PostCardModel(Context mContext, Bitmap uploadBitmap, int photoNum){
        this.mContext = mContext;
        this.uploadBitmap = uploadBitmap;
        this.photoNum = photoNum;
        this.Url = Config.getInstance(mContext).getBcrUrl();
    }


    /**
     * Starts one upload-and-recognize task and returns at once. The card fields change later, on
     * the UI thread, in onPostExecute. AsyncTask requires execute to be called on the UI thread,
     * which is also where onPreExecute shows the dialog.
     */
    public void startPostCard(){

        new AsyncTask<File, Integer, String>(){


            @Override
            protected void onPreExecute() {
                // The dialog is non-cancelable, so the back key cannot close it; only
                // onPostExecute does.
                pd = new ProgressDialog(mContext);
                pd.setMessage("辨識中....");
                pd.setCancelable(false);
                pd.show();
                Log.i("yann", "辨識中");
            }

            @Override
            protected String doInBackground(File... files){

                // The server receives a single part named upload that holds the JPEG bytes under
                // the file name upload.jpg.
                MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
                entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entitys.setCharset(Charset.forName("UTF-8"));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes the image as JPEG at quality 75 entirely in memory. The full encoded
                // image is held as one byte array, so memory use grows with the image size.
                uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                byte[] data = baos.toByteArray();
                ByteArrayBody body = new ByteArrayBody(data, "upload.jpg");
                entitys.addPart("upload", body);

                // 上傳進度
                HttpEntity httpEntity = entitys.build();
                // Taken from the built entity before it is wrapped, so the percentage is measured
                // against the full multipart size, boundaries and part headers included, not only
                // the JPEG bytes.
                totalSize = httpEntity.getContentLength();
                // Each count passed to transferred becomes a percentage, and publishProgress
                // queues it for onProgressUpdate on the UI thread.
                ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // The division is done in long before the float conversion, so the percentage
                        // truncates: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
                        float progress = num * 100/totalSize;
                        Integer[] integers = {(int) progress};
                        publishProgress(integers);
                    }
                });


                // Runs the blocking POST on this worker thread. The returned text is the only
                // outcome signal onPostExecute gets; the response body itself travels in
                // mVCardStr.
                return uploadFile(Url, progressHttpEntity);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

            }

            // Runs on the UI thread with the text from uploadFile. The success literal compared
            // here must match the one returned by uploadFile character for character, otherwise
            // every result is treated as a failure.
            @Override
            protected void onPostExecute(String result) {

                // A failed upload or recognition is shown and leaves the card's fields as they are.
                if(!result.equals("照片上傳成功，辨識中....")){
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    pd.dismiss();
                    return;
                }

                // Clears all 19 fields of the chosen side before filling them. Fields the new
                // vCard lacks end up null instead of keeping an earlier scan's values. The phone,
                // fax and tel loops below depend on this, because each fills the first null slot
                // of three.
                if(photoNum == PHOTO_FRONT) {
                    CardDataTable.getInstance().setCard_pname(null);
                    CardDataTable.getInstance().setCard_cname(null);
                    CardDataTable.getInstance().setCard_cname2(null);
                    CardDataTable.getInstance().setCard_cname3(null);
                    CardDataTable.getInstance().setCard_email(null);
                    CardDataTable.getInstance().setCard_email2(null);
                    CardDataTable.getInstance().setCard_email3(null);
                    CardDataTable.getInstance().setCard_link(null);
                    CardDataTable.getInstance().setCard_link2(null);
                    CardDataTable.getInstance().setCard_link3(null);
                    CardDataTable.getInstance().setCard_phone(null);
                    CardDataTable.getInstance().setCard_phone2(null);
                    CardDataTable.getInstance().setCard_phone3(null);
                    CardDataTable.getInstance().setCard_tel(null);
                    CardDataTable.getInstance().setCard_tel2(null);
                    CardDataTable.getInstance().setCard_tel3(null);
                    CardDataTable.getInstance().setCard_fax(null);
                    CardDataTable.getInstance().setCard_fax2(null);
                    CardDataTable.getInstance().setCard_fax3(null);
                }else{
                    CardDataTable.getInstance().setCard_back_pname(null);
                    CardDataTable.getInstance().setCard_back_cname(null);
                    CardDataTable.getInstance().setCard_back_cname2(null);
                    CardDataTable.getInstance().setCard_back_cname3(null);
                    CardDataTable.getInstance().setCard_back_email(null);
                    CardDataTable.getInstance().setCard_back_email2(null);
                    CardDataTable.getInstance().setCard_back_email3(null);
                    CardDataTable.getInstance().setCard_back_link(null);
                    CardDataTable.getInstance().setCard_back_link2(null);
                    CardDataTable.getInstance().setCard_back_link3(null);
                    CardDataTable.getInstance().setCard_back_phone(null);
                    CardDataTable.getInstance().setCard_back_phone2(null);
                    CardDataTable.getInstance().setCard_back_phone3(null);
                    CardDataTable.getInstance().setCard_back_tel(null);
                    CardDataTable.getInstance().setCard_back_tel2(null);
                    CardDataTable.getInstance().setCard_back_tel3(null);
                    CardDataTable.getInstance().setCard_back_fax(null);
                    CardDataTable.getInstance().setCard_back_fax2(null);
                    CardDataTable.getInstance().setCard_back_fax3(null);
                }

                Log.i("yann", "onPost");

                // Parses the static string that uploadFile filled and uses only the first vCard in
                // it. uploadFile returns the success text only after this same parse has found
                // one.
                vCard = Ezvcard.parse(mVCardStr).first();

                if (vCard != null) {

                    if(vCard.getStructuredName()!=null){
                        String familyName = vCard.getStructuredName().getFamily();
                        String givenName = vCard.getStructuredName().getGiven();
                        // Family name comes first, then given name, with no separator: family
                        // "Chen", given "Wei" gives "ChenWei". A missing part adds nothing.
                        String name = (familyName != null ? familyName : "") + (givenName != null ? givenName : "");
                        if(photoNum == PHOTO_FRONT)
                            CardDataTable.getInstance().setCard_pname(name);
                        else
                            CardDataTable.getInstance().setCard_back_pname(name);
                        Log.i("yann", "pname=" + name);
                    }




                    if(vCard.getOrganization() != null){
                        // The organization values are a list whose text form is bracketed and
                        // comma-separated. Values "Acme Corp" and "Sales" print as "[Acme Corp,
                        // Sales]" and become "Acme Corp Sales". A comma inside a value is dropped
                        // too, so "Acme, Inc." becomes "Acme Inc.". Only cname is set; cname2 and
                        // cname3 stay null.
                        String deleteFinalStr = vCard.getOrganization().getValues().toString();
                        String cname = deleteFinalStr.replace("[","");
                        cname = cname.replace("]","");
                        cname=cname.replace(",","");
                        if(photoNum == PHOTO_FRONT)
                            CardDataTable.getInstance().setCard_cname(cname);
                        else
                            CardDataTable.getInstance().setCard_back_cname(cname);
                        Log.i("yann", "cname=" + cname);
                    }





                    // Up to three emails fill email, email2 and email3 in vCard order; a fourth
                    // and later ones are not stored. With no emails, all three stay null from the
                    // clearing above.
                    if(vCard.getEmails() != null){
                        if(vCard.getEmails().size() > 0){
                            String email1 = vCard.getEmails().get(0).getValue();
                            if(photoNum == PHOTO_FRONT)
                                CardDataTable.getInstance().setCard_email(email1);
                            else
                                CardDataTable.getInstance().setCard_back_email(email1);
                        }
                        if(vCard.getEmails().size() > 1){
                            String email2 = vCard.getEmails().get(1).getValue();
                            if(photoNum == PHOTO_FRONT)
                                CardDataTable.getInstance().setCard_email2(email2);
                            else
                                CardDataTable.getInstance().setCard_back_email2(email2);
                        }
                        if(vCard.getEmails().size() > 2){
                            String email3 = vCard.getEmails().get(2).getValue();
                            if(photoNum == PHOTO_FRONT)
                                CardDataTable.getInstance().setCard_email3(email3);
                            else
                                CardDataTable.getInstance().setCard_back_email3(email3);
                        }
                    }
                    // URLs follow the same rule as emails: the first three, in vCard order, go to
                    // link, link2 and link3.
                    if(vCard.getUrls() != null && vCard.getUrls().size() != 0){
                        String url = vCard.getUrls().get(0).getValue();
                        if(photoNum == PHOTO_FRONT)
                            CardDataTable.getInstance().setCard_link(url);
                        else
                            CardDataTable.getInstance().setCard_back_link(url);
                    }
                    if(vCard.getUrls() != null && vCard.getUrls().size()>1){
                        String url2 = vCard.getUrls().get(1).getValue();
                        if(photoNum == PHOTO_FRONT)
                            CardDataTable.getInstance().setCard_link2(url2);
                        else
                            CardDataTable.getInstance().setCard_back_link2(url2);
                    }
                    if(vCard.getUrls() != null && vCard.getUrls().size() >2){
                        String url3 = vCard.getUrls().get(2).getValue();
                        if(photoNum == PHOTO_FRONT)
                            CardDataTable.getInstance().setCard_link3(url3);
                        else
                            CardDataTable.getInstance().setCard_back_link3(url3);
                    }
                    if(vCard.getTelephoneNumbers() != null){
                        for(int i=0;i<vCard.getTelephoneNumbers().size();i++)
                        {
                            Log.i("yann","i="+i+"=="+vCard.getTelephoneNumbers().get(i).getText());
                            // Each number is classified by the text of its type list. A list
                            // containing cell goes to the phone slots, otherwise one containing
                            // fax goes to the fax slots, and anything else is a tel. Because cell
                            // is tested first, a number typed as both cell and fax counts as a
                            // phone.
                            if(vCard.getTelephoneNumbers().get(i).getTypes().toString().contains("cell")){
                                String number = vCard.getTelephoneNumbers().get(i).getText();
                                if(photoNum == PHOTO_FRONT) {
                                    // Takes the first null slot of the three. With four cell
                                    // numbers A, B, C and D, A goes to phone, B to phone2, C to
                                    // phone3, and D is dropped. If getText() returns null, the
                                    // slot stays null and the next cell number takes that same
                                    // slot.
                                    if (CardDataTable.getInstance().getCard_phone() == null)
                                        CardDataTable.getInstance().setCard_phone(number);
                                    else if (CardDataTable.getInstance().getCard_phone2() == null)
                                        CardDataTable.getInstance().setCard_phone2(number);
                                    else if (CardDataTable.getInstance().getCard_phone3() == null)
                                        CardDataTable.getInstance().setCard_phone3(number);
                                }else{
                                    if(CardDataTable.getInstance().getCard_back_phone() == null)
                                        CardDataTable.getInstance().setCard_back_phone(number);
                                    else if (CardDataTable.getInstance().getCard_back_phone2() == null)
                                        CardDataTable.getInstance().setCard_back_phone2(number);
                                    else if (CardDataTable.getInstance().getCard_back_phone3() == null)
                                        CardDataTable.getInstance().setCard_back_phone3(number);
                                }

                            }else if(vCard.getTelephoneNumbers().get(i).getTypes().toString().contains("fax")){
                                String number = vCard.getTelephoneNumbers().get(i).getText();
                                if(photoNum == PHOTO_FRONT) {
                                    // Fax numbers use the same first-null-slot rule, so a fourth
                                    // fax number is dropped.
                                    if (CardDataTable.getInstance().getCard_fax() == null)
                                        CardDataTable.getInstance().setCard_fax(number);
                                    else if (CardDataTable.getInstance().getCard_fax2() == null)
                                        CardDataTable.getInstance().setCard_fax2(number);
                                    else if (CardDataTable.getInstance().getCard_fax3() == null)
                                        CardDataTable.getInstance().setCard_fax3(number);
                                }else {
                                    if (CardDataTable.getInstance().getCard_back_fax() == null)
                                        CardDataTable.getInstance().setCard_back_fax(number);
                                    else if (CardDataTable.getInstance().getCard_back_fax2() == null)
                                        CardDataTable.getInstance().setCard_back_fax2(number);
                                    else if (CardDataTable.getInstance().getCard_back_fax3() == null)
                                        CardDataTable.getInstance().setCard_back_fax3(number);
                                }
                            }else {
                                String number = vCard.getTelephoneNumbers().get(i).getText();
                                Log.i("yann","tel="+number);
                                if(photoNum == PHOTO_FRONT) {
                                    // Numbers with neither cell nor fax in their types fill tel,
                                    // tel2 and tel3 by the same rule.
                                    if (CardDataTable.getInstance().getCard_tel() == null) {
                                        CardDataTable.getInstance().setCard_tel(number);
                                        Log.i("yann","F1="+number);
                                    }else if (CardDataTable.getInstance().getCard_tel2() == null) {
                                        CardDataTable.getInstance().setCard_tel2(number);
                                        Log.i("yann","F2="+number);
                                    }else if (CardDataTable.getInstance().getCard_tel3() == null){
                                        CardDataTable.getInstance().setCard_tel3(number);
                                        Log.i("yann","F3="+number);
                                    }
                                }else {
                                    if (CardDataTable.getInstance().getCard_back_tel() == null) {
                                        CardDataTable.getInstance().setCard_back_tel(number);
                                        Log.i("yann","B1="+number);
                                    }else if (CardDataTable.getInstance().getCard_back_tel2() == null) {
                                        CardDataTable.getInstance().setCard_back_tel2(number);
                                        Log.i("yann","B2="+number);
                                    }else if (CardDataTable.getInstance().getCard_back_tel3() == null){
                                        CardDataTable.getInstance().setCard_back_tel3(number);
                                        Log.i("yann","B3="+number);
                                    }

                                }
                            }
                        }
                    }
                    Log.i("yann","Model tel="+CardDataTable.getInstance().getCard_tel());
                    Log.i("yann","Model tel2="+CardDataTable.getInstance().getCard_tel2());
                    Log.i("yann","Model tel3="+CardDataTable.getInstance().getCard_tel3());
                    Log.i("yann","Model back tel="+CardDataTable.getInstance().getCard_back_tel());
                    Log.i("yann","Model back tel2="+CardDataTable.getInstance().getCard_back_tel2());
                    Log.i("yann","Model back tel3="+CardDataTable.getInstance().getCard_back_tel3());
                }
                // Reached whether or not a vCard was parsed, so the dialog closes on every success
                // path.
                pd.dismiss();
            }

            // Returns one of three texts. The success text comes back only when the status is 200
            // and the body parses to at least one vCard. The recognition-failure text comes back
            // when a 200 body holds no vCard. The upload-failure text comes back for any other
            // status or any exception. A new client is made on every call, so uploads never share
            // a connection.
            public String uploadFile(String url, ProgressOutHttpEntity progressHttpEntity){

                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                // 5000 ms bounds establishing the connection; 15000 ms bounds each wait for the
                // response, so a stalled server ends as an upload failure.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(progressHttpEntity);
                HttpResponse response;
                try {
                    // Blocks until the server answers or a timeout fires; the multipart entity is
                    // written during this call.
                    response = httpClient.execute(httpPost);
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        // The body is stored in the shared static before it is checked, so a 200
                        // response whose body holds no vCard still replaces the previous string.
                        mVCardStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                        Log.i("yann", "mVCardStr=" + mVCardStr);
                        // Empty or non-vCard text yields no first vCard, which is reported as a
                        // recognition failure rather than a network failure.
                        if(Ezvcard.parse(mVCardStr).first() == null){
                            return "辨識失敗，請重新辨識...";
                        }
                        else{
                            return"照片上傳成功，辨識中....";
                        }

                    }
                    else{
                        return"照片上傳失敗，請確認在網路穩定的環境中";
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    return "照片上傳失敗，請確認在網路穩定的環境中";
                } catch (ConnectTimeoutException e) {
                    // A connect timeout is only printed and falls through to the final
                    // upload-failure return, as does any other exception except
                    // ClientProtocolException.
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                } finally{
                    // finally also runs after the returns inside try, so the connection manager is
                    // shut down on every path, success included.
                    if(httpClient != null && httpClient.getConnectionManager() != null){
                        httpClient.getConnectionManager().shutdown();
                    }
                }
                return "照片上傳失敗，請確認在網路穩定的環境中";
            }
        }.execute();
    }

    /**
     * Sends the same image to the same URL, but writes only the person name and company name into
     * the two given views, then posts a Message to handler whose what is the value parameter. It
     * writes nothing to CardDataTable. Like startPostCard, it must be called on the UI thread.
     */
    public void startPostCardBack(final TextView textViewName, final TextView textViewCName, final Handler handler, final int value){

        new AsyncTask<File, Integer, String>(){


            @Override
            protected void onPreExecute() {
                pd = new ProgressDialog(mContext);
                pd.setMessage("辨識中....");
                pd.setCancelable(false);
                pd.show();
            }

            @Override
            protected String doInBackground(File... files){

                // Builds the same body as startPostCard: one part named upload holding the JPEG at
                // quality 75. The progress percentage truncates the same way.
                MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
                entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                entitys.setCharset(Charset.forName("UTF-8"));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                uploadBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                byte[] data = baos.toByteArray();
                ByteArrayBody body = new ByteArrayBody(data, "upload.jpg");

                entitys.addPart("upload", body);

                // 上傳進度
                HttpEntity httpEntity = entitys.build();
                totalSize = httpEntity.getContentLength();
                ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        float progress = num * 100/totalSize;
                        Integer[] integers = {(int) progress};
                        publishProgress(integers);
                    }
                });

                return uploadFile(Url, progressHttpEntity);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

            }

            // This task's uploadFile returns the success text for any 200 response without parsing
            // the body. If the body holds no vCard, vCard is null here: the views stay unchanged,
            // no Message is sent, and only the dialog is closed.
            @Override
            protected void onPostExecute(String result) {
                // A failed upload is shown; the views keep their text and handler hears nothing.
                if(!result.equals("照片上傳成功，辨識中....")){
                    Toast.makeText(mContext, result, Toast.LENGTH_LONG).show();
                    pd.dismiss();
                    return;
                }
                Log.i("yann", "test Mother=" + Ezvcard.parse(mVCardStr).all());
                // Only the first vCard in the response is used.
                vCard = Ezvcard.parse(mVCardStr).first();

                if (vCard != null) {

                    if(vCard.getStructuredName()!=null) {
                        // The family name replaces the view text, then the given name, if any, is
                        // appended. When there is no structured name the view keeps its old text.
                        textViewName.setText(vCard.getStructuredName().getFamily());
                    }
                    // Reads back the text just set on the view and appends the given name to it.
                    // Family "Chen" and given "Wei" give "ChenWei", with no separator.
                    if(vCard.getStructuredName()!=null) {
                        String familyName = textViewName.getText().toString();
                        if(vCard.getStructuredName().getGiven() != null)
                            textViewName.setText(familyName + vCard.getStructuredName().getGiven());
                    }


                    if(vCard.getOrganization() != null) {

                        // Applies the same flattening as in startPostCard: the list text loses its
                        // brackets and all commas.
                        String deleteFinalStr = vCard.getOrganization().getValues().toString();
                        String cname = deleteFinalStr.replace("[","");
                        cname = cname.replace("]","");
                        cname=cname.replace(",","");
                        textViewCName.setText(cname);

                    }
                    // Sent whenever a vCard was parsed, even one with neither a name nor an
                    // organization. The Handler processes it on its own thread, with the value
                    // parameter as what.
                    Message message = new Message();
                    message.what = value;
                    handler.sendMessage(message);
                }
                pd.dismiss();
            }

            // Succeeds on any 200 status without checking the body, and stores that body in the
            // shared static mVCardStr. Every exception, ClientProtocolException included, falls
            // through to the final upload-failure return.
            public String uploadFile(String url, ProgressOutHttpEntity progressHttpEntity){

                HttpClient httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(progressHttpEntity);
                HttpResponse response;
                try {
                    response = httpClient.execute(httpPost);
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        mVCardStr = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                        return"照片上傳成功，辨識中....";
                    }
                    else{
                        return"照片上傳失敗，請確認在網路穩定的環境中";
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                } finally{
                    // Runs on every path, so the client made by each call is shut down.
                    if(httpClient != null && httpClient.getConnectionManager() != null){
                        httpClient.getConnectionManager().shutdown();
                    }
                }
                return "照片上傳失敗，請確認在網路穩定的環境中";
            }
        }.execute();
    }
}
