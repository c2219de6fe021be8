/*
 * Binds a list of Customer objects into RecyclerView rows showing a name, an avatar and, in
 * multi-select mode, a check mark. A row shows the loaded avatar image when the customer has a
 * positive uid and a non-empty avatar URL. Otherwise it shows a coloured circle chosen by a final
 * digit, with the last two characters of the nickname on it. When type is 0, a row shows a pinyin
 * initial header whenever its initial differs from the previous row's initial. The caller supplies
 * the list with setUserList and a shared click listener with setAddButtonClickListener.
 * onBindViewHolder attaches that listener to each row, with the row's Customer as the view's tag.
 */
package org.lanvavo.college.crm;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class PhoneOrFriendsAdapter extends RecyclerView.Adapter<PhoneOrFriendsAdapter.MyViewHolder> {
    private ArrayList<Customer> userList;
    protected Context mContext;
    /**
     * Every avatar load uses the headtest drawable while loading, for an empty URI and on failure.
     * It decodes as RGB_565, caches in memory and on disk, and rounds the corners with radius 6.
     */
    DisplayImageOptions options;
    /**
     * Read only while a row is bound, so a change shows only on rows bound after it.
     */
    private boolean canShooseMulti;
    private View.OnClickListener addButtonClickListener;
    /**
     * Any value other than 0 hides every header.
     */
    private int type;//0 时按拼音首字母分组显示
    public PhoneOrFriendsAdapter(Context context) {
        // Uses type 1, so this constructor gives a list with no pinyin headers.
        this(context, 1);
    }

    public PhoneOrFriendsAdapter(Context context, int type) {
        this.mContext = context;
        this.type = type;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    public void setUserList(ArrayList<Customer> userList) {
        // Keeps the caller's list itself and does not notify the RecyclerView, so the caller must
        // call notifyDataSetChanged after setting or changing it.
        this.userList = userList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_contact_customer, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so binding only happens once a list is set.
        Customer customer = userList.get(position);
        holder.infolay.setTag(customer);
        // setOnClickListener makes the row clickable again, so setData must run after it for its
        // setClickable(false) on existing customers to take effect.
        holder.infolay.setOnClickListener(addButtonClickListener);
        setData(holder, customer, position);
    }

    public void setAddButtonClickListener(View.OnClickListener addButtonClickListener) {
        this.addButtonClickListener = addButtonClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView requests no rows.
        return userList == null ? 0 : userList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;
        ImageView ddicon;
        ImageView lineimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
        View bottom_view;
        View infolay;
        View first_word_layout;
        TextView first_word;
        TextView addedText;
        Button addBtn;
        ImageView checkBtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            ddicon = (ImageView) itemView.findViewById(R.id.ddicon);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            bottom_view = itemView.findViewById(R.id.bottom_view);
            infolay = itemView.findViewById(R.id.infolay);
            first_word_layout = itemView.findViewById(R.id.pinyin_first_word);
            first_word = (TextView) itemView.findViewById(R.id.first_word_tx);
            addedText = (TextView) itemView.findViewById(R.id.added_customer);
            addBtn = (Button) itemView.findViewById(R.id.add_customer);
            checkBtn = (ImageView) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Every visibility is set on every bind because holders are recycled, and a value left over
     * from another customer would otherwise show.
     */
    private void setData(MyViewHolder holder, Customer customer, int position) {
        holder.name.setText(customer.getPhone_nickname());
        if (canShooseMulti) {
            holder.checkBtn.setVisibility(View.VISIBLE);
            // In multi-select mode an existing customer gets the "have" icon and an unclickable
            // row. Other customers show selected or unselected depending on isSelect.
            if (customer.isCustomer()) {
                holder.checkBtn.setImageResource(R.drawable.sel_have_new);
                holder.infolay.setClickable(false);
            } else {
                holder.checkBtn.setImageResource(customer.isSelect() ? R.drawable.sel_yes_new
                        : R.drawable.sel_no_new);
                holder.infolay.setClickable(true);
            }
        } else {
            holder.checkBtn.setVisibility(View.GONE);
        }

        int total = getItemCount();
        // Only the last row shows bottom_view, for example position 4 when there are 5 items.
        if (position == total - 1) {
            holder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_view.setVisibility(View.GONE);
        }

        // A null or non-numeric uid leaves uid at 0, and 0 is treated below as having no uid.
        int uid = 0;
        try {
            uid = Integer.parseInt(customer.getUid());
        } catch (NumberFormatException e) {
        }

        holder.ddicon.setVisibility(View.GONE);
        boolean hasAvatar = false;
        // Both conditions must hold for an image load. Without them hasAvatar stays false and the
        // coloured circle is used.
        if (uid > 0 && !isNull(customer.getAvatar())) {
            hasAvatar = true;
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(customer.getAvatar(), holder.avator, options, null);
        }

        if (position == total - 1)
            holder.lineimg.setVisibility(View.VISIBLE);
        else holder.lineimg.setVisibility(View.VISIBLE);
        // The image view is made INVISIBLE rather than GONE, so it keeps its space in the layout
        // under the coloured circle.
        if (!hasAvatar) {
            // 没有头像时按 uid 或手机号末位选择彩色圆底
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            int last_number = 0;
            // For example, uid 1234 gives 4 and selects bg_oval_4.
            if (uid > 0) {
                last_number = uid % 10;
            } else {
                // When uid is not positive, the last character of the phone number picks the
                // colour. This relies on a non-empty phone number. A last character that is not a
                // digit leaves last_number at 0.
                String last = customer.getPhone_mobile();
                last = last.substring(last.length() - 1);
                try {
                    last_number = Integer.parseInt(last);
                } catch (NumberFormatException e) {
                }
            }
            // last_number is always between 0 and 9 here: uid % 10 with a positive uid, a single
            // parsed digit, or the default 0.
            switch (last_number) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // A nickname longer than two characters is cut to its last two characters. For
            // example, "张三丰" becomes "三丰". Nicknames of one or two characters are shown whole.
            String nick = customer.getPhone_nickname();
            int l = nick.length();
            if (l > 2)
                nick = nick.substring(l - 1 - 1);
            holder.avatar_name.setText(nick);
        }

        // Tags the avatar with its customer under the R.id.TAG key. Tags the row with the customer
        // as its default tag, and with false under the R.id.infolay key.
        holder.avator.setTag(R.id.TAG, customer);
        holder.infolay.setTag(customer);
        holder.infolay.setTag(R.id.infolay, false);
        // A missing or empty pinyin counts as "#". Row 0 always shows its header because
        // pinyinfirst_pre stays null. For example, after "li", the row "liu" hides its header and
        // the row "wang" shows "w". Headers form groups only if the list is ordered by pinyin.
        if (type == 0) {
            String pinyinfirst_pre = null;
            if (position > 0) {
                String prePinyin = userList.get(position - 1).getPinyin();
                pinyinfirst_pre = (prePinyin != null && !prePinyin.isEmpty()) ? prePinyin.substring(0, 1) : "#";
            }
            String pinyinfirst = "#";
            if (customer != null && customer.getPinyin() != null && !customer.getPinyin().isEmpty()) {
                pinyinfirst = customer.getPinyin().substring(0, 1);
            }
            if (pinyinfirst_pre != null && pinyinfirst_pre.equals(pinyinfirst)) {
                holder.first_word_layout.setVisibility(View.GONE);
            } else {
                holder.first_word_layout.setVisibility(View.VISIBLE);
                holder.first_word.setText(pinyinfirst);
            }
        } else {
            holder.first_word_layout.setVisibility(View.GONE);
        }
        // Existing customers show addedText and others hide it. The button visibility set in this
        // branch is overridden by the next statement.
        if (customer.isCustomer()) {
            holder.addBtn.setVisibility(View.GONE);
            holder.addedText.setVisibility(View.VISIBLE);
        } else {
            holder.addBtn.setVisibility(View.VISIBLE);
            holder.addedText.setVisibility(View.GONE);
        }
        holder.addBtn.setVisibility(View.GONE);//添加按钮始终隐藏
    }

    /**
     * Takes effect as rows are bound again, for example after notifyDataSetChanged.
     */
    public void setCanchooseMulti(boolean canchooseMulti) {
        this.canShooseMulti = canchooseMulti;
    }

    /**
     * Treats null and the empty string alike as missing.
     */
    protected boolean isNull(String str) {
        return (str == null || "".equals(str)) ? true : false;
    }

}
