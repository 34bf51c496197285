/*
 * Seek bar that draws two extra marker drawables, A and B, at positions given in the bar's own
 * progress units. layoutIndicator sets a marker's horizontal bounds from positionA or positionB
 * divided by getMax(), scaled across the padded width. onSizeChanged also sets vertical bounds by
 * centring the marker, while setMax and the position setters pass Integer.MIN_VALUE to keep the
 * existing top and bottom. onDraw draws the bar first and then each present marker, shifting the
 * canvas by the left padding minus that marker's offset. setMax and the position setters relayout
 * only when the view already has a width; otherwise the next onSizeChanged places the markers.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.zaltedor.common.R;

public class CustomSeekBar extends SeekBar {
	/**
	 * Horizontal shift subtracted in onDraw; a new drawable resets it to half its intrinsic width
	 * so the marker centres on its position.
	 */
	private Drawable posAindicatorDrawable;
	private int posAindicatorOffset;
	private Drawable posBindicatorDrawable;
	private int posBindicatorOffset;

	/**
	 * Stored as given in progress units and divided by getMax() at layout; 0 keeps the marker at
	 * the track's left edge.
	 */
	private int positionA = 0;
	private int positionB = 0;

	public CustomSeekBar(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private CustomSeekBar(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		// The drawable is applied before its offset because setting a drawable resets the offset
		// to half its width; the offset attribute then overrides that only if declared, since the
		// current offset is its default.
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.CustomSeekBar, defStyle, 0);

		setPosAindicatorDrawable(attributes
				.getDrawable(R.styleable.CustomSeekBar_posAindicatorDrawable));
		setPosAindicatorOffset(attributes.getDimensionPixelOffset(
				R.styleable.CustomSeekBar_posAindicatorOffset,
				getPosAindicatorOffset()));
		setPosBindicatorDrawable(attributes
				.getDrawable(R.styleable.CustomSeekBar_posBindicatorDrawable));
		setPosBindicatorOffset(attributes.getDimensionPixelOffset(
				R.styleable.CustomSeekBar_posBindicatorOffset,
				getPosBindicatorOffset()));

		// TypedArray must be recycled once the values have been read.
		attributes.recycle();
	}

	/**
	 * indicatorOffset widens the horizontal span, while offset is the top edge in pixels, or
	 * Integer.MIN_VALUE to keep the drawable's current top and bottom.
	 */
	private void layoutIndicator(final int width, final int height,
			final Drawable indicator, final int indicatorOffset,
			final float positionRel, final int offset) {
		if (indicator == null) {
			return;
		}

		// Worked case: width 200 and padding 10 on each side give available 180; with intrinsic
		// width 20, indicatorOffset 10 and positionRel 0.5, left is 0.5 * (180 - 20 + 20) = 90.
		// onDraw then translates by 10 - 10 = 0, so the marker spans x 90 to 110 and its centre
		// sits at 100, halfway along the track.
		final int available = width - getPaddingLeft() - getPaddingRight();
		int intrinsicHeight;
		final int intrinsicWidth = indicator.getIntrinsicWidth();

		// The height to use for the drawable
		intrinsicHeight = indicator.getIntrinsicHeight();
		// The height is capped so the marker fits inside the vertical padding with offset kept
		// free above and below; only the explicit-top branch uses it.
		intrinsicHeight = Math.min(intrinsicHeight, height - getPaddingTop()
				- getPaddingBottom() - offset * 2);

		// The left edge is scaled over the track widened by the indicator
		// offset on both sides
		final int left = (int) (positionRel
				* (available - intrinsicWidth + 2 * indicatorOffset));

		int top, bottom;
		// Integer.MIN_VALUE is the keep-vertical-bounds signal sent by setMax and the position
		// setters.
		if (offset == Integer.MIN_VALUE) {
			// Use current values
			final Rect oldBounds = indicator.getBounds();
			top = oldBounds.top;
			bottom = oldBounds.bottom;
		} else {
			// Set the top and bottom ourselves
			top = offset;
			bottom = intrinsicHeight + offset;
		}

		// Set the indicators new bounds
		indicator.setBounds(left, top, left + intrinsicWidth, bottom);
	}

	public int getPosAindicatorOffset() {
		return posAindicatorOffset;
	}

	public int getPosBindicatorOffset() {
		return posBindicatorOffset;
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (posAindicatorDrawable != null) {
			canvas.save();
			// Subtracting the offset moves the drawable left by that amount; the top padding is
			// added on top of the bounds set at layout.
			canvas.translate(getPaddingLeft() - posAindicatorOffset,
					getPaddingTop());
			posAindicatorDrawable.draw(canvas);
			canvas.restore();
		}

		if (posBindicatorDrawable != null) {
			canvas.save();
			canvas.translate(getPaddingLeft() - posBindicatorOffset,
					getPaddingTop());
			posBindicatorDrawable.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final Drawable posAIndicator = posAindicatorDrawable;
		final Drawable posBIndicator = posBindicatorDrawable;

		// A missing drawable counts as height 0, which leads to the centring branch, but layout is
		// then skipped.
		final int posAIndicatorHeight = posAIndicator == null ? 0 : posAIndicator
				.getIntrinsicHeight();
		final int posBIndicatorHeight = posBIndicator == null ? 0 : posBIndicator
				.getIntrinsicHeight();

		float posARel = 0, posBRel = 0;

		final int posMax = getMax();
		// With max 0 both markers stay at relative position 0, avoiding a division by zero.
		if (posMax > 0) {
			posARel = positionA / (float) posMax;
			posBRel = positionB / (float) posMax;
		}

		int top;

		// A marker taller than the view is laid out from top 0; otherwise it is centred, e.g.
		// height 40 with a 20-pixel drawable gives top (40 - 20) / 2 = 10.
		if (posAIndicatorHeight > h) {
			if (posAIndicator != null) {
				layoutIndicator(w, h, posAIndicator, posAindicatorOffset, posARel, 0);
			}
		} else {
			top = (h - posAIndicatorHeight) / 2;

			if (posAIndicator != null) {
				layoutIndicator(w, h, posAIndicator, posAindicatorOffset, posARel, top);
			}
		}

		if (posBIndicatorHeight > h) {
			if (posBIndicator != null) {
				layoutIndicator(w, h, posBIndicator, posBindicatorOffset, posBRel, 0);
			}
		} else {
			top = (h - posBIndicatorHeight) / 2;

			if (posBIndicator != null) {
				layoutIndicator(w, h, posBIndicator, posBindicatorOffset, posBRel, top);
			}
		}
	}

	@Override
	public synchronized void setMax(final int max) {
		super.setMax(max);

		final int width = getWidth();
		final int height = getHeight();

		// Before the first layout the width is 0, so the markers are placed later by
		// onSizeChanged.
		if (width > 0) {
			float indicatorPosARel = 0;
			float indicatorPosBRel = 0;
			if (max > 0) {
				// The stored positions are rescaled against the new max; a position of 50 moves
				// from the middle to a quarter when max changes from 100 to 200.
				indicatorPosARel = positionA / (float) max;
				indicatorPosBRel = positionB / (float) max;
			}

			layoutIndicator(width, height, posAindicatorDrawable,
					posAindicatorOffset, indicatorPosARel, Integer.MIN_VALUE);

			layoutIndicator(width, height, posBindicatorDrawable,
					posBindicatorOffset, indicatorPosBRel, Integer.MIN_VALUE);
		}
	}

	public void setPosAindicatorDrawable(final Drawable drawable) {
		if (drawable != null) {
			// The callback lets the drawable request redraws of this view.
			drawable.setCallback(this);
			posAindicatorOffset = drawable.getIntrinsicWidth() / 2;
		}
		posAindicatorDrawable = drawable;
		invalidate();
	}

	public void setPosAindicatorOffset(final int offset) {
		// Only triggers a redraw; the horizontal bounds, which also use the offset, are not
		// recomputed until the next layout, setMax or position change.
		posAindicatorOffset = offset;
		invalidate();
	}

	public void setPosBindicatorDrawable(final Drawable drawable) {
		if (drawable != null) {
			drawable.setCallback(this);
			posBindicatorOffset = drawable.getIntrinsicWidth() / 2;
		}
		posBindicatorDrawable = drawable;
		invalidate();
	}

	public void setPosBindicatorOffset(final int offset) {
		posBindicatorOffset = offset;
		invalidate();
	}

	public void setPositionA(final int position) {
		positionA = position;
		final int width = getWidth();
		final int height = getHeight();

		if (width > 0) {
			final int max = getMax();
			float indicatorPosARel = 0;

			if (max > 0) {
				// Example: position 30 with max 120 gives a relative position of 0.25.
				indicatorPosARel = position / (float) max;
			}

			layoutIndicator(width, height, posAindicatorDrawable,
					posAindicatorOffset, indicatorPosARel, Integer.MIN_VALUE);
		}
		invalidate();
	}

	public void setPositionB(final int position) {
		positionB = position;
		final int width = getWidth();
		final int height = getHeight();

		if (width > 0) {
			final int max = getMax();
			float indicatorPosBRel = 0;

			if (max > 0) {
				indicatorPosBRel = position / (float) max;
			}

			// Mirrors setPositionA for marker B, keeping its existing vertical bounds.
			layoutIndicator(width, height, posBindicatorDrawable,
					posBindicatorOffset, indicatorPosBRel, Integer.MIN_VALUE);
		}
		invalidate();
	}
}
