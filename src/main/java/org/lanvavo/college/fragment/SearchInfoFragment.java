/*
 * Shows up to five saved search tags for one channel, then merges in hot words from the server,
 * all as clickable chips in a wrapping FlexboxLayout. getInstance stores the channel id in the
 * arguments and onActivityCreated reads it back; it is used both for the LitePal query in
 * getTagData and for the hotWords request. getTagData draws the local tags at once and then starts
 * the request. When the reply arrives, callBackForServerData redraws the chips with the local tags
 * first and the new hot words after them. Tapping a chip passes its full text to the host, which
 * must implement IInfoSearchListener.
 */
package org.lanvavo.college.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.HotWords;
import org.lanvavo.college.interface2.IInfoSearchListener;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

public class SearchInfoFragment extends BaseFragment {
    private FlexboxLayout mFblTag;
    private List<String> mTagList = new ArrayList<>();
    private List<String> taglistforFive = new ArrayList<>();
    private String channelid;
    private IInfoSearchListener iInfoSearchListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host implements IInfoSearchListener.
        iInfoSearchListener = (IInfoSearchListener)context;
    }

    public static SearchInfoFragment getInstance(String channelid){
        SearchInfoFragment searchInfoFragment = new SearchInfoFragment();
        Bundle bundle = new Bundle();
        // The channel id is stored under "type", the key onActivityCreated reads back.
        bundle.putString("type", channelid);
        searchInfoFragment.setArguments(bundle);
        return searchInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        mFblTag = (FlexboxLayout) view.findViewById(R.id.fbl_tag);
        // Wrap lets the chips flow onto new lines instead of staying in one row.
        mFblTag.setFlexWrap(FlexWrap.WRAP);
        return view;
    }


    @Override
    protected void findView() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        channelid = getArguments().getString("type");
        getTagData();
    }

    @Override
    protected void setListener() {

    }

    public void getTagData(){
        List<String> tmplist = new ArrayList<>();
        taglistforFive.clear();
        // Highest id first; distinct drops repeated tag texts for the channel.
        Cursor cursor = LitePal.findBySQL("select distinct tagstring from infoSearchTag where type= ? order by id desc", String.valueOf(channelid));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    tmplist.add(cursor.getString(cursor.getColumnIndex("tagstring")));
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        // Keeps at most the first five rows, the ones with the highest ids; for example, eight
        // stored tags show only the top five.
        if(tmplist.size() > 5){
            for (int i = 0 ; i < 5 ; i ++){
                taglistforFive.add(tmplist.get(i));
            }
        }else {
            taglistforFive.addAll(tmplist);
        }
        showTag(taglistforFive);
        getHotWords();
    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
    }

    private void showTag(List<String> tags){
        mFblTag.removeAllViews();//清除ViewGroup下的所有控件
        for (int i = 0; i < tags.size(); i++) {
            TextView  textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tv_tag, mFblTag, false);
            mFblTag.addView(textView, i);
            String str= "";
            // Labels longer than five characters are cut to five plus "...", so "university" shows
            // as "unive...", while the view's tag keeps the full text that gets searched.
            if(tags.get(i).length()>5){
                str = tags.get(i).substring(0,5) + "...";
            }else {
                str = tags.get(i);
            }
            textView.setText(str);
            textView.setTag(tags.get(i));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second argument to doSearch is always 1 here.
                    iInfoSearchListener.doSearch((String) textView.getTag(),1);
                }
            });
        }
    }

    public void getHotWords(){
        String url = "http://service.example/" + "flow/index/hotWords";
        HashMap<String,String> param = new HashMap<>();
        param.put("channel",channelid);
        param.put("user_id",getUser().getId());
        // Request id 419 is the id callBackForServerData matches to handle the reply.
        HttpRequest request = new HttpRequest(419, url, param) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws RequestException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        switch (request.getId()){
            case 419:
                HotWords mHotWords = HotWords.objectFromData(data);
                //拼接list
                if(mHotWords.getErrcode() == 0 && mHotWords.getData() != null){
                    int addcount = 0;
                    mTagList.clear();
                    mTagList.addAll(taglistforFive);

                    for (int i = 0; i < mHotWords.getData().size(); i++){
                        boolean isExist = false;
                        for (int j = 0; j < mTagList.size(); j++){
                            if (mHotWords.getData().get(i).equals(mTagList.get(j))){
                                isExist = true;
                            }
                        }
                        // The test is on the hot word's index, not on how many were added. For
                        // example, local [a, b] with server [b, c, d, e, f, g] gives [a, b, c, d,
                        // e, f], because b is already present and g sits at index 5. Matching uses
                        // exact string equality.
                        if (!isExist && i < 5){
                            mTagList.add(mHotWords.getData().get(i));
                            addcount ++;
                        }
                    }
                    showTag(mTagList);
                }
                break;
            default:
                break;
        }
    }
}
