/*
 * Lets a user write an article as a title plus a rich text body, then publishes it. In the body,
 * images are stored as `<img src='...'/>` tags and attachments as `<attach src='...'></attach>`
 * tags, each shown through an image span. On submit, refreshNoteContent scans the body to rebuild
 * the image count, the separator-joined image path string and the used-attachment list.
 * sendArticle then uploads local images and attachments to object storage one at a time, swapping
 * each local path in the body for the returned object key. Finally setArticle posts the body,
 * title and attachment JSON. A clipboard listener strips tags from copied text, keyboard
 * visibility is inferred from layout heights, and screen brightness can be dimmed and later
 * restored.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.ClickableImageSpan;
import org.lanvavo.college.ClickableMovementMethod;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.R;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.entity.AudioInfo;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.mediaaccount.entity.Event;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.util.NoteAttachmentUtils;
import org.lanvavo.college.view.RichNoteEdit;
import org.lanvavo.college.view.SpanablePopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class SendMediaArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The album result is
     * expected to carry a "selimgs" string list. The camera result relies on the path that
     * gotocamera stored beforehand.
     */
    final int albumRequestCode = 1;
    final int cameraRequestCode = 2;
    /**
     * Matches the file selector opened from the bx_addFile click; only the first returned file is
     * used.
     */
    final int FILE_ADD_RESULT = 4; // 添加附件。
    /**
     * Values of startType. PHOTOSTART makes refreshDate open the camera during onCreate, and both
     * values enable the editing toolbar when the keyboard rises.
     */
    public static final String PHOTOSTART = "1";
    public static final String NORMALSTART = "0";
    /**
     * Defaults to "2" and is replaced by the "entry" extra in getExras; doWithDoneBtnClick passes
     * it through to sendArticle.
     */
    private String entry = "2";
    private ScrollView allLayout;
    private RichNoteEdit tempEdit;
    private EditText titleEdit;
    private TextView noteDateTx;
    private SpanablePopupMenu mSpanPopupMenu;
    private String attachmentFilePath; // 附件地址
    private RelativeLayout actionLayout;
    /**
     * Cursor position to restore when the activity resumes. ImageClickableSpan.onClick sets it to
     * the span end plus one, and the onResume runnable applies it and then resets it to -1. It
     * starts at 0, so the first resume puts the cursor at the start.
     */
    private int imgspanindex;
    private ValueAnimator animator_brightness;
    private int old_brightness_mode = -2;// 如果不是 -2， 则说明发生过 修改屏幕亮度，那么就得在适当时机，恢复。
    /**
     * Manual brightness level read before dimming; restore_brightness writes it back when the
     * saved mode was not automatic.
     */
    private int old_brightness_value = -2;
    private float old_brightness_auto_adj = -2;
    private boolean iskeyboardUp;
    /**
     * Local creation timestamp from the "work_creattime" extra, 0 when absent. handleEvent ignores
     * any broadcast whose note has a different local_create_time, and addNote assigns a fresh
     * timestamp when this is still 0.
     */
    private long work_creattime;
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * Snapshot of the body text taken by refreshNoteContent or by an image span click; isNoteEmpty
     * and onKeyboardDown read this snapshot rather than the live editor.
     */
    private String noteContent = "";
    /**
     * Set by refreshNoteContent: 0 when the body has no image tag, 1 when it has at least one.
     */
    private int type = 0;
    /**
     * Second line of the tag-free body, newline removed and capped at 50 characters.
     */
    private String summery = "";
    /**
     * Source of the first image tag found in the body, or empty when there is none.
     */
    private String mimgattachment_url;
    private String mlocal_imgs; // 记录笔记中使用了的图片的地址，多个图片之间使用 "a12b@" 分割。
    private String startType = "0";// 0 正常的，1 拍照的
    private String oldContent = "";
    private String noteID = "";
    private String attachFileName;
    private String attachFileSize;
    /**
     * When true, isFinish closes the activity after each server callback and callBeforeDataBack
     * skips its progress dialog.
     */
    private boolean needFinish = false;
    private AlertDialog dlg;
    private boolean needDialog = false;
    private boolean isdonebtnclick = false;
    private boolean isEventMove = false;
    private boolean isInput = false;  // 是否处于输入状态。
    private NoteInfo tempInfo;// 当前编辑的笔记。
    private View titleEditLayout;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on the scroll view, used to tell a tap from a
     * drag with a 10 px threshold.
     */
    private int scrollStartTouchX = 0;
    private int scrollStartTouchY = 0;
    /**
     * Set just before a picker opens and cleared one frame after an attachment span is inserted.
     */
    private boolean isInserImgClick = false;
    private String tempPath;
    /**
     * Cursor position captured on touch and again before a picker opens. The attachment insertion
     * uses this saved value because the editor's own selection may have changed while the picker
     * was shown.
     */
    private int selectionStart = 0;
    /**
     * Incremented for each image tag that fillContentView starts loading and decremented when that
     * bitmap arrives; freshFileCount reacts once it returns to 0.
     */
    private int fileCount = 0;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private boolean isDetialStart = false;
    /**
     * mUpPics holds image records parsed from the note's JSON. mUsePics is the subset whose file
     * name still appears in a body tag, and refreshNoteContent rebuilds it.
     */
    private ArrayList<UpImages> mUpPics;
    private ArrayList<String> mPics;
    private ArrayList<UpImages> mUsePics;
    private LocalBroadcastManager broadcastManager;
    private final int IMGHEIGHT = 0;
    /**
     * True while both the title and the body are empty; each text watcher updates it.
     */
    private boolean needdelete = false;
    private boolean saveneedDialog = false;
    /**
     * Also used as the request code for the camera permission prompt, and
     * onRequestPermissionsResult matches on it.
     */
    private final int PIC_SEL_REQUEST_CODE = 100;
    /**
     * On return from system settings, if write-settings access is granted, dimming is posted with
     * a 1200 ms delay.
     */
    private final int SYS_SETTING_REQUEST_CODE = 120;

    private TextView tv_submit;
    /**
     * attachmentFils collects every file picked. usedAttachmentFils keeps only those whose path
     * still appears in an attach tag; it is rebuilt on each submit, and its paths are replaced by
     * object keys as uploads finish.
     */
    private ArrayList<DdFileInfo> attachmentFils = new ArrayList<>();
    private ArrayList<DdFileInfo> usedAttachmentFils = new ArrayList<>();
    /**
     * Object key prefix for uploads. A path that already starts with it counts as uploaded, so
     * sendImagToOss skips it and gotoFileInfoActivity treats it as remote.
     */
    private String pre = "article/";
    private static final String IMAGE_TYPE = ".png";
    /**
     * Screen width minus two margin_30 paddings. Inline images and attachment cards are scaled to
     * this width, e.g. 1080 px screen and 90 px padding give 900 px.
     */
    private int imgwidth;
    /**
     * 10 dp rounded to pixels; at density 3 it is 10 * 3 + 0.5 = 30.5, truncated to 30.
     */
    private int imgmargin;
    private boolean from_widget;


    /**
     * Starts the editor with the given entry, note id and start type; the type becomes startType
     * in getExras.
     */
    public static void actionStart(Activity context, String entry, String nId, String type) {
        Intent intent = new Intent(context, SendMediaArticleActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("nId", nId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }


    /**
     * Puts the first argument under "share_content" rather than "entry", so getExras leaves entry
     * at its default "2".
     */
    public static void actionShareDetailStart(Activity context, String entry, String nId, String type) {
        Intent intent = new Intent(context, SendMediaArticleActivity.class);
        intent.putExtra("share_content", entry);
        intent.putExtra("nId", nId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    public static void actionShareDetailStart(Context context, String entry, String nId, String type) {
        Intent intent = new Intent(context, SendMediaArticleActivity.class);
        intent.putExtra("share_content", entry);
        intent.putExtra("nId", nId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * The layout is set before super.onCreate. The steps after it use tempEdit, actionLayout and
     * startType, which findView and getExras fill in.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_send_media_article);
        mContext = this;
        isNeedStopRecorder = false;  // 该界面不需要 进行停止 录音操作。
        super.onCreate(savedInstanceState);
        // When checkLoginStatus reports true, onCreate stops here, so the clipboard listener and
        // the broadcast receiver are never set up.
        if (checkLoginStatus())
            return;

        int dialogPadding = Math.round(mContext.getResources().getDimension(R.dimen.margin_30));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        imgwidth = dm.widthPixels - dialogPadding * 2;
        imgmargin = (int) (10 * dm.density + 0.5f);


        mUpPics = new ArrayList<>();
        mUsePics = new ArrayList<>();
        // Images are cached on disk only and decoded as RGB_565, which needs 2 bytes per pixel
        // instead of 4.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        refreshDate();
        regClipboardListener();

        // For any start type other than NORMALSTART, focus moves to the done button and the
        // keyboard is hidden. The body then shows in its read-only style with clickable spans.
        if (startType.equals(NORMALSTART) == false) {
            findViewById(R.id.donebtn).requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }
        getShareContent();
        // Three actions are registered, but handleEvent acts only on send.sucess and save.sucess,
        // and it treats the two the same way.
        mFilter = new IntentFilter("org.lanvavo.college.note.send.sucess");
        mFilter.addAction("org.lanvavo.college.note.send.fail");
        mFilter.addAction("org.lanvavo.college.note.save.sucess");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Registered with the in-process broadcast manager and unregistered in onDestroy, where
        // any exception from unregistering is ignored.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    /**
     * Shows the guide dialog, which cannot be dismissed by touching outside; only its ok button
     * closes it.
     */
    private void showTipsGuide() {

        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_note_yd);
        window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 确定。
                dlg.dismiss();
            }
        });
    }


    /**
     * Accepts a sent or saved note only if its local_create_time equals work_creattime, so
     * broadcasts about other notes do not change this editor's noteID.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();

        if ("org.lanvavo.college.note.send.sucess".equals(action)) {
            //发送成功。
            log_w("org.lanvavo.college.note.send.sucess" + " ");

            if (work_creattime != 0) {
                NoteInfo sendnote = intent.getParcelableExtra("sendnote");
                String deal_time = intent.getStringExtra("deal_time");
                if (sendnote != null && sendnote.local_create_time == work_creattime) {
                    onSendSuccess(sendnote, deal_time);
                }
            }
        } else if ("org.lanvavo.college.note.save.sucess".equals(action)) {
            if (work_creattime != 0) {
                NoteInfo sendnote = intent.getParcelableExtra("sendnote");
                String deal_time = intent.getStringExtra("deal_time");
                if (sendnote != null && sendnote.local_create_time == work_creattime) {
                    onSendSuccess(sendnote, deal_time);
                }
            }
        }
    }

    /**
     * Records only the server id of the matching note into noteID; the time description is not
     * used.
     */
    private void onSendSuccess(NoteInfo sendnote, String description) {
        noteID = String.valueOf(sendnote.getId());
    }

    /**
     * 监听剪切板的变化，去掉复制内容中的图片和附件标签。
     */
    private ClipboardManager cb;

    /**
     * Obtains the clipboard service lazily and attaches the listener; onDestroy detaches it.
     */
    private void regClipboardListener() {
        if (cb == null) {
            cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            doWhenClipboardChanged();
        }
    };

    /**
     * Reads the first item of the primary clip and strips image, audio and attach tags from it.
     * The clip is rewritten only when the stripped text differs. That rewrite fires this listener
     * again, and the second pass finds nothing to strip, so the loop stops after one round.
     */
    protected void doWhenClipboardChanged() {
        if (cb == null) {
            cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }
        if (cb.hasPrimaryClip()) {
            ClipData mClipData = cb.getPrimaryClip();
            ClipData.Item item = mClipData.getItemAt(0);
            String text = String.valueOf(item.getText());
            String text2 = removeContentUrl(false, text);
            if (!text2.equals(String.valueOf(item.getText()))) {
                cb.setPrimaryClip(ClipData.newPlainText(null, text2));
            }
        }
    }

    /**
     * For photo and normal start types, waits 200 ms before raising the keyboard, then restores
     * the cursor saved by an image click, or moves it to 0 when there is no selection.
     */
    protected void onResume() {
        super.onResume();

        // 编辑的时候 需要唤起键盘
        if (startType.equals(PHOTOSTART) || startType.equalsIgnoreCase(NORMALSTART)) {
            tempEdit.postDelayed(new Runnable() {
                public void run() {
                    showSoftInput();
                    // 还原光标 的位置。
                    if (imgspanindex != -1) {
                        tempEdit.setSelection(imgspanindex);
                    } else if (tempEdit.getSelectionStart() == -1) {
                        tempEdit.setSelection(0);
                    }
                    imgspanindex = -1;
                }
            }, 200);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any pending dimming before restoring brightness, so a delayed runnable cannot
        // dim the screen after the user has left.
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }

    @Override
    protected void onDestroy() {
        if (cb != null) {
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        }
        mClipChangedListener = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * The first back press closes an open span popup. Otherwise the exit confirmation is shown and
     * false is returned.
     */
    @Override
    protected boolean onKeyBack() {
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
            return true;
        }
        showExitDialog();

        return false;
    }

    @Override
    protected void findView() {
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        findViewById(R.id.donebtn).setOnClickListener(this);
        findViewById(R.id.button_title_left).setOnClickListener(this);

        // The done button stays disabled until selectChangeModel sees non-blank text in the title
        // or the body.
        findViewById(R.id.donebtn).setEnabled(false);
        noteDateTx = (TextView) findViewById(R.id.note_update_time);
        actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
        tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
        tempEdit.addTextChangedListener(editTextChangeWatcher);
        ClickableMovementMethod mClickableMovementMethod = ClickableMovementMethod.getInstance();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Passes the content width, and the same width less 20 dp, to the movement method; at
        // density 3 with 900 px this gives 900 and 840.
        int dialogPadding = (int) (getResources().getDimension(R.dimen.margin_30) + 0.5f);
        int maxi = dm.widthPixels - dialogPadding * 2;
        int mar = (int) (dm.density * 20);
        mClickableMovementMethod.setMax_x(maxi, maxi - mar);

        tempEdit.setMovementMethod(mClickableMovementMethod);
        setEditHint("记下这一刻的想法...");
        allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
        // Tells a tap from a drag. DOWN records raw coordinates, and a MOVE of more than 10 px on
        // either axis marks a drag. An UP without a drag counts as a tap on empty space. The
        // listener returns false so the ScrollView still scrolls.
        allLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX();
                        scrollStartTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isEventMove) {
                            doWithScrollViewClick();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(((int) event.getRawX()) - scrollStartTouchX) > 10 || Math.abs(((int) event.getRawY()) - scrollStartTouchY) > 10) {
                            isEventMove = true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        final LinearLayout contentViewLay = (LinearLayout) findViewById(R.id.write_lay);
        ViewTreeObserver viewTreeObserver = contentViewLay.getViewTreeObserver();
        // Infers the keyboard from layout heights. With a root height of 2000 the threshold is
        // 500; a content height of 1200 leaves a difference of 800, so the keyboard counts as up.
        // This runs on every layout pass, so onKeyboardUp and onKeyboardDown act only on a change
        // of state.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = contentViewLay.getRootView().getHeight();
                int offset = (int) (height * 0.25f);

                int heightDifference = height - contentViewLay.getHeight();
                iskeyboardUp = heightDifference > offset;
                if (heightDifference > offset) {
                    onKeyboardUp();
                } else {
                    onKeyboardDown();
                }
            }
        });
        titleEdit = (EditText) findViewById(R.id.titleedit);
        titleEditLayout = findViewById(R.id.title_layout);

    }

    private void setEditHint(String hint) {
        tempEdit.setHint(hint);
    }

    /**
     * Missing string extras keep their field defaults, so startType stays "0" and entry stays "2".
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
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
        from_widget = mIntent.getBooleanExtra("from_widget",false);

    }

    @Override
    protected void setListener() {
        findViewById(R.id.work_pic).setOnClickListener(this);
        // A click on a text span first disables the editor briefly so the tap does not raise the
        // keyboard, then routes the span text by its pattern.
        tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {

            @Override
            public void onSpannableClick(CharSequence text) {
                disableTempEditSoftInput();
                String str = text.toString();
                handlerSpanable(str);
            }
        });
        // Records the touch Y and the cursor before the EditText handles the event; onKeyboardUp
        // uses selectionY to scroll the touched line into view.
        tempEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectionX = event.getY();
                selectionY = event.getRawY();
                selectionStart = tempEdit.getSelectionStart();
                return false;
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the title refreshes the done button and needdelete, just as the body
                // watcher does.
                selectChangeModel();

                needdelete = TextUtils.isEmpty(s.toString()) && tempEdit.getText().toString().isEmpty();
            }
        });
    }


    private void handlerSpanable(String str) {
        if (str.matches("[1-9][0-9]{4,}")) {
            showSpanPopupMenu(str, 1);
        } else if (str.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
            showSpanPopupMenu(str, 2);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (str.startsWith("http:") || str.startsWith("https:")) {
                intent.setData(Uri.parse(str));
            } else {
                intent.setData(Uri.parse("http://" + str));
            }
            startActivity(intent);
        }

    }

    /**
     * Shows a progress dialog before a request unless the activity is about to finish.
     */
    protected void callBeforeDataBack(HttpRequest mHttpRequest) {
        mHttpRequest.getId();
        if (!needFinish) {
            showProgressDialog("");
        }
    }

    /**
     * Always cancels the progress dialog and finishes if needFinish is set; requests 9 and 96 only
     * log or cancel again.
     */
    protected void callAfterDataBack(HttpRequest mHttpRequest) {
        cancelProgressDialog();
        isFinish();
        switch (mHttpRequest.getId()) {
            case 9:
                Log.d("upload", "上传图片成功" + mHttpRequest.getParams().toString());
                cancelProgressDialog();
                break;
            case 96:
                cancelProgressDialog();
                break;
        }
    }

    /**
     * Request 246 shows a "generating link" progress dialog; every success then goes through
     * isFinish.
     */
    @Override
    public void callBackForServerSucess(HttpRequest mHttpRequest, org.lanvavo.college.BaseResult result) {

        switch (mHttpRequest.getId()) {
            case 246:
                showProgressDialog("正在生成链接");
                break;
        }
        isFinish();
    }

    /**
     * Shows the server message for any failure; request 238 also shows a publish-failed toast.
     */
    @Override
    public void callBackForServerFailed(HttpRequest mHttpRequest, org.lanvavo.college.BaseResult result) {
        ToastUtils.showLongToast(getApplication(), result.getMsg());
        isFinish();
        switch (mHttpRequest.getId()) {
            case 238:
                ToastUtils.showLongToast(mContext, "发布失败");
                break;
        }
    }


    /**
     * For a photo start, opens the camera (after a permission check) and asks for the keyboard.
     */
    private void refreshDate() {
        if (PHOTOSTART.equals(startType)) {
            gotocamera_M();

            showSoftInput();
        }
    }

    /**
     * Switches the editor to its read-only look: cursors hidden, the action bar gone, and all
     * click spans active so links and images respond to taps.
     */
    private void freshContentEdit(boolean cursorshow) {
        tempEdit.setCursorVisible(cursorshow);
       titleEdit.setCursorVisible(cursorshow);
        actionLayout.setVisibility(View.GONE);
        tempEdit.setallMyClcikSpan();
    }

    /**
     * Loads a stored note. It removes every backslash from the content, rebuilds mUpPics from the
     * note's image JSON, fills the editor, and shows the handling time.
     */
    private void viewParseDate(NoteInfo newNoteinfo) {
        tempInfo = newNoteinfo;
        noteID = String.valueOf(tempInfo.getId());
        noteContent = tempInfo.getContent().replace("\\", "");

        freshImageList(tempInfo.getImageList());
        fillContentView(noteContent);
        showDealTime(tempInfo);
    }

    /**
     * An empty body shows only the title. Otherwise the raw text, tags included, is set first.
     * Each image tag then starts an asynchronous load, and when it finishes the tag text is
     * replaced by an image span at the same spot.
     */
    private void fillContentView(String content) {
        if (content == null || content.isEmpty()) {
            if (tempInfo != null && !tempInfo.getTitle().isEmpty()) {
                titleEdit.setText(tempInfo.getTitle());
                titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);
                findViewById(R.id.title_line).setVisibility(View.GONE);
            }
        } else {
            oldContent = content;
            log_d("oldContent==>" + oldContent);
            tempEdit.setText(oldContent);
            titleEdit.setText(tempInfo.getTitle());
            findViewById(R.id.title_line).setVisibility(View.VISIBLE);
            // Non-greedy, so "<img src='a'/>x<img src='b'/>" yields two separate matches rather
            // than one long one.
            String imgReg = "<img src.*?/>";
            Pattern mPattern = Pattern.compile(imgReg);
            Matcher mm = mPattern.matcher(content);

            while (mm.find()) {
                fileCount++;
                String imgUrl = mm.group();
                String path = NoteAttachmentUtils.getImagePath(imgUrl);
                log_d("imgUrl==>" + path);
                addImageView(path, imgUrl);
            }

        }
    }


    /**
     * Returns the last path segment ending in jpg, png or mp3, e.g. "note/abc/12.jpg?x" gives
     * "12.jpg". When nothing matches, the input comes back unchanged. This lets uploaded records
     * be compared with body tags regardless of directory or host.
     */
    private String getFileName(String url) {
        Pattern pattern = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
        Matcher m = pattern.matcher(url);
        if (m.find()) {
            url = m.group();
        }
        return url;
    }

    /**
     * Null or empty input leaves mUpPics untouched. The list is cleared before parsing, so a
     * malformed array leaves it empty, while a single bad entry is skipped and the rest are kept.
     */
    private void freshImageList(String images) {
        if (!isNull(images)) {
            try {
                mUpPics.clear();
                JSONArray jsa = new JSONArray(images);
                for (int i = 0; i < jsa.length(); i++) {
                    try {
                        UpImages ui = new UpImages(jsa.getJSONObject(i));
                        mUpPics.add(ui);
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
     * Builds a JSON object keyed image0, image1 and so on from mUsePics in body order. A failed
     * put is only logged, and the index still advances.
     */
    private void mUpPicsToString() {
        JSONObject jo = new JSONObject();

        int index = 0;
        for (UpImages up : mUsePics) {
            try {
                jo.put("image" + index, up.getJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            index++;
        }
    }

    // 笔记的处理时间的描述。
    private void showDealTime(NoteInfo tempInfo2) {
        // Strings longer than three characters lose their last three, e.g. "12:30:45" shows as
        // "12:30"; shorter strings show as they are.
        noteDateTx.setVisibility(View.VISIBLE);
        String ds = tempInfo2.getDealTime();
        noteDateTx.setText(tempInfo2.getDealTime());
        if (ds.length() > 3) {
            noteDateTx.setText(ds.substring(0, ds.length() - 3));
        }

    }

    /**
     * 打开图片选择界面，最多 9 张图片
     */
    private void showPopupMenu() {
        // Allows up to 9 images in total. img_num comes from the last refreshNoteContent, so with
        // 7 images counted the picker accepts 2.
        int needsel = 9 - img_num;
        if (needsel <= 0) {
            ToastUtils.showLongToast(mContext, "最多只能添加9张图片");
        } else {
            Intent mIntent = new Intent(mappContext, PictureSelActivity.class);
            mIntent.putExtra("maxselnum", needsel);
            startActivityForResult(mIntent, PIC_SEL_REQUEST_CODE);
            overridePendingTransition(R.anim.bottom_in, R.anim.none);
        }
    }


    /**
     * 检测相机权限，再进行图片的拍摄。
     */
    private void gotocamera_M() {
        // The permission prompt reuses PIC_SEL_REQUEST_CODE, and onRequestPermissionsResult opens
        // the camera only for that code and only when the permission was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PIC_SEL_REQUEST_CODE);
        } else {
            gotocamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PIC_SEL_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera();
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的拍照权限，请在安全设置中开启!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private String imagePathByCamera;
    private int img_num;

    /**
     * Names the photo with a unique name plus ".png" and creates the photo directory if needed.
     * The full path is kept both in a field and in preferences, so camera() can still find the
     * file if the field is empty when the result returns.
     */
    private void gotocamera() {
        String name = AppInfoUtil.getUniqueName();
        name = name + IMAGE_TYPE;
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        String cameraPath = FileUtil.getPhotoDir(this);
        imagePathByCamera = cameraPath + name;
        File mfile = new File(cameraPath);
        if (!mfile.exists()) {
            mfile.mkdir();
        }
        File mfile2 = new File(mfile, name);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mfile2));
        Prefs.putString(mappContext, "approve_camear_path", imagePathByCamera);
        startActivityForResult(getImageByCamera, cameraRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
        log_w("gotocamera  imagePathByCamera = " + imagePathByCamera);
    }


    /**
     * Each image result first schedules the keyboard to reappear, then inserts the images. A
     * cancelled camera shot only brings the keyboard back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case albumRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    doWhenPicDataback(); // 图片选择的逻辑处理。
                    album(data);
                }
                break;
            case cameraRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    doWhenPicDataback(); // 图片选择的逻辑处理。
                    camera();
                } else {
                    mInputMethodManager.showSoftInput(tempEdit, 0);
                }
                break;
            case FILE_ADD_RESULT:// 添加文件。
                if (data != null) {
                    // Only the first selected file is kept. It is added to attachmentFils and
                    // inserted as an attachment card at the saved cursor.
                    ArrayList<DdFileInfo> sendSelectedFiles = data.getParcelableArrayListExtra("sendSelectedFiles");
                    FileIndexer indexer = FileIndexer.getInstance(mappContext);
                    ArrayList<String> filesPathList = new ArrayList<>();
                    if (sendSelectedFiles != null && sendSelectedFiles.size() > 0) {
                        // 只取第一个文件
                        for (DdFileInfo ddfile : sendSelectedFiles) {
                            attachmentFils.add(ddfile);
                            setFileInfo(ddfile);
                            break;
                        }
                        indexer.addFiles(filesPathList, getCurrentUser().getId());
                    }
                }
                break;
            case PIC_SEL_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    doWhenPicDataback(); // 图片选择的逻辑处理。
                    // When sendOrigin is true the images are inserted unscaled; otherwise each is
                    // replaced by a scaled copy first.
                    boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                    ArrayList<Uri> array = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    dealImages(array, sendOrigin);
                }
                break;
            case SYS_SETTING_REQUEST_CODE:
                // Write-settings access exists only from Android 6.0; when it has been granted,
                // dimming starts 1200 ms later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //安卓6.0
                    if (Settings.System.canWrite(mContext)) {
                        handler.postDelayed(runnable_bright, 1200);
                    }
                }
                break;
        }
    }

    /**
     * Waits 500 ms so the returning activity has focus again before the editor requests focus and
     * the keyboard.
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

    /**
     * Uses the in-memory camera path if present, else the one stored in preferences, and does
     * nothing if both are empty.
     */
    private void camera() {
        if (isNull(imagePathByCamera)) {
            String saved_imagePathByCamera = Prefs.getString(mappContext, "approve_camear_path");
            if (!isNull(saved_imagePathByCamera)) {
                editImage(saved_imagePathByCamera, 3);
            }
        } else {
            editImage(imagePathByCamera, 3);
        }
    }

    /**
     * Inserts each path from the "selimgs" list in order; a null intent or an empty list does
     * nothing.
     */
    private void album(Intent data) {
        if (data != null) {
            ArrayList<String> selectedImageList = data.getStringArrayListExtra("selimgs");
            if (selectedImageList != null && selectedImageList.size() > 0) {
                for (String path : selectedImageList) {
                    editImage(path, 3);// 配置选中的图片
                }
            }
        }

    }

    /**
     * File URIs give their path directly. Other URIs are resolved through the media store's DATA
     * column, reading the first row. Each resolved path is inserted in list order.
     */
    private void dealImages(List<Uri> array, boolean needsize) {
        if (array == null || array.size() == 0) {
            return;
        }
        for (Uri uri : array) {
            String result;
            if (uri.getScheme().startsWith("file")) {
                result = uri.getPath();
                editImage(result, needsize);
                continue;
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            editImage(result, needsize);
        }
    }

    /**
     * Forwards with needsize false, so these images are always scaled; the int argument has no
     * effect on the result.
     */
    private void editImage(String url, int type) {
        editImage(url, false);
    }

    /**
     * needsize true keeps the original file; false swaps in the path returned by
     * ImageUtils.getScaledImage. The chosen path is inserted at the cursor.
     */
    private void editImage(String url, boolean needsize) {
        if (needsize) {
            tempPath = url;
        } else {
            tempPath = ImageUtils.getScaledImage(mappContext, url);
        }

        addPic(tempPath);
    }

    /**
     * Records the path in mPics and starts loading it; the empty replace path means the span goes
     * in at the cursor.
     */
    private void addPic(String imagePath) {
        log_w("addPic  imagePath=" + imagePath);
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }
        mPics.add(imagePath);
        addImageView(imagePath, "");
    }

    /**
     * Adds the record to mUpPics, displays its thumbnail path, and uses its image URL as the tag
     * source.
     */
    private void freshLayoutImage(String suoluename, UpImages mi_d) {

        mUpPics.add(mi_d);
        log_d("添加新突破");
        addImageView(suoluename, mi_d.getimgurl(), "");
    }

    private void addImageView(String imagepath, String imagepath2) {
        if (!imagepath.contains("note/")) { //若是一张本地图片。 显示到界面就要添加 file://
            if (imagepath.contains("http:")) {
                imagepath = imagepath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
            } else {
                if (imagepath.contains("file:")) {

                } else if (imagepath.startsWith("/")) {
                    imagepath = "file://" + imagepath;
                }
            }

        }
        ImageLoader.getInstance().loadImage(imagepath, options,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View arg1, Bitmap sm) {
                        fileCount--;
                        insertIntoEditText(getBitmapImageMime(sm, imageUri), imagepath2);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }
                });
    }

    /**
     * Displays the bitmap from suoluename but writes imagepath into the tag, so the body refers to
     * the full image while the editor shows the given thumbnail.
     */
    public void addImageView(String suoluename, final String imagepath, String imagepath2) {
        if (!suoluename.contains("note/")) { //若是一张本地图片。 显示到界面就要添加 file://
            if (suoluename.startsWith("/")) {
                suoluename = "file://" + suoluename;
            }
        }
        ImageLoader.getInstance().loadImage(suoluename, options,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View arg1, Bitmap sm) {
                        fileCount--;
                        insertIntoEditText(getBitmapImageMime(sm, imagepath), imagepath2);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, com.nostra13.universalimageloader.core.assist.FailReason arg2) {
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }
                });
    }

    /**
     * Once every image started by a detail load has arrived, closes the progress dialog and
     * scrolls to the top. The scroll is posted so it runs after the new spans are laid out.
     */
    protected void freshFileCount() {
        if (isDetialStart && fileCount == 0) {
            cancelProgressDialog();
            isDetialStart = false;
            allLayout.post(new Runnable() {
                @Override
                public void run() {
                    allLayout.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }


    /**
     * 获得图片的 SpannableString。 关键：添加img标签
     */
    private SpannableString getBitmapImageMime(Bitmap bm, String str) {
        String pId = "<img src='" + str + "'/>";
        String content = tempEdit.getText().toString();
        SpannableString ss = null;
        int start = 0;
        if (isNull(content)) {
            ss = new SpannableString(pId);
            start = 0;
        } else {
            int index = content.indexOf(pId);
            if (index == 0) {
                ss = new SpannableString(pId);
                start = 0;
            } else if (" ".equals((index > 0 ? content.substring(index - 1, index) : null))) {
                ss = new SpannableString(pId);
                start = 0;
            } else {//在前边添加空格
                ss = new SpannableString(" " + pId);
                start = 1;
            }
        }
        RoundedDrawable3 mDrawable = new RoundedDrawable3(bm, 10, imgmargin, imgwidth, 0);
        ImageClickableSpan mImageClickableSpan = new ImageClickableSpan(this, mDrawable, str);
        ss.setSpan(mImageClickableSpan, start, start + pId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    // 获取 图片或附件的 SpannableString。
    private SpannableString getBitmapMime(Bitmap bm, String str) {

        boolean isfile = str.equals("file");
        String pId = isfile ? "<attach src='" + attachmentFilePath + "'></attach>" : "<img src='" + str + "'/>";
        return getAudioSpannableString(bm, str, pId, null);
    }

    /**
     * Uses the audio's full path as the span text and records where that text sits in the body.
     */
    private SpannableString getAudioBitmapMutil(Bitmap bm, String str, AudioInfo ai) {
        String pId = ai.getFullPath();
        return getAudioSpannableString(bm, str, pId, ai);
    }

    @NonNull
    private SpannableString getAudioSpannableString(Bitmap bm, String str, String pId, AudioInfo ai) {
        SpannableString ss = null;
        int start = 0;
        String content = tempEdit.getText().toString();
        if (isNull(content)) {
            ss = new SpannableString(pId);
            start = 0;
        } else {
            int index = content.indexOf(pId);
            if (index == 0) {
                ss = new SpannableString(pId);
                start = 0;
            } else if (" ".equals((index > 0 ? content.substring(index - 1, index) : null))) {
                ss = new SpannableString(pId);
                start = 0;
            } else {//在前边添加空格
                ss = new SpannableString(" " + pId);
                start = 1;
            }
            if (null != ai) {
                ai.setStartPosition(index);
                ai.setEndPosition(index + pId.length());
            }
        }
        RoundedDrawable3 mDrawable = new RoundedDrawable3(bm, 0, 0, imgwidth, 0);
        ImageClickableSpan mImageClickableSpan = new ImageClickableSpan(this, mDrawable, str, ai, ss);
        ss.setSpan(mImageClickableSpan, start, start + pId.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void insertIntoEditText(SpannableString ss) {
        Editable et = tempEdit.getText();
        String regFile = "<attach src.*?</attach>";
        Pattern pattern = Pattern.compile(regFile);
        Matcher matcher = pattern.matcher(et);
        while (matcher.find()) {
            String fileStringInfo = matcher.group();
            tempEdit.setText(et.toString().replace(fileStringInfo, ""));
            tempEdit.setSelection(matcher.start());
        }
        // Inserts at the cursor saved before the picker opened. A newline just before that point
        // (start above 1) is removed first. After the span, a newline is added unless one already
        // follows; at the end of the text the substring throws and the newline is added anyway.
        // Example: "ab\n" with start 3 becomes "ab", then the span, then "\n", with the cursor
        // after it.
        int start = 0;
        start = selectionStart;
        if (start > 1 && et.toString().substring(start - 1, start).equals("\n")) {
            et.replace(start - 1, start, "");
            start = start - 1;
        }
        et.insert(start, ss);
        try {
            String b = et.toString().substring(start + ss.length(), start + ss.length() + 1);
            if (!b.equals("\n")) {
                et.insert(start + ss.length(), "\n");
            }
        } catch (IndexOutOfBoundsException e) {
            et.insert(start + ss.length(), "\n");
        }

        tempEdit.setText(et);
        tempEdit.setSelection(start + ss.length() + 1);
        tempEdit.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the flag clears only after the keyboard and layout events caused by
                // this insertion have been handled.
                isInserImgClick = false;
            }
        });
    }

    /**
     * With an empty replacePath the span goes in at the live cursor, where -1 (no selection)
     * becomes 0. Otherwise the raw tag text is cut out and the span takes its place. The newline
     * rules match the other overload, and freshFileCount then checks whether all detail images
     * have loaded.
     */
    private void insertIntoEditText(SpannableString ss, String replacePath) {
        Editable et = tempEdit.getText();
        int start = 0;

        if (isNull(replacePath)) {
            start = tempEdit.getSelectionStart();
        } else {
            start = et.toString().indexOf(replacePath);
            et.replace(start, replacePath.length() + start, "");
        }

        if (start == -1) {
            start = 0;
        } else if (start > 1 && et.toString().substring(start - 1, start).equals("\n")) {
            et.replace(start - 1, start, "");
            start = start - 1;
        }
        et.insert(start, ss);
        try {
            String b = et.toString().substring(start + ss.length(), start + ss.length() + 1);
            if (!b.equals("\n")) {
                et.insert(start + ss.length(), "\n");
            }
        } catch (IndexOutOfBoundsException e) {
            et.insert(start + ss.length(), "\n");
        }
        tempEdit.setText(et);
        tempEdit.setSelection(start + ss.length() + 1);
        freshFileCount();
    }


    // 处理 tempEdit 中的内容，将图片等标签去掉。
    private String refreshNoteContent(boolean noteBtnEditChange) {
        String content = tempEdit.getText().toString();
        String currentContent = removeContentUrl(noteBtnEditChange, content);
        return currentContent;
    }

    /**
     * false strips image, audio and attach tags with non-greedy patterns, e.g. "hi<img
     * src='a'/>there" becomes "hithere"; true returns the text unchanged.
     */
    private String removeContentUrl(boolean noteBtnEditChange, String content) {
        String currentContent;
        if (!noteBtnEditChange) {
            currentContent = content.replaceAll("<img src.*?/>", "").replaceAll("<audio src.*?</audio>", "").replaceAll("<attach src.*?</attach>", "");
        } else {
            currentContent = content;
        }
        return currentContent;
    }

    // 在 点击事件中，进行分发性的处理。
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.button_title_left:
                // Only body text decides whether to confirm before leaving; an empty body closes
                // the screen even when a title was typed.
                if (!TextUtils.isEmpty(tempEdit.getText().toString())) {
                    showExitDialog();
                } else
                    finish();
                break;
            case R.id.work_pic:
                insertPic(arg0);
                break;

            case R.id.bx_addFile:
                dowhenInsertFileclick();
                // The cursor is saved and the keyboard hidden before the file selector opens, so
                // the attachment can be placed where the user was typing.
                FileIndexer.openFileSelector(this, FILE_ADD_RESULT, getCurrentUser().getId(), 20971520L, 1);
                break;
            case R.id.tv_submit:
                // Marks that the done button started the keyboard change, then publishes.
                needDialog = true;
                isdonebtnclick = true;
                doWithDoneBtnClick();
                break;
        }
    }

    /**
     * The exit dialog closes on an outside touch. Cancel only dismisses it, while ok finishes the
     * activity and then dismisses the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_mediaaccount_exit);
        TextView tvCancel = (TextView) window.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tvOk = (TextView) window.findViewById(R.id.ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
    }


    /**
     * Must run before the keyboard hides, because hiding can move focus and change the selection
     * that insertion relies on.
     */
    private void dowhenInsertFileclick() {
        isInserImgClick = true;
        selectionStart = tempEdit.getSelectionStart();
        hideSoftInput();
    }

    private Runnable runnable_bright = new Runnable() {
        @Override
        public void run() {
            set_brightness();
        }
    };


    /**
     * Saves the current mode first, so restore_brightness knows what to undo. Automatic mode saves
     * the adjustment value and dims only this window. Manual mode saves the level (default 125)
     * and animates the system setting down. A missing setting is only logged.
     */
    private void set_brightness() {
        ContentResolver cResolver = getContentResolver();

        try {
            log_w("mlp, old_brightness_value =" + old_brightness_value);
            old_brightness_mode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            log_w("mlp, old_brightness_mode =" + old_brightness_mode);
            if (old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                old_brightness_auto_adj = Settings.System.getFloat(cResolver, "screen_auto_brightness_adj");
                start_brightness_animator_adj();
            } else {
                old_brightness_value = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 125);
                start_brightness_animator_int();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels a running animation, then undoes the dimming by saved mode. 1 is automatic mode,
     * which needs only the window override reset to -1, meaning no override. Any other mode writes
     * the saved level back. Resetting the mode to -2 makes later calls do nothing until brightness
     * is dimmed again.
     */
    private void restore_brightness() {
        if (animator_brightness != null && animator_brightness.isRunning()) {
            animator_brightness.cancel();
        }

        if (old_brightness_mode != -2) {
            ContentResolver cResolver = getContentResolver();
            if (old_brightness_mode == 1) {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = -1f;
                window.setAttributes(lp);
            } else {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, old_brightness_value);
            }
            old_brightness_mode = -2;
        }

    }

    /**
     * Linearly animates the system brightness from the saved level to 0 over 2000 ms, writing
     * every frame; starting at 125, the value about halfway through is near 62.
     */
    private void start_brightness_animator_int() {
        animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0);
        animator_brightness.setDuration(2000);
        animator_brightness.setRepeatCount(0);
        animator_brightness.setInterpolator(new LinearInterpolator());
        animator_brightness.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer val = (Integer) animation.getAnimatedValue();
                log_w("mlp, set  SCREEN_BRIGHTNESS h=" + val);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, val);
            }
        });
        animator_brightness.start();
    }

    /**
     * Sets this window's brightness to 0.05 of full. System settings are not touched, so leaving
     * the window removes the effect.
     */
    private void start_brightness_animator_adj() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float bright_value = 0.05f;
        lp.screenBrightness = bright_value;
        window.setAttributes(lp);
    }

    private TextWatcher editTextChangeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        // Keeps the done button state and needdelete in step with the body; the title watcher does
        // the same from the other side.
        @Override
        public void afterTextChanged(Editable s) {
            selectChangeModel();
            needdelete = TextUtils.isEmpty(s.toString()) && titleEdit.getText().toString().isEmpty();
        }
    };

    /**
     * Stores that the guide has been seen, then shows it.
     */
    private void doWhenTipsHelpBtnClick() {
        Prefs.putBoolean(mappContext, "guide_yindao_note_opt", true);
        showTipsGuide();
    }

    /**
     * Saves the cursor and hides the keyboard before opening the picture picker.
     */
    public void insertPic(View view) {
        dowhenInsertFileclick();
        showPopupMenu();
    }

    private void selectChangeModel() {
        // Trimmed text is checked, so whitespace alone in both fields still leaves the done button
        // disabled.
        if (tempEdit.getText().toString().trim().isEmpty() && titleEdit.getText().toString().trim().isEmpty()) {
            findViewById(R.id.donebtn).setEnabled(false);
        } else {
            findViewById(R.id.donebtn).setEnabled(true);
        }
    }

    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            setwindowalpha(1.0f);
        }
    };

    // 背景阴影
    private void setwindowalpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        if (alpha < 1.0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }


    /**
     * Takes the first line that ends in a newline and has something left after removing spaces,
     * then caps it at 7 characters. "\n\nHello world\nx" skips the two blank lines and returns
     * "Hello w". Text without any newline falls back to the whole trimmed string.
     */
    private String getNoteTitle(String title) {
        String start = title.trim();
        String pattern = ".*\n";
        Pattern mPattern = Pattern.compile(pattern);
        Matcher mMatcher = mPattern.matcher(title);
        while (mMatcher.find()) {
            start = mMatcher.group();
            String variable = start.replace("\n", "").replace(" ", "");
            if (!isNull(variable)) {
                break;
            }

        }
        if (start.length() > 7) {
            return start.substring(0, 7);
        } else {
            return start;
        }
    }

    /**
     * Shows a centred message dialog, then after 2500 ms the shared runnable dismisses it and
     * finishes the activity.
     */
    protected void success_dialog(String showname) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.toast_my);
        window.setGravity(Gravity.CENTER);
        if (!isNull(showname)) {
            TextView tx = (TextView) window.findViewById(R.id.title);
            tx.setText(showname);
        }
        handler.postDelayed(runnable, 2500);
    }

    /**
     * Always cancels the progress dialog; finishes only when needFinish is set, and returns that
     * flag.
     */
    private boolean isFinish() {
        cancelProgressDialog();
        if (needFinish) {
            finish();
        }
        return needFinish;
    }


    /**
     * Shared by dimming, the success dialog and short editor delays; onStop removes only the
     * dimming runnable from it.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
                finish();
            }
        }
    };

    private float selectionX;
    private float selectionY;

    /**
     * A tap on empty scroll space shows the body, raises the keyboard, and after 500 ms moves the
     * cursor to the end of the text.
     */
    private void doWithScrollViewClick() {
        tempEdit.setVisibility(View.VISIBLE);
        showSoftInput();
        tempEdit.postDelayed(new Runnable() {
            public void run() {
                tempEdit.setSelection(tempEdit.getText().length());
                tempEdit.requestFocus();
            }
        }, 500);
    }

    private void hideSoftInput() {
        // The decor view can be null before the window is built, in which case nothing is hidden.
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
     * Returns true when the title is unchanged: empty for a new note, or equal to the stored title
     * for an existing one. A stored null title gives false.
     */
    private boolean isTitleChange() {
        String title = titleEdit.getText().toString();
        if (tempInfo == null) {
            if (isNull(title)) {
                return true;
            }
            return false;
        } else {
            if (tempInfo.getTitle() == null) {
                return false;
            }
            return tempInfo.getTitle().equals(title);
        }
    }

    /**
     * Removes quotes, spaces and newlines, e.g. "a 'b'\nc" becomes "abc".
     */
    private String getRealContent(String content) {
        String realContent = content.replace("'", "").replace(" ", "").replace("\n", "");
        return realContent;
    }


    /**
     * 内容与标题皆为空时视为空笔记。
     */
    private boolean isNoteEmpty() {
        // Reads the noteContent snapshot, not the live editor, and does not trim the title, so a
        // title of spaces counts as content.
        return TextUtils.isEmpty(noteContent.replace("\n", "").trim()) && TextUtils.isEmpty(titleEdit.getText().toString());
    }

    /**
     * Shows the progress dialog, rebuilds all derived state from the body, then sends with no file
     * path, repeat name "0", and not as a draft.
     */
    private boolean doWithDoneBtnClick() {
        showProgressDialog("发布中...");
        refreshNoteContent();

        sendArticle(entry, type, summery, noteContent, "", "0", mUsePics, false);

        return true;
    }

    /**
     * Every derived field is reset first, so removed images and attachments drop out on each
     * submit.
     */
    private void refreshNoteContent() {
        noteContent = tempEdit.getText().toString();
        mUsePics.clear();
        type = 0; // 0 文本， 1 含图片。
        summery = "";
        mimgattachment_url = "";
        mlocal_imgs = "";
        img_num = 0;
        String imgReg = "<img src.*?/>";
        Pattern mPattern = Pattern.compile(imgReg);
        Matcher mm = mPattern.matcher(noteContent);
        int index = 0;

        while (mm.find()) {
            String imgUrl = mm.group();
            imgUrl = imgUrl.replace("<img src=", "").replace("/>", "").replace("'", "");
            if (index == 0) {
                mimgattachment_url = imgUrl;
            }
            if (imgUrl.startsWith("file")) {
                mlocal_imgs = mlocal_imgs + imgUrl.substring(7) + "a12b@";
            } else if (imgUrl.startsWith("note")) {
                mlocal_imgs = mlocal_imgs + imgUrl + "a12b@";
            } else if (imgUrl.startsWith("http")) {
                mlocal_imgs = mlocal_imgs + imgUrl + "a12b@";
            }

            // Links a body image to its upload record when its file name equals either the
            // record's normal or large URL file name; only the first matching record is added.
            for (int i = 0; i < mUpPics.size(); i++) {
                String sp0 = getFileName(mUpPics.get(i).getimgurl());
                String sp1 = getFileName(mUpPics.get(i).getimgurlbig());
                String sp2 = getFileName(imgUrl);
                if (sp2.equals(sp0) || sp2.equals(sp1)) {
                    mUsePics.add(mUpPics.get(i));
                    break;
                }
            }

            index++;
            img_num++;
        }

        // Drops the trailing five-character separator, so splitting later yields no empty last
        // entry.
        if (mlocal_imgs.endsWith("a12b@")) {
            int len = mlocal_imgs.length();
            mlocal_imgs = mlocal_imgs.substring(0, len - 5);

        }
        //处理附件信息
        String filePath;
        String regFile = "<attach src.*?</attach>";
        Pattern pattern = Pattern.compile(regFile);
        Matcher matcher = pattern.matcher(noteContent);
        usedAttachmentFils.clear();
        // Each attach tag adds the first picked file with the same path, so an attachment whose
        // tag was deleted from the body is not sent.
        while (matcher.find()) {
            filePath = NoteAttachmentUtils.getFilePath(matcher.group());
            for (DdFileInfo file : attachmentFils) {
                if (file.getFilePath().equals(filePath)) {
                    usedAttachmentFils.add(file);
                    break;
                }
            }
        }


        if (img_num > 0) {
            type = 1;
        }
        // The pattern finds the first newline and the rest of that line. "Title\nBody text\nmore"
        // gives "\nBody text", and the summary becomes "Body text"; a body without a newline
        // leaves the summary empty.
        String current_nocontent = refreshNoteContent(false);
        String patternStr = "\n.*";
        Pattern fPattern = Pattern.compile(patternStr);
        Matcher fMatcher = fPattern.matcher(current_nocontent);
        if (fMatcher.find()) {
            String tempsummery = fMatcher.group();
            summery = getSummery(tempsummery);

        }
        mUpPicsToString();
    }

    // 去掉换行，超过50字截断。
    private String getSummery(String content) {
        String summery;
        summery = content.replace("\n", "");
        if (summery.length() > 50) {
            return summery.substring(0, 50);
        } else {
            return summery;
        }
    }


    /**
     * Does nothing unless the user id is non-empty and not 0. If the body has images or
     * attachments, the non-empty paths are split out and uploaded before publishing; otherwise the
     * article is published at once.
     */
    private void sendArticle(String entry2, int type2, String summery2, String content, String file_path,
                             String repeat_name, final ArrayList<UpImages> mPics, final boolean savedraft) {
        User mUser = getCurrentUser();
        String uid = mUser.getId();
        String username = mUser.getNickname();
        int user_uid = isNull(uid) ? 0 : Integer.parseInt(uid);
        if (user_uid != 0) {
            if (isNull(mlocal_imgs) == false || !usedAttachmentFils.isEmpty()) {
                String[] keywords = mlocal_imgs.split("a12b@");
                final ArrayList<String> uploadPics = new ArrayList<>();
                for (int i = 0; i < keywords.length; i++) {
                    if (isNull(keywords[i]) == false) {
                        uploadPics.add(keywords[i]);
                    }
                }
                attchIndex = 0;

                sendImagToOss(uploadPics, content);

            } else {
                String title = getArticleSendTitle(content);
                setArticle(content, title);

            }
        }
    }

    /**
     * Position in usedAttachmentFils of the next attachment to upload; reset to 0 before each
     * upload chain.
     */
    private int attchIndex;

    // 先依次上传图片，再上传附件，最后发布文章。
    private void sendImagToOss(final ArrayList<String> uploadPics, final String contents) {
        if (uploadPics.size() > 0) {
            final String path = uploadPics.get(0);

            sendFileToOss(pre, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                    String url = request.getObjectKey();
                    String contetnt_2 = contents.replace("file://" + path, url);
                    uploadPics.remove(0);
                    sendImagToOss(uploadPics, contetnt_2);

                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    cancelProgressDialog();
                    ToastUtils.showToast(mContext, "发送失败");
                }
            });
        } else if (attchIndex < usedAttachmentFils.size()) {
            final String path = usedAttachmentFils.get(attchIndex).getFilePath();
            // Attachments already under the upload prefix come from an earlier upload, so they are
            // skipped without changing the body.
            if (path.startsWith(pre)) {
                attchIndex++;
                sendImagToOss(uploadPics, contents);
            } else {
                sendFileToOss(pre, path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        String url = request.getObjectKey();
                        String contetnt_2 = contents.replace(path, url);

                        usedAttachmentFils.get(attchIndex).setFilePath(url);
                        attchIndex++;
                        sendImagToOss(uploadPics, contetnt_2);

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        cancelProgressDialog();
                        ToastUtils.showLongToast(mContext, "发送失败");
                    }
                });
            }

        } else {
            String title = getArticleSendTitle(contents);
            setArticle(contents, title);
        }
    }


    // 发布文章。
    private void setArticle(String content, String title) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getCurrentUser().getId());
        params.put("content", content);
        params.put("title", title);
        for (int i = 0; i < usedAttachmentFils.size(); i++) {
            DdFileInfo info = usedAttachmentFils.get(i);
            JSONObject json = new JSONObject();
            try {
                json.put("file_name", info.getFileName());
                json.put("file_type", info.getFileName().substring(info.getFileName().lastIndexOf(".") + 1));
                FileTypeUtils typeUtils = new FileTypeUtils();
                json.put("file_size", typeUtils.formatFileSize(info.getFileSize()));
                json.put("file_url", info.getFilePath());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            String key = "attachments[" + i + "]";
            params.put(key, json.toString());

        }
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(441, "http://api.example/app/media/addImageText", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return BaseResult_New.fromJsonObject(jsonObject.toString());
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest request, Object result) {
                success_dialog("发布成功");
                Event _Event = new Event();
                _Event.setRefreshData(true);
                _Event.setRefreshHead(true);
                _Event.setTop(true);
                EventBus.getDefault().post(_Event);
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New result) {
                cancelProgressDialog();
                ToastUtils.showLongToast(mContext, result.getMsg());
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }
        });
    }


    /**
     * Stores the note locally. Earlier category 8 records with the same creation time are deleted,
     * then a new one is saved. Type 2 points the attachment URL at the file path, and type 1 at
     * the first image. A zero creation time gets a new timestamp and an insert; otherwise the
     * stored note is updated by time. Unless this is a draft, the note is broadcast, the entry is
     * logged, and the editor switches to read-only view.
     */
    private void addNote(String work_type, int repeat_id_2, String wTitle, String content, String file_path,
                         String repeat_name, final ArrayList<UpImages> mPics,
                         final boolean savedraft) {
        if (isNull(tempEdit.getText().toString())) {
            findViewById(R.id.title_line).setVisibility(View.GONE);
            tempEdit.setVisibility(View.INVISIBLE);
        }
        String strfilename = "";
        strfilename = file_path;
        User mUser = getCurrentUser();
        String uid = mUser.getId();
        String username = mUser.getNickname();
        int user_uid = isNull(uid) ? 0 : Integer.parseInt(uid);
        if (user_uid != 0) {

            List<NewWorkParam> list_series = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);
            if (list_series != null && list_series.size() > 0) {
                for (NewWorkParam exsit_work : list_series) {
                    if (exsit_work.getCategory() == 8) {
                        exsit_work.delete();  // 删除已存在的同一条数据，再重新保存。
                    }
                }
            }

            NewWorkParam addparam = new NewWorkParam();
            addparam.setMyuid(user_uid);
            addparam.setCategory(8);
            addparam.setEntry(work_type);
            addparam.setContent(content);
            String title = getArticleSendTitle(content);
            addparam.setTitle(title);
            addparam.setSecond_line(wTitle);
            addparam.setRepeat_name(repeat_name);

            addparam.setRepeat_custom_name(String.valueOf(repeat_id_2));// 用来区分 笔记类型。

            if (isNull(mlocal_imgs) == false) {
                addparam.setImages(mlocal_imgs);// 记录图片地址。
            }

            if (isNull(file_path) == false) {
                addparam.setVoicepath(file_path);
            }
            String imgattachment_url = "";
            if (repeat_id_2 == 2) {
                imgattachment_url = "file://" + strfilename;

            } else if (repeat_id_2 == 1) {// 图片 类型。
                imgattachment_url = mimgattachment_url;
            }
            if (tempInfo != null) {
                addparam.setFile_name(tempInfo.getFile_name());
                if (tempInfo.getFile_size() != null) {
                    addparam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
                }
                addparam.setFile_path(tempInfo.getFile_url());
            }
            addparam.setStart_time(repeat_name);
            long en_time = System.currentTimeMillis();
            addparam.setEnd_time(String.valueOf(en_time));
            if (savedraft) {
                addparam.setStopped(2); // 草稿状态。
            } else {
                addparam.setStopped(0); // 未完成状态
            }

            NoteDBClient mNoteDBClient = NoteDBClient.get(mappContext
                    , getCurrentUser().getId());
            NoteInfo sendnotes = null;
            if (work_creattime == 0) { // 说明该笔记从来就没有存储到 note数据库中。
                work_creattime = System.currentTimeMillis();
                String send_time_round = BaseUtil.TransLongTimeAndDate(work_creattime);
                sendnotes = new NoteInfo(-1, uid, 0, img_num, content, file_path, repeat_name, username, send_time_round,
                        mlocal_imgs, "0", repeat_id_2, wTitle, imgattachment_url, work_creattime, "sending", addparam.getFile_name(),
                        "" + addparam.getFile_size(), addparam.getFile_path(),addparam.getTitle());
                mNoteDBClient.insert(sendnotes, getCurrentUser().getId()); // 写入数据库。
            } else {
                String send_time_round = BaseUtil.getnowdaytimestr();
                sendnotes = new NoteInfo(-1, uid, 0, img_num, content, file_path, repeat_name, username, send_time_round,
                        mlocal_imgs, "0", repeat_id_2, wTitle, imgattachment_url, work_creattime, "sending", addparam.getFile_name(),
                        "" + addparam.getFile_size(), addparam.getFile_path(),addparam.getTitle());
                mNoteDBClient.update_bytime(sendnotes, getCurrentUser().getId()); // 写入数据库。

            }
            addparam.setLocal_create_time(work_creattime);
            addparam.save();
            DingBackgroundNetter.getInstance().addNetRequest();

            if (savedraft == false) {
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.college.SendNote");
                intent.putExtra("sendnote", sendnotes);
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                mLocalBroadcastManager.sendBroadcast(intent);

                // 友盟记录添加笔记事件统计信息，按入口区分。
                HashMap<String, String> map = new HashMap<String, String>();
                if (startType.equals(PHOTOSTART)) {
                    map.put("entry", "camera");
                } else {
                    map.put("entry", "navigation");
                }
                MobclickAgent.onEvent(mContext, "add_note", map);
                {
                    hideSoftInput();
                    freshContentEdit(false);
                    showDealTime(sendnotes);
                    tempEdit.setVisibility(View.VISIBLE);
                    titleEditLayout.setVisibility(isNull(sendnotes.getTitle()) ? View.GONE : View.VISIBLE);

                }
            }

        }
    }

    /**
     * A typed title wins; otherwise one is derived from the body.
     */
    private String getArticleSendTitle(String content) {
        String title = titleEdit.getText().length() > 0 ? titleEdit.getText().toString() : getArticleTitle(content);
        return title;
    }

    /**
     * Removes image and attach tags, spaces and newlines, then keeps at most 15 characters. "Hello
     * world, this is long" becomes "Helloworld,this". If nothing is left, NoteAttachmentUtils
     * supplies a string based on the body's first tag.
     */
    private String getArticleTitle(String content) {
        String title = content.replaceAll("<img src.*?/>", "").replaceAll("<attach src.*?</attach>", "");

        title = title.replace(" ", "").replace("\n", "");
        if (isNull(title.trim())) {

            title = NoteAttachmentUtils.getInstance().getContentFirstTypeString(content);

        } else if (title.length() > 15) {
            title = title.substring(0, 15);
        }
        return title;
    }

    /**
     * Saves a category 100 record tied to the work group id, replacing any earlier category 100
     * record with the same creation time; unlike addNote, it writes no note row and sends no
     * broadcast.
     */
    private void saveNote(String workgroup_id, int repeat_id_3, String wTitle, String content, String file_path,
                          String repeat_name, final ArrayList<UpImages> mPics, final boolean savedraft) {

        if (isNull(tempEdit.getText().toString())) {
            findViewById(R.id.title_line).setVisibility(View.GONE);
            tempEdit.setVisibility(View.INVISIBLE);
        }
        User mUser = getCurrentUser();
        String uid = mUser.getId();
        String username = mUser.getNickname();
        int user_uid = isNull(uid) ? 0 : Integer.parseInt(uid);
        if (user_uid != 0) {

            List<NewWorkParam> list_series = LitePal.where("local_create_time = ?", String.valueOf(work_creattime)).find(NewWorkParam.class);
            if (list_series != null && list_series.size() > 0) {
                for (NewWorkParam exsit_work : list_series) {
                    if (exsit_work.getCategory() == 100) {
                        exsit_work.delete();  // 删除已存在的同一条数据，再重新保存。
                    }
                }
            }
            NewWorkParam addparam = new NewWorkParam();
            addparam.setMyuid(user_uid);
            addparam.setCategory(100);
            addparam.setContent(content);
            String title = getArticleSendTitle(content);
            addparam.setTitle(title);
            addparam.setWorkgroup_id(workgroup_id);
            addparam.setSecond_line(wTitle);
            addparam.setRepeat_name(repeat_name);
            addparam.setRepeat_custom_name(String.valueOf(repeat_id_3));// 用来区分 笔记类型。

            if (tempInfo != null) {
                addparam.setFile_name(tempInfo.getFile_name());
                if (isNull(tempInfo.getFile_size()) == false) {
                    addparam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
                }
                addparam.setFile_path(tempInfo.getFile_url());
            }

            if (isNull(file_path) == false) {
                addparam.setVoicepath(file_path);
            }
            if (isNull(mlocal_imgs) == false) {
                addparam.setImages(mlocal_imgs);// 记录图片地址。
            }
            NoteAttachmentUtils.getAttachmentFirstUrl(content);

            addparam.setStart_time(repeat_name);
            long en_time = System.currentTimeMillis();
            addparam.setLocal_create_time(work_creattime);
            addparam.setEnd_time(String.valueOf(en_time));
            if (savedraft) {
                addparam.setStopped(2); // 草稿状态。
            } else {
                addparam.setStopped(0); // 未完成状态
            }

            addparam.save();

        }
    }

    /**
     * Acts only on the change to keyboard-up. For photo and normal starts it shows the action bar
     * and removes click spans so taps edit text; other start types hide the keyboard again. After
     * 500 ms it scrolls by the gap between the last touch and the action bar, e.g. touch at 1500
     * and bar at 1200 scroll 300, and a negative gap is ignored.
     */
    private void onKeyboardUp() {
        if (isInput == false) {
            Log.d("tag", "键盘弹出状态");
            isInput = true;
            isdonebtnclick = false;
            findViewById(R.id.title_line).setVisibility(View.VISIBLE);
            titleEditLayout.setVisibility(View.VISIBLE);
            tempEdit.setVisibility(View.VISIBLE);
            if (startType.equals(PHOTOSTART) || startType.equals(NORMALSTART)) {
                actionLayout.setVisibility(View.VISIBLE);
                tempEdit.clearallMyClcikSpan();
            } else {
                hideSoftInput();
            }
            noteDateTx.setVisibility(View.GONE);

            tempEdit.setCursorVisible(true);
            titleEdit.setCursorVisible(true);
            allLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    actionLayout.getLocationOnScreen(location);
                    int offset = (int) selectionY - location[1];
                    if (offset >= 0)
                        allLayout.scrollBy(0, offset);
                }
            }, 500);
        }
    }

    /**
     * Acts only on the change to keyboard-down. Non-normal start types go back to read-only view,
     * and the title row is shown whenever the body snapshot is blank.
     */
    private void onKeyboardDown() {
        if (isInput) {
            isInput = false;
            Log.d("tag", "键盘收起状态" + isInserImgClick);
            if (!startType.equals(NORMALSTART)) {
                freshContentEdit(false);
                noteDateTx.setVisibility(View.VISIBLE);
            } else {
                if (isdonebtnclick) {
                    isdonebtnclick = false;
                }
            }
            if (isNull(noteContent.trim())) {
                titleEditLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Blocks the keyboard for 500 ms by setting the input type to none, then restores the original
     * type.
     */
    private void disableSoftInputWhenAudioStart() {
        final int input_type = tempEdit.getInputType();
        tempEdit.setInputType(InputType.TYPE_NULL);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.setInputType(input_type);
            }
        }, 500);
    }

    /**
     * Disables the editor for 100 ms so the tap that hit a span neither raises the keyboard nor
     * starts a selection, then enables it and clears the selection.
     */
    private void disableTempEditSoftInput() {

        tempEdit.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tempEdit.setEnabled(true);
                //清除 选中的 文本。
                Editable ss = tempEdit.getText();
                if (ss instanceof Spannable) {
                    Selection.removeSelection((Spannable) ss);
                } else {
                    Selection.removeSelection(new SpannableString(ss));
                }
            }
        }, 100);
    }


    /**
     * Handles shares from other apps: plain text fills the body, a single image is inserted
     * scaled, and multiple images go to handleSendMultipleImages.
     */
    private void getShareContent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            } else if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent); // Handle multiple images being sent
            }
        }
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String shareTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (sharedText != null) {

            if (sharedText != null) {
                tempEdit.setText(sharedText);
            }
        }
    }

    /**
     * Wraps the shared stream in a one-item list so it takes the same path as picked images.
     */
    void handleSendImage(Intent intent) {
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            imageUris.add(uri);
            dealImages(imageUris, false);
        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
        }
    }


    /**
     * The popup is created once and reused. Type 1 shows all five actions, with a mobile-number
     * hint when the text starts with 1 and is longer than 10 characters. Type 2 hides the first
     * two actions.
     */
    private void showSpanPopupMenu(String spantext, int type) {
        if (mSpanPopupMenu == null) {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        if (type == 1) {
            mSpanPopupMenu.setSpantext(spantext);
            if (spantext.startsWith("1") && spantext.length() > 10) {
                mSpanPopupMenu.setMaybetext("可能是一个手机号或瞄瞄号，您可以:");
            } else {
                mSpanPopupMenu.setMaybetext("可能是一个电话号码或瞄瞄号，您可以:");
            }

            mSpanPopupMenu.setbt1visable(View.VISIBLE);
            mSpanPopupMenu.setbt2visable(View.VISIBLE);
            mSpanPopupMenu.setbt1type(1);
            mSpanPopupMenu.setbt2type(2);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        } else if (type == 2) {
            mSpanPopupMenu.setSpantext(spantext);
            mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
            mSpanPopupMenu.setbt1visable(View.GONE);
            mSpanPopupMenu.setbt2visable(View.GONE);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        }

        mSpanPopupMenu.show();
    }

    @Override
    protected void setStatusBar() {
        // From Android 6.0 the status bar is white, so dark status icons are requested to keep
        // them visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            int flag = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);

            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * Copies the picked file into the attachment fields and, when editing an existing note, into
     * tempInfo. It then renders an attachment card and inserts it as an attach span at the saved
     * cursor.
     */
    private void setFileInfo(DdFileInfo file) {

        attachmentFilePath = file.getFilePath();
        attachFileName = file.getFileName();
        attachFileSize = file.getFileSize() + "";
        if (tempInfo != null) {
            tempInfo.setFile_name(attachFileName);
            tempInfo.setFile_size(attachFileSize);
            tempInfo.setFile_url(attachmentFilePath);
        }
        Bitmap attchBitmap = createAttachmentFileDrawble(getApplicationContext(), attachmentFilePath);
        if (attchBitmap != null) {
            SpannableString ss;
            ss = getBitmapMime(attchBitmap, "file");
            insertIntoEditText(ss);
        }

    }

    /**
     * Image span that remembers its source. A click opens either the attachment viewer or a
     * gallery of every image in the body.
     */
    public class ImageClickableSpan extends ClickableImageSpan {

        private String imagePath;
        private AudioInfo audioInfo;
        private int end;
        private SpannableString parentSpannalbe;

        public ImageClickableSpan(Context _context, Drawable d) {
            super(d);
        }

        public ImageClickableSpan(Context _context, Drawable d, String imagePath) {
            super(d);
            this.imagePath = imagePath;
        }

        public ImageClickableSpan(Context _context, Drawable d, String imagePath, AudioInfo audioInfo) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
        }


        public ImageClickableSpan(Context _context, Drawable d, String imagePath, AudioInfo audioInfo, SpannableString parentSpannalbe) {
            super(d);
            this.imagePath = imagePath;
            this.audioInfo = audioInfo;
            this.parentSpannalbe = parentSpannalbe;
        }

        /**
         * The "file" marker opens the attachment. Otherwise every image tag in the body is listed
         * in order, and the clicked one's index becomes the start position; with tags a, b, c and
         * b clicked, the gallery opens at 1. Afterwards the cursor is placed just past the span
         * and saved so onResume can restore it.
         */
        @Override
        public void onClick(View widget) {
            if (isNull(imagePath))
                return;
            disableTempEditSoftInput();
            if ("file".equals(imagePath)) {
                gotoFileInfoActivity();
            } else {
                ArrayList<String> imagePaths = new ArrayList<String>();

                log_d(imagePath + "==>" + mUsePics.size());
                ArrayList<ImageInfos> imagesList = new ArrayList<>();
                noteContent = tempEdit.getText().toString();
                String imgReg = "<img src.*?/>";
                Pattern mPattern = Pattern.compile(imgReg);
                Matcher mm = mPattern.matcher(noteContent);
                int index = 0;
                int initPosition = 0;
                while (mm.find()) {
                    String imgUrl = mm.group();
                    imgUrl = imgUrl.replace("<img src=", "").replace("/>", "").replace("'", "");
                    if (imgUrl.equals(imagePath)) {
                        Rect rect = new Rect();
                        widget.getGlobalVisibleRect(rect);
                        ImageInfos info_1 = new ImageInfos(imagePath, "");
                        imagesList.add(info_1);
                        initPosition = index;
                    } else {
                        ImageInfos info = new ImageInfos(imgUrl, "");
                        imagesList.add(info);
                    }
                    index++;
                }
                if (imagesList.size() > 0) {
                    startToShowPicAnimationActivity(initPosition, imagesList);
                }
            }
            end = tempEdit.getText().getSpanEnd(this);
            if (-1 != end) {
                tempEdit.setSelection(end + 1);
                imgspanindex = end + 1;
            }

        }

        public void removeSpan() {
            tempEdit.getText().removeSpan(this);
        }

        public SpannableString getParentSpannalbe() {
            return parentSpannalbe;
        }

        public void setEnd(int end) {
            this.end = end;
        }
    }


    /**
     * Paths under the upload prefix are opened as remote files, and anything else as a local path.
     * The size text is parsed as a long, so it must hold digits.
     */
    private void gotoFileInfoActivity() {
        String netPath = null, filePath = null;
        if (attachmentFilePath.startsWith(pre)) {
            netPath = "http://media-bucket.example/" + attachmentFilePath;
        } else {
            filePath = attachmentFilePath;
        }
        long fileSize = Long.parseLong(attachFileSize);
        FileIndexer.openFileInfo(this, netPath, filePath, attachFileName, fileSize, null, getCurrentUser().getId());
    }

    /**
     * fillFileInfoLayout returns false on both of its exits, so the inflated card is always
     * rendered to a bitmap here.
     */
    private Bitmap createAttachmentFileDrawble(Context context, String path) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_file_attachment, null);
        v.setLayoutParams(tempEdit.getLayoutParams());
        boolean haveBitmap = fillFileInfoLayout(v, path);
        if (!haveBitmap) {
            // 用附件布局生成图片
            return createViewBitmap(context, v);
        }
        return null;
    }

    /**
     * Renders the card at the same width as inline images and a fixed height. At density 3 that is
     * (int)(157.5 + 0.5) = 158 plus (int)(60 + 0.5) = 60, so 218 px. The drawing cache is copied
     * to an immutable ARGB_8888 bitmap so the result outlives destroyDrawingCache.
     */
    private Bitmap createViewBitmap(Context context, View v) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = (int) (dm.density * 52.5 + 0.5) + (int) (dm.density * 20 + 0.5f);
        int dialogPadding = (int) (context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
        int width = dm.widthPixels - dialogPadding * 2;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        if (bitmap != null) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            v.destroyDrawingCache();
        } else {
            v.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Name and size come from tempInfo when editing an existing note, otherwise from the picked
     * file and its message size. The delete icon is hidden because the card becomes a static
     * image. Picture files show the image itself: local paths directly, "note/" keys through the
     * image loader with a processing query appended, falling back to the type icon on failure.
     */
    private boolean fillFileInfoLayout(View v, String path) {
        View file_lay = v.findViewById(R.id.file_lay);
        ImageView file_type_img = (ImageView) file_lay.findViewById(R.id.file_type_img);
        TextView file_name_tx = (TextView) file_lay.findViewById(R.id.file_name_tx);
        TextView file_size_tx = (TextView) file_lay.findViewById(R.id.file_size_tx);
        ImageView file_delete = (ImageView) file_lay.findViewById(R.id.file_delete);
        String fName = null;
        if (tempInfo != null) {
            fName = tempInfo.getFile_name();
            file_name_tx.setText(tempInfo.getFile_name());
            if (tempInfo.getFile_size() != null) {
                FileTypeUtils fileTypeUtils = new FileTypeUtils();
                file_size_tx.setText(fileTypeUtils.formatFileSize(Integer.parseInt(tempInfo.getFile_size())));
            }
        } else {

            final FileMessage fileMessage = FileMessage.obtain(Uri.parse("file://"+path));
            if (fileMessage == null) {
                return false;
            }
            fName = attachFileName;
            if (!isNull(attachmentFilePath)) {
                file_name_tx.setText(attachFileName);
                FileTypeUtils fileTypeUtils = new FileTypeUtils();
                file_size_tx.setText(fileTypeUtils.formatFileSize(fileMessage.getSize()));
            }
        }
        file_delete.setVisibility(View.GONE);
        file_lay.setBackgroundResource(R.drawable.bg_white_corner_stroke);
        file_lay.setVisibility(View.VISIBLE);
        final int resID = FileUtils.fileTypeImageId_round(fName);
        if (resID == R.drawable.rc_file_icon_picture) {//图片文件，加载
            if (!attachmentFilePath.startsWith("note/")) {
                file_type_img.setImageURI(Uri.fromFile(new File(attachmentFilePath)));
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(resID).showImageForEmptyUri(resID).showImageOnFail(resID).cacheInMemory(true).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(attachmentFilePath + "?x-oss-process=style/workgroup_file", file_type_img,
                        options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                ((ImageView) view).setImageResource(resID);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
            }
        } else {
            file_type_img.setImageResource(resID);
        }
        return false;
    }


    /**
     * Draws a bitmap scaled to a given width, keeping its aspect ratio, with rounded corners. A
     * 600x400 bitmap at width 900 gets height 400 * 900 / 600 = 600. With margin 30 the drawn rect
     * is (0, 30, 900, 630), while the bounds run to 2 * 30 + 600 = 660, leaving space below the
     * image.
     */
    private static class RoundedDrawable3 extends Drawable {
        protected final BitmapShader bitmapShader;
        protected final Paint paint;
        protected final float cornerRadius;
        protected final RectF mRect = new RectF();
        protected final RectF mBitmapRect;

        /**
         * This constructor maps the bitmap with ScaleToFit.START; the corner radius and margin are
         * used directly as pixels.
         */
        public RoundedDrawable3(Bitmap bitmap, int cornerRadiusDp, int marginDp, int widthpx) {
            cornerRadius = cornerRadiusDp;
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            int bitmapWidth = bitmap.getWidth();//bitmapWidth
            int bitmapHeight = bitmap.getHeight();//bitmapHeight
            int width = widthpx;
            int height = bitmapHeight * width / bitmapWidth;

            Rect rect_view = new Rect(0, marginDp, width, marginDp * 2 + height);
            mRect.set(0, marginDp, width, marginDp + height);
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.START);
            bitmapShader.setLocalMatrix(shaderMatrix);


            paint.setShader(bitmapShader);
            this.setBounds(rect_view);
        }

        /**
         * Same as the four-argument constructor but maps with ScaleToFit.FILL; the last int does
         * not affect the result.
         */
        public RoundedDrawable3(Bitmap bitmap, int cornerRadiusDp, int marginDp, int widthpx, int w) {
            cornerRadius = cornerRadiusDp;
            bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint = new Paint();
            paint.setAntiAlias(true);
            int bitmapWidth = bitmap.getWidth();//bitmapWidth
            int bitmapHeight = bitmap.getHeight();//bitmapHeight
            int width = widthpx;
            int height = bitmapHeight * width / bitmapWidth;

            Rect rect_view = new Rect(0, marginDp, width, marginDp * 2 + height);
            mRect.set(0, marginDp, width, marginDp + height);
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
            bitmapShader.setLocalMatrix(shaderMatrix);


            paint.setShader(bitmapShader);
            this.setBounds(rect_view);
        }

        /**
         * Fills only the scaled rect through the bitmap shader, so the margin area inside the
         * bounds stays transparent.
         */
        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }

        /**
         * Reported as translucent because rounded corners and margins leave transparent pixels.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }
}
