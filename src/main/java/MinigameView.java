/*
 * Runs a timed key-alternation minigame: update turns alternating left and right presses into
 * forward steps, applies a backward drift, advances three speed stages on a timer and marks a win
 * or loss, while render draws the scene, the curtains and the result. The two methods talk through
 * fields: update sets finished, pendingResult and won, render stores the sprites' update results
 * in reachedEnd and resultShown, and GameScreen's barHeight is the shared curtain height that
 * gates movement and animation. On the first result frame render applies the score change to the
 * shared player counters and GameScreen fields, and when the closing curtain meets it switches
 * scene and resets. init must run before render or update, since both use the sprites and tables
 * it loads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MinigameView {
   public Sprite playerSprite;
   public Sprite trackSprite;
   public Sprite resultSprite;
   public SpriteData animA;
   public SpriteData animB;
   public SpriteData animC;
   /**
    * Player's horizontal offset, bounded on the right by (track width - 32) / 2 and on the left by
    * its negative.
    */
   public int position;
   public int elapsed;
   public boolean lost;
   public boolean reachedEnd;
   public int totalTime;
   public Image background;
   public Image medalGold;
   public Image medalSilver;
   public Image medalBronze;
   public int targetX;
   public int targetY;
   int hudX;
   int hudY;
   GameScreen game;
   int timer = 0;
   /**
    * Speed stage 0 to 2, reaching 3 after the third threshold; it selects the step and drift
    * sizes, the animations and the medal drawn.
    */
   byte stage = 0;
   /**
    * Time in tick units the timer must exceed to leave each stage; it is indexed by stage and read
    * only while stage <= 2.
    */
   int[] thresholds = new int[]{10000, 10000, 10000};
   boolean resultShown;
   /**
    * Set together with finished so that render applies the score change exactly once.
    */
   boolean pendingResult;
   boolean won;
   /**
    * Which key is expected next: true means the first (left) key, false the second (right). reset
    * does not clear it, so the first press accepted after construction is the right key.
    */
   boolean lastDirection;
   boolean finished;

   public MinigameView(GameScreen game) {
      this.game = game;
   }

   /**
    * Puts the round back to its start without reloading resources; the player sprite is
    * repositioned only if init has already created it.
    */
   public void reset() {
      this.lost = false;
      this.reachedEnd = false;
      this.finished = false;
      this.resultShown = false;
      this.won = false;
      this.pendingResult = false;
      this.position = 0;
      this.elapsed = 0;
      this.timer = 0;
      this.stage = 0;
      this.totalTime = 0;
      this.hudX = 120;
      this.hudY = 35;
      this.targetX = 190;
      this.targetY = 105;
      if(this.playerSprite != null) {
         this.playerSprite.setAnimation(0);
         this.playerSprite.setX(this.position);
         this.playerSprite.setY(0);
      }

   }

   /**
    * Tables and part sets are reloaded on every call, while sprites and images are created only
    * the first time.
    */
   public void init() {
      this.reset();
      if(this.background == null) {
         this.background = ResourceLoader.getImage(3086);
      }

      this.animA = ResourceLoader.getTable(3075);
      this.animA.setPartSets(ResourceLoader.loadSprites(3078));
      this.animB = ResourceLoader.getTable(3076);
      this.animB.setPartSets(ResourceLoader.loadSprites(3079));
      this.animC = ResourceLoader.getTable(3077);
      this.animC.setPartSets(ResourceLoader.loadSprites(3080));
      if(this.playerSprite == null) {
         this.playerSprite = new Sprite(this.animA);
         this.playerSprite.setAnimation(0);
         this.playerSprite.setX(this.position);
         this.playerSprite.setY(0);
      }

      if(this.trackSprite == null) {
         this.trackSprite = new Sprite(this.animB);
         this.trackSprite.setAnimation(0);
      }

      if(this.resultSprite == null) {
         this.resultSprite = new Sprite(this.animB);
         this.resultSprite.setAnimation(4);
      }

      if(this.medalGold == null) {
         this.medalGold = ResourceLoader.getImage(3083);
      }

      if(this.medalSilver == null) {
         this.medalSilver = ResourceLoader.getImage(3084);
      }

      if(this.medalBronze == null) {
         this.medalBronze = ResourceLoader.getImage(3085);
      }

   }

   public void render(Graphics g) {
      this.animC.paintFrame(g, 0, 0, 0, 0);
      switch(this.stage) {
      // Stage 3 matches no case, so no medal is drawn once all stages are done.
      case 0:
         g.drawImage(this.medalGold, this.hudX + 40, this.hudY, 20);
         break;
      case 1:
         g.drawImage(this.medalSilver, this.hudX + 40, this.hudY, 20);
         break;
      case 2:
         g.drawImage(this.medalBronze, this.hudX + 40, this.hudY, 20);
      }

      // Animations freeze while the curtain is still open, while messageOpen is set, and after a win.
      if(this.game.barHeight <= 0 && !GameScreen.messageOpen && !this.won) {
         this.trackSprite.update(GameScreen.tickCount);
      }

      this.trackSprite.paint(g);
      g.drawImage(this.background, this.targetX, this.targetY, 20);
      if(this.game.barHeight <= 0 && !GameScreen.messageOpen && !this.won) {
         // reachedEnd holds what the player sprite's update returned, and update needs it before a
         // loss can become final.
         this.reachedEnd = this.playerSprite.update(GameScreen.tickCount);
      }

      this.playerSprite.paint(g);
      if(this.finished) {
         // resultShown stays false until the result sprite's update returns true, which keeps the
         // result branch below open until then.
         this.resultShown = this.resultSprite.update(GameScreen.tickCount);
         this.resultSprite.paint(g);
      }

      if(!this.resultShown && this.finished) {
         this.game.tick();
         // First result frame only: the counters change by +4 and +8 on a win or -2 and -2 on a
         // loss, and shared GameScreen fields are set, including fadeDone and a barHeight of 0.
         if(this.pendingResult) {
            GameScreen.logMessage((new StringBuffer()).append("11111111111111111111111111111111111111111").append(this.game.fadeDone).toString());
            this.pendingResult = false;
            if(this.won) {
               GameScreen.player.counters[0] += 4;
               GameScreen.player.counters[1] += 8;
               this.game.flying = true;
            } else {
               GameScreen.player.counters[0] -= 2;
               GameScreen.player.counters[1] -= 2;
            }

            GameScreen.shownCounter = 0;
            GameScreen.player.state = 28;
            GameScreen.clockMinutes += 30L;
            GameScreen.scrollLimit -= 5;
            GameScreen.busy = true;
            GameScreen.dialogOpen = false;
            this.game.fadeDone = true;
            this.game.barHeight = 0;
            this.game.cursorSprite.setAnimation(29);
         } else if(!this.game.fadeDone && !this.game.hintShown && !this.game.hintDone && GameScreen.player.counters[0] == GameScreen.player.countersCopy[0] && GameScreen.player.counters[1] == GameScreen.player.countersCopy[1] && GameScreen.player.counters[2] == GameScreen.player.countersCopy[2] && GameScreen.player.counters[3] == GameScreen.player.countersCopy[3]) {
            GameScreen.logMessage("2222222222222222222222222222222222222222222222");
            // Grows 10 per frame up to 160, where the two bars meet at the middle of the 320-pixel
            // screen, 16 frames after being fully open.
            if(this.game.barHeight < 160) {
               this.game.barHeight += 10;
            }

            // closing curtain from top and bottom
            g.setColor(0);
            g.fillRect(0, 0, 240, this.game.barHeight);
            g.fillRect(0, 320 - this.game.barHeight, 240, this.game.barHeight);
            // Grey edge lines are drawn only while the bars have not crossed.
            if(this.game.barHeight <= 320 - this.game.barHeight) {
               g.setColor(128, 128, 128);
               BaseCanvas.drawLine(g, 0, this.game.barHeight, 240, this.game.barHeight);
               BaseCanvas.drawLine(g, 0, 320 - this.game.barHeight, 240, 320 - this.game.barHeight);
            }

            // Fully closed: switch to scene 3, reset the round and set the shared sprites to
            // animation 37.
            if(this.game.barHeight >= 160) {
               this.game.fadingIn = true;
               GameScreen.nextScene = 3;
               this.finished = false;
               this.reset();
               this.won = false;
               this.game.fadingIn = true;
               GameScreen.controller.resetKeys();
               this.game.hitSprite.setAnimation(37);
               this.game.badgePanel.setAnimation(37);
               this.game.cursorSprite.setAnimation(37);
               this.game.effectPanel.setAnimation(37);
            }
         }
      }

      // While clockVisible is set the hint sprite plays; once its animation 10 passes frame 1,
      // control leaves for scene 9 with exitState 5.
      if(this.game.clockVisible) {
         GameScreen.controller.hintSprite.update(GameScreen.tickCount);
         GameScreen.controller.hintSprite.paint(g);
         if(GameScreen.controller.hintSprite.getAnimation() == 10 && GameScreen.controller.hintSprite.getFrame() > 1) {
            this.game.exitState = 5;
            GameScreen.nextScene = 9;
            GameScreen.controller.resetState();
            this.game.reset();
            this.game.clockVisible = false;
         }
      }

      if(!this.finished) {
         // opening curtain
         g.setColor(0);
         g.fillRect(0, 0, 240, this.game.barHeight);
         g.fillRect(0, 320 - this.game.barHeight, 240, this.game.barHeight);
         if(this.game.barHeight <= 320 - this.game.barHeight) {
            g.setColor(128, 128, 128);
            BaseCanvas.drawLine(g, 0, this.game.barHeight, 240, this.game.barHeight);
            BaseCanvas.drawLine(g, 0, 320 - this.game.barHeight, 240, 320 - this.game.barHeight);
         }

         // Shrinks 10 per frame down to 0, and movement and animation wait for barHeight <= 0.
         // Because the close branch above clears finished, this also runs in the frame the curtain
         // closes, drawing it at 160 and reducing it to 150.
         if(this.game.barHeight > 0) {
            this.game.barHeight -= 10;
         } else {
            this.game.barHeight = 0;
         }
      }

   }

   /**
    * Anchor 17 is HCENTER | TOP, centering the label horizontally on x 120.
    */
   public void renderWin(Graphics g) {
      g.setColor(13882323);
      g.fillRect(0, 0, 240, 320);
      g.setColor(0);
      g.drawString("Minigame : Won", 120, 300, 17);
   }

   public void renderLose(Graphics g) {
      g.setColor(13882323);
      g.fillRect(0, 0, 240, 320);
      g.setColor(0);
      g.drawString("Minigame : Lose", 120, 300, 17);
   }

   /**
    * Acts only in scene 5 and before a result; each call handles at most one key press, and an
    * accepted press skips that call's drift.
    */
   public void update() {
      boolean firstPressed = this.game.isLeftPressed() || this.game.isLeftTapped();
      boolean secondPressed = this.game.isRightPressed() || this.game.isRightTapped();
      if(!this.game.isFirePressed()) {
         this.game.isFivePressed();
      }

      switch(GameScreen.nextScene) {
      case 5:
         if(this.finished) {
            return;
         }

         // While messageOpen is set, only input is handled and no time passes.
         if(GameScreen.messageOpen) {
            this.game.handleInput();
            return;
         }

         // A stage ends only once its timer exceeds the threshold, and that whole interval is
         // added to totalTime; with a tickCount of 50 per call the first stage ends at 10050, and
         // three stages push totalTime past 30000, after which stages stop advancing.
         this.timer += GameScreen.tickCount;
         if(this.totalTime <= 30000 && this.stage <= 2) {
            if(this.timer > this.thresholds[this.stage]) {
               this.totalTime += this.timer;
               this.timer = 0;
               ++this.stage;
            }

            switch(this.stage) {
            case 0:
               // Animations are set only on change so they do not restart every frame. Once
               // lost, the player keeps the lose animation.
               if(this.trackSprite.getAnimation() != 0) {
                  this.trackSprite.setAnimation(0);
               }

               if(!this.lost && this.playerSprite.getAnimation() != 0) {
                  this.playerSprite.setAnimation(0);
               }
               break;
            case 1:
               if(this.trackSprite.getAnimation() != 1) {
                  this.trackSprite.setAnimation(1);
               }

               if(!this.lost && this.playerSprite.getAnimation() != 1) {
                  this.playerSprite.setAnimation(1);
               }
               break;
            case 2:
               if(this.trackSprite.getAnimation() != 2) {
                  this.trackSprite.setAnimation(2);
               }

               if(!this.lost && this.playerSprite.getAnimation() != 2) {
                  this.playerSprite.setAnimation(2);
               }
            }
         }

         // the two keys have to be pressed alternately
         if(firstPressed && this.lastDirection) {
            this.lastDirection = false;
            this.targetX = 190;
            // Steps forward only while inside the right limit; a track 232 wide gives a limit of
            // 100. Steps are 4, 5 and 6 by stage, and nothing once stage is 3.
            if(this.position <= (this.trackSprite.getWidth(0) - 32) / 2) {
               switch(this.stage) {
               case 0:
                  this.position += 4;
                  break;
               case 1:
                  this.position += 5;
                  break;
               case 2:
                  this.position += 6;
               }

               this.playerSprite.setX(this.position);
               this.playerSprite.setY(0);
               // A win needs an accepted press after totalTime has reached 30000, that is, after
               // all three stages.
               if(this.totalTime >= 30000) {
                  if(this.resultSprite.getAnimation() != 3) {
                     this.resultSprite.setAnimation(3);
                  }

                  this.finished = true;
                  this.pendingResult = true;
                  this.won = true;
               }
            } else {
               // A press past the right limit marks the loss, but finished is set only once
               // reachedEnd, as stored by render, is also true.
               this.playerSprite.setAnimation(4);
               this.playerSprite.setX(this.position);
               this.playerSprite.setY(0);
               this.lost = true;
               if(this.reachedEnd && this.lost && !this.finished) {
                  if(this.resultSprite.getAnimation() != 4) {
                     this.resultSprite.setAnimation(4);
                  }

                  this.finished = true;
                  this.pendingResult = true;
                  GameScreen.logMessage((new StringBuffer()).append("in lose page 1111:  isResult ").append(this.resultShown).append(" result ").append(this.finished).toString());
               }
            }

            // game.reset() runs after each accepted press, and returning here skips the drift for
            // this call.
            this.game.reset();
            return;
         }

         // Mirror of the branch above for the second key, moving the image drawn at targetX to the
         // other side.
         if(secondPressed && !this.lastDirection) {
            this.lastDirection = true;
            this.targetX = 10;
            if(this.position <= (this.trackSprite.getWidth(0) - 32) / 2) {
               switch(this.stage) {
               case 0:
                  this.position += 4;
                  break;
               case 1:
                  this.position += 5;
                  break;
               case 2:
                  this.position += 6;
               }

               this.playerSprite.setX(this.position);
               this.playerSprite.setY(0);
               if(this.totalTime >= 30000) {
                  if(this.resultSprite.getAnimation() != 3) {
                     this.resultSprite.setAnimation(3);
                  }

                  this.finished = true;
                  this.pendingResult = true;
                  this.won = true;
               }
            } else {
               this.playerSprite.setAnimation(4);
               this.playerSprite.setX(this.position);
               this.playerSprite.setY(0);
               this.lost = true;
               if(this.reachedEnd && this.lost && !this.finished) {
                  if(this.resultSprite.getAnimation() != 4) {
                     this.resultSprite.setAnimation(4);
                  }

                  this.finished = true;
                  this.pendingResult = true;
                  GameScreen.logMessage((new StringBuffer()).append("in lose page 222:  isResult ").append(this.resultShown).append(" result ").append(this.finished).toString());
               }
            }

            this.game.reset();
            return;
         }

         // Drift is applied only while the curtain is fully open and messageOpen is clear. The left
         // limit mirrors the right one.
         if(this.game.barHeight <= 0 && !GameScreen.messageOpen) {
            // Drift is 1, 2 or 3 per update by stage, and nothing at stage 3; passing the left
            // limit sets animation 3 and the loss, with finished again waiting for reachedEnd.
            if(this.position >= -((this.trackSprite.getWidth(0) - 32) / 2)) {
               switch(this.stage) {
               case 0:
                  --this.position;
                  break;
               case 1:
                  this.position -= 2;
                  break;
               case 2:
                  this.position -= 3;
               }

               this.playerSprite.setX(this.position);
               this.playerSprite.setY(0);
            } else {
               if(this.playerSprite.getAnimation() != 3) {
                  this.playerSprite.setAnimation(3);
               }
               this.playerSprite.setX(this.position);
               this.playerSprite.setY(0);
               this.lost = true;
               if(this.reachedEnd && this.lost && !this.finished) {
                  if(this.resultSprite.getAnimation() != 4) {
                     this.resultSprite.setAnimation(4);
                  }

                  this.finished = true;
                  this.pendingResult = true;
                  GameScreen.logMessage((new StringBuffer()).append("in lose page 3333:  isResult ").append(this.resultShown).append(" result ").append(this.finished).toString());
               }
            }
         }
      }

   }
}
