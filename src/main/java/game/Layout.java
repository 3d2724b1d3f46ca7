/*
 * Screen layout constants computed once at class load from mainWidth, which GameScreen.clampValue
 * returns, and from fixed offsets. Most values chain off centerX and centerY, so a change to
 * mainWidth moves nearly every panel, slot and label position.
 */
package game;

public final class Layout {
   public static final int mainWidth = GameScreen.clampValue(320, 0, 220);
   public static final int centerX = mainWidth >> 1;
   public static final int rightMargin = 220 - mainWidth;
   public static final int boxRight = 279 - mainWidth;
   /**
    * The only mutable field here; no constant in this class is derived from it.
    */
   public static int screenWidth = 320;
   public static final int topRowY = GameScreen.centerOffset(160, 6, 13, 7);
   public static final int bottomRowY = GameScreen.centerOffset(160, 4, 13, 7);
   public static final int titleY = topRowY + 10;
   /**
    * Uses the same formula as lowerCenterY, so the two always match.
    */
   public static final int centerY = centerX + 41;
   public static final int leftPanelX = centerY - mainWidth / 3;
   public static final int rightPanelX = centerY + mainWidth / 3;
   public static final int panelWidth = rightPanelX - leftPanelX - 32;
   public static final int innerLeftX = centerY - mainWidth / 4;
   public static final int innerRightX = centerY + mainWidth / 4;
   public static final int innerWidth = innerRightX - innerLeftX - 32;
   public static final int sixthWidth = mainWidth / 6;
   public static final int eighthWidth = mainWidth / 8;
   /**
    * Splits what is left of panelWidth after 72 px into 5 equal gaps.
    */
   public static final int slotSpacing = (panelWidth - 72) / 5;
   public static final int labelY = leftPanelX + 6 + 10 + slotSpacing;
   public static final int footerY = slotSpacing + 18;
   public static final int lowerCenterY = centerX + 41;
   public static final int iconY = GameScreen.centerOffset(160, 5, 18, 4);
   public static final int iconRowY = GameScreen.centerOffset(160, 4, 18, 4);
}
