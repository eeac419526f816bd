/*
 * Mirrors style resource IDs from the generated R class into public static int fields, so other
 * code can reference them through this class instead of R directly. Each field is read once when
 * the class initializes and holds the same integer R.style holds. The fields are not final, so
 * they are not compile-time constants: they cannot appear as switch case labels. Any code may also
 * reassign one, after which every later reader sees the new ID. The class is abstract and declares
 * no constructor, so it serves only as a holder of these static values.
 */
package app.resources;

public abstract class StyleResources {
  public static int LPActionButtonStyle = R.style.LPActionButtonStyle;

  public static int LPAlertDialogCustom = R.style.LPAlertDialogCustom;

  public static int LPAppTheme = R.style.LPAppTheme;

  public static int LPAppThemeStyle = R.style.LPAppThemeStyle;

  /**
   * ThemeSelector.applyVariant assigns this ID to themeStyle when the variant is 1.
   */
  public static int LPAppThemeStyle_Changi = R.style.LPAppThemeStyle_Changi;

  /**
   * ThemeSelector.applyVariant assigns this ID to themeStyle for any variant other than 1.
   */
  public static int LPAppThemeStyle_Liquid = R.style.LPAppThemeStyle_Liquid;

  public static int LPAppTheme_AppBarOverlay = R.style.LPAppTheme_AppBarOverlay;

  public static int LPAppTheme_CustomToolbar = R.style.LPAppTheme_CustomToolbar;

  public static int LPAppTheme_PopupOverlay = R.style.LPAppTheme_PopupOverlay;

  public static int LPBaseAppThemeStyle = R.style.LPBaseAppThemeStyle;

  public static int LPBaseButtonStyle = R.style.LPBaseButtonStyle;

  public static int LPBaseButtonStyle_Borderless = R.style.LPBaseButtonStyle_Borderless;

  public static int LPBaseButtonStyle_Colored = R.style.LPBaseButtonStyle_Colored;

  public static int LPBaseButtonStyle_ImageButton = R.style.LPBaseButtonStyle_ImageButton;

  public static int LPBodyL16 = R.style.LPBodyL16;

  public static int LPBodyS12 = R.style.LPBodyS12;

  public static int LPBodyS14 = R.style.LPBodyS14;

  public static int LPBodyXS11 = R.style.LPBodyXS11;

  public static int LPBottomSheetBackground = R.style.LPBottomSheetBackground;

  public static int LPDefaultBottomSheetDialogStyle = R.style.LPDefaultBottomSheetDialogStyle;

  public static int LPFullScreenDialogStyle = R.style.LPFullScreenDialogStyle;

  public static int LPRoundedShapeableImageView = R.style.LPRoundedShapeableImageView;

  public static int LPTabItemTextAppearance = R.style.LPTabItemTextAppearance;

  public static int LPText16BlackBold = R.style.LPText16BlackBold;

  public static int LPText16BlueSemi = R.style.LPText16BlueSemi;

  public static int LPTextAppearance_Widget_Event_Toolbar_Title = R.style.LPTextAppearance_Widget_Event_Toolbar_Title;

  public static int LPTextH524Black = R.style.LPTextH524Black;

  public static int LPToolBarStyle = R.style.LPToolBarStyle;

  public static int LPToolBarStyle_Base = R.style.LPToolBarStyle_Base;

  public static int LPToolBarStyle_Event = R.style.LPToolBarStyle_Event;

  /**
   * Field names copy their R.style names exactly, lowercase prefix included, so renaming a style
   * in the resources means renaming the matching field here as well, or this class stops
   * compiling.
   */
  public static int lp_ButtonBorder = R.style.lp_ButtonBorder;

  public static int lp_ButtonBorder_Normal = R.style.lp_ButtonBorder_Normal;

  public static int lp_ButtonBorder_Outline = R.style.lp_ButtonBorder_Outline;

  public static int lp_ButtonBorder_Primary_Outline = R.style.lp_ButtonBorder_Primary_Outline;

  public static int lp_ButtonBorder_circle = R.style.lp_ButtonBorder_circle;

  public static int lp_ButtonBorder_purple = R.style.lp_ButtonBorder_purple;

  public static int lp_ButtonBorderCircle = R.style.lp_ButtonBorderCircle;

  public static int lp_ButtonBorderCircle_White_Small = R.style.lp_ButtonBorderCircle_White_Small;

  public static int lp_ButtonBorderCircle_White_Small_X = R.style.lp_ButtonBorderCircle_White_Small_X;

  public static int lp_ButtonBorderless = R.style.lp_ButtonBorderless;

  public static int lp_DialogButtonBorderless = R.style.lp_DialogButtonBorderless;

  public static int lp_ErrorTitle = R.style.lp_ErrorTitle;

  public static int lp_FieldTitle = R.style.lp_FieldTitle;

  public static int lp_ScreenTitle = R.style.lp_ScreenTitle;

  public static int lp_SectionTitle = R.style.lp_SectionTitle;

  public static int lp_checkBoxStyle = R.style.lp_checkBoxStyle;

  public static int lp_coll_toolbar_title = R.style.lp_coll_toolbar_title;

  public static int lp_radioButtonStyle = R.style.lp_radioButtonStyle;

  public static int lp_switchStyle = R.style.lp_switchStyle;
}
