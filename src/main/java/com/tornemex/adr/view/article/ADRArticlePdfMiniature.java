/*
 * Shows the thumbnail of the current PDF page and cross-fades to a new thumbnail when setPage
 * receives a page with a different index. Each thumbnail is a newly created ImageView of fixed
 * dimension size, pinned to the top, left and right of this layout. The previous view is removed
 * once the fade-in of the newer one ends. setPage and updatePage are synchronized on the view, and
 * the animation end hands its swap to the UI queue through post.
 */
package com.tornemex.adr.view.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tornemex.adr.R;
import com.tornemex.adr.core.pdf._PdfPage;

import java.util.concurrent.atomic.AtomicInteger;

public class ADRArticlePdfMiniature extends ConstraintLayout {

	/**
	 * The thumbnail currently on display; null until the first thumbnail arrives.
	 */
	ImageView currentImage;
	/**
	 * The newest thumbnail still fading in; only this one may replace currentImage.
	 */
	ImageView incomingImage;

	private _PdfPage _PdfPage;
	/**
	 * Holds the page index plus one, so the initial 0 never matches a real page; page 0 is stored
	 * as 1.
	 */
	private int pageIndex;
	private int layoutId = R.layout.adaptive_adr_article_pdf_miniature;

	public ADRArticlePdfMiniature(Context context) {
		super(context);
	}

	public ADRArticlePdfMiniature(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	public ADRArticlePdfMiniature(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ADRArticlePdfMiniature(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	synchronized void setPage(_PdfPage _PdfPage) {
		this._PdfPage = _PdfPage;
		updatePage();
	}

	/**
	 * The stored index is updated before the thumbnail is checked. If getThumb returns null, a
	 * later setPage for the same page does not try again.
	 */
	private synchronized void updatePage() {

		int newIndex = _PdfPage.getPageIndex() + 1;

		if (newIndex != pageIndex) {

			pageIndex = newIndex;

			Bitmap image = _PdfPage.getThumb();
			if (image != null) {
				int height = getResources().getDimensionPixelSize(R.dimen.adaptive_adr_article_pdf_miniature_height);

				ImageView imageView = new ImageView(getContext());
				// Uses the platform id generator from API 17 on, and the local counter below it.
				imageView.setId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? generateViewId() : generateViewId2());
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Drawable placeHolderDrawable = getResources().getDrawable(R.drawable.adaptive_adr_pdf_miniature_background);
					imageView.setBackground(placeHolderDrawable);
				}

				// The set is cloned after addView, so it already contains the new view's id when
				// its constraints are added.
				ConstraintSet constraintSet = new ConstraintSet();
				addView(imageView);
				int width = getResources().getDimensionPixelSize(R.dimen.adaptive_adr_article_pdf_miniature_width);

				// Set layout
				constraintSet.clone(this);
				constraintSet.constrainWidth(imageView.getId(), width);
				constraintSet.constrainHeight(imageView.getId(), height);

				// Top
				constraintSet.connect(imageView.getId(), ConstraintSet.TOP,
						getId(), ConstraintSet.TOP, 0);
				// Left
				constraintSet.connect(imageView.getId(), ConstraintSet.LEFT,
						getId(), ConstraintSet.LEFT, 0);
				// Right
				constraintSet.connect(imageView.getId(), ConstraintSet.RIGHT,
						getId(), ConstraintSet.RIGHT, 0);
				constraintSet.applyTo(this);

				imageView.setImageBitmap(image);
				// The first thumbnail becomes current directly; later ones fade in above the
				// current one.
				if (currentImage != null) {
					incomingImage = imageView;
					final ImageView arrivingImage = imageView;
					Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.adr_pdf_miniature_appear);
					fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Posted so the view removal happens after the animation callback
							// returns. If A is current, B is fading in and C arrives,
							// incomingImage becomes C. B's end then removes only B, and C's end
							// removes A and makes C current.
							post(new Runnable() {
								@Override
								public void run() {
									if (incomingImage != arrivingImage) {
										removeView(arrivingImage);
										return;
									}
									removeView(currentImage);
									currentImage = null;
									currentImage = arrivingImage;
									incomingImage = null;
								}
							});
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					incomingImage.startAnimation(fadeInAnimation);
				} else {
					currentImage = imageView;
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Overrides any params given by the parent: the width wraps the content and the height
		// fills the parent.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
	}

	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

	/**
	 * A compare-and-set loop that returns the counter value before incrementing it. The value
	 * wraps to 1 after 16777215, so ids stay between 1 and 16777215 even under concurrent calls.
	 */
	public static int generateViewId2()
	{
		int expectedValue;
		int newValue;
		do {
			expectedValue = viewIdCounter.get();
			newValue = expectedValue + 1;
			if (newValue > 16777215) {
				newValue = 1;
			}
		} while (!viewIdCounter.compareAndSet(expectedValue, newValue));
		return expectedValue;
	}
}
