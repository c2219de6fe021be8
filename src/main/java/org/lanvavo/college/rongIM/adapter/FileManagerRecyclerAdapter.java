/*
 * Binds FileInfoEx records to RecyclerView rows, using the same row layout as the list adapter:
 * name, formatted size, type icon or picture thumbnail, selection check box and a time-and-person
 * line. onCreateViewHolder inflates a row, and MyViewHolder looks up its views once.
 * onBindViewHolder passes each position to setData, which fills in those views. Checked state is
 * kept on the FileInfoEx items, and each check box is tagged with its position so the default
 * listener can update the item and redraw. Click and long-click listeners come from the
 * constructor and are attached to the row's work_lay view, which is tagged with its position so
 * they can tell which file was tapped.
 */
package org.lanvavo.college.rongIM.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.rongIM.utils.FileInfoEx;
import org.lanvavo.college.rongIM.utils.FileUtils;

public class FileManagerRecyclerAdapter extends RecyclerView.Adapter<FileManagerRecyclerAdapter.MyViewHolder> {
    private ArrayList<FileInfoEx> filesList;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private Context mContext;

    /**
     * Caches the row's child views. It reads the adapter's hideSelImg when constructed, so that
     * flag only shapes rows created after it is set.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameTx;
        TextView fileSizeTx;
        TextView fileInfoTx;
        ImageView typeImg;
        CheckBox fileSelectCheck;
        View work_lay;

        public MyViewHolder(View view) {
            super(view);
            fileInfoTx = (TextView) view.findViewById(R.id.file_info_tx);
            fileNameTx = (TextView) view.findViewById(R.id.file_name_tx);
            fileSizeTx = (TextView) view.findViewById(R.id.file_size_tx);
            fileSelectCheck = (CheckBox) view.findViewById(R.id.sel_img);
            typeImg = (ImageView) view.findViewById(R.id.file_type_img);
            work_lay = view.findViewById(R.id.work_lay);
            fileSelectCheck.setVisibility(hideSelImg ? View.GONE : View.VISIBLE);
        }
    }


    private Boolean hideSelImg = false;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    /**
     * Default check listener: it takes the position that setData stored on the box under R.id.TAG,
     * saves the new state on that item and refreshes every row.
     */
    private CompoundButton.OnCheckedChangeListener selImgListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            int pos = (int) view.getTag(R.id.TAG);
            filesList.get(pos).setChecked(isChecked);
            notifyDataSetChanged();
        }
    };

    private View.OnClickListener itemClickListener;
    private ArrayList<NoteName> note_names;

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Keeps the context for inflating rows and the two row listeners that setData attaches.
     */
    public FileManagerRecyclerAdapter(Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        mContext = context;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setFilesList is
        // called.
        return filesList == null ? 0 : filesList.size();
    }


    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row its layout params
        // from the RecyclerView without adding it; the RecyclerView attaches the row itself.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_file_choose, parent, false));
    }

    private void setData(MyViewHolder holder, int position) {
        // Stores the position on the row's click target so the click listeners can read it from
        // the view they receive.
        holder.work_lay.setTag(R.id.index, position);
        // Relies on setFilesList having supplied a list; with none, getItemCount reports zero and
        // no bind takes place.
        FileInfoEx fileInfo = filesList.get(position);
        if (fileInfo != null) {
            String fileName = fileInfo.getFileName();
            holder.fileNameTx.setText(fileName);
            holder.fileSizeTx.setText(new FileTypeUtils()
                    .formatFileSize(fileInfo.getFileSize()));
            final int resID = FileUtils.fileTypeImageId(fileInfo.getFileName());
            // Only picture files get a thumbnail; other types show their static icon.
            if (resID == R.drawable.rc_file_icon_picture) {
                // Reload the thumbnail only when the view was bound to another position or file
                if (holder.typeImg.getTag(R.id.index) == null
                        || (Integer) holder.typeImg.getTag(R.id.index) != position
                        || holder.typeImg.getTag(R.id.TAG) == null
                        || !((String) holder.typeImg.getTag(R.id.TAG))
                        .equals(fileInfo.getFilePath())) {
                    // Blanks the previous thumbnail first, so a recycled row does not show another
                    // file's picture while the new one loads.
                    holder.typeImg.setImageBitmap(null);
                    if (fileInfo.getFilePath() != null) {
                        ImageLoader.getInstance().displayImage("file://" + fileInfo.getFilePath(),
                                new ImageViewAware(holder.typeImg), null, new ImageSize(50, 50), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        ImageView imageView = (ImageView) view;
                                        imageView.setImageResource(resID);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                }, null);
                    } else {
                        // Remote thumbnails get corners rounded with a 6-pixel radius and are
                        // cached in memory and on disk.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .displayer(new RoundedBitmapDisplayer(6))
                                .cacheInMemory(true).cacheOnDisk(true).build();
                        // The URL places the web path between a fixed host prefix and a
                        // processing-style query; a failure shows the type icon instead.
                        ImageLoader.getInstance().displayImage("http://files.example/" + fileInfo.getWebPath() + "?x-oss-process=style/workgroup_file",
                                holder.typeImg, options, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        ImageView imageView = (ImageView) view;
                                        imageView.setImageResource(resID);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                    }

                    // Records the position and path shown, so rebinding the same file skips the
                    // load; remote files store a null path and therefore reload on each bind.
                    holder.typeImg.setTag(R.id.index, position);
                    holder.typeImg.setTag(R.id.TAG, fileInfo.getFilePath());
                }
            } else {
                holder.typeImg.setImageResource(resID);
                // Clearing the markers ensures that any picture later bound to this view is
                // loaded.
                holder.typeImg.setTag(R.id.index, null);
                holder.typeImg.setTag(R.id.TAG, null);
            }
            // Removes the listener before restoring the state, so setChecked does not fire it and
            // change the item this box was previously bound to.
            holder.fileSelectCheck.setOnCheckedChangeListener(null);
            holder.fileSelectCheck.setChecked(fileInfo.isChecked());
            // A listener set through setCheckChangeListener replaces the default and must read the
            // position tag itself. Unlike the list adapter, boxes here always stay interactive.
            holder.fileSelectCheck
                    .setOnCheckedChangeListener(checkChangeListener == null ? selImgListener
                            : checkChangeListener);
            holder.fileSelectCheck.setTag(R.id.TAG, position);

            // Both listeners are attached only when a click listener exists, so a long-click
            // listener given without one is never used.
            if (clickListener != null) {
                holder.work_lay.setOnClickListener(clickListener);
                holder.work_lay.setOnLongClickListener(longClickListener);
            }
            if (fileInfo.getNickname() != null) {
                String name = fileInfo.getNickname();
                final String userId = fileInfo.getUserId();
                // When a note name with a matching uid exists, the first match replaces the
                // nickname.
                if (note_names != null && note_names.size() > 0)
                    for (NoteName note_name : note_names) {
                        if (note_name.getuid().equals(userId)) {
                            name = note_name.getnote_name();
                            break;
                        }
                    }
                // Send type 1 reads as "from" the person; any other value reads as "sent to" them.
                holder.fileInfoTx
                        .setText(getTimeStr(fileInfo.getUpload_time())
                                + (fileInfo.getSendtype() == 1 ? " 来自" : " 发送给") + name);
            }
        }
    }

    /**
     * Returns the text before the first space, so "A B" becomes "A"; a value without a space is
     * returned unchanged.
     */
    private String getTimeStr(String upload_time) {
        String time;
        if (upload_time.contains(" "))
            time = upload_time.substring(0, upload_time.indexOf(" "));
        else
            time = upload_time;
        return time;
    }


    /**
     * Replaces the backing list without notifying; the caller must call notifyDataSetChanged
     * afterwards to redraw.
     */
    public void setFilesList(ArrayList<FileInfoEx> filesList) {
        this.filesList = filesList;
    }

    public void setHideSelImg(Boolean hideSelImg) {
        this.hideSelImg = hideSelImg;
    }

    public void setCheckChangeListener(
            CompoundButton.OnCheckedChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setOnListItemClickListener(View.OnClickListener l) {
        itemClickListener = l;
    }

}
