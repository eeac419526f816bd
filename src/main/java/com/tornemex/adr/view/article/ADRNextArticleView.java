/*
 * A banner for the next article showing its illustration, title and abstract. Construction
 * inflates the layout into this view and pins the content to the start, end and bottom. Colors
 * come from the manager's design parameters, and the arrow is mirrored for right-to-left
 * documents. Taps on the content go to a listener that the owner sets later. setupWithArticle
 * fills in the per-article content each time the next article is shown.
 */
package com.tornemex.adr.view.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornemex.adr.ADRDesignParameter;
import com.tornemex.adr.ADRManager;
import com.tornemex.adr.R;
import com.tornemex.adr.core.article.ADRArticle;
import com.tornemex.adr.core.preference.ADRColorTemplate;

public class ADRNextArticleView extends ConstraintLayout {
	private View contentView;
	private ImageView illustrationView;
	private TextView titleView;
	private TextView abstractView;
	private TextView nextLabelView;
	private View strutView;

	/**
	 * Supplies the background, title and abstract colors; read once in init.
	 */
	private ADRColorTemplate colorTemplate;

	private ADRNextArticleViewOnClickListener clickListener;

	public ADRNextArticleView(Context context) {
		super(context);
		init(context);
	}

	public ADRNextArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ADRNextArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public interface ADRNextArticleViewOnClickListener {
		void onNextArticleViewClick();
	}

	/**
	 * Until a listener is set, taps on the banner are ignored.
	 */
	void setClickListener(ADRNextArticleViewOnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Reads the direction from the current article document on every call.
	 */
	public boolean isRtl() {
		return ADRManager.Singleton.get().getArticleDocument().isRightToLeft();
	}

	private void init(Context context) {
		// Inflating with this as the root attaches the layout directly to the view.
		this.contentView = inflate(context, R.layout.adaptive_adr_article_next_article, this);
		this.contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onNextArticleViewClick();
				}
			}
		});
		illustrationView = this.contentView.findViewById(R.id.next_illus_view);
			ImageView arrow = contentView.findViewById(R.id.next_arrow);
		titleView = this.contentView.findViewById(R.id.next_title_textview);
		abstractView = this.contentView.findViewById(R.id.next_abstract_textview);
		nextLabelView = this.contentView.findViewById(R.id.next_article_next);
		strutView = this.contentView.findViewById(R.id.next_strut);

		new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.adaptive_adr_next_article_height));

		// The clone is taken after inflation, so it includes the content view's id.
		ConstraintSet constraintSet = new ConstraintSet();
		// Set layout
		constraintSet.clone(this);
		// Start
		constraintSet.connect(contentView.getId(), ConstraintSet.START,
				getId(), ConstraintSet.START);
		// End
		constraintSet.connect(contentView.getId(), ConstraintSet.END,
				getId(), ConstraintSet.END);
		// Bottom
		constraintSet.connect(contentView.getId(), ConstraintSet.BOTTOM,
				getId(), ConstraintSet.BOTTOM);
		constraintSet.applyTo(this);

		ADRDesignParameter designParameters = ADRManager.Singleton.get().getDesignParameter();
		this.colorTemplate = ADRManager.Singleton.get().getDesignParameter().getNextArticleColorTemplate();
		this.strutView.setBackgroundColor(ADRManager.Singleton.get().getDesignParameter().getThirdColorInt());
		this.nextLabelView.setTextColor(ADRManager.Singleton.get().getDesignParameter().getThirdColorInt());
		this.contentView.setBackgroundColor(colorTemplate.getBackgroundColor());
		this.titleView.setTextColor(colorTemplate.getForegroundColor());
		this.abstractView.setTextColor(colorTemplate.getSecondaryBackgroundColor());
		arrow.setImageDrawable(ContextCompat.getDrawable(getContext(), designParameters.getArticleNextIconResourceId())
		);
		// A 180 degree turn about the Y axis mirrors the arrow horizontally for right-to-left
		// documents.
		if (isRtl()) {
			arrow.setRotationY(180);
		} else {
			arrow.setRotationY(0);
		}


	}

	void setupWithArticle(ADRArticle article) {
		// The path is the document folder path joined with the article's relative path. Default
		// options decode the full-size bitmap on the calling thread. decodeFile yields null when
		// the file cannot be decoded, and then the illustration is hidden.
		Bitmap mainIllustration = BitmapFactory.decodeFile(ADRManager.Singleton.get().getArticleDocument().getFolderPath() + article.getMainIllustrationRelativePath(), new BitmapFactory.Options());
		if (mainIllustration != null) {
			this.illustrationView.setImageBitmap(mainIllustration);
			this.illustrationView.setVisibility(View.VISIBLE);
		} else {
			this.illustrationView.setVisibility(View.GONE);
		}
		// Title and abstract are set whether or not an illustration was found.
		this.titleView.setText(article.getTitle());
		this.abstractView.setText(article.getAbstract());
	}
}
