/*
 * Binds a vector of string rows to list items, one row per item. Each item shows a group label and
 * a count beside two icon text views drawn in the given typeface. A view handed back by the list
 * is reused, and child views are looked up through ViewTagHolder.
 */
package net.ixleto.polaris_iexhibition.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ViewTagHolder;

public class ShowDataFrgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference and not copied, so getCount and getView always read the caller's current
     * vector; changes show once the list redraws.
     */
    private Vector<List<String>> mShowData;
    private Typeface mFont;

    public ShowDataFrgAdapter(Context context, Vector<List<String>> ShowData, Typeface Font){
        mContext = context;
        mShowData = ShowData;
        mFont = Font;
    }

    public static ShowDataFrgAdapter getInstance(Context context, Vector<List<String>> showData, Typeface font){
        return new ShowDataFrgAdapter(context, showData, font);
    }

    @Override
    public int getCount() {
        return mShowData.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ViewTagHolder mViewTag;
        if (view != null && !view.getTag().equals(ViewTagHolder.class)){
            view = null;
        }

        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.main_activity_frg_show_data_item_adapter, null, false);
        }

        mViewTag = ViewTagHolder.get(view);

        TextView icon = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_adapter_textView_icon);
        TextView group = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_adapter_textView_group);
        TextView data_num = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_adapter_textView_data_num);
        TextView next_button = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_adapter_textView_next_button);

        // Each row must hold at least three strings: index 1 is the group text and index 2 the
        // count text. Index 0 is not read here.
        List<String> data = mShowData.get(position);

        // The typeface is set on every bind, so a reused view gets it as well as a fresh one.
        icon.setTypeface(mFont);
        next_button.setTypeface(mFont);
        group.setText(data.get(1));
        data_num.setText(data.get(2));

        return view;
    }

}
