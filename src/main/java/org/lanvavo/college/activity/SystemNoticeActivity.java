/*
 * Specialises the team notice screen into a system notice list. It fills the parent's paging hooks
 * with its own server request, and it can start a survey or customer service chat. getNoticeList
 * sends request 271 for the parent's current page. callBackForServerSucess then either replaces or
 * appends to sysNoticeList, depending on whether the request was a refresh or a load more. It also
 * decides from the page size whether more pages may exist. Tapping a notice either opens its web
 * page or, for survey links, sends request 366 and opens a page chosen from the survey answer.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SysNoticeListAdapter;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SysNotice;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

/**
 * 系统通知
 */
public class SystemNoticeActivity extends TeamNoticeActivity {

    private ArrayList<SysNotice> sysNoticeList = new ArrayList<SysNotice>();
    private SysNoticeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.contact_ass).setVisibility(View.VISIBLE);
        setActivityTitle("系统通知");
    }

    /**
     * 清除通知缓存
     */
    @Override
    protected void clearNoticeCache() {
        // Resets the stored unread counter and clears the unread state of the private conversation
        // with the system notice sender, so both badge sources agree.
        Prefs.saveInt(getApplicationContext(), "system_notice_num", 0);
        RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "system_notice", null);
    }

    @Override
    protected void getNoticeList(String description) {
        String url = addSysWebService("system_service.php?action=get_system_notice_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        // current_page is kept by the parent. Only the page number and the token tell the server
        // what to return.
        params.put("page", String.valueOf(current_page));
        // The description passed in ("刷新" or "加载更多") comes back on the request and selects how the
        // result is merged below.
        getDataFromServer(new HttpRequest(271, url, params, description) {

            @Override
            public Object parse(JSONObject data) throws RequestException {
                return new MResult<SysNotice>(data) {
                    @Override
                    public SysNotice parse(JSONObject json) throws RequestException {
                        return new SysNotice(json);
                    }
                };
            }
        });
    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {
        switch (r.getId()) {
            case 271: {
                // Runs after request 271 whether it succeeded or failed, so the loading indicator
                // never stays up.
                progressbar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult res) {
        switch (r.getId()) {
            case 271: {
                MResult<SysNotice> result = (MResult<SysNotice>) res;
                ArrayList<SysNotice> array = result.getObjects();
                // A refresh discards the old list and keeps only the first page returned.
                if ("刷新".equals(r.getDescription())) {
                    layout.refreshSuccess();
                    sysNoticeList.clear();
                    sysNoticeList.addAll(array);
                }

                if ("加载更多".equals(r.getDescription())) {
                    layout.loadmoreSuccess();
                    listview.finishLoadmore();
                    // An empty load-more result means the server has nothing left, so further
                    // load-more on the layout is switched off.
                    if (array.size() > 0) {
                        sysNoticeList.addAll(array);
                    } else {    //说明已经没有内容了
                        layout.setLoadmoreable(false);
                    }
                }

                // A full page means another page may exist. For example, with a page size of 10,
                // receiving 10 items keeps the footer, and receiving 7 hides it.
                if (array.size() >= getSysInitInfo().getSys_pagesize()) {
                    listview.showLoadmoreFooter();
                    listview.setLoadmoreable(true);
                } else {
                    listview.hideLoadmoreFooter();
                    listview.setLoadmoreable(false);
                }

                if (adapter == null) {
                    // The adapter holds sysNoticeList itself, so later updates pass the same list
                    // and notify.
                    adapter = new SysNoticeListAdapter(mContext, sysNoticeList, listview);
                    listview.setAdapter(adapter);
                    adapter.setaddLisener(itemClickListener);
                } else {
                    adapter.setList(sysNoticeList);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case 366:
                // The survey reply is read from the raw JSON of the first result object. An empty
                // result array makes get(0) throw.
                MResult<BaseResult> result = (MResult) res;
                ArrayList<BaseResult> resArray = result.getObjects();
                String jsonstr = resArray.get(0).getJsonString();
                try {
                    JSONObject jsonObject = new JSONObject(jsonstr);
                    if (jsonObject.has("answer")) {
                        String answer = jsonObject.getString("answer");
                        String target_url = jsonObject.getString("target_url");
                        // An answer of "0" opens the survey page at target_url and records the
                        // join-survey event. Any other answer opens answer_url and passes
                        // target_url as the image extra.
                        if (answer.equals("0")) {
                            Intent i = new Intent(mContext, ShowTipNoTitleActivity.class);
                            i.putExtra("weburl", target_url);
                            startActivity(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("entry", "system_notice");
                            MobclickAgent.onEvent(mappContext, "451_join_survey", map);
                        } else {
                            String answer_url = jsonObject.getString("answer_url");
                            Intent i = new Intent(mContext, ShowTipNoTitleActivity.class);
                            i.putExtra("weburl", answer_url);
                            i.putExtra("answerimgurl", target_url);
                            startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void turnToAss(View v) {
        OneUser user = getApplicationContext().getkefuUser();
        String userName;
        // Without a stored service user, a fixed nickname is used for the chat.
        if (user == null) {
            userName = "小助萌萌哒";
        } else {
            userName = user.getNickname();
        }
        CSCustomServiceInfo infor = new CSCustomServiceInfo.Builder().nickName(userName).build();
        // The customer service id comes from preferences saved elsewhere. The chat starts only if
        // the RongIM instance exists.
        String rongid = Prefs.getString(this, "sys_service_rongId");
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startCustomerServiceChat(mContext, rongid, userName, infor);
        }
    }


    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object o = v.getTag();
            if (o != null) {
                if (o instanceof SysNotice) {
                    // Only the URL text decides the branch: any site URL containing "survey" goes
                    // to the survey request instead of the web page.
                    if (((SysNotice) o).getSite_url().contains("survey")) {
                        getSurveyResult();
                    } else {
                        Intent i = new Intent(SystemNoticeActivity.this, CommonWebActivity.class);
                        i.putExtra("weburl", ((SysNotice) o).getSite_url());
                        startActivity(i);
                    }
                }
            }
        }
    };

    private void getSurveyResult() {
        String url = addSysWebService("system_service.php?action=get_survey_result");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("v", getVersionString());
        // The survey id is fixed at "1", so every survey notice asks about the same survey.
        params.put("survey_id", "1");
        getDataFromServer(new HttpRequest(366, url, params) {

            @Override
            public Object parse(JSONObject data) throws RequestException {
                return new MResult<BaseResult>(data) {
                    @Override
                    public BaseResult parse(JSONObject json) throws RequestException {
                        return new BaseResult(json);
                    }
                };
            }
        });

    }

    @Override
    protected void sendNoticeReadBroadcast() {

    }
}
