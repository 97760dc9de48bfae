/*
 * Builds a text report of time conversions and shows it in one TextView. The report turns a fixed
 * date string into a timestamp and converts a second-based value with TimeUtils. It converts a
 * server value with LikeMessageManager, then adds the current time and a comparison of two of the
 * results. initView must run before initData, because the report is written into resultTextView.
 */
package com.brinodex.app.activity.news;

import android.util.Log;
import android.widget.TextView;

import com.brinodex.app.R;
import com.brinodex.app.activity.BaseActivity;
import com.brinodex.app.network.news.LikeMessageManager;
import com.brinodex.app.util.TimeUtils;

/**
 * 点赞时间显示示例Activity
 * 演示时间戳与时间格式之间的转换
 */
public class LikeTimeExampleActivity extends BaseActivity {
    
    private static final String TAG = "LikeTimeExample";
    
    private TextView resultTextView;
    
    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_like_time_example);
    }
    
    @Override
    protected void initView() {
        resultTextView = findViewById(R.id.result_text);
    }
    
    @Override
    protected void initData() {
        // 演示时间戳转换
        demonstrateTimestampUsage();
    }
    
    /**
     * 演示如何将时间戳转换为需要的时间格式
     */
    private void demonstrateTimestampUsage() {
        StringBuilder result = new StringBuilder();
        
        result.append("时间戳转换示例：\n\n");
        
        // 1. 原始时间字符串转时间戳
        String originalTime = "2024-01-15 14:30:25";
        long millisTimestamp = TimeUtils.convertToTimestamp(originalTime);
        result.append("1. 时间字符串转时间戳：\n");
        result.append("   原始时间: ").append(originalTime).append("\n");
        result.append("   时间戳: ").append(millisTimestamp).append(" (毫秒)\n");
        result.append("   格式化显示: ").append(TimeUtils.formatTimestampFriendly(millisTimestamp)).append("\n\n");
        
        // 2. 秒级时间戳转毫秒级
        long secondsTimestamp = 1754811503L;
        // The result is reused in section 5 as "time 1".
        long convertedMillis = TimeUtils.convertSecondsToMillis(secondsTimestamp);
        result.append("2. 秒级时间戳转毫秒级：\n");
        result.append("   秒级时间戳: ").append(secondsTimestamp).append("\n");
        result.append("   毫秒级时间戳: ").append(convertedMillis).append("\n");
        result.append("   格式化显示: ").append(TimeUtils.formatTimestampFriendly(convertedMillis)).append("\n\n");
        
        // 3. 使用LikeMessageManager转换服务器时间戳
        long serverTimestamp = 1754811179L;
        // The same server value is passed through two helpers. The first result is reused in
        // section 5 as "time 2".
        long likeMessageTimestamp = LikeMessageManager.getLikeMessageTimestamp(serverTimestamp);
        String likeMessageTime = LikeMessageManager.formatLikeMessageTime(serverTimestamp);
        result.append("3. 使用LikeMessageManager：\n");
        result.append("   服务器时间戳: ").append(serverTimestamp).append(" (秒)\n");
        result.append("   转换后时间戳: ").append(likeMessageTimestamp).append(" (毫秒)\n");
        result.append("   格式化显示: ").append(likeMessageTime).append("\n\n");
        
        // 4. 当前时间
        long currentTimestamp = TimeUtils.getCurrentTimestamp();
        String currentTimeString = TimeUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss");
        result.append("4. 当前时间：\n");
        result.append("   当前时间戳: ").append(currentTimestamp).append(" (毫秒)\n");
        result.append("   当前时间字符串: ").append(currentTimeString).append("\n");
        result.append("   友好格式: ").append(TimeUtils.formatTimestampFriendly(currentTimestamp)).append("\n\n");
        
        // 5. 时间戳比较
        result.append("5. 时间戳比较：\n");
        // Compares the millisecond values from sections 2 and 3. If both helpers multiply by 1000,
        // the inputs 324 s apart make time 1 the later one.
        if (convertedMillis > likeMessageTimestamp) {
            result.append("   时间1 晚于 时间2\n");
        } else if (convertedMillis < likeMessageTimestamp) {
            result.append("   时间1 早于 时间2\n");
        } else {
            result.append("   两个时间相同\n");
        }
        
        // 计算时间差（天、小时）
        long diff = Math.abs(convertedMillis - likeMessageTimestamp);
        // Whole days are diff divided by 86,400,000, and hours come from the remainder divided by
        // 3,600,000, with minutes dropped. For example, a diff of 90,000,000 gives 1 day and 1
        // hour.
        long days = diff / (24 * 60 * 60 * 1000L);
        long hours = diff % (24 * 60 * 60 * 1000L) / (60 * 60 * 1000L);
        result.append("   时间差: ").append(days).append("天 ").append(hours).append("小时\n");
        
        resultTextView.setText(result.toString());
        // Logs only that the report was built, not its content.
        Log.d(TAG, "时间戳转换示例完成");
    }
}
