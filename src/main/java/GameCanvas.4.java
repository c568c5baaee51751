import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BaseCanvas {
  public static GameCanvas instance;
  public int mainState;
  public int subState;
  public int stateTimer;
  public int selection;
  public int selectionCount;
  public Graphics graphics;
  public Image[] iconImages;
  private Sprite tileSheet;
  private Sprite backgroundLayer;
  private Sprite curSpriteB;
  private Sprite arrowSprite;
  private Sprite flagSprite;
  private Sprite doorSprite;
  private Sprite arrowSprite2;
  private int cameraX;
  public int cameraY;
  private int cameraY2;
  private int screenWidth;
  private int screenHeight;
  public int bgOffsetX;
  public int offsetX;
  public int bossState;
  public int playerX;
  public int playerY;
  public int bossType;
  public int bossPhase;
  public int bossHealth;
  public int bossTimer2;
  public int comboTimer;
  public int endOffsetX;
  public int endOffsetY1;
  public int endOffsetX2;
  public int bottomBound;
  public int boxX;
  public int cursorRow;
  public int cursorCol;
  public int cursorLimit;
  public int cursorStep2;
  public int offsetY;
  public int checkpointY2;
  public int burstLimit;
  public int columnIndex;
  public int neighborIndex;
  public int enemyTotal;
  public int attackDelay;
  public int messageTimer;
  public int bossY;
  public int gaugeMaxHeight;
  public int messageVisible;
  public int demoCount;
  public int bgOffsetY;
  public int time;
  public int attackCooldown;
  public int blinkTimer;
  public int charsDrawn;
  public int bgSpeed;
  public int hasHint;
  public int debrisCount;
  public String demoModeFlag;
  public int barX;
  public int barY;
  public int gaugeX;
  public int gaugeY;
  public int gaugeMax;
  public int bonusCount;
  public int velocityY;
  public int angleIndex;
  public int chargeLevel;
  public int deltaY;
  public String message;
  public static int screenState = 0;
  public int bonusPoints;
  public int energyLevel;
  public int extraCounterC;
  public int flashTimer;
  public int bestScore;
  
  public int[] sinTable;
  
  public int animTick;
  public int fadeFrames;
  public int cursorIndex3;
  public int bulletX;
  public int cursorOffset;
  public int[] counters;
  public int index;
  public int animFrame;
  public int pendingIconId;
  public int pendingIconX;
  public int pathIndex;
  public int secondIconId;
  public int frameTick;
  public int cellTypeCurrent;
  public int cellCount;
  public int spawnLimit;
  public byte[] cellType;
  public int pathLength;
  public int routeIndex;
  public int routeStep;
  
  public int[] cellDx;
  public int[] cellState;
  
  public int[] cellY;
  
  public int spawnDelay;
  
  public byte[] cellOffsetX;
  public byte[] cellFlag;
  public byte[] cellValues;
  public byte[] frameIndexTable;
  public static String[] messages;
  
  public int energyMax;
  
  public int coins;
  
  public String[] entryLabels;
  
  public static int lastSelectedIndex = -1;
  
  public static int lastRecordKey = -1;
  
  public static int bonusMultiplier;
  
  
  private void renderFrame() {
    this.offsetX = 0;
    this.offsetY = 0;
    this.frameTick++;
    int factor = this.screenHeight;
    // Parallax scroll from the camera: routeStep = cameraY * screenHeight >> 8, then divided by 8
    // below. For example, cameraY 1000 and screenHeight 320 give 1250, then 156. screenHeight here
    // is still the full canvas height restored at the end of the previous frame.
    this.routeStep = this.cameraY * factor >> 8;
    if (this.barY == 1 ){
    	this.routeStep = this.cameraY * factor >> 9;
    }    
    if ( this.barY == 5 ){
    	this.routeStep = this.cameraY * factor >> 12;
    }	    
    this.routeStep /= 8;
    // Negated remainder, so the strip starts 0..191 px above its origin and repeats every 192 px.
    bgOffsetX = 0 - routeStep % 192;
    bgOffsetY = routeStep % scrollWrap[barY];
    // Splits the wrapped offset into a 96 px row index and a remainder. For example, 156 gives row
    // 1, offset -60, and table start 4 (if scrollWrap[barY] exceeds 156).
    this.checkpointY2 = this.bgOffsetY / 96;
    this.bgOffsetY -= this.checkpointY2 * 96;
    this.bgOffsetY = 0 - this.bgOffsetY;
    // frameIndexTable stores four entries per tile row, so the row index is multiplied by 4.
    this.checkpointY2 <<= 2;
    if (barY == 5) {
      // Eight 96 px rows cover 768 px. Each row is clipped to its own band so tall frames from
      // curSpriteB do not bleed into neighbouring rows.
      for (this.burstLimit = 0; this.burstLimit < 8; this.burstLimit++) {
        graphics.setClip(0, this.bgOffsetY, this.screenWidth, 96);
        this.spawnDelay = 0;
        for (this.index = 0; this.index < 4; this.index++) {
          this.curSpriteB.paint(this.graphics, this.spawnDelay, this.bgOffsetY - this.frameIndexTable[this.checkpointY2] * 96, 20);
          this.checkpointY2++;
          this.spawnDelay += 96;
        } 
        // Fifth tile in the row reuses the entry two back (the third column), filling the strip
        // past 384 px. The index is not advanced, so each row still consumes exactly four entries.
        this.curSpriteB.paint(this.graphics, this.spawnDelay, this.bgOffsetY - this.frameIndexTable[this.checkpointY2 - 2] * 96, 20);
        this.bgOffsetY += 96;
      } 
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.bossType == 5) {
        this.backgroundLayer.paint(this.graphics, 0, this.screenHeight - 320 + (this.bonusCount - this.cameraY >> 3), 20);
      }
    } else {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.barY == 1 ) {
        this.graphics.setColor(63, 137, 255);
        this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.arrowSprite.paint(this.graphics, 0, 640 - this.arrowSprite.height + (this.bonusCount - this.cameraY >> 5), 20);
        for (this.burstLimit = 0; this.burstLimit < 8; this.burstLimit++) {
          graphics.setClip(0, this.bgOffsetY, this.screenWidth, 96);
          this.spawnDelay = 0;
          for (this.index = 0; this.index < 4; this.index++) {
            this.curSpriteB.paint(this.graphics, this.spawnDelay, this.bgOffsetY - this.frameIndexTable[this.checkpointY2] * 96, 20);
            this.checkpointY2++;
            this.spawnDelay += 96;
          } 
          this.bgOffsetY += 96;
        } 
      } else {
        this.backgroundLayer.paint(this.graphics, 0, 0, 20);
        for (this.columnIndex = 0; this.columnIndex < 6; this.columnIndex++) {
          // bgOffsetX is used as the y coordinate here: six copies stacked 192 px apart starting
          // at the scrolled offset.
          this.arrowSprite.paint(this.graphics, 48, this.bgOffsetX, 20);
          this.bgOffsetX += 192;
        } 
        for (this.burstLimit = 0; this.burstLimit < 8; this.burstLimit++) {
          graphics.setClip(0, this.bgOffsetY, this.screenWidth, 96);
          this.spawnDelay = 96;
          for (this.index = 0; this.index < 3; this.index++) {
            this.curSpriteB.paint(this.graphics, this.spawnDelay, this.bgOffsetY - this.frameIndexTable[this.checkpointY2] * 96, 20);
            this.checkpointY2++;
            this.spawnDelay += 96;
          } 
          // Fourth column reuses the entry two back and then advances, so every row still consumes
          // four table entries like the other branches.
          this.curSpriteB.paint(this.graphics, this.spawnDelay, this.bgOffsetY - this.frameIndexTable[this.checkpointY2 - 2] * 96, 20);
          this.checkpointY2++;
          this.bgOffsetY += 96;
        } 
      } 
    } 
    int baseX = 0;
    int requestedWidth = getWidth();
    int originX = requestedWidth - 360 >> 1;
    // Background layers above span the full canvas. From here on, drawing is shifted to centre a
    // 360 x 520 playfield, and the scaling in drawTrail and drawSignal uses these sizes. Both are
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
        this.cameraY2 = this.cellY[this.index] - this.cameraY;
        if (this.cameraY2 < 128 && this.cameraY2 > -16) {
          this.cameraX = this.cellOffsetX[this.index] + baseX;
          switch (this.cellTypeCurrent) {
            case 9:
            case 0:
              if (this.cellState[this.index] > 0)
                this.cameraY2 += 4; 
              drawFrame(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, 0);
              break;
            case 13:
            case 1:
              this.cameraX += this.cellDx[this.index];
              if (this.cellState[this.index] < 4) {
                if (this.cellState[this.index] != 0 && this.cellState[this.index] <= 2)
                  this.cameraY2 += 4; 
                drawFrame(this.flagSprite, this.cameraX, this.cameraY2, 1);
                break;
              } 
              // States from 4 upward step one frame every four states: 4..7 give frame 26, 8..11
              // give 27.
              drawFrame(this.flagSprite, this.cameraX, this.cameraY2, 26 + (this.cellState[this.index] - 4 >> 2));
              break;
            case 2:
            case 12:
              if (this.cellState[this.index] > 0)
                this.cameraY2 += 4; 
              this.cameraX += this.cellDx[this.index];
              drawFrame(this.flagSprite, this.cameraX, this.cameraY2, 2);
              break;
            case 10:
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 28 + (this.cellState[this.index] >> 2));
              break;
            case 3:
              if (this.cellState[this.index] == 0) {
                // Cycles frames 6..9, changing every second tick.
                this.spawnLimit = this.frameTick >> 1 & 0x3;
                this.spawnLimit += 6;
                drawCenteredX(this.doorSprite, this.cameraX, this.cameraY2, this.spawnLimit);
                break;
              } 
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 28 + (this.cellState[this.index] >> 2));
              break;
            case 14:
              drawSignal(this.index, this.cameraX, this.cameraY2, 0);
              break;
            case 19:
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 45 + (this.cellState[this.index] >> 1));
              break;
            case 18:
              // The byte counter wraps after 127, but the mask keeps the frame within 6..9.
              this.cellFlag[this.index] = (byte)(this.cellFlag[this.index] + 1);
              this.spawnLimit = this.cellFlag[this.index] >> 1 & 0x3;
              this.spawnLimit += 6;
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, this.spawnLimit);
              break;
            case 20:
              if (this.boxX > 0)
                this.cameraY2 += 4; 
              if (this.attackDelay != 0 && (this.frameTick & 0x2) != 0) {
                drawCenteredX(this.doorSprite, this.cameraX, this.cameraY2, 92 + this.barY);
              } else if (this.barY == 5) {
                drawCenteredX(this.flagSprite, this.cameraX, this.cameraY2, 81);
              } else {
                drawCenteredX(this.doorSprite, this.cameraX, this.cameraY2, 76 + this.barY);
              } 
              if (this.barY == 3) {
                // Stage type 3 draws two parallel trails 14 units either side of the centre. Other
                // types draw one trail from the centre, plus a second for types 4 and up.
                drawTrail(this.cameraX - 14, this.cameraY2 + 10, this.cameraX - 14, this.cameraY2 + 10 + this.endOffsetY1, 0);
                drawTrail(this.cameraX + 14, this.cameraY2 + 10, this.cameraX + 14, this.cameraY2 + 10 + this.bottomBound, 0);
                break;
              } 
              drawTrail(this.cameraX, this.cameraY2 + 10, this.cameraX + this.endOffsetX, this.cameraY2 + 10 + this.endOffsetY1, 0);
              if (this.barY >= 4)
                drawTrail(this.cameraX, this.cameraY2 + 10, this.cameraX + this.endOffsetX2, this.cameraY2 + 10 + this.bottomBound, 1); 
              break;
            case 21:
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 82 + (this.cellState[this.index] >> 1));
              break;
            case 22:
              this.spawnLimit = this.cellFlag[this.index] + 88;
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, this.spawnLimit);
              break;
            case 4:
            case 11:
              this.cameraX += this.cellDx[this.index];
              if (this.cellState[this.index] > 0) {
                if (this.cellState[this.index] > 4) {
                  this.cameraY2 += 4;
                  drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 51);
                  break;
                } 
                this.cameraY2 -= 2;
                drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 10);
                break;
              } 
              drawFrame(this.doorSprite, this.cameraX, this.cameraY2, 13);
              break;
            case 5:
              // Only states below 12 draw anything: 0..3 draw the closed frame, 4..7 and 8..11
              // draw the next two.
              this.spawnLimit = this.cellState[this.index] >> 2;
              if (this.spawnLimit == 0) {
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2, 11);
                this.deltaY = this.playerY - this.cellY[this.index];
                // While the player stands within 16 above to 24 below this cell, the top icon is
                // deferred through queueIcon. It is then painted after the player sprite, on top
                // of it.
                if (this.deltaY < 24 && this.deltaY > -16) {
                  queueIcon(52, this.cameraX, this.cameraY2 + 2);
                } else {
                  drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2 + 2, 52);
                } 
              } 
              if (this.spawnLimit == 1)
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2, 53); 
              if (this.spawnLimit == 2)
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2, 54); 
              break;
            case 6:
              this.spawnLimit = this.cellState[this.index] >> 2;
              if (this.spawnLimit == 0) {
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2, 12);
                this.deltaY = this.playerY - this.cellY[this.index];
                if (this.deltaY < 24 && this.deltaY > -16) {
                  queueIcon(55, this.cameraX, this.cameraY2 + 2);
                } else {
                  drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2 + 2, 55);
                } 
              } 
              if (this.spawnLimit == 1)
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2, 56); 
              if (this.spawnLimit == 2)
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2, 57); 
              break;
            case 7:
              if (this.cellState[this.index] > 4)
                this.cameraY2 += 4; 
              if (this.barY == 0) {
                this.spawnLimit = 58;
                if ((this.frameTick & 0x2) == 0)
                  this.spawnLimit += 2; 
                if (this.cellFlag[this.index] == 0)
                  this.spawnLimit++; 
                drawCenteredX(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, this.spawnLimit);
              } 
              if (this.barY == 1 ) {
                this.spawnLimit = 62;
                if ((this.frameTick & 0x4) == 0)
                  this.spawnLimit += 2; 
                if (this.cellFlag[this.index] == 0)
                  this.spawnLimit++; 
                drawCenteredX(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, this.spawnLimit);
              } 
              if (this.barY == 2) {
                this.spawnLimit = 66;
                if ((this.frameTick & 0x2) == 0)
                  this.spawnLimit += 2; 
                if (this.cellFlag[this.index] == 0)
                  this.spawnLimit++; 
                drawCenteredX(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, this.spawnLimit);
              } 
              if (this.barY == 3) {
                this.spawnLimit = 70;
                if (this.cellFlag[this.index] == 0)
                  this.spawnLimit = 102; 
                if ((this.frameTick & 0x2) == 0)
                  this.spawnLimit++; 
                drawCenteredX(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, this.spawnLimit);
              } 
              if (this.barY == 4) {
                this.spawnLimit = 72;
                if (this.cellFlag[this.index] == 0)
                  this.spawnLimit = 74; 
                if ((this.frameTick & 0x4) == 0)
                  this.spawnLimit++; 
                drawCenteredX(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, this.spawnLimit);
              } 
              if (this.barY == 5) {
                // Ping-pong animation: (frameTick >> 1) & 7 runs 0..7. Values above 4 are
                // mirrored, giving 0,1,2,3,4,3,2,1, which becomes frames 104..108.
                this.spawnLimit = this.frameTick >> 1 & 0x7;
                if (this.spawnLimit > 4)
                  this.spawnLimit = 8 - this.spawnLimit; 
                this.spawnLimit += 104;
                drawCenteredX(this.flagSprite, this.cameraX + this.cellDx[this.index], this.cameraY2, this.spawnLimit);
              } 
              break;
            case 8:
              if (this.barX < 2) {
                this.neighborIndex = this.index + 3;
                this.enemyTotal = 0;
                // Reads the state of the cell three entries ahead, so this cell type must never be
                // placed within the last three entries.
                if (this.cellState[this.neighborIndex] > 0)
                  this.enemyTotal = 4; 
                this.cameraX += 4;
                drawGauge(this.cameraX, this.cameraY2 + this.enemyTotal);
                drawCenteredX(this.tileSheet, this.cameraX, this.cameraY2 + this.enemyTotal, 39);
              } 
              break;
          } 
        } 
      } 
    } 
    // Default player frame 14 and no overlay (bossHealth -1) unless the gaugeMax mode below
    // changes them.
    this.bossPhase = 14;
    this.bossHealth = -1;
    this.bossTimer2 = 0;
    switch (this.gaugeMax) {
      case 1:
        if (this.fadeFrames == 1) {
          this.bossPhase = 43;
          break;
        } 
        if (this.velocityY < -13) {
          this.bossPhase = 16;
          break;
        } 
        if (this.velocityY > 3) {
          this.bossPhase = 18;
          break;
        } 
        this.bossTimer2 = -2;
        // velocityY in -13..3 picks frames 20, 22 or 24 in turn. For example, -8 gives (5 % 3) <<
        // 1 = 4, so frame 24.
        this.bossPhase = 20 + ((this.velocityY - -13) % 3 << 1);
        if (this.flashTimer != 0 && this.velocityY < 0)
          this.bossHealth = 30 + (this.velocityY - -13) % 4; 
        break;
      case 2:
        this.bossPhase = 20 + (this.animTick % 3 << 1);
        break;
      case 5:
        this.bossPhase = 49;
        break;
      case 3:
        this.bossPhase = 37;
        if (this.comboTimer == 0)
          this.bossTimer2 = 4; 
        break;
      case 4:
        this.bossPhase = 37;
        if (this.comboTimer == 0)
          this.bossTimer2 = 4; 
        break;
      case 6:
        // In mode 6 the player's x follows the cell at cursorIndex3 plus cursorOffset.
        this.playerX = this.cellOffsetX[this.cursorIndex3] + this.cellDx[this.cursorIndex3] + this.cursorOffset;
        break;
    } 
    // A positive angleIndex selects the adjacent variant of every player frame chosen above.
    if (this.angleIndex > 0)
      this.bossPhase++; 
    // During attackCooldown the player and overlay are drawn only on even ticks, which makes them
    // blink.
    if (this.attackCooldown == 0 || (this.frameTick & 0x1) == 0) {
      drawBottomCentered(this.tileSheet, this.playerX, this.playerY - this.cameraY + this.bossTimer2 + 1, this.bossPhase);
      if (this.bossHealth >= 0)
        if (this.angleIndex > 0) {
          drawBottomCentered(this.tileSheet, this.playerX, this.playerY - this.cameraY, this.bossHealth + 98 - 30);
        } else {
          drawBottomCentered(this.tileSheet, this.playerX, this.playerY - this.cameraY, this.bossHealth);
        }  
    } 
    if (this.pendingIconId >= 0)
      drawCenteredX(this.tileSheet, this.pendingIconX, this.pathIndex, this.pendingIconId); 
    if (this.secondIconId >= 0)
      drawCenteredX(this.tileSheet, this.pathLength, this.routeIndex, this.secondIconId); 
    this.screenHeight = getHeight();
    this.screenWidth = getWidth();
    this.graphics.translate(-originX, 0);
    if (this.messageTimer > 0) {
      this.messageTimer--;
      if ((this.frameTick & 0x2) == 0) {
        this.cursorRow = 60;
        addLine(this.message);
      } 
    } 
    if (this.bossState != -1) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.graphics.setColor(0, 0, 100);
      graphics.fillRect(this.screenWidth - 112 >> 1, this.screenHeight - 7, 112, 6);
      this.graphics.setColor(255, 0, 0);
      // chargeLevel is in 1/256 units: 256 fills all 110 px, and 128 fills 55.
      graphics.fillRect(this.screenWidth - 110 >> 1, this.screenHeight - 6, 110 * this.chargeLevel >> 8, 4);
    } 
    drawAt(this.doorSprite, 2, 2, 34);
    drawText(34, 3, this.time+"", 0);
    if (this.counters[5] == 0 || (this.frameTick & 0x2) == 0)
      drawAt(this.tileSheet, 3, 33, 35); 
    drawText(47, 38, this.coins+"", 0);
    int timeKey;
    // Key combines both counters (for example, energyLevel 2 and extraCounterC 5 give 125).
    // lastSelectedIndex counts each frame on which this key changes.
    if ((timeKey = this.extraCounterC + 60 * this.energyLevel) != lastRecordKey) {
      lastRecordKey = timeKey;
      lastSelectedIndex++;
    } 
    // Shows only the last digit of energyLevel and two digits of extraCounterC, for example
    // "2e05". extraCounterC is expected to stay within 0..99.
    drawText(2, 2, this.energyLevel % 10 + "e" + this.extraCounterC / 10 + this.extraCounterC % 10, 2);
    drawText(2, 32, this.bestScore+"", 2);
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    this.gaugeX = this.screenWidth - 6;
    this.gaugeY = 90;
    this.gaugeMaxHeight = 240;
    // Progress marker: cameraY == bonusCount fills all 240 px, and 500 of 2000 gives 60.
    // bonusCount must be nonzero.
    this.bossY = this.gaugeMaxHeight * this.cameraY / this.bonusCount;
    if (this.gaugeMax == 6)
      this.bossY = 0; 
    this.graphics.setColor(0, 0, 0);
    graphics.fillRect(this.gaugeX - 1, this.gaugeY - 1, 4, this.gaugeMaxHeight + 2);
    this.graphics.setColor(255, 255, 0);
    graphics.fillRect(this.gaugeX, this.gaugeY, 2, this.gaugeMaxHeight);
    this.graphics.setColor(255, 0, 0);
    graphics.fillRect(this.gaugeX, this.gaugeY, 2, this.bossY);
    drawAt(this.doorSprite, this.gaugeX - 9, this.gaugeY + this.bossY - 5, 36);
    if (this.bonusPoints != 0) {
      this.charsDrawn = 0;
      this.blinkTimer = 9999;
      drawTextAt(0, this.screenHeight - 20, this.cameraY+"", 1);
    } 
    if (this.messageVisible != 0 && screenState == 1) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      // demoCount 0 lists four entries in a 118 px panel; demoCount 1 lists eight in a 202 px
      // panel.
      if (this.demoCount == 0)
        this.cursorStep2 = 4; 
      if (this.demoCount == 1)
        this.cursorStep2 = 8; 
      this.cursorRow = 40;
      this.bgSpeed = 0;
      if (this.demoCount == 0)
        this.bgSpeed = 118; 
      if (this.demoCount == 1)
        this.bgSpeed = 202; 
      setPanelHeight(this.bgSpeed);
      // Up arrow only when scrolled past the first entry; the down arrow only when more entries
      // follow up to energyMax.
      if (this.cursorLimit > 0)
        drawClipped(this.arrowSprite2, this.screenWidth - 10 >> 1, this.cursorRow + 24, 9, 5, 0, 0); 
      if (this.cursorLimit + this.cursorStep2 <= this.energyMax)
        drawClipped(this.arrowSprite2, this.screenWidth - 10 >> 1, this.cursorRow + this.bgSpeed + 19, 9, 5, 0, 4); 
      addCenteredLine(messages[5]);
      addGap();
      this.charsDrawn = 0;
      this.blinkTimer = 9999;
      for (this.index = 0; this.index < this.cursorStep2; this.index++) {
        // entryLabels must hold at least cursorLimit + cursorStep2 entries.
        drawTextAt(0, this.cursorRow, this.entryLabels[this.index + this.cursorLimit], 1);
        this.cursorRow += 20;
      } 
    } 
    if (this.gaugeMax == 6 && this.barX == 2)
      drawHelpText(); 
    drawControlIcons(bonusMultiplier);
  }
  
  /**
   * Draws the four on-screen controls. Bits 0..3 of pressedMask swap each control to its pressed
   * image, and animFrame 0 hides them all. iconImages needs six entries: left/right normal and
   * pressed, bottom pair, top pair.
   */
  private void drawControlIcons(int pressedMask) {
    if (this.animFrame == 0)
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
   * 180 px on the 360 px playfield. bulletX shifts the end twice as far as the start.
   */
  private void drawTrail(int x1, int y1, int x2, int y2, int variant) {
    y1 += this.bulletX;
    y2 += this.bulletX << 1;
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
      drawCursor(x1 + (dx * step >> 8), y1 + (dy * step >> 8)); 
    if (this.bossType == 0)
      drawAt(this.doorSprite, x2 - 36, y2 - 12, 120); 
    if (this.bossType == 1)
      drawAt(this.doorSprite, x2 - 12, y2 - 12, 119); 
    if (this.bossType == 2)
      drawAt(this.doorSprite, x2 - 12, y2 - 12, 121); 
    if (this.bossType == 3)
      drawAt(this.doorSprite, x2 - 24, y2 - 12, 122); 
    if (this.bossType == 4)
      drawAt(this.doorSprite, x2 - 12, y2 - 12, 127); 
    if (this.bossType == 5)
      if (variant == 0) {
        drawAt(this.doorSprite, x2 - 12, y2 - 12, 123);
      } else {
        drawAt(this.doorSprite, x2 - 12, y2 - 12, 125);
      }  
    if (this.bossType == 6)
      if (variant == 0) {
        drawAt(this.doorSprite, x2 - 12, y2 - 12, 126);
      } else {
        drawAt(this.doorSprite, x2 - 12, y2 - 12, 125);
      }  
  }
  
  private void drawCursor(int x, int y) {
    drawAt(this.doorSprite, x - 5, y - 5, 118);
  }
  
  /**
   * Draws a cell's base and its pointer. The pointer angle is the low four bits of cellDx, and
   * larger cellDx values make the tip blink.
   */
  private void drawSignal(int cell, int x, int y, int yOffset) {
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
    drawBottomCentered(this.tileSheet, x, y + drop, 42);
    int angle = this.cellDx[cell] & 0xF;
    int px = this.cellOffsetX[cell];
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
    drawAt(this.tileSheet, px + dx - 3, py - dy - 5, frame);
  }
  
  private void drawTitleScreen() {
    renderFrame();
    this.cursorRow = 10;
    // Empty lines only advance the text cursor, reserving space above the panel.
    addCenteredLine("");
    addCenteredLine("");
    addCenteredLine("");
    if (debrisCount == 0) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      setPanelHeight(96);
      addCenteredLine(messages[40]);
      addGap();
      // cellValues[6] holds the selected option (0 or 1). demoModeFlag "1" or "2" swaps the second
      // label.
      addToggleLine((this.cellValues[6] == 0), messages[19]);
      if (this.demoModeFlag.equals("1") || this.demoModeFlag.equals("2")) {
        addToggleLine((this.cellValues[6] == 1), messages[188]);
      } else {
        addToggleLine((this.cellValues[6] == 1), messages[1]);
      } 
    } else {
      addCenteredLine("");
      addCenteredLine("");
      addLine(messages[37]);
    } 
  }
  
  private void drawMessagePanel() {
    renderFrame();
    drawHelpText();
  }
  
  private void drawHelpText() {
    this.cursorRow = 10;
    addCenteredLine("");
    addCenteredLine("");
    // Title text is indexed by boss type from 61. The stage number is shown 1-based.
    addLine(messages[61+this.bossType]);
    addLine(messages[34]);
    addLine(messages[44] + " " + (this.barX + 1));
    addLine(messages[36]);
    addCenteredLine("");
    // The hint blinks, showing on four ticks out of every eight.
    if (this.hasHint != 0 && (this.frameTick & 0x4) == 0)
      addCenteredLine(messages[59]); 
  }
  private void showLevelInfo() {
    renderFrame();
    this.cursorRow = 120;
    addLine(messages[61+this.bossType]);
    addLine(messages[34]);
    addGap();
    addLine(messages[44] + " " + (this.barX + 1));
  }

/**
 * Two deferred icon slots, filled in order. Once both are taken, further calls overwrite the
 * second slot.
 */
private void queueIcon(int id, int cursorX, int cursorY) {
    if (this.pendingIconId == -1) {
      this.pendingIconId = id;
      this.pendingIconX = cursorX;
      this.pathIndex = cursorY;
    } else {
      this.secondIconId = id;
      this.pathLength = cursorX;
      this.routeIndex = cursorY;
    } 
  }

}
