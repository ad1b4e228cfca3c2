/*
 * Shows alert dialogs for three cases: a plain message with one dismissing button, a message whose
 * one button finishes the calling UpdateActivity, and a timeout choice. In the timeout case one
 * button clears the first-login flag and opens MainActivity, and the other finishes the
 * UpdateActivity. The last two methods cast the context, so they must be called from an
 * UpdateActivity.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Activity.UpdateActivity;
import net.ixleto.polaris_iexhibition.Common.Config;

public class WarningModel {

    /**
     * A null listener means the button just closes the dialog.
     */
    public void showWarning(Context context, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(msg)
                .setPositiveButton("確認", null)
                .show();
    }

    public void showWarningCloseContext(final Context context, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(msg)
                .setPositiveButton("返回登入頁", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ((UpdateActivity) context).finish();
                    }
                })
                .show();
    }

    public void showTimeoutContext(final Context context, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage(msg)
                .setPositiveButton("直接進入主頁", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first-login flag is cleared before MainActivity starts.
                        Config.getInstance(context).setFirstLogin(false);
                        Intent go_main = new Intent();
                        go_main.setClass(context, MainActivity.class);
                        // With SINGLE_TOP, a MainActivity already on top is reused rather than
                        // stacked again. The UpdateActivity itself is not finished on this path.
                        go_main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(go_main);
                    }
                })
                .setNegativeButton("返回登入頁", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((UpdateActivity) context).finish();
                    }
                })
                .show();
    }
}
