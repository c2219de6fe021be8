/*
 * Shows the device's videos in a grid for picking and hands the result back to the calling
 * activity. onCreate reads the "maxsize" extra, restores the static holder lists when recreated,
 * then builds the grid once READ_EXTERNAL_STORAGE is granted, either at once or from
 * onRequestPermissionsResult. loadVideos queries MediaStore into a flat list plus a per-folder
 * map, and GridAdapter reads both for its count and cells. Tapping a cell opens
 * VideoPreViewActivity, whose OK result is passed straight through as this activity's result; the
 * send button instead returns every item flagged selected. The static ItemHolder and
 * SelectionHolder lists are saved across recreation and cleared in onDestroy.
 */
package com.brirobex.photopicker.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.LayoutRes;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lanvavo.college.BaseFloatActivity;
import org.lanvavo.college.R;

import com.brirobex.photopicker.util.ParcelUtils2;
import com.brirobex.photopicker.util.PhotoUtils;
import com.brirobex.photopicker.util.ThumbCache;

import xtom.frame.util.FileUtil;

/**
 * 选择
 */
public class VideoSelActivity extends BaseFloatActivity {
    /**
     * Request code for the preview screen; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_PREVIEW=0;
    /**
     * Request code used by openCamera; onActivityResult has no branch for it.
     */
    public static final int REQUEST_CAMERA = 1;
    /**
     * Shared by the storage and camera permission requests; onRequestPermissionsResult tells them
     * apart by the first permission name.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    private GridView gridView;
    private TextView backButton;
    /**
     * All queried videos, newest DATE_TAKEN first; grid cells and taps index this list while
     * currentFolder is empty.
     */
    private List<VideoItem> videoItems;
    /**
     * Folder names in the order each was first met in the query, so a folder appears where its
     * newest video falls.
     */
    private List<String> folderNames;
    /**
     * Videos grouped by parent directory name; each VideoItem sits in exactly one list, so the
     * sizes summed over all keys equal videoItems.size().
     */
    private Map<String,List<VideoItem>> folderMap;
    /**
     * Empty string means all videos; any other value must be a key of folderMap, or getCount would
     * get a null list.
     */
    private String currentFolder="";
    private int itemSize;
    private int previewHeight;
    private Button sendButton;
    /**
     * Returned to the caller under the "sendOrigin" extra; nothing here changes it from false.
     */
    private boolean sendOrigin=false;
    private Uri cameraUri;
    /**
     * Limit read from the "maxsize" extra (0 when absent) and forwarded unchanged to the preview
     * screen.
     */
    private long maxSize;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, since window features can't be
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videosel);
        // On recreation the static lists come back from the bundle written by onSaveInstanceState;
        // on a fresh start only the selection list is reset.
        if (savedInstanceState != null) {
            ItemHolder.videoItemList = savedInstanceState.getParcelableArrayList("ItemList");
            SelectionHolder.selectedPaths = savedInstanceState.getStringArrayList("SelItemList");
        } else {
            SelectionHolder.selectedPaths = new ArrayList<>();
        }
        maxSize=getIntent().getLongExtra("maxsize",0);
        // Set up before the grid exists, because GridAdapter.getView calls
        // ThumbCache.getInstance() for every cell.
        ThumbCache.init(getApplicationContext());
        gridView = (GridView) this.findViewById(R.id.gridlist);
        backButton = (TextView) this.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Both back controls close the screen with the same slide-down animation and set
                // no result, so the caller sees RESULT_CANCELED.
                overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            }
        });
        ((TextView)findViewById(R.id.lefttxt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            }
        });
        sendButton=(Button)this.findViewById(R.id.send);
        // Runtime permission checks exist only from Android M; older versions hold storage access
        // from install and build the grid at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermisResult = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (readPermisResult!=PackageManager.PERMISSION_GRANTED) {
                // When the system would show a rationale, request again directly; otherwise
                // explain first in a dialog whose confirm button makes the same request, and
                // cancelling leaves the grid without an adapter.
                boolean result = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (result) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(VideoSelActivity.this).
                            setMessage("您需要在设置里打开存储空间权限。").
                            setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }).
                            setNegativeButton("取消", null).
                            create();
                    dialog.show();
                }
            }else {
                // Permission already held, so the grid is built now rather than in
                // onRequestPermissionsResult.
                initGrid();
            }
        }else {
            initGrid();
        }
    }

    /**
     * Loads videos first because the adapter and both listeners read videoItems and folderMap,
     * then wires taps and the send button.
     */
    private void initGrid(){
        loadVideos();
        gridView.setAdapter(new VideoSelActivity.GridAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoItem vi = null;
                // Position indexes the flat list, matching what getView shows while currentFolder
                // is empty.
                vi = videoItems.get(position);
                Intent intent = new Intent(VideoSelActivity.this, VideoPreViewActivity.class);
                intent.putExtra("item", vi);
                intent.putExtra("maxsize",maxSize);
                // The preview gets the tapped item and the size limit; its OK result also ends
                // this screen, see onActivityResult.
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                //回传结果

                ArrayList<VideoItem> selPhotos=new ArrayList<VideoItem>();
                // Gathers flagged items folder by folder, so the returned order follows
                // folderMap's key order, not the date order of videoItems.
                for (String key:folderMap.keySet())
                {
                    List<VideoItem> vlist=folderMap.get(key);
                    for(VideoItem item:vlist)
                    {
                        if(item.selected)
                        {
                            selPhotos.add(item);
                        }
                    }
                }
                ArrayList<VideoItem> vi=selPhotos;
                result.putExtra("sendOrigin", sendOrigin);
                // The list travels as Parcelables via VideoItem.writeToParcel; an empty list is
                // still returned with RESULT_OK when nothing is flagged.
                result.putExtra(Intent.EXTRA_RETURN_RESULT, vi);
                setResult(Activity.RESULT_OK, result);
                finish();
                overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
            }
        });
        // Cell size is the display width less PhotoUtils.dp2px(this,4), split in three; e.g. 1080
        // px wide with 12 px for that margin gives (1080-12)/3 = 356.
        itemSize=(((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth()- PhotoUtils.dp2px(this,4))/3;
        previewHeight= PhotoUtils.dp2px(this,390);
    }

    /**
     * Every layout set through this activity gets the status bar styling right after it.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        applyStatusBarStyle();
    }
    protected void applyStatusBarStyle() {
        // Color and UI flags are applied only from Android M up; earlier versions keep the default
        // status bar.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.picsel_toolbar));
            int flags=PhotoUtils.getStatusBarFlags(this,View.SYSTEM_UI_FLAG_LAYOUT_STABLE,false);
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed preview counts; a cancelled preview leaves the user in the grid.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PREVIEW) {
                //预览页确认后直接回传结果
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Names the file by the current time in milliseconds so each capture gets a new name in the
     * photo directory, and keeps its URI in cameraUri.
     */
    protected void openCamera() {
        String savedir= FileUtil.getPhotoDir(VideoSelActivity.this);
        String filename=System.currentTimeMillis()+".jpg";
        cameraUri=Uri.fromFile(new File(savedir,filename));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Rebuilds all three collections on each call, reading column 0 as path, 1 as duration and 2
     * as size, in the order given by proj.
     */
    private void loadVideos() {
        String[] proj = new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE};
        // Newest first, which fixes both the grid order and the folderNames order.
        String orderby=MediaStore.Video.Media.DATE_TAKEN + " DESC";
        Cursor cur=this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, orderby);
        videoItems = new ArrayList<VideoItem>();
        folderNames=new ArrayList<String>();
        folderMap=new ArrayMap<String, List<VideoItem>>();

        // A null cursor or an empty result leaves the three collections empty, so the grid shows
        // no cells.
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    VideoItem mi = new VideoItem();
                    String data = cur.getString(0);
                    mi.path = data;
                    mi.duration=cur.getLong(1);
                    mi.size=cur.getLong(2);
                    videoItems.add(mi);

                    String foldername = "";
                    // The folder name is the last path segment before the file name, e.g.
                    // "/sdcard/DCIM/a.mp4" gives lea 12, pre 7 and "DCIM".
                    int lea=mi.path.lastIndexOf("/");
                    if(lea==0){//如果路径类似于/mnt的目录，该目录就处于根目录下，则直接赋值/
                        foldername = "/";
                    }else {
                        int pre = mi.path.lastIndexOf("/", lea - 1);
                        foldername = mi.path.substring(pre + 1, lea);
                    }
                    // Folders are keyed by name only, so two directories with the same last
                    // segment share one list.
                    if (folderMap.containsKey(foldername)) {
                        folderMap.get(foldername).add(mi);
                    } else {
                        List<VideoItem> fitems=new ArrayList<VideoItem>();
                        fitems.add(mi);
                        folderMap.put(foldername,fitems);
                        folderNames.add(foldername);
                    }
                } while (cur.moveToNext());
            }
            // Closed once all rows are copied; the items keep no reference to the cursor.
            cur.close();
        }
    }

    /**
     * Walks the folder's list up to position and returns null when the folder is missing or
     * position is past the end, instead of throwing as List.get would.
     */
    private VideoItem getVideoAt(String currentFolder, int position) {
        if(folderMap.containsKey(currentFolder)) {
            int pi=0;
            List<VideoItem> sublist = folderMap.get(currentFolder);
            for(VideoItem item:sublist)
            {
                if(pi==position)
                {
                    return item;
                }
                pi++;
            }
        }
        return null;
    }

    /**
     * 图片适配器
     */
    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public GridAdapter() {
            inflater = getLayoutInflater();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            // Ids are just the positions.
            return position;
        }
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            VideoItem item = null;
            if (currentFolder.isEmpty())
            {
                item = videoItems.get(position);
            }
            else
            {
                item = getVideoAt(currentFolder, position);
            }
            // A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh
            // cell is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.videosel_grid_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(xtom.frame.R.id.image);
                holder.mask=convertView.findViewById(R.id.mask);
                holder.durationText = (TextView) convertView.findViewById(R.id.duration);
                convertView.setTag(holder);
            }

            String path=item.path;
            // Each shown path is reported to ThumbCache, which is released in onDestroy.
            ThumbCache.getInstance().track(path);
            File file = new File(path);
            Glide.with(VideoSelActivity.this).load(Uri.fromFile(file)).into(holder.image);
            // MediaStore duration is in milliseconds; dividing by 1000 drops the fraction, e.g.
            // 65900 ms shows as 01:05.
            String duration=formatDuration((int)(item.duration/1000));
            holder.durationText.setText(duration);
            // Both branches set the mask because cells are recycled: a flat pressed color for
            // selected items, the default mask drawable otherwise.
            if(item.selected)
            {
                holder.mask.setBackgroundColor(getResources().getColor(R.color.picsel_grid_mask_pressed));
            }else {
                holder.mask.setBackgroundDrawable(getResources().getDrawable(R.drawable.sp_grid_mask));
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            View mask;
            TextView durationText;
        }

        /**
         * Splits seconds into hours, minutes and seconds; 3725 gives "1:02:05", while 65 has no
         * hour part and gives "01:05".
         */
        private String formatDuration(int duration)
        {
            int hour=duration/3600;
            int min=duration%3600/60;
            int sec=duration%60;
            String durationFmt="";
            if(hour>=1)
            {
                durationFmt=String.format("%d:%02d:%02d",hour,min,sec);
            }else {
                durationFmt=String.format("%02d:%02d",min,sec);
            }
            return durationFmt;
        }

        @Override
        public int getCount() {
            int cc=0;
            if(currentFolder.isEmpty())
            {
                for(String key:folderMap.keySet())
                {
                    cc+=folderMap.get(key).size();
                }
            }else {
                cc+=folderMap.get(currentFolder).size();
            }
            return cc;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are read; a storage grant builds the grid, a camera
        // grant opens the camera, and a denial does nothing.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        initGrid();
                    }
                    else if(permissions[0].equals(Manifest.permission.CAMERA))
                    {
                        openCamera();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lists are saved only when the item list is non-empty; otherwise the keys are absent and
        // onCreate's restore reads null for both.
        if (ItemHolder.videoItemList!= null && ItemHolder.videoItemList.size() > 0) {
            outState.putParcelableArrayList("ItemList", ItemHolder.videoItemList);
            outState.putStringArrayList("SelItemList", SelectionHolder.selectedPaths);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Static lists outlive the activity, so they are cleared here along with the thumbnail
        // cache set up in onCreate.
        ItemHolder.videoItemList = null;
        SelectionHolder.selectedPaths = null;
        ThumbCache.getInstance().release();
        super.onDestroy();
    }

    /**
     * Static holder restored in onCreate, reset on a fresh start and cleared in onDestroy.
     */
    public static class SelectionHolder {
        public static ArrayList<String> selectedPaths; // 选择的路径
    }

    public static class ItemHolder {
        public static ArrayList<VideoItem> videoItemList;
    }

    /**
     * Parcelable record of one video; the Parcel constructor must read fields in exactly the order
     * writeToParcel writes them: path, selected, duration, size.
     */
    public static class VideoItem implements Parcelable {
        /**
         * File path from MediaStore's DATA column; also the Glide source and the basis of the
         * folder key.
         */
        String path;//路径
        long duration;//时长
        long size;//文件大小
        /**
         * Drives the grid mask and decides which items the send button returns.
         */
        boolean selected;

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Delegates to the Parcel constructor, which Android uses to rebuild items from Intents
         * and saved state.
         */
        public static final Parcelable.Creator<com.brirobex.photopicker.activity.VideoSelActivity.VideoItem> CREATOR = new Parcelable.Creator<com.brirobex.photopicker.activity.VideoSelActivity.VideoItem>() {
            @Override
            public com.brirobex.photopicker.activity.VideoSelActivity.VideoItem createFromParcel(Parcel source) {
                return createItem(source);
            }

            @Override
            public com.brirobex.photopicker.activity.VideoSelActivity.VideoItem[] newArray(int size) {
                return createItemArray(size);
            }

            public com.brirobex.photopicker.activity.VideoSelActivity.VideoItem createItem(Parcel parcel) {
                return new com.brirobex.photopicker.activity.VideoSelActivity.VideoItem(parcel);
            }

            public com.brirobex.photopicker.activity.VideoSelActivity.VideoItem[] createItemArray(int size) {
                return new com.brirobex.photopicker.activity.VideoSelActivity.VideoItem[size];
            }
        };
        public VideoItem()
        {
        }
        public VideoItem(Parcel parcel) {
            this.path = ParcelUtils2.readNullableString(parcel);
            // selected travels as 1 or 0 through the int helper; any other value reads back as
            // false.
            this.selected = ParcelUtils2.readNullableInt(parcel).intValue() == 1;
            this.duration = ParcelUtils2.readNullableLong(parcel);
            this.size = ParcelUtils2.readNullableLong(parcel);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelUtils2.writeNullableString(dest, this.path);
            ParcelUtils2.writeNullableInt(dest, Integer.valueOf(this.selected ? 1 : 0));
            ParcelUtils2.writeNullableLong(dest, Long.valueOf(this.duration));
            ParcelUtils2.writeNullableLong(dest, Long.valueOf(this.size));
        }
    }
}
