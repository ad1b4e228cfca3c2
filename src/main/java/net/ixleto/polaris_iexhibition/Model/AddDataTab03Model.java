/*
 * Builds the tab of the add-data screen that lists photos and voice recordings. setViewFlipper
 * inflates a page holding an expandable list with two groups that cannot be collapsed, and adds
 * that page to the flipper. Group 0 is backed by the inherited mBitmapList and group 1 by
 * mRecordList. Each group ends in an empty DataGroup that serves as an add slot until that group's
 * fullStatus flag is set. Row clicks call the inherited startPic, imageAction, recordAction and
 * deleteRecorder helpers and then refresh the adapter. getSaveData reads the same lists back, and
 * touchListener turns a rightward swipe into a message to the activity.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import net.ixleto.polaris_iexhibition.Activity.AddDataActivity;
import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.R;

public class AddDataTab03Model extends DataFunctionModel {

    /**
     * Only stores the flipper; the page itself is not built or added until setViewFlipper runs.
     */
    public AddDataTab03Model(Context context, ViewFlipper viewFlipper, Typeface font, DisplayMetrics metrics) {
        super(context, font, metrics);
        mViewFlipper = viewFlipper;
    }

    @Override
    public void setViewFlipper() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView02 = mInflater.inflate(R.layout.data_activity_view_flipper_02, null);

        // Each list starts with one empty-titled entry that acts as the add slot. mGroup holds
        // references to these same list objects, so later additions to mRecordList appear in the
        // adapter without rebuilding it.
        mGroup = new ArrayList<>();
        mBitmapList.add(new DataGroup(""));
        mRecordList.add(new DataGroup(""));
        mGroup.add(0, mBitmapList);
        mGroup.add(1, mRecordList);
        dataAdapter = new DataAdapter(mGroup);
        expandableListView = (ExpandableListView) tabView02.findViewById(R.id.data_model_expandableListView);
        expandableListView.setAdapter(dataAdapter);

        // Every group is expanded up front. The group click listener returns true, which consumes
        // the click so a group header tap never collapses the list.
        for (int i = 0; i < mGroup.size(); i++) {
            expandableListView.expandGroup(i);
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    return true;
                }
            });
        }

        // Both flags start false, so the trailing entry in each group renders as an add slot.
        fullStatus[0] = false;
        fullStatus[1] = false;

        tabView02.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mViewFlipper.addView(tabView02);
    }

    /**
     * Returns seven items in a fixed order: three recording uris, three recording titles, then the
     * bitmap list. The size checks skip the trailing add slot. For example, one real recording
     * plus the slot gives size 2, so only index 0 is returned and the other two slots are null or
     * empty.
     */
    public ArrayList<Object> getSaveData() {
        ArrayList<Object> mArrayList = new ArrayList<>();
        mArrayList.add(mRecordList.size() > 1 ? mRecordList.get(0).uri : null);
        mArrayList.add(mRecordList.size() > 2 ? mRecordList.get(1).uri : null);
        // Index 2 is read only when the recording group is marked full. At that point the list
        // holds three entries and none of them is an add slot, so the third one is a real
        // recording.
        mArrayList.add(fullStatus[1] ? mRecordList.get(2).uri : null);
        mArrayList.add(mRecordList.size() > 1 ? mRecordList.get(0).title : "");
        mArrayList.add(mRecordList.size() > 2 ? mRecordList.get(1).title : "");
        mArrayList.add(fullStatus[1] ? mRecordList.get(2).title : "");
        // The photo list itself is returned, including its trailing entry, rather than separate
        // values.
        mArrayList.add(mBitmapList);
        return mArrayList;
    }

    /**
     * Exposes the nested lists as groups and children. Every id is 0 and hasStableIds is false, so
     * the list cannot track rows by id across refreshes.
     */
    public class DataAdapter extends BaseExpandableListAdapter {
        private ViewTag mGroupViewTag;
        private ViewTag mChildViewTag;
        private List<List<DataGroup>> mData;

        public DataAdapter(List<List<DataGroup>> data) {
            mData = data;
        }

        @Override
        public int getGroupCount() {
            return mData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).size();
        }

        @Override
        public List<DataGroup> getGroup(int groupPosition) {
            return mData.get(groupPosition);
        }

        @Override
        public DataGroup getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group views may be recycled, so a reused view is forced back to visible before its
            // icon and title are reset for the current group.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.explist_group_item, null);
                mGroupViewTag = new ViewTag();
                convertView.setTag(mGroupViewTag);
            } else {
                convertView.setVisibility(View.VISIBLE);
                mGroupViewTag = (ViewTag) convertView.getTag();
            }
            mGroupViewTag.icon = (ImageView) convertView.findViewById(R.id.data_model_icon);
            mGroupViewTag.title = (TextView) convertView.findViewById(R.id.data_model_title);

            // Any group other than 0 is treated as the recordings group.
            if (groupPosition == 0) {
                mGroupViewTag.icon.setImageResource(R.drawable.ic_photo);
                mGroupViewTag.title.setText("照片檔案");
            } else {
                mGroupViewTag.icon.setImageResource(R.drawable.ic_music);
                mGroupViewTag.title.setText("錄音檔案");
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // A new row is inflated on every call and convertView is ignored, so no visibility or
            // color settings carry over from an earlier row.
            View view = mInflater.inflate(R.layout.explist_child_item, null);
            mChildViewTag = new ViewTag();
            view.setTag(mChildViewTag);
            mChildViewTag.addView = (ImageView) view.findViewById(R.id.data_model_imageview_add);
            mChildViewTag.layout = (LinearLayout) view.findViewById(R.id.data_model_layout);
            mChildViewTag.title = (TextView) view.findViewById(R.id.data_model_textview_title);
            mChildViewTag.duration = (TextView) view.findViewById(R.id.data_model_textView_duration);
            mChildViewTag.actionButton = (TextView) view.findViewById(R.id.data_model_textView_action_button);
            mChildViewTag.deleteButton = (TextView) view.findViewById(R.id.data_model_textView_delete_button);
            mChildViewTag.imageView = (ImageView) view.findViewById(R.id.data_model_imageview_img);

            mChildViewTag.title.setTypeface(mFont);
            mChildViewTag.actionButton.setTypeface(mFont);
            mChildViewTag.deleteButton.setTypeface(mFont);

            // The last child is shown as the add button, with its detail layout hidden, unless the
            // group has been flagged full.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                if (!fullStatus[groupPosition]) {
                    mChildViewTag.addView.setVisibility(View.VISIBLE);
                    mChildViewTag.layout.setVisibility(View.GONE);
                }
            }

            // Photo rows never show the recording controls. A photo is shown only when its title
            // is non-empty, and the bitmap is looked up in mBitmapMap by that title.
            if (groupPosition == 0) {
                mChildViewTag.layout.setVisibility(View.GONE);
                if (!mData.get(groupPosition).get(childPosition).title.equals("")) {
                    mChildViewTag.imageView.setVisibility(View.VISIBLE);
                    mChildViewTag.imageView.setImageBitmap(mBitmapMap.get(mData.get(groupPosition).get(childPosition).title));
                }
            }
            // An empty title falls back to a default label numbered from one, so the third child
            // reads as recording 3. The modify string is appended in both cases.
            mChildViewTag.title.setText((mData.get(groupPosition).get(childPosition).title.equals("")
                    ? "錄音" + (childPosition + 1)
                    : mData.get(groupPosition).get(childPosition).title) + " " + mContext.getResources().getString(R.string.modify));
            mChildViewTag.duration.setText(mData.get(groupPosition).get(childPosition).duration.equals("")
                    ? "--:--"
                    : mData.get(groupPosition).get(childPosition).duration);
            // An empty status means the row has not been used yet, so the button offers the
            // add-recording text.
            mChildViewTag.actionButton.setText(mData.get(groupPosition).get(childPosition).status.equals("")
                    ? mContext.getResources().getString(R.string.add_data_record)
                    : mData.get(groupPosition).get(childPosition).status);
            // Recording states color the button and duration red, and playback states use the main
            // color. Any other status keeps the layout's default colors.
            if (mData.get(groupPosition).get(childPosition).status.equals(mContext.getResources().getString(R.string.add_record))) {
                mChildViewTag.actionButton.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                mChildViewTag.duration.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            }
            if (mData.get(groupPosition).get(childPosition).status.equals(mContext.getResources().getString(R.string.stop_record))) {
                mChildViewTag.actionButton.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                mChildViewTag.duration.setTextColor(mContext.getResources().getColor(R.color.colorRed));
            }
            if (mData.get(groupPosition).get(childPosition).status.equals(mContext.getResources().getString(R.string.play_record))) {
                mChildViewTag.actionButton.setTextColor(mContext.getResources().getColor(R.color.colorMain));
                mChildViewTag.duration.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            }
            if (mData.get(groupPosition).get(childPosition).status.equals(mContext.getResources().getString(R.string.stop_play))) {
                mChildViewTag.actionButton.setTextColor(mContext.getResources().getColor(R.color.colorMain));
                mChildViewTag.duration.setTextColor(mContext.getResources().getColor(R.color.colorMain));
            }

            // A tap on a trailing photo slot either starts picture capture with -1 or, once the
            // group is full, opens that image. A tap on an earlier photo row opens that image.
            // Rows in the recording group that are not last do nothing here; their buttons handle
            // actions.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (childPosition == getChildrenCount(groupPosition) - 1) {
                        if (groupPosition == 0) {
                            if (!fullStatus[groupPosition])
                                startPic(-1);
                            else
                                imageAction(childPosition);
                            mGroup.set(groupPosition, mBitmapList);
                        } else {
                            // A new recording slot is handled only while nothing is being recorded
                            // or played, since both strings must be empty.
                            if (nowRecording.equals("") && nowPlaying.equals("")) {
                                // Trace from one slot: the first tap grows the list to 2 and the
                                // second to 3. A tap on index 2 finds 3 children, so it sets
                                // fullStatus instead of adding another slot.
                                if (getChildrenCount(groupPosition) < 3) {
                                    mRecordList.add(new DataGroup(""));
                                } else {
                                    fullStatus[groupPosition] = true;
                                }
                                // Recording starts on the tapped entry. Because a new slot was
                                // already appended, the tapped entry is no longer the last row.
                                recordAction(mData.get(groupPosition).get(childPosition).uri, childPosition);
                                mGroup.set(groupPosition, mRecordList);
                            }
                        }
                        DataAdapter.this.notifyDataSetChanged();
                    } else {
                        if (groupPosition == 0) {
                            imageAction(childPosition);
                        }
                    }
                }
            });

            mChildViewTag.title.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog edits the entry's title in place. Only the positive button writes
                    // it back and refreshes the list, and cancel leaves the entry unchanged.
                    final EditText editText = new EditText(mContext);
                    editText.setText(mData.get(groupPosition).get(childPosition).title);
                    editText.setSelection(editText.getText().length());
                    new AlertDialog.Builder(mContext)
                            .setTitle("--- 欲填入之錄音名稱 ---").setView(editText)
                            .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    mData.get(groupPosition).get(childPosition).title = editText.getText().toString();
                                    DataAdapter.this.notifyDataSetChanged();
                                }})
                            .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which){
                                }})
                            .show();
                }
            });

            mChildViewTag.actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Start, stop and play are all sent through recordAction with the row's uri
                    // and position; the current status decides what happens there.
                    recordAction(mData.get(groupPosition).get(childPosition).uri, childPosition);
                }
            });

            mChildViewTag.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteRecorder(childPosition);
                }
            });

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds the widget references for a row. Group views reuse it through setTag, while child
         * views get a new one each time.
         */
        private class ViewTag {
            TextView title,duration,actionButton,deleteButton;
            ImageView icon, addView, imageView;
            LinearLayout layout;
        }
    }

    /**
     * Watches for a horizontal swipe. isTouch ensures that an ACTION_UP counts only if this
     * listener also saw the matching ACTION_DOWN.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        boolean isTouch;
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    isTouch = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isTouch) {
                        touchUpX = event.getX();
                        // A long enough swipe to the right asks the activity to go back a page
                        if (touchUpX - touchDownX > ((BaseActivity)mContext).gestureMinDistance) {
                            message = new Message();
                            message.what = 11;
                            ((AddDataActivity) mContext).AddDataActivityHandler.sendMessage(message);
                        }
                    }
                    // Cleared on every up event, so a later up event without a new down event is
                    // ignored.
                    isTouch = false;
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the touched view's own click handling does
            // not receive them.
            return true;
        }
    };
}
