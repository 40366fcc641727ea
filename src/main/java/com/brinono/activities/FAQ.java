/*
 * Builds a question-and-answer screen. onCreate inflates the layout, binds the toolbar and content
 * container through ButterKnife, sets up the toolbar with an up arrow, and appends one inflated
 * element per title/text string pair to the container. It then reports analytics. onClick toggles
 * an answer's visibility when it is given a title view whose parent holds that answer.
 */
package com.brinono.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brinono.BrinoNo;
import com.brinono.R;

public class FAQ extends ActionBarActivity implements View.OnClickListener {

	@InjectView(R.id.toolbar)
	Toolbar toolbar;

	@InjectView(R.id.faqContent)
	LinearLayout faqContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		
		// Must follow setContentView, since binding looks the views up in the inflated layout;
		// initToolbar and initView both read the fields it sets.
		ButterKnife.inject(this);
		
		initToolbar();
		initView();
		
		BrinoNo.sendAnalytics(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow in the toolbar acts like the back button.
		case android.R.id.home:
			onBackPressed();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initToolbar() {
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.faq);
	}
	
	/**
	 * The call order is the on-screen order, because each addFAQ appends to the end of the
	 * container.
	 */
	private void initView() {
		addFAQ(R.string.faqWhatIsTitle, R.string.faqWhatIsText);
		addFAQ(R.string.faqWhatTypeTitle, R.string.faqWhatTypeText);
		addFAQ(R.string.faqHowUpdateTitle, R.string.faqHowUpdateText);
		addFAQ(R.string.faqHowAddTitle, R.string.faqHowAddText);
		addFAQ(R.string.faqHowDeleteTitle, R.string.faqHowDeleteText);
		addFAQ(R.string.faqHowShareTitle, R.string.faqHowShareText);
		addFAQ(R.string.faqHowPublicTitle, R.string.faqHowPublicText);
		addFAQ(R.string.faqWhoAccessTitle, R.string.faqWhoAccessText);
		addFAQ(R.string.faqHowBlockTitle, R.string.faqHowBlockText);
		addFAQ(R.string.faqWhomSharingTitle, R.string.faqWhomSharingText);
		addFAQ(R.string.faqHowSoonTitle, R.string.faqHowSoonText);
		addFAQ(R.string.faqCeoAccountsTitle, R.string.faqCeoAccountsText);
		addFAQ(R.string.faqHowUpgradeTitle, R.string.faqHowUpgradeText);
		addFAQ(R.string.faqHowfilterTitle, R.string.faqHowfilterText);
		addFAQ(R.string.faqWhatPublicTitle, R.string.faqWhatPublicText);
	}
	
	private void addFAQ(int resTitle, int resText) {
		// Inflating against faqContent without attaching gives the element the container's layout
		// params. Passing true would instead return the container itself, breaking the cast and
		// the lookups below.
		LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.faq_element, faqContent, false);
		TextView title = (TextView) item.findViewById(R.id.faqTitle);
		TextView text = (TextView) item.findViewById(R.id.faqText);
		title.setText(getString(resTitle));
		// Only the answer is parsed as HTML; the title is shown as plain text.
		text.setText(Html.fromHtml(getString(resText)));
		faqContent.addView(item);
	}

	@Override
	public void onClick(View v) {
		// Expects a title TextView whose parent LinearLayout also holds the faqText view. A
		// visible answer becomes GONE, and any other state becomes VISIBLE.
		TextView title = (TextView) v;
		LinearLayout parent = (LinearLayout) title.getParent();
		if (parent != null) {
			TextView text = (TextView) parent.findViewById(R.id.faqText);
			if (text.getVisibility() == View.VISIBLE) {
				text.setVisibility(View.GONE);
			}
			else {
				text.setVisibility(View.VISIBLE);
			}
		}
	}
}
