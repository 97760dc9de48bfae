/*
 * Shows the messages tab: a system message count in the title, the latest system message in a
 * list, and rows that lead to the like and reply screens. onCreateView binds the views, creates
 * the token manager and an adapter over an empty map, and wires up the two rows. onResume then
 * calls inData, so the count and the latest message are fetched again each time the tab resumes.
 * On success, inData passes the latest message to displaySystemMessage, which rewrites the shared
 * latestMessage map and hands it to the adapter. The clear icon sends the unreadMessage request
 * and then repeats inData.
 */
package com.brinodex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.news.LikeMeActivity;
import com.brinodex.app.activity.news.ReplyMeActivity;
import com.brinodex.app.adapter.NewsAdapter;
import com.brinodex.app.bean.news.CountNumBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.news.NewsInterfaces;
import com.brinodex.app.network.interfaces.user.AvatarInterfaces;
import com.brinodex.app.network.news.NewsManager;
import com.brinodex.app.view.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class NewsFragment extends Fragment {

    /**
     * Reused across refreshes and passed to the adapter each time; displaySystemMessage writes all
     * four keys on every call, so no value lingers from an earlier message.
     */
    private Map<String, String> latestMessage = new HashMap<>();
    private NewsAdapter newsAdapter;
    private RecyclerView recyclerView;
    private TextView title1,title2;
    private RelativeLayout thumbsLayout,replyLayout;
    private ImageView clean;
    /**
     * Created in onCreateView, which runs before onResume, so inData and the clear listener can
     * read the token from it.
     */
    private TokenManager tokenManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NewsFragment", "onCreate");
    }

    // 初始化布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NewsFragment", "onCreateView");
        View view = inflater.inflate(R.layout.news_fragment, container, false);
        title1 = view.findViewById(R.id.title1);
        title2 = view.findViewById(R.id.title2);
        recyclerView = view.findViewById(R.id.list);
        clean = view.findViewById(R.id.clean);
        thumbsLayout = view.findViewById(R.id.thumbs);
        replyLayout = view.findViewById(R.id.reply);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        tokenManager = new TokenManager(getActivity());
        // Starts with an empty map; the list gets data only once a count request succeeds.
        newsAdapter = new NewsAdapter(getActivity(),new HashMap<>());
        recyclerView.setAdapter(newsAdapter);
        setClickListeners();
        return view;
    }

    // 设置按钮点击监听器
    private void setClickListeners() {
        thumbsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LikeMeActivity.class);
                startActivity(intent);
            }
        });
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ReplyMeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches again on every resume, so returning from the like or reply screens updates the
     * count.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("NewsFragment", "onResume");
        inData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("NewsFragment", "onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("NewsFragment", "onDestroyView");
    }

    private void inData(){
        NewsManager.count(getActivity(), tokenManager.getToken(), new NewsInterfaces() {
            @Override
            public void onSuccess(CountNumBean bean) {
                // A count of 0 shows 消息 on its own, and a count of 3 shows 消息(3).
                if(bean.getSysMsgCount() == 0) {
                    title1.setText("消息");
                }else {
                    title1.setText("消息("+bean.getSysMsgCount()+")");
                }
                displaySystemMessage(bean.getLastSysMsgInfo());
            }
            // Any failure hides the message heading and list; only an authentication failure also
            // drops the token, shows the mapped message and restarts at StartActivity.
            @Override
            public void onFail(String code) {
                title2.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    new TokenManager(getActivity()).clearToken();
                    ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Set again on each resume, and each time it replaces the previous listener. A successful
        // clear reloads the count and latest message.
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsManager.unreadMessage(getActivity(), tokenManager.getToken(), new AvatarInterfaces() {
                    @Override
                    public void onSuccess(String code) {
                        inData();
                    }

                    @Override
                    public void onFail(String code) {
                        // Uses the same authentication handling as the count request; any other
                        // failure leaves the screen unchanged.
                        if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                            new TokenManager(getActivity()).clearToken();
                            ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                            Intent intent = new Intent(getActivity(), StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills latestMessage from the server's last system message, storing null fields as empty
     * strings, and shows the heading and list. With no message it blanks all four keys and hides
     * both views. The adapter is updated in either case.
     */
    private void displaySystemMessage(CountNumBean.LastSysMsgInfoBean lastSysMsgInfo) {
        if (lastSysMsgInfo != null) {
            // 提取数据并存入latestMessage
            latestMessage.put("title", lastSysMsgInfo.getTitle() != null ? lastSysMsgInfo.getTitle() : "");
            latestMessage.put("content", lastSysMsgInfo.getContent() != null ? lastSysMsgInfo.getContent() : "");
            String createTime = lastSysMsgInfo.getCreateTime();
            // Keeps characters 11 to 15 of the time string, so a value laid out as yyyy-MM-dd
            // HH:mm:ss gives HH:mm. The length check avoids an out-of-range substring; a shorter
            // value stores an empty time.
            if(createTime != null && createTime.length() >= 16) {
                String subTime = createTime.substring(11, 16);
                latestMessage.put("createTime", subTime);
            }else {
                latestMessage.put("createTime", "");
            }
            if(lastSysMsgInfo.getSenderUserInfo() != null){
                latestMessage.put("avatar", lastSysMsgInfo.getSenderUserInfo().getAvatar() != null ? lastSysMsgInfo.getSenderUserInfo().getAvatar() : "");
            }else{
                latestMessage.put("avatar", "");
            }
            title2.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }else {
            latestMessage.put("title", "");
            latestMessage.put("content", "");
            latestMessage.put("createTime", "");
            latestMessage.put("avatar", "");
            title2.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        newsAdapter.updateData(latestMessage);
    }
}
