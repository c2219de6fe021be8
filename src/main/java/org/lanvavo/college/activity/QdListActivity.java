/*
 * Shows the sign-in records passed in the launching Intent as a list with a summary header, and
 * sends no server requests. onCreate takes the display address from the first record and counts
 * distinct uids, then fill_list adds the header and picks the adapter. With more than one user it
 * uses a group count header and GroupQiandaoListAdapter; otherwise it uses a single-user header
 * with an avatar and QdUserAdapter. qianList comes from getExras and mListView from findView, and
 * onCreate's own code after super.onCreate reads both, including the first record.
 */
package org.lanvavo.college.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupQiandaoListAdapter;
import org.lanvavo.college.adapter.QdUserAdapter;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class QdListActivity extends BaseActivity {

	/**
	 * Place name shown in the multi-user header; it is taken from the first record only.
	 */
	private String address;

	/**
	 * Number of distinct uids in qianList; a value of 1 or less selects the single-user header and
	 * adapter.
	 */
	private int usernum;
	private ArrayList<QianDao> qianList;
	/**
	 * Note names from the application context, used to replace a matching uid's nickname; may be
	 * null or empty.
	 */
	private ArrayList<NoteName> note_names;
	private GroupQiandaoListAdapter adapter;
	private QdUserAdapter adapter_oneuser;
	private android.widget.Button right;

	private XtomListView mListView;
	private TextView title;
	private ImageButton back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qdlist);
		super.onCreate(savedInstanceState);
		note_names = getApplicationContext().getnote_names();
		// Header count sizes converted from dp to pixels, because AbsoluteSizeSpan with a single
		// argument takes pixels: 18dp for the multi-user header and 14dp for the single-user one.
		headerTextSize = (int) BaseUtil.dp2px(getResources(), 18);
		subHeaderTextSize = (int) BaseUtil.dp2px(getResources(), 14);
		// Reading index 0 needs qianList, which only getExras assigns, to be set and non-empty
		// here; an empty list throws IndexOutOfBoundsException.
		QianDao item0 = qianList.get(0);
		// The record's location is used unless it is empty or equals the fixed no-location text;
		// in either of those cases its address field is shown instead.
		if(isNull(item0.location) || "暂无位置".equals(item0.location)) {
			address = item0.address;
		}else {
			address = item0.location;
		}
		// distinct users among the sign-ins
		Set<String> qd_set = new HashSet<>();
		for(QianDao qd:qianList){
			qd_set.add(qd.uid);
		}
		// For example, five records from uids a, b, a, c, a give usernum 3.
		usernum = qd_set.size();


		
		fill_list();
	}
	
	private View mheadview;
	/**
	 * The header is added first and the adapter attached afterwards. The group adapter is built at
	 * most once per activity instance, while the single-user branch builds a new QdUserAdapter on
	 * every call.
	 */
	private void fill_list() {
		addHeadView();
		if(usernum > 1) {
			if(adapter == null) {
				adapter = new GroupQiandaoListAdapter(this, qianList, mListView);
				adapter.setnote_names(note_names);
				adapter.setNo_top(true);
				mListView.setAdapter(adapter);
			}
		}else {
			adapter_oneuser = new QdUserAdapter(this, qianList);
			mListView.setAdapter(adapter_oneuser);
		}
		
	}
	
	private int headerTextSize;
	private int subHeaderTextSize;
	/**
	 * Builds and adds the header only on the first call; once mheadview is set, later calls do
	 * nothing, so the list never gets a second header.
	 */
	private void addHeadView() {
		if(mheadview == null) {
			if(usernum > 1) {
				mheadview = LayoutInflater.from(mContext).inflate(R.layout.qd_users_head, null);
				TextView numtxt = (TextView) mheadview.findViewById(R.id.numtxt);
				// The count is padded with a space on each side so the highlighted part stands
				// apart from the text around it.
				String qdnum = " " +qianList.size()+" ";
				String head_qd = usernum+"位小伙伴在"+address+"签到";
				String head_title = head_qd+qdnum+"次";
				SpannableString sp = new SpannableString(head_title);
				ForegroundColorSpan color = new ForegroundColorSpan(0xfffe7a7a);
				// Both spans cover only qdnum, starting where head_qd ends. With 12 records qdnum
				// is " 12 " (4 characters), so indices head_qd.length() to head_qd.length()+4 are
				// colored and enlarged, and the trailing text stays plain.
				sp.setSpan(color, head_qd.length(), head_qd.length()+qdnum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(headerTextSize);

	            sp.setSpan(span, (head_qd).length(), (head_qd).length()+qdnum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            numtxt.setText(sp);
				
				mListView.addHeaderView(mheadview);
				
			}else {
				// In the single-user header the name, avatar and uid all come from the first
				// record, since the records here share one uid.
				mheadview = LayoutInflater.from(mContext).inflate(R.layout.qd_users_head2, null);
				ImageView avatarImg=(ImageView) mheadview.findViewById(R.id.avatar);
				View colorImg = mheadview.findViewById(R.id.color_avatar);
				ImageView color_img = (ImageView) mheadview.findViewById(R.id.color_img);
				TextView avatar_name = (TextView) mheadview.findViewById(R.id.avatar_name);
				TextView nametxt = (TextView) mheadview.findViewById(R.id.nametxt);
				TextView infotxt = (TextView) mheadview.findViewById(R.id.infotxt);
				
				String otheruid = qianList.get(0).uid;
				String otherimg = qianList.get(0).avatar;
				String nickname = qianList.get(0).nickname;
				// The first note name whose uid matches replaces the nickname; a null or empty
				// note list keeps the record's own nickname.
				if(note_names != null && note_names.size() > 0) {
					for(NoteName name:note_names){
			            if(name.getuid().equals(otheruid)){
			            	nickname = name.getnote_name();
			            	break;
			            }
			        }
				}
				nametxt.setText(nickname);
				
				if(!isNull(otherimg)) {
					// The loader shows the headtest drawable while loading, for an empty URI and
					// on failure. RGB_565 uses 2 bytes per pixel instead of 4, both caches are on,
					// and corners are rounded with a 6-pixel radius.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
				    .showImageOnLoading(R.drawable.headtest)
				    .showImageForEmptyUri(R.drawable.headtest)
				    .showImageOnFail(R.drawable.headtest)  
	    		    .bitmapConfig(Bitmap.Config.RGB_565)
	    		    .cacheInMemory(true)
	    		    .cacheOnDisk(true)
	    		    .displayer(new RoundedBitmapDisplayer(6))
				    .build();
					ImageLoader.getInstance().displayImage(otherimg, avatarImg, options, null);
					// Either the image view or the colored placeholder is shown, not both; in the
					// other branch the image view becomes INVISIBLE rather than GONE, so it keeps
					// its layout space.
					avatarImg.setVisibility(View.VISIBLE);
					colorImg.setVisibility(View.GONE);
				}else {
					avatarImg.setVisibility(View.INVISIBLE);
					colorImg.setVisibility(View.VISIBLE);
					// placeholder color is picked by the last digit of the uid
					String uidstr=qianList.get(0).uid;
			    	// For uid "10427" the last character is "7", which selects bg_oval_7. A
			    	// non-digit last character makes parseInt throw NumberFormatException, and an
			    	// empty uid makes substring throw.
			    	String strlast=uidstr.substring(uidstr.length()-1);
			    	int colorindex=Integer.parseInt(strlast);
			    	switch(colorindex) {
			    		case 0:
			    			color_img.setImageResource(R.drawable.bg_oval_0);
			    			break;
			    		case 1:
			    			color_img.setImageResource(R.drawable.bg_oval_1);
			    			break;
			    		case 2:
			    			color_img.setImageResource(R.drawable.bg_oval_2);
			    			break;
			    		case 3:
			    			color_img.setImageResource(R.drawable.bg_oval_3);
			    			break;
			    		case 4:
			    			color_img.setImageResource(R.drawable.bg_oval_4);
			    			break;
			    		case 5:
			    			color_img.setImageResource(R.drawable.bg_oval_5);
			    			break;
			    		case 6:
			    			color_img.setImageResource(R.drawable.bg_oval_6);
			    			break;
			    		case 7:
			    			color_img.setImageResource(R.drawable.bg_oval_7);
			    			break;
			    		case 8:
			    			color_img.setImageResource(R.drawable.bg_oval_8);
			    			break;
			    		case 9:
			    			color_img.setImageResource(R.drawable.bg_oval_9);
			    			break;
			    	}
					// The placeholder text is the last two characters of the record's own
					// nickname, not the note name found above: "abcd" has length 4, so
					// substring(2) gives "cd". Names of two characters or fewer are shown whole.
					String str=qianList.get(0).nickname;
					int leng=str.length();
					if(leng>2){
						leng=leng-2;
						str=str.substring(leng);
					}
			    	avatar_name.setText(str);
				}
				
				// Same padded and highlighted count as the multi-user header, but sized with
				// subHeaderTextSize.
				String qdnum = " " +qianList.size()+" ";
				String head_qd = "在本日签到";
				String head_title = head_qd+qdnum+"次";
				SpannableString sp = new SpannableString(head_title);
				ForegroundColorSpan color = new ForegroundColorSpan(0xfffe7a7a);
				sp.setSpan(color, head_qd.length(), head_qd.length()+qdnum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				AbsoluteSizeSpan span = new AbsoluteSizeSpan(subHeaderTextSize);
	            sp.setSpan(span, (head_qd).length(), (head_qd).length()+qdnum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            infotxt.setText(sp);
				
				mListView.addHeaderView(mheadview);
			}
			
		}
		
		
	}

	/**
	 * No requests are sent from this screen, so both server callbacks are empty.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	
	
	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (android.widget.Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (XtomListView) findViewById(R.id.teammember_listview);
	
	}

	@Override
	protected void getExras() {
		// Records arrive as a Parcelable list extra under the key qianList; onCreate and the
		// header code read index 0.
		qianList = mIntent.getParcelableArrayListExtra("qianList");
	}

	@Override
	protected void setListener() {
		mListView.init();
		// Load-more is switched off because the whole list arrives in the Intent.
		mListView.setLoadmoreable(false);

		back.setOnClickListener(new View. OnClickListener() {
	
			@Override
			public void onClick(View v) {
				QdListActivity.this.finish();
				
			}
		});
		title.setText("签到详情");
		
		right.setVisibility(View.GONE);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}
	
}
