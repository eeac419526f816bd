package com.tornemex.adr.view.article.image_screen;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.tornemex.adr.ADRAbstractActivity;
import com.tornemex.adr.ADRManager;
import com.tornemex.adr.core.article.ADRMedia;

import java.util.List;

/* Stand-in for the e-reader SDK's media zoom screen (com.tornemex, not served): shows the picked picture
 * of an article (extras ADR_MEDIAS_KEY, ADR_MEDIA_INDEX_KEY). */
public class ADRMediaZoomActivity extends ADRAbstractActivity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        List<ADRMedia> medias = (List<ADRMedia>) getIntent().getSerializableExtra("ADR_MEDIAS_KEY");
        int index = getIntent().getIntExtra("ADR_MEDIA_INDEX_KEY", 0);
        if (medias != null && index < medias.size() && ADRManager.getArticleDocument() != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(ADRManager.getArticleDocument().getFolderPath() + medias.get(index).getPath()));
        }
        setContentView(image);
    }
}
