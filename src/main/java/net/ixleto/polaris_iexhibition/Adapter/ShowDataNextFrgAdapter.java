/*
 * Binds card rows, each a list of strings, to items and keeps a per-row selection state for a
 * multi-select mode. In normal mode each item shows the card image from local storage through the
 * shared ImageLoader, or a red no-image label when the row names no file. After
 * setClickStatus(true), the same label shows a checked or unchecked mark read from chooseStatus.
 * chooseStatus holds one Boolean per row; the constructor and resetData build it to the data's
 * length. setChooseStatus, resetChoose and selectAll change it together with selectNum and then
 * redraw.
 */
package net.ixleto.polaris_iexhibition.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.InitImageLoader;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ViewTagHolder;

public class ShowDataNextFrgAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Rows are read by index: 0 folder name, 1 image file name (empty for none), 2 name, 3
     * company, 4 area, 5 update time, 7 pname, 9 memo. A row needs at least ten entries or getView
     * throws.
     */
    private Vector<List<String>> mShowDataNext;
    private Typeface mFont;
    private ImageLoader mImageLoader;
    private static final String TAG = "";

    public ShowDataNextFrgAdapter(Context context, Vector<List<String>> ShowData, Typeface Font){
        mContext = context;
        mShowDataNext = ShowData;
        mFont = Font;
        // ImageLoader is a process-wide singleton, so init and both cache clears here affect every
        // other user of it. Images loaded earlier are dropped and read again when first shown.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(InitImageLoader.getImgConfig(mContext));
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiskCache();

        //初始化每一项的选择状态
        for(int i=0;i<ShowData.size();i++){
            // chooseStatus is already an empty vector at this point because field initializers run
            // before the constructor body, even though the field is declared further down. This
            // loop adds one false per row so chooseStatus.get(position) works for every position.
            Boolean status = false;
            chooseStatus.add(status);
        }
    }

    public static ShowDataNextFrgAdapter getInstance(Context context, Vector<List<String>> showData, Typeface font){
        return new ShowDataNextFrgAdapter(context, showData, font);
    }

    @Override
    public int getCount() {
        return mShowDataNext.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowDataNext.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private Bitmap getImageBitmap(String url) {
        URL aURL;
        Bitmap bm = null;
        try {
            aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
            net.ixleto.polaris_iexhibition.Common.Log.e(TAG, "Error getting bitmap", e);
        }
        return bm;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewTagHolder mViewTag;
        if (view != null && !view.getTag().equals(ViewTagHolder.class)){
            view = null;
        }

        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.frg_show_data_next_adapter, null, false);
        }

        mViewTag = ViewTagHolder.get(view);

        ImageView imageView = (ImageView) mViewTag.getView(R.id.main_activity_frg_show_data_next_adapter_imageView);
        TextView check_no_image = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_next_adapter_textView_check);
        check_no_image.setTypeface(mFont);
        TextView name = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_next_adapter_textView_name);
        TextView cname = (TextView) mViewTag.getView(R.id.adapter_next_company);
        TextView pname = (TextView) mViewTag.getView(R.id.adapter_next_pname);
        TextView area = (TextView) mViewTag.getView(R.id.adapter_next_area);
        TextView memo = (TextView) mViewTag.getView(R.id.adapter_next_memo);
        TextView update = (TextView) mViewTag.getView(R.id.adapter_next_update_time);

        List<String> data = mShowDataNext.get(position);

        // With clickStatus false the view is in normal mode, and the label under the image serves
        // only as the red no-image notice.
        if (clickStatus == false) {
            // An empty index 1 marks a row without an image file; an actual null here would throw.
            if(!data.get(1).equals("")) {
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + data.get(0) + "/" + data.get(1));
                String uri = "file://" + file_path.getPath();
                Log.i("yann", "URI for ShowDataNext=" + uri);
                mImageLoader.displayImage(uri, imageView, InitImageLoader.getOptions());
                check_no_image.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
            }else{
                check_no_image.setVisibility(View.VISIBLE);
                check_no_image.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                check_no_image.setText(mContext.getString(R.string.main_activity_frg_adapter_no_image));
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            // In selection mode the image is still loaded when a file is named, but the label is
            // always made visible again below to show the mark.
            if(!data.get(1).equals("")) {
                File file_path = new File(Config.getSDCardDirectory() + "/files/businesscard/" + data.get(0) + "/" + data.get(1));
                String uri = "file://" + file_path.getPath();
                mImageLoader.displayImage(uri, imageView, InitImageLoader.getOptions());
                check_no_image.setVisibility(View.INVISIBLE);
            }else{
                imageView.setVisibility(View.INVISIBLE);
            }
            // chooseStatus is indexed by the same position as the data, so it must have been sized
            // for the current rows by the constructor or resetData.
            if (chooseStatus.get(position)) {
                check_no_image.setVisibility(View.VISIBLE);
                check_no_image.setTextColor(mContext.getResources().getColor(R.color.colorMainFour));
                check_no_image.setText(mContext.getString(R.string.main_activity_frg_adapter_check_true));
                check_no_image.setShadowLayer(1, 0, 2, mContext.getResources().getColor(R.color.colorBlack));
            }else{
                check_no_image.setVisibility(View.VISIBLE);
                check_no_image.setTextColor(mContext.getResources().getColor(R.color.colorMainFour));
                check_no_image.setText(mContext.getString(R.string.main_activity_frg_adapter_check_false));
            }
        }

        // Text fields come from fixed indices; indices 6 and 8 are only written to the log below.
        name.setText(data.get(2));
        cname.setText(data.get(3));
        pname.setText(data.get(7));
        area.setText(data.get(4));
        memo.setText(data.get(9));
        update.setText(data.get(5));
        Log.i("yann","0"+data.get(0)+",1="+data.get(1)+",2="+data.get(2)+",3="+data.get(3)+",4="+data.get(4));
        Log.i("yann","5="+data.get(5)+",6="+data.get(6)+",7="+data.get(7)+",8="+data.get(8));

        return view;
    }

    /**
     * Swaps in a new row vector and rebuilds chooseStatus with one false per new row, so old
     * selections never land on different positions. It also resets selectNum to 0 and drops the
     * memory cache before redrawing. clickStatus keeps its value.
     */
    public void resetData(Vector<List<String>> newData){
        mShowDataNext = newData;
        chooseStatus = new Vector<>();
        //重新加载数据时，将之前选择的图片或文本数据清空
        for(int i=0;i<mShowDataNext.size();i++){
            Boolean status = false;
            chooseStatus.add(status);
        }
        //重置当前选择的个数
        selectNum = 0;
        mImageLoader.clearMemoryCache();
        //更新数据
        notifyDataSetChanged();
    }
    //新增缩图点击事件的选择状态
    public Vector<Boolean> chooseStatus = new Vector<Boolean>();
    //总体的选择状态
    private boolean clickStatus = false;
    //选定的图片的个数
    private int selectNum = 0;

    //点击状态改变
    public void setChooseStatus(int position){
        // Toggles one row and moves selectNum by one, so it stays equal to the number of true
        // entries if it matched before the call. A position outside chooseStatus throws
        // ArrayIndexOutOfBoundsException. Example: with rows 0 and 2 selected and selectNum 2,
        // toggling row 2 leaves selectNum at 1.
        if(chooseStatus.get(position)){
            chooseStatus.setElementAt(false, position);
            selectNum--;
        }else{
            chooseStatus.setElementAt(true, position);
            selectNum++;
        }
        notifyDataSetChanged();
    }

    //重置所有选择点击状态
    public void resetChoose(){
        //重置所有图片&&文本的选择点击状态
        for(int i=0;i<chooseStatus.size();i++){
            // Clears every mark in place without rebuilding the vector, so its length still
            // matches the data.
            chooseStatus.setElementAt(false, i);
        }
        selectNum = 0;
        notifyDataSetChanged();
    }

    //全选点击状态
    public void selectAll(){
        //全部置为选中状态
        for(int i=0;i<chooseStatus.size();i++){
            chooseStatus.setElementAt(true, i);
        }
        // Every entry is now true, so the count equals the vector's size.
        selectNum = chooseStatus.size();
        notifyDataSetChanged();
    }

    //设置点击状态给外部的类
    public void setClickStatus(boolean status){
        // Turning selection mode on resets selectNum to 0 and leaves chooseStatus as it was;
        // turning it off changes neither. getView reads clickStatus on the redraw that follows.
        clickStatus = status;
        //开启选择时，重置selectNum为0
        if(status){
            selectNum = 0;
        }
        notifyDataSetChanged();
    }
    public boolean getChooseStatus(){
        // Returns the mode flag clickStatus, not any row's entry in chooseStatus.
        return clickStatus;
    }

    protected final static int CAMERA_CARD = 101;
    protected final static int PHOTO_CARD = 102;
    protected final static int CAMERA_CARD_BACK = 103;
    protected final static int PHOTO_CARD_BACK = 104;

    protected final static int PHOTO_1 = 1;
    protected final static int PHOTO_2 = 2;
    protected final static int PHOTO_3 = 3;
    protected final static int PHOTO_4 = 4;
    protected final static int PHOTO_5 = 5;
    protected final static int PHOTO_FRONT = 11;
    protected final static int PHOTO_BACK = 12;

    public final static int POST_CARD = 1001;
    public final static int POST_CARD_BACK = 1002;
    public final static int SET_CARD_PIC_FRONT = 1003;
    public final static int SET_CARD_PIC_BACK = 1004;
}
