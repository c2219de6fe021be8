/*
 * Hosts the feed channels in a ViewPager and measures how long each channel is viewed. setInfoTabs
 * builds one child fragment per InfoTab: a SchoolInfoFragment for the "学院" and "精品课" tabs and an
 * InfoListFragment otherwise. It must run after findView has found the ViewPager. Page changes and
 * onMyHide add the time since startTime to a per-day, per-channel JSON record in preferences, and
 * onShow starts the clock. Scroll progress is forwarded to the hosting FirstPageActivity.
 */
package org.lanvavo.college.infostream.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.adapter.MyFragmentStatePagerAdapter;
import org.lanvavo.college.entity.InfoTab;
import org.lanvavo.college.fragment.SchoolInfoFragment;
import org.lanvavo.college.util.CountInfoUtil;

import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;

public class InfoStreamFragment extends BaseFragment {
  private ViewPager viewPager;
  private ArrayList<Fragment> fragments = new ArrayList<>();
  /**
   * The host must be a FirstPageActivity, since both onCreate and onPageScrolled cast
   * getActivity() to it.
   */
  private FirstPageActivity activity;
  private List<InfoTab> infoTabs;
  private int selTabIndex = 0;
  /**
   * Start of the current viewing span in epoch milliseconds; 0 means not timing, which makes
   * addTime do nothing.
   */
  private long startTime = 0;
  /**
   * Page whose viewing time is being counted; addTime charges each span to
   * infoTabs.get(lastIndex).
   */
  private int lastIndex = 1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.infostream_fragment);
    super.onCreate(savedInstanceState);
    activity=(FirstPageActivity) getActivity();

  }

  public void setInfoTabs(List<InfoTab> infoTabs,int selTabIndex) {
    this.infoTabs = infoTabs;
    this.selTabIndex = selTabIndex;
    initFragment();
  }

  /**
   * Selecting the page already shown scrolls an InfoListFragment to the top and requests fresh
   * items with flag 0. Any other position switches pages without animation.
   */
  public void setCurrentItem(int position) {
	    if (fragments.get(position)!=null&&position == viewPager.getCurrentItem()) {
	      if (fragments.get(position) instanceof InfoListFragment) {
	        ((InfoListFragment)fragments.get(position)).setListToTop();
			    ((InfoListFragment)fragments.get(position)).getListData(0);
	      }
	    }else {
	    	viewPager.setCurrentItem(position,false);
	    }
  }

  private void initFragment() {
    // Clearing first lets setInfoTabs be called again with a new tab list.
    fragments.clear();
    for (InfoTab tab : infoTabs) {
      if ("学院".equals(tab.getName())||"精品课".equals(tab.getName())) {
        SchoolInfoFragment infoFragment = new SchoolInfoFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("notitlelay", true);
        bundle.putBoolean("refreshable", true);
        bundle.putBoolean("inViewPager", true);
        infoFragment.setArguments(bundle);
        fragments.add(infoFragment);
      } else {
        InfoListFragment infoListFragment = new InfoListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("infoTab", tab);
        infoListFragment.setArguments(bundle);
        fragments.add(infoListFragment);
      }
    }
    MyFragmentStatePagerAdapter adapter = new MyFragmentStatePagerAdapter(getChildFragmentManager(), fragments);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(selTabIndex,false);
    viewPager.setOnPageChangeListener(new OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
	      // The span is charged before lastIndex moves, so the time goes to the channel that was
	      // visible.
	      if (position!=lastIndex) {
		      addTime();
		      lastIndex = position;
	      }
      }

      @Override
      public void onPageScrolled(int position, float arg1, int arg2) {
      	// Re-fetched in case the activity was not available when onCreate ran.
      	if (activity==null) {
      		activity= (FirstPageActivity) getActivity();
	      }
      	activity.onInfoPageScrolled(position,arg1,arg2);
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }
    });
  }

	// 累计当前频道的阅读时长，按日期和频道存入本地
	private void addTime() {
		// Nothing is recorded while startTime is 0. Spans under 100 ms are dropped and only
		// restart the clock.
		if (startTime != 0) {
			long endTime = System.currentTimeMillis();
			long period = endTime-startTime;
      if (period < 100) {
	      startTime = endTime;
      }else {
	      String key = infoTabs.get(lastIndex).getChannelid();
	      String today = CountInfoUtil.getTodayStr();
	      // The stored record has the shape {day: {channelId: ms}}. If today exists, the channel's
	      // total grows or is created: a stored 5000 plus a 3000 ms span gives 8000.
	      String jsonStr = Prefs.getString(mappContext, "infoTimeJsonStr");
	      try {
		      if (!isNull(jsonStr)) {
			      JSONObject jsonRecord = new JSONObject(jsonStr);
			      if (jsonRecord != null && jsonRecord.has(today)) {
				      JSONObject jsonToday = jsonRecord.getJSONObject(today);
				      if (jsonToday.has(key)) {
					      jsonToday.put(key, jsonToday.getLong(key) + period);
				      }else {
					      jsonToday.put(key, period);
				      }
				      String dataString = jsonRecord.toString();
				      Prefs.putString(mappContext, "infoTimeJsonStr", dataString);
				      startTime = endTime;
				      return;
			      }
		      }
		      // With no stored record or no entry for today, a record holding only today's span
		      // replaces the whole stored value.
		      JSONObject jsonRecord = new JSONObject();
		      JSONObject jsonToday = new JSONObject();
		      jsonToday.put(key,period);
		      jsonRecord.put(today, jsonToday);
		      String dataString = jsonRecord.toString();
		      Prefs.putString(mappContext, "infoTimeJsonStr", dataString);
	      } catch (JSONException e) {
		      // On a JSON error nothing is saved, but the clock still restarts.
		      e.printStackTrace();
	      }
	      startTime = endTime;
      }
		}
	}

  @Override
  protected void findView() {
    viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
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
  public void callBackForServerSucess(HttpRequest request, BaseResult rb) {
  }

  @Override
  public void callBackForServerFailed(HttpRequest request, BaseResult rb) {
  }

	public void onShow() {
		// Starts timing and charges later spans to the page visible now; onMyHide records time
		// only after this has run.
		startTime = System.currentTimeMillis();
		if (viewPager!=null) {
			lastIndex = viewPager.getCurrentItem();
		}
	}

	public void onMyHide() {
		// Charges the span so far, then stops timing until the next onShow.
		addTime();
		startTime = 0;
	}
}
