/*
 * Builds the request URIs for the server's JSON endpoints. Each method reads the current server
 * address from Config and appends either the index_json.php page with an action query, or the
 * card_save.php page. One APIs object is created and then handed out by getAPIsInstance, and its
 * Context is the one every Config lookup uses.
 */
package net.ixleto.polaris_iexhibition.Common;

import android.content.Context;
import android.net.Uri;

public class APIs {

    // The server address is a setting (Config); these are the pages under it.
    private static final String BASE_URL = "index_json.php?";
    private static final String POST_URL = "card_save.php";

    /**
     * Static, so the assignment in the constructor makes the Context of the first getAPIsInstance
     * call the one used from then on; later calls ignore their argument.
     */
    private static Context mContext = null;

    private static APIs mAPIsInstance = null;

    APIs(Context context) {
        this.mContext = context;
    }

    public static APIs getAPIsInstance(Context context) {
        if (null == mAPIsInstance) {
            mAPIsInstance = new APIs(context);
        }

        return mAPIsInstance;
    }

    /**
     * The server value is joined directly to the page name, so it must end with a slash. Only
     * account and password go through Uri.encode; the id arguments in the list methods below are
     * appended as given, so they must already be URL-safe.
     */
    public Uri getLogin(String account, String password) {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=login" + "&usr_acc=" + Uri.encode(account) + "&usr_pwd=" + Uri.encode(password));
    }

    public Uri getFkind() {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=fkind");
    }

    public Uri getGroups() {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=groups");
    }

    public Uri getSic() {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=sic");
    }

    public Uri getPkind() {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=pkind");
    }

    /**
     * Only the page name is appended, with no query string.
     */
    public Uri getPost() {
        return Uri.parse(Config.getInstance(mContext).getServer() + POST_URL);
    }

    /**
     * Example: with userId "12" this gives the server value followed by
     * index_json.php?action=usr_list&usr_id=12.
     */
    public Uri getUserlist(String userId) {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=usr_list" + "&usr_id=" + userId);
    }

    public Uri getGroupslist(String userId) {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=groups_list" + "&usr_id=" + userId);
    }

    public Uri getCardlistbyGroups(String groupsId, String userId) {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=card_list" + "&groups_id=" + groupsId + "&usr_id=" + userId);
    }

    public Uri getCardlistbyUser(String userId) {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=card_list" + "&usr_id=" + userId);
    }

    public Uri getCountry() {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=country_code");
    }

    public Uri getProvince() {
        return Uri.parse(Config.getInstance(mContext).getServer() + BASE_URL + "action=country_province");
    }
}
