/*
 * Receives files and links that other apps hand over, either by VIEW or by SEND. It reduces each
 * intent to a local file path or to a shared web link, forwards it, and closes itself. Files go to
 * FileDdDealActivity under "file_path", and links go to DdShareSelActivity. A path inside the
 * app's own data directory, or an intent that yields no path, ends with an error toast and finish.
 * All of this runs in getExras, with getDataColumn resolving content URIs and isInAppDataDir
 * checking the destination.
 */
package org.lanvavo.college.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.share.activity.DdShareSelActivity;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class FileDealActivity extends BaseActivity{
	
	private String file_path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filedeal);
		super.onCreate(savedInstanceState);
	}


	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	
	
	private ImageButton back;
	private Button right;
	private TextView title;
	@Override
	protected void findView() {
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
	}

	@Override
	protected void getExras() {
		// When the login check returns true, nothing is read or forwarded.
		if(checkLoginStatus())
			return;
		String action=getIntent().getAction();
		String str=null;
		if(Intent.ACTION_VIEW.equals(action)){
			Uri datauri=getIntent().getData();
			log_w("datauri ="+datauri);
			// A content URI is resolved through its _data column. If that lookup fails, str stays
			// null: the person is told and the screen closes (below).
			if (datauri != null && "content".equalsIgnoreCase(datauri.getScheme())) {
				str=getDataColumn(this,datauri,null,null);
			}else{
				// Non-content data, such as a file URI, keeps the whole data string; its path is
				// taken below once it has been parsed again.
				str=getIntent().getDataString();
			}
		}else if (Intent.ACTION_SEND.equals(action)){
			Bundle extras = getIntent().getExtras();
			String type=getIntent().getType();
			// A shared stream that is not text is treated as a file. A failure while reading it is
			// logged and leaves str null, which is told as below.
			if(extras.containsKey(Intent.EXTRA_STREAM) && !type.startsWith("text")){
				try {		    
					Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
					Log.i(TAG, "uri:"+uri.toString());
					if ( "content".equalsIgnoreCase(uri.getScheme())){
						str = getDataColumn(this, uri, null, null);
	        		}else if ("file".equalsIgnoreCase(uri.getScheme())){
	        			// A file URI gives its path directly; parsing it again below leaves a
	        			// plain absolute path such as /sdcard/a.pdf unchanged.
	        			str=uri.getPath();
	        		}else{
	        			str=getIntent().getDataString();
	        		}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
				}
			}else if("text/plain".equals(type)||"text/*".equals(type)){
				String shareurl=getIntent().getStringExtra(Intent.EXTRA_TEXT);
				if(shareurl==null) shareurl="";
				// The first http, https or ftp URL found in the text replaces the whole text, so a
				// shared title followed by a link keeps just the link.
				String url="(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
				Matcher matcher = Pattern.compile(url).matcher(shareurl);
				if(matcher.find()){shareurl = matcher.group();};
				// When the regex found nothing, the text is split into lines and the first line
				// starting with http is kept. If no line does, shareurl keeps the full text and is
				// still forwarded when non-empty.
				String[] urlList=shareurl.split("\n");
				for(int i=0;i<urlList.length;i++){
					if(urlList[i].startsWith("https") || urlList[i].startsWith("http")){
						shareurl=urlList[i];
						break;
					}
				}
				if(!TextUtils.isEmpty(shareurl)){
					getCurrentUser().getId();
					
					String clips=null;
					// Shared clip data whose text mentions a file URI is refused with a toast
					// rather than treated as a link.
					if(getIntent().getClipData()!=null){
						clips=getIntent().getClipData().toString();
						if(clips!=null &&clips.contains("file://")){
							ToastUtils.showLongToast(mContext,"暂时不支持");
							finish();
							return;
						}
					}
					
					
					String mhtmlTitle=getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
					Intent intent=new Intent(this,DdShareSelActivity.class);
					intent.putExtra("sharedurl",shareurl);
					intent.putExtra("mhtmlTitle",mhtmlTitle);
					intent.putExtra("fromShareLink",true);
					// NEW_TASK together with CLEAR_TOP opens the share picker as a fresh top
					// screen even when this activity was started from another app.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finishonly();
					overridePendingTransition(R.anim.bottom_in, R.anim.none);
				}
				
				// Text shares return here in every case; empty text therefore neither forwards nor
				// shows the error toast.
				return;
			}else if(extras.containsKey(Intent.EXTRA_TEXT)){
				
			}
		}
		
		if(str!=null){
			log_w("DataString ="+str);
			if(str!=null){
				Uri uri=Uri.parse(str);
				file_path=uri.getPath();
				log_w("path ="+file_path);
				// A null path is not rejected here; the next screen refuses an empty path when
				// either button is pressed.
				if(file_path!=null && isInAppDataDir(file_path)){
					ToastUtils.showLongToast(mContext,"文件读取错误，请退出重试!");
					finish();
					return;
				}
				
				Intent intent=new Intent(this,FileDdDealActivity.class);
				intent.putExtra("file_path", file_path);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finishonly();
				overridePendingTransition(R.anim.bottom_in,R.anim.none);
			}
		}else{
			ToastUtils.showLongToast(mContext,"文件读取错误，请退出重试!");
			finish();
		}
	}
	
	/**
	 * Canonical paths resolve .. segments and symbolic links before the prefix test. Adding the
	 * separator keeps a sibling directory whose name merely begins with the data directory's name
	 * from matching. An IOException returns true, so a path that cannot be resolved is refused.
	 */
	private boolean isInAppDataDir(String path){
		try{
			String canonical=new File(path).getCanonicalPath();
			String dataDir=new File(getApplicationInfo().dataDir).getCanonicalPath();
			return canonical.equals(dataDir)||canonical.startsWith(dataDir+File.separator);
		}catch(IOException e){
			return true;
		}
	}
	
	///查询uri对应的_data列(本地文件路径)，查询失败返回null
	public static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        // Only the _data column is requested, with no sort order.
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // A null or empty cursor falls through to the null return.
            if (cursor != null && cursor.moveToFirst()) {
                // A provider without a _data column throws here; the empty catch turns that into a
                // null result.
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            // The finally block closes the cursor on every path, including the return inside the
            // try.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

	@Override
	protected void setListener() {
		// The title bar is emptied because this screen only routes the intent and never waits for
		// input.
		back.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		title.setText("");
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}
}
