/*
 * Shows the agencies the user follows in a RecyclerView, paging through them by cursor with
 * pull-to-refresh and load-more on scroll. loadData refuses to start while a request is running,
 * registers this activity as NetWorkManager's callback and asks for 20 items after nextCursor.
 * onSuccess clears the list when the cursor is null, then appends the page and stores hasNext and
 * the next cursor. The refresh listener, the scroll listener and both callbacks share the
 * isLoading, hasNext, nextCursor and refreshPending fields, which keeps requests one at a time. An
 * authentication-failure code in onFail clears the token and returns to StartActivity.
 */
package com.brinodex.app.activity.mine;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.adapter.FollowAgencyAdapter;
import com.brinodex.app.bean.FollowAgencyResponse;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.interfaces.FollowAgencyInterfaces;
import com.brinodex.app.view.LoadingDialog;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注机构页面
 */
public class FollowAgencyActivity extends BaseActivity implements FollowAgencyInterfaces {

    private static final String TAG = "FollowAgencyActivity";
    private ImageView backButton;
    private TextView titleText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * Shared by reference with the adapter, so changes made in onSuccess show up after
     * notifyDataSetChanged.
     */
    private List<FollowAgencyResponse.AppAgencyListResp> agencyList = new ArrayList<>();
    private FollowAgencyAdapter adapter;
    private LoadingDialog loadingDialog;

    // 分页相关
    private String nextCursor = null;
    private boolean hasNext = true;
    private boolean isLoading = false;
    /**
     * A pull-to-refresh made while a page was loading: that page's reply is dropped and the refresh
     * is sent then.
     */
    private boolean refreshPending = false;


    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_follow_agency);
    }

    @Override
    protected void initView() {
        setStatusBarWhite();
        initViews();
        initListeners();
    }

    @Override
    protected void initData() {
        // 加载数据
        loadData(true);
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);

        titleText.setText("关注的机构");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new FollowAgencyAdapter(this, agencyList);
        recyclerView.setAdapter(adapter);

        // 设置SwipeRefreshLayout颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        loadingDialog = new LoadingDialog(this);
    }

    private void initListeners() {

        // 返回按钮
        backButton.setOnClickListener(v -> finish());

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // 重置分页参数
            nextCursor = null;
            hasNext = true;
            // If a page is still loading, loadData below returns at once; the flag makes the reply
            // to that page trigger the refresh instead. Example: page 2 is in flight, the user
            // pulls, the cursor becomes null; the page 2 reply is dropped and a first-page request
            // goes out.
            refreshPending = isLoading;
            // 刷新数据
            loadData(false);
        });

        // RecyclerView 滚动监听，实现滚动到底部加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                    // Example: 6 visible rows starting at position 14 with 20 items gives 6 + 14
                    // >= 20, so the next page loads. The check for position 0 or above skips the
                    // -1 returned when no row is visible.
                    if (!isLoading && hasNext) {
                        // 滚动到底部时加载更多
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                                && firstVisibleItemPosition >= 0) {
                            loadData(false);
                        }
                    }
                }
            }
        });
    }

    private void loadData(boolean showLoadingDialog) {
        // 如果正在加载，不重复请求
        if (isLoading) {
            return;
        }
        
        // Set before the token check, so two quick calls cannot both get past the guard above.
        isLoading = true;
        if (showLoadingDialog) {
            loadingDialog.show();
        }

        TokenManager tokenManager = new TokenManager(this);
        String token = tokenManager.getToken();
        // Without a token the dialog is dismissed and the screen closes without sending a request.
        if (token == null) {
            ToastUtils.showCustomToast(this, "请先登录");
            loadingDialog.dismiss();
            finish();
            return;
        }
        
        // 设置接口回调并调用
        NetWorkManager.setFollowAgencyInterfaces(this);
        // The page size goes as the string "20"; a null cursor asks for the first page.
        NetWorkManager.getFollowAgencyList( "20", nextCursor);
    }

    @Override
    public void onSuccess(FollowAgencyResponse response) {
        // Cleared before the pending-refresh check so the loadData call below is not stopped by
        // its own guard.
        isLoading = false;
        loadingDialog.dismiss();
        if (refreshPending) {
            refreshPending = false;
            loadData(false);
            return;
        }
        // When a refresh was pending, the method returns before this line, so the spinner keeps
        // running until the re-sent request answers.
        swipeRefreshLayout.setRefreshing(false);

        if (response != null && response.getData() != null) {
            FollowAgencyResponse.CursorPageBaseResp<FollowAgencyResponse.AppAgencyListResp> pageData = response.getData();

            // 如果是第一页（nextCursor 为 null），清空列表
            if (nextCursor == null) {
                agencyList.clear();
            }

            // 追加数据
            if (pageData.getList() != null) {
                agencyList.addAll(pageData.getList());
            }

            // 更新分页参数
            hasNext = pageData.getHasNext() != null ? pageData.getHasNext() : false;
            nextCursor = pageData.getNextCursor() != null ? pageData.getNextCursor().toString() : null;

            adapter.notifyDataSetChanged();

            if (agencyList.isEmpty()) {
                Toast.makeText(this, "暂无关注的机构", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFail(String error) {
        isLoading = false;
        loadingDialog.dismiss();
        if (refreshPending) {
            refreshPending = false;
            loadData(false);
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        Log.e(TAG, "onFail: " + error);

        // The error string is compared with the code's string form; because it matched, the
        // Integer.valueOf below parses digits equal to that code.
        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(error)) {
            // 清除token并跳转到登录页面
            new TokenManager(this).clearToken();
            ToastUtils.showCustomToast(this, ErrorCode.getMessageByCode(Integer.valueOf(error)));
            Intent intent = new Intent(this, StartActivity.class);
            // Starts the login screen on top and clears the activities above it if it is already
            // in the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showCustomToast(this, "加载失败，请重试");
        }
    }

    /**
     * 设置状态栏为白色背景和深色图标
     */
    @Override
    protected void setStatusBarWhite() {
        // The translucent flag is cleared and bar-background drawing is enabled so the white
        // colour set next can take effect.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.WHITE);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            // Dark status bar icons keep them visible on the white background.
            controller.setAppearanceLightStatusBars(true);
        }
    }

}
