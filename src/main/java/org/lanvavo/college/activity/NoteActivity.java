/*
 * Creates, edits, displays and shares a rich-text note whose body is a plain string containing
 * <img>, <audio> and <attach> tags; in the editor each tag is covered by a clickable image span
 * drawn over the tag text. The start type read from the intent picks the initial mode (new text,
 * camera, recording, detail, shared view), and refreshDate loads an existing note from
 * NoteDBClient or from the server. Media named by tags is loaded from disk or fetched with
 * getFileFromOss, and fileCount counts pending loads so the editor is revealed once it drops to
 * zero. doPushOrSaveNote writes a NewWorkParam row through LitePal, updates the local note
 * database and broadcasts the note; local broadcasts carrying the saved note's local_create_time
 * then resume any pending share to a chat contact or through OnekeyShare.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioUtil;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.ClickableImageSpan;
import org.lanvavo.college.ClickableMovementMethod;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.entity.AudioInfo;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.util.NoteAttachmentUtils;
import org.lanvavo.college.view.AudioPlayPopupWindow;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.RichNoteEdit;
import org.lanvavo.college.view.SpanablePopupMenu;
import org.lanvavo.college.view.SpannableTextView;

import xtom.frame.ActivityStack;
import xtom.frame.BaseManager;
import xtom.frame.download.DownloadTask;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * Single activity that owns all editor state in fields shared by UI callbacks, download callbacks
 * and broadcast handlers; it implements View.OnClickListener so every toolbar, record and
 * share-menu button is dispatched through onClick by view id.
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Suffix appended to the generated camera file name in gotocamera.
     */
    private static final String IMAGE_TYPE = ".png";
    private final String ENTERCHAR = "\n";
    /**
     * albumRequestCode and cameraRequestCode are switch labels in onActivityResult, so they must
     * stay compile-time constants and distinct from the other request codes (3, 4, 100, 0x78).
     */
    final int albumRequestCode = 1;
    final int cameraRequestCode = 2;
    /**
     * Used both as the picture-picker result code and as the camera permission request code, so
     * onRequestPermissionsResult routes a granted camera permission to gotocamera under this
     * value.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    /**
     * Request code for the system write-settings screen; on return, onActivityResult schedules the
     * brightness change if the permission is now held.
     */
    private final int SYS_SETTING_REQUEST_CODE = 0X78;
    private MediaPlayer mPlayer;
    /**
     * Audio duration in whole seconds kept as a string; createVoiceDrawble and startPlayAudio pass
     * it to Integer.parseInt, so it must hold a decimal integer, and "0" means a recording that
     * was too short.
     */
    private String voiceLength = "0";
    private String voiceFilePath = "";
    private String voiceFileWebPath = "";
    private String tempVoiceFileWebPath = "";
    /**
     * Holds the whole <audio ...></audio> tag text when the loaded note references an http audio
     * URL; it is then the key that getBitmapMime and freshSelection search for in the editor text
     * instead of a rebuilt tag.
     */
    private String voiceFileWebPathOrgin;
    private String voiceFileWebPathOld;
    /**
     * Set by refreshNoteContent whenever at least one <audio> tag exists; addNote and saveNote
     * receive voiceFilePath and voiceLength only when it is true, otherwise an empty path and "0".
     */
    private boolean isVoiceInput = false;
    private AnimationDrawable animationdrawable;
    private int record_sec = 10 * 60;
    private TextView timedurationTx;
    private ImageButton deleteVoiceBtn;
    private ImageButton leftFinishBtn;
    private LinearLayout messageLayout;
    private ScrollView allLayout;
    private AudioRecorderView recordLayout;
    private AudioPlayerView audioplayerview;
    private RelativeLayout actionLayout;
    private SpannableTextView tempText;
    private Group groupinfo;
    /**
     * Number of <img> tags counted by refreshNoteContent; showPopupMenu allows picking 9 minus
     * this many more images.
     */
    private int img_num;
    /**
     * imgwidth is the drawable width for image spans (screen width minus two margin_30 gaps) and
     * imgmargin is 10dp in pixels, both set in onCreate and passed to RoundedDrawable3.
     */
    private int imgwidth;
    private int imgmargin;
    private DisplayImageOptions options;
    private TextView meetingmode;
    private Button sendVoiceBtn;
    private TextView recordTx;

    private TextView noteDateTx;
    private View upview;
    private boolean from_widget;

    private boolean fromgroupchat;

    // 语音
    private ImageView recode_ani;
    /**
     * Entry code stored on the NewWorkParam by addNote; it starts at "2", can be overwritten from
     * the intent, and the save-note button sets it to "4" before saving.
     */
    private String entry = "2";
    /**
     * Start types compared against startType throughout; every mode switch in this class tests
     * these string values, so a new mode needs handling in refreshDate, onKeyboardUp/Down and the
     * save paths.
     */
    public static final String NORMALSTART = "0";
    public static final String PHOTOSTART = "1";
    public static final String AUDIOSTART = "2";
    public static final String DETAILSTART = "3";
    public static final String LOOKSHARESTART = "4";
    private AudioUtil audioRecordUtil;
    private AudioPlayPopupWindow mPlayWindow;

    /**
     * Local creation time in milliseconds, used as the key tying this screen to its NoteDBClient
     * row, its NewWorkParam rows and incoming broadcasts; 0 means the note was never saved, and
     * addNote assigns System.currentTimeMillis() on the first save.
     */
    private long work_creattime;// 作为数据库 唯一id

    /**
     * Editor watcher: after each change it re-enables or disables the header buttons, re-parses
     * the note so noteContent, type and image lists stay current, and recomputes needdelete.
     */
    private TextWatcher editTextChangeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selectChangeModel();
            refreshNoteContent();
            // needdelete is true only when both body and title are empty; checkfinish passes it to
            // FirstPageActivity when the screen was opened from the widget.
            needdelete = TextUtils.isEmpty(s.toString()) && titleEdit.getText().toString().isEmpty();
        }

    };
    /**
     * Camera menu item: closes the popup menu first, then starts the permission check that leads
     * to the camera.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            gotocamera_M();
        }
    };

    /**
     * Requests the camera permission when missing; the request reuses PIC_SEL_REQUEST_CODE so the
     * grant arrives in onRequestPermissionsResult, which then calls gotocamera.
     */
    private void gotocamera_M() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PIC_SEL_REQUEST_CODE);
        } else {
            gotocamera();
        }
    }

    /**
     * Album menu item: starts the album picker before dismissing the popup menu.
     */
    private View.OnClickListener albumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotoalbum();
            mPopupMenu.dimiss();
        }
    };

    /**
     * Attachment state: attachmentFilePath is the local or OSS path drawn into the span,
     * attachmentFileWebPath the matched <attach> tag text, and attachFileName the name whose
     * presence makes refreshNoteContent classify the note as type 3.
     */
    private String attachFileName;
    private String attachmentFilePath;
    private String attachmentFileWebPath;

    private PopupWindow sharepopmenmnu;
    private ViewGroup mViewGroup;
    private View topView;

    private LinearLayout bgContainerLayout;
    private LinearLayout shareContentLayout;

    /**
     * Raw editor text including tags, refreshed by refreshNoteContent; it is what gets saved and
     * what image clicks scan to build the gallery list.
     */
    private String noteContent = "";// 记事主体
    /**
     * Derived in refreshNoteContent with priority image (1) over audio (2) over file (3);
     * text-only stays 0. sentTextShare uses it to pick a placeholder when shared text is empty.
     */
    private int type = 0; // 0文字 1图片 2语音 3文件
    private String summery = "";

    private LinearLayout voiceLayout;

    /**
     * Current mode, one of the *START constants; it changes to DETAILSTART after a successful add
     * or on response 238.
     */
    private String startType = NORMALSTART;
    /**
     * Content as last loaded or saved; getRealContent(oldContent) is compared with
     * getRealContent(noteContent) to decide whether anything changed and a save is needed.
     */
    private String oldContent = "";
    private boolean isEditEnable = true;// 当前note是否可以编辑
    private RichNoteEdit tempEdit;
    /**
     * Removed from tempEdit's callbacks before every add, save and recording completion so no
     * queued runnable runs after a save has started.
     */
    private Runnable tempInsertDBRunnable;

    /**
     * isShareNote marks that the current save was started by a share action; onSendSuccess and
     * handleEvent continue or abort the share only while it is true.
     */
    private boolean isShareNote = false;
    private String shareType = "";
    private String mimgattachment_url;
    private String mlocal_imgs;
    private DownloadTask mfiletask;
    private String attachFileSize = "0";

    /**
     * Fetches the audio for a note holding a single voice tag and inserts its span. The file name
     * is the last path segment of the key, for example "note/a/b.amr" gives "b.amr" (with no slash
     * the whole string is used). A cached file is used at once; otherwise the object is fetched,
     * copied to the download directory in 4096-byte chunks, and the span is inserted on the UI
     * thread. mloadrecode gates the insertion so it happens once per call.
     */
    public void recode_down(String ossurl) {
        mloadrecode = true;
        String substring = ossurl.substring(ossurl.lastIndexOf("/") + 1);
        String path = FileUtil.getDownloadDir(mappContext);
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdir();
        final File file = new File(path, substring);
        if (file.exists()) {// 判断文件是否存在
            if (mloadrecode) {
                if (fileCount > 0) {
                    fileCount--;
                }
                mloadrecode = false;
                voiceFilePath = file.getPath();
                // For http-origin audio the original tag text is the exact string to replace in
                // the editor; otherwise the tag is rebuilt from voiceFileWebPath with single
                // quotes, which must match the text fillContentView found.
                if (!isNull(voiceFileWebPathOrgin)) {
                    inSertVoiceLayout(voiceFileWebPathOrgin);
                } else
                    inSertVoiceLayout("<audio src='" + voiceFileWebPath + "'></audio>");
            }
        } else {
            // The stream copy runs inside the callback and every UI change is posted through
            // runOnUiThread.
            getFileFromOss(ossurl, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request,
                                      GetObjectResult result) {
                    InputStream in = result.getObjectContent();

                    byte[] buffer = new byte[4096];
                    int len = 0;
                    try {
                        FileOutputStream out = new FileOutputStream(file);

                        while ((len = in.read(buffer)) != -1) {
                            // 用FileOutputStream的write方法写入字节数组
                            out.write(buffer, 0, len);

                        }
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        // 下载完成
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mloadrecode) {
                                    if (fileCount > 0) {
                                        fileCount--;
                                    }
                                    mloadrecode = false;
                                    voiceFilePath = file.getPath();
                                    if (!isNull(voiceFileWebPathOrgin)) {
                                        inSertVoiceLayout(voiceFileWebPathOrgin);
                                    } else
                                        inSertVoiceLayout("<audio src='" + voiceFileWebPath + "'></audio>");
                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is deleted on a write error so a later call does not
                        // find it via file.exists() and treat a truncated file as cached.
                        file.delete();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mloadrecode) {
                                    if (fileCount > 0) {
                                        fileCount--;
                                    }
                                    mloadrecode = false;
                                    // Refreshing the count here lets the detail view be revealed
                                    // even though this voice could not be shown.
                                    freshFileCount();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request,
                                      ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    if (mloadrecode) {
                        mloadrecode = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToastRes(mContext, R.string.downloaderr);
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads one audio entry of a multi-voice note and inserts its span keyed by
     * info.getFullPath(). If the file is cached, the duration is measured at once; otherwise a
     * progress dialog is shown, the object is downloaded, and the UI-thread step looks the entry
     * up in audioFiles by web path before inserting. Nothing happens when the web path is empty.
     */
    public void recode_mulit(final AudioInfo info) {

        mloadrecode = true;
        String ossurl = info.getWebPath();
        if (!isNull(ossurl)) {
            final String substring = ossurl.substring(ossurl.lastIndexOf("/") + 1);
            String path = FileUtil.getDownloadDir(mappContext);
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdir();
            final File file = new File(path, substring);
            if (file.exists()) {// 判断文件是否存在
                if (fileCount > 0) {
                    fileCount--;
                }
                info.setPath(file.getPath());
                voiceLength = GetAudioDuration(file.getPath(), info);
                info.setDuration(voiceLength);
                inSertVoiceLayout(info, info.getFullPath());
            } else {
                showProgressDialog("正在加载音频");
                getFileFromOss(ossurl, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request,
                                          GetObjectResult result) {
                        // The object key rather than the captured info is used after download, so
                        // the matching entry is searched in audioFiles; if that list was rebuilt
                        // meanwhile and no entry matches, no span is inserted and fileCount is not
                        // decremented.
                        final String webPath = request.getObjectKey();
                        InputStream in = result.getObjectContent();

                        byte[] buffer = new byte[4096];
                        int len = 0;
                        try {
                            String substring = webPath.substring(webPath.lastIndexOf("/") + 1);
                            String path = FileUtil.getDownloadDir(mappContext);
                            final File file = new File(path, substring);
                            FileOutputStream out = new FileOutputStream(file);

                            while ((len = in.read(buffer)) != -1) {
                                // 用FileOutputStream的write方法写入字节数组
                                out.write(buffer, 0, len);

                            }
                            if (out != null) {
                                out.flush();
                                out.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                            // 下载完成
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    AudioInfo fileinfo = null;
                                    for (AudioInfo anInfo : audioFiles) {
                                        if (webPath.equals(anInfo.getWebPath())) {
                                            fileinfo = anInfo;
                                        }
                                    }
                                    if (fileinfo != null) {
                                        fileinfo.setPath(file.getPath());
                                        fileinfo.getFullPath();
                                        // The measured duration replaces any stored one, because
                                        // createVoiceDrawble parses it to draw the length label.
                                        voiceLength = GetAudioDuration(file.getPath(), fileinfo);
                                        fileinfo.setDuration(voiceLength);
                                        if (fileCount > 0) {
                                            fileCount--;
                                        }
                                        inSertVoiceLayout(fileinfo, fileinfo.getFullPath());
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            file.delete();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // On write failure the dialog is closed and the count still
                                    // decremented so freshFileCount can reveal the editor.
                                    cancelProgressDialog();
                                    if (fileCount > 0) {
                                        fileCount--;
                                    }
                                    freshFileCount();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(GetObjectRequest request,
                                          ClientException clientException, ServiceException serviceException) {
                        cancelProgressDialog();
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                        if (mloadrecode) {
                            mloadrecode = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToastRes(mContext, R.string.downloaderr);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Starts recording into recordLayout. The AudioUtil singleton and its notification are set up
     * only on first use. On completion a duration of "0" is reported as too short and the layout
     * reset; otherwise the recording becomes an AudioInfo and is inserted at the saved caret.
     */
    private void startRecorder() {
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioUtil.getInstance(this);
            setShownotify();
        }
        audioRecordUtil.startRecord(recordLayout);
        audioRecordUtil.setRecordCallback(new AudioUtil.RecordCallback() {
            @Override
            public void onRecordComplete(String recordPath, String duration) {
                if (duration.equals("0")) {
                    ToastUtils.showLongToast(mContext,
                            "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                    return;
                } else {
                    voiceFilePath = recordPath;
                }
                voiceLength = String.valueOf(duration);
                // 语音内容插入到记事中
                AudioInfo info = new AudioInfo(voiceLength, recordPath);
                insertVoiceToContent(info);
                // needFinish is set when the user pressed back or the title button during
                // recording; the note is then saved and the screen closed 500 ms later.
                if (needFinish) {
                    doPushOrSaveNote();
                    delayedToFinish(); // 延迟500ms 完成动画
                }
            }

            @Override
            public void onPlayComplete() {

            }
        });
    }

    /**
     * isRecordEnable caches a positive result from BaseUtil.isHasRecordPermission so the probe is
     * not repeated once it succeeded.
     */
    private boolean isRecordEnable;

    private boolean isInserVoiceClick;

    /**
     * Despite the names, selectionX stores the touch Y inside the editor and selectionY the raw
     * screen Y; onKeyboardUp uses selectionY to scroll the touched line above the action bar.
     */
    private float selectionX;

    private float selectionY;

    private boolean needDialog;
    private String noteID = "";
    /**
     * Set on back or title-bar close; isFinish finishes the activity whenever it is true, so any
     * server callback that follows closes the screen.
     */
    private boolean needFinish;
    private String imagePathByCamera;
    /**
     * Restores full window opacity and clears the dim flag when a popup closes.
     */
    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setwindowalpha(1.0f);
        }
    };

    /**
     * Hides the action bar and the record view and starts the recorder directly.
     */
    private void showRecordVoicePopwindow() {
        actionLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        startRecorder();
    }

    /**
     * Gives the recorder a notification that brings this activity to the front; a drawable
     * resource id is used as the PendingIntent request code.
     */
    private void setShownotify() {
        Intent intent = new Intent(getApplicationContext(), NoteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, intent, 0);
        audioRecordUtil.setNotification(true, pendingIntent);
    }

    /**
     * Pending-download flags; each completion step runs only while its flag is set and clears it,
     * so a second completion for the same load does nothing.
     */
    private boolean mloadattachfile;
    private boolean mloadrecode;


    /**
     * Same download flow as recode_down for the note attachment: a cached file is inserted at
     * once, otherwise a progress dialog is shown, the object copied to disk, and the attachment
     * span inserted on the UI thread keyed by attachmentFileWebPath.
     */
    public void attachfile_down(String ossurl) {
        mloadattachfile = true;
        String substring = ossurl.substring(ossurl.lastIndexOf("/") + 1);
        String path = FileUtil.getDownloadDir(mappContext);
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdir();

        File file = new File(path, substring);
        if (file.exists()) {// 判断文件是否存在
            if (mloadattachfile) {
                if (fileCount > 0) {
                    fileCount--;
                }
                mloadattachfile = false;
                attachmentFilePath = file.getPath();
                insertAttachmentFlileLayout(attachmentFileWebPath);

            }
        } else {
            showProgressDialog("请稍后");
            final File finalFile = file;
            getFileFromOss(ossurl, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request,
                                      GetObjectResult result) {
                    InputStream in = result.getObjectContent();

                    byte[] buffer = new byte[4096];
                    int len = 0;
                    try {
                        FileOutputStream out = new FileOutputStream(finalFile);

                        while ((len = in.read(buffer)) != -1) {
                            // 用FileOutputStream的write方法写入字节数组
                            out.write(buffer, 0, len);

                        }
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                        // 下载完成
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (mloadattachfile) {
                                    if (fileCount > 0) {
                                        fileCount--;
                                    }
                                    mloadattachfile = false;
                                    attachmentFilePath = finalFile.getPath();
                                    insertAttachmentFlileLayout(attachmentFileWebPath);

                                }
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request,
                                      ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    if (mloadrecode) {
                        mloadrecode = false;
                    }
                    ToastUtils.showLongToastRes(mContext, R.string.downloaderr);
                }
            });
        }
    }

    /**
     * Handles recorder progress messages: what 0 is a tick with elapsed seconds in arg1 (at 1
     * second the close button is re-enabled), what 1 is completion with total seconds in arg1 (0
     * means too short), and what 1000 reports a recording failure caused by missing permission.
     */
    private void handlerProgressMessage(Message msg, String filePath) {
        switch (msg.what) {
            case 0:
                // tempAudioInfo is created on the first tick and then updated in place so it
                // always reflects the latest path and elapsed seconds.
                if (tempAudioInfo == null)
                    tempAudioInfo = new AudioInfo(String.valueOf(msg.arg1), filePath);
                tempAudioInfo.setPath(filePath);
                tempAudioInfo.setDuration(String.valueOf(msg.arg1));
                timedurationTx.setText(BaseUtil.getTimeString(msg.arg1));
                if (msg.arg1 == 1) {
                    leftFinishBtn.setEnabled(true);
                }
                break;
            case 1:
                tempEdit.removeCallbacks(tempInsertDBRunnable);
                if (msg.arg1 == 0) {
                    ToastUtils.showLongToast(mContext, "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                } else {
                    voiceFilePath = filePath;
                    voiceLength = String.valueOf(msg.arg1);
                    // 语音内容插入到记事中
                    insertVoiceToContent(new AudioInfo(voiceLength, filePath));
                    if (needFinish) {
                        doPushOrSaveNote();
                        delayedToFinish(); // 延迟500ms 完成动画
                    }
                }
                break;
            case 1000:
                bnopermission = true;
                animationdrawable.stop();
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                ToastUtils.showLongToast(mContext, "录音失败，请检查录音权限");
                break;
            default:
                break;
        }
    }

    /**
     * Measures a file's duration with the shared mPlayer: prepare synchronously, divide
     * milliseconds by 1000 with truncation (65800 ms gives "65"), then reset so the player can
     * take another data source. On IOException it falls back to the duration already stored in
     * info.
     */
    private String GetAudioDuration(String path, AudioInfo info) {

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        if (mPlayer != null) {
            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                int duration = mPlayer.getDuration() / 1000;
                mPlayer.reset();
                return String.valueOf(duration);
            } catch (IOException e) {
                e.printStackTrace();
                mPlayer.reset();
            }
        }
        return info.getDuration();
    }

    /**
     * Switches the record panel to its playback state when a non-zero length exists; otherwise it
     * resets and shows the too-short toast unless a permission failure was already reported.
     */
    protected void turnRecordToPaly() {
        if (!voiceLength.equals("0")) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
            recordTx.setText(voiceLength + " ''");
            sendVoiceBtn.setVisibility(View.VISIBLE);
            deleteVoiceBtn.setVisibility(View.VISIBLE);
        } else {
            recode_ani.setBackgroundResource(R.drawable.recode_idle);
            recordTx.setText("点击开始录音");
            if (!bnopermission)
                ToastUtils.showLongToast(mContext, "录音时间太短!");
        }
    }

    /**
     * Formats seconds as minutes and seconds, but the minute part is added only when sec / 60
     * exceeds 1; for "150", carry is 2 and the result is "2'30". Empty or null input gives "".
     */
    private String getDuration(String sectime) {
        String result = "";
        if (!isNull(sectime)) {
            int sec = Integer.parseInt(sectime);
            int carry = sec / 60;
            if (carry > 1)
                result += sec / 60 + "'";
            result += sec % 60;
        }
        return result;
    }

    private SpanablePopupMenu mSpanPopupMenu;
    private EditText titleEdit;
    private View titleEditLayout;
    private DDPopupMenu mPopupMenu;
    private AlertDialog dlg;

    private View helpRedLayout;
    private View helpBtnImg;
    private View helpRedPointImg;
    private View redMeetingMode;

    private Handler mdownHandler;
    protected InputMethodManager mInputMethodManager;

    /**
     * Clipboard manager obtained lazily; onDestroy removes the listener from it.
     */
    private ClipboardManager cb;

    /**
     * Called on every primary clip change, including the change this class makes itself in
     * doWhenClipboardChanged.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

        @Override
        public void onPrimaryClipChanged() {
            doWhenClipboardChanged();
        }
    };

    /**
     * -2 is the "not captured" sentinel: restore_brightness does nothing while old_brightness_mode
     * is -2 and sets it back to -2 after restoring.
     */
    private ValueAnimator animator_brightness;
    private int old_brightness_mode = -2;
    private int old_brightness_value = -2;
    private float old_brightness_auto_adj = -2;

    /**
     * Opens the editor with entry, note id and start type extras, which getExras copies into
     * entry, noteID and startType.
     */
    public static void actionStart(Activity activity, String entry, String noteId, String type) {
        Intent intent = new Intent(activity, NoteActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("nId", noteId);
        intent.putExtra("type", type);

        activity.startActivity(intent);
    }

    /**
     * Opens a shared note; no entry extra is set so entry keeps its default, and refreshDate reads
     * share_content when startType is LOOKSHARESTART.
     */
    public static void actionShareDetailStart(Activity activity, String sharecontent, String noteId, String type) {
        Intent intent = new Intent(activity, NoteActivity.class);
        intent.putExtra("share_content", sharecontent);
        intent.putExtra("nId", noteId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Same as the Activity overload but started from any Context.
     */
    public static void actionShareDetailStart(Context context, String sharecontent, String noteId, String type) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("share_content", sharecontent);
        intent.putExtra("nId", noteId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Layout and input manager are set before super.onCreate; the rest runs only when
     * checkLoginStatus returns false. It sizes image spans, builds image-loader options, applies
     * the start type, imports content shared into the app, and registers the local receiver for
     * send and save results.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_message);
        mContext = this;
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        isNeedStopRecorder = false;
        super.onCreate(savedInstanceState);
        if (!checkLoginStatus()) {
            // Span width example: 1080 px screen and a 45 px margin give imgwidth = 1080 - 90 =
            // 990.
            int defaultMargin = Math.round(mContext.getResources().getDimension(R.dimen.margin_30));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            imgwidth = dm.widthPixels - 2 * defaultMargin;
            // 10dp rounded to pixels; at density 3.0 this is (int)(30.5) = 30.
            imgmargin = (int) (10 * dm.density + 0.5f);
            // 存储图片地址和需要图片
            mUpPics = new ArrayList<UpImages>();
            mUsePics = new ArrayList<UpImages>();
            options = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            refreshDate();
            regClipboardListener();
            // The feature hint replaces the normal hint only on the very first note, guarded by a
            // stored preference.
            boolean shown = Prefs.getBoolean(this, "action.first_new_note");
            if (!shown) {
                Prefs.putBoolean(this, "action.first_new_note", true);
                setEditHint("1.创新工具重磅出击\n" + "2.图文并茂，还可添加语音输入\n" + "3.记录你的灵感，再也不怕没有创意了\n" +
                        "4.滑动选中文字可以转成任务");
            }
            // Every mode other than new text and recording starts with the keyboard hidden and the
            // editor read-only until the user taps in.
            if (!startType.equals(NORMALSTART) && !startType.equals(AUDIOSTART)) {
                findViewById(R.id.donebtn).requestFocus();
                hideSoftInput();
                freshContentEdit(false);
            }
            if (startType.equals(AUDIOSTART)) {
                showSoftInput();
            }
            if (startType.equals(DETAILSTART)) {

                MobclickAgent.onEvent(mappContext, "view_note");
            }
            getShareContent();
            // The receiver is unregistered in onDestroy; all three actions go through handleEvent.
            mFilter = new IntentFilter("org.lanvavo.college.note.send.sucess");
            mFilter.addAction("org.lanvavo.college.note.send.fail");
            mFilter.addAction("org.lanvavo.college.note.save.sucess");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(mReceiver, mFilter);
            log_w("onCreate 196");
            freshtipsredpoint();
        }
    }

    /**
     * Shows the help and meeting red dots only while their view is visible and the matching
     * preference has not been set.
     */
    private void freshtipsredpoint() {
        if (!Prefs.getBoolean(mappContext, "guide_yindao_note_opt") && helpRedLayout.getVisibility() == View.VISIBLE) {
            helpRedPointImg.setVisibility(View.VISIBLE);
        } else {
            helpRedPointImg.setVisibility(View.GONE);
        }
        if (!Prefs.getBoolean(mappContext, "action.tips_meeting_red_ico") && meetingmode.getVisibility() == View.VISIBLE) {
            redMeetingMode.setVisibility(View.VISIBLE);
        } else {
            redMeetingMode.setVisibility(View.GONE);
        }
    }

    /**
     * Guide dialog; it cannot be closed by touching outside, only by its OK button.
     */
    private void showTipsGuide() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_note_yd);
        View ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Reacts only to broadcasts about this note: the carried note's local_create_time must equal
     * work_creattime, so nothing happens while work_creattime is 0. A send failure is acted on
     * only during a share, where it closes the dialog and clears isShareNote.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.note.send.sucess".equals(action)) {
            log_w("org.lanvavo.college.note.send.sucess ");
            if (work_creattime != 0) {
                NoteInfo sendnote = intent.getParcelableExtra("sendnote");
                String dealTime = intent.getStringExtra("deal_time");
                if (sendnote != null && sendnote.local_create_time == work_creattime) {
                    onSendSuccess(sendnote, dealTime);
                }
            }
        } else if ("org.lanvavo.college.note.send.fail".equals(action)) {
            log_w("org.lanvavo.college.note.send.fail");
            if (work_creattime != 0 && intent.getLongExtra("local_create_time", 0) == work_creattime && isShareNote) {
                cancelProgressDialog();
                ToastUtils.showLongToast(mContext, "网络不太好啊～");
                isShareNote = false;
            }
        } else if ("org.lanvavo.college.note.save.sucess".equals(action) && work_creattime != 0) {
            NoteInfo sendnote = intent.getParcelableExtra("sendnote");
            String dealTime = intent.getStringExtra("deal_time");
            if (sendnote != null && sendnote.local_create_time == work_creattime) {
                onSendSuccess(sendnote, dealTime);
            }
        }
    }

    /**
     * Stores the server id and, when this save was started by a share and the broadcast's
     * deal_time equals share_time recorded at save time, continues the share; shareType "dingding"
     * shares to the chosen chat target, anything else passes null for a third-party share.
     */
    private void onSendSuccess(NoteInfo info, String dealTime) {
        noteID = String.valueOf(info.getId());
        if (isShareNote && share_time.equals(dealTime)) {
            if (shareType.equals("dingding"))
                shareDingding(shareObject);
            else
                shareDingding(null);
        }
    }

    /**
     * For new text and camera modes the keyboard is shown 200 ms after resume, unless a recording
     * is in progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((audioRecordUtil == null || !audioRecordUtil.isRecording()) && (startType.equals(PHOTOSTART) || startType.equalsIgnoreCase(NORMALSTART))) {// 拍照和创建文字输入
            tempEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showSoftInput();
                }
            }, 200);
        }
    }

    private boolean needdelete;

    /**
     * Autosaves on pause unless a picker was opened from this screen (isInserImgClick) or a shared
     * note is being viewed; it runs only once audioRecordUtil exists and is not recording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isInserImgClick && !startType.equals(LOOKSHARESTART)) {
            if (audioRecordUtil != null && !audioRecordUtil.isRecording()) {
                doPushOrSaveNote();
            }
        }
    }

    /**
     * Cancels any pending brightness change and restores the previous brightness whenever the
     * screen leaves the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }

    /**
     * Order matters: listeners and the receiver are removed and the recorder and player released
     * before the base class tears down; a failed unregister is ignored.
     */
    @Override
    protected void onDestroy() {
        if (cb != null)
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        mClipChangedListener = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        if (audioRecordUtil != null) {
            audioRecordUtil.release();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Back closes the topmost popup first. Otherwise the first press sets needFinish: outside
     * detail mode an unchanged note closes at once, while a changed one is saved and closed after
     * 500 ms. In detail mode false is returned so the base class handles back.
     */
    @Override
    protected boolean onKeyBack() {

        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
        } else if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
        } else if (sharepopmenmnu != null && sharepopmenmnu.isShowing() && !isShareDissmissing) {
            popmenuAnimationDissmiss();
        } else if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
        } else {
            if (!needFinish) {
                needFinish = true;
                if (!startType.equals(DETAILSTART)) {
                    // isTitleChange is true when the title is unchanged, so this condition means
                    // neither body nor title changed.
                    if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                        finish();
                    } else {
                        doWhenBackClick();
                        delayedToFinish();
                    }
                    return true;
                }
            }
            if (startType.equals(DETAILSTART)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits 500 ms before finishing so the save animation can complete.
     */
    private void delayedToFinish() {
        tempEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void finish() {
        checkfinish();
        super.finish();
    }

    /**
     * When opened from the widget with no home screen in the stack, finishing opens the home
     * screen and passes whether the note should be deleted and its id.
     */
    private void checkfinish() {
        // 从桌面小部件进入且首页不在栈中时，打开首页
        if (from_widget && ActivityStack.findActivity(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            intent.putExtra("needdelete", needdelete);
            intent.putExtra("noteid", noteID);
            startActivity(intent);
        }
    }

    private void regClipboardListener() {
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    /**
     * Removes note tags from copied text so copying from the editor yields only the words, e.g.
     * "hi<img src='a.png'/>" becomes "hi". The clip is replaced only when stripping changed it;
     * the replacement triggers this listener again, finds nothing to strip, and stops.
     */
    protected void doWhenClipboardChanged() {
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cb.hasPrimaryClip()) {
            ClipData.Item x = cb.getPrimaryClip().getItemAt(0);
            String url = String.valueOf(x.getText());
            url = removeContentUrl(false, url);
            if (!url.equals(String.valueOf(x.getText()))) {
                ClipData data = ClipData.newPlainText(null, url);
                cb.setPrimaryClip(data);
            }

        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Copies launch extras into fields; missing string extras leave the defaults in place, and
     * work_creattime stays 0 unless supplied.
     */
    @Override
    protected void getExras() {
        if (mIntent.getStringExtra("nId") != null) {
            noteID = mIntent.getStringExtra("nId");
        }
        if (mIntent.getStringExtra("entry") != null) {
            entry = mIntent.getStringExtra("entry");
        }
        if (mIntent.getStringExtra("type") != null) {
            startType = mIntent.getStringExtra("type");
        }
        fromgroupchat = mIntent.getBooleanExtra("fromgroupchat", false);
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
        from_widget = mIntent.getBooleanExtra("from_widget", false);
    }

    /**
     * Binds views; share, to-task and done start disabled and are enabled by selectChangeModel
     * once body or title has text.
     */
    @Override
    protected void findView() {
        messageLayout = (LinearLayout) findViewById(R.id.recordContent);
        leftFinishBtn = (ImageButton) findViewById(R.id.button_title_left);
        leftFinishBtn.setOnClickListener(this);
        findViewById(R.id.donebtn).setOnClickListener(this);

        findViewById(R.id.share_third).setEnabled(false);
        findViewById(R.id.to_task_btn).setEnabled(false);
        findViewById(R.id.donebtn).setEnabled(false);
        topView = findViewById(R.id.topview);
        recode_ani = (ImageView) findViewById(R.id.record_voice);
        ImageButton keybord = (ImageButton) findViewById(R.id.change_to_softinput);
        ImageButton done = (ImageButton) findViewById(R.id.hide_voice_record);

        recode_ani.setOnClickListener(this);
        keybord.setOnClickListener(this);
        done.setOnClickListener(this);

        noteDateTx = (TextView) findViewById(R.id.note_update_time);
        timedurationTx = (TextView) findViewById(R.id.time_duration);
        recordLayout = (AudioRecorderView) findViewById(R.id.record_layout);
        actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
        recordTx = (TextView) findViewById(R.id.record_tips);
        recordTx.setText("点击开始录音");
        sendVoiceBtn = (Button) findViewById(R.id.record_ok);
        sendVoiceBtn.setOnClickListener(this);
        deleteVoiceBtn = (ImageButton) findViewById(R.id.del_vocie_btn);
        deleteVoiceBtn.setOnClickListener(this);

        meetingmode = (TextView) findViewById(R.id.meetingmode);
        meetingmode.setOnClickListener(this);
        meetingmode.setVisibility(View.VISIBLE);
        tempText = (SpannableTextView) findViewById(R.id.textView1);

        tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
        tempEdit.addTextChangedListener(editTextChangeWatcher);
        ClickableMovementMethod mMethod = ClickableMovementMethod.getInstance();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width available to image spans, given to the movement method so it can map touches to
        // spans; the second argument is 20dp narrower.
        int drawableWidth = dm.widthPixels - (int) (getResources().getDimension(R.dimen.margin_30) + 0.5f) * 2;
        mMethod.setMax_x(drawableWidth, drawableWidth - (int) (20 * dm.density));
        tempEdit.setMovementMethod(mMethod);
        tempText.setTextIsSelectable(true);
        tempText.setMovementMethod(mMethod);
        tempText.sethas_setMovementMethod(true);
        setEditHint("记录这一刻的想法");

        allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
        // Treats a touch as a tap only if it moved no more than 10 px on both axes, and then opens
        // the editor at the end of the text; returning false lets the ScrollView still scroll.
        allLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX();
                        scrollStartTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int curx = (int) event.getRawX();
                        int cury = (int) event.getRawY();
                        if (Math.abs(curx - scrollStartTouchX) > 10 || Math.abs(cury - scrollStartTouchY) > 10) {
                            isEventMove = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (!isEventMove)
                            doWithScrollViewClick();
                        break;
                }
                return false;
            }

        });
        final LinearLayout root = (LinearLayout) findViewById(R.id.write_lay);
        // Keyboard detection on every layout pass: if the root is shorter than the whole window by
        // more than a quarter, the keyboard is up. Example: window 2000 px, root 1200 px gives a
        // difference of 800 > 500, so onKeyboardUp runs.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // 判断窗口可见区域大小
                int mScreenHeight = root.getRootView().getHeight();
                int mHeight = root.getHeight();
                // 如果屏幕高度和可见区域高度差值大于整个屏幕高度的1/4，则表示软键盘显示中，否则软键盘为隐藏状态。
                int dff = (int) (mScreenHeight * 0.25f);

                int heightDiff = mScreenHeight - mHeight;
                iskeyboardUp = heightDiff > dff;
                if (heightDiff > dff) { // 键盘弹起了
                    onKeyboardUp();

                } else { // 隐藏键盘
                    onKeyboardDown();
                }
            }
        });
        helpRedLayout = findViewById(R.id.tips_note_layout);
        helpBtnImg = findViewById(R.id.note_help_btn);
        helpRedPointImg = findViewById(R.id.note_help_red_point);
        redMeetingMode = findViewById(R.id.meetingmodered);
        titleEdit = (EditText) findViewById(R.id.titleedit);
        titleEditLayout = findViewById(R.id.title_layout);
        audioplayerview = (AudioPlayerView) findViewById(R.id.play_layout);
    }

    private void setEditHint(String str) {
        tempEdit.setHint(str);
    }

    /**
     * Both the read-only view and the editor send span taps to handlerSpanable; the editor variant
     * first disables itself briefly so the tap does not open the keyboard.
     */
    @Override
    protected void setListener() {
        findViewById(R.id.work_voice).setOnClickListener(this);
        findViewById(R.id.work_pic).setOnClickListener(this);
        tempText.setmSpannableListener(new SpannableTextView.MySpannableListener() {

            @Override
            public void onSpannableClick(CharSequence spannableText) {
                String haoma = spannableText.toString();
                handlerSpanable(haoma);
            }

        });
        tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {

            @Override
            public void onSpannableClick(CharSequence spannableText) {
                disableTempEditSoftInput();
                String haoma = spannableText.toString();
                handlerSpanable(haoma);
            }

        });

        // Records the touch position and caret before the EditText handles the event; returning
        // false keeps normal editing.
        tempEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectionX = event.getY();
                selectionY = event.getRawY();
                selectionStart = tempEdit.getSelectionStart();
                return false;
            }
        });

        helpRedLayout.setOnClickListener(this);

        // Title watcher: toggles the header buttons and recomputes needdelete, but does not
        // re-parse the body.
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectChangeModel();
                needdelete = TextUtils.isEmpty(s.toString()) && tempEdit.getText().toString().isEmpty();
            }
        });
    }

    private void handlerSpanable(String haoma) {
        if (haoma.matches("[1-9][0-9]{4,}")) {
            showSpanPopupMenu(haoma, 1);
        } else if (haoma.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
            showSpanPopupMenu(haoma, 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (haoma.startsWith("http:") || haoma.startsWith("https:")) {
                intent.setData(Uri.parse(haoma));
            } else {
                intent.setData(Uri.parse("http://" + haoma));
            }
            startActivity(intent);
        }

    }

    private NoteInfo tempInfo;

    /**
     * Shows a progress dialog for every request except 247, and none at all while the screen is
     * closing.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 247:
                break;
            default:
                if (!needFinish) {
                    showProgressDialog("");
                }
                break;
        }
    }

    /**
     * Runs after every response, success or failure; isFinish closes the screen if needFinish was
     * set meanwhile.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {

        cancelProgressDialog();
        isFinish();
        switch (request.getId()) {
            case 9:
                Log.d("upload", "上传图片成功" + request.getParams().toString());
                cancelProgressDialog();
                break;
            case 96:
                cancelProgressDialog();
                break;
            case 247:
                cancelProgressDialog();
                isShareNote = false;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches server results by request id. For 9 the keytype parameter selects voice insertion
     * ("4") or replacing a local image with its uploaded version ("9"). 238 shows one-time success
     * dialogs or the share progress and switches to detail mode. 239 and 248 render a fetched note
     * and show the save button when another user posted it. 247 carries the share info that is
     * then sent.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

        switch (request.getId()) {
            case 9: {
                // 上传图片结果
                String entryval = request.getParams().get("keytype");
                UpImages info = (UpImages) ((MResult) result).getObjects().get(0);
                if (entryval.equals("4")) {
                    inSertVoiceLayout();
                    initVoiceLayout();
                } else if (entryval.equals("9")) {
                    String stringFile = request.getFiles().get("temp_file");
                    freshLayoutImage(stringFile, info);
                }

                break;
            }
            case 238:

                if (!isShareNote) {
                    // Each success dialog is shown once per install, guarded by its own preference
                    // flag.
                    if (needDialog && !Prefs.getBoolean(this, "action.crate_new_note")) {
                        showTextDialog("恭喜您！“记事”添加成功啦可以在【工作】页中查看哦！！！", "action.crate_new_note");
                    }
                    if (saveneedDialog && !Prefs.getBoolean(this, "action.save_note")) {
                        showTextDialog("恭喜您！“记事”保存成功啦可以在【工作】页中查看哦！！！", "action.save_note");
                    }
                } else {
                    showProgressDialog("正在生成链接");
                }
                startType = DETAILSTART;
                leftBackBtn();
                break;

            case 239: {
                // 获取记事详情
                NoteInfo info1 = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(info1);
                if (!info1.getPostUID().equals(getLoginUser().getId())) {
                    showSaveButton();
                }
                break;
            }
            case 246:
                if (isShareNote)
                    showProgressDialog("正在生成链接");
                break;
            case 247:
                sentTextShare(tempShareInfo = (ShareInfo) ((MResult) result).getObjects().get(0));
                break;
            case 248: {
                // 获取分享记事详情
                NoteInfo info = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(info);
                if (!info.getPostUID().equals(getLoginUser().getId())) {
                    showSaveButton();
                }
                break;
            }
            default:
                break;
        }
        isFinish();
    }

    /**
     * Shows the server message and closes the screen if needFinish is set; for 238 it also shows a
     * failure dialog.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        ToastUtils.showLongToast(getApplication(), result.getMsg());
        isFinish();
        switch (request.getId()) {
            case 238:
                success_dialog("发送失败");
                break;

            default:
                break;
        }
    }

    /**
     * Prepares the screen for the start type. Camera mode opens the camera; recording mode checks
     * permission and starts the recorder. Detail mode loads by numeric id from the local database
     * and falls back to the server, or by work_creattime when there is no id. Shared view builds a
     * ShareInfo and fetches the shared note. Editor and views stay hidden in the view modes until
     * content is loaded.
     */
    private void refreshDate() {
        if (startType.equals(PHOTOSTART)) {
            leftBackBtn();
            initVoiceLayout();
            gotocamera_M();

            showSoftInput();

        } else if (startType.equals(NORMALSTART)) {
            leftBackBtn();
        } else if (startType.equals(AUDIOSTART)) {
            leftBackBtn();
            int selfPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,}, 101);
            } else {
                if (!isRecordEnable)
                    isRecordEnable = BaseUtil.isHasRecordPermission(this);
                if (isRecordEnable) {
                    needAudio = true;
                    showRecordVoicePopwindow();
                } else {
                    ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的录音权限，请在安全设置中开启!");
                }
            }
        } else if (startType.equals(DETAILSTART)) {
            leftBackBtn();
            isDetialStart = true;
            tempEdit.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // noteID must be numeric here; "-1" and empty mean no server id, so the note is looked
            // up by its local creation time instead.
            if (!isNull(noteID) && !"-1".equals(noteID)) {
                int id = Integer.parseInt(noteID);
                String uid = getLoginUser().getId();
                NoteInfo info = NoteDBClient.get(mappContext, uid).selectone(id, uid);
                if (info == null) {
                    GetNoteDetail(noteID);
                } else {
                    viewParseDate(info);
                    work_creattime = info.local_create_time;
                }
            } else {
                if (work_creattime > 0) {
                    String uid = getLoginUser().getId();
                    NoteInfo info = NoteDBClient.get(mappContext, uid).select_bytime(uid, work_creattime);
                    viewParseDate(info);
                }
            }
        } else if (startType.equals(LOOKSHARESTART)) {
            leftBackBtn();
            isDetialStart = true;
            tempEdit.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);
            if (!isNull(noteID)) {
                String shareNoteContent = mIntent.getStringExtra("share_content");
                tempShareInfo = new ShareInfo(noteID, shareNoteContent);
                GetShareNoteDetail(noteID);
            }
        }
        // Done and help are shown only in the three creation modes.
        findViewById(R.id.donebtn).setVisibility((startType.equals(PHOTOSTART) || startType.equals(NORMALSTART) || startType.equals(AUDIOSTART)) ? View.VISIBLE : View.GONE);
        helpRedLayout.setVisibility(startType.equals(PHOTOSTART) || startType.equals(NORMALSTART) || startType.equals(AUDIOSTART) ? View.VISIBLE : View.GONE);
        freshtipsredpoint();
    }

    private void leftCloseBtn() {
        leftFinishBtn.setImageResource(R.drawable.close_window);
    }

    private void leftBackBtn() {
        leftFinishBtn.setImageResource(R.drawable.bg_button_arrow);
    }

    /**
     * Switches between editing and reading: the cursor and done/help buttons follow open, the
     * action bar is always hidden, and the editor re-enables its clickable spans.
     */
    private void freshContentEdit(boolean open) {
        findViewById(R.id.donebtn).setVisibility(open ? View.VISIBLE : View.GONE);
        helpRedLayout.setVisibility(open ? View.VISIBLE : View.GONE);
        freshtipsredpoint();
        tempEdit.setCursorVisible(open);
        titleEdit.setCursorVisible(open);
        actionLayout.setVisibility(View.GONE);
        tempEdit.setallMyClcikSpan();
    }

    /**
     * Loads a note into the UI: stores it as tempInfo, copies duration, audio path and attachment
     * info, strips every backslash from the content, parses the uploaded-image list, and fills the
     * views. Editing is allowed only when the poster is the logged-in user.
     */
    private void viewParseDate(NoteInfo info) {
        freshTopButton();
        tempInfo = info;
        noteID = String.valueOf(info.getId());
        voiceLength = info.getDuration();
        voiceFilePath = info.getAudioPath();
        attachFileName = info.getFile_name();
        attachFileSize = info.getFile_size();
        noteContent = info.getContent().replace("\\", "");

        freshImageList(info.getImageList());
        fillContentView(noteContent);
        isEditEnable = String.valueOf(info.getPostUID()).equals(getLoginUser().getId());

        showDealTime(info);
        if (startType.equals(DETAILSTART) || startType.equals(LOOKSHARESTART)) {
            findViewById(R.id.donebtn).requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }
    }

    /**
     * "4" is LOOKSHARESTART; a shared note shows neither to-task nor share.
     */
    private void freshTopButton() {
        if (startType.equals("4")) {
            findViewById(R.id.to_task_btn).setVisibility(View.GONE);
            findViewById(R.id.share_third).setVisibility(View.GONE);
        } else {
            findViewById(R.id.to_task_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.share_third).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the raw text into the editor, then starts one asynchronous load per tag; each load
     * raises fileCount and later replaces the tag text with a span and lowers it. Images go
     * through addImageView, audio picks among recode_down, recode_mulit or a local file, and
     * attachments are inserted after 200 ms. With no content only the title is shown.
     */
    private void fillContentView(String content) {
        if (content != null && !content.isEmpty()) {// 显示记录内容
            oldContent = content;

            log_d("oldContent==>" + oldContent);
            tempEdit.setText(content);
            titleEdit.setText(tempInfo.getTitle());
            titleEdit.setEnabled(startType.equals(LOOKSHARESTART) ? false : true);
            findViewById(R.id.title_line).setVisibility(View.VISIBLE);
            titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);
            if (startType.equals(LOOKSHARESTART)) {
                tempText.setText(content);
            }
            // Non-greedy so that two tags on one line are matched separately.
            Pattern p = Pattern.compile("<img src.*?/>");// 图片被<img>包裹
            Matcher m = p.matcher(content);
            // 显示图片
            while (m.find()) {
                fileCount++;
                String img = m.group();
                img.replace("'", "");
                String imgUrl = NoteAttachmentUtils.getImagePath(img);
                log_d("imgUrl==>" + imgUrl);
                addImageView(imgUrl, img);
            }

            // 显示语音内容被<audio>
            p = Pattern.compile("<audio src.*?</audio>");
            m = p.matcher(content);
            audioFiles.clear();
            while (m.find()) {
                fileCount++;
                String audio = m.group();
                log_d("audioPath==>" + audio);
                final AudioInfo info = new AudioInfo(audio);
                // Offsets in the raw content, recorded before any span insertion shifts the text.
                info.setStartPosition(m.start());
                info.setEndPosition(m.end());
                audioFiles.add(info);
                final String path = audio;
                // Audio keys containing "note/" are storage keys: a tag with no duration is the
                // single-voice form handled by recode_down after stripping the tag in either quote
                // style, e.g. "<audio src='note/x.amr'></audio>" gives "note/x.amr"; tags with a
                // duration go to recode_mulit.
                if (audio.indexOf("note/") >= 0) {
                    if (isNull(info.getDuration())) {
                        voiceFileWebPath = audio.replace("<audio src='", "").replace("'></audio>", "");
                        voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "").replace("\"></audio>", "");
                        recode_down(voiceFileWebPath);
                    } else {
                        recode_mulit(info);
                    }
                } else if (audio.indexOf("http:") >= 0) {
                    // For http audio the full tag is kept as the replacement key and the two host
                    // prefixes are removed to obtain the storage key.
                    voiceFileWebPathOrgin = audio;
                    voiceFileWebPath = audio.replace("<audio src='", "").replace("'></audio>", "");
                    voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "").replace("\"></audio>", "");
                    voiceFileWebPathOld = voiceFileWebPath.replace("http://203.0.113.68/", "")
                            .replace("http://203.0.113.66/", "");
                    recode_down(voiceFileWebPathOld);
                } else if (isNull(info.getPath())) {
                    recode_mulit(info);
                } else {
                    // A local file is inserted after 200 ms; a missing one is downloaded through
                    // recode_mulit.
                    File file = new File(info.getPath());
                    if (file.exists())
                        mhandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                fileCount--;
                                if (isNull(info.getDuration()))
                                    inSertVoiceLayout(path);
                                else {
                                    info.setDuration(GetAudioDuration(info.getPath(), info));
                                    inSertVoiceLayout(info, info.getFullPath());
                                }
                            }
                        }, 200);
                    else {
                        recode_mulit(info);
                    }
                }
            }

            // 显示附件内容被<attach>
            p = Pattern.compile("<attach src.*?</attach>");
            m = p.matcher(content);
            while (m.find()) {
                fileCount++;
                attachmentFileWebPath = m.group();
                attachmentFilePath = NoteAttachmentUtils.getFilePath(attachmentFileWebPath);
                attachmentFileWebPath.indexOf("note/");
                attachmentFileWebPath.indexOf("user_file/");
                mhandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fileCount--;
                        insertAttachmentFlileLayout(attachmentFileWebPath);
                    }
                }, 200);
            }
            // With no tags nothing is pending, so the views are revealed here instead of in
            // freshFileCount.
            if (fileCount == 0) {
                cancelProgressDialog();
                tempEdit.setVisibility(startType.equals(LOOKSHARESTART) ? View.GONE : View.VISIBLE);
                tempText.setVisibility(startType.equals(LOOKSHARESTART) ? View.VISIBLE : View.GONE);
            }
        } else if (tempInfo != null && !tempInfo.getTitle().isEmpty()) {// 只显示标题
            titleEdit.setText(tempInfo.getTitle());
            titleEdit.setEnabled(startType.equals(LOOKSHARESTART) ? false : true);
            titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);
            findViewById(R.id.title_line).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the last path segment ending in jpg, png or mp3, e.g. "note/img/abc.png" gives
     * "abc.png"; with no match the whole input is returned. Used to match image tags to uploaded
     * images.
     */
    private String getFileName(String path) {
        Pattern pf = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
        Matcher m = pf.matcher(path);
        String fileString = path;
        if (m.find()) {
            return fileString = m.group();
        }
        return fileString;
    }

    /**
     * Rebuilds mUpPics from a JSON array of uploaded images; an entry that fails to parse is
     * skipped and malformed JSON leaves the list cleared.
     */
    private void freshImageList(String imgs) {
        if (!isNull(imgs)) {
            try {
                mUpPics.clear();
                JSONArray array = new JSONArray(imgs);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        UpImages info = new UpImages(object);
                        mUpPics.add(info);
                    } catch (RequestException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the images in use as {"image0":..., "image1":...} into imageRecordPaths, keyed by
     * position.
     */
    private void mUpPicsToString() {
        JSONObject object = new JSONObject();
        int index = 0;
        for (UpImages info : mUsePics) {
            try {
                object.put("image" + index, info.getJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            index++;
        }
        imageRecordPaths = object.toString();
    }

    /**
     * Shows the note's time with its last three characters removed when longer than three, so
     * "10:20:30" is shown as "10:20".
     */
    private void showDealTime(NoteInfo info) {
        noteDateTx.setVisibility(View.VISIBLE);// 刷新更新时间

        String time = info.getDealTime();
        noteDateTx.setText(info.getDealTime());
        if (time.length() > 3)
            noteDateTx.setText(time.substring(0, time.length() - 3));
    }

    private void hideSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.VISIBLE);
    }

    /**
     * At most nine images per note: with img_num 7 the picker allows 2 more, and at 9 or more only
     * a toast is shown.
     */
    private void showPopupMenu() {
        int maxselnum = 9 - img_num;
        if (maxselnum <= 0) {
            ToastUtils.showLongToast(mContext, "最多只能添加9张图片");
        } else {
            Intent intent = new Intent(mappContext, PictureSelActivity.class);
            intent.putExtra("maxselnum", maxselnum);
            startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
            overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
    }

    /**
     * 100 is the camera permission (reusing the picker code) and 101 the record-audio permission,
     * which on grant starts recording at the editor; other codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PIC_SEL_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera();
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的拍照权限，请在安全设置中开启!");
            }

        } else if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                insertVoice(tempEdit);
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的录音权限，请在安全设置中开启!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    /**
     * The album picker allows up to four images.
     */
    private void gotoalbum() {
        Intent intent = new Intent(mappContext, ImageSelActivity.class);
        intent.putExtra("maxnum", 4);
        startActivityForResult(intent, albumRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * Creates a unique file in the image directory and asks the camera to write there. The path is
     * also stored in preferences because camera() falls back to it when imagePathByCamera is empty
     * on return.
     */
    private void gotocamera() {

        String fileName = AppInfoUtil.createFileName() + IMAGE_TYPE;
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        String dest = FileUtil.getImageDir(this);
        imagePathByCamera = dest + fileName;
        File destFile = new File(dest);
        if (!destFile.exists()) {
            destFile.mkdir();
        }
        File takeFile = new File(destFile, fileName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takeFile));
        Prefs.putString(mappContext, "approve_camear_path", imagePathByCamera);
        startActivityForResult(intent, cameraRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        log_w("gotocamera  imagePathByCamera = " + imagePathByCamera);
    }

    final int FILE_ADD_RESULT = 4;

    /**
     * Routes results: album and camera insert images and reopen the keyboard, 3 is the chosen
     * share target, FILE_ADD_RESULT the attachment, the picker result the chosen images, and the
     * settings result may start the brightness change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case albumRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    doWhenPicDataback();
                    album(data);
                }
                break;
            case cameraRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    doWhenPicDataback();
                    camera();
                } else {
                    mInputMethodManager.showSoftInput(tempEdit, 0);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Group group = data.getParcelableExtra("selgroup");
                    SimpleUser user = data.getParcelableExtra("seluser");
                    if (group != null) {
                        share_mingpian(group);
                    } else if (user != null) {
                        share_mingpian(user);
                    }
                }
                break;
            case FILE_ADD_RESULT:
                // Only the first selected file is attached, replacing any previous entry in
                // attachmentFils.
                if (data != null) {
                    ArrayList<DdFileInfo> sendSelectedFiles = data.getParcelableArrayListExtra("sendSelectedFiles");
                    FileIndexer indexer = FileIndexer.getInstance(mappContext);
                    ArrayList<String> imgIds = new ArrayList<String>();
                    if (sendSelectedFiles != null && sendSelectedFiles.size() > 0) {
                        attachmentFils.clear();
                        Iterator<DdFileInfo> iterator = sendSelectedFiles.iterator();
                        if (iterator.hasNext()) {
                            DdFileInfo info = iterator.next();
                            attachmentFils.add(info);
                            setFileInfo(info);
                        }
                        indexer.addFiles(imgIds, getLoginUser().getId());
                    }
                }
                break;
            case PIC_SEL_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) { // 选择相片的返回
                    doWhenPicDataback();
                    boolean isOrigin = data.getBooleanExtra("sendOrigin", false);
                    // The picker returns content or file Uris under this key plus whether
                    // originals were requested.
                    dealImages(data.<Uri>getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT"), isOrigin);
                }
                break;
            case SYS_SETTING_REQUEST_CODE:
                // On Android 6.0 and later system brightness may be written only after the user
                // grants write-settings; the change starts 1200 ms later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(mContext)) {
                        handler.postDelayed(runnable_bright, 1200);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Focuses the editor and shows the keyboard 500 ms later so it opens after the returning
     * activity has settled.
     */
    private void doWhenPicDataback() {
        tempEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                tempEdit.requestFocus();
                mInputMethodManager.showSoftInput(tempEdit, 0);
            }
        }, 500);
    }

    private void camera() {
        if (!isNull(imagePathByCamera)) {
            editImage(imagePathByCamera, 3);
        } else {
            String image = Prefs.getString(mappContext, "approve_camear_path");
            if (!isNull(image))
                editImage(image, 3);
        }
    }

    private void album(Intent data) {
        if (data != null) {
            ArrayList<String> imgIds = data.getStringArrayListExtra("selimgs");
            if (imgIds != null && imgIds.size() > 0) {
                for (String path : imgIds) {
                    String dealImagePath = path;
                    editImage(dealImagePath, 3);

                }
            }
        }
    }

    private void dealImages(List<Uri> paths, boolean sendOriginalImage) {
        if (paths != null && paths.size() != 0) {
            for (Uri uri : paths) {
                if (uri.getScheme().startsWith("file")) { // 来自file://
                    editImage(uri.getPath(), sendOriginalImage);
                } else { // 来自content://
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(uri,
                            filePathColumns, null, null, null);
                    int columnIndex = c.getColumnIndexOrThrow(filePathColumns[0]);
                    c.moveToFirst();
                    String imagePath = c.getString(columnIndex);
                    editImage(imagePath, sendOriginalImage);
                }
            }
        }
    }

    /**
     * The int argument is ignored; this overload passes false, so the image is always scaled down.
     */
    private void editImage(String path, int sendOriginalImage) {
        editImage(path, false);
    }

    private String tempPath;

    /**
     * Originals are inserted as-is; otherwise ImageUtils.getScaledImage returns a scaled copy's
     * path, which is what gets inserted.
     */
    private void editImage(String path, boolean original) {
        if (original) { // 原图
            tempPath = path;
        } else { // 压缩
            tempPath = ImageUtils.getScaledImage(mappContext, path);
        }
        addPic(tempPath);
    }

    private ArrayList<String> mPics;
    private ArrayList<UpImages> mUpPics;
    private ArrayList<UpImages> mUsePics;

    /**
     * 加入新的图片至编辑框
     *
     * @param imagePath
     */
    private void addPic(String imagePath) {
        // Passes an empty tag key, so the new image span is inserted at the caret rather than
        // replacing text.
        log_w("addPic  imagePath=" + imagePath);
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }
        mPics.add(imagePath);
        addImageView(imagePath, "");
    }

    /**
     * Records an uploaded image and shows it, keying the span by its server url so the tag refers
     * to the uploaded copy.
     */
    private void freshLayoutImage(String localuri, UpImages upimages) {
        mUpPics.add(upimages);
        log_d("添加新突破");

        addImageView(localuri, upimages.getimgurl(), "");
    }

    private void addImageView(String imgurl, final String imagePath) {
        if (!imgurl.contains("note/")) {
            if (imgurl.contains("http:")) {
                imgurl = imgurl.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
            } else {
                if (!imgurl.contains("file:") && imgurl.startsWith("/")) {
                    imgurl = "file://" + imgurl;
                }
            }
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imgurl, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                fileCount--;
                insertIntoEditText(getBitmapImageMime(loadedImage, imageUri), imagePath);
                if (startType.equals(LOOKSHARESTART)) {
                    insertIntoTextView(getBitmapImageMime(loadedImage, imageUri), imagePath);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Like the two-argument form, but the span's tag is built from imgurl2 while the bitmap is
     * loaded from imgurl.
     */
    public void addImageView(String imgurl, final String imgurl2, final String imagePath) {
        if (!imgurl.contains("note/")) {
            if (imgurl.contains("http:")) {
                imgurl = imgurl.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
            } else {
                if (imgurl.startsWith("/")) {
                    imgurl = "file://" + imgurl;
                }
            }
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imgurl, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                fileCount--;
                insertIntoEditText(getBitmapImageMime(loadedImage, imgurl2), imagePath);
                if (startType.equals(LOOKSHARESTART)) {
                    insertIntoTextView(getBitmapImageMime(loadedImage, imgurl2), imagePath);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private boolean isDetialStart;
    private int fileCount = 0;

    /**
     * Reveals the content once every pending load of a detail or shared view has finished, then
     * scrolls to the top after layout; isDetialStart is cleared so this runs once.
     */
    protected void freshFileCount() {
        if (isDetialStart && fileCount == 0) {
            cancelProgressDialog();
            isDetialStart = false;
            tempEdit.setVisibility(startType.equals(LOOKSHARESTART) ? View.GONE : View.VISIBLE);
            tempText.setVisibility(startType.equals(LOOKSHARESTART) ? View.VISIBLE : View.GONE);
            allLayout.post(new Runnable() {

                @Override
                public void run() {
                    allLayout.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    /**
     * Builds the span text for an image tag, or for the audio tag when imagePath is empty. If the
     * tag is at the start or after a space, the text is the tag alone; otherwise a space is
     * prepended and the span starts at index 1. Example: in "ab<img src='x'/>" the tag is at 2
     * after 'b', giving " <img src='x'/>" with the span on 1..16.
     */
    private SpannableString getBitmapImageMime(Bitmap loadedImage, String imagePath) {
        String keytitle = "";
        if (isNull(imagePath)) {
            if (!isNull(voiceFileWebPathOrgin)) {
                keytitle = voiceFileWebPathOrgin;
            } else
                keytitle = "<audio src='" + voiceFilePath + "'></audio>";
        } else {
            keytitle = "<img src='" + imagePath + "'/>";
        }
        String context = "";
        if (startType.equals(LOOKSHARESTART)) {
            context = tempText.getText().toString();
        } else {
            context = tempEdit.getText().toString();
        }
        SpannableString ss = null;
        int tag = 0;
        if (!isNull(context)) {
            int index = context.indexOf(keytitle);
            if (index == 0) {
                ss = new SpannableString(keytitle);
            } else if (index > 0 && " ".equals(context.substring(index - 1, index))) {
                ss = new SpannableString(keytitle);
            } else {
                ss = new SpannableString(" " + keytitle);
                tag = 1;
            }
        } else {
            ss = new SpannableString(keytitle);
        }
        // Image spans get 10 px corners and imgmargin above.
        RoundedDrawable3 rd = new RoundedDrawable3(loadedImage, 10, imgmargin, imgwidth);
        ImageClickableSpan span = new ImageClickableSpan(this, rd, imagePath);
        ss.setSpan(span, tag, keytitle.length() + tag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * "file" is a marker for the attachment span, whose tag is built from attachmentFilePath; an
     * empty path means the single-voice tag.
     */
    private SpannableString getBitmapMime(Bitmap loadedImage, String imagePath) {
        String keytitle = "";
        if (isNull(imagePath)) {
            if (!isNull(voiceFileWebPathOrgin)) {
                keytitle = voiceFileWebPathOrgin;
            } else
                keytitle = "<audio src='" + voiceFilePath + "'></audio>";

        } else {
            if (imagePath.equals("file")) {
                keytitle = "<attach src='" + attachmentFilePath + "'></attach>";
            } else {
                keytitle = "<img src='" + imagePath + "'/>";
            }
        }
        return getAudioSpannableString(loadedImage, imagePath, keytitle, null);
    }

    /**
     * Multi-voice spans use the entry's full tag text as key.
     */
    private SpannableString getAudioBitmapMutil(Bitmap loadedImage, String imagePath, AudioInfo info) {
        String keytitle = info.getFullPath();
        return getAudioSpannableString(loadedImage, imagePath, keytitle, info);
    }

    /**
     * Shared span builder for voice and attachment bitmaps. It applies the same leading-space rule
     * as getBitmapImageMime and records the tag's current offsets into info (start -1 when the tag
     * is not yet in the text).
     */
    @NonNull
    private SpannableString getAudioSpannableString(Bitmap loadedImage, String imagePath, String keytitle, AudioInfo info) {
        String context;
        if (startType.equals(LOOKSHARESTART)) {
            context = tempText.getText().toString();
        } else {
            context = tempEdit.getText().toString();
        }
        SpannableString ss = null;
        int tag = 0;
        if (!isNull(context)) {
            int index = context.indexOf(keytitle);
            if (index == 0) {
                ss = new SpannableString(keytitle);
            } else if (index > 0 && " ".equals(context.substring(index - 1, index))) {
                ss = new SpannableString(keytitle);
            } else {
                ss = new SpannableString(" " + keytitle);
                tag = 1;
            }
            if (info != null) {
                info.setStartPosition(index);
                info.setEndPosition(index + keytitle.length());
            }
        } else {
            ss = new SpannableString(keytitle);
        }
        RoundedDrawable3 rd = new RoundedDrawable3(loadedImage, 0, 0, imgwidth);
        ImageClickableSpan span = new ImageClickableSpan(this, rd, imagePath, info, ss);
        ss.setSpan(span, tag, keytitle.length() + tag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Moves the caret just past a voice tag and ensures a newline follows it. Example: tag at 4 of
     * length 30 gives position 35; beyond the text end a newline is appended, otherwise one is
     * inserted at 34 unless already there. Without info it uses voiceFileWebPathOrgin, which must
     * then be set.
     */
    private void freshSelection(AudioInfo info) {
        if (info != null && !isNull(info.getFullPath())) {
            tempCusorPosition = tempEdit.getText().toString().indexOf(info.getFullPath());
            tempCusorPosition = tempCusorPosition + info.getFullPath().length() + 1;
        } else {
            tempCusorPosition = tempEdit.getText().toString().indexOf(voiceFileWebPathOrgin);
            tempCusorPosition = tempCusorPosition + voiceFileWebPathOrgin.length() + 1;
        }
        if (tempCusorPosition > tempEdit.length())
            tempEdit.append(ENTERCHAR);
        else if (tempEdit.getText().charAt(tempCusorPosition - 1) != '\n') {
            tempEdit.getText().insert(tempCusorPosition - 1, ENTERCHAR);
        }
        tempEdit.setSelection(tempCusorPosition);
    }

    private AudioInfo tempPlayerInfo;
    private boolean isPause;
    private boolean isPlayerStart;

    private int playertime;
    private int playerImageTime = 0;

    /**
     * Plays one voice entry. The previous span is first redrawn as idle; the playback callback
     * updates the pause/start flags and, 100 ms later on the UI thread, redraws the span. Path and
     * duration come from info, or from voiceFilePath and voiceLength when info is null; parse
     * errors are caught and logged.
     */
    private void startPlayAudio(final AudioInfo info, final ImageClickableSpan imageClickableSpan) {
        if (tempPlayerInfo != null) {
            isPause = false;
            isPlayerStart = false;
            freshAudioStatus(imageClickableSpan, false);
        }
        tempPlayerInfo = info;
        if (audioRecordUtil == null) {
            audioRecordUtil = AudioUtil.getInstance(this);
        }
        audioRecordUtil.setPlayStatusCallback(new AudioUtil.PlayStatusCallback() {
            @Override
            public void updateMediaPlayTime(int time) {
                playertime = time;
            }

            @Override
            public void onPlayComplete() {
                audioplayerview.setVisibility(View.GONE);// 播放完毕隐藏播放器
            }

            @Override
            public void updatePlayStatus(String status) {
                isPause = status.equals("pause");
                isPlayerStart = "start".equals(status);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tempEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                freshAudioStatus(imageClickableSpan, true);
                            }
                        }, 100);
                    }
                });
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioRecordUtil.showPlayer(audioplayerview, info != null && info.getPath() != null ? info.getPath() : voiceFilePath, "", 0, info == null ? Integer.parseInt(voiceLength) : Integer.parseInt(info.getDuration()), "task");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws the voice span of the playing entry with its stored duration.
     */
    private void freshAudioStatus(ImageClickableSpan imageClickableSpan, boolean b) {
        if (tempPlayerInfo != null) {
            freshAudioStatus(imageClickableSpan, b, tempPlayerInfo.getDuration());
        }
    }

    /**
     * Rebuilds the span bitmap for the current play state and swaps it over the tag text in
     * whichever view is showing, then restores the caret, or puts it after the tag when it was at
     * or after the tag start.
     */
    private void freshAudioStatus(ImageClickableSpan imageClickableSpan, boolean b, String str) {
        tempCusorPosition = tempEdit.getSelectionStart();
        Bitmap bitmap = createVoiceDrawble(mContext, str, b);
        SpannableString spannableString = getAudioBitmapMutil(bitmap, "", tempPlayerInfo);
        if (startType.equals(LOOKSHARESTART)) {
            int startIndex = tempText.getText().toString().indexOf(tempPlayerInfo.getFullPath());
            if (startIndex != -1) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(tempText.getText());
                ssb.replace(startIndex, startIndex + tempPlayerInfo.getFullPath().length(), spannableString);
                tempText.setText(ssb);
            }
        } else {
            Editable editable = tempEdit.getText();
            int startIndex = editable.toString().indexOf(tempPlayerInfo.getFullPath());
            if (startIndex != -1) {
                editable.replace(startIndex, startIndex + tempPlayerInfo.getFullPath().length(), spannableString);
                tempEdit.setText(editable);
                if (tempCusorPosition >= startIndex && startIndex <= (startIndex + tempPlayerInfo.getFullPath().length())) {
                    freshSelection(tempPlayerInfo);
                } else
                    tempEdit.setSelection(tempCusorPosition);
            }
        }

    }

    public void onAudioImageSpanClick(AudioInfo imageClickableSpan) {

    }

    /**
     * Inserts a span at the caret saved before a picker opened. Any existing attachment tag is
     * removed first, so a note keeps a single attachment. A newline just before the caret is
     * dropped and one is always added after the span; isInserImgClick is cleared on the next
     * frame.
     */
    private void insertIntoEditText(SpannableString ss) {
        Editable editable = tempEdit.getText();
        Pattern p = Pattern.compile("<attach src.*?</attach>");// 附件被<attach>包裹
        Matcher m = p.matcher(editable);
        while (m.find()) {
            String store = editable.toString().replace(m.group(), "");
            tempEdit.setText(store);
            tempEdit.setSelection(m.start());
        }
        int selection = selectionStart;
        if (selection > 1 && editable.toString().substring(selection - 1, selection).equals("\n")) {
            editable.replace(selection - 1, selection, "");
            selection = selection - 1;
        }
        editable.insert(selection, ss);
        try {
            // The substring only probes whether a character follows; at the end of text it throws
            // and the catch adds the newline instead, so both paths add one.
            String substring = editable.toString().substring(selection + ss.length(), selection + ss.length() + 1);
            editable.insert(selection + ss.length(), ENTERCHAR);
        } catch (IndexOutOfBoundsException f) {
            editable.insert(selection + ss.length(), ENTERCHAR);
        }
        tempEdit.setText(editable);
        tempEdit.setSelection(selection + ss.length() + ENTERCHAR.length());
        tempEdit.post(new Runnable() {

            @Override
            public void run() {
                isInserImgClick = false;
            }
        });
    }

    /**
     * Replaces the tag text in the read-only view with the span; the tag must be present, since
     * indexOf -1 would make the replace fail.
     */
    private void insertIntoTextView(SpannableString ss, String imagePath) {
        String store = tempText.getText().toString();
        int indexOf = store.indexOf(imagePath);

        SpannableStringBuilder ssb = new SpannableStringBuilder(tempText.getText());
        ssb.replace(indexOf, indexOf + imagePath.length(), "");
        ssb.insert(indexOf, ss);
        tempText.setText(ssb);
        freshFileCount();
    }

    /**
     * 当传递imagepath时  用于替代
     *
     * @param ss
     * @param imagePath
     */
    private void insertIntoEditText(SpannableString ss, String imagePath) {
        // Example: with imagePath "<img src='a.png'/>" at offset 10, those characters are removed,
        // a newline at 9 is dropped so the span goes in at 9, and a newline is added after unless
        // one already follows. With an empty imagePath the caret is used, and -1 becomes 0.
        Editable editable = tempEdit.getText();
        int selection = 0;
        if (isNull(imagePath)) {
            selection = tempEdit.getSelectionStart();
        } else {
            String replaceStr = editable.toString();
            int indexOf = replaceStr.indexOf(imagePath);
            editable.replace(indexOf, indexOf + imagePath.length(), "");
            selection = indexOf;
        }
        if (selection != -1) {
            if (selection > 1 && editable.toString().substring(selection - 1, selection).equals("\n")) {
                editable.replace(selection - 1, selection, "");
                selection = selection - 1;
            }
        } else
            selection = 0;
        editable.insert(selection, ss);
        try {
            String substring = editable.toString().substring(selection + ss.length(), selection + ss.length() + 1);
            if (!substring.equals("\n"))
                editable.insert(selection + ss.length(), ENTERCHAR);
        } catch (IndexOutOfBoundsException f) {
            editable.insert(selection + ss.length(), ENTERCHAR);
        }

        tempEdit.setText(editable);
        tempEdit.setSelection(selection + ss.length() + ENTERCHAR.length());
        freshFileCount();

    }

    /**
     * attachmentFils is used as a count: onClick refuses a second attachment when it is not empty,
     * and refreshNoteContent fills it with one empty entry per <attach> tag.
     */
    private List<DdFileInfo> attachmentFils = new ArrayList<DdFileInfo>();
    private List<AudioInfo> audioFiles = new ArrayList<>();
    private AudioInfo tempAudioInfo;

    /**
     * Re-parses the note and asks whether to convert it to a task; the null target in tipsdialog
     * selects task conversion.
     */
    public void noteToTask(View v) {
        refreshNoteContent();
        SpannableString span = new SpannableString("确定将其\n转化为“任务”吗？\nPS:图片和语音暂不支持转化为“任务”");
        tipsdialog(span, null);
        MobclickAgent.onEvent(mappContext, "note_convert_to_task");
    }

    /**
     * With img false, the text is returned with all tags removed.
     */
    private String refreshNoteContent(boolean img) {
        String content = tempEdit.getText().toString();
        String noteContent = removeContentUrl(img, content);
        return noteContent;
    }

    /**
     * Strips each tag kind non-greedily, so "a<img src='x'/>b<audio src='y'></audio>" becomes
     * "ab"; with img true the content is returned unchanged.
     */
    private String removeContentUrl(boolean img, String content) {
        if (!img) {
            content = content.replaceAll("<img src.*?/>", "");
            content = content.replaceAll("<audio src.*?</audio>", "");
            content = content.replaceAll("<attach src.*?</attach>", "");
        }
        return content;
    }

    /**
     * All clicks are ignored while the share menu's closing animation runs, so it cannot be
     * reopened or acted on half-closed.
     */
    @Override
    public void onClick(View v) {
        if (isShareDissmissing) {
            return;
        }
        switch (v.getId()) {
            case R.id.button_title_left:
                needFinish = true;
                boolean isRecording = false;
                if (audioRecordUtil != null && audioRecordUtil.isRecording()) {
                    isRecording = true;
                }
                doWhenBackClick();
                if (!isRecording) {
                    // Closes at once when nothing changed; otherwise waits 500 ms after starting
                    // the save. While recording, the recorder's completion callback finishes
                    // instead.
                    if (!(getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange())) {
                        delayedToFinish();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.temp1:
                if (sharepopmenmnu != null) {
                    popmenuAnimationDissmiss();
                }
                // Third-party share: the note is saved first; the resulting broadcast reaches
                // onSendSuccess, which requests share id 247, and sentTextShare then opens the
                // share sheet for shareType.
                isShareNote = true;
                shareType = WechatMoments.NAME;
                doPushOrSaveNote();
                showProgressDialog("正在生成链接");
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("entry", "wechatcircle");
                MobclickAgent.onEvent(mContext, "share_note", map1);
                break;
            case R.id.temp2:
                if (sharepopmenmnu != null) {
                    popmenuAnimationDissmiss();
                }
                isShareNote = true;
                shareType = Wechat.NAME;
                doPushOrSaveNote();
                showProgressDialog("正在生成链接");

                HashMap<String, String> map2 = new HashMap<String, String>();
                map2.put("entry", "weixin");
                MobclickAgent.onEvent(mContext, "share_note", map2);
                break;
            case R.id.temp3:
                if (sharepopmenmnu != null) {
                    popmenuAnimationDissmiss();
                }
                isShareNote = true;
                shareType = QQ.NAME;
                doPushOrSaveNote();
                showProgressDialog("正在生成链接");

                HashMap<String, String> map3 = new HashMap<String, String>();
                map3.put("entry", "qq");
                MobclickAgent.onEvent(mContext, "share_note", map3);
                break;
            case R.id.temp4:
                if (sharepopmenmnu != null) {
                    popmenuAnimationDissmiss();
                }
                // Chat share: a contact or group is picked (request code 3), share_mingpian
                // confirms, and the same save and 247 flow then sends the note as a chat message.
                shareType = "dingding";
                selonemember();
                HashMap<String, String> map4 = new HashMap<String, String>();
                map4.put("entry", "dfriend");
                MobclickAgent.onEvent(mContext, "share_note", map4);

                break;
            // Saves someone else's note as a new note under entry "4".
            case R.id.save_note:
                saveneedDialog = true;
                entry = "4";
                doWithDoneBtnClick();
                break;
            case R.id.tips_note_layout:
                doWhenTipsHelpBtnClick();
                break;
            // Sharing needs a non-empty body or title; isContentEmpty shows the toast when both
            // are empty.
            case R.id.share_third:
                noteContent = tempEdit.getText().toString();
                // 分享做个判断
                if (isContentEmpty()) {
                    return;
                } else {
                    showshareMenu(v);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("entry", "button");
                    MobclickAgent.onEvent(mContext, "share_note", map);
                }
                break;
            case R.id.donebtn:// 保存笔记
                // needDialog enables the first-save dialog and isdonebtnclick tells onKeyboardDown
                // the keyboard closed because of this button.
                needDialog = true;
                isdonebtnclick = true;
                doPushOrSaveNote();
                break;
            case R.id.helpimg:// 帮助文档
                Intent intent = new Intent(mappContext, ShouceActivity.class);
                intent.putExtra("type", 10);
                startActivity(intent);
                break;
            case R.id.change_to_softinput:
                initVoiceLayout();
                break;
            case R.id.hide_voice_record:
                initVoiceLayout();
                break;
            case R.id.del_vocie_btn:
                deleVoiceView();
                break;
            case R.id.work_pic:
                insertPic(v);
                break;
            case R.id.work_voice:
                // The runtime permission is checked first and then BaseUtil.isHasRecordPermission,
                // which can still report recording as blocked after the grant.
                int result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,}, 101);
                } else {
                    if (!isRecordEnable)
                        isRecordEnable = BaseUtil.isHasRecordPermission(this);
                    if (isRecordEnable) {
                        insertVoice(v);
                    } else {
                        ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的录音权限，请在安全设置中开启!");
                    }
                }

                break;
            case R.id.bx_addFile:
                // Only one attachment is allowed; the caret is saved and the keyboard hidden
                // before the file selector opens.
                if (!attachmentFils.isEmpty()) {
                    ToastUtils.showLongToast(mContext, "只能添加一个文件!");
                } else {
                    dowhenInsertFileclick();
                    FileIndexer.openFileSelector(this, FILE_ADD_RESULT,
                            getLoginUser().getId(), 20971520L, 1);
                }
                break;
        }
    }

    /**
     * Resets the record panel, inserts the new voice span at the caret (empty key), and brings the
     * action bar back.
     */
    private void insertVoiceToContent(AudioInfo info) {
        deleVoiceView();

        inSertVoiceLayout(info, "");

        initVoiceLayout();
    }

    /**
     * Marks that a picker is open, which suppresses the autosave in onPause and the read-mode
     * switch in onKeyboardDown, and saves the caret because the editor loses focus.
     */
    private void dowhenInsertFileclick() {
        isInserImgClick = true;
        selectionStart = tempEdit.getSelectionStart();
        hideSoftInput();
    }

    /**
     * mhandler delays span insertion in fillContentView; tempCusorPosition holds the caret across
     * span rebuilds.
     */
    private Handler mhandler = new Handler();
    private int tempCusorPosition = 0;
    private int oldAudioFileTime = 0;
    private boolean isTextChange;
    /**
     * Posted after write-settings is granted; onStop removes it.
     */
    private Runnable runnable_bright = new Runnable() {
        @Override
        public void run() {
            set_brightness();
        }
    };

    /**
     * Dims the screen while recording in meeting mode. In automatic mode (1) the previous
     * adjustment is stored and only this window is dimmed; in manual mode the current system
     * brightness (default 125) is stored and animated to 0.
     */
    private void set_brightness() {
        ContentResolver cr = getContentResolver();

        try {
            String len = String.valueOf(old_brightness_value);
            log_w("mlp, old_brightness_value =" + len);
            old_brightness_mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
            log_w("mlp, old_brightness_mode =" + old_brightness_mode);

            if (old_brightness_mode == 1) {
                old_brightness_auto_adj = Settings.System.getFloat(cr, "screen_auto_brightness_adj");
                start_brightness_animator_adj();
            } else {
                old_brightness_value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 125);
                start_brightness_animator_int();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops any running animation and undoes set_brightness: automatic mode resets the window
     * override to -1, manual mode writes back the stored system value. Nothing happens when
     * nothing was captured.
     */
    private void restore_brightness() {
        if (animator_brightness != null && animator_brightness.isRunning()) {
            animator_brightness.cancel();
        }

        if (old_brightness_mode != -2) {
            ContentResolver cr = getContentResolver();

            if (old_brightness_mode == 1) { // 恢复之前为自动调节时系统默认亮度
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = -1;
                window.setAttributes(lp);

            } else {
                // 恢复之前为手动调节的亮度
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS,
                        old_brightness_value);

            }
            old_brightness_mode = -2;
        }

    }

    /**
     * Writes every animated value to the system setting over 2000 ms linearly, e.g. from 125 down
     * to 0.
     */
    private void start_brightness_animator_int() {
        animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0);
        animator_brightness.setDuration(2000);
        animator_brightness.setRepeatCount(0);
        animator_brightness.setInterpolator(new LinearInterpolator());
        animator_brightness
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer animatedValue = (Integer) animation.getAnimatedValue();
                        log_w("mlp, set  SCREEN_BRIGHTNESS h=" + animatedValue);

                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, animatedValue);
                    }
                });
        animator_brightness.start();

    }

    /**
     * Affects only this window, not the system setting, so nothing needs writing back.
     */
    private void start_brightness_animator_adj() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = 0.05f;
        window.setAttributes(lp);
    }

    /**
     * Marks the guide as seen so its red dot stays hidden, then shows the guide.
     */
    private void doWhenTipsHelpBtnClick() {
        Prefs.putBoolean(mappContext, "guide_yindao_note_opt", true);
        helpRedPointImg.setVisibility(View.GONE);
        showTipsGuide();
    }

    /**
     * Resets the record panel to idle and hides the send and delete buttons.
     */
    private void deleVoiceView() {
        if (mPlayer != null && mPlayer.isPlaying()) {
        }
        recode_ani.setBackgroundResource(R.drawable.recode_idle);
        recordTx.setText("点击开始录音");

        sendVoiceBtn.setVisibility(View.INVISIBLE);
        deleteVoiceBtn.setVisibility(View.GONE);
    }

    /**
     * Saves the caret so the finished recording goes where the user was typing, and marks that the
     * keyboard change came from recording.
     */
    private void insertVoice(View v) {
        selectionStart = tempEdit.getSelectionStart();
        isInserVoiceClick = true;
        showRecordVoicePopwindow();
    }

    /**
     * Only requests the record permission; the result is handled under code 101.
     */
    private void BtnClickOfRecordVoice_M(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO,}, 101);
        }
    }

    /**
     * Draws the single-voice span from voiceLength and inserts it at the saved caret.
     */
    private void inSertVoiceLayout() {
        Bitmap bit = createVoiceDrawble(this, voiceLength);
        if (bit != null) {
            SpannableString bitmapMime = getBitmapMime(bit, "");
            insertIntoEditText(bitmapMime);
        }

    }

    /**
     * Inserts a voice span for one entry: audioFullPath is replaced when given, an empty path
     * inserts at the caret, and the read-only view is updated too for shared notes.
     */
    private void inSertVoiceLayout(AudioInfo audioInfo, String audioFullPath) {
        Bitmap bit = createVoiceDrawble(this, audioInfo.getDuration());
        if (bit != null) {
            SpannableString bitmapMime = getAudioBitmapMutil(bit, "", audioInfo);
            insertIntoEditText(bitmapMime, audioFullPath);
            if (startType.equals(LOOKSHARESTART)) {
                insertIntoTextView(bitmapMime, audioFullPath);
            }
        }

    }

    /**
     * Replaces the given tag text with a single-voice span drawn in the idle state.
     */
    private void inSertVoiceLayout(String path) {
        Bitmap bit = createVoiceDrawble(this, voiceLength, false);
        if (bit != null) {
            SpannableString bitmapMime = getBitmapMime(bit, "");
            insertIntoEditText(bitmapMime, path);
            if (startType.equals(LOOKSHARESTART)) {
                insertIntoTextView(bitmapMime, path);
            }
        }

    }

    private Bitmap createVoiceDrawble(Context context, String sec) {
        return createVoiceDrawble(context, sec, true);
    }

    /**
     * Renders the voice player layout to a bitmap: width is screen width minus two margin_30 gaps,
     * height 52.5dp plus 20dp (at density 2: 105 + 40 = 145 px). The icon follows the play state.
     * str must be a decimal number of seconds. The drawing cache is copied before it is destroyed.
     */
    private Bitmap createVoiceDrawble(Context context, String str, boolean isplayer) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.message_inner_voice_player, null);
        view.setLayoutParams(tempEdit.getLayoutParams());
        int sec = Integer.parseInt(str);
        ((TextView) view.findViewById(R.id.audio_duration)).setText(BaseUtil.getTimeString(sec));
        ImageView iamgeView = (ImageView) view.findViewById(R.id.ico_audio);
        if (isPlayerStart) {
            // 开始播放
            iamgeView.setVisibility(View.GONE);
        } else {
            if (audioRecordUtil != null && audioRecordUtil.isPlaying() && isplayer) {
                iamgeView.setImageResource(R.drawable.audio_stop_icon);
                iamgeView.setVisibility(View.GONE);
            } else {
                iamgeView.setImageResource(R.drawable.audio_play_icon);
                iamgeView.setVisibility(isPause ? View.GONE : View.VISIBLE);
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int startMargin = (int) (52.5 * dm.density + 0.5) + (int) (20 * dm.density + 0.5f);
        int defaultMargin = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
        int canToUse = dm.widthPixels - 2 * defaultMargin;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(startMargin, View.MeasureSpec.EXACTLY);
        int widthspec = View.MeasureSpec.makeMeasureSpec(canToUse, View.MeasureSpec.EXACTLY);
        view.measure(widthspec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            view.destroyDrawingCache();
        } else {
            view.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Renders view at editor width and aspect-scaled height of the matching uploaded image: a
     * 800x600 image in a 400 px editor is 300 px tall. Returns null when no uploaded image shares
     * the file name.
     */
    private Bitmap createImgDrawble(View view, String imgurl) {
        UpImages upimages = null;
        for (int i = 0; i < mUpPics.size(); i++) {
            String file = getFileName(mUpPics.get(i).getimgurl());
            String file2 = getFileName(mUpPics.get(i).getimgurlbig());
            String file3 = getFileName(imgurl);
            if (file3.equals(file) || file3.equals(file2)) {
                upimages = mUpPics.get(i);
                break;
            }
        }
        if (upimages == null) {
            return null;
        }
        int parseInt = Integer.parseInt(upimages.getwidth());
        int parseInt2 = Integer.parseInt(upimages.getheight());
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parseInt2 * tempEdit.getWidth() / parseInt,
                View.MeasureSpec.EXACTLY);
        int widthspec = View.MeasureSpec.makeMeasureSpec(tempEdit.getWidth(), View.MeasureSpec.EXACTLY);
        view.measure(widthspec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        if (b != null) {
            b = b.copy(Bitmap.Config.ARGB_4444, true);
            view.destroyDrawingCache();
        } else {
            view.destroyDrawingCache();
        }

        return b;

    }

    private void selonemember() {
        Intent intent = new Intent(mContext, SelOneActivity.class);
        startActivityForResult(intent, 3);
    }

    /**
     * Shows the action bar again and hides the record view.
     */
    private void initVoiceLayout() {
        actionLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }

    private int selectionStart = 0;

    public void insertPic(View v) {
        dowhenInsertFileclick();
        showPopupMenu();
    }

    private TextView meetingtip;

    /**
     * Confirmation dialog. With a null target it converts the note to a task, provided it has text
     * or a title; with a target it starts a chat share, reusing the loaded share info for shared
     * notes and saving first otherwise.
     */
    protected void tipsdialog(Spannable span, final BaseManager target) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_my4);
        window.setWindowAnimations(R.style.dialog_style_top);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText(span);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (target == null) {
                    // 创建任务 将内容带入创建任务界面
                    if (TextUtils.isEmpty(refreshNoteContent(false))
                            && TextUtils.isEmpty(titleEdit.getText().toString())) {
                        ToastUtils.showLongToast(mContext, "内容中没有文字");
                    } else {
                        turnToTask();
                    }
                } else {
                    isShareNote = true;
                    showProgressDialog("正在生成链接");
                    if (startType.equals(LOOKSHARESTART)) {
                        sentTextShare(tempShareInfo);
                    } else
                        doPushOrSaveNote();
                }
            }

        });
    }

    /**
     * Task text is the title, a newline, then the tag-free body; either part alone is used when
     * the other is empty.
     */
    protected void turnToTask() {
        String title = titleEdit.getText().toString();
        String content = refreshNoteContent(false);
        if (!isNull(content)) {
            if (!isNull(title))
                title += "\n" + content;
            else
                title = content;
        }
        Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("selme", true);
        intent.putExtra("first_me", false);
        intent.putExtra("for_task", true);
        intent.putExtra("titlestr", "执行人");
        intent.putExtra("entry", "11");// 创建任务入口
        intent.putExtra("contentstr", title);
        startActivity(intent);
    }

    /**
     * Normalizes for comparison by removing single quotes, spaces and newlines, so "a 'b'\nc"
     * becomes "abc"; spacing and quote style alone never count as a change.
     */
    private String getRealContent(String oldContent) {
        return oldContent.replace("'", "").replace(" ", "").replace("\n", "");
    }

    /**
     * Share, to-task and done are enabled only when body or title has non-blank text.
     */
    private void selectChangeModel() {
        if (tempEdit.getText().toString().trim().isEmpty() && titleEdit.getText().toString().trim().isEmpty()) {
            findViewById(R.id.share_third).setEnabled(false);
            findViewById(R.id.to_task_btn).setEnabled(false);
            findViewById(R.id.donebtn).setEnabled(false);
        } else {
            findViewById(R.id.to_task_btn).setEnabled(true);
            findViewById(R.id.share_third).setEnabled(true);
            findViewById(R.id.donebtn).setEnabled(true);
        }

    }

    private boolean bnopermission;

    /**
     * Stops the recorder and its animation; an IOException is only logged.
     */
    private void closeMediaLayout() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
        }
        try {
            stop_record();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the share popup once and reuses it. The background drawable with focus lets back and
     * outside touches reach it; it opens over the anchor by offsetting by the anchor's height,
     * fades in the backdrop and slides in the buttons with a 5 px settle.
     */
    private void showshareMenu(View v) {
        if (sharepopmenmnu == null) {
            sharepopmenmnu = new PopupWindow(mContext);
            sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharepopmenmnu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
            sharepopmenmnu.setFocusable(true);
            hideSoftInput();
            mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.popupshare, null);
            mViewGroup.setFocusable(true);
            mViewGroup.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popmenuAnimationDissmiss();
                        return true;
                    }
                    return false;
                }
            });
            View temp1 = mViewGroup.findViewById(R.id.temp1);
            View temp2 = mViewGroup.findViewById(R.id.temp2);
            View temp3 = mViewGroup.findViewById(R.id.temp3);
            View temp4 = mViewGroup.findViewById(R.id.temp4);
            bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
            shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
            upview = mViewGroup.findViewById(R.id.upview);
            upview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setClickable(false);
                    popmenuAnimationDissmiss();

                }
            });
            temp1.setOnClickListener(this);
            temp2.setOnClickListener(this);
            temp3.setOnClickListener(this);
            temp4.setOnClickListener(this);
            sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
            sharepopmenmnu.setOnDismissListener(mDismissListener);
            sharepopmenmnu.setContentView(mViewGroup);

        }

        int measuredHeight = v.getHeight();
        bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));

        sharepopmenmnu.showAsDropDown(v, 0, 0 - measuredHeight);
        bgContainerLayout.setVisibility(View.VISIBLE);
        bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));

        shareContentLayout.setVisibility(View.VISIBLE);
        Animation topinanim = AnimationUtils.loadAnimation(this, R.anim.top_in2);
        topinanim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ObjectAnimator.ofFloat(shareContentLayout, "translationY", 5.0f, 0.0f).setDuration(400).start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareContentLayout.setAnimation(topinanim);
        upview.setClickable(true);
    }

    /**
     * Fades out the backdrop and slides out the buttons; isShareDissmissing is true during the
     * animation so onClick and back ignore input, and the popup is dismissed when the fade ends.
     */
    private void popmenuAnimationDissmiss() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShareDissmissing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShareDissmissing = false;
                bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                sharepopmenmnu.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareContentLayout.setVisibility(View.INVISIBLE);
        shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_out2));
        bgContainerLayout.setVisibility(View.INVISIBLE);
        bgContainerLayout.setAnimation(anim);
    }

    /**
     * Alpha below 1.0 also sets the dim flag; 1.0 clears it.
     */
    private void setwindowalpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
        if (f < 1.0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Reports a share success per platform name to MobclickAgent; errors and cancels are ignored.
     */
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {

        }

        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
            String name = platform.getName();
            if ("QQ".equals(name)) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("success", "qq");
                MobclickAgent.onEvent(mappContext, "share_note", map1);
            } else if ("Wechat".equals(name)) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("success", "weixin");
                MobclickAgent.onEvent(mappContext, "share_note", map1);
            } else if ("WechatMoments".equals(name)) {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("success", "wechatcircle");
                MobclickAgent.onEvent(mappContext, "share_note", map1);
            }

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {

        }

    };
    private Context mContext;
    private String share_time;
    private boolean isShareDissmissing;
    private boolean saveneedDialog;
    private boolean isdonebtnclick;
    private boolean isEventMove;
    private boolean needAudio;

    private int scrollStartTouchX = 0;
    private int scrollStartTouchY = 0;

    private boolean iskeyboardUp = false;
    private boolean sendSucess;

    /**
     * Opens the share sheet for the note link built from share_id. The moments platform shares
     * silently with a fixed logo and a 15-character title. Other platforms take the server title,
     * or the first non-blank line of the content (7 characters plus "..."), or when empty the
     * media markers; the text is the shortened content.
     */
    private void showShare(boolean silent, String platform, boolean showct, boolean isImageText, boolean ispic, ShareInfo shareinfo) {
        if (isImageText) {
            OnekeyShare oks = new OnekeyShare();
            String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Share&a=note&id=" + tempShareInfo.getShare_id() + "&v=" + getVersionString();
            if (platform.equals(WechatMoments.NAME)) { // 朋友圈
                oks = new OnekeyShare();
                oks.setImagePath(null);
                oks.setImageUrl("http://notes.example/images/logo.png");
                oks.setUrl(url);
                oks.setTitle(freshString(tempShareInfo.getShare_content()));
                oks.setTitleUrl(url);
                oks.setPlatform(WechatMoments.NAME);
                oks.setSilent(true);
                oks.show(this);
            } else
            // 其他
            {
                String title = shareinfo.getTitle();
                if (isNull(title)) {
                    title = getNoteTitle(shareinfo.getShare_content());
                    if (isNull(title))
                        title += getShareNoteFile();
                    else
                        title += "...";
                }
                oks.setTitle(title);
                oks.setTitleUrl(url);
                oks.setText(freshString(shareinfo.getShare_content()));
                if (ispic) {
                    oks.setImagePath(null);
                    oks.setImageUrl("http://notes.example/images/logo.png");
                }
                oks.setCallback(mplatformActionListener);
                oks.setUrl(url);
                oks.setSilent(silent);
                if (platform != null) {
                    oks.setPlatform(platform);
                }
                oks.show(mContext);
            }
        }
    }

    /**
     * Returns the first line with visible characters, or the trimmed text when no newline exists,
     * cut to 7 characters. Example: "\n\nHello world\n" skips two blank lines, takes "Hello
     * world\n" and returns "Hello w".
     */
    private String getNoteTitle(String sharecontent) {
        String title = sharecontent.trim();
        Pattern pattern = Pattern.compile(".*\n");
        Matcher matcher = pattern.matcher(sharecontent);
        while (matcher.find()) {
            title = matcher.group();
            String newtitle = title.replace("\n", "").replace(" ", "");
            if (!isNull(newtitle)) {
                break;
            }
        }
        int maxlen = 7;
        if (title.length() > maxlen) {
            title = title.substring(0, maxlen);
        }
        return title;// 截取分享的标题
    }

    /**
     * Builds markers from the share counts; all three counts must be decimal strings for
     * Integer.parseInt.
     */
    private String getShareNoteFile() {
        String substring = "";
        substring += (Integer.parseInt(tempShareInfo.getAudio_num()) > 0 ? "[声音] " : "");
        substring += (Integer.parseInt(tempShareInfo.getImage_num()) > 0 ? "[图片]" : "");
        substring += (Integer.parseInt(tempShareInfo.getFile_num()) > 0 ? "[附件]" : "");
        return substring;
    }

    /**
     * Over 15 characters is cut to 15 plus "...", so a 20-character text ends after character 15;
     * empty text becomes the media markers.
     */
    private String freshString(String share_content) {
        if (share_content.length() > 15) {
            share_content = share_content.substring(0, 15) + "...";
        }
        if (isNull(share_content)) {
            share_content = share_content + getShareNoteFile();
        }
        return share_content;
    }

    /**
     * A null target clears shareObject and sends "0" for both ids, which sentTextShare treats as a
     * third-party share.
     */
    private void shareDingding(BaseManager mObject) {
        if (mObject == null) {
            shareObject = null;
            share_Note("0", "0");
        } else if (mObject instanceof Group) {
            share_Note(((Group) mObject).getGroup_id(), "0");
        } else if (mObject instanceof SimpleUser) {
            share_Note("0", ((SimpleUser) mObject).getClient_id());
        }
    }

    /**
     * Without a chat target this opens the share sheet. Otherwise it builds the JSON note card
     * (share id, summary, type, content or a type placeholder when the text is blank, title),
     * sends it as a chat message from the current user, shows a success dialog that closes itself,
     * and logs analytics.
     */
    private void sentTextShare(ShareInfo shareinfo) {
        if (shareObject == null)
            showShare(true, shareType, false, true, true, shareinfo);
        else {
            JSONObject object = new JSONObject();
            try {
                object.put("category", "8");
                object.put("share_note_id", shareinfo.getShare_id());
                object.put("second_line", summery);
                object.put("attachment_type", String.valueOf(type));
                String content = "";
                if (!isNull(shareinfo.getShare_content())) {
                    if (!isNull(shareinfo.getShare_content().replace("\n", "").trim())) {
                        content = noteContent;
                    } else {
                        switch (type) {
                            case 1:// 图片
                                content = "[图片]";
                                break;
                            case 2:// 语音
                                content = "[声音]";
                                break;
                            case 3:// 文件
                                content = "[附件]";
                                break;
                            case 0:// 文本
                            default:
                                content = "[" + getResources().getString(R.string.string_note) + "]";
                                break;
                        }
                    }
                } else {
                    switch (type) {
                        case 1:// 图片
                            content = "[图片]";
                            break;
                        case 2:// 语音
                            content = "[声音]";
                            break;
                        case 3:// 文件
                            content = "[附件]";
                            break;
                        case 0:// 文本
                        default:
                            content = "[" + getResources().getString(R.string.string_note) + "]";
                            break;
                    }
                }
                content = NoteAttachmentUtils.getFormateNoteContent(content);
                object.put("note_content", content);
                // 标题兼容
                if (isNull(shareinfo.getTitle())) {
                    object.put("note_title", content);
                } else
                    object.put("note_title", shareinfo.getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ExMessageContent exMessageContent = ExMessageContent.obtain("[" + getResources().getString(R.string.string_note) + "]", object.toString());
            new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(exMessageContent, shareObject, getLoginUser().getNickname());

            String text = getResources().getString(R.string.ssdk_oks_share_completed);

            success_dialog(text);

            HashMap<String, String> map3 = new HashMap<String, String>();
            if (shareObject instanceof Group) {
                map3.put("entry", "dfriend_workgroup");
            } else {
                map3.put("entry", "dfriend_single");
            }
            MobclickAgent.onEvent(mContext, "share_note", map3);

            HashMap<String, String> map4 = new HashMap<String, String>();
            if (shareObject instanceof Group) {
                map4.put("success", "dfriend_workgroup");
            } else {
                map4.put("success", "dfriend_single");
            }
            MobclickAgent.onEvent(mContext, "share_note", map4);
        }
    }

    private BaseManager shareObject;

    /**
     * Remembers the group as share target and asks for confirmation by name; groups of type 2 use
     * their short name when present.
     */
    private void share_mingpian(Group group) {
        shareObject = group;
        String nickname = group.getNickname();
        if (group.getGroup_type() == 2) {
            if (!isNull(group.getShort_name()))
                nickname = group.getShort_name();
        }
        String tip = "确定将记事分享给\n" + nickname + "吗？";
        SpannableString span = new SpannableString(tip);
        tipsdialog(span, group);
    }

    private void share_mingpian(SimpleUser info) {
        shareObject = info;
        String tip = "确定将记事分享给\n" + info.getNickname() + "吗？";
        SpannableString span = new SpannableString(tip);
        tipsdialog(span, info);
    }

    private void sendbroadcast(NoteInfo createnote) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.AddNote");
        intent.putExtra("addNote", createnote);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Brief message dialog closed after 2500 ms by runnable; it reuses dlg, so the timer closes
     * whichever dialog dlg holds at that moment.
     */
    protected void success_dialog(String str) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.toast_my);
        window.setGravity(Gravity.CENTER);
        if (!isNull(str)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(str);
        }
        handler.postDelayed(runnable, 2500);
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlg != null)
                dlg.dismiss();
        }
    };

    /**
     * Re-enables the close button, stops the recorder and the record animation, and shows the
     * meeting-mode entry again.
     */
    private void stop_record() throws IOException {
        leftFinishBtn.setEnabled(true);

        if (audioRecordUtil != null) {
            audioRecordUtil.stopRecord();
        }
        if (animationdrawable != null) {
            animationdrawable.stop();
        }
        meetingmode.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the record panel to its playable look and closes the play popup.
     */
    private void doneWhenMediaPlayerComplete() {
        if (recordLayout.getVisibility() == View.VISIBLE) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
        } else {
            if (animationdrawable != null) {
                animationdrawable.stop();
            }
        }
        if (mPlayWindow != null) {
            mPlayWindow.dimiss();
            mPlayWindow = null;
        }
    }

    /**
     * Shared notes are never saved on back; any other mode saves first.
     */
    private void doWhenBackClick() {
        if (startType.equals(LOOKSHARESTART)) {
            isFinish();
        } else {
            doPushOrSaveNote();
        }
    }

    /**
     * Closes the screen when needFinish is set, always dismissing the progress dialog, and reports
     * whether it did.
     */
    private boolean isFinish() {
        cancelProgressDialog();
        if (needFinish)
            finish();
        return needFinish;
    }

    /**
     * Single entry for saving. An active recording or playback is stopped first and the method
     * re-entered; otherwise detail mode updates the existing note, a note without a server id is
     * added, and one with an id is updated.
     */
    private boolean doPushOrSaveNote() {
        boolean result = false;
        if (audioRecordUtil != null && (audioRecordUtil.isRecording() || audioRecordUtil.isPlaying())) {
            try {
                audioRecordUtil.stopRecord();
                audioRecordUtil.stopPlayback();
                result = doPushOrSaveNote();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (startType.equals(DETAILSTART)) {
                result = doWithSaveNote();
            } else {
                if (noteID.isEmpty()) {
                    result = doWithDoneBtnClick();
                } else {
                    result = doWithSaveNote();
                }
            }
        }
        return result;
    }

    /**
     * A tap on empty scroll area opens editing with the keyboard and, 500 ms later, puts the caret
     * at the end.
     */
    private void doWithScrollViewClick() {
        if (!startType.equals(LOOKSHARESTART)) {
            tempEdit.setVisibility(View.VISIBLE);
            showSoftInput();
            tempEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    tempEdit.setSelection(tempEdit.getText().length());
                    tempEdit.requestFocus();
                }
            }, 500);
        }

    }

    private void hideSoftInput() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        tempEdit.requestFocus();
        mInputMethodManager.showSoftInput(tempEdit, 0);
    }

    /**
     * True means the title is unchanged: it equals the stored title, or no note is loaded and the
     * title is empty. A stored null title yields false.
     */
    private boolean isTitleChange() {
        boolean change = false;
        if (tempInfo == null) {
            String temp = titleEdit.getText().toString();
            if (isNull(temp))
                change = true;
        } else {
            if (tempInfo.getTitle() != null)
                change = tempInfo.getTitle().equals(titleEdit.getText().toString());
        }

        return change;
    }

    /**
     * Saves edits to an existing note. Unchanged content and title just close or return to reading
     * mode; unchanged content during a share continues the share with the existing id; otherwise
     * the content becomes oldContent and saveNote runs. An empty note is marked for deletion and,
     * when closing, a delete broadcast with its id is sent.
     */
    private boolean doWithSaveNote() {
        boolean result = false;
        refreshNoteContent();
        if (!isNoteEmpty()) {
            Log.d("tag", "oldcontent==>" + getRealContent(oldContent) + "\n|new content==>" + noteContent.replace("'", ""));
            if (!isShareNote && getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                isFinish();
                if (startType.equals(DETAILSTART)) {
                    hideSoftInput();
                    freshTopButton();
                    freshContentEdit(false);
                    noteDateTx.setVisibility(View.VISIBLE);// 刷新更新时间
                }
            } else if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange() && !isNull(noteID)) {
                // 内容未改变，直接分享
                if (shareType.equals("dingding"))
                    shareDingding(shareObject);
                else
                    shareDingding(null);
            } else {
                oldContent = noteContent;
                if (isVoiceInput) {
                    saveNote(noteID, type, summery, noteContent, voiceFilePath,
                            voiceLength, mUsePics, false);
                } else {
                    saveNote(noteID, type, summery, noteContent, "", "0", mUsePics, false);
                }
                result = true;
            }
        } else {
            needdelete = true;
            if (!isFinish()) {
                leftBackBtn();
            } else {
                Intent intent = new Intent("org.lanvavo.college.delete_note");
                intent.putExtra("noteid", noteID);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        return result;
    }

    /**
     * Empty means the body has nothing but newlines and spaces and the title is empty.
     */
    private boolean isNoteEmpty() {
        return TextUtils.isEmpty(noteContent.replace("\n", "").trim())
                && TextUtils.isEmpty(titleEdit.getText().toString());
    }

    private boolean isContentEmpty() {
        boolean nocontent = false;
        if (isNoteEmpty()) {
            ToastUtils.showLongToast(mContext, "内容不能为空");
            nocontent = true;
        }
        return nocontent;
    }

    /**
     * Adds a new note when it has content and, outside shared view, something changed; shared
     * notes are always added, which saves a copy. Returns true only when addNote ran.
     */
    private boolean doWithDoneBtnClick() {
        boolean result = false;
        refreshNoteContent();
        if (!isNoteEmpty()) {
            if (startType.equals(LOOKSHARESTART)
                    || !(getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange())) {
                if (isVoiceInput) {
                    addNote(entry, type, summery, noteContent, voiceFilePath, voiceLength, mUsePics, false);
                } else {
                    addNote(entry, type, summery, noteContent, "", "0", mUsePics, false);
                }
                result = true;

            }
        } else {
            isFinish();
        }
        return result;
    }

    /**
     * Re-parses the editor text into save state: image count and list of uploaded images in use,
     * the first image url, a separator-joined list of image paths, voice entries, attachment
     * count, the derived type and the summary line. mUsePics is rebuilt from mUpPics by file name.
     */
    private void refreshNoteContent() {
        noteContent = tempEdit.getText().toString();
        mUsePics.clear();
        type = 0;
        summery = "";
        mimgattachment_url = "";
        mlocal_imgs = "";
        img_num = 0;

        Pattern p = Pattern.compile("<img src.*?/>");
        Matcher m = p.matcher(noteContent);
        int i = 0;
        while (m.find()) {
            String imgUrl = m.group();
            imgUrl = imgUrl.replace("<img src=", "").replace("/>", "").replace("'", "");
            if (i == 0)
                mimgattachment_url = imgUrl;
            if (imgUrl.startsWith("file")) {
                mlocal_imgs += imgUrl.substring(7) + "a12b@";
            } else if (imgUrl.startsWith("note")) {
                mlocal_imgs += imgUrl + "a12b@";
            } else if (imgUrl.startsWith("http")) {
                mlocal_imgs += imgUrl + "a12b@";
            }
            for (int pic_i = 0; pic_i < mUpPics.size(); pic_i++) {
                String file = getFileName(mUpPics.get(pic_i).getimgurl());
                String file2 = getFileName(mUpPics.get(pic_i).getimgurlbig());
                String file3 = getFileName(imgUrl);
                if (file3.equals(file) || file3.equals(file2)) {
                    mUsePics.add(mUpPics.get(pic_i));
                    break;
                }
            }
            i++;
            img_num++;

        }
        if (mlocal_imgs.endsWith("a12b@")) {
            int len = mlocal_imgs.length();
            mlocal_imgs = mlocal_imgs.substring(0, len - 5);
        }
        // 语音
        isVoiceInput = false;
        p = Pattern.compile("<audio src.*?</audio>");
        m = p.matcher(noteContent);
        audioFiles.clear();
        while (m.find()) {
            isVoiceInput = true;
            String audio = m.group();
            audioFiles.add(new AudioInfo(audio));
        }

        p = Pattern.compile("<attach src.*?</attach>");
        m = p.matcher(noteContent);
        attachmentFils.clear();
        while (m.find()) {
            String file = m.group();
            file = NoteAttachmentUtils.getFilePath(file);
            // The parsed path is not stored; an empty entry is added per tag so the list size
            // counts attachments.
            attachmentFils.add(new DdFileInfo());
        }
        {
            if (img_num > 0) {
                type = 1;
            } else if (audioFiles != null && !audioFiles.isEmpty()) {
                type = 2;
            } else if (attachFileName != null && !attachFileName.isEmpty()) {
                type = 3;
            }
        }
        String content = refreshNoteContent(false);
        // The summary is the second line: "\n.*" matches a newline and the rest of that line, so
        // "Title\nSecond\nThird" gives "Second", then capped at 50 characters.
        p = Pattern.compile("\n.*");
        m = p.matcher(content);
        if (m.find()) {
            summery = getSummery(m.group());
        }
        mUpPicsToString();
    }

    private String getSummery(String group) {
        group = group.replace("\n", "");
        if (group.length() > 50) {
            group = group.substring(0, 50);
        }

        return group;
    }

    /**
     * Creates the note locally and queues it for upload. Previous category-8 rows for this
     * creation time are deleted and a fresh NewWorkParam saved; the local NoteInfo is inserted on
     * first save or updated by creation time, with status "sending". A normal save also broadcasts
     * the note, logs where it was created and switches to detail mode.
     */
    private void addNote(String enter, int type, String summery,
                         String content, String audio, String audioDuration,
                         ArrayList<UpImages> mUsePics, boolean cansave) {
        tempEdit.removeCallbacks(tempInsertDBRunnable);
        boolean isrecording = audioRecordUtil != null && audioRecordUtil.isRecording();
        if (isNull(tempEdit.getText().toString()) && !isrecording) {
            findViewById(R.id.title_line).setVisibility(View.GONE);
            tempEdit.setVisibility(View.INVISIBLE);
        }
        User user = getLoginUser();
        String userId = user.getId();
        String nickName = user.getNickname();
        // The user id must be numeric; a missing id leaves uid 0, and nothing is saved.
        int uid = 0;
        if (!isNull(userId)) {
            uid = Integer.parseInt(userId);
        }
        if (uid != 0) {
            List<NewWorkParam> existworks = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);

            if (existworks != null && existworks.size() > 0) {
                // 已经存在该记事 需要刷新
                for (NewWorkParam work : existworks) {
                    if (work.getCategory() == 8)
                        work.delete();
                }
            }
            NewWorkParam workinfo = new NewWorkParam();
            workinfo.setMyuid(uid);
            workinfo.setCategory(8);
            workinfo.setEntry(enter);
            workinfo.setContent(content);
            workinfo.setTitle(titleEdit.getText().toString());
            workinfo.setSecond_line(summery);
            workinfo.setRepeat_name(audioDuration);
            workinfo.setRepeat_custom_name(String.valueOf(type));
            if (!isNull(mlocal_imgs)) {
                workinfo.setImages(mlocal_imgs);
            }
            if (!isNull(audio)) {
                workinfo.setVoicepath(audio);
            }
            String attachement_url = "";// 附件URL
            if (type == 2) {// 语音
                attachement_url = "file://" + audio;
            } else if (type == 1) {// 图片
                attachement_url = mimgattachment_url;
            } else if (type == 3) {// 文件
                attachement_url = attachmentFilePath;
            }
            // 附件处理
            if (tempInfo != null) {
                workinfo.setFile_name(tempInfo.getFile_name());
                if (tempInfo.getFile_size() != null) {
                    long file_size = Integer.parseInt(tempInfo.getFile_size());
                    workinfo.setFile_size(file_size);
                }
                workinfo.setFile_path(tempInfo.getFile_url());
            } else if (!isNull(attachmentFilePath)) {
                File attachfile = new File(attachmentFilePath);
                if (attachfile.exists()) {
                    workinfo.setFile_name(attachfile.getName());
                    workinfo.setFile_size(attachfile.length());
                    workinfo.setFile_path(attachmentFilePath);
                }
            }
            workinfo.setStart_time(audioDuration);
            // The save time doubles as share_time so the later broadcast's deal_time identifies
            // the save that belongs to the share.
            String endtime = String.valueOf(System.currentTimeMillis());
            if (isShareNote)
                share_time = endtime;
            workinfo.setEnd_time(endtime);
            if (cansave)
                workinfo.setStopped(2);
            else
                workinfo.setStopped(0);

            final NoteInfo createnote;
            NoteDBClient instance = NoteDBClient.get(mappContext, getLoginUser().getId());
            // The first save fixes work_creattime, which from then on identifies this note in the
            // database and in broadcasts.
            if (work_creattime == 0) {
                work_creattime = System.currentTimeMillis();
                String timestr = BaseUtil.TransLongTimeAndDate(work_creattime);
                createnote = new NoteInfo(-1, userId, 0, img_num, content, audio, audioDuration, nickName, timestr, mlocal_imgs, "0", type, summery, attachement_url, work_creattime, "sending", workinfo.getFile_name(), workinfo.getFile_size() + "", workinfo.getFile_path(), workinfo.getTitle());
                instance.insert(createnote, getLoginUser().getId());
            } else {
                String timestr = BaseUtil.getnowdaytimestr();
                createnote = new NoteInfo(-1, userId, 0, img_num, content, audio, audioDuration, nickName, timestr, mlocal_imgs, "0", type, summery, attachement_url, work_creattime, "sending", workinfo.getFile_name(), workinfo.getFile_size() + "", workinfo.getFile_path(), workinfo.getTitle());
                instance.update_bytime(createnote, getLoginUser().getId());
            }
            workinfo.setLocal_create_time(work_creattime);
            workinfo.save();
            DingBackgroundNetter.getInstance().addNetRequest();
            if (!cansave) {// 只有正常保存才发消息
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.college.SendNote");
                intent.putExtra("sendnote", createnote);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                HashMap<String, String> map2 = new HashMap<String, String>();
                if (startType.equals(PHOTOSTART))
                    map2.put("entry", "camera");
                else if (startType.equals(AUDIOSTART))
                    map2.put("entry", "microphone");
                else if (startType.equals(LOOKSHARESTART)) {
                    if (fromgroupchat) {
                        map2.put("entry", "workgroup_chat_record");
                    } else
                        map2.put("entry", "user_chat_record");
                } else
                    map2.put("entry", "navigation");
                MobclickAgent.onEvent(mContext, "add_note", map2);
                // 切换为详情页面
                startType = DETAILSTART;
                isInserVoiceClick = false;
                hideSoftInput();
                leftBackBtn();
                freshTopButton();
                freshContentEdit(false);
                showDealTime(createnote);
                tempText.setVisibility(View.GONE);
                tempEdit.setVisibility(View.VISIBLE);
                titleEdit.setEnabled(startType.equals(LOOKSHARESTART) ? false : true);
                titleEditLayout.setVisibility(isNull(createnote.getTitle()) ? View.GONE : View.VISIBLE);
                hideSaveButton();
            }
        }
    }

    /**
     * Saves edits to an existing note: previous category-100 rows for this creation time are
     * replaced by a new NewWorkParam carrying the note id, and the local NoteInfo is updated by id
     * when one exists, otherwise by creation time. A normal save broadcasts the change and returns
     * to reading mode.
     */
    private void saveNote(final String noteId, int type, String summery,
                          String content, String audio, String audioDuration,
                          ArrayList<UpImages> mUsePics, boolean cansave) {
        tempEdit.removeCallbacks(tempInsertDBRunnable);
        if (isNull(tempEdit.getText().toString())) {
            findViewById(R.id.title_line).setVisibility(View.GONE);
            tempEdit.setVisibility(View.INVISIBLE);
        }
        User user = getLoginUser();
        String userId = user.getId();
        String nickName = user.getNickname();
        int uid = 0;
        if (!isNull(userId)) {
            uid = Integer.parseInt(userId);
        }
        if (uid != 0) {
            List<NewWorkParam> existworks = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);
            if (existworks != null && existworks.size() > 0) {
                // 已经存在该记事 需要刷新
                for (NewWorkParam work : existworks) {
                    if (work.getCategory() == 100)
                        work.delete();
                }
            }
            NewWorkParam workinfo = new NewWorkParam();
            workinfo.setMyuid(uid);
            workinfo.setCategory(100);
            workinfo.setWorkgroup_id(noteId);
            workinfo.setContent(content);
            workinfo.setTitle(titleEdit.getText().toString());
            workinfo.setSecond_line(summery);
            workinfo.setRepeat_name(audioDuration);
            workinfo.setRepeat_custom_name(String.valueOf(type));
            // 附件处理
            if (tempInfo != null) {
                workinfo.setFile_name(tempInfo.getFile_name());
                if (!isNull(tempInfo.getFile_size())) {
                    long file_size = Integer.parseInt(tempInfo.getFile_size());
                    workinfo.setFile_size(file_size);
                }
                workinfo.setFile_path(tempInfo.getFile_url());
            } else if (!isNull(attachmentFilePath)) {
                File attachfile = new File(attachmentFilePath);
                if (attachfile.exists()) {
                    workinfo.setFile_name(attachfile.getName());
                    workinfo.setFile_size(attachfile.length());
                    workinfo.setFile_path(attachmentFilePath);
                }
            }

            if (!isNull(audio)) {
                workinfo.setVoicepath(audio);
            }
            if (!isNull(mlocal_imgs)) {
                workinfo.setImages(mlocal_imgs);
            }
            String first_url = NoteAttachmentUtils.getAttachmentFirstUrl(content);
            workinfo.setStart_time(audioDuration);
            workinfo.setLocal_create_time(work_creattime);
            String endtime = String.valueOf(System.currentTimeMillis());
            if (isShareNote)
                share_time = endtime;
            workinfo.setEnd_time(endtime);
            if (cansave)
                workinfo.setStopped(2);
            else
                workinfo.setStopped(0);
            workinfo.save();
            final NoteInfo createnote;

            String nowdaytimestr = BaseUtil.getnowdaytimestr();
            NoteDBClient instance = NoteDBClient.get(mappContext, getLoginUser().getId());
            if (!isNull(noteId) && !"-1".equals(noteId)) {
                String tempstr = instance.get_status_bytime(getLoginUser().getId(), work_creattime);
                // A "fail" status is kept so a failed upload is still shown as failed; any other
                // status becomes "sending".
                if (!"fail".equals(tempstr)) {
                    tempstr = "sending";
                }
                int id = Integer.parseInt(noteId);
                createnote = new NoteInfo(id, userId, 0, img_num, content, audio, audioDuration, nickName, nowdaytimestr, mlocal_imgs, "0", type, summery, first_url, work_creattime, tempstr, workinfo.getFile_name(), workinfo.getFile_size() + "", workinfo.getFile_path(), workinfo.getTitle());
                instance.update_byid(createnote, getLoginUser().getId());
            } else {

                String tempstr = instance.get_status_bytime(getLoginUser().getId(), work_creattime);
                if (!"fail".equals(tempstr)) {
                    tempstr = "sending";
                }
                createnote = new NoteInfo(-1, userId, 0, img_num, content, audio, audioDuration, nickName, nowdaytimestr, mlocal_imgs, "0", type, summery, first_url, work_creattime, tempstr, workinfo.getFile_name(), workinfo.getFile_size() + "", workinfo.getFile_path(), workinfo.getTitle());
                instance.update_bytime(createnote, getLoginUser().getId());
            }
            DingBackgroundNetter.getInstance().addNetRequest();
            if (!cansave) {
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.college.changednote");
                intent.putExtra("sendnote", createnote);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                isInserVoiceClick = false;
                freshTopButton();
                freshContentEdit(false);
                showDealTime(createnote);
                hideSaveButton();
                hideSoftInput();
                MobclickAgent.onEvent(mappContext, "edit_note");
            }

        }
    }

    /**
     * Requests a share id (request 247); "0" means no group or no user, and both "0" marks a
     * third-party share.
     */
    private void share_Note(String workgroup_id, String client_id) {
        String url = addSysWebService("system_service.php?action=share_note");
        HashMap params = new HashMap<>();
        params.put("token", getLoginUser().getToken());
        params.put("note_id", noteID);
        params.put("workgroup_id", workgroup_id);
        params.put("user_id", client_id);
        getDataFromServer(new HttpRequest(247, url, params) {

            @Override
            public Object parse(JSONObject data) throws RequestException {
                return new MResult<ShareInfo>(data) {

                    @Override
                    public ShareInfo parse(JSONObject object) throws RequestException {
                        return new ShareInfo(object);
                    }

                };
            }
        });
    }


    /**
     * Share data returned by request 247 or built locally for a shared note; values stay strings
     * as received.
     */
    class ShareInfo extends BaseManager {
        String share_id;
        String share_content;
        String audio_num;
        String image_num;
        String file_num;
        String title;

        public ShareInfo(JSONObject object) throws RequestException {
            if (object != null) {
                try {
                    share_id = get(object, "share_note_id");
                    share_content = get(object, "note_content");
                    audio_num = get(object, "audio_num");
                    image_num = get(object, "image_num");
                    file_num = get(object, "file_num");
                    title = get(object, "note_title");
                } catch (JSONException e) {
                    throw new RequestException(e);
                }
            }
        }

        /**
         * Only id and content are set; counts and title stay null, so getShareNoteFile expects the
         * server form.
         */
        public ShareInfo(String share_id, String shareNoteContent) {
            this.share_id = share_id;
            this.share_content = shareNoteContent;
        }

        public String getShare_id() {
            return share_id;
        }

        public String getShare_content() {
            return share_content;
        }

        public String getAudio_num() {
            return audio_num;
        }

        public String getImage_num() {
            return image_num;
        }

        public String getFile_num() {
            return file_num;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * 记事详情接口
     */
    public void GetNoteDetail(String noteID) {
        // Fetches a note by server id as request 239, rendered in callBackForServerSucess.
        String url = addSysWebService("system_service.php?action=get_note_detail");
        HashMap params = new HashMap<>();
        params.put("token", getLoginUser().getToken());
        params.put("note_id", noteID);
        getDataFromServer(new HttpRequest(239, url, params) {

            @Override
            public Object parse(JSONObject data) throws RequestException {
                return new MResult<NoteInfo>(data) {

                    @Override
                    public NoteInfo parse(JSONObject object)
                            throws RequestException {
                        return new NoteInfo(object);
                    }
                };
            }
        });
    }

    private void GetShareNoteDetail(String noteID) {
        // Fetches a shared note by share id as request 248.
        String url = addSysWebService("system_service.php?action=get_share_note_detail");
        HashMap params = new HashMap<>();
        params.put("token", getLoginUser().getToken());
        params.put("share_note_id", noteID);
        getDataFromServer(new HttpRequest(248, url, params) {

            @Override
            public Object parse(JSONObject data) throws RequestException {
                return new MResult<NoteInfo>(data) {

                    @Override
                    public NoteInfo parse(JSONObject object)
                            throws RequestException {
                        return new NoteInfo(object);
                    }
                };
            }
        });
    }

    private boolean isInput;
    private boolean hasContent;
    private boolean isInserImgClick;

    /**
     * Runs once per keyboard-up transition, since the layout listener fires repeatedly. In the
     * editing modes it reveals the title and editor, enables the action bar and done button and
     * drops clickable spans so tags can be edited. Half a second later it scrolls by the touch's
     * screen Y minus the action bar's top when positive; a touch at 1500 with the bar at 1100
     * scrolls 400 px.
     */
    private void onKeyboardUp() {
        if (!isInput) {
            Log.d("tag", "键盘弹出状态");
            isInput = true;
            isdonebtnclick = false;
            findViewById(R.id.title_line).setVisibility(View.VISIBLE);
            titleEditLayout.setVisibility(View.VISIBLE);
            tempEdit.setVisibility(View.VISIBLE);
            if (startType.equals(NORMALSTART) || startType.equals(PHOTOSTART) || startType.equals(AUDIOSTART) || startType.equals(DETAILSTART)) {
                if (startType.equals(DETAILSTART))
                    leftBackBtn();
                if (needAudio) {
                    needAudio = false;
                    Selection.setSelection(tempEdit.getText(), 0);
                }
                if (recordLayout.getVisibility() == View.VISIBLE) {
                    actionLayout.setVisibility(View.VISIBLE);
                } else
                    actionLayout.setVisibility(View.VISIBLE);
                tempEdit.clearallMyClcikSpan();
                findViewById(R.id.donebtn).setVisibility(View.VISIBLE);
                helpRedLayout.setVisibility(View.VISIBLE);
            } else {
                hideSoftInput();
            }
            noteDateTx.setVisibility(View.GONE);
            tempEdit.setCursorVisible(true);
            titleEdit.setCursorVisible(true);
            allLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LinearLayout root = (LinearLayout) findViewById(R.id.write_lay);
                    int[] position = new int[]{0, 0};
                    actionLayout.getLocationOnScreen(position);
                    int ydiff = (int) selectionY - position[1];
                    int currentopscroll = allLayout.getScrollY();
                    if (ydiff >= 0)
                        allLayout.scrollBy(0, ydiff);
                }
            }, 500);
        }
        freshtipsredpoint();
    }

    /**
     * Runs once per keyboard-down transition. A keyboard closed for recording or a picker keeps
     * editing mode; otherwise detail and new-text modes go back to reading without switching to
     * read-only, and other listed modes do that switch. The title row stays visible when the body
     * is empty.
     */
    private void onKeyboardDown() {
        if (isInput) {
            isInput = false;
            Log.d("tag", "键盘收起状态" + isInserImgClick);
            titleEditLayout.setVisibility(isNull(titleEdit.getText().toString()) ? View.GONE : View.VISIBLE);
            if (startType.equals(DETAILSTART) || startType.equals(LOOKSHARESTART) || startType.equals(NORMALSTART) || startType.equals(AUDIOSTART)) {
                if (isInserVoiceClick) {
                    leftBackBtn();
                    isInserVoiceClick = false;
                } else {
                    if (!isInserImgClick) {
                        if (startType.equals(DETAILSTART)) {
                            if (isdonebtnclick) {
                                isdonebtnclick = false;
                            } else if (!isNull(noteContent.trim()) || !isNull(titleEdit.getText().toString())) {
                                leftBackBtn();
                                if (isNull(noteContent.trim())) {
                                    tempEdit.setVisibility(View.GONE);
                                    findViewById(R.id.title_line).setVisibility(View.GONE);
                                }
                            }
                        } else if (startType.equals(NORMALSTART)) {
                            if (isdonebtnclick) {
                                isdonebtnclick = false;
                            } else if (!isNull(noteContent.trim())) {
                                leftBackBtn();
                            }
                        } else {
                            leftBackBtn();
                            freshContentEdit(false);
                            noteDateTx.setVisibility(View.VISIBLE);// 刷新更新时间
                        }
                    }
                }
            }
            if (isNull(noteContent.trim())) {
                titleEditLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Blocks the keyboard for 500 ms by setting the input type to TYPE_NULL, then restores the
     * saved type.
     */
    private void disableSoftInputWhenAudioStart() {
        final int inputType = tempEdit.getInputType();
        tempEdit.setInputType(InputType.TYPE_NULL);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.setInputType(inputType);
            }
        }, 500);
    }

    /**
     * Disables the editor for 100 ms so a span tap does not open the keyboard, then clears the
     * selection.
     */
    private void disableTempEditSoftInput() {
        tempEdit.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.setEnabled(true);
                Editable editable = tempEdit.getText();
                Selection.removeSelection(editable instanceof Spannable ? (Spannable) editable : new SpannableString(editable));
            }
        }, 100);
    }

    private void getShareContent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            } else if (type.startsWith("audio/")) {
                handleSendAudio(intent); // Handle single audio being sent
            } else if (type.startsWith("application/")) {
                handleSendAudio(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }

    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String title = intent.getStringExtra(Intent.EXTRA_TITLE);

        if (sharedText != null) {
            // Update UI to reflect text being shared
            tempEdit.setText(sharedText);
        }
    }

    /**
     * Runs one image through the same Uri handling as the picker, scaled.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // Update UI to reflect image being shared
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            imageUris.add(imageUri);
            dealImages(imageUris, false);
        }
    }

    /**
     * Reads the duration in whole seconds and keeps the Uri's path as voiceFilePath; no span is
     * inserted here.
     */
    void handleSendAudio(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(this, imageUri);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.prepare();
            voiceLength = String.valueOf(mp.getDuration() / 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (imageUri != null) {
            voiceFilePath = imageUri.getPath();
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
        }
    }

    /**
     * Sets up the number popup: type 1 shows all five actions and mentions a mobile number when
     * the text starts with 1 and is longer than 10 characters, as an 11-digit number would; type 2
     * hides the first two actions.
     */
    private void showSpanPopupMenu(String mText, int type) {

        if (mSpanPopupMenu == null) {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        if (type == 1) {
            mSpanPopupMenu.setSpantext(mText);
            if (mText.startsWith("1") && mText.length() > 10)
                mSpanPopupMenu.setMaybetext("可能是一个手机号或瞄瞄号，您可以:");
            else
                mSpanPopupMenu.setMaybetext("可能是一个电话号码或瞄瞄号，您可以:");
            mSpanPopupMenu.setbt1visable(View.VISIBLE);
            mSpanPopupMenu.setbt2visable(View.VISIBLE);
            mSpanPopupMenu.setbt1type(1);
            mSpanPopupMenu.setbt2type(2);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        } else if (type == 2) {
            mSpanPopupMenu.setSpantext(mText);
            mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
            mSpanPopupMenu.setbt1visable(View.GONE);
            mSpanPopupMenu.setbt2visable(View.GONE);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        }
        mSpanPopupMenu.show();
    }

    /**
     * Copies the chosen file's path, name and size into state and the loaded note, then inserts
     * the attachment span at the saved caret.
     */
    private void setFileInfo(DdFileInfo info) {
        attachmentFilePath = info.getFilePath();
        attachFileName = info.getFileName();
        attachFileSize = info.getFileSize() + "";
        if (tempInfo != null) {
            tempInfo.setFile_name(attachFileName);
            tempInfo.setFile_size(attachFileSize);
            tempInfo.setFile_url(attachmentFilePath);
        }
        Bitmap bit = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
        if (bit != null) {
            SpannableString bitmapMime = getBitmapMime(bit, "file");
            insertIntoEditText(bitmapMime);
        }
    }

    /**
     * The layout is rendered only when fillFileInfoLayout returns false; true would yield null.
     */
    private Bitmap createAttachmentFileDrawble(Context context, String attachmentFilePath) {
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.layout_file_attachment, null);
        view.setLayoutParams(tempEdit.getLayoutParams());
        if (!fillFileInfoLayout(view, attachmentFilePath)) {
            return createViewBitmap(context, view);
        } else {
            return null;
        }
    }

    /**
     * Same sizing as createVoiceDrawble: full usable width and 52.5dp plus 20dp height; the cache
     * is copied before being destroyed.
     */
    private Bitmap createViewBitmap(Context context, View view) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int startMargin = (int) (52.5 * dm.density + 0.5) + (int) (20 * dm.density + 0.5f);
        int defaultMargin = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
        int canToUse = dm.widthPixels - 2 * defaultMargin;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(startMargin, View.MeasureSpec.EXACTLY);
        int widthspec = View.MeasureSpec.makeMeasureSpec(canToUse, View.MeasureSpec.EXACTLY);
        view.measure(widthspec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            view.destroyDrawingCache();
        } else {
            view.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Fills name, size and icon from the loaded note when present, otherwise from a FileMessage
     * built on the local path. Picture files get a thumbnail: storage keys starting with "note/"
     * are loaded with a resize style, local files by Uri.
     */
    private boolean fillFileInfoLayout(View view, String attachmentFilePath) {
        View layout = view.findViewById(R.id.file_lay);
        ImageView type = (ImageView) layout.findViewById(R.id.file_type_img);
        TextView name = (TextView) layout.findViewById(R.id.file_name_tx);
        TextView size = (TextView) layout.findViewById(R.id.file_size_tx);
        ImageView delete = (ImageView) layout.findViewById(R.id.file_delete);
        String fileName;
        if (tempInfo != null) {
            fileName = tempInfo.getFile_name();
            name.setText(tempInfo.getFile_name());
            if (tempInfo.getFile_size() != null) {
                FileTypeUtils utils = new FileTypeUtils();
                size.setText(utils.formatFileSize(Integer.parseInt((tempInfo.getFile_size()))));
            }
        } else {
            FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://" + attachmentFilePath));
            if (fileMessage == null) {
                return false;
            }
            fileName = attachFileName;
            if (!isNull(this.attachmentFilePath)) {
                name.setText(attachFileName);
                FileTypeUtils utils = new FileTypeUtils();
                size.setText(utils.formatFileSize(fileMessage.getSize()));
            }
        }

        delete.setVisibility(View.GONE);
        layout.setBackgroundResource(R.drawable.bg_white_corner_stroke);
        layout.setVisibility(View.VISIBLE);
        final int drawble = FileUtils.fileTypeImageId_round(fileName);
        if (drawble == R.drawable.rc_file_icon_picture) {
            if (this.attachmentFilePath.startsWith("note/")) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(drawble)
                        .showImageForEmptyUri(drawble)
                        .showImageOnFail(drawble)
                        .cacheInMemory(true).cacheOnDisk(true).build();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.attachmentFilePath + "?x-oss-process=style/workgroup_file", type, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        ((ImageView) view).setImageResource(drawble);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                type.setImageURI(Uri.fromFile(new File(this.attachmentFilePath)));
            }
        } else {
            type.setImageResource(drawble);
        }
        return false;
    }

    /**
     * Draws the attachment span and replaces the given tag text in the editor, and also in the
     * read-only view for shared notes.
     */
    private void insertAttachmentFlileLayout(String imagePath) {
        Bitmap bit = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
        if (bit != null) {
            SpannableString bitmapMime = getBitmapMime(bit, "file");
            insertIntoEditText(bitmapMime, imagePath);
            if (startType.equals(LOOKSHARESTART)) {
                insertIntoTextView(bitmapMime, imagePath);
            }
        }
    }

    /**
     * Storage keys starting with "note" are opened as remote files and anything else as a local
     * path; attachFileSize must parse as a long.
     */
    private void gotoFileInfoActivity() {
        String webUrl;
        String localPath;
        if (attachmentFilePath.startsWith("note")) {
            webUrl = "http://oss.example/" + attachmentFilePath;
            localPath = null;
        } else {
            localPath = attachmentFilePath;
            webUrl = null;
        }

        FileIndexer.openFileInfo(this, webUrl, localPath, attachFileName, Long.parseLong(attachFileSize), null, getLoginUser().getId());
    }

    /**
     * Returns the first regular file listed directly under path, or null when there is none.
     */
    private File getFile(String path) {
        File file = new File(path);
        File[] array = file.listFiles();
        for (int i = 0; i < array.length; i++) {
            File f = array[i];
            if (f.isFile()) {
                return f;
            }
            if (!f.getAbsolutePath().contains(".thumnail"))
                getFile(f.getAbsolutePath());
        }
        return null;
    }

    /**
     * On Android 6.0 and later uses a white status bar with dark icons.
     */
    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            int flag = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * Span placed over a tag. imagePath "file" marks the attachment, any other non-empty value an
     * image, and an empty value a voice entry described by audioInfo.
     */
    public class ImageClickableSpan extends ClickableImageSpan {
        private String imagePath;

        private AudioInfo audioInfo;
        private SpannableString parentSpannalbe;

        public ImageClickableSpan(Context context, Drawable d) {
            super(d);
        }

        public ImageClickableSpan(Context context, Drawable d, String imagePath) {
            super(d);
            this.imagePath = imagePath;
        }

        public ImageClickableSpan(Context context, Drawable d, String imagePath, AudioInfo audioInfo) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
        }

        public ImageClickableSpan(Context context, Drawable d, String imagePath, AudioInfo audioInfo, SpannableString parentSpannalbe) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
            this.parentSpannalbe = parentSpannalbe;
        }

        /**
         * Opens the attachment, or the image viewer with every image of the note in tag order and
         * the tapped one as start index. A voice span plays 50 ms later and moves the caret past
         * it.
         */
        @Override
        public void onClick(final View widget) {
            if (!isNull(imagePath)) {
                disableTempEditSoftInput();
                tempEdit.clearFocus();
                if ("file".equals(imagePath)) {
                    gotoFileInfoActivity();
                } else {
                    int currentIndex = 0;
                    ArrayList<String> imagePaths = new ArrayList<>();
                    log_d(imagePath + "==>" + mUsePics.size());
                    ArrayList<ImageInfos> imageinfos = new ArrayList<ImageInfos>();
                    Pattern p = Pattern.compile("<img src.*?/>");
                    Matcher m = p.matcher(noteContent);
                    int i = 0;
                    while (m.find()) {
                        String imgUrl = m.group().replace("<img src=", "").replace("/>", "").replace("'", "");
                        if (imgUrl.equals(imagePath)) {
                            currentIndex = i;
                            Rect rect = new Rect();
                            widget.getGlobalVisibleRect(rect);
                            imageinfos.add(new ImageInfos(imagePath, ""));
                        } else {
                            imageinfos.add(new ImageInfos(imgUrl, ""));
                        }
                        i++;
                    }
                    if (imageinfos.size() > 0) {
                        // 传入当前位置和图片地址列表
                        startToShowPicAnimationActivity(currentIndex, imageinfos);
                    }
                }
            } else {
                if (!iskeyboardUp) {
                    disableTempEditSoftInput();
                    tempEdit.clearFocus();
                }
                tempEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayAudio(audioInfo, ImageClickableSpan.this);
                        freshSelection(audioInfo);
                    }
                }, 50);
            }
        }

        /**
         * Removes only this span; the tag text stays in the editor.
         */
        public void removeSpan() {
            tempEdit.getText().removeSpan(this);
        }

        public SpannableString getParentSpannalbe() {
            return parentSpannalbe;
        }
    }

    /**
     * Draws a bitmap scaled to total_width with aspect kept, below a top margin and with rounded
     * corners. Example: 400x300 bitmap, width 800, margin 30: height 600, drawn in (0,30,800,630),
     * bounds (0,30,800,660), leaving the margin below as well.
     */
    private static class RoundedDrawable3 extends Drawable {

        protected final float cornerRadius;

        protected final BitmapShader bitmapShader;
        protected final RectF mBitmapRect;
        protected final RectF mRect = new RectF();

        protected final Paint paint;

        public RoundedDrawable3(Bitmap bitmap, int cornerRadius, int marginTop, int total_width) {
            this.cornerRadius = cornerRadius;

            bitmapShader =
                    new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint = new Paint();
            paint.setAntiAlias(true);
            int b_width = bitmap.getWidth();
            int b_height = bitmap.getHeight();
            int width = total_width;
            int height = b_height * width / b_width;
            Rect r = new Rect(0, marginTop, width, marginTop * 2 + height);
            mRect.set(0, marginTop, width, marginTop + height);
            Matrix mBitmapMatrix = new Matrix();
            mBitmapMatrix.setRectToRect(mBitmapRect, mRect,
                    Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(mBitmapMatrix);
            paint.setShader(bitmapShader);
            setBounds(r);
        }

        /**
         * Fills the target rect with the scaled bitmap through the shader.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        }

        /**
         * Reported as translucent because rounded corners leave transparent pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }

    /**
     * Holds share data from request 247 or from a shared note; used when the share sheet is built.
     */
    private ShareInfo tempShareInfo;
    /**
     * JSON of the images in use, rebuilt by mUpPicsToString on every refreshNoteContent.
     */
    private String imageRecordPaths = "";
}
