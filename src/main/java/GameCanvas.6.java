public final class GameCanvas extends BaseCanvas {
    public static int touchedIndex = -1;
    public static int touchedSubIndex = -1;
    public static int languageIndex;
    public byte[] menuCursor;
    public int keyUp;
    public int keyDown;
    public int keyLeft;
    public int keyRight;
    public int keyFire;
    public int exitRequested;
    public int keyBack;
    public int keyHeld;
    public static int previousState = 0;
    public int state;
    public int stateStep;
    public int inputDelay;
    public int soundSetting;
    public int soundToggle;
    public int vibrationToggle;
    // Saved settings; level states start at index 10, three levels per row.
    public byte[] saveData;
    public int soundCommand;
    private ImageLoader splashImage;
    public int loopIndex;
    private int screenWidth;
    private int screenHeight;
    public int lastLevel;
    public int menuChoice;
    public int menuOffset;
    public boolean resultSoundPlayed;
    private ImageLoader brandImage;
    private int brandIndex;
    private long brandTimer;
    private boolean brandActive;
    private boolean setupComplete;
    public boolean inGame;
    public int savedPreviousState;
    public int savedState;
    public int savedSoftKeyLeft;
    public int savedSoftKeyRight;
    public static int savedRedrawMode;
    public int score;
    public int bestScore;
    public int startupFlag;
    public int moveCount;
    public int pairCount;
    public int hintShown;
    public int timeLeft;
    public int levelRow;
    public int levelColumn;
    public int themeIndex;
    public int cardCount;
    public int firstCard;
    public int secondCard;
    public int flipTimer;
    public int matchTimer;
    public int comboCount;
    public int bonusTimer;
    public int cursorColumn;
    public int cursorRow;
    public int animationFrame;
    public int countTarget;
    public int livesLeft;
    public int levelIndex;
    public int selectColumn;
    public int selectRow;
    public int levelProgress;
    public int frameCounter;
    public int shakeTimer;
    public int fadeLevel;
    public int resultAnimation;
    public int redrawMode;
    public int audioSupport;
    public String languageSetting;
    public String aboutMode;
    public String linkUrl;
    public String distributionMode;
    public static String infoUrl;
    public static String titleMode;
    public int languageOption;
    public int storyIndex;
    public int slideX;
    public int slideY;
    public int scrollAnimation;
    public int totalLines;
    public int effectId;
    public int livesAtEntry;
    public int bonusCleared;
    public int messageX;
    public int scrollLine;
    public int visibleLines;
    public int messageStyle;
    public int returnState;
    public int gridColumn;
    public int gridRow;
    public int previousLanguage;
    public int bonusUnlocked;
    public int lastRow;
    public int messageVisible;
    public int demoStep;
    public int countValue;
    public static String[] texts;

    private void updateOptionsMenu() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(0, 2);
            redrawMode = 1;
            slideX = screenWidth;
            menuCursor[15] = 0;
        }
        // audioSupport 1 or 2 adds one audio entry (music for 1, effects for 2), 3 adds both, and
        // 0 adds none.
        int extraOptions = 0;
        if (audioSupport == 1 || audioSupport == 2) {
            extraOptions = 1;
        }
        if (audioSupport == 3) {
            extraOptions = 2;
        }
        // Item count is the audio entries, sound, vibration, the optional language entry and a
        // final entry. With audioSupport 3 and languageOption 0 that is 5 items, indexed 0 to 4.
        handleMenu(15, 1 + extraOptions + 1 + languageOption + 1);
        if (menuChoice != -1) {
            redrawMode = 1;
        }
        if (extraOptions == 1) {
            if (menuChoice == 0) {
                if (audioSupport == 1) {
                    toggleMusic();
                } else {
                    toggleEffects();
                }
                saveSettings();
                refreshSettings();
                // Only the music toggle replays sound 1 straight away, so the new setting is heard
                // at once.
                if (audioSupport == 1) {
                    redrawMode = -1;
                    playSound(1, -1, 1);
                }
            }
        } else if (extraOptions == 2) {
            if (menuChoice == 0) {
                toggleMusic();
                saveSettings();
                refreshSettings();
                redrawMode = -1;
                playSound(1, -1, 1);
            }
            if (menuChoice == 1) {
                toggleEffects();
                saveSettings();
                refreshSettings();
            }
        }
        // The sound entry always sits right after the audio entries. Its value is persisted in
        // saveData[1], and soundCommand 2 passes the change on.
        if (menuChoice == extraOptions) {
            soundToggle = 1 - soundToggle;
            soundCommand = 2;
            saveData[1] = (byte) soundToggle;
            saveSettings();
            refreshSettings();
        }
        if (menuChoice == extraOptions + 1) {
            vibrationToggle = 1 - vibrationToggle;
        }
        if (languageOption == 1 && menuChoice == extraOptions + 1) {
            if (languageSetting.equals("1")) {
                state = 3;
            } else {
                loadTextFile("lang.dat");
            }
        }
        // The last entry, at index count minus one, opens state 21.
        if (menuChoice == extraOptions + 1 + languageOption + 1) {
            state = 21;
        }
        if (keyBack == 1) {
            state = 2;
        }
    }

    private void updateLevelBrowser() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(0, 2);
            redrawMode = 1;
            slideX = screenWidth;
        }
        // Moves are read only after inputDelay has counted down to 0. The 5-tick delay is set only
        // when keyHeld is 0, and keyHeld is then set to 1.
        if (inputDelay == 0) {
            if (keyUp == 1 && gridRow > 0) {
                gridRow--;
                slideY = -screenHeight;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            // The level grid lives at saveData[10 + row * 3 + column], and a nonzero cell is
            // reachable. Adding 3 reads the same column one row down; for row 1, column 2 that is
            // 10 + 3 + 2 + 3 = 18.
            if (keyDown == 1 && gridRow < 6 && saveData[10 + gridRow * 3 + gridColumn + 3] != 0) {
                gridRow++;
                slideY = screenHeight;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (keyLeft == 1 && gridColumn > 0) {
                gridColumn--;
                slideX = -screenWidth;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            // Adding 1 reads the next column in the same row. Right moves only onto a nonzero
            // cell.
            if (keyRight == 1 && gridColumn < 2 && saveData[10 + gridRow * 3 + gridColumn + 1] != 0) {
                gridColumn++;
                slideX = screenWidth;
                if (keyHeld == 0) {
                    keyHeld = 1;
                    inputDelay = 5;
                }
            }
            if (keyBack == 1) {
                state = 2;
                return;
            }
        } else {
            inputDelay--;
        }
    }

    private void updateLevelComplete() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
            redrawMode = 1;
            slideY = screenHeight;
        }
        // The result counts up by one per frame until it reaches countTarget; passing 50 fires
        // effect 2 once.
        if (countValue < countTarget) {
            countValue++;
            if (countValue == 50) {
                effectId = 2;
                redrawMode = 105;
            }
        }
        waitForKey();
        if (menuChoice != -1) {
            redrawMode = 1;
        }
        if (menuChoice != -1) {
            // A key press first skips the count-up.
            if (countValue < countTarget) {
                countValue = countTarget;
                return;
            }
            // Distribution modes "1" and "2" skip the story screens and go straight to the next
            // level. selectColumn can reach 3 here, and the index formula still carries it over:
            // column 3 of row 0 gives levelIndex 3, which is row 1, column 0.
            if (distributionMode.equals("1") || distributionMode.equals("2")) {
                selectColumn++;
                levelProgress = 0;
                hintShown = 0;
                keyFire = 0;
                inputDelay = 5;
                levelIndex = selectColumn + selectRow * 3;
                levelRow = levelIndex / 3;
                levelColumn = levelIndex - levelRow * 3;
                themeIndex = levelRow;
                if (themeIndex > 5) {
                    themeIndex = 5;
                }
                state = 9;
                return;
            }
            // Finishing the last level of a row (2, 5, 8, 11, 14, 17, 20) leads to a story screen
            // instead of state 5. These checks must run before levelIndex is advanced below.
            state = 5;
            if (levelIndex == 2) {
                storyIndex = 14;
                state = 22;
            }
            if (levelIndex == 5) {
                storyIndex = 20;
                state = 22;
            }
            if (levelIndex == 8) {
                storyIndex = 22;
                state = 22;
            }
            if (levelIndex == 11) {
                storyIndex = 32;
                state = 22;
            }
            if (levelIndex == 14) {
                storyIndex = 53;
                state = 22;
            }
            if (levelIndex == 17) {
                storyIndex = 65;
                state = 22;
                // saveData[5] is set when level 17 is finished and is cleared again by the reset
                // menu.
                saveData[5] = 1;
            }
            if (levelIndex == 20) {
                storyIndex = 86;
                state = 22;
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
                    loopIndex = 18;
                    while (loopIndex < 21) {
                        if (saveData[loopIndex + 10] == 2) {
                            bonusCleared++;
                        }
                        loopIndex++;
                    }
                    if (bonusCleared == 3) {
                        storyIndex = 89;
                        state = 22;
                    }
                }
            }
        }
    }

    private void updateLanguageMenu() {
        // With languageSetting "lang.dat" no menu is shown: language 1 is stored and the screen is
        // left at once.
        if (languageSetting.equals("lang.dat")) {
            languageIndex = 1;
            saveData[3] = (byte) languageIndex;
            saveSettings();
            state = 15;
            // startupFlag 0 marks the first-run path. Without audio support the sound prompt is
            // skipped, and play goes to state 29 until setupComplete is true.
            if (startupFlag == 0) {
                state = 10;
                if (audioSupport == 0) {
                    if (!setupComplete) {
                        state = 29;
                        return;
                    }
                    state = 10;
                }
            }
            return;
        }
        // languageIndex 0 means no language has been chosen yet. The right soft key and the
        // preselected entry appear only once one has been.
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            menuCursor[3] = 0;
            previousLanguage = languageIndex;
            if (languageIndex > 0) {
                setSoftKeys(1, 2);
            } else {
                setSoftKeys(1, 0);
            }
            if (languageIndex > 0) {
                menuCursor[3] = (byte) (languageIndex - 1);
                slideY = screenHeight;
            }
        }
        int languageChosen = 0;
        if (previousLanguage > 0) {
            languageChosen = 1;
        }
        // Entries 0 to 5 pick languages 1 to 6, and index 6 leaves without changing anything.
        handleMenu(3, 6);
        if (languageChosen == 1 && menuChoice != -1) {
            redrawMode = 1;
        }
        if (menuChoice == 6) {
            state = 15;
        }
        if (menuChoice >= 0 && menuChoice <= 5) {
            // Languages are numbered from 1, so cursor entry 0 stores 1 in saveData[3].
            languageIndex = menuCursor[3] + 1;
            saveData[3] = (byte) languageIndex;
            saveSettings();
            applyLanguage(languageIndex);
            state = 15;
            // On first run the sound prompt (state 17) follows, unless there is no audio support.
            if (startupFlag == 0) {
                state = 17;
                if (audioSupport == 0) {
                    if (!setupComplete) {
                        state = 29;
                    } else {
                        state = 10;
                    }
                }
            }
        }
        if (keyBack == 1) {
            state = 15;
        }
    }

    private void updateResetMenu() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            // The cursor starts on entry 1, so the default choice keeps progress.
            menuCursor[21] = 1;
            setSoftKeys(1, 2);
            slideY = screenHeight;
        }
        handleMenu(21, 2);
        if (menuChoice != -1) {
            redrawMode = 1;
        }
        // Entry 0 wipes level progress and the saveData[5] flag and saves at once.
        if (menuChoice == 0) {
            levelIndex = 0;
            clearProgress(1);
            resetLevels();
            levelIndex = 0;
            saveData[5] = 0;
            saveSettings();
            state = 15;
        }
        if (menuChoice == 1) {
            state = 15;
        }
        if (keyBack == 1) {
            state = 15;
        }
    }

    private void updateSoundPrompt() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            menuCursor[17] = 1;
            setSoftKeys(1, 0);
        }
        handleMenu(17, 2);
        // A yes stores 2 when audioSupport is 2 or 3 and 1 when it is 1. A no stores 0. With
        // audioSupport 0 the old value is saved unchanged.
        if (menuChoice >= 0) {
            if (audioSupport == 3) {
                if (menuChoice == 0) {
                    soundSetting = 2;
                } else {
                    soundSetting = 0;
                }
            } else if (audioSupport == 2) {
                if (menuChoice == 0) {
                    soundSetting = 2;
                } else {
                    soundSetting = 0;
                }
            } else if (audioSupport == 1) {
                if (menuChoice == 0) {
                    soundSetting = 1;
                } else {
                    soundSetting = 0;
                }
            }
            saveData[0] = (byte) soundSetting;
            saveSettings();
            // Play goes to state 29 until setupComplete is true; after that it goes to state 12.
            if (!setupComplete) {
                state = 29;
                return;
            }
            state = 12;
        }
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    private void updateResumePrompt() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
            menuCursor[7] = 0;
            redrawMode = -1;
        }
        handleMenu(7, 1);
        // Restores the state, redraw mode and soft keys captured in the saved fields when play was
        // interrupted.
        if (menuChoice == 0) {
            refreshSettings();
            previousState = savedPreviousState;
            state = savedState;
            redrawMode = savedRedrawMode;
            setSoftKeys(savedSoftKeyLeft, savedSoftKeyRight);
        }
    }

    private void updateExitConfirm() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            // The cursor starts on entry 1, so the default answer does not exit.
            menuCursor[8] = 1;
            slideX = screenWidth;
        }
        handleMenu(8, 2);
        if (menuChoice != -1) {
            redrawMode = 1;
        }
        if (menuChoice == 0) {
            redrawMode = -1;
            exitRequested = 1;
        }
        if (menuChoice == 1) {
            state = 2;
        }
        if (keyBack == 1) {
            state = 2;
        }
    }

    private void updateQuitToMenuConfirm() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            menuCursor[26] = 1;
            slideX = screenWidth;
        }
        handleMenu(26, 2);
        if (menuChoice != -1) {
            redrawMode = -1;
        }
        // Trial distribution modes leave through leaveTrial and state 32 instead of the main menu.
        if (menuChoice == 0) {
            if (!distributionMode.equals("1") && !distributionMode.equals("2")) {
                state = 2;
            } else {
                leaveTrial();
                state = 32;
            }
        }
        if (menuChoice == 1) {
            state = 13;
        }
        if (keyBack == 1) {
            state = 13;
        }
    }

    private void updatePauseMenu() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 6);
            menuCursor[13] = 0;
            redrawMode = -1;
            playSound(2, 0, 0);
        }
        // Same audio entry rule as the options menu; the pause menu adds resume, restart, message
        // and a final entry. With audioSupport 0 that gives 6 items, indexed 0 to 5.
        int extraOptions = 0;
        if (audioSupport == 1 || audioSupport == 2) {
            extraOptions = 1;
        }
        if (audioSupport == 3) {
            extraOptions = 2;
        }
        handleMenu(13, 4 + extraOptions + 1 + 1);
        if (menuChoice == 0) {
            state = 1;
        }
        if (menuChoice == 1) {
            // With two lives or fewer the level is fully restarted; otherwise only levelProgress
            // is reset.
            if (livesLeft <= 2) {
                startLevel();
            } else {
                levelProgress = 0;
            }
            state = 9;
        }
        if (extraOptions == 1) {
            if (menuChoice == 2) {
                if (audioSupport == 1) {
                    toggleMusic();
                } else {
                    toggleEffects();
                }
                saveSettings();
                refreshSettings();
                if (audioSupport == 1) {
                    redrawMode = -1;
                    playSound(1, -1, 1);
                }
            }
        } else if (extraOptions == 2) {
            if (menuChoice == 2) {
                toggleMusic();
                saveSettings();
                refreshSettings();
                redrawMode = -1;
                playSound(1, -1, 1);
            }
            if (menuChoice == 3) {
                toggleEffects();
                saveSettings();
                refreshSettings();
            }
        }
        if (menuChoice == 2 + extraOptions) {
            soundToggle = 1 - soundToggle;
            soundCommand = 2;
            saveData[1] = (byte) soundToggle;
            saveSettings();
            refreshSettings();
        }
        if (menuChoice == 2 + extraOptions + 1) {
            vibrationToggle = 1 - vibrationToggle;
        }
        // The message entry shows texts[68] in style 5 and moves to state 16.
        if (menuChoice == 2 + extraOptions + 1 + 1) {
            messageX = screenWidth - 56;
            messageStyle = 5;
            showMessage(texts[68]);
            state = 16;
        }
        // The last entry, at index 5 + extraOptions, opens state 26.
        if (menuChoice == 3 + extraOptions + 1 + 1) {
            state = 26;
        }
    }

    private void updateTextScreen() {
        if (stateStep == 1) {
            redrawMode = 1;
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(0, 2);
            slideX = screenWidth;
        }
        if (inputDelay == 0) {
            if (scrollAnimation == 0 && scrollAnimation == 0) {
                if (keyBack == 1) {
                    keyBack = 0;
                    state = returnState;
                }
                // Each scroll step waits 5 ticks, so holding a key scrolls at a fixed rate.
                if (keyUp > 0) {
                    if (scrollLine > 0) {
                        scrollLine--;
                    }
                    inputDelay = 5;
                }
                if (keyDown > 0) {
                    // Scrolling stops once scrollLine + visibleLines exceeds totalLines. With 20
                    // lines and 8 visible, the last reachable scrollLine is 13.
                    if (scrollLine + visibleLines <= totalLines) {
                        scrollLine++;
                    }
                    inputDelay = 5;
                    return;
                }
            }
        } else {
            inputDelay--;
        }
    }

    private void updateAboutScreen() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            if (aboutMode.equals("2")) {
                setSoftKeys(1, 2);
            } else if (aboutMode.equals("1")) {
                setSoftKeys(0, 2);
            }
            slideX = screenWidth;
        }
        if (inputDelay == 0) {
            // Fire leads to state 28 only in about mode "2".
            if (keyFire == 1 && aboutMode.equals("2")) {
                keyFire = 0;
                state = 28;
            }
            if (keyBack == 1) {
                keyBack = 0;
                state = 2;
            }
            if (keyUp > 0) {
                if (scrollLine > 0) {
                    scrollLine--;
                }
                inputDelay = 5;
            }
            if (keyDown > 0) {
                if (scrollLine + visibleLines <= totalLines) {
                    scrollLine++;
                }
                inputDelay = 5;
                return;
            }
        } else {
            inputDelay--;
        }
    }

    private void updateLinkMenu() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            menuCursor[28] = 0;
            slideX = screenWidth;
        }
        if (inputDelay == 0) {
            handleMenu(28, 2);
            if (menuChoice == 0) {
                openLink(linkUrl);
            }
            if (menuChoice == 1) {
                state = 2;
            }
            if (keyBack == 1) {
                state = 2;
                return;
            }
        } else {
            inputDelay--;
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
                state = 10;
                return;
            }
        } else {
            // Drops the image reference once the splash sequence has ended.
            brandImage = null;
            state = 10;
        }
    }

    private void updateTitleScreen() {
        inGame = false;
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(8, 7);
            touchedIndex = -1;
            touchedSubIndex = -1;
            if (titleMode == null || titleMode == "") {
                slideX = screenWidth;
            }
        }
        if (titleMode.equals("1")) {
            playSound(2, 0, 0);
            redrawMode = -1;
        }
        // Fire starts the demo at level 0, the first cell of the first row.
        if (keyFire == 1) {
            keyFire = 0;
            Shell.sInstance.startDemo();
            selectColumn = 0;
            selectRow = 0;
            levelIndex = selectColumn + selectRow * 3;
            levelRow = levelIndex / 3;
            levelColumn = levelIndex - levelRow * 3;
            themeIndex = levelRow;
            startLevel();
            state = 9;
            demoStep = 0;
            hintShown = 0;
        }
        if (keyBack == 1) {
            exitRequested = 1;
        }
    }

    private void updateInfoScreen() {
        // Title mode "1" shows a fixed screen with no scrolling and no input delay.
        if (titleMode.equals("1")) {
            if (stateStep == 1) {
                inputDelay = 10;
                stateStep = 0;
                if (infoUrl != null && distributionMode.equals("2")) {
                    setSoftKeys(9, 10);
                } else {
                    setSoftKeys(0, 10);
                }
                playSound(2, 0, 0);
                redrawMode = -1;
            }
            if (keyFire == 1) {
                keyFire = 0;
                if (infoUrl != "" && infoUrl != null && distributionMode.equals("2")) {
                    openLink(infoUrl);
                }
            }
            if (keyBack == 1) {
                state = 2;
                return;
            }
        } else {
            if (stateStep == 1) {
                redrawMode = 1;
                inputDelay = 10;
                stateStep = 0;
                if (infoUrl != "" && infoUrl != null && !distributionMode.equals("1")) {
                    setSoftKeys(9, 10);
                } else {
                    setSoftKeys(0, 10);
                }
                slideX = screenWidth;
            }
            if (inputDelay == 0) {
                if (keyFire == 1) {
                    keyFire = 0;
                    if ((infoUrl != "" || infoUrl != null) && distributionMode.equals("2")) {
                        openLink(infoUrl);
                    }
                }
                if (keyBack == 1) {
                    keyBack = 0;
                    state = 2;
                }
                if (keyUp > 0) {
                    if (scrollLine > 0) {
                        scrollLine--;
                    }
                    inputDelay = 5;
                }
                if (keyDown > 0) {
                    if (scrollLine + visibleLines <= totalLines) {
                        scrollLine++;
                    }
                    inputDelay = 5;
                    return;
                }
            } else {
                inputDelay--;
            }
        }
    }

    private void updateIntroText() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
        }
        if (inputDelay == 0) {
            if (keyFire == 1) {
                keyFire = 0;
                // With a language already stored it is applied and the language menu is skipped.
                // Otherwise state 3 is entered directly, with its setup flag set.
                if (languageIndex != 0) {
                    applyLanguage(languageIndex);
                    if (!setupComplete) {
                        state = 29;
                    } else {
                        state = 10;
                    }
                } else {
                    if (languageSetting.equals("1")) {}
                    state = 3;
                    previousState = state;
                    stateStep = 1;
                    inputDelay = 10;
                    loadScreen(0);
                }
            }
            if (keyUp > 0) {
                if (scrollLine > 0) {
                    scrollLine--;
                }
                inputDelay = 5;
            }
            if (keyDown > 0) {
                if (scrollLine + visibleLines <= totalLines) {
                    scrollLine++;
                }
                inputDelay = 5;
                return;
            }
        } else {
            inputDelay--;
        }
    }

    private void updateLevelSelect() {
        if (stateStep == 1) {
            redrawMode = 1;
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 2);
            levelProgress = 0;
            selectColumn = levelIndex % 3;
            selectRow = levelIndex / 3;
            int previousBonus = bonusUnlocked;
            // The bonus row opens once all 18 regular levels are cleared.
            bonusUnlocked = 1;
            loopIndex = 0;
            while (loopIndex < 18) {
                // A value of 2 marks a cleared level, so one cell of the first 18 below 2 keeps
                // the bonus row locked.
                if (saveData[loopIndex + 10] != 2) {
                    bonusUnlocked = 0;
                }
                loopIndex++;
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
        if (inputDelay == 0) {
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
                    inputDelay = 5;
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
                    inputDelay = 5;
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
                    inputDelay = 5;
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
                    inputDelay = 5;
                }
            }
            if (keyFire == 1) {
                hintShown = 0;
                keyFire = 0;
                inputDelay = 5;
                levelIndex = selectColumn + selectRow * 3;
                levelRow = levelIndex / 3;
                levelColumn = levelIndex - levelRow * 3;
                themeIndex = levelRow;
                // Theme follows the row, but the bonus row 6 reuses theme 5.
                if (themeIndex > 5) {
                    themeIndex = 5;
                }
                state = 9;
                // Levels 0 and 18 show a story screen (state 22) before play.
                if (levelIndex == 0) {
                    storyIndex = 1;
                    state = 22;
                }
                if (levelIndex == 18) {
                    storyIndex = 82;
                    state = 22;
                }
            }
            if (keyBack == 1) {
                state = 2;
                return;
            }
        } else {
            inputDelay--;
        }
    }

    private void updateResultScreen() {
        // stateStep starts counting frames here instead of being cleared, which times the result
        // sound below.
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep++;
            menuCursor[9] = 0;
            setSoftKeys(1, 0);
            lastLevel = levelIndex;
            levelRow = levelIndex / 3;
            levelColumn = levelIndex - levelRow * 3;
            themeIndex = levelRow;
            if (themeIndex > 5) {
                themeIndex = 5;
            }
            computeResults();
            resultAnimation = -1;
        }
        // stateStep rises by one per frame up to 6. Setting it to 0 stops the count.
        if (stateStep < 6 && stateStep != 0) {
            stateStep++;
        }
        // At frame 5 the result sound plays, once per resultSoundPlayed flag.
        if (!resultSoundPlayed && stateStep == 5) {
            redrawMode = 100;
            resultSoundPlayed = true;
            stateStep = 0;
        }
        handleMenu(9, 1);
        if (menuChoice == 0) {
            inputDelay = 5;
            state = 1;
        }
        if (keyBack == 1) {
            state = 5;
        }
    }

    /**
     * Nothing is shown once hintShown is nonzero; the message is placed 56 pixels in from the
     * right edge.
     */
    private void showHint(int textIndex) {
        if (hintShown == 0) {
            messageVisible = 1;
            messageX = screenWidth - 56;
            showMessage(texts[textIndex]);
        }
    }

    private void updateRetryMenu() {
        if (stateStep == 1) {
            inputDelay = 10;
            stateStep = 0;
            setSoftKeys(1, 0);
            menuCursor[6] = 0;
            livesAtEntry = livesLeft;
        }
        // livesAtEntry is captured once on entry. With no lives left a retry or quit menu is
        // shown; otherwise any key spends one life and resumes play.
        if (livesAtEntry == 0) {
            handleMenu(6, 2);
            if (menuChoice == 0) {
                startLevel();
                state = 9;
            }
            if (menuChoice == 1) {
                // Outside distribution modes "1" and "2" quitting returns to the main menu.
                if (!distributionMode.equals("1") && !distributionMode.equals("2")) {
                    state = 2;
                    return;
                }
                leaveTrial();
                state = 32;
                return;
            }
        } else {
            waitForKey();
            if (menuChoice != -1) {
                livesLeft--;
                state = 9;
            }
        }
    }
}
