/*
 * Hosts a single DdFriendFragment and passes it the launch options list_type, cc_approve,
 * cc_report and fromgreetingcard as fragment arguments, plus a flag saying it was opened from this
 * activity. The back key is delegated to the fragment. The network and selection callbacks are
 * empty, so this activity does no loading of its own.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.fragment.DdFriendFragment;
import org.lanvavo.college.interface2.MyGroupSelListener;

import xtom.frame.http.HttpRequest;

public class DdFriendActivity extends BaseCompatActivity implements MyGroupSelListener {
    private int list_type;
    private boolean cc_approve;
    private boolean cc_report;
    private boolean fromgreetingcard;

    private DdFriendFragment fragment1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        // getExras must have filled the option fields before this runs, or the fragment receives
        // the default values 0 and false.
        addDdFragment();

    }

    private void addDdFragment() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        fragment1 = new DdFriendFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("list_type", list_type);
        bundle1.putBoolean("cc_approve",cc_approve);
        bundle1.putBoolean("cc_report",cc_report);
        bundle1.putBoolean("is_from_ddfriendactivity",true);
        bundle1.putBoolean("fromgreetingcard",fromgreetingcard);

        fragment1.setArguments(bundle1);
        // replace, rather than add, leaves only one fragment in the container, found by the tag
        // SelMemberFragment.
        transaction.replace(R.id.fragment_container, fragment1, "SelMemberFragment");
        transaction.commit();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }


    protected boolean onKeyBack() {

       // The fragment decides whether back is consumed. With no fragment this returns false and
       // the key is not handled here.
       return fragment1 != null && fragment1.onBackPressed();

    }

    protected boolean onKeyMenu() {
        return false;
    }


    @Override
    protected void findView() {

    }

    @Override
    protected void getExras() {
        list_type = mIntent.getIntExtra("list_type", 0);
        cc_approve = mIntent.getBooleanExtra("cc_approve", false);
        cc_report = mIntent.getBooleanExtra("cc_report", false);
        fromgreetingcard = mIntent.getBooleanExtra("fromgreetingcard", false);

    }

    @Override
    protected void setListener() {

    }

    protected void callBeforeDataBack(HttpRequest request) {

    }

    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void allselGroup(Group group) {

    }

    @Override
    public void oneUserSel(boolean sel, int position) {

    }
}
