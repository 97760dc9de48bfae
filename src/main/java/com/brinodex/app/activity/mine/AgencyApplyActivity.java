/*
 * Collects an agency application from four text fields, checks the three required fields and the
 * website prefix, and passes the values to AgencyManager.applyAgency. This activity is passed as
 * both the context and the result callback. onCreate inflates the layout, binds the views and
 * wires the back and submit buttons to the shared onClick. submitApplication stops at the first
 * failing check, shows a toast and focuses that field. On success it shows a toast and closes; on
 * failure it shows the error text and leaves the form filled for another attempt.
 */
package com.brinodex.app.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.network.agency.AgencyManager;
import com.brinodex.app.network.interfaces.agency.AgencyInterfaces;

public class AgencyApplyActivity extends BaseActivity implements View.OnClickListener, AgencyInterfaces {

    // UI 组件
    private ImageView back_button;
    private ImageView submit_button;
    private TextView title_text;
    private EditText et_agency_name;
    private EditText et_full_name;
    private EditText et_official_url;
    private EditText et_more_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_apply);
        
        // Views must be bound before initListeners runs, because it dereferences back_button and
        // submit_button.
        initViews();
        initListeners();
    }

    private void initViews() {
        back_button = findViewById(R.id.back_button);
        title_text = findViewById(R.id.title_text);
        submit_button = findViewById(R.id.submit_button);
        
        et_agency_name = findViewById(R.id.et_agency_name);
        et_full_name = findViewById(R.id.et_full_name);
        et_official_url = findViewById(R.id.et_official_url);
        et_more_info = findViewById(R.id.et_more_info);
        
        title_text.setText("机构申请");
    }

    private void initListeners() {
        back_button.setOnClickListener(this);
        submit_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons route here and are told apart by view id, so any other view given this
        // listener does nothing.
        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.submit_button) {
            submitApplication();
        }
    }

    private void submitApplication() {
        // 获取输入框内容
        String agencyName = et_agency_name.getText().toString().trim();
        String fullName = et_full_name.getText().toString().trim();
        String officialUrl = et_official_url.getText().toString().trim();
        String moreInfo = et_more_info.getText().toString().trim();
        
        // 校验必填项
        if (TextUtils.isEmpty(agencyName)) {
            Toast.makeText(this, "请输入机构名称", Toast.LENGTH_SHORT).show();
            et_agency_name.requestFocus();
            return;
        }
        
        if (TextUtils.isEmpty(fullName)) {
            Toast.makeText(this, "请输入公司全称", Toast.LENGTH_SHORT).show();
            et_full_name.requestFocus();
            return;
        }
        
        if (TextUtils.isEmpty(officialUrl)) {
            Toast.makeText(this, "请输入官方网址", Toast.LENGTH_SHORT).show();
            et_official_url.requestFocus();
            return;
        }
        
        // 简单的网址格式校验
        if (!isValidUrl(officialUrl)) {
            Toast.makeText(this, "请输入正确的网址格式", Toast.LENGTH_SHORT).show();
            et_official_url.requestFocus();
            return;
        }
        
        // 调用申请接口
        AgencyManager.applyAgency(this, agencyName, fullName, officialUrl, moreInfo, this);
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    public void onSuccess(String response) {
        Toast.makeText(this, "申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
        finish(); // 申请成功后关闭页面
    }

    @Override
    public void onFail(String error) {
        Toast.makeText(this, "提交失败：" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initContentView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
    }
}
