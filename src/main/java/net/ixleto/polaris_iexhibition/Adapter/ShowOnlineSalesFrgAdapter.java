/*
 * Feeds a list with one row per UserDataTable entry. getView reuses a recycled row or inflates the
 * sales item layout, finds the row's text views through ViewTagHolder, and fills them from the
 * entry at that position. The Vector passed in is held by reference, so its current contents
 * decide the count and the rows. The Typeface is applied to the icon and next-button views of
 * every row.
 */
package net.ixleto.polaris_iexhibition.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import net.ixleto.polaris_iexhibition.DatabaseTable.UserDataTable;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ViewTagHolder;

public class ShowOnlineSalesFrgAdapter extends BaseAdapter {

    private Context mContext;
    private Vector<UserDataTable> mData;
    private Typeface mFont;

    public ShowOnlineSalesFrgAdapter(Context context, Vector<UserDataTable> data, Typeface font) {
        this.mContext = context;
        this.mData = data;
        this.mFont = font;
    }

    /**
     * Builds a new adapter on each call; no instance is cached.
     */
    public static ShowOnlineSalesFrgAdapter getInstance(Context context, Vector<UserDataTable> data, Typeface font) {
        return new ShowOnlineSalesFrgAdapter(context, data, font);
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

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row is kept only when its tag equals the ViewTagHolder class object; with any
        // other tag the row is dropped and a fresh one is inflated below.
        if (convertView != null && !convertView.getTag().equals(ViewTagHolder.class)) {
            convertView = null;
        }

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_activity_frg_show_data_sales_item_adapter, null, false);
        }

        ViewTagHolder mViewTag = ViewTagHolder.get(convertView);
        TextView icon = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_adapter_textView_icon);
        TextView group = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_adapter_textView_group);
        TextView data_num = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_adapter_textView_data_num);
        TextView next_button = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_sales_adapter_textView_next_button);

        UserDataTable data = mData.get(position);

        // The font is set on every bind, so a reused row gets it whether or not it was inflated in
        // this call.
        icon.setTypeface(mFont);
        next_button.setTypeface(mFont);

        group.setText(data.getUserName());
        data_num.setText(data.getUserCardnum());

        return convertView;
    }
}
