/*
 * Fills a read-only institution profile from a serialized details bean and an update-time string
 * passed in the Intent. initView binds every label and image. initData then reads the extras,
 * loads the logo with Glide, copies each field into its label and picks a status icon, so it
 * depends on the views bound by initView.
 */
package com.brinodex.app.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinodex.app.R;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;

public class InformationActivity  extends BaseActivity{
    private TextView back, name, fullName, oldName, enName, legal, date, register, code, address, business, time, brief_data, url_time, url_data;
    private ImageView img, operate;

    @Override
    protected void initContentView() {
        setContentView(R.layout.information_activity);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        img = findViewById(R.id.img);
        name = findViewById(R.id.name);
        fullName = findViewById(R.id.full_name_data);
        oldName = findViewById(R.id.former_name_data);
        enName = findViewById(R.id.name_en);
        operate = findViewById(R.id.operate_data);
        legal = findViewById(R.id.legal_data);
        date = findViewById(R.id.date_data);
        register = findViewById(R.id.register_data);
        code = findViewById(R.id.code_data);
        address = findViewById(R.id.address_data);
        business = findViewById(R.id.business_data);
        time = findViewById(R.id.time);
        brief_data = findViewById(R.id.brief_data);
        url_time = findViewById(R.id.url_time);
        url_data = findViewById(R.id.url_data);
    }

    @Override
    protected void initData() {
        // 返回按钮点击事件
        back.setOnClickListener(v -> finish());

        // 获取传递的数据
        Intent intent = getIntent();
        // The bean arrives as a Serializable extra under "detailsBean", and its data part feeds
        // every field below.
        InstitutionalDetailsBean detailsBean = (InstitutionalDetailsBean) intent.getSerializableExtra("detailsBean");
        String updateTime = intent.getStringExtra("UpdateTime");

        // The logo path from this data object is appended to a fixed host to build the Glide URL.
        // The same placeholder image shows while loading and also when loading fails.
        InstitutionalDetailsBean.DataBean data = detailsBean.getData();

        // 加载图片路径
        String imgUrl = "https://mp.example" + data.getLogoPath();
        // 加载图片
        Glide.with(InformationActivity.this)
                .load(imgUrl)
                .placeholder(R.mipmap.no_img)
                .error(R.mipmap.no_img)
                .into(img);

        name.setText(data.getAgencyName());
        enName.setText(data.getEnName());
        fullName.setText(data.getFullName());
        oldName.setText(data.getOldName());
        legal.setText(data.getLegalPerson());
        date.setText(data.getFoundedDate());
        // The registration amount gets a fixed unit suffix, so a value of 500 reads "500(万元)".
        register.setText(data.getRegAmount() + "(万元)");
        code.setText(data.getUscCode());
        address.setText(data.getRegAddress());
        business.setText(data.getBizScope());
        // The same "更新于" plus updateTime text is also set on the time label below. A missing extra
        // shows as "更新于null", because string concatenation turns null into "null".
        url_time.setText("更新于"+updateTime);
        url_data.setText(data.getOfficialUrl());
        brief_data.setText(data.getIntroduction());

        // 设置更新时间
        time.setText("更新于" + updateTime);
        // The icon follows getUscCode(): "1" gives logout_icon, "2" gives revoke, and "0" or any
        // other value gives frame, a missing code too (it reads "null").
        switch (String.valueOf(data.getUscCode())){
            case "0":
                operate.setImageResource(R.mipmap.frame);
                break;
            case "1":
                operate.setImageResource(R.mipmap.logout_icon);
                break;
            case "2":
                operate.setImageResource(R.mipmap.revoke);
                break;
            default:
                operate.setImageResource(R.mipmap.frame);
                break;
        }
    }
}
