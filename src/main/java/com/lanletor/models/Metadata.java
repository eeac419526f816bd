package com.lanletor.models;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.smartsearch.IMetaItem;
import com.belnevo.smartsearch.SmartItem;

import java.util.Collections;
import java.util.List;

/**
 * Gson-mapped metadata for one map entity. The category is matched exactly, case-sensitively,
 * against the CATEGORY_* constants.
 */
public class Metadata implements IMetaItem {

  public static final String CATEGORY_DINE = "dine";
  public static final String CATEGORY_SHOP = "shop";
  public static final String CATEGORY_AIRLINE_LOUNGES = "airline_lounge";
  public static final String CATEGORY_SERVICES = "services";
  public static final String CATEGORY_AMENITIES = "amenities";
  public static final String CATEGORY_ATTRACTION = "attraction";
  public static final String CATEGORY_TRANSFER = "transfer";
  public static final String CATEGORY_CHECKIN = "checkin";
  public static final String CATEGORY_EXIT = "exit";
  public static final String CATEGORY_ENTRANCE = "entrance";
  public static final String CATEGORY_DOOR = "door";
  public static final String CATEGORY_BELT = "belt";
  public static final String CATEGORY_GATE = "gate";
  public static final String CATEGORY_ISHOP = "iShopChangi";
  /**
   * Same value as CATEGORY_AIRLINE_LOUNGES, so the two can never be told apart. Only one of them
   * may appear as a case label in a single switch.
   */
  public static final String CATEGORY_LOUNGES = "airline_lounge";
  public static final String CATEGORY_CITYTRAIN = "citytrain";
  @SerializedName("category")
  private String category;
  @SerializedName("area")
  private String area;
  @SerializedName("shop")
  private String shop;
  @SerializedName("tel")
  private String tel;
  @SerializedName("email")
  private Object email;
  @SerializedName("always_on")
  private Integer alwaysOn;
  @SerializedName("caption")
  private String caption;
  @SerializedName("caption_zh")
  private Object captionZh;
  @SerializedName("caption_zh_hant")
  private Object captionZhHant;
  @SerializedName("description")
  private String description;
  @SerializedName("description_zh")
  private String descriptionZh;
  @SerializedName("description_zh_hant")
  private String descriptionZhHant;
  @SerializedName("hours")
  private String hours;
  @SerializedName("hours_zh")
  private String hoursZh;
  @SerializedName("hours_zh_hant")
  private String hoursZhHant;
  @SerializedName("mapname")
  private String mapname;
  @SerializedName("unit_no")
  private String unitNo;
  @SerializedName("name")
  private String name;
  @SerializedName("name_zh")
  private String nameZh;
  @SerializedName("id_for_app")
  private String idForApp;
  /**
   * Not annotated and set through setDisplay. getDisplayName dereferences displayNameZh for
   * non-English locales, so it must be non-null by then.
   */
  private String displayName;
  private String displayNameZh;
  @SerializedName("terminal")
  private String terminal;
  @SerializedName("map_item_id")
  private String mapItemID;
  @SerializedName("attraction")
  private String attraction;

  public void setShop(String shop) {
    this.shop = shop;
  }

  /**
   * Builds metadata from a search item. The item id fills terminal, unitNo and mapname. The title
   * fills name, display name and category. displayNameZh is "", so getDisplayName always falls
   * back to the title. A non-empty id also becomes getUniqueID.
   */
  public static Metadata getInstance(SmartItem searchItem) {
    Metadata metadata = new Metadata();
    metadata.setName(searchItem.getTitle());
    metadata.setTerminal(searchItem.getId());
    metadata.setUnitNo(searchItem.getId());
    metadata.setMapname(searchItem.getId());
    metadata.setDisplay(searchItem.getTitle(), "");
    metadata.setCategory(searchItem.getTitle());
    return metadata;
  }

  public String getTerminal() {
    return terminal;
  }

  @Override
  public String getCategory() {
    return category;
  }

  /**
   * Get the named area, block or zone.
   *
   * @return a String representing the area
   */
  public String getArea() {
    return area;
  }

  /**
   * Get the description in English.
   *
   * @return a String representing the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * Get the Chinese description of this entity.
   *
   * @return a String representing the description
   */
  public String getDescriptionZh() {
    return descriptionZh;
  }

  /**
   * Get the traditional Chinese description of this entity.
   *
   * @return a String representing the description
   */
  public String getDescriptionZhHant() {
    return descriptionZhHant;
  }

  /**
   * Get the operating hours in English.
   *
   * @return a String representing the operating hours
   */
  public String getHours() {
    return hours;
  }

  /**
   * Get the Chinese operating hours of this entity.
   *
   * @return a String representing the operating hours
   */
  public String getHoursZh() {
    return hoursZh;
  }

  /**
   * Get the traditional Chinese operating hours of this entity.
   *
   * @return a String representing the operating hours
   */
  public String getHoursZhHant() {
    return hoursZhHant;
  }

  /**
   * Get the contact telephone number of this entity.
   *
   * @return the contact telephone number
   */
  public String getTel() {
    return tel;
  }

  /**
   * Get the contact email address of this entity.
   *
   * @return the contact email
   */
  public Object getEmail() {
    return email;
  }

  public Integer getAlwaysOn() {
    return alwaysOn;
  }

  /**
   * Get the entity caption in English.
   *
   * @return the caption
   */
  public String getCaption() {
    return caption;
  }

  /**
   * Get the Chinese caption of this entity.
   *
   * @return the caption
   */
  public Object getCaptionZh() {
    return captionZh;
  }

  /**
   * Get the traditional Chinese caption of this entity.
   *
   * @return the caption
   */
  public Object getCaptionZhHant() {
    return captionZhHant;
  }

  @Override public String getMetaMapname() {
    return mapname;
  }

  /**
   * Get the unit number of this entity.
   *
   * @return a String representing the unit number
   */
  public String getUnitNo() {
    return unitNo;
  }

  public String getShop() {
    return shop;
  }

  /**
   * Get the name of this entity in English.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * Get the name of this entity in Chinese.
   *
   * @return the name
   */
  public String getNameZh() {
    return nameZh;
  }

  public String getIdForApp() {
    return idForApp;
  }

  /**
   * Attempts to get a unique id usable for comparisons.
   * Uses Unit ID if it exists and IDForApp otherwise.
   * @return the unique id of this object
   */
  public String getUniqueID() {
    // An empty unitNo counts as missing. The result is null when both are absent.
    return unitNo != null && !unitNo.isEmpty() ? unitNo : idForApp;
  }

  /**
   * Set the English name of this entity.
   *
   * @param name the name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Set the Chinese name of this entity.
   *
   * @param nameZh the name
   */
  public void setNameZh(String nameZh) {
    this.nameZh = nameZh;
  }

  /**
   * Set the unit number of this entity.
   *
   * @param unitNo the unit number
   */
  public void setUnitNo(String unitNo) {
    this.unitNo = unitNo;
  }

  /**
   * Set the map name of this entity.
   *
   * @param mapname the map name
   */
  public void setMapname(String mapname) {
    this.mapname = mapname;
  }

  /**
   * Get the map name of this entity.
   *
   * @return the map name
   */
  public String getMapname() {
    return mapname;
  }

  /**
   * True when the list holds none of the excluded categories. So an empty list, "dine", "shop",
   * "door", "iShopChangi" or any unknown string all count as shops. The list itself must be
   * non-null.
   */
  public static boolean isShop(List<String> categories) {
    return !categories.contains(CATEGORY_AMENITIES)
        && !categories.contains(CATEGORY_ATTRACTION)
        && !categories.contains(CATEGORY_CHECKIN)
        && !categories.contains(CATEGORY_BELT)
        && !categories.contains(CATEGORY_CITYTRAIN)
        && !categories.contains(CATEGORY_GATE)
        && !categories.contains(CATEGORY_ENTRANCE)
        && !categories.contains(CATEGORY_EXIT)
        && !categories.contains(CATEGORY_SERVICES)
        && !categories.contains(CATEGORY_AIRLINE_LOUNGES)
        && !categories.contains(CATEGORY_TRANSFER);

  }

  public boolean isShop() {
    // singletonList accepts null, so a null category yields true.
    return isShop(Collections.singletonList(getCategory()));
  }

  public String getLocalizedName() {
    // && short-circuits, so English locales never read nameZh. Otherwise nameZh must be non-null,
    // and an empty value falls back to the English name. The same rule holds for the description,
    // hours and display name below.
    return !LocalizationHelper.isEnglish() && nameZh.length() > 0 ? nameZh : name;
  }

  public String getLocalizedDesc() {
    return !LocalizationHelper.isEnglish() && descriptionZh.length() > 0 ? descriptionZh :
        description;
  }

  public String getLocalizedHours() {
    return !LocalizationHelper.isEnglish() && hoursZh.length() > 0 ? hoursZh : hours;
  }

  /**
   * Returns english or chinese name based on current device locale
   *
   * @return correct name
   */
  public String getDisplayName() {
    return !LocalizationHelper.isEnglish() && displayNameZh.length() > 0 ? displayNameZh :
            displayName;
  }

  /**
   * Use this only if wish to have English name every time
   *
   * @return displayName in english
   */
  public String getDisplayNameEng() {
    return displayName;
  }

  /**
   * Use this only if wish to have Chinese name every time
   *
   * @return displayName in chinese
   */
  public String getDisplayNameZh() {
    return displayNameZh;
  }

  public void setDisplay(String name, String nameZh) {
    displayName = name;
    displayNameZh = nameZh;
  }

  @Override public String getMetaTitle() {
    return getDisplayName();
  }

  @Override public String getEngMetaTitle() {
    return getDisplayNameEng();
  }

  /**
   * Fetch the description of the entity, if available.
   *
   * @return a String representing the description of the entity, formatted
   */
  @Override public String getMetaDesc() {
    // Falls back to a location text built from mapname when description is null or empty. In that
    // case mapname must be non-null; substring(2) needs at least 2 chars and the trimmed branch at
    // least 3. && binds tighter than ||, so any "B" selects the trimmed branch. Examples: "T2L3a"
    // -> "L3" -> "Level 3"; "T4L1" -> "L1" -> "Level 1". "L" is replaced before "B", and every
    // occurrence of either letter is replaced.
    return Strings.isNullOrEmpty(description) ?
        ((!getMetaMapname().toString().contains("T4") && getMetaMapname().length() > 4 ?
            getMetaMapname().substring(2, getMetaMapname().length() - 1) :
            (getMetaMapname().toString().contains("T4") && getMetaMapname().toString().contains("A")
                || getMetaMapname().toString().contains("B") ?
                getMetaMapname().substring(2, getMetaMapname().length() - 1) :
                getMetaMapname().substring(2))).replace("L", "Level ").replace("B", "Basement ")) :
        description;
  }

  public void setTerminal(String terminal) {
    this.terminal = terminal;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getMapItemID(){
    return mapItemID;
  }

  public String getAttraction() {
    return attraction;
  }

  private double distance = 0;

  public void setDistance(double distance) {
    this.distance = distance;
  }

  public double getDistance() {
    return distance;
  }


  /**
   * Return the local reference string format used at Changi.
   * Shops:       %s_%s
   * Checkins:    "checkin-%s-public-%s"
   * Belts:       "belt-%s-transit-%s"
   * Finger:      "exit-%s-central"
   * Entrances:   "entrance-%s-%s"
   * Exits:       "exit-%s-%s"
   * Gates:       "gate-%s-transit-%s"
   *
   * @return String format
   * @deprecated Use {@link #getLocalRef()} instead
   */
  @Deprecated
  public static String getStringFormat(String category) {
    // A string switch throws NullPointerException on a null category. Unknown categories get
    // "%s_%s".
    String format;
    switch (category)
    {
      case CATEGORY_CHECKIN:
        format = "checkin-%s-public-%s";
        break;
      case CATEGORY_BELT:
        format = "belt-%s-transit-%s";
        break;
      case CATEGORY_DOOR:
        format = "exit-%s-central";
        break;
      case CATEGORY_ENTRANCE:
        format = "entrance-%s-%s";
        break;
      case CATEGORY_EXIT:
        format = "exit-%s-%s";
        break;
      case CATEGORY_GATE:
        format = "gate-%s-transit-%s";
        break;
      default:
        format = "%s_%s";
    }
    return format;
  }

  /**
   * Attempt to create the local reference manually based on metadata.
   *
   * @return the local reference
   */
  public String getLocalRef() {
    // The switch throws NullPointerException when category is null. String.format writes null
    // arguments as "null".
    String category = getCategory();
    String localRef;
    switch (category) {
      case CATEGORY_CHECKIN:
        // Strips the "Checkin " prefix from the name, e.g. mapname "T1L2" and name "Checkin 5"
        // give "checkin-T1L2-public-5".
        localRef = String.format("checkin-%s-public-%s", getMapname(),
            getName().replace("Checkin ", ""));
        break;
      case CATEGORY_BELT:
        localRef = String.format("belt-%s-transit-%s", getMapname(),
            getName().replace("Baggage Claim, Belt, ", ""));
        break;
      case CATEGORY_DOOR:
        localRef = String.format("exit-%s-central", getMapname());
        break;
      case CATEGORY_ENTRANCE:
        localRef = String.format("entrance-%s-%s", getMapname(), getUniqueID());
        break;
      case CATEGORY_EXIT:
        localRef = String.format("exit-%s-%s", getMapname(), getUniqueID());
        break;
      case CATEGORY_GATE:
        // Strips "Gate " from the name, e.g. mapname "T3L2" and name "Gate A1" give
        // "gate-T3L2-transit-A1".
        localRef = String.format("gate-%s-transit-%s", getMapname(),
            getName().replace("Gate ", ""));
        break;
      // These categories use idForApp as is, which may be null.
      case CATEGORY_AMENITIES:
      case CATEGORY_ATTRACTION:
      case CATEGORY_TRANSFER:
      case CATEGORY_CITYTRAIN:
      case CATEGORY_AIRLINE_LOUNGES:
        localRef = getIdForApp();
        break;
      default:
        // Mapname joined with getUniqueID, e.g. "T2L1" and unit "025" give "T2L1_025".
        localRef = String.format("%s_%s", getMapname(), getUniqueID());
    }

    if (category.equals(CATEGORY_AIRLINE_LOUNGES))
      localRef = getIdForApp(); //force lounges to use this id

    return localRef;
  }

  /**
   * Attempt to create the local reference manually based on metadata. Replace L3a with L3
   *
   * @return the local reference with L3a replaced by L3
   */
  public String getLocalRef_noA() {
    // Replaces every "L3a", e.g. "T2L3a_12" becomes "T2L3_12".
    return getLocalRef().replace("L3a", "L3");
  }

  public @interface FilteredTypeValue{

  }

  @Override
  public int getItemType() {
    // Every Metadata reports item type 0.
    return 0;
  }

}
