/*
 * Replaces the kit's image plugin with one that opens PictureSelActivity, capped at 9 pictures,
 * and sends the pictures the user picks. onClick keeps the RongExtension and starts the picker
 * through it with request code 23. onActivityResult turns the returned JSON keys into Uris and
 * gives them to SendImageManager for the extension's conversation. The extension field is the
 * state the two calls share, so a result that arrives before any click is dropped.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brirobex.photopicker.activity.PictureSelActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.plugin.ImagePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import org.lanvavo.college.R;

public class ImageInputProviderEx extends ImagePlugin {

    private static final String TAG = "ImageInputProvider";
    /**
     * Set in onClick and read in onActivityResult for the conversation type and target id.
     */
    private RongExtension extension;

    public ImageInputProviderEx() {
        super();
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_picture);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.attach_picture);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        Intent intent = new Intent();
        intent.setClass(currentFragment.getActivity(), PictureSelActivity.class);
        intent.putExtra("maxselnum", 9);//最多选择9张图片
        intent.putExtra("isFromChat", true);
        // Request code 23 sends the result back to this plugin, which sends the chosen pictures.
        extension.startActivityForPluginResult(intent, 23, this);
        FragmentActivity activity = currentFragment.getActivity();
        // instanceof is false for null, so a detached fragment skips the slide-up transition.
        if (activity instanceof Activity) {
            ((Activity) activity).overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker hands back a JSON map whose keys are the chosen pictures' file:// addresses.
        String picked = data == null ? null : data.getStringExtra(Intent.EXTRA_RETURN_RESULT);
        // Nothing is sent when the picker was cancelled, returned no payload, or no click stored
        // an extension first.
        if (resultCode != Activity.RESULT_OK || picked == null || extension == null) {
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        try {
            // Only the keys are used and the values are ignored; an empty object gives an empty
            // list, which is still passed on.
            for (Iterator<String> it = new JSONObject(picked).keys(); it.hasNext(); ) {
                uris.add(Uri.parse(it.next()));
            }
        } catch (JSONException e) {
            // A payload that is not valid JSON sends nothing.
            return;
        }
        // Whether the originals are sent comes from the "sendOrigin" extra, and it is false when
        // that extra is absent.
        SendImageManager.getInstance().sendImages(extension.getConversationType(), extension.getTargetId(), uris,
                data.getBooleanExtra("sendOrigin", false));
    }

}
