/*
 * Lists CardDataTable records. Each row shows a thumbnail taken from the first usable picture
 * field, the CardName and CardCname values, the degree field and the date field. The constructor
 * sets up the shared Universal Image Loader singleton, and getView hands picture URLs to it so
 * they load into the row's ImageView. The Context must be a MainActivity, because each bind casts
 * it to read the icon font. The Vector is held by reference, so its current contents decide the
 * rows.
 */
package net.ixleto.polaris_iexhibition.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import net.ixleto.polaris_iexhibition.Activity.MainActivity;
import net.ixleto.polaris_iexhibition.Common.InitImageLoader;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ViewTagHolder;

public class ShowOnlineSalesNextFrgAdapter extends BaseAdapter {

    private Context mContext;
    private Vector<CardDataTable> mData;
    private ImageLoader mImageLoader;

    public ShowOnlineSalesNextFrgAdapter(Context context, Vector<CardDataTable> data) {
        this.mContext = context;
        this.mData = data;

        // ImageLoader 初始化
        this.mImageLoader = ImageLoader.getInstance();
        this.mImageLoader.init(InitImageLoader.getImgConfig(mContext));
        this.mImageLoader.clearMemoryCache();
    }

    /**
     * Returns a new adapter on each call, so the image loader setup above runs again each time.
     */
    public static ShowOnlineSalesNextFrgAdapter getInstance(Context context, Vector<CardDataTable> data) {
        return new ShowOnlineSalesNextFrgAdapter(context, data);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Same reuse rule as the sales list adapter: only a row whose tag equals the ViewTagHolder
        // class object is reused.
        if (convertView != null && !convertView.getTag().equals(ViewTagHolder.class)) {
            convertView = null;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_activity_frg_show_data_sales_next_item_adapter, null, false);
        }

        ViewTagHolder mViewTag = ViewTagHolder.get(convertView);
        ImageView imageView = (ImageView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_next_adapter_imageView);
        TextView name = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_next_adapter_textView_name);
        TextView icon = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_next_adapter_textView_check);
        // The cast needs mContext to be a MainActivity; any other Context throws
        // ClassCastException here.
        icon.setTypeface(((MainActivity) mContext).getmFont());
        TextView cname = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_next_adapter_textView_cname);
        TextView upload = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_next_adapter_textView_upload);
        TextView upload_time = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_next_adapter_textView_upload_time);

        CardDataTable cardDataTable = mData.get(position);

        String uri;

        //if 以下是為了快速找到有圖片的編號 從正面開始，一面一面check

        if (cardDataTable.getFieldScanpic().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldScanpic();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else if (cardDataTable.getFieldBackScanpic().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldBackScanpic();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else if (cardDataTable.getFieldPicOne().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldPicOne();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else if (cardDataTable.getFieldPicTwo().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldPicTwo();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else if (cardDataTable.getFieldPicThree().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldPicThree();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else if (cardDataTable.getFieldPicFour().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldPicFour();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else if (cardDataTable.getFieldPicFive().length() > 5) {
            icon.setVisibility(View.INVISIBLE);
            uri = cardDataTable.getFieldPicFive();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + (mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2)), imageView, InitImageLoader.getOptions());

        } else {
            // No field held a picture: the check view is shown with the no_image string resource
            // in red, and the image view is hidden.
            icon.setVisibility(View.VISIBLE);
            icon.setText(mContext.getResources().getString(R.string.main_activity_frg_adapter_no_image));
            icon.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            imageView.setVisibility(View.INVISIBLE);
        }

        // Empty name, cname and degree values get fixed placeholder text instead of a blank. These
        // checks call equals on the getter results, so the getters must not return null. The date
        // is shown exactly as stored.
        if (cardDataTable.getCardName().equals("")) {
            name.setText("未填寫");
        } else {
            name.setText(cardDataTable.getCardName());
        }
        if (cardDataTable.getCardCname().equals("")) {
            cname.setText("未填寫");
        } else {
            cname.setText(cardDataTable.getCardCname());
        }
        if (cardDataTable.getFieldDegree().equals("")) {
            upload.setText("未選擇");
        } else {
            upload.setText(cardDataTable.getFieldDegree());
        }
        upload_time.setText(cardDataTable.getFieldDate());

        return convertView;
    }
}
