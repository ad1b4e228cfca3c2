/*
 * Keeps at most one non-cancelable progress dialog per instance. showProgress creates one only
 * when none is held, so a repeat call keeps the first message. dismissProgress closes the dialog
 * and forgets it.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressModel {

    private ProgressDialog mPorgressDialog = null;

    public void showProgress(Context context, String tips){

        if(mPorgressDialog == null){
            mPorgressDialog = new ProgressDialog(context);
            mPorgressDialog.setMessage(tips);
            mPorgressDialog.setCancelable(false);
            mPorgressDialog.show();
        }

    }

    public void dismissProgress(){
        if(mPorgressDialog != null){
            mPorgressDialog.dismiss();
            mPorgressDialog = null;
        }
    }
}
