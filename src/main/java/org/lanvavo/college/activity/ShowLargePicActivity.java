/*
 * Shows a swipeable full-screen gallery of large images and lets the user save the current one to
 * local storage. The URL list comes from intent extras, either as plain URLs or as MyImages
 * records, or, when neither is given, from a server request keyed by blogid whose response later
 * installs the pager adapter. A shared image-loading listener records which URLs have finished
 * loading, and setselinfo uses that set and the current page to decide whether the save button is
 * shown. Saving runs in SaveImgTask off the main thread, then registers the file with the media
 * store and scanner.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.brirobex.photopicker.view.photoview.HackyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PhotoPagerAdapter;
import org.lanvavo.college.entity.MyImages;

import xtom.frame.exception.RequestException;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

//大图查看
public class ShowLargePicActivity extends BaseActivity{
	
	private HackyViewPager mViewPager;
	private Button save_btn;
	private ArrayList<String> urllist;//大图列表
	/**
	 * Filled only by imgListener.onLoadingComplete, without duplicates; setselinfo reads it to
	 * gate the save button.
	 */
	private ArrayList<String> loadedurllist;//已加载大图列表
	/**
	 * Starts from the "position" extra (default 0) and is then kept in step with the pager by
	 * onPageSelected; copy and setselinfo both index urllist with it.
	 */
	private int position;//当前位置
	private ArrayList<MyImages> myimages;
	private String blogid;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showlargepic);
		super.onCreate(savedInstanceState);
		// The adapter is installed here only if urllist is non-empty once super.onCreate returns;
		// when the list must be fetched, callBackForServerSucess installs it instead.
		if(urllist!=null && urllist.size()>0){
			mViewPager.setAdapter(new PhotoPagerAdapter(this, urllist,imgListener));
			mViewPager.setCurrentItem(position);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		mViewPager=(HackyViewPager) findViewById(R.id.gallery);
		save_btn=(Button) findViewById(R.id.save_btn);
	}
	
	public void toogleTitle(){
		finish(); 
	}
	
	@Override
	protected void getExras() {
		this.urllist=mIntent.getStringArrayListExtra("imagelist");
		this.position=mIntent.getIntExtra("position", 0);
		this.myimages=mIntent.getParcelableArrayListExtra("myimages");
		this.blogid=mIntent.getStringExtra("blogid");
		// Non-empty MyImages records take effect only when no URL list was passed; an explicit
		// "imagelist" always wins.
		if(this.myimages!=null && this.myimages.size()>0){
			if(this.urllist==null || this.urllist.size()==0){
				this.urllist=new ArrayList<String>();
				for(int i=0;i<this.myimages.size();i++){
					String url=this.myimages.get(i).getimgurlbig();
					this.urllist.add(url);
				}
			}
		}else{
			// With neither extra usable, the list is fetched asynchronously, so urllist stays null
			// until the request-40 callback arrives.
			if(this.urllist==null || this.urllist.size()==0){
				getBlogImages(this.blogid);
			}
			
		}
	}


	private boolean copy(){
		// Guards against an empty list or a stale position; the method returns true whether or not
		// a save was started.
		if(urllist!=null && urllist.size() > position){
			String url=urllist.get(position);
			new SaveImgTask().execute(url);
		}
		return true;
	}
	
	@Override
	protected void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				ShowLargePicActivity.this.position=position;
				// Re-evaluates the save button for the new page, since each page's image may or
				// may not have finished loading.
				setselinfo();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copy();
			}
		});
	}
	
	private class SaveImgTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(String path) {
			// A null path from doInBackground means both save strategies failed.
			if(!isNull(path)){
				String msg="图片已保存至如下路径: "+path;
				ToastUtils.showLongToast(mappContext, msg);
				try{
					String filename=path.substring(path.lastIndexOf("/")+1);
					// Failures of the media-store insert are ignored; the scanner broadcast below
					// still runs so the file can appear in galleries.
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(), path, filename, null);
				}catch(Exception e){}
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(path))));
			}else{
				ToastUtils.showLongToast(mappContext, "保存失败!");
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result=null;
			String url=params[0];
			String path=null;//保存路径
			// 优先从磁盘缓存复制原文件
			File file=DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
			// First strategy copies the original cached bytes unchanged, so the saved file keeps
			// its source format and quality.
			if(file!=null){
				try{
					InputStream in = new FileInputStream(file);
					String filename=url.substring(url.lastIndexOf("/")+1);
					path=FileUtil.getSaveDir(mappContext)+filename;
					FileOutputStream out=new FileOutputStream(path,false);
					byte[] bb=new byte[1024];
					int i;while((i=in.read(bb))>0){out.write(bb,0,i);}
					in.close();
					out.close();
					result=path;
					return result;
				}catch(Exception e){
					
				}
			}
			// 缓存不可用时重新加载图片并压缩保存
			try{
				String filename=url.substring(url.lastIndexOf("/")+1);
				path=FileUtil.getSaveDir(mappContext)+filename;
				FileOutputStream out=new FileOutputStream(path,false);
				Bitmap bitmap=ImageLoader.getInstance().loadImageSync(url);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				result=path;
				return result;
			}catch(Exception e){
				result=null;
			}
			return result;
		}
	}
	
	private void setselinfo(){
		boolean b=false;
		// The button shows only when the current URL starts with "http" and has finished loading;
		// a local path such as "/sdcard/a.jpg" keeps it hidden.
		if(loadedurllist!=null && loadedurllist.size()>0 && urllist!=null && urllist.size()>0){
			String url=urllist.get(position);
			if(!isNull(url) && url.startsWith("http") && loadedurllist.contains(url)){
				b=true;
			}
		}
		if(b){
			save_btn.setVisibility(View.VISIBLE);
		}else{
			save_btn.setVisibility(View.GONE);
		}
	}
	
	private ImageLoadingListener imgListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Created lazily on the first completed load; until then setselinfo always hides the
			// button.
			if(loadedurllist==null){
				loadedurllist=new ArrayList<String>();
			}
			if(!loadedurllist.contains(imageUri)){
				loadedurllist.add(imageUri);
			}
			setselinfo();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
	};

	/**
	 * Request id 40 links this call to the progress dialog and result handlers below; keytype "1"
	 * is also the value callBackForServerSucess checks before using the response.
	 */
	public void getBlogImages(String blogid) {
		String url = addSysWebService("profession_service.php?action=get_img_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keytype", "1");
		params.put("keyid", blogid);
		params.put("current_page", "0");
		getDataFromServer(new HttpRequest(40, url,
				params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				MResult<MyImages> result = new MResult<MyImages>(json) {
					@Override
					public MyImages parse(JSONObject json)
							throws RequestException {
						MyImages recall = new MyImages(json);
						return recall;
					}
				};
				return result;
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 40:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 40:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 40:
			String keytype =request.getParams().get("keytype");
			if (keytype == null) {
				log_w("TaskConstant.GET_IMAGE_LIST  error");
				return;
			}
			if("1".equals(keytype)){
				// The server order is reversed before mapping to big-image URLs, and the intent
				// position is then applied to that reversed list.
				ArrayList<MyImages> dates=((MResult<MyImages>) result).getObjects();
				Collections.reverse(dates);
				// Replaces any existing list, so the adapter is always rebuilt from the server
				// response.
				this.urllist=new ArrayList<String>();
				if(dates!=null && dates.size()>0){
					for(int i=0;i<dates.size();i++){
						String url=dates.get(i).getimgurlbig();
						this.urllist.add(url);
					}
				}
				mViewPager.setAdapter(new PhotoPagerAdapter(this, urllist,imgListener));
				mViewPager.setCurrentItem(position);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 40:
			ToastUtils.showLongToast(mContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
}
