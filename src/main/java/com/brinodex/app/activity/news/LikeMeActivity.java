/*
 * Shows the current user's like messages as a paged list with a centre progress bar,
 * pull-to-refresh and load-more on scroll. There are three load paths: the first load, a refresh
 * and load-more. Each one waits for a user id with timed retries, reads the token, then calls
 * LikeMessageManager.getLikePage with currentCursor. Replies pass through convertToLikeMeItems
 * into the adapter; the first load and a refresh replace its items, while load-more appends to
 * them. The shared fields isLoading, currentCursor and hasNext carry state between the paths. An
 * authentication failure from any path clears the token and returns to StartActivity.
 */
package com.brinodex.app.activity.news;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.brinodex.app.adapter.LikeMeAdapter;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.bean.news.LikeMessageResponse;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.news.LikeMessageManager;
import com.brinodex.app.util.TimeUtils;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞我的页面
 * 用于显示哪些帖子或评论被点赞
 */
public class LikeMeActivity extends BaseActivity {
    
    /**
     * These views are only assigned in initView, so every load path and listener below depends on
     * initView having run first.
     */
    private ImageView backButton;
    private TextView titleText;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyText;
    private ProgressBar loadingProgress;
    
    /**
     * The adapter is created empty. updateData replaces its items and addData appends to them.
     */
    private LikeMeAdapter likeMeAdapter;
    /**
     * Created in initData. Every load reads the token from it, and handleAuthError clears it.
     */
    private TokenManager tokenManager;
    /**
     * Cursor for the next page, where null asks for the first page. The first load and refresh
     * reset it to null, and each successful page sets it to the string form of the reply's
     * nextCursor.
     */
    private String currentCursor = null;
    /**
     * Only a successful page sets this field. While it is false, both loadMoreData and the scroll
     * trigger do nothing.
     */
    private boolean hasNext = false;
    /**
     * Guards against overlapping loads. It is set at the start of every load path and cleared on
     * each exit of its callbacks (missing token, success, request failure or user-id failure), so
     * only one request is in flight at a time.
     */
    private boolean isLoading = false;
    /**
     * The same page size is sent for the first page, a refresh and every appended page.
     */
    private static final int PAGE_SIZE = 20;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_like_me);
    }
    
    /**
     * The RecyclerView gets a LinearLayoutManager here, and setupScrollListener later casts the
     * layout manager back to that type.
     */
    @Override
    protected void initView() {
        // 设置白色状态栏
        setStatusBarWhite();

        // 初始化视图
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        emptyText = findViewById(R.id.empty_text);
        loadingProgress = findViewById(R.id.loading_progress);
        
        // 设置标题
        titleText.setText("点赞我的");
        
        // 初始化RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // An empty adapter is attached at once, so the list has an adapter before the first reply
        // arrives.
        likeMeAdapter = new LikeMeAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(likeMeAdapter);
        
        // 设置下拉刷新
        swipeRefreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        );
    }
    
    /**
     * tokenManager must exist before loadLikeData. When the user id is already available, the
     * retry helper calls back synchronously and reads the token straight away. Listeners are
     * attached after the first load starts, so a pull-to-refresh during that load hits the
     * isLoading guard.
     */
    @Override
    protected void initData() {
        // 初始化TokenManager
        tokenManager = new TokenManager(this);
        
        // 加载点赞数据
        loadLikeData();
        
        // 设置监听器
        setListeners();
        
        // 设置滚动监听
        setupScrollListener();
    }
    
    /**
     * 设置事件监听器
     */
    private void setListeners() {
        // 返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Pull-to-refresh uses the variant that keeps the current list on screen and never
            // shows the centre progress bar.
            @Override
            public void onRefresh() {
                // 下拉刷新
                loadLikeDataForRefresh();
            }
        });
    }
    
    /**
     * 加载点赞数据
     * 调用getLikePage接口获取点赞消息
     */
    private void loadLikeData() {
        // A call made while any load is running is dropped without a message. This path does not
        // own the swipe spinner, so there is nothing to reset.
        if (isLoading) return;
        
        isLoading = true;
        // With the cursor cleared, the request asks for the first page, and its result replaces
        // the adapter's items.
        currentCursor = null; // 重置游标
        
        // 显示加载动画
        loadingProgress.setVisibility(View.VISIBLE);
        // The list and the empty text stay hidden while the centre progress bar shows, until a
        // callback decides which one to reveal.
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        
        // 获取当前用户ID（支持重试）
        getCurrentUserIdWithRetry(5, 200, new UserIdCallback() {
            @Override
            public void onSuccess(Integer currentUserId) {
                // 获取登录token
                String token = tokenManager.getToken();
                // A missing token ends the load here, because getLikePage is never called. The
                // flag and view resets that the request callbacks would do are repeated in this
                // branch.
                if (token == null || token.isEmpty()) {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    loadingProgress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("登录信息获取失败");
                    ToastUtils.showCustomToast(LikeMeActivity.this, "登录信息获取失败");
                    return;
                }
                
                // 调用API获取点赞消息
                LikeMessageManager.getLikePage(LikeMeActivity.this, token, PAGE_SIZE, currentCursor, currentUserId, new LikeMessageManager.LikeMessageCallback() {
                    @Override
                    public void onSuccess(LikeMessageResponse.LikeMessageData data) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loadingProgress.setVisibility(View.GONE);
                        
                        // Only a non-empty page replaces the adapter's items and updates hasNext
                        // and currentCursor. A null or empty reply shows the empty text with
                        // whatever text it currently holds.
                        if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                            // 转换数据格式
                            List<LikeMeAdapter.LikeMeItem> items = convertToLikeMeItems(data.getList());
                            likeMeAdapter.updateData(items);
                            
                            // 更新分页信息
                            hasNext = data.isHasNext();
                            // The cursor is kept as a string and sent back unchanged with the next
                            // load-more request.
                            currentCursor = data.getNextCursor() != null ? data.getNextCursor().toString() : null;
                            
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            // 显示空状态
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        loadingProgress.setVisibility(View.GONE);
                        
                        // 检查是否是认证错误
                        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(error)) {
                            // handleAuthError finishes this activity, so this branch makes no
                            // further view changes.
                            handleAuthError();
                        } else {
                            // 显示错误状态
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("加载失败，请重试");
                            ToastUtils.showCustomToast(LikeMeActivity.this, "加载失败: " + error);
                        }
                    }
                }, false);
            }
            
            @Override
            public void onFailure() {
                // Reached when no user id appeared after all retries. The screen shows the error
                // text instead of the list.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                loadingProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("用户信息获取失败");
                ToastUtils.showCustomToast(LikeMeActivity.this, "用户信息获取失败");
            }
        });
    }
    
    /**
     * 下拉刷新加载点赞数据
     */
    private void loadLikeDataForRefresh() {
        // Same flow as loadLikeData, except the centre progress bar is never shown and the current
        // list stays visible until the response arrives. If another load is running, the call
        // returns at once and stops the refresh spinner.
        if (isLoading) {
            // The spinner was started by the pull gesture itself, so it has to be stopped here, or
            // it would keep spinning.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        
        isLoading = true;
        // Resetting the cursor makes the refresh fetch the first page, and the reply replaces the
        // adapter's items rather than adding to them.
        currentCursor = null;
        
        // 获取当前用户ID（支持重试）
        getCurrentUserIdWithRetry(5, 200, new UserIdCallback() {
            @Override
            public void onSuccess(Integer currentUserId) {
                // 获取登录token
                String token = tokenManager.getToken();
                if (token == null || token.isEmpty()) {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("登录信息获取失败");
                    ToastUtils.showCustomToast(LikeMeActivity.this, "登录信息获取失败");
                    return;
                }
                
                // 调用API获取点赞消息
                LikeMessageManager.getLikePage(LikeMeActivity.this, token, PAGE_SIZE, currentCursor, currentUserId, new LikeMessageManager.LikeMessageCallback() {
                    @Override
                    public void onSuccess(LikeMessageResponse.LikeMessageData data) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        
                        if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                            // 转换数据格式
                            List<LikeMeAdapter.LikeMeItem> items = convertToLikeMeItems(data.getList());
                            likeMeAdapter.updateData(items);
                            
                            // 更新分页信息
                            hasNext = data.isHasNext();
                            currentCursor = data.getNextCursor() != null ? data.getNextCursor().toString() : null;
                            
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                        } else {
                            // 显示空状态
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        
                        // 检查是否是认证错误
                        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(error)) {
                            handleAuthError();
                        } else {
                            // 显示错误状态
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText("加载失败，请重试");
                            ToastUtils.showCustomToast(LikeMeActivity.this, "加载失败: " + error);
                        } 
                    }
                }, false);
            }
            
            @Override
            public void onFailure() {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("用户信息获取失败");
                ToastUtils.showCustomToast(LikeMeActivity.this, "用户信息获取失败");
            }
        });
    }


    /**
     * 获取当前用户ID
     * 从AppContext获取当前登录用户的ID
     * @return 用户ID，如果未登录或获取失败返回null
     */
    private Integer getCurrentUserId() {
        // 从AppContext获取当前登录用户信息
        UserBean userBean = AppContext.getInstance().getUserBean();
        // Returns null while AppContext holds no user bean, and the retry loop treats that as not
        // ready yet.
        if (userBean != null) {
            return userBean.getUserId();
        }
        return null;
    }

    /**
     * 获取用户ID回调接口
     */
    private interface UserIdCallback {
        /**
         * For each request with a non-null callback, exactly one of these methods runs once:
         * onSuccess with a non-null id, or onFailure after the last attempt.
         */
        void onSuccess(Integer userId);
        void onFailure();
    }

    /**
     * 带重试机制的获取用户ID方法
     * @param maxRetries 最大重试次数
     * @param retryDelayMs 重试间隔（毫秒）
     * @param callback 获取用户ID的回调
     */
    private void getCurrentUserIdWithRetry(int maxRetries, long retryDelayMs, UserIdCallback callback) {
        // Counting starts at attempt 0, so maxRetries counts the extra attempts after the first
        // one.
        getCurrentUserIdWithRetryInternal(0, maxRetries, retryDelayMs, callback);
    }
    
    /**
     * 内部递归方法：带重试机制的获取用户ID
     * @param currentAttempt 当前尝试次数
     * @param maxRetries 最大重试次数
     * @param retryDelayMs 重试间隔（毫秒）
     * @param callback 获取用户ID的回调
     */
    private void getCurrentUserIdWithRetryInternal(int currentAttempt, int maxRetries, long retryDelayMs, UserIdCallback callback) {
        // 尝试获取用户ID
        Integer userId = getCurrentUserId();
        
        // The first attempt runs synchronously on the caller's thread, and later attempts run on
        // the main thread. Each retry is posted rather than called directly, so the call stack
        // does not grow. For example, with maxRetries 5 and a delay of 200, attempts 0 to 4 each
        // post a retry, and a failed attempt 5 calls onFailure about 1000 ms after the start.
        if (userId != null) {
            // 成功获取用户ID，调用回调
            if (callback != null) {
                callback.onSuccess(userId);
            }
        } else if (currentAttempt < maxRetries) {
            // 获取失败，但还有重试机会，延迟后重试
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCurrentUserIdWithRetryInternal(currentAttempt + 1, maxRetries, retryDelayMs, callback);
                }
            }, retryDelayMs);
        } else {
            // 重试次数用尽，调用失败回调
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * 加载更多数据（上拉加载）
     */
    private void loadMoreData() {
        // Load-more keeps the current cursor, so the request continues from the last page
        // received. It never touches the progress bar or the empty text.
        if (isLoading || !hasNext) return;
        
        isLoading = true;
        
        // 获取当前用户ID（支持重试）
        getCurrentUserIdWithRetry(5, 200, new UserIdCallback() {
            @Override
            public void onSuccess(Integer currentUserId) {
                // 获取登录token
                String token = tokenManager.getToken();
                if (token == null || token.isEmpty()) {
                    isLoading = false;
                    ToastUtils.showCustomToast(LikeMeActivity.this, "登录信息获取失败");
                    return;
                }
                
                // 调用API获取更多点赞消息
                LikeMessageManager.getLikePage(LikeMeActivity.this, token, PAGE_SIZE, currentCursor, currentUserId, new LikeMessageManager.LikeMessageCallback() {
                    @Override
                    public void onSuccess(LikeMessageResponse.LikeMessageData data) {
                        isLoading = false;
                        
                        // Unlike the first load, an empty list is accepted here. addData receives
                        // nothing new, but hasNext still updates, so a reply with hasNext false
                        // stops further load-more calls.
                        if (data != null && data.getList() != null) {
                            // 转换数据格式
                            List<LikeMeAdapter.LikeMeItem> newItems = convertToLikeMeItems(data.getList());
                            // New items are appended after the ones already shown.
                            likeMeAdapter.addData(newItems);
                            
                            // 更新分页信息
                            hasNext = data.isHasNext();
                            currentCursor = data.getNextCursor() != null ? data.getNextCursor().toString() : null;
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        isLoading = false;
                        
                        // 检查是否是认证错误
                        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(error)) {
                            handleAuthError();
                        } else {
                            // On failure, hasNext and currentCursor are left as they were, so the
                            // next scroll to the bottom asks for the same page again.
                            ToastUtils.showCustomToast(LikeMeActivity.this, "加载更多失败: " + error);
                        }
                    }
                }, false);
            }
            
            @Override
            public void onFailure() {
                isLoading = false;
                ToastUtils.showCustomToast(LikeMeActivity.this, "用户信息获取失败");
            }
        });
    }
    
    /**
     * 将LikeMessageItem列表转换为LikeMeItem列表
     */
    private List<LikeMeAdapter.LikeMeItem> convertToLikeMeItems(List<LikeMessageResponse.LikeMessageItem> messageItems) {
        // A null input gives an empty list. Null entries are skipped, so the output can be shorter
        // than the input.
        List<LikeMeAdapter.LikeMeItem> items = new ArrayList<>();
        if (messageItems == null) return items;
        
        for (LikeMessageResponse.LikeMessageItem messageItem : messageItems) {
            if (messageItem == null) continue;
            
            // Without sender info, the name and avatar stay empty strings. The fallback name
            // applies only when sender info exists but its nickname is null or empty.
            String userName = "";
            String avatar = "";
            if (messageItem.getSenderUserInfo() != null) {
                userName = messageItem.getSenderUserInfo().getNickName();
                if (userName == null || userName.isEmpty()) {
                    userName = "匿名";
                }
                avatar = messageItem.getSenderUserInfo().getAvatar();
                if (avatar == null) {
                    avatar = "";
                }
            }
            
            // 构建内容
            StringBuilder contentBuilder = new StringBuilder();
            // The content is the title plus "：" and the body of the liked discussion or comment.
            // For example, title "T" with a LIKE_COMMENT body "C" gives "T：C", and a null title
            // gives "：C".
            if (messageItem.getTitle() != null) {
                contentBuilder.append(messageItem.getTitle());
            }
            
            List<LikeMessageResponse.ImageItem> imageList = null;
            // Any other msgType, or a missing discussion or comment object, keeps only the title
            // and leaves imageList null.
            if ("LIKE_DISCUSSION".equals(messageItem.getMsgType()) && messageItem.getDiscussionInfo() != null) {
                if (messageItem.getDiscussionInfo().getContent() != null) {
                    contentBuilder.append("：").append(messageItem.getDiscussionInfo().getContent());
                }
                imageList = messageItem.getDiscussionInfo().getImageList();
            } else if ("LIKE_COMMENT".equals(messageItem.getMsgType()) && messageItem.getCommentInfo() != null) {
                if (messageItem.getCommentInfo().getContent() != null) {
                    contentBuilder.append("：").append(messageItem.getCommentInfo().getContent());
                }
                imageList = messageItem.getCommentInfo().getImageList();
            }
            
            String content = contentBuilder.toString();
            long timestamp = TimeUtils.convertSecondsToMillis(messageItem.getCreateTime());
           
            items.add(new LikeMeAdapter.LikeMeItem(userName, avatar, content, timestamp, imageList));
        }
        
        return items;
    }
    
    /**
     * 格式化时间（使用TimeUtils工具类）
     * @param timestamp 毫秒级时间戳
     * @return 格式化后的时间字符串
     */
    private String formatTime(long timestamp) {
        // The formatting is done entirely by TimeUtils.formatTimestampFriendly.
        return TimeUtils.formatTimestampFriendly(timestamp);
    }
    
    /**
     * 设置滚动监听器（上拉加载）
     */
    private void setupScrollListener() {
        // onScrolled can fire many times near the bottom. The isLoading and hasNext checks here,
        // repeated inside loadMoreData, keep that to one request at a time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                // The cast holds only while the layout manager set in initView is a
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // The bottom counts as reached when the visible children reach the last item.
                    // For example, 5 visible from position 15 with 20 items gives 5 + 15 = 20 >=
                    // 20, so loadMoreData runs.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid
                    // out, and the >= 0 check below excludes that case.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    
                    // 如果滚动到底部，且有更多数据，则加载更多
                    if (!isLoading && hasNext && 
                        (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && 
                        firstVisibleItemPosition >= 0) {
                        loadMoreData();
                    }
                }
            }
        });
    }
    
    /**
     * 处理认证错误
     */
    private void handleAuthError() {
        // 清除token
        tokenManager.clearToken();
        
        // 显示错误提示
        ToastUtils.showCustomToast(this,ErrorCode.getMessageByCode(ErrorCode.AUTHENTICATION_FAILED.getCode()));
        
        // 跳转到启动页
        Intent intent = new Intent(this, StartActivity.class);
        // CLEAR_TOP together with NEW_TASK brings up StartActivity with the activities above it
        // cleared, and finish() then removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    
    /**
     * 设置白色状态栏并使用深色图标
     */
    @Override
    protected void setStatusBarWhite() {
        // Overrides the base version to give a white bar with dark icons.
        Window window = getWindow();
        
        // 清除透明状态栏标志，允许设置状态栏颜色
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
        // 由窗口绘制系统栏背景，并设置状态栏为白色
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor only takes effect while FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the two flag calls come first.
        window.setStatusBarColor(android.graphics.Color.WHITE);
        
        // 设置状态栏图标为深色
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            // Dark icons keep the status bar readable on the white background.
            insetsController.setAppearanceLightStatusBars(true); // true表示使用深色状态栏图标
        }
    }
}
