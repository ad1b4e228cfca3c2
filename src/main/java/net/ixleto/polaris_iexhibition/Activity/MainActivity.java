/*
 * Hosts every list screen in one container and switches between them. showRoot clears the back
 * stack and shows one of the three root lists; messages 102, 104 and 106 replace it with the next
 * level, and 109 lays a card's detail over the current online list. mRoot and mAtRoot record where
 * the user is, so Back, the choose menu item and onRestart can act on it. Ids, the chosen card and
 * the floating buttons are shared through the static mMainActivity and the accessors at the end.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowDataNextFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineCardDataFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataExhibitionFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataExhibitionNextFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataSalesFragment;
import net.ixleto.polaris_iexhibition.Fragment.ShowOnlineDataSalesNextFragment;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ImageBlurry;

/**
 * The main screen: a drawer with the three root screens (local groups, online exhibition groups,
 * online salespeople), one fragment container and the floating buttons that the card lists use.
 * The fragments take this activity in their constructors, so it handles configuration changes
 * itself (manifest) and keeps no fragment state.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set after super.onCreate has run and cleared in onDestroy; popAlert reaches the screen
     * through it.
     */
    public static MainActivity mMainActivity;

    private static final int ROOT_LOCAL = 0;
    private static final int ROOT_EXHIBITION = 1;
    private static final int ROOT_SALES = 2;

    private SQLiteDatabase mDb;
    private Typeface mFont;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private FloatingActionButton mFab;
    private FloatingActionButton mFabUpload;
    private FloatingActionButton mFabContract;
    private FloatingActionButton mFabDelete;
    private FloatingActionButton mFabSelectAll;
    private FloatingActionMenu mFabMenu;
    private MenuItem mMenuItem;

    /**
     * Shared state that is set and read through the accessors below; the ids start out empty.
     */
    private String mGroupId = "";
    private String mGroupIdOnline = "";
    private String mSalesIdOnline = "";
    private CardDataTable mCardDataTableOnline;
    private Fragment mFragmentOnline;
    /**
     * mRoot is the root list in use, and mAtRoot is true while that root shows and false on its
     * next level. Only showRoot and showFragment change them.
     */
    private int mRoot = ROOT_LOCAL;
    private boolean mAtRoot = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_activity);
        // No saved fragments: they are built only through their constructors.
        super.onCreate(null);
        mMainActivity = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the add or edit screen: the local cards are read anew.
        if (mRoot == ROOT_LOCAL) {
            // 101 redraws the local root list; 102 builds a new next-level list.
            MainActivityHandler.sendEmptyMessage(mAtRoot ? 101 : 102);
        }
    }

    @Override
    protected void onDestroy() {
        // Only this instance clears the reference, so a newer MainActivity already stored there is
        // left alone.
        if (mMainActivity == this) {
            mMainActivity = null;
        }
        super.onDestroy();
    }

    /** Shows a message over the main screen, if it is open. */
    public static void popAlert(String message) {
        if (mMainActivity != null && !mMainActivity.isFinishing()) {
            // The dialog needs a live, unfinished activity as its context, so nothing is shown
            // once the main screen is gone.
            new AlertDialog.Builder(mMainActivity).setMessage(message).setPositiveButton("確定", null).show();
        }
    }

    @Override
    protected void setWindows() {
    }

    @Override
    protected void findView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_activity_drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.main_activity_navigationView);
        mFab = (FloatingActionButton) findViewById(R.id.main_activity_fab_button);
        mFabUpload = (FloatingActionButton) findViewById(R.id.main_activity_fab_button_upload);
        mFabContract = (FloatingActionButton) findViewById(R.id.main_activity_fab_button_contract);
        mFabDelete = (FloatingActionButton) findViewById(R.id.main_activity_fab_button_delete);
        mFabSelectAll = (FloatingActionButton) findViewById(R.id.main_activity_fab_button_selectall);
        mFabMenu = (FloatingActionMenu) findViewById(R.id.main_activity_fab_menu);
    }

    @Override
    protected void setFontAwesome() {
        mFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
    }

    @Override
    protected void initVars() {
        mDb = iExhibitionHelper.getInstance(this).getWritableDatabase();
        // The menu button of the floating menu is hidden: the menu only shows the action buttons
        // of choose mode.
        mFabMenu.setIconAnimated(false);
        mFabMenu.getMenuIconView().setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        // The add button gets its default icon and click before anything else is wired.
        resetmFab();
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.main_activity_drawer_exhibition:
                        showRoot(ROOT_EXHIBITION);
                        break;
                    case R.id.main_activity_drawer_sales:
                        showRoot(ROOT_SALES);
                        break;
                    default:
                        showRoot(ROOT_LOCAL);
                        break;
                }
                mDrawerLayout.closeDrawers();
                return true;
            }
        });
        // The header is blurred once it has its size.
        final View header = mNavigationView.getHeaderView(0);
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass can report size 0 first; the listener then stays and waits. It
                // removes itself before blurring, so the blur runs once.
                if (header.getMeasuredWidth() > 0 && header.getMeasuredHeight() > 0) {
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    new ImageBlurry(MainActivity.this).blur(header);
                }
            }
        });
    }

    @Override
    protected void setLoadingAnim() {
        showRoot(ROOT_LOCAL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenuItem = menu.add(Menu.NONE, R.id.main_activity_menu_choose, Menu.NONE, "選擇");
        mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The choose item shows only on the local next-level list. The menu may be created after
        // the first fragment, so it reads the state here, and showFragment keeps it in step later.
        mMenuItem.setVisible(!mAtRoot && mRoot == ROOT_LOCAL);
        return true;
    }

    /** Puts one of the three root screens into the container, with nothing to go back to. */
    private void showRoot(int root) {
        mRoot = root;
        Fragment fragment;
        switch (root) {
            case ROOT_EXHIBITION:
                fragment = ShowOnlineDataExhibitionFragment.getInstance(this, mDb);
                break;
            case ROOT_SALES:
                fragment = ShowOnlineDataSalesFragment.getInstance(this, mDb);
                break;
            default:
                fragment = ShowDataFragment.getInstance(this, mDb);
                break;
        }
        // Every back stack entry, such as a card detail, is dropped before the new root replaces
        // the container.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(fragment, true);
    }

    private void showFragment(Fragment fragment, boolean atRoot) {
        mAtRoot = atRoot;
        // commitNow swaps the fragment before returning, so mAtRoot and the menu item match what
        // is on screen. It cannot carry a back stack entry, which is why only message 109 uses the
        // stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_activity_frameLayout_container, fragment)
                .commitNow();
        // Null until onCreateOptionsMenu has run, and that method reads mAtRoot itself.
        if (mMenuItem != null) {
            mMenuItem.setVisible(!atRoot && mRoot == ROOT_LOCAL);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then a card detail, then a next-level list by returning to
        // its root. Only at a root does it leave the screen.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // From a card's detail back to the list it was opened from.
            getSupportFragmentManager().popBackStackImmediate();
        } else if (!mAtRoot) {
            // Example: on the exhibition next-level list, Back calls showRoot(ROOT_EXHIBITION).
            showRoot(mRoot);
        } else {
            super.onBackPressed();
        }
    }

    public Handler MainActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The group has no cards left.
                case 101:
                    showRoot(ROOT_LOCAL);
                    break;
                case 102:
                    showFragment(ShowDataNextFragment.getInstance(MainActivity.this, mDb), false);
                    break;
                case 104:
                    showFragment(ShowOnlineDataExhibitionNextFragment.getInstance(MainActivity.this, mDb), false);
                    break;
                case 106:
                    showFragment(ShowOnlineDataSalesNextFragment.getInstance(MainActivity.this, mDb), false);
                    break;
                // A card's detail over the list it was chosen from; Back shows that list again.
                case 109:
                    // hide keeps the list fragment alive with its view, so popping the entry shows
                    // it unchanged. mFragmentOnline and mCardDataTableOnline must be set through
                    // their setters before 109 is sent.
                    getSupportFragmentManager().beginTransaction()
                            .hide(mFragmentOnline)
                            .add(R.id.main_activity_frameLayout_container,
                                    ShowOnlineCardDataFragment.getInstance(MainActivity.this, mCardDataTableOnline, mDb))
                            .addToBackStack(null)
                            .commit();
                    break;
            }
        }
    };

    /** The main button back to its own icon and its own click: it opens the add screen. */
    public void resetmFab() {
        mFab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add));
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this screen comes back, onRestart reloads the local list.
                startActivity(new Intent(MainActivity.this, AddDataActivity.class));
            }
        });
    }

    public Typeface getmFont() {
        return mFont;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupIdOnline(String groupIdOnline) {
        mGroupIdOnline = groupIdOnline;
    }

    public String getGroupIdOnline() {
        return mGroupIdOnline;
    }

    public void setSalesIdOnline(String salesIdOnline) {
        mSalesIdOnline = salesIdOnline;
    }

    public String getSalesIdOnline() {
        return mSalesIdOnline;
    }

    /**
     * The card that message 109 shows in detail.
     */
    public void setCardDataTableOnline(CardDataTable cardDataTable) {
        mCardDataTableOnline = cardDataTable;
    }

    /**
     * The list fragment that message 109 hides under the detail.
     */
    public void setFragmentOnline(Fragment fragment) {
        mFragmentOnline = fragment;
    }

    public FloatingActionButton getFab() {
        return mFab;
    }

    public FloatingActionButton getmFabUpload() {
        return mFabUpload;
    }

    public FloatingActionButton getmFabContract() {
        return mFabContract;
    }

    public FloatingActionButton getmFabDelete() {
        return mFabDelete;
    }

    public FloatingActionButton getmFabSelectAll() {
        return mFabSelectAll;
    }

    public FloatingActionMenu getmFabMenu() {
        return mFabMenu;
    }

    public MenuItem getMenuItem() {
        return mMenuItem;
    }
}
