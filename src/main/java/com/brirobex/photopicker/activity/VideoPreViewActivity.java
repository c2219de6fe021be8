/*
 * Previews a video the user has chosen and returns it to the caller if they confirm. Glide draws a
 * frame from the local file, and the play button appears only once that frame is ready. A size
 * limit from the "maxsize" extra can disable sending and show a hint. Send returns the same item
 * with RESULT_OK, and play passes the file to another app through a chooser.
 */
package com.brirobex.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import xtom.frame.util.MimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseFloatActivity;
import org.lanvavo.college.R;

import xtom.frame.util.ToastUtils;

/**
 * 选择视频后预览
 */
public class VideoPreViewActivity extends BaseFloatActivity {
    private ImageView previewImage;
    private ImageView playButton;
    private VideoSelActivity.VideoItem videoItem;
    private TextView maxSizeHint;
    private long maxSize;
    private ImageView backButton ;
    private Button sendButton;
    @Override
    protected void onCreate(Bundle bd) {
        super.onCreate(bd);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videopreview);
        videoItem=getIntent().getParcelableExtra("item");
        // A maxsize of 0, the default when the extra is absent, means no limit, since the check
        // below requires maxSize > 0.
        maxSize=getIntent().getLongExtra("maxsize",0L);
        previewImage=(ImageView)findViewById(R.id.videopre);
        playButton=(ImageView)findViewById(R.id.video_play);
        sendButton=(Button)findViewById(R.id.send);
        maxSizeHint=(TextView)findViewById(R.id.maxhint);
        backButton=(ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Glide.with(this)
                .load( Uri.fromFile(new File(videoItem.path)))
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onResourceReadyShow((Drawable)resource,model,target,dataSource,isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target target,
                                                boolean isFirstResource) {
                        // Returning false keeps Glide's normal failure handling, and the play
                        // button stays hidden.
                        return false;
                    }

                    public boolean onResourceReadyShow(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        playButton.setVisibility(View.VISIBLE);
                        return false;
                    }
                }).into(previewImage);
        if(maxSize>0&&videoItem.getSize()>maxSize){
            // Shifting right by 20 turns bytes into whole mebibytes, rounded down: 15,000,000
            // bytes gives 14, so the hint reads "14M".
            long size=maxSize>>20;
            maxSizeHint.setText("上传视频大小不能超过"+size+"M");
            maxSizeHint.setVisibility(View.VISIBLE);
            // A disabled send button is the only barrier to returning an oversized video.
            sendButton.setEnabled(false);
        }else{
            maxSizeHint.setVisibility(View.INVISIBLE);
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The result carries the same Parcelable item that was received, so the caller
                // gets the selection back unchanged.
                intent.putExtra("item",videoItem);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithOtherApp();
            }
        });
    }
    private void openWithOtherApp(){
        // The MIME type from the file path is put on the intent so that only apps that accept that
        // type resolve it.
        String type= MimeUtil.getMimeType(videoItem.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(videoItem.getPath())),type);
        List<ResolveInfo> resInfo= getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            final List<Intent> targetedShareIntents = new ArrayList<>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_VIEW);
                targeted.setDataAndType(Uri.fromFile(new File(videoItem.getPath())),type);
                ActivityInfo activityInfo = info.activityInfo;
                // Activities whose package name contains this app's package string are left out,
                // so the viewer never offers to reopen the video in this app.
                if(!activityInfo.packageName.contains("org.lanvavo.college")){
                    targeted.setPackage(activityInfo.packageName);
                    targetedShareIntents.add(targeted);
                }
            }
            if(targetedShareIntents.size()!=0){
                // The first targeted intent becomes the chooser's main intent, and the others go
                // in EXTRA_INITIAL_INTENTS so they are listed too. If no activity resolved at all,
                // nothing happens and no toast is shown.
                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "选择打开方式");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooser);
            }else{
                ToastUtils.showLongToast(this,"没有可选程序");
            }
        }
    }
}
