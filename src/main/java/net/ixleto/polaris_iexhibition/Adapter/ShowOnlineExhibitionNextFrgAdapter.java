/*
 * Binds CardDataTable records to items that each show one thumbnail and several text fields. The
 * thumbnail is the first of seven image fields with text longer than five characters, checked in
 * order: front scan, back scan, then pictures one to five. Its URL has the fixed size part
 * rewritten for the screen width before the shared ImageLoader fetches it. When no field
 * qualifies, a red no-image label replaces the image. Empty text fields show fixed placeholder
 * texts, and the icon font comes from the hosting MainActivity.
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

public class ShowOnlineExhibitionNextFrgAdapter extends BaseAdapter {
    private Context mContext;
    private Vector<CardDataTable> mData;
    private ImageLoader mImageLoader;

    public ShowOnlineExhibitionNextFrgAdapter(Context context, Vector<CardDataTable> data){
        mContext = context;
        mData = data;
        // init and clearMemoryCache act on the process-wide loader, so images cached by other
        // screens are dropped too.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(InitImageLoader.getImgConfig(mContext));
        mImageLoader.clearMemoryCache();
    }

    public static ShowOnlineExhibitionNextFrgAdapter getInstance(Context context, Vector<CardDataTable> data){
        return new ShowOnlineExhibitionNextFrgAdapter(context, data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ViewTagHolder mViewTag;
        if (view != null && !view.getTag().equals(ViewTagHolder.class)){
            view = null;
        }

        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.frg_show_data_exhibition_next_adapter, null, false);
        }

        mViewTag = ViewTagHolder.get(view);

        ImageView imageView = (ImageView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_next_adapter_imageView);
        TextView name = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_name);
        TextView icon = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_check);
        // mContext must be a MainActivity; any other Context throws ClassCastException here.
        icon.setTypeface(((MainActivity) mContext).getmFont());
        TextView cname = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_cname);
        TextView upload = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_upload);
        TextView upload_time = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_next_adapter_textView_upload_time);
        TextView pname = (TextView) mViewTag.getView(R.id.frg_showdata_exhibition_next_adapter_pname);
        TextView area = (TextView) mViewTag.getView(R.id.frg_showdata_exhibition_next_adapter_area);
        TextView memo = (TextView) mViewTag.getView(R.id.frg_showdata_exhibition_next_adapter_memo);

        CardDataTable cardDataTable = mData.get(position);

        // length() > 5 treats short values, including the empty string, as no image, and a null
        // field would throw. Only the first matching field is shown, even if later fields also
        // hold images.
        if(cardDataTable.getFieldScanpic().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldScanpic();
            // Worked size: width 1080 gives 1080 * 4 = 4320, then / 10 = 432, then / 2 = 216, so
            // "size=400x250" becomes "size=<216". Integer division truncates; width 720 gives 144.
            // A URL without that text is loaded unchanged.
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else if(cardDataTable.getFieldBackScanpic().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldBackScanpic();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else if(cardDataTable.getFieldPicOne().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldPicOne();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else if(cardDataTable.getFieldPicTwo().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldPicTwo();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else if(cardDataTable.getFieldPicThree().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldPicThree();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else if(cardDataTable.getFieldPicFour().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldPicFour();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else if(cardDataTable.getFieldPicFive().length()>5){
            //有图片
            icon.setVisibility(View.INVISIBLE);
            String uri = cardDataTable.getFieldPicFive();
            mImageLoader.displayImage(uri.replace("size=400x250", "size=<" + mContext.getResources().getDisplayMetrics().widthPixels * 4 / 10 / 2), imageView, InitImageLoader.getOptions());
        }else{
            //没有图片
            icon.setVisibility(View.VISIBLE);
            // The check text view doubles as the no-image label; in the image branches above it is
            // hidden instead.
            icon.setText(mContext.getResources().getString(R.string.main_activity_frg_adapter_no_image));
            icon.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            imageView.setVisibility(View.INVISIBLE);
        }

        // Each text field is tested with equals(""), so a null getter result would throw. The five
        // text fields that follow all use the same placeholder when empty.
        if(cardDataTable.getCard_pname().equals("")){
            pname.setText("未填寫");
        }else{
            pname.setText(cardDataTable.getCard_pname());
        }

        if(cardDataTable.getCard_area().equals("")){
            area.setText("未填寫");
        }else{
            area.setText(cardDataTable.getCard_area());
        }
        if(cardDataTable.getCard_memo().equals("")){
            memo.setText("未填寫");
        }else{
            memo.setText(cardDataTable.getCard_memo());
        }

        if(cardDataTable.getCardName().equals("")){
            name.setText("未填寫");
        }else{
            name.setText(cardDataTable.getCardName());
        }

        if(cardDataTable.getCardCname().equals("")){
            cname.setText("未填寫");
        }else{
            cname.setText(cardDataTable.getCardCname());
        }

        // The degree field uses a different placeholder from the other text fields.
        if(cardDataTable.getFieldDegree().equals("")){
            upload.setText("未選擇");
        }else{
            upload.setText(cardDataTable.getFieldDegree());
        }

        // The date is shown as returned, with no placeholder when empty.
        upload_time.setText(cardDataTable.getFieldDate());

        return view;
    }
}
