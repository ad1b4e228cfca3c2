/*
 * Feeds a ViewPager with one page per entry of the photo list; each page shows a title and an
 * image loaded by URL through the shared ImageLoader. Tapping an image opens ShowRawImageActivity
 * with the separate full URL list and the tapped page's index. instantiateItem creates each page,
 * adds it to the container and returns the view itself as the page key. destroyItem and
 * isViewFromObject both rely on that key.
 */
package net.ixleto.polaris_iexhibition.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Activity.ShowRawImageActivity;
import net.ixleto.polaris_iexhibition.Common.InitImageLoader;
import net.ixleto.polaris_iexhibition.R;

public class ShowImageAdapter extends PagerAdapter {
    private ImageLoader mImageLoader;

    private Context mContext;
    private Vector<ArrayList<String>> mPhotoList;
    private ArrayList<String> mPhotoListUrl;

    /**
     * Private, so instances come from getInstance. init is called on the process-wide ImageLoader
     * each time an adapter is built.
     */
    private ShowImageAdapter(Context context, Vector<ArrayList<String>> photoList, ArrayList<String> photoListUrl){
        mContext = context;
        mPhotoList = photoList;
        mPhotoListUrl = photoListUrl;

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(InitImageLoader.getImgConfig(mContext));
    }

    public static ShowImageAdapter getInstance(Context context, Vector<ArrayList<String>> photoList, ArrayList<String> photoListUrl){
        return new ShowImageAdapter(context, photoList, photoListUrl);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.img_vp_item, null);
        ImageView img_photo = (ImageView) view.findViewById(R.id.imgPhoto);
        TextView tvTitle = (TextView) view.findViewById(R.id.imgTextView);

        //设置点击响应事件
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The page position is passed as the start index into mPhotoListUrl, alongside the
                // whole list.
                intent.putExtra("my_data", mPhotoListUrl);
                intent.putExtra("my_start", position);
                intent.setClass(mContext, ShowRawImageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
        });

        ArrayList<String> page = mPhotoList.get(position);

        tvTitle.setText(page.get(0));
        // Index 0 is the title and index 1 the image URL. On a 1080-pixel-wide screen the replace
        // below turns "size=400x250" into "size=<360"; a URL without that text is loaded
        // unchanged.
        String urlStr = page.get(1);
        //将url中固定的图片尺寸替换为按屏幕宽度计算的尺寸
        urlStr = urlStr.replace("size=400x250","size=<" + mContext.getResources().getDisplayMetrics().widthPixels / 3);

        mImageLoader.displayImage(urlStr, img_photo);

        // 把 view 加到容器里边
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, because instantiateItem returns it.
        return view == object;
    }

}
