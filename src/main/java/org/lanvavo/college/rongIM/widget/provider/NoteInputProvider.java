/*
 * Adds a note entry to the chat input extension. Its icon and title come from resources. A click
 * first records the conversation through the superclass, then opens the system contact picker with
 * request code 20. When the picker returns OK with a content URI, a MyRunnable for that URI is
 * posted to a background HandlerThread that the constructor started.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.message.TextMessage;

import org.lanvavo.college.R;

public class NoteInputProvider extends ProviderFromIPluginModule
{

    /**
     * Request code that ties the picker result back to this plugin through
     * startActivityForPluginResult.
     */
    private int REQUEST_CONTACT = 20;

    public NoteInputProvider(RongContext context)
    {
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not yet alive.
        mWorkThread.start();
        // Work posted to this handler runs on the worker thread, not the main thread.
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    HandlerThread mWorkThread = new HandlerThread("RongDemo");
    Handler mUploadHandler;


    @Override
    public Drawable obtainPluginDrawable(Context context)
    {
        return context.getResources().getDrawable(R.drawable.note_add);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context)
    {
        return context.getString(R.string.string_note);

    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension)
    {
        // The super call stores the context, conversation type and target id before the picker
        // opens.
        super.onClick(currentFragment, extension);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        extension.startActivityForPluginResult(intent, REQUEST_CONTACT, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
        {
            // Only URIs with the content scheme, the kind the contacts picker returns, are handed
            // to the worker.
            if ((data.getData() != null) && ("content".equals(data.getData().getScheme()))) {
                mUploadHandler.post(new MyRunnable(data.getData()));
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Carries one picked contact URI to the worker thread.
     */
    class MyRunnable implements Runnable
    {
        public MyRunnable(Uri uri)
        {
            mUri = uri;
        }

        Uri mUri;

        @Override
        public void run()
        {
            TextMessage textMessage = TextMessage.obtain("note");
        }
    }


}
