/*
 * Binds each QyxyFile of the given list to a row showing name, type icon, size text, state or
 * speed text and a progress bar. Full binds go through setData, which also sets the icon and puts
 * the file on the clickable area with the shared click listener. Binds that carry a payload go
 * through setData_progress, which only redraws state, size and progress. The list is held by
 * reference, so callers change its items and then notify the adapter.
 */
package org.lanvavo.college.qyxy;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.filemanager.FileCategory;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.QyxyFile;

public class FilesDowningAdapter extends RecyclerView.Adapter<FilesDowningAdapter.QueueViewHolder> {

    private List<QyxyFile> qyxyFiles;
    private View.OnClickListener infoOnClickListener = null;

    public FilesDowningAdapter(List<QyxyFile> qyxyFiles) {
        this.qyxyFiles = qyxyFiles;
    }

    /**
     * Only swaps the list; the caller must notify the adapter afterwards, as filllist does.
     */
    public void setQyxyFiles(List<QyxyFile> qyxyFiles) {
        this.qyxyFiles = qyxyFiles;
    }

    public View.OnClickListener getInfoOnClickListener() {
        return infoOnClickListener;
    }

    /**
     * The listener is attached to each row's clickable area during a full bind, so it should be
     * set before rows are bound.
     */
    public void setInfoOnClickListener(View.OnClickListener infoOnClickListener) {
        this.infoOnClickListener = infoOnClickListener;
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.w("FilesDowningAdapter", "onCreateViewHolder: ");
        return new QueueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {

        Log.w("FilesDowningAdapter", "onBindViewHolder: position=" + position);
        setData(holder, position);
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position, List<Object> payloads) {
        Log.w("FilesDowningAdapter", "onBindViewHolder 22: position=" + position);
        // Without a payload this is a full rebind; the activity's notifyItemChanged(i, i) sends a
        // payload and lands in setData_progress.
        if (payloads.isEmpty()) {
            Log.w("FilesDowningAdapter", "onBindViewHolder payloads.isEmpty: position=" + position);
            onBindViewHolder(holder, position);
        } else {
            setData_progress(holder, position);
        }
    }

    private void setData(QueueViewHolder holder, int position){
        QyxyFile qyxyFile = qyxyFiles.get(position);
        holder.nameTv.setText(qyxyFile.getFile_name());

        String type_file = "." + qyxyFile.getType();
        int filetype_int = FileCategory.getCategory(type_file);

        // 6: audio, 7: video
        if (filetype_int == 6) {
            holder.file_type_img.setImageResource(R.drawable.qyxy_audio);
        } else if (filetype_int == 7) {
            holder.file_type_img.setImageResource(R.drawable.qyxy_video);
        }else {
            // Resource 0 clears any icon a recycled row may still show.
            holder.file_type_img.setImageResource(0);
        }

        String filetye = "." + qyxyFile.getType();
        // Web links have nothing to download, so they always show as complete with 0M sizes.
        if(".url".equals(filetye)) {
            holder.speedTv.setText("已完成");
            holder.progressBar.setProgress(100);
            holder.sizeTv.setText("0M/0M");
        } else if(qyxyFile.getFinish() == 1) {
            holder.speedTv.setText("已完成");
            holder.progressBar.setProgress(100);
            // The stored size string is parsed as a byte count and shown as both the done and
            // total size.
            long size = Long.parseLong(qyxyFile.getSize());
            String str = FileProgress.getSizeStr(size)
                    +"/" + FileProgress.getSizeStr(size);

            holder.sizeTv.setText(str);
        } else {
            FileProgress fileProgress = qyxyFile.getFileProgress();
            if (fileProgress != null) {
                holder.speedTv.setText(fileProgress.getSpeed());
                String str = FileProgress.getSizeStr(fileProgress.getCurrentLength())
                        +"/" + FileProgress.getSizeStr(fileProgress.getTotalLength());

                holder.sizeTv.setText(str);
                // The percent is done times 100 divided by total in whole numbers; for example,
                // 512000 of 2048000 bytes gives 25.
                long process = fileProgress.getCurrentLength() * 100 / fileProgress.getTotalLength();
                holder.progressBar.setProgress((int)process);
            } else {
                // Without progress the row shows waiting, with 0 downloaded out of the stored
                // size; the progress bar is reset to 0.
                holder.speedTv.setText("等待中");
                holder.progressBar.setProgress(0);
                String str = "0M/"
                        + FileProgress.getSizeStr(Long.parseLong(qyxyFile.getSize()));

                holder.sizeTv.setText(str);
            }
        }
        // The file is stored on the clickable view so the activity's listener can read it back
        // with getTag.
        holder.infolay.setTag(qyxyFile);
        holder.infolay.setOnClickListener(infoOnClickListener);
    }
    /**
     * Mirrors the state part of setData without touching name, icon or click wiring. A row with no
     * progress yet is left as it was last drawn.
     */
    private void setData_progress(QueueViewHolder holder, int position){
        QyxyFile qyxyFile = qyxyFiles.get(position);
        String filetye = qyxyFile.getType();
        // The type is compared here without the leading dot, which is the same test as the ".url"
        // check in setData.
        if("url".equals(filetye)) {
            holder.speedTv.setText("已完成");
            holder.progressBar.setProgress(100);
            holder.sizeTv.setText("0M/0M");
        } else if(qyxyFile.getFinish() == 1) {
            holder.speedTv.setText("已完成");
            holder.progressBar.setProgress(100);
            long size = Long.parseLong(qyxyFile.getSize());
            String str = FileProgress.getSizeStr(size)
                    +"/" + FileProgress.getSizeStr(size);

            holder.sizeTv.setText(str);
        } else {
            FileProgress fileProgress = qyxyFile.getFileProgress();
            if (fileProgress != null) {
                holder.speedTv.setText(fileProgress.getSpeed());
                String str = FileProgress.getSizeStr(fileProgress.getCurrentLength())
                        +"/" + FileProgress.getSizeStr(fileProgress.getTotalLength());

                holder.sizeTv.setText(str);
                long process = fileProgress.getCurrentLength() * 100 / fileProgress.getTotalLength();
                holder.progressBar.setProgress((int)process);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return qyxyFiles == null ? 0 : qyxyFiles.size();
    }

    static class QueueViewHolder extends RecyclerView.ViewHolder{
        TextView nameTv;
        TextView sizeTv;
        TextView speedTv;
        ImageView file_type_img;
        ProgressBar progressBar;
        View infolay;

        QueueViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name);
            sizeTv = (TextView) itemView.findViewById(R.id.sizetxt);
            speedTv = (TextView) itemView.findViewById(R.id.speedtxt);
            infolay = itemView.findViewById(R.id.infolay);
            file_type_img = (ImageView) itemView.findViewById(R.id.file_type_img);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
