/*
 * Builds the home screen once and keeps the inflated view for reuse. Three separate HomeManager
 * requests fill a two-column grid of high-score agencies, a horizontal strip of low-score agencies
 * and a vertical discussion feed. The full high-score list is kept in allHighScoreData, and a
 * random eight of it is shown and reshuffled on a 30-second main-thread timer. onPause and
 * onDestroyView stop that timer and onResume restarts it. A sticky copy of the discussion title
 * appears once scrolling reaches the original title, and returning from the comment screen with
 * RESULT_OK reloads the feed.
 */
package com.brinodex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.activity.CommentListActivity;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.activity.ReportActivity;
import com.brinodex.app.activity.SearchActivity;
import com.brinodex.app.adapter.HighScoreAdapter;
import com.brinodex.app.adapter.HomeDisAdapter;
import com.brinodex.app.adapter.HomeLowAdapter;
import com.brinodex.app.bean.HomeHighResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.HomeDataCallback;
import com.brinodex.app.network.interfaces.home.MessageCallback;
import com.brinodex.app.network.interfaces.home.OperationCallback;
import com.brinodex.app.network.version.VersionCheckExample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * All views, adapters and timers live in fields, so each callback and lifecycle method below works
 * on the same shared state set up in the first onCreateView.
 */
public class HomeFragment extends Fragment {
    private static final String KEY_TEXT = "text_content";

    private RecyclerView recyclerView;
    private RecyclerView highScoreList;
    private RecyclerView lowList;
    private HomeDisAdapter adapter;
    private HighScoreAdapter highScoreAdapter;
    private HomeLowAdapter lowAdapter;
    /**
     * Kept as a field and asked for getToken() at every request, including the like, unlike and
     * refresh calls made long after the screen was built.
     */
    private TokenManager tokenManager;
    private EditText searchEditText;
    private AppCompatButton searchButton;
    // 本地数据存储
    private List<HomeHighResponse.AgencyData> allHighScoreData; // 保存所有高分数据
    /**
     * Non-null only between startHighScoreRotation and stopHighScoreRotation; the runnable checks
     * this field before re-posting itself, so clearing it also ends the loop.
     */
    private Handler highScoreHandler;
    private Runnable highScoreRunnable;
    private static final long HIGH_SCORE_REFRESH_INTERVAL = 30000; // 30秒刷新一次


    /**
     * Because onCreateView inflates and wires everything only while this is null, a recreated
     * fragment view gets back the same views, adapters and loaded data without sending the
     * requests again.
     */
    private View rootView;// 缓存整个根 View
    private NestedScrollView nestedScrollView;
    private ImageView disTitle;
    private FrameLayout stickyHeaderContainer;
    private ImageView stickyDisTitle;
    /**
     * Zero means not measured yet; the value is read from disTitle on the first scroll event,
     * because views have no laid-out position while onCreateView is still running.
     */
    private int disTitleTop; // 存储disTitle的初始位置

    private static final String TAG = "HomeFragment";
    /**
     * Passed to startActivityForResult when opening CommentListActivity and matched in
     * onActivityResult to decide whether the feed is reloaded.
     */
    private static final int REQUEST_CODE_COMMENT = 1001;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the cached view is returned instead, onDestroyView has already removed it from its
        // old parent; without that removal the fragment could not attach it again.
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.home_fragment, container, false);//加载布局

            //加载控件
            recyclerView = rootView.findViewById(R.id.recyclerView);
            highScoreList = rootView.findViewById(R.id.highScoreList);
            lowList = rootView.findViewById(R.id.lowList);
            nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
            disTitle = rootView.findViewById(R.id.dis_title);// 初始化disTitle
            stickyHeaderContainer = rootView.findViewById(R.id.sticky_header_container);// 初始化sticky_header_container
            stickyDisTitle = rootView.findViewById(R.id.sticky_dis_title);// 初始化sticky_dis_title

            searchEditText = rootView.findViewById(R.id.search_edit_text);
            searchButton = rootView.findViewById(R.id.search_button);

            // Built from the hosting activity, so getActivity() must be non-null here, which holds
            // while onCreateView runs.
            tokenManager = new TokenManager(getActivity());

            // 设置布局管理器
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Two spans give a two-column grid, so the eight shown high-score items fill four
            // rows.
            highScoreList.setLayoutManager(new GridLayoutManager(getContext(), 2));
            lowList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            // 添加性能优化
            recyclerView.setItemAnimator(null);
            highScoreList.setItemAnimator(null);
            lowList.setItemAnimator(null);

            //解决拖动到顶部或底部时出现的阴影效果
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            highScoreList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lowList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            nestedScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // 设置搜索功能
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSearch();
                }
            });

            // 设置回车键搜索
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action starts a search and is consumed; any other
                    // action returns false so the default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch();
                        return true;
                    }
                    return false;
                }
            });

            // 为NestedScrollView添加滚动监听器
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // 检查scrollY是否达到了disTitle的位置
                    if (disTitleTop == 0) {
                        disTitleTop = disTitle.getTop();
                    }
                    // disTitle's top within the scrolled content is compared with the scroll
                    // offset. The sticky copy shows once the scroll has reached that point.
                    if (scrollY >= disTitleTop) {
                        // 如果达到了，显示sticky_header_container
                        if (stickyHeaderContainer.getVisibility() != View.VISIBLE) {
                            stickyHeaderContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // 如果没有达到，隐藏sticky_header_container
                        if (stickyHeaderContainer.getVisibility() != View.GONE) {
                            stickyHeaderContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });


            // 获取高分列表数据
            HomeManager.getHomeHigh(getActivity(), tokenManager.getToken(), new HomeDataCallback() {
                @Override
                public void onSuccess(HomeHighResponse response) {
                    if (response != null && response.getData() != null) {
                        // 保存所有数据
                        allHighScoreData = new ArrayList<>(response.getData());
                        
                        // 随机显示8条数据
                        List<HomeHighResponse.AgencyData> randomData = getRandomHighScoreData(allHighScoreData);
                        
                        // Created without data and then filled through updateData, the same call
                        // the rotation uses later to swap in a new random eight.
                        highScoreAdapter = new HighScoreAdapter(getActivity(), null);
                        highScoreAdapter.updateData(randomData);
                        highScoreList.setAdapter(highScoreAdapter);
                        // Listeners are attached only after the adapter exists, since
                        // setupHighScoreAdapter does nothing while highScoreAdapter is null.
                        setupHighScoreAdapter();
                        
                        // 如果数据超过8条，启动轮询
                        if (allHighScoreData.size() > 8) {
                            startHighScoreRotation();
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    Log.e(TAG, "获取高分数据失败: " + error);
                }
            });

            // 获取低分列表数据
            HomeManager.getHomeLow(getActivity(), tokenManager.getToken(), new HomeDataCallback() {
                @Override
                public void onSuccess(HomeHighResponse response) {
                    if (response != null && response.getData() != null) {
                        // Unlike the high-score grid, the low list receives the whole response,
                        // with no random selection and no rotation.
                        lowAdapter = new HomeLowAdapter(getActivity(), response);
                        lowList.setAdapter(lowAdapter);
                        setupLowAdapter();
                    }
                }

                @Override
                public void onFail(String error) {
                    Log.e(TAG, "获取低分数据失败: " + error);
                }
            });

            // 版本检测
            VersionCheckExample.checkUpdate(getActivity());

            // 主留言列表
            HomeManager.getMessage(getActivity(), tokenManager.getToken(), new MessageCallback() {
                @Override
                public void onSuccess(MessageResponse response) {
                    if (response != null && response.getData() != null) {
                        // The adapter and its four listeners are set before the logging below,
                        // which only reads the response and changes nothing on screen.
                        adapter = new HomeDisAdapter(getActivity(), response);
                        recyclerView.setAdapter(adapter);
                        setupAdapters();
                    }

                    // 打印响应详情
                    Log.d(TAG, "=== Message Response Start ===");
                    // A null response has already skipped the adapter step above, so returning
                    // here only ends the log dump.
                    if (response == null) {
                        Log.d(TAG, "Response object: null");
                        return;
                    }
                    Log.d(TAG, "Response object: " + response);
                    Log.d(TAG, "Response code: " + response.getCode());
                    Log.d(TAG, "Response message: " + response.getMsg());
                    if (response.getData() != null) {
                        Log.d(TAG, "=== Data Section ===");
                        Log.d(TAG, "Data object: " + response.getData());
                        Log.d(TAG, "Has next page: " + response.getData().isHasNext());
                        Log.d(TAG, "Next cursor: " + response.getData().getNextCursor());
                        if (response.getData().getList() != null) {
                            Log.d(TAG, "=== List Items ===");
                            Log.d(TAG, "List size: " + response.getData().getList().size());
                            // Items are logged with one-based numbers, so the first list entry
                            // appears as Item 1.
                            for (int i = 0; i < response.getData().getList().size(); i++) {
                                MessageResponse.DiscussionItem item = response.getData().getList().get(i);
                                int itemNumber = i + 1;
                                Log.d(TAG, "--- Item " + itemNumber + " ---");
                                Log.d(TAG, "Item object: " + item);
                                Log.d(TAG, "Discussion ID: " + item.getDiscussionId());
                                Log.d(TAG, "Agency ID: " + item.getAgencyId());
                                Log.d(TAG, "Agency name: " + item.getAgencyName());
                                Log.d(TAG, "User ID: " + item.getUserId());
                                Log.d(TAG, "Content: " + item.getContent());
                                Log.d(TAG, "Like count: " + item.getLikeCount());
                                Log.d(TAG, "Comment count: " + item.getCommentCount());
                                Log.d(TAG, "Media flag: " + item.getMediaFlag());
                                Log.d(TAG, "Like flag: " + item.isLikeFlag());
                                Log.d(TAG, "Create time: " + item.getCreateTime());
                                // Each nested object is checked for null before its getters are
                                // called, so a missing user info or IP detail logs one line
                                // instead of throwing.
                                if (item.getUserInfo() != null) {
                                    Log.d(TAG, "--- User Info ---");
                                    Log.d(TAG, "User info object: " + item.getUserInfo());
                                    Log.d(TAG, "User ID: " + item.getUserInfo().getUserId());
                                    Log.d(TAG, "User type: " + item.getUserInfo().getUserType());
                                    Log.d(TAG, "Nick name: " + item.getUserInfo().getNickName());
                                    Log.d(TAG, "Sex: " + item.getUserInfo().getSex());
                                    Log.d(TAG, "Avatar: " + item.getUserInfo().getAvatar());
                                    if (item.getUserInfo().getIpDetail() != null) {
                                        Log.d(TAG, "--- IP Detail ---");
                                        Log.d(TAG, "IP detail object: " + item.getUserInfo().getIpDetail());
                                        Log.d(TAG, "Area code: " + item.getUserInfo().getIpDetail().getArea_code());
                                        Log.d(TAG, "City: " + item.getUserInfo().getIpDetail().getCity());
                                        Log.d(TAG, "City code: " + item.getUserInfo().getIpDetail().getCity_code());
                                        Log.d(TAG, "Continent: " + item.getUserInfo().getIpDetail().getContinent());
                                        Log.d(TAG, "Country: " + item.getUserInfo().getIpDetail().getCountry());
                                        Log.d(TAG, "Country code: " + item.getUserInfo().getIpDetail().getCountry_code());
                                        Log.d(TAG, "District: " + item.getUserInfo().getIpDetail().getDistrict());
                                        Log.d(TAG, "Elevation: " + item.getUserInfo().getIpDetail().getElevation());
                                        Log.d(TAG, "IP: " + item.getUserInfo().getIpDetail().getIp());
                                        Log.d(TAG, "ISP: " + item.getUserInfo().getIpDetail().getIsp());
                                        Log.d(TAG, "Latitude: " + item.getUserInfo().getIpDetail().getLatitude());
                                        Log.d(TAG, "Longitude: " + item.getUserInfo().getIpDetail().getLongitude());
                                        Log.d(TAG, "Province: " + item.getUserInfo().getIpDetail().getProvince());
                                        Log.d(TAG, "Street: " + item.getUserInfo().getIpDetail().getStreet());
                                        Log.d(TAG, "Time zone: " + item.getUserInfo().getIpDetail().getTimeZone());
                                        Log.d(TAG, "Weather station: " + item.getUserInfo().getIpDetail().getWeather_station());
                                        Log.d(TAG, "Zip code: " + item.getUserInfo().getIpDetail().getZip_code());
                                    } else {
                                        Log.d(TAG, "IP detail: null");
                                    }
                                } else {
                                    Log.d(TAG, "User info: null");
                                }
                                // A null and an empty image list both log the same single line.
                                if (item.getImageList() != null && !item.getImageList().isEmpty()) {
                                    Log.d(TAG, "--- Image List ---");
                                    Log.d(TAG, "Image list size: " + item.getImageList().size());
                                    for (int j = 0; j < item.getImageList().size(); j++) {
                                        MessageResponse.ImageItem imageItem = item.getImageList().get(j);
                                        int imageNumber = j + 1;
                                        Log.d(TAG, "Image " + imageNumber + " object: " + imageItem);
                                        Log.d(TAG, "Image " + imageNumber + " type: " + imageItem.getImageType());
                                        Log.d(TAG, "Image " + imageNumber + " URL: " + imageItem.getImageUrl());
                                        Log.d(TAG, "Image " + imageNumber + " size: " + imageItem.getImageSize());
                                        Log.d(TAG, "Image " + imageNumber + " sort order: " + imageItem.getSortOrder());
                                    }
                                } else {
                                    Log.d(TAG, "Image list: null or empty");
                                }
                            }
                        } else {
                            Log.d(TAG, "List: null");
                        }
                    } else {
                        Log.d(TAG, "Data: null");
                    }
                    Log.d(TAG, "=== Message Response End ===");
                }


                @Override
                public void onFail(String error) {
                    Log.e(TAG, "Message request failed: " + error);
                }
            });


        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroyView() {
        // Stopping the rotation here as well as in onPause is harmless, because
        // stopHighScoreRotation does nothing once both timer fields are null. Detaching rootView
        // from its parent then lets the next onCreateView return the same cached view.
        super.onDestroyView();
        // 停止轮询
        stopHighScoreRotation();
        // 清理工作，避免内存泄漏
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onPause() {
        // The timer is stopped while the fragment is not resumed, so no reshuffles run in the
        // background.
        super.onPause();
        // 停止轮询
        stopHighScoreRotation();
    }

    @Override
    public void onResume() {
        // Uses the same size-over-eight test as the high-score callback and also needs the
        // adapter, so nothing starts before the first successful high-score load;
        // startHighScoreRotation cancels any pending run first, so repeated resumes never stack
        // timers.
        super.onResume();
        // 恢复轮询
        if (allHighScoreData != null && allHighScoreData.size() > 8 && highScoreAdapter != null) {
            startHighScoreRotation();
        }
    }

    /**
     * Score and level are sent as strings built with String.valueOf, and level carries
     * getTotalStar.
     */
    private void setupHighScoreAdapter() {
        if (highScoreAdapter != null) {
            highScoreAdapter.setOnItemClickListener(new HighScoreAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HomeHighResponse.AgencyData data) {
                    // 跳转到MobileDetailActivity
                    Intent intent = new Intent(getActivity(), MobileDetailActivity.class);
                    intent.putExtra("agencyId", String.valueOf(data.getAgencyId()));
                    intent.putExtra("score", String.valueOf(data.getTotalScore()));
                    intent.putExtra("level", String.valueOf(data.getTotalStar()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the same three extras as the high-score grid, so MobileDetailActivity receives
     * identical input from either list.
     */
    private void setupLowAdapter() {
        if (lowAdapter != null) {

            lowAdapter.setOnItemClickListener(new HomeLowAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(HomeHighResponse.AgencyData data) {
                    // 跳转到MobileDetailActivity
                    Intent intent = new Intent(getActivity(), MobileDetailActivity.class);
                    intent.putExtra("agencyId", String.valueOf(data.getAgencyId()));
                    intent.putExtra("score", String.valueOf(data.getTotalScore()));
                    intent.putExtra("level", String.valueOf(data.getTotalStar()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Called from the first feed load and again from refreshHotComments whenever it has to create
     * a new adapter, so each new HomeDisAdapter gets all four listeners.
     */
    private void setupAdapters() {
        if (adapter != null) {
            // 设置举报点击监听器
            adapter.setOnOptionClickListener(new HomeDisAdapter.OnOptionClickListener() {
                @Override
                public void onReportClick(MessageResponse.DiscussionItem item, int position) {
                    // 跳转到ReportActivity，并传递discussion_item对象
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("discussion_item", item);
                    startActivity(intent);
                }
            });

            // 设置点赞点击监听器
            adapter.setOnLikeClickListener(new HomeDisAdapter.OnLikeClickListener() {
                @Override
                public void onLikeClick(MessageResponse.DiscussionItem item, int position, boolean isLiked) {
                    // 检查是否正在处理中，防止快速多次点击
                    if (adapter.isDiscussionLiking(item.getDiscussionId())) {
                        Log.d(TAG, "讨论正在处理中，忽略点击: " + item.getDiscussionId());
                        return;
                    }

                    // 设置处理中状态
                    adapter.setDiscussionLiking(item.getDiscussionId(), true);

                    if (isLiked) {
                        // 如果已点赞，执行取消点赞操作
                        // 先保存原始值用于回滚
                        int originalLikeCount = item.getLikeCount();

                        // 立即更新UI（乐观更新）
                        item.setLikeFlag(false);
                        // The count never drops below zero: 5 becomes 4, and 0 stays 0.
                        item.setLikeCount(Math.max(0, item.getLikeCount() - 1));
                        adapter.notifyItemChanged(position);

                        // The server is asked only after the row already shows the new state; the
                        // callbacks either keep it or undo it.
                        HomeManager.unlikeDiscussion(getActivity(), tokenManager.getToken(), item.getDiscussionId(), new OperationCallback() {
                            @Override
                            public void onSuccess(MessageResponse response) {
                                Log.d(TAG, "HomeFragment取消点赞成功: " + response.getMsg());
                                // 清除处理中状态
                                adapter.setDiscussionLiking(item.getDiscussionId(), false);
                            }

                            @Override
                            public void onFail(String error) {
                                Log.e(TAG, "HomeFragment取消点赞失败: " + error);
                                // 回滚UI状态
                                item.setLikeFlag(true);
                                item.setLikeCount(originalLikeCount);
                                adapter.notifyItemChanged(position);
                                // 清除处理中状态
                                adapter.setDiscussionLiking(item.getDiscussionId(), false);
                            }
                        });
                    } else {
                        // 如果未点赞，执行点赞操作
                        // 先保存原始值用于回滚
                        int originalLikeCount = item.getLikeCount();

                        // 立即更新UI（乐观更新）
                        item.setLikeFlag(true);
                        // Example: a count of 3 shows 4 at once; if the request fails the saved 3
                        // is put back.
                        item.setLikeCount(item.getLikeCount() + 1);
                        adapter.notifyItemChanged(position);

                        HomeManager.likeDiscussion(getActivity(), tokenManager.getToken(), Long.valueOf(item.getDiscussionId()), new OperationCallback() {
                            @Override
                            public void onSuccess(MessageResponse response) {
                                Log.d(TAG, "HomeFragment点赞成功: " + response.getMsg());
                                // 清除处理中状态
                                adapter.setDiscussionLiking(item.getDiscussionId(), false);
                            }

                            @Override
                            public void onFail(String error) {
                                Log.e(TAG, "HomeFragment点赞失败: " + error);
                                // 回滚UI状态
                                item.setLikeFlag(false);
                                item.setLikeCount(originalLikeCount);
                                adapter.notifyItemChanged(position);
                                // 清除处理中状态
                                adapter.setDiscussionLiking(item.getDiscussionId(), false);
                            }
                        });
                    }
                }
            });

            // 设置Item点击监听器
            adapter.setOnItemClickListener(new HomeDisAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MessageResponse.DiscussionItem item, int position) {
                    // 跳转到CommentListActivity
                    Intent intent = new Intent(getActivity(), CommentListActivity.class);
                    // The item and its position go to CommentListActivity; only the result code is
                    // used on return, and it triggers a full feed reload.
                    intent.putExtra("discussion_item", item);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_CODE_COMMENT);
                }
            });


            // 设置点击postId监听器
            adapter.setOnPostIdClickListener(new HomeDisAdapter.OnPostIdClickListener() {
                @Override
                public void onPostIdClick(MessageResponse.DiscussionItem item, int position) {
                    // 跳转到MobileDetailActivity
                    Intent intent = new Intent(getActivity(), MobileDetailActivity.class);
                    // Only agencyId is sent here, without the score and level extras the agency
                    // lists add.
                    intent.putExtra("agencyId", String.valueOf(item.getAgencyId()));
                    startActivity(intent);
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or any other request code leaves the feed as it is.
        if (requestCode == REQUEST_CODE_COMMENT && resultCode == getActivity().RESULT_OK) {
            // 从CommentListActivity返回，刷新热门评论
            Log.d(TAG, "从评论页面返回，刷新热门评论数据");
            
            // 只刷新热门评论数据，避免重复请求
            refreshHotComments();
        }
    }

    private void performSearch() {
        // Surrounding spaces are trimmed first, so "  abc " searches for "abc" and a field of only
        // spaces starts nothing.
        String keyword = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            // 跳转到SearchActivity并传递搜索关键词
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("search_text", keyword);
            startActivity(intent);
        }
    }

    /**
     * 随机获取最多8条高分数据
     * @param allData 所有高分数据
     * @return 随机选择的最多8条数据
     */
    private List<HomeHighResponse.AgencyData> getRandomHighScoreData(List<HomeHighResponse.AgencyData> allData) {
        // Null and empty input both give a new empty list, so the adapter is never handed null.
        if (allData == null || allData.isEmpty()) {
            return new ArrayList<>();
        }
        
        // Eight or fewer items are returned in their original order as a copy, without shuffling.
        if (allData.size() <= 8) {
            // 如果数据不超过8条，返回所有数据
            return new ArrayList<>(allData);
        }
        
        // 随机选择8条数据
        List<HomeHighResponse.AgencyData> shuffledData = new ArrayList<>(allData);
        // The shuffle runs on a copy, so allHighScoreData keeps its order and stays the full
        // source for the next pick.
        Collections.shuffle(shuffledData);
        
        // Returns a view onto the first eight of the shuffled copy; with 12 items the other 4 are
        // simply left out this round, and each call works on a fresh copy.
        return shuffledData.subList(0, 8);
    }

    /**
     * 启动高分列表轮询
     */
    private void startHighScoreRotation() {
        // 先停止之前的轮询
        stopHighScoreRotation();
        
        // 创建Handler和Runnable
        highScoreHandler = new Handler(Looper.getMainLooper());
        // The handler runs on the main looper so the runnable may touch the adapter directly. The
        // first reshuffle comes one full interval after start, not at once, because the grid
        // already shows a fresh random eight.
        highScoreRunnable = new Runnable() {
            @Override
            public void run() {
                // 只在数据超过8条时才进行轮询
                if (allHighScoreData != null && allHighScoreData.size() > 8 && highScoreAdapter != null) {
                    // 随机获取8条数据
                    List<HomeHighResponse.AgencyData> randomData = getRandomHighScoreData(allHighScoreData);
                    
                    // 更新适配器数据
                    highScoreAdapter.updateData(randomData);
                    
                    Log.d(TAG, "高分列表已刷新，显示随机8条数据");
                }
                
                // 继续下一次轮询
                if (highScoreHandler != null && allHighScoreData != null && allHighScoreData.size() > 8) {
                    // The runnable re-posts itself only while the handler field is still set;
                    // after stopHighScoreRotation nulls it, a run that is already executing will
                    // not schedule another.
                    highScoreHandler.postDelayed(this, HIGH_SCORE_REFRESH_INTERVAL);
                }
            }
        };
        
        // 启动轮询
        highScoreHandler.postDelayed(highScoreRunnable, HIGH_SCORE_REFRESH_INTERVAL);
    }

    /**
     * 停止高分列表轮询
     */
    private void stopHighScoreRotation() {
        // Both fields must be set to cancel, and nulling them afterwards makes further calls do
        // nothing, so start, pause, resume and destroy can all call this freely.
        if (highScoreHandler != null && highScoreRunnable != null) {
            highScoreHandler.removeCallbacks(highScoreRunnable);
            highScoreHandler = null;
            highScoreRunnable = null;
        }
    }

    /**
     * 刷新热门评论数据
     */
    private void refreshHotComments() {
        // Rebuilds the TokenManager only if the field is null; normally the one from onCreateView
        // is reused.
        if (tokenManager == null) {
            tokenManager = new TokenManager(getActivity());
        }
        
        HomeManager.getMessage(getActivity(), tokenManager.getToken(), new MessageCallback() {
            @Override
            public void onSuccess(MessageResponse response) {
                if (response != null && response.getData() != null) {
                    // data may hold a null list, which counts as none.
                    Log.d(TAG, "热门评论数据刷新成功，共 " + (response.getData().getList() == null ? 0 : response.getData().getList().size()) + " 条");
                    
                    // An existing adapter is given the new response through refreshData and keeps
                    // its listeners; only when none exists is a new adapter created and wired
                    // through setupAdapters.
                    if (adapter != null) {
                        adapter.refreshData(response);
                    } else {
                        // 如果adapter为null，重新创建
                        adapter = new HomeDisAdapter(getActivity(), response);
                        recyclerView.setAdapter(adapter);
                        setupAdapters();
                    }
                }
            }

            @Override
            public void onFail(String error) {
                // A failed reload changes nothing on screen, so the feed keeps its previous data.
                Log.e(TAG, "热门评论数据刷新失败: " + error);
            }
        });
    }
}
