/*
 * Mirrors R.styleable entries. Each int[] field is an attribute-ID array passed to
 * obtainStyledAttributes, and each int field after it is an index into that array for reading one
 * attribute from the returned TypedArray. The int[] fields hold the same array reference as
 * R.styleable, so writing into one changes the array R sees. Index fields are named
 * Array_attribute, and an index only means something together with the array whose name prefixes
 * it.
 */
package app.resources;

public abstract class StyleableResources {
  /**
   * Pair with the two LPButton_ indices below: a TypedArray getter called with
   * LPButton_lp_btn_font_style returns that attribute's value, or the supplied default when the
   * layout omits it.
   */
  public static int[] LPButton = R.styleable.LPButton;

  public static int LPButton_lp_btn_font_style = R.styleable.LPButton_lp_btn_font_style;

  public static int LPButton_lp_btn_text_spacing = R.styleable.LPButton_lp_btn_text_spacing;

  public static int[] LPCampaignStepView = R.styleable.LPCampaignStepView;

  /**
   * The android_ prefix marks platform-namespace attributes (android:state_activated,
   * android:text) rather than library-defined ones; their indices still point into
   * LPCampaignStepView.
   */
  public static int LPCampaignStepView_android_state_activated = R.styleable.LPCampaignStepView_android_state_activated;

  public static int LPCampaignStepView_android_text = R.styleable.LPCampaignStepView_android_text;

  public static int[] LPEditText = R.styleable.LPEditText;

  public static int LPEditText_lp_et_font_style = R.styleable.LPEditText_lp_et_font_style;

  public static int[] LPLazyImage = R.styleable.LPLazyImage;

  public static int LPLazyImage_lp_errorplaceholder = R.styleable.LPLazyImage_lp_errorplaceholder;

  public static int LPLazyImage_lp_placeholder = R.styleable.LPLazyImage_lp_placeholder;

  public static int[] LPTextView = R.styleable.LPTextView;

  public static int LPTextView_lp_font_style = R.styleable.LPTextView_lp_font_style;

  /**
   * The six index fields that follow all index into this array and are useless with any other one.
   */
  public static int[] lp_CardStackView = R.styleable.lp_CardStackView;

  public static int lp_CardStackView_lp_stackAnimationType = R.styleable.lp_CardStackView_lp_stackAnimationType;

  public static int lp_CardStackView_lp_stackDuration = R.styleable.lp_CardStackView_lp_stackDuration;

  public static int lp_CardStackView_lp_stackHeaderHeight = R.styleable.lp_CardStackView_lp_stackHeaderHeight;

  public static int lp_CardStackView_lp_stackNumBottomShow = R.styleable.lp_CardStackView_lp_stackNumBottomShow;

  public static int lp_CardStackView_lp_stackOverlapGaps = R.styleable.lp_CardStackView_lp_stackOverlapGaps;

  public static int lp_CardStackView_lp_stackOverlapGapsCollapse = R.styleable.lp_CardStackView_lp_stackOverlapGapsCollapse;

  /**
   * The numeric index values come from R, so the order of the lp_TicketView_ fields here says
   * nothing about the position each one holds in this array.
   */
  public static int[] lp_TicketView = R.styleable.lp_TicketView;

  public static int lp_TicketView_android_elevation = R.styleable.lp_TicketView_android_elevation;

  public static int lp_TicketView_lp_ticketBackgroundColor = R.styleable.lp_TicketView_lp_ticketBackgroundColor;

  public static int lp_TicketView_lp_ticketBorderColor = R.styleable.lp_TicketView_lp_ticketBorderColor;

  public static int lp_TicketView_lp_ticketBorderWidth = R.styleable.lp_TicketView_lp_ticketBorderWidth;

  public static int lp_TicketView_lp_ticketCornerRadius = R.styleable.lp_TicketView_lp_ticketCornerRadius;

  public static int lp_TicketView_lp_ticketCornerType = R.styleable.lp_TicketView_lp_ticketCornerType;

  public static int lp_TicketView_lp_ticketDividerColor = R.styleable.lp_TicketView_lp_ticketDividerColor;

  public static int lp_TicketView_lp_ticketDividerDashGap = R.styleable.lp_TicketView_lp_ticketDividerDashGap;

  public static int lp_TicketView_lp_ticketDividerDashLength = R.styleable.lp_TicketView_lp_ticketDividerDashLength;

  public static int lp_TicketView_lp_ticketDividerPadding = R.styleable.lp_TicketView_lp_ticketDividerPadding;

  public static int lp_TicketView_lp_ticketDividerType = R.styleable.lp_TicketView_lp_ticketDividerType;

  public static int lp_TicketView_lp_ticketDividerWidth = R.styleable.lp_TicketView_lp_ticketDividerWidth;

  public static int lp_TicketView_lp_ticketElevation = R.styleable.lp_TicketView_lp_ticketElevation;

  public static int lp_TicketView_lp_ticketOrientation = R.styleable.lp_TicketView_lp_ticketOrientation;

  public static int lp_TicketView_lp_ticketScallopPositionPercent = R.styleable.lp_TicketView_lp_ticketScallopPositionPercent;

  public static int lp_TicketView_lp_ticketScallopRadius = R.styleable.lp_TicketView_lp_ticketScallopRadius;

  public static int lp_TicketView_lp_ticketShowBorder = R.styleable.lp_TicketView_lp_ticketShowBorder;

  public static int lp_TicketView_lp_ticketShowDivider = R.styleable.lp_TicketView_lp_ticketShowDivider;
}
