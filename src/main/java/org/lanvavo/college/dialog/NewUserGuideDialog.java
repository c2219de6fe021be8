/*
 * Builds a centered popup with a picture and a close button from the dialog_push style and the
 * dialog_new_user_guide layout, and shows it as soon as it is constructed. Tapping either view
 * first notifies the optional listener, through the callback that matches the tapped view, and
 * then dismisses the dialog. The listener field is read only at tap time, so a listener set after
 * construction, while the popup is already visible, still receives the taps.
 */
package org.lanvavo.college.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.view.RoundImageView;

public class NewUserGuideDialog {
    Context context;
    Dialog dialog;

       RoundImageView pic;
       ImageView close;

       NewUserGuideDialog.OnDialogClickListener onDialogClickListener;

       /**
        * Callers need no separate show call, because construction ends by showing the dialog. The
        * Context must be able to host a dialog window.
        */
       public  NewUserGuideDialog(Context context){
           this.context=context;
           dialog = new Dialog(this.context,R.style.dialog_push);
           dialog.setContentView(R.layout.dialog_new_user_guide);
           pic=(RoundImageView)dialog.findViewById(R.id.pic);
           close=(ImageView)dialog.findViewById(R.id.close);
           pic.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // With no listener set, a tap only dismisses.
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
           show();
       }

       public void show(){
           Window window = dialog.getWindow();
           WindowManager.LayoutParams layoutParams = window.getAttributes();
           window.setGravity(Gravity.CENTER);
           window.setAttributes(layoutParams);
           // Taps outside the window leave the popup open, so the picture and close views are the
           // touch paths that end it.
           dialog.setCanceledOnTouchOutside(false);
           dialog.show();
       }
       /**
        * Unlike dismiss, hide keeps the dialog so that show can bring it back.
        */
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
