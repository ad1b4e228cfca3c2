/*
 * Stores the app's login, user, language, group, server and BCR settings in a private
 * SharedPreferences file named by ConfigName, through one lazily created Config instance. Each
 * setting has a getter that falls back to a built-in default. Its setter deletes the key when
 * given null, so the next read returns that default again. Writes use commit, which blocks until
 * they are on disk. The first Context passed to getInstance is also kept statically for
 * getSDCardDirectory, and a ViewPager can be parked here for other code to fetch.
 */
package net.ixleto.polaris_iexhibition.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.Locale;

public class Config {

    //------------------------------------------- Config 基本設定 --------------------------------------------

    private static Context mContext;
    /**
     * Name of the preferences file; changing it makes the settings saved so far unreachable.
     */
    public static final String ConfigName = "Polaris";

    /**
     * Each key string names its stored value, so changing one loses that setting's saved value.
     */
    private static final String CONFIG_FIRST_LOGIN = "firstlogin";
    private static final boolean CONFIG_FIRST_LOGIN_DEFULT = true;

    private static final String CONFIG_ACCOUNT = "account";
    private static final String CONFIG_ACCOUNT_DEFULT = "";

    private static final String CONFIG_PASSWORD = "password";
    private static final String CONFIG_PASSWORD_DEFULT = "";

    private static final String CONFIG_USERID = "usrid";
    private static final String CONFIG_USERID_DEFULT = "";

    private static final String CONFIG_USERNAME = "usrname";
    private static final String CONFIG_USERNAME_DEFULT = "";

    private static final String CONFIG_USEREMAIL = "usremail";
    private static final String CONFIG_USEREMAIL_DEFULT = "";

    /**
     * The admin flag is stored as a string, and reads as "0" when nothing is saved.
     */
    private static final String CONFIG_ADMIN = "usradmin";
    private static final String CONFIG_ADMIN_DEFULT = "0";

    /**
     * Has no default constant, because getLanguage handles a missing value itself.
     */
    private static final String CONFIG_LANGUAGE = "language";

    private static final String CONFIG_GROUP_SELECT = "groupselect";
    private static final String CONFIG_GROUP_SELECT_DEFULT = "";

    private static final String CONFIG_SERVER = "server";
    /**
     * Used when no server has been saved. APIs appends page names straight after it, which is why
     * it ends with a slash.
     */
    private static final String CONFIG_SERVER_DEFULT = "http://cards.example/app/";

    private static final String CONFIG_BCR_URL = "bcrurl";
    private static final String CONFIG_BCR_URL_DEFULT = "https://bcr1.intsig.net/BCRService/BCR_VCF2?user=user@mail.example&pass=YOUR_PASSWORD&lang=3583";

    //------------------------------------------- 單一資料 --------------------------------------------

    static Config mConfig = null;
    final SharedPreferences mSharedPreferences;

    /**
     * Static, so a ViewPager set through any Config reference stays held until it is replaced.
     */
    private static ViewPager myViewPager;

    /**
     * Runs once, from getInstance. It sets the static mContext that getSDCardDirectory relies on.
     */
    private Config(Context context) {
        this.mContext = context;
        mSharedPreferences = context.getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
    }

    /**
     * synchronized stops two threads from each creating an instance on the first call. Later calls
     * return the same object and ignore their Context argument.
     */
    public synchronized static Config getInstance(Context context) {
        if (mConfig == null) {
            mConfig = new Config(context);
        }
        return mConfig;
    }

    public boolean getFirstLogin() {
        return mSharedPreferences.getBoolean(CONFIG_FIRST_LOGIN, CONFIG_FIRST_LOGIN_DEFULT);
    }

    /**
     * Takes Boolean rather than boolean so that null can clear the flag, after which getFirstLogin
     * returns true again.
     */
    public void setFirstLogin(Boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_FIRST_LOGIN);
        } else {
            editor.putBoolean(CONFIG_FIRST_LOGIN, value);
        }
        editor.commit();
    }

    public String getAccount() {
        return mSharedPreferences.getString(CONFIG_ACCOUNT, CONFIG_ACCOUNT_DEFULT);
    }

    public void setAccount(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_ACCOUNT);
        } else {
            editor.putString(CONFIG_ACCOUNT, value);
        }
        editor.commit();
    }

    public String getPassword() {
        return mSharedPreferences.getString(CONFIG_PASSWORD, CONFIG_PASSWORD_DEFULT);
    }

    public void setPassword(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_PASSWORD);
        } else {
            editor.putString(CONFIG_PASSWORD, value);
        }
        editor.commit();
    }

    public String getUserId() {
        return mSharedPreferences.getString(CONFIG_USERID, CONFIG_USERID_DEFULT);
    }

    public void setUserId(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_USERID);
        } else {
            editor.putString(CONFIG_USERID, value);
        }
        editor.commit();
    }

    public String getUserName() {
        return mSharedPreferences.getString(CONFIG_USERNAME, CONFIG_USERNAME_DEFULT);
    }

    public void setUserName(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_USERNAME);
        } else {
            editor.putString(CONFIG_USERNAME, value);
        }
        editor.commit();
    }

    public String getUserEmail() {
        return mSharedPreferences.getString(CONFIG_USEREMAIL, CONFIG_USEREMAIL_DEFULT);
    }

    public void setUserEmail(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_USEREMAIL);
        } else {
            editor.putString(CONFIG_USEREMAIL, value);
        }
        editor.commit();
    }

    public String getUserAdmin() {
        return mSharedPreferences.getString(CONFIG_ADMIN, CONFIG_ADMIN_DEFULT);
    }

    public void setUserAdmin(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_ADMIN);
        } else {
            editor.putString(CONFIG_ADMIN, value);
        }
        editor.commit();
    }

    public Locale getLanguage(){
        String lang = mSharedPreferences.getString(CONFIG_LANGUAGE, null);
        if (lang == null){
            return Locale.TAIWAN;
        } else {
            // Locale.toString gives "en", "zh_TW" or "zh_CN" for the three supported locales, and
            // any other stored text maps to TAIWAN. Example: setLanguage(Locale.US) stores
            // "en_US", which matches none of them, so this returns TAIWAN rather than ENGLISH.
            return lang.equals(Locale.ENGLISH.toString()) ? Locale.ENGLISH : lang.equals(Locale.TAIWAN.toString()) ? Locale.TAIWAN : lang.equals(Locale.CHINA.toString()) ? Locale.CHINA : Locale.TAIWAN;
        }
    }

    public void setLanguage(Locale locale) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // locale must not be null, and this key has no removal path, unlike the other settings.
        editor.putString(CONFIG_LANGUAGE, locale.toString());
        editor.commit();
    }

    /**
     * Returns null when external storage reports MEDIA_REMOVED. If storage is mounted, it uses the
     * app's external files directory; in any other state, or when that directory is null, it uses
     * the internal files directory, and it creates the directory if missing. Being static, it
     * reads mContext, so getInstance must have been called first.
     */
    public static File getSDCardDirectory() {
        File path = null;
        File sdDir;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                sdDir = mContext.getExternalFilesDir(null);
            } else {
                sdDir = mContext.getFilesDir();
            }
            if (sdDir == null) {
                sdDir = mContext.getFilesDir();
            }
            path = new File(sdDir.getAbsolutePath());
            if (!path.exists()) {
                path.mkdirs();
            }
        }
        return path;
    }

    public String getGroupSelect() {
        return mSharedPreferences.getString(CONFIG_GROUP_SELECT, CONFIG_GROUP_SELECT_DEFULT);
    }

    public void setGroupSelect(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_GROUP_SELECT);
        } else {
            editor.putString(CONFIG_GROUP_SELECT, value);
        }
        editor.commit();
    }

    /**
     * APIs reads this on every call, so a newly saved server takes effect on the next request.
     */
    public String getServer() {
        return mSharedPreferences.getString(CONFIG_SERVER, CONFIG_SERVER_DEFULT);
    }

    public void setServer(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_SERVER);
        } else {
            editor.putString(CONFIG_SERVER, value);
        }
        editor.commit();
    }

    /**
     * Returns the saved BCR URL, or the built-in default when none is saved.
     */
    public String getBcrUrl() {
        return mSharedPreferences.getString(CONFIG_BCR_URL, CONFIG_BCR_URL_DEFULT);
    }

    public void setBcrUrl(String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        if (value == null) {
            editor.remove(CONFIG_BCR_URL);
        } else {
            editor.putString(CONFIG_BCR_URL, value);
        }
        editor.commit();
    }

    public void setViewPager(ViewPager vp){
        myViewPager = vp;
    }

    public ViewPager getViewPager(){
        return myViewPager;
    }
}
