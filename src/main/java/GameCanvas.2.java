import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas {
    public static GameCanvas instance;
    public int phase;
    public int step;
    public int mode;
    public int option;
    public int choice;
    public int target;
    public int amount;
    public int total;
    public int limit;
    public int origin;
    public int delta;
    public int counter;
    public int timer;
    public int flags;
    public int index;
    public static int screenState = 0;
    public int nextScreen;
    public int stateStep;
    public int pauseHint;
    public int selection;
    public int cursor;
    public int result;
    public byte[] claimedCodes;
    public int value;
    private Sprite bg;
    private Sprite bgLayer;
    private Sprite fadeInSprite;
    private Sprite digitSprite;
    private Sprite cursorSprite;
    private Sprite stageTitleSprite;
    public int extent;
    public int offset;
    private Sprite[] levelSprites;
    private Sprite[] stageSprites;
    private Sprite[] secondSheets;
    private Sprite[] thirdSheets;
    private Sprite[] firstSheets;
    private Sprite secondSheet;
    private Sprite thirdSheet;
    private Sprite firstSheet;
    private Sprite primaryStageSprite;
    private Sprite secondaryStageSprite;
    private Sprite tertiaryStageSprite;
    private Sprite levelSprite;
    private int screenWidth;
    private int screenHeight;
    public int ticker;
    private Sprite fontPrimary;
    public int baseline;
    public int cursorRow;
    public int cursorCol;
    public int anchor;
    public int span;
    public int depth;
    public int weight;
    public int rank;
    public int level;
    public boolean dirty;
    public int round;
    public int bonus;
    public int altIndicator;
    public int indicator;
    public int layer;
    public Graphics graphics;
    public int fontOffset;
    public int pointX;
    public int pointY;
    public int scale;
    public int speed;
    public int angle;
    public int levelIndex;
    public int distance;
    public int duration;
    public int interval;
    public int progress;
    public int reward;
    public int penalty;
    public int streak;
    public int combo;
    public int multiplier;
    public int threshold;
    public int quota;
    public int capacity;
    public int reserve;
    public String brandKey;
    public int indicatorMode;
    public int[] stageSpriteIds;
    public int stageSet;
    public int shakeX;
    public int shakeY;
    public int offsetX;
    public int offsetY;
    public int[] indicatorTextIds;
    public static boolean debugTapped;
    public int baseX;
    public int[] frameLengths;
    public int[] frameOffsets;
    public int charsDrawn;
    public int charLimit;
    public int textTruncated;
    public static int frameCount;
    public int bamCount;
    public int optionX;
    public int panelHeight;
    public int panelRemainder;
    public int updatePass;
    public int cooldown;
    public static String[] strings;

    public final void paint(Graphics g) {
        if (debugTapped) {
            debugTapped = false;
            handleDebugTap();
            return;
        }
        this.graphics = g;
        bamCount--;
        // The mask keeps bamCount in 0..255, so 0 wraps to 255.
        bamCount &= 0xff;
        updatePass = 0;
        // This loop runs exactly one pass per paint.
        while (updatePass < 1) {
            // switching screens: release the old one and preload the sprites the new one needs
            if (screenState != nextScreen) {
                // The old screen is released while screenState still names it. After that the new
                // screen starts at stateStep 1 with pauseHint 10.
                leaveScreen();
                screenState = nextScreen;
                stateStep = 1;
                pauseHint = 10;
                switch (screenState) {
                case 1:
                case 6:
                case 9:
                case 14:
                case 24:
                    levelSprite = levelSprites[levelIndex];
                    // Each level owns three consecutive resource ids, 131072 + 3 * levelIndex +
                    // 0..2. Level 2, for example, uses 131078..131080. Sheets are created once and
                    // then reused from the arrays.
                    if (secondSheets[levelIndex] == null) secondSheets[levelIndex] = new Sprite(131073 + 3 * levelIndex);
                    if (thirdSheets[levelIndex] == null) thirdSheets[levelIndex] = new Sprite(131074 + 3 * levelIndex);
                    if (firstSheets[levelIndex] == null) firstSheets[levelIndex] = new Sprite(131072 + 3 * levelIndex);
                    secondSheet = secondSheets[levelIndex];
                    thirdSheet = thirdSheets[levelIndex];
                    firstSheet = firstSheets[levelIndex];
                    break;
                case 20:
                case 22: {
                    // Each stage set holds 5 ids. Id n loads resource 65536 + n - 1, so id 3 loads
                    // 65538.
                    int base = stageSet * 5;
                    if (stageSprites[stageSpriteIds[base]] == null) stageSprites[stageSpriteIds[base]] = new Sprite(65536 + (stageSpriteIds[base] - 1));
                    // An id of 0 in the second or third slot loads nothing, and slot 0 of
                    // stageSprites is then read as it stands.
                    if (stageSprites[stageSpriteIds[base + 1]] == null && stageSpriteIds[base + 1] != 0) stageSprites[stageSpriteIds[base + 1]] = new Sprite(65536 + (stageSpriteIds[base + 1] - 1));
                    if (stageSprites[stageSpriteIds[base + 2]] == null && stageSpriteIds[base + 2] != 0) stageSprites[stageSpriteIds[base + 2]] = new Sprite(65536 + (stageSpriteIds[base + 2] - 1));
                    primaryStageSprite = stageSprites[stageSpriteIds[base]];
                    secondaryStageSprite = stageSprites[stageSpriteIds[base + 1]];
                    tertiaryStageSprite = stageSprites[stageSpriteIds[base + 2]];
                    break;
                }
                default:
                    break;
                }
            }
            // These are separate ifs, so an update that changed screenState would also run any
            // later-listed screen's update in the same pass.
            if (screenState == 1) updateScreen1();
            if (screenState == 2) updateScreen2();
            if (screenState == 3) updateScreen3();
            if (screenState == 4) updateScreen4();
            if (screenState == 5) updateScreen5();
            if (screenState == 9) updateScreen9();
            if (screenState == 6) updateScreen6();
            if (screenState == 7) updateScreen7();
            if (screenState == 8) updateScreen8();
            if (screenState == 10) updateBackFade();
            if (screenState == 11) updateFadeInScreen();
            if (screenState == 12) updateSplashScreen();
            if (screenState == 13) updateScreen13();
            if (screenState == 14) updateScreen14();
            if (screenState == 15) updateScreen15();
            if (screenState == 16) updateScreen16();
            if (screenState == 17) updateScreen17();
            if (screenState == 19) updateHudFade();
            if (screenState == 20) updateScreen20();
            if (screenState == 21) updateScreen21();
            if (screenState == 22) updateScreen22();
            if (screenState == 24) updateScreen24();
            if (screenState == 26) updateScreen26();
            if (screenState == 27) updateScreen27();
            if (screenState == 28) updateScreen28();
            if (screenState == 29) updateScreen29();
            if (screenState == 31) updateScreen31();
            if (screenState == 32) updateScreen32();
            if (screenState == 33) updateScreen33();
            updatePass++;
        }
        // Values of 10 and above are left alone here. Below 10 it keeps falling by one each paint.
        if (frameCount < 10) frameCount--;
        updateEffects();
        offsetX = shakeX;
        offsetY = shakeY;
        if (screenState == 1) drawScreen1();
        if (screenState == 2) drawScreen2();
        if (screenState == 3) drawScreen3();
        if (screenState == 5) drawScreen5();
        if (screenState == 4) drawScreen4();
        if (screenState == 9) drawScreen9();
        if (screenState == 6) drawScreen6();
        if (screenState == 7) drawScreen7();
        if (screenState == 8) drawScreen8();
        if (screenState == 10) drawBackFade();
        if (screenState == 11) drawFadeInScreen();
        if (screenState == 12) drawSplashScreen();
        if (screenState == 13) drawScreen13();
        if (screenState == 14) drawScreen14();
        if (screenState == 15) drawScreen15();
        if (screenState == 16) drawSharedScreen();
        if (screenState == 17) drawScreen17();
        if (screenState == 19) drawHudFade();
        if (screenState == 20) drawScreen20();
        if (screenState == 21) drawScreen21();
        if (screenState == 22) drawScreen22();
        if (screenState == 24) drawScreen24();
        if (screenState == 26) drawScreen26();
        if (screenState == 27) drawSharedScreen();
        if (screenState == 28) drawScreen28();
        if (screenState == 29) drawScreen29();
        if (screenState == 31) drawScreen31();
        if (screenState == 32) drawScreen32();
        if (screenState == 33) drawSharedScreen();
        // Integer decay truncates toward zero. For example 9 goes to 6, 4, 2, 1 and then 0, and -9
        // mirrors it.
        shakeX = shakeX * 2 / 3;
        shakeY = shakeY * 2 / 3;
        // The offsets are cleared so the indicator below is never shaken.
        offsetX = 0;
        offsetY = 0;
        int shown = indicator;
        if (indicatorMode != 0) shown = altIndicator;
        if (screenState != 1) {
            // Values 1..6 pick a 26x22 icon at source x 28 * (shown - 1), so 3 uses x 56. Values
            // above 6 show text right-aligned, and 0 or less shows nothing.
            if (shown > 6) drawTextLine(0, screenHeight - 14 - 2, strings[indicatorTextIds[shown]], 2);
            else if (shown > 0) drawClipped(fontPrimary, screenWidth - 26 - 1, screenHeight - 22 - 1, 26, 22, 28 * (shown - 1), 136);
        }
        dirty = false;
    }

    public static void repaintNow() {
        instance.repaint();
        // serviceRepaints blocks until the pending paint has finished, and instance must already
        // be set.
        instance.serviceRepaints();
    }

    private void drawTextLine(int x, int y, String text, int align) {
        int len = text.length();
        char[] c = text.toCharArray();
        int totalW = 0;
        for (int i = 0; i < len; i++) {
            if (c[i] < 'f') totalW += 14;
            if (c[i] == 'I') totalW -= 2;
            if (c[i] == '!') totalW -= 2;
            if (c[i] == ' ') totalW -= 8;
        }
        // The shift applies to (screenWidth - totalW). Align 1 and 3 centre with x as an extra
        // offset, 2 treats x as a right margin, 4 centres on x, and anything else uses x as the
        // left edge.
        if (align == 1) x += screenWidth - totalW >> 1;
        if (align == 2) x = screenWidth - 1 - x - totalW;
        if (align == 3) x += screenWidth - totalW >> 1;
        if (align == 4) x -= totalW >> 1;
        int sx = x + offsetX;
        int sy = y + offsetY;
        // drawOptionLine reads baseX to place its cursor, so it must be set before any drawing.
        baseX = sx;
        // a line break splits the text into two centred lines
        for (int i = 0; i < len; i++) if (c[i] == '\n') {
            String s1 = "";
            String s2 = "";
            int j;
            for (j = 0; j < i; j++) s1 = new StringBuffer().append(s1).append(c[j]).toString();
            for (j = i + 1; j < len; j++) s2 = new StringBuffer().append(s2).append(c[j]).toString();
            drawTextLine(0, cursorRow, s1, 1);
            cursorRow += 30;
            drawTextLine(0, cursorRow, s2, 1);
            return;
        }
        for (int i = 0; i < len; i++) {
            int ch = c[i];

            // codes 102..107 are accent marks drawn over (or under) the previous glyph
            if (ch > 32) if (ch < 0x66) {
                // Maps a code to a 14-pixel cell. Codes above '>' lose 5 more, and cells from 28
                // up move to the next row 14 pixels down. For example 'A' (65) gives cell 19 on
                // the first row, and 'Z' (90) gives 44, which becomes cell 16 on the second row.
                ch++;
                ch -= 14;
                if (ch > 49) ch -= 5;
                int s = fontOffset;
                ch -= 28;
                if (ch >= 28) {
                    ch -= 28;
                    s += 14;
                }
                graphics.setClip(sx, sy, 14, 14);
                fontPrimary.draw(graphics, sx - ch * 14, sy - s, 20);
            } else {
                // Stepping back one cell puts the mark over the glyph just drawn. Code 107 sits
                // below the glyph (sy + 13), so it neither steps back nor advances. Codes above
                // 107 step back and forward again, drawing nothing.
                if (ch != 107) sx -= 14;
                if (ch == 102) drawClipped(fontPrimary, sx+2, sy-6, 11, 6, 0x178, 118 + fontOffset);
                if (ch == 103) drawClipped(fontPrimary, sx+4, sy-3, 9, 4, 0x178, 124 + fontOffset);
                if (ch == 104) drawClipped(fontPrimary, sx+4, sy-6, 8, 6, 0x178, 128 + fontOffset);
                if (ch == 105) drawClipped(fontPrimary, sx+4, sy-6, 7, 7, 0x178, 134 + fontOffset);
                if (ch == 106) drawClipped(fontPrimary, sx+4, sy-6, 7, 7, 0x178, 141 + fontOffset);
                if (ch == 107) drawClipped(fontPrimary, sx+5, sy + 13, 6, 8, 0x178, 148 + fontOffset);
            }
            // Advances match the width pass: a space moves 6 and 'I' moves 12. Every other drawn
            // glyph moves 14.
            if (c[i] == ' ') sx -= 8;
            if (ch != 107) sx += 14;
            if (c[i] == 'I') sx -= 2;
        }
    }

    private int measureText(String s) {
        int len = s.length();
        char[] c = s.toCharArray();
        int w = 0;
        for (int i = 0; i < len; i++) {
            int ch = c[i];
            if (ch < 102) {
                if (ch >= 65) ch -= 5;
                w += frameLengths[ch - 32];
                w++;
            }
        }
        // Widths are stored at half size. Each glyph adds its width plus a 1-pixel gap, and the
        // sum is doubled, while codes from 102 up add nothing.
        return w << 1;
    }

    private void drawSymbolText(int x, int y, String text, int align) {
        int w = 0;
        int len = text.length();
        char[] c = text.toCharArray();
        int totalW = 0;
        for (int i = 0; i < len; i++) {
            int ch = c[i];
            if (ch < 102) {
                if (ch >= 65) ch -= 5;
                totalW += frameLengths[ch - 32];
                totalW++;
            }
        }
        // A trailing space drops its glyph width but keeps its 1-pixel gap, so centred text is not
        // pushed left by it.
        if (len > 1 && c[len - 1] == ' ') totalW -= frameLengths[0];
        totalW <<= 1;
        if (align == 1) x += screenWidth - totalW >> 1;
        if (align == 2) x = screenWidth - 1 - x - totalW;
        if (align == 3) x += screenWidth - totalW >> 1;
        if (align == 4) x -= totalW >> 1;
        int sx = x + offsetX;
        int sy = y + offsetY;
        for (int i = 0; i < len; i++) {
            int ch = c[i];
            if (ch >= 0x66) {
                // w still holds the previous glyph's advance, so this returns to that glyph's left
                // edge. The advance below undoes it, so several marks in a row all land on the
                // same glyph. A mark at the start of the text has w = 0 and stays put.
                if (ch != 107) sx -= w;
                if (ch == 102) {
                    drawClipped(fontPrimary, sx+2, (sy - 4)+2, 9, 4, 0x186, 0x7D);
                    drawClipped(fontPrimary, sx, sy-4, 9, 4, 0x196, 0);
                }
                if (ch == 103) {
                    drawClipped(fontPrimary, sx+1+2, (sy-2)+2, 6, 2, 0x186, 0x82);
                    drawClipped(fontPrimary, sx+1, sy-2, 6, 2, 0x196, 5);
                }
                if (ch == 104) {
                    drawClipped(fontPrimary, sx+2, (sy-4)+2, 6, 4, 0x186, 0x85);
                    drawClipped(fontPrimary, sx, sy-4, 6, 4, 0x196, 8);
                }
                if (ch == 105) {
                    drawClipped(fontPrimary, sx+2, (sy-5)+2, 5, 5, 0x186, 0x8A);
                    drawClipped(fontPrimary, sx, sy-5, 5, 5, 0x196, 13);
                }
                if (ch == 106) {
                    drawClipped(fontPrimary, sx+2, (sy-5)+2, 5, 5, 0x186, 0x90);
                    drawClipped(fontPrimary, sx, sy-5, 5, 5, 0x196, 19);
                }
                if (ch == 107) {
                    drawClipped(fontPrimary, sx+2+2, (sy+14)+2, 4, 6, 0x186, 0x96);
                    drawClipped(fontPrimary, sx+2, sy+14, 4, 6, 0x196, 25);
                }
            } else {
                // stop once the character budget is used up
                if (charsDrawn >= charLimit) {
                    // Only glyph codes below 0x66 count against charLimit; marks are free. This
                    // method sets textTruncated to 1 but never clears it.
                    textTruncated = 1;
                    return;
                }
                if (ch >= 65) ch -= 5;
                w = frameLengths[ch - 32] << 1;
                if (ch > 32) {
                    graphics.setClip(sx+2, sy+2, w, 16);
                    // frameOffsets is indexed 10 lower than frameLengths for the same shifted
                    // code. The shadow copy is drawn first, 2 pixels down-right, from the band 159
                    // pixels down, and the main glyph goes over it.
                    fontPrimary.draw(graphics, sx+2 - (frameOffsets[ch - 42] << 1), sy+2 - 159, 20);
                    graphics.setClip(sx, sy, w, 16);
                    fontPrimary.draw(graphics, sx - (frameOffsets[ch - 42] << 1), sy - 30, 20);
                }
                w += 2;
                charsDrawn++;
            }
            if (ch != 107) sx += w;
        }
    }

    private void drawCodeText(int y, String s) {
        int glyphW = 0;
        int len = s.length();
        char[] c = s.toCharArray();
        int totalW = 0;
        for (int i = 0; i < len; i++) {
            int ch = c[i];
            if (ch < 102) {
                // The shifts cascade on the already-shifted value. '0' (48) becomes 34, table
                // index 2, and 'A' (65) becomes 44, table index 12.
                if (ch >= 95) ch -= 4;
                if (ch >= 65) ch -= 7;
                if (ch >= 48) ch -= 4;
                if (ch >= 43) ch -= 10;
                totalW += glyphWidths[ch - 32];
                totalW++;
            }
        }
        // The line is always centred, as (screenWidth - totalW) >> 1, because minus binds tighter
        // than the shift.
        cursorCol = screenWidth - totalW >> 1;
        for (int i = 0; i < len; i++) {
            int ch = c[i];
            // '.' draws a fixed 7x7 mark at the baseline and leaves glyphW unchanged, so the
            // advance after it is the previous glyph's width.
            if (ch == 46) {
                drawClipped(fontPrimary, cursorCol, y + 22 - 7, 7, 7, 0xF2, 0x55);
            } else if (ch < 102) {
                int oy = 0x30;
                // The source row is chosen from the unshifted code, so codes from 'N' (78) up come
                // from the lower band.
                if (ch >= 78) oy = 70;
                if (ch >= 95) ch -= 4;
                if (ch >= 65) ch -= 7;
                if (ch >= 48) ch -= 4;
                if (ch >= 43) ch -= 10;
                glyphW = glyphWidths[ch - 32];
                if (ch > 32) {
                    graphics.setClip(cursorCol, y, glyphW, 22);
                    fontPrimary.draw(graphics, cursorCol - glyphOffsets[ch - 33], y - oy, 20);
                }
                glyphW++;
            } else {
                if (ch != 107) cursorCol -= glyphW;
                if (ch == 102) drawClipped(fontPrimary, cursorCol, y - 7, 17, 8, 359, 103);
                if (ch == 103) drawClipped(fontPrimary, cursorCol, y - 7, 14, 6, 359, 111);
                if (ch == 104) drawClipped(fontPrimary, cursorCol + 1, y - 7, 13, 8, 359, 117);
                if (ch == 105) drawClipped(fontPrimary, cursorCol + 2, y - 7, 10, 10, 359, 125);
                if (ch == 106) drawClipped(fontPrimary, cursorCol + 3, y - 7, 10, 10, 359, 135);
                if (ch == 107) drawClipped(fontPrimary, cursorCol + 4, y + 19, 9, 11, 359, 145);
            }
            if (ch != 107) cursorCol += glyphW;
        }
    }

    private void drawSpacedText(String s) {
        drawCodeText(cursorRow, s);
        cursorRow += 30;
    }

    private void fillScreen(int r, int g, int b) {
        graphics.setColor(r, g, b);
        // Glyph drawing leaves a small clip behind, so the clip is reset before filling.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawStageTitle(int stage) {
        ticker++;
        fillScreen(66, 150, 253);
        if (stage == 1) {
            stageTitleSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            cursorRow = 10;
        }
        // cursorRow always ends at 40, whatever the stage.
        cursorRow = 10;
        cursorRow += 30;
    }

    private void drawSplashScreen() {
        if (bg != null) {
            ticker++;
            fillScreen(66, 150, 253);
            bg.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            if (claimedCodes[28] == 2 && claimedCodes[29] == 2 && claimedCodes[30] == 2 && bgLayer != null) bgLayer.draw(graphics, screenWidth >> 1, 15, 3);
            // The prompt shows for 4 paints and hides for 4.
            if ((ticker & 4) == 0) {
                drawTextLine(3, screenHeight * 90/100, strings[32], 1);
                drawTextLine(3, screenHeight * 90/100 + 14, strings[33], 1);
            }
            fontOffset = 0;
            charsDrawn = 0;
            // charsDrawn is reset and the limit set high, so the splash text is not truncated.
            charLimit = 0x270F;
            drawSymbolText(2, screenHeight - 20, ";SEGA", 0);
            // brandKey must be non-null here.
            if (brandKey.equals("1") || brandKey.equals("2")) {
                // For a 5-character string on a 240-wide screen, x = 240 - 84 + 18 = 174.
                drawSymbolText(screenWidth - (strings[178].length() + 1) * 14 + (strings[178].length() - 2) * 6, 10, strings[178], 0);
            }
        }
    }

    private void drawFadeInScreen() {
        if (fadeInSprite != null) {
            fillScreen(255, 255, 255);
            fadeInSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            // The image is drawn once. Later paints only redraw the bar over what is already on
            // screen.
            fadeInSprite = null;
        }
        // pauseHint starts at 10 on entry, so the fill begins at 74 of 110 pixels.
        drawProgressBar(75 - pauseHint / 8);
    }

    private void drawHudFade() {
        if (cursorSprite != null) {
            fillScreen(255, 255, 255);
            cursorSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            cursorSprite = null;
        }
        drawProgressBar(110 - pauseHint / 8);
    }

    private void drawBackFade() {
        if (digitSprite != null) {
            fillScreen(255, 255, 255);
            digitSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
        }
        drawProgressBar(40 - pauseHint / 8);
    }

    private void drawProgressBar(int v) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 100);
        // A 112x4 frame surrounds a 110x2 track. The fill covers v pixels from the left, and a v
        // above 110 runs past the track.
        graphics.fillRect((screenWidth >> 1) - 55, screenHeight - 5, 112, 4);
        graphics.setColor(63, 40, 127);
        graphics.fillRect((screenWidth >> 1) - 54, screenHeight - 4, 110, 2);
        graphics.setColor(239, 144, 16);
        graphics.fillRect((screenWidth >> 1) - 54, screenHeight - 4, v, 2);
    }

    private void drawBlinkPanel(int y) {
        // Colours alternate on odd and even frameCount, including negative values.
        if (frameCount % 2 != 0) graphics.setColor(16777215);
        else graphics.setColor(6182932);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(12, y, screenWidth - 24, 30);
    }

    private void drawOptionLine(boolean highlight, String text) {
        optionX = 0;
        if (highlight) {
            // The highlight panel is skipped while the screen shakes sideways.
            if (offsetX == 0) drawBlinkPanel(offsetY + cursorRow - 11);
            drawTextLine(optionX, cursorRow, text, 1);
            // The cursor animates through frames 0x71..0x74, placed left of baseX by half the
            // first iconTable entry of that frame.
            int frame = bamCount & 3;
            frame += 0x71;
            drawAt(fontPrimary, baseX - 0xE - (iconTable[frame << 2] >> 1) + 5, offsetY + cursorRow - 1, frame);
        } else drawTextLine(optionX, cursorRow, text, 1);
        cursorRow += 30;
    }

    private void drawCenteredLine(String s) {
        drawTextLine(0, cursorRow, s, 1);
        cursorRow += 30;
    }

    private void advanceLine() {
        cursorRow += 6;
    }

    private void drawProgressFrame(int height) {
        cursorRow = screenHeight - 14 - panelHeight >> 1;
        panelHeight = height;
        int x = 2 + offsetX;
        int y = offsetY + cursorRow;
        y -= 6;
        int w = screenWidth - 4 - 10;
        // The net change is height - 30, so a height of 150 gives a 120-pixel body.
        panelHeight -= 38;
        y -= 3;
        panelHeight += 8;

        graphics.setColor(186, 177, 80);
        graphics.fillRect(x + 10, y + 33, w, panelHeight);
        // The edge strip in the sheet is at most 306 wide. A wider panel adds a second piece taken
        // from source x 10.
        if (w <= 306) drawClipped(fontPrimary, x, y, w, 33, 0, 92);
        else {
            drawClipped(fontPrimary, x, y, 306, 33, 0, 92);
            drawClipped(fontPrimary, x + 306, y, w - 306, 33, 10, 92);
        }
        drawClipped(fontPrimary, x+w, y, 10, 33, 0x133, 92);
        // side borders are tiled in 104-pixel pieces
        if (panelHeight < 104) {
            drawClipped(fontPrimary, x, y+33, 10, panelHeight, 0x197, 70);
            drawClipped(fontPrimary, x+w, y+33, 10, panelHeight, 0x197, 70);
        } else if (panelHeight < 0xD0) {
            drawClipped(fontPrimary, x, y+33, 10, 104, 0x197, 70);
            drawClipped(fontPrimary, x+w, y+33, 10, 104, 0x197, 70);
            panelRemainder = panelHeight - 104;
            drawClipped(fontPrimary, x, (y+33)+104, 10, panelRemainder+1, 0x197, 70);
            drawClipped(fontPrimary, x+w, (y+33)+104, 10, panelRemainder+1, 0x197, 70);
        } else if (panelHeight < 312) {
            drawClipped(fontPrimary, x, y+33, 10, 104, 0x197, 70);
            drawClipped(fontPrimary, x+w, y+33, 10, 104, 0x197, 70);
            drawClipped(fontPrimary, x, (y+33)+104, 10, 104, 0x197, 70);
            drawClipped(fontPrimary, x+w, (y+33)+104, 10, 104, 0x197, 70);
            panelRemainder = panelHeight - 208;
            drawClipped(fontPrimary, x, (y+33)+208, 10, panelRemainder+2, 0x197, 70);
            drawClipped(fontPrimary, x+w, (y+33)+208, 10, panelRemainder+2, 0x197, 70);
        }
        if (w <= 306) drawClipped(fontPrimary, x, (y+33)+panelHeight, w, 10, 0, 126);
        else {
            drawClipped(fontPrimary, x, (y+33)+panelHeight, 306, 10, 0, 126);
            drawClipped(fontPrimary, x + 306, (y+33)+panelHeight, w - 306, 10, 10, 126);
        }
        drawClipped(fontPrimary, (x+w), (y+33)+panelHeight, 10, 10, 0x133, 0x7E);

    }

}
