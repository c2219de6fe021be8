/*
 * Reads the phone's contacts and normalizes their mobile numbers. It uploads them to the server
 * either as a whole list or as only the newly added entries, then fetches the stored address books
 * of all the user's devices and shows them in one fragment or in tabs. Loading runs through
 * getPhoneContactsTask: getChangedPbs, compareChange and getThisPhoneContacts fill shared fields
 * on a worker thread, and getPhoneContactsDone then picks request 280 (upload) or 281 (fetch) on
 * the main thread. Server replies arrive in callBackForServerSucess keyed by request id, and
 * several of them chain into the next request or a dialog. A snapshot of raw contact ids and
 * versions kept in SharedPreferences lets later runs detect added, edited and deleted contacts.
 * When backup is on (stored value 100), a ContentObserver flags changes that onResume then
 * uploads, and merging writes other devices' contacts into this phone through a batch insert on a
 * separate thread.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingHandlerThread;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MyContactListAdapter2;
import org.lanvavo.college.adapter.TabFragmentAdapter;
import org.lanvavo.college.entity.DevicePb;
import org.lanvavo.college.entity.InviteUser;
import org.lanvavo.college.entity.MergePbResult;
import org.lanvavo.college.entity.PbAllUser;
import org.lanvavo.college.entity.PbUser;
import org.lanvavo.college.fragment.MyPbFragment;
import org.lanvavo.college.util.UICheckMethod;
import org.lanvavo.college.view.OptionPopupMenu_New;

import com.brirobex.commonview.dialog.ConfirmDialog;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 我的通讯录
 */
public class MyContactsActivity extends BaseFragmentActivity{
    /**
     * Message code posted by contactContentObservers; MyHandler only turns it into
     * contact_changed, and the actual compare waits for the next onResume.
     */
    private static final int CONTACT_CHANGE = 1;
    private TextView title_text;
    private ImageButton back,moreoption,search_option;
    private View search_lay;
    private MyContactListAdapter2 adapter;
    private ProgressBar progressbar;

    private boolean showfilter = false;
    private String myuid;

    /**
     * Server id of this device's address book, taken from entry 0 after setmultiView has moved
     * this device to the front; sent as device_id by merge_pbs.
     */
    private String mypbid;
    /**
     * Popup offset in pixels for 10dp, rounded: density 2.0 gives 10*2+0.5 = 20.5, truncated to
     * 20; density 1.5 gives 15.
     */
    private int op_y;

    /**
     * Backup switch read from the Prefs key pbsetting_backup_<uid>; the 282 callback writes 100
     * for on and 200 for off. It decides whether contacts are diffed and uploaded with names, or
     * only numbers are sent along with the fetch.
     */
    private int bpbsetting_backup;
    /**
     * Filled only when backup is on: one "number|name" entry per phone row, with duplicates kept;
     * uploadPhoneContacts sends it as the whole list.
     */
    private ArrayList<String> mContactsNumber = new ArrayList<>();
    /**
     * Filled only when backup is off: number to name, so a repeated number keeps the last name
     * read. Its keys are sent by getAllContactInfo and its names fill gaps through getpbname.
     */
    private HashMap<String,String> mContactsOnlyNumber = new HashMap<>();
    /**
     * Phone numbers of raw contacts that compareChange found missing from the stored snapshot, as
     * "number|name". They drive the incremental upload and the new-contacts dialog.
     */
    private ArrayList<String> mAddedContacts = new ArrayList<>();
    /**
     * When true, the next upload is whole (is_whole=1). It is set for a first upload, whenever
     * backup is off, and when compareChange sees an edited or deleted contact.
     */
    private boolean haschanged = false;
    private contactContentObservers contactobserver;
    /**
     * Request code for MergeSelActivity; onActivityResult matches on it.
     */
    private final int MERGE_SEL = 1;

    /**
     * Set on the main thread by MyHandler when the provider reports a change. init clears it, and
     * onResume clears it when it acts on it.
     */
    public boolean contact_changed = false;
    /**
     * Makes the onResume right after onCreate skip the compare, since init has already started a
     * full load.
     */
    private boolean firstresume = true;

    //多个通讯录展示UI
    private View multilay;
    private TabLayout tablayout;
    private ViewPager viewPager;
    /**
     * Tab titles built in setmultiView, with index 0 being this device. They are also passed to
     * MergeSelActivity, and the selindex array that comes back follows the same order.
     */
    private String[] titles;
    private TabFragmentAdapter mtabAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mycontact);
        super.onCreate(savedInstanceState);
        // Rounded 10dp; showPopupMenu raises the popup by this many pixels.
        op_y = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
        Log.w("Mycontact","onCreate");


        // The huawei flag comes from the UMENG_CHANNEL manifest meta-data. Together with
        // UICheckMethod.isEMUI(), it picks a path where contact access is first explained in a
        // dialog.
        boolean huawei = false;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            String mchannel = appInfo.metaData.getString("UMENG_CHANNEL");
            if("华为".equals(mchannel)){
                huawei = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //华为的特殊处理
        if(huawei || UICheckMethod.isEMUI()){
            // On this path loading starts only when the user confirms hwDialog (sel_button_2 calls
            // init()), so the progress bar stays hidden until then. The dialog is not shown once
            // huawei_contact_dialog_yes is stored.
            progressbar.setVisibility(View.GONE);
            if(!Prefs.getBoolean(mappContext,"huawei_contact_dialog_yes")){
                hwDialog();
            }
        }else{
            init();
        }
    }



    /**
     * Shows the contact-access explanation, whose buttons are handled by commonDialogInterface:
     * the first closes the activity, the second stores consent and calls init(). Any exception
     * while building or showing the dialog is caught and ignored.
     */
    private void hwDialog(){
        try{
            new ConfirmDialog(MyContactsActivity.this, "“盯盯”想访问您的通讯录",
                    "请点击 【 好 】  允许盯盯访问您的通讯录。\n这样我们才能帮您备份、恢复通讯录，并快速联系通讯录中的盯盯好友",
                    "不允许", "好", 0xff8a8a8a, 0xff2dc4b9,false,  commonDialogInterface).showDialog();
        }catch (Exception e){
        }
    }

    /**
     * Starts loading. It reads the backup switch, then either asks for READ_CONTACTS (the answer
     * comes back in onRequestPermissionsResult with code 100) or starts getPhoneContactsTask
     * directly. With backup on it also registers an observer on RawContacts, including descendant
     * URIs, so later edits set contact_changed; onDestroy unregisters it.
     */
    private void init() {
        progressbar.setVisibility(View.VISIBLE);
        myuid = getCurrentUser().getId();
        String bpksetting_key = "pbsetting_backup_" + myuid;
        bpbsetting_backup = Prefs.getInt(mappContext, bpksetting_key);

        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
        }else{
            new getPhoneContactsTask().execute();
        }

        contact_changed = false;
        if(bpbsetting_backup == 100){
            //启动监听
            contactobserver = new contactContentObservers(this, mHandler);
            getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI,
                    true, contactobserver);
        }
    }


    /**
     * Code 100 is the READ_CONTACTS request from init. On denial there is nothing to read, so
     * nocontacts is set and getPhoneContactsDone runs at once; with nocontacts true it goes
     * straight to getAllContactInfo. An empty grantResults array, as when the request is
     * cancelled, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 100){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                new getPhoneContactsTask().execute();
            }else{
                nocontacts = true;
                getPhoneContactsDone();
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles contact edits made while the activity was in the background, using the flag set by
     * MyHandler.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(contact_changed && !firstresume){
            contact_changed = false;
            mAddedContacts.clear();
            nocontacts = false;
            haschanged = false;

            // Refills mAddedContacts with contacts not in the stored snapshot; it may also set
            // haschanged or nocontacts.
            compareChange();

            if(!nocontacts){
                // Replaces the snapshot so that the same additions are not reported again on the
                // next resume.
                saveIdAndVersion();
            }
            // Only new contacts trigger an upload here, sent as added contacts. Edits or deletions
            // seen by compareChange are not sent from here.
            if(mAddedContacts.size() > 0){
                // Cleared again because compareChange sets it on edits or deletions. If it stayed
                // true, uploadPhoneContacts would send a whole list from mContactsNumber, which
                // this path does not refill.
                haschanged = false;
                // The "y" description makes the 280 success callback refetch the address books.
                uploadPhoneContacts("y");
            }
        }
        firstresume = false;
    }

    /**
     * True when no contacts could be read: permission denied, an empty or failed query, or no raw
     * contacts. It hides this phone's list and blocks merging and the save prompt.
     */
    private boolean nocontacts;
    /**
     * Runs on the main thread after the background read, or directly after a permission denial,
     * and picks the next request. Request 280 is sent only when backup is on, contacts were found,
     * and there is either a whole list or new additions; its "y" description makes the success
     * callback send 281 afterwards. Every other case goes straight to getAllContactInfo (281).
     */
    private void getPhoneContactsDone(){
        if(bpbsetting_backup == 100){
            if(!nocontacts){
                if(haschanged || mAddedContacts.size() > 0){
                    uploadPhoneContacts("y");
                }else{
                    getAllContactInfo();
                }
            }else{
                getAllContactInfo();
            }
        }else{
            getAllContactInfo();
        }

        // These two steps run on every path above, including a permission denial.
        Prefs.saveLong(this, "loadphonetime", System.currentTimeMillis());
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("org.lanvavo.college.newcontact.clear");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Diagnostic text collected across reads: query exceptions, up to ten rejected numbers when
     * none were kept, and a no-contacts marker. It is written to a file after each read and sent
     * from onDestroy when non-empty. It is never cleared, so repeated reads append to it.
     */
    private String logs = "";
    /**
     * Reads every phone-number row, sorted by the localized sort key, and keeps only numbers that
     * reduce to eleven digits starting with 1 after a leading +86, spaces and dashes are removed.
     * For example, "+86 139-0000 0000" becomes "13900000000". Kept numbers go to
     * mContactsOnlyNumber when backup is off or to mContactsNumber when it is on. A null or empty
     * cursor sets nocontacts.
     */
    private void getThisPhoneContacts() {
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
        };
        ContentResolver resolver = mContext.getContentResolver();

        Cursor phonecur = null;
        try {
            phonecur = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, "sort_key COLLATE LOCALIZED asc");
        }catch (Exception e){
            logs = logs + e.toString();
        }
        // Records that a read took place, so the 281 recheck can tell "never read" apart from
        // "read and found nothing".
        has_getted_thisphone_contacts = true;
        thisphone_contacts_num = 0;
        if (null != phonecur && phonecur.getCount() > 0) {
            //移动到第一行
            phonecur.moveToFirst();
            //记录日志用
            int havelognum = 0;
            String has11nums = "";

            // Each continue below jumps to the while condition, so the cursor still advances past
            // rejected rows.
            do {
                String ppbphone = phonecur.getString(2);
                if (!isNull(ppbphone)) {
                    String phone_no = null;
                    String phone_nickname = null;
                    if(ppbphone.startsWith("+86")){
                        ppbphone = ppbphone.substring(3);
                    }
                    ppbphone = ppbphone.replace(" ", "").replace("-", "");

                    // Numbers with another length after cleanup, such as landlines with area
                    // codes, are dropped; only their text goes to the log.
                    if(ppbphone.length() != 11){
                        //非11位手机号
                        if(havelognum < 10){
                            has11nums = has11nums + ppbphone + ",";
                            havelognum++;
                        }
                        continue;
                    }else{
                        if(!ppbphone.startsWith("1")){
                            //非1开头的号码
                            if(havelognum < 10){
                                has11nums = has11nums + ppbphone + ",";
                                havelognum++;
                            }
                            continue;
                        }else{
                            thisphone_contacts_num++;
                            phone_no = ppbphone;
                            // Backup off: the number was already counted above, but a row with an
                            // empty name is not stored, and a later row with the same number
                            // overwrites the name.
                            if(bpbsetting_backup != 100){
                                String pbusername = phonecur.getString(1);
                                if(!isNull(pbusername)){
                                    // Commas and '|' are removed because they separate entries and
                                    // number from name in the uploaded strings.
                                    phone_nickname = pbusername.replace(",","").replace("|","");
                                }
                                if(!isNull(phone_nickname)){
                                    mContactsOnlyNumber.put(phone_no,phone_nickname);
                                }
                            }else {
                                String pbusername = phonecur.getString(1);
                                if(!isNull(pbusername)){
                                    phone_nickname = pbusername.replace(",","").replace("|","");
                                    mContactsNumber.add(phone_no + "|"+phone_nickname);
                                }
                            }
                        }
                    }
                }
            } while (phonecur.moveToNext());
            phonecur.close();

            // Rejected numbers are logged only when nothing at all was kept.
            if(thisphone_contacts_num == 0){
                logs = logs + has11nums;
            }
        }else{
            nocontacts = true;
            logs = logs + "327 nocontacts = true";
        }
        // logs also holds text from earlier reads, so the file write happens whenever anything has
        // ever been logged.
        if(!isNull(logs)){
            logs = logs + "---- uid= "+getCurrentUser().getId()+"----deivce= "+Build.MODEL;
            DingHandlerThread.write_file_pb(logs);
        }
    }

    private boolean has_getted_thisphone_contacts = false;
    /**
     * Count of accepted numbers in the last read, including rows later dropped for lacking a name;
     * 0 after a read means nothing usable was found.
     */
    private int thisphone_contacts_num = 0;
    /**
     * Runs on the worker thread before any read. It resets the shared collections and flags, then
     * decides whether a whole list must be read. Backup off always needs it, because its numbers
     * go out with the fetch. Backup on needs it for the first upload, when pb_hasuploaded_<uid> is
     * not set; the 281 recheck can clear that flag. Otherwise compareChange decides and fills only
     * mAddedContacts.
     */
    private void getChangedPbs() {
        boolean hasuped = Prefs.getBoolean(this, "pb_hasuploaded_" + getCurrentUser().getId());
        mAddedContacts.clear();
        mContactsNumber.clear();
        mContactsOnlyNumber.clear();
        haschanged = false;
        nocontacts = false;
        if(bpbsetting_backup != 100){
            haschanged = true;
        }else{
            if(!hasuped){
                //第一次上传，设置haschanged为true，并且所有通讯录添加到mContactsNumber
                haschanged = true;
            }else{
                //通讯录备份开关开启状态
                compareChange();
            }
        }
    }

    /**
     * Diffs the current non-deleted raw contacts against the snapshot from saveIdAndVersion. A
     * snapshot id whose version changed, or that is no longer present, sets haschanged. Current
     * ids missing from the snapshot count as new, and their phone numbers, cleaned as in
     * getThisPhoneContacts, go to mAddedContacts. With no current raw contacts it sets nocontacts
     * and returns.
     */
    private void compareChange(){
        ArrayList<String> addList = new ArrayList<>();
        ArrayList<String> deleteList = new ArrayList<>();

        ArrayList<String> addidlist = new ArrayList<>();
        ArrayList<String> addversionlist = new ArrayList<>();

        SharedPreferences pref = this.getSharedPreferences("contact_info_" + getCurrentUser().getId(), MODE_PRIVATE);
        String tmpid = pref.getString("id", "");
        String tmpversion = pref.getString("version", "");

        // split drops trailing empty strings, so "5#7#" gives {"5","7"}. An empty preference gives
        // {""}, which matches no id and so sets haschanged below.
        String[] location_ids = tmpid.split("#");
        String[] location_versions = tmpversion.split("#");

        int size;

        String[] tmpcontactinfo = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.VERSION
        };

        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, tmpcontactinfo,
                ContactsContract.RawContacts.DELETED + "==0", null, null);//查询所有未删除联系人的id和version

        if (cursor != null) {
            while (cursor.moveToNext()) {
                addidlist.add(cursor.getString(0));
                addversionlist.add(cursor.getString(1));
            }
            cursor.close();
        }

        if (addidlist.size() == 0) {//没有通讯录
            nocontacts = true;
            return;
        }

        // Example: snapshot ids 5 and 7 with versions 2 and 3, current rows (5,2), (7,4) and
        // (9,1). Id 5 matches and is dropped; id 7 has a new version, so haschanged is set and it
        // is dropped; id 9 is left over as a new contact.
        int itemindex = 0;
        //先用本地所有id和version比较现在所有的id和version
        for (int j = 0; j < location_ids.length; j++) {
            size = addidlist.size();

            for (itemindex = 0;
                 itemindex < size; itemindex++) {
                if (location_ids[j].equals(addidlist.get(itemindex))) {//本地有该id，比较version
                    // location_versions lines up with location_ids because saveIdAndVersion writes
                    // both strings from the same cursor rows.
                    if (location_versions[j].equals(addversionlist.get(itemindex))) {//相同的话不添加
                        // Matched entries are removed at the same index from both parallel lists,
                        // which keeps them aligned and leaves only unmatched ids for the
                        // new-contact step.
                        addidlist.remove(itemindex);
                        addversionlist.remove(itemindex);
                    } else {//version不相同，表明通讯录有修改
                        haschanged = true;
                        addList.add(addidlist.get(itemindex));
                        addidlist.remove(itemindex);
                        addversionlist.remove(itemindex);
                    }
                    //不管是否修改，都要break到下一个id判断
                    break;
                }
            }
            // After a break, itemindex is below size; only a full pass without a match reaches
            // size.
            if (itemindex >= size) {//没有找到id，说明该id被删除
                haschanged = true;
            }
        }

        // What remains was not in the snapshot; deleteList carries these new ids to the phone
        // lookup below.
        size = addidlist.size();
        for (int i = 0; i < size; i++) {
            addList.add(addidlist.get(i));
            deleteList.add(addidlist.get(i));
        }

        tmpcontactinfo = new String[]{
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        // Each new raw contact is queried on its own; one without phone rows is skipped.
        if(deleteList.size() > 0){
            for(String deletePid :deleteList){
                String[] params = new String[]{
                        deletePid
                };

                cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, tmpcontactinfo,
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " == ?", params, null);
                if (cursor == null || cursor.getCount() <= 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    continue;
                }

                cursor.moveToFirst();
                do {
                    //取出电话号码
                    String ppbphone = cursor.getString(2);
                    if (!isNull(ppbphone)) {
                        String phone_no = null;
                        String phone_nickname = null;
                        if(ppbphone.startsWith("+86")){
                            ppbphone = ppbphone.substring(3);
                        }
                        ppbphone = ppbphone.replace(" ", "").replace("-", "");

                        // As in getThisPhoneContacts, these continue statements still advance the
                        // cursor through the while condition.
                        if(ppbphone.length() != 11){
                            //非11位手机号
                            continue;
                        }else{
                            if(!ppbphone.startsWith("1")){
                                //非1开头的号码
                                continue;
                            }else{
                                phone_no = ppbphone;
                            }

                            // A row without a name is not added, so a new contact with no name
                            // never reaches the upload.
                            String pbusername = cursor.getString(1);
                            if(!isNull(pbusername)){
                                phone_nickname = pbusername.replace(",", "").replace("|","");
                                mAddedContacts.add(phone_no +"|"+ phone_nickname);
                            }
                        }
                    }
                }while (cursor.moveToNext());
                cursor.close();
            }
        }
    }

    /**
     * Sends request 280 with this device's identity and a comma-joined list of "number|name"
     * entries. is_whole=1 sends every contact read (mContactsNumber, or the map when that list is
     * empty); is_whole=0 sends only mAddedContacts. hasgetpb travels as the request description
     * and is read back in the 280 success callback.
     */
    private void uploadPhoneContacts(String hasgetpb) {
        String url = this.addSysWebService("system_service.php?action=upload_phone_address_book");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", this.getToken());
        params.put("device_type", "2");
        params.put("device_sn", DeviceUtils.getDeviceId(this.mContext));
        params.put("mobile_type", Build.MODEL);
        if(haschanged){
            params.put("is_whole", "1");
            String alladd_phone;
            if(mContactsNumber == null || mContactsNumber.size() == 0){
                if(mContactsOnlyNumber != null && mContactsOnlyNumber.size() > 0){
                    alladd_phone = listToString3();
                }else{
                    // With nothing to send, no request is made, so neither the 280 callback nor
                    // the follow-up fetch runs.
                    return;
                }
            }else{
                alladd_phone = listToString(mContactsNumber);
            }
            params.put("local_phones", alladd_phone);
        }else{
            params.put("is_whole", "0");
            params.put("local_phones", listToString(mAddedContacts));
        }

        this.getDataFromServer(new HttpRequest(280, url, params, hasgetpb) {
            @Override
            public Object parse(JSONObject json)
                    throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws RequestException {
                        return new BaseResult(json);
                    }
                };
            }
        });

    }
    /**
     * Requests 281, the stored address books of all the user's devices. With backup off, the
     * phone's numbers (the keys of mContactsOnlyNumber, without names) and the model are sent as
     * well; with backup on, only the device identity and token are sent.
     */
    private void getAllContactInfo(){
        String url = this.addSysWebService("system_service.php?action=get_phone_address_book");
        HashMap<String,String> params = new HashMap<>();
        params.put("token",this.getToken());
        params.put("device_type","2");
        params.put("device_sn", DeviceUtils.getDeviceId(this.mContext));
        if(bpbsetting_backup != 100){
            params.put("mobiles", listToString2());
            params.put("mobile_type", Build.MODEL);
        }
        this.getDataFromServer(new HttpRequest(281,url,params){
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<PbAllUser>(json){
                    @Override
                    public PbAllUser parse(JSONObject json) throws RequestException {
                        return new PbAllUser(json);
                    }
                };
            }
        });
    }
    //合并其他盯盯通讯录的人到本地
    private void merge_pbs(String ids){
        // An empty selection sends nothing. Otherwise request 285 asks to merge the listed device
        // address books into this device's book (mypbid), and its success callback writes the
        // returned numbers into the phone and refetches.
        if(isNull(ids))return;
        String url = this.addSysWebService("system_service.php?action=merge_phone_address_book");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", this.getToken());
        params.put("device_id", mypbid);
        params.put("merge_device_ids", ids);
        this.getDataFromServer(new HttpRequest(285, url, params) {
            @Override
            public Object parse(JSONObject json)
                    throws RequestException {
                return new MResult<MergePbResult>(json) {
                    @Override
                    public MergePbResult parse(JSONObject json)
                            throws RequestException {
                        return new MergePbResult(json);
                    }
                };
            }
        });
    }

    /**
     * Saves the backup switch on the server as request 282, with is_backup 1 or 0. The local Prefs
     * value is written only on success, from the request's own is_backup parameter. A "y"
     * description then opens merge_dialog when backup was turned on.
     */
    private void setpbbackup(final int backup,final String hasgetpb){
        String url = this.addSysWebService("system_service.php?action=save_is_backup");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", this.getToken());
        params.put("device_type", "2");
        params.put("device_sn", DeviceUtils.getDeviceId(this.mContext));
        params.put("mobile_type", Build.MODEL);
        params.put("is_backup", backup + "");
        this.getDataFromServer(new HttpRequest(282, url, params,hasgetpb) {
            @Override
            public Object parse(JSONObject json)
                    throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws RequestException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }



    /**
     * Joins with commas and no trailing comma, e.g. [a, b] gives "a,b". null gives null and an
     * empty list gives an empty string.
     */
    private String listToString(ArrayList<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String phonenumber : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(phonenumber);
        }
        return result.toString();
    }
    /**
     * Joins only the numbers (map keys). HashMap order is unspecified, so the numbers go out in no
     * particular order.
     */
    private String listToString2(){
        Set<String> nums = mContactsOnlyNumber.keySet();
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String phonenumber : nums) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(phonenumber);
        }
        return result.toString();
    }

    /**
     * Joins map entries as number|name, the same format as mContactsNumber; used for a whole
     * upload when that list is empty.
     */
    private String listToString3(){
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : mContactsOnlyNumber.entrySet()) {
            String pbnum = entry.getKey();
            String pbnickname = entry.getValue();

            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(pbnum+"|"+ pbnickname);
        }
        return result.toString();
    }

    /**
     * Provider observer that init registers when backup is on. Passing the handler to super makes
     * onChange run on that handler's thread. Each change posts CONTACT_CHANGE, so a burst of edits
     * just sets the same flag repeatedly.
     */
    private class contactContentObservers extends ContentObserver {

        private Context mContext;
        private Handler mHandler;

        public contactContentObservers(Context context,
                                       Handler handler) {
            super(handler);
            mContext = context;
            mHandler = handler;
        }

        /**
         * The object attached to the message is not read by MyHandler; only the what code matters.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (mHandler != null) {
                Message message = mHandler.obtainMessage(CONTACT_CHANGE,
                        "gaibian");
                message.sendToTarget();
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * Clears the address-book data stored on the application context by the 281 callback, then
     * closes.
     */
    @Override
    protected boolean onKeyBack() {
        getApplicationContext().setpbAllUser(null);
        finish();
        return true;
    }

    @Override
    protected void getExras() {

    }

    /**
     * Dispatches by request id: 280 upload, 281 fetch, 282 backup switch, 285 merge. Several
     * branches chain on: 280 can send 281, 282 can open merge_dialog, and 285 sends 281 again.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        int id = request.getId();
        switch (id) {
            case 280:
                String hasgetpb = request.getDescription();
                if("y".equals(hasgetpb)){
                    getAllContactInfo();
                }
                // Set after any successful upload, so getChangedPbs stops forcing whole uploads
                // until the 281 recheck clears it.
                Prefs.saveBoolean(this, "pb_hasuploaded_" + getCurrentUser().getId(), true);
                break;
            case 281:
                MResult<PbAllUser> mResult = (MResult<PbAllUser>) result;
                // With no address book at all, one empty-state fragment is shown and pbAllUser
                // stays null. The menu button then remains disabled, and gotoSearch does nothing.
                if(mResult.getObjects() == null ||mResult.getObjects().size() == 0){
                    pbAllUser = null;

                    multilay.setVisibility(View.GONE);
                    addMyPbFragment();
                }else{
                    pbAllUser = mResult.getObjects().get(0);
                    // This device's book is found by comparing each entry's serial with the local
                    // device id.
                    String thisdevice_sn = DeviceUtils.getDeviceId(mContext);

                    //检测本地上传的手机号，是否在自己的通讯录中
                    if(pbAllUser.getDevicepb_list().size() > 0 ){
                        for(DevicePb devicePb: pbAllUser.getDevicepb_list()){
                            if(devicePb.getDevice_my().getDevice_sn().equals(thisdevice_sn)){
                                ArrayList<PbUser> mypb = devicePb.getPbUsers();
                                if(mypb == null || mypb.size() <= 0){
                                    // The server has no numbers for this device. The flag is
                                    // cleared and the contacts are read again to force a whole
                                    // upload. This is tried once, only while permission is granted
                                    // and the last read did not come back empty; recheck_pbs then
                                    // stops further attempts.
                                    if(!recheck_pbs){
                                        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CONTACTS)
                                                == PackageManager.PERMISSION_GRANTED
                                                && (!has_getted_thisphone_contacts || thisphone_contacts_num != 0)){
                                            Prefs.saveBoolean(this, "pb_hasuploaded_" + getCurrentUser().getId(), false);
                                            recheck_pbs = true;
                                            new getPhoneContactsTask().execute();
                                            return;
                                        }else{
                                            recheck_pbs = true;
                                        }
                                    }
                                }else{
                                    //没有昵称的联系人用本机通讯录中的名字
                                    for(PbUser pbUser:mypb){
                                        // Missing nicknames are filled from the phone's own names.
                                        // getpbname finds a name only when mContactsOnlyNumber was
                                        // filled (backup off); otherwise it returns null.
                                        if(isNull(pbUser.getPhone_nickname())){
                                            pbUser.setPhone_nickname(getpbname(pbUser.getPhone_mobile()));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With more than one device, tabs are built and one of two dialogs may follow.
                    // The bchanged_device_pb_<uid> flag is cleared once read and leads to
                    // save_query_dialog when contacts were read; without that flag, newly added
                    // contacts lead to newpb_saved_dialog.
                    if(pbAllUser.getDevicepb_list().size() > 1){
                        //设置多个通讯录视图
                        setmultiView();

                        // Setting the first-save key here also stops the single-device branch
                        // below from showing its first-save dialog later.
                        String key = "bshowed_first_pbsave_" + getCurrentUser().getId();
                        if (!Prefs.getBoolean(this, key)) {
                            Prefs.saveBoolean(this, key, true);
                        }
                        key = "bchanged_device_pb_" + getCurrentUser().getId();
                        if(Prefs.getBoolean(mContext, key)){
                            //其它设备通讯录更新
                            Prefs.saveBoolean(this, key, false);
                            if(!nocontacts){
                                save_query_dialog();
                            }
                        }else{
                            // 检测是否有新增通讯录
                            if (mAddedContacts != null && mAddedContacts.size() > 0) {
                                newpb_saved_dialog();
                            }
                        }
                    }else{
                        multilay.setVisibility(View.GONE);
                        //没有读到手机通讯录时，不展示本机的通讯录
                        if(nocontacts && !pbAllUser.getDevicepb_list().isEmpty()){
                            // With no phone contacts read, entry 0 (this device in the
                            // single-device case) is emptied so that its list shows nothing.
                            pbAllUser.getDevicepb_list().get(0).setPbUsers(null);
                        }
                        addMyPbFragment();

                        if(!pbAllUser.getDevicepb_list().isEmpty()){
                            ArrayList<PbUser> mypbList = pbAllUser.getDevicepb_list().get(0).getPbUsers();
                            //判断是否有本人通讯录
                            if(mypbList != null && mypbList.size() > 0){
                                // 判断是不是第一次保存本人通讯录，显示提示框
                                String key = "bshowed_first_pbsave_" + getCurrentUser().getId();
                                if (!Prefs.getBoolean(MyContactsActivity.this, key)) {
                                    Prefs.saveBoolean(MyContactsActivity.this, key, true);
                                    // First save: with backup on, the user only sees a
                                    // confirmation; with it off, the user is asked whether to turn
                                    // backup on.
                                    if(bpbsetting_backup == 100){
                                        pbbackupeddialog();
                                    }else{
                                        pb_ask_backupeddialog();
                                    }
                                }else{
                                    // 检测是否有新增通讯录
                                    if (mAddedContacts != null && mAddedContacts.size() > 0) {
                                        if(bpbsetting_backup == 100)
                                            newpb_saved_dialog();
                                    }
                                }
                            }
                        }
                    }
                    // Stored on the application context; onKeyBack clears it. The menu is enabled
                    // only on this non-empty path.
                    getApplicationContext().setpbAllUser(pbAllUser);
                    moreoption.setEnabled(true);
                }

                break;
            case 282:
                // The value is read back from the request itself, so what is saved locally is what
                // was sent.
                String isbackup = request.getParams().get("is_backup");
                String bpksetting_key = "pbsetting_backup_" + getCurrentUser().getId();
                //保存备份状态
                if ("1".equals(isbackup)) {
                    Prefs.saveInt(mappContext, bpksetting_key, 100);
                    if("y".equals(request.getDescription()))
                        merge_dialog();
                } else {
                    Prefs.saveInt(mappContext, bpksetting_key, 200);
                }
                break;
            case 285:
                MResult<MergePbResult> mergeP = (MResult<MergePbResult>) result;

                //把新增的联系人添加到手机
                String new_p = mergeP.getObjects().get(0).getNew_phones();
                // new_phones is a comma list of "number|name" entries, the format that
                // batchAddContact splits.
                if(!isNull(new_p)){
                    String[] maddcontacts = new_p.split(",");
                    // Insertion runs on its own thread; getAllContactInfo is sent at once and does
                    // not wait for it.
                    new AddPbsThread(this, maddcontacts).start();
                }
                getAllContactInfo();
                break;
        }

    }

    //把合并后新增的联系人添加到手机
    private static class AddPbsThread extends Thread{
        /**
         * A weak reference lets a finished activity be collected while the thread is pending;
         * run() stops if it already has been.
         */
        WeakReference<MyContactsActivity> mThreadActivityRef;
        String[] maddcontacts;
        public AddPbsThread(MyContactsActivity activity,String[] maddcontacts){
            mThreadActivityRef = new WeakReference(activity);
            this.maddcontacts = maddcontacts;
        }

        @Override
        public void run() {
            super.run();
            if(mThreadActivityRef == null)return;
            MyContactsActivity activity = mThreadActivityRef.get();
            if(activity == null)return;

            // The snapshot is saved after inserting so that these new raw contacts count as known,
            // and a later compareChange does not report them as added.
            activity.batchAddContact(maddcontacts);
            activity.saveIdAndVersion();
        }
    }

    /**
     * Server-reported failures for any of the four requests show the server's message.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        int id = request.getId();
        switch (id) {
            case 280:
            case 281:
            case 282:
            case 285:
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    /**
     * Transport failures get a fixed message only for the two contact requests; 282 and 285 show
     * nothing extra here.
     */
    @Override
    protected void callBackForGetDataFailed(int error, int taskId) {
        super.callBackForGetDataFailed(error, taskId);
        switch (taskId) {
            case 280:
            case 281:
                ToastUtils.showLongToast(mappContext, "获取通讯录信息失败");
                break;
        }
    }

    @Override
    protected void findView() {
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        back = (ImageButton) findViewById(R.id.button_title_left);
        moreoption = (ImageButton) findViewById(R.id.button_title_right);
        search_option = (ImageButton) findViewById(R.id.button_title_search);
        title_text = (TextView) findViewById(R.id.title_text);
        search_lay = findViewById(R.id.search_lay);
        multilay = findViewById(R.id.multilay);
        tablayout = (TabLayout)findViewById(R.id.tablayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        // The menu needs pbAllUser; it offers the merge option only when more than one device has
        // an address book.
        moreoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pbAllUser == null)
                    return;
                if(pbAllUser.getDevicepb_list().size() > 1){
                    showPopupMenu(true);
                }else{
                    showPopupMenu(false);
                }
            }
        });
        // Disabled until a non-empty 281 reply arrives.
        moreoption.setEnabled(false);

        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearch();
            }
        });
    }

    //多个通讯录展示UI逻辑
    private void setmultiView(){
        // Builds one MyPbFragment per device and passes its list index, which getDevicePbuses
        // later resolves. This device is moved to the front of pbAllUser's own list so that index
        // 0 is the local tab. If its serial is not found, the first entry stays in place and is
        // treated as local.
        List<Fragment> fragments = new ArrayList<>();
        int size = pbAllUser.getDevicepb_list().size();

        titles = new String[size];
        int mydevice_index = 0;

        //获取自己的位置
        String thisdevice_sn = DeviceUtils.getDeviceId(this.mContext);
        for(int i = 0;i<size;i++){
            DevicePb devicePb = pbAllUser.getDevicepb_list().get(i);
            if(devicePb.getDevice_my().getDevice_sn().equals(thisdevice_sn)) {
                mydevice_index = i;
                break;
            }
        }
        //自己设备排序至第一位
        if(mydevice_index > 0){
            // Example: with this device at index 2 of [A, B, C], the list becomes [C, A, B].
            DevicePb devicePb = pbAllUser.getDevicepb_list().get(mydevice_index);
            pbAllUser.getDevicepb_list().remove(mydevice_index);
            pbAllUser.getDevicepb_list().add(0,devicePb);
        }
        //没有读到手机通讯录时，不展示本机的通讯录
        if(nocontacts){
            // With no phone contacts read, the local tab's list is emptied.
            pbAllUser.getDevicepb_list().get(0).setPbUsers(null);
        }

        for(int i = 0;i<size;i++){
            if(i == 0)
                titles[0] = "本地通讯录";
            else
                titles[i] = pbAllUser.getDevicepb_list().get(i).getDevice_my().getDevice_name();
            Fragment fragment = new MyPbFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("index",i);
            bundle.putString("pbtitle",titles[i]);
            fragment.setArguments(bundle);

            if(i == 0){
                // Taken after the reorder, so it is this device's id whenever its serial was
                // found.
                mypbid = pbAllUser.getDevicepb_list().get(0).getDevice_my().getId();
            }

            fragments.add(fragment);
        }
        // Later reloads reuse the existing adapter and replace all of its fragments and titles.
        if(mtabAdapter == null){
            this.mtabAdapter = new TabFragmentAdapter(fragments,
                    titles,getSupportFragmentManager(),MyContactsActivity.this);
            viewPager.setAdapter(mtabAdapter);
        }else{
            //直接全部刷新
            this.mtabAdapter.setFragments(fragments,
                    titles);

            this.mtabAdapter.notifyDataSetChanged();
        }
        tablayout.setSelectedTabIndicatorHeight(0);
        tablayout.setupWithViewPager(viewPager);
        //设置tab的自定义视图
        int selectedposition = viewPager.getCurrentItem();
        // Only the current page's tab is drawn as selected up front; the listener below handles
        // later switches.
        for(int i =0;i<tablayout.getTabCount();i++){
            TabLayout.Tab tab = tablayout.getTabAt(i);
            View view = mtabAdapter.getTabView(i);
            if(selectedposition == i){
                ImageView selimg = (ImageView)view.findViewById(R.id.selimg);
                selimg.setVisibility(View.VISIBLE);
                TextView text = (TextView)view.findViewById(R.id.text);
                text.setTextColor(0xff1cb49d);
            }
            tab.setCustomView(view);
        }
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if(view != null){
                    ImageView selimg = (ImageView)view.findViewById(R.id.selimg);
                    selimg.setVisibility(View.VISIBLE);
                    TextView text = (TextView)view.findViewById(R.id.text);
                    text.setTextColor(0xff1cb49d);
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if(view != null) {
                    ImageView selimg = (ImageView) view.findViewById(R.id.selimg);
                    selimg.setVisibility(View.INVISIBLE);
                    TextView text = (TextView) view.findViewById(R.id.text);
                    text.setTextColor(0xffbbbbbb);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if(view != null){
                    ImageView selimg = (ImageView)view.findViewById(R.id.selimg);
                    selimg.setVisibility(View.VISIBLE);
                    TextView text = (TextView)view.findViewById(R.id.text);
                    text.setTextColor(0xff1cb49d);
                }
            }
        });

        multilay.setVisibility(View.VISIBLE);
    }

    private void gotoSearch(){
        // Search opens only after a non-empty 281 reply has set pbAllUser.
        if(pbAllUser != null){
            Intent intent = new Intent(this,SearchPbActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Every contact request shows the progress bar, but callAfterDataBack hides it only for 281
     * and 282. Requests 280 and 285 leave it to the 281 that their success paths send.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 280:
            case 281:
            case 282:
            case 285:
                progressbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 281:
            case 282:
                progressbar.setVisibility(View.GONE);
                break;
        }
    }



    private ConfirmDialog.ButtonListener commonDialogInterface = new ConfirmDialog.ButtonListener() {
        @Override
        public void sel_button_1() {
            finish();
        }

        @Override
        public void sel_button_2() {
            // Stored so that the explanation dialog is not shown again.
            Prefs.saveBoolean(mappContext, "huawei_contact_dialog_yes",true);
            init();
        }
    };

    private ArrayList<InviteUser> userList;
    private ArrayList<InviteUser> filterDateList;
    /**
     * Orders InviteUser by sortid, highest first; equal ids compare as 0.
     */
    private Comparator<InviteUser> comparator = new Comparator<InviteUser>() {
        @Override
        public int compare(InviteUser o1, InviteUser o2) {
            return o1.sortid < o2.sortid ? 1 : (o1.sortid == o2.sortid ? 0 : -1);
        }
    };

    /**
     * Builds filterDateList from userList. An empty filter keeps the whole list and clears
     * showfilter. Otherwise, entries whose nickname or lowercased pinyin contains the filter text
     * are kept and showfilter is set. With no users it returns before touching the adapter.
     */
    private void filterData(String filterStr) {
        filterDateList = new ArrayList<InviteUser>();
        filterDateList.clear();
        if(userList == null || userList.size() == 0){
            showfilter = false;
            return;
        }

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = userList;
            showfilter = false;
        } else {
            for (InviteUser find : userList) {
                String mobile = find.getuser_nickname();
                String zi = find.getpinyin().toLowerCase();
                // 是否姓名
                if (mobile.contains(filterStr) || zi.contains(filterStr)) {
                    filterDateList.add(find);
                }
            }
            showfilter = true;
        }

        if (adapter != null){
            adapter.setList(filterDateList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the current non-deleted raw contact ids and versions as '#'-terminated strings; e.g.
     * ids 5 and 7 with versions 2 and 4 give "5#7#" and "2#4#". This is the baseline compareChange
     * diffs against. It runs on the worker thread, on AddPbsThread and on the main thread, and
     * commit writes synchronously. A null cursor leaves the old snapshot in place.
     */
    private void saveIdAndVersion() {
        ContentResolver resolver = getContentResolver();
        String[] tmpcontactinfo = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.VERSION
        };
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, tmpcontactinfo,
                ContactsContract.RawContacts.DELETED + "==0", null, null);//查询所有未删除联系人的id和version

        if (cursor != null) {
            String id = "";
            String version = "";
            while (cursor.moveToNext()) {
                id = id + cursor.getString(0) + "#";
                version = version + cursor.getString(1) + "#";
            }
            SharedPreferences pref =
                    this.getSharedPreferences("contact_info_" + getCurrentUser().getId(), MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("id", id);
            editor.putString("version", version);
            editor.commit();
            cursor.close();
        }
    }

    /**
     * The window token comes from the decor view; before the decor exists there is nothing to
     * hide.
     */
    private void hideInputMethod() {
        //先隐藏键盘
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            mInputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * For each "number|name" entry, adds three operations: a raw contact with no account, then a
     * name row and a mobile-number row that refer back to it by its index in ops. Example: the
     * second entry starts at ops index 3, so both of its data rows use back reference 3. Entries
     * without '|' are skipped, and the split is at the first '|'. Yield points allow the provider
     * to yield between operations, and a failed batch is only logged.
     */
    private void batchAddContact(String[] maddcontacts) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for(String mtemp:maddcontacts){
            int pos = mtemp.indexOf('|');
            if(pos < 0 ||pos >= mtemp.length())
                continue;
            String phone = mtemp.substring(0,pos);
            String name = mtemp.substring(pos+1);

            int rawContactInsertIndex = ops.size();
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true).build());

            ops.add(ContentProviderOperation
                    .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).withYieldAllowed(true).build());

            ops.add(ContentProviderOperation
                    .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
                            "").withYieldAllowed(true).build());
        }
        if (null != ops) {
            try {
                getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, ops);
            } catch (Exception e) {
                Log.e("Mycontact","e="+e);
            }
        }
    }

    /**
     * The single dialog reference shared by every dialog method. Each new dialog replaces it, and
     * click handlers dismiss whatever it holds at click time.
     */
    private AlertDialog dlg;
    /**
     * 保存修改后的通讯录（备份）
     */
    private void save_query_dialog() {
        // Either answer saves the choice through setpbbackup with "y", so turning backup on leads
        // to merge_dialog once the server confirms.
        dlg =new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window =dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_appcompact);
        TextView msg = (TextView)window.findViewById(R.id.msg);
        msg.setText("检测到新的通讯录\n 是否保存至盯盯？");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                setpbbackup(0,"y");
            }
        });
        TextView ok =  (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                setpbbackup(1,"y");
            }
        });
    }

    /**
     * 合并通讯录
     */
    private void merge_dialog() {
        dlg =new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window =dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_appcompact);
        TextView msg = (TextView)window.findViewById(R.id.msg);
        msg.setText("新的通讯录已保存\n 是否与其他通讯录合并？");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("不合并");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok =  (TextView) window.findViewById(R.id.ok);
        ok.setText("合并");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Only the merge button opens the selection screen; the other button just closes
                // the dialog.
                mergePbs_sel();
            }
        });

    }

    /**
     * 新增 的通讯录 已保存详情
     */
    private void newpb_saved_dialog() {
        // Shown only when the stored switch is not 200 (backup off).
        String bpksetting_key = "pbsetting_backup_" + getCurrentUser().getId();
        if (Prefs.getInt(mappContext, bpksetting_key) != 200) {
            dlg =new AlertDialog.Builder(this,  R.style.MyAlertDialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            Window window =dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style_top);
            window.setContentView(R.layout.dialog_newsavepb);
            TextView pbname = (TextView)window.findViewById(R.id.pbname);
            // Both callers check that mAddedContacts is non-empty. Only the first entry's name is
            // shown, plus the total count when there is more than one.
            String showp = mAddedContacts.get(0);
            int namepos = showp.indexOf('|');
            String shownick = showp.substring(namepos+1);
            int size = mAddedContacts.size();
            String pbnums;
            if(size > 1){
                pbnums = "新增 "+shownick + "等" + size + "人";
            }else{
                pbnums = "新增 "+shownick;
            }
            SpannableString spannableString = new SpannableString(pbnums);
            ForegroundColorSpan redForegroundColorSpan = new ForegroundColorSpan(0xff49c3c8);

            // The span starts after the three-character prefix and covers the name; e.g. a
            // two-character name colors indices 3 to 5, end exclusive.
            spannableString.setSpan(redForegroundColorSpan, 3, shownick.length() + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pbname.setText(spannableString);

            TextView ok =  (TextView) window.findViewById(R.id.ok);
            ok.setText("确定");
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

        }
    }

    /**
     * 跳转到合并选择界面
     */
    private void mergePbs_sel() {
        // The result comes back in onActivityResult under MERGE_SEL.
        Intent intent = new Intent(this, MergeSelActivity.class);
        intent.putExtra("titles",titles);
        startActivityForResult(intent, MERGE_SEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MERGE_SEL:
                    int[] selindex = data.getIntArrayExtra("selindex");
                    int sumsize = selindex.length;
                    String ids = "";
                    // selindex holds one flag per title, in the tab order from setmultiView; index
                    // 0 is this device and is skipped. Example: {1,0,1,1} collects the ids of
                    // entries 2 and 3.
                    for(int i = 1;i<sumsize;i++){//自己id不加
                        if(selindex[i] == 1)
                            ids = ids + pbAllUser.getDevicepb_list().get(i).getDevice_my().getId() + ",";
                    }
                    // Cuts the trailing comma, so two selected ids become "a,b"; an empty result
                    // makes merge_pbs return without a request.
                    if(ids.length() > 0 && ids.endsWith(","))
                        ids = ids.substring(0,ids.length() - 1);
                    merge_pbs(ids);
                    break;
            }
        }
    }


    /**
     * 多个通讯录管理
     */
    private OptionPopupMenu_New mPopupMenu;
    /**
     * Option 1 opens the system screen for creating a contact. Option 2 starts a merge, or
     * explains that merging needs contact access when none were read.
     */
    private View.OnClickListener menuClcikListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.option1_1:
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    mContext.startActivity(intent);
                    mPopupMenu.dimiss();
                    break;
                case R.id.option1_2:
                    if(nocontacts){
                        pb_nomerge_dialog();
                    }else{
                        mergePbs_sel();
                    }
                    mPopupMenu.dimiss();
                    break;
            }
        }
    };

    /**
     * The menu is built on first use only, so the option count chosen then stays even if the
     * number of devices changes later. It drops below the button, raised by op_y pixels, or by 30
     * when op_y is 0.
     */
    private void showPopupMenu(boolean bshowdevice) {
        if (mPopupMenu == null) {
            int showopt_num = 1;
            if(bshowdevice)
                showopt_num = 2;
            mPopupMenu = new OptionPopupMenu_New(this,showopt_num);
            mPopupMenu.setoptiontxt_1("新建联系人");
            mPopupMenu.setop1lisner(menuClcikListener);

            if(bshowdevice){
                mPopupMenu.setoptiontxt_2("合并通讯录");
                mPopupMenu.setop2lisner(menuClcikListener);
            }
        }
        //按钮下方显示弹窗
        PopupWindow popwindow = mPopupMenu.getpopwindow();
        if (this.op_y == 0) {
            popwindow.showAsDropDown(moreoption, 0, -30);
        } else {
            popwindow.showAsDropDown(moreoption, 0, 0 - op_y);
        }
    }

    //备份完成
    private void pbbackupeddialog() {
        dlg = new AlertDialog.Builder(this, R.style.MyAlertDialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_pbsaved);

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    //询问备份
    private void pb_ask_backupeddialog() {
        dlg = new AlertDialog.Builder(MyContactsActivity.this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_ask_pbsavet);

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Backup is switched on locally first so that the reread takes the backup-on path
                // and the upload includes names. setpbbackup then saves it with "n", so no merge
                // prompt follows.
                bpbsetting_backup = 100;
                //获取更改联系人
                new getPhoneContactsTask().execute();
                setpbbackup(1,"n");
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private  void pb_nomerge_dialog() {
        dlg = new AlertDialog.Builder(MyContactsActivity.this, R.style.MyAlertDialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style_top);
        window.setContentView(R.layout.dialog_ok);
        TextView msg = (TextView)window.findViewById(R.id.msg);
        msg.setText("您没有打开通讯录权限，不能合并通讯录");
        TextView ok =  (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Single-device view: replaces whatever is in fragment_container with one fragment for list
     * index 0, using the same title as the first tab.
     */
    private void addMyPbFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment myPbFragment = new MyPbFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index",0);
        bundle.putString("pbtitle","本地通讯录");
        myPbFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, myPbFragment,"MyPbFragment");
        transaction.commit();
    }

    /**
     * Last non-empty 281 result. setmultiView reorders its device list in place, so the indexes
     * given to fragments refer to the reordered list.
     */
    private PbAllUser pbAllUser;

    /**
     * Returns the contact list of the device at index, or null when nothing is loaded or the index
     * is out of range.
     */
    public ArrayList<PbUser> getDevicePbuses(int index){
        if(pbAllUser != null){
            log_w("getDevicePbuses  index ="+index);
            ArrayList<DevicePb> lists =  pbAllUser.getDevicepb_list();
            if(lists != null && lists.size() > index){
                return lists.get(index).getPbUsers();
            }
        }
        return null;
    }

    /**
     * 获取所有通讯录联系人姓名和电话
     */
    private class getPhoneContactsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs off the main thread: getChangedPbs first, then the full read only when needed.
         */
        @Override
        protected Void doInBackground(Void... params) {
            //获取所有通讯录
            getChangedPbs();
            // The full read is needed only for a whole upload, or for the number list when backup
            // is off; otherwise compareChange has already filled mAddedContacts.
            if(haschanged){
                if(!nocontacts)
                    getThisPhoneContacts();
            }
            if(!nocontacts){
                // With backup on, the snapshot is refreshed after every read so the next compare
                // starts from now.
                if(bpbsetting_backup == 100){
                    saveIdAndVersion();//保存更改后的信息
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // Fields set on the worker thread are read here on the main thread, after
            // doInBackground has finished.
            getPhoneContactsDone();
        }
    }
    private boolean firstpb_dialog = false;
    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Static, with a weak reference, so that queued messages do not keep a finished activity
     * alive. It only flips contact_changed and leaves the work to onResume.
     */
    private static class MyHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        public MyHandler(MyContactsActivity activity) {
            mWeakReference = new WeakReference<Activity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            final Activity activity = mWeakReference.get();
            if(activity   !=   null   &&   activity   instanceof   MyContactsActivity){
                MyContactsActivity localActivity   =   (MyContactsActivity)   activity;
                switch (msg.what) {
                    case CONTACT_CHANGE:
                        localActivity.contact_changed = true;
                        break;
                }
            }
        }
    }

    /**
     * Unregisters the observer from init, if one was made, and sends the collected logs when there
     * are any.
     */
    @Override
    protected void onDestroy() {
        if(contactobserver != null)
            getContentResolver().unregisterContentObserver(contactobserver);
        if(!isNull(logs)){
            getApplicationContext().sendpblog();
        }
        dlg = null;
        super.onDestroy();
    }

    /**
     * Looks up the phone's name for a number; returns null when the number was not read or the map
     * was not filled.
     */
    private String getpbname(String phonenum) {
        if(mContactsOnlyNumber != null)
            return mContactsOnlyNumber.get(phonenum);
        else
            return "";
    }

    /**
     * Set once the 281 empty-list recheck has been tried or ruled out, so the recheck happens at
     * most once per activity instance.
     */
    private boolean recheck_pbs = false;
}
