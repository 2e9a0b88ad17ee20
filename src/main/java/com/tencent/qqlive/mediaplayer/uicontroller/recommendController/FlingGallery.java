package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.recommend.RecommendInfo;

/**
 * The pages of the end-of-video recommendations, one shown at a time. The completion screen hands
 * it the touches: a fling left or right turns the page, a tap tells the screen's handler that the
 * touched cover was chosen (RECOMMAND_CLICK). Only as many pages are built as the covers fill.
 */
public class FlingGallery extends FrameLayout {
	private static final int RECOMMAND_CLICK = 10;
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int COVERS_PER_PAGE = VideoCompleteViewNew.DEFAULT_ITEM_NUM_PER_VIEWPATER_LADNSCAPE;

	private final Handler mHandler;
	private final RecommendInfo mRecommendInfo;
	private final int mTouchSlop;
	private CircleFlowIndicator mIndicator;
	private int mPageCount = 0;
	private int mCurrent = 0;
	private float mDownX;
	private float mDownY;
	private boolean mMoved;

	public FlingGallery(Context context, Handler handler, RecommendInfo recommendInfo) {
		super(context);
		mHandler = handler;
		mRecommendInfo = recommendInfo;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPaddingWidth(int width) {
		setPadding(width, 0, width, 0);
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		int covers = mRecommendInfo == null || mRecommendInfo.getCoverItemsList() == null ? 0
				: mRecommendInfo.getCoverItemsList().size();
		// Only full pages are built: with 3 covers per page, 7 covers give 2 pages and the seventh
		// cover is left out. A null info or list, or no covers, gives 0 pages.
		mPageCount = Math.min(adapter.getCount(), covers / COVERS_PER_PAGE);
		for (int i = 0; i < mPageCount; i++) {
			View page = adapter.getView(i, null, this);
			// Pages after the first start hidden, since the frame shows one child at a time.
			page.setVisibility(i == 0 ? VISIBLE : GONE);
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Also resets mCurrent, which may point past the new page count, and refreshes the
		// indicator.
		showPage(0);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		// An indicator attached after setAdapter still gets the current page and the page count.
		showPage(mCurrent);
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Passing the slop on either axis makes the gesture a drag, so ACTION_UP will not
			// report a tap.
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			// A leftward move of at least 100 px turns to the next page and a rightward one to the
			// previous page. At either end the page stays.
			if (dx <= -SWIPE_MIN_DISTANCE && mCurrent + 1 < mPageCount) {
				showPage(mCurrent + 1);
			} else if (dx >= SWIPE_MIN_DISTANCE && mCurrent > 0) {
				showPage(mCurrent - 1);
			} else if (!mMoved && Math.abs(dx) <= mTouchSlop) {
				mHandler.sendEmptyMessage(RECOMMAND_CLICK);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never counts as a tap.
			mMoved = true;
			break;
		default:
			break;
		}
		// Every event is consumed, so the ACTION_UP that decides between fling and tap is
		// received.
		return true;
	}

	/**
	 * A drag from start to now along the pages' vertical axis: the touch is no tap.
	 */
	public void processView(Point start, Point now) {
		// Only the vertical distance is checked here. Horizontal moves are judged in
		// onGalleryTouchEvent.
		if (Math.abs(now.y - start.y) > mTouchSlop) {
			mMoved = true;
		}
	}

	private void showPage(int page) {
		mCurrent = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		}
		if (mIndicator != null) {
			mIndicator.setPage(page, mPageCount);
		}
	}
}
