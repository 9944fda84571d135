/*
 * A FrameLayout that reports size changes, double taps and single taps to optional listeners.
 * Every constructor builds a GestureDetector wired to the inner GestureListener. The layout never
 * passes its own touch events to that detector, so tap callbacks fire only if the caller takes it
 * from getGestureDetector and feeds MotionEvents into it. Any listener may be left null, and then
 * that event is ignored.
 */
package tv.alnovia.smarttv.gui.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Расширенный FrameLayout, с возможностью
 * детектирвоать double-tap
 */
public class ExtendedFrameLayout extends FrameLayout {
	public interface OnDoubleTapListener {
		void onDoubleTap();
	}

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	public interface OnResizeListener {
		void onResize();
	}

	/**
	 * Gesture detector
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Callers pass touch events to this detector, typically from a touch listener, to drive the
	 * tap callbacks.
	 */
	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	public ExtendedFrameLayout(Context context) {
		super(context);

		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	public ExtendedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	public ExtendedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Событие изменения размеров
	 */
	private OnResizeListener mOnResizeListener;

	/**
	 * Событие двойного нажатия
	 */
	private OnDoubleTapListener mOnDoubleTapListener;

	/**
	 * Событие одинарного нажатия
	 */
	private OnSingleTapListener mOnSingleTapListener;

	/**
	 * Задаем событие изменения размеров
	 * @param onResizeListener
	 */
	public void setOnResizeChangedListener(OnResizeListener onResizeListener) {
		mOnResizeListener = onResizeListener;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		mOnDoubleTapListener = onDoubleTapListener;
	}

	public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
		mOnSingleTapListener = onSingleTapListener;
	}

	/* (non-Javadoc)
	 * @see android.widget.FrameLayout#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener gets no sizes, so it has to read the new width and height from the view
		// itself.
		if (mOnResizeListener != null) {
			mOnResizeListener.onResize();
		}
	}

	/**
	 * Обработчик жестов
	 *
	 */
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mOnDoubleTapListener != null) {
				mOnDoubleTapListener.onDoubleTap();
			}
			// Returning true marks the double tap as consumed by the detector.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// GestureDetector calls onSingleTapUp on the release of a first tap even when a second
			// tap follows, so during a double tap the single-tap listener runs before the
			// double-tap listener.
			if (mOnSingleTapListener != null) {
				mOnSingleTapListener.onSingleTap();
			}
			// Returning false leaves the single tap reported as not handled by this callback.
			return false;
		}
	}
}
