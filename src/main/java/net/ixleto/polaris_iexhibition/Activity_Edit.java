/*
 * Lets the user change a stored card across three swiped pages and save it. Nothing is passed to
 * the pages directly. initVars fills the static card instance with the screen size, the picture
 * slot and the fields the loader leaves out, all before the pager builds the pages. The camera,
 * the album and the location lookup all end by writing into that instance or its bitmap map. The
 * right button adds the user id, update time and country code, then saves on a worker thread, and
 * EditHandler closes the screen when that is done.
 */
package net.ixleto.polaris_iexhibition;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ixleto.polaris_iexhibition.Activity.BaseActivity;
import net.ixleto.polaris_iexhibition.Common.Config;
import net.ixleto.polaris_iexhibition.Common.Log;
import net.ixleto.polaris_iexhibition.DataBaseHelper.iExhibitionHelper;
import net.ixleto.polaris_iexhibition.DatabaseTable.CardDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.CountryCodeDataTable;
import net.ixleto.polaris_iexhibition.DatabaseTable.GroupsDataTable;
import net.ixleto.polaris_iexhibition.Model.InternetStatusModel;
import net.ixleto.polaris_iexhibition.Model.ProgressModel;
import net.ixleto.polaris_iexhibition.Tools.Other.ReadPictureDegree;

/**
 * Edits a stored card on three pages: Fragment_Edit1 (both sides), Fragment_Edit2 (details) and
 * Fragment_Edit3 (photos and voice memos). The card is the one loaded into
 * CardDataTable.getInstance() before this screen starts; the pages read and write it there, and
 * the save button writes it back through mSaveData.
 */
public class Activity_Edit extends BaseActivity {

    /**
     * Slot keys for the card's two sides. The slot stored in CardDataTable tells onActivityResult
     * and the permission result which side is being worked on.
     */
    protected static final int PHOTO_FRONT = 11;
    protected static final int PHOTO_BACK = 12;
    //使用相機拍照常數定義
    protected static final int CAMERA_CARD = 101;
    //使用相簿取檔常數定義
    protected static final int PHOTO_CARD = 102;
    private static final int REQUEST_CONTACTS = 34;
    /**
     * What the save thread sends to EditHandler when mSaveData returns.
     */
    private static final int SAVE_DATA_FINISH = 2;

    private SQLiteDatabase mDb;
    private ViewPager mViewPager;
    private View mLeftButton, mRightButton;
    private Uri outFileUri;
    private ReadPictureDegree mReadPictureDegree = new ReadPictureDegree();
    private ProgressModel mProgressModel = new ProgressModel();
    private InternetStatusModel mInternetStatusModel;
    private Geocoder mGeocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setWindows() {
    }

    @Override
    protected void findView() {
        mViewPager = (ViewPager) findViewById(R.id.activity_edit_viewPager);
        mLeftButton = findViewById(R.id.activity_edit_textView_left_button);
        mRightButton = findViewById(R.id.activity_edit_textView_right_button);
    }

    @Override
    protected void setFontAwesome() {
    }

    /**
     * Everything the pages read from CardDataTable when they draw is set here, before the pager
     * builds them.
     */
    @Override
    protected void initVars() {
        mDb = iExhibitionHelper.getInstance(this).getWritableDatabase();
        mInternetStatusModel = new InternetStatusModel(this);
        // Asks for addresses in Traditional Chinese.
        mGeocoder = new Geocoder(this, Locale.TRADITIONAL_CHINESE);

        // The full screen size is stored in the card instance, so the pages and turnAndFit can
        // read it later.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        CardDataTable.getInstance().setWidthPixels(dm.widthPixels);
        CardDataTable.getInstance().setHeightPixels(dm.heightPixels);
        // The loader leaves the slot at the last side or photo that has a picture, and unset for a
        // card without any.
        if (CardDataTable.getInstance().getPhotoNumForHandler() == null) {
            CardDataTable.getInstance().setPhotoNumForHandler(PHOTO_FRONT);
        }
        CardDataTable.mloadCountry(mDb);

        // The loader clears the group's name and leaves the rest out; mSaveData writes them back,
        // so they are read from the database.
        String cardId = CardDataTable.getInstance().getCard_id();
        CardDataTable.getInstance().setGroups_name(GroupsDataTable.loadGroupNameByID(mDb, CardDataTable.getInstance().getGroups_id()));
        CardDataTable.getInstance().setCard_latitude(CardDataTable.getColumn(mDb, cardId, CardDataTable.FIELD_LATITUDE));
        CardDataTable.getInstance().setCard_longitude(CardDataTable.getColumn(mDb, cardId, CardDataTable.FIELD_LONGITUDE));
        CardDataTable.getInstance().setCard_attribute_other(CardDataTable.getColumn(mDb, cardId, CardDataTable.FIELD_ATTRUBUTE_OTHER));
    }

    @Override
    protected void setListener() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button leaves without saving. The card instance is not cleared here, so
                // it keeps whatever the pages changed.
                finish();
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
    }

    @Override
    protected void setLoadingAnim() {
        // The pages keep their views for the life of the fragment and hand the same view back on
        // every onCreateView, so all three stay attached.
        mViewPager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter calls getItem only for a position that has no fragment yet, so each
        // page is built once per adapter.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Fragment_Edit1();
                    case 1:
                        return new Fragment_Edit2();
                    default:
                        return new Fragment_Edit3();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles by position 0 to 2, in the same order as getItem.
                return new String[]{"名片", "資料", "照片錄音"}[position];
            }
        });
    }

    public void myCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to one fixed file; its folder is made if missing, and the file is
        // overwritten on every shot.
        File dirPath = new File(Config.getSDCardDirectory() + "/files/tempFile/");
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        // Kept in a field because the camera's result intent need not carry the picture;
        // onActivityResult decodes this file instead.
        outFileUri = Uri.fromFile(new File(dirPath, "temp_edit.jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
        startActivityForResult(intent, CAMERA_CARD);
    }

    public void myAlbum() {
        //鎖定為image/*的型別與格式開啟相簿
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_CARD);
    }

    /**
     * The picture goes into CardDataTable's bitmap map under the slot the page chose before it
     * opened the camera or album; the page's watcher thread sees it there and redraws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        Bitmap bitmap = null;
        int degree = 0;
        if (requestCode == CAMERA_CARD && outFileUri != null) {
            String path = outFileUri.getPath();
            bitmap = BitmapFactory.decodeFile(path);
            // The rotation comes from the file's EXIF and is read before the file is deleted.
            degree = mReadPictureDegree.getPicDegree(path);
            //刪除暫存圖片
            new File(path).delete();
        } else if (requestCode == PHOTO_CARD && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The stream carries no path, so the rotation is read from the file behind the Uri.
            degree = mReadPictureDegree.getPicDegree(getPicturePath(uri));
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A picture that could not be decoded, a pick without data and a result for any other
        // request code all end here with a toast.
        if (bitmap == null) {
            Toast.makeText(this, "無法讀取圖片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The key is the slot the page chose, so a second picture for the same slot replaces the
        // first.
        CardDataTable.getmBitmapMap().put(CardDataTable.getInstance().getPhotoNumForHandler(), turnAndFit(bitmap, degree));
    }

    /** The file behind an album Uri, for its EXIF; null when the album does not tell. */
    private String getPicturePath(Uri uri) {
        // A file Uri already holds the path. For a content Uri, the DATA column is queried and the
        // first row's value is used.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /** Turns the picture upright and scales it down to the screen's longer side. */
    private Bitmap turnAndFit(Bitmap bitmap, int degree) {
        // Example: a 1080 x 1920 screen gives max 1920. A 4000 x 3000 photo at 90 degrees gets
        // scale 1920 / 4000 = 0.48, becomes 1920 x 1440, and once turned is 1440 x 1920. An
        // upright 800 x 600 photo gives min(1, 2.4) = 1 and is returned as it is.
        int max = Math.max(CardDataTable.getInstance().getWidthPixels(), CardDataTable.getInstance().getHeightPixels());
        float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (degree == 0 && scale == 1f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        // The last argument asks for filtering, which smooths the picture while it is scaled.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the address of the current fix, with its latitude and longitude, into the card.
     * Fragment_Edit2 shows the address 5.5 s after it asked, so a fix is waited for at most 5 s.
     */
    public void setLocationAddress() {
        // Without a network connection nothing else is tried, since the address lookup needs the
        // network.
        if (!mInternetStatusModel.InternetCheck()) {
            Toast.makeText(this, "請連上網路，再重新定位", Toast.LENGTH_LONG).show();
        } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mProgressModel.showProgress(this, "定位中....");
            // Polls mLocation on each tick for up to 5 s. BaseActivity's listener updates it, and
            // it may already hold a fix from onResume, which then ends the wait at once.
            new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mLocation != null) {
                        // The timer is cancelled first so that onFinish cannot write the location
                        // a second time.
                        cancel();
                        writeLocation();
                    }
                }

                @Override
                public void onFinish() {
                    if (mLocation != null) {
                        writeLocation();
                    } else {
                        // With no fix after 5 s, the progress closes and the card keeps its old
                        // location.
                        mProgressModel.dismissProgress();
                        new AlertDialog.Builder(Activity_Edit.this)
                                .setTitle("定位失敗")
                                .setPositiveButton("確認", null)
                                .show();
                    }
                }
            }.start();
        } else {
            // With GPS off, the dialog offers the system location settings and nothing is written.
            new AlertDialog.Builder(this)
                    .setTitle("提醒")
                    .setMessage("GPS尚未開啟")
                    .setPositiveButton("前往設定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void writeLocation() {
        double latitude = mLocation.getLatitude();
        double longitude = mLocation.getLongitude();
        // The coordinates are stored as text whether or not an address is found.
        CardDataTable.getInstance().setCard_latitude("" + latitude);
        CardDataTable.getInstance().setCard_longitude("" + longitude);
        // Without an address the coordinates stand in for it.
        String address = latitude + "," + longitude;
        try {
            // getFromLocation asks for at most one result and blocks until the lookup returns. If
            // the lookup fails, the coordinate text stays as the address.
            List<Address> addresses = mGeocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        CardDataTable.getInstance().setCard_location(address);
        // The progress that setLocationAddress opened closes on both paths, with an address found
        // or not.
        mProgressModel.dismissProgress();
    }

    /**
     * Fragment_Edit1 asks for the contacts through this activity; once they are granted, the
     * contact button of the side that asked is pressed again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Example: slot 12 (PHOTO_BACK) presses the back side's contact button; any other
                // slot presses the front's.
                findViewById(CardDataTable.getInstance().getPhotoNumForHandler() == PHOTO_BACK
                        ? R.id.btn_addContact_back : R.id.btn_addContact_front).performClick();
            } else {
                Toast.makeText(this, "未取得聯絡人權限，無法新增聯絡人", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sets what the loader leaves out, saves the card off the main thread and goes back to the
     * list, which is shown again so that it has the change.
     */
    private void saveData() {
        // The update time is the device's clock formatted in the default time zone.
        CardDataTable.getInstance().setUsr_id(Config.getInstance(this).getUserId());
        CardDataTable.getInstance().setCard_updtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        String area = CardDataTable.getInstance().getCard_area();
        // An area that is missing, empty or the text "null" gets an empty country code instead of
        // a lookup.
        CardDataTable.getInstance().setCountry_code(area == null || area.equals("") || area.equals("null")
                ? "" : CountryCodeDataTable.getCountryCodeByName(mDb, area));
        Log.i("yann", "save card=" + CardDataTable.getInstance().getCard_id());

        mProgressModel.showProgress(this, "存檔中....");
        // The database write runs on its own thread. Its end comes back through EditHandler, so
        // the toast and finish run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CardDataTable.getInstance().mSaveData(mDb);
                Message message = new Message();
                message.what = SAVE_DATA_FINISH;
                EditHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created while the activity is built on the main thread, so it handles its messages there.
     */
    public Handler EditHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_DATA_FINISH:
                    mProgressModel.dismissProgress();
                    Toast.makeText(Activity_Edit.this, "儲存完成", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };
}
