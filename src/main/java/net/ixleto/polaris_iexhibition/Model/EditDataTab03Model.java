/*
 * Builds the third tab of the card editor: an expandable list with a photo group (index 0) and a
 * voice-recording group (index 1), filled from the card being edited. setViewFlipper inflates the
 * layout, seeds each group with one empty entry that the adapter draws as an "add" row, and adds
 * the tab to the flipper. It then posts CHECK_LOADING_DATA to its own handler, which calls
 * loadingData. loadingData copies up to three stored recordings into recordPath, inserts them and
 * up to five pictures before the add row, and removes that row once a group is full. getSaveData
 * reads the same lists back for saving, and the adapter routes row clicks to the inherited
 * picture, record and delete actions.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Activity.EditDataActivity;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.R;

public class EditDataTab03Model extends DataFunctionModel {

    private SQLiteDatabase mDb;

    public EditDataTab03Model(Context context, ViewFlipper viewFlipper, Typeface font,
                              DisplayMetrics displayMetrics, SQLiteDatabase db) {
        super(context, font, displayMetrics);

        mViewFlipper = viewFlipper;
        mDb = db;
    }

    @Override
    public void setViewFlipper() {

        // The tab's root view is inflated without a parent, so its layout params are set
        // explicitly before it is added to the flipper.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tabView02 = inflater.inflate(R.layout.data_activity_view_flipper_02, null);

        mGroup = new ArrayList<>();

        // Each group starts with exactly one placeholder entry. Loaded items are inserted at
        // size() - 1 so this placeholder stays last, and getChildView draws the last row as the
        // add button while the group is not full.
        mBitmapList.add(new DataGroup(""));
        mRecordList.add(new DataGroup(""));

        mGroup.add(0, mBitmapList);
        mGroup.add(1, mRecordList);

        dataAdapter = new DataAdapter(mGroup);

        expandableListView = (ExpandableListView) tabView02.findViewById(R.id.data_model_expandableListView);

        expandableListView.setAdapter(dataAdapter);

        // Every group is expanded, and the group-click listener returns true to consume the click,
        // so a header tap never collapses a group.
        for (int i = 0; i < mGroup.size(); i++) {
            expandableListView.expandGroup(i);
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }

        // fullStatus is reached through DataFunctionModel, so it is shared state; both groups
        // start as not full, and loadingData or the row click set a flag once its group's cap is
        // reached.
        fullStatus[0] = false;
        fullStatus[1] = false;

        tabView02.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mViewFlipper.addView(tabView02);

        message = new Message();
        // load the stored data once the view is in place
        message.what = CHECK_LOADING_DATA;
        // Handler() without arguments binds to the looper of the thread that built this object, so
        // loadingData runs on a later pass of that looper, after setViewFlipper has returned.
        EditData03ModelHandler.sendMessage(message);
    }

    private void loadingData() {

        DataGroup mData;

        // mContext must be an EditDataActivity, or this cast throws ClassCastException.
        String cardId = ((EditDataActivity) mContext).editStringId;
        // Indices 0 to 2 of the list hold the stored file names of recording slots 1 to 3, and
        // indices 3 to 5 hold their titles. An empty string marks an unused slot, and all six
        // indices are read, so the list needs at least six entries.
        List<String> list = CardDataTable.loadTab03DataByCardId(mDb, cardId);

        // The copy destination directory is created first, so the copies below have somewhere to
        // go.
        if (!recordPath.exists()) {
            recordPath.mkdirs();
        }

        if (!list.get(0).equals("")) {
            mData = new DataGroup("");

            // The stored file is copied into recordPath under a fixed per-slot name
            // (<id>_voice_01.mp4 here).
            File fileFrom = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardId + "/" + list.get(0));
            File fileTo = new File(recordPath, cardId + "_voice_01" + ".mp4");

            try {
                // A failed copy is only printed and loading goes on. MediaPlayer.create then
                // returns null for the missing file, and that null is checked below.
                copy(fileFrom, fileTo);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The Uri is built from the same path as fileTo, so playback and saving use the copy
            // in recordPath, not the file in the card's folder.
            mData.uri = Uri.parse(recordPath + "/" + cardId + "_voice_01" + ".mp4");
            mData.status = mContext.getResources().getString(R.string.add_data_play);
            mMediaPlayer = MediaPlayer.create(mContext, mData.uri);
            // A recording whose file is missing or could not be copied gets no player and is
            // not restored.
            if (mMediaPlayer != null) {
                // getDuration is in milliseconds and integer division drops the fraction. Only
                // whole seconds follow a fixed "00:" prefix, zero-padded below ten: 7400 ms gives
                // "00:07" and 42000 ms gives "00:42".
                if (mMediaPlayer.getDuration() / 1000 < 10)
                    mData.duration = "00:0" + mMediaPlayer.getDuration() / 1000;
                else
                    mData.duration = "00:" + mMediaPlayer.getDuration() / 1000;

                mData.title = list.get(3).equals("") ? "" : list.get(3);

                // Inserting at size() - 1 places the recording just before the placeholder, so
                // loaded recordings keep their slot order.
                mGroup.get(1).add(mGroup.get(1).size() - 1, mData);

                // The player is created only to read the duration and is released at once, so no
                // player stays open after loading.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        // Slot 2 repeats the slot 1 steps with file name index 1, title index 4 and the _voice_02
        // file.
        if (!list.get(1).equals("")) {
            mData = new DataGroup("");

            File fileFrom = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardId + "/" + list.get(1));
            File fileTo = new File(recordPath, cardId + "_voice_02" + ".mp4");

            try {
                copy(fileFrom, fileTo);
            } catch (IOException e) {
                e.printStackTrace();
            }

            mData.uri = Uri.parse(recordPath + "/" + cardId + "_voice_02" + ".mp4");
            mData.status = mContext.getResources().getString(R.string.add_data_play);
            mMediaPlayer = MediaPlayer.create(mContext, mData.uri);
            if (mMediaPlayer != null) {
                if (mMediaPlayer.getDuration() / 1000 < 10)
                    mData.duration = "00:0" + mMediaPlayer.getDuration() / 1000;
                else
                    mData.duration = "00:" + mMediaPlayer.getDuration() / 1000;

                mData.title = list.get(4).equals("") ? "" : list.get(4);

                mGroup.get(1).add(mGroup.get(1).size() - 1, mData);

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        // Slot 3 repeats the same steps with file name index 2, title index 5 and the _voice_03
        // file.
        if (!list.get(2).equals("")) {
            mData = new DataGroup("");

            File fileFrom = new File(Config.getSDCardDirectory() + "/files/businesscard/" + cardId + "/" + list.get(2));
            File fileTo = new File(recordPath, cardId + "_voice_03" + ".mp4");

            try {
                copy(fileFrom, fileTo);
            } catch (IOException e) {
                e.printStackTrace();
            }

            mData.uri = Uri.parse(recordPath + "/" + cardId + "_voice_03" + ".mp4");
            mData.status = mContext.getResources().getString(R.string.add_data_play);
            mMediaPlayer = MediaPlayer.create(mContext, mData.uri);
            if (mMediaPlayer != null) {
                if (mMediaPlayer.getDuration() / 1000 < 10)
                    mData.duration = "00:0" + mMediaPlayer.getDuration() / 1000;
                else
                    mData.duration = "00:" + mMediaPlayer.getDuration() / 1000;

                mData.title = list.get(5).equals("") ? "" : list.get(5);

                mGroup.get(1).add(mGroup.get(1).size() - 1, mData);

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        // The recordings group holds the placeholder plus up to three recordings. With all three
        // loaded, the list is [r1, r2, r3, placeholder], size 4, so remove(3) drops the add row
        // and fullStatus[1] keeps it hidden.
        if (mGroup.get(1).size() > 3) {
            mGroup.get(1).remove(3);
            fullStatus[1] = true;
        }

        // Picture keys pic_01 to pic_05 are checked in order with checkPic, and each one found
        // adds an entry named by its key before the placeholder.
        for (int i = 0; i < 5; i++) {
            if (checkPic("pic_0" + (i + 1)))
                mGroup.get(0).add(mGroup.get(0).size() - 1, new DataGroup("pic_0" + (i + 1)));
        }
        // With all five pictures present the group has six entries, and index 5 is the
        // placeholder, which is dropped as the group is marked full.
        if (mGroup.get(0).size() > 5) {
            mGroup.get(0).remove(5);
            fullStatus[0] = true;
        }

        // One refresh after both groups are filled redraws the list with the loaded rows.
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Returns seven items in a fixed order: the Uris of slots 1 to 3, their titles, then the photo
     * list. Slot n is read only when the list has more than n entries, counting the placeholder,
     * and slot 3 only when the group is full, since only then is index 2 a recording. For example,
     * [r1, r2, placeholder] gives r1, r2 and null.
     */
    public ArrayList<Object> getSaveData() {

        ArrayList<Object> mArrayList = new ArrayList<>();

        mArrayList.add(mRecordList.size() > 1 ? mRecordList.get(0).uri : null);
        mArrayList.add(mRecordList.size() > 2 ? mRecordList.get(1).uri : null);
        mArrayList.add(fullStatus[1] ? mRecordList.get(2).uri : null);
        mArrayList.add(mRecordList.size() > 1 ? mRecordList.get(0).title : "");
        mArrayList.add(mRecordList.size() > 2 ? mRecordList.get(1).title : "");
        mArrayList.add(fullStatus[1] ? mRecordList.get(2).title : "");
        mArrayList.add(mBitmapList);

        return mArrayList;
    }

    /**
     * Consumes every touch. A rightward swipe longer than the activity's gestureMinDistance, for
     * example from x=100 down to x=400 up against a minimum of 200, sends message 11 to the
     * activity's handler.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        // isTouch makes an ACTION_UP count only after this listener has seen the matching
        // ACTION_DOWN, so touchDownX is never stale.
        boolean isTouch;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (!isTouch)
                        break;

                    touchUpX = motionEvent.getX();

                    if (touchUpX - touchDownX > ((BaseActivity) mContext).gestureMinDistance) {
                        message = new Message();
                        // swipe to the right: tell the activity to go back
                        message.what = 11;
                        ((EditDataActivity) mContext).EditDataActivityHandler.sendMessage(message);
                    }
                    isTouch = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    touchDownX = motionEvent.getX();
                    isTouch = true;
                    break;
            }
            return true;
        }
    };

    /**
     * Message codes other than SET_VIEWFLIPPER and CHECK_LOADING_DATA are ignored.
     */
    public Handler EditData03ModelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_VIEWFLIPPER:
                    setViewFlipper();
                    break;
                case CHECK_LOADING_DATA:
                    loadingData();
                    break;
            }
        }
    };

    /**
     * Holds the group list by reference without copying it, so changes to mBitmapList, mRecordList
     * or mGroup appear after notifyDataSetChanged. Position 0 is always the photo group and any
     * other position the recording group.
     */
    public class DataAdapter extends BaseExpandableListAdapter {

        private List<List<DataGroup>> mData;
        private ViewTag mGroupViewTag, mChildViewTag;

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

        /**
         * Every id is 0 and hasStableIds returns false, so the list view does not rely on ids to
         * track rows.
         */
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled header keeps its ViewTag, and it is forced visible in case it was hidden
            // earlier.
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

            // Only two headers exist: position 0 gets the photo icon and title, and any other
            // position gets the recording icon and title.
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

            // A new row is inflated on every call and convertView is ignored, so no visibility or
            // color state carries over from a recycled row.
            View view = LayoutInflater.from(mContext).inflate(R.layout.explist_child_item, null);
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

            // The last row of a group that is not full shows the add image and hides the detail
            // layout.
            if (childPosition == getChildrenCount(groupPosition) - 1 && !DataFunctionModel.fullStatus[groupPosition]) {
                mChildViewTag.addView.setVisibility(View.VISIBLE);
                mChildViewTag.layout.setVisibility(View.GONE);
            }

            // Photo rows always hide the recording layout. A row with a non-empty title shows the
            // bitmap stored in mBitmapMap under that title.
            if (groupPosition == 0) {
                mChildViewTag.layout.setVisibility(View.GONE);
                if (!mData.get(groupPosition).get(childPosition).title.equals("")) {
                    mChildViewTag.imageView.setVisibility(View.VISIBLE);
                    mChildViewTag.imageView.setImageBitmap(DataFunctionModel.mBitmapMap.get(mData.get(groupPosition).get(childPosition).title));
                }
            }

            // An untitled row gets a numbered default label built from childPosition + 1, so the
            // second row is numbered 2, followed by the modify text.
            mChildViewTag.title.setText(mData.get(groupPosition).get(childPosition).title.equals("") ? "錄音" + (childPosition + 1) + " " + mContext.getResources().getString(R.string.modify) :
                                                      mData.get(groupPosition).get(childPosition).title + " " + mContext.getResources().getString(R.string.modify));

            // An empty duration shows "--:--", and an empty status shows the record text as the
            // button label.
            mChildViewTag.duration.setText(mData.get(groupPosition).get(childPosition).duration.equals("") ? "--:--" : mData.get(groupPosition).get(childPosition).duration);
            mChildViewTag.actionButton.setText(mData.get(groupPosition).get(childPosition).status.equals("") ? mContext.getResources().getString(R.string.add_data_record) : mData.get(groupPosition).get(childPosition).status);

            // Status is compared with resource strings: both recording states color the button and
            // duration red, and both playback states use the main color. Any other status keeps
            // the layout's default colors.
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

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only the last row acts on a row tap, or any photo row through the else
                    // branch. For photos, a group that is not full opens the picker with -1, and a
                    // full one opens imageAction for that row.
                    if (childPosition == getChildrenCount(groupPosition) - 1) {
                        if (groupPosition == 0) {
                            if (!DataFunctionModel.fullStatus[groupPosition])
                                startPic(-1);
                            else
                                imageAction(childPosition);
                            DataFunctionModel.mGroup.set(groupPosition, mBitmapList);
                        } else if (nowRecording.equals("") && nowPlaying.equals("")) {
                            if (getChildrenCount(groupPosition) < 3)
                                mRecordList.add(new DataGroup(""));
                            else
                                DataFunctionModel.fullStatus[groupPosition] = true;
                            recordAction(mData.get(groupPosition).get(childPosition).uri, childPosition);
                            // The list is written back into the shared mGroup at the same
                            // position, so the adapter and getSaveData keep seeing the same list.
                            DataFunctionModel.mGroup.set(groupPosition, mRecordList);
                        }
                        notifyDataSetChanged();
                    } else {
                        if (groupPosition == 0)
                            imageAction(childPosition);
                    }
                }
            });

            mChildViewTag.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is prefilled with the row's current title, with the cursor at the
                    // end. Yes stores the edited text in the row and refreshes, and Cancel leaves
                    // it unchanged.
                    final EditText edt = new EditText(mContext);
                    edt.setText(mData.get(groupPosition).get(childPosition).title);
                    edt.setSelection(edt.getText().length());
                    new AlertDialog.Builder(mContext)
                            .setTitle("--- 欲填入之錄音名稱 ---")
                            .setView(edt)
                            .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mData.get(groupPosition).get(childPosition).title = edt.getText().toString();
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            });

            mChildViewTag.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action button forwards the row's Uri and index to recordAction, the same
                    // call made when the add row is tapped.
                    recordAction(mData.get(groupPosition).get(childPosition).uri, childPosition);
                }
            });
            mChildViewTag.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
         * A view holder: group views keep it as their tag for reuse, while child views get a new
         * one each time.
         */
        private class ViewTag {
            ImageView addView, icon, imageView;
            TextView title, duration, actionButton, deleteButton;
            LinearLayout layout;
        }
    }
}
