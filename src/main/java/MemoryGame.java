/*
 * Runs a repeat-the-sequence minigame with three pads, values 1 to 3. advanceState extends the
 * stored sequence by one random value per round and plays it back on panelAnim. update checks
 * left, five and right key presses against it under a countdown. paint draws the scene, resolves
 * each press and runs the win or loss exit with closing black bars. The three share the fields and
 * the static phase code (1 extend, 2 show, 3 input, 4 win, 5 loss), and each acts only when the
 * animation results allow it. Four completed rounds win, and a wrong key or a timeout loses.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MemoryGame{
    GameScreen canvas;
    /**
     * Static generator, replaced by each new MemoryGame.
     */
    public static Random random;
    /**
     * Starting sequence length. A win raises it by one for the next MemoryGame built, and reset()
     * puts it back to 4.
     */
    public static byte initialLength = 4;
    /**
     * Static phase code, so it is shared across instances.
     */
    public static byte state;
    /**
     * Values shown and checked this round; sequence keeps the same values for the next round to
     * extend.
     */
    byte[] playerSequence;
    byte[] sequence;
    byte lastValue = 0;
    /**
     * Index into playerSequence during show and input; -1 marks a timeout or a loss.
     */
    byte step;
    byte pos;
    /**
     * Rounds finished correctly; at 4 paint switches to the win phase.
     */
    byte completedRounds;
    /**
     * Set by update when a key is checked and consumed by paint in phase 3.
     */
    boolean correctPress;
    boolean wrongPress;
    /**
     * Last result of panelAnim.update; while true, update and advanceState hold.
     */
    boolean waiting;
    /**
     * Last result of padAnim.update; a busy pad still lets play go on when it shows idle animation
     * 38.
     */
    boolean secondaryBusy;
    public SpriteData spriteBankA;
    public SpriteData spriteBankB;
    public Sprite lampAnim;
    public Sprite panelAnim;
    public Sprite padAnim;
    /**
     * Frames allowed for each press; paint shows timeLeft / 10.
     */
    int maxTime = 210;
    int timeLeft = maxTime; 
    /**
     * Set on entering win or loss so paint applies the counter changes once.
     */
    boolean needsRefresh;
    /**
     * Length of the current round; starts at initialLength and grows by one per completed round.
     */
    public static byte sequenceLength;

    public MemoryGame(GameScreen canvas) {
        this.canvas = canvas;
        random = new Random();
        lastValue = 0;
        state = 1;
        sequenceLength = initialLength;
        // One value fewer than sequenceLength, since phase 1 appends the last; with initialLength
        // 4 this builds 3 values and the first round shows 4. A value equal to the previous one is
        // drawn again once, so repeats are rarer but can still happen.
        sequence = new byte[sequenceLength - 1];
        for (int j = 0; j < sequence.length; j++) {
            if(j != 0){
                lastValue = (byte)randomInt(1,3);
                sequence[j] = sequence[(j-1)] == lastValue ? (byte)randomInt(1,3) : lastValue;
            } else {
                sequence[j] = (byte)randomInt(1,3);
            }
        }
        step = 0;
        pos = 0;
        completedRounds = 0;
        correctPress = false;
        wrongPress = false;
        timeLeft = maxTime;
        // Panel and pad animations use bank A, the lamp uses bank B.
        spriteBankA = ResourceLoader.getTable(6146);
        spriteBankA.setPartSets(ResourceLoader.loadSprites(6150));
        panelAnim = new Sprite(spriteBankA);
        panelAnim.setAnimation(39);
        padAnim = new Sprite(spriteBankA);
        padAnim.setAnimation(38);
        spriteBankB = ResourceLoader.getTable(6147);
        spriteBankB.setPartSets(ResourceLoader.loadSprites(6151));
        lampAnim = new Sprite(spriteBankB);
        lampAnim.setAnimation(2);
        // Starts waiting so update reads no keys before advanceState has run the animations.
        waiting = true;
        secondaryBusy = false;
        needsRefresh = false;
    }

    /**
     * For n = max + 1 - min, the remainder of nextInt lies in -(n-1)..n-1, so its absolute value
     * is 0..n-1; e.g. min 1 and max 3 give 1, 2 or 3.
     */
    public int randomInt(int min, int max) {
        return Math.abs(random.nextInt() % (max + 1 - min)) + min;
    }

    public void update() {
        // When canvas.isRightSoftPressed() holds, the clock is shown and hint animation 10 is
        // started once; keys are not checked that frame.
        if(canvas.isRightSoftPressed()){
            canvas.clockVisible = true;
            if(GameScreen.controller.hintSprite.getAnimation() != 10){
                GameScreen.controller.hintSprite.setAnimation(10);
                return;
            }
        } else {
            if(GameScreen.messageOpen) {
                canvas.handleInput(); //poll user input
            }
            if(waiting == false && ((secondaryBusy == false) || (padAnim.getAnimation() == 38))){
                
                // Counts down only while no press is pending; at 0 the round is lost.
                if(state == 3 && wrongPress == false && correctPress == false){
                    if(timeLeft > 0){
                        timeLeft--;
                    } else {
                        // step -1 skips the key checks below; paint then turns wrongPress into the
                        // loss phase.
                        step = -1;
                        wrongPress = true;
                        padAnim.setAnimation(38);
                        panelAnim.setAnimation(28);
                        lampAnim.setAnimation(2);
                    }
                        if(step != -1){
                            
                            // Left matches pad 1, five pad 2 and right pad 3. A correct press
                            // refills the timer, and a wrong one zeroes it; each outcome sets its
                            // own pad, panel and lamp animations.
                            if(canvas.isLeftPressed()){
                                if (playerSequence[step] == 1){
                                    correctPress = true;
                                    padAnim.setAnimation(12);
                                    panelAnim.setAnimation(24);
                                    lampAnim.setAnimation(0);
                                    timeLeft = maxTime;
                                } else {
                                    wrongPress = true;
                                    padAnim.setAnimation(38);
                                    panelAnim.setAnimation(28);
                                    lampAnim.setAnimation(2);
                                    timeLeft = 0;
                                }
                            } else if(canvas.isFivePressed()){
                                if (playerSequence[step] == 2){
                                    correctPress = true;
                                    padAnim.setAnimation(13);
                                    panelAnim.setAnimation(25);
                                    lampAnim.setAnimation(1);
                                    timeLeft = maxTime;
                                } else {
                                    wrongPress = true;
                                    padAnim.setAnimation(38);
                                    panelAnim.setAnimation(29);
                                    lampAnim.setAnimation(2);
                                    timeLeft = 0;
                                }
                            } else if(canvas.isRightPressed()){
                                if (playerSequence[step] == 3){
                                    correctPress = true;
                                    padAnim.setAnimation(14);
                                    panelAnim.setAnimation(26);
                                    lampAnim.setAnimation(0);
                                    timeLeft = maxTime;
                                } else {
                                    wrongPress = true;
                                    padAnim.setAnimation(38);
                                    panelAnim.setAnimation(30);
                                    lampAnim.setAnimation(2);
                                    timeLeft = 0;
                                }
                            }
                            // With no press this frame, puts the pad and lamp back to idle
                            // animations 38 and 2 unless the pad is already idle.
                            if(correctPress == false && wrongPress == false && padAnim.getAnimation() != 38) {
                                padAnim.setAnimation(38);
                                lampAnim.setAnimation(2);
                            }
                        }
                }
                // Runs on every frame that passes the animation check, whatever the phase.
                canvas.reset();      
            }
        }
    }

    /**
     * Restarts at the base length with a new sequence built as in the constructor and idle
     * animations; unlike the constructor it also sets initialLength back to 4, dropping any win
     * bonus.
     */
    public void reset() {
        state = 1;
        initialLength = 4;
        sequenceLength = initialLength;
        sequence = new byte[sequenceLength - 1];
        for (int j = 0; j < sequence.length; j++) {
            if(j != 0){
                lastValue = (byte)randomInt(1,3);
                sequence[j] = sequence[(j-1)] == lastValue ? (byte)randomInt(1,3) : lastValue;
            } else {
                sequence[j] = (byte)randomInt(1,3);
            }
        }
        step = 0;
        pos = 0;
        completedRounds = 0;
        correctPress = false;
        wrongPress = false;
        panelAnim.setAnimation(39);
        padAnim.setAnimation(38);
        lampAnim.setAnimation(2);
        waiting = true;
        secondaryBusy = false;
        timeLeft = maxTime;
        needsRefresh = false;
    }

    /**
     * Animation side: advances the round only when all animations are finished and the bars are
     * open (barHeight at or below 0).
     */
    public void advanceState() {
        if(!GameScreen.messageOpen) {
            // In win or loss, canvas.tick() runs each frame once the panel animation has finished.
            if(state == 4 || state == 5) {
                if(!waiting) {
                    canvas.tick();
                }
            }
            // Animations advance only while the bars are open; while the panel runs, or the pad is
            // busy on an animation other than 38, the phase stays as it is.
            if(canvas.barHeight <= 0) {
                waiting = panelAnim.update(GameScreen.tickCount);
                secondaryBusy = padAnim.update(GameScreen.tickCount);
                lampAnim.update(GameScreen.tickCount);
                if(waiting || ((secondaryBusy == true) && (padAnim.getAnimation() != 38))){
                    return;
                }
                switch(state) {

                    case 1: //recreate the sequence
                        // Copies the previous values and appends one new value, drawn again once
                        // if it equals the last; e.g. sequence {2,1,3} with sequenceLength 4
                        // becomes {2,1,3,x}. sequence must hold sequenceLength - 1 values, and
                        // sequenceLength must be at least 2.
                        playerSequence = null;
                        playerSequence = new byte[sequenceLength];
                        System.out.println("sequence length: " + playerSequence.length);
                        for (int x = 0; x < sequence.length; x++) {
                            playerSequence[x] = sequence[x];
                        }
                        lastValue = (byte)randomInt(1,3);
                        playerSequence[(sequenceLength-1)] = playerSequence[(sequenceLength-2)] == lastValue ? (byte)randomInt(1,3) : lastValue;
                        // sequence becomes a copy of the full round, so the next round extends it
                        // by one.
                        sequence = null;
                        sequence = new byte[sequenceLength];
                        for (int x = 0; x < sequence.length; x++) {
                            sequence[x] = playerSequence[x];
                        }
                        step = 0;
                        pos = 0;
                        state = 2;
                        break;

                    case 2: //show the sequence
                        // Each idle pass starts panel animation 19, 20 or 21 for the next value;
                        // after the last value step goes back to 0 and input begins with panel
                        // animation 23.
                        if(step == sequenceLength) {
                            step = 0;
                            state = 3;
                            panelAnim.setAnimation(23);
                        } else if(waiting == false) {
                            panelAnim.setAnimation(19 + playerSequence[step] - 1);
                            step++;
                        }
                        break;

                    case 3: //collect and verify sequence from player
                        break;

                    case 4: //win state
                        break;

                    case 5: //loss state
                        break;
                        
                    default: 
                        break;

                }
            }
        }
    }

    

    /**
     * Fills the 240x320 screen black, then two coloured bands split at y 150, then draws the bank
     * frames and the three animations.
     */
    public void paint(Graphics g){
        g.setColor(0);
        g.fillRect(0,0,240,320);
        g.setColor(192, 30, 102);
        g.fillRect(0,0,240, 150);
        g.setColor(107, 121, 160);
        g.fillRect(0,150,240,170);

        spriteBankB.getFrame(0).draw(g, 240/2 ,0,0);
        padAnim.draw(g, 240/2-10,180,0);
        spriteBankA.getFrame(2).draw(g, 240/2 ,320-spriteBankA.getFrame(2).getHeight(0),0);
        panelAnim.draw(g, 240/2 ,320-spriteBankA.getFrame(2).getHeight(0),0);
        lampAnim.draw(g, 240/2 ,0,0);
        if(state == 4 || state == 5) {
            if(!waiting) {
                // needsRefresh makes this run once per outcome: counters 0 and 1 go down, a win
                // raises counters 2 and 3 and scrollLimit, and GameScreen flags, the clock and the
                // canvas bars are set for leaving.
                if(needsRefresh) {
                    needsRefresh = false;
                    GameScreen.player.counters[0] -= 3;
                    GameScreen.player.counters[1] -= 2;
                    GameScreen.shownCounter = 0;
                    if(state == 4) {
                        GameScreen.player.counters[2] += 5;
                        GameScreen.player.counters[3]++;
                        GameScreen.scrollLimit += 50;
                    }
                    GameScreen.player.state = 28;
                    GameScreen.clockMinutes += 240;
                    GameScreen.busy = true;
                    GameScreen.dialogOpen = false;
                    canvas.fadeDone = true;
                    canvas.barHeight = 0;
                    canvas.cursorSprite.setAnimation(29);
                } else if(canvas.fadeDone || canvas.hintShown || canvas.hintDone || !(GameScreen.player.counters[0] == GameScreen.player.countersCopy[0] && GameScreen.player.counters[1] == GameScreen.player.countersCopy[1] && GameScreen.player.counters[2] == GameScreen.player.countersCopy[2] && GameScreen.player.counters[3] == GameScreen.player.countersCopy[3])) {
                    // do nothing
                } else {
                    // close the black bars from top and bottom, then leave the minigame
                    if(canvas.barHeight < 160) canvas.barHeight += 10;
                    // Reached only when fadeDone, hintShown and hintDone are all false and
                    // counters 0 to 3 equal countersCopy. barHeight grows by 10 per frame up to
                    // 160, and the black bands from both edges meet at the middle of the 320-pixel
                    // screen.
                    g.setColor(0);
                    g.fillRect(0,0,240,canvas.barHeight);
                    g.fillRect(0,320-canvas.barHeight,240,canvas.barHeight);
                    // Grey edge lines are drawn until the bands cross, that is while barHeight is
                    // at most 160.
                    if(canvas.barHeight <= 320-canvas.barHeight) {
                        g.setColor(128,128,128);
                        BaseCanvas.drawLine(g,0,canvas.barHeight,240,canvas.barHeight);
                        BaseCanvas.drawLine(g,0,320-canvas.barHeight,240,320-canvas.barHeight);
                    }

                    // Once the bars are closed, a win raises initialLength so the next game starts
                    // one value longer. Both outcomes record memoryGameWon and unpause, and the
                    // four canvas sprites get animation 37.
                    if(canvas.barHeight >= 160) {
                        canvas.fadingIn = true;
                        if(state == 4 && !waiting) {
                            initialLength++;
                            canvas.memoryGameWon = true;
                            GameScreen.paused = false;
                            GameScreen.controller.resetKeys();
                        } else if(state == 5 && !waiting) {
                            GameScreen.paused = false;
                            GameScreen.controller.resetKeys();
                            canvas.memoryGameWon = false;
                        }
                        canvas.hitSprite.setAnimation(37);
                        canvas.badgePanel.setAnimation(37);
                        canvas.cursorSprite.setAnimation(37);
                        canvas.effectPanel.setAnimation(37);
                    }
                }
            }
        } else if(state == 2) { //show sequence
            // During playback, bank A frame 4 is drawn at the bottom centre.
            spriteBankA.getFrame(4).draw(g, 240/2,320,0);
        }
        if(state == 3){
            // Resolves a press from update once the pad is idle or not busy. A correct press at
            // the last index ends the round; e.g. sequenceLength 4 and step 3 give completedRounds
            // 1, sequenceLength 5 and phase 1. Any other correct press moves step on.
            if (secondaryBusy == false || padAnim.getAnimation() == 38){
                if(correctPress){ //if player selected the right button...
                    if(step == (sequenceLength -1)){
                        completedRounds++;
                        step = 0;
                        sequenceLength++;
                        state = 1;
                        padAnim.setAnimation(38);
                        lampAnim.setAnimation(2);
                    } else {
                        step++;
                    }
                    correctPress = false;
                    // Checked after the round end, so the fourth completed round goes to phase 4
                    // instead of 1 if the pad is not busy; from length 4 that is after lengths 4,
                    // 5, 6 and 7.
                    if(completedRounds == 4 && !secondaryBusy) {
                        panelAnim.setAnimation(35);
                        state = 4;
                        needsRefresh = true;
                    }
                } else if (wrongPress && !waiting){
                        panelAnim.setAnimation(34);
                        state = 5;
                        step = -1;
                        wrongPress = false;
                        needsRefresh = true;
                }
                canvas.hudSheet.getFrame(133).draw(g, 160, 10, 0);
                // Integer division, so 210 shows 21.
                GameScreen.controller.drawText(g, ": " + timeLeft/10, 200, 185, 13, 20, 2); // remaining time
            }
            spriteBankA.getFrame(6).draw(g, 10, 10, 0);
        }
        // While a message is open outside win and loss, shows the footer and scrolls
        // GameScreen.currentCommand in a box three quarters the size of atlas frame 12.
        if(GameScreen.messageOpen && state != 4 && state != 5){
            canvas.footerPanel.draw(g, 240/2,0,0);
            int x = 240/2 + canvas.atlas.getFrame(12).getOffsetX(0) + canvas.atlas.getFrame(12).getWidth(0)/2;
            int y = 10 + canvas.atlas.getFrame(12).getOffsetY(0);
            int width = 3*canvas.atlas.getFrame(12).getWidth(0)/4;
            int height = 3*canvas.atlas.getFrame(12).getHeight(0)/4;
            GameScreen.controller.drawScrollingLabel(g, GameScreen.currentCommand, GameScreen.controller.fontTitle, x, y, width, height, 17);
            GameScreen.controller.drawText(g, "TAP HERE", 100, 120, 300, 17, 1);
        }

        // Outside win and loss, the bars open again 10 px per frame. advanceState() holds the
        // round until barHeight is at or below 0.
        if(state != 4 && state != 5) {
            g.setColor(0);
            g.fillRect(0,0,240,canvas.barHeight);
            g.fillRect(0,320-canvas.barHeight,240,canvas.barHeight);
            if(canvas.barHeight <= 320-canvas.barHeight) {
                g.setColor(128,128,128);
                BaseCanvas.drawLine(g,0,canvas.barHeight,240,canvas.barHeight);
                BaseCanvas.drawLine(g,0,320-canvas.barHeight,240,320-canvas.barHeight);
            }
            // From 0 barHeight alternates between -10 and 0, and advanceState counts both as open.
            if(canvas.barHeight >= 0) {
                canvas.barHeight -= 10;
            } else {
                canvas.barHeight = 0;
            }
        }

        if(canvas.clockVisible) {
            GameScreen.controller.hintSprite.update(GameScreen.tickCount);
            GameScreen.controller.hintSprite.paint(g);
            // Once hint animation 10 is past frame 1, leaves for scene 9 and resets the controller
            // and canvas.
            if (GameScreen.controller.hintSprite.getAnimation() == 10 && GameScreen.controller.hintSprite.getFrame() > 1){
                GameScreen.nextScene = 9;
                GameScreen.controller.resetState();
                canvas.reset();
                canvas.clockVisible = false;
            }
        }

    }
}
