import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;

/**
 * Game screen: key flags, staged loading, menus, text wrapping, and a saveData buffer holding
 * sound mode, cells and colour values.
 */
public final class GameCanvas extends BaseCanvas {
    public static GameCanvas instance;
    public static int colorIndex;
    public byte[] cellValues;
    public int keyLeft;
    public int animPhase;
    public int coins;
    public int downKey;
    public int keyFire;
    public int keyExtra;
    public int colIndex;
    public int keyAlt;
    public int keyNine;
    public int keyStar;
    public int keyHash;
    public int keyOne;
    public int ammoCount;
    public int keyThree;
    public int keyOther;
    public boolean canJump;
    public int keyHeld;
    public static int screenState = 0;
    public int nextScreen;
    public int setupStep;
    public int delayTimer;
    public int soundMode;
    public Alert alert;
    public byte[] saveData;
    private Sprite backgroundSprite;
    private Sprite foregroundSprite;
    private Sprite backgroundImage;
    private Sprite backImage;
    private Sprite hudSprite;
    private Sprite activeFont;
    private Sprite bannerImage;
    public int index;
    private Sprite tileSheet;
    private Sprite[] digitImages;
    private Sprite[] cursorSpritesA;
    private Sprite[] cursorSpritesB;
    private Sprite[] bulletSprites;
    private Sprite doorSprite;
    private int screenWidth;
    private int screenHeight;
    public int frameTick;
    public int anchor1;
    public int cheatProgressB;
    // Key code sequences, terminated by 0, that toggle the cheats
    public static int[] cheatCodeA = {49, 51, 57, 55, 51, 49, 0, 0};
    public static int[] cheatCodeB = {49, 55, 57, 51, 55, 49, 0, 0};
    public int[] counters;
    public int menuResult;
    public int extraCounterA;
    public int energyLevel;
    public int extraCounterC;
    public int mapSize;
    public short[] chunkSizes;
    public short[] chunkOffsets;
    public byte[] levelBytes;
    private Sprite bannerSprite;
    public boolean demoRunning;
    public int savedPosX;
    public int savedPosY2;
    public int helpEnabled;
    public int menuItem;
    public static int menuCount;
    public int scrollState;
    public int savedAnim;
    public int splashDone;
    public Graphics graphics;
    public int bonusPoints;
    public int bonusPoints2;
    public int alpha;
    public int flashDone;
    public int checkpointX;
    public int musicId;
    private Sprite scrollSprite;
    public int active;
    public String difficultyCode;
    public String helpUrl;
    public String demoModeFlag;
    public static String demoUrl;
    public static String firstRunFlag;
    public int difficultyExtra;
    public int idleCounter;
    public int[] levelData;
    public int stageIndex;
    public int scrollStart;
    public int offsetY;
    public int[] frameLengths;
    public String[] entryLabels;
    public int energyMax;
    public int blinkTimer;
    public int blockFlag;
    public static int count;
    public int bgOffsetX2;
    public boolean cheatUnlocked;
    public int hintIndex;
    public int hintCount;
    public int hintDelay;
    public char[] textChars;
    public int cursorBlink;
    public int cursorPhase;
    public int cursorLimit;
    public int cursorStep2;
    public int textY;
    public int charLength;
    public String currentText;
    public int splitCount;
    public static int sessionCounter;
    public int menuColumn;
    public int menuRow;
    public int cheatStage;
    public int bonusPoints3;
    public static String[] messages;


    // Draws a gauge centred at (x, y), given in 1/128 of the screen size; its width follows the alpha pulse.
    private void drawGauge(int densityX, int i) {
        int x3, percent;

        // Folds the alpha byte into a triangle 0..127..0 so the width rises and then falls.
        if ((percent = this.alpha & 255) > 127) {
            percent = 255 - percent;
        }
        int w;
        int i2 = 114;
        // The source row is 157 while flashDone is 0, else 114.
        if (this.flashDone == 0) {
            i2 += 43;
        }
        int x = densityX * this.screenWidth;
        int y = i * this.screenHeight;
        int x2 = x >> 7;
        int y3 = (y >> 7) - 43;
        if ((w = (percent * 75) >> 7) == 75) {
            drawClipped(this.tileSheet, x2 - 37, y3, 75, 43, 135, i2);
            return;
        }
        if (w == 0) {
            // Keeps w at least 1, since 9525 is divided by it below.
            w = 1;
        }
        x3 = x2 - (w >> 1);
        // This is the source step per column in 1/128 pixel, and 9525 is 75 * 127. Example: w 37
        // gives step 257, and the last column samples x 135 + 72.
        int w2 = 9525 / w;
        int offset = 0;
        // Squeezes the 75 pixel wide image into w columns
        for (int i3 = 0; i3 < w; i3++) {
            drawClipped(this.tileSheet, x3, y3, 1, 43, 135 + (offset >> 7), i2);
            offset += w2;
            x3++;
        }
    }


    /**
     * Places frame b2 with its top-left at (x, y), given in 1/128 of the screen; frameRects holds
     * four ints per frame: width, height, source x, source y. Example: x 64 on a 240 wide screen
     * gives 120.
     */
    private void drawFrame(Sprite img, int x, int y, int b2) {
        int y2 = y * this.screenHeight;
        int x2 = (x * this.screenWidth) >> 7;
        int y3 = y2 >> 7;
        b2 <<= 2;
        drawClipped(img, x2, y3, this.frameRects[b2], this.frameRects[b2 + 1], this.frameRects[b2 + 2], this.frameRects[b2 + 3]);
    }


    /**
     * Same as drawFrame, but (x, y) are in pixels.
     */
    private void drawAt(Sprite img, int x, int y, int b2) {
        b2 <<= 2;
        drawClipped(img, x, y, this.frameRects[b2], this.frameRects[b2 + 1], this.frameRects[b2 + 2], this.frameRects[b2 + 3]);
    }


    /**
     * Centres the frame on x and puts its bottom 2 pixels below y, both in 1/128 of the screen.
     */
    private void drawBottomCentered(Sprite img, int x, int x2, int b2) {
        int y2 = x2 * this.screenHeight;
        int b3 = x * this.screenWidth;
        int x3 = b3 >> 7;
        int y3 = y2 >> 7;
        drawClipped(img, x3 - (this.frameRects[b2 = b2 << 2] >> 1), (y3 + 2) - this.frameRects[b2 + 1], this.frameRects[b2], this.frameRects[b2 + 1], this.frameRects[b2 + 2], this.frameRects[b2 + 3]);
    }


    /**
     * Centres the frame on x with its top at y, both in 1/128 of the screen.
     */
    private void drawCenteredX(Sprite img, int x, int y, int b2) {
        int y2 = y * this.screenHeight;
        int b3 = x * this.screenWidth;
        int x2 = b3 >> 7;
        int y3 = y2 >> 7;
        drawClipped(img, x2 - (this.frameRects[b2 = b2 << 2] >> 1), y3, this.frameRects[b2], this.frameRects[b2 + 1], this.frameRects[b2 + 2], this.frameRects[b2 + 3]);
    }


    /**
     * Clips to the destination rectangle and shifts the whole image so source (b3, b4) lands at
     * (x, y); 20 is TOP | LEFT. The clip stays set after the call.
     */
    private void drawClipped(Sprite img, int x, int y, int width, int height, int b3, int b4) {
        this.graphics.setClip(x, y, width, height);
        img.draw(this.graphics, x - b3, y - b4, 20);
    }


    public final synchronized void keyPressed(int i) {

        // While count is 0 to 9, presses are ignored entirely: not recorded and not fed to the
        // cheat sequences.
        if (count < 10 && count >= 0) {
            return;
        }

        if (cheatUnlocked) {
            super.keyPressed(i);
            if (i == 48) {
                bonusPoints2 += 10;
                return;
            }
            if (i == 42) {
                nextScreen = 14;
                return;
            }
        }
        super.keyPressed(i);
        // anchor1 indexes the next expected code. A wrong key restarts from the beginning without
        // rechecking that key as a first code, and reaching the 0 terminator completes the
        // sequence.
        if (i == cheatCodeA[anchor1]) {
            anchor1++;
            if (cheatCodeA[anchor1] == 0) {
                anchor1 = 0;
                fillCells(21);
                // fillCells has set all 21 cells to 1; this sets cells 10..29 to 2, so
                // saveData[30] stays 1.
                for (index = 0; index < 20; index++) {
                    saveData[10 + index] = 2;
                }
                cheatStage = 1;
                cheatUnlocked = true;
                bonusPoints = 1;

            }
        } else {
            anchor1 = 0;
        }


        if (i == cheatCodeB[cheatProgressB]) {
            cheatProgressB++;
            if (cheatCodeB[cheatProgressB] == 0) {
                cheatProgressB = 0;
                // Toggles between 0 and 1.
                counters[5] = 1 - counters[5];


            }
        } else {
            cheatProgressB = 0;
        }


        if (counters[3] > 0 && i == 42) {
            // Cycles 1 to 6 and never returns to 0.
            colorIndex++;
            if (colorIndex == 7) {
                colorIndex = 1;
            }
            selectTheme(colorIndex);
        }


        // Codes -6 and -7 never reach setKeyState, so they leave no key flag set.
        if (i == -6) {
            openMainMenu();
        } else {
            if (i == -7) {

                applyScreenCode(savedAnim);
                return;
            }
            setKeyState(1, i);
        }


    }


    public final synchronized void keyReleased(int i) {

        this.keyHeld = 0;
        setKeyState(0, i);

        // Screens 10, 11 and 19 keep delayTimer running across a release; elsewhere a release ends
        // any wait, so the next press acts at once.
        if (screenState != 10 && screenState != 11 && screenState != 19) {
            delayTimer = 0;
        }

        // Only releasing 1 or 3 re-arms canJump.
        if (i != 49) {
            if (i != 51) {
                return;
            }
        }
        this.canJump = true;
    }


    public final void keyRepeated(int i) {

    }


    private void setKeyState(int state, int keyCode) {
        // Each flag is driven by a negative device code or a digit key; it holds 1 while the key
        // is down and 0 after release. Unlisted keys, such as 0, 7 and 9, share keyOther.
        switch (keyCode) {
            case -5:
            case 53:
                this.keyFire = state;
                return;
            case -4:
            case 54:
                this.animPhase = state;
                return;
            case -3:
            case 52:
                this.keyLeft = state;
                return;
            case -2:
            case 56:
                this.coins = state;
                return;
            case -1:
            case 50:
                this.downKey = state;
                return;
            case 35:
                this.keyHash = state;
                return;
            case 42:
                this.keyStar = state;
                return;
            default:
                switch (keyCode) {
                    case 49:
                        this.keyOne = state;
                        return;
                    case 51:
                        this.keyThree = state;
                        return;
                    default:
                        this.keyOther = state;
                        return;
                }
        }
    }


    private void handleInput() {
        if (this.setupStep == 1) {
            this.splashDone = 1;
            this.setupStep = 0;
            this.delayTimer = 280;
            setScroll(0, 0);
            this.delayTimer = 10;
            musicId = 1;
        }

        if (this.delayTimer != 0) {
            this.delayTimer--;
            return;
        }

        // Any flag at 1 ends the screen; all are cleared first so the press does not carry over to
        // screen 2.
        if (this.keyLeft != 1) {
            if (this.animPhase != 1) {
                if (this.coins != 1) {
                    if (this.downKey != 1) {
                        if (this.keyFire != 1) {
                            if (this.colIndex != 1) {
                                if (this.keyAlt != 1) {
                                    if (this.keyNine != 1) {
                                        if (this.keyStar != 1) {
                                            if (this.keyHash != 1) {
                                                if (this.keyOne != 1) {
                                                    if (this.ammoCount != 1) {
                                                        if (this.keyThree != 1) {
                                                            if (this.keyOther != 1) {
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        this.keyLeft = 0;
        this.animPhase = 0;
        this.coins = 0;
        this.downKey = 0;
        this.keyFire = 0;
        this.colIndex = 0;
        this.keyAlt = 0;
        this.keyNine = 0;
        this.keyStar = 0;
        this.keyHash = 0;
        this.keyOne = 0;
        this.ammoCount = 0;
        this.keyThree = 0;
        this.keyOther = 0;
        this.nextScreen = 2;
    }


    private void loadMapAndImages() {

        if (this.setupStep == 1) {
            this.setupStep++;
            // Each call does one step so loading spreads over frames; 280 falling by 4 per call
            // gives 70 calls before screen 19.
            this.delayTimer = 280;
            this.backgroundImage = new Sprite(196620);
            // mapSize comes from initTables step 4; while it is 0 nothing is read. A read failure
            // is swallowed and leaves the unread part of levelBytes zero.
            this.levelBytes = new byte[this.mapSize];
            try {
                InputStream is = getClass().getResourceAsStream("/map.bin");
                DataInputStream dis = new DataInputStream(is);
                dis.readFully(this.levelBytes, 0, this.mapSize);
                dis.close();
            } catch (Exception ignored) {
            }
        } else if (this.setupStep == 2) {

            if (this.bannerImage == null) {
                this.bannerImage = new Sprite(196621);
            }

            if (this.doorSprite == null) {
                this.doorSprite = new Sprite(196617);
            }

            if (this.tileSheet == null) {
                this.tileSheet = new Sprite(196619);
            }

            setupStep = 0;
        }
        this.delayTimer -= 4;

        if (this.delayTimer <= 0) {
            this.nextScreen = 19;
        }
    }


    private void loadSprites() {
        if (this.setupStep == 1) {
            this.setupStep++;
            // 280 at 4 per call gives 70 calls before screen 17, which is more than the five load
            // steps need.
            this.delayTimer = 280;
            this.hudSprite = new Sprite(196615);

            System.gc();
            setScroll(0, 0);
        } else if (this.setupStep == 2) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.digitImages[this.index] == null) {
                    this.digitImages[this.index] = new Sprite(196608 + this.index);
                }
            }
            this.setupStep++;
        } else if (this.setupStep == 3) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.cursorSpritesA[this.index] == null) {
                    // Sprite ids interleave per index in steps of 3: bulletSprites at +0,
                    // cursorSpritesA at +1, cursorSpritesB at +2.
                    this.cursorSpritesA[this.index] = new Sprite(131073 + 3 * this.index);
                }
            }
            this.setupStep++;
        } else if (this.setupStep == 4) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.bulletSprites[this.index] == null) {
                    this.bulletSprites[this.index] = new Sprite(131072 + 3 * this.index);
                }
            }
            this.setupStep++;
        } else if (this.setupStep == 5) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.cursorSpritesB[this.index] == null) {
                    this.cursorSpritesB[this.index] = new Sprite(131074 + 3 * this.index);
                }
            }
            this.setupStep = 0;
        }
        this.delayTimer -= 4;

        if (this.delayTimer <= 0) {
            this.nextScreen = 17;
        }
    }


    private void initTables() {
        if (this.setupStep == 1) {
            this.setupStep++;
            // 320 at 4 per call gives 80 calls before screen 11.
            this.delayTimer = 320;
            if (this.backImage == null) {
                this.backImage = new Sprite(196618);
            }
            setScroll(0, 0);
            return;
        } else if (this.setupStep == 2) {
            // Steps 2 and 3 only spend a frame each.
            this.setupStep++;
        } else if (this.setupStep == 3) {
            this.setupStep++;
        } else if (this.setupStep == 4) {
            this.chunkSizes[0] = (short) 288;
            this.chunkSizes[1] = (short) 324;
            this.chunkSizes[2] = (short) 366;
            this.chunkSizes[3] = (short) 326;
            this.chunkSizes[4] = (short) 342;
            this.chunkSizes[5] = (short) 382;
            this.chunkSizes[6] = (short) 334;
            this.chunkSizes[7] = (short) 398;
            this.chunkSizes[8] = (short) 398;
            this.chunkSizes[9] = (short) 404;
            this.chunkSizes[10] = (short) 364;
            this.chunkSizes[11] = (short) 458;
            this.chunkSizes[12] = (short) 492;
            this.chunkSizes[13] = (short) 464;
            this.chunkSizes[14] = (short) 452;
            this.chunkSizes[15] = (short) 444;
            this.chunkSizes[16] = (short) 460;
            this.chunkSizes[17] = (short) 480;
            this.chunkSizes[18] = (short) 420;
            this.chunkSizes[19] = (short) 588;
            this.chunkSizes[20] = (short) 674;

            // The sizes sum to 8858, so offsets run 0, 288, 612 and so on, and mapSize becomes
            // 8858, the byte count readFully takes from map.bin; the total fits a short.
            short offset = (short) 0;

            for (int j2 = 0; j2 < 21; j2++) {
                this.chunkOffsets[j2] = offset;
                offset = (short) (offset + this.chunkSizes[j2]);
            }

            this.mapSize = offset;
            this.setupStep++;
        } else if (this.setupStep == 5) {
            try {
                handleCommand(0, 0, 0);
            } catch (Exception e) {
                this.active = 0;
            }

            this.setupStep++;
        } else if (this.setupStep == 6) {

            if (this.backgroundSprite == null) {
                this.backgroundSprite = new Sprite(196622);
            }

            if (this.foregroundSprite == null) {
                this.foregroundSprite = new Sprite(196616);
            }

            // activeFont and scrollSprite share backgroundSprite unless already set.
            if (this.activeFont == null) {
                this.activeFont = this.backgroundSprite;
            }

            if (this.scrollSprite == null) {
                this.scrollSprite = this.backgroundSprite;
            }

            // The banner loads only in demo mode "1", or mode "2" on a first run; a load failure
            // leaves it null.
            if (this.demoModeFlag.equals("1") || (this.demoModeFlag.equals("2") && firstRunFlag.equals("1"))) {
                try {
                    this.bannerSprite = new Sprite(196614);

                } catch (Exception e2) {
                }
            }
            this.setupStep = 0;
        }
        this.delayTimer -= 4;

        if (this.delayTimer <= 0) {
            this.nextScreen = 11;
        }

    }


    /**
     * Moves cellValues[sel] through 0 to maxIndex - 1, wrapping both ways; maxIndex must fit a
     * byte. menuResult is -1 with no input, -2 after a move, otherwise the chosen value.
     */
    private void updateSelector(int sel, int maxIndex) {

        this.menuResult = -1;
        if (this.delayTimer == 0) {
            if (this.offsetY == 0) {
                if (this.offsetY == 0) {
                    if (this.keyLeft == 1) {
                        this.cellValues[sel] = (byte) (this.cellValues[sel] - 1);
                        if (this.cellValues[sel] == -1) {
                            this.cellValues[sel] = (byte) (maxIndex - 1);
                        }
                        // Only the first step of a press waits 5 frames; the flag stays 1 until
                        // release, so a held key then steps every frame.
                        if (this.keyHeld == 0) {
                            this.keyHeld = 1;
                            this.delayTimer = 5;
                        }
                        this.frameTick = 0;
                        this.menuResult = -2;
                        this.bgOffsetX2 = 4;
                    }

                    if (this.animPhase == 1) {
                        this.cellValues[sel] = (byte) (this.cellValues[sel] + 1);
                        if (this.cellValues[sel] == maxIndex) {
                            this.cellValues[sel] = 0;
                        }
                        if (this.keyHeld == 0) {
                            this.keyHeld = 1;
                            this.delayTimer = 5;
                        }
                        this.frameTick = 0;
                        this.menuResult = -2;
                        this.bgOffsetX2 = 4;
                    }

                    if (this.keyFire == 1) {
                        this.keyFire = 0;
                        this.menuResult = this.cellValues[sel];
                        this.delayTimer = 5;
                        this.keyHeld = 1;
                        count = 10;
                    }
                }
            }
            return;
        }
        this.delayTimer--;

    }


    private void checkSelect() {

        this.menuResult = -1;
        if (this.delayTimer == 0) {
            if (this.offsetY == 0) {
                if (this.offsetY == 0) {
                    if (this.keyFire == 1) {
                        this.keyFire = 0;
                        this.menuResult = 1;
                        this.delayTimer = 5;
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        this.delayTimer--;

    }


    private void setScroll(int state, int anim) {
        scrollState = state;
        savedAnim = anim;
    }


    private void updateMenu() {
        this.demoRunning = false;

        if (this.setupStep == 1) {
            this.delayTimer = 10;
            this.setupStep = 0;
            musicId = 1;
            this.scrollStart = -this.screenWidth;
            this.cellValues[2] = 0;
        }

        // This method only raises these flags to 1 and never clears them.
        if (this.difficultyCode.equals("1") || this.difficultyCode.equals("2")) {
            this.difficultyExtra = 1;
        }

        if (this.demoModeFlag.equals("1")) {
            this.hintIndex = 1;
        }

        if (this.demoModeFlag.equals("2")) {
            this.idleCounter = 1;
            this.hintIndex = 2;
        }

        // The item count is 6 plus counters[0], difficultyExtra and idleCounter; the last two
        // shift the numbering of every later item. Example: with difficultyCode "1", demoModeFlag
        // "0" and hintIndex 0, item 0 shows help, item 1 goes to screen 5 and item 2 to screen 4.
        updateSelector(2, 6 + this.counters[0] + this.difficultyExtra + this.idleCounter);
        if (this.menuResult != -1) {
            musicId = 1;
        }

        if (this.demoModeFlag.equals("1") && this.menuResult == 0) {
            this.nextScreen = 31;
        }

        if (this.demoModeFlag.equals("2")) {
            if (this.menuResult == 0) {
                openUrl(demoUrl);
            }
            if (this.menuResult == 1) {
                this.nextScreen = 31;
            }
        }

        if (this.difficultyExtra == 1 && this.menuResult == 0 + this.hintIndex) {
            this.cursorBlink = this.screenWidth - 56;
            this.textY = 199;
            if (this.difficultyCode.equals("1")) {
                if ("".equals(this.helpUrl) || this.helpUrl == null) {
                    wrapText(messages[202]);
                } else {
                    wrapText(messages[200]);
                }
            } else if (this.difficultyCode.equals("2")) {
                if ("".equals(this.helpUrl) || this.helpUrl == null) {
                    wrapText(messages[202]);
                } else {
                    wrapText(messages[201]);
                }
            } else {
                wrapText(messages[202]);
            }
            this.nextScreen = 27;
        }

        if (this.demoModeFlag.equals("0") && this.menuResult == 0 + this.difficultyExtra) {
            saveCheckpoint();
            this.nextScreen = 5;
        }

        if (this.menuResult == 1 + this.difficultyExtra + this.idleCounter) {
            this.menuColumn = 0;
            this.menuRow = 0;
            this.nextScreen = 4;
        }
        if (this.menuResult == 2 + this.difficultyExtra + this.idleCounter) {
            this.nextScreen = 15;
        }


        if (this.menuResult == 3 + this.difficultyExtra + this.idleCounter) {
            this.cursorBlink = this.screenWidth - 56;
            this.textY = 5;
            wrapText(messages[68]);
            this.nextScreen = 16;
        }


        if (this.menuResult == 4 + this.difficultyExtra + this.idleCounter) {
            this.cursorBlink = this.screenWidth - 56;
            this.textY = 6;
            wrapText(messages[71]);
            this.nextScreen = 16;
        }


        if (this.menuResult == 5 + this.difficultyExtra + this.idleCounter) {
            if (this.demoModeFlag.equals("1") || this.demoModeFlag.equals("2")) {
                if (firstRunFlag.equals("1")) {
                    validateRegistration();
                } else {
                    validateRegistration();
                }
            }
            this.nextScreen = 8;
        }
    }


    private void updateScrollList() {
        // levelData holds five ints per stage: [3] is a message index or -1, [4] says what follows
        // the last page.
        int base = this.stageIndex * 5;

        if (this.setupStep == 1) {
            this.delayTimer = 10;
            this.setupStep = 0;
            if (this.stageIndex >= 86) {
                musicId = 113;
            } else {
                musicId = 114;
            }
            setScroll(3, 5);
            this.cursorBlink = this.screenWidth - 18;
            if (this.levelData[base + 3] != -1) {
                wrapText(messages[this.levelData[base + 3]]);
            } else {
                wrapText(" ");
            }
            this.blinkTimer = 0;
        }

        if (this.delayTimer == 0) {
            if (this.keyFire == 1) {
                this.keyFire = 0;
                this.delayTimer = 5;
                if (this.blockFlag == 0) {
                    // Once the window cannot advance, the text is finished and field [4] picks
                    // what follows: 0 is the next stage, -1 screen 2, -2 screen 9, -3 screen 5,
                    // and -6 stage 0 on screen 20.
                    if (this.cursorLimit + this.cursorStep2 <= this.energyMax) {
                        this.cursorLimit++;
                    } else {
                        screenState = 23;
                        if (this.levelData[base + 4] == 0) {
                            this.stageIndex++;
                        }
                        if (this.levelData[base + 4] == -1) {
                            this.nextScreen = 2;
                        }
                        if (this.levelData[base + 4] == -2) {
                            this.nextScreen = 9;
                        }
                        if (this.levelData[base + 4] == -3) {
                            this.nextScreen = 5;
                        }
                        if (this.levelData[base + 4] == -6) {
                            this.stageIndex = 0;
                            this.nextScreen = 20;
                        }
                    }
                } else {
                    this.blinkTimer = 9999;
                }
            }
            if (this.keyLeft > 0) {
                // Scrolling back stops at line 0.
                if (this.cursorLimit > 0) {
                    this.cursorLimit--;
                }
                this.delayTimer = 5;
            }
            if (this.animPhase > 0) {
                if (this.cursorLimit + this.cursorStep2 <= this.energyMax) {
                    this.cursorLimit++;
                }
                this.delayTimer = 5;
                return;
            }
            return;
        }
        this.delayTimer--;

    }


    private void updatePrompt() {
        if (this.setupStep == 1) {
            this.delayTimer = 10;
            this.setupStep = 0;
            musicId = 113;
            setScroll(1, 0);
        }
        checkSelect();
        if (this.menuResult != -1) {
            screenState = 23;
            this.nextScreen = 12;
        }
    }


    // Reads the next word of textChars; the delimiter that ended it is left in hintDelay (0 at the end of the text).
    private String readWord() {
        String str = "";
        while (true) {
            char[] cArr = this.textChars;
            int base = this.hintCount;
            this.hintCount = base + 1;
            // Expects hintCount below cursorPhase. A word ends at a space or a newline, which are
            // both dropped, or at the last character, which is kept.
            char c = cArr[base];
            if (c != '\n') {
                if (c == ' ') {
                    this.hintDelay = c;
                    return str;
                } else if (this.hintCount == this.cursorPhase) {
                    this.hintDelay = 0;
                    return new StringBuffer().append(str).append(c).toString();
                } else {
                    str = new StringBuffer().append(str).append(c).toString();
                }
            } else {
                this.hintDelay = c;
                return str;
            }
        }
    }


    // Splits the text into the lines of entryLabels, each at most cursorBlink pixels wide.
    private void wrapText(String str) {
        int lineWidth = 0;
        this.charLength = screenState;
        this.cursorLimit = 0;
        this.textChars = str.toCharArray();
        this.cursorPhase = str.length();
        // At most 50 lines. energyMax ends as the index of the last line, so a single line gives
        // 0.
        for (this.index = 0; this.index < 50; this.index++) {
            this.entryLabels[this.index] = "";
        }
        this.energyMax = 0;
        this.hintCount = 0;
        // A one-character text, such as the " " placeholder, yields no lines.
        if (this.cursorPhase == 1) {
            return;
        }
        while (true) {
            String readWord = readWord();
            int textWidth = textWidth(readWord);
            if (this.hintDelay == '\n') {
                this.energyMax++;
                lineWidth = 0;
                continue;
            }
            int stringWidth;
            if (textWidth > this.cursorBlink) {
                // A word wider than a line is cut into equal pieces, one per line
                char[] charArray = readWord.toCharArray();
                this.splitCount = 0;
                // splitCount is the word width divided by the line width, rounded up; example: 250
                // pixels against 100 gives 3 pieces of length / 3 characters each.
                while (this.splitCount * this.cursorBlink < textWidth) {
                    this.splitCount++;
                }
                for (int part = 0; part < this.splitCount; part++) {
                    this.currentText = "";
                    for (int c = charArray.length / this.splitCount * part; c < charArray.length / this.splitCount * (part + 1); c++) {
                        this.currentText = new StringBuffer().append(this.currentText).append(charArray[c]).toString();
                    }
                    this.entryLabels[this.energyMax] = this.currentText;
                    this.energyMax++;
                }
                // Steps back so the last piece stays the current line and the next word may join
                // it.
                this.energyMax--;
                stringWidth = 0;
            } else if (lineWidth + textWidth > this.cursorBlink) {
                this.energyMax++;
                this.entryLabels[this.energyMax] = readWord;
                stringWidth = textWidth;
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                String[] strArr = this.entryLabels;
                int i2 = this.energyMax;
                strArr[i2] = stringBuffer.append(strArr[i2]).append(readWord).toString();
                stringWidth = lineWidth + textWidth;
            }
            if (this.hintDelay == 0) {
                return;
            }
            StringBuffer stringBuffer2 = new StringBuffer();
            String[] strArr2 = this.entryLabels;
            int i7 = this.energyMax;
            strArr2[i7] = stringBuffer2.append(strArr2[i7]).append(" ").toString();
            // The appended space is counted as twice frameLengths[0] plus 2 pixels.
            lineWidth = stringWidth + (this.frameLengths[0] << 1) + 2;
        }
    }


    /**
     * Cells are saveData[10..30]. value must be at most 21 to keep writes inside them; the first
     * value cells become 1 and the rest 0.
     */
    private void fillCells(int value) {
        for (int i2 = 0; i2 < 21; i2++) {
            this.saveData[10 + i2] = 0;
        }
        for (int i3 = 0; i3 < value; i3++) {
            this.saveData[10 + i3] = 1;
        }
    }


    // Values are stored as three bytes offset by 128, the whole value offset by 10000.
    private int getColor(int monsterID, int component) {
        // Each id owns nine bytes from offset 31, three per component, so ids 0 to 20 fill
        // saveData[31..219].
        int idx = 31 + ((monsterID * 3) + component) * 3;
        int r = this.saveData[idx + 0] + 128;
        int g = this.saveData[idx + 1] + 128;
        int b = this.saveData[idx + 2] + 128;
        // Example: -300 is stored as 9700, whose bytes 228, 37, 0 are kept as 100, -91, -128;
        // reading adds 128 back, 228 + 37 * 256 = 9700, minus 10000 gives -300.
        int color = r + (g << 8) + (b << 16);
        return color - 10000;
    }


    private void setColor(int monsterID, int component, int color) {
        int idx = 31 + ((monsterID * 3) + component) * 3;
        // Values round-trip only from -10000 up to 2^24 - 10001, because the top byte is not
        // masked.
        int color16 = color + 10000;
        int r = (color16 & 255) - 128;
        int g = ((color16 >> 8) & 255) - 128;
        int b = ((color16 >> 8) >> 8) - 128;
        this.saveData[idx + 0] = (byte) r;
        this.saveData[idx + 1] = (byte) g;
        this.saveData[idx + 2] = (byte) b;
    }


    private void initColors() {
        for (int j2 = 0; j2 < 21; j2++) {
            setColor(j2, 0, -300);
            setColor(j2, 1, -200);
            setColor(j2, 2, -100);
        }
    }


    /**
     * sessionCounter 0, 1 and 2 give 50, 75 and 100; any other value gives 0.
     */
    public static int getVolume() {
        if (sessionCounter == 0) {
            return 50;
        }
        if (sessionCounter == 1) {
            return 75;
        }
        if (sessionCounter == 2) {
            return 100;
        }
        return 0;
    }


    private void updateVolume() {
        if (this.active == 1) {
            this.soundMode++;
            if (this.soundMode >= 2) {
                this.soundMode = 0;
            }
        }


        // active 2 changes nothing, not even saveData[0].
        if (this.active == 2) {
            return;
        }
        if (this.active == 3) {
            // With sound on, presses first raise sessionCounter through the volume steps; only the
            // press after 100 turns sound off and resets the counter. Example from soundMode 0: on
            // at 50, then 75, then 100, then off.
            if (this.soundMode != 1 || sessionCounter > 1) {
                this.soundMode++;
                if (this.soundMode == 2) {
                    this.soundMode = 0;
                }
                if (this.soundMode == 3) {
                    this.soundMode = 1;
                }
                sessionCounter = 0;
            } else {
                sessionCounter++;
            }
        }

        if (this.soundMode == 0) {
            musicId = -1;
            handleCommand(2, 0, 0);
        } else {
            handleCommand(2, 0, 0);
            musicId = 2;
            handleCommand(1, 2, 1);
            musicId = -3;
        }

        // saveData[0] keeps the sound mode.
        this.saveData[0] = (byte) this.soundMode;
    }


    /**
     * Like updateVolume, but cycles modes 0 and 2, skipping 1; active 1 leaves everything
     * untouched.
     */
    private void updateMusicSelect() {
        if (this.active != 1) {
            if (this.active == 2) {
                this.soundMode++;
                if (this.soundMode == 1) {
                    this.soundMode = 2;
                }
                if (this.soundMode == 3) {
                    this.soundMode = 0;
                }
            }
            if (this.active == 3) {
                if (this.soundMode != 2 || sessionCounter > 1) {
                    this.soundMode++;
                    if (this.soundMode == 1) {
                        this.soundMode = 2;
                    }
                    if (this.soundMode == 3) {
                        this.soundMode = 0;
                    }
                    sessionCounter = 0;
                } else {
                    sessionCounter++;
                }
            }
            if (this.soundMode == 0) {
                musicId = -1;
                handleCommand(2, 0, 0);
            } else {
                handleCommand(2, 0, 0);
                musicId = 2;
                handleCommand(1, 2, 1);
                musicId = -3;
            }
            System.out.println(new StringBuffer().append(" incmusic   ").append(sessionCounter).toString());
            this.saveData[0] = (byte) this.soundMode;
        }
    }

}
