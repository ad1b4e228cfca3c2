package net.ixleto.polaris_iexhibition.Activity;

import android.os.Bundle;
import android.os.Handler;

import net.ixleto.polaris_iexhibition.R;

import java.util.List;

/**
 * Adds a card: front and back pictures with their contacts, details, photos and voice memos, on
 * three tabs.
 */
public class AddDataActivity extends BaseActivity {

    public boolean isTaiwan;

    public Handler AddDataActivityHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_data_activity);
        super.onCreate(savedInstanceState);
    }

    public List<String> getItemFromDb(String searchText) {
        return null;
    }

    public String[] getListFromDb(boolean isTaiwan) {
        return new String[0];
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
