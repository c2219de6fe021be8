/*
 * Binds a list of QyxyFile records to rows that show the file name and an icon chosen by file
 * category. Each row's view carries its record as the tag and uses the one click listener set by
 * the activity, which reads the tag to open the file.
 */
package org.lanvavo.college.qyxy;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileCategory;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.QyxyFile;

public class FilesDownedAdapter extends RecyclerView.Adapter<FilesDownedAdapter.FileViewHolder> {

    private List<QyxyFile> qyxyFiles;
    private View.OnClickListener infoOnClickListener = null;

    public FilesDownedAdapter( List<QyxyFile> rs) {
        qyxyFiles = rs;
    }

    /**
     * Only replaces the list; the caller must then call notifyDataSetChanged, as the activity
     * does.
     */
    public void setQyxyFiles(List<QyxyFile> qyxyFiles) {
        this.qyxyFiles = qyxyFiles;
    }

    public View.OnClickListener getInfoOnClickListener() {
        return infoOnClickListener;
    }

    public void setInfoOnClickListener(View.OnClickListener infoOnClickListener) {
        this.infoOnClickListener = infoOnClickListener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.w("FilesDownedAdapter", "onCreateViewHolder: ");
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qyxy_file_downed, parent, false));

    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        Log.w("FilesDownedAdapter", "onBindViewHolder: position=" + position);
        setData(holder,position);
    }

    private void setData(FileViewHolder holder, int position) {

        QyxyFile qyxyFile = qyxyFiles.get(position);

        holder.nameTv.setText(qyxyFile.getFile_name());

        // The category comes from the record's type with a leading dot added; category 6 gets the
        // audio icon, 7 the video icon, and any other category no image.
        int tpid = FileCategory.getCategory("." + qyxyFile.getType());

        if(tpid == 6){
            holder.file_type_img.setImageResource(R.drawable.qyxy_audio);
        }else if(tpid == 7){
            holder.file_type_img.setImageResource(R.drawable.qyxy_video);
        }else{

            // Resource 0 clears any icon left over from a recycled row.
            holder.file_type_img.setImageResource(0);


        }

        holder.itemView.setTag(qyxyFile);
        holder.itemView.setOnClickListener(infoOnClickListener);


    }

    @Override
    public int getItemCount() {

        // A null list shows as empty rather than failing.
        return qyxyFiles == null ? 0 : qyxyFiles.size();
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;

        ImageView file_type_img;

        FileViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.file_name_tx);
            file_type_img = (ImageView) itemView.findViewById(R.id.file_type_img);

        }

    }
}
