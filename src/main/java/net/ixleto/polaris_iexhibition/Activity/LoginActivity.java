/*
 * Runs the login screen, with an online path and an offline path. When the network is available,
 * the button handler validates the typed account and password and fetches the login response on a
 * worker thread. Otherwise it compares them with the credentials saved in Config. Every UI step is
 * posted as a numbered message to loginActivityHandler, which handles them one at a time on the
 * main thread in the order they were sent. A successful online login stores the credentials and
 * user fields in Config and opens UpdateActivity. A successful offline login opens MainActivity.
 * The fields loginJSONStr and message carry data between these steps.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import net.ixleto.polaris_iexhibition.Common.APIs;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;
import net.ixleto.polaris_iexhibition.Model.WarningModel;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.BackgroundScrim.ScrimUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Login activity.
 */
public class LoginActivity extends BaseActivity {

    //Object
    private Context mContext;
    /**
     * Used only to delay the button's shadow animation, separately from loginActivityHandler,
     * which carries the login steps.
     */
    private Handler mHandler;
    private ProgressModel mProgressModel;
    private InternetStatusModel mInternetStatusModel;
    private WarningModel mWarningModel;
    private APIs mAPIs;
    private Config mConfig;
    private iExhibitionHelper miExhibitionHelper;
    /**
     * Opened only when Config reports a first login.
     */
    private SQLiteDatabase mDb;
    //View
    private TextView mTextViewAccountPic;
    private TextView mTextViewPasswordPic;
    private TextView mTextViewLoginButton;
    private EditText mEditTextAccount;
    private EditText mEditTextPassword;
    //Font
    private Typeface mFont;
    //Global Vars
    private String loginJSONStr;
    /**
     * Reused for both navigation targets; each case builds a new Intent before starting an
     * activity.
     */
    private Intent intent;
    /**
     * Shared by every sender on the main thread. Each send assigns a new Message because a Message
     * already queued on a Handler cannot be sent again.
     */
    private Message message;

    //Message case
    private static final int FINISH_DOWN_JSON = 1;
    /**
     * Message codes dispatched by loginActivityHandler; they only need to be distinct.
     */
    private static final int LOGIN_ERROR = 2;
    private static final int CONNECT_FAILS = 3;
    private static final int SHOW_PROGRESS = 4;
    private static final int DISMISS_PROGRESS = 5;
    private static final int ACCOUNT_NULL = 6;
    private static final int PASSWORD_NULL = 7;
    private static final int NEVER_LOGIN = 8;
    private static final int START_LOGIN = 9;
    private static final int INSERT_ACCONT_PASSWORD = 10;
    private static final int OFFLINE_LOGIN = 11;
    private static final int OFFLINE_LOGIN_ERROR = 12;
    private static final int GO_TO_UPDATE_ACTIVITY = 13;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView and setWindows look up views in this layout, so the layout must be set before
        // any of them runs.
        setContentView(R.layout.login_activity);
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setWindows()
     */
    @Override
    protected void setWindows() {
        // setNavigationBarColor and the translucent status flag need API 21, so older devices keep
        // the default window and background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lay the content out behind the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorMainThr));
            //Background scrim
            FrameLayout backGround = (FrameLayout) findViewById(R.id.login_activity_frameLayout_view_base);
            // The frame's background becomes a gradient scrim in colorMainThr instead of a flat
            // colour.
            backGround.setBackground(ScrimUtil.makeCubicGradientScrimDrawable(
                    getResources().getColor(R.color.colorMainThr), 1, 80));
        }
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#findView()
     */
    @Override
    protected void findView() {
        //textView
        mTextViewAccountPic = (TextView) findViewById(R.id.login_activity_textView_account_pic);
        mTextViewPasswordPic = (TextView) findViewById(R.id.login_activity_textView_password_pic);
        mTextViewLoginButton = (TextView) findViewById(R.id.login_activity_textView_login_button);
        //editText
        mEditTextAccount = (EditText) findViewById(R.id.login_activity_editText_account);
        mEditTextPassword = (EditText) findViewById(R.id.login_activity_editText_password);
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setFontAwesome()
     */
    @Override
    protected void setFontAwesome() {
        //Font awesome buttons
        mFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        // mFont is created just above because both icon labels draw their glyphs from the bundled
        // font asset.
        mTextViewAccountPic.setTypeface(mFont);
        mTextViewPasswordPic.setTypeface(mFont);
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#initVars()
     */
    @Override
    protected void initVars() {
        // The activity itself is the Context passed to every model, singleton and warning below.
        mContext = this;
        mProgressModel = new ProgressModel();
        mInternetStatusModel = new InternetStatusModel(mContext);
        mWarningModel = new WarningModel();
        mAPIs = APIs.getAPIsInstance(mContext);
        mConfig = Config.getInstance(mContext);
        mHandler = new Handler();

        // Overrides the resource locale with the language saved in Config so that later resource
        // lookups use it.
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = mConfig.getLanguage();
        getResources().updateConfiguration(configuration, null);

        //Database
        if (mConfig.getFirstLogin()) {
            // A first login opens the writable database through the helper singleton.
            miExhibitionHelper = iExhibitionHelper.getInstance(mContext);
            mDb = miExhibitionHelper.getWritableDatabase();
        } else {
            // Otherwise the saved account and password are posted for prefill. The handler fills
            // the fields on a later pass of the main loop, after this setup call returns.
            message = new Message();
            message.what = INSERT_ACCONT_PASSWORD;
            loginActivityHandler.sendMessage(message);
        }
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setListener()
     */
    @Override
    protected void setListener() {
        // Chooses between online validation and offline comparison by checking connectivity at the
        // moment of the click.
        mTextViewLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the button's elevation to 8, then lowers it back to 2 after 300 ms to
                // mimic a press.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //Press shadow animation
                    mTextViewLoginButton.animate().translationZ(8);
                    mHandler.postDelayed(new Runnable() {
                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public void run() {
                            mTextViewLoginButton.animate().translationZ(2);
                        }
                    }, 300);
                }
                //Login start
                if (mInternetStatusModel.InternetCheck()) {
                    //Show Progress
                    message = new Message();
                    // The progress dialog is queued first. The messages sent next run after it, so
                    // a blank-field warning dismisses a dialog that is already showing.
                    message.what = SHOW_PROGRESS;
                    loginActivityHandler.sendMessage(message);
                    //Warning
                    if (mEditTextAccount.getText().length() == 0) {
                        // Dismiss is queued before the warning, so the warning appears with no
                        // progress dialog behind it.
                        message = new Message();
                        message.what = DISMISS_PROGRESS;
                        loginActivityHandler.sendMessage(message);

                        message = new Message();
                        message.what = ACCOUNT_NULL;
                        loginActivityHandler.sendMessage(message);
                    } else if (mEditTextPassword.getText().length() == 0) {
                        message = new Message();
                        message.what = DISMISS_PROGRESS;
                        loginActivityHandler.sendMessage(message);

                        message = new Message();
                        message.what = PASSWORD_NULL;
                        loginActivityHandler.sendMessage(message);
                    } else {
                        // Both fields are non-empty, so the network request starts from the
                        // handler.
                        message = new Message();
                        message.what = START_LOGIN;
                        loginActivityHandler.sendMessage(message);
                    }
                } else {
                    // Offline login needs credentials saved by an earlier successful online login.
                    // With none saved, the NEVER_LOGIN warning is shown.
                    if (mConfig.getAccount().length() > 0 && mConfig.getPassword().length() > 0) {
                        // Both values are compared in lower case. For example, a saved
                        // "Admin"/"pw1" matches a typed "admin"/"PW1" and posts OFFLINE_LOGIN.
                        if (mEditTextAccount.getText().toString().toLowerCase().equals(mConfig.getAccount().toLowerCase()) &&
                                mEditTextPassword.getText().toString().toLowerCase().equals(mConfig.getPassword().toLowerCase())) {
                            //Offline Login Success
                            message = new Message();
                            message.what = OFFLINE_LOGIN;
                            loginActivityHandler.sendMessage(message);
                        } else {
                            //Fail Login
                            message = new Message();
                            message.what = OFFLINE_LOGIN_ERROR;
                            loginActivityHandler.sendMessage(message);
                        }
                    } else {
                        //Never login
                        message = new Message();
                        message.what = NEVER_LOGIN;
                        loginActivityHandler.sendMessage(message);
                    }
                }

            }
        });
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setLoadingAnim()
     */
    @Override
    protected void setLoadingAnim() {
    }

    /**
     * The Handler.
     */
    public Handler loginActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so the worker thread reaches the views and dialogs only
            // through these cases.
            switch (msg.what) {
                case FINISH_DOWN_JSON:
                    //Parse JSON and check login
                    parseLoginJSON();
                    break;
                case LOGIN_ERROR:
                    // The progress dialog is not dismissed here; parseLoginJSON queues
                    // DISMISS_PROGRESS right after this message.
                    mWarningModel.showWarning(mContext, "帳號或密碼錯誤，請重新輸入一次!");
                    break;
                case CONNECT_FAILS:
                    // This is the only dismiss on the worker thread's failure paths, so this case
                    // closes the dialog itself.
                    mWarningModel.showWarning(mContext, "無網路連接造成下載失敗，請確定在良好的網路環境中。");
                    mProgressModel.dismissProgress();
                    break;
                case SHOW_PROGRESS:
                    mProgressModel.showProgress(mContext, "Loading....");
                    break;
                case DISMISS_PROGRESS:
                    mProgressModel.dismissProgress();
                    break;
                case ACCOUNT_NULL:
                    mWarningModel.showWarning(mContext, "帳號空白，請再輸入一次!");
                    break;
                case PASSWORD_NULL:
                    mWarningModel.showWarning(mContext, "密碼空白，請在輸入一次!");
                    break;
                case NEVER_LOGIN:
                    mWarningModel.showWarning(mContext, "尚未登入過，無法使用離線登入功能!");
                    break;
                case START_LOGIN:
                    startLogin();
                    break;
                case INSERT_ACCONT_PASSWORD:
                    // Prefills the fields from the credentials Config saved at the last successful
                    // login.
                    mEditTextAccount.setText(mConfig.getAccount());
                    mEditTextPassword.setText(mConfig.getPassword());
                    break;
                case OFFLINE_LOGIN:
                    intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    // SINGLE_TOP reuses an existing MainActivity if it is already on top instead
                    // of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
                case OFFLINE_LOGIN_ERROR:
                    mWarningModel.showWarning(mContext, "帳號/密碼錯誤，無法使用離線登入功能!");
                    break;
                case GO_TO_UPDATE_ACTIVITY:
                    intent = new Intent();
                    intent.setClass(mContext, UpdateActivity.class);
                    // NO_HISTORY keeps UpdateActivity off the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * Start login.
     */
    private void startLogin() {
        // The login URI is built from the raw field text, and the request itself runs off the main
        // thread.
        Uri uri = mAPIs.getLogin(mEditTextAccount.getText().toString(), mEditTextPassword.getText().toString());
        getLoginJSON(uri);
    }

    /**
     * Gets login json.
     *
     * @param uri the uri
     */
    private void getLoginJSON(final Uri uri) {
        // A new builder per request keeps an earlier response's text out of this one.
        final StringBuilder stringBuilder = new StringBuilder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                // This thread's own message, so it never sends one the main thread is filling.
                Message message;
                try {
                    URL url = new URL(uri.toString());
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // A bodiless GET whose connect and read each time out after 15 × 1000 = 15000
                    // ms. A timeout lands in the SocketTimeoutException branch.
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-length", "0");
                    urlConnection.setUseCaches(false);
                    urlConnection.setAllowUserInteraction(false);
                    urlConnection.setConnectTimeout(15 * 1000);
                    urlConnection.setReadTimeout(15 * 1000);
                    urlConnection.connect();
                    int status = urlConnection.getResponseCode();

                    switch (status) {
                        // Both 200 and 201 are read as a successful response; any other status is
                        // a connection failure.
                        case HttpURLConnection.HTTP_OK:
                        case HttpURLConnection.HTTP_CREATED:
                            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                            String line;
                            while ((line = br.readLine()) != null) {
                                // Restores the newline that readLine strips. The JSON parser
                                // treats it as whitespace.
                                stringBuilder.append(line + "\n");
                            }
                            // Written here on the worker thread and read by parseLoginJSON on the
                            // main thread. Sending FINISH_DOWN_JSON after the write orders the
                            // read after it.
                            loginJSONStr = stringBuilder.toString();
                            br.close();
                            //Finish down json
                            message = new Message();
                            message.what = FINISH_DOWN_JSON;
                            loginActivityHandler.sendMessage(message);

                            break;
                        default:
                            // For example, a 404 or 500 response shows the connection warning and
                            // closes the progress dialog.
                            message = new Message();
                            message.what = CONNECT_FAILS;
                            loginActivityHandler.sendMessage(message);
                            break;
                    }
                } catch (MalformedURLException ex) {
                    // Every failure, whether a bad URI, a timeout or another I/O error, ends in
                    // the same CONNECT_FAILS message.
                    message = new Message();
                    message.what = CONNECT_FAILS;
                    loginActivityHandler.sendMessage(message);
                    return;
                } catch (SocketTimeoutException e) {
                    message = new Message();
                    message.what = CONNECT_FAILS;
                    loginActivityHandler.sendMessage(message);
                    return;
                } catch (IOException e) {
                    message = new Message();
                    message.what = CONNECT_FAILS;
                    loginActivityHandler.sendMessage(message);
                    return;
                } finally {
                    if (urlConnection != null) {
                        // Releases the connection on every path, including after an early return
                        // from a catch block.
                        urlConnection.disconnect();
                    }
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
    }

    /**
     * Parse login json.
     */
    private void parseLoginJSON() {
        // An empty or missing body skips parsing, but the progress dialog is still dismissed
        // below.
        if (loginJSONStr != null && loginJSONStr.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(loginJSONStr);
                String stringStatus = jsonObject.getString("usr_status");
                // Any status containing "error" is a failed login. A status such as "login_error"
                // posts LOGIN_ERROR, and any other value counts as success.
                if (stringStatus.contains("error")) {
                    //Login Failed
                    message = new Message();
                    message.what = LOGIN_ERROR;
                    loginActivityHandler.sendMessage(message);
                } else {
                    //Login Success
                    loginSuccess(jsonObject);
                }
            } catch (JSONException e) {
                // A malformed body, or one without "usr_status", is reported as a connection
                // failure rather than a login error.
                e.printStackTrace();
                message = new Message();
                message.what = CONNECT_FAILS;
                loginActivityHandler.sendMessage(message);
            }
        }
        // Sent on every path out of this method, so the dialog closes whatever the outcome.
        message = new Message();
        message.what = DISMISS_PROGRESS;
        loginActivityHandler.sendMessage(message);
    }

    /**
     * Login success.
     *
     * @param jsonObject the json object
     */
    private void loginSuccess(JSONObject jsonObject) {

        //Save account and password by Config without insert database.
        mConfig.setAccount(mEditTextAccount.getText().toString());
        mConfig.setPassword(mEditTextPassword.getText().toString());

        // The typed credentials are saved above, before these fields are read, so they are kept
        // for offline login even if reading a field fails.
        try {
            // The fields are read in order, and a missing key stops the rest. For example, with no
            // "usr_name", only the id and admin values are stored.
            mConfig.setUserId(jsonObject.getString("usr_id"));
            mConfig.setUserAdmin(jsonObject.getString("usr_admin"));
            mConfig.setUserName(jsonObject.getString("usr_name"));
            mConfig.setUserEmail(jsonObject.getString("usr_email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Dismiss Progress
        message = new Message();
        // Dismiss is queued before navigation, so the dialog closes before UpdateActivity starts.
        message.what = DISMISS_PROGRESS;
        loginActivityHandler.sendMessage(message);

        //Intent to Update Activity
        message = new Message();
        message.what = GO_TO_UPDATE_ACTIVITY;
        loginActivityHandler.sendMessage(message);
    }

}
