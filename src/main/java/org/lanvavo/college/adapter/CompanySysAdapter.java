/*
 * Shows a RecyclerView list of RuleImage entries as file rows. Each row has a title, a formatted
 * size, a date with the publisher, and an image loaded from a fixed base URL. Clicks and long
 * clicks go to listeners supplied by the caller, with the row position stored on work_lay under
 * R.id.index. allshowImage is kept the same length as filesList: setFilesList fills it with
 * placeholder ImageViews, and each bind replaces the placeholder at its position with that row's
 * image view, which getAllImageView hands out.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.utils.FileTypeUtils;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.RuleImage;

public class CompanySysAdapter extends RecyclerView.Adapter<CompanySysAdapter.MyViewHolder> {
    /**
     * Caller-owned handlers, which find their row through the R.id.index tag on the clicked view.
     */
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private Context mContext;
    /**
     * One ImageView per entry, in the same order as filesList.
     */
    private ArrayList<ImageView> allshowImage = new ArrayList<>();

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an item's id changes when the list is reordered.
        return position;
    }

    private ArrayList<RuleImage> filesList;
    DisplayImageOptions options;

    public CompanySysAdapter(Context mContext, View.OnClickListener clickListener,
                             View.OnLongClickListener LongClickListener) {
        this.mContext = mContext;
        this.clickListener = clickListener;
        this.longClickListener = LongClickListener;
        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.headtest).
                showImageForEmptyUri(R.drawable.headtest).
                showImageOnFail(R.drawable.headtest).
                bitmapConfig(Bitmap.Config.RGB_565).
                cacheInMemory(true).cacheOnDisk(true).
                displayer(new RoundedBitmapDisplayer(6)).build();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return filesList == null ? 0 : filesList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        setData(holder, position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_file_choose, parent,
                false));
    }

    private void setData(MyViewHolder holder, int position) {
        // The last row hides its bottom divider.
        if (position == filesList.size() - 1) {
            holder.bottomdivider.setVisibility(View.GONE);
        } else {
            holder.bottomdivider.setVisibility(View.VISIBLE);
        }
        // The position is set again on every bind because RecyclerView reuses holders across rows.
        holder.work_lay.setTag(R.id.index, position);
        holder.work_lay.setOnClickListener(clickListener);
        holder.work_lay.setOnLongClickListener(longClickListener);
        RuleImage wf = filesList.get(position);
        if (wf != null) {
            String title = wf.getTitle();
            holder.fileNameTx.setText(title);
            // The size value is boxed into a Long and turned into readable text by FileTypeUtils.
            Long size = Long.valueOf(wf.getFile_size());
            holder.fileSizeTx.setText(new FileTypeUtils().formatFileSize(size));
            String time = wf.getCreate_time();

            // Longer times keep only their first 10 characters, with dashes turned into dots, so
            // "YYYY-MM-DD hh:mm" shows as "YYYY.MM.DD". Shorter times are shown as they are.
            if (time.length() > 10) {
                time = time.substring(0, 10).replace("-", ".");
                holder.fileInfoTx.setText(time + " 发布人：" + wf.getUserNick());
            } else {
                holder.fileInfoTx.setText(wf.getCreate_time() + " 发布人：" + wf.getUserNick());
            }

            String url_head = "http://files.example/";

            // The entry's image field is appended to the base URL as a relative path.
            ImageLoader.getInstance().displayImage(url_head + wf.getImage(), holder.typeImg, options);
            // Replaces the placeholder at this position. This relies on setFilesList having filled
            // the list to filesList's size.
            allshowImage.remove(position);
            allshowImage.add(position, holder.typeImg);
        }

    }

    public ArrayList getAllImageView() {
        return allshowImage;
    }

    /**
     * Replaces the data and rebuilds allshowImage with one placeholder per entry; the caller must
     * refresh the adapter afterwards.
     */
    public void setFilesList(ArrayList<RuleImage> filesList) {
        this.filesList = filesList;
        allshowImage.clear();
        for (RuleImage wf : filesList
                ) {
            allshowImage.add(new ImageView(mContext));
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameTx, fileInfoTx, fileSizeTx;
        ImageView typeImg;
        CheckBox fileSelectCheck;
        View work_lay, bottomdivider;

        public MyViewHolder(View itemView) {
            super(itemView);
            fileInfoTx = (TextView) itemView.findViewById(R.id.file_info_tx);
            fileNameTx = (TextView) itemView.findViewById(R.id.file_name_tx);
            fileSizeTx = (TextView) itemView.findViewById(R.id.file_size_tx);
            fileSelectCheck = (CheckBox) itemView.findViewById(R.id.sel_img);
            // The checkbox in the shared row layout is hidden because this list has no selection.
            fileSelectCheck.setVisibility(View.GONE);
            typeImg = (ImageView) itemView.findViewById(R.id.file_type_img);
            work_lay = itemView.findViewById(R.id.work_lay);
            bottomdivider = itemView.findViewById(R.id.bottomdivider);
        }
    }
}
