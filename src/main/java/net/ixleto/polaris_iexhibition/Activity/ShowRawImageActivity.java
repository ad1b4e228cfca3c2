/*
 * Shows a swipeable, zoomable gallery of the image URIs passed in the launching Intent, starting
 * at the requested index. initVars reads the extras and runs an AsyncTask whose onPostExecute
 * attaches the adapter on the main thread. Each page wraps a PhotoView whose image is loaded by
 * the shared ImageLoader from the page's URI with its size parameter rewritten. Page changes
 * update the "n/total" counter and move the ViewPager held by Config to the same position.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.InitImageLoader;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.HackyViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The type Show raw image activity.
 */
public class ShowRawImageActivity extends BaseActivity {

    /**
     * Tag string for logging.
     */
    protected static final String TAG = "ShowRawImageActivity";
    /**
     * Caps pinch zoom at three times the fitted size.
     */
    private static final float PHOTO_MAX_SCALE = 3.0f;

    private Context mContext;
    private HackyViewPager mHackyViewPager;
    private TextView mTextView;
    private ImageLoader mImageLoader;
    private ViewPagerAdapter mViewPagerAdapter;
    private ArrayList<String> mData;

    /**
     * Stays 0 when the Intent carries no extras.
     */
    private int mPagePos = 0;


    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView looks up views in this layout, so it must be set before the base class setup.
        setContentView(R.layout.show_raw_image_activity);
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setWindows()
     */
    @Override
    protected void setWindows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lay the content out behind the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            // Unlike the login screen, this hides the status bar entirely so the image fills the
            // display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorMainThr));
        }
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#findView()
     */
    @Override
    protected void findView() {
        mHackyViewPager = (HackyViewPager) findViewById(R.id.show_raw_image_activity_hackyViewPager);
        mTextView = (TextView) findViewById(R.id.show_raw_image_activity_textView);
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setFontAwesome()
     */
    @Override
    protected void setFontAwesome() {
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#initVars()
     */
    @Override
    protected void initVars() {
        mContext = this;
        mImageLoader = ImageLoader.getInstance();
        // The singleton loader is initialised with the app's configuration before any page asks it
        // to display an image.
        mImageLoader.init(InitImageLoader.getImgConfig(mContext));
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // "my_data" has to be present, because getCount reads the list's size as soon as the
            // adapter is attached.
            mData = (ArrayList<String>) bundle.getSerializable("my_data");
            mPagePos = (Integer) bundle.getSerializable("my_start");
        }
        // The task does no background work. Its onPostExecute attaches the adapter on the main
        // thread after initVars returns.
        SetAdapterTask task = new SetAdapterTask();
        task.execute();
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setListener()
     */
    @Override
    protected void setListener() {
    }

    /* (non-Javadoc)
     * @see net.ixleto.polaris_iexhibition.Activity.BaseActivity#setLoadingAnim()
     */
    @Override
    protected void setLoadingAnim() {
        // A long-duration toast asking the user to wait while the full-size images load.
        Toast toast = Toast.makeText(mContext, "讀取雲端原圖過程較久，請稍等", Toast.LENGTH_LONG);
        toast.show();
    }

    private class SetAdapterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mViewPagerAdapter = new ViewPagerAdapter();
            mHackyViewPager.setAdapter(mViewPagerAdapter);
            mHackyViewPager.setOnPageChangeListener(pageChangeListener);
            // The counter starts at "1/n". A nonzero mPagePos, for example 2, makes setCurrentItem
            // fire onPageSelected, which corrects it to "3/n".
            mTextView.setText("1/" + mViewPagerAdapter.getCount());
            mHackyViewPager.setCurrentItem(mPagePos);
        }
    }

    /**
     * The Page change listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions are zero-based, so position 0 of 5 images shows "1/5".
            mTextView.setText((position + 1) + "/" + mViewPagerAdapter.getCount());
            Config mConfig = Config.getInstance(mContext);
            // Keeps the ViewPager registered in Config, when there is one, on the same image as
            // this gallery.
            if (mConfig.getViewPager() != null) {
                mConfig.getViewPager().setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Records the image's width at the first matrix change and compares every later width against
     * it. A larger width, meaning zoomed in, sets isPlayShow to false, and anything else sets it
     * back to true.
     */
    private void setPhotoViewListener(final PhotoView photoView) {
        photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
            boolean isPlayShow = true;
            boolean isFirst = true;
            float oriWidth = 0;

            @Override
            public void onMatrixChanged(RectF rect) {
                if (photoView != null) {
                    // The first callback comes from the initial fit, so its width becomes the
                    // unzoomed baseline.
                    if (isFirst) {
                        oriWidth = rect.width();
                        isFirst = false;
                    } else {
                        if (rect.width() > oriWidth) {
                            isPlayShow = false;
                        } else {
                            isPlayShow = true;
                        }
                    }
                }
            }
        });
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the LinearLayout that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page nests the PhotoView in a full-size FrameLayout inside a centred
            // LinearLayout. The LinearLayout is added to the pager and returned as the page key.
            PhotoView photoView = new PhotoView(mContext);
            FrameLayout frameLayout = new FrameLayout(mContext);
            LinearLayout linearLayout = new LinearLayout(mContext);
            // A loading placeholder stays visible until the loader replaces it with the downloaded
            // image.
            photoView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.iexhibition_imageloading));

            photoView.setMaximumScale(PHOTO_MAX_SCALE);
            frameLayout.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            String uri = mData.get(position);
            // Takes the text between "src=" and "&size". For example, "…?src=a.jpg&size=400x250"
            // gives "a.jpg". With no "&size", second is -1 and substring throws.
            int first = uri.indexOf("src=");
            int second = uri.indexOf("&size");
            String rowPicUri = uri.substring(first + 4, second);

            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(frameLayout);
            container.addView(linearLayout);

            setPhotoViewListener(photoView);
            Log.e("uri", uri);
            Log.e("rowPicUri", rowPicUri);
            // Only the exact "size=400x250" is rewritten, to "size=<" plus the screen width: on a
            // 1080-pixel-wide display it becomes "size=<1080". A URI with any other size is loaded
            // unchanged.
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels), photoView, InitImageLoader.getOptions());


            return linearLayout;
        }
    }
}
