/*
 * Stacks its children at the top-left corner and slides all content sideways by scrolling. Slides
 * come from a drag that starts near the right edge, or from scrollLeft, scrollRight, isReset and
 * close. Each animated slide is a TranslateAnimation made in performSlid; onDraw samples it every
 * frame, scrolls to its x translation and invalidates until it ends, and also shows only the side
 * view on the exposed side. onInterceptTouchEvent and onTouchEvent share per-gesture flags, most
 * cleared on ACTION_UP or ACTION_CANCEL, that decide whether events go to children, drive the drag
 * or are swallowed.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * 超出的slid
 * 
 * 
 */
public class MOverSlidView extends ViewGroup {
    // 触摸的状态：非滚动
    private static final int TOUCH_STATE_REST = 0;
    // 触摸的状态：滚动
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Read as dimensions from the leftOffset, rightOffset and screenOffset attributes.
     * onSizeChanged then turns the left and right values into width minus the attribute, so
     * getWidth() minus them gives the slide distance.
     */
    private int mLeftOffset, mRightOffset, mScreenOffset;
    /**
     * canSlide is cleared for a gesture that children should get and is set again on its ACTION_UP
     * or ACTION_CANCEL. mEnable is the lock set by setAvail. isFinishSet marks that onSizeChanged
     * has already converted the offsets.
     */
    private boolean isLeaveOffset = true, mEnable = true, canSlide = true, drawShadow = true, isFinishSet = false;
    // 显示页是否居中: true--居中（显示中心页）; false--不居中（显示两边的页）
    private boolean isInCenter = true;

    // 左右阴影的渐变颜色
    private static final int[] SHADOWS_COLORS = new int[] { 0xFF80807D, 0x929290 };

    /**
     * Set when a touch lands in the exposed strip while the content is slid aside. Events of that
     * gesture go to the default handling until the gesture ends.
     */
    private boolean isTouchOther = false;// 拦截其他区域
    private OnOverSlidChangedListener mListener;
    // 左边和右边视图
    private View mLeftView;
    private View mRightView;
    private GradientDrawable leftShadow;
    private GradientDrawable rightShadow;
    // 滑动整个界面的动画
    private Animation mPanAnimation = null;
    // 是否正在自动滑动
    private boolean isSliding = false;

    /**
     * One shared Transformation is cleared and refilled on every animation frame instead of
     * allocating a new one per frame.
     */
    private static final Transformation EMPTY_TRANSFORM = new Transformation();

    private float mLastMotionX;
    /**
     * Becomes TOUCH_STATE_SCROLLING once a drag is recognised; only then do ACTION_MOVE events
     * scroll the content.
     */
    private int mTouchState = TOUCH_STATE_REST;

    /** 自动滑动动画的持续时间 */
    private static final long SLID_TIME = 400;

    /**
     * Set when a DOWN outside the exposed strip starts a slide back to centre, so the rest of that
     * gesture is swallowed.
     */
    private boolean isTouchSliding = false;

    private int mSlidViewId = -1;
    /**
     * True while the current gesture started inside the bottom strip measured for the view with
     * mSlidViewId; such gestures are left to the children.
     */
    private boolean isTouchSlidView = false;
    private boolean mIsAble = true;

    public MOverSlidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        addStatesFromChildren();

        // 左右边的offset
        try {
            // Attribute ids are looked up by name in the application package. Any failure is
            // swallowed, and all three offsets stay 0.
            String attrString = ":attr/";
            String leftOffsetString = attrString + "leftOffset";
            String rightOffsetString = attrString + "rightOffset";
            String screenOffsetString = attrString + "screenOffset";
            final int[] iArr = new int[] { getResId(leftOffsetString), getResId(rightOffsetString),
                    getResId(screenOffsetString) };

            final TypedArray a = context.obtainStyledAttributes(attrs, iArr);
            mLeftOffset = (int) a.getDimension(0, 0);
            mRightOffset = (int) a.getDimension(1, 0);
            mScreenOffset = (int) a.getDimension(2, 0);

            // 释放资源
            a.recycle();
        } catch (Exception ex) {
        }

        // 初始化左右阴影
        leftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, SHADOWS_COLORS);
        rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, SHADOWS_COLORS);
    }

    public MOverSlidView(Context context) {
        this(context, null, android.R.attr.mapViewStyle);
    }

    public MOverSlidView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.mapViewStyle);
    }

    /**
     * 设置是否可以滑动
     */
    public void setSlide(boolean enable) {
        canSlide = enable;
    }

    /**
     * 功能锁,能单独控制此控件的触摸功能
     * 
     * @param avail
     *            是否可用
     */
    public void setAvail(boolean avail) {
        // Clears every per-gesture flag so a half-finished gesture does not carry over after the
        // lock changes.
        mTouchState = TOUCH_STATE_REST;
        isTouchSliding = false;
        isTouchOther = false;
        canSlide = true;
        mEnable = avail;
    }

    /**
     * 是否需要阴影
     * 
     * @param enable
     *            false不阴影
     */
    public void setDrawShadow(boolean enable) {
        drawShadow = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 第一次计算左右view的偏移位置
        if (isLeaveOffset && !isFinishSet) {
            // On the first size change, each offset becomes width minus its attribute value. For
            // example, width 480 and leftOffset 80 give mLeftOffset 400, so a slide to the right
            // moves by 480 - 400 = 80. Later size changes shift both offsets by the width change,
            // which keeps the slide distance fixed.
            isFinishSet = true;
            mLeftOffset = w - mLeftOffset;
            mRightOffset = w - mRightOffset;
        } else if (isFinishSet) {
            mLeftOffset += w - oldw;
            mRightOffset += w - oldw;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private int getResId(String packageName) {

        // Builds a name made of the package followed by :attr/ and the attribute name.
        // getIdentifier returns 0 when no such resource exists.
        return getResources()
                .getIdentifier(getContext().getPackageName() + packageName, null, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this view's own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 通知子类计算view的大小
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 计算view的位置(层叠在容器中)
        int nCount = getChildCount();
        // Every visible child is placed at the top-left corner at its measured size. Children
        // therefore overlap, and sideways movement comes only from scrolling.
        for (int i = 0; i < nCount; i++) {

            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
        }
    }

    public void setOverView(View leftView, View rightView) {
        mLeftView = leftView;
        mRightView = rightView;

    }

    /**
     * 回到初始状态
     */
    public boolean isReset() {
        // Starts an animated slide back to 0 only when the content is slid aside; the return value
        // tells the caller whether anything happened. performSlid runs before isInCenter is set,
        // so the listener gets code 0.
        boolean isScroll = false;
        if (!isInCenter) {
            performSlid(getScrollX(), 0);
            isInCenter = true;
            isScroll = true;
        }
        return isScroll;
    }

    /**
     * Jumps back to centre without animation and stops onDraw from applying any running slide
     * further.
     */
    public void close() {
        isInCenter = true;
        isSliding = false;
        scrollTo(0, 0);
        invalidate();
    }

    /**
     * 向右滚动
     */
    public void scrollRight() {
        if (isInCenter) {
            // Slides to a negative scroll of width minus mLeftOffset, which equals the leftOffset
            // attribute; the listener gets code 1.
            performSlid(0, -(getWidth() - mLeftOffset));
            isInCenter = false;
        }
    }

    public void scrollLeft() {
        if (isInCenter) {
            // Same as scrollRight, but towards a positive scroll of width minus mRightOffset,
            // reported as code 2.
            performSlid(0, (getWidth() - mRightOffset));
            isInCenter = false;
        }
    }

    /**
     * 处理触摸
     */
    private void doFinishTouch() {
        // After a drag ends while centred, a scroll beyond one thirtieth of the right slide
        // distance completes the slide to that side; otherwise the content springs back to 0. For
        // example, width 480 and mRightOffset 390 give a 90 px distance and a 3 px threshold, so
        // releasing at scrollX 10 slides on to 90.
        if (isInCenter) {
            if (getScrollX() < 0) {
                if (Math.abs(getScrollX()) > (getWidth() - mRightOffset) / 30) {
                    performSlid(getScrollX(), -(getWidth() - mLeftOffset));
                    isInCenter = false;
                } else {
                    performSlid(getScrollX(), 0);
                }
            } else {
                if (Math.abs(getScrollX()) > (getWidth() - mRightOffset) / 30) {
                    performSlid(getScrollX(), (getWidth() - mRightOffset));
                    isInCenter = false;
                } else {
                    performSlid(getScrollX(), 0);
                }
            }
        }
    }

    public void setOnOverSlidChangedListener(OnOverSlidChangedListener listener) {
        mListener = listener;
    }

    /**
     * 自循环自动滑页
     */
    private void performSlid(int start, int end) {
        // Animates the scroll from start to end over SLID_TIME ms. Callers set isInCenter only
        // after this call, so the listener sees the state from before the slide.
        float[][] triggers = new float[1][2];
        triggers[0][0] = start;
        triggers[0][1] = end;

        // The codes are 0 for a return to centre (sent only when slid aside), 1 for a slide to a
        // negative scroll and 2 for a positive one.
        if (mListener != null) {
            if (end == 0) {
                if (!isInCenter) {
                    mListener.onOverSlidChanged(0);
                }
            } else {
                if (end < 0) {
                    mListener.onOverSlidChanged(1);
                } else {
                    mListener.onOverSlidChanged(2);
                }
            }
        }

        mPanAnimation = new TranslateAnimation(triggers[0][0], triggers[0][1], 0, 0);
        mPanAnimation.setDuration(SLID_TIME);
        mPanAnimation.startNow();
        mPanAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Initialised with zero sizes because the from and to values are absolute pixels, so no
        // view size enters the result.
        mPanAnimation.initialize(0, 0, 0, 0);
        isSliding = true;

        this.invalidate();
    }

    /**
     * 画左边的阴影
     */
    private void drawLeftShadow(Canvas canvas) {
        // Both shadows are 12 px bands just outside the content edges. They are drawn in scrolled
        // coordinates, so they follow the content's edge into the exposed area.
        final int leftEdge = -12;
        leftShadow.setBounds(leftEdge, 0, 0, getHeight());
        leftShadow.draw(canvas);
    }

    /**
     * 画右边的阴影
     */
    private void drawRightShadow(Canvas canvas) {
        final int rightEdge = getWidth() + 12;
        rightShadow.setBounds(getWidth(), 0, rightEdge, getHeight());
        rightShadow.draw(canvas);
    }

    /**
     * 画阴影
     */
    private void drawShadow(Canvas canvas) {
        // Only the side being exposed gets a shadow; at scroll 0 neither is drawn.
        if (drawShadow) {
            if (getScrollX() < 0) {
                drawLeftShadow(canvas);
            } else if (getScrollX() > 0) {
                drawRightShadow(canvas);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 为了提高性能左右两个view只能显示一个
        if (getScrollX() < 0) {

            // A negative scroll shows the left view and hides the right one; zero or a positive
            // scroll does the reverse. Both views must have been given through setOverView before
            // the first draw.
            if (mLeftView.getVisibility() == View.GONE) {
                mLeftView.setVisibility(View.VISIBLE);
            }
            if (mRightView.getVisibility() == View.VISIBLE) {
                mRightView.setVisibility(View.GONE);
            }
        } else {

            if (mLeftView.getVisibility() == View.VISIBLE) {
                mLeftView.setVisibility(View.GONE);
            }

            if (mRightView.getVisibility() == View.GONE) {
                mRightView.setVisibility(View.VISIBLE);
            }
        }

        // Each frame reads the animation's x translation from its matrix and scrolls there, then
        // invalidates to get the next frame.
        if (isSliding) {
            int scrollX = getScrollX();
            boolean more = false;

            if (mPanAnimation != null && !mPanAnimation.hasEnded()) {
                final Transformation t = EMPTY_TRANSFORM;
                t.clear();
                // The frame where getTransformation returns false is still applied, because
                // hasEnded is then true, so the slide lands exactly on its end value. The
                // following frame clears isSliding.
                if (mPanAnimation.getTransformation(getDrawingTime(), t) || mPanAnimation.hasEnded()) {
                    float[] m = new float[9];
                    t.getMatrix().getValues(m);
                    scrollX = (int) m[Matrix.MTRANS_X];
                    more = true;
                    scrollTo(scrollX, 0);
                }
            } else {
                isSliding = false;
            }

            if (more) {
                invalidate();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shadows are drawn after the children so they sit on top of them.
        super.dispatchDraw(canvas);
        drawShadow(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The branches are checked in order, and the first matching state handles the event:
        // bottom strip gesture, lock, gesture given to children, ongoing slide, exposed strip, and
        // finally the drag itself.
        boolean ret = false;
        MotionEvent motionEvent = event;
        int action = motionEvent.getAction();

        // 解决误拦截提示触摸的事件
        if (isTouchSlidView && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            isTouchSlidView = false;
            // The bottom strip gesture ends here, so the flag is cleared and the event goes to the
            // default handling.
            ret = super.onTouchEvent(event);
        } else if (!mEnable || isTouchSlidView) {// 功能锁
            ret = super.onTouchEvent(event);
        } else if (!canSlide) {// 不能滑动
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                canSlide = true;
            }
            ret = super.onTouchEvent(event);
        } else if (isSliding || isTouchSliding) {// 正在自滚动，或者只触拦截其他控件的处理然后返回
            // The slide-back flag is released at the end of the gesture. isSliding is cleared only
            // by onDraw, when the animation ends.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isTouchSliding = false;
            }

            ret = true;
        } else if (isTouchOther) {// 点击的是other区域，拦截点击事件；例如：抽屉被打开，用户触摸的不是抽屉区域
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isTouchOther = false;
            }
            ret = super.onTouchEvent(event);
        } else {
            float x = event.getX();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;

                    // Only a DOWN within mScreenOffset px of the right edge may start a drag; for
                    // example, width 480 and mScreenOffset 40 need x of at least 440. Any other
                    // DOWN marks the gesture as belonging to the children.
                    if (x < this.getWidth() - mScreenOffset) {
                        canSlide = false;

                        ret = super.onTouchEvent(event);
                        return ret;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releasing a drag lets doFinishTouch decide whether to finish the slide or
                    // spring back.
                    mTouchState = TOUCH_STATE_REST;
                    isTouchSliding = false;// 释放触摸事件

                    // 产生平滑滚动效果
                    doFinishTouch();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves scroll only after onInterceptTouchEvent has set the scrolling state.
                    if (mTouchState == TOUCH_STATE_SCROLLING) {
                        // 滑动超过右侧偏移的界限就做最后处理，并且不消耗此事件
                        if (getScrollX() > getWidth() - mRightOffset) {
                            canSlide = false;
                            doFinishTouch();
                            return ret;
                        }
                        // 计算手势滚动的偏移量
                        int deltaX = (int) (mLastMotionX - x);
                        mLastMotionX = x;
                        // The content follows the finger: a move 5 px to the left gives deltaX 5,
                        // so scrollX grows by 5 and the content moves left with it.
                        scrollBy(deltaX, 0);
                    }
                    break;
                default:
                    break;
            }

            ret = true;
        }

        return ret;
    }

    /**
     * 关闭盖上的界面
     * 
     * @return 是否是要拦截其他控件的触摸事件
     */
    private boolean close(MotionEvent event) {
        // Acts only when the content is slid aside. A touch in the exposed strip (left of the
        // shifted content for a negative scroll, right of it for a positive one) sets
        // isTouchOther. Any other DOWN slides back to centre and swallows the gesture. Returning
        // true makes the caller intercept.
        boolean ret = true;
        int x = (int) event.getX();

        if (!isInCenter) {
            if ((getScrollX() < 0 && x < Math.abs(getScrollX()))
                    || (getScrollX() > 0 && x > getWidth() - getScrollX() && x < getWidth())) {
                isTouchOther = true;// 锁定other区域的点击；例如边栏打开
                return ret;
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchSliding = true;// 锁定other区域的点击
                    performSlid(getScrollX(), 0);
                    isInCenter = true;
                    return ret;
                }
            }
        }
        return false;
    }

    public void setSlidViewId(int resid) {
        mSlidViewId = resid;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When touch is disabled through setOnTouchAble, every event is intercepted, so children
        // get none.
        boolean intercept = true;
        if (!getOnTouchAble()) {
            intercept = true;
        } else {
            final int action = event.getAction() & MotionEvent.ACTION_MASK;

            // 用户放开了提示框
            if (isTouchSlidView
                    && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                isTouchSlidView = false;
                intercept = super.onInterceptTouchEvent(event);
            } else {
                // 是否是用户触摸在底部的slid view，如果是就不拦截，直到手指放开
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The strip tested spans the full width at the bottom of this view and is as tall
                // as the measured height of the view with mSlidViewId; it is not that view's own
                // bounds.
                if (!isTouchSlidView && mSlidViewId != -1) {
                    View view = this.findViewById(mSlidViewId);
                    if (view != null) {
                        final Rect rect = new Rect(0, getHeight() - view.getMeasuredHeight(),
                                getWidth(), getHeight());
                        if (rect.contains(x, y)) {
                            isTouchSlidView = true;
                        }
                    }
                }

                // 确定不拦截触摸事件并控件内部是否可以再触摸了
                // 有可能用户又触摸了控件的其他区域
                if (mEnable && !isTouchSlidView) {
                    // For a gesture already given to children, close still gets the chance to
                    // catch a touch on the exposed strip or to slide back.
                    if (!canSlide) {
                        if (close(event)) {
                            intercept = true;
                        } else {
                            if (action == MotionEvent.ACTION_UP
                                    || action == MotionEvent.ACTION_CANCEL) {
                                canSlide = true;
                            }

                            intercept = super.onInterceptTouchEvent(event);
                        }
                    } else if (isSliding || isTouchSliding) {// 防止自动滚动的过程中外部事件可以进入
                        // ACTION_UP or ACTION_CANCEL ends a slide-back gesture, but an animated
                        // slide keeps intercepting until it finishes.
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            isTouchSliding = false;// 释放
                        }

                        intercept = true;
                    } else {
                        if (isTouchOther) {
                            if (action == MotionEvent.ACTION_UP
                                    || action == MotionEvent.ACTION_CANCEL) {
                                isTouchOther = false;
                            }
                        }

                        // An active drag keeps intercepting its moves without rechecking the rest.
                        if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
                            intercept = true;
                        } else {
                            // 抽屉打开时拦截other区域的触摸，或者关闭抽屉
                            if (close(event)) {
                                return true;
                            }

                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    mLastMotionX = x;
                                    mTouchState = TOUCH_STATE_REST;
                                    isTouchOther = false;

                                    // Here the edge zone is a fixed 40 px. A DOWN further left
                                    // hands the gesture to the children; a DOWN inside the zone
                                    // starts scrolling at once.
                                    if (x < this.getWidth() - 40) {
                                        canSlide = false;
                                        intercept = super.onInterceptTouchEvent(event);
                                        return intercept;
                                    }

                                    mTouchState = TOUCH_STATE_SCROLLING;
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                                    mTouchState = TOUCH_STATE_REST;
                                    isTouchSliding = false;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // 水平滑动距离超过系统的触摸阈值就开始滚动
                                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                                    // mLastMotionX here is the x of the DOWN, because this method
                                    // never updates it on moves.
                                    final int touchSlop = ViewConfiguration.getTouchSlop();
                                    boolean xMoved = xDiff > touchSlop;

                                    if (xMoved) {
                                        // 允许滚动
                                        mTouchState = TOUCH_STATE_SCROLLING;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Intercepting once mTouchState is scrolling routes the rest of the
                            // gesture to onTouchEvent.
                            intercept = mTouchState != TOUCH_STATE_REST;
                        }
                    }
                } else {
                    // When the view is locked, or during a bottom strip gesture, the default
                    // decision applies.
                    intercept = super.onInterceptTouchEvent(event);
                }
            }
        }
        return intercept;
    }

    /**
     * @param isAble
     *            是否允许处理触摸，为false时拦截所有触摸事件
     */
    public void setOnTouchAble(boolean isAble) {
        mIsAble = isAble;
    }

    /**
     * @return 是否允许处理触摸，为false时拦截所有触摸事件
     */
    public boolean getOnTouchAble() {
        return mIsAble;
    }
}
