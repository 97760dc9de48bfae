/*
 * Shows a swipeable, full-screen pager of images whose URL list and starting index come from the
 * launching Intent, along with a "current/total" label. onCreate binds the views first, then
 * loadData fills the pager and sets the label, then setupListeners keeps the label in step with
 * page changes. loadData needs the views that initViews binds.
 */
package com.brinodex.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.brinodex.app.R;
import com.brinodex.app.adapter.ImageViewPagerAdapter;

import java.util.List;

public class ImageViewActivity extends AppCompatActivity {

    private ViewPager2 viewPager;
    private TextView imageCounter;
    private List<String> imageUrls;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // 设置黑色导航栏
        getWindow().setNavigationBarColor(Color.BLACK);

        initViews();
        loadData();
        setupListeners();
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        imageCounter = findViewById(R.id.image_counter);
    }

    private void loadData() {
        // 从Intent获取图片数据
        imageUrls = getIntent().getStringArrayListExtra("image_urls");
        // If the extra is absent, the pager opens at index 0.
        currentPosition = getIntent().getIntExtra("current_position", 0);

        // A null or empty list leaves nothing to show, so the screen closes before any adapter is
        // set.
        if (imageUrls == null || imageUrls.isEmpty()) {
            finish();
            return;
        }

        // 设置ViewPager2适配器
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(this, imageUrls);
        viewPager.setAdapter(adapter);

        // 设置初始位置（无动画）
        viewPager.setCurrentItem(currentPosition, false);

        // 更新页码
        updateImageCounter(currentPosition + 1, imageUrls.size());
    }

    private void setupListeners() {
        // 监听ViewPager2页面切换
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The pager reports a zero-based position but the label is one-based, so position
                // 2 of 5 images reads "3/5".
                updateImageCounter(position + 1, imageUrls.size());
            }
        });
    }

    private void updateImageCounter(int current, int total) {
        imageCounter.setText(current + "/" + total);
    }
}
