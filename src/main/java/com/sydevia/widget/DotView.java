/*
 * A page indicator that draws dotCount dots in one of two modes: as separate circles (split mode)
 * or as one rounded bar with a single sliding dot (sticky mode). onMeasure derives the dot radius
 * and spacing from the height and, when the width is not exact, sizes the width to fit the dots;
 * onDraw then picks the drawing routine for the mode. Split mode highlights currentIndex, while
 * sticky mode places its dot by fraction, which runs from 0 to 1. setupWithViewPager ties all
 * three to a ViewPager: the page count becomes dotCount, scrolling updates fraction and page
 * selection updates currentIndex.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.xm.csee.R;

public class DotView extends View {

    private static String TAG = "DotView";

    public static final int MODE_SPLIT = 0; //分裂模式，小圆点分开显示
    public static final int MODE_STICKY = 1; //粘黏模式，多个小圆点用一个圆角矩形包裹并粘黏在一起显示

    private static final int COLOR_NORMAL = 0xffd0d0d0; //默认圆点颜色
    private static final int COLOR_SELECT = 0xff000000; //默认选中的颜色

    private Paint normalPaint;
    private Paint selectPaint;
    private int normalColor;//未选中的颜色
    private int selectColor;//选中的颜色
    private int currentIndex;//当前位置
    private int dotCount;//小圆点的个数
    private float fraction;//粘性模式左右滑动时圆点移动的比率
    private RectF rectF;
    private int dotMode;
    private float maxStickLength;//黏性模式的最大长度

    /**
     * Both stay 0 until the first measure; onDraw recomputes them from the measured height if they
     * are still zero.
     */
    private float radius = 0;
    private float margin = 0;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DotView);
        // Styleable indexes: 0 is the mode, 1 the selected color, 2 the normal color and 3 the
        // maximum sticky length, which defaults to Integer.MAX_VALUE and so in practice has no
        // limit.
        dotMode = ta.getInt(0, MODE_SPLIT);//默认使用分裂模式
        normalColor = ta.getColor(2, COLOR_NORMAL);
        selectColor = ta.getColor(1, COLOR_SELECT);
        maxStickLength = ta.getDimension(3, Integer.MAX_VALUE);
        ta.recycle();
        currentIndex = 0;//当前索引为0
        // With one dot, or none, onDraw draws nothing.
        dotCount = 1;//默认一个点
        fraction = 0.f;
        initPaint();
        rectF = new RectF();
    }

    private void initPaint() {
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(normalColor);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setColor(selectColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);

        if (hMode != MeasureSpec.EXACTLY) {
            hSize = (int) dp2px(12);  //如果未指定高度，默认12dp
        }
        // The radius is a third of the height, and the margin between dots equals one diameter: a
        // 12dp height on a density-2 screen gives 24px, radius 8 and margin 16.
        radius = hSize * 0.33333334f;
        margin = radius * 2;

        if (wMode != MeasureSpec.EXACTLY) {
            if (dotMode == MODE_SPLIT) {
                // Split width is n diameters plus n-1 gaps: three dots of radius 8 give 48 + 32 =
                // 80px. For zero dots the sum is -16, and the max clamps it to 0.
                wSize = Math.max(0, (int) (dotCount * (radius * 2) + (dotCount - 1) * margin));//两点之间的间距需要自己设定，默认采用两倍半径
            } else {
                // The sticky width is n diameters with no gaps, 48px for three dots;
                // maxStickLength is not applied here.
                wSize = (int) (radius * 2 * dotCount);//粘性模式，两点间隙需要为0
            }
        }
        setMeasuredDimension(wSize, hSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 1) {
            return;
        }
        if (radius == 0 || margin == 0) {//初始化尺寸
            radius = getMeasuredHeight() * 0.33333334f;
            margin = radius * 2;
        }
        if (dotMode == MODE_SPLIT) {
            drawModeSplit(canvas);
        } else {
            drawModeSticky(canvas);
        }
    }

    //分裂模式的绘制
    private void drawModeSplit(Canvas canvas) {
        for (int i = 0; i < dotCount; i++) {
            Paint currentPaint;
            if (i == currentIndex) { //当前点高亮显示
                currentPaint = selectPaint;
            } else {
                currentPaint = normalPaint;
            }
            // Circle i is centered at radius + i*(diameter + margin), so with radius 8 and margin
            // 16 the centers are at 8, 40 and 72.
            canvas.drawCircle(radius + i * (radius * 2 + margin), getMeasuredHeight() / 2f, radius, currentPaint);
        }
    }

    //绘制粘性模式
    private void drawModeSticky(Canvas canvas) {
        //先计算大圆角矩形
        float stickyWidth = dotCount * 2 * radius;
        stickyWidth = Math.min(stickyWidth, maxStickLength);//不可超出最大宽度
        float stickyHeight = 2 * radius;
        // A bar wider than the view, such as an exact width below dotCount diameters, throws
        // instead of clipping.
        if (getMeasuredWidth() - stickyWidth < 0) {
            throw new RuntimeException("宽度过短，导航圆半径过大(半径与高度正比)，建议降低高度或宽度使用wrap_content");
        }
        // The bar is centered both horizontally and vertically in the view.
        rectF.set((getMeasuredWidth() - stickyWidth) / 2, (getMeasuredHeight() - stickyHeight) / 2, (getMeasuredWidth() + stickyWidth) / 2, (getMeasuredHeight() + stickyHeight) / 2);
        canvas.drawRoundRect(rectF, stickyHeight / 2, stickyHeight / 2, normalPaint);//绘制大圆角矩形

        // The dot's center runs from one radius inside the left end (fraction 0) to one radius
        // inside the right end (fraction 1). For a 48px bar with radius 8 the range is 32, so
        // fraction 0.5 puts the center 24px from the bar's left edge, at its middle.
        float dotRange = stickyWidth - radius * 2;//圆点可以移动的范围
        float dotCenterX = (getMeasuredWidth() - stickyWidth) / 2 + radius + fraction * dotRange;
        canvas.drawCircle(dotCenterX, getMeasuredHeight() / 2f, radius, selectPaint);//画选中的点
    }

    public void setCurrentIndex(int index) {
        // An unchanged index and any index outside 0..dotCount-1 are ignored.
        if (currentIndex == index || index >= dotCount || index < 0) {
            return;
        }
        currentIndex = index;
        if (dotCount <= 1) {
            fraction = 1.f;
        } else {
            // With 5 dots, index 2 gives 2/4 = 0.5, placing the sticky dot in the middle.
            fraction = index * 1.0f / (dotCount - 1);
        }
        invalidate();
    }

    //设置小圆点的个数
    public void setDotCount(int count) {
        // Negative and unchanged counts are ignored; any other change remeasures, because the
        // width when it is not exact depends on the count.
        if (count < 0 || dotCount == count) {
            return;
        }
        dotCount = count;
        fraction = 0.f;
        requestLayout();
        invalidate();
    }

    //设置样式
    public void setDotMode(int mode) {
        if (mode == MODE_SPLIT) {
            dotMode = mode;
        } else if (mode == MODE_STICKY) {
            dotMode = mode;
        } else {
            // An invalid mode only logs the error and leaves the mode unchanged, but layout and
            // redraw are still requested.
            Log.e(TAG, "参数错误，需为DotView.MODE_SPLIT或DotView.MODE_STICKY");
        }
        requestLayout(); //两种样式，宽度计算规则不同，需要重新测量布局
        invalidate();
    }

    public void setupWithViewPager(ViewPager vp) {
        // The adapter must be attached before this call, because its count sets the number of
        // dots.
        if (vp.getAdapter() == null) {
            throw new RuntimeException("先给ViewPager绑定Adapter");
        }
        setDotCount(vp.getAdapter().getCount());//设置页面数量
        setCurrentIndex(vp.getCurrentItem());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (dotCount <= 1) {
                    fraction = 1.0f;
                } else {
                    // Scrolling halfway from page 1 toward page 2 with 5 dots gives (1 + 0.5) / 4
                    // = 0.375. Only sticky mode redraws during the scroll; split mode changes when
                    // onPageSelected fires.
                    fraction = (position + positionOffset) / (dotCount - 1);//计算比率
                }
                if (dotMode == MODE_STICKY) {
                    invalidate();//粘性模式,滑动时重绘视图
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);// 页面变化时更新索引
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
