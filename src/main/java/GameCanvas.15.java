import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Drawing code of GameCanvas: the status panel, party and life icons, the bottom bar, gauges,
// gradient bars, value pairs and the digit renderers. Helpers used here and declared with the
// rest of the class: drawImageClipped (static), drawNumber and drawRightText.
public class GameCanvas extends Canvas
        implements Runnable {
    private static GameMIDlet midlet;
    private static boolean running = true;
    private static boolean active = true;
    private static boolean musicEnabled = true;
    public static int screenWidth;
    public static int screenHeight;
    private int animState;
    private byte itemIndex;
    private int scrollOffset;
    private int cameraY;
    public static int originX;
    public static int originY;
    public static int animFrame = 0;
    public static Player2 player;
    private Enemy[] enemies;
    private Enemy[] enemies2;
    private Cursor cursor;
    private Cursor selector;
    private Sprite[] sprites;
    private PartyMember[] layers;
    private Drop[] cursorSprites;
    private static Image[] images2;
    public static Weapon[] weapons;
    public static Armor[] armors;
    public static Item[] items;
    private int animTick;
    /**
     * These are the second positions of the skill 0 to 3 icons, relative to originX/originY.
     * drawExtraIcons adds bonusOffsets[4] to them.
     */
    private static final int[][] offsets = {{122, 37}, {122, 62}, {105, 65}, {111, 82}};
    private static int boxWidth = 95;
    private static int boxHeight = 40;
    private int bagPageCount;
    private int cursorRow = 0;
    private static final int[][] bonusOffsets = {{80, 59}, {80, 84}, {63, 87}, {69, 104}, {-40, 24}};
    private byte messageState;
    private String[] messageLines;
    private int heldKeys = 0;
    private int firstRow;
    private byte magicType;
    /**
     * There is one row per bar, read by drawGradientBar as {edge, body, highlight row 1, highlight
     * row 2}. Row 0 is HP and boss HP, 1 is MP, 2 is power and 3 is experience.
     */
    private static final int[][] barColors = {{11010816, 13762590, 16384008, 16749625}, {2710957, 37119, 37119, 54015},
            {4653179, 9634047, 9634047, 13741567}, {416349, 3800840, 3800840, 16776968}};

    private void drawStatusPanel(Graphics graphics) {
        sprites[50].draw(graphics, cursor.getX(), cursor.getY(), 4, cursor.getFrame());
        sprites[50].draw(graphics, cursor.getX(), cursor.getY(), 20, cursor.getFrame());
        // Only messageState 0 draws the message area; in other states just the two cursor sprites
        // appear.
        switch (messageState) {
            case 0:
                // This icon shows only on animFrame 20, 40 and 60, for one frame each.
                switch (animFrame) {
                    case 20:
                    case 40:
                    case 60:
                        drawImageClipped(graphics, images2[18], 0 + originX + 44, 0 + originY + 24, 96, 0, 16, 16);
                        break;
                }
                sprites[52].draw(graphics, selector.getX(), selector.getY(), selector.getAction(), 0);
                graphics.setColor(9196633);
                // The message lines are clipped to a window starting 5 pixels above the first line
                // and seven lines high less 10, and heldKeys scrolls the text inside it. The clip
                // is reset afterwards so later drawing in the frame is not cut.
                graphics.setClip(0, 0 + originY + 50 - 5, screenWidth, TextRenderer.lineHeight * 7 - 10);
                for (int i = 0; i < messageLines.length; i++) {
                    graphics.drawString(messageLines[i], 0 + originX + 26, 0 + originY + 50 + i * TextRenderer.lineHeight + heldKeys, 20);
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                drawRightText(graphics, 16777215, 10066329, GameTextTable.textLinesB[1]);
                break;
        }
    }

    private void drawPartyInfo(Graphics graphics, int x, int y, int index) {
        graphics.setColor(9196633);
        // Text is clipped to a 130x44 box and shifted by cursorRow, so rows moved outside the box
        // are hidden. index must be a valid slot in layers.
        graphics.setClip(x, y, 130, 44);
        graphics.drawString(new StringBuffer().append(GameTextTable.textLinesN[0]).append(layers[index].getName()).toString(), x, y + cursorRow, 20);
        graphics.drawString(new StringBuffer().append(GameTextTable.textLinesN[1]).append(layers[index].getLevel()).toString(), x, y + cursorRow + TextRenderer.lineHeight, 20);
        graphics.drawString(new StringBuffer().append(GameTextTable.textLinesN[2]).append(layers[index].getAttack()).toString(), x, y + cursorRow + TextRenderer.lineHeight * 2, 20);
        graphics.drawString(new StringBuffer().append(GameTextTable.textLinesN[3]).append(layers[index].getHp()).append(GameTextTable.textLinesN[4]).append(layers[index].getMaxHp()).toString(), x, y + cursorRow + TextRenderer.lineHeight * 3, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawLifeIcons(Graphics graphics) {
        // Icon source x in images2[18] does not follow skill order: skills 0 to 3 use 16, 32, 0
        // and 48. Each available skill draws in the top row at 54 + 17 * i and again at
        // offsets[i].
        if (player.getSkill(0).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + 54, 0 + originY + 16, 16, 0, 16, 16);
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[0][0], 0 + originY + offsets[0][1], 16, 0, 16, 16);
        }
        if (player.getSkill(1).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + 54 + 17, 0 + originY + 16, 32, 0, 16, 16);
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[1][0], 0 + originY + offsets[1][1], 32, 0, 16, 16);
        }
        if (player.getSkill(2).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + 54 + 34, 0 + originY + 16, 0, 0, 16, 16);
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[2][0], 0 + originY + offsets[2][1], 0, 0, 16, 16);
        }
        if (player.getSkill(3).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + 54 + 51, 0 + originY + 16, 48, 0, 16, 16);
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[3][0], 0 + originY + offsets[3][1], 48, 0, 16, 16);
        }
        // boxWidth and boxHeight position the scrollbar here. bagPageCount must be non-zero, since
        // drawGauge divides by it.
        drawGauge(graphics, 0 + originX + boxWidth, 0 + originY + boxHeight, 6, 46, bagPageCount, firstRow, 3);
    }

    private void drawExtraIcons(Graphics graphics) {
        if (player.getSkill(0).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[0][0] + bonusOffsets[4][0], 0 + originY + offsets[0][1] + bonusOffsets[4][1], 16, 0, 16, 16);
        }
        if (player.getSkill(1).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[1][0] + bonusOffsets[4][0], 0 + originY + offsets[1][1] + bonusOffsets[4][1], 32, 0, 16, 16);
        }
        if (player.getSkill(2).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[2][0] + bonusOffsets[4][0], 0 + originY + offsets[2][1] + bonusOffsets[4][1], 0, 0, 16, 16);
        }
        if (player.getSkill(3).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + originX + offsets[3][0] + bonusOffsets[4][0], 0 + originY + offsets[3][1] + bonusOffsets[4][1], 48, 0, 16, 16);
        }
    }

    private void drawGauge(Graphics graphics, int x, int y, int width, int height, int totalCount, int currentIndex, int pageSize) {
        graphics.setColor(14597788);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(16336686);
        // The thumb's top is currentIndex / totalCount of the track. Its length is min(pageSize,
        // totalCount) / totalCount of the track, less 2 for the one-pixel inset. With 6 rows,
        // first row 2, page 3 and height 46, the top is y + 16 and the length 21. A totalCount of
        // 0 throws ArithmeticException.
        graphics.fillRect(x + 1, y + currentIndex * height / totalCount + 1, width - 2, (pageSize > totalCount ? totalCount : pageSize) * height / totalCount - 2);
    }

    private void drawArrow(Graphics graphics, int x, int y, int size) {
        graphics.setColor(14597788);
        // The apex is at (x, y) with the base size pixels above, so the arrow points down. The
        // left half uses the gauge track colour and the right half the thumb colour.
        graphics.fillTriangle(x, y, x - size, y - size, x, y - size);
        graphics.setColor(16336686);
        graphics.fillTriangle(x, y, x, y - size, x + size, y - size);
    }

    private void drawFilledGauge(Graphics graphics, int color, int x, int y, int totalWidth, int height, int totalValue, int currentValue) {
        // Fixed-point ratio with 8 fraction bits, so no float is needed. Example: hp 30 of 40 over
        // width 40 gives (7680 / 40) * 40 >> 8 = 30. A totalValue of 0 throws ArithmeticException.
        // A currentValue above 2^23 overflows the shift, and one above totalValue fills past
        // totalWidth.
        int fill = (currentValue << 8) / totalValue * totalWidth >> 8;
        graphics.setColor(0);
        graphics.fillRect(x - 1, y, totalWidth + 2, height);
        graphics.setColor(color);
        graphics.fillRect(x, y + 1, fill, height - 2);
    }

    private void drawSlicedBanner(Graphics graphics, Image image, int x, int y, int leftValue, int rightValue) {
        drawNumber(graphics, image, x, y, 0, leftValue);
        // The separator is a 4x5 glyph from source x 52, with the second number 24 pixels right of
        // the first. drawSlicedFrame is the same layout with the glyph at 40.
        drawImageClipped(graphics, image, x + 12, y, 52, 0, 4, 5);
        drawNumber(graphics, image, x + 24, y, 0, rightValue);
    }

    private void drawSlicedFrame(Graphics graphics, Image image, int x, int y, int leftValue, int rightValue) {
        drawNumber(graphics, image, x, y, 0, leftValue);
        drawImageClipped(graphics, image, x + 12, y, 40, 0, 4, 5);
        drawNumber(graphics, image, x + 24, y, 0, rightValue);
    }

    private void drawBottomBar(Graphics graphics) {
        // Each sprite 51 frame is drawn before the bar it surrounds, so the bar paints over it and
        // the next frame over both. Keep this interleaving when adding bars.
        sprites[51].draw(graphics, 0, 0, 0, 0);
        graphics.drawImage(images2[4], 9, 5, 20);
        sprites[51].draw(graphics, 0, 0, 1, 0);
        drawGradientBar(graphics, barColors, 0, 75, 12, 40, 6, player.getMaxHp(), player.getHp());
        sprites[51].draw(graphics, 0, 0, 2, 0);
        drawGradientBar(graphics, barColors, 1, 75, 25, 37, 6, player.getMaxMp(), player.getMp());
        sprites[51].draw(graphics, 0, 0, 3, 0);
        // Power mode swaps the power bar for the remaining mode time out of 250. Otherwise power
        // is scaled out of 100.
        if (player.isPowerMode()) {
            drawGradientBar(graphics, barColors, 2, 54, 38, 55, 6, 250, player.getPowerModeTime());
        } else if (player.getPower() >= 100) {
            // a full power bar blinks
            if (animTick % 2 == 0) {
                drawGradientBar(graphics, barColors, 2, 54, 38, 55, 6, 100, player.getPower());
            }
        } else {
            drawGradientBar(graphics, barColors, 2, 54, 38, 55, 6, 100, player.getPower());
        }
        sprites[51].draw(graphics, 0 + screenWidth - 115, 0 + screenHeight - 15, 4, 0);
        drawGradientBar(graphics, barColors, 3, 0 + screenWidth - 115 + 28, 0 + screenHeight - 15 + 5, 70, 6, player.getMaxExp(), player.getExp());
        sprites[51].draw(graphics, 0 + screenWidth - 115, 0 + screenHeight - 15, 5, 0);
        drawNumber(graphics, images2[1], 0 + screenWidth - 135, 0 + screenHeight - 13, 2, player.getLevel());
        for (int i = 0; i < 3; i++) {
            // images2[20] holds three magic icons per magicType. Type 2 takes columns 6 to 8, at
            // source x 96, 112 and 128.
            drawImageClipped(graphics, images2[20], 0 + screenWidth - 86 + i * 18, 0 + screenHeight - 30, (magicType * 3 + i) * 16, 0, 16, 16);
        }
        drawNumber(graphics, images2[25], 0 + screenWidth - 86 + 10, 0 + screenHeight - 30 + 9, 1, 1);
        drawNumber(graphics, images2[25], 0 + screenWidth - 86 + 10 + 18, 0 + screenHeight - 30 + 9, 1, 3);
        drawNumber(graphics, images2[25], 0 + screenWidth - 86 + 10 + 18 * 2, 0 + screenHeight - 30 + 9, 1, 7);
        if (player.getSkill(4).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + screenWidth - 86 + 18 * 3, 0 + screenHeight - 30, 16 * 4, 0, 16, 16);
            drawImageClipped(graphics, images2[25], 0 + screenWidth - 86 + 10 + 18 * 3, 0 + screenHeight - 30 + 9, 11 * 7, 0, 7, 7);
        }
        if (player.getSkill(5).isAvailable()) {
            drawImageClipped(graphics, images2[18], 0 + screenWidth - 86 + 18 * 4, 0 + screenHeight - 30, 16 * 5, 0, 16, 16);
            drawImageClipped(graphics, images2[25], 0 + screenWidth - 86 + 10 + 18 * 4, 0 + screenHeight - 30 + 9, 10 * 7, 0, 7, 7);
        }
        for (int i = 0; i < enemies2.length; i++) {
            if (enemies2[i].isActive() && enemies2[i].getType() == 3) {
                sprites[51].draw(graphics, 0 + screenWidth - sprites[51].getFrameWidth(7, 0), 0, 7, 0);
                graphics.setColor(14597788);
                graphics.drawString(new StringBuffer().append(enemies2[i].getTitle()).append(enemies2[i].getName()).toString(), 0 + screenWidth - 90, 0 + 3, 20);
                // The boss bar is scaled to the HP of its template in enemies, found by
                // getTemplateIndex. Every active type-3 enemy draws at the same spot, so the last
                // one in the array ends on top.
                drawGradientBar(graphics, barColors, 0, 0 + screenWidth - 82, 0 + 15 + 13, 65, 6, enemies[enemies2[i].getTemplateIndex()].getHp(), enemies2[i].getHp());
            }
        }
        // The loop runs backwards, so among drops in state 2 the lowest index is drawn last and
        // its notice ends on top.
        for (int i = cursorSprites.length - 1; i >= 0; i--) {
            if (cursorSprites[i].getState() == 2) {
                sprites[51].draw(graphics, 0 + screenWidth - sprites[51].getFrameWidth(6, 0), 0 + sprites[51].getFrameHeight(7, 0) + 8, 6, 0);
                graphics.setColor(14597788);
                // Kinds 0, 1 and 3 name an armor, 2 a weapon and 4 to 8 an item, each using
                // getValue as the table index. Kind 9 prints getValue itself with a fixed suffix.
                // Any other kind leaves the panel without text.
                switch (cursorSprites[i].getKind()) {
                    case 0:
                    case 1:
                    case 3:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(armors[cursorSprites[i].getValue()].getName()).toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                    case 2:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(weapons[cursorSprites[i].getValue()].getName()).toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(items[cursorSprites[i].getValue()].getName()).toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                    case 9:
                        graphics.drawString(new StringBuffer().append("\u62fe\u53d6\uff1a").append(cursorSprites[i].getValue()).append("\u91d1\u5e01").toString(), 0 + screenWidth - 115, 0 + sprites[51].getFrameHeight(7, 0) + 16, 20);
                        break;
                }
            }
        }
    }

    private void drawGradientBar(Graphics graphics, int[][] parameters, int index, int x, int y, int totalWidth, int height, int totalValue, int currentValue) {
        // Same fixed-point ratio as drawFilledGauge. Example: mp 20 of 50 over width 37 gives
        // (5120 / 50 = 102) * 37 >> 8 = 14. A totalValue of 0 throws, and a negative fill makes
        // fillRect draw nothing.
        int fill = (currentValue << 8) / totalValue * totalWidth >> 8;
        // Layers paint in order, each over the last. Colour 0 fills the full height as an edge,
        // colour 1 is inset one pixel top and bottom, then colours 2 and 3 are single rows at y+1
        // and y+2. Reordering them hides the highlight rows.
        graphics.setColor(parameters[index][0]);
        graphics.fillRect(x, y, fill, height);
        graphics.setColor(parameters[index][1]);
        graphics.fillRect(x, y + 1, fill, height - 2);
        graphics.setColor(parameters[index][1]);
        graphics.fillRect(x, y + 1, fill, height - 2);
        graphics.setColor(parameters[index][2]);
        graphics.fillRect(x, y + 1, fill, 1);
        graphics.setColor(parameters[index][3]);
        graphics.fillRect(x, y + 2, fill, 1);
    }

    // Draws value centred on x, with big digits for style 0 and small digits for style 1.
    public static void drawDigits(Graphics graphics, int x, int y, int style, int value) {
        int spacing = 9;
        switch (style) {
            case 0:
                // A negative value shows as a single 0. Every branch breaks out of the switch, so
                // style 0 never falls into style 1, and any other style draws nothing.
                if (value < 0) {
                    drawBigDigit(graphics, x, y, 0);
                    break;
                } else if (value < 10) {
                    drawBigDigit(graphics, x, y, value);
                    break;
                } else if (value < 100) {
                    drawBigDigit(graphics, x - (spacing >> 1) - 1, y, value / 10);
                    drawBigDigit(graphics, x + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 1000) {
                    drawBigDigit(graphics, x - spacing - 1, y, value / 100);
                    // drawBigDigit keeps only digit % 10, so passing value / 10 still draws the
                    // right digit. For 345 it draws 3, then 34 → 4, then 5.
                    drawBigDigit(graphics, x, y, value / 10);
                    drawBigDigit(graphics, x + spacing + 1, y, value % 10);
                    break;
                } else if (value < 10000) {
                    // Even digit counts sit half a step off x. The step is spacing + 1 = 10
                    // pixels, and spacing >> 1 plus 1 is 5. Four digits land at x-15, x-5, x+5 and
                    // x+15.
                    drawBigDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 1000);
                    drawBigDigit(graphics, x - (spacing >> 1) - 1, y, value / 100);
                    drawBigDigit(graphics, x + (spacing >> 1) + 1, y, value / 10);
                    drawBigDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 100000) {
                    drawBigDigit(graphics, x - spacing - 1 - spacing - 1, y, value / 10000);
                    drawBigDigit(graphics, x - spacing - 1, y, value / 1000);
                    drawBigDigit(graphics, x, y, value / 100);
                    drawBigDigit(graphics, x + spacing + 1, y, value / 10);
                    drawBigDigit(graphics, x + spacing + 1 + spacing + 1, y, value % 10);
                    break;
                } else {
                    // Only six digits are drawn. From 1,000,000 up, value / 100000 is reduced mod
                    // 10 and the higher digits are lost.
                    drawBigDigit(graphics, x - spacing * 2 - 1 - (spacing >> 1) - 1, y, value / 100000);
                    drawBigDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 10000);
                    drawBigDigit(graphics, x - (spacing >> 1) - 1, y, value / 1000);
                    drawBigDigit(graphics, x + (spacing >> 1) + 1, y, value / 100);
                    drawBigDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value / 10);
                    drawBigDigit(graphics, x + spacing * 2 + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                }
            case 1:
                if (value < 0) {
                    drawSmallDigit(graphics, x, y, 0);
                    break;
                } else if (value < 10) {
                    drawSmallDigit(graphics, x, y, value);
                    break;
                } else if (value < 100) {
                    drawSmallDigit(graphics, x - (spacing >> 1) - 1, y, value / 10);
                    drawSmallDigit(graphics, x + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 1000) {
                    drawSmallDigit(graphics, x - spacing - 1, y, value / 100);
                    drawSmallDigit(graphics, x, y, value / 10);
                    drawSmallDigit(graphics, x + spacing + 1, y, value % 10);
                    break;
                } else if (value < 10000) {
                    drawSmallDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 1000);
                    drawSmallDigit(graphics, x - (spacing >> 1) - 1, y, value / 100);
                    drawSmallDigit(graphics, x + (spacing >> 1) + 1, y, value / 10);
                    drawSmallDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                } else if (value < 100000) {
                    drawSmallDigit(graphics, x - spacing - 1 - spacing - 1, y, value / 10000);
                    drawSmallDigit(graphics, x - spacing - 1, y, value / 1000);
                    drawSmallDigit(graphics, x, y, value / 100);
                    drawSmallDigit(graphics, x + spacing + 1, y, value / 10);
                    drawSmallDigit(graphics, x + spacing + 1 + spacing + 1, y, value % 10);
                    break;
                } else {
                    drawSmallDigit(graphics, x - spacing * 2 - 1 - (spacing >> 1) - 1, y, value / 100000);
                    drawSmallDigit(graphics, x - spacing - 1 - (spacing >> 1) - 1, y, value / 10000);
                    drawSmallDigit(graphics, x - (spacing >> 1) - 1, y, value / 1000);
                    drawSmallDigit(graphics, x + (spacing >> 1) + 1, y, value / 100);
                    drawSmallDigit(graphics, x + spacing + 1 + (spacing >> 1) + 1, y, value / 10);
                    drawSmallDigit(graphics, x + spacing * 2 + 1 + (spacing >> 1) + 1, y, value % 10);
                    break;
                }
        }
    }

    private static void drawSmallDigit(Graphics graphics, int x, int y, int digit) {
        int unit = digit % 10;
        // The strip holds ten 9x10 glyphs, with glyph n at source x n * 9. The % 10 lets callers
        // pass an undivided quotient. A negative argument gives a negative source x.
        drawImageClipped(graphics, images2[0], x, y, unit * 9, 0, 9, 10);
    }

    private static void drawBigDigit(Graphics graphics, int x, int y, int digit) {
        int unit = digit % 10;
        drawImageClipped(graphics, images2[1], x, y, unit * 9, 0, 9, 10);
    }

    public static void drawCoin(Graphics graphics, int x, int y) {
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on (x, y); drawGem uses the same
        // anchor.
        graphics.drawImage(images2[16], x, y, 3);
    }

    public static void drawGem(Graphics graphics, int x, int y) {
        graphics.drawImage(images2[17], x, y, 3);
    }
}
