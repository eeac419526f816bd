package com.tornemex.adr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornemex.adr.core.ADRDocument;
import com.tornemex.adr.core.pdf._PdfManager;
import com.tornemex.adr.core.pdf._PdfRenderer;

/*
 * Stand-in for the e-reader SDK's page reader screen (com.tornemex, not served): the title, the
 * current page as the renderer draws it, its number, and buttons for the previous and next page.
 */
public class ADRPdfActivity extends ADRAbstractActivity implements _PdfManager.PageListener {
    static final String EXTRA_TITLE = "adr_title";
    private ImageView pageView;
    private TextView pageNumber;

    public static Intent getIntent(Context context, ADRDocument document) {
        return new Intent(context, ADRPdfActivity.class).putExtra(EXTRA_TITLE, document.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextAppearance(ADRManager.Singleton.get().getDesignParameter().getAppbarTextStyle());
        root.addView(title);
        pageView = new ImageView(this);
        pageView.setAdjustViewBounds(true);
        root.addView(pageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        pageNumber = new TextView(this);
        root.addView(pageNumber);
        LinearLayout buttons = new LinearLayout(this);
        Button previous = new Button(this);
        previous.setText("<");
        previous.setOnClickListener(v -> ADRManager.Singleton.get().showPrevPage());
        Button next = new Button(this);
        next.setText(">");
        next.setOnClickListener(v -> ADRManager.Singleton.get().showNextPage());
        buttons.addView(previous, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(next, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        _PdfManager.Singleton.get().addPageListener(this);
        onPageShown(_PdfManager.Singleton.get().getCurrentPage());
    }

    @Override
    public void onPageShown(int page) {
        int count = _PdfRenderer.Singleton.get().getPageCount();
        if (count > 0) {
            pageView.setImageBitmap(_PdfRenderer.Singleton.get().renderPage(page - 1, 600));
        }
        pageNumber.setText(page + " / " + count);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ADRManager.Singleton.get().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ADRManager.Singleton.get().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        _PdfManager.Singleton.get().removePageListener(this);
        super.onDestroy();
    }
}
