public final class GameCanvas extends BaseCanvas {

    private static final int MENU_BACK  = -7;

    public static int mQuitGameKey = -1;
    public byte[] cellValues;
    public int keyLeft;
    public int animPhase;
    public int coins;
    public int downKey;
    public int keyFire;
    public int keyStar;
    public int keyPound;
    /**
     * Static, so it is shared by every instance. It selects the hit-test table in pointerPressed,
     * and values without a case fall to the default branch.
     */
    public static int screenState = 0;
    public int mode;
    public byte[] mCells;
    private GameSprite mGlobalSprite;
    private GameSprite mAdSprite;
    private int screenWidth;
    public int menuResult;
    public int helpEnabled;
    public int menuItem;
    public int cursorIndex2;
    public int cursorX;
    public int cursorY;
    public int scrollX;
    public int scrollY;
    public int musicId;
    public byte[] cellTypes;
    public int active;
    public String mDemoPath;
    public static String mDemoUrl;
    public static String sFirstRunFlag;
    public int[] mLevelTable;
    /**
     * Touches are dropped while this lies in 0..9; setState loads it with 9.
     */
    public static int blinkCounter;
    public int confirmMode;
    /**
     * Bit mask built from screen-state-1 touches using bits 1, 2, 4 and 8; pointerReleased resets
     * it to 0.
     */
    public static int mKeysPressed;
    public int cursorBlink;
    public int textY;
    public static String[] mText;
    public int selectedCell;
    public int cellValue;
    public int mMenuItemPosY;

    private void initLevelData() {
        // A fresh array replaces the previous table on every call, so a reference taken earlier
        // keeps the old contents.
        mLevelTable = new int[]{1, 0, 0, 72, -1, 2, 0, 0, 73, 0, 2, 0, 0, 73, 0, 2, 12, 0, 74, 0, 2, 11, 0, 75, 0, 3, 15, 0, 76,
                0, 2, 9, 0, 77, 0, 3, 15, 0, 78, 0, 2, 11, 0, 79, 0, 3, 15, 0, 80, 0, 2, 11, 0, 81, 0, 3, 14, 0, 82, 0,
                2, 11, 0, 83, 0, 2, 9, 0, 84, -2, 3, 11, 0, 85, 0, 3, 12, 0, 86, 0, 3, 12, 21, 87, 0, 3, 12, 21, 88, 0,
                3, 12, 20, 89, 0, 3, 23, 0, 90, -3, 4, 12, 0, 91, 0, 4, 12, 0, 92, -3, 5, 12, 13, 93, 0, 5, 12, 22, 94,
                0, 5, 12, 22, 95, 0, 5, 12, 21, 96, 0, 5, 12, 0, 97, 0, 5, 12, 15, 98, 0, 5, 12, 15, 99, 0, 5, 12, 15,
                100, 0, 5, 12, 15, 101, 0, 5, 11, 15, 102, -3, 6, 26, 20, 103, 0, 6, 12, 0, 104, 0, 6, 18, 20, 105, 0,
                6, 18, 21, 106, 0, 6, 26, 21, 107, 0, 6, 26, 21, 108, 0, 6, 12, 21, 109, 0, 6, 12, 20, 110, 0, 6, 12,
                20, 111, 0, 6, 12, 20, 112, 0, 6, 12, 21, 113, 0, 6, 14, 0, 114, 0, 6, 19, 0, 115, 0, 6, 12, 19, 116, 0,
                6, 15, 0, 117, 0, 6, 14, 0, 118, 0, 6, 14, 0, 119, 0, 6, 11, 14, 120, 0, 6, 12, 15, 121, 0, 6, 12, 14,
                122, 0, 6, 10, 14, 123, -3, 7, 20, 0, 124, 0, 7, 12, 20, 125, 0, 7, 12, 21, 126, 0, 7, 12, 20, 127, 0,
                7, 24, 0, 168, 0, 7, 11, 0, 128, 0, 7, 11, 15, 129, 0, 7, 9, 15, 130, 0, 7, 9, 14, 131, 0, 7, 10, 14,
                132, 0, 7, 10, 17, 133, 0, 7, 12, 0, 134, -3, 8, 22, 0, 135, 0, 8, 10, 22, 136, 0, 8, 10, 22, 137, 0, 8,
                25, 0, 138, 0, 8, 25, 0, 139, 0, 3, 15, 0, 140, 0, 3, 11, 15, 141, 0, 3, 11, 13, 142, 0, 3, 9, 17, 143,
                0, 3, 10, 17, 144, 0, 3, 10, 16, 145, 0, 3, 9, 16, 146, 0, 3, 9, 19, 147, 0, 3, 9, 19, 148, 0, 3, 9, 19,
                149, 0, 3, 10, 19, 150, 0, 3, 10, 19, 151, -1, 3, 15, 0, 152, 0, 3, 12, 15, 153, 0, 3, 12, 19, 154, 0,
                3, 11, 19, 155, -2, 8, 12, 0, 156, 0, 8, 12, 20, 157, 0, 8, 11, 20, 158, -1, 8, 9, 0, 159, 0, 8, 9, 20,
                160, 0, 8, 10, 20, 161, 0, 8, 9, 22, 162, 0, 8, 12, 0, 163, 0, 3, 15, 0, 164, 0, 3, 9, 13, 165, 0, 3, 9,
                16, 166, 0, 3, 9, 16, 167, -6};
    }

    public final void validateRegistration() {
        fillCells(1);
        this.cursorIndex2 = 0;
        // Any menu result other than -1 clears musicId.
        if(this.menuResult != -1) this.musicId = -1;
        if(sFirstRunFlag == null || sFirstRunFlag.equals("0") || sFirstRunFlag == ""){
            this.textY = 189;
            // Set to screenWidth - 56, so a width of 360 gives 304.
            this.cursorBlink = this.screenWidth - 56;
            if(mDemoUrl == null || mDemoUrl == "") {
                wrapText(mText[184]);
            } else {
                // mDemoPath must be non-null whenever mDemoUrl is set, or equals throws
                // NullPointerException.
                if(this.mDemoPath.equals("2")) {
                    wrapText(mText[182]);
                } else {
                    wrapText(mText[181]);
                }
            }
        }
    }

    public final void handleCommand(int command, int value, int extra) {
        int state;
        // Command 3 and any unlisted value fall through with no effect.
        switch (command) {
            case 0:
                state = Clock.getState();
                // Only a state of 0 clears active; any other state leaves it as it is.
                if (state == 0) this.active = 0;
                break;
            case 1:
                // All three conditions must hold; if any of them is zero, the command is ignored.
                if (this.active != 0 && this.mode != 0 && this.musicId > 0) {
                    this.selectedCell = this.musicId;
                    // Ids of 100 and above are shifted down by 96 before the lookup. So 101 reads
                    // cellTypes[4] just as id 5 does, and 100 reads the same entry as id 4.
                    // cellTypes must hold at least selectedCell entries.
                    if(this.selectedCell >= 100) this.selectedCell-= 96;
                    this.cellValue = this.cellTypes[this.selectedCell - 1];
                    // In mode 1 the clock starts unless the cell type is 2. In mode 2 it starts
                    // unless the type is 1 or musicId is already the current player.
                    if(this.mode == 1 && this.cellValue != 2)Clock.start(value, extra);
                    if(this.mode == 2 && this.cellValue != 1
                            && this.musicId != Clock.getCurrentPlayer()) {
                        Clock.start(value, extra);
                        break;
                    }
                }
                break;
            case 2:
                if (this.active != 0) {
                    // Starts with fixed arguments, whatever the mode or musicId.
                    Clock.start(0, 1);
                }
                break;

            case 4:
                if (this.active != 0 && this.mode != 0) {
                    Clock.stop();
                }
                break;
        }
    }

    public static int getCurrentPlayer() {
        return Clock.getCurrentPlayer();
    }

    public static int getMaxLevel() {
        return Clock.getMaxLevel();
    }

    /**
     * The flag index is 10 + row * 3 + column, so (2, 6) gives 30 and mCells needs at least 31
     * entries. A zero flag leaves the cursor and keyFire unchanged, so the touch does nothing.
     */
    private void selectZone(int frameX, int frameY) {
        System.out.println("zone: " + frameX + "," + frameY + " "
                + (mCells[10 + frameY * 3 + frameX] != 0));
        // zone flags start at offset 10, three per row
        if (mCells[10 + frameY * 3 + frameX] != 0) {
            this.cursorX = frameX;
            this.cursorY = frameY;
            this.keyFire = 1;
        }
    }

    private void setState(int state, int mouseWheel) {
        // Loading 9 puts the counter inside the 0..9 window that pointerPressed rejects. A menu
        // pick therefore blocks further touches until the counter leaves that window, either by
        // going below 0 or by reaching 10 or more.
        blinkCounter = 9;
        // The screen state doubles as the array index, so cellValues needs at least 27 entries to
        // cover state 26. The stored byte is the row that was picked, from 0 to 7.
        cellValues[state] = (byte) mouseWheel;
    }

    private void updateCooldown() {
        // Also fires once the counter has gone negative, not only at exactly 0.
        if (blinkCounter <= 0) this.keyFire = 1;
    }

    public final void pointerPressed(int mouseX, int mouseY) {
        // touches are ignored while the selection cooldown runs
        if (blinkCounter < 10 && blinkCounter >= 0) {
            return;
        }
        if (screenState == 1) {
            // Bounds are strict and given in fixed pixels, so a touch exactly on an edge such as x
            // = 110 matches no region and is ignored. Each hit also sets one bit in mKeysPressed:
            // 1, 4, 2 and 8, in the order tested.
            if (mouseY > 520 && mouseY < 640 && mouseX > 0 && mouseX < 110) {
                keyPressed(56);
                mKeysPressed |= 1;
                return;
            }

            // This region overlaps the next one for x 221 to 239 and y 556 to 639. Because it is
            // tested first, it takes those touches as key -5.
            if (mouseY > 555 && mouseY < 640 && mouseX > 140 && mouseX < 240) {
                keyPressed(-5);
                mKeysPressed |= 4;
                return;
            }

            if (mouseY > 520 && mouseY < 640 && mouseX > 220 && mouseX < 360) {
                keyPressed(50);
                mKeysPressed |= 2;
                return;
            }

            if (mouseY > 0 && mouseY < 60 && mouseX > 120 && mouseX < 240) {
                keyPressed(MENU_BACK);
                mKeysPressed |= 8;
                return;
            }
        } else {
            switch (screenState) {
                case 2:
                    mMenuItemPosY = 243;
                    // Rows are 30 pixels tall, counted down from mMenuItemPosY. A touch exactly on
                    // a row boundary, such as y = 273, selects nothing.
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(2, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(2, 1);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 60 && mouseY < mMenuItemPosY + 90) {
                        setState(2, 2);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 90 && mouseY < mMenuItemPosY + 120) {
                        setState(2, 3);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 120 && mouseY < mMenuItemPosY + 150) {
                        setState(2, 4);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 150 && mouseY < mMenuItemPosY + 180) {
                        setState(2, 5);
                        return;
                    }
                    break;
                case 4:
                    // Each hit only raises a flag to 1; nothing in this method clears it.
                    if (mouseX > 0 && mouseX < 110 && mouseY > 280 && mouseY < 395) {
                        this.coins = 1;
                        return;
                    }

                    if (mouseX > 250 && mouseX < 360 && mouseY > 280 && mouseY < 395) {
                        this.downKey = 1;
                        return;
                    }

                    if (mouseX > 110 && mouseX < 250 && mouseY > 205 && mouseY < 280) {
                        this.keyLeft = 1;
                        return;
                    }

                    if (mouseX > 110 && mouseX < 250 && mouseY > 400 && mouseY < 450) {
                        this.animPhase = 1;
                        return;
                    }

                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }

                    break;
                case 5:
                    // grid of three columns by seven rows, 68 x 51 pixels per zone
                    mMenuItemPosY = 134;
                    // Columns span 48 to 116, 116 to 184 and 184 to 252, so x = 116 and x = 184
                    // belong to neither column. The last row ends at y 134 + 357 = 491.
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 51) {
                        selectZone(0, 0);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 51) {
                        selectZone(1, 0);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 51) {
                        selectZone(2, 0);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY + 51 && mouseY < mMenuItemPosY + 102) {
                        selectZone(0, 1);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY + 51 && mouseY < mMenuItemPosY + 102) {
                        selectZone(1, 1);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY + 51 && mouseY < mMenuItemPosY + 102) {
                        selectZone(2, 1);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY + 102 && mouseY < mMenuItemPosY + 153) {
                        selectZone(0, 2);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY + 102 && mouseY < mMenuItemPosY + 153) {
                        selectZone(1, 2);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY + 102 && mouseY < mMenuItemPosY + 153) {
                        selectZone(2, 2);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY + 153 && mouseY < mMenuItemPosY + 204) {
                        selectZone(0, 3);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY + 153 && mouseY < mMenuItemPosY + 204) {
                        selectZone(1, 3);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY + 153 && mouseY < mMenuItemPosY + 204) {
                        selectZone(2, 3);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY + 204 && mouseY < mMenuItemPosY + 255) {
                        selectZone(0, 4);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY + 204 && mouseY < mMenuItemPosY + 255) {
                        selectZone(1, 4);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY + 204 && mouseY < mMenuItemPosY + 255) {
                        selectZone(2, 4);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY + 255 && mouseY < mMenuItemPosY + 306) {
                        selectZone(0, 5);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY + 255 && mouseY < mMenuItemPosY + 306) {
                        selectZone(1, 5);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY + 255 && mouseY < mMenuItemPosY + 306) {
                        selectZone(2, 5);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > mMenuItemPosY + 306 && mouseY < mMenuItemPosY + 357) {
                        selectZone(0, 6);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > mMenuItemPosY + 306 && mouseY < mMenuItemPosY + 357) {
                        selectZone(1, 6);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > mMenuItemPosY + 306 && mouseY < mMenuItemPosY + 357) {
                        selectZone(2, 6);
                        return;
                    }

                    if (this.helpEnabled != 0 && mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                        return;
                    }

                    if (this.helpEnabled != 0 && mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }

                    break;
                case 6:
                    mMenuItemPosY = 305;
                    // While confirmMode is set, the row checks are skipped and any touch only
                    // raises keyFire.
                    if (this.confirmMode == 0) {
                        if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                            setState(6, 0);
                            return;
                        }
                        if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                            setState(6, 1);
                            return;
                        }
                        if (mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                            return;
                        }
                        break;
                    }
                    this.keyFire = 1;
                    return;
                case 8:
                    mMenuItemPosY = 337;
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(8, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(8, 1);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 13:
                    mMenuItemPosY = 209;
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(13, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(13, 1);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 60 && mouseY < mMenuItemPosY + 90) {
                        setState(13, 2);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 90 && mouseY < mMenuItemPosY + 120) {
                        setState(13, 3);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 120 && mouseY < mMenuItemPosY + 150) {
                        setState(13, 4);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 150 && mouseY < mMenuItemPosY + 180) {
                        setState(13, 5);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 180 && mouseY < mMenuItemPosY + 210) {
                        setState(13, 6);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 210 && mouseY < mMenuItemPosY + 240) {
                        setState(13, 7);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 15:
                    mMenuItemPosY = 256;
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(15, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(15, 1);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 60 && mouseY < mMenuItemPosY + 90) {
                        setState(15, 2);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 90 && mouseY < mMenuItemPosY + 120) {
                        setState(15, 3);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 120 && mouseY < mMenuItemPosY + 150) {
                        setState(15, 4);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 16:
                    // Only the y range is tested here, so each band is active across its whole
                    // width.
                    if (mouseY > 230 && mouseY < 280) {
                        this.keyLeft = 1;
                        return;
                    }

                    if (mouseY > 360 && mouseY < 410) {
                        this.animPhase = 1;
                        return;
                    }

                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 17:
                    mMenuItemPosY = 305;
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(17, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(17, 1);
                        return;
                    }
                    if (mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                        return;
                    }
                    break;
                case 21:
                    mMenuItemPosY = 339;
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(21, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(21, 1);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 26:
                    mMenuItemPosY = 337;
                    if (mouseY > mMenuItemPosY && mouseY < mMenuItemPosY + 30) {
                        setState(26, 0);
                        return;
                    }
                    if (mouseY > mMenuItemPosY + 30 && mouseY < mMenuItemPosY + 60) {
                        setState(26, 1);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                default:
                    // When help is on, the bottom-left corner is consumed with no action, so it
                    // never reaches the keyFire fallback below.
                    if (this.helpEnabled != 0 && mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                        return;
                    }
                    // When menuItem is 0, the bottom-right corner is not a back button and is
                    // handled like any other touch.
                    if (this.menuItem != 0 && mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }

                    // Any touch not caught above counts as a confirm on screens that have no table
                    // of their own.
                    this.keyFire = 1;

                    break;
            }
        }
    }

    public final void pointerReleased(int mouseX, int mouseY) {
        // Release clears every key bit at once, whichever touch set it.
        mKeysPressed = 0;

        resetCounters();
    }

}
