/*
 * Runs a dating mini-game with one of three characters selected by characterId. A four-item top
 * menu leads to answer categories, and each answer is looked up in that character's 3x5 outcome
 * table to choose a reaction animation and a ±5 change to that character's affection. The sprites
 * must be assigned, and setupCharacter must run, before update resolves a choice, because
 * setupCharacter builds the outcome tables and outcomeCounts. handleInput turns keys into
 * pendingChoice and choiceIndex, update resolves the choice once a clock minute has passed and
 * fires GameScreen commands when affection crosses a threshold, and paint draws the result. State
 * is shared with GameScreen through fields such as datingActive, messageOpen, currentCommand and
 * player.
 */
import javax.microedition.lcdui.Graphics;

public class DatingScene {
    GameScreen game;
    SpriteData sprites;
    /**
     * Idle and menu pose of the character; update picks its animation from pendingChoice.
     */
    Sprite mainSprite;
      /**
       * Reaction player: animation 4 follows a positive answer, 5 a negative one, 6 a positive
       * answer that no longer gains, and 7 ends the scene when it finishes.
       */
      Sprite actionSprite;
      int spriteX;
      int spriteY;
      /**
       * -1 means the top menu, 0 to 2 an answer category (also the row of the outcome tables), 3
       * leaving the scene.
       */
      byte pendingChoice;
      /**
       * Column 0 to 4 of the outcome row for the picked answer, or -1 when none is picked.
       */
      byte choiceIndex;
      /**
       * While set, update reapplies the pose for pendingChoice; setupCharacter, the end of each
       * reaction and the back outcome set it.
       */
      boolean resetPending = false;
      boolean choiceMade = false;
      /**
       * Copy of choiceIndex that paint uses to pick the answer bubble frame, 15 + currentChoice.
       */
      int currentChoice;
      /**
       * choiceTime and currentTime are game.clockMinutes values; a picked answer is held until
       * currentTime passes choiceTime.
       */
      int choiceTime;
      int currentTime;
      boolean waitingForChoice;
      byte characterId;
      /**
       * Cell values: 0 is a negative answer (-5), 1 a positive one (+5), 2 returns to the top
       * menu, and 4 (Rahul only) plays reaction 7 with +5; value 3 is only produced at run time.
       */
      byte[][] rahulOutcomes;
      byte[][] rohanOutcomes;
      byte[][] priyankaOutcomes;
      /**
       * Affection is shown as "n/60" and as a bar n pixels wide; each answer moves it by 5.
       */
      short rohanAffection = 1;
      short rahulAffection;
      short priyankaAffection = 20;
      /**
       * Per category and answer, how many times a positive answer was given, capped at 3; a
       * negative answer clears the whole category row.
       */
      byte[][] outcomeCounts;
      /**
       * Indexed by category: once affection reaches the category's value, a positive answer turns
       * into outcome 3 with no gain, so Rohan at 25 picking a positive answer in category 0 gets
       * reaction 6.
       */
      int[] stageThresholds = {25, 45, 100};
      /**
       * Entry 0 unlocks category 1 (top menu item 2) and entry 1 unlocks category 2 (item 3).
       */
      int[] affectionThresholds = {20, 40, 100};
      /**
       * One-based highlighted item; menuMax is recomputed by handleInput from pendingChoice.
       */
      int menuIndex = 1;
      int menuMax = 0;
      /**
       * True while a reaction plays: handleInput ignores keys and paint draws actionSprite instead
       * of the menu.
       */
      boolean animating;
      boolean tier1Unlocked;
      boolean tier2Unlocked;


    DatingScene(GameScreen game) {
        this.game = game;
    }

    /**
     * Resets the scene to the top menu with fresh counts, unlocks tiers from the current affection
     * and rebuilds the selected character's outcome table. It only ever sets the tier flags to
     * true; update clears them when affection falls.
     */
    public void setupCharacter() {
        mainSprite.setAnimation(1);
        actionSprite.setAnimation(1);
        spriteX = 120;
        spriteY = 320;
        pendingChoice = -1;
        choiceIndex = -1;
        resetPending = true;
        choiceMade = false;
        // A new array means repeated positive answers from an earlier visit do not carry over.
        outcomeCounts = new byte[3][5];
        switch (characterId) {
            case 1:
                if (rohanAffection >= affectionThresholds[0]) {
                    tier1Unlocked = true;
                }
                if (rohanAffection >= affectionThresholds[1]) {
                    tier2Unlocked = true;
                }

                // Row 2 column 4 is never assigned, so it stays 0.
                rohanOutcomes = new byte[3][5];
                rohanOutcomes[0][0] = 0;
                rohanOutcomes[0][1] = 1;
                rohanOutcomes[0][2] = 1;
                rohanOutcomes[0][3] = 0;
                rohanOutcomes[0][4] = 2;
                rohanOutcomes[1][0] = 1;
                rohanOutcomes[1][1] = 0;
                rohanOutcomes[1][2] = 1;
                rohanOutcomes[1][3] = 0;
                rohanOutcomes[1][4] = 2;
                rohanOutcomes[2][0] = 1;
                rohanOutcomes[2][1] = 1;
                rohanOutcomes[2][2] = 0;
                rohanOutcomes[2][3] = 2;
                // In stage 3 the menu and bubbles for Rohan are drawn at x 200 instead of 120.
                if (game.stage == 3) {
                    spriteX = 200;
                    spriteY = 320;
                } else {
                    spriteX = 120;
                    spriteY = 320;
                }
                return;
            case 2:
                if (rahulAffection >= affectionThresholds[0]) {
                    tier1Unlocked = true;
                }
                if (rahulAffection >= affectionThresholds[1]) {
                    tier2Unlocked = true;
                }

                rahulOutcomes = new byte[3][5];
                rahulOutcomes[0][0] = 1;
                rahulOutcomes[0][1] = 0;
                rahulOutcomes[0][2] = 1;
                rahulOutcomes[0][3] = 0;
                rahulOutcomes[0][4] = 2;
                rahulOutcomes[1][0] = 1;
                rahulOutcomes[1][1] = 1;
                rahulOutcomes[1][2] = 0;
                rahulOutcomes[1][3] = 1;
                rahulOutcomes[1][4] = 2;
                rahulOutcomes[2][0] = 1;
                rahulOutcomes[2][1] = 0;
                rahulOutcomes[2][2] = 4;
                rahulOutcomes[2][3] = 2;
                spriteX = 120;
                spriteY = 320;
                return;
            case 3:
                if (priyankaAffection >= affectionThresholds[0]) {
                    tier1Unlocked = true;
                }
                if (priyankaAffection >= affectionThresholds[1]) {
                    tier2Unlocked = true;
                }

                priyankaOutcomes = new byte[3][5];
                priyankaOutcomes[0][0] = 0;
                priyankaOutcomes[0][1] = 1;
                priyankaOutcomes[0][2] = 0;
                priyankaOutcomes[0][3] = 1;
                priyankaOutcomes[0][4] = 2;
                priyankaOutcomes[1][0] = 1;
                priyankaOutcomes[1][1] = 0;
                priyankaOutcomes[1][2] = 1;
                priyankaOutcomes[1][3] = 1;
                priyankaOutcomes[1][4] = 2;
                priyankaOutcomes[2][0] = 1;
                priyankaOutcomes[2][1] = 0;
                priyankaOutcomes[2][2] = 0;
                priyankaOutcomes[2][3] = 2;
                spriteX = 120;
                spriteY = 320;
                return;
        }
    }

    /**
     * Feeds the game's tick counter to update, which uses it to advance both sprites.
     */
    public void updateFromTimer() {
        update(game.tickCount);
    }



    /**
     * Does nothing while a reaction plays or an answer is held. Every path that runs ends with
     * game.reset() and a return, except the five key in category 2, so each call acts on at most
     * one key.
     */
    public void handleInput() {
        if (!animating && !waitingForChoice) {
            // The top menu has 4 items, categories 0 and 1 have 5 answers, and category 2 has 4.
            if (pendingChoice == -1) {
                menuMax = 4;
            } else if (pendingChoice == 0) {
                menuMax = 5;
            } else if (pendingChoice == 1) {
                menuMax = 5;
            } else if (pendingChoice == 2) {
                menuMax = 4;
            }
            // Moving up from item 1 wraps to menuMax. In the top menu, locked items are skipped,
            // so with both tiers locked, item 4 goes to 3, skips 3, skips 2 and lands on 1. The
            // checks run 3 then 2 here and 2 then 3 on the way down so that both locked items can
            // be skipped in one step.
            if (game.isUpPressed()) {
                if (menuIndex == 1) {
                    menuIndex = menuMax;
                } else {
                    menuIndex--;
                    if (pendingChoice == -1) {
                        if (!tier2Unlocked && menuIndex == 3) {
                            menuIndex--;
                        }
                        if (!tier1Unlocked && menuIndex == 2) {
                            menuIndex--;
                        }
                    }
                }
                game.reset();
                return;
            }
            if (game.isDownPressed()) {
                if (menuIndex == menuMax) {
                    menuIndex = 1;
                } else {
                    menuIndex++;
                    if (pendingChoice == -1) {
                        if (!tier1Unlocked && menuIndex == 2) {
                            menuIndex++;
                        }
                        if (!tier2Unlocked && menuIndex == 3) {
                            menuIndex++;
                        }
                    }
                }
                game.reset();
                return;
            }
            // Picking any item resets menuIndex to 1 so the new menu starts at its first entry;
            // the left key or item 4 sets pendingChoice to 3, which update handles as leaving.
            if (pendingChoice == -1) {
                // isFirePressed confirms the highlighted item; the other keys pick an item
                // directly. Item 1 and isOnePressed() both open category 0. The direct keys for
                // categories 1 and 2 also require the tier to be unlocked.
                if (!game.isOnePressed() && (!game.isFirePressed() || menuIndex != 1)) {
                    if ((game.isTwoPressed() && tier1Unlocked) || (game.isFirePressed() && menuIndex == 2)) {
                        pendingChoice = 1;
                        menuIndex = 1;
                    } else if ((game.isThreePressed() && tier2Unlocked) || (game.isFirePressed() && menuIndex == 3)) {
                        pendingChoice = 2;
                        menuIndex = 1;
                    } else if (game.isLeftPressed() || (game.isFirePressed() && menuIndex == 4)) {
                        pendingChoice = 3;
                        menuIndex = 1;
                    }
                } else {
                    pendingChoice = 0;
                    menuIndex = 1;
                }
                game.reset();
                return;
            }
            // Answer keys: one or item 1 gives answer 0, two gives 1, three gives 2, left gives 3
            // and five gives 4. Each answer starts the hold: choiceMade and waitingForChoice are
            // set and choiceTime records the clock so that update can wait a minute.
            if (!game.isOnePressed() && (!game.isFirePressed() || menuIndex != 1)) {
                if (game.isTwoPressed() || (game.isFirePressed() && menuIndex == 2)) {
                    switch (pendingChoice) {
                        case 0:
                            choiceIndex = 1;
                            break;
                        case 1:
                            choiceIndex = 1;
                            break;
                        case 2:
                            choiceIndex = 1;
                            break;
                    }
                    choiceMade = true;
                    choiceTime = currentTime;
                    waitingForChoice = true;
                } else if (game.isThreePressed() || (game.isFirePressed() && menuIndex == 3)) {
                    switch (pendingChoice) {
                        case 0:
                            choiceIndex = 2;
                            break;
                        case 1:
                            choiceIndex = 2;
                            break;
                        case 2:
                            choiceIndex = 2;
                            break;
                    }
                    choiceMade = true;
                    choiceTime = currentTime;
                    waitingForChoice = true;
                } else if (game.isLeftPressed() || (game.isFirePressed() && menuIndex == 4)) {
                    switch (pendingChoice) {
                        case 0:
                            choiceIndex = 3;
                            break;
                        case 1:
                            choiceIndex = 3;
                            break;
                        case 2:
                            choiceIndex = 3;
                            break;
                    }
                    choiceMade = true;
                    choiceTime = currentTime;
                    waitingForChoice = true;
                } else if (game.isFivePressed() || (game.isFirePressed() && menuIndex == 5)) {
                    switch (pendingChoice) {
                        case 0:
                            choiceIndex = 4;
                            break;
                        case 1:
                            choiceIndex = 4;
                            break;
                        case 2:
                            return;
                    }
                    choiceMade = true;
                    choiceTime = currentTime;
                    waitingForChoice = true;
                }
            } else {
                switch (pendingChoice) {
                    case 0:
                        choiceIndex = 0;
                        break;
                    case 1:
                        choiceIndex = 0;
                        break;
                    case 2:
                        choiceIndex = 0;
                        break;
                }
                choiceMade = true;
                choiceTime = currentTime;
                waitingForChoice = true;
            }
            game.reset();
            return;
        }
    }

    public String statusText;




    /**
     * Resolves one tick: story events, tier unlocks and the status label first, then sprite
     * animation and pose, then the held answer. Any of the early events returns before the rest of
     * the tick.
     */
    public void update(int tick) {
        // Stays empty on ticks that return early at an event.
        statusText = "";
        // When affection is only changed by this class in steps of 5, Rohan's stays at 1 more than
        // a multiple of 5 (it starts at 1 and is raised to 1 when it drops to 0 or below) and
        // Rahul's at a multiple of 5, so this pair of checks catches 36 for Rohan and 35 for
        // Rahul.
        if (characterId == 1 && (rohanAffection == 36 || rohanAffection == 35) && game.stage == 2) {
            game.inDemo = false;
            game.datingActive = false;
            game.currentCommand = 66;
            game.messageOpen = true;
            game.commandActive = false;
            game.sendCurrentCommand();
            return;
        }
        if (characterId == 2 && (rahulAffection == 36 || rahulAffection == 35) && game.stage == 1) {
            game.datingActive = false;
            game.currentCommand = 86;
            game.messageOpen = true;
            game.commandActive = false;
            game.sendCurrentCommand();
            return;
        }
        // Unlike the other events this one keeps commandActive set and is rate-limited: it fires
        // only if more than 60 clock minutes have passed since nextTimeA, which it then moves to
        // now.
        if (characterId == 3 && priyankaAffection == 40 && game.stage == 2 && game.clockMinutes - game.nextTimeA > 60) {
            game.nextTimeA = (int) game.clockMinutes;
            game.commandMessage = 109;
            game.messageOpen = true;
            game.commandActive = true;
            game.sendCurrentCommand();
            if (!game.endingActive) {
                game.endingActive = true;
                game.bottomSprite.setAnimation(2);
            }
            return;
        }
        currentTime = (int) game.clockMinutes;
        switch (characterId) {
            case 1:
                // Crossing a threshold while its flag is still clear unlocks the tier, ends the
                // dating scene and sends a message command for that tick; falling below just
                // clears the flag, so crossing again sends the message again.
                if (rohanAffection < affectionThresholds[0]) {
                    tier1Unlocked = false;
                } else if (rohanAffection >= affectionThresholds[0] && !tier1Unlocked) {
                    tier1Unlocked = true;
                    game.datingActive = false;
                    game.currentCommand = 97;
                    game.messageOpen = true;
                    game.commandActive = false;
                    game.sendCurrentCommand();
                    return;
                }
                if (rohanAffection < affectionThresholds[1]) {
                    tier2Unlocked = false;
                } else if (rohanAffection >= affectionThresholds[1] && !tier2Unlocked) {
                    tier2Unlocked = true;
                    game.datingActive = false;
                    game.currentCommand = 98;
                    game.messageOpen = true;
                    game.commandActive = false;
                    game.sendCurrentCommand();
                    return;
                }
                // Labels: 0 gives Strangers, 1 to 19 Acquaintances, 20 to 39 Pals, 40 and up
                // Dating.
                if (rohanAffection == 0) {
                    statusText = "Strangers";
                } else if (rohanAffection < 20) {
                    statusText = "Acquaintances";
                } else if (rohanAffection < 40) {
                    statusText = "Pals";
                    break;
                } else if (rohanAffection >= 40) {
                    statusText = "Dating";
                    break;
                }
                break;
            case 2:
                if (rahulAffection < affectionThresholds[0]) {
                    tier1Unlocked = false;
                } else if (rahulAffection >= affectionThresholds[0] && !tier1Unlocked) {
                    game.datingActive = false;
                    tier1Unlocked = true;
                    game.currentCommand = 97;
                    game.messageOpen = true;
                    game.commandActive = false;
                    game.sendCurrentCommand();
                    return;
                }
                if (rahulAffection < affectionThresholds[1]) {
                    tier2Unlocked = false;
                } else if (rahulAffection >= affectionThresholds[1] && !tier2Unlocked) {
                    game.datingActive = false;
                    tier2Unlocked = true;
                    game.currentCommand = 96;
                    game.messageOpen = true;
                    game.commandActive = false;
                    game.sendCurrentCommand();
                    return;
                }
                if (rahulAffection == 0) {
                    statusText = "Strangers";
                } else if (rahulAffection < 20) {
                    statusText = "Acquaintances";
                } else if (rahulAffection < 40) {
                    statusText = "Pals";
                    break;
                } else if (rahulAffection >= 40) {
                    statusText = "Dating";
                    break;
                }
                break;
            // Priyanka's tiers follow affection silently, with no message, and her label is always
            // Pals.
            case 3:
                if (priyankaAffection >= affectionThresholds[0]) {
                    tier1Unlocked = true;
                } else {
                    tier1Unlocked = false;
                }
                if (priyankaAffection >= affectionThresholds[1]) {
                    tier2Unlocked = true;
                } else {
                    tier2Unlocked = false;
                }
                statusText = "Pals";
                break;
        }
        // If the open category has just been locked again, the scene falls back to the top menu.
        if ((!tier2Unlocked && pendingChoice == 2) || (!tier1Unlocked && pendingChoice == 1)) {
            pendingChoice = -1;
            choiceIndex = -1;
            resetPending = true;
            choiceMade = false;
        }
        mainSprite.updateAnimation(tick);
        // Stays false when no reaction is running, so the block below also runs on every idle
        // tick.
        boolean reactionRunning = false;
        // actionSprite advances only while a reaction plays. Whenever it is not running, idle
        // handling runs on that tick.
        if (animating) {
            reactionRunning = actionSprite.updateAnimation(tick);
        }
        if (!reactionRunning) {
            // Reaction 7 finishing closes the scene and asks the game to reset its position.
            if (actionSprite.getAnimation() == 7) {
                game.resetRequested = true;
                game.crouching = true;
                game.scrollY = 0;
                game.datingActive = false;
            }
            resetPending = true;
            animating = false;
        }
        // Each pose is set only when it differs, so repeating this on every idle tick does not
        // restart the animation.
        if (resetPending) {
            if (pendingChoice == -1 && mainSprite.getAnimation() != 1) {
                mainSprite.setAnimation(1);
            }
            // Category 0 uses a per-character pose (10, 8 or 9), category 1 pose 2 and category 2
            // pose 0; case 3 leaves the scene and puts the player back at playerX and frameCounter
            // with lastAction.
            switch (pendingChoice) {
                case 0:
                    if (characterId == 1) {
                        if (mainSprite.getAnimation() != 10) {
                            mainSprite.setAnimation(10);
                            break;
                        }
                    } else if (characterId == 2) {
                        if (mainSprite.getAnimation() != 8) {
                            mainSprite.setAnimation(8);
                            break;
                        }
                    } else if (characterId == 3 && mainSprite.getAnimation() != 9) {
                        mainSprite.setAnimation(9);
                        break;
                    }
                    break;
                case 1:
                    if (mainSprite.getAnimation() != 2) {
                        mainSprite.setAnimation(2);
                        break;
                    }
                    break;
                case 2:
                    if (mainSprite.getAnimation() != 0) {
                        mainSprite.setAnimation(0);
                        break;
                    }
                    break;
                case 3:
                    game.datingActive = false;
                    game.player.posX = game.playerX;
                    game.player.posY = game.frameCounter;
                    game.player.sprite.setAnimation(game.lastAction);
                    game.player.state = 0;
                    break;
            }
        }
        // Runs every tick after an answer is picked; it returns early until at least one clock
        // minute has passed since choiceTime, then clears the hold and resets menuIndex for the
        // next menu.
        if (choiceMade) {
            currentChoice = choiceIndex;
            if (waitingForChoice && currentTime - choiceTime <= 0) {
                return;
            }
            waitingForChoice = false;
            menuIndex = 1;
            switch (characterId) {
                case 1:
                    // For Rohan, any answer in category 2 other than a back outcome ends the scene
                    // with command 75 before affection changes.
                    byte outcome = rohanOutcomes[pendingChoice][choiceIndex];
                    if (pendingChoice == 2 && outcome != 2) {
                        game.datingActive = false;
                        game.player.posX = game.playerX;
                        game.player.posY = game.frameCounter;
                        game.player.sprite.setAnimation(game.lastAction);
                        game.player.state = 0;
                        game.currentCommand = 75;
                        game.messageOpen = true;
                        game.commandActive = false;
                        game.sendCurrentCommand();
                        return;
                    }
                    // The count is raised before the check below, so the first two positive picks
                    // of one answer gain 5 each and the third (count 3, above 2) becomes outcome 3
                    // with no gain.
                    if (outcome == 1) {
                        game.inDemo = false;
                        if (outcomeCounts[pendingChoice][choiceIndex] < 3) {
                            outcomeCounts[pendingChoice][choiceIndex] = (byte) (outcomeCounts[pendingChoice][choiceIndex] + 1);
                        }
                    }
                    if ((outcomeCounts[pendingChoice][choiceIndex] > 2 || rohanAffection >= stageThresholds[pendingChoice]) && outcome == 1) {
                        outcome = 3;
                    }
                    if (outcome == 1) {
                        // A reaction starts unless that same reaction is already running; starting
                        // one clears the choice, so this block is not reached again until another
                        // answer is picked.
                        if (!reactionRunning || actionSprite.getAnimation() != 4) {
                            actionSprite.setAnimation(4);
                            choiceIndex = -1;
                            choiceMade = false;
                            animating = true;
                            rohanAffection += 5;
                        }
                    } else if (outcome == 0) {
                        if (!reactionRunning || actionSprite.getAnimation() != 5) {
                            actionSprite.setAnimation(5);
                            choiceIndex = -1;
                            choiceMade = false;
                            animating = true;
                            rohanAffection -= 5;
                            for (int answer = 0; answer < 5; answer++) {
                                outcomeCounts[pendingChoice][answer] = 0;
                            }
                        }
                    } else if (outcome == 2) {
                        // Back outcome: returns to the top menu without a reaction.
                        pendingChoice = -1;
                        choiceIndex = -1;
                        choiceMade = false;
                    } else if (outcome == 3 && (!reactionRunning || actionSprite.getAnimation() != 6)) {
                        actionSprite.setAnimation(6);
                        choiceIndex = -1;
                        choiceMade = false;
                        animating = true;
                    }
                    // Rohan's affection never stays at 0 or below; it is raised to 1.
                    if (rohanAffection <= 0) {
                        rohanAffection = 1;
                        return;
                    }
                    break;
                case 2:
                    // Same flow as Rohan without the category 2 exit or the inDemo change.
                    outcome = rahulOutcomes[pendingChoice][choiceIndex];
                    if (outcome == 1 && outcomeCounts[pendingChoice][choiceIndex] < 3) {
                        outcomeCounts[pendingChoice][choiceIndex] = (byte) (outcomeCounts[pendingChoice][choiceIndex] + 1);
                    }
                    if ((outcomeCounts[pendingChoice][choiceIndex] > 2 || rahulAffection >= stageThresholds[pendingChoice]) && outcome == 1) {
                        outcome = 3;
                    }
                    if (outcome == 1) {
                        if (!reactionRunning || actionSprite.getAnimation() != 4) {
                            actionSprite.setAnimation(4);
                            choiceIndex = -1;
                            choiceMade = false;
                            animating = true;
                            rahulAffection += 5;
                        }
                    } else if (outcome == 0) {
                        if (!reactionRunning || actionSprite.getAnimation() != 5) {
                            actionSprite.setAnimation(5);
                            choiceIndex = -1;
                            choiceMade = false;
                            animating = true;
                            rahulAffection -= 5;
                            for (int answer = 0; answer < 5; answer++) {
                                outcomeCounts[pendingChoice][answer] = 0;
                            }
                        }
                    } else if (outcome == 2) {
                        pendingChoice = -1;
                        choiceIndex = -1;
                        resetPending = true;
                        choiceMade = false;
                    } else if (outcome == 3 && (!reactionRunning || actionSprite.getAnimation() != 6)) {
                        actionSprite.setAnimation(6);
                        choiceIndex = -1;
                        choiceMade = false;
                        animating = true;
                    }
                    // Checked after the chain above because value 4 matches none of its branches.
                    if (outcome == 4 && (!reactionRunning || actionSprite.getAnimation() != 7)) {
                        actionSprite.setAnimation(7);
                        choiceIndex = -1;
                        choiceMade = false;
                        animating = true;
                        rahulAffection += 5;
                    }
                    // Rahul's affection is held at 0 or above.
                    if (rahulAffection < 0) {
                        rahulAffection = 0;
                        return;
                    }
                    break;
                case 3:
                    // Same flow as Rahul without outcome 4.
                    outcome = priyankaOutcomes[pendingChoice][choiceIndex];
                    if (outcome == 1 && outcomeCounts[pendingChoice][choiceIndex] < 3) {
                        outcomeCounts[pendingChoice][choiceIndex] = (byte) (outcomeCounts[pendingChoice][choiceIndex] + 1);
                    }
                    if ((outcomeCounts[pendingChoice][choiceIndex] > 2 || priyankaAffection >= stageThresholds[pendingChoice]) && outcome == 1) {
                        outcome = 3;
                    }
                    if (outcome == 1) {
                        if (!reactionRunning || actionSprite.getAnimation() != 4) {
                            actionSprite.setAnimation(4);
                            choiceIndex = -1;
                            choiceMade = false;
                            animating = true;
                            priyankaAffection += 5;
                        }
                    } else if (outcome == 0) {
                        if (!reactionRunning || actionSprite.getAnimation() != 5) {
                            actionSprite.setAnimation(5);
                            choiceIndex = -1;
                            choiceMade = false;
                            animating = true;
                            priyankaAffection -= 5;
                            for (int answer = 0; answer < 5; answer++) {
                                outcomeCounts[pendingChoice][answer] = 0;
                            }
                        }
                    } else if (outcome == 2) {
                        pendingChoice = -1;
                        choiceIndex = -1;
                        resetPending = true;
                        choiceMade = false;
                    } else if (outcome == 3 && (!reactionRunning || actionSprite.getAnimation() != 6)) {
                        actionSprite.setAnimation(6);
                        choiceIndex = -1;
                        choiceMade = false;
                        animating = true;
                    }
                    // Priyanka's affection is kept within 0 to 60.
                    if (priyankaAffection < 0) {
                        priyankaAffection = 0;
                        return;
                    } else if (priyankaAffection > 60) {
                        priyankaAffection = 60;
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Draws the portrait, name, status, score text and affection bar, then the answer bubble, the
     * reaction or the menu. While game.messageOpen is set it stops after the portrait block and clears
     * animating.
     */
    public void paint(Graphics graphics, int baseX, int baseY) {
        graphics.setColor(0xff0000);
        if (characterId == 1) {
            // The portrait is shifted so its bottom edge sits at y 320, and the shift is undone
            // after drawing so later calls use the caller's origin.
            graphics.translate(0, 320 - sprites.getFrame(25).getHeight(0));
            sprites.paintFrame(graphics, 25, 0, 0, 0);
            game.controller.drawText(graphics, "ROHAN", 60, 42, 23, 17, 1);
            game.controller.drawText(graphics, String.valueOf(statusText), 60, 162, 34, 17, 1);
            game.controller.drawText(graphics, rohanAffection + "/60", 60, 162, 13, 17, 1);
            // The bar is one pixel wide per point of affection.
            graphics.fillRect(120, 24, rohanAffection, 8);
            graphics.translate(0, -(320 - sprites.getFrame(25).getHeight(0)));
        }
        if (characterId == 2) {
            graphics.translate(0, 320 - sprites.getFrame(24).getHeight(0));
            sprites.paintFrame(graphics, 24, 0, 0, 0);
            game.controller.drawText(graphics, "RAHUL", 60, 42, 23, 17, 1);
            game.controller.drawText(graphics, String.valueOf(statusText), 60, 162, 34, 17, 1);
            game.controller.drawText(graphics, rahulAffection + "/60", 60, 162, 13, 17, 1);
            graphics.fillRect(120, 24, rahulAffection, 8);
            graphics.translate(0, -(320 - sprites.getFrame(24).getHeight(0)));
        }
        if (characterId == 3) {
            graphics.translate(0, 320 - sprites.getFrame(26).getHeight(0));
            sprites.paintFrame(graphics, 26, 0, 0, 0);
            game.controller.drawText(graphics, "PRIYANKA", 60, 42, 23, 17, 1);
            game.controller.drawText(graphics, String.valueOf(statusText), 60, 162, 34, 17, 1);
            game.controller.drawText(graphics, priyankaAffection + "/60", 60, 162, 13, 17, 1);
            graphics.fillRect(120, 24, priyankaAffection, 8);
            graphics.translate(0, -(320 - sprites.getFrame(26).getHeight(0)));
        }
        if (game.messageOpen) {
            animating = false;
            return;
        }
        if (waitingForChoice) {
            // During the hold the picked answer bubble is drawn instead of the highlighted menu
            // item.
            sprites.paintFrame(graphics, 15 + currentChoice, spriteX, spriteY, 0);
        }
        if (animating) {
            // In stage 3 the reaction is drawn further right, 70 pixels from baseX for Rahul and
            // 85 for the others.
            if (game.stage == 3) {
                if (characterId == 2) {
                    actionSprite.draw(graphics, baseX + 70, baseY - 50, 0);
                    return;
                } else {
                    actionSprite.draw(graphics, baseX + 85, baseY - 50, 0);
                    return;
                }
            }
            actionSprite.draw(graphics, baseX + 15, baseY - 10, 0);
            return;
        }
        mainSprite.draw(graphics, spriteX, spriteY, 0);
        // Categories use frames 15 and up for their items, the top menu frames 39 to 42; menuIndex
        // 1 maps to the first frame of each range.
        if (pendingChoice != -1) {
            sprites.paintFrame(graphics, 15 + menuIndex - 1, spriteX, spriteY, 0);
        } else {
            sprites.paintFrame(graphics, 39 + menuIndex - 1, spriteX, spriteY, 0);
        }
        // Frames 14 and 13 are drawn over the top menu for locked tiers 1 and 2.
        if (pendingChoice == -1) {
            if (!tier1Unlocked) {
                sprites.paintFrame(graphics, 14, spriteX, spriteY, 0);
            }
            if (!tier2Unlocked) {
                sprites.paintFrame(graphics, 13, spriteX, spriteY, 0);
            }
        }
    }
}
