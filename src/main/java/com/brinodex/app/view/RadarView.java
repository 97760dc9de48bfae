/*
 * Draws a radar chart centred in the view: a web of concentric regular polygons with spokes, a
 * title and a number label beyond each corner, and a translucent polygon whose corners sit at each
 * value's share of maxValue. setDataList fixes the corner count and the angle between corners,
 * setNumData supplies the values, and onSizeChanged sets the outer radius; onDraw combines all
 * three. Nothing is drawn until setDataList has given at least three items, and from then on
 * setNumData must have supplied at least as many values before each draw. Every point is placed
 * from the centre as x = r·sin(angle/2 + angle·i), y = r·cos(angle/2 + angle·i).
 */
package com.brinodex.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class RadarView extends View {
    private static final String TAG = "RadarView";

    /**
     * View size in px, stored by onSizeChanged and halved in onDraw to move the origin to the
     * centre.
     */
    private int mWidth;
    private int mHeight;

    //多边形的雷达图的个数
    private int count = 6;
    //多边形最中心的点到多边形边上的最长距离
    private float radius;
    //多边形中心点到多边形角上的最长距离夹角（正六边中为60 度，正五边形72度）
    private float angle;
    //数据
    private List<RadarData> dataList;
    //数据最大值
    private float maxValue = 100;
    //主干画笔
    private Paint mainPaint;
    //数值区画笔
    private Paint valuePaint;

    /**
     * Paint for the web polygons; drawSpiderweb switches its style and drops its alpha to 128, and
     * nothing sets the alpha back.
     */
    private Paint webPaint;
    //数值标记画笔
    private Paint textPaint;
    //主干颜色
    private int mainColor = 0xFF27BCED;
    //数值通明层颜色
    private int valueColor = 0xFF27BCED;
    //标记文字颜色
    private int textColor = 0xFFF5F5F6;

    private int  webColor= 0xFF4687C6;
    //主干线条的宽度
    private float mainLineWidth = 0.5f;
    //数值区线条宽度
    private float valueLineWidth = 1.0f;
    //数值区域点的半径
    private float valuePointRadius = 2.0f;


    //标记文字的大小
    private float textSize = 14;
    /**
     * Values for the data polygon, matched by index to dataList and read as value/maxValue.
     */
    private List<Double> mDataDList;


    public RadarView(Context context) {
        this(context, null);
    }


    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Creates the four paints once; stroke widths and text size are set in the draw methods
     * because they need the Context's display density.
     */
    private void setup() {
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(mainColor);
        mainPaint.setStyle(Paint.Style.STROKE);
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(valueColor);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        webPaint = new Paint();
        webPaint.setAntiAlias(true);
        webPaint.setColor(webColor);
        webPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division happens before the float scale: w=1080, h=1920 gives 1080/2 = 540,
        // times 0.5 = 270 px, so the outer ring uses half the space to the nearest edge and the
        // rest is left for labels.
        radius = Math.min(h, w) / 2 * 0.5f;
        mWidth = w;
        mHeight = h;
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //将画布移动到中心点
        canvas.translate(mWidth / 2, mHeight / 2);

        // angle is only set by setDataList, so this check also keeps drawing away from the zero
        // angle and default count before data arrives. The order sets the layering, with the data
        // polygon drawn last on top.
        if (isDataListValid()) {
            drawSpiderweb(canvas);
            drawText(canvas);
            drawTitleNum(canvas);
            drawRegion(canvas);
        }
    }

    /**
     * 绘制蜘蛛网 正n边型和中心点到各个角的直线
     */
    private void drawSpiderweb(Canvas canvas) {
        //设置主干线条宽度
        mainPaint.setStrokeWidth(dip2px(getContext(), mainLineWidth));

        Path path = new Path();
        Path mPath = new Path();

        // Ring spacing gives count rings from 0 to radius: 6 corners and radius 270 put rings at
        // 0, 54, 108, 162, 216 and 270 px, and the first ring has zero size.
        float r = radius / (count - 1);
        for (int i = 0; i < count; i++) {
            float curR = r * i;
            path.reset();
            for (int j = 0; j < count; j++) {
                if (j == 0) {
                    // Corner j sits at angle/2 + angle·j measured from the downward y axis; with 6
                    // corners the first is 30° off that axis, so no corner lies on the vertical.
                    path.moveTo((float) (curR * Math.sin(angle / 2 + angle * j)), (float) (curR * Math.cos(angle / 2 + angle * j)));
                } else {
                    path.lineTo((float) (curR * Math.sin(angle / 2 + angle * j)), (float) (curR * Math.cos(angle / 2 + angle * j)));
                }
                // Spokes from the centre are drawn only on the outermost ring, one to each corner.
                if (i == count - 1) {
                    mPath.reset();
                    mPath.moveTo(0, 0);
                    mPath.lineTo((float) (curR * Math.sin(angle / 2 + angle * j)), (float) (curR * Math.cos(angle / 2 + angle * j)));
                    canvas.drawPath(mPath, mainPaint);
                }
            }
            path.close();
            // Each ring is outlined, then filled translucently; since every ring is filled, inner
            // areas are covered by several fills and look denser toward the centre. The alpha set
            // below stays on webPaint, so rings after the first are outlined at 128 too.
            webPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, webPaint);
            webPaint.setAlpha(128);
            webPaint.setStyle( Paint.Style.FILL_AND_STROKE);
            canvas.drawPath(path, webPaint);
        }
    }

    /**
     * 绘制文字
     */
    private void drawText(Canvas canvas) {
        // Size is in sp, so labels follow the system font scale.
        textPaint.setTextSize(sp2px(getContext(), textSize));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float defaultOffset = dip2px(getContext(), 40);
        float eqOffset = dip2px(getContext(), 50);
        float n1Offset = dip2px(getContext(), 30);
        float n2Offset = dip2px(getContext(), 30);
        for (int i = 0; i < count; i++) {
            float curAngle = angle * i + angle / 2;
            String title = dataList.get(i).getTitle();
            float currentOffset;

            // Three specific titles get their own distance beyond radius (50, 30 and 30 dp) and
            // any other title uses 40 dp; drawTitleNum repeats this table so each number stays
            // under its title, so the two must change together.
            if ("舆情指数".equals(title)) {
                currentOffset = eqOffset;
            } else if ("服务指数".equals(title)) {
                currentOffset = n1Offset;
            } else if ("信用指数".equals(title)) {
                currentOffset = n2Offset;
            } else {
                currentOffset = defaultOffset;
            }

            float x = (float) ((radius + currentOffset) * Math.sin(curAngle));
            float y = (float) ((radius + currentOffset) * Math.cos(curAngle));
            float textWidth = textPaint.measureText(title);
            // Subtracting half the measured width centres the label horizontally on the point, and
            // adding a third of the text height lowers the baseline to roughly centre it
            // vertically.
            canvas.drawText(title, x - textWidth / 2, y + textHeight / 3f, textPaint);
        }
    }

    private void drawTitleNum(Canvas canvas) {
        textPaint.setTextSize(sp2px(getContext(), textSize));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // The number label sits 1.5 text heights below where drawText placed the title.
        float t = textHeight * 3 / 2;
        float defaultOffset = dip2px(getContext(), 40);
        float eqOffset = dip2px(getContext(), 50);
        float n1Offset = dip2px(getContext(), 30);
        float n2Offset = dip2px(getContext(), 30);
        for (int i = 0; i < count; i++) {
            float curAngle = angle * i + angle / 2;
            String title = dataList.get(i).getTitle();
            float currentOffset1;
            if ("舆情指数".equals(title)) {
                currentOffset1 = eqOffset;
            } else if ("服务指数".equals(title)) {
                currentOffset1 = n1Offset;
            } else if ("信用指数".equals(title)) {
                currentOffset1 = n2Offset;
            } else {
                currentOffset1 = defaultOffset;
            }


            float x = (float) ((radius + currentOffset1) * Math.sin(curAngle));
            float y = (float) ((radius + currentOffset1) * Math.cos(curAngle) + t);
            String title2 = dataList.get(i).getTitle_num();
            float textWidth2 = textPaint.measureText(title2);
            canvas.drawText(title2, x - textWidth2 / 2, y + textHeight / 3f, textPaint);
        }
    }

    /**
     * 绘制游览数据区域
     */
    private void drawRegion(Canvas canvas) {
        valuePaint.setStrokeWidth(dip2px(getContext(), valueLineWidth));
        Path path = new Path();
        // The previous draw's fill left valuePaint at alpha 128, so the outline is reset to fully
        // opaque first.
        valuePaint.setAlpha(255);
        path.reset();
        for (int i = 0; i < count; i++) {
            // Each corner is scaled by value/maxValue: 80 with maxValue 100 and radius 270 puts
            // the corner 216 px from the centre, and values above 100 reach outside the outer
            // ring. The list is indexed up to count-1, so it must hold at least as many values as
            // dataList.
            double percent=mDataDList.get(i)/maxValue;
            if (i == 0) {
                path.moveTo((float) (radius * Math.sin(angle / 2 + angle * i) * percent),
                        (float) (radius * Math.cos(angle / 2 + angle * i) * percent));
            } else {
                path.lineTo((float) (radius * Math.sin(angle / 2 + angle * i) * percent),
                        (float) (radius * Math.cos(angle / 2 + angle * i) * percent));
            }
        }
        path.close();
        valuePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, valuePaint);
        valuePaint.setAlpha(128);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, valuePaint);
    }

    /**
     * Keeps the caller's list reference and redraws.
     */
    public void setNumData(List<Double> mDataDList) {
        this.mDataDList=mDataDList;
        invalidate();
    }

    /**
     * 判断数据是否合法
     *
     * @return boolean
     */
    private boolean isDataListValid() {
        return null != dataList && dataList.size() >= 3;
    }

    /**
     * Rejects null or fewer than 3 items with a RuntimeException, since a polygon needs three
     * corners. count and angle follow the list size: 5 items give angle = 2π/5 ≈ 1.257 rad (72°).
     */
    public void setDataList(List<RadarData> datas) {
        if (null == datas || datas.size() < 3) {
            throw new RuntimeException("The number of data can not be less than 3");
        }
        dataList = datas;
        //获取个数
        count = datas.size();
        //设置每个角的角度
        angle = (float) (2 * Math.PI / count);
        invalidate();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 0.5 dp at density 2 is 1.5 → 1
        // px, and 40 dp at density 2.75 is 110.5 → 110 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Same rounding with scaledDensity, which includes the user's font scale: 14 sp at 3.0 is
        // 42.5 → 42 px.
        return (int) (spValue * fontScale + 0.5f);
    }
}
