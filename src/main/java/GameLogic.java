import java.util.Random;
import javax.microedition.rms.RecordStore;

public final class GameLogic extends GameBase {
    public byte[] stateFlags;
    public int keyScrollUp;
    public int keyScrollDown;
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    public int keyGameA;
    public int keyGameB;
    public int keySkip;
    public int keyUpLeft;
    public int keyJump;
    public int keyUpRight;
    public boolean canJump;
    public int nextScreen;
    public int firstFrame;
    public int delayTimer;
    public RecordStore recordStore;
    public byte[] saveData;
    private Random random;
    public int effectKind;
    public int index;
    private int cameraY2;
    public byte[] cellOffsetX;
    public int[] cellY;
    public byte[] cellType;
    public byte[] cellFlag;
    public int[] cellDx;
    public int[] cellState;
    public int[] counters;
    public int menuResult;
    public int timerTicks;
    public int timerMinutes;
    public int timerSeconds;
    public int attackCooldown;
    public int stageCounter;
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
    public int attached;
    public int velocityY;
    public int cameraY;
    public int cameraOffset;
    public int spawnTimer;
    public int itemsCollected;
    public int comboCount;
    public int score;
    public int scoreShown;
    public int scoreTick;
    public int fadeLevel;
    public int fadeDone;
    public int levelIndex;
    public int selectedStage;
    public int selectedWorld;
    public int resultPage;
    public int bossHitTimer;
    public int bossHealth;
    public int bossFlashTimer;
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
    public int[] sinTable;
    public int soundId;
    public int endState;
    public int stateCountdown;
    public int[] bossPath;
    public int[] bossPathStart;
    public String demoModeFlag;
    public int messageLineCount;
    public int smokeCounter;
    public int messageScroll;
    public int messageVisibleLines;
    public int messageVisible;
    public int messageShown;
    public int newHighScore;
    public int highScoreSlot;
    public int bonusCounter;
    public int timeBonus;
    public int cellTypeCurrent;
    public int pathOffset;
    public int bossDx;
    public int bossDy;
    public int pathProgress;
    public int grabbedCell;
    public int grabOffsetX;
    public int cellCount;

    private void handleLevelEnd() {
        if (this.firstFrame == 1) {
            int events = 0;
            this.delayTimer = 10;
            this.firstFrame = 0;
            setScroll(1, 0);
            this.stateFlags[14] = 0;
            // Sets the byte after this level's entry to 1 at most once, only for levels below 20.
            // Level 17 also needs 50 items.
            if (this.levelIndex < 20 && (this.levelIndex != 17 || this.itemsCollected >= 50) && this.saveData[this.levelIndex + 10 + 1] == 0) {
                this.saveData[this.levelIndex + 10 + 1] = 1;
                events = 1;
            }
            // Written only when it changes, so a replay alone does not force a save.
            if (this.itemsCollected >= 50 && this.saveData[this.levelIndex + 10] != 2) {
                this.saveData[this.levelIndex + 10] = 2;
                events = 1;
            }
            this.bonusCounter = 0;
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
            int eventScore;
            // Stored scores may be negative and are compared by absolute value. The shifts below
            // copy the raw stored values.
            if ((eventScore = getHighScore(this.levelIndex, 0)) < 0) {
                eventScore = 0 - eventScore;
            }
            // Assumed to be set, and cleared only when no rank is beaten.
            this.newHighScore = 1;
            if (total > eventScore) {
                // Inserting at rank 0 pushes ranks down, and the old rank 2 is dropped.
                setHighScore(this.levelIndex, 2, getHighScore(this.levelIndex, 1));
                setHighScore(this.levelIndex, 1, getHighScore(this.levelIndex, 0));
                setHighScore(this.levelIndex, 0, total);
                events = 1;
                // Slot = world*9 + stage*3 + rank. Example: world 1, stage 2, rank 0 gives 15.
                this.highScoreSlot = (this.worldIndex * 9) + (this.stageIndex * 3) + 0;
            } else {
                int eventScore1;
                if ((eventScore1 = getHighScore(this.levelIndex, 1)) < 0) {
                    eventScore1 = 0 - eventScore1;
                }
                if (total > eventScore1) {
                    setHighScore(this.levelIndex, 2, getHighScore(this.levelIndex, 1));
                    setHighScore(this.levelIndex, 1, total);
                    events = 1;
                    this.highScoreSlot = (this.worldIndex * 9) + (this.stageIndex * 3) + 1;
                } else {
                    int eventScore2;
                    if ((eventScore2 = getHighScore(this.levelIndex, 2)) < 0) {
                        eventScore2 = 0 - eventScore2;
                    }
                    if (total > eventScore2) {
                        setHighScore(this.levelIndex, 2, total);
                        events = 1;
                        this.highScoreSlot = (this.worldIndex * 9) + (this.stageIndex * 3) + 2;
                    } else {
                        this.newHighScore = 0;
                    }
                }
            }
            // Save only when a flag or score actually changed.
            if (events != 0) {
                saveProgress();
            }
        }
        updateSelector(14, 2);
        if (this.menuResult == 0) {
            this.nextScreen = 24;
        }
        if (this.menuResult == 1) {
            // Calls equals on demoModeFlag, so it must be non-null.
            if (this.demoModeFlag.equals("1") || this.demoModeFlag.equals("2")) {
                this.selectedStage++;
                this.resultPage = 0;
                this.stageCounter = 0;
                this.keyFire = 0;
                this.delayTimer = 5;
                // Stepping past stage 2 rolls into the next world. Example: world 2, stage 3 gives
                // level 9, which is world 3, stage 0.
                this.levelIndex = this.selectedStage + (this.selectedWorld * 3);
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
    private void resetPlayer() {
        this.standing = 0;
        this.doubleJumped = 0;
        this.velocityY = -9;
        this.attached = 0;
        this.playerState = 3;
    }

    private void updateGame() {
        if (this.firstFrame == 1) {
            this.firstFrame = 0;
            setScroll(0, 4);
            this.delayTimer = 5;
            this.soundId = 107 + this.themeIndex;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        // The loop counter is the field index, which the boss branch also uses for its own cell.
        // Calls made inside the loop must leave it unchanged.
        for (this.index = 0; this.index < this.cellCount; this.index++) {
            this.cellTypeCurrent = this.cellType[this.index];
            // Type -1 marks a free slot.
            if (this.cellTypeCurrent > -1) {
                this.cameraY2 = this.cellY[this.index] - this.cameraY;
                switch (this.cellTypeCurrent) {
                    case 0:
                        if (this.cameraY2 > 128 && this.cameraY2 < -16 || this.messageVisible != 0) {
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16) {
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16) {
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16) {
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16) {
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16 || this.cellState[this.index] <= 0) {
                            break;
                        }
                        this.cellState[this.index]++;
                        if (this.cellState[this.index] == 12) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 6:
                        if (this.cameraY2 > 128 && this.cameraY2 < -16 || this.cellState[this.index] <= 0) {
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
                                // cellOffsetX is a byte, and the compound += narrows silently, so
                                // the result wraps outside -128..127.
                                this.cellOffsetX[this.index] += this.cellDx[this.index] - 9;
                                this.soundId = 103;
                                this.effectKind = 2;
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16) {
                            break;
                        }
                        // On stages 0 and 1 this cell drives the win fade instead. fadeDone is set
                        // only when fadeLevel lands exactly on 256, so it must start at a multiple
                        // of 32 no higher than 256.
                        if (this.stageIndex < 2) {
                            if (this.endState == 1) {
                                this.fadeLevel += 32;
                                if (this.fadeLevel == 256) {
                                    this.fadeDone = 1;
                                }
                                if (this.fadeLevel > 384) {
                                    this.fadeLevel = 384;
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
                        if (this.cameraY2 > 128 && this.cameraY2 < -16) {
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
                        this.cellOffsetX[this.index] += this.cellDx[this.index];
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
                            if (this.bossFlashTimer > 0) {
                                this.bossFlashTimer--;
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
                                    this.pathOffset = this.bossPathSegment * 5;
                                    this.bossDx = this.bossPath[this.pathOffset + 0];
                                    this.bossDy = this.bossPath[this.pathOffset + 1];
                                    this.bossPathTimer--;
                                    // Timer is decremented first, so progress runs 19 down to 0
                                    // over a segment. Example: duration 40, timer 30 gives 15. The
                                    // duration entry (offset 2) must be at least 1, or the
                                    // division throws.
                                    this.pathProgress = (this.bossPathTimer * 20) / this.bossPath[this.pathOffset + 2];
                                    // Easing: the first and last few steps move at half speed and
                                    // the middle steps at 1.5x. Example: dx 4 gives 2 at the ends
                                    // and 6 in the middle.
                                    if (this.pathProgress < 3 || this.pathProgress > 16) {
                                        this.bossDx >>= 1;
                                        this.bossDy >>= 1;
                                    }
                                    if (this.pathProgress > 6 && this.pathProgress < 13) {
                                        this.bossDx += this.bossDx >> 1;
                                        this.bossDy += this.bossDy >> 1;
                                    }
                                    // bossX/bossY are kept at double resolution. The cell gets
                                    // half, so the initial bossX 128 and bossY -96 place the cell
                                    // at 64, -48.
                                    this.bossX += this.bossDx;
                                    this.bossY += this.bossDy;
                                    // The byte cast wraps, so bossX >> 1 must stay within
                                    // -128..127.
                                    this.cellOffsetX[this.index] = (byte) (this.bossX >> 1);
                                    this.cellY[this.index] = this.bossY >> 1;
                                    // When a segment ends, the next one is loaded in the same
                                    // frame, so the pattern below already uses the new segment's
                                    // timer.
                                    if (this.bossPathTimer == 0) {
                                        this.bossPathSegment = this.bossPath[this.pathOffset + 3];
                                        this.bossPathTimer = this.bossPath[(this.bossPathSegment * 5) + 2];
                                    }
                                    // pathOffset now holds the movement pattern of the current segment
                                    this.pathOffset = this.bossPath[(this.bossPathSegment * 5) + 4];
                                    // Pattern 1 is shaped for a 50-frame segment. Timer 50 gives
                                    // orbitY 5, and timer 40 gives 69. It then eases back to 5 as
                                    // the timer nears 0.
                                    if (this.pathOffset == 1) {
                                        if (this.bossPathTimer < 40) {
                                            this.orbitY = 5 + (this.bossPathTimer * 64) / 40;
                                        } else {
                                            this.orbitY = 5 + ((50 - this.bossPathTimer) * 64) / 10;
                                        }
                                    }
                                    if (this.pathOffset == 2) {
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
                                    if (this.pathOffset == 3) {
                                        if (this.bossRadius > 24) {
                                            this.bossRadius--;
                                        }
                                        this.bossAngle += 4;
                                        setPointFromAngle(this.bossAngle, this.bossRadius);
                                    }
                                    if (this.pathOffset == 4) {
                                        if (this.bossRadius < 60) {
                                            this.bossRadius++;
                                        }
                                        this.bossAngle += 4;
                                        setPointFromAngle(this.bossAngle, this.bossRadius);
                                    }
                                    if (this.pathOffset == 5) {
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
                                    if (this.pathOffset == 6) {
                                        this.bossAngle += 4;
                                        setPointFromAngle(this.bossAngle, 40);
                                        this.orbitX2 = this.orbitX;
                                        this.orbitY2 = this.orbitY;
                                        setPointFromAngle(this.bossAngle + 128, 40);
                                    }
                                    // The first point turns backwards at radius 30 and the second
                                    // at twice the angle, radius 60. World 6 turns 3 steps per
                                    // frame instead of 2.
                                    if (this.pathOffset == 7) {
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
                                    this.bossFlashTimer = 0;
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
                                this.effectKind = 1;
                                spawnEffect(this.cellOffsetX[this.index] + this.random.nextInt() % 16 - 9, this.cellY[this.index] + this.random.nextInt() % 8, 19, 0);
                            }
                            // Smoke odds rise as health falls: at health 256 it never fires. One
                            // puff is spawned per 32 steps above health. Example: health 100 gives
                            // 256, 224, 192, 160, 128, which is 5 puffs. Health 0 gives 8.
                            if ((this.random.nextInt() & 255) > this.bossHealth) {
                                this.smokeCounter = 256;
                                while (this.smokeCounter > this.bossHealth) {
                                    spawnEffect(this.cellOffsetX[this.index] + 8 + this.random.nextInt() % 4, this.cellY[this.index] + this.random.nextInt() % 4, 21, 0);
                                    this.smokeCounter -= 32;
                                }
                            }
                        }
                        break;
                    case 21:
                        this.cellOffsetX[this.index] += 2;
                        this.cellY[this.index] -= 2;
                        this.cellState[this.index]++;
                        if (this.cellState[this.index] == 12) {
                            this.cellType[this.index] = -1;
                        }
                        break;
                    case 22:
                        this.cellOffsetX[this.index] += this.cellDx[this.index];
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
            setScroll(1, 4);
            if (this.keyFire == 1) {
                this.messageVisible = 0;
                this.keyFire = 0;
                setScroll(0, 4);
            }
            // delayTimer counts down only while no message is shown, so scrolling leaves a 5-frame
            // input pause after the message closes.
            if (this.keyScrollUp > 0) {
                if (this.messageScroll > 0) {
                    this.messageScroll--;
                }
                this.delayTimer = 5;
            }
            if (this.keyScrollDown > 0) {
                if (this.messageScroll + this.messageVisibleLines <= this.messageLineCount) {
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
                if (this.counters[4] != 0 && this.keySkip == 1) {
                    startWin();
                }
                // Steering is blocked while falling out (state 5), while attached and moving up,
                // and while inputLock is set.
                if (this.playerState != 5 && (this.attached == 0 || this.velocityY > 0) && this.inputLock == 0) {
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
                        beginIdle();
                        break;
                    case 1:
                        updateJump();
                        break;
                    case 2:
                        updateSpawn();
                        break;
                    case 3:
                        beginHit();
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
                    this.attached = 0;
                    this.velocityY = -10;
                    this.velocityX = 0;
                    this.playerState = 5;
                    this.playerY = this.cameraY + 144 - 1;
                    startLose();
                }
            }
            if (this.counters[1] == 0) {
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

    private void beginHit() {
        this.velocityX = 0;
        this.playerState = 4;
        this.inputLock = 1;
    }

    private void beginIdle() {
        resetPlayer();
        this.standing = 1;
    }

    private void updateJump() {
        // The double jump only opens once the upward speed is at most 6. Diagonal keys also clear
        // canJump. The key flags are cleared so a held key does not fire again.
        if (this.velocityY >= -6 && this.velocityY <= 8 && this.doubleJumped == 0 && this.attached == 0 && this.canJump && (this.keyUpLeft == 1 || this.keyJump == 1 || this.keyUpRight == 1 || this.keyFire == 1)) {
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
        checkLanding();
    }

    private void updateSpawn() {
        spawnSparks(10);
        this.playerY -= 4;
        this.spawnTimer--;
        // spawnTimer must be at least 1 here, or it never reaches 0. At 0, the boss cell (type 20)
        // is placed at 64, -48, matching its half-resolution start.
        if (this.spawnTimer == 0) {
            this.playerState = 1;
            this.attached = 0;
            this.velocityY = 0;
            spawnEffect(64, -48, 20, this.random.nextInt() & 1);
            this.bossX = 128;
            this.bossY = -96;
            this.bossHitTimer = 0;
            this.bossHealth = 256;
            this.bossFlashTimer = 0;
            this.bossState = 0;
            if (this.levelIndex == 2) {
                showMessage(69);
                this.messageShown = 1;
                setScroll(1, 4);
            }
        }
        checkCollisions();
    }

    private void spawnSparks(int count) {
        int spread = spriteSizes[56] + (this.spawnTimer >> 1);
        int x = this.playerX;
        int py = this.playerY - this.cameraY + this.spawnTimer % 16;
        for (int i = 0; i < count; i++) {
            // + binds tighter than >>, so y is (py + r % py) >> 1. Example: py 20 gives a camera
            // offset of 0..19.
            spawnEffect(x + this.random.nextInt() % (spread >> 1), this.cameraY + (py + this.random.nextInt() % py >> 1), 10, 0);
        }
    }

    private boolean grabSprite(int spriteIndex) {
        // Returns true without grabbing unless the win has started or bossState is 2 or 3.
        if (this.endState != 1 && this.bossState != 2 && this.bossState != 3) {
            return true;
        }
        this.playerState = 6;
        this.velocityX = 0;
        this.velocityY = 0;
        this.playerY = this.cellY[spriteIndex];
        // State 6 is not in the updateGame switch, and this lock value holds steering off for 999
        // frames.
        this.inputLock = 999;
        this.grabbedCell = spriteIndex;
        // Keeps the player's x relative to the cell's current position (offset plus cellDx).
        this.grabOffsetX = this.playerX - (this.cellOffsetX[spriteIndex] + this.cellDx[spriteIndex]);
        return false;
    }

    private void checkHit(int x, int y) {
        int dx = this.playerX - x;
        int dy = this.playerY - y;
        // Themes 0 and 3 use a 32x22 box (dx -16..15, dy -6..15). All others use 20x26 (dx -10..9,
        // dy -6..19).
        if (this.themeIndex == 0 || this.themeIndex == 3) {
            if (dy >= -6 && dy < 16 && dx >= -16 && dx < 16) {
                strikeAt(dx);
            }
        } else if (dy >= -6 && dy < 20 && dx >= -10 && dx < 10) {
            strikeAt(dx);
        }
    }
}
