/*
 * Shows a centered popup with a remote picture and a close button, but only after Universal Image
 * Loader has finished loading the picture from the given URL. The constructor builds the dialog
 * and starts the load. The load-complete callback then calls show, and it skips that call when the
 * context is an Activity that is finishing. If the load fails or is cancelled, the popup is never
 * shown. Taps on the picture or the close button notify the optional listener and then dismiss the
 * dialog.
 */
package org.lanvavo.college.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.view.RoundImageView;

public class PushPicDialog {
       Dialog dialog;
       RoundImageView pic;
       ImageView close;
       Context context;
       DisplayImageOptions options;
       OnDialogClickListener onDialogClickListener;

       public  PushPicDialog(Context context,String url){

           this.context=context;

           // RGB_565 uses two bytes per pixel with no alpha, half the memory of ARGB_8888. Caching
           // in memory and on disk lets a repeated URL load without the network.
           options = new DisplayImageOptions.Builder()
                   .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                   .build();

           dialog = new Dialog(this.context,R.style.dialog_push);
           dialog.setContentView(R.layout.dialog_push_pic);
           pic=(RoundImageView)dialog.findViewById(R.id.pic);
           close=(ImageView)dialog.findViewById(R.id.close);

          // The load is asynchronous, so the constructor returns while the dialog is still hidden.
          // The dialog appears only when onLoadingComplete runs.
          ImageLoader.getInstance().displayImage(url, pic, options, new ImageLoadingListener() {
              @Override
              public void onLoadingStarted(String s, View view) {

              }

              @Override
              public void onLoadingFailed(String s, View view, FailReason failReason) {

              }

              @Override
              public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                  // A dialog cannot be attached to an Activity that is closing, so the popup is
                  // silently dropped in that case. Other context types skip this check.
                  if (context instanceof Activity && ((Activity) context).isFinishing()) {
                      return;
                  }
                  show();
              }

              @Override
              public void onLoadingCancelled(String s, View view) {

              }
          });
           // The listener is read at tap time, so setOnDialogClickListener may be called after
           // construction, even before the picture finishes loading.
           pic.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(onDialogClickListener!=null){
                       onDialogClickListener.dialogClickPicListener();
                   }
                   dismiss();
               }
           });
           close.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(onDialogClickListener!=null){
                       onDialogClickListener.dialogClickCloseListener();
                   }

                   dismiss();
               }
           });

       }

       public void show(){
           Window window = dialog.getWindow();
           WindowManager.LayoutParams layoutParams = window.getAttributes();
           window.setGravity(Gravity.CENTER);
           window.setAttributes(layoutParams);
           // Outside taps are ignored, so the close image or the picture is how the user ends the
           // popup.
           dialog.setCanceledOnTouchOutside(false);
           dialog.show();
       }
       public void hide(){
           dialog.hide();
       }
       public void dismiss(){
           dialog.dismiss();
       }

       public interface  OnDialogClickListener{
        void dialogClickPicListener();
        void dialogClickCloseListener();
       }
       public void   setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
              this.onDialogClickListener=onDialogClickListener;
       }
}
