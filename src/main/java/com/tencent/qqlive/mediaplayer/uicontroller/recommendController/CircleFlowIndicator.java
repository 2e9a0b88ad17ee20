package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.tencent.qqlive.mediaplayer.uicontroller.Utils;

/**
 * One dot per page of the recommendation gallery; the current page's dot is orange, the others
 * grey.
 */
public class CircleFlowIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private int mCount = 0;
	private int mCurrent = 0;

	public CircleFlowIndicator(Context context) {
		super(context);
		mRadius = 3 * Math.max(1f, Utils.sDensity);
	}

	void setPage(int current, int count) {
		mCurrent = current;
		mCount = count;
		// requestLayout is needed because the width depends on count, and invalidate because the
		// highlighted dot moves.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a cell four radii wide. For example, 5 pages at density 2 (radius 6)
		// measure 120 by 24 px.
		setMeasuredDimension((int) (mCount * mRadius * 4), (int) (mRadius * 4));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? Color.rgb(255, 112, 0) : Color.GRAY);
			// Centres fall at 2, 6, 10... radii, the middle of each cell.
			canvas.drawCircle(mRadius * (4 * i + 2), mRadius * 2, mRadius, mPaint);
		}
	}
}
