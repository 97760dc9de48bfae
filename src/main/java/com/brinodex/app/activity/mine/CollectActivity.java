/*
 * Shows the current user's liked discussions in a ListView with cursor-based paging, and lets each
 * row be unliked or shared as plain text. initData creates the TokenManager and loads the first
 * page. loadMoreData fetches the next page when scrolling stops with the last row in view.
 * isLoading, hasNext and currentCursor are shared by both loaders: isLoading blocks overlapping
 * requests, and each successful reply sets hasNext and the cursor for the next request. Both
 * requests need a user id from AppContext and a non-empty token. The empty view replaces the list
 * when the first page is empty or fails, or when unliking removes the last row.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.adapter.MyLikeAdapter;
import com.brinodex.app.bean.MyLikeResponse;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.MyLikeManager;
import com.brinodex.app.view.ToastUtils;

import java.util.List;

public class CollectActivity extends BaseActivity {
    private ImageView backButton;
    private ListView collectListView;
    private RelativeLayout emptyLayout;
    private TokenManager tokenManager;
    private MyLikeAdapter myLikeAdapter;

    /**
     * Null asks for the first page; after each successful load it holds the cursor string returned
     * for the next page.
     */
    private String currentCursor = null;
    private static final int PAGE_SIZE = 20;
    /**
     * Stays false until a loaded page reports more data, so reaching the bottom before that loads
     * nothing.
     */
    private boolean hasNext = false;
    /**
     * Guards both loaders against overlapping requests. Every exit path, including the early
     * returns and both callbacks, resets it to false.
     */
    private boolean isLoading = false;

    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_collect_activity);
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.back);
        collectListView = findViewById(R.id.collect_list_view);
        emptyLayout = findViewById(R.id.empty_layout);

        // 初始化适配器
        myLikeAdapter = new MyLikeAdapter(this);
        myLikeAdapter.setOnItemActionListener(new MyLikeAdapter.OnItemActionListener() {
            // The adapter reports the row position. Removing that row and then checking the count
            // switches to the empty view once the last liked item is gone.
            @Override
            public void onUnlikeSuccess(int position) {
                // 取消点赞成功，移除该项
                myLikeAdapter.removeItem(position);
                
                // 如果删除后列表为空，显示空视图
                if (myLikeAdapter.getCount() == 0) {
                    showEmptyView();
                }
            }
            
            @Override
            public void onUnlikeFailed(String error) {
                // 显示错误提示
                ToastUtils.showCustomToast(CollectActivity.this, "取消点赞失败: " + error);
            }
            
            @Override
            public void onShareClick(MyLikeResponse.AppDiscussionRespVO item) {
                // 处理分享功能
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The shared text is the nickname plus 的讨论： and then the content, e.g. nickname A
                // and content Hi give A的讨论：Hi. When the user info or nickname is missing or empty,
                // the anonymous prefix is used instead.
                shareIntent.setType("text/plain");
                
                // 构建分享内容
                String shareText = "";
                // 检查用户昵称并添加前缀
                if (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty()) {
                    shareText = item.getUserInfo().getNickName() + "的讨论：";
                } else {
                    shareText = "匿名的讨论：";
                }
                shareText += item.getContent();
                
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });

        // 设置列表适配器
        collectListView.setAdapter(myLikeAdapter);

        // 设置滚动监听器实现分页加载
        collectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling stops, and only if the last visible row is
                // the final adapter row; with 20 rows, that means position 19 is on screen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 检查是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 加载更多数据
                        loadMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 不需要处理
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        tokenManager = new TokenManager(this);
        // The cursor is still null at this point, so this request returns the first page.
        loadMyLikeData();
    }

    /**
     * 加载我的点赞数据 (首次加载)
     */
    private void loadMyLikeData() {
        if (isLoading) {
            return; // 正在加载中，避免重复请求
        }

        isLoading = true;

        // 获取用户ID
        Integer userId = getCurrentUserId();
        // A missing user id or token resets isLoading first, so a later load isn't blocked, and
        // then shows the empty view.
        if (userId == null) {
            isLoading = false;
            ToastUtils.showCustomToast(this, "用户信息获取失败");
            showEmptyView();
            return;
        }

        String token = tokenManager.getToken();

        if (token == null || token.isEmpty()) {
            isLoading = false;
            ToastUtils.showCustomToast(this, "登录信息获取失败");
            showEmptyView();
            return;
        }

        // 调用接口获取数据
        MyLikeManager.getMyLikePage(this, token, PAGE_SIZE, currentCursor, userId, new MyLikeManager.MyLikeCallback() {
            @Override
            public void onSuccess(MyLikeResponse.MyLikeData data) {
                isLoading = false;
                // The first page replaces the adapter contents. An empty or missing list shows the
                // empty view and leaves hasNext false, so no further pages are requested.
                if (data != null && data.getList() != null && !data.getList().isEmpty()) {
                    List<MyLikeResponse.AppDiscussionRespVO> discussions = data.getList();
                    myLikeAdapter.setData(discussions);
                    hasNext = data.isHasNext();
                    currentCursor = data.getNextCursorString();
                    showListView();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onFail(String error) {
                isLoading = false;
                // The error string is compared with the authentication-failed code in text form;
                // that case shows a re-login prompt instead of the generic failure toast.
                if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(error)) {
                    // 处理认证失败
                    handleAuthError();
                } else {
                    ToastUtils.showCustomToast(CollectActivity.this, "加载失败: " + error);
                    showEmptyView();
                }
            }
        });
    }

    /**
     * 加载更多数据 (分页加载)
     */
    private void loadMoreData() {
        // Returns at once while a request is in flight, or when the last reply said there are no
        // more pages.
        if (isLoading || !hasNext) {
            return; // 正在加载中或没有更多数据
        }

        isLoading = true;

        // 获取用户ID
        Integer userId = getCurrentUserId();
        // Unlike in the first load, these failures keep the current list on screen and only show a
        // toast.
        if (userId == null) {
            isLoading = false;
            ToastUtils.showCustomToast(this, "用户信息获取失败");
            return;
        }

        String token = tokenManager.getToken();

        if (token == null || token.isEmpty()) {
            isLoading = false;
            ToastUtils.showCustomToast(this, "登录信息获取失败");
            return;
        }

        // 调用接口获取更多数据
        MyLikeManager.getMyLikePage(this, token, PAGE_SIZE, currentCursor, userId, new MyLikeManager.MyLikeCallback() {
            @Override
            public void onSuccess(MyLikeResponse.MyLikeData data) {
                isLoading = false;
                // Later pages are appended to the list. Even an empty page still updates hasNext
                // and the cursor from the reply.
                if (data != null && data.getList() != null) {
                    List<MyLikeResponse.AppDiscussionRespVO> discussions = data.getList();

                    // 追加数据到列表
                    myLikeAdapter.addData(discussions);

                    // 更新分页信息
                    hasNext = data.isHasNext();
                    currentCursor = data.getNextCursorString();
                }
            }

            @Override
            public void onFail(String error) {
                isLoading = false;
                if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(error)) {
                    // 处理认证失败
                    handleAuthError();
                } else {
                    ToastUtils.showCustomToast(CollectActivity.this, "加载更多失败: " + error);
                }
            }
        }, false);
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        collectListView.setVisibility(View.GONE);
    }

    /**
     * 显示列表视图
     */
    private void showListView() {
        emptyLayout.setVisibility(View.GONE);
        collectListView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前用户ID
     */
    private Integer getCurrentUserId() {
        UserBean userBean = AppContext.getInstance().getUserBean();
        if (userBean != null) {
            return userBean.getUserId();
        }
        return null;
    }

    /**
     * 处理认证错误
     */
    private void handleAuthError() {
        // Shows a toast only; the screen stays open and nothing here leaves for a login screen.
        ToastUtils.showCustomToast(this, "登录已过期，请重新登录");
    }
}
