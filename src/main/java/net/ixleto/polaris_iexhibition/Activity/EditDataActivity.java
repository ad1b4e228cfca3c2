package net.ixleto.polaris_iexhibition.Activity;

import android.os.Handler;

/**
 * The add screen for a stored card, opened with the card's id.
 */
public class EditDataActivity extends AddDataActivity {

    public String editStringId;
    public int editIntId;

    public Handler EditDataActivityHandler = new Handler();
}
