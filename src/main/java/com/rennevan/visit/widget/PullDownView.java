/*
 * Stacks its children vertically under a header, which is inflated on the first layout. It then
 * scrolls down by the header's height, so the header sits hidden above the visible area.
 * startTopScroll starts a Scroller animation, and computeScroll advances it one frame at a time.
 * When an animation started with refreshing allowed ends, computeScroll marks the view as loading
 * and runs the refresh listener, either inline or through ExecutorsUtils.executeSingleThread. Both
 * refresh paths then post a finish message to mHandler, which clears the loading flag and scrolls
 * the header out of sight again. While loading, touches are not dispatched.
 */
package com.rennevan.visit.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lannevo.tt.R;
import com.rennevan.visit.util.ExecutorsUtils;

public class PullDownView extends FrameLayout { 
	   
	private OnResizeListener mResizeListener;

	private FrameLayout.LayoutParams params;

	/**
	 * Guards the one-time insertion of the header at child index 0, so the header is added only on
	 * the first layout.
	 */
	private boolean mFirstTimeOnLayout = true; 

	private View topView; 
	// 该变量指示在layout方法中初始化时的滚动条位置
	private int topViewHeight; 

	private Context mContext;
	private Scroller mScroller;
	/**
	 * Set by startTopScroll when refreshing is allowed and consumed by computeScroll once the
	 * animation finishes, so one refresh follows each such scroll.
	 */
	private boolean isScrollStoped = false;

	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;

	private boolean allowRefersh=true;

	/**
	 * True from the end of a refresh-triggering scroll until WHAT_REFRESH_DATA_FINISH is handled;
	 * dispatchTouchEvent drops touches during that time.
	 */
	private boolean isLoading=false;
	
	private int topMargin=0;
	
	/**
	 * Chooses whether computeScroll runs refreshData through ExecutorsUtils.executeSingleThread or
	 * directly on the thread calling computeScroll.
	 */
	private boolean mIsNeedStartThread = false;
	
	private static final int WHAT_REFRESH_DATA_FINISH = 0xff00;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the view; posting the finish message from the worker brings the state reset back
	 * to that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_DATA_FINISH:
				isLoading=false;
				scrollTo(0, topViewHeight);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};  
	  
	public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mScroller = new Scroller(context,new AccelerateDecelerateInterpolator());
            mContext=context;
           
    }
 
    public PullDownView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// If setPullDownTopPadding ran first, topView and params already exist and only the
		// addView happens here.
		if (mFirstTimeOnLayout) {   
			if (topView == null) {
				topView = LayoutInflater.from(mContext).inflate(
						R.layout.chat_pulldown_loading, null);
					params=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					topView.setPadding(0, 0, 0, 0);						
			}
			addView( topView,0,params);  
			mFirstTimeOnLayout = false; 
		}
		int cCount = getChildCount();
		int cTop = 0;  
		for (int i = 0; i < cCount; i++) {  
			View child = getChildAt(i);  
			int childHeight = child.getMeasuredHeight(); 
			if (child.getVisibility() != GONE) { 
				// Visible children are placed top to bottom at their measured sizes, so the header
				// at index 0 fills the top band and the content starts right below it.
				child.layout(0, cTop, child.getMeasuredWidth(), cTop+ childHeight); 
				cTop += childHeight; 
			}
		} 
		
		// Every layout pass re-reads the header height and resets the scroll to it; for example, a
		// 120-pixel header gives scrollY 120, which puts the content's top at the view's top.
		topViewHeight =topView.getHeight();
		scrollTo(0, topViewHeight);
	}  
   
	@Override  
	public void computeScroll() { 
		// 判断Scroller是否执行完毕： 
		if (!mScroller.computeScrollOffset()) { 
            // Only a scroll started with refreshing allowed reaches this branch, and clearing the
            // flag first keeps later idle computeScroll calls from refreshing again.
            if (isScrollStoped) {
                isScrollStoped = false;
                isLoading=true; 
                
            	if(mIsNeedStartThread){ 
                	ExecutorsUtils.executeSingleThread(new Runnable() {
						@Override
						public void run() { 
							if (mOnRefreshAdapterDataListener != null) { 
								mOnRefreshAdapterDataListener.refreshData();
                            }
                			mHandler.obtainMessage(WHAT_REFRESH_DATA_FINISH).sendToTarget();							
						}
					});
                }else{
                    if (mOnRefreshAdapterDataListener != null) {
                        mOnRefreshAdapterDataListener.refreshData();
                    }        
                	mHandler.obtainMessage(WHAT_REFRESH_DATA_FINISH).sendToTarget();                    	
                }
            }
		} else { 
			// While the animation runs, each frame applies the Scroller's current position and
			// requests another frame.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY()); 
			postInvalidate();
		}
		super.computeScroll(); 
	} 
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps children from receiving any touch while a
        // refresh is in progress.
        return isLoading?false:super.dispatchTouchEvent(ev);
	}   

    public void setIsNeedStartThread(boolean isNeedStartThread){
		mIsNeedStartThread = isNeedStartThread;
	}

	/**
	 * Posts the same message as the automatic path, so callers can end the loading state and hide
	 * the header themselves.
	 */
	public void notifyRefreshDataFinished() {
		mHandler.obtainMessage(WHAT_REFRESH_DATA_FINISH).sendToTarget();
	}
    
	public void startTopScroll() {
		if(allowRefersh){
			// With an invisible header, the scroll goes from the current offset back to
			// topViewHeight; with a visible header it goes to 0, revealing the header. For
			// example, scrollY 120 with a 120-pixel visible header gives startScroll(0, 120, 0,
			// -120, 200), which ends at 0 after 200 ms.
			if(topView.getVisibility()==INVISIBLE){
				mScroller.startScroll(0, getScrollY(),  
						0, -getScrollY() + topViewHeight, 200);
			}else if(topView.getVisibility()==VISIBLE){				
				mScroller.startScroll(0, getScrollY(),  
								0, -getScrollY(),200);
			}
			// Set for the hide animation as well, so a refresh follows whichever animation ran.
			isScrollStoped = true;
		}else{
			// With refreshing disallowed, this only scrolls the header out of sight and no refresh
			// follows.
			mScroller.startScroll(0, getScrollY(),  
					0, -getScrollY() + topViewHeight, 200);
		}
		postInvalidate();
	} 
	
	
	public boolean isLoadingData(){
		return isLoading;
	}
	 
	
	/**
	 * Header visibility decides which branch startTopScroll takes; before the header exists, this
	 * call does nothing.
	 */
	public final void setTopViewInitialize(boolean display) { 
		if (topView != null) {
			topView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
		}
	}   

	public final void setAllowRefersh(boolean allowRefersh){
		this.allowRefersh=allowRefersh;
	}
	    
	public final void setOnRefreshAdapterDataListener(  
			OnRefreshAdapterDataListener onRefreshAdapterDataListener) { 
		this.mOnRefreshAdapterDataListener = onRefreshAdapterDataListener; 
	}   

	public interface OnRefreshAdapterDataListener {
		public void refreshData();  
	}

	public interface OnListViewTopListener {
		public boolean getIsListViewToTop();
	}
			
	public int getTopViewHeight(){
		return this.topViewHeight;
	}
	 	    
    /**
     * Inflates the header early if needed and builds params, so the first onLayout adds this
     * padded header instead of inflating its own.
     */
    public void setPullDownTopPadding(int topPadding){
    	this.topMargin=topPadding;
		if (topView == null) {
			topView = LayoutInflater.from(mContext).inflate(
					R.layout.chat_pulldown_loading, null);
		} 					
			params=new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			topView.setPadding(0, topPadding, 0, 0);
    }
    
    /**
     * The listener is told about the new size before the superclass handles the change.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
	    if (mResizeListener != null) {
	    	mResizeListener.OnResize(w, h, oldw, oldh);
	    }
	     super.onSizeChanged(w, h, oldw, oldh);  
    } 
	public void setResizeListener(OnResizeListener mResizeListener) {
		this.mResizeListener = mResizeListener;
	}

	 public interface OnResizeListener {
	 	public void OnResize(int w, int h, int oldw, int oldh);
    }         
}
