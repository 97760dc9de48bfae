/*
 * Bottom-sheet dialog that summarises an institution's risk feedback: it picks three feedback
 * types by id, builds one sentence from their names and counts, and lists every entry in a
 * RecyclerView. The constructor sets the layout, then init places the window and looks up the
 * views, and only then are the texts and adapter filled, since they need those views. show makes
 * the window full screen and keeps it unfocusable while it appears.
 */
package com.brinodex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.SentimentRecyclerViewAdapter;
import com.brinodex.app.bean.institution.FeedBackListBean;

public class SentimentDialog extends Dialog {

    private TextView back;
    private TextView title1;
    private TextView title2;
    private RecyclerView all_list;
    private SentimentRecyclerViewAdapter mAdapter;
    /**
     * Sentence parts stay empty when a type is absent; the punctuation step relies on that empty
     * default.
     */
    private String litigation_str="";//涉诉舆情
    private String abnormal_str="";//经营异常
    private String exposure_str="";//违规曝光
    private int litigation_num;//涉诉舆情
    private int abnormal_num;//经营异常
    private int exposure_num;//违规曝光

    public SentimentDialog(Context context, FeedBackListBean list, String updateTime) {
        super(context);
        // 外层设置布局

        setContentView(R.layout.layout_bottom_popup);
        // Must follow setContentView because init finds views in that layout.
        init(context,updateTime);
        //按类型统计各项舆情
        for (int i = 0; i < list.getData().getAgencyFeedbackList().size(); i++) {
            // Ids "1", "2" and "3" fill the three parts; other ids appear only in the list, and a
            // repeated id overwrites the earlier part. Only the third part already ends with 。.
            if ("1".equals(list.getData().getAgencyFeedbackList().get(i).getFeedbackId())) {
                litigation_num=list.getData().getAgencyFeedbackList().get(i).getNum();
                litigation_str = list.getData().getAgencyFeedbackList().get(i).getFeedbackNm() + litigation_num+"条";
            } else if ("2".equals(list.getData().getAgencyFeedbackList().get(i).getFeedbackId())) {
                abnormal_num=list.getData().getAgencyFeedbackList().get(i).getNum();
                abnormal_str = list.getData().getAgencyFeedbackList().get(i).getFeedbackNm()+abnormal_num+"条";
            } else if ("3".equals(list.getData().getAgencyFeedbackList().get(i).getFeedbackId())) {
                exposure_num=list.getData().getAgencyFeedbackList().get(i).getNum();
                exposure_str = list.getData().getAgencyFeedbackList().get(i).getFeedbackNm()+exposure_num+"条。";
            }

        }

        //动态修改中间符号
        if (TextUtils.isEmpty(abnormal_str) && TextUtils.isEmpty(exposure_str)) {
            //没有经营异常、违规曝光时，litigation_str以。结尾
            if (!TextUtils.isEmpty(litigation_str)) {
                // Each present part ends with 。 when no later part exists, otherwise with 、.
                litigation_str = litigation_str + "。";
            }

        } else if (!TextUtils.isEmpty(litigation_str)) {//有经营异常或违规曝光时，litigation_str后面接、
            litigation_str = litigation_str + "、";
        }

        if (TextUtils.isEmpty(exposure_str)) {
            //没有违规曝光时，abnormal_str以。结尾
            if (!TextUtils.isEmpty(abnormal_str)) {
                abnormal_str = abnormal_str + "。";
            }
        } else if (!TextUtils.isEmpty(abnormal_str)) {//有违规曝光时，abnormal_str后面接、
            abnormal_str = abnormal_str + "、";
        }


        //加载数据
        int totalCount = list.getData().getTotalCount();//总舆情数量
        // With only ids 1 and 3, the sentence is the lead-in, the first part plus 、, an empty
        // middle, then the third part with its own 。; with none of the three it ends at the
        // lead-in.
        title1.setText("该机构有风险信息共" + totalCount + "条" + "，其中" + litigation_str + abnormal_str + exposure_str);

        // The adapter gets the whole feedback list, including ids outside 1 to 3.
        mAdapter = new SentimentRecyclerViewAdapter(list.getData().getAgencyFeedbackList(), context);
        all_list.setAdapter(mAdapter);

    }
    private void init(Context context,String updateTime) {
        //底部弹出，宽度铺满
        Window window = getWindow();
        // All view lookups sit inside this null check along with the window layout.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottomAnimation);

            // 返回按钮
            back = findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });


            title1 = findViewById(R.id.title1);
            title2 = findViewById(R.id.title2);
            title2.setText("以上所有舆情提示信息的数据源自社会公开信息，仅供用户参考，无任何明示、暗示之意。更新时间：" + updateTime);
            all_list = findViewById(R.id.all_list);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            //设置RecyclerView 布局
            all_list.setLayoutManager(manager);

        }
    }


    /**
     * 显示Dialog
     */
    public void show(String value_of) {
        // If there is no window, show does nothing.
        if (getWindow() != null) {
            //无需弹出虚拟键盘
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            //设置全屏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            super.show();
            //弹出后取消无需弹出虚拟键盘
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
