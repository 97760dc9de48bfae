/*
 * Shows one discussion post at the top and a paged list of its comments below. From here the user
 * can like the post or a comment, write a new comment, reply to a comment, and report, share or
 * copy either. The post arrives as a serialized intent extra. initData renders it and requests the
 * first page of 50 root comments; child replies for each loaded comment are then fetched in pages
 * of 10, tracked in per-comment maps of cursors, has-more flags and in-flight flags keyed by
 * comment id. After any successful submit, all paging state is reset and the first page is
 * reloaded, while the ids of expanded comments are carried over and expanded again. Any successful
 * like or submit marks the data as changed, so leaving the screen returns RESULT_OK.
 */
package com.brinodex.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.adapter.CommentAdapter;
import com.brinodex.app.adapter.UniversalImageAdapter;
import com.brinodex.app.bean.CommentResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.home.CommentCallback;
import com.brinodex.app.network.interfaces.home.OperationCallback;
import com.brinodex.app.util.ImageItemDecoration;
import com.brinodex.app.util.TimeUtils;
import com.brinodex.app.view.HomeDiscussionOptionsDialog;
import com.brinodex.app.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Driven by the BaseActivity hooks: initContentView sets the layout, initView finds views and
 * wires every listener, and initData loads the post and starts the first comment request.
 * Listeners that read discussionItem or tokenManager depend on initData having filled them.
 */
public class CommentListActivity extends BaseActivity {
    private static final String TAG = "CommentListActivity";
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;
    private ViewGroup postIdLayout;
    private TextView institution;
    private ViewGroup originalMessageContainer;
    private ImageView userAvatar;
    private TextView userNickname;
    private TextView postTime;
    private TextView ipAddress;
    private TextView messageContent;
    private TextView likeCount;
    private TextView commentButton;
    private RecyclerView originalMessageImageRecyclerView;
    private NestedScrollView nestedScrollView;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private TokenManager tokenManager;
    /**
     * Cursor for the next page of root comments. Null means the next request fetches the first
     * page, and the load callbacks use that to decide between replacing and appending the adapter
     * data.
     */
    private String nextCursor = null;
    /**
     * Set while a root-comment request is in flight and cleared in both callbacks, so scroll
     * events and reloads that arrive meanwhile are dropped, not queued.
     */
    private boolean isLoading = false;
    /**
     * Taken from the server's hasNext flag after each page. Once false, loadCommentData and
     * loadCommentDataWithExpandedState return at once until a successful submit sets it back to
     * true.
     */
    private boolean hasMoreData = true;
    /**
     * The post shown at the top, read from the intent in initData. Its like flag, like count and
     * comment count are changed in place after successful requests.
     */
    private MessageResponse.DiscussionItem discussionItem;
    
    /**
     * Per root comment id, the cursor for its next page of child replies, stored as a string or
     * null when the server returned none. Cleared on every successful submit, so child paging
     * restarts from the first page.
     */
    private Map<String, String> childCommentCursors = new HashMap<>();
    /**
     * Per root comment id, the last hasNext value for its child replies. A missing entry means no
     * page has loaded yet, which loadChildComments treats as needing a request.
     */
    private Map<String, Boolean> childCommentHasMore = new HashMap<>();
    /**
     * Per root comment id, whether a child-reply request is in flight. Both child loaders return
     * early while it is true, so two triggers for the same comment make only one request.
     */
    private Map<String, Boolean> childCommentLoading = new HashMap<>();

    /**
     * Each dialog is built lazily on first use and kept for reuse. The comment dialog and the
     * reply dialog inflate the same layout but are separate instances with separate views.
     */
    private Dialog commentDialog;
    private Dialog replyDialog;
    private EditText commentContentEdit;
    private EditText replyContentEdit;
    private TextView replyWordCountText;
    private Button replyConfirmButton;
    private ImageView replyCloseButton;
    private TextView replyTargetName;
    private TextView replyTargetContent;
    private ImageView closeButton;
    /**
     * Comment the reply dialog currently targets. It is set each time a reply dialog opens, read
     * by the confirm handlers and submitReply, and reset to null after a successful submit.
     */
    private CommentResponse.CommentItem currentReplyItem;
    
    /**
     * Ids of root comments whose child list was expanded through a load. The set is copied before
     * each post-submit reload and handed to the adapter, so expansion survives the refresh.
     */
    private Set<String> expandedComments = new HashSet<>();

    /**
     * Set by any successful like, unlike or submit. The back button and onBackPressed report
     * RESULT_OK only when it is true; otherwise the caller gets the activity's default result.
     */
    private boolean dataChanged = false;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_comment_list);
    }

    @Override
    protected void initView() {
        // Status bar setup happens before the views are looked up; the override at the end of the
        // class makes it white with dark icons.
        setStatusBarWhite();
        recyclerView = findViewById(R.id.recyclerView);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
        moreButton = findViewById(R.id.more_button);
        postIdLayout = findViewById(R.id.post_id);
        institution = findViewById(R.id.institution);
        originalMessageContainer = findViewById(R.id.original_message_container);
        userAvatar = findViewById(R.id.user_avatar);
        userNickname = findViewById(R.id.user_nickname);
        postTime = findViewById(R.id.post_time);
        ipAddress = findViewById(R.id.ip_address);
        messageContent = findViewById(R.id.message_content);
        likeCount = findViewById(R.id.like_count);
        commentButton = findViewById(R.id.comment_button);
        originalMessageImageRecyclerView = findViewById(R.id.original_message_image_recycler_view);

        titleText.setText("\u8bc4\u8bba\u5217\u8868");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed, so both ways out of the screen report the same result.
                if (hasDataChanged()) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiscussionOptionsDialog();
            }
        });
        
        // The layout may lack this area, hence the null check. Tapping it opens the detail screen
        // for the post's agency, with the agency id passed as a string extra.
        if (postIdLayout != null) {
            postIdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (discussionItem == null) return;
                    Intent intent = new Intent(CommentListActivity.this, MobileDetailActivity.class);
                    intent.putExtra("agencyId", String.valueOf(discussionItem.getAgencyId()));
                    startActivity(intent);
                }
            });
        }
        
        // Long-pressing the post opens the same options menu as the more button.
        originalMessageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDiscussionOptionsDialog();
                return true;
            }
        });
        
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog();
            }
        });
        
        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "\u70b9\u8d5e\u539f\u59cb\u6d88\u606f: " + discussionItem.getDiscussionId() + 
                      ", \u662f\u5426\u5df2\u70b9\u8d5e: " + discussionItem.isLikeFlag());
                
                // The request is chosen from the post's current like flag. The UI changes only
                // after the server answers, unlike the comment likes below, which update first and
                // roll back on failure.
                if (discussionItem.isLikeFlag()) {
                    HomeManager.unlikeDiscussion(CommentListActivity.this, tokenManager.getToken(), 
                                                discussionItem.getDiscussionId(), new OperationCallback() {
                        @Override
                        public void onSuccess(MessageResponse message) {
                            Log.d(TAG, "\u53d6\u6d88\u70b9\u8d5e\u6210\u529f: " + message.getMsg());
                            ToastUtils.showCustomToast(CommentListActivity.this, "\u53d6\u6d88\u70b9\u8d5e\u6210\u529f");
                            
                            discussionItem.setLikeFlag(false);
                            // Clamped at zero, so a count that is already 0 cannot become -1. For
                            // example, a count of 1 becomes 0, and the label then shows no number.
                            discussionItem.setLikeCount(Math.max(0, discussionItem.getLikeCount() - 1));
                            
                            int likeCount = discussionItem.getLikeCount();
                            // A count of zero is shown as blank text, matching
                            // displayOriginalMessage.
                            if (likeCount > 0) {
                                CommentListActivity.this.likeCount.setText(String.valueOf(likeCount));
                            } else {
                                CommentListActivity.this.likeCount.setText("");
                            }
                            // The unliked icon is tinted grey, while the liked branch clears the
                            // tint so that icon's own colours show.
                            CommentListActivity.this.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.thumb_up, 0, 0, 0);
                            CommentListActivity.this.likeCount.setCompoundDrawableTintList(ColorStateList.valueOf(0xFF666666));
                            
                            // Only a confirmed change marks the screen as changed; a failed
                            // request leaves the flag alone.
                            dataChanged = true;
                        }

                        @Override
                        public void onFail(String error) {
                            Log.e(TAG, "\u53d6\u6d88\u70b9\u8d5e\u5931\u8d25: " + error);
                            ToastUtils.showCustomToast(CommentListActivity.this, "\u53d6\u6d88\u70b9\u8d5e\u5931\u8d25");
                        }
                    });
                } else {
                    HomeManager.likeDiscussion(CommentListActivity.this, tokenManager.getToken(), 
                                              discussionItem.getDiscussionId(), new OperationCallback() {
                        @Override
                        public void onSuccess(MessageResponse message) {
                            Log.d(TAG, "\u70b9\u8d5e\u6210\u529f: " + message.getMsg());
                            ToastUtils.showCustomToast(CommentListActivity.this, "\u70b9\u8d5e\u6210\u529f");
                            
                            discussionItem.setLikeFlag(true);
                            discussionItem.setLikeCount(discussionItem.getLikeCount() + 1);
                            
                            CommentListActivity.this.likeCount.setText(String.valueOf(discussionItem.getLikeCount()));
                            CommentListActivity.this.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.thumb_up2, 0, 0, 0);
                            CommentListActivity.this.likeCount.setCompoundDrawableTintList(null);
                            
                            dataChanged = true;
                        }

                        @Override
                        public void onFail(String error) {
                            Log.e(TAG, "\u70b9\u8d5e\u5931\u8d25: " + error);
                            ToastUtils.showCustomToast(CommentListActivity.this, "\u70b9\u8d5e\u5931\u8d25");
                        }
                    });
                }
            }
        });
        
        // The list stays hidden until a load returns at least one comment. The load callbacks
        // toggle visibility from the adapter's item count.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentAdapter(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.GONE);
        adapter.setOnCommentClickListener(new CommentAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(CommentResponse.CommentItem item, int position) {
                Log.d(TAG, "\u70b9\u51fb\u4e86\u8bc4\u8bba: " + item.getContent());
            }
        });

        adapter.setOnLikeClickListener(new CommentAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(CommentResponse.CommentItem item, int position, boolean isLiked) {
                // In-flight guard kept by the adapter for each comment. A second tap while the
                // same comment's request is pending is ignored, which also keeps the saved
                // original count valid for the rollback.
                if (adapter.isCommentLiking(item.getCommentId())) {
                    Log.d(TAG, "\u8bc4\u8bba\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u5ffd\u7565\u70b9\u51fb: " + item.getCommentId());
                    return;
                }
                
                // Marked busy before the optimistic change. Each callback clears it, so the
                // comment accepts taps again only after the server has answered.
                adapter.setCommentLiking(item.getCommentId(), true);
                
                Log.d(TAG, "\u70b9\u8d5e\u8bc4\u8bba: " + item.getCommentId() + ", \u662f\u5426\u5df2\u70b9\u8d5e: " + isLiked);

                // Update the UI optimistically and roll back if the request fails
                if (isLiked) {
                    // The count before the change is kept so onFail can restore it exactly. For
                    // example, 5 shown as 4 during the request goes back to 5 if unliking fails.
                    int originalLikeCount = item.getLikeCount();
                    item.setLikeCount(Math.max(0, item.getLikeCount() - 1));
                    item.setLikeFlag(false);
                    // position is the adapter position at tap time; the rollback in onFail
                    // refreshes that same position.
                    adapter.notifyItemChanged(position);
                    HomeManager.unlikeComment(CommentListActivity.this, tokenManager.getToken(), item.getCommentId(), new OperationCallback() {
                        @Override
                        public void onSuccess(MessageResponse message) {
                            Log.d(TAG, "\u53d6\u6d88\u70b9\u8d5e\u6210\u529f: " + message.getMsg());
                            adapter.setCommentLiking(item.getCommentId(), false);
                            
                            dataChanged = true;
                        }

                        @Override
                        public void onFail(String error) {
                            Log.e(TAG, "\u53d6\u6d88\u70b9\u8d5e\u5931\u8d25: " + error);
                            ToastUtils.showCustomToast(CommentListActivity.this, "\u53d6\u6d88\u70b9\u8d5e\u5931\u8d25");
                            item.setLikeCount(originalLikeCount);
                            item.setLikeFlag(true);
                            adapter.notifyItemChanged(position);
                            adapter.setCommentLiking(item.getCommentId(), false);
                        }
                    });
                } else {
                    int originalLikeCount = item.getLikeCount();
                    // Liking adds one at once; for example, 0 shows as 1 and reverts to 0 if the
                    // request fails.
                    item.setLikeCount(item.getLikeCount() + 1);
                    item.setLikeFlag(true);
                    adapter.notifyItemChanged(position);
                    Log.e("devuser", item.getCommentId());

                    HomeManager.likeComment(CommentListActivity.this, tokenManager.getToken(), item.getCommentId(), new OperationCallback() {
                        @Override
                        public void onSuccess(MessageResponse message) {
                            Log.d(TAG, "\u70b9\u8d5e\u6210\u529f: " + message.getMsg());
                            adapter.setCommentLiking(item.getCommentId(), false);
                            
                            dataChanged = true;
                        }

                        @Override
                        public void onFail(String error) {
                            Log.e(TAG, "\u70b9\u8d5e\u5931\u8d25: " + error);
                            ToastUtils.showCustomToast(CommentListActivity.this, "\u70b9\u8d5e\u5931\u8d25");
                            item.setLikeCount(originalLikeCount);
                            item.setLikeFlag(false);
                            adapter.notifyItemChanged(position);
                            adapter.setCommentLiking(item.getCommentId(), false);
                        }
                    });
                }
            }
        });

        adapter.setOnReplyClickListener(new CommentAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(CommentResponse.CommentItem item, int position) {
                Log.d(TAG, "\u56de\u590d\u8bc4\u8bba: " + item.getCommentId());
                showReplyDialog(item);
            }
        });

        adapter.setOnLoadMoreChildClickListener(new CommentAdapter.OnLoadMoreChildClickListener() {
            @Override
            public void onLoadMoreChildClick(CommentResponse.CommentItem item, int position) {
                Log.d(TAG, "\u67e5\u770b\u66f4\u591a\u5b50\u8bc4\u8bba: " + item.getCommentId());
                
                String commentId = item.getCommentId();
                String currentCursor = childCommentCursors.get(commentId);
                Boolean hasMore = childCommentHasMore.get(commentId);
                
                Log.d(TAG, "\u5b50\u8bc4\u8bba\u5206\u9875\u4fe1\u606f - CommentId: " + commentId + 
                      ", Cursor: " + currentCursor + ", HasMore: " + hasMore);
                
                // Loads the next child page only when the last response said more exist and gave a
                // cursor. A comment whose children were never loaded has no entries here, so it
                // gets the toast, not a request.
                if (hasMore != null && hasMore && currentCursor != null) {
                    loadChildComments(item, position, true);
                } else {
                    Log.d(TAG, "\u6ca1\u6709\u66f4\u591a\u5b50\u8bc4\u8bba\u6570\u636e");
                    ToastUtils.showCustomToast(CommentListActivity.this, "\u6ca1\u6709\u66f4\u591a\u56de\u590d\u4e86");
                }
            }
        });

        adapter.setOnChildCommentReplyClickListener(new CommentAdapter.OnChildCommentReplyClickListener() {
            @Override
            public void onChildCommentReplyClick(CommentResponse.CommentItem parentItem, CommentResponse.CommentItem childItem, int position) {
                Log.d(TAG, "\u56de\u590d\u5b50\u8bc4\u8bba: " + childItem.getCommentId() + 
                      ", \u7236\u8bc4\u8bba: " + parentItem.getCommentId());
                
                // Replies to a child comment use a dialog whose confirm button calls submitReply
                // directly. showReplyDialog instead routes on the target's parent and root ids.
                showChildCommentReplyDialog(parentItem, childItem);
            }
        });

        adapter.setOnCommentLongClickListener(new CommentAdapter.OnCommentLongClickListener() {
            @Override
            public void onCommentLongClick(CommentResponse.CommentItem item, int position) {
                Log.d(TAG, "\u957f\u6309\u8bc4\u8bba: " + item.getCommentId());
                // Long-pressing a comment opens the options menu, with report, share and copy
                // bound to that comment.
                showCommentOptionsDialog(item);
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The scroll view's single child holds both the post and the list, so its height
                // is the full scrollable content height.
                View contentView = v.getChildAt(0);
                if (contentView != null) {
                    int contentHeight = contentView.getHeight();
                    int scrollViewHeight = v.getHeight();
                    
                    // Checked before the bottom test, so nothing is computed or logged while a
                    // page is loading or after the last page.
                    if (isLoading || !hasMoreData) {
                        return;
                    }
                    
                    // Load the next page once scrolled to within 100px of the bottom
                    if (scrollY + scrollViewHeight >= contentHeight - 100) {
                        // Example: scrollY 1900 with an 800 px view reaches 2700, which is at
                        // least 2750 minus 100 for 2750 px of content, so this branch runs.
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (linearLayoutManager != null) {
                            int itemCount = linearLayoutManager.getItemCount();
                            
                            // Further pages load only when at least 50 items are present, the root
                            // page size requested. For example, with 23 items nothing is requested
                            // here even if hasMoreData is still true.
                            if (itemCount >= 50) {
                                Log.d(TAG, "\u89e6\u53d1\u5206\u9875\u52a0\u8f7d - \u5f53\u524d\u6570\u636e\u91cf: " + itemCount + ", \u662f\u5426\u6709\u66f4\u591a\u6570\u636e: " + hasMoreData);
                                loadCommentData();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The post must be passed as a Serializable extra under this key. Without it the screen
        // closes, and nothing else in initData runs.
        discussionItem = (MessageResponse.DiscussionItem) getIntent().getSerializableExtra("discussion_item");
        if (discussionItem == null) {
            Log.e(TAG, "\u672a\u83b7\u53d6\u5230\u8ba8\u8bba\u9879\u6570\u636e");
            finish();
            return;
        }
        
        Log.d(TAG, "\u83b7\u53d6\u5230\u8ba8\u8bba\u9879\u6570\u636e:");
        Log.d(TAG, "Discussion ID: " + discussionItem.getDiscussionId());
        Log.d(TAG, "Content: " + discussionItem.getContent());
        Log.d(TAG, "User ID: " + discussionItem.getUserId());
        Log.d(TAG, "Like Count: " + discussionItem.getLikeCount());
        if (discussionItem.getUserInfo() != null) {
            Log.d(TAG, "User Nickname: " + discussionItem.getUserInfo().getNickName());
            Log.d(TAG, "User Avatar: " + discussionItem.getUserInfo().getAvatar());
        }

        // Created before the first request, because loadCommentData and every like or submit read
        // the token from it.
        tokenManager = new TokenManager(this);
        
        // Renders the post synchronously, then starts the asynchronous first page of comments
        // while nextCursor is still null.
        displayOriginalMessage();
        
        loadCommentData();
    }

    private void showDiscussionOptionsDialog() {
        // Does nothing until the post has been loaded.
        if (discussionItem == null) return;
        
        HomeDiscussionOptionsDialog dialog = new HomeDiscussionOptionsDialog();
        dialog.setOnOptionSelectedListener(new HomeDiscussionOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onReportSelected() {
                Intent intent = new Intent(CommentListActivity.this, ReportActivity.class);
                // The whole post object is handed to the report screen, so it must stay
                // Serializable.
                intent.putExtra("discussion_item", discussionItem);
                startActivity(intent);
            }
            
            @Override
            public void onShareSelected() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareContent = "";
                // The share text is a label built from the author's nickname, or a fixed fallback
                // label when the nickname is missing or empty, followed by the post content.
                if (discussionItem.getUserInfo() != null && discussionItem.getUserInfo().getNickName() != null && !discussionItem.getUserInfo().getNickName().isEmpty()) {
                    shareContent = discussionItem.getUserInfo().getNickName() + "\u7684\u8ba8\u8bba\uff1a";
                } else {
                    shareContent = "\u533f\u540d\u7684\u8ba8\u8bba\uff1a";
                }
                shareContent += discussionItem.getContent();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                // Wrapped in a chooser, so the user picks the target app every time.
                startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u5230"));
            }
            
            @Override
            public void onCopySelected() {
                // Copies only the post content as plain text, under the fixed clip label given
                // here.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("\u8ba8\u8bba\u5185\u5bb9", discussionItem.getContent());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showCustomToast(CommentListActivity.this, "\u5185\u5bb9\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
            }
            
            @Override
            public void onDismissSelected() {
            }
        });
        // onDismissSelected is left empty, so dismissing the dialog changes nothing on this
        // screen.
        dialog.show(this);
    }

    private void showCommentOptionsDialog(CommentResponse.CommentItem commentItem) {
        if (commentItem == null) return;
        
        HomeDiscussionOptionsDialog dialog = new HomeDiscussionOptionsDialog();
        dialog.setOnOptionSelectedListener(new HomeDiscussionOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onReportSelected() {
                Intent intent = new Intent(CommentListActivity.this, ReportActivity.class);
                // A post report sends only discussion_item. A comment report sends the comment
                // under comment_item plus a business_type extra of 1.
                intent.putExtra("comment_item", commentItem);
                intent.putExtra("business_type", 1);
                startActivity(intent);
            }
            
            @Override
            public void onShareSelected() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareContent = "";
                // Same share format as the post, built from the comment's author and content.
                if (commentItem.getUserInfo() != null && commentItem.getUserInfo().getNickName() != null && !commentItem.getUserInfo().getNickName().isEmpty()) {
                    shareContent = commentItem.getUserInfo().getNickName() + "\u7684\u8bc4\u8bba\uff1a";
                } else {
                    shareContent = "\u533f\u540d\u7684\u8bc4\u8bba\uff1a";
                }
                shareContent += commentItem.getContent();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u5230"));
            }
            
            @Override
            public void onCopySelected() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("\u8bc4\u8bba\u5185\u5bb9", commentItem.getContent());
                clipboard.setPrimaryClip(clip);
                ToastUtils.showCustomToast(CommentListActivity.this, "\u5185\u5bb9\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f");
            }
            
            @Override
            public void onDismissSelected() {
            }
        });
        dialog.show(this);
    }

    private void displayOriginalMessage() {
        if (discussionItem != null) {
            if (discussionItem.getUserInfo() != null && discussionItem.getUserInfo().getNickName() != null && !discussionItem.getUserInfo().getNickName().isEmpty()) {
                // Falls back to a fixed label when the author info or nickname is missing or
                // empty.
                userNickname.setText(discussionItem.getUserInfo().getNickName());
            } else {
                userNickname.setText("\u533f\u540d");
            }
            
            if (discussionItem.getCreateTime() != null) {
                // The creation time is a numeric string in seconds or milliseconds.
                // formatTimestamp normalizes it and returns the raw text if it does not parse.
                String formattedTime = formatTimestamp(discussionItem.getCreateTime());
                postTime.setText(formattedTime);
            } else {
                postTime.setText("");
            }
            
            // The city is shown only when the IP detail carries an IP value; otherwise the label
            // is cleared.
            if (discussionItem.getUserInfo() != null && 
                discussionItem.getUserInfo().getIpDetail() != null &&
                discussionItem.getUserInfo().getIpDetail().getIp() != null) {
                ipAddress.setText(discussionItem.getUserInfo().getIpDetail().getCity());
            } else {
                ipAddress.setText("");
            }
            
            // Whitespace-only content counts as empty and hides the text view, so an image-only
            // post shows no blank line.
            if (discussionItem.getContent() != null && !discussionItem.getContent().trim().isEmpty()) {
                messageContent.setText(discussionItem.getContent());
                messageContent.setVisibility(View.VISIBLE);
            } else {
                messageContent.setText("");
                messageContent.setVisibility(View.GONE);
            }

            // The image grid is set up between the text and the like row, using the post's image
            // list.
            setupOriginalMessageImageDisplay();
            
            int likeCount = discussionItem.getLikeCount();
            if (likeCount > 0) {
                this.likeCount.setText(String.valueOf(likeCount));
            } else {
                this.likeCount.setText("");
            }
            
            // Icon and tint follow the current like flag, using the same pairs the like handler
            // applies, so the first render and later toggles look alike.
            if (discussionItem.isLikeFlag()) {
                this.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.thumb_up2, 0, 0, 0);
                this.likeCount.setCompoundDrawableTintList(null);
            } else {
                this.likeCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.thumb_up, 0, 0, 0);
                this.likeCount.setCompoundDrawableTintList(ColorStateList.valueOf(0xFF666666));
            }
            
            // A missing user info object shows the placeholder image.
            loadUserAvatar(userAvatar, discussionItem.getUserInfo());
            
            // The prefix label is always shown; the agency name is appended only when present.
            if (discussionItem.getAgencyName() != null && !discussionItem.getAgencyName().isEmpty()) {
                institution.setText("\u6b63\u5728\u8ba8\u8bba\uff1a" + discussionItem.getAgencyName());
            } else {
                institution.setText("\u6b63\u5728\u8ba8\u8bba\uff1a");
            }
        }
    }

    private void setupOriginalMessageImageDisplay() {
        // The grid is shown only for a non-empty image list; otherwise it is hidden.
        if (discussionItem != null && 
            discussionItem.getImageList() != null && 
            !discussionItem.getImageList().isEmpty()) {
            
            originalMessageImageRecyclerView.setVisibility(View.VISIBLE);
            
            UniversalImageAdapter imageAdapter = new UniversalImageAdapter(
                this, 
                discussionItem.getImageList()
            );
            originalMessageImageRecyclerView.setAdapter(imageAdapter);
            
            int imageCount = discussionItem.getImageList().size();
            GridLayoutManager layoutManager;
            
            // The column count follows the image count. One image fills a single column, two sit
            // side by side, and three or more use three columns; for example, 5 images give rows
            // of 3 and 2.
            if (imageCount == 1) {
                layoutManager = new GridLayoutManager(this, 1);
            } else if (imageCount == 2) {
                layoutManager = new GridLayoutManager(this, 2);
            } else {
                layoutManager = new GridLayoutManager(this, 3);
            }
            
            originalMessageImageRecyclerView.setLayoutManager(layoutManager);

            // Adds spacing of 8 between grid cells through the project's decoration.
            ImageItemDecoration itemDecoration = new ImageItemDecoration(8);
            originalMessageImageRecyclerView.addItemDecoration(itemDecoration);
            
            // Tapping an image opens the full-screen viewer with the post's URL list and the index
            // to start at.
            imageAdapter.setOnImageClickListener((view, position) -> {
                Intent intent = new Intent(this, ImageViewActivity.class);
                ArrayList<String> imageUrls = new ArrayList<>();
                int current = 0;
                for (MessageResponse.ImageItem imageItem : discussionItem.getImageList()) {
                    // Entries without a URL are left out of the list handed to the viewer, so it
                    // opens at the tapped image's index among the others.
                    if (imageItem.getImageUrl() != null && !imageItem.getImageUrl().isEmpty()) {
                        // Matched by reference against the tapped entry. Example: entries A, B
                        // with no URL, and C; tapping C at position 2 yields the list A, C and a
                        // start index of 1.
                        if (imageItem == discussionItem.getImageList().get(position)) {
                            current = imageUrls.size();
                        }
                        imageUrls.add(imageItem.getImageUrl());
                    }
                }
                intent.putStringArrayListExtra("image_urls", imageUrls);
                intent.putExtra("current_position", current);
                startActivity(intent);
            });
        } else {
            originalMessageImageRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showCommentDialog() {
        // Built only once; later calls skip the inflation and listener wiring and only reset the
        // content below.
        if (commentDialog == null) {
            commentDialog = new Dialog(this, R.style.BottomDialogStyle);
            // Shares the reply layout, so the view ids keep their reply_ names even for a
            // top-level comment.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.reply_dialog_layout, null);
            commentDialog.setContentView(dialogView);
            
            // Anchored to the bottom at full screen width, with the height wrapping the content.
            Window window = commentDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            commentContentEdit = dialogView.findViewById(R.id.reply_content_edit);
            TextView wordCountText = dialogView.findViewById(R.id.reply_word_count);
            Button confirmButton = dialogView.findViewById(R.id.reply_confirm_button);
            closeButton = dialogView.findViewById(R.id.reply_close_button);
            View replyInfo = dialogView.findViewById(R.id.reply_target_info);
            
            // A top-level comment has no reply target
            if (replyInfo != null) {
                replyInfo.setVisibility(View.GONE);
            }
            
            commentContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    // The counter shows the raw length, spaces included, against the 500 limit but
                    // does not block typing. For example, 620 characters show 620/500, and the
                    // submit check then refuses them.
                    wordCountText.setText(length + "/500");
                }
            });
            
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentDialog.dismiss();
                }
            });
            
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitComment();
                }
            });
        }
        
        // The dialog is built once and reused, so text, counter and button are reset on every show.
        commentContentEdit.setText("");
        // Looked up again from the dialog, because the views found while building it were locals
        // of that earlier call.
        TextView wordCountText = commentDialog.findViewById(R.id.reply_word_count);
        if (wordCountText != null) {
            wordCountText.setText("0/500");
        }
        Button confirmButton = commentDialog.findViewById(R.id.reply_confirm_button);
        // Re-enables the button in case the last submit left it disabled and showing the
        // in-progress label.
        confirmButton.setEnabled(true);
        confirmButton.setText("\u53d1\u9001");
        commentDialog.show();
    }

    private void submitComment() {
        // Leading and trailing spaces are trimmed before both checks. Whitespace-only input
        // therefore counts as empty, and the 500 limit applies to the trimmed text.
        String content = commentContentEdit.getText().toString().trim();
        
        if (content.isEmpty()) {
            ToastUtils.showCustomToast(this, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
            return;
        }
        
        if (content.length() > 500) {
            ToastUtils.showCustomToast(this, "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7500\u5b57");
            return;
        }
        
        // A comment needs the logged-in user. With no user bean, or a user id of 0, a toast is
        // shown and nothing is sent.
        UserBean userBean = AppContext.getInstance().getUserBean();
        if (userBean == null) {
            ToastUtils.showCustomToast(this, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        
        Long userId = (long) userBean.getUserId();
        if (userId == 0) {
            ToastUtils.showCustomToast(this, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
            return;
        }
        
        // Disable the button to prevent duplicate submissions
        Button confirmButton = commentDialog.findViewById(R.id.reply_confirm_button);
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
            confirmButton.setText("\u63d0\u4ea4\u4e2d...");
        }
        
        // Top-level comment: parentId and replyUserId are null
        Log.d("devuser111", "=== \u63d0\u4ea4\u4e00\u7ea7\u8bc4\u8bba ===");
        Log.d("devuser111", "AgencyId: " + discussionItem.getAgencyId());
        Log.d("devuser111", "DiscussionId: " + discussionItem.getDiscussionId());
        Log.d("devuser111", "UserId: " + userId);
        Log.d("devuser111", "ParentId: null");
        Log.d("devuser111", "ReplyUserId: null");
        Log.d("devuser111", "Content: " + content);
        Log.e("devuser111","\u8fd9\u91cc\u662f\u4e8c\u7ea7\u56de\u590d\u4e8c\u7ea71");
        
        // The request takes the agency and discussion ids from the post and the user id from the
        // session.
        HomeManager.addComment(this, tokenManager.getToken(), 
                discussionItem.getAgencyId(),
                discussionItem.getDiscussionId(), userId, null, null, content,
                new OperationCallback() {
                    @Override
                    public void onSuccess(MessageResponse message) {
                        Log.d(TAG, "\u8bc4\u8bba\u63d0\u4ea4\u6210\u529f: " + message.getMsg());
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u8bc4\u8bba\u63d0\u4ea4\u6210\u529f");
                        
                        // Closed only on success, so after a failure the typed text stays in the
                        // dialog for another try.
                        commentDialog.dismiss();
                        
                        // The local comment count is incremented here instead of being reloaded;
                        // dataChanged lets the caller refresh its own copy.
                        discussionItem.setCommentCount(discussionItem.getCommentCount() + 1);
                        
                        // Reset paging but keep the expanded comment ids
                        nextCursor = null;
                        hasMoreData = true;
                        // A copy is needed because restoreExpandedState clears expandedComments
                        // before adding from its argument. Passing the live set would empty it
                        // before it is read.
                        Set<String> savedExpandedComments = new HashSet<>(expandedComments);
                        // Child cursors, has-more flags and loading flags are dropped, so every
                        // comment's replies load again from their first page after the reload.
                        childCommentCursors.clear();
                        childCommentHasMore.clear();
                        childCommentLoading.clear();
                        currentReplyItem = null;
                        
                        // Runs with nextCursor null and hasMoreData true, so it fetches the first
                        // page and replaces the list. If a root page request is still in flight,
                        // it returns without reloading.
                        loadCommentDataWithExpandedState(savedExpandedComments);
                        
                        dataChanged = true;
                    }

                    @Override
                    public void onFail(String error) {
                        Log.e(TAG, "\u8bc4\u8bba\u63d0\u4ea4\u5931\u8d25: " + error);
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u8bc4\u8bba\u63d0\u4ea4\u5931\u8d25");
                        
                        // Re-enabled here for another try; a later show of the dialog resets it too.
                        Button confirmButton = commentDialog.findViewById(R.id.reply_confirm_button);
                        if (confirmButton != null) {
                            confirmButton.setEnabled(true);
                            confirmButton.setText("\u53d1\u9001");
                        }
                    }
                });
    }



    private void showChildCommentReplyDialog(CommentResponse.CommentItem parentItem, CommentResponse.CommentItem childItem) {
        // Set before the dialog is built or reused, because the confirm handler reads it when
        // tapped.
        currentReplyItem = childItem;
        // Whichever reply method runs first builds the shared dialog and assigns the reply view
        // fields that both methods use.
        if (replyDialog == null) {
            replyDialog = new Dialog(this, R.style.BottomDialogStyle);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.reply_dialog_layout, null);
            replyDialog.setContentView(dialogView);
            
            Window window = replyDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            
            replyContentEdit = dialogView.findViewById(R.id.reply_content_edit);
            replyWordCountText = dialogView.findViewById(R.id.reply_word_count);
            replyConfirmButton = dialogView.findViewById(R.id.reply_confirm_button);
            replyCloseButton = dialogView.findViewById(R.id.reply_close_button);
            replyTargetName = dialogView.findViewById(R.id.reply_target_name);
            replyTargetContent = dialogView.findViewById(R.id.reply_target_content);
            
            replyContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    replyWordCountText.setText(length + "/500");
                }
            });
            
            replyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyDialog.dismiss();
                }
            });
            
            replyConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("devuser","\u70b9\u51fb21");
                    submitReply();
                }
            });
        } else {
            // The dialog is shared with showReplyDialog, so rebind the confirm button
            replyConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("devuser","\u70b9\u51fb2");
                    submitReply();
                }
            });
        }
        
        // The header shows whom the reply targets, with the same nickname fallback used elsewhere.
        if (childItem.getUserInfo() != null && childItem.getUserInfo().getNickName() != null && !childItem.getUserInfo().getNickName().isEmpty()) {
            replyTargetName.setText(childItem.getUserInfo().getNickName());
        } else {
            replyTargetName.setText("\u533f\u540d");
        }
        
        if (childItem.getContent() != null) {
            replyTargetContent.setText(childItem.getContent());
        } else {
            replyTargetContent.setText("");
        }
        
        // Text, counter and button are reset on every show, because the dialog and its views are
        // reused between targets.
        replyContentEdit.setText("");
        replyWordCountText.setText("0/500");
        
        replyConfirmButton.setEnabled(true);
        replyConfirmButton.setText("\u53d1\u9001");
        
        replyDialog.show();
    }

    private void showReplyDialog(CommentResponse.CommentItem item) {
        currentReplyItem = item;
        if (replyDialog == null) {
            replyDialog = new Dialog(this, R.style.BottomDialogStyle);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.reply_dialog_layout, null);
            replyDialog.setContentView(dialogView);

            Window window = replyDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            replyContentEdit = dialogView.findViewById(R.id.reply_content_edit);
            replyWordCountText = dialogView.findViewById(R.id.reply_word_count);
            replyConfirmButton = dialogView.findViewById(R.id.reply_confirm_button);
            replyCloseButton = dialogView.findViewById(R.id.reply_close_button);
            replyTargetName = dialogView.findViewById(R.id.reply_target_name);
            replyTargetContent = dialogView.findViewById(R.id.reply_target_content);

            replyContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    int length = s.length();
                    replyWordCountText.setText(length + "/500");
                }
            });
            
            replyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyDialog.dismiss();
                }
            });
        }

        // Bound on every show, because showChildCommentReplyDialog rebinds the shared button.
        replyConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("devuser","\u70b9\u51fb1");
                // Routes by the target's ids. A comment whose parent id differs from its root id
                // goes to submitChildCommentReply, which sends no reply user. Otherwise, including
                // a null parent id or a parent equal to the root, submitReply sends the target's
                // author as the reply user.
                if (currentReplyItem != null && currentReplyItem.getParentId() != null && !currentReplyItem.getParentId().equals(currentReplyItem.getRootId())) {
                    submitChildCommentReply(null, currentReplyItem);
                } else {
                    submitReply();
                }
            }
        });

        if (item.getUserInfo() != null && item.getUserInfo().getNickName() != null && !item.getUserInfo().getNickName().isEmpty()) {
            replyTargetName.setText(item.getUserInfo().getNickName());
        } else {
            replyTargetName.setText("\u533f\u540d");
        }

        if (item.getContent() != null) {
            replyTargetContent.setText(item.getContent());
        } else {
            replyTargetContent.setText("");
        }

        replyContentEdit.setText("");
        replyWordCountText.setText("0/500");

        replyConfirmButton.setEnabled(true);
        replyConfirmButton.setText("\u53d1\u9001");

        replyDialog.show();
    }

    /**
     * Despite the name, every comment in the list gets a child request. Ids in the expanded set
     * use the loader that leaves expansion as the adapter set it; the rest load without expanding.
     * The list index i is passed as the adapter position.
     */
    private void loadChildCommentsForNonExpandedComments(List<CommentResponse.CommentItem> comments, Set<String> expandedCommentIds) {
        if (comments == null || comments.isEmpty()) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            CommentResponse.CommentItem item = comments.get(i);
            // If restoreExpandedState already started a load for this comment, its loading flag is
            // set, the call below returns at once, and no second request is made.
            if (expandedCommentIds != null && expandedCommentIds.contains(item.getCommentId())) {
                loadChildCommentsForExpandedComment(item, i);
            } else {
                loadChildComments(item, i, false);
            }
        }
    }

    /**
     * Fetches one page of child replies for a comment that should stay expanded. Unlike
     * loadChildComments, it shows no toast on failure, does not change expansion, and refreshes
     * only the given position.
     */
    private void loadChildCommentsForExpandedComment(CommentResponse.CommentItem item, int position) {
        String commentId = item.getCommentId();
        
        // A missing entry reads as null, so the explicit null check avoids unboxing it; only a
        // stored true stops the call.
        if (childCommentLoading.get(commentId) != null && childCommentLoading.get(commentId)) {
            return;
        }
        
        // Read before the request, so the callback can tell a first page, which replaces the
        // children, from a later page, which appends.
        String currentCursor = childCommentCursors.get(commentId);
        childCommentLoading.put(commentId, true);
        
        Log.d("devuser_\u67e5\u4e8c\u7ea7\u8bc4\u8bba", "\u4e3a\u5df2\u5c55\u5f00\u8bc4\u8bba\u52a0\u8f7d\u5b50\u8bc4\u8bba - CommentId: " + commentId + ", Cursor: " + currentCursor);
        
        // Child pages are requested 10 at a time.
        HomeManager.getCommentChildPage(this, tokenManager.getToken(), 10, currentCursor, commentId, 
                new CommentCallback() {
                    @Override
                    public void onSuccess(CommentResponse response) {
                        // Cleared first, before the null checks below, so an empty or malformed
                        // response does not leave the comment locked.
                        childCommentLoading.put(commentId, false);
                        Log.d(TAG, "\u5df2\u5c55\u5f00\u8bc4\u8bba\u7684\u5b50\u8bc4\u8bba\u52a0\u8f7d\u6210\u529f: " + (response.getData() != null && response.getData().getList() != null ? response.getData().getList().size() : 0) + " \u6761");
                        
                        if (response != null && response.getData() != null && response.getData().getList() != null) {
                            // Kept as a string, as the cursor map stores strings; a null next
                            // cursor stays null.
                            childCommentHasMore.put(commentId, response.getData().isHasNext());
                            childCommentCursors.put(commentId, response.getData().getNextCursor() != null ? response.getData().getNextCursor().toString() : null);
                            
                            adapter.updateChildCommentHasMore(commentId, response.getData().isHasNext());
                            
                            // Example: a first page of 10 replaces the list; a follow-up page of
                            // 4, requested with a cursor, appends, giving 14.
                            if (currentCursor == null) {
                                item.setChildComments(response.getData().getList());
                                Log.d(TAG, "\u9996\u6b21\u52a0\u8f7d\u5df2\u5c55\u5f00\u8bc4\u8bba\u7684\u5b50\u8bc4\u8bba\uff0c\u8bbe\u7f6e " + response.getData().getList().size() + " \u6761");
                            } else {
                                if (item.getChildComments() == null) {
                                    item.setChildComments(new ArrayList<>());
                                }
                                item.getChildComments().addAll(response.getData().getList());
                                Log.d(TAG, "\u5206\u9875\u52a0\u8f7d\u5df2\u5c55\u5f00\u8bc4\u8bba\u7684\u5b50\u8bc4\u8bba\uff0c\u6dfb\u52a0 " + response.getData().getList().size() + " \u6761\uff0c\u603b\u8ba1 " + item.getChildComments().size() + " \u6761");
                            }
                            
                            adapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        childCommentLoading.put(commentId, false);
                        Log.e(TAG, "\u5df2\u5c55\u5f00\u8bc4\u8bba\u7684\u5b50\u8bc4\u8bba\u52a0\u8f7d\u5931\u8d25: " + error);
                    }
                });
    }

    /**
     * Loads children for each comment of a page, refreshing it at its current adapter position.
     * Comments the adapter cannot find, reported as -1, are skipped.
     */
    private void loadChildCommentsForAllComments(List<CommentResponse.CommentItem> comments) {
        for (int i = 0; i < comments.size(); i++) {
            CommentResponse.CommentItem item = comments.get(i);
            int position = adapter.findPositionByCommentId(item.getCommentId());
            if (position != -1) {
                loadChildComments(item, position, false);
            }
        }
    }

    /**
     * Loads the next page of child replies for one root comment, with at most one request per
     * comment at a time. With shouldExpand true, the comment is expanded and recorded in
     * expandedComments once the page arrives.
     */
    private void loadChildComments(CommentResponse.CommentItem item, int position, boolean shouldExpand) {
        String commentId = item.getCommentId();
        
        if (childCommentLoading.get(commentId) != null && childCommentLoading.get(commentId)) {
            return;
        }

        // Everything is already loaded, just expand
        if (shouldExpand && childCommentHasMore.get(commentId) != null && !childCommentHasMore.get(commentId)) {
            adapter.expandChildComments(position);
            return;
        }

        // A null cursor here means the first child page, whose result replaces any existing
        // children.
        String currentCursor = childCommentCursors.get(commentId);

        // Set synchronously before the asynchronous call, so a second trigger during the request
        // sees it and returns.
        childCommentLoading.put(commentId, true);
        
        Log.d("devuser_\u67e5\u4e8c\u7ea7\u8bc4\u8bba", "\u5f00\u59cb\u52a0\u8f7d\u5b50\u8bc4\u8bba - CommentId: " + commentId + ", Cursor: " + currentCursor + ", ShouldExpand: " + shouldExpand);
        
        HomeManager.getCommentChildPage(this, tokenManager.getToken(), 10, currentCursor, commentId, 
                new CommentCallback() {
                    @Override
                    public void onSuccess(CommentResponse response) {
                        childCommentLoading.put(commentId, false);
                        Log.d(TAG, "\u5b50\u8bc4\u8bba\u52a0\u8f7d\u6210\u529f: " + (response.getData() != null && response.getData().getList() != null ? response.getData().getList().size() : 0) + " \u6761");
                        
                        if (response != null && response.getData() != null && response.getData().getList() != null) {
                            childCommentHasMore.put(commentId, response.getData().isHasNext());
                            childCommentCursors.put(commentId, response.getData().getNextCursor() != null ? response.getData().getNextCursor().toString() : null);
                            
                            adapter.updateChildCommentHasMore(commentId, response.getData().isHasNext());
                            
                            Log.d(TAG, "\u5b50\u8bc4\u8bba\u5206\u9875\u4fe1\u606f - HasNext: " + response.getData().isHasNext() + 
                                  ", NextCursor: " + response.getData().getNextCursor());
                            
                            // The first page replaces the children; later pages append to the
                            // existing list, creating one if it is null.
                            if (currentCursor == null) {
                                item.setChildComments(response.getData().getList());
                                Log.d(TAG, "\u9996\u6b21\u52a0\u8f7d\u5b50\u8bc4\u8bba\uff0c\u8bbe\u7f6e " + response.getData().getList().size() + " \u6761");
                            } else {
                                if (item.getChildComments() == null) {
                                    item.setChildComments(new ArrayList<>());
                                }
                                item.getChildComments().addAll(response.getData().getList());
                                Log.d(TAG, "\u5206\u9875\u52a0\u8f7d\u5b50\u8bc4\u8bba\uff0c\u6dfb\u52a0 " + response.getData().getList().size() + " \u6761\uff0c\u603b\u8ba1 " + item.getChildComments().size() + " \u6761");
                            }
                            
                            // Redraws all rows after the child list changes; the position-based
                            // calls below then expand or refresh the affected row.
                            adapter.notifyDataSetChanged();
                            
                            // Only the expanding path adds the id to expandedComments, so children
                            // loaded in the background do not count as expanded in later reloads.
                            if (shouldExpand) {
                                adapter.expandChildComments(position);
                                expandedComments.add(item.getCommentId());
                            } else {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        childCommentLoading.put(commentId, false);
                        Log.e(TAG, "\u5b50\u8bc4\u8bba\u52a0\u8f7d\u5931\u8d25: " + error);
                        // Unlike the expanded-comment loader, a failure here shows a toast.
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u5b50\u8bc4\u8bba\u52a0\u8f7d\u5931\u8d25");
                    }
                });
    }

    /**
     * Sends a reply whose parent is the given child comment and which names no reply user. The
     * comment id must be a numeric string, since Long.parseLong throws NumberFormatException
     * otherwise.
     */
    private void submitChildCommentReply(CommentResponse.CommentItem parentItem, CommentResponse.CommentItem childItem) {
        // Reads the shared reply dialog's text, so the reply dialog must already exist when this
        // is called.
        String content = replyContentEdit.getText().toString().trim();
        
        if (content.isEmpty()) {
            ToastUtils.showCustomToast(this, "\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9");
            return;
        }
        
        if (content.length() > 500) {
            ToastUtils.showCustomToast(this, "\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7500\u5b57");
            return;
        }
        
        UserBean userBean = AppContext.getInstance().getUserBean();
        if (userBean == null) {
            ToastUtils.showCustomToast(this, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        
        Long userId = (long) userBean.getUserId();
        if (userId == 0) {
            ToastUtils.showCustomToast(this, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
            return;
        }

        // Disabled during the request to stop repeat sends; both callbacks enable it again.
        replyConfirmButton.setEnabled(false);
        replyConfirmButton.setText("\u53d1\u9001\u4e2d...");
        
        Log.d("devuser1111111111", "=== \u63d0\u4e8c\u7ea7\u8bc4\u8bba\u56de\u590d ===");
        Log.d("devuser1111111111", "AgencyId: " + discussionItem.getAgencyId());
        Log.d("devuser1111111111", "DiscussionId: " + discussionItem.getDiscussionId());
        Log.d("devuser1111111111", "UserId: " + userId);
        Log.d("devuser1111111111", "ParentId: " + childItem.getCommentId());
        Log.d("devuser1111111111", "ReplyUserId: " + (childItem.getUserInfo() != null ? childItem.getUserInfo().getUserId() : "null"));
        Log.d("devuser1111111111", "Content: " + content);
        Log.d("devuser1111111111", "\u8fd9\u91cc\u662f\u4e8c\u7ea7\u56de\u590d\u4e00\u7ea7");
        
        // The replied comment becomes the parent; no reply user is sent
        HomeManager.addComment(this, tokenManager.getToken(), 
                discussionItem.getAgencyId(),
                discussionItem.getDiscussionId(), 
                userId, 
                Long.parseLong(childItem.getCommentId()),
                null,
                content,
                new OperationCallback() {
                    @Override
                    public void onSuccess(MessageResponse message) {
                        Log.d(TAG, "\u5b50\u8bc4\u8bba\u56de\u590d\u63d0\u4ea4\u6210\u529f: " + message.getMsg());
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u56de\u590d\u63d0\u4ea4\u6210\u529f");
                        
                        replyConfirmButton.setEnabled(true);
                        replyConfirmButton.setText("\u53d1\u9001");
                        
                        // The dialog is closed before the reload; the same state reset as after a
                        // top-level comment follows.
                        replyDialog.dismiss();
                        
                        discussionItem.setCommentCount(discussionItem.getCommentCount() + 1);
                        
                        nextCursor = null;
                        hasMoreData = true;
                        // Copied for the same reason as in submitComment: restoreExpandedState
                        // clears the live set before reading its argument.
                        Set<String> savedExpandedComments = new HashSet<>(expandedComments);
                        childCommentCursors.clear();
                        childCommentHasMore.clear();
                        childCommentLoading.clear();
                        currentReplyItem = null;
                        
                        // Marked as changed before the reload starts, so leaving during the reload
                        // still returns RESULT_OK.
                        dataChanged = true;
                        loadCommentDataWithExpandedState(savedExpandedComments);
                    }

                    @Override
                    public void onFail(String error) {
                        Log.e(TAG, "\u5b50\u8bc4\u8bba\u56de\u590d\u63d0\u4ea4\u5931\u8d25: " + error);
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u56de\u590d\u63d0\u4ea4\u5931\u8d25");
                        
                        replyConfirmButton.setEnabled(true);
                        replyConfirmButton.setText("\u53d1\u9001");
                    }
                });
    }

    /**
     * Sends a reply to currentReplyItem. Its comment id becomes the parent id, and its author's
     * user id, when present, the reply user id. The comment id must be numeric, since
     * Long.parseLong throws on anything else.
     */
    private void submitReply() {
        // Refuses to send when no reply target is set, as after a successful submit reset it to
        // null.
        if (currentReplyItem == null) {
            ToastUtils.showCustomToast(this, "\u56de\u590d\u5bf9\u8c61\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            return;
        }
        
        String content = replyContentEdit.getText().toString().trim();
        
        if (content.isEmpty()) {
            ToastUtils.showCustomToast(this, "\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9");
            return;
        }
        
        if (content.length() > 500) {
            ToastUtils.showCustomToast(this, "\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u8d85\u8fc7500\u5b57");
            return;
        }
        
        UserBean userBean = AppContext.getInstance().getUserBean();
        if (userBean == null) {
            ToastUtils.showCustomToast(this, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            return;
        }
        
        Long userId = (long) userBean.getUserId();
        if (userId == 0) {
            ToastUtils.showCustomToast(this, "\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
            return;
        }
        
        replyConfirmButton.setEnabled(false);
        replyConfirmButton.setText("\u53d1\u9001\u4e2d...");
        
        Log.d("devuseraaaa", "=== \u63d0\u4ea4\u4e00\u7ea7\u8bc4\u8bba\u56de\u590d ===");
        Log.d("devuseraaaa", "AgencyId: " + discussionItem.getAgencyId());
        Log.d("devuseraaaa", "DiscussionId: " + discussionItem.getDiscussionId());
        Log.d("devuseraaaa", "UserId: " + userId);
        Log.d("devuseraaaa", "ParentId: " + currentReplyItem.getCommentId());
        Log.d("devuseraaaa", "ReplyUserId: " + (currentReplyItem.getUserInfo() != null ? currentReplyItem.getUserInfo().getUserId() : "null"));
        Log.d("devuseraaaa", "Content: " + content);
        Log.e("devuseraaaa","\u8fd9\u91cc\u662f\u4e8c\u7ea7\u56de\u590d\u4e8c\u7ea72");
        
        // Unlike submitChildCommentReply, a reply user id is sent whenever the target has user
        // info.
        HomeManager.addComment(this, tokenManager.getToken(), 
                discussionItem.getAgencyId(),
                discussionItem.getDiscussionId(), 
                userId, 
                Long.parseLong(currentReplyItem.getCommentId()),
                currentReplyItem.getUserInfo() != null ? Long.valueOf(currentReplyItem.getUserInfo().getUserId()) : null,
                content,
                new OperationCallback() {
                    @Override
                    public void onSuccess(MessageResponse message) {
                        Log.d(TAG, "\u56de\u590d\u63d0\u4ea4\u6210\u529f: " + message.getMsg());
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u56de\u590d\u63d0\u4ea4\u6210\u529f");
                        
                        replyConfirmButton.setEnabled(true);
                        replyConfirmButton.setText("\u53d1\u9001");
                        
                        replyDialog.dismiss();
                        
                        discussionItem.setCommentCount(discussionItem.getCommentCount() + 1);
                        
                        nextCursor = null;
                        hasMoreData = true;
                        Set<String> savedExpandedComments = new HashSet<>(expandedComments);
                        childCommentCursors.clear();
                        childCommentHasMore.clear();
                        childCommentLoading.clear();
                        currentReplyItem = null;
                        
                        dataChanged = true;
                        loadCommentDataWithExpandedState(savedExpandedComments);
                    }

                    @Override
                    public void onFail(String error) {
                        Log.e(TAG, "\u56de\u590d\u63d0\u4ea4\u5931\u8d25: " + error);
                        ToastUtils.showCustomToast(CommentListActivity.this, "\u56de\u590d\u63d0\u4ea4\u5931\u8d25");

                        replyConfirmButton.setEnabled(true);
                        replyConfirmButton.setText("\u53d1\u9001");
                    }
                });
    }

    /**
     * Reads the flag set by successful likes and submits.
     */
    private boolean hasDataChanged() {
        return dataChanged;
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity, so the caller
        // sees RESULT_OK when anything changed.
        if (hasDataChanged()) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Turns a numeric timestamp string into month-day hour:minute text; null or empty input gives
     * an empty string.
     */
    private String formatTimestamp(String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) return "";

        try {
            // Example: 1,500,000,000 falls below the threshold and becomes 1,500,000,000,000 ms,
            // while 12,000,000,000 is already taken as milliseconds.
            long ts = Long.parseLong(timestamp);
            // Values below this are in seconds
            if (ts < 10_000_000_000L) ts *= 1000L;
            
            return TimeUtils.formatTimestamp(ts, "MM-dd HH:mm");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Non-numeric input is returned unchanged, so an already formatted time string still
            // displays.
            return timestamp;
        }
    }

    /**
     * Reloads root comments after a submit while keeping the given ids expanded. It differs from
     * loadCommentData in three ways: it replaces data through setDataWithExpandedState, restores
     * expansion, and loads children through loadChildCommentsForNonExpandedComments.
     */
    private void loadCommentDataWithExpandedState(Set<String> expandedCommentIds) {
        // Callers set hasMoreData to true beforehand; if a root request is already running, the
        // reload is skipped.
        if (isLoading || !hasMoreData) {
            return;
        }

        isLoading = true;
        Log.d(TAG, "\u52a0\u8f7d\u8bc4\u8bba\u6570\u636e - Cursor: " + nextCursor + ", DiscussionId: " + discussionItem.getDiscussionId());

        // Root comments for this post are requested 50 at a time, starting at nextCursor.
        HomeManager.getCommentRootPage(this, tokenManager.getToken(), 50, nextCursor, discussionItem.getDiscussionId(), new CommentCallback() {
            @Override
            public void onSuccess(CommentResponse response) {
                isLoading = false;
                
                if (response != null && response.getData() != null) {
                    // A page without a list is an empty page.
                    if (response.getData().getList() == null) response.getData().setList(new ArrayList<>());
                    Log.d(TAG, "=== \u8bc4\u8bba\u6570\u636e\u52a0\u8f7d\u6210\u529f ===");
                    Log.d(TAG, "\u6d88\u606fID: " + discussionItem.getDiscussionId());
                    Log.d(TAG, "\u6d88\u606f\u5185\u5bb9: " + discussionItem.getContent());
                    Log.d(TAG, "\u8bc4\u8bba\u5217\u8868\u5927\u5c0f: " + response.getData().getList().size());
                    Log.d(TAG, "\u662f\u5426\u6709\u4e0b\u4e00\u9875: " + response.getData().isHasNext());
                    Log.d(TAG, "\u4e0b\u4e00\u9875cursor: " + response.getData().getNextCursor());
                    if (response.getData().getList() != null && !response.getData().getList().isEmpty()) {
                        Log.d(TAG, "=== \u8bc4\u8bba\u8be6\u60c5 ===");
                        for (int i = 0; i < response.getData().getList().size(); i++) {
                            CommentResponse.CommentItem comment = response.getData().getList().get(i);
                            Log.d(TAG, "\u8bc4\u8bba[" + i + "]: CommentId=" + comment.getCommentId() + 
                                  ", \u7528\u6237\u540d=" + (comment.getUserInfo() != null ? comment.getUserInfo().getNickName() : "null") + 
                                  ", \u70b9\u8d5e\u6570=" + comment.getLikeCount() + 
                                  ", \u662f\u5426\u5df2\u70b9\u8d5e=" + comment.isLikeFlag() + 
                                  ", \u5b50\u8bc4\u8bba\u6570\u91cf=" + (comment.getChildComments() != null ? comment.getChildComments().size() : 0));
                            
                            if (comment.getUserInfo() != null) {
                                Log.d(TAG, "--- \u7528\u6237\u4fe1\u606f ---");
                                Log.d(TAG, "\u7528\u6237ID: " + comment.getUserInfo().getUserId());
                                Log.d(TAG, "\u7528\u6237\u6635\u79f0: " + comment.getUserInfo().getNickName());
                                
                                if (comment.getUserInfo().getIpDetail() != null) {
                                    Log.d(TAG, "--- IP\u8be6\u60c5 ---");
                                    Log.d(TAG, "IP\u8be6\u60c5\u5bf9\u8c61: " + comment.getUserInfo().getIpDetail());
                                    Log.d(TAG, "\u57ce\u5e02: " + comment.getUserInfo().getIpDetail().getCity());
                                    Log.d(TAG, "\u7701\u4efd: " + comment.getUserInfo().getIpDetail().getProvince());
                                    Log.d(TAG, "\u56fd\u5bb6: " + comment.getUserInfo().getIpDetail().getCountry());
                                    Log.d(TAG, "IP\u5730\u5740: " + comment.getUserInfo().getIpDetail().getIp());
                                } else {
                                    Log.d(TAG, "IP\u8be6\u60c5\u4e3a\u7a7a");
                                }
                            } else {
                                Log.d(TAG, "\u7528\u6237\u4fe1\u606f\u4e3a\u7a7a");
                            }
                        }
                    }

                    // nextCursor still holds the value this request was sent with, so null here
                    // means the first page; it is overwritten only further down.
                    if (nextCursor == null) {
                        // First page: replace the data and restore expanded comments
                        adapter.setDataWithExpandedState(response.getData().getList(), expandedCommentIds);
                        // Must run after the data is set, because it walks the adapter's comment
                        // list by index.
                        restoreExpandedState(expandedCommentIds);
                    } else {
                        adapter.addData(response.getData().getList());
                    }

                    // Visibility follows the adapter's total count, not this page's size, so an
                    // empty later page keeps the existing comments visible.
                    if (adapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    nextCursor = response.getData().getNextCursor() != null ? response.getData().getNextCursor().toString() : null;
                    hasMoreData = response.getData().isHasNext();

                    // Runs after restoreExpandedState, so expanded comments whose child load has
                    // already started are skipped by the loading guard.
                    loadChildCommentsForNonExpandedComments(response.getData().getList(), expandedCommentIds);
                } else {
                    Log.e(TAG, "\u8bc4\u8bba\u6570\u636e\u4e3a\u7a7a");
                    ToastUtils.showCustomToast(CommentListActivity.this, "\u8bc4\u8bba\u6570\u636e\u4e3a\u7a7a");
                    // A response with no data clears the list but still passes the saved ids to
                    // the adapter.
                    adapter.setDataWithExpandedState(new ArrayList<>(), expandedCommentIds);
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String error) {
                isLoading = false;
                Log.e(TAG, "\u8bc4\u8bba\u6570\u636e\u52a0\u8f7d\u5931\u8d25: " + error);
                ToastUtils.showCustomToast(CommentListActivity.this, "\u8bc4\u8bba\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
            }
        });
    }

    /**
     * Expands comments by id again after the list was replaced. A null or empty set leaves
     * expandedComments untouched.
     */
    private void restoreExpandedState(Set<String> expandedCommentIds) {
        if (expandedCommentIds == null || expandedCommentIds.isEmpty()) {
            return;
        }

        // The live set is replaced by the saved ids, which is why callers pass a copy.
        expandedComments.clear();
        expandedComments.addAll(expandedCommentIds);
        
        List<CommentResponse.CommentItem> commentList = adapter.getCommentList();
        for (int i = 0; i < commentList.size(); i++) {
            CommentResponse.CommentItem item = commentList.get(i);
            if (expandedCommentIds.contains(item.getCommentId())) {
                adapter.expandChildComments(i);
                
                // Comments that have no children in the page response get a load that expands them
                // when it returns.
                if (item.getChildComments() == null || item.getChildComments().isEmpty()) {
                    loadChildComments(item, i, true);
                }
            }
        }
        
        Log.d(TAG, "\u6062\u590d\u5c55\u5f00\u72b6\u6001\u5b8c\u6210\uff0c\u5c55\u5f00\u7684\u8bc4\u8bba\u6570\u91cf: " + expandedCommentIds.size());
    }

    /**
     * Loads the next page of root comments for the post: the first page from initData and later
     * pages from the scroll listener. It does not touch expansion state.
     */
    private void loadCommentData() {
        if (isLoading || !hasMoreData) {
            return;
        }

        isLoading = true;
        Log.d(TAG, "\u52a0\u8f7d\u8bc4\u8bba\u6570\u636e - Cursor: " + nextCursor + ", DiscussionId: " + discussionItem.getDiscussionId());

        HomeManager.getCommentRootPage(this, tokenManager.getToken(), 50, nextCursor, discussionItem.getDiscussionId(), new CommentCallback() {
            @Override
            public void onSuccess(CommentResponse response) {
                isLoading = false;
                
                if (response != null && response.getData() != null) {
                    // A page without a list is an empty page.
                    if (response.getData().getList() == null) response.getData().setList(new ArrayList<>());
                    Log.d(TAG, "=== \u8bc4\u8bba\u6570\u636e\u52a0\u8f7d\u6210\u529f ===");
                    Log.d(TAG, "\u6d88\u606fID: " + discussionItem.getDiscussionId());
                    Log.d(TAG, "\u6d88\u606f\u5185\u5bb9: " + discussionItem.getContent());
                    Log.d(TAG, "\u8bc4\u8bba\u5217\u8868\u5927\u5c0f: " + response.getData().getList().size());
                    Log.d(TAG, "\u662f\u5426\u6709\u4e0b\u4e00\u9875: " + response.getData().isHasNext());
                    Log.d(TAG, "\u4e0b\u4e00\u9875cursor: " + response.getData().getNextCursor());
                    
                    if (response.getData().getList() != null && !response.getData().getList().isEmpty()) {
                        Log.d(TAG, "=== \u8bc4\u8bba\u8be6\u60c5 ===");
                        for (int i = 0; i < response.getData().getList().size(); i++) {
                            CommentResponse.CommentItem comment = response.getData().getList().get(i);
                            Log.d(TAG, "\u8bc4\u8bba " + (i + 1) + ":");
                            Log.d(TAG, "  \u8bc4\u8bbaID: " + comment.getCommentId());
                            Log.d(TAG, "  \u8bc4\u8bba\u5185\u5bb9: " + comment.getContent());
                            if (comment.getUserInfo() != null) {
                                Log.d(TAG, "  \u7528\u6237ID: " + comment.getUserInfo().getUserId());
                                Log.d(TAG, "  \u7528\u6237\u6635\u79f0: " + comment.getUserInfo().getNickName());
                            }
                            Log.d(TAG, "  \u70b9\u8d5e\u6570: " + comment.getLikeCount());
                            Log.d(TAG, "  \u662f\u5426\u5df2\u70b9\u8d5e: " + comment.isLikeFlag());
                            Log.d(TAG, "  \u5b50\u8bc4\u8bba\u6570: " + comment.getChildCount());
                            Log.d(TAG, "  \u53d1\u5e03\u65f6\u95f4: " + comment.getCreateTime());
                        }
                    }
                    
                    // Captured before nextCursor is overwritten two lines below; reading
                    // nextCursor after that would mistake the first page for a later one.
                    boolean isFirstPage = nextCursor == null;
                    hasMoreData = response.getData().isHasNext();
                    nextCursor = response.getData().getNextCursor() != null ? response.getData().getNextCursor().toString() : null;

                    if (isFirstPage) {
                        // The first page replaces all data; later pages are appended.
                        adapter.setData(response.getData().getList());
                    } else {
                        adapter.addData(response.getData().getList());
                    }

                    if (adapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Starts a child-reply request for each comment of this page, at the position
                    // the adapter now reports for it.
                    loadChildCommentsForAllComments(response.getData().getList());

                    Log.d(TAG, "\u8bc4\u8bba\u6570\u636e\u89e3\u6790\u6210\u529f\uff0c\u5171 " + response.getData().getList().size() + " \u6761\u8bc4\u8bba");
                } else {
                    Log.w(TAG, "\u8bc4\u8bba\u6570\u636e\u4e3a\u7a7a");
                    // A missing data body empties and hides the list, with no toast.
                    adapter.setData(new ArrayList<>());
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String error) {
                // Only the in-flight flag is reset on failure. hasMoreData and nextCursor are
                // kept, so the next scroll near the bottom retries the same page.
                isLoading = false;
                Log.e(TAG, "=== \u8bc4\u8bba\u6570\u636e\u52a0\u8f7d\u5931\u8d25 ===");
                Log.e(TAG, "\u6d88\u606fID: " + discussionItem.getDiscussionId());
                Log.e(TAG, "\u9519\u8bef\u4fe1\u606f: " + error);
            }
        });
    }

    /**
     * Loads the avatar cropped to a circle, or shows the placeholder when the user info or avatar
     * path is missing or empty.
     */
    private void loadUserAvatar(ImageView imageView, MessageResponse.UserInfo userInfo) {
        if (userInfo != null && userInfo.getAvatar() != null && !userInfo.getAvatar().isEmpty()) {
            // Relative avatar paths are served from the media host
            String avatarUrl = userInfo.getAvatar().startsWith("http") ? 
                userInfo.getAvatar() : "https://media.example" + userInfo.getAvatar();
            
            // The same image serves as the placeholder while loading and as the fallback on error.
            Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.mipmap.no_img)
                    .error(R.mipmap.no_img)
                    .circleCrop()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.mipmap.no_img);
        }
    }

    @Override
    protected void setStatusBarWhite() {
        // setStatusBarColor takes effect only with the translucent flag cleared and system bar
        // backgrounds enabled, hence the two flag calls.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        // Dark status bar icons on the white background
        View decorView = window.getDecorView();
        // OR-ing into the current flags keeps any other system UI flags already set.
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }
}
