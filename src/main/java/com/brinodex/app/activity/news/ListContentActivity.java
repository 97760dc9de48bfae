/*
 * Shows the system message list in pages of 20. initData requests the first page through
 * NewsManager.getSystemPage with a null cursor. convertToMessageBean turns the response into a
 * MessageBean, and that bean is handed to a new NewsContentAdapter. A scroll listener asks for the
 * next page when the list reaches its end and the held bean reports more. It appends the new rows
 * into that same bean and tells the adapter. currentMessageBean, hasLoggedBottomReached and
 * tokenManager are shared by both callbacks, and an authentication failure on either request
 * clears the token and opens StartActivity.
 */
package com.brinodex.app.activity.news;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.adapter.NewsContentAdapter;
import com.brinodex.app.bean.CommentPageResponse;
import com.brinodex.app.bean.news.MessageBean;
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

public class ListContentActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private NewsContentAdapter newsContentAdapter;
    private ImageView back;
    /**
     * Paging state: every row loaded so far plus the cursor and hasNext of the newest page. It
     * stays null until the first page succeeds, and the scroll listener checks for null, so no
     * next page is asked for before then.
     */
    private MessageBean currentMessageBean;
    private TokenManager tokenManager;
    /**
     * Set once a next-page request is sent, so further scroll events at the bottom send no second
     * one. It is cleared when a page arrives or when the list is scrolled away from the bottom.
     */
    private boolean hasLoggedBottomReached = false;
    private static final String TAG = "ListContentActivity";

    @Override
    protected void initContentView() {
        // The white bar needs the light-status-bar flag that follows, which turns the status icons
        // dark so they stay visible.
        getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.list_content_activity);

    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.list_content);
        recyclerView.setBackgroundColor(this.getResources().getColor(R.color.gray_message));
        back = findViewById(R.id.back);
    }

    @Override
    protected void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 创建LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(ListContentActivity.this);
        // The scroll listener casts the manager back to LinearLayoutManager, so this must stay a
        // LinearLayoutManager.
        recyclerView.setLayoutManager(layoutManager);

        // 获取token并加载数据
        tokenManager = new TokenManager(this);
        String token = tokenManager.getToken();

        // 使用NewsManager获取系统消息数据
        NewsManager.getSystemPage(
            this,
            token,
            20,           // pageSize
            null,         // cursor
            "SYSTEM",     // msgType
            null,         // readFlag
            new CommentPageCallback() {
                // Each first-page success builds a new adapter around the converted bean. That
                // same object is later merged into by the paging callback, so the adapter sees
                // appended rows without being rebuilt.
                @Override
                public void onSuccess(CommentPageResponse response) {
                    // 将API响应数据转换为MessageBean
                    MessageBean messageBean = convertToMessageBean(response);
                    // 初始化当前消息数据
                    currentMessageBean = messageBean;
                    // 重置触底标记
                    hasLoggedBottomReached = false;
                    // 创建Adapter并设置给RecyclerView
                    newsContentAdapter = new NewsContentAdapter(ListContentActivity.this, messageBean);
                    recyclerView.setAdapter(newsContentAdapter);
                    // 设置间隔
                    newsContentAdapter.setItemSpacing(recyclerView,10);
                }

                @Override
                public void onFail(String errorMsg) {
                    // Only the authentication-failure code is acted on. It is compared as text,
                    // then parsed back with Integer.valueOf to look up its message.
                    if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                        TokenManager tokenManager = new TokenManager(getApplicationContext());
                        tokenManager.clearToken();
                        ToastUtils.showCustomToast(ListContentActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                        Intent intent = new Intent(ListContentActivity.this, StartActivity.class);
                        // 清除返回栈，这样用户按返回键不会回到需要认证的页面
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        );

        // 添加滚动事件监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 rows, first visible position 14 and 6 attached children, 6 + 14
                // = 20 ≥ 20, so the bottom counts as reached. At position 13 the sum is 19 and the
                // flag is cleared. findFirstVisibleItemPosition gives -1 on an empty list, which
                // the second condition rejects.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // 检查是否滑动到底部
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount 
                    && firstVisibleItemPosition >= 0) {
                    // 滑动到底部，检查hasNext并获取下一页数据
                    if (currentMessageBean != null && 
                        currentMessageBean.isHasNext() && 
                        !hasLoggedBottomReached) {
                        
                        // 获取下一页数据
                        String nextCursor = currentMessageBean.getNextCursor() != null ? 
                            currentMessageBean.getNextCursor().getMsgid() : "";
                        
                        // 使用NewsManager获取下一页数据
                        NewsManager.getSystemPage(
                            ListContentActivity.this,
                            tokenManager.getToken(),
                            20,           // pageSize
                            nextCursor,   // cursor
                            "SYSTEM",     // msgType
                            null,         // readFlag
                            new CommentPageCallback() {
                                // The request this answers sent the msgid of the held cursor, or
                                // an empty string when the bean held no cursor object.
                                @Override
                                public void onSuccess(CommentPageResponse response) {
                                    // 将API响应数据转换为MessageBean
                                    MessageBean newMessageBean = convertToMessageBean(response);
                                    // 合并数据
                                    if (currentMessageBean != null && currentMessageBean.getList() != null) {
                                        // New rows are appended to the list already held, which
                                        // the adapter shows, so it sees every page loaded so far.
                                        // If no list was held, the new page becomes the whole state.
                                        currentMessageBean.getList().addAll(newMessageBean.getList());
                                    } else {
                                        currentMessageBean = newMessageBean;
                                    }
                                    
                                    // 更新nextCursor和hasNext
                                    currentMessageBean.setNextCursor(newMessageBean.getNextCursor());
                                    // Cursor and hasNext always come from the newest page, so the
                                    // next bottom hit continues after it. A page without a cursor
                                    // stores null, which the listener then sends as an empty
                                    // string.
                                    currentMessageBean.setHasNext(newMessageBean.isHasNext());
                                    
                                    // 重置触底标记
                                    hasLoggedBottomReached = false;
                                    
                                    // 更新Adapter数据并刷新RecyclerView
                                    // The adapter holds the merged bean, so it is only told of the
                                    // change: the scroll position and the spacing stay as they are.
                                    newsContentAdapter.notifyDataSetChanged();
                                }

                                // Other errors are dropped, and hasLoggedBottomReached stays true.
                                // Once the list is scrolled off the bottom and back, the same
                                // cursor is requested again.
                                @Override
                                public void onFail(String errorMsg) {
                                    // 获取下一页数据失败，仅处理认证失败
                                    if (errorMsg.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                        TokenManager tokenManager = new TokenManager(getApplicationContext());
                                        tokenManager.clearToken();
                                        ToastUtils.showCustomToast(ListContentActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errorMsg)));
                                        Intent intent = new Intent(ListContentActivity.this, StartActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        );
                        
                        // 标记已记录，避免重复触发
                        hasLoggedBottomReached = true;
                    }
                } else {
                    // 不在底部，重置触底标记
                    hasLoggedBottomReached = false;
                }
            }
        });

    }

    /**
     * 将API响应数据转换为MessageBean
     */
    private MessageBean convertToMessageBean(CommentPageResponse response) {
        // With null data the bean gets neither list, hasNext nor cursor. With data but a null
        // list, only hasNext and the cursor are set.
        MessageBean messageBean = new MessageBean();
        
        // 设置消息列表
         if (response.getData() != null && response.getData().getList() != null) {
             List<MessageBean.ListBean> listBeans = new ArrayList<>();
             
             for (CommentPageResponse.AppMessageRespVO apiMessage : response.getData().getList()) {
                MessageBean.ListBean listBean = new MessageBean.ListBean();
                listBean.setMsgId(apiMessage.getMsgId() != null ? apiMessage.getMsgId().toString() : "");
                listBean.setMsgType(apiMessage.getMsgType() != null ? apiMessage.getMsgType() : "");
                // Numeric fields are stored with intValue(), and a null becomes 0. Null strings
                // become "" and userType is always blank.
                listBean.setUserId(apiMessage.getUserId() != null ? apiMessage.getUserId().intValue() : 0);
                listBean.setUserType("");
                listBean.setTemplateId(apiMessage.getTemplateId() != null ? apiMessage.getTemplateId().intValue() : 0);
                listBean.setTitle(apiMessage.getTitle() != null ? apiMessage.getTitle() : "");
                listBean.setContent(apiMessage.getContent() != null ? apiMessage.getContent() : "");
                listBean.setSendUserId(apiMessage.getSendUserId() != null ? apiMessage.getSendUserId().intValue() : 0);
                listBean.setBusinessId(apiMessage.getBusinessId() != null ? apiMessage.getBusinessId() : "");
                
                // 将createTime转换为relatedData格式
                String relatedData = convertTimeToRelatedData(apiMessage.getCreateTime());
                // createTime is kept only inside this JSON string, not as a time field.
                listBean.setRelatedData(relatedData);
                
                listBean.setReadFlag(apiMessage.getReadFlag() != null ? apiMessage.getReadFlag().intValue() : 0);

                // 设置发送者信息
                if (apiMessage.getSenderUserInfo() != null) {
                    // A row whose sender info is null gets no sender set at all.
                    MessageBean.ListBean.SenderUserInfoBean senderInfo = new MessageBean.ListBean.SenderUserInfoBean();
                    senderInfo.setUserId(apiMessage.getSenderUserInfo().getUserId() != null ? apiMessage.getSenderUserInfo().getUserId().intValue() : 0);
                    senderInfo.setAvatar(apiMessage.getSenderUserInfo().getAvatar() != null ? apiMessage.getSenderUserInfo().getAvatar() : "");
                    senderInfo.setNickName(apiMessage.getSenderUserInfo().getNickName() != null ? apiMessage.getSenderUserInfo().getNickName() : "");
                    listBean.setSenderUserInfo(senderInfo);
                }
                
                listBeans.add(listBean);
            }
            messageBean.setList(listBeans);
        }
        
        // 设置hasNext和nextCursor
        if (response.getData() != null) {
            // A missing hasNext counts as false, which stops further paging.
            messageBean.setHasNext(response.getData().getHasNext() != null ? response.getData().getHasNext().booleanValue() : false);
            
            if (response.getData().getNextCursor() != null) {
                MessageBean.NextCursorBean nextCursor = new MessageBean.NextCursorBean();
                // The cursor object is kept only as its toString() text in msgid, and the scroll
                // listener sends that text back as the next cursor.
                nextCursor.setMsgid(response.getData().getNextCursor().toString());
                messageBean.setNextCursor(nextCursor);
            }
        }
        
        return messageBean;
    }
    
    /**
     * 将API返回的时间格式转换为relatedData格式
     */
    private String convertTimeToRelatedData(String apiTime) {
        try {
            String formattedTime = formatTimestamp(apiTime);
            // Example: an input that formats to date D yields {"submitTime":"D","auditTime":"D"}.
            // The catch returns the same shape with the placeholder in both fields.
            return String.format("{\"submitTime\":\"%s\",\"auditTime\":\"%s\"}", formattedTime, formattedTime);
            
        } catch (Exception e) {
            // 转换失败时返回默认格式
            return "{\"submitTime\":\"暂无\",\"auditTime\":\"暂无\"}";
        }
    }
    
    /**
     * 格式化时间戳为可读格式（仅日期）
     */
    private String formatTimestamp(String timestamp) {
        // Null or empty input returns the placeholder without any parsing.
        if (timestamp == null || timestamp.isEmpty()) {
            return "暂无";
        }
        try {
            // 时间戳格式，转换为日期
            long time = Long.parseLong(timestamp);
            // Values below 10^10 are taken as seconds: 1700000000 becomes 1700000000000 ms, while
            // a 13-digit millisecond value passes unchanged. Only the date is kept, in the
            // device's default locale and time zone.
            if (time < 10000000000L) {
                time *= 1000;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.format(new Date(time));
        } catch (NumberFormatException e) {
            // 日期格式，尝试解析并转换
            try {
                // Non-numeric input is tried as "yyyy-MM-dd HH:mm:ss" and cut to its date part.
                // Input that fails both parses is returned unchanged.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(timestamp);
                if (date != null) {
                    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
                }
            } catch (Exception ignored) {
                // 解析失败时返回原始字符串
            }
            return timestamp;
        }
    }

}
