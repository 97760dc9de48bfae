/*
 * Shows one institution's detail page: initData reads agencyId, and optionally a score and a star
 * level, from the launch extras, sends four NetWorkManager queries through safeNetworkRequest,
 * then registers the listeners that fill the page. The details, feedback, scores and discussion
 * listeners keep their results in fields (detailsBean, feedBackListBeans, scoreValue, isFollowed,
 * discussionDataList), and onClick reads these fields later, so every handler must cope with a
 * response that has not arrived yet. Discussions get optimistic like and unlike updates with
 * rollback on failure. The share button posts a delayed screenshot, saves it as a PNG and hands it
 * out through a FileProvider URI.
 */
package com.brinodex.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brinodex.app.R;
import com.brinodex.app.adapter.CountryRecyclerViewAdapter;
import com.brinodex.app.adapter.CrossRecyclerViewAdapter;
import com.brinodex.app.adapter.DiscussionAdapter;
import com.brinodex.app.bean.DiscussionItem;
import com.brinodex.app.bean.DiscussionResponse;
import com.brinodex.app.bean.FollowConfirmResponse;
import com.brinodex.app.bean.MessageResponse;
import com.brinodex.app.bean.institution.FeedBackListBean;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;
import com.brinodex.app.bean.institution.ScoresListBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.home.HomeManager;
import com.brinodex.app.network.interfaces.FollowConfirmInterfaces;
import com.brinodex.app.network.interfaces.QueryDiscussionInterfaces;
import com.brinodex.app.network.interfaces.QueryFeedbackInterfaces;
import com.brinodex.app.network.interfaces.QueryInstitutionalDetailsInterfaces;
import com.brinodex.app.network.interfaces.QueryScoresInterfaces;
import com.brinodex.app.network.interfaces.home.OperationCallback;
import com.brinodex.app.view.SentimentDialog;
import com.brinodex.app.view.ToastUtils;
import com.brinodex.app.view.UrlDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * View fields are filled once in initView, while data fields are filled by the network listeners
 * in whatever order responses arrive. Click handlers therefore check data fields such as
 * detailsBean and feedBackListBeans for null before they use them.
 */
public class MobileDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 机构 - logo
     */
    private String img_url = "?";
    /**
     * 机构 - name
     */
    private String name = "?";
    /**
     * 机构 - enName
     */
    private String enName = "?";

    private TextView see_all;
    private RelativeLayout information;

    /**
     * The icon mirrors isFollowed: like_icon2 when followed and like_icon when not. Both the
     * details listener and the follow listener set it.
     */
    private ImageView likeButton; // 关注按钮

    private TextView back;

    /**
     * These two tabs switch between the service list (recyclerView) and the cross-border list
     * (recyclerView_cross). Each tab also swaps which indicator image, services_img or cross_img,
     * is visible.
     */
    private TextView cross;
    private TextView services;

    /**
     * recyclerView shows the migration service list through countryRecyclerViewAdapter, and
     * recyclerView_cross shows the cross-border list through crossRecyclerViewAdapter. Both
     * adapters are created only when the details response arrives.
     */
    private RecyclerView recyclerView;
    private RecyclerView recyclerView_cross;
    private RelativeLayout score;
    /**
     * 机构ID
     */
    private String agencyId;
    /**
     * Holds either the raw "score" extra or, when that extra is missing, the API total score
     * formatted to two decimals. The score screen and the share text both read it, so it can be
     * null if neither source supplied a value.
     */
    private String scoreValue;

    /**
     * Set only when a feedback response has both data and a list. Its update time feeds the
     * warning time label, the information screen, the score screen and SentimentDialog. It stays
     * null until such a response arrives.
     */
    private FeedBackListBean feedBackListBeans;

    /**
     * 关注状态
     */
    private boolean isFollowed = false;

    /**
     * 关注请求进行中
     */
    private boolean isFollowRequesting = false;

    /**
     * 机构logo
     */
    private ImageView image;

    /**
     * 机构 - 图标
     */
    private ImageView cross_img,services_img;


    /**
     * 名字
     */
    private TextView title_name,title_name2;

    /**
     * 机构全称
     */
    private TextView old_name;

    /**
     * 成立日期
     */
    private TextView introduce;

    /**
     * 预警
     */
    private RelativeLayout warn;
    /**
     * 司法机构预警记录
     */
    private TextView judicial;
    /**
     * 异常经营预警记录
     */
    private TextView abn_oper;
    /**
     * 投诉预警记录
     */
    private TextView mComplaint;

    /**
     * 评分
     */
    private TextView score_num;

    /**
     * 评分信息 - 星星
     */
    private ImageView star_img;

    /**
     * Assigned in the details listener whenever the bean is non-null, even if its data is null.
     * onResume sends the queries again only while this is still null.
     */
    private InstitutionalDetailsBean detailsBean;
    /**
     * 服务 - 国家列表适配器
     */
    private CountryRecyclerViewAdapter countryRecyclerViewAdapter;
    /**
     * Created together with countryRecyclerViewAdapter from detailsBean on every details response,
     * which replaces any earlier pair.
     */
    private CrossRecyclerViewAdapter crossRecyclerViewAdapter;
    /**
     * Expands or collapses whichever list is visible. It is shown only when that list holds more
     * than 4 items.
     */
    private TextView more;
    private RelativeLayout url_rl, total_rly;
    private TextView warnTime;

    /**
     * These labels take the place of a list when its data is missing or empty.
     */
    private TextView servicesEmpty, crossEmpty;
    
    // 讨论相关
    private RecyclerView discussionList;
    /**
     * The adapter is built in initDiscussionData over discussionDataList. The discussion listener
     * refills that same list object in place and then notifies this adapter.
     */
    private DiscussionAdapter discussionAdapter;
    private List<DiscussionItem> discussionDataList;
    private TextView discussionCount;
    /**
     * Both codes are passed to startActivityForResult. When either activity returns RESULT_OK,
     * onActivityResult refreshes the discussions after a delay.
     */
    private static final int REQUEST_CODE_PARTICIPATE_DISCUSSION = 1001;
    private static final int REQUEST_CODE_COMMENT_LIST = 1002;
    
    @Override
    protected void initContentView() {
        // initView looks up every view by id in this layout, so each id it uses must exist here.
        setContentView(R.layout.mobile_detail_activity);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        Window window = getWindow();
        // Sets the status bar colour from a fixed hex string. parseColor throws on text it cannot
        // parse.
        window.setStatusBarColor(Color.parseColor("#1A5599"));//状态栏颜色

        // Each of the three lists gets its own vertical LinearLayoutManager. A RecyclerView lays
        // out nothing without one, and OVER_SCROLL_NEVER turns off the edge glow.
        recyclerView = findViewById(R.id.country_list);

        LinearLayoutManager manager=new LinearLayoutManager(this);

        recyclerView.setLayoutManager(manager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView_cross = findViewById(R.id.cross_list);

        LinearLayoutManager crossManager=new LinearLayoutManager(this);

        recyclerView_cross.setLayoutManager(crossManager);
        recyclerView_cross.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        // 初始化讨论列表
        discussionList = findViewById(R.id.discussion_list);
        LinearLayoutManager discussionManager = new LinearLayoutManager(this);
        discussionList.setLayoutManager(discussionManager);
        discussionList.setOverScrollMode(View.OVER_SCROLL_NEVER);


        see_all = findViewById(R.id.see_all);
        see_all.setOnClickListener(this);

        information = findViewById(R.id.information);
        information.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        // The follow button has the id R.id.c. onClick handles the follow and unfollow request
        // under that same case.
        likeButton = findViewById(R.id.c);
        likeButton.setOnClickListener(this);
        services_img = findViewById(R.id.services_img);
        cross_img = findViewById(R.id.cross_img);

        cross = findViewById(R.id.cross);
        services = findViewById(R.id.services);
        cross.setOnClickListener(this);
        services.setOnClickListener(this);

        score = findViewById(R.id.score);
        score.setOnClickListener(this);

        image = findViewById(R.id.image);
        title_name = findViewById(R.id.title_name);
        title_name2 = findViewById(R.id.title_name2);
        old_name = findViewById(R.id.old_name);
        introduce = findViewById(R.id.introduce);
        warn = findViewById(R.id.warn);
        // Tapping the warning panel opens SentimentDialog, which needs feedBackListBeans to be
        // loaded.
        warn.setOnClickListener(this);
        judicial = findViewById(R.id.judicial);
        abn_oper = findViewById(R.id.abn_oper);
        mComplaint = findViewById(R.id.complaint);
        score_num = findViewById(R.id.score_num);
        star_img = findViewById(R.id.star_img);
        more = findViewById(R.id.more);
        more.setOnClickListener(this);

        url_rl = findViewById(R.id.url_rl);
        url_rl.setOnClickListener(this);
        
        // 讨论按钮点击事件
        RelativeLayout discussButton = findViewById(R.id.discuss);
        discussButton.setOnClickListener(this);
        
        // 分享按钮点击事件
        ImageView shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        total_rly = findViewById(R.id.total_rly);
        warnTime = findViewById(R.id.time);
        servicesEmpty = findViewById(R.id.services_empty);
        crossEmpty = findViewById(R.id.cross_empty);
        
        // 讨论数量显示
        discussionCount = findViewById(R.id.discussion_count);
    }

    /**
     * setCompoundDrawables draws a drawable only inside the bounds it already has, so the bounds
     * are set to the drawable's intrinsic size first. The arrow then sits to the right of the text
     * with 10 px padding.
     */
    private void setMoreButtonDrawable(int drawableResId) {
        Drawable downArrow = getResources().getDrawable(drawableResId);
        downArrow.setBounds(0, 0, downArrow.getIntrinsicWidth(), downArrow.getIntrinsicHeight());
        more.setCompoundDrawables(null, null, downArrow, null);
        more.setCompoundDrawablePadding(10);
    }
    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 1. 先检查Bundle数据的安全性
        Bundle bundle = getIntent().getExtras();

        // This first block must pass before anything else runs. A missing Bundle or an empty
        // agencyId shows a toast and calls finish(). The explicit return is needed because
        // finish() does not stop the method, and the later steps would otherwise still run on a
        // closing screen.
        try {
            if (bundle == null) {
                Log.e("MobileDetailActivity", "Bundle为空，无法获取数据");
                ToastUtils.showCustomToast(this, "数据传递错误");
                finish();
                return;
            }

            String agencyIdParam = bundle.getString("agencyId");
            if (TextUtils.isEmpty(agencyIdParam)) {
                Log.e("MobileDetailActivity", "agencyId为空");
                ToastUtils.showCustomToast(this, "机构ID无效");
                finish();
                return;
            }

            // agencyId is stored before safeNetworkRequest runs, because that method returns
            // without sending anything when agencyId is empty.
            agencyId = agencyIdParam;
            Log.d("MobileDetailActivity", "开始请求数据，agencyId: " + agencyId);

            // 2. 在数据验证通过后再进行网络请求
            safeNetworkRequest();

        } catch (Exception e) {
            Log.e("MobileDetailActivity", "initData出错", e);
            ToastUtils.showCustomToast(this, "初始化失败");
            finish();
            return;
        }

        // 3. 安全地处理其他数据
        try {
            // The score is shown with two decimals, for example "8.5" becomes "8.50". Text that
            // does not parse is shown as is. scoreValue keeps the raw extra.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("score"))) {
                scoreValue = bundle.getString("score");
                try {
                    Float score = Float.parseFloat(scoreValue);
                    // String.format with no locale argument uses the device's default locale, so
                    // the decimal separator follows that locale. For example, 8.5 shows as "8.50"
                    // in an English locale.
                    String formatScore = String.format("%.2f", score);
                    if (score_num != null) {
                        score_num.setText(formatScore);
                    }
                } catch (NumberFormatException e) {
                    if (score_num != null) {
                        score_num.setText(scoreValue);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MobileDetailActivity", "处理评分数据时出错", e);
        }

        try {
            // A non-empty "level" extra sets the stars at once and raises
            // isStarLevelSetFromBundle. The scores listener then returns early, skipping both the
            // API star level and the API score fallback, even if no "score" extra was given.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("level"))) {
                String level = bundle.getString("level");
                setStarImageFromLevel(level);
                isStarLevelSetFromBundle = true; // 标记星级已从Bundle设置
            }
        } catch (Exception e) {
            Log.e("MobileDetailActivity", "处理星级数据时出错", e);
        }

        // 初始化讨论数据
        initDiscussionData();
        // 设置默认讨论数量
        updateDiscussionCount(0);

        // 4. 设置回调接口
        setFollowConfirmCallback();
        setDiscussionInterfaces();
        setScoresInterfaces();  // 设置评分接口回调
        setFeedbackInterfaces();
        setDetailsInterfaces();
    }

    /**
     * 页面恢复时刷新数据
     */
    @Override
    protected void onResume() {
        // onResume sends all four queries again while detailsBean is still null and agencyId is
        // set. This covers the case where safeNetworkRequest sent nothing because the network was
        // down, and the case where the details response never arrived. When initData finished
        // early, agencyId is null, so nothing is sent.
        super.onResume();
        
        // 检查Activity是否正在销毁
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        // 如果机构信息还没有加载，重新请求数据
        if (detailsBean == null && agencyId != null && !agencyId.isEmpty()) {
            Log.d("MobileDetailActivity", "onResume: 重新请求数据");
            safeNetworkRequest();
        }
    }

    /**
     * 设置讨论接口回调
     */
    private void setDiscussionInterfaces() {
        // 检查Activity是否正在销毁
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        try {
            NetWorkManager.setQueryDiscussionInterfaces(new QueryDiscussionInterfaces() {
                @Override
                public void onSuccess(DiscussionResponse discussionResponse) {
                    // 检查Activity是否正在销毁
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    
                    Log.d("MobileDetailActivity", "讨论接口成功回调: discussionResponse=" + discussionResponse);
                    // A null response, null data or a null list are all treated as an empty result
                    // and go to the else branch.
                    if (discussionResponse != null && discussionResponse.getData() != null && discussionResponse.getData().getList() != null) {
                        Log.d("MobileDetailActivity", "讨论数据有效，开始处理数据");
                        // 清空并更新讨论数据
                        MobileDetailActivity.this.discussionDataList.clear();
                        
                        // 将服务器返回的DiscussionItem转换为本地DiscussionItem
                        for (MessageResponse.DiscussionItem serverItem : discussionResponse.getData().getList()) {
                            // Null server items, and items whose conversion returns null, are
                            // skipped. The shown count can therefore be smaller than the size of
                            // the server list.
                            if (serverItem != null) {
                                DiscussionItem localItem = convertToLocalDiscussionItem(serverItem);
                                if (localItem != null) {
                                    MobileDetailActivity.this.discussionDataList.add(localItem);
                                    Log.d("MobileDetailActivity", "添加讨论项: " + localItem.getDiscussionContent());
                                }
                            }
                        }
                        
                        // 通知适配器数据变化
                        if (discussionAdapter != null) {
                            discussionAdapter.notifyDataSetChanged();
                            Log.d("MobileDetailActivity", "通知适配器数据变化，当前讨论数量: " + discussionDataList.size());
                        }
                        
                        // 统计讨论数量
                        int totalCount = discussionDataList.size();
                        updateDiscussionCount(totalCount);
                    } else {
                        Log.d("MobileDetailActivity", "讨论数据为空或无效");
                        // 数据为空，清空列表
                        MobileDetailActivity.this.discussionDataList.clear();
                        if (discussionAdapter != null) {
                            discussionAdapter.notifyDataSetChanged();
                        }
                        updateDiscussionCount(0);
                    }
                }

                @Override
                public void onFail(String errCode) {
                    // 检查Activity是否正在销毁
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    
                    Log.e("MobileDetailActivity", "讨论接口失败回调: " + errCode);
                    // The error code arrives as a string and is compared with the
                    // authentication-failure code written as text. Only on a match is the token
                    // cleared, the mapped message shown, StartActivity started with CLEAR_TOP and
                    // NEW_TASK, and this screen finished. Integer.valueOf is reached only when
                    // errCode equals that numeric code string.
                    if (errCode != null && errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                        new TokenManager(getApplicationContext()).clearToken();
                        ToastUtils.showCustomToast(MobileDetailActivity.this, ErrorCode.getMessageByCode
                                (Integer.valueOf(errCode)));
                        Intent intent = new Intent(MobileDetailActivity.this, StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // 其他错误，清空讨论列表
                        MobileDetailActivity.this.discussionDataList.clear();
                        if (discussionAdapter != null) {
                            discussionAdapter.notifyDataSetChanged();
                        }
                        updateDiscussionCount(0);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("MobileDetailActivity", "设置讨论接口回调失败", e);
        }
    }


    /**
     * 设置关注确认回调
     */
    private void setFollowConfirmCallback() {
        // The follow listener does not read a follow state from the response. It flips isFollowed,
        // relying on onClick having sent followConfirm when the flag was false and followCancel
        // when it was true. Both callbacks clear isFollowRequesting so the next tap is accepted.
        NetWorkManager.setFollowConfirmInterfaces(new FollowConfirmInterfaces() {
            @Override
            public void onSuccess(FollowConfirmResponse response) {
                Log.d("MobileDetailActivity", "关注操作成功: " + response.getMsg());
                isFollowRequesting = false;
                
                // 切换关注状态
                isFollowed = !isFollowed;
                
                if (isFollowed) {
                    likeButton.setImageResource(R.mipmap.like_icon2);
                    // 关注成功，显示成功提示
                    ToastUtils.showCustomToast(MobileDetailActivity.this, "关注成功");
                } else {
                    likeButton.setImageResource(R.mipmap.like_icon);
                    // 取消关注成功，显示成功提示
                    ToastUtils.showCustomToast(MobileDetailActivity.this, "取消关注成功");
                }
            }

            @Override
            public void onFail(String errCode) {
                Log.e("MobileDetailActivity", "关注操作失败: " + errCode);
                // On failure, isFollowed and the icon stay as they were, so the next tap sends the
                // same request again.
                isFollowRequesting = false;
                
                // 失败时不改变状态，显示错误提示
                ToastUtils.showCustomToast(MobileDetailActivity.this, "操作失败，请重试");
            }
        });
    }
    
    /**
     * 设置评分接口回调
     */
    private void setScoresInterfaces() {
        // Fills the star image and, only when no usable score was passed in, the score text from
        // the scores response.
        NetWorkManager.setQueryScoresInterfaces(new QueryScoresInterfaces() {
            @Override
            public void onSuccess(ScoresListBean scoresListBean) {
                // 检查Activity是否正在销毁
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                
                // 如果星级已经从Bundle中设置，就不再处理API数据
                if (isStarLevelSetFromBundle) {
                    Log.d("MobileDetailActivity", "星级已从Bundle设置，跳过API数据");
                    return;
                }
                
                if (scoresListBean != null && scoresListBean.getData() != null) {
                    // 获取总星级
                    String level = String.valueOf(scoresListBean.getData().getTotalStar());
                    Log.d("MobileDetailActivity", "从API获取星级: " + level);
                    // 根据级别设置星级图片
                    setStarImageFromLevel(level);
                    
                    // 获取总分（检查scoreValue是否有效）
                    if ((scoreValue == null || scoreValue.isEmpty() || "?".equals(scoreValue))) {
                        String totalScore = scoresListBean.getData().getTotalScore();
                        if (totalScore != null && !totalScore.isEmpty() && !"null".equals(totalScore)) {
                            try {
                                Float score = Float.parseFloat(totalScore);
                                String formatScore = String.format("%.2f", score);
                                if (score_num != null) {
                                    score_num.setText(formatScore);
                                }
                                // 更新scoreValue变量，维护数据一致性
                                scoreValue = formatScore;
                                Log.d("MobileDetailActivity", "从API获取评分: " + formatScore);
                            } catch (NumberFormatException e) {
                                Log.e("MobileDetailActivity", "解析API评分失败", e);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String errCode) {
                // An authentication failure clears the token and returns to StartActivity. Other
                // codes are only logged, so the star image and score keep their current values.
                if (errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    new TokenManager(getApplicationContext()).clearToken();
                    ToastUtils.showCustomToast(MobileDetailActivity.this, ErrorCode.getMessageByCode
                            (Integer.valueOf(errCode)));
                    Intent intent = new Intent(MobileDetailActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                Log.e("MobileDetailActivity", "获取评分数据失败: " + errCode);
            }
        });
    }
    
    /**
     * 根据星级字符串设置对应的星级图片资源
     */
    private void setStarImageFromLevel(String level) {
        if (star_img != null && level != null) {
            switch (level) {
                case "1":
                    star_img.setImageResource(R.mipmap.x1);
                    break;
                case "2":
                    star_img.setImageResource(R.mipmap.x2);
                    break;
                case "3":
                    star_img.setImageResource(R.mipmap.x3);
                    break;
                case "4":
                    star_img.setImageResource(R.mipmap.x4);
                    break;
                case "5":
                    star_img.setImageResource(R.mipmap.x5);
                    break;
                default:
                    // 保持默认图片
                    break;
            }
        }
    }

    /**
     * 初始化讨论数据
     */
    private void initDiscussionData() {
        // The single list shared by the adapter, the discussion listener and the like handlers. It
        // starts empty, and rows appear only from discussion responses.
        discussionDataList = new ArrayList<>();
        
        // 只创建空的数据列表，真实数据通过API接口获取
        
        // 设置适配器
        discussionAdapter = new DiscussionAdapter(this, discussionDataList);
        discussionList.setAdapter(discussionAdapter);
        
        // 设置讨论项点击监听器
        discussionAdapter.setOnItemClickListener(new DiscussionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DiscussionItem item, int position) {
                // 跳转到评论列表
                Intent intent = new Intent(MobileDetailActivity.this, CommentListActivity.class);
                // 将讨论项转换为服务器格式传递
                MessageResponse.DiscussionItem serverItem = convertToServerDiscussionItem(item);
                intent.putExtra("discussion_item", serverItem);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_CODE_COMMENT_LIST);
            }
        });
        
        // 设置更多选项点击监听器
        discussionAdapter.setOnOptionClickListener(new DiscussionAdapter.OnOptionClickListener() {
            @Override
            public void onCopyClick(DiscussionItem item, int position) {
                // 复制讨论内容到剪贴板
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("讨论内容", item.getDiscussionContent());
                clipboard.setPrimaryClip(clip);
                
                Toast.makeText(MobileDetailActivity.this, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReportClick(DiscussionItem item, int position) {
                // 跳转到举报界面
                Intent intent = new Intent(MobileDetailActivity.this, ReportActivity.class);
                // 将讨论项转换为服务器格式传递
                MessageResponse.DiscussionItem serverItem = convertToServerDiscussionItem(item);
                intent.putExtra("discussion_item", serverItem);
                intent.putExtra("position", position);
                startActivity(intent);
            }

            @Override
            public void onShareClick(DiscussionItem item, int position) {
                // 分享讨论内容
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, 
                    item.getUserName() + "的讨论：" + item.getDiscussionContent());
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });

        // 设置点赞点击监听器
        discussionAdapter.setOnLikeClickListener(new DiscussionAdapter.OnLikeClickListener() {
            @Override
            public void onLikeClick(DiscussionItem item, int position, boolean isLiked) {
                // 检查是否正在处理中
                if (discussionAdapter.isDiscussionLiking(item.getDiscussionId())) {
                    Log.d("MobileDetailActivity", "讨论正在处理中，忽略点击: " + item.getDiscussionId());
                    return;
                }
                
                // 设置正在点赞状态
                discussionAdapter.setDiscussionLiking(item.getDiscussionId(), true);
                
                // 获取Token
                TokenManager tokenManager = new TokenManager(MobileDetailActivity.this);
                
                // isLiked is the state before the tap, so true means this tap is an unlike.
                if (isLiked) {
                    // 取消点赞
                    // 乐观更新：先更新UI
                    int originalLikeCount = item.getLikeCount();
                    item.setLikeFlag(false);
                    item.setLikeCount(Math.max(0, item.getLikeCount() - 1));
                    // 更新点赞状态
                    discussionAdapter.notifyItemChanged(position);
                    
                    // discussionId comes from String.valueOf of the server's numeric id in
                    // convertToLocalDiscussionItem, which is why it is parsed back into a long
                    // here.
                    HomeManager.unlikeDiscussion(MobileDetailActivity.this, tokenManager.getToken(), Long.parseLong(item.getDiscussionId()), new OperationCallback() {
                        @Override
                        public void onSuccess(MessageResponse response) {
                            // onDestroy has nulled the adapter once the screen is gone
                            if (isDestroyed()) return;
                            Log.d("MobileDetailActivity", "取消点赞成功: " + response.getMsg());
                            // Success only clears the in-flight flag, because the row already
                            // shows the new state.
                            discussionAdapter.setDiscussionLiking(item.getDiscussionId(), false);
                        }

                        @Override
                        public void onFail(String errCode) {
                            if (isDestroyed()) return;
                            Log.e("MobileDetailActivity", "取消点赞失败: " + errCode);
                            ToastUtils.showCustomToast(MobileDetailActivity.this, "取消点赞失败");
                            // 失败时回滚UI状态
                            item.setLikeFlag(true);
                            item.setLikeCount(originalLikeCount);
                            discussionAdapter.notifyItemChanged(position);
                            discussionAdapter.setDiscussionLiking(item.getDiscussionId(), false);
                        }
                    });
                } else {
                    // 点赞
                    // 乐观更新：先更新UI
                    int originalLikeCount = item.getLikeCount();
                    // Optimistic like mirrors the unlike path. For example, 3 shows as 4 at once
                    // and returns to 3 if the request fails.
                    item.setLikeFlag(true);
                    item.setLikeCount(item.getLikeCount() + 1);
                    // 更新点赞状态
                    discussionAdapter.notifyItemChanged(position);
                    
                    HomeManager.likeDiscussion(MobileDetailActivity.this, tokenManager.getToken(), Long.parseLong(item.getDiscussionId()), new OperationCallback() {
                        @Override
                        public void onSuccess(MessageResponse response) {
                            // onDestroy has nulled the adapter once the screen is gone
                            if (isDestroyed()) return;
                            Log.d("MobileDetailActivity", "点赞成功: " + response.getMsg());
                            discussionAdapter.setDiscussionLiking(item.getDiscussionId(), false);
                        }

                        @Override
                        public void onFail(String errCode) {
                            if (isDestroyed()) return;
                            Log.e("MobileDetailActivity", "点赞失败: " + errCode);
                            ToastUtils.showCustomToast(MobileDetailActivity.this, "点赞失败");
                            // 失败时回滚UI状态
                            item.setLikeFlag(false);
                            item.setLikeCount(originalLikeCount);
                            discussionAdapter.notifyItemChanged(position);
                            discussionAdapter.setDiscussionLiking(item.getDiscussionId(), false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 问题反馈接口
     */
    private void setFeedbackInterfaces() {

        // Fills the three warning texts from the feedback list and keeps the response for the
        // handlers that read its update time.
        NetWorkManager.setQueryFeedbackInterfaces(new QueryFeedbackInterfaces() {
            @Override
            public void onSuccess(FeedBackListBean feedBackListBean) {
                // 检查Activity是否正在销毁
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                
                // Only a response with data and a list replaces feedBackListBeans. Otherwise the
                // previous value, null at first, is kept.
                if (feedBackListBean != null && feedBackListBean.getData() != null &&
                    feedBackListBean.getData().getAgencyFeedbackList() != null) {
                    feedBackListBeans = feedBackListBean;
                    
                    // 安全遍历反馈列表
                    try {
                        // Each item has its own try block, so one bad item does not stop the
                        // others. feedbackId "1", "2" and "3" write "name: num" into judicial,
                        // abn_oper and mComplaint. Other ids, and items with a null id, are
                        // ignored.
                        for (int i = 0; i < feedBackListBean.getData().getAgencyFeedbackList().size(); i++) {
                            try {
                                String feedbackId = feedBackListBean.getData().getAgencyFeedbackList().get(i).getFeedbackId();
                                if (feedbackId != null) {
                                    String text = feedBackListBean.getData().getAgencyFeedbackList().get(i).getFeedbackNm() + ": " + feedBackListBean.getData().getAgencyFeedbackList().get(i).getNum();

                                    if (feedbackId.equals("1")) {
                                        if (judicial != null) {
                                            judicial.setText(text);
                                        }
                                    } else if (feedbackId.equals("2")) {
                                        if (abn_oper != null) {
                                            abn_oper.setText(text);
                                        }
                                    } else if (feedbackId.equals("3")) {
                                        if (mComplaint != null) {
                                            mComplaint.setText(text);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("MobileDetailActivity", "处理反馈项时出错: " + i, e);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("MobileDetailActivity", "处理反馈数据时出错", e);
                    }

                    // 问题反馈成功，调用下个接口
                    setDetailsInterfaces();

                } else { // 数据为空
                    Log.e("MobileDetailActivity", "FeedBackListBean数据为空");
                    setDetailsInterfaces(); // 仍然继续执行
                }
            }

            @Override
            public void onFail(String errCode) {
                // On authentication failure the token is cleared and the app returns to
                // StartActivity. Other failure codes show nothing.
                if (errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    // Other failure codes leave the warning texts and feedBackListBeans unchanged.
                    new TokenManager(getApplicationContext()).clearToken();
                    ToastUtils.showCustomToast(MobileDetailActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errCode)));
                    Intent intent = new Intent(MobileDetailActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * 查询 - 机构详情接口
     */
    private void setDetailsInterfaces() {

        // Fills the header, follow state, warning panel and both lists from the details response.
        NetWorkManager.setQueryInstitutionalDetailsInterfaces(new QueryInstitutionalDetailsInterfaces() {
            @Override
            public void onSuccess(InstitutionalDetailsBean institutionalDetailsBean) {
                // 检查Activity是否正在销毁
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                
                // 数据校验
                if (institutionalDetailsBean == null) {
                    Log.e("MobileDetailActivity", "InstitutionalDetailsBean为空");
                    return;
                }
                
                // The bean is stored before its data is checked, so a response with null data
                // still counts as loaded and stops onResume from retrying.
                detailsBean = institutionalDetailsBean;

                if (institutionalDetailsBean.getData() != null) {
                    try {
                        // img_url keeps the raw logo path, which is passed to the score screen.
                        // Glide loads that path joined to a fixed host, with 16 px rounded
                        // corners, and uses no_img while loading and on error.
                        img_url = institutionalDetailsBean.getData().getLogoPath();
                        RequestOptions options = new RequestOptions()
                                .transform(new RoundedCorners(16));//圆角16px
                        if (image != null) {
                            Glide.with(MobileDetailActivity.this)
                                    .load("https://media.example" + institutionalDetailsBean.getData().getLogoPath())

                                    .placeholder(R.mipmap.no_img)
                                    .error(R.mipmap.no_img)
                                    .apply(options)
                                    .into(image);
                        }

                        // name and enName replace the "?" placeholders and are passed to the score
                        // screen later.
                        name = institutionalDetailsBean.getData().getAgencyName();
                        enName = institutionalDetailsBean.getData().getEnName();

                        if (title_name != null) {
                            title_name.setText(institutionalDetailsBean.getData().getAgencyName());
                        }
                        
                        if (title_name2 != null) {
                            title_name2.setText(enName);
                        }
                    } catch (Exception e) {
                        Log.e("MobileDetailActivity", "设置机构基本信息时出错", e);
                    }


                    // Full name and founding date overwrite the layout text only when they are
                    // non-empty.
                    if (!TextUtils.isEmpty(institutionalDetailsBean.getData().getFullName()) && old_name != null) {
                        old_name.setText(institutionalDetailsBean.getData().getFullName());
                    }

                    if (!TextUtils.isEmpty(institutionalDetailsBean.getData().getFoundedDate()) && introduce != null) {
                        introduce.setText(institutionalDetailsBean.getData().getFoundedDate());
                    }

                    // 设置关注按钮状态
                    isFollowed = institutionalDetailsBean.getData().isFollowFlag();
                    if (likeButton != null) {
                        if (isFollowed) {
                            likeButton.setImageResource(R.mipmap.like_icon2);
                        } else {
                            likeButton.setImageResource(R.mipmap.like_icon);
                        }
                    }

                    // 预警信息的获取和更新
                    if (institutionalDetailsBean.getData().getFeedbackList() == null || 
                        institutionalDetailsBean.getData().getFeedbackList().isEmpty()) {
                        if (warn != null) {
                            warn.setVisibility(View.GONE);
                        }
                    } else {
                        if (warn != null) {
                            warn.setVisibility(View.VISIBLE);
                        }
                        
                        if (warnTime != null && feedBackListBeans != null && feedBackListBeans.getData() != null) {
                            warnTime.setText("于" + feedBackListBeans.getData().getUpdateTime() + "更新");
                        }
                    }

                    try {
                        // New adapters are built from detailsBean on every details response. Their
                        // showType is set just below, once the list sizes are known.
                        countryRecyclerViewAdapter = new CountryRecyclerViewAdapter(detailsBean);
                        crossRecyclerViewAdapter = new CrossRecyclerViewAdapter(detailsBean);
                        
                        if (recyclerView != null) {
                            recyclerView.setAdapter(countryRecyclerViewAdapter);
                        }
                        if (recyclerView_cross != null) {
                            recyclerView_cross.setAdapter(crossRecyclerViewAdapter);
                        }
                    } catch (Exception e) {
                        Log.e("MobileDetailActivity", "创建适配器时出错", e);
                    }
                    
                    // 设置跨境列表可见性
                    if (recyclerView_cross != null) {
                        recyclerView_cross.setVisibility(View.GONE);
                    }
                    
                    // 安全地处理服务列表和跨境列表
                    if (detailsBean != null && detailsBean.getData() != null) {
                        // 检查服务列表
                        if (detailsBean.getData().getMigrationServiceList() != null && 
                            !detailsBean.getData().getMigrationServiceList().isEmpty()) {
                            if (recyclerView != null) {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            if (servicesEmpty != null) {
                                servicesEmpty.setVisibility(View.GONE);
                            }

                            // 服务列表数据安全地显示
                            if (detailsBean.getData().getMigrationServiceList().size() > 4) {
                                if (more != null) {
                                    more.setVisibility(View.VISIBLE);
                                }
                                if (countryRecyclerViewAdapter != null) {
                                    countryRecyclerViewAdapter.setShowType(0);
                                }
                            } else {
                                if (more != null) {
                                    more.setVisibility(View.GONE);
                                }
                                if (countryRecyclerViewAdapter != null) {
                                    countryRecyclerViewAdapter.setShowType(2);
                                }
                            }
                        } else {
                            // A missing or empty service list shows servicesEmpty and hides the
                            // more button.
                            if (recyclerView != null) {
                                recyclerView.setVisibility(View.GONE);
                            }
                            if (servicesEmpty != null) {
                                servicesEmpty.setVisibility(View.VISIBLE);
                            }
                            if (more != null) {
                                more.setVisibility(View.GONE);
                            }
                        }

                        // 检查跨境列表
                        if (detailsBean.getData().getCrossBorderList() != null && 
                            !detailsBean.getData().getCrossBorderList().isEmpty()) {
                            if (recyclerView_cross != null) {
                                recyclerView_cross.setVisibility(View.GONE);
                            }
                            if (crossEmpty != null) {
                                crossEmpty.setVisibility(View.GONE);
                            }
                        } else {
                            if (recyclerView_cross != null) {
                                recyclerView_cross.setVisibility(View.GONE);
                            }
                            if (crossEmpty != null) {
                                crossEmpty.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }

            @Override
            public void onFail(String errCode) {
                // An authentication failure clears the token and returns to StartActivity. Other
                // codes do nothing, so detailsBean stays null and onResume will try again.
                if (errCode.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    new TokenManager(getApplicationContext()).clearToken();
                    ToastUtils.showCustomToast(MobileDetailActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(errCode)));
                    Intent intent = new Intent(MobileDetailActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initView is told apart here by its id.
        switch (v.getId()) {
            case R.id.see_all:
                // detailsBean is passed as it stands, so it is null if the details response has
                // not arrived.
                Intent seeAllIntent = new Intent(MobileDetailActivity.this, SeeAllActivity.class);
                seeAllIntent.putExtra("detailsBean", detailsBean);
                startActivity(seeAllIntent);
                break;
            case R.id.information:
                Intent informationIntent = new Intent(MobileDetailActivity.this, InformationActivity.class);
                informationIntent.putExtra("detailsBean", detailsBean);
                // An empty UpdateTime is sent when feedback has not loaded, so the extra is always
                // present.
                if (feedBackListBeans != null && feedBackListBeans.getData() != null) {
                    informationIntent.putExtra("UpdateTime", feedBackListBeans.getData().getUpdateTime());
                } else {
                    informationIntent.putExtra("UpdateTime", "");
                }
                startActivity(informationIntent);
                break;

            case R.id.back:
                finish();
                break;

            case R.id.c:
                // 检查agencyId是否有效
                if (agencyId == null || agencyId.isEmpty()) {
                    ToastUtils.showCustomToast(MobileDetailActivity.this, "机构信息加载中，请稍后再试");
                    return;
                }
                
                // The endpoint is chosen from the current isFollowed. The flag itself flips only
                // in the follow listener's onSuccess, so the icon and the next request follow the
                // last confirmed server result. A tap while a request is pending is ignored, or
                // two quick taps would send the same request twice and flip the flag back.
                if (isFollowRequesting) {
                    return;
                }
                isFollowRequesting = true;
                if (isFollowed) {
                    // 当前已关注，点击取消关注
                    NetWorkManager.followCancel(agencyId);
                } else {
                    // 当前未关注，点击关注
                    NetWorkManager.followConfirm(agencyId);
                }
                break;


            case R.id.cross:


                // The cross tab hides the service list and its empty label first, then shows
                // either the cross-border list or crossEmpty depending on the data.
                services_img.setVisibility(View.GONE);
                cross_img.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                servicesEmpty.setVisibility(View.GONE);
                
                if (detailsBean == null || detailsBean.getData() == null) {
                    recyclerView_cross.setVisibility(View.GONE);
                    crossEmpty.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                } else {
                    if (detailsBean.getData().getCrossBorderList() == null || detailsBean.getData().getCrossBorderList().isEmpty()) {
                        recyclerView_cross.setVisibility(View.GONE);
                        crossEmpty.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                    } else {
                        recyclerView_cross.setVisibility(View.VISIBLE);
                        crossEmpty.setVisibility(View.GONE);

                        // More than 4 items reset the list to showType 0, with the expand label
                        // and down arrow, so switching tabs always starts collapsed. For example,
                        // 5 items show the more button, while 3 hide it and leave showType as it
                        // was.
                        if (detailsBean.getData().getCrossBorderList().size() > 4) {
                            more.setVisibility(View.VISIBLE);
                            crossRecyclerViewAdapter.setShowType(0);
                            more.setText("更多服务");
                            setMoreButtonDrawable(R.mipmap.down_arrow);
                        } else {
                            more.setVisibility(View.GONE);
                        }
                        if (crossRecyclerViewAdapter != null) {
                            crossRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.services:
                // Mirror of the cross tab. It resets the service list to its collapsed state when
                // it has more than 4 items.
                services_img.setVisibility(View.VISIBLE);
                cross_img.setVisibility(View.GONE);
                crossEmpty.setVisibility(View.GONE);
                recyclerView_cross.setVisibility(View.GONE);
                
                if (detailsBean == null || detailsBean.getData() == null) {
                    recyclerView.setVisibility(View.GONE);
                    servicesEmpty.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                } else {
                    if (detailsBean.getData().getMigrationServiceList() == null || 
                        detailsBean.getData().getMigrationServiceList().isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        servicesEmpty.setVisibility(View.VISIBLE);
                        more.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        servicesEmpty.setVisibility(View.GONE);

                        if (detailsBean.getData().getMigrationServiceList().size() > 4) {
                            more.setVisibility(View.VISIBLE);
                            countryRecyclerViewAdapter.setShowType(0);
                            more.setText("更多服务");
                            setMoreButtonDrawable(R.mipmap.down_arrow);
                        } else {
                            more.setVisibility(View.GONE);
                        }

                        if (countryRecyclerViewAdapter != null) {
                            countryRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case R.id.score:
                // The score screen gets agencyId, the display fields and an update time, which is
                // an empty string when feedback has not loaded.
                Intent scoreIntent = new Intent(MobileDetailActivity.this, CrossActivity.class);
                scoreIntent.putExtra("agencyId", agencyId);
                // The score screen receives scoreValue, which is either the raw extra or the
                // two-decimal API value, plus the raw logo path and the name fields.
                scoreIntent.putExtra("score", scoreValue);
                scoreIntent.putExtra("img_url", img_url);
                scoreIntent.putExtra("name", name);
                scoreIntent.putExtra("name_en", enName);
                if (feedBackListBeans != null && feedBackListBeans.getData() != null) {
                    scoreIntent.putExtra("warnTime", feedBackListBeans.getData().getUpdateTime());
                } else {
                    scoreIntent.putExtra("warnTime", "");
                }
                startActivity(scoreIntent);
                break;

            case R.id.more: // 列表展开/收起
                // 检查当前显示的列表
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    // 服务列表显示时
                    if (detailsBean != null && detailsBean.getData() != null && 
                        detailsBean.getData().getMigrationServiceList() != null && 
                        !detailsBean.getData().getMigrationServiceList().isEmpty()) {
                        if (detailsBean.getData().getMigrationServiceList().size() > 4) {
                            if (countryRecyclerViewAdapter != null) {
                                int showType = countryRecyclerViewAdapter.getShowType();
                                if (showType == 0) {
                                    countryRecyclerViewAdapter.setShowType(1);
                                    more.setText("收起");
                                    setMoreButtonDrawable(R.mipmap.up_arrow);
                                } else {
                                    countryRecyclerViewAdapter.setShowType(0);
                                    more.setText("更多服务");
                                    setMoreButtonDrawable(R.mipmap.down_arrow);
                                }
                            }
                        } else {
                            more.setVisibility(View.GONE);
                        }
                    }
                } else if (recyclerView_cross.getVisibility() == View.VISIBLE) {
                    // 跨境列表显示时
                    if (detailsBean != null && detailsBean.getData() != null && 
                        detailsBean.getData().getCrossBorderList() != null && 
                        !detailsBean.getData().getCrossBorderList().isEmpty()) {
                        if (detailsBean.getData().getCrossBorderList().size() > 4) {
                            if (crossRecyclerViewAdapter != null) {
                                int showType = crossRecyclerViewAdapter.getShowType();
                                if (showType == 0) {
                                    crossRecyclerViewAdapter.setShowType(1);
                                    more.setText("收起");
                                    setMoreButtonDrawable(R.mipmap.up_arrow);
                                } else {
                                    crossRecyclerViewAdapter.setShowType(0);
                                    more.setText("更多服务");
                                    setMoreButtonDrawable(R.mipmap.down_arrow);
                                }
                            }
                        } else {
                            more.setVisibility(View.GONE);
                        }
                    }
                }

                // Both adapters are notified whichever one changed, so the visible list redraws
                // with its new showType.
                if (countryRecyclerViewAdapter != null) {
                    countryRecyclerViewAdapter.notifyDataSetChanged();
                }
                if (crossRecyclerViewAdapter != null) {
                    crossRecyclerViewAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.warn: // 预警
                // The dialog needs the stored feedback response. Without it a loading toast is
                // shown, and any error while building the dialog is caught and shown as a toast.
                if (feedBackListBeans != null && feedBackListBeans.getData() != null) {
                    try {
                        SentimentDialog sentimentDialog = new SentimentDialog(MobileDetailActivity.this, feedBackListBeans, feedBackListBeans.getData().getUpdateTime());
                        sentimentDialog.show();
                    } catch (Exception e) {
                        Log.e("MobileDetailActivity", "显示SentimentDialog时出错", e);
                        ToastUtils.showCustomToast(MobileDetailActivity.this, "无法显示详情");
                    }
                } else {
                    ToastUtils.showCustomToast(MobileDetailActivity.this, "数据加载中，请稍后再试");
                }
                break;
            case R.id.discuss: // 参与讨论
                // The institution name and agencyId are added only when known. The request code
                // makes a RESULT_OK return refresh the discussions.
                Intent discussIntent = new Intent(MobileDetailActivity.this, ParticipateDiscussionActivity.class);
                if (detailsBean != null && detailsBean.getData() != null) {
                    discussIntent.putExtra("institution_name", detailsBean.getData().getAgencyName());
                }
                if (agencyId != null && !agencyId.isEmpty()) {
                    discussIntent.putExtra("agencyId", agencyId);
                }
                startActivityForResult(discussIntent, REQUEST_CODE_PARTICIPATE_DISCUSSION);
                break;
            case R.id.share: // 分享截图
                shareInstitutionInfo();
                break;
            case R.id.url_rl: // 官网
                if (detailsBean != null && detailsBean.getData() != null) {
                    // Does nothing until the details have loaded.
                    new UrlDialog(MobileDetailActivity.this).show(detailsBean.getData().getOfficialUrl());
                }
                break;


        }
    }

    /**
     * 截取当前页面内容并分享
     */
    private void shareInstitutionInfo() {

        // 延迟100毫秒后截图
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap screenshot = takeScreenshot();
                if (screenshot != null) {
                    Uri uri = saveScreenshotToFile(screenshot);
                    if (uri != null) {
                        shareImage(uri);
                    } else {
                        Toast.makeText(MobileDetailActivity.this, "保存截图失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MobileDetailActivity.this, "截图失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, 100);
    }

    /**
     * 截取屏幕
     */
    private Bitmap takeScreenshot() {
        try {
            // 获取根视图
            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            rootView.buildDrawingCache();

            // 获取屏幕宽高
            int width = rootView.getWidth();
            int height = rootView.getHeight();

            if (width <= 0 || height <= 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            }

            // 创建Bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // 设置白色背景
            canvas.drawColor(Color.WHITE);

            // 绘制整个视图
            rootView.draw(canvas);

            // 清理缓存
            rootView.setDrawingCacheEnabled(false);

            return bitmap;
        } catch (Exception e) {
            // Any failure returns null, and the caller shows a toast for it.
            Log.e("MobileDetailActivity", "截图失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 保存截图到文件
     */
    private Uri saveScreenshotToFile(Bitmap bitmap) {
        try {
            // 创建截图目录
            File screenshotDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshots");
            if (!screenshotDir.exists()) {
                screenshotDir.mkdirs();
            }

            // 生成文件名
            String fileName = "screenshot_" + System.currentTimeMillis() + ".png";
            File file = new File(screenshotDir, fileName);

            // 保存图片
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            // 返回分享用的URI
            return FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".fileprovider",
                    file);
        } catch (IOException e) {
            Log.e("MobileDetailActivity", "保存截图失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 分享图片和文字
     */
    private void shareImage(Uri imageUri) {
        // The image travels as EXTRA_STREAM. Text lines are added only for fields that are
        // non-empty, and the score is shown out of 10, for example scoreValue "8.50" gives
        // 8.50/10. EXTRA_TEXT is attached only when at least one line was built.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "移投汇机构信息分享");

        // 创建分享文字
        StringBuilder shareText = new StringBuilder();
        if (detailsBean != null && detailsBean.getData() != null) {
            String agencyName = detailsBean.getData().getAgencyName();
            if (!TextUtils.isEmpty(agencyName)) {
                shareText.append("机构名称：").append(agencyName).append("\n");
            }
            String enName = detailsBean.getData().getEnName();
            if (!TextUtils.isEmpty(enName)) {
                shareText.append("英文名称：").append(enName).append("\n");
            }
            if (!TextUtils.isEmpty(scoreValue)) {
                shareText.append("评分：").append(scoreValue).append("/10\n");
            }
        }

        if (shareText.length() > 0) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
        }

        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * 将服务器返回的DiscussionItem转换为本地DiscussionItem
     */
    private DiscussionItem convertToLocalDiscussionItem(MessageResponse.DiscussionItem serverItem) {
        // Maps one server discussion into the adapter's type. A null input, or any exception
        // during mapping, returns null, and the discussion listener skips such items. Missing
        // strings become empty, and a missing or empty nickname becomes a fixed fallback name.
        if (serverItem == null) {
            Log.e("MobileDetailActivity", "convertToLocalDiscussionItem: serverItem is null");
            return null;
        }
        
        try {
            // 获取基本字段，确保不为null
            // 将Long转换为String，因为DiscussionItem构造函数需要String类型
            String discussionId = String.valueOf(serverItem.getDiscussionId());
            String userId = String.valueOf(serverItem.getUserId());
            String userName = (serverItem.getUserInfo() != null && 
                              serverItem.getUserInfo().getNickName() != null && 
                              !serverItem.getUserInfo().getNickName().isEmpty()) 
                              ? serverItem.getUserInfo().getNickName() : "匿名";
            String postTime = (serverItem.getCreateTime() != null) 
                              ? serverItem.getCreateTime() : "";
            String discussionContent = (serverItem.getContent() != null) 
                                      ? serverItem.getContent() : "";
            int likeCount = serverItem.getLikeCount();
            int replyCount = serverItem.getCommentCount();
            String userAvatar = (serverItem.getUserInfo() != null && 
                                serverItem.getUserInfo().getAvatar() != null) 
                                ? serverItem.getUserInfo().getAvatar() : "";
            
            // 创建本地DiscussionItem
            DiscussionItem localItem = new DiscussionItem(discussionId, userId, userName, postTime, "", discussionContent, likeCount, replyCount, userAvatar);
            
            // 设置额外的字段
            localItem.setAgencyId(String.valueOf(serverItem.getAgencyId()));
            localItem.setAgencyName(serverItem.getAgencyName());
            // The server's like flag seeds the row's liked state, which the like handlers then
            // flip optimistically.
            localItem.setLikeFlag(serverItem.isLikeFlag());
            
            // 设置IP详情
            if (serverItem.getUserInfo() != null && serverItem.getUserInfo().getIpDetail() != null) {
                localItem.setIpDetail(serverItem.getUserInfo().getIpDetail());
            }
            
            // 转换图片列表
            if (serverItem.getImageList() != null && !serverItem.getImageList().isEmpty()) {
                List<DiscussionItem.ImageItem> localImageList = new ArrayList<>();
                for (MessageResponse.ImageItem serverImage : serverItem.getImageList()) {
                    if (serverImage != null) {
                        // 确保ImageItem的字段不为null
                        String imageType = (serverImage.getImageType() != null) 
                                          ? serverImage.getImageType() : "";
                        String imageUrl = (serverImage.getImageUrl() != null) 
                                         ? serverImage.getImageUrl() : "";
                        
                        DiscussionItem.ImageItem localImage = new DiscussionItem.ImageItem(imageType, imageUrl, serverImage.getImageSize(), serverImage.getSortOrder());
                        localImageList.add(localImage);
                    }
                }
                localItem.setImageList(localImageList);
            }
            
            Log.d("MobileDetailActivity", "convertToLocalDiscussionItem: 成功转换讨论项，内容=" + discussionContent);
            return localItem;
        } catch (Exception e) {
            Log.e("MobileDetailActivity", "convertToLocalDiscussionItem: 转换失败", e);
            return null;
        }
    }
    
    /**
     * 将本地DiscussionItem转换为服务器返回的DiscussionItem
     */
    private MessageResponse.DiscussionItem convertToServerDiscussionItem(DiscussionItem localItem) {
        // Builds the server type needed for the CommentListActivity and ReportActivity extras.
        // Null strings become empty strings or the fallback nickname, so the receiving screen sees
        // no nulls in these fields.
        if (localItem == null) return null;
        
        MessageResponse.DiscussionItem serverItem = new MessageResponse.DiscussionItem();
        
        // 确保必要字段不为null
        serverItem.setContent(localItem.getDiscussionContent() != null ? localItem.getDiscussionContent() : "");
        serverItem.setCreateTime(localItem.getPostTime() != null ? localItem.getPostTime() : "");
        serverItem.setLikeCount(localItem.getLikeCount());
        serverItem.setCommentCount(localItem.getReplyCount());
        serverItem.setLikeFlag(localItem.isLikeFlag());
        
        // 设置机构相关信息 - 确保有默认值
        String agencyName = localItem.getAgencyName();
        // The agency name falls back in order to the topic title, then this page's agency name,
        // then an empty string. A topic title has a fixed prefix removed wherever it occurs.
        if (agencyName == null || agencyName.isEmpty()) {
            // 尝试从其他字段获取机构名称
            if (localItem.getTopicTitle() != null && !localItem.getTopicTitle().isEmpty()) {
                // 从话题名称中提取机构名称
                agencyName = localItem.getTopicTitle().replace("正在讨论：", "");
            } else if (detailsBean != null && detailsBean.getData() != null && detailsBean.getData().getAgencyName() != null) {
                // 使用当前页面的机构名称
                agencyName = detailsBean.getData().getAgencyName();
            } else {
                agencyName = "";
            }
        }
        serverItem.setAgencyName(agencyName);
        
        // 设置用户信息 - 确保不为null
        MessageResponse.UserInfo userInfo = new MessageResponse.UserInfo();
        userInfo.setNickName(localItem.getUserName() != null ? localItem.getUserName() : "匿名");
        userInfo.setAvatar(localItem.getUserAvatar() != null ? localItem.getUserAvatar() : "");
        if (localItem.getIpDetail() != null) {
            userInfo.setIpDetail(localItem.getIpDetail());
        }
        serverItem.setUserInfo(userInfo);
        
        // 设置ID字段 - 从String转换为Long
        try {
            // An id that does not parse is replaced by the current time in milliseconds. The
            // result is a number but not the real id.
            serverItem.setDiscussionId(Long.parseLong(localItem.getDiscussionId()));
        } catch (NumberFormatException e) {
            // 如果转换失败，使用当前时间戳作为ID
            serverItem.setDiscussionId(System.currentTimeMillis());
        }
        
        try {
            serverItem.setUserId(Long.parseLong(localItem.getUserId()));
        } catch (NumberFormatException e) {
            // 如果转换失败，使用当前时间戳作为ID
            serverItem.setUserId(System.currentTimeMillis());
        }
        
        // 设置机构ID
        if (agencyId != null && !agencyId.isEmpty()) {
            try {
                serverItem.setAgencyId(Long.parseLong(agencyId));
            } catch (NumberFormatException e) {
                serverItem.setAgencyId(0L);
            }
        } else {
            serverItem.setAgencyId(0L);
        }
        
        // 转换图片列表
        if (localItem.hasImages()) {
            List<MessageResponse.ImageItem> serverImageList = new ArrayList<>();
            for (DiscussionItem.ImageItem localImage : localItem.getImageList()) {
                if (localImage != null) {
                    MessageResponse.ImageItem serverImage = new MessageResponse.ImageItem();
                    serverImage.setImageType(localImage.getImageType() != null ? localImage.getImageType() : "");
                    serverImage.setImageUrl(localImage.getImageUrl() != null ? localImage.getImageUrl() : "");
                    serverImage.setImageSize(localImage.getImageSize());
                    serverImage.setSortOrder(localImage.getSortOrder());
                    serverImageList.add(serverImage);
                }
            }
            serverItem.setImageList(serverImageList);
        }
        
        return serverItem;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Log.d("MobileDetailActivity", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        
        // Only RESULT_OK from the two discussion-related screens triggers a refresh. The refresh
        // runs 1 s later and is skipped if the screen is closing by then.
        if (requestCode == REQUEST_CODE_PARTICIPATE_DISCUSSION) {
            if (resultCode == RESULT_OK) {
                // 发布讨论成功，延迟刷新讨论列表
                Log.d("MobileDetailActivity", "发布讨论成功，延迟刷新讨论区数据");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            refreshDiscussionData();
                        }
                    }
                }, 1000); // 延迟1秒
            }
        } else if (requestCode == REQUEST_CODE_COMMENT_LIST) {
            if (resultCode == RESULT_OK) {
                // 从评论列表返回，延迟刷新讨论列表
                Log.d("MobileDetailActivity", "从评论列表返回，延迟刷新讨论区数据");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            refreshDiscussionData();
                        }
                    }
                }, 1000); // 延迟1秒
            }
        }
    }
    
    /**
     * 刷新讨论数据
     */
    private void refreshDiscussionData() {
        // Re-sends only the discussion query. Its response goes to the listener from
        // setDiscussionInterfaces, which replaces the list and the count.
        Log.d("MobileDetailActivity", "refreshDiscussionData: agencyId=" + agencyId);
        
        // 检查Activity是否正在销毁
        if (isFinishing() || isDestroyed()) {
            return;
        }
        
        if (agencyId != null && !agencyId.isEmpty()) {
            // 检查网络状态
            if (isNetworkAvailable()) {
                Log.d("MobileDetailActivity", "开始刷新讨论数据");
                // 调用API获取讨论数据
                NetWorkManager.queryDiscussionList("10", null, agencyId);
            } else {
                Log.e("MobileDetailActivity", "网络不可用，无法刷新讨论数据");
                ToastUtils.showCustomToast(this, "网络不可用，请检查网络连接");
            }
        } else {
            Log.e("MobileDetailActivity", "refreshDiscussionData: agencyId is null or empty");
        }
    }
    
    /**
     * 更新讨论数量显示
     */
    private void updateDiscussionCount(int count) {
        // For example, a count of 3 shows as 共3条讨论.
        if (discussionCount != null) {
            discussionCount.setText("共" + count + "条讨论");
        }
    }
    
    /**
     * 标记星级是否已从Bundle中设置
     */
    private boolean isStarLevelSetFromBundle = false;
    
    
    /**
     * 检查网络连接状态
     */
    private boolean isNetworkAvailable() {
        // Returns false when there is no ConnectivityManager, no active network, the network is
        // not connected, or any exception occurs, such as a SecurityException when network-state
        // permission is missing.
        try {
            ConnectivityManager connectivityManager = 
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }
        } catch (Exception e) {
            Log.e("MobileDetailActivity", "检查网络状态时出错", e);
        }
        return false;
    }
    
    /**
     * 安全的网络请求方法
     */
    private void safeNetworkRequest() {
        // 检查Activity是否正在销毁
        if (isFinishing() || isDestroyed()) {
            // No request is sent when the screen is closing, the network is down (a toast is
            // shown), or agencyId is empty. detailsBean then stays null, so the next onResume
            // tries again.
            return;
        }
        
        // 检查网络状态
        if (!isNetworkAvailable()) {
            ToastUtils.showCustomToast(this, "网络不可用，请检查网络连接");
            return;
        }
        
        // 检查agencyId是否有效
        if (agencyId == null || agencyId.isEmpty()) {
            return;
        }
        
        Log.d("MobileDetailActivity", "执行网络请求，agencyId: " + agencyId);
        
        // 执行网络请求
        NetWorkManager.queryInstitutionalDetails(agencyId);
        NetWorkManager.queryFeedbackList(agencyId);
        NetWorkManager.queryDiscussionList("10", null, agencyId);
        NetWorkManager.queryScoresList(agencyId);
    }
    


    /**
     * 显示默认的讨论数据
     */
    private void showDefaultDiscussionData() {
        // 清空之前的数据
        discussionDataList.clear();
        
        // 添加默认数据
        DiscussionItem defaultItem1 = new DiscussionItem("default_1", "移民达人", "2024-12-19", "", 
            "这家机构的服务真的很专业，顾问很耐心，整个流程都很顺利。推荐给有移民需求的朋友们！", 8, 3, "");
        List<DiscussionItem.ImageItem> defaultImages1 = new ArrayList<>();
        defaultImages1.add(new DiscussionItem.ImageItem("", "/images/sample1.jpg", 0, 0));
        defaultItem1.setImageList(defaultImages1);
        discussionDataList.add(defaultItem1);
        
        DiscussionItem defaultItem2 = new DiscussionItem("default_2", "海外生活", "2024-12-18", "", 
            "已经通过这家机构成功移民到加拿大，整个过程非常顺利，顾问团队很专业，值得信赖。", 15, 7, "");
        List<DiscussionItem.ImageItem> defaultImages2 = new ArrayList<>();
        defaultImages2.add(new DiscussionItem.ImageItem("", "/images/sample2.jpg", 0, 0));
        defaultImages2.add(new DiscussionItem.ImageItem("", "/images/sample3.jpg", 0, 1));
        defaultItem2.setImageList(defaultImages2);
        discussionDataList.add(defaultItem2);
        
        DiscussionItem defaultItem3 = new DiscussionItem("default_3", "梦想成真", "2024-12-17", "", 
            "正在办理澳洲移民，这家机构的材料准备很详细，顾问会定期跟进进度，服务很贴心。", 12, 5, "");
        discussionDataList.add(defaultItem3);
        
        DiscussionItem defaultItem4 = new DiscussionItem("default_4", "未来可期", "2024-12-16", "", 
            "对比了几家机构，这家最靠谱，价格透明，没有隐形收费，推荐给大家。", 20, 9, "");
        discussionDataList.add(defaultItem4);
        
        DiscussionItem defaultItem5 = new DiscussionItem("default_5", "海外游子", "2024-12-15", "", 
            "已经成功拿到绿卡，感谢这家机构的专业服务，从咨询到成功只用了8个月时间。", 25, 12, "");
        List<DiscussionItem.ImageItem> defaultImages3 = new ArrayList<>();
        defaultImages3.add(new DiscussionItem.ImageItem("", "/images/sample4.jpg", 0, 0));
        defaultImages3.add(new DiscussionItem.ImageItem("", "/images/sample5.jpg", 0, 1));
        defaultImages3.add(new DiscussionItem.ImageItem("", "/images/sample6.jpg", 0, 2));
        defaultItem5.setImageList(defaultImages3);
        discussionDataList.add(defaultItem5);
        
        // 通知适配器数据变化
        if (discussionAdapter != null) {
            discussionAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 标记讨论接口是否已设置
     */
    private boolean isDiscussionInterfacesSet = false;
    
    @Override
    protected void onDestroy() {
        // Afterwards the adapter and list are null. The discussion listener and the like callbacks
        // check isDestroyed before touching them.
        super.onDestroy();
        
        // 清理资源，避免内存泄漏
        if (discussionAdapter != null) {
            discussionAdapter = null;
        }
        
        if (discussionDataList != null) {
            discussionDataList.clear();
            discussionDataList = null;
        }
        
        // 重置标志位
        isDiscussionInterfacesSet = false;
    }
}
