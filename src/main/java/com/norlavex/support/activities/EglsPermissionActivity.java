/*
 * Shows a screen explaining why the app needs permissions, with the app's icon, label and version
 * plus optional text from Settings.permissionContent. A fresh Back press is swallowed, so the OK
 * button is the way out. OK asks EglsBase to request the necessary permissions with its stored
 * request code and then closes. initViews has to run after setContentView because it looks up
 * views in that layout, and it calls changeUI only once those views are found.
 */
package com.norlavex.support.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;

public class EglsPermissionActivity extends Activity implements View.OnClickListener {

    private TextView tvPermissionAppName;
    private TextView tvPermissionAppVersion;
    private TextView tvPermissionContent;
    private ImageView ivPermissionAppIcon;
    private Button btnPermissionOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("EglsPermissionActivity -> onCreate()");

        setContentView(R.layout.egls_support_permission_layout);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("EglsPermissionActivity -> onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("EglsPermissionActivity -> onPause()");

        // Zero animation resources make the screen leave without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("EglsPermissionActivity -> onDestroy()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Consuming a new Back press keeps the user from skipping the permission request;
            // repeated events from a held key still go to the default handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnPermissionOK)) {
            // The permission request is started before finish(), using the request code kept by
            // EglsBase.
            EglsBase.requestNecessaryPermissions(EglsBase.getRequestCode());
            finish();
        }
    }

    private void changeUI() {
        ivPermissionAppIcon.setImageDrawable(AppUtil.getAppInfo(this).loadIcon(getPackageManager()));
        tvPermissionAppName.setText(AppUtil.getAppInfo(this).loadLabel(getPackageManager()));
        tvPermissionAppVersion.setText(AppUtil.getVersionName(this));

        // When no custom text is configured, the layout's own text stays. Scrolling is switched on
        // only for custom text, so long content can be scrolled inside the TextView.
        if (!TextUtils.isEmpty(Settings.permissionContent)) {
            tvPermissionContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            tvPermissionContent.setText(Settings.permissionContent);
        }

    }

    private void initViews() {
        tvPermissionAppName = (TextView) findViewById(R.id.tv_permission_app_name);
        tvPermissionAppVersion = (TextView) findViewById(R.id.tv_permission_app_version);
        tvPermissionContent = (TextView) findViewById(R.id.tv_permission_content);
        ivPermissionAppIcon = (ImageView) findViewById(R.id.iv_permission_app_icon);
        btnPermissionOK = (Button) findViewById(R.id.btn_permission_ok);
        // The activity itself is the click listener, and onClick checks which view was tapped.
        btnPermissionOK.setOnClickListener(this);

        changeUI();
    }

}
