/*
 * Mutable holder for one app entry: an icon image string, a display name, a package name and an
 * x/y position, each with a getter and a setter.
 */
package pt.ixnorel.freeformdesktop;

public class AppData {
    String iconImage;
    String iconName;
    String packageName;
    int xPos;
    int yPos;


    public AppData(String p_iconImage, String p_iconName, String p_packageName, int p_xPos, int p_yPos) {
        this.iconImage = p_iconImage;
        this.iconName =  p_iconName;
        this.packageName =  p_packageName;
        this.xPos =  p_xPos;
        this.yPos =  p_yPos;
    }

    /**
     * Leaves all three strings null and both coordinates at -1, for the setters to fill in later.
     */
    public AppData() {
        this(null, null, null, -1, -1);
    }

    public String getIconImage() {
        return iconImage;
    }

    public String getIconName() {
        return iconName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getXPos() {
        return xPos;
    }

    public int getYPos() {
        return yPos;
    }

    public void setIconImage(String p_iconImage) {
        this.iconImage = p_iconImage;
    }

    public void setIconName(String p_iconName) {
        this.iconName = p_iconName;
    }

    public void setPackageName(String p_packageName) {
        this.packageName = p_packageName;
    }

    public void setXPos(int p_xPos) {
        this.xPos = p_xPos;
    }

    public void setYPos(int p_yPos) {
        this.yPos = p_yPos;
    }
}
