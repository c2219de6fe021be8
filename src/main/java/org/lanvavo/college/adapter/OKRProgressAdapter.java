/*
 * Renders a progress log in which each OKRInfoProgress row shows a status icon chosen from its
 * schedule type and status, a formatted time, text, an optional file attachment and up to four
 * pictures in a four-column grid. Rows that carry a schedule type also name the reporter or
 * acceptor. For that name, a note name matched by uid is preferred over the posted nickname.
 * Tapping a picture opens the activity's viewer at the tapped position. Tapping the attachment
 * resolves a remote URL or a local path and hands both to FileIndexer.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileIndexer;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfoProgress;
import org.lanvavo.college.entity.WorkDetail;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.util.Prefs;
import xtom.frame.view.XtomListView;

public class OKRProgressAdapter extends XtomAdapter {
    /**
     * Starts as an empty list, so the single-context constructor yields zero rows; the other
     * constructors and setOrkList replace it, and a null list also counts as zero rows.
     */
    private ArrayList<OKRInfoProgress> orkList = new ArrayList<OKRInfoProgress>();
    private XtomListView mListView;
    private BaseActivity mActivity;
    private WorkDetail taskInfo;
    /**
     * Optional uid-to-note-name pairs that override the posted nickname in the reporter and
     * acceptor labels.
     */
    private ArrayList<NoteName> note_names;

    public OKRProgressAdapter(Context con) {
        super(con);
        mActivity = (BaseActivity) con;

    }

    public OKRProgressAdapter(Context con,
                              ArrayList<OKRInfoProgress> dataList,
                              XtomListView mListView) {
        super(con);
        orkList = dataList;
        mActivity = (BaseActivity) con;
        this.mListView = mListView;
    }

    public OKRProgressAdapter(Context con,
                              ArrayList<OKRInfoProgress> dataList,
                              XtomListView mListView, WorkDetail taskInfo) {
        super(con);
        orkList = dataList;
        mActivity = (BaseActivity) con;
        this.mListView = mListView;
        this.taskInfo = taskInfo;
    }

    /**
     * Only stores the reference; rows pick up the new names the next time they are bound.
     */
    public void setnote_names(ArrayList<NoteName> list) {
        this.note_names = list;
    }

    @Override
    public int getCount() {
        return orkList == null ? 0 : orkList.size();
    }

    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;

    @Override
    public Object getItem(int arg0) {
        // Always returns null; rows are read from orkList directly by position.
        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        int type = getItemViewType(arg0);
        if (arg1 == null) {
            // Recycled views keep the holder made in get, so only views that do not exist yet are
            // inflated.
            arg1 = get(type);
        }

        setDate(arg1, arg0, type);

        return arg1;
    }

    private void setDate(View arg1, final int arg0, int type) {
        switch (type) {
            case VIEWTYPE_0:

                // Type 0 rows are inflated but receive no data.
                break;
            case VIEWTYPE_1:
                final ViewHolder tag = (ViewHolder) arg1.getTag();
                final OKRInfoProgress bean = orkList.get(arg0);
                String file_url = bean.getFile_url();
                if (file_url != null && !file_url.equals("")) {
                    tag.file_lay.setVisibility(View.VISIBLE);
                    setFileInfo(tag.file_lay, tag.file_type_img, tag.file_name_tx, tag.file_size_tx, bean);
                    // With an attachment, empty text hides the content line entirely; getContent
                    // must not return null here or further down.
                    if (bean.getContent().isEmpty()) {
                        tag.scheduleContentTx.setVisibility(View.GONE);
                    } else {
                        tag.scheduleContentTx.setVisibility(View.VISIBLE);
                        tag.scheduleContentTx.setText(bean.getContent());
                    }


                } else {
                    tag.file_lay.setVisibility(View.GONE);
                    tag.scheduleContentTx.setVisibility(View.VISIBLE);
                    // Without an attachment the content line always shows, and it falls back to a
                    // placeholder when the text is empty.
                    tag.scheduleContentTx.setText(bean.getContent().isEmpty() ? "没有添加内容哦~" : bean.getContent());
                }


                tag.scheduleStautsImg.setImageResource(getResId(bean));

                tag.scheduleTimeTx.setText(BaseUtil.TransDateOKRProgress(bean.getCreate_time()));


                // Only the first row shows the top view and only the last row shows the bottom
                // view; a single row shows both.
                boolean topViewShow = (arg0 == 0);
                tag.topview.setVisibility(topViewShow ? View.VISIBLE : View.GONE);

                boolean bottomViewShow = (arg0 == getCount() - 1);
                tag.bottomview.setVisibility(bottomViewShow ? View.VISIBLE : View.GONE);

                final ArrayList<String> mPics = new ArrayList<String>();
                final ArrayList<String> mloacalpaths = new ArrayList<String>();
                mPics.clear();
                mloacalpaths.clear();
                // Thumbnails from slots 0 to 3 are appended in order, skipping any slot that
                // isNull flags. The large versions are gathered the same way, and the click
                // handler pairs the two lists by index.
                addpicimg(bean.getImage0(), mPics);
                addpicimg(bean.getImage1(), mPics);
                addpicimg(bean.getImage2(), mPics);
                addpicimg(bean.getImage3(), mPics);


                addpicimg_big(bean.getImage_large0(), mloacalpaths);
                addpicimg_big(bean.getImage_large1(), mloacalpaths);
                addpicimg_big(bean.getImage_large2(), mloacalpaths);
                addpicimg_big(bean.getImage_large3(), mloacalpaths);

                if (mPics.isEmpty()) {
                    tag.mRecyclerView.setVisibility(View.GONE);
                } else {
                    // When pictures exist, content visibility is decided again here: the line is
                    // hidden whenever the text is empty, even if the no-attachment branch showed
                    // the placeholder.
                    if (bean.getContent().isEmpty()) {
                        tag.scheduleContentTx.setVisibility(View.GONE);
                    } else {
                        tag.scheduleContentTx.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter and grid manager are attached on every bind, so a recycled
                    // row never keeps the previous row's pictures.
                    final PictureAdapter3 adapter = new PictureAdapter3(mContext, mPics, false);
                    tag.mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 4));
                    tag.mRecyclerView.setAdapter(adapter);

                    // Taken right after setAdapter, this list supplies the ImageView for each
                    // picture when the viewer entries are built.
                    final ArrayList<ImageView> allImgs = adapter.getAllImageView();

                    adapter.setOnItemDelLitener2(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tapped cell's tag is its thumbnail path, and the loop finds its
                            // first position; for pictures [a, b, c], a tap on b gives index 1.
                            String title = (String) v.getTag();

                            boolean isClicked = false;
                            int index = 0;
                            for (String str : mPics) {
                                if (str.equals(title)) {
                                    isClicked = true;
                                    break;
                                }
                                index++;
                            }

                            // Every picture is passed to the viewer, not just the tapped one, so
                            // the viewer can page through them starting at index.
                            if (isClicked) {
                                ArrayList<ImageInfos> items = new ArrayList<ImageInfos>();
                                int index2 = 0;
                                for (String b : mPics) {
                                    items.add(getImageInfos(allImgs.get(index2), mloacalpaths.get(index2), b));
                                    index2++;
                                }
                                if (mActivity != null) {
                                    mActivity.startToShowPicAnimationActivity(index, items, false);
                                }
                            }
                        }
                    });
                    tag.mRecyclerView.setVisibility(View.VISIBLE);
                }

                // Rows without a schedule type hide the label.
                if (!isNull(bean.getSchedule_type())) {
                    tag.schedule_info.setVisibility(View.VISIBLE);
                    String name = bean.getPost_nickname();
                    String post_uid = bean.getPost_uid();
                    // The first note name whose uid equals post_uid replaces the nickname; with no
                    // match, or with no note_names, the posted nickname stays.
                    if (!isNull(post_uid) && note_names != null && note_names.size() > 0) {
                        for (NoteName b : note_names) {
                            if (b.getuid().equals(post_uid)) {
                                name = b.getnote_name();
                                break;
                            }
                        }
                    }

                    // Type 1 labels the reporter, type 2 labels the acceptor, and type 3 shows a
                    // system warning with no name.
                    switch (bean.getSchedule_type()) {
                        case "1":
                            tag.schedule_info.setText("汇报人：" + name);
                            break;
                        case "2":
                            tag.schedule_info.setText("验收人：" + name);
                            break;
                        case "3":
                            tag.schedule_info.setText("系统警告");
                            break;
                    }
                } else {
                    tag.schedule_info.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The default okr_sheculde_ok covers an unknown schedule type. For type 1 or 2, status "1"
     * picks the success icon and any other status picks the failure or cancel icon; for example,
     * type 2 with status "0" gives task_progress_check_cancel. Type 3 always gives
     * task_progress_miss. Without a type, only status "1" keeps the default.
     */
    private int getResId(OKRInfoProgress data) {
        int res = R.drawable.okr_sheculde_ok;

        if (!isNull(data.getSchedule_type())) {
            switch (data.getSchedule_type()) {
                case "1":
                    res = data.getSchedule_status().equals("1") ? R.drawable.okr_sheculde_ok : R.drawable.okr_sheculde_failed;
                    break;
                case "2":
                    res = data.getSchedule_status().equals("1") ? R.drawable.task_progress_check_ok : R.drawable.task_progress_check_cancel;
                    break;
                case "3":
                    res = R.drawable.task_progress_miss;
                    break;
            }
        } else {
            if (!data.getSchedule_status().equals("1")) {
                res = R.drawable.okr_sheculde_failed;
            }
        }

        return res;
    }

    /**
     * Treats a path as an uploaded object key when it has at least 5 characters and is not an
     * absolute path, a file: URI, an http: URL or an https: URL.
     */
    protected boolean isUploadedOssFile(String file_url) {
        boolean isUploadedOss = (file_url.length() >= 5 && !file_url.startsWith("/") && !file_url.startsWith("file:") && !file_url.startsWith("http:") && !file_url.startsWith("https:"));
        return isUploadedOss;
    }

    /**
     * Fills the attachment block with the name, the formatted size and a type icon, then wires a
     * click that opens the file.
     */
    private void setFileInfo(View fileLay, ImageView fileImg, TextView filename, TextView filesize, final OKRInfoProgress okrInfo) {
        final String fileName = okrInfo.getFile_name();

        filename.setText(fileName);
        final long fileSize = okrInfo.getFile_size();
        new FileTypeUtils();
        filesize.setText(FileTypeUtils.formatFileSize(fileSize));

        // Picture files get a loaded thumbnail; every other file type shows the static icon
        // returned here.
        int fileResId = FileUtils.fileTypeImageId_round(fileName);

        if (fileResId == R.drawable.rc_file_icon_picture) {
            // Built on each call: images go to the disk cache only, and the round placeholder
            // shows while loading, for an empty URI and on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(8))
                    .showImageOnLoading(R.drawable.file_round_pic)
                    .showImageForEmptyUri(R.drawable.file_round_pic)
                    .showImageOnFail(R.drawable.file_round_pic)
                    .cacheInMemory(false).cacheOnDisk(true)
                    .build();
            String url = okrInfo.getFile_url();
            if (isUploadedOssFile(url)) {
                url = "http://files.example/" + url;
            } else if (!(url.startsWith("http") || url.startsWith("file"))) {
                url = "file://" + url;
            }
            if (url.startsWith("file")) {
                // Local files are decoded at 50 by 50 pixels; remote files go through the plain
                // ImageView overload.
                ImageLoader.getInstance().displayImage(url, new ImageViewAware(fileImg), options, new ImageSize(50, 50), null, null);
            } else {
                ImageLoader.getInstance().displayImage(url, fileImg, options);
            }
        } else {
            fileImg.setImageResource(fileResId);
        }

        fileLay.setVisibility(View.VISIBLE);
        fileLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = fileName;
                long size = fileSize;
                String local = okrInfo.getFile_url();

                // A value stored in Prefs under the file_url key takes precedence over file_url
                // itself.
                String givenPath = Prefs.get(mContext, local);
                if (givenPath == null) {
                    givenPath = local;
                }

                // url stays null for a local path, so only givenPath identifies the file; uploaded
                // keys and http links produce a url.
                String url = null;
                if (isUploadedOssFile(givenPath)) {
                    url = "http://files.example/" + givenPath;
                } else if (givenPath.startsWith("http")) {
                    url = givenPath;
                }

                // The current user's id is passed last, so getCurrentUser must return a user at
                // click time.
                FileIndexer.openFileInfo(mContext, url, givenPath, name, size, null, mActivity.getCurrentUser().getId());
            }
        });
    }

    /**
     * Appends path unless isNull flags it; addpicimg_big below behaves the same way for the
     * large-image list.
     */
    private void addpicimg(String path, ArrayList<String> mPics) {
        if (!isNull(path)) {
            mPics.add(path);
        }
    }

    private void addpicimg_big(String path, ArrayList<String> mPics) {
        if (!isNull(path)) {
            mPics.add(path);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Every row is type 1 whenever the list exists; type 0 could only arise for a null list,
        // which getCount reports as zero rows.
        return orkList == null ? VIEWTYPE_0 : VIEWTYPE_1;
    }


    private View get(int type) {
        View tag = null;
        ViewHolder holder = new ViewHolder();
        switch (type) {
            case VIEWTYPE_0:
                // Both types inflate the same layout and store the holder as the view's plain tag.
                tag = LayoutInflater.from(mContext).inflate(R.layout.listitem_okr_progress_add, null);
                findView(holder, tag);
                tag.setTag(holder);
                break;
            case VIEWTYPE_1:
                tag = LayoutInflater.from(mContext).inflate(R.layout.listitem_okr_progress_add, null);
                findView(holder, tag);

                tag.setTag(holder);
                break;
        }
        return tag;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, since ListView needs every value from getItemViewType to
        // be below this count.
        return 2;
    }

    private void findView(ViewHolder holder, View view) {
        holder.scheduleStautsImg = (ImageView) view.findViewById(R.id.status_img);
        holder.scheduleTimeTx = (TextView) view.findViewById(R.id.time_txt);
        holder.scheduleContentTx = (TextView) view.findViewById(R.id.content);
        holder.mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        holder.topview = (TextView) view.findViewById(R.id.top);
        holder.schedule_info = (TextView) view.findViewById(R.id.schedule_info);
        holder.bottomview = view.findViewById(R.id.bottom);

        holder.file_lay = view.findViewById(R.id.file_lay);
        holder.file_type_img = (ImageView) view.findViewById(R.id.file_type_img);
        holder.file_name_tx = (TextView) view.findViewById(R.id.file_name_tx);
        holder.file_size_tx = (TextView) view.findViewById(R.id.file_size_tx);



    }

    /**
     * Replaces the list reference; no refresh is triggered here.
     */
    public void setOrkList(ArrayList<OKRInfoProgress> list) {
        orkList = list;
    }

    static class ViewHolder {
        ImageView scheduleStautsImg;
        TextView scheduleTimeTx;
        TextView scheduleContentTx;
        TextView schedule_info;
        RecyclerView mRecyclerView;
        TextView topview;
        View bottomview;
        TextView file_name_tx;
        TextView file_size_tx;
        View file_lay;
        ImageView file_type_img;
    }

    /**
     * Wraps the large and small paths in an ImageInfos; the picture click handler passes entries
     * from allImgs as iv.
     */
    public ImageInfos getImageInfos(ImageView iv, String origin,
                                    String loacl) {
        ImageInfos info;

        if (iv != null) {
            Rect frame = new Rect();
            iv.invalidate();
            iv.getGlobalVisibleRect(frame);
            info = new ImageInfos(origin, loacl);
        } else {
            info = new ImageInfos(origin, loacl);
        }
        return info;
    }

}
