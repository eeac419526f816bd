package com.tornemex.adr.core.article;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRArticle {
    private final String uuid;
    private final String title;
    private final String summary;
    private final String mainIllustration;

    public ADRArticle(String uuid, String title, String summary, String mainIllustration) {
        this.uuid = uuid;
        this.title = title;
        this.summary = summary;
        this.mainIllustration = mainIllustration;
    }

    public String getUuid() {
        return uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getAbstract() {
        return summary;
    }

    public String getMainIllustrationRelativePath() {
        return mainIllustration;
    }
}
