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
    private int dY;

    /**
     * Header states; swRefresh only sets the label for each. Down_ZZ is entered only on release
     * from Down_SK.
     */
    private final int Down_XL = 0;
    private final int Down_SK = 1;
    private final int Down_ZZ = 2;
    private int Current_state = Down_XL;
    private  MyReFreshListViewListener mListener;
    private View viewFoot;
    private int viewFootMeasuredHeight;
     boolean isFlag = false;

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
                dY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int mY = (int) ev.getY();
                // Padding follows the drag one-for-one. With a 120 px header, a 50 px drag gives
                // -70 (still partly hidden, Down_XL) and a 150 px drag gives +30 (Down_SK). At
                // exactly 0 the state is unchanged. Upward drags leave the padding as it is, and so
                // do drags while the list is scrolled away from its top or while refreshing.
                int diffY = mY - dY;
                if (diffY > 0 && getFirstVisiblePosition() == 0 && Current_state != Down_ZZ) {
                    int i = diffY - measuredHeight;
                    if (i < 0) {
                        if (Current_state != Down_XL) {
                            Current_state = Down_XL;
                            swRefresh(Current_state);
                        }
                    } else if (i > 0) {
                        if (Current_state != Down_SK) {
                            Current_state = Down_SK;
                            swRefresh(Current_state);
                        }
                    }
                    viewTop.setPadding(0, i, 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release in Down_XL hides the header again. Release in Down_SK pins it fully
                // shown and fires Refresh once. In Down_ZZ it stays shown until restTop.
                if (Current_state == Down_XL) {
                    viewTop.setPadding(0, -measuredHeight, 0, 0);
                } else if (Current_state == Down_SK) {
                    Current_state = Down_ZZ;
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
        Current_state = Down_XL;
        mLoad.setText("下拉刷新...");
    }


    public void swRefresh(int state) {
        switch (state) {
            case Down_XL:
                mLoad.setText("下拉刷新...");
                break;
            case Down_SK:
                mLoad.setText("松开刷新...");
                break;
            case Down_ZZ:
                mLoad.setText("正在刷新...");
                break;
        }

    }

    class MyOnScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load-more fires when scrolling goes idle or flings while the last adapter row is
            // visible. The adapter wraps header and footer, so that row is the footer. isFlag
            // blocks repeat calls until resviewFoot clears it.
            if (SCROLL_STATE_FLING == scrollState || scrollState == SCROLL_STATE_IDLE) {
                if (getLastVisiblePosition() == getAdapter().getCount() - 1 && !isFlag) {
                    isFlag = true;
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
        isFlag = false;
    }
}
