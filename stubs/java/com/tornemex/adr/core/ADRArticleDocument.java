package com.tornemex.adr.core;

import com.tornemex.adr.core.article.ADRArticle;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRArticleDocument extends ADRDocument {
    private final String folderPath;
    private final List<ADRArticle> articles = new ArrayList<>();

    public ADRArticleDocument(String folderPath, String title, boolean rightToLeft) {
        super(title, rightToLeft);
        this.folderPath = folderPath;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getHtmlAbsoluteFolderPath() {
        return "file://" + folderPath;
    }

    /** Article issues are not sold by the press server: there is nothing to load. */
    public void loadArticles(int contentOption) {
    }

    public ADRArticle articleAfterGuid(String uuid, boolean loop, boolean sameSection) {
        for (int i = 0; i + 1 < articles.size(); i++) {
            if (articles.get(i).getUuid().equals(uuid)) {
                return articles.get(i + 1);
            }
        }
        return null;
    }
}
