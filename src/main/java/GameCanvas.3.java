import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * Each menu reads its highlighted row from its own cellValues slot: 2 for setup, 3 for language,
 * 8, 13 for mode, 15 for options, 17 for confirm, 21 for help, 26 for sound and 28 for info. A row
 * is lit when that slot equals the row's position among the selectable rows.
 */
public final class GameCanvas extends BaseCanvas {
    public byte[] cellValues;
    public int nextScreen;
    public int baseY;
    public int selectFlag;
    public int optionsFlag;
    public int setupFlag;
    public int actionFlag;
    public int helpFlag;
    public int actionCode;
    public int pauseFlag;
    public int colIndex;
    public int ammoCount;
    public int idleFlag;
    public boolean canJump;
    public int backdropFlag;
    public static int screenState = 0;
    public int boardFlag;
    public int animPhase;
    public int antiAliasingFlag;
    public int variant;
    public int soundToggle;
    public int animFrame;
    public byte[] saveData;
    private Random random;
    public int delayTimer;
    private Sprite bannerImage;
    public int rowIndex;
    public int cursorStep1;
    private Sprite tileSheet;
    private Sprite bombSprite;
    private Sprite coinSprite;
    private Sprite gemSprite;
    private Sprite flagSprite;
    private Sprite doorSprite;
    private int screenWidth;
    private int screenHeight;
    public int frameTick;
    private Sprite arrowSprite2;
    public int cursorRow;
    public int cursorCol;
    public int bombTimer;
    public int[] counters;
    private Sprite brandImage;
    private Sprite bannerSprite;
    public Graphics graphics;
    public int bossType;
    public int barX;
    public int bestScore;
    public int cursorX;
    public int cursorY;
    public int active;
    public String langFile;
    public String difficultyCode;
    public String demoModeFlag;
    public static String firstRunFlag;
    public int extraOptionFlag;
    public int difficultyExtra;
    public int idleCounter;
    public int[] levelData;
    public int stageIndex;
    public byte[] animTable;
    public int scrollStart;
    public int scrollTargetY;
    public int offsetX;
    public int offsetY;
    public int baseX;
    public String[] entryLabels;
    public int energyMax;
    public int charsDrawn;
    public int blinkTimer;
    public int blockFlag;
    public int bgSpeed;
    public int headerY;
    public int bodyHeight;
    public int bonusId;
    public int hintIndex;
    public int cursorLimit;
    public int cursorStep2;
    public int textY;
    public static int sessionCounter;
    public int menuColumn;
    public int menuRow;
    public int languageCount;
    public int cheatStage;
    public int highlightIndex;
    public int bonusPoints3;
    public int inputLength;
    public static String[] messages;

    private void buildSetupMenu() {
        byte value;
        setPanelMode(1);
        cursorRow = 30;
        // This method only ever sets difficultyExtra, hintIndex and idleCounter to 1 and never
        // clears them, so values from an earlier call carry into the row offsets.
        if (difficultyCode.equals("1") || difficultyCode.equals("2")) {
            difficultyExtra = 1;
        }
        if (demoModeFlag.equals("1")) {
            hintIndex = 1;
        }
        if (demoModeFlag.equals("2")) {
            idleCounter = 1;
            hintIndex = 2;
        }
        // The optional rows shift every later index, so the options stay numbered without gaps.
        // With demoModeFlag "2" and difficultyExtra 1, the rows are 185 at 0, 187 at 1, 199 at
        // hintIndex 2, then 3 to 6, and the last row at 7. The height for that case with
        // counters[0] 0 is (6+0+1+1)*30+36 = 276.
        setPanelHeight((6 + counters[0] + difficultyExtra + idleCounter) * 30 + 36);
        addLine(messages[1]);
        addSpacer();
        if (demoModeFlag.equals("1")) {
            addOption(cellValues[2] == 0, messages[187]);
        } else
        if (demoModeFlag.equals("2")) {
            addOption(cellValues[2] == 0, messages[185]);
            addOption(cellValues[2] == 1, messages[187]);
        }
        if (difficultyExtra == 1) {
            addOption(cellValues[2] == 0 + hintIndex, messages[199]);
        }
        if (demoModeFlag.equals("0")) {
            addOption(cellValues[2] == 0 + difficultyExtra, messages[2]);
        }
        value = (byte)(cellValues[2] == 1 + difficultyExtra + idleCounter ? 1 : 0);
        addOption(value != 0, messages[3]);
        value = (byte)(cellValues[2] == 2 + difficultyExtra + idleCounter ? 1 : 0);
        addOption(value != 0, messages[4]);
        value = (byte)(cellValues[2] == 3 + difficultyExtra + idleCounter ? 1 : 0);
        addOption(value != 0, messages[5]);
        value = (byte)(cellValues[2] == 4 + difficultyExtra + idleCounter ? 1 : 0);
        addOption(value != 0, messages[6]);
        addSpacer();
        if (demoModeFlag.equals("1") || demoModeFlag.equals("2")) {
            addOption(cellValues[2] == 5 + difficultyExtra + idleCounter, messages[179]);
        } else {
            addOption(cellValues[2] == 5 + difficultyExtra + idleCounter, messages[7]);
        }
    }

    private void drawGameBoard() {
        int i = 0;
        setPanelMode(0);
        frameTick++;
        headerY = 210;
        cursorRow = headerY + 11;
        // levelData holds five entries per stage. Only the first three are used here, as frame
        // keys for the three backdrop sprites.
        i = stageIndex * 5;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawSpriteFrame(bombSprite, levelData[i]);
        drawSpriteFrame(coinSprite, levelData[i + 1]);
        drawSpriteFrame(gemSprite, levelData[i + 2]);
        bodyHeight = screenHeight - headerY;
        graphics.setColor(0x10347b);
        graphics.fillRect(0, headerY, screenWidth, bodyHeight);
        bodyHeight -= 36;
        // Number of visible list rows. With screenHeight 640, bodyHeight becomes 430 and then 394,
        // giving (394-22)/20 = 18 rows.
        cursorStep2 = (bodyHeight - 22) / 20;
        graphics.setColor(0xff9b00);
        graphics.fillRect(1, headerY + 1, screenWidth - 2, bodyHeight - 2);
        drawRectOutline(1, headerY + 1, screenWidth - 2, bodyHeight - 2, 255, 255, 150, 209, 125, 0);
        drawRectOutline(7, headerY + 1 + 6, screenWidth - 2 - 12, bodyHeight - 2 - 12, 209, 125, 0, 255, 255, 150);
        // frameTick & 4 shows the arrows for 4 frames and hides them for 4. The up arrow appears
        // only when scrolled (cursorLimit > 0), and the down arrow only while cursorLimit +
        // cursorStep2 <= energyMax.
        if ((frameTick & 4) == 0) {
            if (cursorLimit > 0){
                drawClipped(arrowSprite2, (screenWidth - 10) >> 1, (headerY + 1), 9, 5, 0, 0);
            }
            if (cursorLimit + cursorStep2 <= energyMax)
                drawClipped(arrowSprite2, (screenWidth - 10) >> 1, (headerY + bodyHeight) - 6, 9, 5, 0, 4);
        }
        charsDrawn = 0;
        blockFlag = 0;
        // entryLabels must hold at least cursorLimit + cursorStep2 entries.
        for (rowIndex = 0; rowIndex < cursorStep2; rowIndex++) {
            drawSpacedText(9, cursorRow, entryLabels[rowIndex + cursorLimit], 0);
            cursorRow += 30;
        }

        // Capped so the counter stops at 9999 instead of growing each frame.
        if (blinkTimer < 9999)
            blinkTimer++;
    }

    // animTable picks where on screen the image is anchored
    private void drawSpriteFrame(Sprite sprite, int keyCode) {
        // Key 0 means the slot has no image. Table values outside 0 to 4 also draw nothing.
        if (keyCode == 0)
            return;
        byte byte0;
        if ((byte0 = animTable[keyCode]) == 0) {
            // These anchor values match the Graphics constants: 20 is TOP|LEFT, 36 is BOTTOM|LEFT,
            // 40 is BOTTOM|RIGHT and 3 is HCENTER|VCENTER.
            sprite.draw(graphics, 0, 0, 20);
        }
        if (byte0 == 1) {
            sprite.draw(graphics, 4, headerY, 36);
        }
        if (byte0 == 2) {
            sprite.draw(graphics, screenWidth - 4, headerY, 40);
        }
        if (byte0 == 3) {
            sprite.draw(graphics, screenWidth / 2, headerY / 2, 3);
        }
        if (byte0 == 4) {
            int i = screenHeight;
            sprite.draw(graphics, screenWidth / 2, i / 2, 3);
        }
    }

    /**
     * Draws only the first of the stage's five levelData entries.
     */
    private void drawBackdrop() {
        setPanelMode(0);
        int i = stageIndex * 5;
        drawSpriteFrame(bombSprite, levelData[i]);
    }

    private void buildOptionsMenu() {
        setPanelMode(1);
        cursorRow = 30;
        int byte0 = 0;
        // byte0 is the number of extra rows for active: one row for 1 or 2, and two rows for 3.
        if (active == 1 || active == 2) {
            byte0 = 1;
        }
        if (active == 3) {
            byte0 = 2;
        }
        if (langFile.equals("1")) {
            // Set here but never cleared, so the language row stays once added.
            extraOptionFlag = 1;
        }
        // With active 3 and the language row, the height is (2+2+1+1+1)*30+6 = 216.
        setPanelHeight((2 + byte0 + 1 + extraOptionFlag + 1) * 30 + 6);
        addLine(messages[4]);
        addSpacer();
        if (active != 0) {
            if (active == 1) {
                byte byte1 = (byte)(cellValues[15] == 0 ? 1 : 0);
                if (variant == 0) {
                    addOption(byte1 != 0, messages[58]);
                } else
                if (variant == 1) {
                    addOption(byte1 != 0, messages[57]);
                }
            } else
            if (active == 2) {
                byte byte2 = (byte)(cellValues[15] == 0 ? 1 : 0);
                if (variant == 0) {
                    addOption(byte2 != 0, messages[56]);
                } else
                if (variant == 2) {
                    addOption(byte2 != 0, messages[55]);
                }
            } else {
                byte byte3 = (byte)(cellValues[15] == 0 ? 1 : 0);
                if (variant == 0) {
                    addOption(byte3 != 0, messages[58]);
                    addOption(cellValues[15] == 1, messages[56]);
                } else
                if (variant == 1) {
                    // sessionCounter picks among consecutive message entries starting at 210 or
                    // 207.
                    addOption(byte3 != 0, messages[210 + sessionCounter]);
                    addOption(cellValues[15] == 1, messages[56]);
                } else {
                    addOption(byte3 != 0, messages[58]);
                    addOption(cellValues[15] == 1, messages[207 + sessionCounter]);
                }
            }
        }
        if (soundToggle == 0) {
            addOption(cellValues[15] == byte0, messages[17]);
        } else {
            addOption(cellValues[15] == byte0, messages[16]);
        }
        if (animFrame == 0) {
            addOption(cellValues[15] == byte0 + 1, messages[206]);
        } else {
            addOption(cellValues[15] == byte0 + 1, messages[205]);
        }
        if (extraOptionFlag == 1) {
            addOption(cellValues[15] == byte0 + 1 + 1, messages[18]);
        }
        // The last row follows sound at byte0, animation at byte0+1 and the optional language row.
        addOption(cellValues[15] == byte0 + 1 + 1 + extraOptionFlag, messages[50]);
    }

    private void drawActionPanel() {
        setPanelMode(1);
        cursorRow = 30;
        setPanelHeight(240);
        addLine(messages[54]);
        addSpacer();
        if ((frameTick & 4) == 0) {
            cursorCol += offsetX;
            if (menuRow > 0) {
                drawClipped(arrowSprite2, offsetX + ((screenWidth - 10) >> 1), offsetY + cursorRow - 6, 9, 5, 0, 0);
            }
            // From offset 10, saveData holds three bytes per row, for row j at 10 + j*3 + column.
            // A nonzero byte one row on (+3) or one column on (+1) is what shows the down or right
            // arrow.
            if (menuRow < 6 && saveData[10 + menuRow * 3 + menuColumn + 3] != 0) {
                drawClipped(arrowSprite2, offsetX + ((screenWidth - 10) >> 1), offsetY + cursorRow + 240 - 42, 9, 5, 0, 4);
            }
            if (menuColumn > 0) {
                drawClipped(arrowSprite2, offsetX + 25, offsetY + cursorRow + 60, 5, 9, 0, 0);
            }
            if (menuColumn < 2 && saveData[10 + menuRow * 3 + menuColumn + 1] != 0) {
                drawClipped(arrowSprite2, offsetX + screenWidth - 30, offsetY + cursorRow + 60, 5, 9, 4, 0);
            }
        }
        addSpacer();
        addLine(messages[61 + menuRow]);
        addLine(messages[34]);
        addLine((new StringBuffer()).append("ACT ").append(menuColumn + 1).toString());
        addSpacer();
        for (int i = 0; i < 3; i++) {
            // Each row owns 9 slots and each column 3, so row 1, column 2, item 0 gives 9 + 6 + 0
            // = 15.
            int j = menuRow * 9 + menuColumn * 3 + i;
            // the highlighted entry blinks
            if (highlightIndex != j || (frameTick & 4) == 0) {
                int k;
                // A negative getColor result is shown as its magnitude.
                if ((k = getColor(menuColumn + menuRow * 3, i)) < 0) {
                    k = -k;
                }
                drawLabel(0, cursorRow, (new StringBuffer()).append("     ").append(k).toString(), 1);
                drawClipped(arrowSprite2, baseX, cursorRow + offsetY - 4, 22, 22, 168 + i * 22, 136);
            }
            cursorRow += 30;
        }
    }

    private void drawLanguageMenu() {
        // Nothing is drawn when langFile is "lang.dat".
        if (langFile.equals("lang.dat")){
          return;
        }
        byte byte0 = 0;
        // Once languages exist, the menu uses panel mode 1 and a heading from messages. Before
        // that it uses panel mode 0 and a fixed heading.
        if (languageCount > 0) {
            byte0 = 1;
        }
        setPanelMode(byte0);
        cursorRow = 30;
        setPanelHeight(228);
        if (byte0 == 1)
            addLine(messages[18]);
        else
            addLine("LANGUAGE");
        addSpacer();
        addOption(cellValues[3] == 0, "ENGLISH");
        addOption(cellValues[3] == 1, "FRANkCAIS");
        addOption(cellValues[3] == 2, "ITALIANO");
        addOption(cellValues[3] == 3, "DEUTSCH");
        addOption(cellValues[3] == 4, "ESPANfOL");
        addOption(cellValues[3] == 5, "PORTUGUEhS");
    }

    private void buildHelpMenu() {
        setPanelMode(1);
        cursorRow = 30;
        setPanelHeight(228);
        addLine((new StringBuffer()).append(messages[50]).append(messages[28]).toString());
        addSpacer();
        addLine(messages[51]);
        addLine(messages[52]);
        addLine(messages[53]);
        addSpacer();
        addSpacer();
        addOption(cellValues[21] == 0, messages[25]);
        addSpacer();
        addOption(cellValues[21] == 1, messages[24]);
    }

    private void buildConfirmMenu() {
        setPanelMode(0);
        cursorRow = 30;
        setPanelHeight(96);
        addLine(messages[15]);
        addSpacer();
        addOption(cellValues[17] == 0, messages[25]);
        addOption(cellValues[17] == 1, messages[24]);
    }

    private void buildPausePrompt() {
        setPanelMode(0);
        // Moves relative to the caller's cursorRow rather than resetting it, so the prompt depends
        // on where the previous layout ended.
        cursorRow += 200;
        addLine(messages[26]);
        addSpacer();
        addSpacer();
        addSpacer();
        addLine("TOUCH THE SCREEN TO RESUME");
    }

    private void buildYesNoMenu() {
        setPanelMode(1);
        cursorRow = 30;
        addSpacer();
        addSpacer();
        setPanelHeight(174);
        addLine((new StringBuffer()).append(messages[22]).append(messages[28]).toString());
        addSpacer();
        addLine(messages[29]);
        addSpacer();
        addSpacer();
        addOption(cellValues[8] == 0, messages[25]);
        addSpacer();
        addOption(cellValues[8] == 1, messages[24]);
    }

    private void buildSoundMenu() {
        setPanelMode(1);
        cursorRow = 30;
        addSpacer();
        addSpacer();
        setPanelHeight(174);
        if (demoModeFlag.equals("1") || demoModeFlag.equals("2"))
            addLine((new StringBuffer()).append(messages[188]).append(messages[28]).toString());
        else
            addLine((new StringBuffer()).append(messages[1]).append(messages[28]).toString());
        addSpacer();
        addLine(messages[29]);
        addSpacer();
        addSpacer();
        addOption(cellValues[26] == 0, messages[25]);
        addSpacer();
        addOption(cellValues[26] == 1, messages[24]);
    }

    private void buildModeMenu() {
        setPanelMode(1);
        cursorRow = 30;
        byte byte0 = 0;
        if (active == 1 || active == 2) {
            byte0 = 1;
        }
        if (active == 3) {
            byte0 = 2;
        }
        // With byte0 2 the height is (6+2+1)*30+12 = 282. The two fixed rows take indices 0 and 1,
        // so the variable rows start at 2.
        setPanelHeight((6 + byte0 + 1) * 30 + 12);
        addLine(messages[26]);
        addSpacer();
        addOption(cellValues[13] == 0, messages[27]);
        addOption(cellValues[13] == 1, messages[20]);
        if (active != 0) {
            if (active == 1) {
                byte byte1 = (byte)(cellValues[13] == 2 ? 1 : 0);
                if (variant == 0) {
                    addOption(byte1 != 0, messages[58]);
                } else
                if (variant == 1) {
                    addOption(byte1 != 0, messages[57]);
                }
            } else
            if (active == 2) {
                byte byte2 = (byte)(cellValues[13] == 2 ? 1 : 0);
                if (variant == 0) {
                    addOption(byte2 != 0, messages[56]);
                } else
                if (variant == 2) {
                    addOption(byte2 != 0, messages[55]);
                }
            } else {
                byte byte3 = (byte)(cellValues[13] == 2 ? 1 : 0);
                if (variant == 0) {
                    addOption(byte3 != 0, messages[58]);
                    addOption(cellValues[13] == 3, messages[56]);
                } else
                if (variant == 1) {
                    addOption(byte3 != 0, messages[210 + sessionCounter]);
                    addOption(cellValues[13] == 3, messages[56]);
                } else {
                    addOption(byte3 != 0, messages[58]);
                    addOption(cellValues[13] == 3, messages[207 + sessionCounter]);
                }
            }
        }
        if (soundToggle == 0) {
            addOption(cellValues[13] == 2 + byte0, messages[17]);
        } else {
            addOption(cellValues[13] == 2 + byte0, messages[16]);
        }
        if (animFrame == 0) {
            addOption(cellValues[13] == 2 + byte0 + 1, messages[206]);
        } else {
            addOption(cellValues[13] == 2 + byte0 + 1, messages[205]);
        }
        addOption(cellValues[13] == 2 + byte0 + 1 + 1, messages[5]);
        if (demoModeFlag.equals("1") || demoModeFlag.equals("2")) {
            addOption(cellValues[13] == 3 + byte0 + 1 + 1, messages[188]);
        } else {
            addOption(cellValues[13] == 3 + byte0 + 1 + 1, messages[1]);
        }
    }

    /**
     * When screenState is 33 the list is drawn without a panel or heading and may use more height.
     */
    private void drawEntryList() {
        bgSpeed = 0;
        if (screenState == 33) {
            setPanelMode(0);
            bgSpeed = screenHeight - 10;
        } else {
            setPanelMode(1);
            bgSpeed = screenHeight - 40;
        }
        cursorRow = 20;
        // The panel height is capped at 205, which limits the list to (205-35)/20 = 8 rows. On a
        // 240 px screen in state 33 the height is 240-10-23 = 207, which is capped to 205.
        bgSpeed -= 23;
        if (bgSpeed > 205) {
            bgSpeed = 205;
        }
        if (screenState != 33) {
            setPanelHeight(0 + bgSpeed);
            addLine(messages[textY]);
        }
        addSpacer();
        cursorStep2 = (bgSpeed - 35) / 20;
        if (offsetY == 0){
            if(offsetY == 0) {
                if ((frameTick & 4) == 0) {
                    if (cursorLimit > 0)
                        drawClipped(arrowSprite2, (screenWidth - 10) >> 1, cursorRow - 6, 9, 5, 0, 0);
                    if (cursorLimit + cursorStep2 <= energyMax)
                        drawClipped(arrowSprite2, (screenWidth - 10) >> 1, (cursorRow + bgSpeed) - 11, 9, 5, 0, 4);
                }
            }
        }
        cursorRow += 6;
        charsDrawn = 0;
        blinkTimer = 9999;
        for (rowIndex = 0; rowIndex < cursorStep2; rowIndex++) {
            // When textY is 6, the entries are drawn from the screen middle with mode 4. All other
            // lists start at x 30.
            if (textY == 6)
                drawSpacedText(screenWidth >> 1, cursorRow, entryLabels[rowIndex + cursorLimit], 4);
            else
                drawSpacedText(30, cursorRow, entryLabels[rowIndex + cursorLimit], 0);
            cursorRow += 20;
        }

    }

    private void buildInfoMenu() {
        setPanelMode(1);
        cursorRow = 30;
        addSpacer();
        addSpacer();
        setPanelHeight(144);
        addLine((new StringBuffer()).append(messages[203]).append(messages[28]).toString());
        addSpacer();
        addSpacer();
        addOption(cellValues[28] == 0, messages[25]);
        addSpacer();
        addOption(cellValues[28] == 1, messages[24]);
    }

    private void drawLogo() {
        fillBackground(255, 255, 255);
        try {
            brandImage.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
        } catch (Exception ignored) {
        }
    }

    private void drawTitle() {
        // The entry equal to "60" is written as the number 60. The first-run layout keeps it in
        // place; the other layout always puts it first.
        String boardOrder[] = {
            messages[193], messages[194], messages[195]
        };
        if (firstRunFlag.equals("1")) {
            fillBackground(247, 0, 0);
            cursorRow = 30;
            if (bannerSprite != null) {
                bannerSprite.draw(graphics, screenWidth >> 1, 10, 17);
            }
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addLine(messages[0]);
            addLine(messages[178]);
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            for (int j = 0; j < boardOrder.length; j++)
                if (boardOrder[j].equals("60")) {
                    addLine((new StringBuffer()).append("").append(60).toString());
                } else {
                    addLine(boardOrder[j]);

                }

            return;
        }
        setPanelMode(1);
        cursorRow = 30;
        addSpacer();
        addSpacer();
        setPanelHeight(144);
        addLine(messages[178]);
        addSpacer();
        addSpacer();
        addLine((new StringBuffer()).append("").append(60).toString());
        for (int i = 0; i < boardOrder.length; i++)
            if (!boardOrder[i].equals("60")) {
                addLine(boardOrder[i]);
            }

    }

    private void drawIntroScreen() {
        if (firstRunFlag.equals("1")) {
            fillBackground(247, 0, 0);
            cursorRow = 30;
            if (bannerSprite != null) {
                bannerSprite.draw(graphics, screenWidth >> 1, 10, 17);
            }
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addSpacer();
            addLine(messages[0]);
            addLine(messages[189]);

            addSpacer();
            addSpacer();
            addSpacer();
            addLine(messages[185]);
            if (firstRunFlag.equals("1")) {
                drawWrappedText(messages[198]);
            } else {
                addSpacer();
                addLine(messages[196]);
                addLine(messages[197]);
            }
            return;
        } else {
            drawEntryList();
            return;
        }
    }

    // Breaks the text at spaces and newlines into lines that fit the screen width
    private void drawWrappedText(String s) {
        char k = 0;
        String s1 = "";
        int j = 0;
        String s2 = "";
        for (int i = 0; i < s.length(); i++) {
            s1 = s1 + (k = s.charAt(i));
            if (k == 32 || k == 10) {
                s2 = s1.trim();
                j = i;
            }
            if (s1.length() * 14 > getWidth() - 10) {
                i = j;
                addLine(s2);
                s1 = "";
                s2 = "";
            }
        }

        // The leftover text is added untrimmed.
        addLine(s1);
    }

    /**
     * The lines sit one pixel outside the rectangle. The first colour goes to the top and left
     * edges and the second to the bottom and right. Swapping the two colours turns a raised bevel
     * into a sunk one.
     */
    private void drawRectOutline(int x, int y, int width, int height, int col1, int col2, int col3, int col4, int col5, int col6) {
        graphics.setColor(col1, col2, col3);
        graphics.drawLine(x, y - 1, x + width - 1, y - 1);
        graphics.drawLine(x - 1, y, x - 1, y + height - 1);
        graphics.setColor(col4, col5, col6);
        graphics.drawLine(x, y + height, x + width - 1, y + height);
        graphics.drawLine(x + width, y, x + width, y + height - 1);
    }

    private void drawStageGrid() {
        int x = 0;
        offsetY = 0;
        offsetX = 0;
        setPanelMode(0);
        int i = 0;
        // An extra seventh row appears when cheatStage is 1 or saveData[5] is 1. The whole grid
        // then starts 25 px higher.
        if (cheatStage == 1 || saveData[5] == 1) {
            i = 1;
        }
        if (i == 1) {
            cursorRow -= 25;
        }
        // The net change to cursorRow over these lines is zero. The title lands 84 px below
        // cursorRow, which is 6 px above the first row once the 90 px translate is applied.
        cursorRow -= -90;
        cursorRow -= 6;
        drawTitleText(messages[60]);
        cursorRow += 6;
        cursorRow -= 90;
        // Centres the 360 px wide grid and moves it down 90 px. The translate at the end of the
        // method undoes this and must stay paired with it, or later drawing is shifted.
        graphics.translate(((screenWidth - 360) >> 1), 90);
        charsDrawn = 0;
        blinkTimer = 9999;
        for (int j = 0; j < 6 + i; j++) {
            x = 0;
            // Even rows read their strips 51 px lower in the sheet, which gives alternating row
            // backgrounds.
            if ((j & 1) == 0) {
                x = 51;
            }
            drawClipped(bannerImage, 0, cursorRow, 360, 51, 0, x);
            // frameTick & 2 flashes the cursor highlight on a 4-frame cycle, faster than the
            // 8-frame arrow blink.
            if (j == cursorY && (frameTick & 2) == 0) {
                if (cursorX == 0) {
                    drawClipped(bannerImage, 48, cursorRow, 81, 51, 0, 204 + x);
                }
                if (cursorX == 1) {
                    drawClipped(bannerImage, 106, cursorRow, 114, 51, 81, 204 + x);
                }
                if (cursorX == 2) {
                    drawClipped(bannerImage, 198, cursorRow, 81, 51, 195, 204 + x);
                }
            }
            // A zero first byte for row j draws the row with the overlay strips taken from source
            // y 396 and 102 instead of the icons.
            if (saveData[10 + j * 3] == 0) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (x == 0) {
                    graphics.setColor(0x2155bd);
                } else {
                    graphics.setColor(0x10459c);
                }
                drawClipped(bannerImage, 0, cursorRow, 360, 51, 0, 396 + x);
                drawClipped(bannerImage, 105, cursorRow, 115, 51, 0, 102 + x);
                drawClipped(bannerImage, 196, cursorRow, 82, 51, 115, 102 + x);
            } else {
                // Each of the row's three bytes that equals 2 sets one bit of k1 (1, 2, 4). k1 of
                // 7 means all three are 2, and the combined 54 px image replaces the three
                // separate ones.
                int k1 = 0;
                if (saveData[10 + j * 3 + 0] == 2) {
                    k1++;
                }
                if (saveData[10 + j * 3 + 1] == 2) {
                    k1 += 2;
                }
                if (saveData[10 + j * 3 + 2] == 2) {
                    k1 += 4;
                }
                int l1 = j;
                if (saveData[10 + j * 3 + 1] == 0) {
                    drawClipped(bannerImage, 105, cursorRow, 115, 51, 0, 102 + x);
                }
                if (saveData[10 + j * 3 + 2] == 0) {
                    drawClipped(bannerImage, 196, cursorRow, 84, 51, 115, 102 + x);
                }
                drawClipped(bannerImage, 4, cursorRow + 7, 36, 36, 276, 102 + j * 36);
                if (k1 == 7) {
                    drawClipped(bannerImage, 294, cursorRow + 4, 54, 42, 312, 102 + l1 * 42);
                    // The low byte is zero about one frame in 256, so the small extra overlay
                    // flashes up only now and then.
                    if ((random.nextInt() & 0xff) == 0) {
                        drawClipped(bannerImage, 289, cursorRow - 3, 25, 25, 199, 102);
                    }
                } else {
                    if ((k1 & 1) != 0) {
                        drawClipped(bannerImage, 283, cursorRow + 4, 27, 42, 366, 102 + l1 * 42);
                    } else {
                        drawClipped(bannerImage, 283, cursorRow + 4, 27, 42, 360, 0);
                    }
                    if ((k1 & 2) != 0) {
                        drawClipped(bannerImage, 307, cursorRow + 4, 24, 42, 393, 102 + l1 * 42);
                    } else {
                        drawClipped(bannerImage, 307, cursorRow + 4, 24, 42, 387, 0);
                    }
                    if ((k1 & 4) != 0) {
                        drawClipped(bannerImage, 328, cursorRow + 4, 27, 42, 417, 102 + l1 * 42);
                    } else {
                        drawClipped(bannerImage, 328, cursorRow + 4, 27, 42, 411, 0);
                    }
                }
                drawSpacedText(163, cursorRow + 12, (new StringBuffer()).append(messages[61 + j]).append(" ").append(messages[34]).toString(), 4);
            }
            cursorRow += 51;
        }

        graphics.translate(-((screenWidth - 360) >> 1), -90);
    }

    private void drawResultsScreen() {
        renderFrame();
        offsetX = scrollStart;
        offsetY = scrollTargetY;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        cursorRow = 20;
        setPanelHeight(258);
        {
            addLine(messages[43]);
            addSpacer();
            addLine(messages[61 + bossType]);
            addLine(messages[34]);
            // At 50 or more, the flag frame is shown, with frame 124 replacing 111 for bossType 6.
            // bonusId then counts down one per frame while above zero. Below 50, bonusId is reset
            // to 0.
            if (bonusPoints3 >= 50) {
                int k = 111;
                if (bossType == 6) {
                    k = 124;
                }
                drawAt(flagSprite, (screenWidth >> 1) + 40, cursorRow - 1, k);
                if (bonusId > 0) {
                    bonusId--;
                    drawAt(tileSheet, (screenWidth >> 1) + 40, cursorRow - 4, 117);
                }
            } else {
                drawAt(tileSheet, offsetX + (screenWidth >> 1) + 40, offsetY + cursorRow - 1, 112);
                bonusId = 0;
            }
            // barX is stored from 0 and shown from 1.
            addLine((new StringBuffer()).append(messages[44]).append(" ").append(barX + 1).toString());
            addSpacer();
            drawLabel(15, cursorRow, messages[45], 0);
            drawLabel(15, cursorRow, (new StringBuffer()).append("").append(bestScore).toString(), 2);
            cursorRow += 30;
            drawAt(doorSprite, 15, offsetY + cursorRow - 7, 34);
            drawLabel(15, cursorRow, (new StringBuffer()).append("    ").append(bonusPoints3).toString(), 0);
            // Appending "00" shows bonusPoints3 times 100, the same amount added to the total
            // below. For example, 12 shows 1200.
            drawLabel(15, cursorRow, (new StringBuffer()).append("").append(bonusPoints3).append("00").toString(), 2);
            cursorRow += 30;
            drawLabel(15, cursorRow, messages[46], 0);
            drawLabel(15, cursorRow, (new StringBuffer()).append("").append(inputLength).toString(), 2);
            cursorRow += 30;
            addSpacer();
            drawLabel(15, cursorRow, messages[47], 0);
            drawLabel(15, cursorRow, (new StringBuffer()).append("").append(bestScore + bonusPoints3 * 100 + inputLength).toString(), 2);
        }
    }
}
