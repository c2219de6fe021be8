/*
 * Chooses which school fragment fills fragment_container from a per-user integer stored under
 * "school_lable_" plus the user id. A value of 0 shows SchoolGetLabelFragment, 1 shows
 * SchoolFragment, 2 shows SchoolLabelFragment loaded with a web page, and any other value shows
 * nothing. Fragments are tagged with their class name and reused. Showing one hides every other
 * tagged fragment, and the switch methods let a fragment swap itself out and then be removed.
 * Opening the screen also records an analytics event.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.fragment.SchoolFragment;
import org.lanvavo.college.fragment.SchoolGetLabelFragment;
import org.lanvavo.college.fragment.SchoolLabelFragment;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

public class SchoolHomePageActivity extends BaseCompatActivity{
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolhome);
		
		swithSchool();
		
		MobclickAgent.onEvent(mappContext, "472_view_academy_homepage");
	}
	
	/**
	 * Example: a user with id 5 and a stored value of 2 reads key "school_lable_5" and gets the
	 * label fragment.
	 */
	private void swithSchool(){
		String sharefilekey = "school_lable_" + getCurrentUser().getId();
		int school_lable = Prefs.getInt(mappContext, sharefilekey);
		if (school_lable == 0) {
			toogleFragment(SchoolGetLabelFragment.class);
		} else if (school_lable == 1) {
			toogleFragment(SchoolFragment.class);
		}else if(school_lable == 2) {
			toogleFragment_Label(SchoolLabelFragment.class);
		}
	}	
	
	
	
	/**
	 * Reuses an existing fragment found by its class-name tag; otherwise it instantiates one with
	 * empty arguments and adds it in the same transaction that hides all other tagged fragments.
	 */
	public void toogleFragment(Class<? extends Fragment> cls) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = cls.getName();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (fragment == null) {
			try {

				fragment = cls.newInstance();
				// 生成参数
				Bundle bundle = new Bundle();
				fragment.setArguments(bundle);
				ft.add(R.id.fragment_container, fragment, tag);
			} catch (Exception e) {
			}
		}
		
		List<Fragment> fragments	=	fragmentManager.getFragments();
		if(fragments !=null){
			for(Fragment f : fragments){
				// A fragment added in this transaction is not yet listed by getFragments, and the
				// identity check keeps a reused one from being hidden.
				if(f!=null && f.getTag()!=null && f != fragment){
					ft.hide(f);
				}
			}
		}
		
		ft.show(fragment);
		// This commit is allowed even after state is saved, so the switch may be lost if the
		// activity is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Same reuse-and-hide steps as toogleFragment, but a new fragment is created with arguments
	 * for the "newfirst/newfirst.html" school page and its title and layout flags.
	 */
	public void toogleFragment_Label(Class<? extends Fragment> cls) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		String tag = cls.getName();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (fragment == null) {
			try {

				fragment = cls.newInstance();
				// 生成参数
				Bundle bundle = new Bundle();

				bundle.putString("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("newfirst/newfirst.html"));
				bundle.putString("title", "我的课堂");
				bundle.putBoolean("has_close", false);
				bundle.putBoolean("has_bottom_line", false);
				bundle.putBoolean("has_statuslay", true);

				fragment.setArguments(bundle);
				ft.add(R.id.fragment_container, fragment, tag);
			} catch (Exception e) {
			}
		}

		List<Fragment> fragments	=	fragmentManager.getFragments();
		if(fragments !=null){
			for(Fragment f : fragments){
				if(f!=null && f.getTag()!=null && f != fragment){
					ft.hide(f);
				}
			}
		}

		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * With swithFragment true, isExpend chooses SchoolFragment, and false chooses
	 * SchoolLabelFragment. The given fragment is then removed in a separate transaction after the
	 * new one is shown.
	 */
	public void switchSchoolFragment_label(Fragment fragment,boolean isExpend,boolean swithFragment){
		FragmentManager fm = getSupportFragmentManager();
		if(swithFragment) {
			if (isExpend) {
				toogleFragment(SchoolFragment.class);
			} else {
				toogleFragment_Label(SchoolLabelFragment.class);
			}
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Shows SchoolFragment first, then removes the calling fragment in a second transaction.
	 */
	public void switchSchoolFragment(Fragment fragment){
		toogleFragment(SchoolFragment.class);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commitAllowingStateLoss();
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
