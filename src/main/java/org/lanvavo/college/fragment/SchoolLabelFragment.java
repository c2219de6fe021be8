/*
 * Shows a web page through CommenWebFragment, with a back button that closes the host activity. It
 * also handles one extra page call, h5openxyindex, which saves a per-user flag in Prefs and then
 * asks a SchoolHomePageActivity host to switch fragments.
 */
package org.lanvavo.college.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SchoolHomePageActivity;

import xtom.frame.util.Prefs;

public class SchoolLabelFragment extends CommenWebFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        ((ImageButton) rootView.findViewById(R.id.button_title_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


    @Override
    public void otherMothdForH5(String functionName, JSONObject object) {
        super.otherMothdForH5(functionName, object);
        // The base class handles every page call first; only this name gets the extra step here.
        if("h5openxyindex".equals(functionName)) {
            h5openxyindex(object);
        }
    }

    protected  void h5openxyindex(JSONObject object)
    {
        // Key example: a user id of 42 gives "school_lable_42", so the stored 1 marks the page as
        // opened for that user only.
        String key = "school_lable_" + getUser().getId();
        Prefs.saveInt(mappContext, key, 1);

        FragmentActivity activity = getActivity();
        if(activity instanceof SchoolHomePageActivity) {
            ((SchoolHomePageActivity) activity).switchSchoolFragment(this);
        }
    }
}
