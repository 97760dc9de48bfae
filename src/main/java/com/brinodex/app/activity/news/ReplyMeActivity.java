/*
 * Lists replies to the current user's comments, paged 20 at a time through
 * NewsManager.getCommentPage with a cursor. The first load, pull-to-refresh and the scroll
 * listener share currentCursor, hasNext and isLoading. A null cursor means the next page replaces
 * the adapter's rows, any other cursor appends to them, and isLoading stops a second request from
 * starting while one is pending. Each row is built from the sender, comment and discussion parts
 * of a response item. An authentication failure clears the token and opens StartActivity.
 */
package com.brinodex.app.activity.news;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.adapter.ReplyMeAdapter;
import com.brinodex.app.bean.CommentPageResponse;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.news.CommentPageCallback;
import com.brinodex.app.network.news.NewsManager;
import com.brinodex.app.view.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReplyMeActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ReplyMeAdapter replyMeAdapter;
    private TokenManager tokenManager;
    /**
     * Cursor for the next request. Null asks for the first page and also tells the success handler
     * to replace the rows instead of appending. Each successful page overwrites it, with null when
     * the server sends no cursor.
     */
    private String currentCursor = null;
    /**
     * Starts true so the first bottom scroll can page. Each response resets it, and a missing
     * value counts as false.
     */
    private boolean hasNext = true;

    /**
     * Raised before a request is sent and lowered in every callback and in each early return after
     * it is raised. While it is up, the first load, refresh and load-more all return without
     * sending.
     */
    private boolean isLoading = false;
    private static final int PAGE_SIZE = 20; // 每次请求的数据量

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_reply_me);
    }

    @Override
    protected void initView() {
        // 设置状态栏颜色
        setStatusBarWhite();
        
        // 初始化视图
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // 设置标题
        titleText.setText("回复我的");

        // 设置RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts on an empty list so the RecyclerView has one before any data arrives.
        // Every later page goes through updateData or addData on this same instance.
        replyMeAdapter = new ReplyMeAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(replyMeAdapter);

        // 设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh has its own loader, which resets paging before it sends. It returns at
                // once while another request is pending.
                loadReplyDataForRefresh();
            }
        });

        // 添加滚动监听器
        setupScrollListener();
    }

    @Override
    protected void initData() {
        // loadReplyData reads the token from this field, so it has to be created before that call.
        tokenManager = new TokenManager(this);
        // 加载回复我的数据
        loadReplyData();

        // 设置点击事件
        setListeners();
    }

    /**
     * 设置点击事件监听器
     */
    private void setListeners() {
        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置状态栏为白色背景
     */
    @Override
    protected void setStatusBarWhite() {
        // Translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because
        // the window ignores setStatusBarColor without them. Light status-bar appearance then
        // makes the icons dark against the white bar.
        Window window = getWindow();
        
        // 清除透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
        // 设置状态栏背景颜色为白色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        
        // 设置状态栏文字颜色为深色（适用于白色背景）
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(window, window.getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true);
        }
    }


    /**
     * 加载回复我的数据
     */
    private void loadReplyData() {
        // Serves both the first load and each load-more. Which one it is depends only on
        // currentCursor, which is sent as the request cursor.
        if (isLoading) {
            return;
        }
        
        isLoading = true;
        
        // 获取用户ID
        Integer userId = getCurrentUserId();
        // With no user bean the request is never sent. isLoading is lowered again so later loads
        // are not blocked.
        if (userId == null) {
            isLoading = false;
            ToastUtils.showCustomToast(this, "用户信息获取失败");
            return;
        }
        
        NewsManager.getCommentPage(
                this,
                tokenManager.getToken(),
                PAGE_SIZE,
                currentCursor,
                userId,
                new CommentPageCallback() {
                    @Override
                    public void onSuccess(CommentPageResponse response) {
                        // Both callbacks stop the spinner and clear isLoading first, whatever the
                        // response holds.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        
                        // If the data or its list is null, nothing changes, including hasNext and
                        // currentCursor. The next bottom scroll then sends the same cursor again.
                        if (response.getData() != null && response.getData().getList() != null) {
                            // 将评论数据转换为ReplyMeItem对象
                            List<ReplyMeAdapter.ReplyMeItem> newItems = new ArrayList<>();
                            for (CommentPageResponse.AppMessageRespVO commentItem : response.getData().getList()) {
                                // 从senderUserInfo获取用户信息，如果为空则使用默认值
                                String userName = "";
                                String userAvatar = "";
                                String replyContent = "";
                                String originalContent = "";
                                
                                // 设置发布者信息（从senderUserInfo获取）
                                if (commentItem.getSenderUserInfo() != null) {
                                    // A null or empty nickname shows the anonymous label. An item
                                    // with no sender info keeps an empty name and avatar.
                                    userName = (commentItem.getSenderUserInfo().getNickName() != null && 
                                            !commentItem.getSenderUserInfo().getNickName().isEmpty()) ? 
                                            commentItem.getSenderUserInfo().getNickName() : "匿名";
                                    userAvatar = commentItem.getSenderUserInfo().getAvatar() != null ? 
                                            commentItem.getSenderUserInfo().getAvatar() : "";
                                }
                                
                                // 设置"我"回复的的内容（从commentInfo获取）
                                if (commentItem.getCommentInfo() != null) {
                                    Log.d("ReplyMeActivity", "commentInfo不为空，content: " + commentItem.getCommentInfo().getContent());
                                    replyContent = commentItem.getCommentInfo().getContent() != null ? 
                                            commentItem.getCommentInfo().getContent() : "";
                                } else {
                                    Log.d("ReplyMeActivity", "commentInfo为空");
                                }
                                
                                Log.d("ReplyMeActivity", "最终replyContent: " + replyContent);
                                
                                // 如果有discussionInfo，从那里获取原内容
                                if (commentItem.getDiscussionInfo() != null && 
                                        commentItem.getDiscussionInfo().getDiscussionContent() != null) {
                                    // Original content comes only from discussionInfo and
                                    // otherwise stays empty.
                                    originalContent = commentItem.getDiscussionInfo().getDiscussionContent();
                                }

                                String time = formatTimestamp(commentItem.getCreateTime());
                                
                                newItems.add(new ReplyMeAdapter.ReplyMeItem(
                                        userName, userAvatar, replyContent, time, replyContent, originalContent));
                            }

                            // Decided by the cursor this request was sent with, since
                            // currentCursor is overwritten only after this check.
                            if (currentCursor == null) {
                                // 首次加载
                                replyMeAdapter.updateData(newItems);
                            } else {
                                // 加载更多
                                replyMeAdapter.addData(newItems);
                            }

                            // 更新分页信息
                            hasNext = response.getData().getHasNext() != null ? response.getData().getHasNext() : false;
                            // The cursor object is kept as its toString() text and sent back
                            // unchanged on the next load.
                            currentCursor = response.getData().getNextCursor() != null ? 
                                    response.getData().getNextCursor().toString() : null;
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        
                        // The comparison starts from the constant, so a null errorMsg doesn't
                        // throw here.
                        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(errorMsg)) {
                            handleAuthError();
                        } else {
                            // 如果API调用失败且是首次加载，使用模拟数据
                            if (currentCursor == null) {
                                // Only a failed first page fills the list with the fixed sample
                                // rows. A failed later page keeps the rows already shown and just
                                // shows the toast.
                                loadMockData();
                            }
                            ToastUtils.showCustomToast(ReplyMeActivity.this, "加载失败: " + errorMsg);
                        }
                    }
                }
        );
    }


    /**
     * 获取用户ID
     */
    private Integer getCurrentUserId() {
        // Returns null when no UserBean is held. Both loaders then skip the request and show a
        // toast.
        UserBean userBean = AppContext.getInstance().getUserBean();
        return userBean != null ? userBean.getUserId() : null;
    }

    /**
     * 加载模拟数据
     */
    private void loadMockData() {
        List<ReplyMeAdapter.ReplyMeItem> items = new ArrayList<>();
        items.add(new ReplyMeAdapter.ReplyMeItem("用户A", "", "回复了你的投资分析", "16:40"));
        items.add(new ReplyMeAdapter.ReplyMeItem("用户B", "", "回复了你的评论", "15:30"));
        items.add(new ReplyMeAdapter.ReplyMeItem("用户C", "", "回复了你的分享", "14:20"));
        // Replaces every row through updateData, the same way a first load does.
        replyMeAdapter.updateData(items);
    }

    /**
     * 下拉刷新加载数据
     */
    private void loadReplyDataForRefresh() {
        // Unlike loadReplyData, this clears currentCursor and resets hasNext before sending, so a
        // successful refresh restarts paging from the cursor it returns.
        if (isLoading) {
            return;
        }
        
        // 重置分页参数
        currentCursor = null;
        hasNext = true;
        isLoading = true;
        
        // 获取用户ID
        Integer userId = getCurrentUserId();
        if (userId == null) {
            isLoading = false;
            // No callback will run in this case, so the spinner started by the pull gesture is
            // stopped here.
            swipeRefreshLayout.setRefreshing(false);
            ToastUtils.showCustomToast(this, "用户信息获取失败");
            return;
        }
        
        NewsManager.getCommentPage(
                this,
                tokenManager.getToken(),
                PAGE_SIZE,
                currentCursor,
                userId,
                new CommentPageCallback() {
                    @Override
                    public void onSuccess(CommentPageResponse response) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        
                        // On null data the old rows stay, but currentCursor is already null from
                        // the reset above.
                        if (response.getData() != null && response.getData().getList() != null) {
                            // 将评论数据转换为ReplyMeItem对象
                            List<ReplyMeAdapter.ReplyMeItem> newItems = new ArrayList<>();
                            for (CommentPageResponse.AppMessageRespVO commentItem : response.getData().getList()) {
                                // 从senderUserInfo获取用户信息，如果为空则使用默认值
                                String userName = "";
                                String userAvatar = "";
                                String replyContent = "";
                                String originalContent = "";
                                
                                // 设置发布者信息（从senderUserInfo获取）
                                if (commentItem.getSenderUserInfo() != null) {
                                    userName = (commentItem.getSenderUserInfo().getNickName() != null && 
                                            !commentItem.getSenderUserInfo().getNickName().isEmpty()) ? 
                                            commentItem.getSenderUserInfo().getNickName() : "匿名";
                                    userAvatar = commentItem.getSenderUserInfo().getAvatar() != null ? 
                                            commentItem.getSenderUserInfo().getAvatar() : "";
                                }
                                
                                // 设置"我"回复的的内容（从commentInfo获取）
                                if (commentItem.getCommentInfo() != null) {
                                    replyContent = commentItem.getCommentInfo().getContent() != null ? 
                                            commentItem.getCommentInfo().getContent() : "";
                                }
                                
                                // 如果有discussionInfo，从那里获取原内容
                                if (commentItem.getDiscussionInfo() != null && 
                                        commentItem.getDiscussionInfo().getDiscussionContent() != null) {
                                    originalContent = commentItem.getDiscussionInfo().getDiscussionContent();
                                }

                                String time = formatTimestamp(commentItem.getCreateTime());
                                
                                newItems.add(new ReplyMeAdapter.ReplyMeItem(
                                        userName, userAvatar, replyContent, time, replyContent, originalContent));
                            }

                            // 下拉刷新：替换所有数据
                            replyMeAdapter.updateData(newItems);

                            // 更新分页信息
                            hasNext = response.getData().getHasNext() != null ? response.getData().getHasNext() : false;
                            currentCursor = response.getData().getNextCursor() != null ? 
                                    response.getData().getNextCursor().toString() : null;
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // A failed refresh keeps the old rows, but currentCursor is now null. The
                        // next bottom scroll therefore reloads the first page and replaces them.
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        
                        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(errorMsg)) {
                            handleAuthError();
                        } else {
                            ToastUtils.showCustomToast(ReplyMeActivity.this, "刷新失败: " + errorMsg);
                        }
                    }
                }
        );
    }

    /**
     * 加载更多数据（上拉加载）
     */
    private void loadMoreData() {
        // Repeats the scroll listener's checks, so no caller can page past the end or overlap a
        // pending request.
        if (isLoading || !hasNext) {
            return;
        }
        
        // 执行加载更多操作
        loadReplyData();
    }
    
    /**
     * 设置滚动监听器，实现上拉加载更多
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 40 rows, first visible position 33 and 7 attached children, 7 + 33
                // = 40 ≥ 40, so more are loaded. An empty list gives -1 and is excluded.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                
                // 当滑动到底部且有更多数据时，触发加载更多
                if (!isLoading && hasNext && 
                    (visibleItemCount + firstVisibleItemPosition >= totalItemCount) && 
                    firstVisibleItemPosition >= 0) {
                    loadMoreData();
                }
            }
        });
    }

    /**
     * 处理认证错误
     */
    private void handleAuthError() {
        tokenManager.clearToken();
        // The message is looked up from the constant's code, not from the errorMsg received.
        // CLEAR_TOP with NEW_TASK and finish() then leave this screen off the back stack.
        ToastUtils.showCustomToast(this, ErrorCode.getMessageByCode(ErrorCode.AUTHENTICATION_FAILED.getCode()));
        Intent intent = new Intent(this, StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 格式化时间戳为可读格式
     *
     * @param timestamp 时间戳字符串（秒或毫秒）
     * @return 格式化后的时间字符串
     */
    private String formatTimestamp(String timestamp) {
        // Values below 10^10 are taken as seconds: 1700000000 becomes 1700000000000 ms. The result
        // is shown as yyyy-MM-dd HH:mm in the default locale and time zone.
        try {
            if (timestamp != null && !timestamp.isEmpty()) {
                // 尝试解析时间戳
                long time = Long.parseLong(timestamp);
                
                // 如果是秒级时间戳，转换为毫秒
                if (time < 10000000000L) {
                    time = time * 1000;
                }
                
                Date date = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                return sdf.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure is printed and the raw string is returned unchanged. Null returns an
        // empty string.
        return timestamp != null ? timestamp : "";
    }
}
