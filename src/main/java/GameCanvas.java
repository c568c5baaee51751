import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends BaseCanvas {

    /**
     * -1 stands for no position recorded yet.
     */
    public static int pX = -1;
    public static int pY = -1;
    public static GameCanvas instance;
    public static int backColor;
    public byte[] fillData;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    public int keySoftLeft;
    public int keySoftRight;
    public int keyClear;
    public int keyBack;
    public int keyStar;
    public int keyPound;
    public int keyAny;
    public int keyRepeat;
    public int keyHeld;
    public int pendingKey;
    public boolean firstFrame;
    public int keyHoldTime;
    public static int gameState = 0;
    public int screen;
    public int menuCursor;
    public int menuTop;
    public int soundState;
    public int controlScheme;
    public int difficulty;
    public Alert alert;
    public RecordStore recordStore;
    public byte[] saveData;
    private Random random;
    public int recordId;
    private ImageSprite playerSprite;
    private ImageSprite enemySprite;
    private ImageSprite bulletSprite;
    private ImageSprite mapLayer;
    private ImageSprite explosionSprite;
    private ImageSprite pickupSprite;
    private ImageSprite shotSprite;
    public int mapWidth;
    public int mapHeight;
    private ImageSprite backgroundSprite;
    private ImageSprite[] enemySprites;
    private ImageSprite[] tileSprites;
    private ImageSprite[] bonusSprites;
    private ImageSprite[] hudSprites;
    private ImageSprite[] effectSprites;
    private ImageSprite logoSprite;
    private ImageSprite titleSprite;
    private ImageSprite menuSprite;
    private ImageSprite arrowSprite;
    private ImageSprite cursorSprite;
    private ImageSprite frameSprite;
    private ImageSprite iconSprite;
    private ImageSprite digitSprite;
    private int viewX;
    private int viewY;
    private int screenWidth;
    private int screenHeight;
    public int frameCount;
    private ImageSprite arrowSprite2;
    public byte[] cellTypes;
    public int[] cellValues;
    public byte[] cellFlags;
    public byte[] cellStates;
    public int[] cellX;
    public int[] cellY;
    public int cellCount;
    public int cellCols;
    public int cellRows;
    public int cellOffsetX;
    public int cellOffsetY;
    // key-code sequences, written as ASCII digits
    public static int[] cheatKeys = {49, 51, 57, 55, 51, 49, 0, 0};
    public static int[] cheatKeysAlt = {49, 55, 57, 51, 55, 49, 0, 0};
    public int[] counters;
    public int score;
    public int hiScore;
    public int lives;
    public int level;
    public int bonus;
    public short[] pathX;
    public short[] pathY;
    public DataInputStream dataStream;
    public byte[] resourceData;
    public boolean needsRepaint;
    private ImageSprite brandImage;
    private int brandCounter;
    private long startTime;
    private boolean splashActive;
    private boolean brandMissing;
    private ImageSprite splashSprite;
    public boolean levelComplete;
    public int lastGameState;
    public int lastScreen;
    public int lastKB;
    public int lastTabIndex;
    public static int lastSound;
    public int kb;
    public int tabIndex;
    public int scrollOffset;
    public Graphics graphics;
    public int offsetX;
    public int offsetY;
    public int cameraX;
    public int cameraY;
    public int playerX;
    public int playerY;
    public int playerDx;
    public int playerDy;
    public int playerFrame;
    public int playerDir;
    public int playerState;
    public int playerTimer;
    public int shakeTimer;
    public int targetX;
    public int targetY;
    public int fuel;
    public int speed;
    public int distance;
    public int combo;
    public int multiplier;
    public int timeLeft;
    public int bonusTimer;
    public int flashTimer;
    public int messageTimer;
    public int messageY;
    public String message;
    public int textX;
    public int textY;
    public int scrollX;
    public int scrollY;
    public int scrollSpeed;
    public int levelTimer;
    public int waveIndex;
    public int waveTimer;
    public int spawnTimer;
    public int spawnCount;
    public int enemyCount;
    public int killCount;
    public int hitCount;
    public int shotCount;
    public int accuracy;
    public int bestTime;
    public int lapTime;
    public int checkpoint;
    public int progress;
    public int animFrame;
    public int animDelay;
    public int blinkTimer;
    public int fadeLevel;
    public int fadeDir;
    public int menuAnim;
    public int titleY;
    public int titleX;
    public int logoTimer;
    // sine of 0..360 degrees in 22.5 degree steps, scaled by 256
    public int[] sineTable;
    public int selectedItem;
    public static int demoCounter = 0;
    public byte[] itemSizes;
    public int itemCount;
    public int itemIndex;
    private ImageSprite shopSprite;
    public byte[] levelData;
    private static final byte[] layoutEasy = {0, 0, 0, 0, 1, 1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0, 1, 1, 5, 0, 0,
            0, 0, 0, 1, 1, 1, 0, 0, 0, 6, 0, 5, 1, 7, 0, 0, 0, 0, 0, 1, 1, 5, 0, 6, 0, 0, 0, 7, 5, 1, 0, 0, 0, 0, 0, 1,
            1, 1, 0, 0, 6, 0, 0, 1, 7, 1, 0, 0, 0, 0, 0};
    private static final byte[] layoutMedium = {0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4, 2, 3, 0, 0,
            0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 7, 1, 0, 5, 1, 0, 0, 6, 4, 2, 7, 0, 1, 0, 0, 1, 0, 0, 3, 0, 7, 0, 0, 7, 1, 4,
            1, 0, 0, 0, 0, 0, 5, 1, 1, 0, 6, 0, 0, 0, 1, 0, 0, 7, 0, 0, 1, 0, 0, 4};
    private static final byte[] layoutHard = {0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0, 3, 6, 6, 0,
            2, 7, 7, 0, 1, 2, 1, 0, 0, 0, 3, 0, 3, 6, 6, 0, 2, 4, 4, 0, 2, 5, 5, 0, 0, 4, 4, 0};
    private static final byte[] layoutBonus = {0, 0, 6, 0, 1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0, 3, 1, 5, 0,
            0, 6, 0, 0, 1, 1, 7, 0, 6, 0, 2, 0, 1, 7, 3, 0, 0, 0, 4, 0, 1, 1, 5, 0, 0, 2, 6, 0, 7, 3, 1, 0, 0, 0, 6, 0,
            1, 7, 1, 0, 0, 4, 0, 0, 1, 5, 1, 0, 2, 0, 4, 0};
    private static final byte[] layoutBoss = {0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0, 5, 7, 6, 0,
            0, 2, 7, 0, 1, 3, 2, 0, 0, 0, 7, 0, 1, 5, 4, 0, 2, 7, 2, 0, 3, 1, 3, 0, 6, 4, 5, 0};
    private static final byte[] layoutFinal = {1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7, 6, 5, 2, 5,
            5, 7, 3, 5, 1, 4, 5, 1, 1, 5, 7, 5, 2, 1, 4, 5, 3, 7, 1, 7, 1, 5, 7, 6, 1, 7, 1, 7};
    public int[] slotValues;
    public int[] slotWidths;
    public int[] slotHeights;
    public int[] animSequence;
    public int[] animStarts;
    public int lifeCount;
    public String version;
    public String langFile;
    public String upSell;
    public String upSellUrl;
    public String skipButtonPos;
    public String demoMode;
    public static String demoUrl;
    public static String firstRunFlag;
    public static String vfLink;
    public int menuX;
    public int menuY;
    public int menuItemCount;
    public int softKeyMode;
    public int[] productTable;
    public int selectProduct;
    public byte[] tileTypes;
    public int shopScroll;
    public int shopCursor;
    public int shopTimer;
    public int shopState;
    public int[] textIds;
    public Image[] iconImages;
    public static boolean isPowerUp1;
    public int powerUpTimer;
    public int[] frameLengths;
    public int[] frameOffsets;
    public String[] texts;
    public int listCount;
    public int listX;
    public int listTop;
    public int listCursor;
    public static int volume;
    public int scoreX;
    public int scoreY;
    public int livesX;
    public int livesY;
    public int hudHeight;
    public int hudWidth;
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
    public static int buildValue;
    public boolean showHints;
    public int inputLength;
    public int inputCursor;
    public int inputBlink;
    public char[] inputChars;
    public int nameX;
    public int nameY;
    public int caretTimer;
    public int caretPos;
    public int maxNameLength;
    public int nameColor;
    public String playerName;
    public int nameIndex;
    public static int sessionCount;
    public int rankX;
    public int rankY;
    public int rankCount;
    public int rankScroll;
    public int rankCursor;
    public int rankTimer;
    public int highlightRow;
    public int highlightTimer;
    public int selectedRank;
    public int tableX;
    public int tableY;
    public int tableWidth;
    public int tableHeight;
    public int rowHeight;
    public int columnGap;
    public int headerY;
    public int footerY;
    public int pulseTimer;
    public int pulseValue;
    public int tickCount;
    public int frameDelay;
    public int lastTick;
    public int idleTime;
    public static String[] menuLabels;
    public int linkX;
    public int linkY;
    public String linkText;
    public int exitTimer;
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
        isPowerUp1 = false;
        volume = 10;
        buildValue = 0;
        sessionCount = 0;
    }

    public final void applyMenuState() {
        // With softKeyMode set, the tab decides the action. Otherwise any tab only raises keyFire,
        // which is the reverse of applyScreenCode.
        if (softKeyMode != 0) {
            if (tabIndex == 2) {
                keyBack = 1;
            }
            if (tabIndex == 4) {
                screen = 13;
            }
            if (tabIndex == 5) {
                // Rows of productTable are five ints wide, and the fifth is a code. Rows whose
                // code is 0 are skipped. The loop has no bound, so some row from selectProduct
                // onward must have a nonzero code or the index runs off the array.
                while (productTable[selectProduct * 5 + 4] == 0)
                    selectProduct++;

                keyFire = 1;
                listCursor = 0;
                listTop = 0;
            }
            if (tabIndex == 6) {
                screen = 1;
            }
            if (tabIndex == 7) {
                keySoftLeft = 1;
            }
            if (tabIndex == 10) {
                screen = 2;
                return;
            }
        } else {
            keyFire = 1;
        }
    }

    public final void applyScreenCode(int i) {
        // With softKeyMode set, every code only raises keyFire. Without it, the code is mapped the
        // way applyMenuState maps tabIndex.
        if (softKeyMode != 0) {
            keyFire = 1;
            return;
        }

        if (i == 2) {
            keyBack = 1;
        }
        if (i == 4) {
            screen = 13;
        }
        if (i == 5) {
            // Same skip as applyMenuState: rows with code 0 are passed over. There is no bound, so
            // a nonzero code must exist at or after selectProduct.
            while (productTable[selectProduct * 5 + 4] == 0)
                selectProduct++;

            gameState = 23;
            int seq = selectProduct * 5;

            // A negative code picks the next screen: -1 gives 2, -2 gives 9, -3 gives 5, and -6
            // also rewinds selectProduct to 0. Any other code leaves screen unchanged while
            // gameState still becomes 23.
            if (productTable[seq + 4] == -1) {
                screen = 2;
            }
            if (productTable[seq + 4] == -2) {
                screen = 9;
            }
            if (productTable[seq + 4] == -3) {
                screen = 5;
            }
            if (productTable[seq + 4] == -6) {
                selectProduct = 0;
                screen = 20;
            }
        }
        if (i == 6) {
            screen = 1;
        }
        if (i == 7) {
            keySoftLeft = 1;
        }
        if (i == 10) {
            screen = 2;
        }
    }

    /**
     * Only the transient key flags are cleared. keySoftLeft, pendingKey and keyHoldTime keep their
     * values.
     */
    private void resetCounters() {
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
        keyAny = 0;
        keyRepeat = 0;
        keyHeld = 0;
    }

    public final void openPauseMenu() {
        // A pause menu only opens from states other than 0, 7, 10, 11 and 19. The inner check on 7
        // keeps an already open pause from overwriting the saved state with its own.
        if (gameState != 10 && gameState != 11 && gameState != 19 && gameState != 0) {
            if (gameState != 7) {
                // The state is saved before the processKeyPressed calls and the screen change
                // below, so the values from before the pause are what get kept for the return.
                lastGameState = gameState;
                lastScreen = screen;
                lastKB = kb;
                lastTabIndex = tabIndex;
                lastSound = SoundPlayer.current();
                processKeyPressed(2, 0, 0);
                selectedItem = -1;
                processKeyPressed(1, -1, 1);
                screen = 7;
                gameState = 7;
                menuCursor = 1;
                resetCounters();
                System.currentTimeMillis();
            }
        }
    }

    public GameCanvas() {
        new ImageSprite();
        this.fillData = new byte[34];
        this.keyUp = 0;
        this.keyDown = 0;
        this.keyLeft = 0;
        this.keyRight = 0;
        this.keyFire = 0;
        this.keySoftLeft = 0;
        this.keySoftRight = 0;
        this.keyClear = 0;
        this.keyBack = 0;
        this.keyStar = 0;
        this.keyPound = 0;
        this.keyAny = 0;
        this.keyRepeat = 0;
        this.keyHeld = 0;
        this.pendingKey = 0;
        this.firstFrame = true;
        this.keyHoldTime = 0;
        this.screen = 3;
        this.menuCursor = 1;
        this.soundState = 1;
        this.controlScheme = 0;
        this.difficulty = 1;
        this.alert = null;
        this.recordStore = null;
        this.saveData = new byte[220];
        this.recordId = 0;
        this.playerSprite = null;
        this.enemySprite = null;
        this.bulletSprite = null;
        this.mapLayer = new ImageSprite(196618);
        this.explosionSprite = null;
        this.pickupSprite = null;
        this.shotSprite = null;
        this.enemySprites = new ImageSprite[6];
        this.tileSprites = new ImageSprite[27];
        this.bonusSprites = new ImageSprite[6];
        this.hudSprites = new ImageSprite[6];
        this.effectSprites = new ImageSprite[6];
        this.cellTypes = new byte[354];
        this.cellValues = new int[354];
        this.cellFlags = new byte[355];
        this.cellStates = new byte[354];
        this.cellX = new int[354];
        this.cellY = new int[354];
        this.cellOffsetX = 0;
        this.cellOffsetY = 0;
        this.counters = new int[]{0, 0, 0, 0, 0, 0};
        this.pathX = new short[21];
        this.pathY = new short[21];
        this.needsRepaint = true;
        this.brandImage = new ImageSprite();
        this.brandCounter = 0;
        this.startTime = System.currentTimeMillis();
        this.splashActive = true;
        this.brandMissing = false;
        this.levelComplete = false;
        this.scrollOffset = 0;
        this.offsetX = 0;
        this.cameraY = 0;
        this.shakeTimer = 0;
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollSpeed = 0;
        // Four entries past 360 degrees repeat the first four, so reading index + 4 (90 degrees
        // later, a cosine) stays in bounds for any index 0..15. Worked value: sin 22.5 degrees *
        // 256 = 97.97, stored as 98.
        this.sineTable = new int[]{0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98, 0,
                98, 181, 237};
        this.selectedItem = 0;
        this.itemSizes = new byte[]{2, 3, 3, 3, 3, 1, 1, 3, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2};
        this.slotValues = new int[]{0, 0, 0, 0, 0, 0};
        this.slotWidths = new int[]{26, 21, 24, 26, 21, 24};
        this.slotHeights = new int[]{7, 9, 11, 7, 8, 7};
        this.animSequence = new int[]{0, 0, 10, 0, 0, 0, 4, 38, 2, 0, -4, 0, 20, 3, 0, 0, 0, 50, 4, 1, 4, 0, 40, 5, 0,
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
        this.animStarts = new int[]{1, 12, 8, 19, 71, 79, 79};
        this.lifeCount = 3;
        this.version = Shell.sInstance.getAppProperty("MIDlet-Version");
        this.langFile = Shell.sInstance.getAppProperty("ms-multiLang");
        this.upSell = Shell.sInstance.getAppProperty("ms-upSell");
        this.upSellUrl = Shell.sInstance.getAppProperty("ms-upSellUrl");
        this.skipButtonPos = Shell.sInstance.getAppProperty("ms-skPos");
        this.demoMode = Shell.sInstance.getAppProperty("ms-demoMode");
        this.menuX = 0;
        this.menuY = 0;
        this.menuItemCount = 0;
        this.softKeyMode = 0;
        // selectProduct starts at row 1, not row 0. The -6 code in applyScreenCode is what sets it
        // back to 0.
        this.selectProduct = 1;
        // There are 27 entries, one for each slot of tileSprites.
        this.tileTypes = new byte[]{0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 3, 3, 3, 1};
        this.shopScroll = 0;
        this.shopCursor = 0;
        this.shopTimer = 0;
        this.shopState = 0;
        this.textIds = new int[]{21, 9, 11, 10, 12, 14, 13, 7, 190, 192, 191};
        this.iconImages = new Image[6];
        this.frameLengths = new int[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2, 5, 2, 4, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 5,
                8, 4, 4, 4, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4, 4, 4, 5, 4, 3, 3, 4, 5, 5, 3, 3, 4, 6, 5, 6, 2, 1, 5, 1, 2,
                2, 2, 1};
        this.frameOffsets = new int[55];
        this.texts = new String[50];
        this.scoreX = 0;
        this.livesY = 0;
        this.showHints = true;
        this.inputLength = 0;
        this.playerName = "";
        this.nameIndex = 0;
        this.rankScroll = 0;
        this.rankCursor = 0;
        this.selectedRank = -1;
        // Missing application properties get string defaults here because later code calls equals
        // on them. skipButtonPos must be non-null before the check below.
        if (langFile == null) {
            langFile = "lang.dat";
        }
        if (upSell == null) {
            upSell = "0";
        }
        if (skipButtonPos == null) {
            skipButtonPos = "0";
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

        arrowSprite2 = new ImageSprite("/font.png");

        // Calculate frame offsets from the frame lengths that follow the first ten entries
        int offset = 0;
        // frameLengths holds 65 entries, so f + 10 runs over indexes 10..64 exactly and never past
        // the end. Each offset is the sum of the lengths before it: 3, 1, 2, 5 give offsets 0, 3,
        // 4, 6.
        for (int f = 0; f < 55; f++) {
            frameOffsets[f] = offset;
            offset += frameLengths[f + 10];
        }

        try {
            // With brandCounter at 0 this loads "/brand0.png". If it fails, brandMissing is set,
            // and later the start screen becomes 10 instead of 29.
            brandImage.load("/brand" + brandCounter + ".png");
        } catch (Exception ex) {
            brandMissing = true;
        }
        random = new Random();

        // Defaults are written before the init calls. soundState, controlScheme and backColor are
        // then read from saveData after those calls have run.
        saveData[0] = 0;
        saveData[1] = 1;
        saveData[3] = 0;
        saveData[4] = 1;
        saveData[5] = 0;
        fillCells(1);
        initColors();
        initLevelData();
        // Only the exact string "1" turns on softKeyMode. The default "0" and any other value
        // leave it off.
        if (skipButtonPos.equals("1")) {
            softKeyMode = 1;
        }
        initFontMetrics();
        initTimings();
        soundState = saveData[0];
        controlScheme = saveData[1];

        // A nonzero saveData[3] selects that language directly and skips the language chooser.
        // Otherwise, ms-multiLang "1" selects language 1, and any other value loads lang.dat.
        backColor = saveData[3];
        if (backColor != 0) {
            selectLanguage(backColor);
            if (!brandMissing) {
                screen = 29;
            } else {
                screen = 10;
            }
        } else if (langFile.equals("1")) {
            selectLanguage(1);
        } else {
            loadLanguageFile("lang.dat");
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
}
