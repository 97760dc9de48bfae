/*
 * Hosts four tabs under a bottom navigation bar and loads three option lists into the application
 * object in the background. Tab fragments are made once, kept in fragmentMap by menu item id, and
 * swapped by hiding the current one and showing or adding the chosen one; each swap also restyles
 * the status bar. requestOptionAsync starts a thread that sends three queryOptionList requests and
 * waits for all three answers. Each success rebuilds one of MyApplication's filter lists behind a
 * leading "不限" entry; an authentication failure clears the token and goes to StartActivity. The
 * back key closes the task's activities and ends the process.
 */
package com.brinodex.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.brinodex.app.MyApplication;
import com.brinodex.app.R;
import com.brinodex.app.bean.FilterAreaThreeEntity;
import com.brinodex.app.bean.FilterAreaTwoEntity;
import com.brinodex.app.bean.institution.OptionListBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.fragment.HomeFragment;
import com.brinodex.app.fragment.MechanismFragment;
import com.brinodex.app.fragment.MineFragment;
import com.brinodex.app.fragment.NewsFragment;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.interfaces.QueryOptionInterfaces;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class HomeActivity extends BaseActivity {
    private BottomNavigationView bottomNavigationView;
    /**
     * The fragment now shown, null until the first loadFragment; it decides both whether a tap is
     * a reselect and what to hide.
     */
    private Fragment currentFragment;
    /**
     * Keys are the bottom navigation menu item ids; a tapped id with no entry here makes the
     * listener return false.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<>();
    /**
     * Assigned in initData before the option requests start, because their success callbacks write
     * into lists it holds.
     */
    private MyApplication myApplication;

    /**
     * The white window background is set before super.onCreate, so it is in place before anything
     * the base class does during creation. The saved state is not handed on: initData adds the
     * tab fragments anew, so fragments restored from it would show under them as duplicates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置窗口背景为白色
        getWindow().setBackgroundDrawableResource(R.color.white);
        super.onCreate(null);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.home_activity);
    }

    @Override
    protected void initView() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // 设置BottomNavigationView样式
        bottomNavigationView.setItemIconTintList(null);
        bottomNavigationView.setItemTextColor(null);
    }

    /**
     * Order matters here: fragments must exist before the first loadFragment, and myApplication
     * must be set before requestOptionAsync.
     */
    @Override
    protected void initData() {
        // 初始化 MyApplication
        myApplication = (MyApplication) getApplication();

        // 初始化fragments
        initFragments();

        // 默认加载首页
        loadFragment(fragmentMap.get(R.id.navigation_home));

        // 设置底部导航栏点击事件
        setupBottomNavigation();

        // 请求选项数据
        requestOptionAsync();
    }

    private void initFragments() {
        // Each tab gets one fragment instance for the life of this activity, so returning to a tab
        // reuses the same fragment and its state.
        fragmentMap.put(R.id.navigation_home, new HomeFragment());
        fragmentMap.put(R.id.navigation_mechanism, new MechanismFragment());
        fragmentMap.put(R.id.navigation_new, new NewsFragment());
        fragmentMap.put(R.id.navigation_mine, new MineFragment());
    }

    private void setupBottomNavigation() {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment = fragmentMap.get(item.getItemId());
                if (fragment != null) {
                    loadFragment(fragment);
                    return true;
                }
                // Returning false leaves the tapped item unselected.
                return false;
            }
        });
    }

    private void loadFragment(Fragment fragment) {
        // Comparing classes acts as an identity check because each fragment class appears once in
        // fragmentMap; reselecting the shown tab changes nothing, not even the status bar.
        if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
            return; // 如果已经是当前fragment，不做任何操作
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        
        // 隐藏当前fragment
        if (currentFragment != null) {
            // Hidden rather than removed, so the fragment keeps its view and state for the next
            // time its tab is chosen.
            transaction.hide(currentFragment);
        }
        
        // 显示或添加目标fragment
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment);
        }
        
        // commit schedules the transaction, while currentFragment and the status bar are changed
        // at once.
        transaction.commit();
        currentFragment = fragment;
        
        // 根据fragment设置状态栏
        setStatusBarForFragment(fragment);
    }

    /**
     * 根据当前fragment设置状态栏颜色和图标颜色
     */
    private void setStatusBarForFragment(Fragment fragment) {
        Window window = getWindow();
        // setStatusBarColor takes effect only with translucent status cleared and system bar
        // backgrounds drawn, so both flags are set on every switch.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        
        // Mine gets a blue bar, News a pale blue one, and every other tab, such as Home and
        // Mechanism, a white one; only Mine switches to light icons.
        if (fragment instanceof MineFragment) {
            // MineFragment: 蓝色状态栏，白色图标
            window.setStatusBarColor(Color.parseColor("#026FEC"));
            WindowInsetsControllerCompat windowInsetsController = 
                WindowCompat.getInsetsController(window, window.getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(false); // 白色图标
            }
        } else if (fragment instanceof NewsFragment) {
            // NewsFragment: 浅蓝色状态栏，黑色图标
            window.setStatusBarColor(Color.parseColor("#E3F0FF"));
            WindowInsetsControllerCompat windowInsetsController = 
                WindowCompat.getInsetsController(window, window.getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(true); // 黑色图标
            }
        } else {
            // 其他Fragment: 白色状态栏，黑色图标
            window.setStatusBarColor(Color.WHITE);
            WindowInsetsControllerCompat windowInsetsController = 
                WindowCompat.getInsetsController(window, window.getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.setAppearanceLightStatusBars(true); // 黑色图标
            }
        }
    }


    private void requestOptionAsync() {
        // requestOption blocks in latch.await, so it runs on its own thread to keep that wait off
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestOption();
            }
        }).start();
    }

    /**
     * Types "0", "1" and "2" fill the country, migration-type and cross-border lists. Every
     * callback counts down on both success and failure, so the wait ends only after all three have
     * answered. An interrupt logs the error and returns.
     */
    private void requestOption() {
        // 创建一个计数器，等待所有请求完成
        final CountDownLatch latch = new CountDownLatch(3);
        
        NetWorkManager.queryOptionList("0", new QueryOptionInterfaces() {
            @Override
            public void onSuccess(OptionListBean optionListBean) {
                // 处理数据
                processOptionData(optionListBean, myApplication.getCountryList());
                // Counted down only after the list is rebuilt, so the wait ends with this list
                // complete.
                latch.countDown(); // 完成一个请求
            }

            @Override
            public void onFail(String errMsg) {
                // Counted down before the error handling, so the wait still ends if that handling
                // throws.
                latch.countDown(); // 完成一个请求
                // Integer.valueOf is reached only when errMsg equals the numeric authentication
                // code string, so it parses. Only the first failing request runs this block; by
                // the others' turn this screen is finishing.
                if (errMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString()) && !isFinishing()) {
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    // The stored token is removed before leaving, so the user is no longer signed
                    // in once StartActivity opens.
                    tokenManager.clearToken();
                    // 显示错误消息
                    ToastUtils.showCustomToast(HomeActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errMsg)));
                    // 跳转到启动页面
                    Intent intent = new Intent(HomeActivity.this, StartActivity.class);
                    // 在新任务中启动，并清除其上的Activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // StartActivity is started with CLEAR_TOP and NEW_TASK, and this screen then
                    // finishes, so the user is not returned here.
                    startActivity(intent);
                    // 关闭当前Activity
                    finish();
                }
            }
        });

        // 请求类型"1"的选项
        NetWorkManager.queryOptionList("1", new QueryOptionInterfaces() {
            // Same callback shape as type "0", writing into the migration-type list instead.
            @Override
            public void onSuccess(OptionListBean optionListBean) {
                // 处理数据
                processOptionData(optionListBean, myApplication.getMigrationTypeList());
                latch.countDown(); // 完成一个请求
            }

            @Override
            public void onFail(String errMsg) {
                latch.countDown(); // 完成一个请求
                if (errMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString()) && !isFinishing()) {
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    tokenManager.clearToken();
                    // 显示错误消息
                    ToastUtils.showCustomToast(HomeActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errMsg)));
                    // 跳转到启动页面
                    Intent intent = new Intent(HomeActivity.this, StartActivity.class);
                    // 在新任务中启动，并清除其上的Activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // 关闭当前Activity
                    finish();
                }
            }
        });

        // 请求类型"2"的选项
        NetWorkManager.queryOptionList("2", new QueryOptionInterfaces() {
            // Same callback shape again, writing into the cross-border list.
            @Override
            public void onSuccess(OptionListBean optionListBean) {
                // 处理数据
                processOptionData(optionListBean, myApplication.getCrossBorderList());
                latch.countDown(); // 完成一个请求
            }

            @Override
            public void onFail(String errMsg) {
                latch.countDown(); // 完成一个请求
                if (errMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString()) && !isFinishing()) {
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    tokenManager.clearToken();
                    // 显示错误消息
                    ToastUtils.showCustomToast(HomeActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errMsg)));
                    // 跳转到启动页面
                    Intent intent = new Intent(HomeActivity.this, StartActivity.class);
                    // 在新任务中启动，并清除其上的Activity
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // 关闭当前Activity
                    finish();
                }
            }
        });

        // 等待所有请求完成
        try {
            // No timeout: this thread waits until all three callbacks have counted down.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 API 返回的 OptionListBean 数据
     */
    private void processOptionData(OptionListBean optionListBean, List<FilterAreaTwoEntity> targetList) {
        // 手动添加第一项"不限"
        FilterAreaTwoEntity firstChild = new FilterAreaTwoEntity();
        // The "不限" entry with area_id 0 and selected 1 goes first and is the default choice.
        // The lists live in the Application, so a later HomeActivity refills them from empty.
        firstChild.setArea_id(0);
        firstChild.setName("不限");
        firstChild.setSelected(1);
        targetList.clear();
        targetList.add(firstChild);

        // 从 0 开始访问数组的第一个元素
        for (int i = 0; i < optionListBean.getData().size(); i++) {
            // 创建 FilterAreaTwoEntity 对象
            FilterAreaTwoEntity filterAreaTwoEntity = new FilterAreaTwoEntity();
            // 创建 childAreas 列表
            List<FilterAreaThreeEntity> childAreas = new ArrayList<>();

            // 检查每个二级列表是否存在三级列表
            if (optionListBean.getData().get(i).getChildren() != null) {
                // 将二级列表的内容保存到三级列表中
                for (int j = 0; j < optionListBean.getData().get(i).getChildren().size(); j++) {
                    // 创建 FilterAreaThreeEntity 对象
                    FilterAreaThreeEntity filterAreaThreeEntity = new FilterAreaThreeEntity();
                    // Children become third-level entries holding only label and id; a null
                    // children list leaves childAreas empty rather than null.
                    filterAreaThreeEntity.setName(optionListBean.getData().get(i).getChildren().get(j).getLabel());
                    filterAreaThreeEntity.setOption_id(optionListBean.getData().get(i).getChildren().get(j).getId());
                    childAreas.add(filterAreaThreeEntity);
                }
            }

            // 添加二级列表中的内容
            filterAreaTwoEntity.setName(optionListBean.getData().get(i).getLabel());
            // Three options get area_ids 1, 2 and 3 after the "不限" entry's 0, so area_id is a list
            // position, not a server id.
            filterAreaTwoEntity.setArea_id(i + 1); // i + 1，因为第一个元素是“不限”
            filterAreaTwoEntity.setSelected(0); // 后续元素不被选中
            filterAreaTwoEntity.setChildAreas(childAreas);
            // The server's own id is kept in option_id, separate from the positional area_id.
            filterAreaTwoEntity.setOption_id(optionListBean.getData().get(i).getId());
            // 将对象保存在list集合中
            targetList.add(filterAreaTwoEntity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 确保退出整个应用
            finishAffinity(); // 结束当前活动及其所有父活动
            // After finishAffinity closes this task's activities, System.exit(0) ends the whole
            // process.
            System.exit(0); // 结束应用程序
            return true; // 返回true表示事件已被处理
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event); // 处理其他按键事件
    }
}
