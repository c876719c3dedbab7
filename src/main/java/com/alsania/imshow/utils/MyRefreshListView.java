package com.alsania.imshow.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.imshow.R;

/**
 * ListView with a pull-down header and a load-more footer, each hidden by a negative top padding
 * equal to its measured height.
 */
public class MyRefreshListView extends ListView {
    private View viewTop;
    private TextView mLoad;
    private int measuredHeight;
    private int downY;

    /**
     * Header states; swRefresh only sets the label for each. REFRESHING is entered only on release
     * from RELEASE_TO_REFRESH.
     */
    private final int PULL_TO_REFRESH = 0;
    private final int RELEASE_TO_REFRESH = 1;
    private final int REFRESHING = 2;
    private int Current_state = PULL_TO_REFRESH;
    private  MyReFreshListViewListener mListener;
    private View viewFoot;
    private int viewFootMeasuredHeight;
     boolean isLoadingMore = false;

    public MyRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTop();
        initFoot();
    }
    
    //创建标尾
    private void initFoot() {
        viewFoot = View.inflate(getContext(), R.layout.showcard_lv_foot, null);
        // measure(0, 0) passes UNSPECIFIED specs, so the natural height is known before layout.
        viewFoot.measure(0, 0);
        viewFootMeasuredHeight = viewFoot.getMeasuredHeight();
        viewFoot.setPadding(0, -viewFootMeasuredHeight, 0, 0);
        addFooterView(viewFoot);

        setOnScrollListener(new MyOnScrollListener());
    }
    // 创建标题
    private void initTop() {
        viewTop = View.inflate(getContext(), R.layout.showcard_lv_top, null);
        mLoad = viewTop.findViewById(R.id.mLoad);
        viewTop.measure(0, 0);
        measuredHeight = viewTop.getMeasuredHeight();
        viewTop.setPadding(0, -measuredHeight, 0, 0);
        addHeaderView(viewTop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) ev.getY();
                // Padding follows the drag one-for-one. With a 120 px header, a 50 px drag gives
                // -70 (still partly hidden, PULL_TO_REFRESH) and a 150 px drag gives +30
                // (RELEASE_TO_REFRESH). At exactly 0 the state is unchanged. Upward drags leave the
                // padding as it is, and so do drags while the list is scrolled away from its top or
                // while refreshing.
                int diffY = moveY - downY;
                if (diffY > 0 && getFirstVisiblePosition() == 0 && Current_state != REFRESHING) {
                    int paddingTop = diffY - measuredHeight;
                    if (paddingTop < 0) {
                        if (Current_state != PULL_TO_REFRESH) {
                            Current_state = PULL_TO_REFRESH;
                            swRefresh(Current_state);
                        }
                    } else if (paddingTop > 0) {
                        if (Current_state != RELEASE_TO_REFRESH) {
                            Current_state = RELEASE_TO_REFRESH;
                            swRefresh(Current_state);
                        }
                    }
                    viewTop.setPadding(0, paddingTop, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release in PULL_TO_REFRESH hides the header again. Release in RELEASE_TO_REFRESH
                // pins it fully shown and fires Refresh once. In REFRESHING it stays shown until
                // restTop.
                if (Current_state == PULL_TO_REFRESH) {
                    viewTop.setPadding(0, -measuredHeight, 0, 0);
                } else if (Current_state == RELEASE_TO_REFRESH) {
                    Current_state = REFRESHING;
                    viewTop.setPadding(0, 0, 0, 0);
                    swRefresh(Current_state);

                    if(mListener !=null){
                        mListener.Refresh();
                    }

                }
                break;
        }
        return super.onTouchEvent(ev);
    }
// 自定义监听
    public void reFreshListView(MyReFreshListViewListener listener){
        mListener = listener;
    }

    // 自定义监听回调接口
    public interface MyReFreshListViewListener{
        void LoadMore();
        void Refresh();
    }
// 重置标题栏
    public void restTop(){
        viewTop.setPadding(0, -measuredHeight, 0, 0);
        Current_state = PULL_TO_REFRESH;
        mLoad.setText("下拉刷新...");
    }


    public void swRefresh(int state) {
        switch (state) {
            case PULL_TO_REFRESH:
                mLoad.setText("下拉刷新...");
                break;
            case RELEASE_TO_REFRESH:
                mLoad.setText("松开刷新...");
                break;
            case REFRESHING:
                mLoad.setText("正在刷新...");
                break;
        }

    }

    class MyOnScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load-more fires when scrolling goes idle or flings while the last adapter row is
            // visible. The adapter wraps header and footer, so that row is the footer.
            // isLoadingMore blocks repeat calls until resviewFoot clears it.
            if (SCROLL_STATE_FLING == scrollState || scrollState == SCROLL_STATE_IDLE) {
                if (getLastVisiblePosition() == getAdapter().getCount() - 1 && !isLoadingMore) {
                    isLoadingMore = true;
                    viewFoot.setPadding(0, 0, 0, 0);
                    setSelection(getLastVisiblePosition() - 1);

                    if(mListener !=null){
                        mListener.LoadMore();
                    }

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }
//刷新结束后重置布局
    public void resviewFoot() {
        viewFoot.setPadding(0, -viewFootMeasuredHeight, 0, 0);
        isLoadingMore = false;
    }
}
