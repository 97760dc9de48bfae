/*
 * Collects an organisation application from four text fields and sends it through
 * AgencyManager.applyAgency, with this activity as the result callback. The layout and listeners
 * are set up directly in onCreate, so the three base hooks do nothing here. Submission trims each
 * field and stops at the first of the first three that is empty, showing a toast and moving focus
 * there; the description may be empty. Success closes the screen; failure shows the error text and
 * keeps what was typed.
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

/**
 * 收录申请页面
 */
public class InclusionActivity extends BaseActivity implements View.OnClickListener, AgencyInterfaces {

    private ImageView back_button;
    private TextView title_text;
    private ImageView submit_button;

    private EditText et_organization_name;
    private EditText et_contact_person;
    private EditText et_contact_phone;
    private EditText et_organization_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inclusion);
        
        initViews();
        initListeners();
    }

    private void initViews() {
        back_button = findViewById(R.id.back_button);
        title_text = findViewById(R.id.title_text);
        submit_button = findViewById(R.id.submit_button);

        et_organization_name = findViewById(R.id.et_organization_name);
        et_contact_person = findViewById(R.id.et_contact_person);
        et_contact_phone = findViewById(R.id.et_contact_phone);
        et_organization_desc = findViewById(R.id.et_organization_desc);

        title_text.setText("申请收录");
    }

    private void initListeners() {
        back_button.setOnClickListener(this);
        submit_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views share this activity as their listener, so the view id decides the action.
        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.submit_button) {
            submitApplication();
        }
    }

    /**
     * 提交申请
     */
    private void submitApplication() {
        String name = et_organization_name.getText().toString().trim();
        String contact = et_contact_person.getText().toString().trim();
        String phone = et_contact_phone.getText().toString().trim();
        String desc = et_organization_desc.getText().toString().trim();

        // 验证输入
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入机构名称", Toast.LENGTH_SHORT).show();
            et_organization_name.requestFocus();
            return;
        }
        // Despite the field's name, its toast asks for the company's full name; likewise the phone
        // field's toast below asks for the official website address.
        if (TextUtils.isEmpty(contact)) {
            Toast.makeText(this, "请输入公司全称", Toast.LENGTH_SHORT).show();
            et_contact_person.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入官网地址", Toast.LENGTH_SHORT).show();
            et_contact_phone.requestFocus();
            return;
        }

        // 调用申请接口
        AgencyManager.applyAgency(this, name, contact, phone, desc, this);
    }

    @Override
    public void onSuccess(String result) {
        Toast.makeText(this, "申请已提交，请等待审核", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFail(String error) {
        // The error text from the callback is appended as given, and the screen stays open for
        // another attempt.
        Toast.makeText(this, "提交失败：" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initContentView() {
        // 已在 onCreate 中设置
    }

    @Override
    protected void initView() {
        // 已在 onCreate 中初始化
    }

    @Override
    protected void initData() {
        // 无需额外初始化数据
    }
}
