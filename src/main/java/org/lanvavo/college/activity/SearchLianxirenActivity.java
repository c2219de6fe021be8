/*
 * Hosts SearchLxFragment, which does the searching, and only wires the fragment's back area to
 * close this screen. The listener is set before the fragment is committed, so it is in place by
 * the time the fragment shows. There are no views or requests of its own, so every base class hook
 * is left empty.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.fragment.SearchLxFragment;

import xtom.frame.http.HttpRequest;

/**
 * The contacts tab's search: hosts a SearchLxFragment, which searches the local contacts and groups;
 * its back area closes the screen.
 */
public class SearchLianxirenActivity extends BaseCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        SearchLxFragment fragment = new SearchLxFragment();
        // The fragment's back area closes this activity, not just the fragment.
        fragment.setSearchBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, and the tag lets the fragment be
        // found again by "SearchLxFragment".
        transaction.replace(R.id.fragment_container, fragment, "SearchLxFragment");
        transaction.commit();
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }
}
