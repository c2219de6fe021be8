/*
 * Lays out a two-row, four-column grid of user cells. It can add one "add" cell when bmanager is
 * set, and it pads with empty cells. getCount caps the grid at 8 cells and rounds up to whole
 * rows. Each row is mirrored by trans_position, so the first user fills the rightmost cell.
 * getItemViewType and getView both classify the mirrored position, so the view type the grid
 * recycles matches what getView binds. Click listeners for cells come from setters. The empty and
 * add listeners are captured only when a cell is inflated.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.NButton;

import xtom.frame.XtomAdapter;

public class ExeGridViewAdapter extends XtomAdapter {
	private List<SimpleUser> users;
	/**
	 * When true, an add cell follows the users and every user cell shows its delete button.
	 */
	private boolean bmanager;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * When true, the add cell is made invisible but keeps its place in the grid.
	 */
	private boolean delimg;
	private View.OnClickListener imglistener;
	private View.OnClickListener dellistener;
	private View.OnClickListener deluserlistener;
	private View.OnClickListener addlistener;
	private View.OnClickListener emptylistener;
	private ArrayList<NoteName> note_names;
	
	private static final int VIEWTYPE_NORAML = 0;
	private static final int VIEWTYPE_EMPTY = 1;// 空
	private static final int VIEWTYPE_ADD = 2;

	public ExeGridViewAdapter(Context context, List<SimpleUser> users,
			boolean bmanager) {
		this.mContext = context;
		this.users = users;
		this.bmanager = bmanager;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Optional per-user display names, matched against each user's client id when a cell is bound.
	 */
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

	/**
	 * Swaps the list without notifying the grid. getCount calls users.size(), so the list must not
	 * be null.
	 */
	public void setUsers(List<SimpleUser> users) {
		this.users = users;
	}

	public void setDelimg(boolean delimg) {
		this.delimg = delimg;
	}

	public void setImgListener(View.OnClickListener imglistener) {
		this.imglistener = imglistener;
	}

	public void setDelUserListener(View.OnClickListener deluserlistener) {
		this.deluserlistener = deluserlistener;
	}

	public void setAddListener(View.OnClickListener addlistener) {
		this.addlistener = addlistener;
	}

	public void setDelListener(View.OnClickListener dellistener) {
        this.dellistener = dellistener;
    }
	
	/**
	 * The empty and add listeners are attached only when those cells are inflated, so they must be
	 * set before the grid first creates them. Later calls don't reach views that already exist.
	 */
	public void setEmptyListener(View.OnClickListener emptylistener) {
        this.emptylistener = emptylistener;
    }

    @Override
    public int getCount() {
    	// Example: 5 users with bmanager give 6 cells, padded to 8. 2 users without it give 2,
    	// padded to 4. 10 users are capped at 8.
    	int size = users.size();
        if (bmanager) {
            size = size + 1;
        }
        if(size<8){
        	
        }else{
        	size = 8;
        }
        
        // Rounds up to a whole row of four; zero users without bmanager give zero cells.
        if (size % 4 == 0) {

        } else {
        	int modulo = size%4;
        	size = size + (4 - modulo);
        	
        }
        
        return size;
    }
    
    
    @Override
    public int getItemViewType(int posExcludeHead) {
        // Uses the same mirroring as getView, so a recycled view's type matches the cell it is
        // rebound to.
        int trans_pos = trans_position(posExcludeHead);
        return getItemViewType_My(trans_pos);
    }
    
    private int getItemViewType_My(int pos) {
        int itemType = VIEWTYPE_NORAML;
        // Any position of the two rows can be a user or the add cell; cells past them are shown
        // as empty.
        if (pos < 8) {
			int size = users.size();
			
			// Example with 2 users and bmanager: mirrored positions 0 and 1 are users, 2 is the
			// add cell and 3 is empty.
			if (bmanager == true) {
				if (pos == size) {
					itemType = VIEWTYPE_ADD;
				} else if (pos > size) {
					itemType = VIEWTYPE_EMPTY;
				} else {
					itemType = VIEWTYPE_NORAML;
				}
			} else {
				if (pos < size) {
					itemType = VIEWTYPE_NORAML;
				} else {
					itemType = VIEWTYPE_EMPTY;
				}
			}
		} else {
			itemType = VIEWTYPE_EMPTY;
		}
        
        return itemType;
    }
    
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
    
    /**
     * Mirrors each row of four so data fills from the right: positions 0..3 become 3..0 and 4..7
     * become 7..4. Positions of 8 or more map to 0, but getCount never exceeds 8.
     */
    private int trans_position(int position) {
    	int newpos = 0;
    	if (position < 4) {
    		newpos = 3 - position;
    	} else if (position < 8) {
    		newpos = 7 - position + 4;
    	}
		return newpos;
	}

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        int trans_pos = trans_position(position);
        log_w("getView  position="+position+", newpos="+trans_pos);
        // The view type comes from the mirrored position, the same value getItemViewType returns
        // for this position.
        int itemType = getItemViewType_My(trans_pos);
        if (view == null) {
            view = get(itemType);
        }
        SimpleUser mgallery = null;
        // Only user cells have data; add and empty cells are bound with a null user.
        if (itemType == VIEWTYPE_NORAML) {
            mgallery = users.get(trans_pos);
        }
        setData(trans_pos, itemType, view, mgallery);
        return view;
    }

    private View get(int itemType) {
        View view = null;
        // 不同VIEWTYPE_构建
        switch (itemType) {
            case VIEWTYPE_NORAML:{
            	view = mInflater.inflate(R.layout.listitem_gallery_exe, null);
                ViewHolder holder = new ViewHolder();
                holder.mImage = (ImageView) view.findViewById(R.id.avator);
                holder.delete = (NButton) view.findViewById(R.id.delete);
                holder.name = (TextView) view.findViewById(R.id.name);
                
                
                holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
                
                view.setTag(R.id.TAG, holder);
                }
                break;
        	case VIEWTYPE_EMPTY: {
                view = mInflater.inflate(R.layout.listitem_gallery_exeempty, null);
                // Empty cells take their click listener once, at inflation.
                view.setOnClickListener(emptylistener);
            }
        	break;
                case VIEWTYPE_ADD: {
                    view = mInflater.inflate(R.layout.listitem_gallery_exeadd, null);
                    ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
                    // Only the add image is clickable, not the whole cell.
                    imageview.setOnClickListener(addlistener);
                    }
                break;
        }
        return view;
    }

    private void setData(int position, int itemType, View view, SimpleUser user) {
        switch (itemType) {
            case VIEWTYPE_NORAML:{
                ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
                // Without an avatar URL, the cell shows a coloured oval with the name's last two
                // characters instead.
                if (isNull(user.getAvatar())) {
                	
                	// avatar colour comes from the last digit of the user code, mobile or client id
                	String client_id = user.getusercode();
    				// Each fallback is used only when the previous value is null or empty. A
    				// missing user code with mobile "13800001234" gives 4 and bg_oval_4. The
    				// chosen value must end in a digit, or parseInt throws.
    				if (isNull(client_id)) {
    					client_id = user.getmobile();
    				}
    				if (isNull(client_id)) {
    					client_id = user.getClient_id();
    				}
    				int index = Integer.parseInt(client_id.substring(client_id
    						.length() - 1));
    				switch (index) {
    				case 0:
    					holder.mImage.setImageResource(R.drawable.bg_oval_0);
    					break;
    				case 1:
    					holder.mImage.setImageResource(R.drawable.bg_oval_1);
    					break;
    				case 2:
    					holder.mImage.setImageResource(R.drawable.bg_oval_2);
    					break;
    				case 3:
    					holder.mImage.setImageResource(R.drawable.bg_oval_3);
    					break;
    				case 4:
    					holder.mImage.setImageResource(R.drawable.bg_oval_4);
    					break;
    				case 5:
    					holder.mImage.setImageResource(R.drawable.bg_oval_5);
    					break;
    				case 6:
    					holder.mImage.setImageResource(R.drawable.bg_oval_6);
    					break;
    				case 7:
    					holder.mImage.setImageResource(R.drawable.bg_oval_7);
    					break;
    				case 8:
    					holder.mImage.setImageResource(R.drawable.bg_oval_8);
    					break;
    				case 9:
    					holder.mImage.setImageResource(R.drawable.bg_oval_9);
    					break;

    				default:
    					break;
    				}

    				String nickname = user.getNickname();
    				int length = nickname.length();
    				// The avatar label keeps the last two characters, so "Zhang Wei" becomes "ei".
    				if (length > 2) {
    					nickname = nickname.substring(length - 2);
    				}
    				holder.avatar_name.setText(nickname);
    				holder.avatar_name.setVisibility(View.VISIBLE);
                	
                } else {
                	// With an avatar URL, the image loads into the oval and the text label is
                	// hidden.
                	loadImageOval(user.getAvatar(), holder.mImage, R.drawable.headtest);
                	holder.avatar_name.setVisibility(View.GONE);
     			}
                
                String showname = user.getNickname();
              
                // 设置备注名
				if (note_names != null && note_names.size() > 0) {

					// The first note whose uid equals the user's client id replaces the nickname;
					// later matches are ignored.
					for (NoteName gn : note_names) {
						String uid = gn.getuid();
						if (uid.equals(user.getClient_id())) {
							showname = gn.getnote_name();
							break;
						}
					}
				}
				holder.name.setText(showname);
                
                // The delete button carries its user, so deluserlistener can tell which user was
                // tapped; the listener is attached again on every bind.
                holder.delete.setTag(user);
                holder.delete.setOnClickListener(deluserlistener);
                if (bmanager) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }
                // The whole cell is tagged with its user for imglistener.
                view.setTag(user);
                view.setOnClickListener(imglistener);
                }
            	break;
                case VIEWTYPE_ADD: {
                    // INVISIBLE keeps the add cell's space, so the other cells don't shift.
                    if (delimg) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            break;
        }
    }

    private static class ViewHolder {
        private ImageView mImage;
        private TextView name;
        private NButton delete;
        private TextView avatar_name;
    }
    
    /** 头像是圆圈的 **/
  	public void loadImageOval(String url, ImageView imageview, int ft) {
  		// Options are built on every call and use ft for loading, failure and empty URLs. Images
  		// are cached on disk but not in memory.
  		DisplayImageOptions options = new DisplayImageOptions.Builder()
  				.showImageOnLoading(ft).showImageOnFail(ft).showImageForEmptyUri(ft)
  				.displayer(new RoundedBitmapDisplayer(6))
  				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();

  		ImageLoader imageLoader = ImageLoader.getInstance();
  		imageLoader.displayImage(url, imageview, options, null);
  	}
  	

}
