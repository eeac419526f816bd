/*
 * Describes one settings-list row: whether it is a section or an item, a title id, an icon id and
 * an enabled flag, all mutable.
 */
package widget.midalix.com.widget.model;

public class LPSettingsItem {

	/**
	 * These two constants are the values expected in type: 0 for a section, 1 for an item.
	 */
	public static final int TYPE_SECTION = 0;
	public static final int TYPE_ITEM = 1;

	private int type;
	private int leftIconRes;
	private int titleRes;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private boolean enabled;

	/**
	 * The argument order is type, title, icon and enabled; the title comes before the icon, unlike
	 * the field order.
	 */
	public LPSettingsItem(int type, int titleRes, int leftIcon, boolean enabled) {
		this.type = type;
		this.titleRes = titleRes;
		this.leftIconRes = leftIcon;
		this.enabled = enabled;
	}

	public int getType() {
		return type;
	}

	public int getLeftIconRes() {
		return leftIconRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLeftIconRes(int leftIconRes) {
		this.leftIconRes = leftIconRes;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
	}
}
