/*
 * Watches typing for a single '@' and calls back the listener, which can then pick people. The
 * host passes the chosen people in with setList. getDdUserList filters that list against the
 * current text, so a person whose "@nickname" was deleted is dropped when the mentions are read.
 */
package org.lanvavo.college.mediaaccount.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The forward text box: typing "@" asks for people to remind, and the people chosen stay mentioned
 * while their "@nickname" is still in the text.
 */
public class MentionEditText extends EditText {
    public interface OnMentionInputListener {
        void onMentionCharacterInput(String character);
    }

    private OnMentionInputListener listener;
    /**
     * Starts empty so getDdUserList works before setList is called. setList stores the caller's
     * list itself, so later changes the caller makes to that list show here.
     */
    private List<DdUser> users = new ArrayList<>();

    public MentionEditText(Context context) {
        this(context, null);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 limits this to a single inserted character, so pasting several
                // characters at once that contain '@' does not trigger the listener; start is the
                // index of the new character.
                if (count == 1 && listener != null && s.charAt(start) == '@')
                    listener.onMentionCharacterInput("@");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        this.listener = listener;
    }

    /** The people still mentioned in the text. */
    public List<DdUser> getDdUserList() {
        List<DdUser> mentioned = new ArrayList<>();
        String text = getText().toString();
        for (DdUser user : users) {
            // Each user is added at most once, however many times the nickname appears, and the
            // result keeps the order of the list given to setList.
            if (text.contains("@" + user.getNickname()))
                mentioned.add(user);
        }
        return mentioned;
    }

    public void setList(List<DdUser> users) {
        this.users = users;
    }
}
