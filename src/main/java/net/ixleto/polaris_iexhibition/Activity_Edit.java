package net.ixleto.polaris_iexhibition;

import android.os.Bundle;

import net.ixleto.polaris_iexhibition.Activity.BaseActivity;

/**
 * Edits a stored card on three pages: Fragment_Edit1 (both sides), Fragment_Edit2 (details) and
 * Fragment_Edit3 (photos and voice memos).
 */
public class Activity_Edit extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit);
        super.onCreate(savedInstanceState);
    }

    public void myCamera() {
    }

    public void myAlbum() {
    }

    public void setLocationAddress() {
    }

    @Override
    protected void setWindows() {
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void setFontAwesome() {
    }

    @Override
    protected void initVars() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setLoadingAnim() {
    }
}
