/*
 * Hosts a web page that introduces a feature, chosen by the integer "type" extra, inside the
 * shared web-view activity. The type decides the loaded URL in onCreate and the header title in
 * findView and setListener. When the page reports "h5GuideFinished", a full-screen dialog shows a
 * closing image picked from the message's "type" field, and tapping it ends the activity, for
 * attendance also opening the application list.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.util.H5UrlFactory;

public class ShowTipActivity extends CommonWebActivity {

	private TextView title;
	private ImageButton left;
	private int type;
	private AlertDialog dlg;
	private ImageView close;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Types 4 and 5 have their own URLs; every other value, including unknown ones, goes
		// through getH5FulHttpUrlFromtype.
		if (type == 4) {
			// 考勤
			loadUrl(H5UrlFactory.getH5AttendanceFullHttpUrl("attendance/guidance/index2.html"));
		} else if (type == 5) {
			loadUrl(H5UrlFactory.getH5FulHttpUrl("workreport/adjunctIntro/adjunctIntro.html"));
		} else {
			loadUrl(getH5FulHttpUrlFromtype(type));
		}
	}
	
	/**
	 * H5向Android发送消息
	 */
	@Override
	public void otherMothdForH5(String flag, JSONObject params) {
		if ("h5GuideFinished".equals(flag)) {// 引导完成
			ShowTipDialog(this, params);
		}
	}
	
	@Override
	protected void onH5StartGiveParams() {

	}
	

	@Override
	protected void reloadUrl() {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void getExras() {
		// A missing extra gives 0, which maps to the default guidance page and the approval title.
		type = getIntent().getIntExtra("type", 0);
	}

	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);

		if (type == 6) {
			title.setText("客户管理功能介绍");
		} else {
			title.setText("如何使用审批");
		}

		left = (ImageButton) findViewById(R.id.button_title_left);
	}

	@Override
	protected void setListener() {

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// For types 3, 4 and 5 this replaces the title chosen in findView, so when setListener
		// runs after findView this text is the one shown.
		if (type == 3) {
			title.setText("今天办公室发生了一个\"精彩的故事\"");
		} else if (type == 4) {
			title.setText("考勤功能介绍");
		} else if (type == 5) {
			title.setText("");
		}
	}

	/**
	 * 根据type返回对应的路径
	 */
	private String getH5FulHttpUrlFromtype(int type) {
		String partUrl;
		switch (type) {
		// Type 2 and any unlisted value fall to the default index page; only type 6 uses the CRM
		// URL builder instead of the approval-guide one.
		case 0:
			partUrl = "guidance/index.html";
			break;
		case 1:
			partUrl = "guidance/index1.html";
			break;
		case 3:
			partUrl = "guidance/video.html";
			break;
		case 6:
			return H5UrlFactory.getH5CRMFullHttpUrl("person", "guide");
		default:
			partUrl = "guidance/index.html";
			break;
		}
		return H5UrlFactory.getH5ApproveGuideFullHttpUrl(partUrl);
	}

	/**
	 * 引导完成后显示的全屏提示对话框
	 */
	public void ShowTipDialog(final Activity context, JSONObject params) {

		dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		// Back cannot dismiss the dialog while touching outside can, so the close image is the
		// path that runs finish.
		dlg.setCancelable(false);
		dlg.show();
		Display display = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		// Sizes the window to the whole display after show(), making the dialog full-screen.
		lp.height = display.getHeight();
		lp.width = display.getWidth();
		dlg.getWindow().setAttributes(lp);
		Window window = dlg.getWindow();
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.dialog_style);
		// 设置背景
		window.setBackgroundDrawable(new BitmapDrawable());
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_showtip);
		final String typeGuide = getJsonString(params, "type");
		
		close = (ImageView) window.findViewById(R.id.close);
		// "crm" and "16" choose specific images; any other value falls back to the approval image.
		if (typeGuide.equals("crm")) {
			close.setImageResource(R.drawable.guide_crmv2_get);
		} else if (typeGuide.equals("16")) { // 考勤
			close.setImageResource(R.drawable.guide_kq_get);
		} else {
			close.setImageResource(R.drawable.tip_approve2);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The isShowing check stops a second tap from running the finish and navigation
				// logic twice.
				if (dlg.isShowing()) {
					if (typeGuide.equals("16")) {
						Intent intent = new Intent(mappContext, ApplicationListActivity.class);
						startActivity(intent);
					}
					if(typeGuide.equals("crm")){
						
					}
					finish();
					dlg.cancel();
				}
			}
		});
	}

	@Override
	protected void setTitleFromH5(String title) {
	}

	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
	}

	@Override
	protected void h5openWebView(JSONObject json) {
	}
}
