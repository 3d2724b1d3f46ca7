/*
 * Shared constants computed once when the class loads. The colours pass red, green and blue parts
 * from 0 to 255 to GameScreen.packRgb. The other values pass fixed arguments to
 * GameScreen.clampValue, pageCountHelper or ceilDiv. Nothing here changes after initialization, so
 * any change means editing the arguments, and GameScreen's helpers must be usable when Colors is
 * first touched.
 */
package game;

public class Colors {
   /**
    * Each colour lists its red, green and blue parts in that order.
    */
   public static final int skyBlue = GameScreen.packRgb(177, 229, 255);
   public static final int darkGreen = GameScreen.packRgb(15, 42, 31);
   public static final int sand = GameScreen.packRgb(202, 174, 125);
   public static final int maroon = GameScreen.packRgb(64, 8, 8);
   public static final int aqua = GameScreen.packRgb(83, 157, 172);
   public static final int blue = GameScreen.packRgb(13, 99, 172);
   public static final int red = GameScreen.packRgb(209, 57, 35);
   public static final int brown = GameScreen.packRgb(100, 54, 36);
   public static final int lightBlue = GameScreen.packRgb(66, 166, 242);
   public static final int darkBrown = GameScreen.packRgb(35, 8, 3);
   public static final int blackBrown = GameScreen.packRgb(19, 10, 1);
   public static final int espresso = GameScreen.packRgb(37, 20, 13);
   public static final int yellow = GameScreen.packRgb(255, 228, 0);
   public static final int gray = GameScreen.packRgb(159, 159, 159);
   /**
    * sheetX1 and sheetX2 share the last two arguments 0 and 1680, and sheetX3 and sheetX4 share 0
    * and 2320; only sheetX5 uses 1040.
    */
   public static final int sheetX1 = GameScreen.clampValue(1712, 0, 1680);
   public static final int sheetX2 = GameScreen.clampValue(1568, 0, 1680);
   public static final int sheetX3 = GameScreen.clampValue(2344, 0, 2320);
   public static final int sheetX4 = GameScreen.clampValue(2352, 0, 2320);
   public static final int sheetX5 = GameScreen.clampValue(1024, 0, 1040);
   /**
    * tileA to tileD pass identical arguments, and every pageCountHelper call here uses 240 as its
    * second argument.
    */
   public static final int tileA = GameScreen.pageCountHelper(242, 240);
   public static final int tileB = GameScreen.pageCountHelper(242, 240);
   public static final int tileC = GameScreen.pageCountHelper(242, 240);
   public static final int tileD = GameScreen.pageCountHelper(242, 240);
   public static final int tileE = GameScreen.pageCountHelper(484, 240);
   public static final int tileF = GameScreen.pageCountHelper(704, 240);
   public static final int tileG = GameScreen.pageCountHelper(90, 240);
   public static final int tileH = GameScreen.pageCountHelper(480, 240);
   public static final int tileI = GameScreen.pageCountHelper(136, 240);
   /**
    * Very dark, with each part at 6 or below.
    */
   public static final int darkOutline = GameScreen.packRgb(6, 4, 2);
   public static final int crimson = GameScreen.packRgb(143, 7, 0);
   public static final int rust = GameScreen.packRgb(87, 29, 0);
   public static final int tileJ = GameScreen.pageCountHelper(16, 240);
   public static final int orange = GameScreen.packRgb(182, 111, 16);
   /**
    * Each ceilDiv call passes 18 first, except frameX6, which passes 25.
    */
   public static final int frameX1 = GameScreen.ceilDiv(18, 224);
   public static final int frameX2 = GameScreen.ceilDiv(18, 62);
   public static final int frameX3 = GameScreen.ceilDiv(18, 238);
   public static final int frameX4 = GameScreen.ceilDiv(18, 48);
   public static final int wheat = GameScreen.packRgb(255, 204, 102);
   public static final int bronze = GameScreen.packRgb(107, 65, 1);
   public static final int frameX5 = GameScreen.ceilDiv(18, 240);
   public static final int frameX6 = GameScreen.ceilDiv(25, 240);
   /**
    * wheatLight repeats wheat's parts, just as bronzeDark repeats bronze, lemonBright repeats
    * lemon and yellowWarm repeats yellow.
    */
   public static final int wheatLight = GameScreen.packRgb(255, 204, 102);
   public static final int lemon = GameScreen.packRgb(255, 255, 0);
   public static final int ochre = GameScreen.packRgb(220, 163, 49);
   public static final int paleGold = GameScreen.packRgb(246, 205, 121);
   /**
    * Differs from pure black only by one step of blue.
    */
   public static final int midnight = GameScreen.packRgb(0, 0, 1);
   public static final int bronzeDark = GameScreen.packRgb(107, 65, 1);
   public static final int lemonBright = GameScreen.packRgb(255, 255, 0);
   public static final int tangerine = GameScreen.packRgb(255, 113, 0);
   public static final int scarlet = GameScreen.packRgb(206, 0, 0);
   public static final int yellowWarm = GameScreen.packRgb(255, 228, 0);
   public static final int amber = GameScreen.packRgb(255, 180, 0);
   public static final int vermilion = GameScreen.packRgb(255, 36, 0);
   public static final int brickRed = GameScreen.packRgb(170, 11, 7);
   public static final int paleYellow = GameScreen.packRgb(221, 221, 109);
   public static final int green = GameScreen.packRgb(43, 160, 70);
   public static final int mustard = GameScreen.packRgb(229, 187, 40);
   public static final int burntOrange = GameScreen.packRgb(206, 82, 17);
   public static final int violet = GameScreen.packRgb(69, 30, 177);
   public static final int cyan = GameScreen.packRgb(6, 152, 196);
   public static final int copper = GameScreen.packRgb(151, 80, 7);
}
