/*
 * Shows the signed-in user's profile tab and sends its taps to other screens. onCreateView binds
 * the views, registers the fragment itself as the click listener for each tappable one, and then
 * calls initData. initData fills the name, bio, following count and avatar from the user bean
 * cached in AppContext. On each resume, if a token is stored, the fragment requests user info from
 * the server and, on the success code, runs initData again; an authentication failure sends the
 * user back to StartActivity instead. onClick maps each view id to an activity, and three ids go
 * through openWeChatCustomerService, which uses the WeChat SDK when the installed client supports
 * it.
 */
package com.brinodex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brinodex.app.AppContext;
import com.brinodex.app.R;
import com.brinodex.app.activity.AboutActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.mine.CollectActivity;
import com.brinodex.app.activity.mine.CustomerServiceActivity;
import com.brinodex.app.activity.mine.EditorialActivity;
import com.brinodex.app.activity.mine.FeedbackActivity;
import com.brinodex.app.activity.mine.FollowAgencyActivity;
import com.brinodex.app.activity.mine.AgencyApplyActivity;
import com.brinodex.app.activity.mine.ReleaseActivity;
import com.brinodex.app.activity.mine.SettingActivity;
import com.brinodex.app.activity.mine.ShareAppActivity;
import com.brinodex.app.bean.UserBean;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MineFragment extends Fragment implements View.OnClickListener{

    /**
     * Holds whatever AppContext returned on the latest initData call, including null, and is
     * replaced on each call.
     */
    private UserBean userBean;

    // 点击进入编辑资料
    private RelativeLayout name_edit;

    /**
     * The settings icon opens SettingActivity; the headset icon opens customer service instead of
     * a screen of its own.
     */
    private ImageView setting_mine, headset_mine;
    // 头像
    private ImageView profile;
    // 名称
    private TextView name;
    // 描述
    private TextView brief;
    // 关注数
    private TextView followingCount;
    // 点击进入分享APP
    private RelativeLayout share_app_container;

    // 收藏夹
    private TextView collect;
    // 已发布
    private TextView release;

    /**
     * Rows handled in onClick; identity_container and customer_container both open customer
     * service, like the headset icon.
     */
    private RelativeLayout inclusion_container, feedback_container, identity_container, customer_container, about_container;


    /**
     * Null checks on the inflater and on the inflated view make it return no view instead of
     * throwing; only the first three lookups below are null-checked before a listener is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        if (inflater == null) return null;
        View myView = inflater.inflate(R.layout.mine_fragment, container, false);
        if (myView == null) return null;

        setting_mine = myView.findViewById(R.id.setting_mine);
        if (setting_mine != null) setting_mine.setOnClickListener(this);

        headset_mine = myView.findViewById(R.id.headset_mine);
        if (headset_mine != null) headset_mine.setOnClickListener(this);

        name_edit = myView.findViewById(R.id.name_edit);
        if (name_edit != null) name_edit.setOnClickListener(this);

        name = myView.findViewById(R.id.name);
        brief = myView.findViewById(R.id.brief);
        followingCount = myView.findViewById(R.id.following_count);
        profile = myView.findViewById(R.id.profile);
        share_app_container = myView.findViewById(R.id.share_app_container);
        collect = myView.findViewById(R.id.collect);
        release = myView.findViewById(R.id.release);
        inclusion_container = myView.findViewById(R.id.inclusion_container);
        feedback_container = myView.findViewById(R.id.feedback_container);
        identity_container = myView.findViewById(R.id.identity_container);
        customer_container = myView.findViewById(R.id.customer_container);
        about_container = myView.findViewById(R.id.about_container);


        // Each of these views must exist in mine_fragment, since their listeners are set without a
        // null check; all of them share this fragment's onClick.
        collect.setOnClickListener(this);
        share_app_container.setOnClickListener(this);
        release.setOnClickListener(this);
        inclusion_container.setOnClickListener(this);
        feedback_container.setOnClickListener(this);
        identity_container.setOnClickListener(this);
        customer_container.setOnClickListener(this);
        about_container.setOnClickListener(this);
        followingCount.setOnClickListener(this);


        // Runs only after every view is bound, because initData returns early when name, brief,
        // followingCount or profile is null; it draws from the cached bean before onResume's
        // network refresh arrives.
        initData();
        return myView;
    }

    /**
     * Does nothing when the fragment is detached, a needed view is missing, or no bean is cached.
     * Fields under audit show the in_review string in place of their value, and briefShown records
     * whether the bio line ends up visible so the following count can be placed below it.
     */
    private void initData(){
        if (getActivity() == null || name == null || brief == null || followingCount == null || profile == null) return;
        userBean = AppContext.getInstance().getUserBean();
        if (userBean == null) return;
        // Reset to visible first because an earlier call may have hidden it; the branches below
        // hide it again when there is no bio.
        brief.setVisibility(View.VISIBLE);
        boolean briefShown = false;
        UserBean.userInfoStatus status = userBean.getUserInfoStatus();
        // Without an audit status the nickname text is not touched, and only the bio is handled.
        if (status != null){
            if (userBean.getUserInfoStatus().isNickNameAuditingFlag()) {
                name.setText(getString(R.string.in_review));
            }else {
                String nickName = userBean.getNickName();
                if (nickName == null) nickName = "";
                name.setText(nickName);
            }

            if (userBean.getUserInfoStatus().isBioAuditingFlag()) {
                briefShown = true;
                brief.setText(getString(R.string.in_review));
            }else {
                String bio = userBean.getBio();
                // A null or blank bio, or the literal text null with or without surrounding
                // spaces, counts as missing; for example " null " trims to null and hides the
                // line.
                if (bio == null || bio.trim().isEmpty() || bio.trim().equals("null")) {
                    brief.setVisibility(View.GONE);
                } else {
                    briefShown = true;
                    brief.setText(bio);
                }
            }
        }else {
            String bio = userBean.getBio();
            if (bio == null || bio.trim().isEmpty() || bio.trim().equals("null")) {
                brief.setVisibility(View.GONE);
            } else {
                briefShown = true;
                brief.setText(bio);
            }
        }

        String followingCountStr = userBean.getFollowingCount();

        // The same null, blank or literal-null rule applies here: a value of 12 shows 关注：12, and
        // anything missing shows 关注：0.
        if (followingCountStr != null && !followingCountStr.trim().isEmpty() && !followingCountStr.trim().equals("null")){
            followingCount.setText("关注：" + followingCountStr);
        }else {
            followingCount.setText("关注：0");
        }

        // The top margin is given in dp and converted to pixels with the screen density, then
        // truncated by the int cast. It is 55 dp when no bio line is shown and 80 dp when one is,
        // so at density 1.5 it becomes 82 or 120 px. The cast requires the view to sit in a
        // RelativeLayout.
        if (!briefShown){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) followingCount.getLayoutParams();
            layoutParams.topMargin = (int)(55 * getResources().getDisplayMetrics().density);
            followingCount.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) followingCount.getLayoutParams();
            layoutParams.topMargin = (int)(80 * getResources().getDisplayMetrics().density);
            followingCount.setLayoutParams(layoutParams);
        }

        String avatar = userBean.getAvatar();
        // A non-null avatar is a path appended to a fixed host; an empty string still goes through
        // Glide and shows no_img if the load fails.
        if (avatar != null){
            String url = "https://assets.example" + avatar;
            // Shows no_img while loading and on failure, caches both the source and the resized
            // image on disk, crops to a circle and loads at 200 by 200 pixels.
            Glide.with(this)
                .load(url)
                .placeholder(R.mipmap.no_img)
                .error(R.mipmap.no_img)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .circleCrop()
                .override(200, 200)
                .into(profile);
        }else {
            // With no avatar path the placeholder is set directly, replacing any avatar drawn by
            // an earlier call.
            profile.setImageResource(R.mipmap.no_img);
        }
    }

    /**
     * Ignores taps while the fragment is detached, since every branch needs an activity context;
     * an id not listed here does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null || getActivity() == null) return;
        switch (v.getId()) {
            case R.id.setting_mine:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            // The headset icon, the identity row and the customer row all reach customer service
            // through the same helper.
            case R.id.headset_mine:
                openWeChatCustomerService();
                break;
            case R.id.collect: {
                Intent collect = new Intent(getActivity(), CollectActivity.class);
                startActivity(collect);
                break;
            }
            case R.id.share_app_container: {
                Intent share_app = new Intent(getActivity(), ShareAppActivity.class);
                startActivity(share_app);
                break;
            }
            //发布:
            case R.id.release: {
                Intent release = new Intent(getActivity(), ReleaseActivity.class);
                startActivity(release);
                break;
            }
            //纳入服务领域
            case R.id.inclusion_container: {
                Intent inclusion = new Intent(getActivity(), AgencyApplyActivity.class);
                startActivity(inclusion);
                break;
            }
            //意见反馈
            case R.id.feedback_container: {
                Intent feedback = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(feedback);
                break;
            }
            case R.id.identity_container:
                openWeChatCustomerService();
                break;
            case R.id.customer_container: {
                openWeChatCustomerService();
                break;
            }
            case R.id.about_container: {
                Intent about = new Intent(getActivity(), AboutActivity.class);
                startActivity(about);
                break;
            }
            // 点击进入编辑资料
            case R.id.name_edit: {
                Intent editorial = new Intent(getActivity(), EditorialActivity.class);
                startActivity(editorial);
                break;
            }
            case R.id.following_count: {
                Intent followAgency = new Intent(getActivity(), FollowAgencyActivity.class);
                startActivity(followAgency);
                break;
            }
        }
    }

    /**
     * Compares the API level reported by the installed client with the SDK's minimum for the open
     * customer service chat request. If the client supports it, the request goes to the client;
     * otherwise the in-app CustomerServiceActivity opens.
     */
    private void openWeChatCustomerService(){
        if (getActivity() == null) return;
        IWXAPI wxapi = WXAPIFactory.createWXAPI(getActivity(),"YOUR_WECHAT_APP_ID");
        int supportedWXVersionForCustomerService = wxapi.getWXAppSupportAPI();
        if (supportedWXVersionForCustomerService >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            // 启动微信客服
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID"; // 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 客服链接
            // Hands the request, carrying the enterprise id and the service link, to the client
            // through the SDK.
            wxapi.sendReq(req);
        } else {
            Intent customer = new Intent(getActivity(), CustomerServiceActivity.class);
            startActivity(customer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) return;

        // Without a stored token no request is made, and the screen keeps what initData drew in
        // onCreateView.
        String token = new TokenManager(getActivity()).getToken();
        if (token == null) return;

        // The result arrives through the callback, and success runs initData again, which reads
        // AppContext's user bean afresh.
        LoginNetManager.getUserInfo(getActivity(), token, new LoginInterfaces() {
            @Override
            public void onSuccess(String code) {
                if (code == null) return;
                // Only the success code triggers a redraw; any other code, including the not-bound
                // code, leaves the screen as it is.
                if (!ErrCode2.CODE_ERROR_VX_NOT_BIND.equals(code) && ErrCode2.CODE_SUCCESS.equals(code)) {
                    initData();
                }
            }

            @Override
            public void onFail(String code) {
                // Only an authentication failure acts here, while the tab is still attached. It
                // drops the token, shows the mapped message, and restarts the task at
                // StartActivity. Other failures leave the cached profile on screen.
                if (getActivity() != null && code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    new TokenManager(getActivity()).clearToken();
                    ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    // CLEAR_TOP closes any activities above an existing StartActivity instance in
                    // its task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }
}
