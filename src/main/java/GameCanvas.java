import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Game screen: key flags, staged loading, menus, text wrapping, and a saveData buffer holding
 * sound mode, cells and score values.
 */
public final class GameCanvas extends BaseCanvas {

    /**
     * -1 stands for no position recorded yet.
     */
    public static int touchedIndex = -1;
    public static int lastRecordKey = -1;
    public static GameCanvas instance;
    public static int languageIndex;
    /**
     * Each menu reads its highlighted row from its own menuSelections slot: 2 for main, 3 for language,
     * 8 for exit, 13 for pause, 15 for options, 17 for sound, 21 for reset, 26 for quit and 28 for link. A row
     * is lit when that slot equals the row's position among the selectable rows.
     */
    public byte[] menuSelections;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    public int exitRequested;
    public int keySoftRight;
    public int keyClear;
    public int keyBack;
    public int keyStar;
    public int keyPound;
    public int keyUpLeft;
    public int keyJump;
    public int keyUpRight;
    public int keyOther;
    public boolean canJump;
    public int keyHeld;
    /**
     * Static, so it is shared by every instance. It selects the hit-test table in pointerPressed,
     * and values without a case fall to the default branch.
     */
    public static int screenState = 0;
    public int nextScreen;
    public int stateStep;
    public int delayTimer;
    public int soundMode;
    public int vibrationEnabled;
    public int touchKeysShown;
    public Alert alert;
    public RecordStore recordStore;
    // Saved settings; level states start at index 10, three levels per row.
    public byte[] saveData;
    private Random random;
    public int vibrationRequest;
    private ImageSprite backgroundSprite;
    private ImageSprite foregroundSprite;
    private ImageSprite secondLoadingImage;
    private ImageSprite firstLoadingImage;
    private ImageSprite thirdLoadingImage;
    private ImageSprite menuBackdrop;
    private ImageSprite levelGridSheet;
    public int index;
    public int mapReadOffset;
    private ImageSprite playerSheet;
    private ImageSprite[] levelSheets;
    private ImageSprite[] storyPictures;
    private ImageSprite[] backgroundLayerSheets;
    private ImageSprite[] backgroundTileSheets;
    private ImageSprite[] backgroundStripSheets;
    private ImageSprite backgroundLayer;
    private ImageSprite backgroundTiles;
    private ImageSprite backgroundStrip;
    private ImageSprite firstStoryPicture;
    private ImageSprite secondStoryPicture;
    private ImageSprite thirdStoryPicture;
    private ImageSprite levelSheet;
    private ImageSprite objectSheet;
    private int cellViewX;
    private int cellViewY;
    private int screenWidth;
    private int screenHeight;
    public int frameTick;
    private ImageSprite fontPrimary;
    public byte[] cellX;
    public int[] cellY;
    public byte[] cellType;
    public byte[] cellFlag;
    public int[] cellDx;
    public int[] cellState;
    public int mapChunkIndex;
    public int cursorRow;
    public int cursorCol;
    public int cheatProgressA;
    public int cheatProgressB;
    // key-code sequences, written as ASCII digits
    // Key code sequences, terminated by 0, that toggle the cheats
    public static int[] cheatCodeA = {49, 51, 57, 55, 51, 49, 0, 0};
    public static int[] cheatCodeB = {49, 55, 57, 51, 55, 49, 0, 0};
    public int[] cheatFlags;
    public int menuResult;
    public int timerTicks;
    public int timerMinutes;
    public int timerSeconds;
    public int mapSize;
    public short[] chunkSizes;
    public short[] chunkOffsets;
    public DataInputStream dataReader;
    public byte[] levelBytes;
    public boolean resultSoundPlayed;
    private ImageSprite brandImage;
    private int brandIndex;
    private long brandTimer;
    private boolean brandActive;
    private boolean brandSplashDone;
    private ImageSprite bannerSprite;
    public boolean inGame;
    public int savedScreenState;
    public int savedNextScreen;
    public int savedSoftKeyLeft;
    public int savedSoftKeyRight;
    public static int savedSoundId;
    public int softKeyLeft;
    public int softKeyRight;
    public int titleScreenReached;
    public Graphics graphics;
    public int fontOffset;
    public int invulnerableTimer;
    public int hintShown;
    public int cameraReadoutShown;
    public int worldIndex;
    public int stageIndex;
    public int themeIndex;
    public int playerX;
    public int playerY;
    public int velocityX;
    public int facing;
    public int playerState;
    public int inputLock;
    public int doubleJumped;
    public int standing;
    public int knockedBack;
    public int velocityY;
    public int cameraY;
    public int cameraStartY;
    public int spawnTimer;
    public int itemsCollected;
    public int lives;
    public int score;
    public int nextExtraLifeRings;
    public int messageTimer;
    public String message;
    public int goalSignTurn;
    public int goalSignTurned;
    public int levelIndex;
    public int selectColumn;
    public int selectRow;
    public int hasCheckpoint;
    public int checkpointX;
    public int checkpointY;
    public int checkpointSeconds;
    public int checkpointMinutes;
    public int checkpointTicks;
    public int bossHitTimer;
    public int bossHealth;
    public int bossStompTimer;
    public int bossState;
    public int bossPathTimer;
    public int bossPathSegment;
    public int orbitX;
    public int orbitY;
    public int orbitX2;
    public int orbitY2;
    public int bossAngle;
    public int bossAngleSpeed;
    public int bossRadius;
    public int bossFallOffset;
    public int bossFallSpeed;
    public int bossX;
    public int bossY;
    // sine of 0..360 degrees in 22.5 degree steps, scaled by 256
    public int[] sinTable;
    public int soundId;
    public static int demoCounter = 0;
    public byte[] soundTypes;
    public int endState;
    public int stateCountdown;
    private ImageSprite scrollSprite;
    public byte[] tileRows;
    private static final byte[] tileRowsTheme0 = {0, 0, 0, 0, 1, 1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0, 1, 1, 5, 0, 0,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 6, 0, 5, 1, 7, 0, 0, 0, 0, 0, 1, 1, 5, 0, 6, 0, 0, 0, 7, 5, 1, 0, 0, 0, 0, 0, 1,
            1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0};
    private static final byte[] tileRowsTheme1 = {0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4, 2, 3, 0, 0,
            0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 7, 1, 0, 5, 1, 0, 0, 6, 4, 2, 7, 0, 1, 0, 0, 1, 0, 0, 3, 0, 7, 0, 0, 7, 1, 4,
            1, 0, 0, 0, 0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4};
    private static final byte[] tileRowsTheme2 = {0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0, 3, 6, 6, 0,
            2, 7, 7, 0, 1, 2, 1, 0, 0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0};
    private static final byte[] tileRowsTheme3 = {0, 0, 6, 0, 1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0, 3, 1, 5, 0,
            0, 6, 0, 0, 1, 1, 7, 0, 6, 0, 2, 0, 1, 7, 3, 0, 0, 0, 4, 0, 1, 1, 5, 0, 0, 2, 6, 0, 7, 3, 1, 0, 0, 0, 6, 0,
            1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0};
    private static final byte[] tileRowsTheme4 = {0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0, 5, 7, 6, 0,
            0, 2, 7, 0, 1, 3, 2, 0, 0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0};
    private static final byte[] tileRowsTheme5 = {1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7, 6, 5, 2, 5,
            5, 7, 3, 5, 1, 4, 5, 1, 1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7};
    public int[] enemyHitTop;
    public int[] enemyHitBottom;
    public int[] enemyHitHalfWidth;
    public int[] bossPath;
    public int[] bossPathStart;
    public int audioSupport;
    public String appVersion;
    public String multiLanguageSetting;
    public String upSell;
    public String upSellUrl;
    public String softKeyPosition;
    public String demoMode;
    public static String demoUrl;
    public static String firstRunFlag;
    public static String vfLink;
    public int languageRowShown;
    public int difficultyExtra;
    public int idleCounter;
    public int softKeyMode;
    public int[] storyPages;
    public int storyIndex;
    public byte[] storyPictureAnchors;
    public int slideX;
    public int slideY;
    public int offsetX;
    public int offsetY;
    public int[] indicatorTextIds;
    public Image[] iconImages;
    public static boolean pauseRequested;
    public int baseX;
    public int[] proportionalGlyphWidths;
    public int[] proportionalGlyphOffsets;
    public String[] wrappedLines;
    public int lastLineIndex;
    public int charsDrawn;
    public int charLimit;
    public int textTruncated;
    // Touches are dropped while this lies in 0..9; pickMenuRow loads it with 9.
    public static int touchCooldown;
    public int cursorAnimationCounter;
    public int scoreY;
    public int livesX;
    public int flagSparkleTimer;
    public int livesAtEntry;
    public int bonusCleared;
    public int barX;
    public int barY;
    public int barWidth;
    public int barHeight;
    public int softKeyY;
    public int softKeyLeftX;
    public int softKeyRightX;
    public int popupX;
    public int popupY;
    public int popupWidth;
    public int popupHeight;
    public int lineHeight;
    public int pageSize;
    public int pageIndex;
    public int pageCount;
    public int textScroll;
    public int textLines;
    public int charSpacing;
    public int wordSpacing;
    public int marginLeft;
    public int marginTop;
    public int gridX;
    public int gridY;
    public int cellSize;
    public int gridCols;
    public int gridRows;
    /**
     * Bit mask built from screen-state-1 touches using bits 1, 2, 4 and 8; pointerReleased resets
     * it to 0.
     */
    public static int touchKeysPressed;
    public boolean cheatUnlocked;
    public int hintIndex;
    public int textReadIndex;
    public int wordDelimiter;
    public char[] textChars;
    public int wrapWidth;
    public int textLength;
    public int messageScroll;
    public int messageVisibleLines;
    public int titleTextIndex;
    public int returnState;
    public String currentText;
    public int splitCount;
    public static int volumeStep;
    public int menuColumn;
    public int menuRow;
    public int previousLanguage;
    public int bonusUnlocked;
    public int lastRow;
    public int messageVisible;
    public int messageShown;
    public int newHighScore;
    public int highScoreSlot;
    public int itemsTallied;
    public int timeBonus;
    public int cellTypeCurrent;
    public int deltaX;
    public int deltaY;
    public int menuStep;
    public int freeSlot;
    public int menuCursor;
    public int menuTotal;
    public int cellCount;
    public int tickCount;
    public int frameDelay;
    public int lastTick;
    public int idleTime;
    public static String[] messages;
    public int charCode;
    public int labelCount;
    public String charString;
    public int touchMenuTop;
    public int exitState;
    public int exitCode;

    static {
        // This block dereferences Shell.sInstance, so that must be assigned before this class is
        // first touched. A VF_LINK property overrides demoUrl and forces firstRunFlag to "1".
        demoUrl = Shell.sInstance.getAppProperty("ms-demoUrl");
        firstRunFlag = Shell.sInstance.getAppProperty("ms-vodaDemo");
        vfLink = Shell.sInstance.getAppProperty("VF_LINK");
        if (vfLink != null) {
            firstRunFlag = "1";
            demoUrl = vfLink;
        } else {
            // Without VF_LINK, firstRunFlag comes from ms-vodaDemo and may be null until the
            // constructor defaults it to "0".
            firstRunFlag = Shell.sInstance.getAppProperty("ms-vodaDemo");
        }
        pauseRequested = false;
        touchCooldown = 10;
        touchKeysPressed = 0;
        volumeStep = 0;
    }

    public final void handleLeftSoftKey() {
        // With softKeyMode set, the code decides the action. Otherwise any code only raises keyFire,
        // which is the reverse of handleRightSoftKey.
        if (softKeyMode != 0) {
            if (softKeyRight == 2) {
                keyBack = 1;
            }
            if (softKeyRight == 4) {
                nextScreen = 13;
            }
            if (softKeyRight == 5) {
                // Rows of storyPages are five ints wide, and the fifth is a code. Rows whose
                // code is 0 are skipped. The loop has no bound, so some row from storyIndex
                // onward must have a nonzero code or the index runs off the array.
                while (storyPages[storyIndex * 5 + 4] == 0)
                    storyIndex++;

                keyFire = 1;
                textTruncated = 0;
                charLimit = 0;
            }
            if (softKeyRight == 6) {
                nextScreen = 1;
            }
            if (softKeyRight == 7) {
                exitRequested = 1;
            }
            if (softKeyRight == 10) {
                nextScreen = 2;
                return;
            }
        } else {
            keyFire = 1;
        }
    }

    public final void handleRightSoftKey(int action) {
        // With softKeyMode set, every code only raises keyFire. Without it, the code is mapped the
        // way handleLeftSoftKey maps softKeyRight.
        if (softKeyMode != 0) {
            keyFire = 1;
            return;
        }

        if (action == 2) {
            keyBack = 1;
        }
        if (action == 4) {
            nextScreen = 13;
        }
        if (action == 5) {
            // Same skip as handleLeftSoftKey: rows with code 0 are passed over. There is no bound, so
            // a nonzero code must exist at or after storyIndex.
            while (storyPages[storyIndex * 5 + 4] == 0)
                storyIndex++;

            screenState = 23;
            int pageStart = storyIndex * 5;

            // A negative code picks the next screen: -1 gives 2, -2 gives 9, -3 gives 5, and -6
            // also rewinds storyIndex to 0. Any other code leaves screen unchanged while
            // screenState still becomes 23.
            if (storyPages[pageStart + 4] == -1) {
                nextScreen = 2;
            }
            if (storyPages[pageStart + 4] == -2) {
                nextScreen = 9;
            }
            if (storyPages[pageStart + 4] == -3) {
                nextScreen = 5;
            }
            if (storyPages[pageStart + 4] == -6) {
                storyIndex = 0;
                nextScreen = 20;
            }
        }
        if (action == 6) {
            nextScreen = 1;
        }
        if (action == 7) {
            exitRequested = 1;
        }
        if (action == 10) {
            nextScreen = 2;
        }
    }

    /**
     * Only the transient key flags are cleared. exitRequested, keyOther and keyHeld keep their
     * values.
     */
    private void clearKeyFlags() {
        keySoftRight = 0;
        keyClear = 0;
        keyUp = 0;
        keyLeft = 0;
        keyFire = 0;
        keyRight = 0;
        keyDown = 0;
        keyBack = 0;
        keyStar = 0;
        keyPound = 0;
        keyUpLeft = 0;
        keyJump = 0;
        keyUpRight = 0;
    }

    public final void openResumePrompt() {
        // A resume prompt only opens from states other than 0, 7, 10, 11 and 19. The inner check on 7
        // keeps an already open pause from overwriting the saved state with its own.
        if (screenState != 10 && screenState != 11 && screenState != 19 && screenState != 0) {
            if (screenState != 7) {
                // The state is saved before the soundCommand calls and the screen change
                // below, so the values from before the pause are what get kept for the return.
                savedScreenState = screenState;
                savedNextScreen = nextScreen;
                savedSoftKeyLeft = softKeyLeft;
                savedSoftKeyRight = softKeyRight;
                savedSoundId = SoundPlayer.getCurrentPlayer();
                soundCommand(2, 0, 0);
                soundId = -1;
                soundCommand(1, -1, 1);
                nextScreen = 7;
                screenState = 7;
                stateStep = 1;
                clearKeyFlags();
                System.currentTimeMillis();
            }
        }
    }

    public GameCanvas() {
        new ImageSprite();
        this.menuSelections = new byte[34];
        this.keyUp = 0;
        this.keyDown = 0;
        this.keyLeft = 0;
        this.keyRight = 0;
        this.keyFire = 0;
        this.exitRequested = 0;
        this.keySoftRight = 0;
        this.keyClear = 0;
        this.keyBack = 0;
        this.keyStar = 0;
        this.keyPound = 0;
        this.keyUpLeft = 0;
        this.keyJump = 0;
        this.keyUpRight = 0;
        this.keyOther = 0;
        this.canJump = true;
        this.keyHeld = 0;
        this.nextScreen = 3;
        this.stateStep = 1;
        this.soundMode = 1;
        this.vibrationEnabled = 0;
        this.touchKeysShown = 1;
        this.alert = null;
        this.recordStore = null;
        this.saveData = new byte[220];
        this.vibrationRequest = 0;
        this.backgroundSprite = null;
        this.foregroundSprite = null;
        this.secondLoadingImage = null;
        this.firstLoadingImage = new ImageSprite(196618);
        this.thirdLoadingImage = null;
        this.menuBackdrop = null;
        this.levelGridSheet = null;
        this.levelSheets = new ImageSprite[6];
        this.storyPictures = new ImageSprite[27];
        this.backgroundLayerSheets = new ImageSprite[6];
        this.backgroundTileSheets = new ImageSprite[6];
        this.backgroundStripSheets = new ImageSprite[6];
        this.cellX = new byte[354];
        this.cellY = new int[354];
        this.cellType = new byte[355];
        this.cellFlag = new byte[354];
        this.cellDx = new int[354];
        this.cellState = new int[354];
        this.cheatProgressA = 0;
        this.cheatProgressB = 0;
        this.cheatFlags = new int[]{0, 0, 0, 0, 0, 0};
        this.chunkSizes = new short[21];
        this.chunkOffsets = new short[21];
        this.resultSoundPlayed = true;
        this.brandImage = new ImageSprite();
        this.brandIndex = 0;
        this.brandTimer = System.currentTimeMillis();
        this.brandActive = true;
        this.brandSplashDone = false;
        this.inGame = false;
        this.titleScreenReached = 0;
        this.fontOffset = 0;
        this.cameraReadoutShown = 0;
        this.inputLock = 0;
        this.levelIndex = 0;
        this.selectColumn = 0;
        this.selectRow = 0;
        // Four entries past 360 degrees repeat the first four, so reading index + 4 (90 degrees
        // later, a cosine) stays in bounds for any index 0..15. Worked value: sin 22.5 degrees *
        // 256 = 97.97, stored as 98.
        this.sinTable = new int[]{0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 0,
                98, 181, 237};
        this.soundId = 0;
        this.soundTypes = new byte[]{2, 3, 3, 3, 3, 1, 1, 3, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2};
        this.enemyHitTop = new int[]{0, 0, 0, 0, 0, 0};
        this.enemyHitBottom = new int[]{26, 21, 24, 26, 21, 24};
        this.enemyHitHalfWidth = new int[]{7, 9, 11, 7, 8, 7};
        this.bossPath = new int[]{0, 0, 10, 0, 0, 0, 4, 38, 2, 0, -4, 0, 20, 3, 0, 0, 0, 50, 4, 1, 4, 0, 40, 5, 0,
                0, 0, 50, 6, 1, -4, 0, 20, 7, 0, 0, 0, 50, 2, 1, 0, 4, 50, 9, 2, -4, 0, 20, 10, 2, 4, 0, 40, 11, 2, -4,
                0, 40, 10, 2, -2, 4, 40, 13, 3, 2, 0, 80, 14, 3, -8, 6, 20, 15, 3, 2, 0, 80, 16, 3, -8, -6, 10, 17, 3,
                0, 0, 160, 18, 4, -8, -6, 10, 13, 3, 0, 4, 38, 20, 0, 4, 0, 20, 21, 0, 0, 0, 50, 22, 5, -4, 0, 40, 23,
                0, 0, 0, 50, 24, 5, 4, 0, 20, 25, 0, 0, 0, 50, 26, 5, -4, 0, 20, 27, 0, 0, 8, 16, 28, 0, 0, -4, 32, 29,
                0, 16, 0, 10, 30, 0, 0, 8, 16, 31, 0, 0, -4, 32, 32, 0, -16, 0, 10, 33, 0, 16, 0, 5, 34, 0, 0, 8, 16,
                35, 0, 0, -4, 32, 36, 0, 4, 0, 20, 37, 0, 0, 0, 50, 38, 5, -4, 0, 40, 39, 0, 4, 0, 20, 40, 0, 0, 0, 50,
                41, 5, -4, 0, 20, 42, 0, 0, 0, 50, 43, 5, 4, 0, 40, 44, 0, 0, 8, 16, 45, 0, 0, -4, 32, 46, 0, -16, 0,
                10, 47, 0, 0, 8, 16, 48, 0, 0, -4, 32, 49, 0, 16, 0, 10, 50, 0, -16, 0, 5, 51, 0, 0, 8, 16, 52, 0, 0,
                -4, 32, 53, 0, -4, 0, 20, 54, 0, 0, 0, 50, 55, 5, 4, 0, 40, 56, 0, -4, 0, 20, 57, 0, 0, 0, 50, 58, 5,
                -4, 0, 20, 59, 0, 4, 0, 40, 60, 0, 0, 0, 50, 61, 5, -4, 0, 20, 62, 0, 0, 8, 16, 63, 0, 0, -4, 32, 64,
                0, 16, 0, 5, 65, 0, -16, 0, 10, 66, 0, 0, 8, 16, 67, 0, 0, -4, 32, 68, 0, 16, 0, 10, 69, 0, 0, 8, 16,
                70, 0, 0, -4, 32, 21, 0, 0, 4, 45, 72, 6, -2, 0, 40, 73, 6, 2, 0, 80, 74, 6, -2, 0, 80, 75, 6, 0, 2,
                40, 76, 6, 2, 0, 80, 77, 6, 0, -2, 40, 78, 6, -2, 0, 80, 73, 6, 0, 4, 50, 80, 7, 2, 0, 40, 81, 7, 0, 0,
                50, 82, 7, -8, 4, 20, 83, 7, 0, -2, 40, 84, 7, 0, 0, 50, 85, 7, 8, 4, 20, 86, 7, 0, -2, 40, 87, 7, 0,
                0, 50, 88, 7, -4, -2, 20, 89, 7, 0, 0, 50, 90, 7, -4, 2, 20, 91, 7, 0, 0, 50, 92, 7, 4, -2, 20, 93, 7,
                0, 0, 50, 94, 7, 4, 2, 20, 81, 7};
        this.bossPathStart = new int[]{1, 12, 8, 19, 71, 79, 79};
        this.audioSupport = 3;
        this.appVersion = Shell.sInstance.getAppProperty("MIDlet-Version");
        this.multiLanguageSetting = Shell.sInstance.getAppProperty("ms-multiLang");
        this.upSell = Shell.sInstance.getAppProperty("ms-upSell");
        this.upSellUrl = Shell.sInstance.getAppProperty("ms-upSellUrl");
        this.softKeyPosition = Shell.sInstance.getAppProperty("ms-skPos");
        this.demoMode = Shell.sInstance.getAppProperty("ms-demoMode");
        this.languageRowShown = 0;
        this.difficultyExtra = 0;
        this.idleCounter = 0;
        this.softKeyMode = 0;
        // storyIndex starts at row 1, not row 0. The -6 code in handleRightSoftKey is what sets it
        // back to 0.
        this.storyIndex = 1;
        // There are 27 entries, one for each slot of storyPictures.
        this.storyPictureAnchors = new byte[]{0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 3, 3, 3, 1};
        this.slideX = 0;
        this.slideY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.indicatorTextIds = new int[]{21, 9, 11, 10, 12, 14, 13, 7, 190, 192, 191};
        this.iconImages = new Image[6];
        this.proportionalGlyphWidths = new int[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 5, 2, 4, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5,
                8, 4, 4, 4, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 5, 4, 3, 3, 4, 5, 5, 3, 3, 4, 6, 5, 6, 2, 1, 5, 1, 2,
                2, 2, 1};
        this.proportionalGlyphOffsets = new int[55];
        this.wrappedLines = new String[50];
        this.cursorAnimationCounter = 0;
        this.flagSparkleTimer = 0;
        // The '0' and '*' keys wait behind cheat A (which sets this); live from the start, '*' on the
        // main menu jumped to the stage clear before any stage was loaded and failed in every paint.
        this.cheatUnlocked = false;
        this.hintIndex = 0;
        this.currentText = "";
        this.splitCount = 0;
        this.bonusUnlocked = 0;
        this.lastRow = 0;
        this.highScoreSlot = -1;
        // Missing application properties get string defaults here because later code calls equals
        // on them. softKeyPosition must be non-null before the check below.
        if (multiLanguageSetting == null) {
            multiLanguageSetting = "lang.dat";
        }
        if (upSell == null) {
            upSell = "0";
        }
        if (softKeyPosition == null) {
            softKeyPosition = "0";
        }
        if (demoMode == null) {
            demoMode = "0";
        }
        if (firstRunFlag == null) {
            firstRunFlag = "0";
        }
        // instance is set before the init calls below, so any of them that reaches the canvas
        // through it sees this object.
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();

        getKeyCode(8);
        getKeyCode(1);
        getKeyCode(6);
        getKeyCode(2);
        getKeyCode(5);

        fontPrimary = new ImageSprite("/font.png");

        // Calculate frame offsets from the frame lengths that follow the first ten entries
        int offset = 0;
        // proportionalGlyphWidths holds 65 entries, so f + 10 runs over indexes 10..64 exactly and never past
        // the end. Each offset is the sum of the lengths before it: 3, 1, 2, 5 give offsets 0, 3,
        // 4, 6.
        for (int f = 0; f < 55; f++) {
            proportionalGlyphOffsets[f] = offset;
            offset += proportionalGlyphWidths[f + 10];
        }

        try {
            // With brandIndex at 0 this loads "/brand0.png". If it fails, brandSplashDone is set,
            // and later the start screen becomes 10 instead of 29.
            brandImage.load("/brand" + brandIndex + ".png");
        } catch (Exception ex) {
            brandSplashDone = true;
        }
        random = new Random();

        // Defaults are written before the init calls. soundMode, vibrationEnabled and languageIndex are
        // then read from saveData after those calls have run.
        saveData[0] = 0;
        saveData[1] = 1;
        saveData[3] = 0;
        saveData[4] = 1;
        saveData[5] = 0;
        fillCells(1);
        resetHighScores();
        initStoryPages();
        // Only the exact string "1" turns on softKeyMode. The default "0" and any other value
        // leave it off.
        if (softKeyPosition.equals("1")) {
            softKeyMode = 1;
        }
        loadOrCreateSave();
        soundMode = saveData[0];
        vibrationEnabled = saveData[1];

        // A nonzero saveData[3] selects that language directly and skips the language chooser.
        // Otherwise, ms-multiLang "1" selects language 1, and any other value loads lang.dat.
        languageIndex = saveData[3];
        if (languageIndex != 0) {
            selectLanguage(languageIndex);
            if (!brandSplashDone) {
                nextScreen = 29;
            } else {
                nextScreen = 10;
            }
        } else if (multiLanguageSetting.equals("1")) {
            selectLanguage(1);
        } else {
            loadStrings("lang.dat");
        }

        // The images load in order inside one try. If one fails, it and every later entry stay
        // null, the error is printed, and construction still finishes.
        try {
            iconImages[0] = Image.createImage("/leftkey_0.png");
            iconImages[1] = Image.createImage("/leftkey_1.png");
            iconImages[2] = Image.createImage("/ok_key_0.png");
            iconImages[3] = Image.createImage("/ok_key_1.png");
            iconImages[4] = Image.createImage("/pause_0.png");
            iconImages[5] = Image.createImage("/pause_1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int distance;
    public int optionX;
    public int panelHeight;
    public int panelRemainder;
    public int updatePass;
    public int cooldown;

    public final void paint(Graphics g) {
        if (pauseRequested) {
            pauseRequested = false;
            openResumePrompt();
            return;
        }
        this.graphics = g;
        cursorAnimationCounter--;
        // The mask keeps cursorAnimationCounter in 0..255, so 0 wraps to 255.
        cursorAnimationCounter &= 0xff;
        updatePass = 0;
        // This loop runs exactly one pass per paint.
        while (updatePass < 1) {
            // switching screens: release the old one and preload the sprites the new one needs
            if (screenState != nextScreen) {
                // The old screen is released while screenState still names it. After that the new
                // screen starts at stateStep 1 with delayTimer 10.
                leaveScreen();
                screenState = nextScreen;
                stateStep = 1;
                delayTimer = 10;
                switch (screenState) {
                case 1:
                case 6:
                case 9:
                case 14:
                case 24:
                    levelSheet = levelSheets[themeIndex];
                    // Each theme owns three consecutive resource ids, 131072 + 3 * themeIndex +
                    // 0..2. Theme 2, for example, uses 131078..131080. Sheets are created once and
                    // then reused from the arrays.
                    if (backgroundLayerSheets[themeIndex] == null) backgroundLayerSheets[themeIndex] = new ImageSprite(131073 + 3 * themeIndex);
                    if (backgroundTileSheets[themeIndex] == null) backgroundTileSheets[themeIndex] = new ImageSprite(131074 + 3 * themeIndex);
                    if (backgroundStripSheets[themeIndex] == null) backgroundStripSheets[themeIndex] = new ImageSprite(131072 + 3 * themeIndex);
                    backgroundLayer = backgroundLayerSheets[themeIndex];
                    backgroundTiles = backgroundTileSheets[themeIndex];
                    backgroundStrip = backgroundStripSheets[themeIndex];
                    break;
                case 20:
                case 22: {
                    // Each stage set holds 5 ids. Id n loads resource 65536 + n - 1, so id 3 loads
                    // 65538.
                    int base = storyIndex * 5;
                    if (storyPictures[storyPages[base]] == null) storyPictures[storyPages[base]] = new ImageSprite(65536 + (storyPages[base] - 1));
                    // An id of 0 in the second or third slot loads nothing, and slot 0 of
                    // storyPictures is then read as it stands.
                    if (storyPictures[storyPages[base + 1]] == null && storyPages[base + 1] != 0) storyPictures[storyPages[base + 1]] = new ImageSprite(65536 + (storyPages[base + 1] - 1));
                    if (storyPictures[storyPages[base + 2]] == null && storyPages[base + 2] != 0) storyPictures[storyPages[base + 2]] = new ImageSprite(65536 + (storyPages[base + 2] - 1));
                    firstStoryPicture = storyPictures[storyPages[base]];
                    secondStoryPicture = storyPictures[storyPages[base + 1]];
                    thirdStoryPicture = storyPictures[storyPages[base + 2]];
                    break;
                }
                default:
                    break;
                }
            }
            // These are separate ifs, so an update that changed screenState would also run any
            // later-listed screen's update in the same pass.
            if (screenState == 1) updateGame();
            if (screenState == 2) updateMenu();
            if (screenState == 3) updateLanguageMenu();
            if (screenState == 4) updateLevelBrowser();
            if (screenState == 5) updateLevelSelect();
            if (screenState == 9) updateStageIntro();
            if (screenState == 6) updateRetryMenu();
            if (screenState == 7) updateResumePrompt();
            if (screenState == 8) updateExitConfirm();
            if (screenState == 10) initTables();
            if (screenState == 11) loadMapAndImages();
            if (screenState == 12) updateSplashScreen();
            if (screenState == 13) updatePauseMenu();
            if (screenState == 14) handleLevelEnd();
            if (screenState == 15) updateOptionsMenu();
            if (screenState == 16) updateTextScreen();
            if (screenState == 17) updateSoundPrompt();
            if (screenState == 19) loadSprites();
            if (screenState == 20) updateEndingScreen();
            if (screenState == 21) updateResetMenu();
            if (screenState == 22) updateStoryPage();
            if (screenState == 24) updateLevelComplete();
            if (screenState == 26) updateQuitToMenuConfirm();
            if (screenState == 27) updateAboutScreen();
            if (screenState == 28) updateLinkMenu();
            if (screenState == 29) updateBrandSplash();
            if (screenState == 31) updateTitleScreen();
            if (screenState == 32) updateInfoScreen();
            if (screenState == 33) updateIntroText();
            updatePass++;
        }
        // Values of 10 and above are left alone here. Below 10 it keeps falling by one each paint.
        if (touchCooldown < 10) touchCooldown--;
        updateEffects();
        offsetX = slideX;
        offsetY = slideY;
        if (screenState == 1) renderFrame();
        if (screenState == 2) drawMainMenu();
        if (screenState == 3) drawLanguageMenu();
        if (screenState == 5) drawStageGrid();
        if (screenState == 4) drawRecordsScreen();
        if (screenState == 9) showLevelInfo();
        if (screenState == 6) drawRetryScreen();
        if (screenState == 7) drawResumePrompt();
        if (screenState == 8) drawExitConfirm();
        if (screenState == 10) drawFirstLoadingScreen();
        if (screenState == 11) drawSecondLoadingScreen();
        if (screenState == 12) drawSplashScreen();
        if (screenState == 13) drawPauseMenu();
        if (screenState == 14) drawStageClearScreen();
        if (screenState == 15) drawOptionsMenu();
        if (screenState == 16) drawEntryList();
        if (screenState == 17) drawSoundPrompt();
        if (screenState == 19) drawThirdLoadingScreen();
        if (screenState == 20) drawBackdrop();
        if (screenState == 21) drawResetConfirm();
        if (screenState == 22) drawStoryPage();
        if (screenState == 24) drawResultsScreen();
        if (screenState == 26) drawQuitToMenuConfirm();
        if (screenState == 27) drawEntryList();
        if (screenState == 28) drawLinkMenu();
        if (screenState == 29) drawLogo();
        if (screenState == 31) drawTitle();
        if (screenState == 32) drawIntroScreen();
        if (screenState == 33) drawEntryList();
        // Integer decay truncates toward zero. For example 9 goes to 6, 4, 2, 1 and then 0, and -9
        // mirrors it.
        slideX = slideX * 2 / 3;
        slideY = slideY * 2 / 3;
        // The offsets are cleared so the indicator below is never shaken.
        offsetX = 0;
        offsetY = 0;
        int shown = softKeyRight;
        if (softKeyMode != 0) shown = softKeyLeft;
        if (screenState != 1) {
            // Values 1..6 pick a 26x22 icon at source x 28 * (shown - 1), so 3 uses x 56. Values
            // above 6 show text right-aligned, and 0 or less shows nothing.
            if (shown > 6) drawTextLine(0, screenHeight - 14 - 2, messages[indicatorTextIds[shown]], 2);
            else if (shown > 0) drawClipped(fontPrimary, screenWidth - 26 - 1, screenHeight - 22 - 1, 26, 22, 28 * (shown - 1), 136);
        }
        resultSoundPlayed = false;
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
            String firstLine = "";
            String secondLine = "";
            int j;
            for (j = 0; j < i; j++) firstLine = new StringBuffer().append(firstLine).append(c[j]).toString();
            for (j = i + 1; j < len; j++) secondLine = new StringBuffer().append(secondLine).append(c[j]).toString();
            drawTextLine(0, cursorRow, firstLine, 1);
            cursorRow += 30;
            drawTextLine(0, cursorRow, secondLine, 1);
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
                int glyphRowY = fontOffset;
                ch -= 28;
                if (ch >= 28) {
                    ch -= 28;
                    glyphRowY += 14;
                }
                graphics.setClip(sx, sy, 14, 14);
                fontPrimary.draw(graphics, sx - ch * 14, sy - glyphRowY, 20);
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
                w += proportionalGlyphWidths[ch - 32];
                w++;
            }
        }
        // Widths are stored at half size. Each glyph adds its width plus a 1-pixel gap, and the
        // sum is doubled, while codes from 102 up add nothing.
        return w << 1;
    }

    private void drawProportionalText(int x, int y, String text, int align) {
        int w = 0;
        int len = text.length();
        char[] c = text.toCharArray();
        int totalW = 0;
        for (int i = 0; i < len; i++) {
            int ch = c[i];
            if (ch < 102) {
                if (ch >= 65) ch -= 5;
                totalW += proportionalGlyphWidths[ch - 32];
                totalW++;
            }
        }
        // A trailing space drops its glyph width but keeps its 1-pixel gap, so centred text is not
        // pushed left by it.
        if (len > 1 && c[len - 1] == ' ') totalW -= proportionalGlyphWidths[0];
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
                w = proportionalGlyphWidths[ch - 32] << 1;
                if (ch > 32) {
                    graphics.setClip(sx+2, sy+2, w, 16);
                    // proportionalGlyphOffsets is indexed 10 lower than proportionalGlyphWidths for the same shifted
                    // code. The shadow copy is drawn first, 2 pixels down-right, from the band 159
                    // pixels down, and the main glyph goes over it.
                    fontPrimary.draw(graphics, sx+2 - (proportionalGlyphOffsets[ch - 42] << 1), sy+2 - 159, 20);
                    graphics.setClip(sx, sy, w, 16);
                    fontPrimary.draw(graphics, sx - (proportionalGlyphOffsets[ch - 42] << 1), sy - 30, 20);
                }
                w += 2;
                charsDrawn++;
            }
            if (ch != 107) sx += w;
        }
    }

    private void drawTitleFontText(int y, String s) {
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

    private void drawTitleFontLine(String s) {
        drawTitleFontText(cursorRow, s);
        cursorRow += 30;
    }

    private void fillScreen(int r, int g, int b) {
        graphics.setColor(r, g, b);
        // Glyph drawing leaves a small clip behind, so the clip is reset before filling.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawMenuBackground(int showBackdrop) {
        frameTick++;
        fillScreen(66, 150, 253);
        if (showBackdrop == 1) {
            menuBackdrop.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            cursorRow = 10;
        }
        // cursorRow always ends at 40, whatever the argument.
        cursorRow = 10;
        cursorRow += 30;
    }

    private void drawSplashScreen() {
        if (backgroundSprite != null) {
            frameTick++;
            fillScreen(66, 150, 253);
            backgroundSprite.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            if (saveData[28] == 2 && saveData[29] == 2 && saveData[30] == 2 && foregroundSprite != null) foregroundSprite.draw(graphics, screenWidth >> 1, 15, 3);
            // The prompt shows for 4 paints and hides for 4.
            if ((frameTick & 4) == 0) {
                drawTextLine(3, screenHeight * 90/100, messages[32], 1);
                drawTextLine(3, screenHeight * 90/100 + 14, messages[33], 1);
            }
            fontOffset = 0;
            charsDrawn = 0;
            // charsDrawn is reset and the limit set high, so the splash text is not truncated.
            charLimit = 0x270F;
            drawProportionalText(2, screenHeight - 20, ";SEGA", 0);
            // demoMode must be non-null here.
            if (demoMode.equals("1") || demoMode.equals("2")) {
                // For a 5-character string on a 240-wide screen, x = 240 - 84 + 18 = 174.
                drawProportionalText(screenWidth - (messages[178].length() + 1) * 14 + (messages[178].length() - 2) * 6, 10, messages[178], 0);
            }
        }
    }

    private void drawSecondLoadingScreen() {
        if (secondLoadingImage != null) {
            fillScreen(255, 255, 255);
            secondLoadingImage.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            // The image is drawn once. Later paints only redraw the bar over what is already on
            // screen.
            secondLoadingImage = null;
        }
        // delayTimer starts at 10 on entry, so the fill begins at 74 of 110 pixels.
        drawProgressBar(75 - delayTimer / 8);
    }

    private void drawThirdLoadingScreen() {
        if (thirdLoadingImage != null) {
            fillScreen(255, 255, 255);
            thirdLoadingImage.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
            thirdLoadingImage = null;
        }
        drawProgressBar(110 - delayTimer / 8);
    }

    private void drawFirstLoadingScreen() {
        if (firstLoadingImage != null) {
            fillScreen(255, 255, 255);
            firstLoadingImage.draw(graphics, screenWidth >> 1, screenHeight >> 1, 3);
        }
        drawProgressBar(40 - delayTimer / 8);
    }

    private void drawProgressBar(int fillWidth) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0, 0, 100);
        // A 112x4 frame surrounds a 110x2 track. The fill covers fillWidth pixels from the left, and a fillWidth
        // above 110 runs past the track.
        graphics.fillRect((screenWidth >> 1) - 55, screenHeight - 5, 112, 4);
        graphics.setColor(63, 40, 127);
        graphics.fillRect((screenWidth >> 1) - 54, screenHeight - 4, 110, 2);
        graphics.setColor(239, 144, 16);
        graphics.fillRect((screenWidth >> 1) - 54, screenHeight - 4, fillWidth, 2);
    }

    private void drawBlinkPanel(int y) {
        // Colours alternate on odd and even touchCooldown, including negative values.
        if (touchCooldown % 2 != 0) graphics.setColor(16777215);
        else graphics.setColor(6182932);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(12, y, screenWidth - 24, 30);
    }

    private void drawOptionLine(boolean highlight, String text) {
        optionX = 0;
        if (highlight) {
            // The highlight panel is skipped while the screen slides sideways.
            if (offsetX == 0) drawBlinkPanel(offsetY + cursorRow - 11);
            drawTextLine(optionX, cursorRow, text, 1);
            // The cursor animates through frames 0x71..0x74, placed left of baseX by half the
            // first frameRects entry of that frame.
            int frame = cursorAnimationCounter & 3;
            frame += 0x71;
            drawAt(fontPrimary, baseX - 0xE - (frameRects[frame << 2] >> 1) + 5, offsetY + cursorRow - 1, frame);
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

    private void drawMenuPanel(int height) {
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

    public int listPanelHeight;
    public int storyPanelTop;
    public int bodyHeight;

    private void drawMainMenu() {
        byte value;
        drawMenuBackground(1);
        cursorRow = 30;
        // This method only ever sets difficultyExtra, hintIndex and idleCounter to 1 and never
        // clears them, so values from an earlier call carry into the row offsets.
        if (upSell.equals("1") || upSell.equals("2")) {
            difficultyExtra = 1;
        }
        if (demoMode.equals("1")) {
            hintIndex = 1;
        }
        if (demoMode.equals("2")) {
            idleCounter = 1;
            hintIndex = 2;
        }
        // The optional rows shift every later index, so the options stay numbered without gaps.
        // With demoMode "2" and difficultyExtra 1, the rows are 185 at 0, 187 at 1, 199 at
        // hintIndex 2, then 3 to 6, and the last row at 7. The height for that case with
        // cheatFlags[0] 0 is (6+0+1+1)*30+36 = 276.
        drawMenuPanel((6 + cheatFlags[0] + difficultyExtra + idleCounter) * 30 + 36);
        drawCenteredLine(messages[1]);
        advanceLine();
        if (demoMode.equals("1")) {
            drawOptionLine(menuSelections[2] == 0, messages[187]);
        } else
        if (demoMode.equals("2")) {
            drawOptionLine(menuSelections[2] == 0, messages[185]);
            drawOptionLine(menuSelections[2] == 1, messages[187]);
        }
        if (difficultyExtra == 1) {
            drawOptionLine(menuSelections[2] == 0 + hintIndex, messages[199]);
        }
        if (demoMode.equals("0")) {
            drawOptionLine(menuSelections[2] == 0 + difficultyExtra, messages[2]);
        }
        value = (byte)(menuSelections[2] == 1 + difficultyExtra + idleCounter ? 1 : 0);
        drawOptionLine(value != 0, messages[3]);
        value = (byte)(menuSelections[2] == 2 + difficultyExtra + idleCounter ? 1 : 0);
        drawOptionLine(value != 0, messages[4]);
        value = (byte)(menuSelections[2] == 3 + difficultyExtra + idleCounter ? 1 : 0);
        drawOptionLine(value != 0, messages[5]);
        value = (byte)(menuSelections[2] == 4 + difficultyExtra + idleCounter ? 1 : 0);
        drawOptionLine(value != 0, messages[6]);
        advanceLine();
        if (demoMode.equals("1") || demoMode.equals("2")) {
            drawOptionLine(menuSelections[2] == 5 + difficultyExtra + idleCounter, messages[179]);
        } else {
            drawOptionLine(menuSelections[2] == 5 + difficultyExtra + idleCounter, messages[7]);
        }
    }

    private void drawStoryPage() {
        int i = 0;
        drawMenuBackground(0);
        frameTick++;
        storyPanelTop = 210;
        cursorRow = storyPanelTop + 11;
        // storyPages holds five entries per page. Only the first three are used here, as frame
        // keys for the three backdrop sprites.
        i = storyIndex * 5;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawStoryPicture(firstStoryPicture, storyPages[i]);
        drawStoryPicture(secondStoryPicture, storyPages[i + 1]);
        drawStoryPicture(thirdStoryPicture, storyPages[i + 2]);
        bodyHeight = screenHeight - storyPanelTop;
        graphics.setColor(0x10347b);
        graphics.fillRect(0, storyPanelTop, screenWidth, bodyHeight);
        bodyHeight -= 36;
        // Number of visible list rows. With screenHeight 640, bodyHeight becomes 430 and then 394,
        // giving (394-22)/20 = 18 rows.
        messageVisibleLines = (bodyHeight - 22) / 20;
        graphics.setColor(0xff9b00);
        graphics.fillRect(1, storyPanelTop + 1, screenWidth - 2, bodyHeight - 2);
        drawRectOutline(1, storyPanelTop + 1, screenWidth - 2, bodyHeight - 2, 255, 255, 150, 209, 125, 0);
        drawRectOutline(7, storyPanelTop + 1 + 6, screenWidth - 2 - 12, bodyHeight - 2 - 12, 209, 125, 0, 255, 255, 150);
        // frameTick & 4 shows the arrows for 4 frames and hides them for 4. The up arrow appears
        // only when scrolled (messageScroll > 0), and the down arrow only while messageScroll +
        // messageVisibleLines <= lastLineIndex.
        if ((frameTick & 4) == 0) {
            if (messageScroll > 0){
                drawClipped(fontPrimary, (screenWidth - 10) >> 1, (storyPanelTop + 1), 9, 5, 0, 0);
            }
            if (messageScroll + messageVisibleLines <= lastLineIndex)
                drawClipped(fontPrimary, (screenWidth - 10) >> 1, (storyPanelTop + bodyHeight) - 6, 9, 5, 0, 4);
        }
        charsDrawn = 0;
        textTruncated = 0;
        // wrappedLines must hold at least messageScroll + messageVisibleLines entries.
        for (index = 0; index < messageVisibleLines; index++) {
            drawProportionalText(9, cursorRow, wrappedLines[index + messageScroll], 0);
            cursorRow += 30;
        }

        // Capped so the counter stops at 9999 instead of growing each frame.
        if (charLimit < 9999)
            charLimit++;
    }

    // storyPictureAnchors picks where on screen the image is anchored
    private void drawStoryPicture(ImageSprite sprite, int pictureId) {
        // Key 0 means the slot has no image. Table values outside 0 to 4 also draw nothing.
        if (pictureId == 0)
            return;
        byte placement;
        if ((placement = storyPictureAnchors[pictureId]) == 0) {
            // These anchor values match the Graphics constants: 20 is TOP|LEFT, 36 is BOTTOM|LEFT,
            // 40 is BOTTOM|RIGHT and 3 is HCENTER|VCENTER.
            sprite.draw(graphics, 0, 0, 20);
        }
        if (placement == 1) {
            sprite.draw(graphics, 4, storyPanelTop, 36);
        }
        if (placement == 2) {
            sprite.draw(graphics, screenWidth - 4, storyPanelTop, 40);
        }
        if (placement == 3) {
            sprite.draw(graphics, screenWidth / 2, storyPanelTop / 2, 3);
        }
        if (placement == 4) {
            int i = screenHeight;
            sprite.draw(graphics, screenWidth / 2, i / 2, 3);
        }
    }

    /**
     * Draws only the first of the page's five storyPages entries.
     */
    private void drawBackdrop() {
        drawMenuBackground(0);
        int i = storyIndex * 5;
        drawStoryPicture(firstStoryPicture, storyPages[i]);
    }

    private void drawOptionsMenu() {
        drawMenuBackground(1);
        cursorRow = 30;
        int audioRowCount = 0;
        // audioRowCount is the number of extra rows for audioSupport: one row for 1 or 2, and two rows for 3.
        if (audioSupport == 1 || audioSupport == 2) {
            audioRowCount = 1;
        }
        if (audioSupport == 3) {
            audioRowCount = 2;
        }
        if (multiLanguageSetting.equals("1")) {
            // Set here but never cleared, so the language row stays once added.
            languageRowShown = 1;
        }
        // With audioSupport 3 and the language row, the height is (2+2+1+1+1)*30+6 = 216.
        drawMenuPanel((2 + audioRowCount + 1 + languageRowShown + 1) * 30 + 6);
        drawCenteredLine(messages[4]);
        advanceLine();
        if (audioSupport != 0) {
            if (audioSupport == 1) {
                byte firstRowSelected = (byte)(menuSelections[15] == 0 ? 1 : 0);
                if (soundMode == 0) {
                    drawOptionLine(firstRowSelected != 0, messages[58]);
                } else
                if (soundMode == 1) {
                    drawOptionLine(firstRowSelected != 0, messages[57]);
                }
            } else
            if (audioSupport == 2) {
                byte firstRowSelected = (byte)(menuSelections[15] == 0 ? 1 : 0);
                if (soundMode == 0) {
                    drawOptionLine(firstRowSelected != 0, messages[56]);
                } else
                if (soundMode == 2) {
                    drawOptionLine(firstRowSelected != 0, messages[55]);
                }
            } else {
                byte firstRowSelected = (byte)(menuSelections[15] == 0 ? 1 : 0);
                if (soundMode == 0) {
                    drawOptionLine(firstRowSelected != 0, messages[58]);
                    drawOptionLine(menuSelections[15] == 1, messages[56]);
                } else
                if (soundMode == 1) {
                    // volumeStep picks among consecutive message entries starting at 210 or
                    // 207.
                    drawOptionLine(firstRowSelected != 0, messages[210 + volumeStep]);
                    drawOptionLine(menuSelections[15] == 1, messages[56]);
                } else {
                    drawOptionLine(firstRowSelected != 0, messages[58]);
                    drawOptionLine(menuSelections[15] == 1, messages[207 + volumeStep]);
                }
            }
        }
        if (vibrationEnabled == 0) {
            drawOptionLine(menuSelections[15] == audioRowCount, messages[17]);
        } else {
            drawOptionLine(menuSelections[15] == audioRowCount, messages[16]);
        }
        if (touchKeysShown == 0) {
            drawOptionLine(menuSelections[15] == audioRowCount + 1, messages[206]);
        } else {
            drawOptionLine(menuSelections[15] == audioRowCount + 1, messages[205]);
        }
        if (languageRowShown == 1) {
            drawOptionLine(menuSelections[15] == audioRowCount + 1 + 1, messages[18]);
        }
        // The last row follows vibration at audioRowCount, touchKeys at audioRowCount+1 and the optional language row.
        drawOptionLine(menuSelections[15] == audioRowCount + 1 + 1 + languageRowShown, messages[50]);
    }

    private void drawRecordsScreen() {
        drawMenuBackground(1);
        cursorRow = 30;
        drawMenuPanel(240);
        drawCenteredLine(messages[54]);
        advanceLine();
        if ((frameTick & 4) == 0) {
            cursorCol += offsetX;
            if (menuRow > 0) {
                drawClipped(fontPrimary, offsetX + ((screenWidth - 10) >> 1), offsetY + cursorRow - 6, 9, 5, 0, 0);
            }
            // From offset 10, saveData holds three bytes per row, for row r at 10 + r*3 + column.
            // A nonzero byte one row on (+3) or one column on (+1) is what shows the down or right
            // arrow.
            if (menuRow < 6 && saveData[10 + menuRow * 3 + menuColumn + 3] != 0) {
                drawClipped(fontPrimary, offsetX + ((screenWidth - 10) >> 1), offsetY + cursorRow + 240 - 42, 9, 5, 0, 4);
            }
            if (menuColumn > 0) {
                drawClipped(fontPrimary, offsetX + 25, offsetY + cursorRow + 60, 5, 9, 0, 0);
            }
            if (menuColumn < 2 && saveData[10 + menuRow * 3 + menuColumn + 1] != 0) {
                drawClipped(fontPrimary, offsetX + screenWidth - 30, offsetY + cursorRow + 60, 5, 9, 4, 0);
            }
        }
        advanceLine();
        drawCenteredLine(messages[61 + menuRow]);
        drawCenteredLine(messages[34]);
        drawCenteredLine((new StringBuffer()).append("ACT ").append(menuColumn + 1).toString());
        advanceLine();
        for (int i = 0; i < 3; i++) {
            // Each row owns 9 slots and each column 3, so row 1, column 2, item 0 gives 9 + 6 + 0
            // = 15.
            int recordSlot = menuRow * 9 + menuColumn * 3 + i;
            // the highlighted entry blinks
            if (highScoreSlot != recordSlot || (frameTick & 4) == 0) {
                int recordScore;
                // A negative getHighScore result is shown as its magnitude.
                if ((recordScore = getHighScore(menuColumn + menuRow * 3, i)) < 0) {
                    recordScore = -recordScore;
                }
                drawTextLine(0, cursorRow, (new StringBuffer()).append("     ").append(recordScore).toString(), 1);
                drawClipped(fontPrimary, baseX, cursorRow + offsetY - 4, 22, 22, 168 + i * 22, 136);
            }
            cursorRow += 30;
        }
    }

    private void drawLanguageMenu() {
        // Nothing is drawn when multiLanguageSetting is "lang.dat".
        if (multiLanguageSetting.equals("lang.dat")){
          return;
        }
        byte showBackdrop = 0;
        // Once languages exist, the menu uses panel mode 1 and a heading from messages. Before
        // that it uses panel mode 0 and a fixed heading.
        if (previousLanguage > 0) {
            showBackdrop = 1;
        }
        drawMenuBackground(showBackdrop);
        cursorRow = 30;
        drawMenuPanel(228);
        if (showBackdrop == 1)
            drawCenteredLine(messages[18]);
        else
            drawCenteredLine("LANGUAGE");
        advanceLine();
        drawOptionLine(menuSelections[3] == 0, "ENGLISH");
        drawOptionLine(menuSelections[3] == 1, "FRANkCAIS");
        drawOptionLine(menuSelections[3] == 2, "ITALIANO");
        drawOptionLine(menuSelections[3] == 3, "DEUTSCH");
        drawOptionLine(menuSelections[3] == 4, "ESPANfOL");
        drawOptionLine(menuSelections[3] == 5, "PORTUGUEhS");
    }

    private void drawResetConfirm() {
        drawMenuBackground(1);
        cursorRow = 30;
        drawMenuPanel(228);
        drawCenteredLine((new StringBuffer()).append(messages[50]).append(messages[28]).toString());
        advanceLine();
        drawCenteredLine(messages[51]);
        drawCenteredLine(messages[52]);
        drawCenteredLine(messages[53]);
        advanceLine();
        advanceLine();
        drawOptionLine(menuSelections[21] == 0, messages[25]);
        advanceLine();
        drawOptionLine(menuSelections[21] == 1, messages[24]);
    }

    private void drawSoundPrompt() {
        drawMenuBackground(0);
        cursorRow = 30;
        drawMenuPanel(96);
        drawCenteredLine(messages[15]);
        advanceLine();
        drawOptionLine(menuSelections[17] == 0, messages[25]);
        drawOptionLine(menuSelections[17] == 1, messages[24]);
    }

    private void drawResumePrompt() {
        drawMenuBackground(0);
        // Moves relative to the caller's cursorRow rather than resetting it, so the prompt depends
        // on where the previous layout ended.
        cursorRow += 200;
        drawCenteredLine(messages[26]);
        advanceLine();
        advanceLine();
        advanceLine();
        drawCenteredLine("TOUCH THE SCREEN TO RESUME");
    }

    private void drawExitConfirm() {
        drawMenuBackground(1);
        cursorRow = 30;
        advanceLine();
        advanceLine();
        drawMenuPanel(174);
        drawCenteredLine((new StringBuffer()).append(messages[22]).append(messages[28]).toString());
        advanceLine();
        drawCenteredLine(messages[29]);
        advanceLine();
        advanceLine();
        drawOptionLine(menuSelections[8] == 0, messages[25]);
        advanceLine();
        drawOptionLine(menuSelections[8] == 1, messages[24]);
    }

    private void drawQuitToMenuConfirm() {
        drawMenuBackground(1);
        cursorRow = 30;
        advanceLine();
        advanceLine();
        drawMenuPanel(174);
        if (demoMode.equals("1") || demoMode.equals("2"))
            drawCenteredLine((new StringBuffer()).append(messages[188]).append(messages[28]).toString());
        else
            drawCenteredLine((new StringBuffer()).append(messages[1]).append(messages[28]).toString());
        advanceLine();
        drawCenteredLine(messages[29]);
        advanceLine();
        advanceLine();
        drawOptionLine(menuSelections[26] == 0, messages[25]);
        advanceLine();
        drawOptionLine(menuSelections[26] == 1, messages[24]);
    }

    private void drawPauseMenu() {
        drawMenuBackground(1);
        cursorRow = 30;
        byte audioRowCount = 0;
        if (audioSupport == 1 || audioSupport == 2) {
            audioRowCount = 1;
        }
        if (audioSupport == 3) {
            audioRowCount = 2;
        }
        // With audioRowCount 2 the height is (6+2+1)*30+12 = 282. The two fixed rows take indices 0 and 1,
        // so the variable rows start at 2.
        drawMenuPanel((6 + audioRowCount + 1) * 30 + 12);
        drawCenteredLine(messages[26]);
        advanceLine();
        drawOptionLine(menuSelections[13] == 0, messages[27]);
        drawOptionLine(menuSelections[13] == 1, messages[20]);
        if (audioSupport != 0) {
            if (audioSupport == 1) {
                byte audioRowSelected = (byte)(menuSelections[13] == 2 ? 1 : 0);
                if (soundMode == 0) {
                    drawOptionLine(audioRowSelected != 0, messages[58]);
                } else
                if (soundMode == 1) {
                    drawOptionLine(audioRowSelected != 0, messages[57]);
                }
            } else
            if (audioSupport == 2) {
                byte audioRowSelected = (byte)(menuSelections[13] == 2 ? 1 : 0);
                if (soundMode == 0) {
                    drawOptionLine(audioRowSelected != 0, messages[56]);
                } else
                if (soundMode == 2) {
                    drawOptionLine(audioRowSelected != 0, messages[55]);
                }
            } else {
                byte audioRowSelected = (byte)(menuSelections[13] == 2 ? 1 : 0);
                if (soundMode == 0) {
                    drawOptionLine(audioRowSelected != 0, messages[58]);
                    drawOptionLine(menuSelections[13] == 3, messages[56]);
                } else
                if (soundMode == 1) {
                    drawOptionLine(audioRowSelected != 0, messages[210 + volumeStep]);
                    drawOptionLine(menuSelections[13] == 3, messages[56]);
                } else {
                    drawOptionLine(audioRowSelected != 0, messages[58]);
                    drawOptionLine(menuSelections[13] == 3, messages[207 + volumeStep]);
                }
            }
        }
        if (vibrationEnabled == 0) {
            drawOptionLine(menuSelections[13] == 2 + audioRowCount, messages[17]);
        } else {
            drawOptionLine(menuSelections[13] == 2 + audioRowCount, messages[16]);
        }
        if (touchKeysShown == 0) {
            drawOptionLine(menuSelections[13] == 2 + audioRowCount + 1, messages[206]);
        } else {
            drawOptionLine(menuSelections[13] == 2 + audioRowCount + 1, messages[205]);
        }
        drawOptionLine(menuSelections[13] == 2 + audioRowCount + 1 + 1, messages[5]);
        if (demoMode.equals("1") || demoMode.equals("2")) {
            drawOptionLine(menuSelections[13] == 3 + audioRowCount + 1 + 1, messages[188]);
        } else {
            drawOptionLine(menuSelections[13] == 3 + audioRowCount + 1 + 1, messages[1]);
        }
    }

    /**
     * When screenState is 33 the list is drawn without a panel or heading and may use more height.
     */
    private void drawEntryList() {
        listPanelHeight = 0;
        if (screenState == 33) {
            drawMenuBackground(0);
            listPanelHeight = screenHeight - 10;
        } else {
            drawMenuBackground(1);
            listPanelHeight = screenHeight - 40;
        }
        cursorRow = 20;
        // The panel height is capped at 205, which limits the list to (205-35)/20 = 8 rows. On a
        // 240 px screen in state 33 the height is 240-10-23 = 207, which is capped to 205.
        listPanelHeight -= 23;
        if (listPanelHeight > 205) {
            listPanelHeight = 205;
        }
        if (screenState != 33) {
            drawMenuPanel(0 + listPanelHeight);
            drawCenteredLine(messages[titleTextIndex]);
        }
        advanceLine();
        messageVisibleLines = (listPanelHeight - 35) / 20;
        if (offsetY == 0){
            if(offsetY == 0) {
                if ((frameTick & 4) == 0) {
                    if (messageScroll > 0)
                        drawClipped(fontPrimary, (screenWidth - 10) >> 1, cursorRow - 6, 9, 5, 0, 0);
                    if (messageScroll + messageVisibleLines <= lastLineIndex)
                        drawClipped(fontPrimary, (screenWidth - 10) >> 1, (cursorRow + listPanelHeight) - 11, 9, 5, 0, 4);
                }
            }
        }
        cursorRow += 6;
        charsDrawn = 0;
        charLimit = 9999;
        for (index = 0; index < messageVisibleLines; index++) {
            // When titleTextIndex is 6, the entries are drawn from the screen middle with mode 4. All other
            // lists start at x 30.
            if (titleTextIndex == 6)
                drawProportionalText(screenWidth >> 1, cursorRow, wrappedLines[index + messageScroll], 4);
            else
                drawProportionalText(30, cursorRow, wrappedLines[index + messageScroll], 0);
            cursorRow += 20;
        }

    }

    private void drawLinkMenu() {
        drawMenuBackground(1);
        cursorRow = 30;
        advanceLine();
        advanceLine();
        drawMenuPanel(144);
        drawCenteredLine((new StringBuffer()).append(messages[203]).append(messages[28]).toString());
        advanceLine();
        advanceLine();
        drawOptionLine(menuSelections[28] == 0, messages[25]);
        advanceLine();
        drawOptionLine(menuSelections[28] == 1, messages[24]);
    }

    private void drawLogo() {
        fillScreen(255, 255, 255);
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
            fillScreen(247, 0, 0);
            cursorRow = 30;
            if (bannerSprite != null) {
                bannerSprite.draw(graphics, screenWidth >> 1, 10, 17);
            }
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            drawCenteredLine(messages[0]);
            drawCenteredLine(messages[178]);
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            for (int j = 0; j < boardOrder.length; j++)
                if (boardOrder[j].equals("60")) {
                    drawCenteredLine((new StringBuffer()).append("").append(60).toString());
                } else {
                    drawCenteredLine(boardOrder[j]);

                }

            return;
        }
        drawMenuBackground(1);
        cursorRow = 30;
        advanceLine();
        advanceLine();
        drawMenuPanel(144);
        drawCenteredLine(messages[178]);
        advanceLine();
        advanceLine();
        drawCenteredLine((new StringBuffer()).append("").append(60).toString());
        for (int i = 0; i < boardOrder.length; i++)
            if (!boardOrder[i].equals("60")) {
                drawCenteredLine(boardOrder[i]);
            }

    }

    private void drawIntroScreen() {
        if (firstRunFlag.equals("1")) {
            fillScreen(247, 0, 0);
            cursorRow = 30;
            if (bannerSprite != null) {
                bannerSprite.draw(graphics, screenWidth >> 1, 10, 17);
            }
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            advanceLine();
            drawCenteredLine(messages[0]);
            drawCenteredLine(messages[189]);

            advanceLine();
            advanceLine();
            advanceLine();
            drawCenteredLine(messages[185]);
            if (firstRunFlag.equals("1")) {
                drawWrappedText(messages[198]);
            } else {
                advanceLine();
                drawCenteredLine(messages[196]);
                drawCenteredLine(messages[197]);
            }
            return;
        } else {
            drawEntryList();
            return;
        }
    }

    // Breaks the text at spaces and newlines into lines that fit the screen width
    private void drawWrappedText(String s) {
        char currentChar = 0;
        String currentLine = "";
        int lastBreakIndex = 0;
        String lineToLastBreak = "";
        for (int i = 0; i < s.length(); i++) {
            currentLine = currentLine + (currentChar = s.charAt(i));
            if (currentChar == 32 || currentChar == 10) {
                lineToLastBreak = currentLine.trim();
                lastBreakIndex = i;
            }
            if (currentLine.length() * 14 > getWidth() - 10) {
                i = lastBreakIndex;
                drawCenteredLine(lineToLastBreak);
                currentLine = "";
                lineToLastBreak = "";
            }
        }

        // The leftover text is added untrimmed.
        drawCenteredLine(currentLine);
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
        int stripOffsetY = 0;
        offsetY = 0;
        offsetX = 0;
        drawMenuBackground(0);
        int bonusRowCount = 0;
        // An extra seventh row appears when bonusUnlocked is 1 or saveData[5] is 1. The whole grid
        // then starts 25 px higher.
        if (bonusUnlocked == 1 || saveData[5] == 1) {
            bonusRowCount = 1;
        }
        if (bonusRowCount == 1) {
            cursorRow -= 25;
        }
        // The net change to cursorRow over these lines is zero. The title lands 84 px below
        // cursorRow, which is 6 px above the first row once the 90 px translate is applied.
        cursorRow -= -90;
        cursorRow -= 6;
        drawTitleFontLine(messages[60]);
        cursorRow += 6;
        cursorRow -= 90;
        // Centres the 360 px wide grid and moves it down 90 px. The translate at the end of the
        // method undoes this and must stay paired with it, or later drawing is shifted.
        graphics.translate(((screenWidth - 360) >> 1), 90);
        charsDrawn = 0;
        charLimit = 9999;
        for (int j = 0; j < 6 + bonusRowCount; j++) {
            stripOffsetY = 0;
            // Even rows read their strips 51 px lower in the sheet, which gives alternating row
            // backgrounds.
            if ((j & 1) == 0) {
                stripOffsetY = 51;
            }
            drawClipped(levelGridSheet, 0, cursorRow, 360, 51, 0, stripOffsetY);
            // frameTick & 2 flashes the cursor highlight on a 4-frame cycle, faster than the
            // 8-frame arrow blink.
            if (j == selectRow && (frameTick & 2) == 0) {
                if (selectColumn == 0) {
                    drawClipped(levelGridSheet, 48, cursorRow, 81, 51, 0, 204 + stripOffsetY);
                }
                if (selectColumn == 1) {
                    drawClipped(levelGridSheet, 106, cursorRow, 114, 51, 81, 204 + stripOffsetY);
                }
                if (selectColumn == 2) {
                    drawClipped(levelGridSheet, 198, cursorRow, 81, 51, 195, 204 + stripOffsetY);
                }
            }
            // A zero first byte for row j draws the row with the overlay strips taken from source
            // y 396 and 102 instead of the icons.
            if (saveData[10 + j * 3] == 0) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (stripOffsetY == 0) {
                    graphics.setColor(0x2155bd);
                } else {
                    graphics.setColor(0x10459c);
                }
                drawClipped(levelGridSheet, 0, cursorRow, 360, 51, 0, 396 + stripOffsetY);
                drawClipped(levelGridSheet, 105, cursorRow, 115, 51, 0, 102 + stripOffsetY);
                drawClipped(levelGridSheet, 196, cursorRow, 82, 51, 115, 102 + stripOffsetY);
            } else {
                // Each of the row's three bytes that equals 2 sets one bit of emblemMask (1, 2, 4). emblemMask of
                // 7 means all three are 2, and the combined 54 px image replaces the three
                // separate ones.
                int emblemMask = 0;
                if (saveData[10 + j * 3 + 0] == 2) {
                    emblemMask++;
                }
                if (saveData[10 + j * 3 + 1] == 2) {
                    emblemMask += 2;
                }
                if (saveData[10 + j * 3 + 2] == 2) {
                    emblemMask += 4;
                }
                int l1 = j;
                if (saveData[10 + j * 3 + 1] == 0) {
                    drawClipped(levelGridSheet, 105, cursorRow, 115, 51, 0, 102 + stripOffsetY);
                }
                if (saveData[10 + j * 3 + 2] == 0) {
                    drawClipped(levelGridSheet, 196, cursorRow, 84, 51, 115, 102 + stripOffsetY);
                }
                drawClipped(levelGridSheet, 4, cursorRow + 7, 36, 36, 276, 102 + j * 36);
                if (emblemMask == 7) {
                    drawClipped(levelGridSheet, 294, cursorRow + 4, 54, 42, 312, 102 + l1 * 42);
                    // The low byte is zero about one frame in 256, so the small extra overlay
                    // flashes up only now and then.
                    if ((random.nextInt() & 0xff) == 0) {
                        drawClipped(levelGridSheet, 289, cursorRow - 3, 25, 25, 199, 102);
                    }
                } else {
                    if ((emblemMask & 1) != 0) {
                        drawClipped(levelGridSheet, 283, cursorRow + 4, 27, 42, 366, 102 + l1 * 42);
                    } else {
                        drawClipped(levelGridSheet, 283, cursorRow + 4, 27, 42, 360, 0);
                    }
                    if ((emblemMask & 2) != 0) {
                        drawClipped(levelGridSheet, 307, cursorRow + 4, 24, 42, 393, 102 + l1 * 42);
                    } else {
                        drawClipped(levelGridSheet, 307, cursorRow + 4, 24, 42, 387, 0);
                    }
                    if ((emblemMask & 4) != 0) {
                        drawClipped(levelGridSheet, 328, cursorRow + 4, 27, 42, 417, 102 + l1 * 42);
                    } else {
                        drawClipped(levelGridSheet, 328, cursorRow + 4, 27, 42, 411, 0);
                    }
                }
                drawProportionalText(163, cursorRow + 12, (new StringBuffer()).append(messages[61 + j]).append(" ").append(messages[34]).toString(), 4);
            }
            cursorRow += 51;
        }

        graphics.translate(-((screenWidth - 360) >> 1), -90);
    }

    private void drawResultsScreen() {
        renderFrame();
        offsetX = slideX;
        offsetY = slideY;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        cursorRow = 20;
        drawMenuPanel(258);
        {
            drawCenteredLine(messages[43]);
            advanceLine();
            drawCenteredLine(messages[61 + worldIndex]);
            drawCenteredLine(messages[34]);
            // At 50 or more, the flag frame is shown, with frame 124 replacing 111 for worldIndex 6.
            // flagSparkleTimer then counts down one per frame while above zero. Below 50, flagSparkleTimer is reset
            // to 0.
            if (itemsTallied >= 50) {
                int emblemFrame = 111;
                if (worldIndex == 6) {
                    emblemFrame = 124;
                }
                drawAt(levelSheet, (screenWidth >> 1) + 40, cursorRow - 1, emblemFrame);
                if (flagSparkleTimer > 0) {
                    flagSparkleTimer--;
                    drawAt(playerSheet, (screenWidth >> 1) + 40, cursorRow - 4, 117);
                }
            } else {
                drawAt(playerSheet, offsetX + (screenWidth >> 1) + 40, offsetY + cursorRow - 1, 112);
                flagSparkleTimer = 0;
            }
            // stageIndex is stored from 0 and shown from 1.
            drawCenteredLine((new StringBuffer()).append(messages[44]).append(" ").append(stageIndex + 1).toString());
            advanceLine();
            drawTextLine(15, cursorRow, messages[45], 0);
            drawTextLine(15, cursorRow, (new StringBuffer()).append("").append(score).toString(), 2);
            cursorRow += 30;
            drawAt(objectSheet, 15, offsetY + cursorRow - 7, 34);
            drawTextLine(15, cursorRow, (new StringBuffer()).append("    ").append(itemsTallied).toString(), 0);
            // Appending "00" shows itemsTallied times 100, the same amount added to the total
            // below. For example, 12 shows 1200.
            drawTextLine(15, cursorRow, (new StringBuffer()).append("").append(itemsTallied).append("00").toString(), 2);
            cursorRow += 30;
            drawTextLine(15, cursorRow, messages[46], 0);
            drawTextLine(15, cursorRow, (new StringBuffer()).append("").append(timeBonus).toString(), 2);
            cursorRow += 30;
            advanceLine();
            drawTextLine(15, cursorRow, messages[47], 0);
            drawTextLine(15, cursorRow, (new StringBuffer()).append("").append(score + itemsTallied * 100 + timeBonus).toString(), 2);
        }
    }

  public int stripY;
  public int playerFrame;
  public int overlayFrame;
  public int playerDrawOffsetY;
  public int tileIndex;
  public int tileRow;
  public int stripCopy;
  public int goalSignDrop;
  public int markerY;
  public int signCell;
  public int gaugeMaxHeight;
  public int bgOffsetY;
  public int gaugeX;
  public int gaugeY;
  public int pendingIconId;
  public int pendingIconX;
  public int pendingIconY;
  public int secondIconId;
  public int cellFrame;
  public int secondIconX;
  public int secondIconY;
  public int backgroundScroll;
  public int tileX;

  private void renderFrame() {
    this.offsetX = 0;
    this.offsetY = 0;
    this.frameTick++;
    int factor = this.screenHeight;
    // Parallax scroll from the camera: backgroundScroll = cameraY * screenHeight >> 8, then divided by 8
    // below. For example, cameraY 1000 and screenHeight 320 give 1250, then 156. screenHeight here
    // is still the full canvas height restored at the end of the previous frame.
    this.backgroundScroll = this.cameraY * factor >> 8;
    if (this.themeIndex == 1 ){
    	this.backgroundScroll = this.cameraY * factor >> 9;
    }    
    if ( this.themeIndex == 5 ){
    	this.backgroundScroll = this.cameraY * factor >> 12;
    }	    
    this.backgroundScroll /= 8;
    // Negated remainder, so the strip starts 0..191 px above its origin and repeats every 192 px.
    stripY = 0 - backgroundScroll % 192;
    bgOffsetY = backgroundScroll % scrollWrap[themeIndex];
    // Splits the wrapped offset into a 96 px row index and a remainder. For example, 156 gives row
    // 1, offset -60, and table start 4 (if scrollWrap[themeIndex] exceeds 156).
    this.tileIndex = this.bgOffsetY / 96;
    this.bgOffsetY -= this.tileIndex * 96;
    this.bgOffsetY = 0 - this.bgOffsetY;
    // tileRows stores four entries per tile row, so the row index is multiplied by 4.
    this.tileIndex <<= 2;
    if (themeIndex == 5) {
      // Eight 96 px rows cover 768 px. Each row is clipped to its own band so tall frames from
      // backgroundTiles do not bleed into neighbouring rows.
      for (this.tileRow = 0; this.tileRow < 8; this.tileRow++) {
        graphics.setClip(0, this.bgOffsetY, this.screenWidth, 96);
        this.tileX = 0;
        for (this.index = 0; this.index < 4; this.index++) {
          this.backgroundTiles.draw(this.graphics, this.tileX, this.bgOffsetY - this.tileRows[this.tileIndex] * 96, 20);
          this.tileIndex++;
          this.tileX += 96;
        } 
        // Fifth tile in the row reuses the entry two back (the third column), filling the strip
        // past 384 px. The index is not advanced, so each row still consumes exactly four entries.
        this.backgroundTiles.draw(this.graphics, this.tileX, this.bgOffsetY - this.tileRows[this.tileIndex - 2] * 96, 20);
        this.bgOffsetY += 96;
      } 
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.worldIndex == 5) {
        this.backgroundLayer.draw(this.graphics, 0, this.screenHeight - 320 + (this.cameraStartY - this.cameraY >> 3), 20);
      }
    } else {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.themeIndex == 1 ) {
        this.graphics.setColor(63, 137, 255);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.backgroundStrip.draw(this.graphics, 0, 640 - this.backgroundStrip.height + (this.cameraStartY - this.cameraY >> 5), 20);
        for (this.tileRow = 0; this.tileRow < 8; this.tileRow++) {
          graphics.setClip(0, this.bgOffsetY, this.screenWidth, 96);
          this.tileX = 0;
          for (this.index = 0; this.index < 4; this.index++) {
            this.backgroundTiles.draw(this.graphics, this.tileX, this.bgOffsetY - this.tileRows[this.tileIndex] * 96, 20);
            this.tileIndex++;
            this.tileX += 96;
          } 
          this.bgOffsetY += 96;
        } 
      } else {
        this.backgroundLayer.draw(this.graphics, 0, 0, 20);
        for (this.stripCopy = 0; this.stripCopy < 6; this.stripCopy++) {
          // stripY is used as the y coordinate here: six copies stacked 192 px apart starting
          // at the scrolled offset.
          this.backgroundStrip.draw(this.graphics, 48, this.stripY, 20);
          this.stripY += 192;
        } 
        for (this.tileRow = 0; this.tileRow < 8; this.tileRow++) {
          graphics.setClip(0, this.bgOffsetY, this.screenWidth, 96);
          this.tileX = 96;
          for (this.index = 0; this.index < 3; this.index++) {
            this.backgroundTiles.draw(this.graphics, this.tileX, this.bgOffsetY - this.tileRows[this.tileIndex] * 96, 20);
            this.tileIndex++;
            this.tileX += 96;
          } 
          // Fourth column reuses the entry two back and then advances, so every row still consumes
          // four table entries like the other branches.
          this.backgroundTiles.draw(this.graphics, this.tileX, this.bgOffsetY - this.tileRows[this.tileIndex - 2] * 96, 20);
          this.tileIndex++;
          this.bgOffsetY += 96;
        } 
      } 
    } 
    int baseX = 0;
    int requestedWidth = getWidth();
    int originX = requestedWidth - 360 >> 1;
    // Background layers above span the full canvas. From here on, drawing is shifted to centre a
    // 360 x 520 playfield, and the scaling in drawTrail and drawCheckpoint uses these sizes. Both are
    // restored after the player and icons are drawn.
    this.graphics.translate(originX, 0);
    this.screenWidth = 360;
    this.screenHeight = 520;
    // Both deferred icon slots are cleared every frame, so queueIcon only carries icons from this
    // frame's cell pass.
    this.pendingIconId = -1;
    this.secondIconId = -1;
    for (this.index = 0; this.index < this.cellCount; this.index++) {
      this.cellTypeCurrent = this.cellType[this.index];
      // Negative cell types are skipped. Only cells between 16 units above and 128 units below the
      // camera are drawn.
      if (this.cellTypeCurrent > -1) {
        this.cellViewY = this.cellY[this.index] - this.cameraY;
        if (this.cellViewY < 128 && this.cellViewY > -16) {
          this.cellViewX = this.cellX[this.index] + baseX;
          switch (this.cellTypeCurrent) {
            case 9:
            case 0:
              if (this.cellState[this.index] > 0)
                this.cellViewY += 4; 
              drawFrame(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, 0);
              break;
            case 13:
            case 1:
              this.cellViewX += this.cellDx[this.index];
              if (this.cellState[this.index] < 4) {
                if (this.cellState[this.index] != 0 && this.cellState[this.index] <= 2)
                  this.cellViewY += 4; 
                drawFrame(this.levelSheet, this.cellViewX, this.cellViewY, 1);
                break;
              } 
              // States from 4 upward step one frame every four states: 4..7 give frame 26, 8..11
              // give 27.
              drawFrame(this.levelSheet, this.cellViewX, this.cellViewY, 26 + (this.cellState[this.index] - 4 >> 2));
              break;
            case 2:
            case 12:
              if (this.cellState[this.index] > 0)
                this.cellViewY += 4; 
              this.cellViewX += this.cellDx[this.index];
              drawFrame(this.levelSheet, this.cellViewX, this.cellViewY, 2);
              break;
            case 10:
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 28 + (this.cellState[this.index] >> 2));
              break;
            case 3:
              if (this.cellState[this.index] == 0) {
                // Cycles frames 6..9, changing every second tick.
                this.cellFrame = this.frameTick >> 1 & 0x3;
                this.cellFrame += 6;
                drawCenteredX(this.objectSheet, this.cellViewX, this.cellViewY, this.cellFrame);
                break;
              } 
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 28 + (this.cellState[this.index] >> 2));
              break;
            case 14:
              drawCheckpoint(this.index, this.cellViewX, this.cellViewY, 0);
              break;
            case 19:
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 45 + (this.cellState[this.index] >> 1));
              break;
            case 18:
              // The byte counter wraps after 127, but the mask keeps the frame within 6..9.
              this.cellFlag[this.index] = (byte)(this.cellFlag[this.index] + 1);
              this.cellFrame = this.cellFlag[this.index] >> 1 & 0x3;
              this.cellFrame += 6;
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, this.cellFrame);
              break;
            case 20:
              if (this.bossStompTimer > 0)
                this.cellViewY += 4; 
              if (this.bossHitTimer != 0 && (this.frameTick & 0x2) != 0) {
                drawCenteredX(this.objectSheet, this.cellViewX, this.cellViewY, 92 + this.themeIndex);
              } else if (this.themeIndex == 5) {
                drawCenteredX(this.levelSheet, this.cellViewX, this.cellViewY, 81);
              } else {
                drawCenteredX(this.objectSheet, this.cellViewX, this.cellViewY, 76 + this.themeIndex);
              } 
              if (this.themeIndex == 3) {
                // Stage type 3 draws two parallel trails 14 units either side of the centre. Other
                // types draw one trail from the centre, plus a second for types 4 and up.
                drawTrail(this.cellViewX - 14, this.cellViewY + 10, this.cellViewX - 14, this.cellViewY + 10 + this.orbitY, 0);
                drawTrail(this.cellViewX + 14, this.cellViewY + 10, this.cellViewX + 14, this.cellViewY + 10 + this.orbitY2, 0);
                break;
              } 
              drawTrail(this.cellViewX, this.cellViewY + 10, this.cellViewX + this.orbitX, this.cellViewY + 10 + this.orbitY, 0);
              if (this.themeIndex >= 4)
                drawTrail(this.cellViewX, this.cellViewY + 10, this.cellViewX + this.orbitX2, this.cellViewY + 10 + this.orbitY2, 1); 
              break;
            case 21:
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 82 + (this.cellState[this.index] >> 1));
              break;
            case 22:
              this.cellFrame = this.cellFlag[this.index] + 88;
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, this.cellFrame);
              break;
            case 4:
            case 11:
              this.cellViewX += this.cellDx[this.index];
              if (this.cellState[this.index] > 0) {
                if (this.cellState[this.index] > 4) {
                  this.cellViewY += 4;
                  drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 51);
                  break;
                } 
                this.cellViewY -= 2;
                drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 10);
                break;
              } 
              drawFrame(this.objectSheet, this.cellViewX, this.cellViewY, 13);
              break;
            case 5:
              // Only states below 12 draw anything: 0..3 draw the closed frame, 4..7 and 8..11
              // draw the next two.
              this.cellFrame = this.cellState[this.index] >> 2;
              if (this.cellFrame == 0) {
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY, 11);
                this.deltaY = this.playerY - this.cellY[this.index];
                // While the player stands within 16 above to 24 below this cell, the top icon is
                // deferred through queueIcon. It is then painted after the player sprite, on top
                // of it.
                if (this.deltaY < 24 && this.deltaY > -16) {
                  queueIcon(52, this.cellViewX, this.cellViewY + 2);
                } else {
                  drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY + 2, 52);
                } 
              } 
              if (this.cellFrame == 1)
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY, 53); 
              if (this.cellFrame == 2)
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY, 54); 
              break;
            case 6:
              this.cellFrame = this.cellState[this.index] >> 2;
              if (this.cellFrame == 0) {
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY, 12);
                this.deltaY = this.playerY - this.cellY[this.index];
                if (this.deltaY < 24 && this.deltaY > -16) {
                  queueIcon(55, this.cellViewX, this.cellViewY + 2);
                } else {
                  drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY + 2, 55);
                } 
              } 
              if (this.cellFrame == 1)
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY, 56); 
              if (this.cellFrame == 2)
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY, 57); 
              break;
            case 7:
              if (this.cellState[this.index] > 4)
                this.cellViewY += 4; 
              if (this.themeIndex == 0) {
                this.cellFrame = 58;
                if ((this.frameTick & 0x2) == 0)
                  this.cellFrame += 2; 
                if (this.cellFlag[this.index] == 0)
                  this.cellFrame++; 
                drawCenteredX(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, this.cellFrame);
              } 
              if (this.themeIndex == 1 ) {
                this.cellFrame = 62;
                if ((this.frameTick & 0x4) == 0)
                  this.cellFrame += 2; 
                if (this.cellFlag[this.index] == 0)
                  this.cellFrame++; 
                drawCenteredX(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, this.cellFrame);
              } 
              if (this.themeIndex == 2) {
                this.cellFrame = 66;
                if ((this.frameTick & 0x2) == 0)
                  this.cellFrame += 2; 
                if (this.cellFlag[this.index] == 0)
                  this.cellFrame++; 
                drawCenteredX(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, this.cellFrame);
              } 
              if (this.themeIndex == 3) {
                this.cellFrame = 70;
                if (this.cellFlag[this.index] == 0)
                  this.cellFrame = 102; 
                if ((this.frameTick & 0x2) == 0)
                  this.cellFrame++; 
                drawCenteredX(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, this.cellFrame);
              } 
              if (this.themeIndex == 4) {
                this.cellFrame = 72;
                if (this.cellFlag[this.index] == 0)
                  this.cellFrame = 74; 
                if ((this.frameTick & 0x4) == 0)
                  this.cellFrame++; 
                drawCenteredX(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, this.cellFrame);
              } 
              if (this.themeIndex == 5) {
                // Ping-pong animation: (frameTick >> 1) & 7 runs 0..7. Values above 4 are
                // mirrored, giving 0,1,2,3,4,3,2,1, which becomes frames 104..108.
                this.cellFrame = this.frameTick >> 1 & 0x7;
                if (this.cellFrame > 4)
                  this.cellFrame = 8 - this.cellFrame; 
                this.cellFrame += 104;
                drawCenteredX(this.levelSheet, this.cellViewX + this.cellDx[this.index], this.cellViewY, this.cellFrame);
              } 
              break;
            case 8:
              if (this.stageIndex < 2) {
                this.signCell = this.index + 3;
                this.goalSignDrop = 0;
                // Reads the state of the cell three entries ahead, so this cell type must never be
                // placed within the last three entries.
                if (this.cellState[this.signCell] > 0)
                  this.goalSignDrop = 4; 
                this.cellViewX += 4;
                drawGoalSign(this.cellViewX, this.cellViewY + this.goalSignDrop);
                drawCenteredX(this.playerSheet, this.cellViewX, this.cellViewY + this.goalSignDrop, 39);
              } 
              break;
          } 
        } 
      } 
    } 
    // Default player frame 14 and no overlay (overlayFrame -1) unless the playerState mode below
    // changes them.
    this.playerFrame = 14;
    this.overlayFrame = -1;
    this.playerDrawOffsetY = 0;
    switch (this.playerState) {
      case 1:
        if (this.knockedBack == 1) {
          this.playerFrame = 43;
          break;
        } 
        if (this.velocityY < -13) {
          this.playerFrame = 16;
          break;
        } 
        if (this.velocityY > 3) {
          this.playerFrame = 18;
          break;
        } 
        this.playerDrawOffsetY = -2;
        // velocityY in -13..3 picks frames 20, 22 or 24 in turn. For example, -8 gives (5 % 3) <<
        // 1 = 4, so frame 24.
        this.playerFrame = 20 + ((this.velocityY - -13) % 3 << 1);
        if (this.doubleJumped != 0 && this.velocityY < 0)
          this.overlayFrame = 30 + (this.velocityY - -13) % 4; 
        break;
      case 2:
        this.playerFrame = 20 + (this.spawnTimer % 3 << 1);
        break;
      case 5:
        this.playerFrame = 49;
        break;
      case 3:
        this.playerFrame = 37;
        if (this.standing == 0)
          this.playerDrawOffsetY = 4; 
        break;
      case 4:
        this.playerFrame = 37;
        if (this.standing == 0)
          this.playerDrawOffsetY = 4; 
        break;
      case 6:
        // In mode 6 the player's x follows the cell at menuCursor plus menuTotal.
        this.playerX = this.cellX[this.menuCursor] + this.cellDx[this.menuCursor] + this.menuTotal;
        break;
    } 
    // A positive facing selects the adjacent variant of every player frame chosen above.
    if (this.facing > 0)
      this.playerFrame++; 
    // During invulnerableTimer the player and overlay are drawn only on even ticks, which makes them
    // blink.
    if (this.invulnerableTimer == 0 || (this.frameTick & 0x1) == 0) {
      drawBottomCentered(this.playerSheet, this.playerX, this.playerY - this.cameraY + this.playerDrawOffsetY + 1, this.playerFrame);
      if (this.overlayFrame >= 0)
        if (this.facing > 0) {
          drawBottomCentered(this.playerSheet, this.playerX, this.playerY - this.cameraY, this.overlayFrame + 98 - 30);
        } else {
          drawBottomCentered(this.playerSheet, this.playerX, this.playerY - this.cameraY, this.overlayFrame);
        }  
    } 
    if (this.pendingIconId >= 0)
      drawCenteredX(this.playerSheet, this.pendingIconX, this.pendingIconY, this.pendingIconId); 
    if (this.secondIconId >= 0)
      drawCenteredX(this.playerSheet, this.secondIconX, this.secondIconY, this.secondIconId); 
    this.screenHeight = getHeight();
    this.screenWidth = getWidth();
    this.graphics.translate(-originX, 0);
    if (this.messageTimer > 0) {
      this.messageTimer--;
      if ((this.frameTick & 0x2) == 0) {
        this.cursorRow = 60;
        drawTitleFontLine(this.message);
      } 
    } 
    if (this.bossState != -1) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.graphics.setColor(0, 0, 100);
      graphics.fillRect(this.screenWidth - 112 >> 1, this.screenHeight - 7, 112, 6);
      this.graphics.setColor(255, 0, 0);
      // bossHealth is in 1/256 units: 256 fills all 110 px, and 128 fills 55.
      graphics.fillRect(this.screenWidth - 110 >> 1, this.screenHeight - 6, 110 * this.bossHealth >> 8, 4);
    } 
    drawAt(this.objectSheet, 2, 2, 34);
    drawTextLine(34, 3, this.itemsCollected+"", 0);
    if (this.cheatFlags[5] == 0 || (this.frameTick & 0x2) == 0)
      drawAt(this.playerSheet, 3, 33, 35); 
    drawTextLine(47, 38, this.lives+"", 0);
    int timeKey;
    // Key combines both counters (for example, timerMinutes 2 and timerSeconds 5 give 125).
    // touchedIndex counts each frame on which this key changes.
    if ((timeKey = this.timerSeconds + 60 * this.timerMinutes) != lastRecordKey) {
      lastRecordKey = timeKey;
      touchedIndex++;
    } 
    // Shows only the last digit of timerMinutes and two digits of timerSeconds, for example
    // "2e05". timerSeconds is expected to stay within 0..99.
    drawTextLine(2, 2, this.timerMinutes % 10 + "e" + this.timerSeconds / 10 + this.timerSeconds % 10, 2);
    drawTextLine(2, 32, this.score+"", 2);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.gaugeX = this.screenWidth - 6;
    this.gaugeY = 90;
    this.gaugeMaxHeight = 240;
    // Progress marker: cameraY == cameraStartY fills all 240 px, and 500 of 2000 gives 60.
    // cameraStartY must be nonzero.
    this.markerY = this.gaugeMaxHeight * this.cameraY / this.cameraStartY;
    if (this.playerState == 6)
      this.markerY = 0; 
    this.graphics.setColor(0, 0, 0);
    graphics.fillRect(this.gaugeX - 1, this.gaugeY - 1, 4, this.gaugeMaxHeight + 2);
    this.graphics.setColor(255, 255, 0);
    graphics.fillRect(this.gaugeX, this.gaugeY, 2, this.gaugeMaxHeight);
    this.graphics.setColor(255, 0, 0);
    graphics.fillRect(this.gaugeX, this.gaugeY, 2, this.markerY);
    drawAt(this.objectSheet, this.gaugeX - 9, this.gaugeY + this.markerY - 5, 36);
    if (this.cameraReadoutShown != 0) {
      this.charsDrawn = 0;
      this.charLimit = 9999;
      drawProportionalText(0, this.screenHeight - 20, this.cameraY+"", 1);
    } 
    if (this.messageVisible != 0 && screenState == 1) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // messageShown 0 lists four entries in a 118 px panel; messageShown 1 lists eight in a 202 px
      // panel.
      if (this.messageShown == 0)
        this.messageVisibleLines = 4; 
      if (this.messageShown == 1)
        this.messageVisibleLines = 8; 
      this.cursorRow = 40;
      this.listPanelHeight = 0;
      if (this.messageShown == 0)
        this.listPanelHeight = 118; 
      if (this.messageShown == 1)
        this.listPanelHeight = 202; 
      drawMenuPanel(this.listPanelHeight);
      // Up arrow only when scrolled past the first entry; the down arrow only when more entries
      // follow up to lastLineIndex.
      if (this.messageScroll > 0)
        drawClipped(this.fontPrimary, this.screenWidth - 10 >> 1, this.cursorRow + 24, 9, 5, 0, 0); 
      if (this.messageScroll + this.messageVisibleLines <= this.lastLineIndex)
        drawClipped(this.fontPrimary, this.screenWidth - 10 >> 1, this.cursorRow + this.listPanelHeight + 19, 9, 5, 0, 4); 
      drawCenteredLine(messages[5]);
      advanceLine();
      this.charsDrawn = 0;
      this.charLimit = 9999;
      for (this.index = 0; this.index < this.messageVisibleLines; this.index++) {
        // wrappedLines must hold at least messageScroll + messageVisibleLines entries.
        drawProportionalText(0, this.cursorRow, this.wrappedLines[this.index + this.messageScroll], 1);
        this.cursorRow += 20;
      } 
    } 
    if (this.playerState == 6 && this.stageIndex == 2)
      drawStageClearText(); 
    drawControlIcons(touchKeysPressed);
  }

  /**
   * Draws the four on-screen controls. Bits 0..3 of pressedMask swap each control to its pressed
   * image, and touchKeysShown 0 hides them all. iconImages needs six entries: left/right normal and
   * pressed, bottom pair, top pair.
   */
  private void drawControlIcons(int pressedMask) {
    if (this.touchKeysShown == 0)
      return; 
    Image[] drawImages1 = new Image[4];
    drawImages1[0] = this.iconImages[0];
    drawImages1[1] = this.iconImages[0];
    drawImages1[2] = this.iconImages[2];
    drawImages1[3] = this.iconImages[4];
    Image[] drawImages = drawImages1;
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    if ((pressedMask & 0x1) != 0)
      drawImages[0] = this.iconImages[1]; 
    if ((pressedMask & 0x2) != 0)
      drawImages[1] = this.iconImages[1]; 
    if ((pressedMask & 0x4) != 0)
      drawImages[2] = this.iconImages[3]; 
    if ((pressedMask & 0x8) != 0)
      drawImages[3] = this.iconImages[5]; 
    this.graphics.drawImage(drawImages[0], (this.screenWidth >> 1) - 62, this.screenHeight - 30, 40);
    // Same image as the left control, mirrored (transform 2), anchored by its left edge 62 px
    // right of centre.
    this.graphics.drawRegion(drawImages[1], 0, 0, drawImages[1].getWidth(), drawImages[1].getHeight(), 2, (this.screenWidth >> 1) + 62, this.screenHeight - 30, 36);
    this.graphics.drawImage(drawImages[2], this.screenWidth >> 1, this.screenHeight - 16, 33);
    this.graphics.drawImage(drawImages[3], this.screenWidth >> 1, 0, 17);
  }

  /**
   * Coordinates come in 128-unit space and are scaled by the current screen size, so x 64 maps to
   * 180 px on the 360 px playfield. bossFallOffset shifts the end twice as far as the start.
   */
  private void drawTrail(int x1, int y1, int x2, int y2, int variant) {
    y1 += this.bossFallOffset;
    y2 += this.bossFallOffset << 1;
    x1 *= this.screenWidth;
    y1 *= this.screenHeight;
    x1 >>= 7;
    y1 >>= 7;
    x2 *= this.screenWidth;
    y2 *= this.screenHeight;
    x2 >>= 7;
    y2 >>= 7;
    int dx = x2 - x1;
    int dy = y2 - y1;
    dx <<= 8;
    dy <<= 8;
    // Step in 8.8 fixed point over seven dots. For example, dx 70 px gives 2560, so dot 3 lands 30
    // px along. The end point itself gets the boss-type marker instead of a dot.
    dx /= 7;
    dy /= 7;
    for (int step = 0; step < 7; step++)
      drawTrailDot(x1 + (dx * step >> 8), y1 + (dy * step >> 8)); 
    if (this.worldIndex == 0)
      drawAt(this.objectSheet, x2 - 36, y2 - 12, 120); 
    if (this.worldIndex == 1)
      drawAt(this.objectSheet, x2 - 12, y2 - 12, 119); 
    if (this.worldIndex == 2)
      drawAt(this.objectSheet, x2 - 12, y2 - 12, 121); 
    if (this.worldIndex == 3)
      drawAt(this.objectSheet, x2 - 24, y2 - 12, 122); 
    if (this.worldIndex == 4)
      drawAt(this.objectSheet, x2 - 12, y2 - 12, 127); 
    if (this.worldIndex == 5)
      if (variant == 0) {
        drawAt(this.objectSheet, x2 - 12, y2 - 12, 123);
      } else {
        drawAt(this.objectSheet, x2 - 12, y2 - 12, 125);
      }  
    if (this.worldIndex == 6)
      if (variant == 0) {
        drawAt(this.objectSheet, x2 - 12, y2 - 12, 126);
      } else {
        drawAt(this.objectSheet, x2 - 12, y2 - 12, 125);
      }  
  }

  private void drawTrailDot(int x, int y) {
    drawAt(this.objectSheet, x - 5, y - 5, 118);
  }

  /**
   * Draws a cell's base and its pointer. The pointer angle is the low four bits of cellDx, and
   * larger cellDx values make the tip blink.
   */
  private void drawCheckpoint(int cell, int x, int y, int yOffset) {
    // Reads the following cell, or the one after it when the next type is nonzero, to lower the
    // base when that cell's state is positive.
    int next = cell + 1;
    int drop = 0;
    if (this.cellType[next] != 0)
      next++; 
    if (this.cellState[next] > 0)
      drop = 4; 
    x += 4;
    y += 8;
    drawBottomCentered(this.playerSheet, x, y + drop, 42);
    int angle = this.cellDx[cell] & 0xF;
    int px = this.cellX[cell];
    int py = yOffset + this.cellY[cell] + drop - this.cameraY;
    int scaledX = px * this.screenWidth;
    int scaledY = py * this.screenHeight;
    px = scaledX >> 7;
    py = scaledY >> 7;
    px += 7;
    py -= 6;
    int dx = 17 * this.sinTable[angle];
    // The entry four steps later gives the vertical component, so sinTable needs at least 20
    // entries. Products are shifted by 8, giving a pointer length of 17 in the table's scale.
    int dy = 17 * this.sinTable[angle + 4];
    dx >>= 8;
    dy >>= 8;
    this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.graphics.setColor(132, 132, 132);
    // Two dark and two light one-pixel lines side by side draw a 4 px wide shaded pointer.
    this.graphics.drawLine(px + 6, py - 2, px + dx + 6, py - dy - 2);
    this.graphics.drawLine(px + 5, py - 2, px + dx + 5, py - dy - 2);
    this.graphics.setColor(214, 214, 214);
    this.graphics.drawLine(px + 3, py - 2, px + dx + 3, py - dy - 2);
    this.graphics.drawLine(px + 4, py - 2, px + dx + 4, py - dy - 2);
    int frame = 40;
    if (this.cellDx[cell] > 15)
      if ((this.frameTick & 0x4) == 0)
        frame = 41;  
    drawAt(this.playerSheet, px + dx - 3, py - dy - 5, frame);
  }

  private void drawRetryScreen() {
    renderFrame();
    this.cursorRow = 10;
    // Empty lines only advance the text cursor, reserving space above the panel.
    drawCenteredLine("");
    drawCenteredLine("");
    drawCenteredLine("");
    if (livesAtEntry == 0) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      drawMenuPanel(96);
      drawCenteredLine(messages[40]);
      advanceLine();
      // menuSelections[6] holds the selected option (0 or 1). demoMode "1" or "2" swaps the second
      // label.
      drawOptionLine((this.menuSelections[6] == 0), messages[19]);
      if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
        drawOptionLine((this.menuSelections[6] == 1), messages[188]);
      } else {
        drawOptionLine((this.menuSelections[6] == 1), messages[1]);
      } 
    } else {
      drawCenteredLine("");
      drawCenteredLine("");
      drawTitleFontLine(messages[37]);
    } 
  }

  private void drawStageClearScreen() {
    renderFrame();
    drawStageClearText();
  }

  private void drawStageClearText() {
    this.cursorRow = 10;
    drawCenteredLine("");
    drawCenteredLine("");
    // Title text is indexed by world index from 61. The stage number is shown 1-based.
    drawTitleFontLine(messages[61+this.worldIndex]);
    drawTitleFontLine(messages[34]);
    drawTitleFontLine(messages[44] + " " + (this.stageIndex + 1));
    drawTitleFontLine(messages[36]);
    drawCenteredLine("");
    // The hint blinks, showing on four ticks out of every eight.
    if (this.newHighScore != 0 && (this.frameTick & 0x4) == 0)
      drawCenteredLine(messages[59]); 
  }

  private void showLevelInfo() {
    renderFrame();
    this.cursorRow = 120;
    drawTitleFontLine(messages[61+this.worldIndex]);
    drawTitleFontLine(messages[34]);
    advanceLine();
    drawTitleFontLine(messages[44] + " " + (this.stageIndex + 1));
  }

/**
 * Two deferred icon slots, filled in order. Once both are taken, further calls overwrite the
 * second slot.
 */
private void queueIcon(int frame, int x, int y) {
    if (this.pendingIconId == -1) {
      this.pendingIconId = frame;
      this.pendingIconX = x;
      this.pendingIconY = y;
    } else {
      this.secondIconId = frame;
      this.secondIconX = x;
      this.secondIconY = y;
    } 
  }

    // Draws the goal sign over (x, y), given in 1/128 of the screen size; its width follows the sign turn.
    private void drawGoalSign(int signX, int signY) {
        int columnX, turnPhase;

        // Folds the turn byte into a triangle 0..127..0 so the width rises and then falls.
        if ((turnPhase = this.goalSignTurn & 255) > 127) {
            turnPhase = 255 - turnPhase;
        }
        int signWidth;
        int sourceY = 114;
        // The source row is 157 while goalSignTurned is 0, else 114.
        if (this.goalSignTurned == 0) {
            sourceY += 43;
        }
        int x = signX * this.screenWidth;
        int y = signY * this.screenHeight;
        int centerX = x >> 7;
        int topY = (y >> 7) - 43;
        if ((signWidth = (turnPhase * 75) >> 7) == 75) {
            drawClipped(this.playerSheet, centerX - 37, topY, 75, 43, 135, sourceY);
            return;
        }
        if (signWidth == 0) {
            // Keeps signWidth at least 1, since 9525 is divided by it below.
            signWidth = 1;
        }
        columnX = centerX - (signWidth >> 1);
        // This is the source step per column in 1/128 pixel, and 9525 is 75 * 127. Example: signWidth 37
        // gives step 257, and the last column samples x 135 + 72.
        int sourceStep = 9525 / signWidth;
        int sourceOffset = 0;
        // Squeezes the 75 pixel wide image into signWidth columns
        for (int column = 0; column < signWidth; column++) {
            drawClipped(this.playerSheet, columnX, topY, 1, 43, 135 + (sourceOffset >> 7), sourceY);
            sourceOffset += sourceStep;
            columnX++;
        }
    }

    /**
     * Places the frame with its top-left at (x, y), given in 1/128 of the screen; frameRects holds
     * four ints per frame: width, height, source x, source y. Example: x 64 on a 240 wide screen
     * gives 120.
     */
    private void drawFrame(ImageSprite img, int x, int y, int frame) {
        int scaledY = y * this.screenHeight;
        int pixelX = (x * this.screenWidth) >> 7;
        int pixelY = scaledY >> 7;
        frame <<= 2;
        drawClipped(img, pixelX, pixelY, this.frameRects[frame], this.frameRects[frame + 1], this.frameRects[frame + 2], this.frameRects[frame + 3]);
    }

    /**
     * Same as drawFrame, but (x, y) are in pixels.
     */
    private void drawAt(ImageSprite img, int x, int y, int frame) {
        frame <<= 2;
        drawClipped(img, x, y, this.frameRects[frame], this.frameRects[frame + 1], this.frameRects[frame + 2], this.frameRects[frame + 3]);
    }

    /**
     * Centres the frame on x and puts its bottom 2 pixels below y, both in 1/128 of the screen.
     */
    private void drawBottomCentered(ImageSprite img, int x, int y, int frame) {
        int scaledY = y * this.screenHeight;
        int scaledX = x * this.screenWidth;
        int pixelX = scaledX >> 7;
        int pixelY = scaledY >> 7;
        drawClipped(img, pixelX - (this.frameRects[frame = frame << 2] >> 1), (pixelY + 2) - this.frameRects[frame + 1], this.frameRects[frame], this.frameRects[frame + 1], this.frameRects[frame + 2], this.frameRects[frame + 3]);
    }

    /**
     * Centres the frame on x with its top at y, both in 1/128 of the screen.
     */
    private void drawCenteredX(ImageSprite img, int x, int y, int frame) {
        int scaledY = y * this.screenHeight;
        int scaledX = x * this.screenWidth;
        int pixelX = scaledX >> 7;
        int pixelY = scaledY >> 7;
        drawClipped(img, pixelX - (this.frameRects[frame = frame << 2] >> 1), pixelY, this.frameRects[frame], this.frameRects[frame + 1], this.frameRects[frame + 2], this.frameRects[frame + 3]);
    }

    /**
     * Clips to the destination rectangle and shifts the whole image so source (sourceX, sourceY) lands at
     * (x, y); 20 is TOP | LEFT. The clip stays set after the call.
     */
    private void drawClipped(ImageSprite img, int x, int y, int width, int height, int sourceX, int sourceY) {
        this.graphics.setClip(x, y, width, height);
        img.draw(this.graphics, x - sourceX, y - sourceY, 20);
    }

    public final synchronized void keyPressed(int keyCode) {

        // While count is 0 to 9, presses are ignored entirely: not recorded and not fed to the
        // cheat sequences.
        if (touchCooldown < 10 && touchCooldown >= 0) {
            return;
        }

        if (cheatUnlocked) {
            super.keyPressed(keyCode);
            if (keyCode == 48) {
                itemsCollected += 10;
                return;
            }
            if (keyCode == 42) {
                nextScreen = 14;
                return;
            }
        }
        super.keyPressed(keyCode);
        // cheatProgressA indexes the next expected code. A wrong key restarts from the beginning without
        // rechecking that key as a first code, and reaching the 0 terminator completes the
        // sequence.
        if (keyCode == cheatCodeA[cheatProgressA]) {
            cheatProgressA++;
            if (cheatCodeA[cheatProgressA] == 0) {
                cheatProgressA = 0;
                fillCells(21);
                // fillCells has set all 21 cells to 1; this sets cells 10..29 to 2, so
                // saveData[30] stays 1.
                for (index = 0; index < 20; index++) {
                    saveData[10 + index] = 2;
                }
                bonusUnlocked = 1;
                cheatUnlocked = true;
                cameraReadoutShown = 1;

            }
        } else {
            cheatProgressA = 0;
        }


        if (keyCode == cheatCodeB[cheatProgressB]) {
            cheatProgressB++;
            if (cheatCodeB[cheatProgressB] == 0) {
                cheatProgressB = 0;
                // Toggles between 0 and 1.
                cheatFlags[5] = 1 - cheatFlags[5];


            }
        } else {
            cheatProgressB = 0;
        }


        if (cheatFlags[3] > 0 && keyCode == 42) {
            // Cycles 1 to 6 and never returns to 0.
            languageIndex++;
            if (languageIndex == 7) {
                languageIndex = 1;
            }
            selectLanguage(languageIndex);
        }


        // Codes -6 and -7 never reach setKeyState, so they leave no key flag set.
        if (keyCode == -6) {
            handleLeftSoftKey();
        } else {
            if (keyCode == MENU_BACK) {

                handleRightSoftKey(softKeyRight);
                return;
            }
            setKeyState(1, keyCode);
        }


    }

    public final synchronized void keyReleased(int keyCode) {

        this.keyHeld = 0;
        setKeyState(0, keyCode);

        // Screens 10, 11 and 19 keep delayTimer running across a release; elsewhere a release ends
        // any wait, so the next press acts at once.
        if (screenState != 10 && screenState != 11 && screenState != 19) {
            delayTimer = 0;
        }

        // Only releasing 1 or 3 re-arms canJump.
        if (keyCode != 49) {
            if (keyCode != 51) {
                return;
            }
        }
        this.canJump = true;
    }

    public final void keyRepeated(int keyCode) {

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
                this.keyDown = state;
                return;
            case -3:
            case 52:
                this.keyUp = state;
                return;
            case -2:
            case 56:
                this.keyLeft = state;
                return;
            case -1:
            case 50:
                this.keyRight = state;
                return;
            case 35:
                this.keyPound = state;
                return;
            case 42:
                this.keyStar = state;
                return;
            default:
                switch (keyCode) {
                    case 49:
                        this.keyUpLeft = state;
                        return;
                    case 51:
                        this.keyUpRight = state;
                        return;
                    default:
                        this.keyOther = state;
                        return;
                }
        }
    }

    private void updateSplashScreen() {
        if (this.stateStep == 1) {
            this.titleScreenReached = 1;
            this.stateStep = 0;
            this.delayTimer = 280;
            setSoftKeys(0, 0);
            this.delayTimer = 10;
            soundId = 1;
        }

        if (this.delayTimer != 0) {
            this.delayTimer--;
            return;
        }

        // Any flag at 1 ends the screen; all are cleared first so the press does not carry over to
        // screen 2.
        if (this.keyUp != 1) {
            if (this.keyDown != 1) {
                if (this.keyLeft != 1) {
                    if (this.keyRight != 1) {
                        if (this.keyFire != 1) {
                            if (this.keySoftRight != 1) {
                                if (this.keyClear != 1) {
                                    if (this.keyBack != 1) {
                                        if (this.keyStar != 1) {
                                            if (this.keyPound != 1) {
                                                if (this.keyUpLeft != 1) {
                                                    if (this.keyJump != 1) {
                                                        if (this.keyUpRight != 1) {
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
        this.keyUp = 0;
        this.keyDown = 0;
        this.keyLeft = 0;
        this.keyRight = 0;
        this.keyFire = 0;
        this.keySoftRight = 0;
        this.keyClear = 0;
        this.keyBack = 0;
        this.keyStar = 0;
        this.keyPound = 0;
        this.keyUpLeft = 0;
        this.keyJump = 0;
        this.keyUpRight = 0;
        this.keyOther = 0;
        this.nextScreen = 2;
    }

    private void loadMapAndImages() {

        if (this.stateStep == 1) {
            this.stateStep++;
            // Each call does one step so loading spreads over frames; 280 falling by 4 per call
            // gives 70 calls before screen 19.
            this.delayTimer = 280;
            this.secondLoadingImage = new ImageSprite(196620);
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
        } else if (this.stateStep == 2) {

            if (this.levelGridSheet == null) {
                this.levelGridSheet = new ImageSprite(196621);
            }

            if (this.objectSheet == null) {
                this.objectSheet = new ImageSprite(196617);
            }

            if (this.playerSheet == null) {
                this.playerSheet = new ImageSprite(196619);
            }

            stateStep = 0;
        }
        this.delayTimer -= 4;

        if (this.delayTimer <= 0) {
            this.nextScreen = 19;
        }
    }

    private void loadSprites() {
        if (this.stateStep == 1) {
            this.stateStep++;
            // 280 at 4 per call gives 70 calls before screen 17, which is more than the five load
            // steps need.
            this.delayTimer = 280;
            this.thirdLoadingImage = new ImageSprite(196615);

            System.gc();
            setSoftKeys(0, 0);
        } else if (this.stateStep == 2) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.levelSheets[this.index] == null) {
                    this.levelSheets[this.index] = new ImageSprite(196608 + this.index);
                }
            }
            this.stateStep++;
        } else if (this.stateStep == 3) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.backgroundLayerSheets[this.index] == null) {
                    // Sprite ids interleave per index in steps of 3: backgroundStripSheets at +0,
                    // backgroundLayerSheets at +1, backgroundTileSheets at +2.
                    this.backgroundLayerSheets[this.index] = new ImageSprite(131073 + 3 * this.index);
                }
            }
            this.stateStep++;
        } else if (this.stateStep == 4) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.backgroundStripSheets[this.index] == null) {
                    this.backgroundStripSheets[this.index] = new ImageSprite(131072 + 3 * this.index);
                }
            }
            this.stateStep++;
        } else if (this.stateStep == 5) {
            for (this.index = 0; this.index < 6; this.index++) {
                if (this.backgroundTileSheets[this.index] == null) {
                    this.backgroundTileSheets[this.index] = new ImageSprite(131074 + 3 * this.index);
                }
            }
            this.stateStep = 0;
        }
        this.delayTimer -= 4;

        if (this.delayTimer <= 0) {
            this.nextScreen = 17;
        }
    }

    private void initTables() {
        if (this.stateStep == 1) {
            this.stateStep++;
            // 320 at 4 per call gives 80 calls before screen 11.
            this.delayTimer = 320;
            if (this.firstLoadingImage == null) {
                this.firstLoadingImage = new ImageSprite(196618);
            }
            setSoftKeys(0, 0);
            return;
        } else if (this.stateStep == 2) {
            // Steps 2 and 3 only spend a frame each.
            this.stateStep++;
        } else if (this.stateStep == 3) {
            this.stateStep++;
        } else if (this.stateStep == 4) {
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
            this.stateStep++;
        } else if (this.stateStep == 5) {
            try {
                soundCommand(0, 0, 0);
            } catch (Exception e) {
                this.audioSupport = 0;
            }

            this.stateStep++;
        } else if (this.stateStep == 6) {

            if (this.backgroundSprite == null) {
                this.backgroundSprite = new ImageSprite(196622);
            }

            if (this.foregroundSprite == null) {
                this.foregroundSprite = new ImageSprite(196616);
            }

            // menuBackdrop and scrollSprite share backgroundSprite unless already set.
            if (this.menuBackdrop == null) {
                this.menuBackdrop = this.backgroundSprite;
            }

            if (this.scrollSprite == null) {
                this.scrollSprite = this.backgroundSprite;
            }

            // The banner loads only in demo mode "1", or mode "2" on a first run; a load failure
            // leaves it null.
            if (this.demoMode.equals("1") || (this.demoMode.equals("2") && firstRunFlag.equals("1"))) {
                try {
                    this.bannerSprite = new ImageSprite(196614);

                } catch (Exception e2) {
                }
            }
            this.stateStep = 0;
        }
        this.delayTimer -= 4;

        if (this.delayTimer <= 0) {
            this.nextScreen = 11;
        }

    }

    /**
     * Moves menuSelections[menuScreen] through 0 to itemCount - 1, wrapping both ways; itemCount must fit a
     * byte. menuResult is -1 with no input, -2 after a move, otherwise the chosen value.
     */
    private void updateSelector(int menuScreen, int itemCount) {

        this.menuResult = -1;
        if (this.delayTimer == 0) {
            if (this.offsetY == 0) {
                if (this.offsetY == 0) {
                    if (this.keyUp == 1) {
                        this.menuSelections[menuScreen] = (byte) (this.menuSelections[menuScreen] - 1);
                        if (this.menuSelections[menuScreen] == -1) {
                            this.menuSelections[menuScreen] = (byte) (itemCount - 1);
                        }
                        // Only the first step of a press waits 5 frames; the flag stays 1 until
                        // release, so a held key then steps every frame.
                        if (this.keyHeld == 0) {
                            this.keyHeld = 1;
                            this.delayTimer = 5;
                        }
                        this.frameTick = 0;
                        this.menuResult = -2;
                        this.cursorAnimationCounter = 4;
                    }

                    if (this.keyDown == 1) {
                        this.menuSelections[menuScreen] = (byte) (this.menuSelections[menuScreen] + 1);
                        if (this.menuSelections[menuScreen] == itemCount) {
                            this.menuSelections[menuScreen] = 0;
                        }
                        if (this.keyHeld == 0) {
                            this.keyHeld = 1;
                            this.delayTimer = 5;
                        }
                        this.frameTick = 0;
                        this.menuResult = -2;
                        this.cursorAnimationCounter = 4;
                    }

                    if (this.keyFire == 1) {
                        this.keyFire = 0;
                        this.menuResult = this.menuSelections[menuScreen];
                        this.delayTimer = 5;
                        this.keyHeld = 1;
                        touchCooldown = 10;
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

    private void setSoftKeys(int state, int anim) {
        softKeyLeft = state;
        softKeyRight = anim;
    }

    private void updateMenu() {
        this.inGame = false;

        if (this.stateStep == 1) {
            this.delayTimer = 10;
            this.stateStep = 0;
            soundId = 1;
            this.slideX = -this.screenWidth;
            this.menuSelections[2] = 0;
        }

        // This method only raises these flags to 1 and never clears them.
        if (this.upSell.equals("1") || this.upSell.equals("2")) {
            this.difficultyExtra = 1;
        }

        if (this.demoMode.equals("1")) {
            this.hintIndex = 1;
        }

        if (this.demoMode.equals("2")) {
            this.idleCounter = 1;
            this.hintIndex = 2;
        }

        // The item count is 6 plus cheatFlags[0], difficultyExtra and idleCounter; the last two
        // shift the numbering of every later item. Example: with upSell "1", demoMode
        // "0" and hintIndex 0, item 0 shows help, item 1 goes to screen 5 and item 2 to screen 4.
        updateSelector(2, 6 + this.cheatFlags[0] + this.difficultyExtra + this.idleCounter);
        if (this.menuResult != -1) {
            soundId = 1;
        }

        if (this.demoMode.equals("1") && this.menuResult == 0) {
            this.nextScreen = 31;
        }

        if (this.demoMode.equals("2")) {
            if (this.menuResult == 0) {
                openLink(demoUrl);
            }
            if (this.menuResult == 1) {
                this.nextScreen = 31;
            }
        }

        if (this.difficultyExtra == 1 && this.menuResult == 0 + this.hintIndex) {
            this.wrapWidth = this.screenWidth - 56;
            this.titleTextIndex = 199;
            if (this.upSell.equals("1")) {
                if ("".equals(this.upSellUrl) || this.upSellUrl == null) {
                    wrapText(messages[202]);
                } else {
                    wrapText(messages[200]);
                }
            } else if (this.upSell.equals("2")) {
                if ("".equals(this.upSellUrl) || this.upSellUrl == null) {
                    wrapText(messages[202]);
                } else {
                    wrapText(messages[201]);
                }
            } else {
                wrapText(messages[202]);
            }
            this.nextScreen = 27;
        }

        if (this.demoMode.equals("0") && this.menuResult == 0 + this.difficultyExtra) {
            clearCheckpoint();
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
            this.wrapWidth = this.screenWidth - 56;
            this.titleTextIndex = 5;
            wrapText(messages[68]);
            this.nextScreen = 16;
        }


        if (this.menuResult == 4 + this.difficultyExtra + this.idleCounter) {
            this.wrapWidth = this.screenWidth - 56;
            this.titleTextIndex = 6;
            wrapText(messages[71]);
            this.nextScreen = 16;
        }


        if (this.menuResult == 5 + this.difficultyExtra + this.idleCounter) {
            if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
                if (firstRunFlag.equals("1")) {
                    validateRegistration();
                } else {
                    validateRegistration();
                }
            }
            this.nextScreen = 8;
        }
    }

    private void updateStoryPage() {
        // storyPages holds five ints per page: [3] is a message index or -1, [4] says what follows
        // the last page.
        int base = this.storyIndex * 5;

        if (this.stateStep == 1) {
            this.delayTimer = 10;
            this.stateStep = 0;
            if (this.storyIndex >= 86) {
                soundId = 113;
            } else {
                soundId = 114;
            }
            setSoftKeys(3, 5);
            this.wrapWidth = this.screenWidth - 18;
            if (this.storyPages[base + 3] != -1) {
                wrapText(messages[this.storyPages[base + 3]]);
            } else {
                wrapText(" ");
            }
            this.charLimit = 0;
        }

        if (this.delayTimer == 0) {
            if (this.keyFire == 1) {
                this.keyFire = 0;
                this.delayTimer = 5;
                if (this.textTruncated == 0) {
                    // Once the window cannot advance, the text is finished and field [4] picks
                    // what follows: 0 is the next stage, -1 screen 2, -2 screen 9, -3 screen 5,
                    // and -6 stage 0 on screen 20.
                    if (this.messageScroll + this.messageVisibleLines <= this.lastLineIndex) {
                        this.messageScroll++;
                    } else {
                        screenState = 23;
                        if (this.storyPages[base + 4] == 0) {
                            this.storyIndex++;
                        }
                        if (this.storyPages[base + 4] == -1) {
                            this.nextScreen = 2;
                        }
                        if (this.storyPages[base + 4] == -2) {
                            this.nextScreen = 9;
                        }
                        if (this.storyPages[base + 4] == -3) {
                            this.nextScreen = 5;
                        }
                        if (this.storyPages[base + 4] == -6) {
                            this.storyIndex = 0;
                            this.nextScreen = 20;
                        }
                    }
                } else {
                    this.charLimit = 9999;
                }
            }
            if (this.keyUp > 0) {
                // Scrolling back stops at line 0.
                if (this.messageScroll > 0) {
                    this.messageScroll--;
                }
                this.delayTimer = 5;
            }
            if (this.keyDown > 0) {
                if (this.messageScroll + this.messageVisibleLines <= this.lastLineIndex) {
                    this.messageScroll++;
                }
                this.delayTimer = 5;
                return;
            }
            return;
        }
        this.delayTimer--;

    }

    private void updateEndingScreen() {
        if (this.stateStep == 1) {
            this.delayTimer = 10;
            this.stateStep = 0;
            soundId = 113;
            setSoftKeys(1, 0);
        }
        checkSelect();
        if (this.menuResult != -1) {
            screenState = 23;
            this.nextScreen = 12;
        }
    }

    // Reads the next word of textChars; the delimiter that ended it is left in wordDelimiter (0 at the end of the text).
    private String readWord() {
        String word = "";
        while (true) {
            char[] chars = this.textChars;
            int position = this.textReadIndex;
            this.textReadIndex = position + 1;
            // Expects textReadIndex below textLength. A word ends at a space or a newline, which are
            // both dropped (wordDelimiter is 0 when that is the last character), or at the last
            // character, which is kept.
            char c = chars[position];
            if (c != '\n') {
                if (c == ' ') {
                    this.wordDelimiter = this.textReadIndex == this.textLength ? 0 : c;
                    return word;
                } else if (this.textReadIndex == this.textLength) {
                    this.wordDelimiter = 0;
                    return new StringBuffer().append(word).append(c).toString();
                } else {
                    word = new StringBuffer().append(word).append(c).toString();
                }
            } else {
                this.wordDelimiter = this.textReadIndex == this.textLength ? 0 : c;
                return word;
            }
        }
    }

    // Splits the text into the lines of wrappedLines, each at most wrapWidth pixels wide.
    private void wrapText(String text) {
        int lineWidth = 0;
        this.returnState = screenState;
        this.messageScroll = 0;
        this.textChars = text.toCharArray();
        this.textLength = text.length();
        // At most 50 lines. lastLineIndex ends as the index of the last line, so a single line gives
        // 0.
        for (this.index = 0; this.index < 50; this.index++) {
            this.wrappedLines[this.index] = "";
        }
        this.lastLineIndex = 0;
        this.textReadIndex = 0;
        // A one-character text, such as the " " placeholder, yields no lines.
        if (this.textLength == 1) {
            return;
        }
        while (true) {
            String word = readWord();
            int wordWidth = measureText(word);
            int widthAfterWord;
            if (wordWidth > this.wrapWidth) {
                // A word wider than a line is cut into equal pieces, one per line
                char[] wordChars = word.toCharArray();
                this.splitCount = 0;
                // splitCount is the word width divided by the line width, rounded up; example: 250
                // pixels against 100 gives 3 pieces of about length / 3 characters each.
                while (this.splitCount * this.wrapWidth < wordWidth) {
                    this.splitCount++;
                }
                // The pieces start on a line of their own.
                if (lineWidth > 0) {
                    this.lastLineIndex++;
                }
                for (int part = 0; part < this.splitCount; part++) {
                    this.currentText = "";
                    for (int charIndex = wordChars.length * part / this.splitCount; charIndex < wordChars.length * (part + 1) / this.splitCount; charIndex++) {
                        this.currentText = new StringBuffer().append(this.currentText).append(wordChars[charIndex]).toString();
                    }
                    this.wrappedLines[this.lastLineIndex] = this.currentText;
                    this.lastLineIndex++;
                }
                // Steps back so the last piece stays the current line and the next word may join
                // it.
                this.lastLineIndex--;
                widthAfterWord = 0;
            } else if (lineWidth + wordWidth > this.wrapWidth) {
                this.lastLineIndex++;
                this.wrappedLines[this.lastLineIndex] = word;
                widthAfterWord = wordWidth;
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                String[] lines = this.wrappedLines;
                int lastLine = this.lastLineIndex;
                lines[lastLine] = stringBuffer.append(lines[lastLine]).append(word).toString();
                widthAfterWord = lineWidth + wordWidth;
            }
            if (this.wordDelimiter == 0) {
                return;
            }
            if (this.wordDelimiter == '\n') {
                this.lastLineIndex++;
                lineWidth = 0;
                continue;
            }
            StringBuffer stringBuffer = new StringBuffer();
            String[] lines = this.wrappedLines;
            int lastLine = this.lastLineIndex;
            lines[lastLine] = stringBuffer.append(lines[lastLine]).append(" ").toString();
            // The appended space is counted as twice proportionalGlyphWidths[0] plus 2 pixels.
            lineWidth = widthAfterWord + (this.proportionalGlyphWidths[0] << 1) + 2;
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
    private int getHighScore(int level, int rank) {
        // Each level owns nine bytes from offset 31, three per rank, so levels 0 to 20 fill
        // saveData[31..219].
        int byteOffset = 31 + ((level * 3) + rank) * 3;
        int lowByte = this.saveData[byteOffset + 0] + 128;
        int middleByte = this.saveData[byteOffset + 1] + 128;
        int highByte = this.saveData[byteOffset + 2] + 128;
        // Example: -300 is stored as 9700, whose bytes 228, 37, 0 are kept as 100, -91, -128;
        // reading adds 128 back, 228 + 37 * 256 = 9700, minus 10000 gives -300.
        int storedValue = lowByte + (middleByte << 8) + (highByte << 16);
        return storedValue - 10000;
    }

    private void setHighScore(int level, int rank, int score) {
        int byteOffset = 31 + ((level * 3) + rank) * 3;
        // Values round-trip only from -10000 up to 2^24 - 10001, because the top byte is not
        // masked.
        int storedValue = score + 10000;
        int lowByte = (storedValue & 255) - 128;
        int middleByte = ((storedValue >> 8) & 255) - 128;
        int highByte = ((storedValue >> 8) >> 8) - 128;
        this.saveData[byteOffset + 0] = (byte) lowByte;
        this.saveData[byteOffset + 1] = (byte) middleByte;
        this.saveData[byteOffset + 2] = (byte) highByte;
    }

    private void resetHighScores() {
        for (int j2 = 0; j2 < 21; j2++) {
            setHighScore(j2, 0, -300);
            setHighScore(j2, 1, -200);
            setHighScore(j2, 2, -100);
        }
    }

    /**
     * volumeStep 0, 1 and 2 give 50, 75 and 100; any other value gives 0.
     */
    public static int getVolume() {
        if (volumeStep == 0) {
            return 50;
        }
        if (volumeStep == 1) {
            return 75;
        }
        if (volumeStep == 2) {
            return 100;
        }
        return 0;
    }

    private void toggleSoundEffects() {
        if (this.audioSupport == 1) {
            this.soundMode++;
            if (this.soundMode >= 2) {
                this.soundMode = 0;
            }
        }


        // audioSupport 2 changes nothing, not even saveData[0].
        if (this.audioSupport == 2) {
            return;
        }
        if (this.audioSupport == 3) {
            // With sound on, presses first raise volumeStep through the volume steps; only the
            // press after 100 turns sound off and resets the counter. Example from soundMode 0: on
            // at 50, then 75, then 100, then off.
            if (this.soundMode != 1 || volumeStep > 1) {
                this.soundMode++;
                if (this.soundMode == 2) {
                    this.soundMode = 0;
                }
                if (this.soundMode == 3) {
                    this.soundMode = 1;
                }
                volumeStep = 0;
            } else {
                volumeStep++;
            }
        }

        if (this.soundMode == 0) {
            soundId = -1;
            soundCommand(2, 0, 0);
        } else {
            soundCommand(2, 0, 0);
            soundId = 2;
            soundCommand(1, 2, 1);
            soundId = -3;
        }

        // saveData[0] keeps the sound mode.
        this.saveData[0] = (byte) this.soundMode;
    }

    /**
     * Like toggleSoundEffects, but cycles modes 0 and 2, skipping 1; audioSupport 1 leaves everything
     * untouched.
     */
    private void toggleMusic() {
        if (this.audioSupport != 1) {
            if (this.audioSupport == 2) {
                this.soundMode++;
                if (this.soundMode == 1) {
                    this.soundMode = 2;
                }
                if (this.soundMode == 3) {
                    this.soundMode = 0;
                }
            }
            if (this.audioSupport == 3) {
                if (this.soundMode != 2 || volumeStep > 1) {
                    this.soundMode++;
                    if (this.soundMode == 1) {
                        this.soundMode = 2;
                    }
                    if (this.soundMode == 3) {
                        this.soundMode = 0;
                    }
                    volumeStep = 0;
                } else {
                    volumeStep++;
                }
            }
            if (this.soundMode == 0) {
                soundId = -1;
                soundCommand(2, 0, 0);
            } else {
                soundCommand(2, 0, 0);
                soundId = 2;
                soundCommand(1, 2, 1);
                soundId = -3;
            }
            System.out.println(new StringBuffer().append(" incmusic   ").append(volumeStep).toString());
            this.saveData[0] = (byte) this.soundMode;
        }
    }

    private void updateOptionsMenu() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(0, 2);
            soundId = 1;
            slideX = screenWidth;
            menuSelections[15] = 0;
        }
        // audioSupport 1 or 2 adds one audio entry (effects for 1, music for 2), 3 adds both, and
        // 0 adds none.
        int audioRowCount = 0;
        if (audioSupport == 1 || audioSupport == 2) {
            audioRowCount = 1;
        }
        if (audioSupport == 3) {
            audioRowCount = 2;
        }
        // Item count is the audio entries, vibration, touchKeys, the optional language entry and a
        // final entry. With audioSupport 3 and languageRowShown 0 that is 5 items, indexed 0 to 4.
        updateSelector(15, 1 + audioRowCount + 1 + languageRowShown + 1);
        if (menuResult != -1) {
            soundId = 1;
        }
        if (audioRowCount == 1) {
            if (menuResult == 0) {
                if (audioSupport == 1) {
                    toggleSoundEffects();
                } else {
                    toggleMusic();
                }
                writeSave();
                clearKeyFlags();
                // Only the effects toggle replays sound 1 straight away, so the new setting is heard
                // at once.
                if (audioSupport == 1) {
                    soundId = -1;
                    soundCommand(1, -1, 1);
                }
            }
        } else if (audioRowCount == 2) {
            if (menuResult == 0) {
                toggleSoundEffects();
                writeSave();
                clearKeyFlags();
                soundId = -1;
                soundCommand(1, -1, 1);
            }
            if (menuResult == 1) {
                toggleMusic();
                writeSave();
                clearKeyFlags();
            }
        }
        // The vibration entry always sits right after the audio entries. Its value is persisted in
        // saveData[1], and vibrationRequest 2 passes the change on.
        if (menuResult == audioRowCount) {
            vibrationEnabled = 1 - vibrationEnabled;
            vibrationRequest = 2;
            saveData[1] = (byte) vibrationEnabled;
            writeSave();
            clearKeyFlags();
        }
        if (menuResult == audioRowCount + 1) {
            touchKeysShown = 1 - touchKeysShown;
        }
        // The language row is drawn after the touch-keys row (drawOptionsMenu), one index on.
        if (languageRowShown == 1 && menuResult == audioRowCount + 1 + 1) {
            if (multiLanguageSetting.equals("1")) {
                nextScreen = 3;
            } else {
                loadStrings("lang.dat");
            }
        }
        // The last entry, at index count minus one, opens state 21.
        if (menuResult == audioRowCount + 1 + languageRowShown + 1) {
            nextScreen = 21;
        }
        if (keyBack == 1) {
            nextScreen = 2;
        }
    }

    private void updateLevelBrowser() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(0, 2);
            soundId = 1;
            slideX = screenWidth;
        }
        // Moves are read only after delayTimer has counted down to 0. The 5-tick delay is set only
        // when keyHeld is 0, and keyHeld is then set to 1.
        if (delayTimer == 0) {
            if (keyUp == 1 && menuRow > 0) {
                menuRow--;
                slideY = -screenHeight;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            // The level grid lives at saveData[10 + row * 3 + column], and a nonzero cell is
            // reachable. Adding 3 reads the same column one row down; for row 1, column 2 that is
            // 10 + 3 + 2 + 3 = 18.
            if (keyDown == 1 && menuRow < 6 && saveData[10 + menuRow * 3 + menuColumn + 3] != 0) {
                menuRow++;
                slideY = screenHeight;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            if (keyLeft == 1 && menuColumn > 0) {
                menuColumn--;
                slideX = -screenWidth;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            // Adding 1 reads the next column in the same row. Right moves only onto a nonzero
            // cell.
            if (keyRight == 1 && menuColumn < 2 && saveData[10 + menuRow * 3 + menuColumn + 1] != 0) {
                menuColumn++;
                slideX = screenWidth;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            if (keyBack == 1) {
                nextScreen = 2;
                return;
            }
        } else {
            delayTimer--;
        }
    }

    private void updateLevelComplete() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
            soundId = 1;
            slideY = screenHeight;
        }
        // The result counts up by one per frame until it reaches itemsCollected; passing 50 fires
        // effect 2 once.
        if (itemsTallied < itemsCollected) {
            itemsTallied++;
            if (itemsTallied == 50) {
                flagSparkleTimer = 2;
                soundId = 105;
            }
        }
        checkSelect();
        if (menuResult != -1) {
            soundId = 1;
        }
        if (menuResult != -1) {
            // A key press first skips the count-up.
            if (itemsTallied < itemsCollected) {
                itemsTallied = itemsCollected;
                return;
            }
            // Distribution modes "1" and "2" skip the story screens and go straight to the next
            // level. selectColumn can reach 3 here, and the index formula still carries it over:
            // column 3 of row 0 gives levelIndex 3, which is row 1, column 0.
            if (demoMode.equals("1") || demoMode.equals("2")) {
                selectColumn++;
                hasCheckpoint = 0;
                hintShown = 0;
                keyFire = 0;
                delayTimer = 5;
                levelIndex = selectColumn + selectRow * 3;
                worldIndex = levelIndex / 3;
                stageIndex = levelIndex - worldIndex * 3;
                themeIndex = worldIndex;
                if (themeIndex > 5) {
                    themeIndex = 5;
                }
                nextScreen = 9;
                return;
            }
            // Finishing the last level of a row (2, 5, 8, 11, 14, 17, 20) leads to a story screen
            // instead of state 5. These checks must run before levelIndex is advanced below.
            nextScreen = 5;
            if (levelIndex == 2) {
                storyIndex = 14;
                nextScreen = 22;
            }
            if (levelIndex == 5) {
                storyIndex = 20;
                nextScreen = 22;
            }
            if (levelIndex == 8) {
                storyIndex = 22;
                nextScreen = 22;
            }
            if (levelIndex == 11) {
                storyIndex = 32;
                nextScreen = 22;
            }
            if (levelIndex == 14) {
                storyIndex = 53;
                nextScreen = 22;
            }
            if (levelIndex == 17) {
                storyIndex = 65;
                nextScreen = 22;
                // saveData[5] is set when level 17 is finished and is cleared again by the reset
                // menu.
                saveData[5] = 1;
            }
            if (levelIndex == 20) {
                storyIndex = 86;
                nextScreen = 22;
            }
            // Without the bonus row, play wraps from 17 to level 0. With it, 20 wraps to 18.
            levelIndex++;
            if (bonusUnlocked == 0) {
                if (levelIndex == 18) {
                    levelIndex = 0;
                    return;
                }
            } else {
                if (levelIndex == 21) {
                    levelIndex = 18;
                }
                // Once every bonus cell, saveData[28] to saveData[30], holds 2, story 89 replaces
                // any story chosen above. For example, finishing level 20 moves levelIndex to 21
                // and then to 18, the three bonus cells are counted, and a count of 3 overrides
                // story 86.
                if (levelIndex >= 18) {
                    bonusCleared = 0;
                    index = 18;
                    while (index < 21) {
                        if (saveData[index + 10] == 2) {
                            bonusCleared++;
                        }
                        index++;
                    }
                    if (bonusCleared == 3) {
                        storyIndex = 89;
                        nextScreen = 22;
                    }
                }
            }
        }
    }

    private void updateLanguageMenu() {
        // With multiLanguageSetting "lang.dat" no menu is shown: language 1 is stored and the screen is
        // left at once.
        if (multiLanguageSetting.equals("lang.dat")) {
            languageIndex = 1;
            saveData[3] = (byte) languageIndex;
            writeSave();
            nextScreen = 15;
            // titleScreenReached 0 marks the first-run path. Without audio support the sound prompt is
            // skipped, and play goes to state 29 until brandSplashDone is true.
            if (titleScreenReached == 0) {
                nextScreen = 10;
                if (audioSupport == 0) {
                    if (!brandSplashDone) {
                        nextScreen = 29;
                        return;
                    }
                    nextScreen = 10;
                }
            }
            return;
        }
        // languageIndex 0 means no language has been chosen yet. The right soft key and the
        // preselected entry appear only once one has been.
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            menuSelections[3] = 0;
            previousLanguage = languageIndex;
            if (languageIndex > 0) {
                setSoftKeys(1, 2);
            } else {
                setSoftKeys(1, 0);
            }
            if (languageIndex > 0) {
                menuSelections[3] = (byte) (languageIndex - 1);
                slideY = screenHeight;
            }
        }
        int languageChosen = 0;
        if (previousLanguage > 0) {
            languageChosen = 1;
        }
        // Entries 0 to 5 pick languages 1 to 6, and index 6 leaves without changing anything.
        updateSelector(3, 6);
        if (languageChosen == 1 && menuResult != -1) {
            soundId = 1;
        }
        if (menuResult == 6) {
            nextScreen = 15;
        }
        if (menuResult >= 0 && menuResult <= 5) {
            // Languages are numbered from 1, so cursor entry 0 stores 1 in saveData[3].
            languageIndex = menuSelections[3] + 1;
            saveData[3] = (byte) languageIndex;
            writeSave();
            selectLanguage(languageIndex);
            nextScreen = 15;
            // On first run loading (state 10) follows, as for lang.dat: its end asks the sound
            // prompt, and going to 17 here skipped loading (the main menu then drew a null font).
            if (titleScreenReached == 0) {
                nextScreen = 10;
                if (audioSupport == 0) {
                    if (!brandSplashDone) {
                        nextScreen = 29;
                    } else {
                        nextScreen = 10;
                    }
                }
            }
        }
        if (keyBack == 1) {
            nextScreen = 15;
        }
    }

    private void updateResetMenu() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            // The cursor starts on entry 1, so the default choice keeps progress.
            menuSelections[21] = 1;
            setSoftKeys(1, 2);
            slideY = screenHeight;
        }
        updateSelector(21, 2);
        if (menuResult != -1) {
            soundId = 1;
        }
        // Entry 0 wipes level progress and the saveData[5] flag and saves at once.
        if (menuResult == 0) {
            levelIndex = 0;
            fillCells(1);
            resetHighScores();
            levelIndex = 0;
            saveData[5] = 0;
            writeSave();
            nextScreen = 15;
        }
        if (menuResult == 1) {
            nextScreen = 15;
        }
        if (keyBack == 1) {
            nextScreen = 15;
        }
    }

    private void updateSoundPrompt() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            menuSelections[17] = 1;
            setSoftKeys(1, 0);
        }
        updateSelector(17, 2);
        // A yes stores 2 when audioSupport is 2 or 3 and 1 when it is 1. A no stores 0. With
        // audioSupport 0 the old value is saved unchanged.
        if (menuResult >= 0) {
            if (audioSupport == 3) {
                if (menuResult == 0) {
                    soundMode = 2;
                } else {
                    soundMode = 0;
                }
            } else if (audioSupport == 2) {
                if (menuResult == 0) {
                    soundMode = 2;
                } else {
                    soundMode = 0;
                }
            } else if (audioSupport == 1) {
                if (menuResult == 0) {
                    soundMode = 1;
                } else {
                    soundMode = 0;
                }
            }
            saveData[0] = (byte) soundMode;
            writeSave();
            // Play goes to state 29 until brandSplashDone is true; after that it goes to state 12.
            if (!brandSplashDone) {
                nextScreen = 29;
                return;
            }
            nextScreen = 12;
        }
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    private void updateResumePrompt() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
            menuSelections[7] = 0;
            soundId = -1;
        }
        updateSelector(7, 1);
        // Restores the state, redraw mode and soft keys captured in the saved fields when play was
        // interrupted.
        if (menuResult == 0) {
            clearKeyFlags();
            screenState = savedScreenState;
            nextScreen = savedNextScreen;
            soundId = savedSoundId;
            setSoftKeys(savedSoftKeyLeft, savedSoftKeyRight);
        }
    }

    private void updateExitConfirm() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            // The cursor starts on entry 1, so the default answer does not exit.
            menuSelections[8] = 1;
            slideX = screenWidth;
        }
        updateSelector(8, 2);
        if (menuResult != -1) {
            soundId = 1;
        }
        if (menuResult == 0) {
            soundId = -1;
            exitRequested = 1;
        }
        if (menuResult == 1) {
            nextScreen = 2;
        }
        if (keyBack == 1) {
            nextScreen = 2;
        }
    }

    private void updateQuitToMenuConfirm() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            menuSelections[26] = 1;
            slideX = screenWidth;
        }
        updateSelector(26, 2);
        if (menuResult != -1) {
            soundId = -1;
        }
        // Trial distribution modes leave through validateRegistration and state 32 instead of the main menu.
        if (menuResult == 0) {
            if (!demoMode.equals("1") && !demoMode.equals("2")) {
                nextScreen = 2;
            } else {
                validateRegistration();
                nextScreen = 32;
            }
        }
        if (menuResult == 1) {
            nextScreen = 13;
        }
        if (keyBack == 1) {
            nextScreen = 13;
        }
    }

    private void updatePauseMenu() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 6);
            menuSelections[13] = 0;
            soundId = -1;
            soundCommand(2, 0, 0);
        }
        // Same audio entry rule as the options menu; the pause menu adds resume, restart, message
        // and a final entry. With audioSupport 0 that gives 6 items, indexed 0 to 5.
        int audioRowCount = 0;
        if (audioSupport == 1 || audioSupport == 2) {
            audioRowCount = 1;
        }
        if (audioSupport == 3) {
            audioRowCount = 2;
        }
        updateSelector(13, 4 + audioRowCount + 1 + 1);
        if (menuResult == 0) {
            nextScreen = 1;
        }
        if (menuResult == 1) {
            // With two lives or fewer the level is fully restarted; otherwise only hasCheckpoint
            // is reset.
            if (lives <= 2) {
                clearCheckpoint();
            } else {
                hasCheckpoint = 0;
            }
            nextScreen = 9;
        }
        if (audioRowCount == 1) {
            if (menuResult == 2) {
                if (audioSupport == 1) {
                    toggleSoundEffects();
                } else {
                    toggleMusic();
                }
                writeSave();
                clearKeyFlags();
                if (audioSupport == 1) {
                    soundId = -1;
                    soundCommand(1, -1, 1);
                }
            }
        } else if (audioRowCount == 2) {
            if (menuResult == 2) {
                toggleSoundEffects();
                writeSave();
                clearKeyFlags();
                soundId = -1;
                soundCommand(1, -1, 1);
            }
            if (menuResult == 3) {
                toggleMusic();
                writeSave();
                clearKeyFlags();
            }
        }
        if (menuResult == 2 + audioRowCount) {
            vibrationEnabled = 1 - vibrationEnabled;
            vibrationRequest = 2;
            saveData[1] = (byte) vibrationEnabled;
            writeSave();
            clearKeyFlags();
        }
        if (menuResult == 2 + audioRowCount + 1) {
            touchKeysShown = 1 - touchKeysShown;
        }
        // The message entry shows messages[68] under heading 5 and moves to state 16.
        if (menuResult == 2 + audioRowCount + 1 + 1) {
            wrapWidth = screenWidth - 56;
            titleTextIndex = 5;
            wrapText(messages[68]);
            nextScreen = 16;
        }
        // The last entry, at index 5 + audioRowCount, opens state 26.
        if (menuResult == 3 + audioRowCount + 1 + 1) {
            nextScreen = 26;
        }
    }

    private void updateTextScreen() {
        if (stateStep == 1) {
            soundId = 1;
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(0, 2);
            slideX = screenWidth;
        }
        if (delayTimer == 0) {
            if (offsetY == 0 && offsetY == 0) {
                if (keyBack == 1) {
                    keyBack = 0;
                    nextScreen = returnState;
                }
                // Each scroll step waits 5 ticks, so holding a key scrolls at a fixed rate.
                if (keyUp > 0) {
                    if (messageScroll > 0) {
                        messageScroll--;
                    }
                    delayTimer = 5;
                }
                if (keyDown > 0) {
                    // Scrolling stops once messageScroll + messageVisibleLines exceeds lastLineIndex. With 20
                    // lines and 8 visible, the last reachable messageScroll is 13.
                    if (messageScroll + messageVisibleLines <= lastLineIndex) {
                        messageScroll++;
                    }
                    delayTimer = 5;
                    return;
                }
            }
        } else {
            delayTimer--;
        }
    }

    private void updateAboutScreen() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            if (upSell.equals("2")) {
                setSoftKeys(1, 2);
            } else if (upSell.equals("1")) {
                setSoftKeys(0, 2);
            }
            slideX = screenWidth;
        }
        if (delayTimer == 0) {
            // Fire leads to state 28 only in about mode "2".
            if (keyFire == 1 && upSell.equals("2")) {
                keyFire = 0;
                nextScreen = 28;
            }
            if (keyBack == 1) {
                keyBack = 0;
                nextScreen = 2;
            }
            if (keyUp > 0) {
                if (messageScroll > 0) {
                    messageScroll--;
                }
                delayTimer = 5;
            }
            if (keyDown > 0) {
                if (messageScroll + messageVisibleLines <= lastLineIndex) {
                    messageScroll++;
                }
                delayTimer = 5;
                return;
            }
        } else {
            delayTimer--;
        }
    }

    private void updateLinkMenu() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            menuSelections[28] = 0;
            slideX = screenWidth;
        }
        if (delayTimer == 0) {
            updateSelector(28, 2);
            if (menuResult == 0) {
                openLink(upSellUrl);
            }
            if (menuResult == 1) {
                nextScreen = 2;
            }
            if (keyBack == 1) {
                nextScreen = 2;
                return;
            }
        } else {
            delayTimer--;
        }
    }

    // Shows /brand0.png, /brand1.png, ... two seconds each until one fails to load.
    private void updateBrandSplash() {
        setSoftKeys(0, 0);
        if (brandActive) {
            // Returns until more than 2000 ms have passed since the last image was shown.
            if (System.currentTimeMillis() - brandTimer <= 2000) {
                return;
            }
            brandTimer = System.currentTimeMillis();
            try {
                brandImage.load(new StringBuffer().append("/brand").append(brandIndex).append(".png").toString());
                brandIndex++;
            } catch (Exception ex) {
                brandActive = false;
                // The logos have been shown: the sound prompt at the end of loading then goes on
                // to the title instead of back to 29 (which looped 29, 10, 11, 19, 17, 29...).
                brandSplashDone = true;
                nextScreen = 10;
                return;
            }
        } else {
            // Drops the image reference once the splash sequence has ended.
            brandImage = null;
            nextScreen = 10;
        }
    }

    private void updateTitleScreen() {
        inGame = false;
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(8, 7);
            touchedIndex = -1;
            lastRecordKey = -1;
            if (firstRunFlag == null || firstRunFlag.equals("")) {
                slideX = screenWidth;
            }
        }
        if (firstRunFlag.equals("1")) {
            soundCommand(2, 0, 0);
            soundId = -1;
        }
        // Fire starts the demo at level 0, the first cell of the first row.
        if (keyFire == 1) {
            keyFire = 0;
            Shell.sInstance.startDemo();
            selectColumn = 0;
            selectRow = 0;
            levelIndex = selectColumn + selectRow * 3;
            worldIndex = levelIndex / 3;
            stageIndex = levelIndex - worldIndex * 3;
            themeIndex = worldIndex;
            clearCheckpoint();
            nextScreen = 9;
            messageShown = 0;
            hintShown = 0;
        }
        if (keyBack == 1) {
            exitRequested = 1;
        }
    }

    private void updateInfoScreen() {
        // Title mode "1" shows a fixed screen with no scrolling and no input delay.
        if (firstRunFlag.equals("1")) {
            if (stateStep == 1) {
                delayTimer = 10;
                stateStep = 0;
                if (demoUrl != null && demoMode.equals("2")) {
                    setSoftKeys(9, 10);
                } else {
                    setSoftKeys(0, 10);
                }
                soundCommand(2, 0, 0);
                soundId = -1;
            }
            if (keyFire == 1) {
                keyFire = 0;
                if (demoUrl != null && !demoUrl.equals("") && demoMode.equals("2")) {
                    openLink(demoUrl);
                }
            }
            if (keyBack == 1) {
                nextScreen = 2;
                return;
            }
        } else {
            if (stateStep == 1) {
                soundId = 1;
                delayTimer = 10;
                stateStep = 0;
                if (demoUrl != null && !demoUrl.equals("") && !demoMode.equals("1")) {
                    setSoftKeys(9, 10);
                } else {
                    setSoftKeys(0, 10);
                }
                slideX = screenWidth;
            }
            if (delayTimer == 0) {
                if (keyFire == 1) {
                    keyFire = 0;
                    if (demoUrl != null && !demoUrl.equals("") && demoMode.equals("2")) {
                        openLink(demoUrl);
                    }
                }
                if (keyBack == 1) {
                    keyBack = 0;
                    nextScreen = 2;
                }
                if (keyUp > 0) {
                    if (messageScroll > 0) {
                        messageScroll--;
                    }
                    delayTimer = 5;
                }
                if (keyDown > 0) {
                    if (messageScroll + messageVisibleLines <= lastLineIndex) {
                        messageScroll++;
                    }
                    delayTimer = 5;
                    return;
                }
            } else {
                delayTimer--;
            }
        }
    }

    private void updateIntroText() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
        }
        if (delayTimer == 0) {
            if (keyFire == 1) {
                keyFire = 0;
                // With a language already stored it is applied and the language menu is skipped.
                // Otherwise state 3 is entered directly, with its setup flag set.
                if (languageIndex != 0) {
                    selectLanguage(languageIndex);
                    if (!brandSplashDone) {
                        nextScreen = 29;
                    } else {
                        nextScreen = 10;
                    }
                } else {
                    if (multiLanguageSetting.equals("1")) {}
                    nextScreen = 3;
                    screenState = nextScreen;
                    stateStep = 1;
                    delayTimer = 10;
                }
            }
            if (keyUp > 0) {
                if (messageScroll > 0) {
                    messageScroll--;
                }
                delayTimer = 5;
            }
            if (keyDown > 0) {
                if (messageScroll + messageVisibleLines <= lastLineIndex) {
                    messageScroll++;
                }
                delayTimer = 5;
                return;
            }
        } else {
            delayTimer--;
        }
    }

    private void updateLevelSelect() {
        if (stateStep == 1) {
            soundId = 1;
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            hasCheckpoint = 0;
            selectColumn = levelIndex % 3;
            selectRow = levelIndex / 3;
            int previousBonus = bonusUnlocked;
            // The bonus row opens once all 18 regular levels are cleared.
            bonusUnlocked = 1;
            index = 0;
            while (index < 18) {
                // A value of 2 marks a cleared level, so one cell of the first 18 below 2 keeps
                // the bonus row locked.
                if (saveData[index + 10] != 2) {
                    bonusUnlocked = 0;
                }
                index++;
            }
            // On the first entry after the bonus row opens, levelIndex moves to 18, the first
            // bonus level.
            if (bonusUnlocked == 1 && previousBonus == 0) {
                levelIndex = 18;
            }
        }
        // Row 6 holds levels 18 to 20 and can be selected only while the bonus row is open.
        if (bonusUnlocked == 1) {
            lastRow = 6;
        } else {
            lastRow = 5;
        }
        if (delayTimer == 0) {
            if (keyUp == 1) {
                if (selectRow > 0) {
                    selectRow--;
                } else if (selectColumn == 2) {
                    for (int row = lastRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 2] != 0) {
                            selectRow = row;
                            row = 0;
                        }
                    }
                } else if (selectColumn == 1) {
                    for (int row = lastRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 1] != 0) {
                            selectRow = row;
                            row = 0;
                        }
                    }
                } else if (selectColumn == 0) {
                    for (int row = lastRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 0] != 0) {
                            selectRow = row;
                            row = 0;
                        }
                    }
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            // Down keeps the column if the cell below is nonzero. Otherwise it tries columns
            // further left in the next row, and failing that wraps to row 0.
            if (keyDown == 1) {
                if (saveData[10 + selectRow * 3 + selectColumn + 3] != 0) {
                    selectRow++;
                } else if (selectColumn == 1) {
                    if (saveData[10 + selectRow * 3 + 0 + 3] != 0) {
                        selectRow++;
                        selectColumn = 0;
                    } else {
                        selectRow = 0;
                    }
                } else if (selectColumn == 2) {
                    if (saveData[10 + selectRow * 3 + 1 + 3] != 0) {
                        selectRow++;
                        selectColumn = 1;
                    } else if (saveData[10 + selectRow * 3 + 0 + 3] != 0) {
                        selectRow++;
                        selectColumn = 0;
                    } else {
                        selectRow = 0;
                    }
                } else {
                    selectRow = 0;
                }
                if (selectRow > lastRow) {
                    selectRow = 0;
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            if (keyLeft == 1) {
                if (selectColumn > 0) {
                    selectColumn--;
                } else if (selectRow > 0) {
                    selectRow--;
                    selectColumn = 2;
                } else {
                    // Left from the first cell wraps to the last nonzero cell, scanning rows from
                    // lastRow upwards and columns from 2 down to 0.
                    for (int row = lastRow; row >= 0; row--) {
                        if (saveData[10 + row * 3 + 2] != 0) {
                            selectRow = row;
                            selectColumn = 2;
                            row = 0;
                        } else if (saveData[10 + row * 3 + 1] != 0) {
                            selectRow = row;
                            selectColumn = 1;
                            row = 0;
                        } else if (saveData[10 + row * 3 + 0] != 0) {
                            selectRow = row;
                            selectColumn = 0;
                            row = 0;
                        }
                    }
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            if (keyRight == 1) {
                if (selectColumn < 2) {
                    if (saveData[10 + selectRow * 3 + selectColumn + 1] != 0) {
                        selectColumn++;
                    } else {
                        selectRow = 0;
                        selectColumn = 0;
                    }
                } else if (saveData[10 + selectRow * 3 + selectColumn + 1] != 0) {
                    selectRow++;
                    if (selectRow > lastRow) {
                        selectRow = 0;
                    }
                    selectColumn = 0;
                } else {
                    selectRow = 0;
                    selectColumn = 0;
                }
                if (keyHeld == 0) {
                    keyHeld = 1;
                    delayTimer = 5;
                }
            }
            if (keyFire == 1) {
                hintShown = 0;
                keyFire = 0;
                delayTimer = 5;
                levelIndex = selectColumn + selectRow * 3;
                worldIndex = levelIndex / 3;
                stageIndex = levelIndex - worldIndex * 3;
                themeIndex = worldIndex;
                // Theme follows the row, but the bonus row 6 reuses theme 5.
                if (themeIndex > 5) {
                    themeIndex = 5;
                }
                nextScreen = 9;
                // Levels 0 and 18 show a story screen (state 22) before play.
                if (levelIndex == 0) {
                    storyIndex = 1;
                    nextScreen = 22;
                }
                if (levelIndex == 18) {
                    storyIndex = 82;
                    nextScreen = 22;
                }
            }
            if (keyBack == 1) {
                nextScreen = 2;
                return;
            }
        } else {
            delayTimer--;
        }
    }

    private void updateStageIntro() {
        // stateStep starts counting frames here instead of being cleared, which times the result
        // sound below.
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep++;
            menuSelections[9] = 0;
            setSoftKeys(1, 0);
            mapChunkIndex = levelIndex;
            worldIndex = levelIndex / 3;
            stageIndex = levelIndex - worldIndex * 3;
            themeIndex = worldIndex;
            if (themeIndex > 5) {
                themeIndex = 5;
            }
            resetLevel();
            bossState = -1;
        }
        // stateStep rises by one per frame up to 6. Setting it to 0 stops the count.
        if (stateStep < 6 && stateStep != 0) {
            stateStep++;
        }
        // At frame 5 the result sound plays, once per resultSoundPlayed flag.
        if (!resultSoundPlayed && stateStep == 5) {
            soundId = 100;
            resultSoundPlayed = true;
            stateStep = 0;
        }
        updateSelector(9, 1);
        if (menuResult == 0) {
            delayTimer = 5;
            nextScreen = 1;
        }
        if (keyBack == 1) {
            nextScreen = 5;
        }
    }

    /**
     * Nothing is shown once hintShown is nonzero; the message is placed 56 pixels in from the
     * right edge.
     */
    private void showHint(int textIndex) {
        if (hintShown == 0) {
            messageVisible = 1;
            wrapWidth = screenWidth - 56;
            wrapText(messages[textIndex]);
        }
    }

    private void updateRetryMenu() {
        if (stateStep == 1) {
            delayTimer = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
            menuSelections[6] = 0;
            livesAtEntry = lives;
        }
        // livesAtEntry is captured once on entry. With no lives left a retry or quit menu is
        // shown; otherwise any key spends one life and resumes play.
        if (livesAtEntry == 0) {
            updateSelector(6, 2);
            if (menuResult == 0) {
                clearCheckpoint();
                nextScreen = 9;
            }
            if (menuResult == 1) {
                // Outside distribution modes "1" and "2" quitting returns to the main menu.
                if (!demoMode.equals("1") && !demoMode.equals("2")) {
                    nextScreen = 2;
                    return;
                }
                validateRegistration();
                nextScreen = 32;
                return;
            }
        } else {
            checkSelect();
            if (menuResult != -1) {
                lives--;
                nextScreen = 9;
            }
        }
    }

    private void updateCells() {
        if (endState == 2) return;
        for (index = 0; index < cellCount; index++) {
            cellTypeCurrent = cellType[index];
            // A negative type marks a free slot.
            if (cellTypeCurrent < 0) continue;
            cellViewY = cellY[index] - cameraY;
            if (cellViewY > 128 && cellViewY < -16) continue;
            deltaY = playerY - cellY[index];
            deltaX = playerX - cellX[index];
            switch (cellTypeCurrent) {
                case 13:
                case 1:
                    // A landing needs the player within 0..7 pixels below the cell top, with
                    // deltaY - velocityY < 2 so the top was crossed during this step.
                    // Horizontally, deltaX must be -6..29 from the cell's x plus its cellDx.
                    if (velocityY >= 0 && cellState[index] == 0 && deltaY - velocityY < 2 && deltaY >= 0 && deltaY < 8) {
                        deltaX -= cellDx[index];
                        if (deltaX >= -6 && deltaX < 30) {
                            if (grabCell(index)) {
                                cellState[index] = 1;
                                startBounce();
                            }
                            playerY = cellY[index];
                        }
                    }
                    break;
                case 9:
                case 0:
                    // Unlike the other landing cases, this one has no velocity check, so the cell
                    // also catches the player while rising.
                    if (deltaY - velocityY < 2 && deltaY >= 0 && deltaY < 8) {
                        deltaX -= cellDx[index];
                        if (deltaX >= -6 && deltaX < 30) {
                            playerY = cellY[index];
                            // The marker is the slot just before this cell. The saved X and Y
                            // offsets (+4 and +8) are what placeLevelEntry matches when the level
                            // is rebuilt.
                            neighborIndex = index - 1;
                            // landing next to a checkpoint marker stores the restart position
                            if (neighborIndex >= 0 && cellType[neighborIndex] == 14 && cellState[neighborIndex] == 0) {
                                soundId = 105;
                                cellState[neighborIndex] = 1;
                                hasCheckpoint = 1;
                                checkpointX = cellX[neighborIndex] + 4;
                                checkpointY = cellY[neighborIndex] + 8;
                                checkpointSeconds = timerSeconds;
                                checkpointMinutes = timerMinutes;
                                checkpointTicks = timerTicks;
                            }
                            if (grabCell(index)) {
                                cellState[index] = 4;
                                startBounce();
                            }
                            // messageShown makes this hint appear once; resetLevel sets it to 1 when
                            // restarting from a checkpoint.
                            if (levelIndex == 0 && messageShown == 0 && cameraY < 1563) {
                                showHint(69);
                                messageShown = 1;
                                hintShown = 1;
                                setSoftKeys(1, 4);
                            }
                        }
                    }
                    break;
                case 12:
                case 2:
                    if (velocityY >= 0) {
                        if (deltaY - velocityY < 2 && deltaY >= 0 && deltaY < 8) {
                            deltaX -= cellDx[index];
                            if (deltaX >= -6 && deltaX < 30) {
                                if (grabCell(index)) {
                                    cellState[index] = 4;
                                    startBounce();
                                }
                            }
                        }
                    } else if (deltaY >= 12 && deltaY < 20) {
                        deltaX -= cellDx[index];
                        if (deltaX >= 0 && deltaX < 20) {
                            hurtPlayer(deltaX - 12);
                        }
                    }
                    break;
                case 3:
                    if (cellState[index] == 0 && deltaY >= 0 && deltaY < 24 && deltaX > -12 && deltaX < 12) {
                        cellState[index] = 1;
                        itemsCollected++;
                        soundId = 102;
                        // nextExtraLifeRings starts at 50 and rises by 50 at each match, so every 50
                        // pickups adds one to lives.
                        if (itemsCollected == nextExtraLifeRings) {
                            message = messages[42];
                            messageTimer = 20;
                            lives++;
                            nextExtraLifeRings += 50;
                        }
                    }
                    break;
                case 11:
                case 4:
                    if (velocityY >= 0 && deltaY - velocityY < 2 && deltaY >= 0 && deltaY < 8) {
                        deltaX -= cellDx[index];
                        if (deltaX >= -6 && deltaX < 30) {
                            playerY = cellY[index];
                            if (grabCell(index)) {
                                cellState[index] = 8;
                                startBounce();
                                doubleJumped = 0;
                                // Bounce: the rising speed is reset to 13 per step and doubleJumped
                                // is cleared.
                                velocityY = -13;
                            }
                        }
                    }
                    break;
                case 5:
                    if (cellState[index] == 0 && deltaY >= 0 && deltaY < 14 && deltaX > -18 && deltaX < 18) {
                        cellState[index] = 1;
                        awardBonus(deltaX);
                    }
                    break;
                case 6:
                    if (cellState[index] == 0 && velocityY <= 0 && deltaY >= 0 && deltaY < 14 && deltaX > -18 && deltaX < 18) {
                        playerState = 1;
                        doubleJumped = 0;
                        knockedBack = 0;
                        // playerState 1 with this launch speed makes canHitEnemies return 1 once
                        // velocityY has slowed to -13, until it passes 3.
                        velocityY = -19;
                        cellState[index] = 1;
                        awardBonus(deltaX);
                    }
                    break;
                case 7:
                    if (cellState[index] == 0) {
                        deltaX -= cellDx[index];
                        if (deltaY >= enemyHitTop[themeIndex] && deltaY < enemyHitBottom[themeIndex]
                                && deltaX > -enemyHitHalfWidth[themeIndex] && deltaX < enemyHitHalfWidth[themeIndex]) {
                            // A rising player disables this cell instead of being hurt there.
                            if (canHitEnemies() == 0) {
                                hurtPlayer(deltaX);
                            } else {
                                cellState[index] = 1;
                            }
                        }
                    }
                    break;
                case 8:
                    if (cellState[index] == 0) {
                        if (stageIndex < 2) {
                            if (deltaY > -16 && deltaY < 8) {
                                startWin();
                            }
                        } else if (deltaY >= -16 && deltaY < 8) {
                            cellState[index] = 1;
                            playerState = 2;
                            cellCount = 354;
                            spawnTimer = 53;
                        }
                    }
                    break;
                case 20:
                    if (bossHealth > 0 && knockedBack == 0 && bossHitTimer == 0 && bossState != 0) {
                        if (themeIndex == 3) {
                            checkHit(cellX[index] - 14, cellY[index] + 10 + orbitY);
                            checkHit(cellX[index] + 14, cellY[index] + 10 + orbitY2);
                        } else {
                            checkHit(cellX[index] + orbitX, cellY[index] + 10 + orbitY);
                            if (themeIndex >= 4) {
                                checkHit(cellX[index] + orbitX2, cellY[index] + 10 + orbitY2);
                            }
                        }
                        if (deltaY >= 0 && deltaY < 30 && deltaX > -22 && deltaX < 22) {
                            // The sign of velocityX flips on every contact. hurtPlayer may then set
                            // it again from the direction.
                            velocityX = -velocityX;
                            if (canHitEnemies() == 0) {
                                hurtPlayer(deltaX);
                            } else {
                                vibrationRequest = 2;
                                addCell(playerX - (deltaX >> 1) - 8, playerY - (deltaY >> 1) - 8, 19, 0);
                                // One debris cell per 32-step from 256 down to bossHealth.
                                // bossHealth 256 gives 1 and bossHealth 100 gives 5; above 256
                                // the loop does not run.
                                for (int step = 256; step >= bossHealth; step -= 32) {
                                    spawnDebris();
                                }
                                soundId = 103;
                                // Damage is 64, or 52 for world 1 or 6. When doubleJumped is
                                // non-zero it is multiplied by 1.5, so 64 becomes 96 and 52
                                // becomes 78.
                                menuStep = 64;
                                if (worldIndex == 1) {
                                    menuStep = 52;
                                }
                                if (worldIndex == 6) {
                                    menuStep = 52;
                                }
                                if (doubleJumped != 0) {
                                    menuStep = menuStep * 3 / 2;
                                }
                                bossHealth -= menuStep;
                                // An emptied bossHealth ends the fight with a 10000 bonus. Otherwise
                                // bossHitTimer blocks further hits for 24 updates, because this
                                // case requires bossHitTimer == 0.
                                if (bossHealth <= 0) {
                                    bossHealth = 0;
                                    score += 10000;
                                    bossState = 2;
                                    bossPathTimer = 30;
                                } else {
                                    bossHitTimer = 24;
                                }
                            }
                            if (velocityY > 0) {
                                bossStompTimer = 2;
                                velocityY = -9;
                            }
                        }
                    }
                    break;
            }

        }
    }

    private void collectPickups() {
        for (index = 0; index < 354; index++) {
            // This scans all 354 slots rather than only the first cellCount, using the same pickup
            // rule as case 3 in updateCells.
            if (cellType[index] != 3) continue;
            deltaY = playerY - cellY[index];
            deltaX = playerX - cellX[index];
            if (cellState[index] == 0 && deltaY >= 0 && deltaY < 24 && deltaX > -12 && deltaX < 12) {
                cellState[index] = 1;
                itemsCollected++;
                soundId = 102;
                if (itemsCollected == nextExtraLifeRings) {
                    message = messages[42];
                    messageTimer = 20;
                    lives++;
                    nextExtraLifeRings += 50;
                }
            }
        }
    }

    private void awardBonus(int horizontalDistance) {
        if (horizontalDistance < 0) {
            horizontalDistance = -horizontalDistance;
        }
        // horizontalDistance is |deltaX|, which the callers keep at 17 or below. 0 gives 1000 points, 8 gives
        // 800 (32/17 = 1) and 17 gives 200.
        int bonus = (5 - horizontalDistance * 4 / 17) * 200;
        message = new StringBuffer().append(messages[41]).append(" ").append(bonus).toString();
        score += bonus;
        messageTimer = 20;
        soundId = 105;
    }

    private int canHitEnemies() {
        // knockedBack == 1 takes priority over every other shield source.
        if (knockedBack == 1) {
            return 0;
        }
        if (cheatFlags[5] == 1) {
            return 1;
        }
        if (playerState == 1 && velocityY >= -13 && velocityY <= 3) {
            return 1;
        }
        return 0;
    }

    private void hurtPlayer(int direction) {
        // The hit does nothing during knockedBack, during invulnerableTimer, or while cheatFlags[5] is
        // 1. A successful hit sets the invulnerableTimer to 50.
        if (knockedBack != 0) {
            return;
        }
        if (invulnerableTimer != 0) {
            return;
        }
        if (cheatFlags[5] == 1) {
            return;
        }
        // Drops at most 10 of itemsCollected, or all of them if fewer. With none to drop, startLose
        // is called.
        int count = 10;
        if (itemsCollected < 10) {
            count = itemsCollected;
        }
        itemsCollected -= count;
        for (int n = 0; n < count; n++) {
            addCell(playerX, playerY, 18, random.nextInt());
            if (freeSlot == -1) continue;
            // % 5 gives -4..4 as the horizontal drift. The second value becomes 0..8 and is stored
            // negated, as -8..0, in cellState.
            int dx = random.nextInt() % 5;
            cellDx[freeSlot] = dx;
            int dy;
            if ((dy = random.nextInt() % 9) < 0) {
                dy = 0 - dy;
            }
            cellState[freeSlot] = -dy;
        }
        doubleJumped = 0;
        velocityX = -6;
        if (direction > 0) {
            velocityX = 6;
        }
        if (count == 0) {
            velocityY = -9;
            playerState = 5;
            startLose();
        } else {
            invulnerableTimer = 50;
            knockedBack = 1;
            velocityY = -6;
            playerState = 3;
            soundId = 106;
        }
    }

    private void spawnDebris() {
        addCell(playerX, playerY, 22, random.nextInt() & 3);
        if (freeSlot == -1) {
            return;
        }
        int dx = random.nextInt() % 5;
        cellDx[freeSlot] = dx;
        int dy;
        if ((dy = random.nextInt() % 9) < 0) {
            dy = 0 - dy;
        }
        cellState[freeSlot] = -dy;
    }

    // Takes the first unused slot; freeSlot is -1 when all slots are taken.
    private void addCell(int x, int y, int type, int flag) {
        // A slot is free when its type is -1. Every field is reset so a reused slot keeps nothing
        // from its previous cell. x, type and flag are stored as bytes, so only their low 8 bits
        // are kept.
        for (int slot = 0; slot < 354; slot++) {
            if (cellType[slot] == -1) {
                cellX[slot] = (byte) x;
                cellY[slot] = y;
                cellType[slot] = (byte) type;
                cellFlag[slot] = (byte) flag;
                cellDx[slot] = 0;
                cellState[slot] = 0;
                freeSlot = slot;
                return;
            }
        }
        freeSlot = -1;
    }

    private void clearCheckpoint() {
        // Clears the checkpoint and sets lives to 2.
        lives = 2;
        hasCheckpoint = 0;
    }

    private void resetLevel() {
        score = 0;
        itemsCollected = 0;
        nextExtraLifeRings = 50;
        endState = 0;
        messageTimer = 0;
        playerState = 0;
        knockedBack = 0;
        velocityX = 0;
        invulnerableTimer = 0;
        goalSignTurn = 128;
        goalSignTurned = 0;
        bossState = -1;
        timerTicks = 0;
        timerMinutes = 0;
        timerSeconds = 0;
        // themeIndex 1 to 5 each pick their own frame table; any other value keeps tileRowsTheme0.
        tileRows = tileRowsTheme0;
        if (themeIndex == 1) {
            tileRows = tileRowsTheme1;
        }
        if (themeIndex == 2) {
            tileRows = tileRowsTheme2;
        }
        if (themeIndex == 3) {
            tileRows = tileRowsTheme3;
        }
        if (themeIndex == 4) {
            tileRows = tileRowsTheme4;
        }
        if (themeIndex == 5) {
            tileRows = tileRowsTheme5;
        }
        // Every slot must be marked free before loading, because addCell takes the first free
        // slot.
        for (index = 0; index < 354; index++) {
            cellType[index] = -1;
        }
        loadLevelCells();
        if (levelIndex == 0) {
            showHint(70);
            setSoftKeys(1, 4);
        }
        messageShown = 0;
        // The restore runs after loadLevelCells so that it overrides the start position set by
        // kind-0 or kind-8 entries.
        if (hasCheckpoint != 0) {
            messageVisible = 0;
            messageShown = 1;
            playerX = checkpointX;
            playerY = checkpointY;
            cameraY = playerY - 120;
            timerSeconds = checkpointSeconds;
            timerMinutes = checkpointMinutes;
            timerTicks = checkpointTicks;
            if (hasCheckpoint == 2) {
                playerState = 2;
                cellCount = 354;
                spawnTimer = 53;
                spawnSparks(30);
            }
        }
        if (playerX > 63) {
            facing = 0;
        } else {
            facing = 1;
        }
        cursorCol = 0;
        while (cursorCol < 354) {
            cursorCol++;
        }
    }

    private void loadLevelCells() {
        byte codeByte;
        byte rowByte;
        // The row wrap counters restart for each level.
        menuCursor = 0;
        menuTotal = 0;
        mapReadOffset = chunkOffsets[mapChunkIndex];
        // Each entry takes two bytes. cheatFlags[1] == 1 limits loading to 35 entries and grants 50
        // itemsCollected.
        cellCount = chunkSizes[mapChunkIndex] / 2;
        if (cheatFlags[1] == 1) {
            cellCount = 35;
            itemsCollected = 50;
        }
        for (int i = 0; i < cellCount; i++) {
            codeByte = levelBytes[mapReadOffset];
            mapReadOffset++;
            rowByte = levelBytes[mapReadOffset];
            mapReadOffset++;
            placeLevelEntry(codeByte, rowByte);
        }
    }

    // code: high nibble is the cell kind, low nibble the column; rowValue wraps at 256.
    private void placeLevelEntry(int code, int rowValue) {
        int unsignedCode;
        // code is a signed byte, so adding 128 gives 0..255; the high nibble becomes the kind and
        // the low nibble the column. For example, code -96 gives 32, which is kind 2 in column 0.
        int kind = (unsignedCode = code + 128) >> 4;
        int col = unsignedCode & 0xf;
        if (rowValue < 0) {
            rowValue += 256;
        }
        // Rows are read as unsigned bytes and must not decrease within a level. Each time a value
        // drops below the previous one, another 256 rows are added: after 250, a value of 3 gives
        // row 259 and py 2072.
        if (rowValue < menuCursor) {
            menuTotal += 256;
        }
        menuCursor = rowValue;
        int row = rowValue + menuTotal;
        // Column 3 gives px 28. Kinds 3, 5, 6 and 7 are placed 4 pixels further right.
        int px = col * 8;
        px += 4;
        int py = row * 8;
        if (kind == 3) {
            px += 4;
        }
        if (kind == 5) {
            px += 4;
        }
        if (kind == 6) {
            px += 4;
        }
        if (kind == 7) {
            px += 4;
        }
        addCell(px, py, kind, 0);
        // Kind 0 or 8 sets the player start and puts the camera 120 pixels above it. Kind 8 puts
        // the start 32 pixels lower.
        if (kind == 0 || kind == 8) {
            playerX = px + 12;
            if (kind == 8) {
                py += 32;
            }
            playerY = py;
            cameraY = py - 120;
            cameraStartY = cameraY;
        }
        // A checkpoint is stored as cellY + 8, so this matches the kind-14 cell whose position was
        // saved and sets its cellDx to 16.
        if (kind == 14 && hasCheckpoint != 0 && checkpointY == py + 8) {
            cellDx[freeSlot] = 16;
        }
        int rnd;
        // Java's % keeps the sign of the dividend, so adding 48 to a negative result gives a value
        // from 0 to 47. That value is added to cellDx for kinds 7, 9, 11, 12 and 13.
        if ((rnd = random.nextInt() % 48) < 0) {
            rnd += 48;
        }
        if (kind == 7) {
            cellDx[freeSlot] += rnd;
        }
        if (kind == 9) {
            cellDx[freeSlot] += rnd;
        }
        if (kind == 11) {
            cellDx[freeSlot] += rnd;
        }
        if (kind == 12) {
            cellDx[freeSlot] += rnd;
        }
        if (kind == 13) {
            cellDx[freeSlot] += rnd;
        }
    }

    private boolean openStore() {
        try {
            // The second argument creates the store if it does not exist.
            recordStore = RecordStore.openRecordStore("CCR", true);
            return true;
        } catch (RecordStoreNotFoundException ex) {
            return false;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    private void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
        } catch (RecordStoreException ex) {
        }
    }

    // The store is closed only when the record was read or created without error.
    private void loadOrCreateSave() {
        // If record 1 is missing, it is created from the current saveData. Otherwise saveData is
        // overwritten with the stored record. A stored record longer than saveData ends the read.
        if (openStore()) {
            try {
                recordStore.getRecord(1, saveData, 0);
            } catch (ArrayIndexOutOfBoundsException ex) {
                return;
            } catch (InvalidRecordIDException ex) {
                try {
                    recordStore.addRecord(saveData, 0, saveData.length);
                    closeStore();
                    return;
                } catch (RecordStoreFullException ex2) {
                    return;
                } catch (RecordStoreNotOpenException ex2) {
                    return;
                } catch (RecordStoreException ex2) {
                    return;
                }
            } catch (RecordStoreNotOpenException ex) {
                return;
            } catch (RecordStoreException ex) {
                return;
            }
            closeStore();
        }
    }

    private void writeSave() {
        // Demo modes "1" and "2" never write. The write only succeeds once loadOrCreateSave has created
        // record 1.
        if (demoMode.equals("1") || demoMode.equals("2")) {
            return;
        }
        if (openStore()) {
            try {
                recordStore.setRecord(1, saveData, 0, saveData.length);
            } catch (RecordStoreFullException ex) {
                return;
            } catch (InvalidRecordIDException ex) {
                return;
            } catch (RecordStoreNotOpenException ex) {
                return;
            } catch (RecordStoreException ex) {
                return;
            }
            closeStore();
        }
    }

    private void loadStrings(String path) {
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(path);
            dataReader = new DataInputStream(resourceAsStream);
            // The resource holds an int count followed by that many readUTF strings. Any exception
            // ends loading, leaving the entries not yet read as null.
            messages = new String[dataReader.readInt()];
            for (int index = 0; index < messages.length; index++) {
                String text = dataReader.readUTF();
                if (index == 71 && appVersion != null) {
                    try {
                        text = replaceToken(text, "%v", appVersion);
                    } catch (Exception ex) {
                    }
                }
                if (index == 200 && upSellUrl != null) {
                    try {
                        text = replaceToken(text, "%@", replaceToken(upSellUrl, "http://", "").toUpperCase());
                    } catch (Exception ex) {
                    }
                }
                if (index == 181 && demoUrl != null) {
                    try {
                        text = replaceToken(text, "%U", replaceToken(demoUrl, "http://", "").toUpperCase());
                    } catch (Exception ex) {
                    }
                }
                // each character is remapped to the glyphs of the game font
                messages[index] = "";
                // Each character passes through mapChar and then charToString, so one source
                // character can become two.
                char[] chars = text.toCharArray();
                for (int ci = 0; ci < chars.length; ci++) {
                    chars[ci] = mapChar(chars[ci]);
                    String piece = charToString(chars[ci]);
                    StringBuffer buffer = new StringBuffer();
                    String[] messageArray = messages;
                    messageArray[index] = buffer.append(messageArray[index]).append(piece).toString();
                }
            }
            dataReader.close();
        } catch (Exception ex) {
        }
    }

    private String charToString(char c) {
        charCode = c;
        // Only the listed codes expand to two characters; every other code becomes a one-character
        // string of itself.
        switch (charCode) {
            case 161:
                charString = new String(new char[]{'+'});
                break;
            case 191:
                charString = new String(new char[]{'-'});
                break;
            case 192:
                charString = new String(new char[]{'A', 'j'});
                break;
            case 193:
                charString = new String(new char[]{'A', 'i'});
                break;
            case 194:
                charString = new String(new char[]{'A', 'h'});
                break;
            case 195:
                charString = new String(new char[]{'A', 'f'});
                break;
            case 196:
                charString = new String(new char[]{'A', 'g'});
                break;
            case 199:
                charString = new String(new char[]{'k', 'C'});
                break;
            case 200:
                charString = new String(new char[]{'E', 'j'});
                break;
            case 201:
                charString = new String(new char[]{'E', 'i'});
                break;
            case 202:
                charString = new String(new char[]{'E', 'h'});
                break;
            case 203:
                charString = new String(new char[]{'E', 'g'});
                break;
            case 204:
                charString = new String(new char[]{'I', 'j'});
                break;
            case 205:
                charString = new String(new char[]{'I', 'i'});
                break;
            case 206:
                charString = new String(new char[]{'I', 'h'});
                break;
            case 207:
                charString = new String(new char[]{'I', 'g'});
                break;
            case 209:
                charString = new String(new char[]{'I', 'f'});
                break;
            case 210:
                charString = new String(new char[]{'O', 'j'});
                break;
            case 211:
                charString = new String(new char[]{'O', 'i'});
                break;
            case 212:
                charString = new String(new char[]{'O', 'h'});
                break;
            case 213:
                charString = new String(new char[]{'O', 'f'});
                break;
            case 214:
                charString = new String(new char[]{'O', 'g'});
                break;
            case 217:
                charString = new String(new char[]{'U', 'j'});
                break;
            case 218:
                charString = new String(new char[]{'U', 'i'});
                break;
            case 219:
                charString = new String(new char[]{'U', 'h'});
                break;
            case 220:
                charString = new String(new char[]{'U', 'g'});
                break;
            case 221:
                charString = new String(new char[]{'Y', 'i'});
                break;
            default:
                charString = new String(new char[]{(char) charCode});
                break;
        }

        return charString;
    }

    private char mapChar(char c) {
        charCode = c;
        // The listed codes are replaced and every other code is returned unchanged. charCode and
        // labelCount are overwritten on each call.
        switch (charCode) {
            case 33:
                labelCount = 95;
                break;
            case 34:
                labelCount = 42;
                break;
            case 39:
                labelCount = 97;
                break;
            case 40:
                labelCount = 98;
                break;
            case 41:
                labelCount = 99;
                break;
            case 45:
                labelCount = 94;
                break;
            case 58:
                labelCount = 101;
                break;
            case 60:
                labelCount = 52;
                break;
            case 62:
                labelCount = 54;
                break;
            case 63:
                labelCount = 58;
                break;
            case 94:
                labelCount = 50;
                break;
            case 118:
                labelCount = 56;
                break;
            case 121:
                labelCount = 53;
                break;
            case 122:
                labelCount = 45;
                break;
            case 123:
                labelCount = 49;
                break;
            case 125:
                labelCount = 51;
                break;
            default:
                labelCount = charCode;
                break;
        }

        return (char) labelCount;
    }

    // Replaces the first occurrence of token only.
    private static String replaceToken(String text, String token, String replacement) {
        int tokenStart;
        String result;
        // If the token is absent, text is returned as is. For example, ("a%vb", "%v", "1") gives
        // "a1b".
        if ((tokenStart = text.indexOf(token)) != -1) {
            result = new StringBuffer().append(text.substring(0, tokenStart)).append(replacement).append(text.substring(tokenStart + token.length())).toString();
        } else {
            result = text;
        }

        return result;
    }

    private void selectLanguage(int language) {
        String file = "";
        switch (language) {
            case 1:
                file = "lang.dat";
                break;
            case 2:
                file = "fr.dat";
                break;
            case 3:
                file = "it.dat";
                break;
            case 4:
                file = "de.dat";
                break;
            case 5:
                file = "es.dat";
                break;
            case 6:
                file = "pt.dat";
                break;
        }
        loadStrings(file);
    }
    public int neighborIndex;

    private static final int MENU_BACK  = -7;

    private void initStoryPages() {
        // A fresh array replaces the previous table on every call, so a reference taken earlier
        // keeps the old contents.
        storyPages = new int[]{1, 0, 0, 72, -1, 2, 0, 0, 73, 0, 2, 0, 0, 73, 0, 2, 12, 0, 74, 0, 2, 11, 0, 75, 0, 3, 15, 0, 76,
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
        this.levelIndex = 0;
        // Any menu result other than -1 clears soundId.
        if(this.menuResult != -1) this.soundId = -1;
        if(firstRunFlag == null || firstRunFlag.equals("0") || firstRunFlag.equals("")){
            this.titleTextIndex = 189;
            // Set to screenWidth - 56, so a width of 360 gives 304.
            this.wrapWidth = this.screenWidth - 56;
            if(demoUrl == null || demoUrl.equals("")) {
                wrapText(messages[184]);
            } else {
                // demoMode must be non-null whenever demoUrl is set, or equals throws
                // NullPointerException.
                if(this.demoMode.equals("2")) {
                    wrapText(messages[182]);
                } else {
                    wrapText(messages[181]);
                }
            }
        }
    }

    public final void soundCommand(int command, int value, int extra) {
        int state;
        // Command 3 and any unlisted value fall through with no effect.
        switch (command) {
            case 0:
                state = SoundPlayer.getState();
                // Only a state of 0 clears audioSupport; any other state leaves it as it is.
                if (state == 0) this.audioSupport = 0;
                break;
            case 1:
                // All three conditions must hold; if any of them is zero, the command is ignored.
                if (this.audioSupport != 0 && this.soundMode != 0 && this.soundId > 0) {
                    this.charCode = this.soundId;
                    // Ids of 100 and above are shifted down by 96 before the lookup. So 101 reads
                    // soundTypes[4] just as id 5 does, and 100 reads the same entry as id 4.
                    // soundTypes must hold at least charCode entries.
                    if(this.charCode >= 100) this.charCode-= 96;
                    this.labelCount = this.soundTypes[this.charCode - 1];
                    // In mode 1 the sound starts unless the sound type is 2. In mode 2 it starts
                    // unless the type is 1 or soundId is already the current player.
                    if(this.soundMode == 1 && this.labelCount != 2)SoundPlayer.start(value, extra);
                    if(this.soundMode == 2 && this.labelCount != 1
                            && this.soundId != SoundPlayer.getCurrentPlayer()) {
                        SoundPlayer.start(value, extra);
                        break;
                    }
                }
                break;
            case 2:
                if (this.audioSupport != 0) {
                    // Starts with fixed arguments, whatever the mode or soundId.
                    SoundPlayer.start(0, 1);
                }
                break;

            case 4:
                if (this.audioSupport != 0 && this.soundMode != 0) {
                    SoundPlayer.stop();
                }
                break;
        }
    }

    public static int getCurrentPlayer() {
        return SoundPlayer.getCurrentPlayer();
    }

    public static int getMaxLevel() {
        return SoundPlayer.getMaxLevel();
    }

    /**
     * The flag index is 10 + row * 3 + column, so (2, 6) gives 30 and saveData needs at least 31
     * entries. A zero flag leaves the cursor and keyFire unchanged, so the touch does nothing.
     */
    private void touchLevelCell(int column, int row) {
        System.out.println("zone: " + column + "," + row + " "
                + (saveData[10 + row * 3 + column] != 0));
        // zone flags start at offset 10, three per row
        if (saveData[10 + row * 3 + column] != 0) {
            this.selectColumn = column;
            this.selectRow = row;
            this.keyFire = 1;
        }
    }

    private void pickMenuRow(int screen, int row) {
        // Loading 9 puts the counter inside the 0..9 window that pointerPressed rejects. A menu
        // pick therefore blocks further touches until the counter leaves that window, either by
        // going below 0 or by reaching 10 or more.
        touchCooldown = 9;
        // The screen number doubles as the array index, so menuSelections needs at least 27 entries to
        // cover screen 26. The stored byte is the row that was picked, from 0 to 7.
        menuSelections[screen] = (byte) row;
    }

    private void confirmTouchPick() {
        // Also fires once the counter has gone negative, not only at exactly 0.
        if (touchCooldown <= 0) this.keyFire = 1;
    }

    public final void pointerPressed(int mouseX, int mouseY) {
        // touches are ignored while the selection cooldown runs
        if (touchCooldown < 10 && touchCooldown >= 0) {
            return;
        }
        if (screenState == 1) {
            // Bounds are strict and given in fixed pixels, so a touch exactly on an edge such as x
            // = 110 matches no region and is ignored. Each hit also sets one bit in touchKeysPressed:
            // 1, 4, 2 and 8, in the order tested.
            if (mouseY > 520 && mouseY < 640 && mouseX > 0 && mouseX < 110) {
                keyPressed(56);
                touchKeysPressed |= 1;
                return;
            }

            // This region overlaps the next one for x 221 to 239 and y 556 to 639. Because it is
            // tested first, it takes those touches as key -5.
            if (mouseY > 555 && mouseY < 640 && mouseX > 140 && mouseX < 240) {
                keyPressed(-5);
                touchKeysPressed |= 4;
                return;
            }

            if (mouseY > 520 && mouseY < 640 && mouseX > 220 && mouseX < 360) {
                keyPressed(50);
                touchKeysPressed |= 2;
                return;
            }

            if (mouseY > 0 && mouseY < 60 && mouseX > 120 && mouseX < 240) {
                keyPressed(MENU_BACK);
                touchKeysPressed |= 8;
                return;
            }
        } else {
            switch (screenState) {
                case 2:
                    touchMenuTop = 243;
                    // Rows are 30 pixels tall, counted down from touchMenuTop. A touch exactly on
                    // a row boundary, such as y = 273, selects nothing.
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(2, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(2, 1);
                        return;
                    }
                    if (mouseY > touchMenuTop + 60 && mouseY < touchMenuTop + 90) {
                        pickMenuRow(2, 2);
                        return;
                    }
                    if (mouseY > touchMenuTop + 90 && mouseY < touchMenuTop + 120) {
                        pickMenuRow(2, 3);
                        return;
                    }
                    if (mouseY > touchMenuTop + 120 && mouseY < touchMenuTop + 150) {
                        pickMenuRow(2, 4);
                        return;
                    }
                    if (mouseY > touchMenuTop + 150 && mouseY < touchMenuTop + 180) {
                        pickMenuRow(2, 5);
                        return;
                    }
                    break;
                case 4:
                    // Each hit only raises a flag to 1; nothing in this method clears it.
                    if (mouseX > 0 && mouseX < 110 && mouseY > 280 && mouseY < 395) {
                        this.keyLeft = 1;
                        return;
                    }

                    if (mouseX > 250 && mouseX < 360 && mouseY > 280 && mouseY < 395) {
                        this.keyRight = 1;
                        return;
                    }

                    if (mouseX > 110 && mouseX < 250 && mouseY > 205 && mouseY < 280) {
                        this.keyUp = 1;
                        return;
                    }

                    if (mouseX > 110 && mouseX < 250 && mouseY > 400 && mouseY < 450) {
                        this.keyDown = 1;
                        return;
                    }

                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }

                    break;
                case 5:
                    // grid of three columns by seven rows, 68 x 51 pixels per zone
                    touchMenuTop = 134;
                    // Columns span 48 to 116, 116 to 184 and 184 to 252, so x = 116 and x = 184
                    // belong to neither column. The last row ends at y 134 + 357 = 491.
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop && mouseY < touchMenuTop + 51) {
                        touchLevelCell(0, 0);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop && mouseY < touchMenuTop + 51) {
                        touchLevelCell(1, 0);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop && mouseY < touchMenuTop + 51) {
                        touchLevelCell(2, 0);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop + 51 && mouseY < touchMenuTop + 102) {
                        touchLevelCell(0, 1);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop + 51 && mouseY < touchMenuTop + 102) {
                        touchLevelCell(1, 1);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop + 51 && mouseY < touchMenuTop + 102) {
                        touchLevelCell(2, 1);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop + 102 && mouseY < touchMenuTop + 153) {
                        touchLevelCell(0, 2);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop + 102 && mouseY < touchMenuTop + 153) {
                        touchLevelCell(1, 2);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop + 102 && mouseY < touchMenuTop + 153) {
                        touchLevelCell(2, 2);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop + 153 && mouseY < touchMenuTop + 204) {
                        touchLevelCell(0, 3);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop + 153 && mouseY < touchMenuTop + 204) {
                        touchLevelCell(1, 3);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop + 153 && mouseY < touchMenuTop + 204) {
                        touchLevelCell(2, 3);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop + 204 && mouseY < touchMenuTop + 255) {
                        touchLevelCell(0, 4);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop + 204 && mouseY < touchMenuTop + 255) {
                        touchLevelCell(1, 4);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop + 204 && mouseY < touchMenuTop + 255) {
                        touchLevelCell(2, 4);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop + 255 && mouseY < touchMenuTop + 306) {
                        touchLevelCell(0, 5);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop + 255 && mouseY < touchMenuTop + 306) {
                        touchLevelCell(1, 5);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop + 255 && mouseY < touchMenuTop + 306) {
                        touchLevelCell(2, 5);
                        return;
                    }
                    if (mouseX > 48 && mouseX < 116 && mouseY > touchMenuTop + 306 && mouseY < touchMenuTop + 357) {
                        touchLevelCell(0, 6);
                        return;
                    }
                    if (mouseX > 116 && mouseX < 184 && mouseY > touchMenuTop + 306 && mouseY < touchMenuTop + 357) {
                        touchLevelCell(1, 6);
                        return;
                    }
                    if (mouseX > 184 && mouseX < 252 && mouseY > touchMenuTop + 306 && mouseY < touchMenuTop + 357) {
                        touchLevelCell(2, 6);
                        return;
                    }

                    if (this.softKeyLeft != 0 && mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                        return;
                    }

                    if (this.softKeyLeft != 0 && mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }

                    break;
                case 6:
                    touchMenuTop = 305;
                    // While livesAtEntry is set, the row checks are skipped and any touch only
                    // raises keyFire.
                    if (this.livesAtEntry == 0) {
                        if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                            pickMenuRow(6, 0);
                            return;
                        }
                        if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                            pickMenuRow(6, 1);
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
                    touchMenuTop = 337;
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(8, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(8, 1);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 13:
                    touchMenuTop = 209;
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(13, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(13, 1);
                        return;
                    }
                    if (mouseY > touchMenuTop + 60 && mouseY < touchMenuTop + 90) {
                        pickMenuRow(13, 2);
                        return;
                    }
                    if (mouseY > touchMenuTop + 90 && mouseY < touchMenuTop + 120) {
                        pickMenuRow(13, 3);
                        return;
                    }
                    if (mouseY > touchMenuTop + 120 && mouseY < touchMenuTop + 150) {
                        pickMenuRow(13, 4);
                        return;
                    }
                    if (mouseY > touchMenuTop + 150 && mouseY < touchMenuTop + 180) {
                        pickMenuRow(13, 5);
                        return;
                    }
                    if (mouseY > touchMenuTop + 180 && mouseY < touchMenuTop + 210) {
                        pickMenuRow(13, 6);
                        return;
                    }
                    if (mouseY > touchMenuTop + 210 && mouseY < touchMenuTop + 240) {
                        pickMenuRow(13, 7);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 15:
                    touchMenuTop = 256;
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(15, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(15, 1);
                        return;
                    }
                    if (mouseY > touchMenuTop + 60 && mouseY < touchMenuTop + 90) {
                        pickMenuRow(15, 2);
                        return;
                    }
                    if (mouseY > touchMenuTop + 90 && mouseY < touchMenuTop + 120) {
                        pickMenuRow(15, 3);
                        return;
                    }
                    if (mouseY > touchMenuTop + 120 && mouseY < touchMenuTop + 150) {
                        pickMenuRow(15, 4);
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
                        this.keyUp = 1;
                        return;
                    }

                    if (mouseY > 360 && mouseY < 410) {
                        this.keyDown = 1;
                        return;
                    }

                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 17:
                    touchMenuTop = 305;
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(17, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(17, 1);
                        return;
                    }
                    if (mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                        return;
                    }
                    break;
                case 21:
                    touchMenuTop = 339;
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(21, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(21, 1);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                case 26:
                    touchMenuTop = 337;
                    if (mouseY > touchMenuTop && mouseY < touchMenuTop + 30) {
                        pickMenuRow(26, 0);
                        return;
                    }
                    if (mouseY > touchMenuTop + 30 && mouseY < touchMenuTop + 60) {
                        pickMenuRow(26, 1);
                        return;
                    }
                    if (mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
                        keyPressed(MENU_BACK);
                        return;
                    }
                    break;
                default:
                    // When softKeyLeft is on, the bottom-left corner is consumed with no action, so it
                    // never reaches the keyFire fallback below.
                    if (this.softKeyLeft != 0 && mouseX > 0 && mouseX < 50 && mouseY > 600 && mouseY < 640) {
                        return;
                    }
                    // When softKeyRight is 0, the bottom-right corner is not a back button and is
                    // handled like any other touch.
                    if (this.softKeyRight != 0 && mouseX > 310 && mouseX < 360 && mouseY > 600 && mouseY < 640) {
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
        touchKeysPressed = 0;

        clearKeyFlags();
    }

    public int smokeCounter;

    private void handleLevelEnd() {
        if (this.stateStep == 1) {
            int saveNeeded = 0;
            this.delayTimer = 10;
            this.stateStep = 0;
            setSoftKeys(1, 0);
            this.menuSelections[14] = 0;
            // Sets the byte after this level's entry to 1 at most once, only for levels below 20.
            // Level 17 also needs 50 items.
            if (this.levelIndex < 20 && (this.levelIndex != 17 || this.itemsCollected >= 50) && this.saveData[this.levelIndex + 10 + 1] == 0) {
                this.saveData[this.levelIndex + 10 + 1] = 1;
                saveNeeded = 1;
            }
            // Written only when it changes, so a replay alone does not force a save.
            if (this.itemsCollected >= 50 && this.saveData[this.levelIndex + 10] != 2) {
                this.saveData[this.levelIndex + 10] = 2;
                saveNeeded = 1;
            }
            this.itemsTallied = 0;
            // Full 12500 through 1:59. After that it loses 100 per second past the first minute.
            // Example: 2:00 gives 6500, and 3:05 or later gives 0.
            this.timeBonus = 12500;
            if (this.timerMinutes > 1) {
                this.timeBonus -= 100 * ((this.timerMinutes - 1) * 60 + this.timerSeconds);
                if (this.timeBonus < 0) {
                    this.timeBonus = 0;
                }
            }
            int total = this.score + (this.itemsCollected * 100) + this.timeBonus;
            int firstRankScore;
            // Stored scores may be negative and are compared by absolute value. The shifts below
            // copy the raw stored values.
            if ((firstRankScore = getHighScore(this.levelIndex, 0)) < 0) {
                firstRankScore = 0 - firstRankScore;
            }
            // Assumed to be set, and cleared only when no rank is beaten.
            this.newHighScore = 1;
            if (total > firstRankScore) {
                // Inserting at rank 0 pushes ranks down, and the old rank 2 is dropped.
                setHighScore(this.levelIndex, 2, getHighScore(this.levelIndex, 1));
                setHighScore(this.levelIndex, 1, getHighScore(this.levelIndex, 0));
                setHighScore(this.levelIndex, 0, total);
                saveNeeded = 1;
                // Slot = world*9 + stage*3 + rank. Example: world 1, stage 2, rank 0 gives 15.
                this.highScoreSlot = (this.worldIndex * 9) + (this.stageIndex * 3) + 0;
            } else {
                int secondRankScore;
                if ((secondRankScore = getHighScore(this.levelIndex, 1)) < 0) {
                    secondRankScore = 0 - secondRankScore;
                }
                if (total > secondRankScore) {
                    setHighScore(this.levelIndex, 2, getHighScore(this.levelIndex, 1));
                    setHighScore(this.levelIndex, 1, total);
                    saveNeeded = 1;
                    this.highScoreSlot = (this.worldIndex * 9) + (this.stageIndex * 3) + 1;
                } else {
                    int thirdRankScore;
                    if ((thirdRankScore = getHighScore(this.levelIndex, 2)) < 0) {
                        thirdRankScore = 0 - thirdRankScore;
                    }
                    if (total > thirdRankScore) {
                        setHighScore(this.levelIndex, 2, total);
                        saveNeeded = 1;
                        this.highScoreSlot = (this.worldIndex * 9) + (this.stageIndex * 3) + 2;
                    } else {
                        this.newHighScore = 0;
                    }
                }
            }
            // Save only when a flag or score actually changed.
            if (saveNeeded != 0) {
                writeSave();
            }
        }
        updateSelector(14, 2);
        if (this.menuResult == 0) {
            this.nextScreen = 24;
        }
        if (this.menuResult == 1) {
            // Calls equals on demoMode, so it must be non-null.
            if (this.demoMode.equals("1") || this.demoMode.equals("2")) {
                this.selectColumn++;
                this.hasCheckpoint = 0;
                this.hintShown = 0;
                this.keyFire = 0;
                this.delayTimer = 5;
                // Stepping past stage 2 rolls into the next world. Example: world 2, stage 3 gives
                // level 9, which is world 3, stage 0.
                this.levelIndex = this.selectColumn + (this.selectRow * 3);
                this.worldIndex = this.levelIndex / 3;
                this.stageIndex = this.levelIndex - (this.worldIndex * 3);
                this.themeIndex = this.worldIndex;
                // Only six themes (0..5), so later worlds reuse theme 5.
                if (this.themeIndex > 5) {
                    this.themeIndex = 5;
                }
                this.nextScreen = 9;
                // Returning here skips the nextScreen 5 below.
                return;
            }
            this.nextScreen = 5;
        }
    }

    private void startLose() {
        // Only the first end state counts. A later win or loss in the same run is ignored.
        if (this.endState == 0) {
            this.endState = 2;
            this.stateCountdown = 40;
            this.soundId = 104;
        }
    }

    private void startWin() {
        if (this.endState == 0) {
            this.endState = 1;
            this.stateCountdown = 30;
            this.soundId = 101;
        }
    }

    // Interpolated table lookup: sets orbitX/orbitY to the point at the given angle (0..255) and radius.
    private void setPointFromAngle(int angle, int radius) {
        // Any int angle works, including negative or overflowed ones: & 255 maps it to 0..255,
        // which is 16 sectors of 16 steps.
        int wrapped = angle & 255;
        int sector = wrapped >> 4;
        // Wraps sector 15 back to 0. Reading index nextSector + 4 (at most 19) means sinTable
        // needs at least 20 entries.
        int nextSector = sector + 1 & 15;
        int fraction = wrapped & 15;
        int x0 = radius * this.sinTable[sector] >> 8;
        // The y component reads four sectors ahead, a quarter turn.
        int y0 = radius * this.sinTable[sector + 4] >> 8;
        int x1 = radius * this.sinTable[nextSector] >> 8;
        int y1 = radius * this.sinTable[nextSector + 4] >> 8;
        // Linear blend between the two sectors. Example: angle 20 is sector 1 with fraction 4, so
        // x = x0 + (x1 - x0) * 4 / 16.
        int x = ((x1 - x0) * fraction >> 4) + x0;
        int y = ((y1 - y0) * fraction >> 4) + y0;
        this.orbitX = x;
        // y is negated, so positive table values decrease orbitY.
        this.orbitY = -y;
    }

    /**
     * Sets state 3, so over the next frames the chain is 3 (stop, lock input) → 4 (lift 4 px) → 1
     * (airborne with velocityY -9).
     */
    private void startBounce() {
        this.standing = 0;
        this.doubleJumped = 0;
        this.velocityY = -9;
        this.knockedBack = 0;
        this.playerState = 3;
    }

    private void updateGame() {
        if (this.stateStep == 1) {
            this.stateStep = 0;
            setSoftKeys(0, 4);
            this.delayTimer = 5;
            this.soundId = 107 + this.themeIndex;
        }
        if (this.invulnerableTimer > 0) {
            this.invulnerableTimer--;
        }
        // The loop counter is the field index, which the boss branch also uses for its own cell.
        // Calls made inside the loop must leave it unchanged.
        for (this.index = 0; this.index < this.cellCount; this.index++) {
            this.cellTypeCurrent = this.cellType[this.index];
            // Type -1 marks a free slot.
            if (this.cellTypeCurrent > -1) {
                this.cellViewY = this.cellY[this.index] - this.cameraY;
                switch (this.cellTypeCurrent) {
                    case 0:
                        if (this.cellViewY > 128 && this.cellViewY < -16 || this.messageVisible != 0) {
                            break;
                        }
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index] -= 2;
                        }
                        // A cell 128 or more below the camera top is freed. Types 8 and 14 use
                        // 120.
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 1:
                        if (this.cellViewY > 128 && this.cellViewY < -16) {
                            break;
                        }
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index]++;
                        }
                        // A positive state counts up to 10, then the cell becomes type 16 for 50
                        // frames. Type 16 turns it back into type 1 with state 0, where it stays
                        // until something sets the state again.
                        if (this.cellState[this.index] == 10) {
                            this.cellType[this.index] = 16;
                            this.cellState[this.index] = 50;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 2:
                        if (this.cellViewY > 128 && this.cellViewY < -16) {
                            break;
                        }
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index] -= 2;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 3:
                        if (this.cellViewY > 128 && this.cellViewY < -16) {
                            break;
                        }
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index]++;
                        }
                        if (this.cellState[this.index] == 6) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 4:
                        if (this.cellViewY > 128 && this.cellViewY < -16) {
                            break;
                        }
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index] -= 2;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 5:
                        if (this.cellViewY > 128 && this.cellViewY < -16 || this.cellState[this.index] <= 0) {
                            break;
                        }
                        this.cellState[this.index]++;
                        if (this.cellState[this.index] == 12) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 6:
                        if (this.cellViewY > 128 && this.cellViewY < -16 || this.cellState[this.index] <= 0) {
                            break;
                        }
                        this.cellState[this.index]++;
                        // Counts up to 36, then stops at 0 until set positive again.
                        if (this.cellState[this.index] == 36) {
                            this.cellState[this.index] = 0;
                        }
                        break;
                    case 7:
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index]--;
                            if (this.cellState[this.index] == 0) {
                                // cellX is a byte, and the compound += narrows silently, so
                                // the result wraps outside -128..127.
                                this.cellX[this.index] += this.cellDx[this.index] - 9;
                                this.soundId = 103;
                                this.vibrationRequest = 2;
                                this.cellType[this.index] = 19;
                                this.cellState[this.index] = 0;
                                this.score += 2000;
                            }
                            break;
                        }
                        // cellDx ping-pongs between 0 and 48, with cellFlag holding the direction
                        // (0 means rising).
                        if (this.cellFlag[this.index] == 0) {
                            this.cellDx[this.index]++;
                            if (this.cellDx[this.index] == 48) {
                                this.cellFlag[this.index] = 1;
                            }
                            break;
                        }
                        this.cellDx[this.index]--;
                        if (this.cellDx[this.index] == 0) {
                            this.cellFlag[this.index] = 0;
                        }
                        break;
                    case 8:
                        if (this.cellViewY > 128 && this.cellViewY < -16) {
                            break;
                        }
                        // On stages 0 and 1 this cell drives the sign turn instead. goalSignTurned is set
                        // only when goalSignTurn lands exactly on 256, so it must start at a multiple
                        // of 32 no higher than 256.
                        if (this.stageIndex < 2) {
                            if (this.endState == 1) {
                                this.goalSignTurn += 32;
                                if (this.goalSignTurn == 256) {
                                    this.goalSignTurned = 1;
                                }
                                if (this.goalSignTurn > 384) {
                                    this.goalSignTurn = 384;
                                }
                            }
                            break;
                        }
                        if (this.cellState[this.index] > 0 && this.cellDx[this.index] < 16) {
                            this.cellDx[this.index] += 2;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 120) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 9:
                    case 11:
                    case 12:
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index] -= 2;
                        }
                        if (this.cellFlag[this.index] == 0) {
                            this.cellDx[this.index]++;
                            if (this.cellDx[this.index] == 48) {
                                this.cellFlag[this.index] = 1;
                            }
                        } else {
                            this.cellDx[this.index]--;
                            if (this.cellDx[this.index] == 0) {
                                this.cellFlag[this.index] = 0;
                            }
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 10:
                        if (this.cellViewY > 128 && this.cellViewY < -16) {
                            break;
                        }
                        // Rises 2 px per frame, then is freed once the state reaches 6. From state
                        // 0 that is 6 frames, 12 px.
                        this.cellY[this.index] -= 2;
                        this.cellState[this.index]++;
                        if (this.cellState[this.index] == 6) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 13:
                        if (this.cellFlag[this.index] == 0) {
                            this.cellDx[this.index]++;
                            if (this.cellDx[this.index] == 48) {
                                this.cellFlag[this.index] = 1;
                            }
                        } else {
                            this.cellDx[this.index]--;
                            if (this.cellDx[this.index] == 0) {
                                this.cellFlag[this.index] = 0;
                            }
                        }
                        if (this.cellState[this.index] > 0) {
                            this.cellState[this.index]++;
                        }
                        if (this.cellState[this.index] == 10) {
                            this.cellType[this.index] = 17;
                            this.cellState[this.index] = 50;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 14:
                        if (this.cellState[this.index] > 0 && this.cellDx[this.index] < 16) {
                            this.cellDx[this.index] += 2;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 120) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 16:
                        this.cellState[this.index]--;
                        // While bossState is 2, the cell reverts to its base type in the same
                        // frame.
                        if (this.bossState == 2) {
                            this.cellState[this.index] = 0;
                        }
                        if (this.cellState[this.index] == 0) {
                            this.cellType[this.index] = 1;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 17:
                        this.cellState[this.index]--;
                        if (this.bossState == 2) {
                            this.cellState[this.index] = 0;
                        }
                        if (this.cellState[this.index] == 0) {
                            this.cellType[this.index] = 13;
                        }
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 18:
                        // Ballistic motion: cellState is the vertical speed and gains 1 per frame,
                        // like gravity.
                        this.cellX[this.index] += this.cellDx[this.index];
                        this.cellY[this.index] += this.cellState[this.index];
                        this.cellState[this.index]++;
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 19:
                        this.cellState[this.index]++;
                        if (this.cellState[this.index] == 8) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 20:
                        if (this.messageVisible == 0) {
                            if (this.bossStompTimer > 0) {
                                this.bossStompTimer--;
                            }
                            if (this.bossHitTimer > 0) {
                                this.bossHitTimer--;
                            }
                            switch (this.bossState) {
                                case 0:
                                    // Each path segment is five ints: dx, dy, duration, next
                                    // segment, movement pattern. Each world starts at its own
                                    // segment.
                                    this.bossPathSegment = this.bossPathStart[this.worldIndex];
                                    this.bossPathTimer = this.bossPath[(this.bossPathSegment * 5) + 2];
                                    this.bossState = 1;
                                    this.orbitX = 0;
                                    this.orbitY = 5;
                                    this.orbitX2 = 0;
                                    this.orbitY2 = 5;
                                    this.bossAngle = 123;
                                    this.bossAngleSpeed = 11;
                                    this.bossRadius = 24;
                                    this.bossFallOffset = 0;
                                    this.bossFallSpeed = 0;
                                    break;
                                case 1:
                                    this.deltaX = this.bossPathSegment * 5;
                                    this.deltaY = this.bossPath[this.deltaX + 0];
                                    this.menuStep = this.bossPath[this.deltaX + 1];
                                    this.bossPathTimer--;
                                    // Timer is decremented first, so progress runs 19 down to 0
                                    // over a segment. Example: duration 40, timer 30 gives 15. The
                                    // duration entry (offset 2) must be at least 1, or the
                                    // division throws.
                                    this.freeSlot = (this.bossPathTimer * 20) / this.bossPath[this.deltaX + 2];
                                    // Easing: the first and last few steps move at half speed and
                                    // the middle steps at 1.5x. Example: dx 4 gives 2 at the ends
                                    // and 6 in the middle.
                                    if (this.freeSlot < 3 || this.freeSlot > 16) {
                                        this.deltaY >>= 1;
                                        this.menuStep >>= 1;
                                    }
                                    if (this.freeSlot > 6 && this.freeSlot < 13) {
                                        this.deltaY += this.deltaY >> 1;
                                        this.menuStep += this.menuStep >> 1;
                                    }
                                    // bossX/bossY are kept at double resolution. The cell gets
                                    // half, so the initial bossX 128 and bossY -96 place the cell
                                    // at 64, -48.
                                    this.bossX += this.deltaY;
                                    this.bossY += this.menuStep;
                                    // The byte cast wraps, so bossX >> 1 must stay within
                                    // -128..127.
                                    this.cellX[this.index] = (byte) (this.bossX >> 1);
                                    this.cellY[this.index] = this.bossY >> 1;
                                    // When a segment ends, the next one is loaded in the same
                                    // frame, so the pattern below already uses the new segment's
                                    // timer.
                                    if (this.bossPathTimer == 0) {
                                        this.bossPathSegment = this.bossPath[this.deltaX + 3];
                                        this.bossPathTimer = this.bossPath[(this.bossPathSegment * 5) + 2];
                                    }
                                    // deltaX now holds the movement pattern of the current segment
                                    this.deltaX = this.bossPath[(this.bossPathSegment * 5) + 4];
                                    // Pattern 1 is shaped for a 50-frame segment. Timer 50 gives
                                    // orbitY 5, and timer 40 gives 69. It then eases back to 5 as
                                    // the timer nears 0.
                                    if (this.deltaX == 1) {
                                        if (this.bossPathTimer < 40) {
                                            this.orbitY = 5 + (this.bossPathTimer * 64) / 40;
                                        } else {
                                            this.orbitY = 5 + ((50 - this.bossPathTimer) * 64) / 10;
                                        }
                                    }
                                    if (this.deltaX == 2) {
                                        // Speed is pulled toward angle 128, so the point swings
                                        // back and forth around it like a pendulum.
                                        if (this.bossAngle > 128) {
                                            this.bossAngleSpeed--;
                                        }
                                        if (this.bossAngle < 128) {
                                            this.bossAngleSpeed++;
                                        }
                                        this.bossAngle += this.bossAngleSpeed;
                                        setPointFromAngle(this.bossAngle, 30);
                                    }
                                    // Radius shrinks back to 24 while spinning 4 steps per frame,
                                    // a full turn in 64 frames. Pattern 4 grows it to 60 instead.
                                    if (this.deltaX == 3) {
                                        if (this.bossRadius > 24) {
                                            this.bossRadius--;
                                        }
                                        this.bossAngle += 4;
                                        setPointFromAngle(this.bossAngle, this.bossRadius);
                                    }
                                    if (this.deltaX == 4) {
                                        if (this.bossRadius < 60) {
                                            this.bossRadius++;
                                        }
                                        this.bossAngle += 4;
                                        setPointFromAngle(this.bossAngle, this.bossRadius);
                                    }
                                    if (this.deltaX == 5) {
                                        if (this.bossPathTimer > 40) {
                                            this.orbitY = 5 + ((50 - this.bossPathTimer) * 64) / 10;
                                        } else if (this.bossPathTimer > 20) {
                                            this.orbitY = 5 + ((this.bossPathTimer - 20) * 64) / 20;
                                        }
                                        if (this.bossPathTimer > 20) {
                                            if (this.bossPathTimer < 30) {
                                                this.orbitY2 = 5 + ((30 - this.bossPathTimer) * 64) / 10;
                                            }
                                        } else {
                                            this.orbitY2 = 5 + (this.bossPathTimer * 64) / 20;
                                        }
                                    }
                                    // The first point must be copied into orbitX2/orbitY2 before
                                    // the second call overwrites orbitX/orbitY. 128 is a half
                                    // turn, so the two points sit opposite each other.
                                    if (this.deltaX == 6) {
                                        this.bossAngle += 4;
                                        setPointFromAngle(this.bossAngle, 40);
                                        this.orbitX2 = this.orbitX;
                                        this.orbitY2 = this.orbitY;
                                        setPointFromAngle(this.bossAngle + 128, 40);
                                    }
                                    // The first point turns backwards at radius 30 and the second
                                    // at twice the angle, radius 60. World 6 turns 3 steps per
                                    // frame instead of 2.
                                    if (this.deltaX == 7) {
                                        this.bossAngle += 2;
                                        if (this.worldIndex == 6) {
                                            this.bossAngle++;
                                        }
                                        setPointFromAngle(-this.bossAngle, 30);
                                        this.orbitX2 = this.orbitX;
                                        this.orbitY2 = this.orbitY;
                                        setPointFromAngle(this.bossAngle << 1, 60);
                                    }
                                    break;
                                // This countdown only ends if bossPathTimer is positive on entry.
                                // From 0 it goes negative and never hits 0.
                                case 2:
                                    this.bossPathTimer--;
                                    if (this.bossPathTimer == 0) {
                                        this.bossState = 3;
                                    }
                                    this.bossFallSpeed++;
                                    this.bossFallOffset += this.bossFallSpeed;
                                    break;
                                // Rises one pixel per frame until y reaches -32. It then starts
                                // the win, and state -1 falls to the default branch and does
                                // nothing.
                                case 3:
                                    this.bossStompTimer = 0;
                                    this.cellY[this.index]--;
                                    this.bossFallSpeed++;
                                    this.bossFallOffset += this.bossFallSpeed;
                                    if (this.cellY[this.index] <= -32) {
                                        startWin();
                                        this.bossState = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // (nextInt() & 255) > 200 is true for 55 of 256 values. Java % keeps
                            // the sign, so the x jitter is -15..15 before the -9.
                            if (this.bossHealth == 0 && (this.random.nextInt() & 255) > 200) {
                                this.vibrationRequest = 1;
                                addCell(this.cellX[this.index] + this.random.nextInt() % 16 - 9, this.cellY[this.index] + this.random.nextInt() % 8, 19, 0);
                            }
                            // Smoke odds rise as health falls: at health 256 it never fires. One
                            // puff is spawned per 32 steps above health. Example: health 100 gives
                            // 256, 224, 192, 160, 128, which is 5 puffs. Health 0 gives 8.
                            if ((this.random.nextInt() & 255) > this.bossHealth) {
                                this.smokeCounter = 256;
                                while (this.smokeCounter > this.bossHealth) {
                                    addCell(this.cellX[this.index] + 8 + this.random.nextInt() % 4, this.cellY[this.index] + this.random.nextInt() % 4, 21, 0);
                                    this.smokeCounter -= 32;
                                }
                            }
                        }
                        break;
                    case 21:
                        this.cellX[this.index] += 2;
                        this.cellY[this.index] -= 2;
                        this.cellState[this.index]++;
                        if (this.cellState[this.index] == 12) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 22:
                        this.cellX[this.index] += this.cellDx[this.index];
                        this.cellY[this.index] += this.cellState[this.index];
                        this.cellState[this.index]++;
                        if (this.cellY[this.index] >= this.cameraY + 128) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        if (this.messageVisible != 0) {
            setSoftKeys(1, 4);
            if (this.keyFire == 1) {
                this.messageVisible = 0;
                this.keyFire = 0;
                setSoftKeys(0, 4);
            }
            // delayTimer counts down only while no message is shown, so scrolling leaves a 5-frame
            // input pause after the message closes.
            if (this.keyUp > 0) {
                if (this.messageScroll > 0) {
                    this.messageScroll--;
                }
                this.delayTimer = 5;
            }
            if (this.keyDown > 0) {
                if (this.messageScroll + this.messageVisibleLines <= this.lastLineIndex) {
                    this.messageScroll++;
                }
                this.delayTimer = 5;
            }
        } else {
            if (this.delayTimer > 0) {
                this.delayTimer--;
            }
            if (this.delayTimer == 0) {
                if (this.inputLock > 0) {
                    this.inputLock--;
                }
                if (this.cheatFlags[4] != 0 && this.keyStar == 1) {
                    startWin();
                }
                // Steering is blocked while falling out (state 5), while knockedBack and moving up,
                // and while inputLock is set.
                if (this.playerState != 5 && (this.knockedBack == 0 || this.velocityY > 0) && this.inputLock == 0) {
                    if (this.keyLeft == 1 || this.keyUpLeft == 1) {
                        // Pressing against the current motion stops dead first. With both
                        // directions held, right zeroes left's speed and facing ends up 1.
                        if (this.velocityX > 0) {
                            this.velocityX = 0;
                        } else {
                            // Speed doubles plus 4 each frame, before friction. From rest: -4
                            // becomes -3 after friction, then -10 becomes -9. It is clamped at
                            // -10.
                            this.velocityX += this.velocityX - 4;
                            if (this.velocityX < -10) {
                                this.velocityX = -10;
                            }
                        }
                        this.facing = 0;
                    }
                    if (this.keyRight == 1 || this.keyUpRight == 1) {
                        if (this.velocityX < 0) {
                            this.velocityX = 0;
                        } else {
                            this.velocityX += this.velocityX + 4;
                            if (this.velocityX > 10) {
                                this.velocityX = 10;
                            }
                        }
                        this.facing = 1;
                    }
                }
                if (this.velocityX < 0) {
                    this.velocityX++;
                }
                if (this.velocityX > 0) {
                    this.velocityX--;
                }
                switch (this.playerState) {
                    case 0:
                        beginFirstBounce();
                        break;
                    case 1:
                        updateJump();
                        break;
                    case 2:
                        updateRiseToBoss();
                        break;
                    case 3:
                        beginCrouch();
                        break;
                    case 4:
                        beginRise();
                        break;
                    case 5:
                        fallStep();
                        break;
                    default:
                        break;
                }
                // >> rounds toward minus infinity: speed -1 moves 1 px left, but +1 moves 0.
                this.playerX += this.velocityX >> 1;
                if (this.playerX < 0) {
                    this.playerX = 0;
                }
                if (this.playerX > 127) {
                    this.playerX = 127;
                }
                // The camera only ever moves up. It keeps the player at least 56 px below its top
                // and is clamped at 0.
                if (this.playerY < this.cameraY + 56) {
                    this.cameraY = this.playerY - 56;
                }
                if (this.cameraY < 0) {
                    this.cameraY = 0;
                }
                // Dropping more than 144 below the camera starts the fall-out with a -10 hop. The
                // state check stops this from retriggering every frame.
                if (this.playerY > this.cameraY + 144 && this.playerState != 5) {
                    this.knockedBack = 0;
                    this.velocityY = -10;
                    this.velocityX = 0;
                    this.playerState = 5;
                    this.playerY = this.cameraY + 144 - 1;
                    startLose();
                }
            }
            if (this.cheatFlags[1] == 0) {
                // Ticks rise by 2 and reset after passing 40, so one second is 21 frames.
                this.timerTicks += 2;
                if (this.timerTicks > 40) {
                    this.timerTicks = 0;
                    this.timerSeconds++;
                    if (this.timerSeconds > 59) {
                        this.timerSeconds = 0;
                        // The clock stops at 9:59 and ends the run as a loss.
                        if (this.timerMinutes < 9) {
                            this.timerMinutes++;
                        } else {
                            this.timerMinutes = 9;
                            this.timerSeconds = 59;
                            startLose();
                        }
                    }
                }
            }
        }
        // nextScreen is set once, when the countdown passes 0. It keeps counting below 0
        // afterwards, and runs even while a message is shown.
        if (this.endState == 1) {
            this.stateCountdown--;
            if (this.stateCountdown == 0) {
                this.nextScreen = 14;
            }
        }
        if (this.endState == 2) {
            this.stateCountdown--;
            if (this.stateCountdown == 0) {
                this.nextScreen = 6;
            }
        }
    }

    /**
     * Gravity only, with no landing check, so the player keeps falling.
     */
    private void fallStep() {
        this.playerY += this.velocityY;
        this.velocityY++;
        if (this.velocityY > 7) {
            this.velocityY = 7;
        }
    }

    private void beginRise() {
        this.playerState = 1;
        this.playerY -= 4;
    }

    private void beginCrouch() {
        this.velocityX = 0;
        this.playerState = 4;
        this.inputLock = 1;
    }

    private void beginFirstBounce() {
        startBounce();
        this.standing = 1;
    }

    private void updateJump() {
        // The double jump only opens once the upward speed is at most 6. Diagonal keys also clear
        // canJump. The key flags are cleared so a held key does not fire again.
        if (this.velocityY >= -6 && this.velocityY <= 8 && this.doubleJumped == 0 && this.knockedBack == 0 && this.canJump && (this.keyUpLeft == 1 || this.keyJump == 1 || this.keyUpRight == 1 || this.keyFire == 1)) {
            this.keyFire = 0;
            this.keyJump = 0;
            this.doubleJumped = 1;
            this.velocityY = -6;
            if (this.keyUpLeft == 1 || this.keyUpRight == 1) {
                this.canJump = false;
            }
        }
        this.playerY += this.velocityY;
        this.velocityY++;
        if (this.velocityY > 7) {
            this.velocityY = 7;
        }
        updateCells();
    }

    private void updateRiseToBoss() {
        spawnSparks(10);
        this.playerY -= 4;
        this.spawnTimer--;
        // spawnTimer must be at least 1 here, or it never reaches 0. At 0, the boss cell (type 20)
        // is placed at 64, -48, matching its half-resolution start.
        if (this.spawnTimer == 0) {
            this.playerState = 1;
            this.knockedBack = 0;
            this.velocityY = 0;
            addCell(64, -48, 20, this.random.nextInt() & 1);
            this.bossX = 128;
            this.bossY = -96;
            this.bossHitTimer = 0;
            this.bossHealth = 256;
            this.bossStompTimer = 0;
            this.bossState = 0;
            if (this.levelIndex == 2) {
                showHint(69);
                this.messageShown = 1;
                setSoftKeys(1, 4);
            }
        }
        collectPickups();
    }

    private void spawnSparks(int count) {
        int spread = frameRects[56] + (this.spawnTimer >> 1);
        int x = this.playerX;
        int py = this.playerY - this.cameraY + this.spawnTimer % 16;
        for (int i = 0; i < count; i++) {
            // + binds tighter than >>, so y is (py + r % py) >> 1. Example: py 20 gives a camera
            // offset of 0..19.
            addCell(x + this.random.nextInt() % (spread >> 1), this.cameraY + (py + this.random.nextInt() % py >> 1), 10, 0);
        }
    }

    private boolean grabCell(int cellIndex) {
        // Returns true without grabbing unless the win has started or bossState is 2 or 3.
        if (this.endState != 1 && this.bossState != 2 && this.bossState != 3) {
            return true;
        }
        this.playerState = 6;
        this.velocityX = 0;
        this.velocityY = 0;
        this.playerY = this.cellY[cellIndex];
        // State 6 is not in the updateGame switch, and this lock value holds steering off for 999
        // frames.
        this.inputLock = 999;
        this.menuCursor = cellIndex;
        // Keeps the player's x relative to the cell's current position (offset plus cellDx).
        this.menuTotal = this.playerX - (this.cellX[cellIndex] + this.cellDx[cellIndex]);
        return false;
    }

    private void checkHit(int x, int y) {
        int dx = this.playerX - x;
        int dy = this.playerY - y;
        // Themes 0 and 3 use a 32x22 box (dx -16..15, dy -6..15). All others use 20x26 (dx -10..9,
        // dy -6..19).
        if (this.themeIndex == 0 || this.themeIndex == 3) {
            if (dy >= -6 && dy < 16 && dx >= -16 && dx < 16) {
                hurtPlayer(dx);
            }
        } else if (dy >= -6 && dy < 20 && dx >= -10 && dx < 10) {
            hurtPlayer(dx);
        }
    }

    // frameRects: sprite frames, 4 ints each (width, height, source x, source y) into the sheet the caller draws from; frames 0..127.
    private static final int[] frameRects = {
             68,  20,   0,   0, //   0 level sheet: platform (kinds 0/9)
             68,  20,  96,   0, //   1 level sheet: crumbling platform (kinds 1/13)
             68,  20, 192,   0, //   2 level sheet: platform with harmful underside (kinds 2/12)
              0,   0,   0,   0, //   3 unused
              0,   0,   0,   0, //   4 unused
              0,   0,   0,   0, //   5 unused
             24,  24,   0,   0, //   6 objects sheet: ring, 4-frame spin
             24,  24,  96,   0, //   7 objects sheet: ring, 4-frame spin
             24,  24, 192,   0, //   8 objects sheet: ring, 4-frame spin
             24,  24, 288,   0, //   9 objects sheet: ring, 4-frame spin
             68,  40, 384,   0, //  10 objects sheet: spring extended
             36,  36,   0, 216, //  11 player sheet: bonus box (kind 5)
             36,  36,  96, 216, //  12 player sheet: launcher box (kind 6)
             68,  32, 480,   0, //  13 objects sheet: spring at rest
             34,  56, 192, 216, //  14 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 288, 216, //  15 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 384, 216, //  16 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 480, 216, //  17 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 576, 216, //  18 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 672, 216, //  19 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56,   0, 288, //  20 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56,  96, 288, //  21 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 192, 288, //  22 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 288, 288, //  23 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 384, 288, //  24 player sheet: player (idle/rise/fall/spin, odd = other facing)
             34,  56, 480, 288, //  25 player sheet: player (idle/rise/fall/spin, odd = other facing)
             68,  20, 288,   0, //  26 level sheet: crumbling platform breaking
             68,  20, 384,   0, //  27 level sheet: crumbling platform breaking
             16,  16, 576,   0, //  28 objects sheet: sparkle
             16,  16, 672,   0, //  29 objects sheet: sparkle
             48,  64, 576, 288, //  30 player sheet: player boost overlay
             48,  64, 672, 288, //  31 player sheet: player boost overlay
             48,  64,   0, 360, //  32 player sheet: player boost overlay
             48,  64,  96, 360, //  33 player sheet: player boost overlay
             28,  28,   0,  72, //  34 objects sheet: HUD ring icon / results ring icon
             40,  28, 192, 360, //  35 player sheet: HUD lives icon
             14,  10,  96,  72, //  36 objects sheet: progress-bar marker
             34,  56, 288, 360, //  37 player sheet: player hurt
             34,  56, 384, 360, //  38 player sheet: player hurt
              8,  48, 480, 360, //  39 player sheet: goal post under the goal sign
             14,   8, 576, 360, //  40 player sheet: checkpoint pointer tip (41 = blink)
             14,   8, 672, 360, //  41 player sheet: checkpoint pointer tip (41 = blink)
              8,  42,   0, 432, //  42 player sheet: checkpoint post
             34,  56,  96, 432, //  43 player sheet: player knocked back
             34,  56, 192, 432, //  44 player sheet: player knocked back
             48,  48, 192,  72, //  45 objects sheet: explosion
             48,  48, 288,  72, //  46 objects sheet: explosion
             48,  48, 384,  72, //  47 objects sheet: explosion
             48,  48, 480,  72, //  48 objects sheet: explosion
             34,  56, 288, 432, //  49 player sheet: player falling out
             34,  56, 384, 432, //  50 player sheet: player falling out
             68,  16, 576,  72, //  51 objects sheet: spring compressed
             24,  24, 480, 432, //  52 player sheet: bonus box icon
             36,  36, 576, 432, //  53 player sheet: bonus box opened
             36,  36, 672, 432, //  54 player sheet: bonus box opened
             24,  24,   0, 504, //  55 player sheet: launcher box icon
             36,  36,  96, 504, //  56 player sheet: launcher box opened
             36,  36, 192, 504, //  57 player sheet: launcher box opened
             40,  48, 480,   0, //  58 level sheet: enemy theme 0
             40,  48, 576,   0, //  59 level sheet: enemy theme 0
             40,  48, 672,   0, //  60 level sheet: enemy theme 0
             40,  48,   0,  72, //  61 level sheet: enemy theme 0
             50,  28,  96,  72, //  62 level sheet: enemy theme 1
             50,  28, 192,  72, //  63 level sheet: enemy theme 1
             50,  28, 288,  72, //  64 level sheet: enemy theme 1
             50,  28, 384,  72, //  65 level sheet: enemy theme 1
             62,  40, 480,  72, //  66 level sheet: enemy theme 2
             62,  40, 576,  72, //  67 level sheet: enemy theme 2
             62,  40, 672,  72, //  68 level sheet: enemy theme 2
             62,  40,   0, 144, //  69 level sheet: enemy theme 2
             40,  48,  96, 144, //  70 level sheet: enemy theme 3
             40,  48, 192, 144, //  71 level sheet: enemy theme 3
             44,  28, 288, 144, //  72 level sheet: enemy theme 4
             44,  28, 384, 144, //  73 level sheet: enemy theme 4
             44,  28, 480, 144, //  74 level sheet: enemy theme 4
             44,  28, 576, 144, //  75 level sheet: enemy theme 4
             90,  66, 672,  72, //  76 objects sheet: boss themes 0..4
             90,  66,   0, 144, //  77 objects sheet: boss themes 0..4
             90,  66,  96, 144, //  78 objects sheet: boss themes 0..4
             90,  66, 192, 144, //  79 objects sheet: boss themes 0..4
             90,  66, 288, 144, //  80 objects sheet: boss themes 0..4
             90,  66, 672, 144, //  81 level sheet: boss theme 5
             24,  24, 384, 144, //  82 objects sheet: boss smoke
             24,  24, 480, 144, //  83 objects sheet: boss smoke
             24,  24, 576, 144, //  84 objects sheet: boss smoke
             24,  24, 672, 144, //  85 objects sheet: boss smoke
             24,  24,   0, 216, //  86 objects sheet: boss smoke
             24,  24,  96, 216, //  87 objects sheet: boss smoke
             16,  16, 192, 216, //  88 objects sheet: debris
             16,  16, 288, 216, //  89 objects sheet: debris
             16,  16, 384, 216, //  90 objects sheet: debris
             16,  16, 480, 216, //  91 objects sheet: debris
             90,  66, 576, 216, //  92 objects sheet: boss hit flash themes 0..5
             90,  66, 672, 216, //  93 objects sheet: boss hit flash themes 0..5
             90,  66,   0, 288, //  94 objects sheet: boss hit flash themes 0..5
             90,  66,  96, 288, //  95 objects sheet: boss hit flash themes 0..5
             90,  66, 192, 288, //  96 objects sheet: boss hit flash themes 0..5
             90,  66, 288, 288, //  97 objects sheet: boss hit flash themes 0..5
             48,  64, 288, 504, //  98 player sheet: player boost overlay, other facing
             48,  64, 384, 504, //  99 player sheet: player boost overlay, other facing
             48,  64, 480, 504, // 100 player sheet: player boost overlay, other facing
             48,  64, 576, 504, // 101 player sheet: player boost overlay, other facing
             40,  48,   0, 216, // 102 level sheet: enemy theme 3, other direction
             40,  48,  96, 216, // 103 level sheet: enemy theme 3, other direction
             40,  40, 192, 216, // 104 level sheet: enemy theme 5
             40,  40, 288, 216, // 105 level sheet: enemy theme 5
             40,  40, 384, 216, // 106 level sheet: enemy theme 5
             40,  40, 480, 216, // 107 level sheet: enemy theme 5
             40,  40, 576, 216, // 108 level sheet: enemy theme 5
              0,   0,   0,   0, // 109 unused
              0,   0,   0,   0, // 110 unused
             40,  28, 672, 216, // 111 level sheet: results flag (50+ rings)
             40,  28, 672, 504, // 112 player sheet: results flag (under 50 rings)
             14,  16, 240, 136, // 113 font.png: menu cursor
             14,  16, 256, 136, // 114 font.png: menu cursor
             14,  16, 272, 136, // 115 font.png: menu cursor
             14,  16, 288, 136, // 116 font.png: menu cursor
             24,  24,   0, 576, // 117 player sheet: results flag sparkle
             10,  10, 384, 288, // 118 objects sheet: boss trail dot
             24,  24, 480, 288, // 119 objects sheet: boss trail end marker
             72,  24, 576, 288, // 120 objects sheet: boss trail end marker, world 0
             24,  24, 672, 288, // 121 objects sheet: boss trail end marker
             48,  24,   0, 360, // 122 objects sheet: boss trail end marker, world 3
             24,  24,  96, 360, // 123 objects sheet: boss trail end marker
             40,  28,   0, 288, // 124 level sheet: results flag (50+ rings, bonus world)
             24,  24, 192, 360, // 125 objects sheet: boss trail end marker
             24,  24, 288, 360, // 126 objects sheet: boss trail end marker
             24,  24, 384, 360  // 127 objects sheet: boss trail end marker
    };

    // glyphWidths: advance of each glyph of the 22-px title font (drawTitleFontText), by shifted code - 32: 0 space, 1 '!', 2..11 digits, 12..37 A..Z, 38 '!', 40 ', 41 (, 42 ), 44 :.
    private static final int[] glyphWidths = {10, 5, 17, 11, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 11, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 17, 5, 5, 5, 8, 8, 5, 5};

    // glyphOffsets: x of each 22-px glyph in font.png, by shifted code - 33; codes below 'N' read the band at y 48, the rest the band at y 70.
    private static final int[] glyphOffsets = {0, 5, 22, 33, 50, 67, 84, 101, 118, 135, 152, 169, 186, 203, 220, 237, 254, 271, 288, 305, 316, 333, 350, 367, 0, 17, 34, 51, 68, 85, 102, 119, 136, 153, 170, 187, 204, 221, 252, 257, 262, 270, 278, 283};

    // scrollWrap: per theme, the wrap in px of the background tile scroll (renderFrame); each must stay <= (rows of that theme's layout table - 7) * 96.
    private static final int[] scrollWrap = {1152, 1344, 576, 1152, 576, 576};

    private void openLink(String url) {
        // url may be null when the application property is missing.
        try {
            Shell.sInstance.platformRequest(url);
        } catch (Exception ex) {
        }
    }

    private void leaveScreen() {
        // A back soft key is never released (keyReleased clears no keyBack), so it must not carry
        // into the next screen.
        keyBack = 0;
        System.gc();
    }

    private void updateEffects() {
        confirmTouchPick();
        // A pending sound request is passed on once; -3 marks it as taken.
        if (soundId > 0) {
            soundCommand(1, soundId, 1);
            soundId = -3;
        }
        // A vibration request (1 a dying boss, 2 a hit or a setting change) is passed on once, with the VIBRATION setting on.
        if (vibrationRequest > 0 && vibrationEnabled != 0) {
            Display.getDisplay(Shell.sInstance).vibrate(vibrationRequest * 100);
        }
        vibrationRequest = 0;
    }
}
