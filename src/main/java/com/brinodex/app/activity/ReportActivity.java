/*
 * Lets the user report either a discussion item or a comment received through the launching
 * intent. initData first reads the target item, then fetches a category dictionary with the stored
 * token and rebuilds the radio group with one styled button per category; each button's tag holds
 * the category value. The checked label and the trimmed reason text are kept in two fields, and
 * the submit button's enabled state is recomputed whenever either changes. On submit the checks
 * run again, the checked button's tag is read, and a ReportRequestBean is filled from the item and
 * sent through HomeManager.report.
 */
package com.brinodex.app.activity;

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
import com.brinodex.app.bean.CommentResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.bean.MigrationStatus;
import com.brinodex.app.bean.ReportRequestBean;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.OperationCallback;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.user.EditManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

    private ImageView backBtn;
    private RadioGroup reportTypeGroup;
    private EditText reportReasonEdit;
    private TextView charCount;
    private Button submitBtn;

    /**
     * Holds the visible label of the checked button; it is only tested for emptiness, while the
     * value actually sent is read from the button's tag in submitReport.
     */
    private String selectedReportType = "";
    /**
     * Trimmed copy of the reason text, so a reason made only of spaces counts as empty and keeps
     * the submit button disabled.
     */
    private String reportReason = "";

    private TokenManager tokenManager;

    /**
     * Replaced as a whole by the parsed dictionary in the success callback; it stays empty until
     * then, or if parsing fails.
     */
    private List<MigrationStatus> reportTypeList = new ArrayList<>();
    
    // 传递过来的数据
    private MessageResponse.DiscussionItem discussionItem;
    private CommentResponse.CommentItem commentItem;
    /**
     * Only used when a comment is reported; discussion reports always send business type 0
     * regardless of this extra.
     */
    private int businessType = 0; // 业务类型：0-讨论项
    private int position; // 列表中的位置

    @Override
    protected void initContentView() {
        // The view lookups in initView and all listener wiring in initData depend on this layout
        // being set first.
        setContentView(R.layout.report_activity);
    }

    @Override
    protected void initView() {
        backBtn = findViewById(R.id.back_btn);
        reportTypeGroup = findViewById(R.id.report_type_group);
        reportReasonEdit = findViewById(R.id.report_reason_edit);
        charCount = findViewById(R.id.char_count);
        submitBtn = findViewById(R.id.submit_btn);
    }

    @Override
    protected void initData() {
        // 获取传递过来的数据
        discussionItem = (MessageResponse.DiscussionItem) getIntent().getSerializableExtra("discussion_item");
        commentItem = (CommentResponse.CommentItem) getIntent().getSerializableExtra("comment_item");
        businessType = getIntent().getIntExtra("business_type", 0);
        // Defaults to -1 when the caller passes no position; the value is only logged in this
        // class.
        position = getIntent().getIntExtra("position", -1);
        
        // 打印获取到的数据
        if (discussionItem != null) {
            Log.d("ReportActivity", "获取到讨论项数据:");
            Log.d("ReportActivity", "Discussion ID: " + discussionItem.getDiscussionId());
            Log.d("ReportActivity", "getAgencyId: " + discussionItem.getAgencyId());
            Log.d("ReportActivity", "Content: " + discussionItem.getContent());
            Log.d("ReportActivity", "User ID: " + discussionItem.getUserId());
            Log.d("ReportActivity", "Like Count: " + discussionItem.getLikeCount());
            Log.d("ReportActivity", "Comment Count: " + discussionItem.getCommentCount());
            if (discussionItem.getUserInfo() != null) {
                Log.d("ReportActivity", "User Nickname: " + discussionItem.getUserInfo().getNickName());
                Log.d("ReportActivity", "User Avatar: " + discussionItem.getUserInfo().getAvatar());
            }
        } else if (commentItem != null) {
            Log.d("ReportActivity", "获取到评论项数据:");
            Log.d("ReportActivity", "Comment ID: " + commentItem.getCommentId());
            Log.d("ReportActivity", "Agency ID: " + commentItem.getAgencyId());
            Log.d("ReportActivity", "Content: " + commentItem.getContent());
            Log.d("ReportActivity", "User ID: " + (commentItem.getUserInfo() != null ? commentItem.getUserInfo().getUserId() : "null"));
            Log.d("ReportActivity", "Like Count: " + commentItem.getLikeCount());
            if (commentItem.getUserInfo() != null) {
                Log.d("ReportActivity", "User Nickname: " + commentItem.getUserInfo().getNickName());
                Log.d("ReportActivity", "User Avatar: " + commentItem.getUserInfo().getAvatar());
            }
        } else {
            Log.w("ReportActivity", "未获取到讨论项或评论项数据");
        }
        Log.d("ReportActivity", "Business Type: " + businessType);
        Log.d("ReportActivity", "Position: " + position);

        tokenManager = new TokenManager(getApplicationContext());
        // Buttons exist only after this asynchronous callback succeeds, so until then no report
        // type can be chosen and submitReport stops at the first check.
        EditManager.dictCode(this, tokenManager.getToken(), "sys_tencent_label",new AvatarInterfaces() {
            @Override
            public void onSuccess(String data) {
                Log.d("ReportActivity", "onSuccess: " + data);
                reportTypeList = processReportTypes(data);
                createReportTypeRadioButtons();
            }

            @Override
            public void onFail(String msg) {
                Log.e("ReportActivity", "onFail: " + msg);
                // On failure the group keeps whatever children it already had, since
                // createReportTypeRadioButtons is not reached.
                Toast.makeText(ReportActivity.this, "获取举报类型失败", Toast.LENGTH_SHORT).show();
            }
        });

        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 举报类型选择
        reportTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 重置所有RadioButton的状态
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    radioButton.setTextColor(getResources().getColor(android.R.color.black));
                    radioButton.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
                }
                
                // A checkedId of -1 means the selection was cleared, so only the reset above is
                // applied and the stored label is left unchanged.
                if (checkedId != -1) {
                    RadioButton selectedRadio = group.findViewById(checkedId);
                    if (selectedRadio != null) {
                        // Selection is shown only by this blue text, because the default radio
                        // circle is removed when the buttons are created.
                        selectedRadio.setTextColor(getResources().getColor(android.R.color.holo_blue_dark));
                        selectedRadio.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
                        selectedReportType = selectedRadio.getText().toString();
                        checkSubmitButtonState();
                    }
                }
            }
        });

        // 举报原因输入监听
        reportReasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter below uses the untrimmed length, so typing "  ab " shows 5/500 while
                // the stored reason is "ab".
                reportReason = s.toString().trim();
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
                submitReport();
            }
        });
    }

    // 检查提交按钮状态
    private void checkSubmitButtonState() {
        // Both a category and a non-blank reason are needed, e.g. a chosen category with reason "
        // " still gives false.
        boolean canSubmit = !selectedReportType.isEmpty() && !reportReason.isEmpty();
        submitBtn.setEnabled(canSubmit);
    }

    // 提交举报
    private void submitReport() {
        // These checks repeat the button rule so that a click can never send a request with an
        // empty type, an empty reason or no target item.
        if (selectedReportType.isEmpty()) {
            Toast.makeText(this, "请选择举报类型", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (reportReason.isEmpty()) {
            Toast.makeText(this, "请输入举报原因", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (discussionItem == null && commentItem == null) {
            Toast.makeText(this, "举报数据异常", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 获取选中的举报类型value
        String selectedReportTypeValue = "";
        // Finds the checked button and uses its tag, the category value set in
        // createReportTypeRadioButtons; if none is checked the value stays an empty string.
        for (int i = 0; i < reportTypeGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) reportTypeGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                selectedReportTypeValue = (String) radioButton.getTag();
                break;
            }
        }
        
        // 准备举报数据
        ReportRequestBean reportData = new ReportRequestBean();

        // When both extras are present the discussion wins, and its IDs are used as provided
        // without parsing.
        if (discussionItem != null) {
            // 处理讨论项举报
            reportData.setBusinessId(discussionItem.getDiscussionId());
            reportData.setAuthorUserId(discussionItem.getUserId());
            reportData.setAgencyId(discussionItem.getAgencyId());
            reportData.setBusinessType(0); // 0-讨论项
        } else if (commentItem != null) {
            // 处理评论项举报
            try {
                // Comment and agency IDs arrive as strings; "123" becomes 123L, while a
                // non-numeric or null string throws NumberFormatException and aborts the submit
                // with a toast.
                reportData.setBusinessId(Long.parseLong(commentItem.getCommentId()));
                // Without user info the author ID falls back to 0L instead of failing.
                reportData.setAuthorUserId(commentItem.getUserInfo() != null ? commentItem.getUserInfo().getUserId() : 0L);
                reportData.setAgencyId(Long.parseLong(commentItem.getAgencyId()));
                reportData.setBusinessType(businessType); // 传入的业务类型
            } catch (NumberFormatException e) {
                Log.e("ReportActivity", "解析评论ID或机构ID失败", e);
                Toast.makeText(this, "举报数据异常", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        
        reportData.setReportType(selectedReportTypeValue);
        reportData.setReportReason(reportReason);
        Log.d("ReportActivity", "提交举报数据:");
        Log.d("ReportActivity", "Business ID: " + reportData.getBusinessId());
        Log.d("ReportActivity", "Author User ID: " + reportData.getAuthorUserId());
        Log.d("ReportActivity", "Agency ID: " + reportData.getAgencyId());
        Log.d("ReportActivity", "Business Type: " + reportData.getBusinessType());
        Log.d("ReportActivity", "Report Type: " + reportData.getReportType());
        Log.d("ReportActivity", "Report Reason: " + reportData.getReportReason());

        // On success the screen closes; on failure it stays open with the inputs kept, so the user
        // can press submit again.
        HomeManager.report(this, tokenManager.getToken(), reportData,new OperationCallback() {
            @Override
            public void onSuccess(MessageResponse data) {
                Log.d("ReportActivity", "举报提交成功: " + data.getMsg());
                Toast.makeText(ReportActivity.this, "举报提交成功，我们会尽快处理！", Toast.LENGTH_LONG).show();
                finish(); // 关闭页面
            }

            @Override
            public void onFail(String error) {
                Log.e("ReportActivity", "举报提交失败: " + error);
                Toast.makeText(ReportActivity.this, "举报提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects an object whose "data" array holds objects with dictSort, dictLabel and dictValue.
     * Any parse error stops the loop and returns the entries built so far; if the third entry
     * lacks dictLabel, the list holds two items. Array order is kept, and dictSort is stored but
     * not used for sorting here.
     */
    private List<MigrationStatus> processReportTypes(String data) {
        List<MigrationStatus> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                MigrationStatus status = new MigrationStatus();
                status.setDictSort(item.getInt("dictSort"));
                status.setDictLabel(item.getString("dictLabel"));
                status.setDictValue(item.getString("dictValue"));
                list.add(status);
            }
        } catch (Exception e) {
            Log.e("ReportActivity", "解析举报类型数据失败", e);
        }
        return list;
    }

    /**
     * Called from the dictionary callback; it clears the group first, so a repeated callback
     * rebuilds the buttons rather than adding duplicates.
     */
    private void createReportTypeRadioButtons() {
        // 清除现有的RadioButton
        reportTypeGroup.removeAllViews();
        
        // 动态创建RadioButton
        for (int i = 0; i < reportTypeList.size(); i++) {
            MigrationStatus type = reportTypeList.get(i);
            RadioButton radioButton = new RadioButton(this);
            
            // 设置RadioButton属性
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            );

            radioButton.setLayoutParams(params);
            radioButton.setText(type.getDictLabel());
            radioButton.setBackground(getResources().getDrawable(R.drawable.bg_button_back_grey));
            // Uses 12dp inner padding on every side, converted to pixels for the current screen
            // density.
            radioButton.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
            
            // 设置间距
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            );
            // An 8dp bottom margin separates consecutive buttons; these params replace the ones
            // set just above.
            layoutParams.setMargins(0, 0, 0, dpToPx(8));
            radioButton.setLayoutParams(layoutParams);
            
            // Removing the radio circle leaves the background and text color as the only visible
            // selection state.
            radioButton.setButtonDrawable(null);

            // 存储dictValue到RadioButton的tag中
            radioButton.setTag(type.getDictValue());

            // 添加到RadioGroup
            reportTypeGroup.addView(radioButton);
        }

    }
    
    /**
     * Converts density-independent pixels to pixels with rounding; at density 2.75, 12dp gives
     * 33px and 8dp gives 22px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
