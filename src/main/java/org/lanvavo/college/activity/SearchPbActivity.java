/*
 * Filters the backed-up phone book contacts on the device as the user types, with no request to
 * the server. onCreate flattens every device's contacts into allUsers once, binds the adapter to
 * found and runs an empty search to show everyone. Each edit then runs search again over the whole
 * of allUsers. A tapped row opens HomePageActivity2 with that contact's details.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MyContactListRecyclerAdapter;
import org.lanvavo.college.entity.DevicePb;
import org.lanvavo.college.entity.PbAllUser;
import org.lanvavo.college.entity.PbUser;

import xtom.frame.http.HttpRequest;

/**
 * Searches the backed-up phone books (the PbAllUser that MyContactsActivity loaded) by name, its
 * pinyin or the number; a match opens the person's page as MyPbFragment does.
 */
public class SearchPbActivity extends BaseActivity {
    private EditText edittxt;
    private ImageButton cancel;
    private RecyclerView listview;
    private TextView emptyview;
    private MyContactListRecyclerAdapter adapter;
    /**
     * Built once in onCreate and never changed; every search reads from it.
     */
    private final ArrayList<PbUser> allUsers = new ArrayList<PbUser>();
    /**
     * The list the adapter shows; cleared and refilled by each search, never replaced.
     */
    private final ArrayList<PbUser> found = new ArrayList<PbUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_pb);
        super.onCreate(savedInstanceState);
        PbAllUser pbAllUser = getApplicationContext().getpbAllUser();
        // With no phone book loaded the list stays empty and the first search shows the empty
        // view.
        if (pbAllUser != null) {
            for (DevicePb devicePb : pbAllUser.getDevicepb_list()) {
                // Devices with no contact list are skipped instead of failing addAll.
                if (devicePb.getPbUsers() != null) {
                    allUsers.addAll(devicePb.getPbUsers());
                }
            }
        }
        // listview was found during super.onCreate, so it can be set up here.
        listview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyContactListRecyclerAdapter(mContext, found);
        adapter.setItemLisener(itemListener);
        listview.setAdapter(adapter);
        // An empty key matches everyone, so the screen opens with the full list.
        search("");
    }

    /** Keeps the people whose name, pinyin or number holds the key (all of them for an empty key). */
    private void search(String key) {
        found.clear();
        // The key is trimmed and upper-cased so the name check ignores case: " ab " becomes "AB"
        // and matches a name "xaBy".
        String k = key.trim().toUpperCase();
        CharacterParser parser = CharacterParser.getInstance();
        for (PbUser p : allUsers) {
            // Missing names and numbers become empty strings, so they never match a non-empty key
            // and never throw.
            String name = p.getPhone_nickname() == null ? "" : p.getPhone_nickname();
            String mobile = p.getPhone_mobile() == null ? "" : p.getPhone_mobile();
            // The number is compared as is, and the name is checked both directly and through
            // getSelling's spelling of it.
            if (k.length() == 0 || name.toUpperCase().contains(k) || mobile.contains(k)
                    || parser.getSelling(name).toUpperCase().contains(k)) {
                found.add(p);
            }
        }
        // The empty view shows exactly when this search kept nobody.
        emptyview.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setList(found);
        adapter.notifyDataSetChanged();
    }

    /**
     * Depends on the adapter tagging each row with its PbUser.
     */
    private final View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PbUser p = (PbUser) v.getTag();
            Intent intent = new Intent(mappContext, HomePageActivity2.class);
            intent.putExtra("useravatorstr", p.getAvatar());
            intent.putExtra("usernamestr", p.getPhone_nickname());
            intent.putExtra("useridstr", p.getUid());
            intent.putExtra("usermobile", p.getPhone_mobile());
            // The source shown on the home page is the fixed prefix followed by the device the
            // contact was backed up from.
            intent.putExtra("fromstr", "手机通讯录--" + p.getPb_device_name());
            intent.putExtra("fromtype", 1);
            startActivity(intent);
        }
    };

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        edittxt = (EditText) findViewById(R.id.exittxt);
        cancel = (ImageButton) findViewById(R.id.search_cancel);
        listview = (RecyclerView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edittxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deletions, so the list always matches the
                // current text.
                search(s.toString());
            }
        });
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
