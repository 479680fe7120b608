/*
 * Shows the user agreement and privacy policy from PayChannelConfig's static fields, with a
 * loading text wherever a field is still null. changeUI and the two public refresh methods reread
 * those fields, so loaded content appears only once one of them is called. Either button reports
 * the choice to the SDK action handler, if one is registered, and then closes the page.
 */
package com.norlavex.platform.account;

import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.PayChannelConfig;
import com.norlavex.support.components.EglsBase;

/**
 * 用戶協議與隱私政策, 內容載入後刷新; 同意/拒絕回報 onHandleAgreement.
 */
public class EglsCheckRulesActivity extends EglsBaseActivity implements View.OnClickListener {

	private TextView tvAgreement, tvPolicy;

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.egls_agp_rules_layout);
		tvAgreement = findViewById(R.id.tv_rules_agreement);
		tvPolicy = findViewById(R.id.tv_rules_policy);
		findViewById(R.id.btn_rules_accept).setOnClickListener(this);
		findViewById(R.id.btn_rules_decline).setOnClickListener(this);
	}

	@Override
	protected void changeUI(View view) {
		refreshAgreement();
		refreshOperationPolicy();
	}

	/**
	 * agreementType 0 selects the default title; every other value selects the alternative title.
	 */
	public void refreshAgreement() {
		((TextView) findViewById(R.id.tv_rules_title)).setText(PayChannelConfig.agreementType == 0
				? R.string.egls_agp_acc_rules_title : R.string.egls_agp_acc_rules_title_elive);
		tvAgreement.setText(PayChannelConfig.agreementContent == null
				? getString(R.string.egls_agp_acc_loading) : PayChannelConfig.agreementContent);
	}

	public void refreshOperationPolicy() {
		tvPolicy.setText(PayChannelConfig.policyContent == null
				? getString(R.string.egls_agp_acc_loading) : PayChannelConfig.policyContent);
	}

	@Override
	public void onClick(View v) {
		// Any click other than accept, which here means decline, reports false; the page finishes
		// even when no handler is set.
		if (EglsBase.isHaveSDKActionHandler()) {
			EglsBase.getSDKActionHandler().onHandleAgreement(v.getId() == R.id.btn_rules_accept);
		}
		finish();
	}

	@Override
	protected void handleResultFromPlatform(int state, int requestAction, int responseAction, String message) {
	}
}
