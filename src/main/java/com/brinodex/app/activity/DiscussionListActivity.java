/*
 * Shows every discussion returned by one HomeManager.getMessage call in a vertical list, requested
 * in initData with the stored token. A successful response with data goes whole to a new
 * HomeDisAdapter, which gets three listeners. Report taps open ReportActivity, row taps open
 * CommentListActivity with the tapped item, and like taps toggle the like optimistically. A toggle
 * changes the item and redraws its row before calling likeDiscussion or unlikeDiscussion. It
 * restores the saved flag and count on failure, and on success stores the new state as this
 * activity's result. The rest of the success callback writes the response to the debug log.
 */
package com.brinodex.app.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.HomeDisAdapter;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.MessageCallback;
import com.brinodex.app.network.interfaces.home.OperationCallback;

/**
 * Setup runs through BaseActivity's three hooks: initContentView sets the layout, initView finds
 * the views, and initData loads the list.
 */
public class DiscussionListActivity extends BaseActivity {
    private static final String TAG = "DiscussionListActivity";
    
    /**
     * Gets its adapter only after the discussion request succeeds; until then the list shows
     * nothing.
     */
    private RecyclerView recyclerView;
    /**
     * Null until a successful response with data arrives; every listener below reads this field,
     * so they act on the adapter made for the latest response.
     */
    private HomeDisAdapter adapter;
    private ImageView backButton;
    private TextView titleText;
    /**
     * Built in initData; each like or unlike request reads the token from it again at tap time
     * instead of reusing the one from the list request.
     */
    private TokenManager tokenManager;
    
    @Override
    protected void initContentView() {
        // initView's view lookups need this layout to be set first.
        setContentView(R.layout.activity_discussion_list);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        // The title is fixed text, not taken from the launching intent.
        titleText.setText("全部讨论");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here hands the caller whatever result the last successful like toggle
                // set, or none if no toggle succeeded.
                finish();
            }
        });
        
        // 设置RecyclerView布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        // 初始化tokenManager
        tokenManager = new TokenManager(this);
        
        // The list is filled from this single response; the callbacks below run when it answers,
        // and the list stays empty if it fails.
        HomeManager.getMessage(this, tokenManager.getToken(),
                new MessageCallback() {
                    @Override
                    public void onSuccess(MessageResponse messageResponse) {
                        // 设置适配器
                        if (messageResponse != null && messageResponse.getData() != null) {
                            // The adapter takes the whole response, not just its list, and each
                            // successful answer builds a new adapter that replaces any earlier
                            // one.
                            adapter = new HomeDisAdapter(DiscussionListActivity.this, messageResponse);
                            recyclerView.setAdapter(adapter);
                            
                            // 设置三点点击监听器
                            adapter.setOnOptionClickListener(new HomeDisAdapter.OnOptionClickListener() {
                                @Override
                                public void onReportClick(final MessageResponse.DiscussionItem item, int position) {
                                    // 跳转到举报页面
                                    Intent intent = new Intent(DiscussionListActivity.this, ReportActivity.class);
                                    // 传递举报所需的参数
                                    intent.putExtra("discussion_item", item);
                                    // The item travels as an extra under "discussion_item", so
                                    // DiscussionItem must be Parcelable or Serializable for this
                                    // putExtra overload to apply.
                                    startActivity(intent);
                                }
                            });
                            
                            // 设置ListItem点击监听器
                            adapter.setOnItemClickListener(new HomeDisAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(MessageResponse.DiscussionItem item, int position) {
                                    // 跳转到评论列表页面
                                    Intent intent = new Intent(DiscussionListActivity.this, CommentListActivity.class);
                                    // 传递讨论详情数据
                                    intent.putExtra("discussion_item", item);
                                    // Besides the item, the row position at tap time is passed
                                    // under "position"; the comment screen has to read these same
                                    // key names.
                                    intent.putExtra("position", position);
                                    startActivity(intent);
                                }
                            });
                            
                            // 设置点赞点击监听器
                            adapter.setOnLikeClickListener(new HomeDisAdapter.OnLikeClickListener() {
                                // isLiked is the state the row showed before this tap: true means
                                // the tap removes the like, false means it adds one.
                                @Override
                                public void onLikeClick(final MessageResponse.DiscussionItem item, final int position, boolean isLiked) {
                                    // 检查是否正在处理中
                                    if (adapter.isDiscussionLiking(item.getDiscussionId())) {
                                        Log.d(TAG, "讨论正在处理中，忽略点击: " + item.getDiscussionId());
                                        return; // 忽略点击
                                    }
                                    
                                    // 设置处理中状态
                                    adapter.setDiscussionLiking(item.getDiscussionId(), true);
                                    
                                    if (isLiked) {
                                        // 取消点赞
                                        final int originalLikeCount = item.getLikeCount();
                                        item.setLikeFlag(false);
                                        // The count never drops below zero: 5 becomes 4, but 0
                                        // stays 0.
                                        item.setLikeCount(Math.max(0, item.getLikeCount() - 1));
                                        // Redraws only this row from the already changed item,
                                        // before the server has answered.
                                        adapter.notifyItemChanged(position);
                                        
                                        // 调用取消点赞API
                                        HomeManager.unlikeDiscussion(
                                            DiscussionListActivity.this,
                                            tokenManager.getToken(),
                                            item.getDiscussionId(),
                                            new OperationCallback() {
                                                @Override
                                                public void onSuccess(MessageResponse operationResponse) {
                                                    // On success the local change made before the
                                                    // request is kept as it is; nothing here is read
                                                    // back from the server besides the logged message.
                                                    Log.d(TAG, "取消点赞成功: " + operationResponse.getMsg());
                                                    // 移除处理中状态
                                                    adapter.setDiscussionLiking(item.getDiscussionId(), false);
                                                    // 将点赞结果返回给调用方
                                                    Intent resultIntent = new Intent();
                                                    // The result carries the discussion id, the new like
                                                    // flag and the count as shown after the local
                                                    // change; a later successful toggle overwrites it,
                                                    // so the caller receives only the last one.
                                                    resultIntent.putExtra("discussion_id", item.getDiscussionId());
                                                    resultIntent.putExtra("like_flag", false);
                                                    resultIntent.putExtra("like_count", item.getLikeCount());
                                                    // RESULT_OK is set on every successful toggle, in
                                                    // either direction.
                                                    setResult(RESULT_OK, resultIntent);
                                                }
                                                
                                                @Override
                                                public void onFail(String error) {
                                                    Log.e(TAG, "取消点赞失败: " + error);
                                                    // 回滚UI状态
                                                    item.setLikeFlag(true);
                                                    item.setLikeCount(originalLikeCount);
                                                    // Redraws the row again so the rolled-back values
                                                    // replace the optimistic ones on screen.
                                                    adapter.notifyItemChanged(position);
                                                    // 移除处理中状态
                                                    adapter.setDiscussionLiking(item.getDiscussionId(), false);
                                                }
                                            }
                                        );
                                    } else {
                                        // 点赞
                                        final int originalLikeCount = item.getLikeCount();
                                        item.setLikeFlag(true);
                                        // Adding needs no clamp: 5 becomes 6.
                                        item.setLikeCount(item.getLikeCount() + 1);
                                        adapter.notifyItemChanged(position);
                                        
                                        // 调用点赞API
                                        HomeManager.likeDiscussion(
                                            DiscussionListActivity.this,
                                            tokenManager.getToken(),
                                            item.getDiscussionId(),
                                            new OperationCallback() {
                                                @Override
                                                public void onSuccess(MessageResponse operationResponse) {
                                                    Log.d(TAG, "点赞成功: " + operationResponse.getMsg());
                                                    // 移除处理中状态
                                                    adapter.setDiscussionLiking(item.getDiscussionId(), false);
                                                    // 将点赞结果返回给调用方
                                                    Intent resultIntent = new Intent();
                                                    // Same result keys as the unlike path, here with
                                                    // like_flag true and the raised count.
                                                    resultIntent.putExtra("discussion_id", item.getDiscussionId());
                                                    resultIntent.putExtra("like_flag", true);
                                                    resultIntent.putExtra("like_count", item.getLikeCount());
                                                    setResult(RESULT_OK, resultIntent);
                                                }
                                                
                                                @Override
                                                public void onFail(String error) {
                                                    Log.e(TAG, "点赞失败: " + error);
                                                    // 回滚UI状态
                                                    item.setLikeFlag(false);
                                                    // A failed like returns the flag to unliked and the
                                                    // count to its saved value, for example 6 back to 5.
                                                    item.setLikeCount(originalLikeCount);
                                                    adapter.notifyItemChanged(position);
                                                    // 移除处理中状态
                                                    adapter.setDiscussionLiking(item.getDiscussionId(), false);
                                                }
                                            }
                                        );
                                    }
                                }
                            });
                        }
                        
                        // 格式化打印 MessageResponse 数据
                        Log.d(TAG, "=== Message Response Start ===");
                        // From here the response is written to the debug log, whether or not the
                        // adapter branch above ran.
                        Log.d(TAG, "Response object: " + messageResponse);
                        Log.d(TAG, "Response code: " + messageResponse.getCode());
                        Log.d(TAG, "Response message: " + messageResponse.getMsg());
                        
                        // Each nested part is checked for null before its fields are logged; a
                        // missing part logs one "null" line instead.
                        if (messageResponse.getData() != null) {
                            Log.d(TAG, "=== Data Section ===");
                            Log.d(TAG, "Data object: " + messageResponse.getData());
                            Log.d(TAG, "Has next page: " + messageResponse.getData().isHasNext());
                            Log.d(TAG, "Next cursor: " + messageResponse.getData().getNextCursor());
                            
                            if (messageResponse.getData().getList() != null) {
                                Log.d(TAG, "=== List Items ===");
                                Log.d(TAG, "List size: " + messageResponse.getData().getList().size());
                                
                                // Items are numbered from 1 in the log, so "Item 1" is index 0.
                                for (int i = 0; i < messageResponse.getData().getList().size(); i++) {
                                    MessageResponse.DiscussionItem item = messageResponse.getData().getList().get(i);
                                    Log.d(TAG, "--- Item " + (i + 1) + " ---");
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
                                    
                                    // 用户信息
                                    if (item.getUserInfo() != null) {
                                        // User info and its IP detail are logged field by field
                                        // only when present.
                                        Log.d(TAG, "--- User Info ---");
                                        Log.d(TAG, "User info object: " + item.getUserInfo());
                                        Log.d(TAG, "User ID: " + item.getUserInfo().getUserId());
                                        Log.d(TAG, "User type: " + item.getUserInfo().getUserType());
                                        Log.d(TAG, "Nick name: " + item.getUserInfo().getNickName());
                                        Log.d(TAG, "Sex: " + item.getUserInfo().getSex());
                                        Log.d(TAG, "Avatar: " + item.getUserInfo().getAvatar());
                                        
                                        // IP详情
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
                                    
                                    // 图片列表
                                    if (item.getImageList() != null && !item.getImageList().isEmpty()) {
                                        Log.d(TAG, "--- Image List ---");
                                        Log.d(TAG, "Image list size: " + item.getImageList().size());
                                        
                                        // Images are numbered from 1 the same way; a null or empty
                                        // image list logs a single line instead.
                                        for (int j = 0; j < item.getImageList().size(); j++) {
                                            MessageResponse.ImageItem image = item.getImageList().get(j);
                                            Log.d(TAG, "Image " + (j + 1) + " object: " + image);
                                            Log.d(TAG, "Image " + (j + 1) + " type: " + image.getImageType());
                                            Log.d(TAG, "Image " + (j + 1) + " URL: " + image.getImageUrl());
                                            Log.d(TAG, "Image " + (j + 1) + " size: " + image.getImageSize());
                                            Log.d(TAG, "Image " + (j + 1) + " sort order: " + image.getSortOrder());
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
                    public void onFail(String errorMsg) {
                        // A failed request only logs the message; the list stays empty and nothing
                        // is retried.
                        Log.e(TAG, "Message request failed: " + errorMsg);
                    }
                });
    }
}
