/*
 * Holds the reader's appearance settings: three color templates, five base colors, optional
 * override colors, drawable, string and style resource ids, and switches for page seek, immersive
 * mode and the thumbnail grid. Instances come only from the package-private create() or from
 * clone(), because the constructor is private. Every override color getter treats -1 as unset and
 * derives its value from one of the base colors, so changing a base color also changes every
 * override left unset. Some setters log through warnIfInSetup when inSetup is true, and
 * checkValidity resolves three drawable ids so a missing resource fails early.
 */
package com.tornemex.adr;

import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.tornemex.adr.core.preference.ADRColorTemplate;

/**
 * Cloneable lets the Object.clone call inside clone() succeed; the copy itself is built field by
 * field.
 */
public class ADRDesignParameter implements Cloneable {

    /**
     * Default light template, with five colors in ADRColorTemplate constructor order. The first
     * and last are white, and the fourth is #17191b with alpha 0x4D (77 of 255, about 30%).
     */
    private ADRColorTemplate lightTemplate = new ADRColorTemplate(Color.parseColor("#ffffff"), Color.parseColor("#17191b"), Color.parseColor("#17191b"), Color.parseColor("#4D17191B"), Color.parseColor("#ffffff"));
    /**
     * Follows the same shape as the light template: the first and last colors are equal, and the
     * fourth carries alpha 0x4D.
     */
    private ADRColorTemplate alternativeTemplate = new ADRColorTemplate(Color.parseColor("#dcd5c9"), Color.parseColor("#978b77"), Color.parseColor("#978b77"), Color.parseColor("#4D5F523D"), Color.parseColor("#dcd5c9"));//sepia template
    /**
     * Mirrors the light template: the first and last are #17191b, and the fourth is #c3c3c3 at
     * alpha 0x4D.
     */
    private ADRColorTemplate darkTemplate = new ADRColorTemplate(Color.parseColor("#17191b"), Color.parseColor("#ffffff"), Color.parseColor("#c3c3c3"), Color.parseColor("#4DC3C3C3"), Color.parseColor("#17191b"));
    /**
     * Fallback for the unavailable article button, the seekbar max part and, at alpha 76, the toc
     * section background, whenever those overrides are left at -1.
     */
    @ColorInt
    private int primaryColorInt = Color.parseColor("#444444");
    /**
     * Fallback at alpha 204 for both menu backgrounds, and the plain fallback for the article
     * dialog title.
     */
    @ColorInt
    private int primaryDarkColorInt = Color.parseColor("#17191b");
    /**
     * Fallback for the menu foreground, the article dialog background and the toc order button
     * text, and at alpha 25 or 102 for the unselected or selected toc order button.
     */
    @ColorInt
    private int secondaryColorInt = Color.parseColor("#ffffff");
    /**
     * Fallback for the available article button and the seekbar min part.
     */
    @ColorInt
    private int thirdColorInt = Color.parseColor("#ff002f");
    /**
     * Read only by getTocSectionTextColorInt as its fallback, and by clone.
     */
    @ColorInt
    private int fourthColorInt = Color.parseColor("#888888");
    /**
     * This color and the two below are returned as stored, with no -1 fallback.
     */
    @ColorInt
    private int pdfReaderBackgroundColorInt = Color.parseColor("#000000");
    @ColorInt
    private int pdfViewLabelColorInt = Color.parseColor("#000000");
    @ColorInt
    private int pdfViewBackgroundsColorInt = Color.parseColor("#ffffff");
    /**
     * Color used for foregound items in menus
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int menuForegroundColorInt = -1;
    /**
     * Color used for background in top menus
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int topMenuBackgroundColorInt = -1;
    /**
     * Color used for background in bottom menus
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int bottomMenuBackgroundColorInt = -1;
    /**
     * Color used for articles FAB when article(s) exist for current page
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int pdfScreenArticleButtonAvailableColorInt = -1;
    /**
     * Color used for articles FAB when no article exist for current page
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int pdfScreenArticleButtonUnavailableColorInt = -1;
    /**
     * Color for left part of the seekbar color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int pdfSeekbarMinColorInt = -1;
    /**
     * Color for right part of the seekbar color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int pdfSeekbarMaxColorInt = -1;
    /**
     * Color for article popup background
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int articleDialogBackgroundColorInt = -1;
    /**
     * Color for article popup title
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int articleDialogTitleColorInt = -1;
    /**
     * Color for toc order button selected color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int tocOrderButtonSelectedColorInt = -1;
    /**
     * Color for toc order button unselected color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int tocOrderButtonUnselectedColorInt = -1;
    /**
     * Color for toc order button text color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int tocOrderButtonTextColorInt = -1;
    /**
     * Color for toc section background color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int tocSectionBackgroundColorInt = -1;
    /**
     * Color for toc section text color
     * Default: ARGB 0xFFFFFFFF
     */
    @ColorInt
    private int tocSectionTextColorInt = -1;
    /**
     * Resource icon id use as bookmark button for dialog header
     */
    @DrawableRes
    private int bookmarkButtonId = R.drawable.adaptive_adr_bookmark_icon;
    /**
     * Resource icon id for bookmarked icon
     */
    @DrawableRes
    private int cellBookmarkedIconResourceId = R.drawable.adaptive_adr_bookmark_on;
    /**
     * Resource icon id used for the bookmark button in top menu
     */
    @DrawableRes
    private int topMenuBookmarkButtonResourceId = R.drawable.adaptive_adr_bookmark_icon;
    /**
     * Resource icon id used in add bookmark button in dialog header
     */
    @DrawableRes
    private int addBookmarkButtonResourceId = R.drawable.adaptive_adr_add_bookmark_icon;
    /**
     * Resource icon id used in remove bookmark button in dialog header
     */
    @DrawableRes
    private int removeBookmarkButtonResourceId = R.drawable.adaptive_adr_remove_bookmark_icon;
    /**
     * Resource icon id used in add bookmark button for a cell
     */
    @DrawableRes
    private int bookmarkOffIconResourceId = R.drawable.adaptive_adr_bookmark_off;
    /**
     * Resource icon id used in bookmark list top menu icon
     */
    @DrawableRes
    private int bookmarkListButtonResourceId = R.drawable.adaptive_adr_show_bookmarks_icon;
    /**
     * Resource icon id used in adr controller top menu item for toc button
     */
    @DrawableRes
    private int topMenuTocButtonResourceId = R.drawable.adaptive_adr_summary_icon;
    /**
     * Resource icon id used in adr controller top menu item for exit button
     */
    @DrawableRes
    private int topMenuExitButtonResourceId = R.drawable.adaptive_adr_close_icon;
    /**
     * Resource icon id use in adr controller top menu item when a back stack list has at least one element
     */
    @DrawableRes
    private int topMenuBackButtonResourceId = R.drawable.adaptive_adr_back_icon;
    /**
     * Resource icon id used for the dialog exit button
     */
    @DrawableRes
    private int dialogExitDrawableId = R.drawable.adaptive_adr_close_icon_dark;
    /**
     * Resource icon id used in adaptive reader menu item
     */
    @DrawableRes
    private int menuArticleButtonResourceId = R.drawable.adaptive_adr_article_icon;
    /**
     * Resource icon id used in adaptive reader bottom menu toc item
     */
    @DrawableRes
    private int menuTocSmallButtonResourceId = R.drawable.adaptive_adr_summary_icon_small;
    /**
     * Resource icon id used in pdf reader page slider seekbar thumb
     */
    @DrawableRes
    private int pageSeekThumbDrawable = R.drawable.adaptive_adr_seekbar_cursor;
    /**
     * Resource icon id used in bottom menu in ADR controller for reading options
     */
    @DrawableRes
    private int readingOptionResourceId = R.drawable.adaptive_adr_settings_icon;
    /**
     * Resource icon id used in reader option popup for increase reading text size
     */
    @DrawableRes
    private int fontUpButtonResourceId = R.drawable.adaptive_adr_font_size_up_icon;
    /**
     * Resource icon id used in reader option popup for decrease reading text size
     */
    @DrawableRes
    private int fontDownButtonResourceId = R.drawable.adaptive_adr_font_size_down_icon;
    /**
     * Resource icon id used in reader option popup for increase reading line height
     */
    @DrawableRes
    private int lineHeightUpResourceId = R.drawable.adaptive_adr_line_height_up_icon;
    /**
     * Resource icon id used in reader option popup for decrease reading line height
     */
    @DrawableRes
    private int lineHeightDownResourceId = R.drawable.adaptive_adr_line_height_down_icon;
    /**
     * Resource icon id used for the next article arrow
     */
    @DrawableRes
    private int articleNextIconResourceId = R.drawable.adaptive_adr_arrow_icon;
    /**
     * String resource ids are stored and returned as given. checkValidity does not resolve them,
     * so a bad id only fails when something loads the string.
     */
    @StringRes
    private int articleListDialogTitleStringId = R.string.adaptive_adr_dialog_article_list_title;
    @StringRes
    private int closestArticleDialogTitleStringId = R.string.adaptive_adr_dialog_article_closest_article_title;
    @StringRes
    private int closestArticlesDialogTitleStringId = R.string.adaptive_adr_dialog_article_closest_articles_title;
    @StringRes
    private int bookmarkListDialogTitleStringId = R.string.adaptive_adr_dialog_bookmark_title;
    @StringRes
    private int toCNoContentMessageStringId = R.string.adaptive_adr_toc_no_content_message;
    @StringRes
    private int tocNoBookmarkMessageStringId = R.string.adaptive_adr_toc_no_bookmark_message;
    @StringRes
    private int tocTitleStringId = R.string.adaptive_adr_toc_title;
    @StringRes
    private int tocPageNumberFormatStringId = R.string.adaptive_adr_toc_section_page_number;
    @StringRes
    private int tocOrderPerPageStringId = R.string.adaptive_adr_toc_per_page;
    @StringRes
    private int tocOrderPerCategoryStringId = R.string.adaptive_adr_toc_per_category;
    @StringRes
    private int noContentToOpenMessageStringId = R.string.adaptive_adr_open_no_content_message;
    @StringRes
    private int zoningOutOfZoneClickStringId = R.string.adaptive_adr_zoning_out_of_zone;
    @StringRes
    private int zoningNoArticleInPageStringId = R.string.adaptive_adr_zoning_no_article_in_page;
    @StringRes
    private int zoningNoArticleInDocumentStringId = R.string.adaptive_adr_zoning_no_article;
    @StringRes
    private int articlePageFormatStringId = R.string.adaptive_adr_article_bottom_menu_page;
    @StringRes
    private int articlePagesFormatStringId = R.string.adaptive_adr_article_bottom_menu_pages;
    /**
     * Style used for title (or the entire app bar)
     */
    @StyleRes
    private int appbarTextStyle = R.style.adaptive_adr_reader_top_title_text_style;

    /**
     * Read through isUseImmersiveMode; setUseImmersiveMode changes it without calling
     * warnIfInSetup.
     */
    private boolean useImmersiveMode = false;
    /**
     * Read through isUsePageSeek, and defaults to showing the page slider.
     */
    private boolean usePageSeek = true;

    /**
     * Item animator used by the thumbs recycler view
     */
    private RecyclerView.ItemAnimator thumbsGridItemAnimator = new DefaultItemAnimator();
    /**
     * Length of the grid that show thubnails
     */
    @IntegerRes
    private int thumbsGridColumnCount = R.integer.adaptive_adr_pdf_reader_grid_length;

    /**
     * Drawable to be used as background for thumbs
     */
    @DrawableRes
    private int thumbsBackgroundDrawable = R.drawable.adaptive_adr_shadow;

    public ADRColorTemplate getLightTemplate() {
        return lightTemplate;
    }

    public ADRColorTemplate getDarkTemplate() {
        return darkTemplate;
    }

    public ADRColorTemplate getAlternativeTemplate() {
        return alternativeTemplate;
    }

    /**
     * The next-article, article popup and toc article templates are not stored separately. They
     * return the light, light and dark templates, so replacing those through their setters changes
     * these results too.
     */
    public ADRColorTemplate getNextArticleColorTemplate() {
        return lightTemplate;
    }

    public ADRColorTemplate getArticlePopupColorTemplate() {
        return lightTemplate;
    }

    public ADRColorTemplate getToCArticleColorTemplate() {
        return darkTemplate;
    }

    @ColorInt
    public int getPrimaryDarkColorInt() {
        return primaryDarkColorInt;
    }

    @ColorInt
    public int getPdfReaderBackgroundColorInt() {
        return pdfReaderBackgroundColorInt;
    }

    @ColorInt
    public int getPdfViewBackgroundsColorInt() {
        return pdfViewBackgroundsColorInt;
    }

    @ColorInt
    public int getPdfViewLabelColorInt() {
        return pdfViewLabelColorInt;
    }

    /**
     * Alpha 204 of 255 (80%) is forced on both the fallback and a set color. For example, a set
     * 0xFF112233 comes back as 0xCC112233, and the default gives 0xCC17191B. Because -1 equals
     * opaque white 0xFFFFFFFF, setting white counts as unset.
     */
    @ColorInt
    public int getTopMenuBackgroundColorInt() {
        if (topMenuBackgroundColorInt == -1)
            return ColorUtils.setAlphaComponent(primaryDarkColorInt, 204);
        else
            return ColorUtils.setAlphaComponent(topMenuBackgroundColorInt, 204);
    }

    /**
     * Only the fallback gets alpha 204. A set color is returned with its own alpha, so a set
     * 0xFF112233 stays fully opaque.
     */
    @ColorInt
    public int getBottomMenuBackgroundColorInt() {
        if (bottomMenuBackgroundColorInt == -1)
            return ColorUtils.setAlphaComponent(primaryDarkColorInt, 204);
        else
            return bottomMenuBackgroundColorInt;
    }

    /**
     * With the defaults, both branches give 0xFFFFFFFF, since secondaryColorInt starts as white.
     * An explicit white also reads as -1 and takes the fallback.
     */
    @ColorInt
    public int getMenuForegroundColorInt() {
        if (menuForegroundColorInt == -1)
            return secondaryColorInt;
        else
            return menuForegroundColorInt;
    }

    /**
     * Defaults to thirdColorInt, #ff002f, when unset. Like every override here, a value of -1
     * (opaque white) cannot be kept as an explicit choice.
     */
    public int getPdfScreenArticleButtonAvailableColorInt() {
        if (pdfScreenArticleButtonAvailableColorInt == -1)
            return thirdColorInt;
        else
            return pdfScreenArticleButtonAvailableColorInt;
    }

    /**
     * Defaults to primaryColorInt, #444444, so the available and unavailable states differ by
     * default.
     */
    public int getPdfScreenArticleButtonUnavailableColorInt() {
        if (pdfScreenArticleButtonUnavailableColorInt == -1)
            return primaryColorInt;
        else
            return pdfScreenArticleButtonUnavailableColorInt;
    }

    /**
     * The seekbar min part shares the available article button's fallback, thirdColorInt.
     */
    public int getPdfSeekbarMinColorInt() {
        if (pdfSeekbarMinColorInt == -1)
            return thirdColorInt;
        else
            return pdfSeekbarMinColorInt;
    }

    /**
     * The seekbar max part shares the unavailable article button's fallback, primaryColorInt.
     */
    public int getPdfSeekbarMaxColorInt() {
        if (pdfSeekbarMaxColorInt == -1)
            return primaryColorInt;
        else
            return pdfSeekbarMaxColorInt;
    }

    /**
     * Defaults to secondaryColorInt, white unless setSecondaryColorInt changed it.
     */
    public int getArticleDialogBackgroundColorInt() {
        if (articleDialogBackgroundColorInt == -1)
            return secondaryColorInt;
        else
            return articleDialogBackgroundColorInt;
    }

    /**
     * Defaults to primaryDarkColorInt at full alpha, unlike the menu backgrounds, which get alpha
     * 204.
     */
    public int getArticleDialogTitleColorInt() {
        if (articleDialogTitleColorInt == -1)
            return primaryDarkColorInt;
        else
            return articleDialogTitleColorInt;
    }

    /**
     * The unset case applies alpha 25 (about 10%) to secondaryColorInt; the white default gives
     * 0x19FFFFFF.
     */
    public int getTocOrderButtonUnselectedColorInt() {
        if (tocOrderButtonUnselectedColorInt == -1)
            return ColorUtils.setAlphaComponent(secondaryColorInt, 25);
        else
            return tocOrderButtonUnselectedColorInt;
    }

    /**
     * The unset case applies alpha 102 (40%), so white gives 0x66FFFFFF. That is about four times
     * as opaque as the unselected state.
     */
    public int getTocOrderButtonSelectedColorInt() {
        if (tocOrderButtonSelectedColorInt == -1)
            return ColorUtils.setAlphaComponent(secondaryColorInt, 102);
        else
            return tocOrderButtonSelectedColorInt;
    }

    /**
     * Defaults to secondaryColorInt, the same base as both toc order button backgrounds, which
     * differ from it only by alpha.
     */
    public int getTocOrderButtonTextColorInt() {
        if (tocOrderButtonTextColorInt == -1)
            return secondaryColorInt;
        else
            return tocOrderButtonTextColorInt;
    }

    /**
     * The unset case applies alpha 76 (about 30%) to primaryColorInt; #444444 becomes 0x4C444444.
     */
    public int getTocSectionBackgroundColorInt() {
        if (tocSectionBackgroundColorInt == -1)
            return ColorUtils.setAlphaComponent(primaryColorInt, 76);
        else
            return tocSectionBackgroundColorInt;
    }

    /**
     * Defaults to fourthColorInt, #888888.
     */
    public int getTocSectionTextColorInt() {
        if (tocSectionTextColorInt == -1)
            return fourthColorInt;
        else
            return tocSectionTextColorInt;
    }

    @StringRes
    public int getArticleListDialogTitleStringId() {
        return articleListDialogTitleStringId;
    }

    @StringRes
    public int getBookmarkListDialogTitleStringId() {
        return bookmarkListDialogTitleStringId;
    }

    @StringRes
    public int getClosestArticleDialogTitleStringId() {
        return closestArticleDialogTitleStringId;
    }

    @StringRes
    public int getClosestArticlesDialogTitleStringId() {
        return closestArticlesDialogTitleStringId;
    }

    /**
     * Returns whatever id was set, with no check; checkValidity is what resolves this id.
     */
    public int getTopMenuExitButtonResourceId() {
        return topMenuExitButtonResourceId;
    }

    public int getTopMenuTocButtonResourceId() {
        return topMenuTocButtonResourceId;
    }

    public int getPageSeekThumbDrawable() {
        return pageSeekThumbDrawable;
    }

    @DrawableRes
    public int getDialogExitDrawableId() {
        return dialogExitDrawableId;
    }

    @DrawableRes
    public int getThumbsBackgroundDrawable() {
        return thumbsBackgroundDrawable;
    }

    public int getAppbarTextStyle() {
        return appbarTextStyle;
    }

    /**
     * True by default. setUsePageSeek changes it without logging.
     */
    public boolean isUsePageSeek() {
        return usePageSeek;
    }

    public boolean isUseImmersiveMode() {
        return useImmersiveMode;
    }

    public void setLightTemplate(@NonNull ADRColorTemplate lightTemplate) {
        warnIfInSetup();
        this.lightTemplate = lightTemplate;
    }

    /**
     * The dark template also backs getToCArticleColorTemplate, so this setter changes that result
     * too.
     */
    public void setDarkTemplate(@NonNull ADRColorTemplate darkTemplate) {
        warnIfInSetup();
        this.darkTemplate = darkTemplate;
    }

    public void setAlternativeTemplate(@NonNull ADRColorTemplate alternativeTemplate) {
        warnIfInSetup();
        this.alternativeTemplate = alternativeTemplate;
    }

    /**
     * Unlike the template setters, this does not call warnIfInSetup. Every override left at -1
     * that falls back to this color changes with it.
     */
    public void setPrimaryColorInt(@ColorInt int primaryColorInt) {
        this.primaryColorInt = primaryColorInt;
    }

    /**
     * This changes both menu backgrounds and the article dialog title wherever their overrides are
     * still -1.
     */
    public void setPrimaryDarkColorInt(@ColorInt int primaryDarkColorInt) {
        this.primaryDarkColorInt = primaryDarkColorInt;
    }

    /**
     * This changes the menu foreground, the article dialog background and all three toc order
     * button colors wherever their overrides are -1.
     */
    public void setSecondaryColorInt(@ColorInt int secondaryColorInt) {
        this.secondaryColorInt = secondaryColorInt;
    }

    /**
     * This changes the available article button and the seekbar min part when they are unset.
     */
    public void setThirdColorInt(@ColorInt int thirdColorInt) {
        this.thirdColorInt = thirdColorInt;
    }

    /**
     * This changes only the toc section text fallback.
     */
    public void setFourthColorInt(@ColorInt int fourthColorInt) {
        this.fourthColorInt = fourthColorInt;
    }

    /**
     * Only logs when already in setup; the new style id is stored either way.
     */
    public void setAppbarTextStyle(@StyleRes int appbarTextStyle) {
        warnIfInSetup();
        this.appbarTextStyle = appbarTextStyle;
    }

    /**
     * @param menuForegroundColorInt Set color for top or bottom menu elements
     */
    public void setMenuForegroundColorInt(@ColorInt int menuForegroundColorInt) {
        // Passing -1, or opaque white, brings back the secondaryColorInt fallback in
        // getMenuForegroundColorInt.
        warnIfInSetup();
        this.menuForegroundColorInt = menuForegroundColorInt;
    }

    /**
     * @param topMenuExitButtonResourceId Set resource icon id used in adr controller top menu item for exit button
     */
    public void setTopMenuExitButtonResourceId(@DrawableRes int topMenuExitButtonResourceId) {
        // This id is one of the three that checkValidity resolves.
        warnIfInSetup();
        this.topMenuExitButtonResourceId = topMenuExitButtonResourceId;
    }

    /**
     * @param topMenuTocButtonResourceId Set resource icon id used in adr controller top menu item for toc button
     */
    public void setTopMenuTocButtonResourceId(@DrawableRes int topMenuTocButtonResourceId) {
        // Also resolved by checkValidity, so a wrong id surfaces there as a resource exception.
        warnIfInSetup();
        this.topMenuTocButtonResourceId = topMenuTocButtonResourceId;
    }

    /**
     * @param bookmarkButtonId Set resource icon id used for bookmark button in dialog adaptive reader header
     */
    public void setBookmarkButtonId(@DrawableRes int bookmarkButtonId) {
        // Stored without logging or validation, and read by no getter in this class.
        this.bookmarkButtonId = bookmarkButtonId;
    }

    /**
     * @param pageSeekThumbDrawable Set resource icon id for Seekbar thumb icon in pdf screen
     */
    public void setPageSeekThumbDrawable(@DrawableRes int pageSeekThumbDrawable) {
        // The third id resolved by checkValidity, alongside the two top menu buttons.
        this.pageSeekThumbDrawable = pageSeekThumbDrawable;
    }

    /**
     * @param useImmersiveMode Set whether immersive mode is used
     */
    public void setUseImmersiveMode(boolean useImmersiveMode) {
        this.useImmersiveMode = useImmersiveMode;
    }

    /**
     * @param thumbsGridColumnCount Set grid span count in thumbs screen. Initial value is R.integer.adaptive_adr_pdf_reader_grid_length
     */
    public void setThumbsGridColumnCount(@IntegerRes int thumbsGridColumnCount) {
        // Stores an @IntegerRes id, not the count itself, so pass an R.integer value rather than a
        // plain number like 3.
        this.thumbsGridColumnCount = thumbsGridColumnCount;
    }

    /**
     * @param usePageSeek Tell whether the page slider is displayed or not. Initial value is true
     */
    public void setUsePageSeek(boolean usePageSeek) {
        this.usePageSeek = usePageSeek;
    }

    /**
     * @param thumbsBackgroundDrawable Set drawable used for cell item background in pdf thumbs screen.
     */
    public void setPagesBackgroundDrawable(@DrawableRes int thumbsBackgroundDrawable) {
        // Writes thumbsBackgroundDrawable, which getThumbsBackgroundDrawable returns, even though
        // the setter's name says pages.
        this.thumbsBackgroundDrawable = thumbsBackgroundDrawable;
    }

    /**
     * Private cloning / creation constructor
     */
    private ADRDesignParameter() {
    }

    /**
     * Create a clone of one design parameter
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone is called so the Cloneable contract is checked. The returned copy is built
        // separately below.
        super.clone();

        // The new instance starts from the field initializers, and each listed field is then
        // overwritten. A field left out of this list keeps its initializer default in the clone,
        // and inSetup is not copied, so the clone starts with it false.
        ADRDesignParameter clone = new ADRDesignParameter();
        clone.usePageSeek = this.usePageSeek;
        clone.useImmersiveMode = this.useImmersiveMode;
        // Copied by reference, so the original and the clone share one ItemAnimator instance.
        clone.thumbsGridItemAnimator = this.thumbsGridItemAnimator;
        clone.thumbsGridColumnCount = this.thumbsGridColumnCount;
        clone.thumbsBackgroundDrawable = this.thumbsBackgroundDrawable;
        // The clone points at the same ADRColorTemplate objects. Replacing a template through a
        // setter on one side does not affect the other.
        clone.lightTemplate = this.lightTemplate;
        clone.darkTemplate = this.darkTemplate;
        clone.alternativeTemplate = this.alternativeTemplate;
        clone.primaryColorInt = this.primaryColorInt;
        clone.primaryDarkColorInt = this.primaryDarkColorInt;
        clone.secondaryColorInt = this.secondaryColorInt;
        clone.thirdColorInt = this.thirdColorInt;
        clone.fourthColorInt = this.fourthColorInt;
        clone.menuForegroundColorInt = this.menuForegroundColorInt;
        clone.topMenuBackgroundColorInt = this.topMenuBackgroundColorInt;
        clone.bottomMenuBackgroundColorInt = this.bottomMenuBackgroundColorInt;
        clone.pdfViewLabelColorInt = this.pdfViewLabelColorInt;
        clone.pdfViewBackgroundsColorInt = this.pdfViewBackgroundsColorInt;
        clone.pdfViewLabelColorInt = this.pdfViewLabelColorInt;
        clone.pdfReaderBackgroundColorInt = this.pdfReaderBackgroundColorInt;
        clone.pdfScreenArticleButtonAvailableColorInt = this.pdfScreenArticleButtonAvailableColorInt;
        clone.pdfScreenArticleButtonUnavailableColorInt = this.pdfScreenArticleButtonUnavailableColorInt;
        clone.pdfSeekbarMaxColorInt = this.pdfSeekbarMaxColorInt;
        clone.pdfSeekbarMinColorInt = this.pdfSeekbarMinColorInt;
        clone.readingOptionResourceId = this.readingOptionResourceId;
        clone.fontUpButtonResourceId = this.fontUpButtonResourceId;
        clone.fontDownButtonResourceId = this.fontDownButtonResourceId;
        clone.lineHeightUpResourceId = this.lineHeightUpResourceId;
        clone.lineHeightDownResourceId = this.lineHeightDownResourceId;
        clone.articleDialogBackgroundColorInt = this.articleDialogBackgroundColorInt;
        clone.articleDialogTitleColorInt = this.articleDialogTitleColorInt;
        clone.tocOrderButtonSelectedColorInt = this.tocOrderButtonSelectedColorInt;
        clone.tocOrderButtonUnselectedColorInt = this.tocOrderButtonUnselectedColorInt;
        clone.tocOrderButtonTextColorInt = this.tocOrderButtonTextColorInt;
        clone.tocSectionBackgroundColorInt = this.tocSectionBackgroundColorInt;
        clone.tocSectionTextColorInt = this.tocSectionTextColorInt;
        clone.bookmarkButtonId = this.bookmarkButtonId;
        clone.cellBookmarkedIconResourceId = this.cellBookmarkedIconResourceId;
        clone.topMenuBookmarkButtonResourceId = this.topMenuBookmarkButtonResourceId;
        clone.addBookmarkButtonResourceId = this.addBookmarkButtonResourceId;
        clone.removeBookmarkButtonResourceId = this.removeBookmarkButtonResourceId;
        clone.bookmarkOffIconResourceId = this.bookmarkOffIconResourceId;
        clone.bookmarkListButtonResourceId = this.bookmarkListButtonResourceId;
        clone.topMenuTocButtonResourceId = this.topMenuTocButtonResourceId;
        clone.topMenuExitButtonResourceId = this.topMenuExitButtonResourceId;
        clone.topMenuBackButtonResourceId = this.topMenuBackButtonResourceId;
        clone.dialogExitDrawableId = this.dialogExitDrawableId;
        clone.menuArticleButtonResourceId = this.menuArticleButtonResourceId;
        clone.menuTocSmallButtonResourceId = this.menuTocSmallButtonResourceId;
        clone.pageSeekThumbDrawable = this.pageSeekThumbDrawable;
        clone.readingOptionResourceId = this.readingOptionResourceId;
        clone.articleNextIconResourceId = this.articleNextIconResourceId;
        clone.articleListDialogTitleStringId = this.articleListDialogTitleStringId;
        clone.closestArticleDialogTitleStringId = this.closestArticleDialogTitleStringId;
        clone.closestArticlesDialogTitleStringId = this.closestArticlesDialogTitleStringId;
        clone.articleListDialogTitleStringId = this.articleListDialogTitleStringId;
        clone.bookmarkListDialogTitleStringId = this.bookmarkListDialogTitleStringId;
        clone.toCNoContentMessageStringId = this.toCNoContentMessageStringId;
        clone.tocNoBookmarkMessageStringId = this.tocNoBookmarkMessageStringId;
        clone.tocTitleStringId = this.tocTitleStringId;
        clone.tocPageNumberFormatStringId = this.tocPageNumberFormatStringId;
        clone.tocOrderPerPageStringId = this.tocOrderPerPageStringId;
        clone.tocOrderPerCategoryStringId = this.tocOrderPerCategoryStringId;
        clone.noContentToOpenMessageStringId = this.noContentToOpenMessageStringId;
        clone.zoningOutOfZoneClickStringId = this.zoningOutOfZoneClickStringId;
        clone.zoningNoArticleInPageStringId = this.zoningNoArticleInPageStringId;
        clone.zoningNoArticleInDocumentStringId = this.zoningNoArticleInDocumentStringId;
        clone.articlePageFormatStringId = this.articlePageFormatStringId;
        clone.articlePagesFormatStringId = this.articlePagesFormatStringId;
        clone.appbarTextStyle = this.appbarTextStyle;
        // Returned as Object, so callers inside the class cast it back to ADRDesignParameter.
        return clone;
    }

    /**
     * @return A brand new design parameters
     */
    static ADRDesignParameter create() {
        // Package-private, so code outside com.tornemex.adr cannot create an instance directly.
        return new ADRDesignParameter();
    }

    /**
     * Test if all drawables are available to avoid android.content.res.Resources$NotFoundException
     */
    public void checkValidity(Application application) {
        //check that drawable exist
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Return values are ignored. Each call is made only so a missing id throws
            // Resources.NotFoundException here rather than when a view draws it. Only these three
            // ids are checked.
            application.getDrawable(topMenuExitButtonResourceId);
            application.getDrawable(topMenuTocButtonResourceId);
            application.getDrawable(pageSeekThumbDrawable);
        } else {
            // Context.getDrawable(int) exists only from Lollipop on, so older versions go through
            // ContextCompat for the same check.
            ContextCompat.getDrawable(application, topMenuExitButtonResourceId);
            ContextCompat.getDrawable(application, topMenuTocButtonResourceId);
            ContextCompat.getDrawable(application, pageSeekThumbDrawable);
        }

    }

    /**
     * Only logs, and only when both inSetup and ADRManager.isVerbose are true; the setter still
     * applies its change. The log tag is ADRSetupParameter's class name, not this class's.
     */
    private void warnIfInSetup() {
        if (inSetup && ADRManager.isVerbose)
            Log.d(ADRSetupParameter.class.getName(), "You are updating a setup parameter already used in setup. Changes would not be managed unless you call setup again");
    }

    /**
     * Defaults to false, and clone() does not copy it.
     */
    private boolean inSetup;

    /**
     * This setter and every one after it assign directly, without warnIfInSetup, so no log is
     * written even when inSetup is true.
     */
    public void setCellBookmarkedIconResourceId(@DrawableRes int cellBookmarkedIconResourceId) {
        this.cellBookmarkedIconResourceId = cellBookmarkedIconResourceId;
    }

    public void setTopMenuBookmarkButtonResourceId(@DrawableRes int topMenuBookmarkButtonResourceId) {
        this.topMenuBookmarkButtonResourceId = topMenuBookmarkButtonResourceId;
    }

    public void setAddBookmarkButtonResourceId(@DrawableRes int addBookmarkButtonResourceId) {
        this.addBookmarkButtonResourceId = addBookmarkButtonResourceId;
    }

    public void setRemoveBookmarkButtonResourceId(@DrawableRes int removeBookmarkButtonResourceId) {
        this.removeBookmarkButtonResourceId = removeBookmarkButtonResourceId;
    }

    public void setBookmarkOffIconResourceId(@DrawableRes int bookmarkOffIconResourceId) {
        this.bookmarkOffIconResourceId = bookmarkOffIconResourceId;
    }

    /**
     * This id is returned by getTopMenuBackButtonResourceId and is not resolved by checkValidity.
     */
    public void setTopMenuBackButtonResourceId(@DrawableRes int topMenuBackButtonResourceId) {
        this.topMenuBackButtonResourceId = topMenuBackButtonResourceId;
    }

    public void setDialogExitDrawableId(@DrawableRes int dialogExitDrawableId) {
        this.dialogExitDrawableId = dialogExitDrawableId;
    }

    public void setMenuArticleButtonResourceId(@DrawableRes int menuArticleButtonResourceId) {
        this.menuArticleButtonResourceId = menuArticleButtonResourceId;
    }

    public void setMenuTocSmallButtonResourceId(@DrawableRes int menuTocSmallButtonResourceId) {
        this.menuTocSmallButtonResourceId = menuTocSmallButtonResourceId;
    }

    public void setFontUpButtonResourceId(@DrawableRes int fontUpButtonResourceId) {
        this.fontUpButtonResourceId = fontUpButtonResourceId;
    }

    public void setFontDownButtonResourceId(@DrawableRes int fontDownButtonResourceId) {
        this.fontDownButtonResourceId = fontDownButtonResourceId;
    }

    public void setLineHeightUpResourceId(@DrawableRes int lineHeightUpResourceId) {
        this.lineHeightUpResourceId = lineHeightUpResourceId;
    }

    public void setLineHeightDownResourceId(@DrawableRes int lineHeightDownResourceId) {
        this.lineHeightDownResourceId = lineHeightDownResourceId;
    }

    public void setReadingOptionResourceId(@DrawableRes int readingOptionResourceId) {
        this.readingOptionResourceId = readingOptionResourceId;
    }

    public void setArticleNextIconResourceId(@DrawableRes int articleNextIconResourceId) {
        this.articleNextIconResourceId = articleNextIconResourceId;
    }

    public void setBookmarkListButtonResourceId(@DrawableRes int bookmarkListButtonResourceId) {
        this.bookmarkListButtonResourceId = bookmarkListButtonResourceId;
    }

    /**
     * A color set here comes back unchanged, with its own alpha. Passing -1 restores the
     * primaryDarkColorInt fallback at alpha 204.
     */
    public void setBottomMenuBackgroundColorInt(@ColorInt int bottomMenuBackgroundColorInt) {
        this.bottomMenuBackgroundColorInt = bottomMenuBackgroundColorInt;
    }

    /**
     * Whatever alpha is passed here is replaced by 204 when read; for example, 0x80FF0000 reads
     * back as 0xCCFF0000.
     */
    public void setTopMenuBackgroundColorInt(@ColorInt int topMenuBackgroundColorInt) {
        this.topMenuBackgroundColorInt = topMenuBackgroundColorInt;
    }

    public void setTocNoBookmarkMessageStringId(@StringRes int tocNoBookmarkMessageStringId) {
        this.tocNoBookmarkMessageStringId = tocNoBookmarkMessageStringId;
    }

    public void setToCNoContentMessageStringId(@StringRes int toCNoContentMessageStringId) {
        this.toCNoContentMessageStringId = toCNoContentMessageStringId;
    }

    public void setArticleListDialogTitleStringId(@StringRes int articleListDialogTitleStringId) {
        this.articleListDialogTitleStringId = articleListDialogTitleStringId;
    }

    public void setBookmarkListDialogTitleStringId(@StringRes int bookmarkListDialogTitleStringId) {
        this.bookmarkListDialogTitleStringId = bookmarkListDialogTitleStringId;
    }

    public void setClosestArticleDialogTitleStringId(@StringRes int closestArticleDialogTitleStringId) {
        this.closestArticleDialogTitleStringId = closestArticleDialogTitleStringId;
    }

    public void setClosestArticlesDialogTitleStringId(@StringRes int closestArticlesDialogTitleStringId) {
        this.closestArticlesDialogTitleStringId = closestArticlesDialogTitleStringId;
    }

    /**
     * Like the other string setters, this stores the id without checking that the resource exists.
     */
    public void setTocTitleStringId(@StringRes int tocTitleStringId) {
        this.tocTitleStringId = tocTitleStringId;
    }

    public void setZoningOutOfZoneClickStringId(@StringRes int zoningOutOfZoneClickStringId) {
        this.zoningOutOfZoneClickStringId = zoningOutOfZoneClickStringId;
    }

    public void setZoningNoArticleInPageStringId(@StringRes int zoningNoArticleInPageStringId) {
        this.zoningNoArticleInPageStringId = zoningNoArticleInPageStringId;
    }

    public void setZoningNoArticleInDocumentStringId(@StringRes int zoningNoArticleInDocumentStringId) {
        this.zoningNoArticleInDocumentStringId = zoningNoArticleInDocumentStringId;
    }

    public void setTocPageNumberFormatStringId(@StringRes int tocPageNumberFormatStringId) {
        this.tocPageNumberFormatStringId = tocPageNumberFormatStringId;
    }

    public void setArticlePageFormatStringId(@StringRes int articlePageFormatStringId) {
        this.articlePageFormatStringId = articlePageFormatStringId;
    }

    public void setArticlePagesFormatStringId(@StringRes int articlePagesFormatStringId) {
        this.articlePagesFormatStringId = articlePagesFormatStringId;
    }

    public void setTocOrderPerPageStringId(@StringRes int tocOrderPerPageStringId) {
        this.tocOrderPerPageStringId = tocOrderPerPageStringId;
    }

    public void setTocOrderPerCategoryStringId(@StringRes int tocOrderPerCategoryStringId) {
        this.tocOrderPerCategoryStringId = tocOrderPerCategoryStringId;
    }

    public void setNoContentToOpenMessageStringId(@StringRes int noContentToOpenMessageStringId) {
        this.noContentToOpenMessageStringId = noContentToOpenMessageStringId;
    }

    /**
     * Returns the stored instance, not a copy, so every caller and every clone gets the same
     * animator.
     */
    public RecyclerView.ItemAnimator getThumbsGridItemAnimator() {
        return thumbsGridItemAnimator;
    }

    /**
     * The result is a resource id; getResources().getInteger() turns it into the column count.
     */
    @IntegerRes
    public int getThumbsGridColumnCount() {
        return thumbsGridColumnCount;
    }

    @DrawableRes
    public int getTopMenuBookmarkButtonResourceId() {
        return topMenuBookmarkButtonResourceId;
    }

    @DrawableRes
    public int getMenuTocSmallButtonResourceId() {
        return menuTocSmallButtonResourceId;
    }

    @DrawableRes
    public int getMenuArticleButtonResourceId() {
        return menuArticleButtonResourceId;
    }

    @DrawableRes
    public int getCellBookmarkedIconResourceId() {
        return cellBookmarkedIconResourceId;
    }

    @DrawableRes
    public int getTopMenuBackButtonResourceId() {
        return topMenuBackButtonResourceId;
    }

    @DrawableRes
    public int getAddBookmarkButtonResourceId() {
        return addBookmarkButtonResourceId;
    }

    @DrawableRes
    public int getRemoveBookmarkButtonResourceId() {
        return removeBookmarkButtonResourceId;
    }

    @DrawableRes
    public int getBookmarkOffIconResourceId() {
        return bookmarkOffIconResourceId;
    }

    @DrawableRes
    public int getReadingOptionResourceId() {
        return readingOptionResourceId;
    }

    @DrawableRes
    public int getFontUpButtonResourceId() {
        return fontUpButtonResourceId;
    }

    @DrawableRes
    public int getFontDownButtonResourceId() {
        return fontDownButtonResourceId;
    }

    @DrawableRes
    public int getLineHeightUpResourceId() {
        return lineHeightUpResourceId;
    }

    @DrawableRes
    public int getLineHeightDownResourceId() {
        return lineHeightDownResourceId;
    }

    @DrawableRes
    public int getArticleNextIconResourceId() {
        return articleNextIconResourceId;
    }

    @DrawableRes
    public int getBookmarkListButtonResourceId() {
        return bookmarkListButtonResourceId;
    }

    /**
     * Raw base color, without the alpha or override logic that the derived getters apply.
     */
    @ColorInt
    public int getPrimaryColorInt() {
        return primaryColorInt;
    }

    @ColorInt
    public int getThirdColorInt() {
        return thirdColorInt;
    }

    @ColorInt
    public int getSecondaryColorInt() {
        return secondaryColorInt;
    }

    @StringRes
    public int getToCNoContentMessageStringId() {
        return toCNoContentMessageStringId;
    }

    @StringRes
    public int getTocNoBookmarkMessageStringId() {
        return tocNoBookmarkMessageStringId;
    }

    @StringRes
    public int getTocTitleStringId() {
        return tocTitleStringId;
    }

    @StringRes
    public int getZoningOutOfZoneClickStringId() {
        return zoningOutOfZoneClickStringId;
    }

    @StringRes
    public int getZoningNoArticleInPageStringId() {
        return zoningNoArticleInPageStringId;
    }

    @StringRes
    public int getZoningNoArticleInDocumentStringId() {
        return zoningNoArticleInDocumentStringId;
    }

    /**
     * Returns the stored format id; the arguments it needs are supplied wherever the string is
     * formatted.
     */
    @StringRes
    public int getTocPageNumberFormatStringId() {
        return tocPageNumberFormatStringId;
    }

    @StringRes
    public int getArticlePageFormatStringId() {
        return articlePageFormatStringId;
    }

    @StringRes
    public int getArticlePagesFormatStringId() {
        return articlePagesFormatStringId;
    }

    @StringRes
    public int getTocOrderPerPageStringId() {
        return tocOrderPerPageStringId;
    }

    @StringRes
    public int getTocOrderPerCategoryStringId() {
        return tocOrderPerCategoryStringId;
    }

    /**
     * Plain getter. Since checkValidity covers only drawables, a stale string id here fails only
     * when the string is loaded.
     */
    @StringRes
    public int getNoContentToOpenMessageStringId() {
        return noContentToOpenMessageStringId;
    }
}
