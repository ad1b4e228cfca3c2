package net.ixleto.polaris_iexhibition.Activity;

import android.os.Bundle;

import net.ixleto.polaris_iexhibition.R;

public class MainActivity extends BaseActivity {

    public static MainActivity mMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity);
        super.onCreate(null);
        mMainActivity = this;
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
