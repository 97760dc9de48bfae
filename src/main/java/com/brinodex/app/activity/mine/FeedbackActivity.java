/*
 * Lets the user pick a feedback category and write a reason, then sends both to the server. On
 * start it fetches the category dictionary with the stored token and parses the response's "data"
 * array into MigrationStatus items. Each item becomes a RadioButton whose tag holds its dict
 * value. A failed or empty load shows a retry button that repeats the fetch. The text watcher and
 * the radio group listener each update a field and call checkSubmitButtonState, which enables
 * submit only when a category and a non-blank reason are both set. Submission sends the dict value
 * rather than the label, and the screen closes on success.
 */
package com.brinodex.app.activity.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.bean.MigrationStatus;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.user.EditManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private ImageView backBtn;
    private RadioGroup feedbackTypeGroup;
    private EditText feedbackReasonEdit;
    private TextView charCount;
    private Button submitBtn;
    private TextView loadingText;
    private Button retryBtn;

    /**
     * Label of the checked category; used only to decide whether a category has been picked, never
     * sent to the server.
     */
    private String selectedFeedbackType = "";
    /**
     * Dict value read from the checked button's tag; this, not the label, is what submitFeedback
     * sends.
     */
    private String selectedFeedbackTypeValue = "";
    /**
     * Trimmed reason text, so input made only of spaces counts as empty and keeps submit disabled.
     */
    private String feedbackReason = "";
    /**
     * Stays null until the first successful dictionary reply, which submitFeedback checks before
     * sending.
     */
    private List<MigrationStatus> feedbackTypeList;
    private TokenManager tokenManager;

    @Override
    protected void initContentView() {
        setContentView(R.layout.feedback_activity);
    }

    @Override
    protected void initView() {
        backBtn = findViewById(R.id.back_btn);
        feedbackTypeGroup = findViewById(R.id.feedback_type_group);
        feedbackReasonEdit = findViewById(R.id.feedback_reason_edit);
        charCount = findViewById(R.id.char_count);
        submitBtn = findViewById(R.id.submit_btn);
        loadingText = findViewById(R.id.loading_text);
        retryBtn = findViewById(R.id.retry_btn);
    }

    @Override
    protected void initData() {
        // Must be created before loadFeedbackTypes below, which reads the token from it straight
        // away.
        tokenManager=new TokenManager(getApplicationContext());
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLoading(true) inside this call hides the retry button again while the new
                // request runs.
                loadFeedbackTypes();
            }
        });

        loadFeedbackTypes();
        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 监听输入变化
        feedbackReasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the trimmed text is kept, but the counter below uses the raw length: typing
                // "  hi " shows 5/500 while feedbackReason is "hi".
                feedbackReason = s.toString().trim();
                charCount.setText(s.length() + "/500");
                checkSubmitButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // 提交按钮
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    /**
     * 加载反馈类型数据
     */
    private void loadFeedbackTypes() {
        // 显示加载状态
        showLoading(true);

        // The dictionary key selects the category list; both callbacks end by setting which of
        // loading text, radio group or retry button is visible.
        EditManager.dictCode(this, tokenManager.getToken(), "app_user_feedback_type", new AvatarInterfaces() {
            @Override
            public void onSuccess(String response) {
                Log.d("FeedbackActivity", "onSuccess: " + response);
                // 解析返回的JSON数据
                feedbackTypeList = processFeedbackTypes(response);
                // An empty or unparseable response builds no buttons, because the method below
                // returns early on an empty list; the retry button is shown instead.
                createFeedbackTypeRadioButtons();

                // 隐藏加载状态
                showLoading(false);
                // processFeedbackTypes returns an empty list rather than null on bad input, so
                // this check cannot throw.
                if (feedbackTypeList.isEmpty()) {
                    showRetry(true);
                }
            }

            @Override
            public void onFail(String error) {
                Log.e("FeedbackActivity", "onFail: " + error);
                // 显示错误信息
                Toast.makeText(FeedbackActivity.this, "获取反馈类型失败", Toast.LENGTH_SHORT).show();
                // 隐藏加载状态
                showLoading(false);

                // 显示重试按钮
                showRetry(true);
            }
        });
    }

    /**
     * 显示或隐藏加载状态
     */
    private void showLoading(boolean show) {
        // Each view is null-checked so the method can run even if a view id was not found; the
        // retry button is always hidden, whatever the argument.
        if (loadingText != null) {
            loadingText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (feedbackTypeGroup != null) {
            feedbackTypeGroup.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (retryBtn != null) {
            retryBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏重试按钮
     */
    private void showRetry(boolean show) {
        // Whatever the argument, the loading text and the radio group are both hidden, leaving the
        // retry button as the only state shown.
        if (retryBtn != null) {
            retryBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        if (feedbackTypeGroup != null) {
            feedbackTypeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * 处理反馈类型数据
     */
    private List<MigrationStatus> processFeedbackTypes(String response) {
        // Any parse error, such as a missing "data" key or a missing field, is caught below, and
        // the items added before it are still returned: if the third item fails, the first two
        // come back.
        List<MigrationStatus> typeList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                MigrationStatus feedbackType = new MigrationStatus();
                feedbackType.setDictSort(item.getInt("dictSort"));
                feedbackType.setDictLabel(item.getString("dictLabel"));
                feedbackType.setDictValue(item.getString("dictValue"));
                typeList.add(feedbackType);
            }
        } catch (Exception e) {
            Log.e("FeedbackActivity", "解析反馈类型数据失败", e);
        }
        return typeList;
    }

    /**
     * 创建反馈类型单选按钮
     */
    private void createFeedbackTypeRadioButtons() {
        // Returning here leaves the group unchanged; otherwise the group is cleared first, so each
        // retry rebuilds the buttons instead of appending duplicates.
        if (feedbackTypeList == null || feedbackTypeList.isEmpty()) {
            return;
        }

        // 清除现有的单选按钮
        feedbackTypeGroup.removeAllViews();

        // 创建单选按钮
        for (int i = 0; i < feedbackTypeList.size(); i++) {
            MigrationStatus type = feedbackTypeList.get(i);

            // 创建RadioButton
            RadioButton radioButton = new RadioButton(this);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            ));
            // The button shows the dict label; the tag set below carries the dict value read back
            // on selection.
            radioButton.setText(type.getDictLabel());
            radioButton.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
            radioButton.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

            // 设置外边距
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT
            );
            // These params replace the ones set above and add a 16dp side margin and a 12dp top
            // gap between buttons, each converted to pixels for the screen's density.
            params.setMargins(dpToPx(16), dpToPx(12), dpToPx(16), 0);
            radioButton.setLayoutParams(params);

            // 设置按钮样式
            radioButton.setButtonDrawable(null);

            // 保存dictValue作为标签
            radioButton.setTag(type.getDictValue());

            // 添加到RadioGroup
            feedbackTypeGroup.addView(radioButton);
        }

        // 设置单选按钮监听器
        feedbackTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 重置所有按钮的背景
                for (int i = 0; i < group.getChildCount(); i++) {
                    // The cast relies on every child being a RadioButton, which holds for the
                    // buttons this method adds; all children are reset to black text before the
                    // checked one is marked.
                    RadioButton btn = (RadioButton) group.getChildAt(i);
                    btn.setTextColor(getResources().getColor(android.R.color.black));
                    btn.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
                }

                // 设置选中按钮的背景
                if (checkedId != -1) {
                    // A checkedId of -1 means no button is checked; in that case the earlier
                    // selection fields keep their values.
                    RadioButton selectedBtn = group.findViewById(checkedId);
                    if (selectedBtn != null) {
                        selectedBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                        selectedBtn.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
                        selectedFeedbackType = selectedBtn.getText().toString();
                        // The tag was set to the dict value when the button was built, so the cast
                        // to String matches.
                        selectedFeedbackTypeValue = (String) selectedBtn.getTag();
                        checkSubmitButtonState();
                    }
                }
            }
        });
    }

    /**
     * dp转px
     */
    private int dpToPx(int dp) {
        // Density-independent units are scaled by the display density and rounded: 10dp at density
        // 2.75 gives 27.5, which Math.round turns into 28 pixels.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    /**
     * 检查提交按钮状态
     */
    private void checkSubmitButtonState() {
        // Both conditions must hold; the enabled flag and the text colour follow the result, white
        // when enabled and grey when not.
        boolean canSubmit = !selectedFeedbackType.isEmpty() && !feedbackReason.isEmpty();
        submitBtn.setEnabled(canSubmit);
        if (canSubmit) {
            submitBtn.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
            submitBtn.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            submitBtn.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
            submitBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    private void submitFeedback() {
        // The checks run in this order and only the first failing one shows its toast, so nothing
        // is sent until the categories are loaded and both inputs are filled.
        if (feedbackTypeList == null || feedbackTypeList.isEmpty()) {
            Toast.makeText(this, "反馈类型数据未加载，请重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedFeedbackType.isEmpty()) {
            Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (feedbackReason.isEmpty()) {
            Toast.makeText(this, "请输入反馈原因", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("FeedbackActivity", "选中的反馈类型: " + selectedFeedbackType);
        Log.d("FeedbackActivity", "选中的反馈类型值: " + selectedFeedbackTypeValue);
        Log.d("FeedbackActivity", "反馈原因: " + feedbackReason);

        // The token is read again at send time; the request carries the selected dict value and
        // the trimmed reason.
        EditManager.feedback(this, tokenManager.getToken(), selectedFeedbackTypeValue, feedbackReason, new AvatarInterfaces() {
            @Override
            public void onSuccess(String response) {
                Log.d("FeedbackActivity", "反馈提交成功: " + response);
                Toast.makeText(FeedbackActivity.this, "反馈提交成功，感谢您的宝贵意见！", Toast.LENGTH_LONG).show();
                // The screen closes only on success; the failure path below keeps it open with the
                // input intact, so the user can resubmit.
                finish();
            }

            @Override
            public void onFail(String error) {
                Log.e("FeedbackActivity", "反馈提交失败: " + error);
                Toast.makeText(FeedbackActivity.this, "反馈提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
