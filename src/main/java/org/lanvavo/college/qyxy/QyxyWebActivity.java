/*
 * Hosts course web pages and answers the page's bridge calls for choosing study persons,
 * downloading a course, opening the download list and asking whether a course is downloaded.
 * Download state lives in QyxyLesson rows, whose uids string collects one "m<uid>," token per user
 * who downloaded the course; both the download call and the status query match on that token.
 * Choosing persons happens in two steps: h5ChooseStudyPersons launches the selector with request
 * code 10003 and fills SelectUserCache from a background task, and onActivityResult turns the
 * picked users into JSON for the page's completion handler.
 */
package org.lanvavo.college.qyxy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.brirobex.selectuser.SelectUserCache;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.QyxyFile;
import org.lanvavo.college.entity.QyxyLesson;

public class QyxyWebActivity extends CommonWebActivity {


    @Override
    public void otherMothdForH5(String method,JSONObject json){

        super.otherMothdForH5(method,json);

        if("h5ChooseStudyPersons".equals(method)) {
            h5ChooseStudyPersons(json);
        }else if ("h5DownloadCourse".equals(method)){
            h5DownloadCourse(json);
        }else if ("h5GotoMyDownload".equals(method)){
            h5GotoMyDownload();
        }else if ("h5CourseIsDownloaded".equals(method)){
            h5CourseIsDownloaded(json);
        }
    }

    @Override
    protected void h5openWebView(JSONObject json){
        try {
            String weburl = json.getString("url");
            if(weburl.contains("academy/v15/")){
                h5openWebView(json,SchoolWebActivity.class,null);
            }else {
                h5openWebView(json, QyxyWebActivity.class, null);
            }
        }catch (JSONException e){
            h5openWebView(json,QyxyWebActivity.class,null);
        }
    }

    private void h5CourseIsDownloaded(JSONObject json){
        try {
            String cid = json.getString("courseid");
            QyxyLesson lesson = LitePal.where("cid = ?",cid).findFirst(QyxyLesson.class);
            if(lesson != null){
                String uids = lesson.getUids();
                String myuid = getCurrentUser().getId();
                String myuid2 = "m"+myuid+",";
                // The "m" prefix and trailing comma make only whole entries match: with uids
                // "m112,m34," user 12 looks for "m12," and gets "0", while user 34 finds "m34,"
                // and gets "1".
                if(uids.contains(myuid2)) {
                    jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("1");//已下载
                }else {
                    jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");//未下载
                }
            }else {
                jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");//未下载
            }
        }catch (JSONException e){
            // A missing courseid also answers "0", so the page gets a reply on every path.
            jsApi.getCompleteHandler_h5CourseIsDownloaded().complete("0");//未下载
        }

    }

    /**
     * Any exception, a missing courseid included, is dropped without a reply to the page.
     */
    private void h5DownloadCourse(JSONObject json){
        try {
            String myuid = getCurrentUser().getId();
            String cid = json.getString("courseid");
            QyxyLesson lesson = LitePal.where("cid = ?",cid).findFirst(QyxyLesson.class);
            if(lesson != null){
                String uids = lesson.getUids();
                String myuid2 = "m"+myuid+",";
                // The token is appended only when absent, so repeated downloads keep one entry per
                // user, but the file list is queued again on every call.
                if(!uids.contains(myuid2)) {
                    lesson.setUids(uids+myuid2);
                    lesson.save();
                }
                List<QyxyFile> list = lesson.getFile_list();
                if(list != null && list.size() > 0 ) {
                    FileDownUtil.getInstance(mappContext).addTasks(list);
                }
            }else {
                // With no stored row, the lesson is built from the page's json and saved with this
                // user as its only token, and its files are queued the same way.
                lesson = new QyxyLesson(json);
                lesson.setUids("m"+myuid+",");
                lesson.save();
                List<QyxyFile> list = lesson.getFile_list();
                if(list != null && list.size() > 0 ) {
                    FileDownUtil.getInstance(mappContext).addTasks(list);
                }
            }
        }catch (Exception e){}

    }

    private void h5GotoMyDownload(){
        Intent it = new Intent(mappContext, CompanySchoolDownActivity.class);
        startActivity(it);
    }
    /**
     * maxCountLimit 0 lifts the cap to Integer.MAX_VALUE; any other value leaves maxCount as the
     * cap.
     */
    private void h5ChooseStudyPersons(JSONObject json) {
        try {
            int maxCountLimit = getJsonInt(json,"maxCountLimit");
            int maxCount = getJsonInt(json,"maxCount");
            if(0 == maxCountLimit){
                maxCount = Integer.MAX_VALUE;
            }
            int isSelf = getJsonInt(json,"isSelf");
            ArrayList<String> selected = null;
            // selected stays null when the key is absent and becomes an empty list when it is
            // present but not an array; each array item is read as a uid string.
            if(json.has("selected")) {
                selected = new ArrayList<>();
                Object selobj = json.get("selected");
                if (selobj instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) selobj;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String uid = jsonArray.getString(i);
                        selected.add(uid);
                    }
                }
            }
            // Request code 10003 ties the result to the case in onActivityResult. The candidate
            // list is loaded afterwards by the task, which gets isSelf as a string so that "0" can
            // drop the current user.
            startSelAcvity(maxCount,selected,null,"指定学习人员",false,10003,"已到达套餐限定人数",true);
            new getCompanyserTask().execute(isSelf + "");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Only RESULT_OK is handled; other result codes never reach the base class.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 10003:
                    if(data != null){
                        ArrayList<DdUser> sel = data.getParcelableArrayListExtra("sel_users");
                        // Each picked user becomes an object with personName (the nickname, or the
                        // name when the nickname is empty) and personId; an empty or missing list
                        // sends no reply.
                        if(sel != null &&sel.size() > 0){
                            org.json.JSONArray jsonArray = new org.json.JSONArray();
                            for(int i=0;i<sel.size();++i){
                                DdUser user = sel.get(i);
                                String uid = user.getUid();
                                String name = user.getName();
                                String nickname = user.getNickname();
                                JSONObject json = new JSONObject();
                                try {
                                    if(!isNull(nickname)) {
                                        json.put("personName", nickname);
                                    }else {
                                        json.put("personName", name);
                                    }
                                    json.put("personId", uid);
                                    jsonArray.put(json);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            String re = jsonArray.toString();
                            jsApi.getCompleteHandler_h5ChooseStudyPersons().complete(re);
                        }
                        // break goes on to the base class, while null data returns without calling
                        // it.
                        break;
                    }
                    return;
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    /**
     * Loads the members of the current user's company group off the main thread, then stores them
     * in SelectUserCache on the main thread.
     */
    private class getCompanyserTask extends AsyncTask<String,Void,Void> {
        private String myuid;
        private ArrayList<DdUser> dduserList = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            // The uid is captured before the background work starts and is used both to load the
            // list and to find the entry to drop.
            myuid = getCurrentUser().getId();
        }

        @Override
        protected Void doInBackground(String... voids) {
            String isStr = voids[0];
            Group group = GroupListDBClient.get(mappContext).getCompany(getCurrentUser().getId());
            dduserList = allUserDBClient.getGroupUers_dd(myuid, group.getGroup_id());
            // isSelf "0" removes the first entry whose uid equals the current user; i counts the
            // entries passed before the match, and nothing is removed if none matches.
            if("0".equals(isStr)){
                boolean isremove = false;
                int i = 0;
                for(DdUser dduser : dduserList) {
                    if (myuid.equals(dduser.getUid())) {
                        isremove = true;
                        break;
                    }
                    i++;
                }
                if(isremove) {
                    dduserList.remove(i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            SelectUserCache.getInstance().setUsers(null,dduserList);
        }
    }
}
