/*
 * Holds one notification's fields as the listener service broadcasts them: package, app label,
 * title, text, key, ongoing and clearable flags, and an icon string. Each new instance starts with
 * isNewAsTrueOrHasBeenReadAsFalse set to true. Equality uses the key alone, and compareTo defines
 * the display order.
 */
package pt.ixnorel.freeformdesktop;

public class FFDNotification  implements Comparable{
	String pack;
	String name;
	String title;
	String text;
	String key;
	boolean isOngoing;
	boolean isClearable;
	String iconb64;
	boolean isNewAsTrueOrHasBeenReadAsFalse;
	
	public FFDNotification(String p_pack, String p_name, String p_title, String p_text, String p_key, boolean p_isOngoing, boolean p_isClearable, String p_iconb64) {
		this.pack = p_pack;
		this.name = p_name;
		this.title = p_title;
		this.text = p_text;
		this.key = p_key;
		this.isOngoing = p_isOngoing;
		this.isClearable = p_isClearable;
		this.iconb64 = p_iconb64;
		this.isNewAsTrueOrHasBeenReadAsFalse = true;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two notifications are equal whenever their keys match, whatever their title, text or
		// flags.
		FFDNotification that = (FFDNotification) obj;
		return this.getKey().equals(that.getKey());
	}
	
	public String getIconb64() {
		return iconb64;
	}
	public String getKey() {
		return key;
	}
	public String getName() {
		return name;
	}
	public String getPack() {
		return pack;
	}
	public String getText() {
		return text;
	}
	public String getTitle() {
		return title;
	}
	public boolean isClearable() {
		return isClearable;
	}
	public boolean isNewAsTrueOrHasBeenReadAsFalse() {
		return isNewAsTrueOrHasBeenReadAsFalse;
	}
	public boolean isOngoing() {
		return isOngoing;
	}
	public void setIconb64(String p_iconb64) {
		this.iconb64 = p_iconb64;
	}
	public void setIsClearable(boolean p_isClearable) {
		this.isClearable = p_isClearable;
	}
	public void setIsNewAsTrueOrHasBeenReadAsFalse(boolean p_isNewAsTrueOrHasBeenReadAsFalse) {
		this.isNewAsTrueOrHasBeenReadAsFalse = p_isNewAsTrueOrHasBeenReadAsFalse;
	}
	public void setIsOngoing(boolean p_isOngoing) {
		this.isOngoing = p_isOngoing;
	}
	public void setKey(String p_key) {
		this.key = p_key;
	}
	public void setName(String p_name) {
		this.name = p_name;
	}
	public void setPack(String p_pack) {
		this.pack = p_pack;
	}
	public void setText(String p_text) {
		this.text = p_text;
	}
	public void setTitle(String p_title) {
		this.title = p_title;
	}

	@Override
	public int compareTo(Object obj) {
		// A null or non-FFDNotification argument sorts this instance after it.
		if (obj == null || !(obj instanceof FFDNotification)) return 1;
		
		FFDNotification that = (FFDNotification) obj;
		// ongoing first, then non-clearable, then missing names, then by name
		if (this.isOngoing() && !that.isOngoing()) return -1;
		if (!this.isOngoing() && that.isOngoing()) return 1;
		if (!this.isClearable() && that.isClearable()) return -1;
		if (this.isClearable() && !that.isClearable()) return 1;
		
		// A null name sorts before any named entry, and ties with another null name.
		if (this.getName() == null) return that.getName() == null ? 0 : -1;
		if (that.getName() == null) return 1;
		// String.compareTo is case-sensitive: "Zoom" sorts before "alarm" because 'Z' (90) is
		// below 'a' (97).
		return this.getName().compareTo(that.getName());
	}
	
	
}
