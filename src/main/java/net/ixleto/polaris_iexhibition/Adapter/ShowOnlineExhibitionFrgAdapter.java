/*
 * Lists GroupsDataTable records, one item per group, showing the group's name and card count
 * beside two icon text views set in the given typeface. A view handed back by the list is reused,
 * and child views are found through ViewTagHolder. The binding steps match the string-row group
 * adapter, but values come from typed getters rather than list indices.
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

import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.R;
import net.ixleto.polaris_iexhibition.Tools.Other.ViewTagHolder;

public class ShowOnlineExhibitionFrgAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's vector is held directly, so the count and rows follow it whenever the list
     * redraws.
     */
    private Vector<GroupsDataTable> mData;
    private Typeface mFont;

    public ShowOnlineExhibitionFrgAdapter(Context context, Vector<GroupsDataTable> data, Typeface font){
        mContext = context;
        mData = data;
        mFont = font;
    }

    public static ShowOnlineExhibitionFrgAdapter getInstance(Context context, Vector<GroupsDataTable> data, Typeface font){
        return new ShowOnlineExhibitionFrgAdapter(context, data, font);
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
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ViewTagHolder mViewTag;
        if (view != null && !view.getTag().equals(ViewTagHolder.class)){
            view = null;
        }

        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.frg_show_data_exhibition_item_adapter, null, false);
        }

        mViewTag = ViewTagHolder.get(view);

        TextView icon = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_adapter_textView_icon);
        TextView group = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_adapter_textView_group);
        TextView data_num = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_adapter_textView_data_num);
        TextView next_button = (TextView) mViewTag.getView(R.id.main_activity_frg_show_data_exhibition_adapter_textView_next_button);

        GroupsDataTable data = mData.get(position);

        // The typeface is set on each bind, so recycled views also get the icon font.
        icon.setTypeface(mFont);
        next_button.setTypeface(mFont);
        group.setText(data.getGroupsName());
        data_num.setText(data.getGroupsCardNum());

        return view;
    }

}
