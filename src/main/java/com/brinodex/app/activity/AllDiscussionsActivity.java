/*
 * Discussion list screen backed by an in-memory list of ten sample DiscussionItem objects built in
 * initAllDiscussionData. initView binds the back button and gives the RecyclerView a layout
 * manager; initData then builds the data, wraps it in AllDiscussionsAdapter and registers item,
 * option, reply and view-all-replies callbacks. A reply opens a ReplyDialog whose submit appends a
 * ReplyItem to the tapped discussion and refreshes that row. View all replies starts
 * AllRepliesActivity with the item as an extra, and onActivityResult forwards results to the
 * latest dialog so an image picked from it can reach it.
 */
package com.brinodex.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.AllDiscussionsAdapter;
import com.brinodex.app.bean.DiscussionItem;
import com.brinodex.app.bean.ReplyItem;
import com.brinodex.app.view.ReplyDialog;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部讨论页面
 */
public class AllDiscussionsActivity extends BaseActivity implements View.OnClickListener {

    // UI控件
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView allDiscussionsList;

    // 数据相关
    private AllDiscussionsAdapter allDiscussionsAdapter;
    /**
     * Built in initAllDiscussionData and passed to the adapter constructor; replies are later
     * appended to the DiscussionItem that the adapter callback supplies, and the row is redrawn
     * only after a notify call.
     */
    private List<DiscussionItem> allDiscussionDataList;
    
    // 当前回复弹窗
    private ReplyDialog currentReplyDialog;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_all_discussions);
    }

    @Override
    protected void initView() {
        // 初始化UI控件
        backButton = findViewById(R.id.back_button);
        // The activity itself is the click handler, and onClick matches the back_button id.
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.title_text);

        // 初始化RecyclerView
        allDiscussionsList = findViewById(R.id.all_discussions_list);
        
        // The no-argument LinearLayoutManager lays rows out vertically; a RecyclerView with no
        // layout manager shows no rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        allDiscussionsList.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        // 初始化测试数据
        initAllDiscussionData();

        // 创建适配器
        allDiscussionsAdapter = new AllDiscussionsAdapter(this, allDiscussionDataList);
        allDiscussionsList.setAdapter(allDiscussionsAdapter);

        // 设置点击事件监听器
        allDiscussionsAdapter.setOnItemClickListener(new AllDiscussionsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DiscussionItem discussionItem, int position) {
                handleDiscussionItemClick(discussionItem, position);
            }
        });

        // 设置选项点击事件监听器
        allDiscussionsAdapter.setOnOptionClickListener(new AllDiscussionsAdapter.OnOptionClickListener() {
            @Override
            public void onCopyClick(DiscussionItem discussionItem, int position) {
                // 复制讨论内容到剪贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Only the discussion body is copied, without the author name; the clip label is a
                // description and not part of the pasted text.
                ClipData clip = ClipData.newPlainText("讨论内容", discussionItem.getDiscussionContent());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(AllDiscussionsActivity.this, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReportClick(DiscussionItem discussionItem, int position) {
                // 举报功能
                Toast.makeText(AllDiscussionsActivity.this, "举报功能开发中", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShareClick(DiscussionItem discussionItem, int position) {
                // 分享功能
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the author name, the fixed 的讨论： separator and the body;
                // createChooser shows the app picker every time instead of reusing a default
                // target.
                shareIntent.putExtra(Intent.EXTRA_TEXT, discussionItem.getUserName() + "的讨论：" + discussionItem.getDiscussionContent());
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });

        // 设置回复点击事件监听器
        allDiscussionsAdapter.setOnReplyClickListener(new AllDiscussionsAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(DiscussionItem discussionItem, int position) {
                // 显示回复界面
                showReplyDialog(discussionItem, position);
            }
        });

        // 设置查看全部回复点击事件监听器
        allDiscussionsAdapter.setOnViewAllRepliesClickListener(new AllDiscussionsAdapter.OnViewAllRepliesClickListener() {
            @Override
            public void onViewAllRepliesClick(DiscussionItem discussionItem, int position) {
                // 跳转到所有回复页面
                Intent intent = new Intent(AllDiscussionsActivity.this, AllRepliesActivity.class);
                // The whole DiscussionItem is placed in the extra, so its type has to be
                // Serializable or Parcelable for a putExtra overload to accept it.
                intent.putExtra("discussion_item", discussionItem);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示回复弹窗
     */
    private void showReplyDialog(DiscussionItem discussionItem, int position) {
        // Each tap creates a new dialog. discussionItem and position are captured by the listener,
        // so a submit updates the row that opened this dialog even if other dialogs were opened
        // earlier.
        currentReplyDialog = new ReplyDialog();
        // On submit, handleReplySubmit shows a toast and builds a ReplyItem with a reply_ id taken
        // from the current time in milliseconds, fixed current-user fields, "刚刚" as the time and
        // the tapped author as the reply target. It then appends the reply to discussionItem and
        // calls notifyItemChanged(position), so only that row rebinds.
        currentReplyDialog.setOnReplyListener(new ReplyDialog.OnReplyListener() {
            @Override
            public void onReplySubmit(String content, String imagePath) {
                // 处理回复提交
                handleReplySubmit(discussionItem, position, content, imagePath);
            }
        });
        currentReplyDialog.show(this);
    }

    /**
     * 处理回复提交
     */
    private void handleReplySubmit(DiscussionItem discussionItem, int position, String content, String imagePath) {
        // 显示提交成功提示
        ToastUtils.showCustomToast(this, "回复成功！");
        
        // 添加新回复到讨论项
        ReplyItem newReply = new ReplyItem(
            "reply_" + System.currentTimeMillis(), // 临时ID
            "current_user_id", // 当前用户ID
            "当前用户", // 当前用户名
            "", // 头像URL
            content, // 回复内容
            "刚刚", // 回复时间
            discussionItem.getUserId(), // 被回复用户ID
            discussionItem.getUserName(), // 被回复用户名
            imagePath // 图片路径
        );
        
        // 添加到回复列表
        discussionItem.addReply(newReply);
        
        // 通知适配器更新
        allDiscussionsAdapter.notifyItemChanged(position);
    }

    /**
     * 初始化全部讨论测试数据
     */
    private void initAllDiscussionData() {
        // Each call starts a new list. It adds ten discussions dated one day apart, newest first;
        // the first three get three, two and one ReplyItem through addReply, and the other seven
        // get none.
        allDiscussionDataList = new ArrayList<>();
        
        // 示例讨论数据 - 使用移民服务类别
        
        // 第一条讨论 - 有回复
        DiscussionItem discussion1 = new DiscussionItem(
                "discussion_001",
                "user_001",
                "移民达人",
                "2024-12-19",
                "正在讨论：移民服务",
                "这家机构的服务真的很专业，顾问很耐心，整个流程都很顺利。推荐给有移民需求的朋友们！",
                8,
                3,
                "", // 空字符串表示无头像
                "北京" // 用户所在地区
        );
        
        // 添加多条回复数据
        discussion1.addReply(new ReplyItem(
            "reply_001",
            "user_002",
            "海外生活",
            "",
            "确实很专业，我也通过这家机构成功移民了！",
            "2024-12-19 14:30",
            "user_001",
            "移民达人"
        ));
        
        discussion1.addReply(new ReplyItem(
            "reply_002",
            "user_003",
            "梦想成真",
            "",
            "请问大概需要多长时间？",
            "2024-12-19 15:20",
            "user_001",
            "移民达人"
        ));
        
        discussion1.addReply(new ReplyItem(
            "reply_003",
            "user_004",
            "未来可期",
            "",
            "费用大概是多少？",
            "2024-12-19 16:10",
            "user_001",
            "移民达人"
        ));
        
        allDiscussionDataList.add(discussion1);
        
        // 第二条讨论 - 有回复
        DiscussionItem discussion2 = new DiscussionItem(
                "discussion_002",
                "user_005",
                "海外生活",
                "2024-12-18",
                "正在讨论：移民服务",
                "已经通过这家机构成功移民到加拿大，整个过程非常顺利，顾问团队很专业，值得信赖。",
                15,
                2,
                "",
                "上海" // 用户所在地区
        );
        
        // 添加回复数据
        discussion2.addReply(new ReplyItem(
            "reply_004",
            "user_006",
            "新移民",
            "",
            "恭喜恭喜！",
            "2024-12-18 10:30",
            "user_005",
            "海外生活"
        ));
        
        discussion2.addReply(new ReplyItem(
            "reply_005",
            "user_007",
            "留学达人",
            "",
            "能分享一下具体流程吗？",
            "2024-12-18 11:15",
            "user_005",
            "海外生活"
        ));
        
        allDiscussionDataList.add(discussion2);
        
        // 第三条讨论 - 有回复
        DiscussionItem discussion3 = new DiscussionItem(
                "discussion_003",
                "user_008",
                "梦想成真",
                "2024-12-17",
                "正在讨论：移民服务",
                "正在办理澳洲移民，这家机构的材料准备很详细，顾问会定期跟进进度，服务很贴心。",
                12,
                1,
                "",
                "广州" // 用户所在地区
        );
        
        // 添加回复数据
        discussion3.addReply(new ReplyItem(
            "reply_006",
            "user_009",
            "投资移民",
            "",
            "澳洲移民确实不错！",
            "2024-12-17 09:45",
            "user_008",
            "梦想成真"
        ));
        
        allDiscussionDataList.add(discussion3);
        
        // 第四条讨论 - 无回复
        DiscussionItem discussion4 = new DiscussionItem(
                "discussion_004",
                "user_010",
                "未来可期",
                "2024-12-16",
                "正在讨论：移民服务",
                "对比了几家机构，这家最靠谱，价格透明，没有隐形收费，推荐给大家。",
                20,
                0,
                "",
                "深圳" // 用户所在地区
        );
        allDiscussionDataList.add(discussion4);
        
        // 第五条讨论 - 无回复
        DiscussionItem discussion5 = new DiscussionItem(
                "discussion_005",
                "user_011",
                "海外游子",
                "2024-12-15",
                "正在讨论：移民服务",
                "已经成功拿到绿卡，感谢这家机构的专业服务，从咨询到成功只用了8个月时间。",
                25,
                0,
                "",
                "杭州" // 用户所在地区
        );
        allDiscussionDataList.add(discussion5);
        
        // 第六条讨论 - 无回复
        DiscussionItem discussion6 = new DiscussionItem(
                "discussion_006",
                "user_012",
                "新移民",
                "2024-12-14",
                "正在讨论：移民服务",
                "刚完成移民申请，整个过程很顺利，顾问很专业，材料准备得很充分。",
                18,
                0,
                "",
                "成都" // 用户所在地区
        );
        allDiscussionDataList.add(discussion6);
        
        // 第七条讨论 - 无回复
        DiscussionItem discussion7 = new DiscussionItem(
                "discussion_007",
                "user_013",
                "留学达人",
                "2024-12-13",
                "正在讨论：移民服务",
                "通过这家机构办理留学签证，服务很周到，签证很快就下来了。",
                22,
                0,
                "",
                "武汉" // 用户所在地区
        );
        allDiscussionDataList.add(discussion7);
        
        // 第八条讨论 - 无回复
        DiscussionItem discussion8 = new DiscussionItem(
                "discussion_008",
                "user_014",
                "投资移民",
                "2024-12-12",
                "正在讨论：移民服务",
                "投资移民项目很靠谱，顾问会详细解释每个步骤，让人很放心。",
                30,
                0,
                "",
                "南京" // 用户所在地区
        );
        allDiscussionDataList.add(discussion8);
        
        // 第九条讨论 - 无回复
        DiscussionItem discussion9 = new DiscussionItem(
                "discussion_009",
                "user_015",
                "技术移民",
                "2024-12-11",
                "正在讨论：移民服务",
                "技术移民评估很准确，材料准备很专业，推荐给有技术背景的朋友。",
                16,
                0,
                "",
                "西安" // 用户所在地区
        );
        allDiscussionDataList.add(discussion9);
        
        // 第十条讨论 - 无回复
        DiscussionItem discussion10 = new DiscussionItem(
                "discussion_010",
                "user_016",
                "家庭团聚",
                "2024-12-10",
                "正在讨论：移民服务",
                "家庭团聚移民办理得很顺利，顾问很耐心，整个流程很清晰。",
                14,
                0,
                "",
                "重庆" // 用户所在地区
        );
        allDiscussionDataList.add(discussion10);
    }

    /**
     * 处理讨论项点击
     */
    private void handleDiscussionItemClick(DiscussionItem discussionItem, int position) {
        // A row tap shows a toast with the author's name and opens no other screen.
        ToastUtils.showCustomToast(this, "点击了讨论：" + discussionItem.getUserName() + "的帖子");
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so any other id falls
        // through with no action.
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // 处理图片选择结果
        if (currentReplyDialog != null) {
            // Every result is passed on, with its request code, to the most recent dialog; if no
            // reply dialog has been opened yet, the result is dropped here.
            currentReplyDialog.handleImageResult(requestCode, resultCode, data);
        }
    }
}
