/*
 * Camera plugin for the chat extension panel. onClick records the conversation and context, then
 * either requests CAMERA permission through RongContext's listener or opens TakingPicturesActivity
 * with request code 24. onActivityResult turns each returned Uri into a file Uri and posts the
 * send to a Handler, and sendImage wraps it in an ImageMessage for the recorded conversation.
 * Those fields are the only shared state, so results go to the conversation of the most recent
 * click.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import org.lanvavo.college.R;
import org.lanvavo.college.rongIM.activity.TakingPicturesActivity;

public class CameraInputProviderEx implements IPluginModule {
    /**
     * Created on the thread that builds the plugin; posted runnables run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private Conversation.ConversationType conversationType;
    private String targetId;
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugins_camera);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.context = currentFragment.getActivity();
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();

        // Permission is requested only on API 23 and above, when CAMERA is not granted and a
        // listener is registered; that click then ends without opening the camera. With no
        // listener, the camera activity opens anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && RongContext.getInstance().getRequestPermissionListener() != null) {
            String[] permissions = {Manifest.permission.CAMERA};
            RongContext.getInstance().getRequestPermissionListener().onPermissionRequest(permissions, 101);

        } else {
            Intent intent = new Intent();
            intent.setClass(this.context , TakingPicturesActivity.class);
            extension.startActivityForPluginResult(intent, 24, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts three result shapes: a content Uri resolved through MediaStore, a file Uri sent
        // as is, or a Uri list under EXTRA_RETURN_RESULT. Each image is posted as its own
        // runnable.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getData() != null &&
                    "content".equals(data.getData().getScheme())) {
                mHandler.post(new PublishRunnable((data.getData())));
            } else if (data.getData() != null &&
                    "file".equals(data.getData().getScheme())) {
                mHandler.post(new PublicLocationRunnable((data.getData())));
            } else if (data.hasExtra(Intent.EXTRA_RETURN_RESULT)) {
                // Each Uri in the list goes through the content-resolver path.
                for (Uri uri : data.<Uri>getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT)) {
                    mHandler.post(new PublishRunnable(uri));
                }
            }
        }

    }

    class PublishRunnable implements Runnable {
        Uri mUri;

        public PublishRunnable(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            Cursor cursor = context.getContentResolver().query(mUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            cursor.moveToFirst();
            String url = cursor.getString(0);
            Uri uri = Uri.parse("file://" + url);
            cursor.close();
            sendImage(uri);
        }
    }

    /**
     * File Uris already point at a local path, so no lookup is needed.
     */
    class PublicLocationRunnable implements Runnable {
        Uri mUri;

        public PublicLocationRunnable(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            sendImage(mUri);
        }
    }


    private void sendImage(Uri uri) {

        // Nothing is sent until onClick has set targetId. The same Uri serves as both thumbnail
        // and local image, and the callback takes no action at any stage.
        if (targetId != null) {
            ImageMessage content = ImageMessage.obtain(uri, uri);
            Message myMessage = Message.obtain(targetId, conversationType, content);

            RongIM.getInstance().sendImageMessage(myMessage, null, null, new RongIMClient.SendImageMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode code) {

                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onProgress(Message message, int progress) {

                }
            });
        }

    }
}
