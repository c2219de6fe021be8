/*
 * Reuses the first level's request and layout for the industries under parentid. It swaps in an
 * adapter that tracks the checked row and returns the pair of names to the first level.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.lanvavo.college.adapter.CompanyTypeTwoAdapter;
import org.lanvavo.college.entity.Industry;

/**
 * 企业行业 第二级: the industries under the one picked on the first level; the right-hand button,
 * shown once a row is checked, hands both names back.
 */
public class CompanyTypeTwoActivity extends CompanyTypeActivity {
	private String parentid, typename;
	private boolean haveindutry;
	private CompanyTypeTwoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getIndustryList(String parent) {
		// The argument is ignored: the base onCreate passes "0", but this level always asks for
		// the children of parentid.
		super.getIndustryList(parentid);
	}

	@Override
	protected void showTypes(ArrayList<Industry> types) {
		adapter = new CompanyTypeTwoAdapter(this, types, haveindutry, indutrytwo);
		listview.setAdapter(adapter);
		// With a choice already made, the confirm button shows at once.
		if (haveindutry) {
			setRightVisible();
		}
	}

	/**
	 * Public so code outside the class, such as the adapter given this screen, can show the
	 * button.
	 */
	public void setRightVisible() {
		right.setVisibility(View.VISIBLE);
	}

	@Override
	protected void getExras() {
		super.getExras();
		parentid = mIntent.getStringExtra("parentid");
		typename = mIntent.getStringExtra("typename");
		haveindutry = mIntent.getBooleanExtra("haveindutry", false);
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText(typename);
		right.setText("确定");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The first-level name is the title passed in as typename.
				data.putExtra("indutryone", typename);
				data.putExtra("indutrytwo", adapter.getIndutrytwo());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
