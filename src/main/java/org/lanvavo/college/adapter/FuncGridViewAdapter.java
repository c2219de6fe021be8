/*
 * Fills a grid of function cells, each showing a name, a remote image, a head count and either a
 * selected mark or a clickable area. All cells share one layout. A cell is inflated once with a
 * ViewHolder under R.id.TAG and rebound on every getView call. Unselected cells tag their
 * numberlay with the MoreFunction and attach the listener given to the constructor, so that
 * listener learns from the tag which function was tapped. Images load through the shared
 * ImageLoader with one set of options built in the constructor.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.MoreFunction;

import xtom.frame.XtomAdapter;

public class FuncGridViewAdapter extends XtomAdapter {
    
    private List<MoreFunction> datas;
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener effect_onclickListener;
    private DisplayImageOptions options;

    public FuncGridViewAdapter(Context context, List<MoreFunction> datas, View.OnClickListener effect_onclickListener) {
        mContext = context;
        this.datas = datas;
        this.effect_onclickListener = effect_onclickListener;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.more_func_defaultimg)
				.showImageForEmptyUri(R.drawable.more_func_defaultimg)
				.showImageOnFail(R.drawable.more_func_defaultimg).cacheInMemory(true)
				.cacheOnDisk(true).build();
    }
    
    /**
     * Replaces the list without notifying the grid; callers must refresh it afterwards.
     */
    public void setList(List<MoreFunction> datas) {
        this.datas = datas;
    }
    

    @Override
    public int getCount() {
        return datas == null?0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        int itemType = getItemViewType(position);
        if (view == null) {
            view = get(itemType);
        }
        setData(position, itemType, view);
        return view;
    }

    private View get(int itemType) {
        View view = null;
        // Every cell uses the same layout, so a holder found on any recycled view fits any
        // position.
        view = mInflater.inflate(R.layout.function_item, null);
        ViewHolder holder = new ViewHolder();
        holder.funcimg = (ImageView) view.findViewById(R.id.funcimg);
        holder.functxt = (TextView) view.findViewById(R.id.functxt);
        holder.needtxt = (TextView) view.findViewById(R.id.needtxt);
        // 选中效果
        holder.seledimg = (ImageView) view.findViewById(R.id.seledimg);
        holder.number = (TextView) view.findViewById(R.id.number);
        
        holder.numberlay = view.findViewById(R.id.numberlay);
        
        view.setTag(R.id.TAG, holder);
        
        return view;
    }

    private void setData(int position, int itemType, View view) {
        ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
        MoreFunction mfunc = datas.get(position);
        holder.functxt.setText(mfunc.getfunc_str());
        
        try {
        	// Counts above 10000 are shown in units of 10000, truncated: 25000 gives "(2w人)",
        	// while exactly 10000 gives "(10000人)". A count that isn't a number leaves the label
        	// with whatever text the view held before.
        	int number = Integer.parseInt(mfunc.getnumberhas());
        	if (number > 10000) {
        		int mm = number/10000;
        		holder.number.setText("("+mm+"w人)");
        	} else {
        		holder.number.setText("("+number+"人)");
        	}
        } catch (NumberFormatException e) {
		}
        // Only the string "1" means selected; any other value, including null, shows the
        // unselected state.
        if ("1".equals(mfunc.getfunc_seled())) {

            holder.needtxt.setVisibility(View.GONE);
            holder.seledimg.setVisibility(View.VISIBLE);
            // 清除点击事件
            holder.numberlay.setOnClickListener(null);
        } else {

            holder.needtxt.setVisibility(View.VISIBLE);
            holder.seledimg.setVisibility(View.GONE);
            
            // The tag carries this cell's MoreFunction, so effect_onclickListener can tell which
            // function was tapped.
            holder.numberlay.setTag(datas.get(position));
            holder.numberlay.setOnClickListener(effect_onclickListener);
        }
        // Called on every bind, so a recycled cell's image is replaced by this position's; the
        // default image covers loading, failure and empty URLs.
        ImageLoader.getInstance().displayImage(
        		mfunc.getfunc_img(),
				holder.funcimg, options, null);
    }

    private static class ViewHolder {
        private TextView functxt;
        private TextView needtxt;
        private ImageView funcimg;
        private ImageView seledimg;
        private TextView number;
        private View numberlay;
    }
}
