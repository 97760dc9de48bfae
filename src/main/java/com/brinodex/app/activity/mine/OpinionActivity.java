/*
 * Collects a reason for cancelling the account. It builds one radio button per MigrationStatus
 * passed in "migration_list" and stores each item's dictValue in the button tag. The
 * checked-change listener copies the checked button's tag into selectedDictValue. "next" forwards
 * that value and the trimmed free text to ApplyLogoutActivity, while "skip" forwards empty
 * strings. Without a list the group gets no buttons, so "next" can only show its toast.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.bean.MigrationStatus;

import java.util.ArrayList;
import java.util.List;

public class OpinionActivity extends BaseActivity  {
    private ImageView next, back;
    private RadioGroup optionsGroup;
    private TextView skip;
    private EditText editText;
    /**
     * Read from the intent extras once and used only to build the buttons.
     */
    private List<MigrationStatus> migrationList;
    /**
     * dictValue of the checked option. It stays "" until the listener records a selection.
     */
    private String selectedDictValue = "";

    @Override
    protected void initContentView() {
        setContentView(R.layout.opinion_activity);
    }

    @Override
    protected void initView() {
        next = findViewById(R.id.next);
        back = findViewById(R.id.back);
        optionsGroup = findViewById(R.id.options_group);
        editText = findViewById(R.id.edit);
        skip = findViewById(R.id.skip);

    }

    @Override
    protected void initData() {
        // 从Intent获取传递过来的数据
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("migration_list")) {
            migrationList = (ArrayList<MigrationStatus>) intent.getSerializableExtra("migration_list");
            if (migrationList != null && !migrationList.isEmpty()) {
                // 动态生成RadioButton
                for (int i = 0; i < migrationList.size(); i++) {
                    MigrationStatus item = migrationList.get(i);

                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT));

                    // 设置按钮文本
                    radioButton.setText(item.getDictLabel());

                    // 设置按钮背景和内边距
                    radioButton.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
                    // 10dp of padding on every side, converted by dpToPx. For example, density
                    // 2.75 gives 27.5, which rounds to 28 px.
                    radioButton.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

                    // 设置按钮边距
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                            RadioGroup.LayoutParams.MATCH_PARENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    // 16dp left and right, 12dp on top and no bottom margin, so the stacked
                    // buttons are spaced only by their top margins.
                    params.setMargins(dpToPx(16), dpToPx(12), dpToPx(16), 0);
                    radioButton.setLayoutParams(params);

                    // 隐藏默认的单选按钮图标
                    radioButton.setButtonDrawable(null);

                    // 保存dictValue到按钮的tag中
                    radioButton.setTag(item.getDictValue());

                    // 添加到RadioGroup
                    optionsGroup.addView(radioButton);
                }

                // 设置单选组监听器
                optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // 重置所有按钮颜色
                        for (int i = 0; i < group.getChildCount(); i++) {
                            // Every child is cast, so the group must hold only RadioButtons. All
                            // of them are reset to black before the checked one is colored.
                            RadioButton rb = (RadioButton) group.getChildAt(i);
                            rb.setTextColor(getResources().getColor(android.R.color.black));
                        }

                        // 设置选中按钮的颜色
                        if (checkedId != -1) {
                            // Buttons added without an id get a generated id from RadioGroup, and
                            // checkedId is that id. It is looked up here to reach the button's
                            // tag.
                            RadioButton selectedButton = group.findViewById(checkedId);
                            if (selectedButton != null) {
                                selectedButton.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                                // 记录选中的dictValue
                                selectedDictValue = (String) selectedButton.getTag();
                                // 更新next按钮状态
                                next.setImageResource(R.mipmap.step_icon);
                            }
                        }
                    }
                });

            }
        }


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否有选中的选项
                int selectedId = optionsGroup.getCheckedRadioButtonId();
                // -1 means no option is checked. That case only shows the toast and stays on this
                // screen.
                if (selectedId == -1) {
                    // 没有选中任何选项，显示提示
                    Toast.makeText(OpinionActivity.this, "请选择注销原因", Toast.LENGTH_SHORT).show();
                } else {
                    // 有选中选项，跳转到下一个界面
                    Intent intent = new Intent(OpinionActivity.this, ApplyLogoutActivity.class);
                    // The listener updates selectedDictValue on each check, so it matches the
                    // option that is currently checked.
                    intent.putExtra("selected_dict_value", selectedDictValue);
                    // Trimmed free text, which may be empty; it is sent alongside the chosen
                    // value.
                    intent.putExtra("edit_content", editText.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //不填写原因，直接下一步
                Intent intent = new Intent(OpinionActivity.this, ApplyLogoutActivity.class);
                // Skip still sends both keys, with "" values, so the next screen sees the same
                // extras as in the "next" path.
                intent.putExtra("selected_dict_value", "");
                intent.putExtra("edit_content", "");
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // dp转px工具方法
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Multiplies by the screen density and rounds to the nearest int. 12dp at density 1.5
        // gives 18 px, and at 2.625 gives 31.5, which rounds to 32 px.
        return Math.round(dp * density);
    }
}
