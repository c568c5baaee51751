import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas extends BaseCanvas {

    private void updateCells() {
        if (gameOverState == 2) return;
        for (index = 0; index < cellCount; index++) {
            cellTypeCurrent = cellType[index];
            // A negative type marks a free slot.
            if (cellTypeCurrent < 0) continue;
            cameraY2 = cellY[index] - cameraY;
            if (cameraY2 > 128 && cameraY2 < -16) continue;
            deltaY = playerY - cellY[index];
            deltaX = playerX - cellOffsetX[index];
            switch (cellTypeCurrent) {
                case 13:
                case 1:
                    // A landing needs the player within 0..7 pixels below the cell top, with
                    // deltaY - velocityY < 2 so the top was crossed during this step.
                    // Horizontally, deltaX must be -6..29 from the cell's x plus its cellDx.
                    if (velocityY >= 0 && cellState[index] == 0 && deltaY - velocityY < 2 && deltaY >= 0 && deltaY < 8) {
                        deltaX -= cellDx[index];
                        if (deltaX >= -6 && deltaX < 30) {
                            if (grabSprite(index)) {
                                cellState[index] = 1;
                                resetPlayer();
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
                                musicId = 105;
                                cellState[neighborIndex] = 1;
                                hasCheckpoint = 1;
                                checkpointX = cellOffsetX[neighborIndex] + 4;
                                checkpointY = cellY[neighborIndex] + 8;
                                checkpointA = extraCounterC;
                                checkpointB = energyLevel;
                                charWidth = extraCounterA;
                            }
                            if (grabSprite(index)) {
                                cellState[index] = 4;
                                resetPlayer();
                            }
                            // demoCount makes this hint appear once; resetLevel sets it to 1 when
                            // restarting from a checkpoint.
                            if (cursorIndex2 == 0 && demoCount == 0 && cameraY < 1563) {
                                showMessage(69);
                                demoCount = 1;
                                cursorStep = 1;
                                setScroll(1, 4);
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
                                if (grabSprite(index)) {
                                    cellState[index] = 4;
                                    resetPlayer();
                                }
                            }
                        }
                    } else if (deltaY >= 12 && deltaY < 20) {
                        deltaX -= cellDx[index];
                        if (deltaX >= 0 && deltaX < 20) {
                            fireShot(deltaX - 12);
                        }
                    }
                    break;
                case 3:
                    if (cellState[index] == 0 && deltaY >= 0 && deltaY < 24 && deltaX > -12 && deltaX < 12) {
                        cellState[index] = 1;
                        bonusPoints2++;
                        musicId = 102;
                        // highScore starts at 50 and rises by 50 at each match, so every 50
                        // pickups adds one to gaugeCount.
                        if (bonusPoints2 == highScore) {
                            message = messages[42];
                            messageTimer = 20;
                            gaugeCount++;
                            highScore += 50;
                        }
                    }
                    break;
                case 11:
                case 4:
                    if (velocityY >= 0 && deltaY - velocityY < 2 && deltaY >= 0 && deltaY < 8) {
                        deltaX -= cellDx[index];
                        if (deltaX >= -6 && deltaX < 30) {
                            playerY = cellY[index];
                            if (grabSprite(index)) {
                                cellState[index] = 8;
                                resetPlayer();
                                flashTimer = 0;
                                // Bounce: the rising speed is reset to 13 per step and flashTimer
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
                        gaugeMax = 1;
                        flashTimer = 0;
                        fadeFrames = 0;
                        // gaugeMax 1 with this launch speed makes shieldState return 1 once
                        // velocityY has slowed to -13, until it passes 3.
                        velocityY = -19;
                        cellState[index] = 1;
                        awardBonus(deltaX);
                    }
                    break;
                case 7:
                    if (cellState[index] == 0) {
                        deltaX -= cellDx[index];
                        if (deltaY >= patrolMinX[bossType] && deltaY < patrolMaxX[bossType]
                                && deltaX > -patrolRange[bossType] && deltaX < patrolRange[bossType]) {
                            // A shielded player disables this cell instead of taking the shot.
                            if (shieldState() == 0) {
                                fireShot(deltaX);
                            } else {
                                cellState[index] = 1;
                            }
                        }
                    }
                    break;
                case 8:
                    if (cellState[index] == 0) {
                        if (barX < 2) {
                            if (deltaY > -16 && deltaY < 8) {
                                startWin();
                            }
                        } else if (deltaY >= -16 && deltaY < 8) {
                            cellState[index] = 1;
                            gaugeMax = 2;
                            cellCount = 354;
                            animTick = 53;
                        }
                    }
                    break;
                case 20:
                    if (chargeLevel > 0 && fadeFrames == 0 && attackDelay == 0 && bossState != 0) {
                        if (bossType == 3) {
                            checkHit(cellOffsetX[index] - 14, cellY[index] + 10 + endOffsetY1);
                            checkHit(cellOffsetX[index] + 14, cellY[index] + 10 + bottomBound);
                        } else {
                            checkHit(cellOffsetX[index] + endOffsetX, cellY[index] + 10 + endOffsetY1);
                            if (bossType >= 4) {
                                checkHit(cellOffsetX[index] + endOffsetX2, cellY[index] + 10 + bottomBound);
                            }
                        }
                        if (deltaY >= 0 && deltaY < 30 && deltaX > -22 && deltaX < 22) {
                            // The sign of exitState flips on every contact. fireShot may then set
                            // it again from the direction.
                            exitState = -exitState;
                            if (shieldState() == 0) {
                                fireShot(deltaX);
                            } else {
                                actionSlot = 2;
                                addCell(playerX - (deltaX >> 1) - 8, playerY - (deltaY >> 1) - 8, 19, 0);
                                // One debris cell per 32-step from 256 down to chargeLevel.
                                // chargeLevel 256 gives 1 and chargeLevel 100 gives 5; above 256
                                // the loop does not run.
                                for (int step = 256; step >= chargeLevel; step -= 32) {
                                    spawnDebris();
                                }
                                musicId = 103;
                                // Damage is 64, or 52 for character 1 or 6. When flashTimer is
                                // non-zero it is multiplied by 1.5, so 64 becomes 96 and 52
                                // becomes 78.
                                menuStep = 64;
                                if (characterIndex == 1) {
                                    menuStep = 52;
                                }
                                if (characterIndex == 6) {
                                    menuStep = 52;
                                }
                                if (flashTimer != 0) {
                                    menuStep = menuStep * 3 / 2;
                                }
                                chargeLevel -= menuStep;
                                // An emptied charge ends the fight with a 10000 bonus. Otherwise
                                // attackDelay blocks further hits for 24 updates, because this
                                // case requires attackDelay == 0.
                                if (chargeLevel <= 0) {
                                    chargeLevel = 0;
                                    bestScore += 10000;
                                    bossState = 2;
                                    bossTimer = 30;
                                } else {
                                    attackDelay = 24;
                                }
                            }
                            if (velocityY > 0) {
                                boxX = 2;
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
            deltaX = playerX - cellOffsetX[index];
            if (cellState[index] == 0 && deltaY >= 0 && deltaY < 24 && deltaX > -12 && deltaX < 12) {
                cellState[index] = 1;
                bonusPoints2++;
                musicId = 102;
                if (bonusPoints2 == highScore) {
                    message = messages[42];
                    messageTimer = 20;
                    gaugeCount++;
                    highScore += 50;
                }
            }
        }
    }

    private void awardBonus(int value) {
        if (value < 0) {
            value = -value;
        }
        // value is |deltaX|, which the callers keep at 17 or below. 0 gives 1000 points, 8 gives
        // 800 (32/17 = 1) and 17 gives 200.
        int bonus = (5 - value * 4 / 17) * 200;
        message = new StringBuffer().append(messages[41]).append(" ").append(bonus).toString();
        bestScore += bonus;
        messageTimer = 20;
        musicId = 105;
    }

    private int shieldState() {
        // fadeFrames == 1 takes priority over every other shield source.
        if (fadeFrames == 1) {
            return 0;
        }
        if (counters[5] == 1) {
            return 1;
        }
        if (gaugeMax == 1 && velocityY >= -13 && velocityY <= 3) {
            return 1;
        }
        return 0;
    }

    private void fireShot(int direction) {
        // The shot does nothing during fadeFrames, during attackCooldown, or while counters[5] is
        // 1. A successful shot sets the cooldown to 50.
        if (fadeFrames != 0) {
            return;
        }
        if (attackCooldown != 0) {
            return;
        }
        if (counters[5] == 1) {
            return;
        }
        // Drops at most 10 of bonusPoints2, or all of them if fewer. With none to drop, startLose
        // is called.
        int count = 10;
        if (bonusPoints2 < 10) {
            count = bonusPoints2;
        }
        bonusPoints2 -= count;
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
        flashTimer = 0;
        exitState = -6;
        if (direction > 0) {
            exitState = 6;
        }
        if (count == 0) {
            velocityY = -9;
            gaugeMax = 5;
            startLose();
        } else {
            attackCooldown = 50;
            fadeFrames = 1;
            velocityY = -6;
            gaugeMax = 3;
            musicId = 106;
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
                cellOffsetX[slot] = (byte) x;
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
        // Clears the checkpoint and sets gaugeCount to 2.
        gaugeCount = 2;
        hasCheckpoint = 0;
    }

    private void resetLevel() {
        bestScore = 0;
        bonusPoints2 = 0;
        highScore = 50;
        gameOverState = 0;
        messageTimer = 0;
        gaugeMax = 0;
        fadeFrames = 0;
        exitState = 0;
        attackCooldown = 0;
        alpha = 128;
        flashDone = 0;
        bossState = -1;
        extraCounterA = 0;
        energyLevel = 0;
        extraCounterC = 0;
        // bossType 1 to 5 each pick their own frame table; any other value keeps directionTable.
        frameIndexTable = directionTable;
        if (bossType == 1) {
            frameIndexTable = turnTable;
        }
        if (bossType == 2) {
            frameIndexTable = attackTable;
        }
        if (bossType == 3) {
            frameIndexTable = hitTable;
        }
        if (bossType == 4) {
            frameIndexTable = dropTable;
        }
        if (bossType == 5) {
            frameIndexTable = rewardTable;
        }
        // Every slot must be marked free before loading, because addCell takes the first free
        // slot.
        for (index = 0; index < 354; index++) {
            cellType[index] = -1;
        }
        loadLevelCells();
        if (cursorIndex2 == 0) {
            showMessage(70);
            setScroll(1, 4);
        }
        demoCount = 0;
        // The restore runs after loadLevelCells so that it overrides the start position set by
        // kind-0 or kind-8 entries.
        if (hasCheckpoint != 0) {
            messageVisible = 0;
            demoCount = 1;
            playerX = checkpointX;
            playerY = checkpointY;
            cameraY = playerY - 120;
            extraCounterC = checkpointA;
            energyLevel = checkpointB;
            extraCounterA = charWidth;
            if (hasCheckpoint == 2) {
                gaugeMax = 2;
                cellCount = 354;
                animTick = 53;
                spawnSparks(30);
            }
        }
        if (playerX > 63) {
            angleIndex = 0;
        } else {
            angleIndex = 1;
        }
        cursorCol = 0;
        while (cursorCol < 354) {
            cursorCol++;
        }
    }

    private void loadLevelCells() {
        byte first;
        byte second;
        // The row wrap counters restart for each level.
        menuCursor = 0;
        menuTotal = 0;
        clipY = chunkOffsets[cursorIndex];
        // Each entry takes two bytes. counters[1] == 1 limits loading to 35 entries and grants 50
        // bonusPoints2.
        cellCount = chunkSizes[cursorIndex] / 2;
        if (counters[1] == 1) {
            cellCount = 35;
            bonusPoints2 = 50;
        }
        for (int i = 0; i < cellCount; i++) {
            first = levelBytes[clipY];
            clipY++;
            second = levelBytes[clipY];
            clipY++;
            placeLevelEntry(first, second);
        }
    }

    // code: high nibble is the cell kind, low nibble the column; rowValue wraps at 256.
    private void placeLevelEntry(int code, int rowValue) {
        int packed;
        // code is a signed byte, so adding 128 gives 0..255; the high nibble becomes the kind and
        // the low nibble the column. For example, code -96 gives 32, which is kind 2 in column 0.
        int kind = (packed = code + 128) >> 4;
        int col = packed & 0xf;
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
            bonusCount = cameraY;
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

    // The store is closed only when the record was read without error.
    private void syncSave() {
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
        // Demo modes "1" and "2" never write. The write only succeeds once syncSave has created
        // record 1.
        if (demoModeFlag.equals("1") || demoModeFlag.equals("2")) {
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
            InputStream resourceAsStream = ((Object) this).getClass().getResourceAsStream(path);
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
                if (index == 200 && helpUrl != null) {
                    try {
                        text = replaceToken(text, "%@", replaceToken(helpUrl, "http://", "").toUpperCase());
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
        int indexOf;
        String result;
        // If the token is absent, text is returned as is. For example, ("a%vb", "%v", "1") gives
        // "a1b".
        if ((indexOf = text.indexOf(token)) != -1) {
            result = new StringBuffer().append(text.substring(0, indexOf)).append(replacement).append(text.substring(indexOf + token.length())).toString();
        } else {
            result = text;
        }

        return result;
    }

    private void selectLanguage(int i) {
        String file = "";
        switch (i) {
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

    public int animPhase;
    public int coins;
    public int downKey;
    public int keyFire;
    public int actionCode;
    public int colIndex;
    public int buildSetupMenu;
    public int drawGameBoard;
    public RecordStore recordStore;
    public byte[] saveData;
    private Random random;
    public int actionSlot;
    private Sprite backgroundSprite;
    public int index;
    public int clipY;
    private int cameraY2;
    public byte[] cellOffsetX;
    public int[] cellY;
    public byte[] cellType;
    public byte[] cellFlag;
    public int[] cellDx;
    public int[] cellState;
    public int cursorIndex;
    public int cursorCol;
    public int[] counters;
    public int extraCounterA;
    public int energyLevel;
    public int extraCounterC;
    public short[] chunkSizes;
    public short[] chunkOffsets;
    public DataInputStream dataReader;
    public byte[] levelBytes;
    public int attackCooldown;
    public int cursorStep;
    public int characterIndex;
    public int barX;
    public int bossType;
    public int playerX;
    public int playerY;
    public int exitState;
    public int angleIndex;
    public int gaugeMax;
    public int flashTimer;
    public int fadeFrames;
    public int velocityY;
    public int cameraY;
    public int bonusCount;
    public int animTick;
    public int bonusPoints2;
    public int gaugeCount;
    public int bestScore;
    public int highScore;
    public int messageTimer;
    public String message;
    public int alpha;
    public int flashDone;
    public int cursorIndex2;
    public int cursorX;
    public int cursorY;
    public int hasCheckpoint;
    public int checkpointX;
    public int checkpointY;
    public int checkpointA;
    public int checkpointB;
    public int charWidth;
    public int attackDelay;
    public int chargeLevel;
    public int boxX;
    public int bossState;
    public int bossTimer;
    public int endOffsetX;
    public int endOffsetY1;
    public int endOffsetX2;
    public int bottomBound;
    public int musicId;
    public int gameOverState;
    public byte[] frameIndexTable;
    public int[] patrolMinX;
    public int[] patrolMaxX;
    public int[] patrolRange;
    public String appVersion;
    public String helpUrl;
    public String demoModeFlag;
    public static String demoUrl;
    public int neighborIndex;
    public int messageVisible;
    public int demoCount;
    public int bonusPoints3;
    public int cellTypeCurrent;
    public int deltaX;
    public int deltaY;
    public int menuStep;
    public int freeSlot;
    public int menuCursor;
    public int menuTotal;
    public int cellCount;
    public static String[] messages;
    public int charCode;
    public int labelCount;
    public String charString;
}
