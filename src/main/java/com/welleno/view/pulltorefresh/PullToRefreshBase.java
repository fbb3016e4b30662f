package com.welleno.view.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.community.R;

/**
 * A vertical LinearLayout holding a loading header, the refreshable view and a loading footer.
 * Dragging down while the refreshable view is at its start pulls the header out; dragging up at
 * its end pulls the footer out. Released past the loading view's height, the pull starts a
 * refresh and calls the listener; onRefreshComplete hides the loading views again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed; the value is the ptrMode flag of the layout attribute. */
    public static enum Mode {
        /**
         * Bit 0x1 allows pulling the header, 0x2 the footer; BOTH sets both.
         */
        PULL_FROM_START(0x1), BOTH(0x3);

        private final int value;

        Mode(int value) {
            this.value = value;
        }

        static Mode fromValue(int value) {
            // Any value but 3 falls back to PULL_FROM_START.
            return value == BOTH.value ? BOTH : PULL_FROM_START;
        }

        boolean canPullStart() {
            return (value & 0x1) != 0;
        }

        boolean canPullEnd() {
            return (value & 0x2) != 0;
        }
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;
    /**
     * These index the columns of LABELS, so their order must match it.
     */
    private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;
    /**
     * Row 0 is for the header, row 1 for the footer.
     */
    private static final int[][] LABELS = {
            {R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
                    R.string.pull_to_refresh_refreshing_label},
            {R.string.pull_to_refresh_from_bottom_pull_label,
                    R.string.pull_to_refresh_from_bottom_release_label,
                    R.string.pull_to_refresh_from_bottom_refreshing_label}};

    protected T mRefreshableView;
    private View mHeader;
    private View mFooter;
    private int mLoadingHeight;
    private Mode mMode;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private float mStartY;
    /** 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise. */
    private int mPulling;
    private int mPull;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = Mode.fromValue(a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.value));
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called from this constructor, before a subclass's own fields are initialized, so
        // implementations must not rely on those fields. It runs before addHeader, which may use
        // mRefreshableView.
        mRefreshableView = createRefreshableView(context, attrs);
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
        mFooter = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, null);
        // Measured with no constraint to get the natural height. The footer uses the same layout,
        // so that height serves both.
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mLoadingHeight = mHeader.getMeasuredHeight();
        showLoading(mHeader, 0, STATE_PULL);
        showLoading(mFooter, 0, STATE_PULL);
        addHeader(mHeader);
        // Height 0 with weight 1: the refreshable view takes whatever room the header and footer
        // leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its last row at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the loading header; by default above the refreshable view. */
    protected void addHeader(View header) {
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * Puts the view in the refreshing state; with doScroll the header shows its refreshing label.
     * It does not call the listener (callers call it from the listener while loading), and does
     * nothing while a refresh is already running.
     */
    public void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (doScroll) {
            showLoading(mHeader, mLoadingHeight, STATE_REFRESHING);
        }
    }

    public void onRefreshComplete() {
        // Ends either kind of refresh, so both loading views are hidden.
        mRefreshing = false;
        showLoading(mHeader, 0, STATE_PULL);
        showLoading(mFooter, 0, STATE_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a pull starts takes the rest of the gesture from the child.
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // Always true, so this view keeps getting the gesture after a down that no child took.
        return true;
    }

    /** Tracks a drag; returns true while a header or footer is being pulled. */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mStartY;
                if (mPulling == 0 && !mRefreshing) {
                    // A pull starts only past the touch slop and when the child is at that end.
                    // The direction then stays fixed until the finger lifts.
                    if (dy > mTouchSlop && mMode.canPullStart() && isReadyForPullStart()) {
                        mPulling = 1;
                    } else if (dy < -mTouchSlop && mMode.canPullEnd() && isReadyForPullEnd()) {
                        mPulling = -1;
                    }
                }
                if (mPulling != 0) {
                    pullTo(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling != 0) {
                    pullTo(ev.getY() - mStartY);
                    View v = mPulling > 0 ? mHeader : mFooter;
                    boolean start = mPulling > 0;
                    mPulling = 0;
                    // Only a lift past the full loading height refreshes; a cancel always snaps
                    // back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mLoadingHeight) {
                        mRefreshing = true;
                        showLoading(v, mLoadingHeight, STATE_REFRESHING);
                        if (mListener != null) {
                            if (start) {
                                mListener.onPullDownToRefresh(this);
                            } else {
                                mListener.onPullUpToRefresh(this);
                            }
                        }
                    } else {
                        showLoading(v, 0, STATE_PULL);
                    }
                    return true;
                }
                break;
        }
        return mPulling != 0;
    }

    private void pullTo(float dy) {
        // dy * mPulling makes both directions positive; the slop is taken off and the rest halved.
        // With slop 16, a 136 px drag pulls 60 px. Dragging back past the start gives 0.
        mPull = Math.max(0, (int) ((dy * mPulling - mTouchSlop) / FRICTION));
        showLoading(mPulling > 0 ? mHeader : mFooter, mPull,
                mPull >= mLoadingHeight ? STATE_RELEASE : STATE_PULL);
    }

    /** Shows `shown` pixels of a loading view, with the label and icon of the state. */
    private void showLoading(View v, int shown, int state) {
        boolean footer = v == mFooter;
        // Negative top padding hides the rest. With height 60 and shown 20 the padding is -40,
        // leaving 20 px visible; shown 0 hides the view, and shown 60 shows all of it.
        v.setPadding(0, shown - mLoadingHeight, 0, 0);
        ((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(LABELS[footer ? 1 : 0][state]);
        View image = v.findViewById(R.id.pull_to_refresh_image);
        image.setVisibility(state == STATE_REFRESHING ? INVISIBLE : VISIBLE);
        // The arrow flips on release, with the footer's turned the other way: the header goes from
        // 0 to 180, the footer from 180 to 0.
        image.setRotation((state == STATE_RELEASE) != footer ? 180 : 0);
        v.findViewById(R.id.pull_to_refresh_progress).setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
    }
}
