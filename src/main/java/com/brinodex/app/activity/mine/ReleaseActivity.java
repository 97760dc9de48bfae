/*
 * Lists the user's own posts in a ListView, loaded in cursor-based pages. loadMyReleaseData asks
 * for PAGE_SIZE items after nextCursor. A null cursor marks the first page, which replaces the
 * adapter data and chooses between the empty view and the list. Later pages are appended.
 * isLoading and hasMoreData gate both the initial load and the loads that scrolling to the bottom
 * triggers. The adapter shows the avatar and nickname of the cached UserBean, and deleting its
 * last row brings up the empty view.
 */
package com.brinodex.app.activity.mine;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.adapter.MyReleaseAdapter;
import com.brinodex.app.bean.MyReleaseResponse;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.MyReleaseCallback;

/**
 * 我的发布页面
 */
public class ReleaseActivity extends BaseActivity {
    
    private ImageView backButton;
    private ListView releaseListView;
    private RelativeLayout emptyLayout;
    private MyReleaseAdapter adapter;
    /**
     * Null until a page has loaded. After each successful page it takes the server's next cursor
     * string, and the next request is sent with it.
     */
    private String nextCursor = null;
    private static final int PAGE_SIZE = 20;
    /**
     * True from request until callback, so repeated scroll-idle events while a page is in flight
     * send no extra requests.
     */
    private boolean isLoading = false;
    /**
     * Set from isHasNext. Once it is false, no further page is requested for the life of this
     * screen.
     */
    private boolean hasMoreData = true;
    private TokenManager tokenManager;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.mine_release_activity);
    }

    @Override
    protected void initView() {
        // 设置状态栏颜色
        setStatusBarColor();
        
        // 初始化视图
        backButton = findViewById(R.id.back);
        releaseListView = findViewById(R.id.release_listview);
        emptyLayout = findViewById(R.id.empty_layout);
        
        // 设置点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 初始化适配器
        adapter = new MyReleaseAdapter(this);
        releaseListView.setAdapter(adapter);
        releaseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling stops with the last row visible. The guard in
                // loadMyReleaseData decides whether a request is actually sent.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadMyReleaseData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        
        // 从AppContext获取用户信息并设置到适配器
        UserBean userBean = AppContext.getInstance().getUserBean();
        // Without a cached user the adapter gets no avatar or nickname from here.
        if (userBean != null) {
            String avatarUrl = userBean.getAvatar();
            String nickName = userBean.getNickName();
            adapter.setUserInfo(avatarUrl, nickName);
        }
        
        // 设置删除回调
        adapter.setOnItemDeleteListener(new MyReleaseAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleted(int position) {
                // 检查列表是否为空，如果为空则显示空布局
                if (adapter.getCount() == 0) {
                    showEmptyView();
                }
            }
        });
        
        // 初始化TokenManager
        tokenManager = new TokenManager(this);
    }
    
    @Override
    protected void initData() {
        // 加载我的发布数据
        loadMyReleaseData();
    }
    
    /**
     * 加载我的发布数据
     */
    private void loadMyReleaseData() {
        // Skips the call while a request is pending or after the server reported no more pages.
        if (isLoading || !hasMoreData) {
            return;
        }
        
        isLoading = true;
        String token = tokenManager.getToken();
        
        HomeManager.getMyReleasePage(this, token, PAGE_SIZE, nextCursor, new MyReleaseCallback() {
            @Override
            public void onSuccess(MyReleaseResponse response) {
                isLoading = false;
                if (response.getData() != null && response.getData().getList() != null) {
                    // A null cursor means this response is the first page. For example, 20 items
                    // with hasNext true fill the list and set the cursor, and the next bottom
                    // scroll appends after that cursor.
                    if (nextCursor == null) {
                        // 第一页数据
                        adapter.setData(response.getData().getList());
                        if (response.getData().getList().isEmpty()) {
                            showEmptyView();
                        } else {
                            showListView();
                        }
                    } else {
                        // 加载更多数据
                        adapter.addData(response.getData().getList());
                    }
                    
                    // 更新分页状态
                    hasMoreData = response.getData().isHasNext();
                    nextCursor = response.getData().getNextCursorString();
                } else {
                    // 没有数据
                    if (nextCursor == null) {
                        showEmptyView();
                    }
                }
            }
            
            @Override
            public void onFailure(String error) {
                isLoading = false;
                // A failed later page keeps the rows already shown. Clearing isLoading lets the
                // next bottom scroll retry from the same cursor.
                if (nextCursor == null) {
                    showEmptyView();
                }
            }
        });
    }
    
    /**
     * 显示空布局
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        releaseListView.setVisibility(View.GONE);
    }
    
    /**
     * 显示列表
     */
    private void showListView() {
        emptyLayout.setVisibility(View.GONE);
        releaseListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 设置状态栏颜色
     */
    private void setStatusBarColor() {
        Window window = getWindow();
        // Clearing the translucent flag and letting the window draw the bar background makes the
        // white color take effect. LIGHT_STATUS_BAR switches the icons to dark for contrast, and
        // LAYOUT_FULLSCREEN lets the content lay out under the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.white));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
