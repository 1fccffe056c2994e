import javax.microedition.lcdui.Graphics;

public class PlayerController {

   /**
    * Draw position used by paint for the sprite and its overlay frames; whenever an action ends
    * and the player returns to idle, update resets it to GameScreen.playerX and
    * GameScreen.frameCounter.
    */
   public int posX;
   public int posY;
   /**
    * Chooses the animation in update and the overlay frames in paint; 0 is idle, and update sets
    * it back to 0 when most actions end, except that 13 moves on to 14.
    */
   public byte state;
   /**
    * hitWidth and hitHeight are only set by the constructor; nothing in this class reads them.
    */
   public int hitWidth;
   public int hitHeight;
   /**
    * Five counters that start at 5, 5, 10, 10, 10; update compares index 1 and 2 against 20 or 40
    * to choose commands, and checks index 4 for zero at the end of state 28.
    */
   public short[] counters;
   /**
    * Filled with the counters' starting values in the constructor and not read anywhere else in
    * this class.
    */
   public short[] countersCopy;
   public Sprite sprite;
   /**
    * The constructor leaves altSprite null, so it must be assigned before update or paint reaches
    * a path that uses it (states 17 to 19, or stage 1 while GameScreen.busy), or that call throws
    * NullPointerException.
    */
   public Sprite altSprite;
   public GameScreen game;
   public SpriteData sheet;
   public SpriteData auxSheet;
   /**
    * Holds the result of the last advance call and starts true; the checks in update treat a false
    * value as the end of the current animation.
    */
   boolean animDone;

   public PlayerController(GameScreen g) {
      this.game = g;
      this.posX = 120;
      this.posY = 180;
      this.state = 0;
      this.hitWidth = 8;
      this.hitHeight = 4;
      this.animDone = true;
      this.counters = new short[5];
      this.countersCopy = new short[5];
      this.counters[0] = 5;
      this.counters[1] = 5;
      this.counters[2] = 10;
      this.counters[3] = 10;
      this.counters[4] = 10;

      for(int i = 0; i < this.counters.length; ++i) {
         this.countersCopy[i] = this.counters[i];
      }

      // The part sets are attached to the sheet before the Sprite is built from it.
      this.sheet = ResourceLoader.getTable(2051);
      this.sheet.setPartSets(ResourceLoader.loadSprites(2059));
      this.sprite = new Sprite(this.sheet);
      this.sprite.setAction(7);
   }

   public void update(int dt) {
      // pick the animation that belongs to the current state
      switch(this.state) {
      case 0:
         // While idle, an action left over from a finished movement is swapped for its matching
         // action: 1 becomes 7, 2 becomes 5, 3 becomes 6 and 4 becomes 8; any other action keeps
         // running.
         switch(this.sprite.getAction()) {
         case 1:
            this.sprite.setAction(7);
            break;
         case 2:
            this.sprite.setAction(5);
            break;
         case 3:
            this.sprite.setAction(6);
            break;
         case 4:
            this.sprite.setAction(8);
            break;
         default:
            break;
         }
         break;
      case 1:
         // This pattern starts the action when a different one is showing, and also restarts it
         // each time the previous advance returned false. For example, in state 1 with action 2
         // already playing, setAction(2) is called only when animDone is false.
         if(!this.animDone || this.sprite.getAction() != 2) {
            this.sprite.setAction(2);
         }
         break;
      case 2:
         if(!this.animDone || this.sprite.getAction() != 3) {
            this.sprite.setAction(3);
         }
         break;
      case 3:
         if(!this.animDone || this.sprite.getAction() != 4) {
            this.sprite.setAction(4);
         }
         break;
      case 4:
         if(!this.animDone || this.sprite.getAction() != 1) {
            this.sprite.setAction(1);
         }
         break;
      case 5:
         // States 5 and 28 set their action only when it differs and ignore animDone, so they
         // never restart a finished animation.
         if(this.sprite.getAction() != 0) {
            this.sprite.setAction(0);
         }
         break;
      case 6:
         if(!this.animDone || this.sprite.getAction() != 17) {
            this.sprite.setAction(17);
         }
         break;
      case 7:
         if(!this.animDone || this.sprite.getAction() != 9) {
            this.sprite.setAction(9);
         }
         break;
      case 8:
         if(!this.animDone || this.sprite.getAction() != 16) {
            this.sprite.setAction(16);
         }
         break;
      case 9:
         if(!this.animDone || this.sprite.getAction() != 10) {
            this.sprite.setAction(10);
         }
         break;
      case 10:
         // The condition reduces to !hasBonusA: without bonus A, every update sets action 12 and
         // moves the player to the target point minus the screen offset.
         if((!this.game.hasBonusA || !this.animDone || this.sprite.getAction() != 12) && !this.game.hasBonusA) {
            this.sprite.setAction(12);
            this.posX = GameScreen.targetX - GameScreen.offsetX;
            this.posY = GameScreen.targetY - GameScreen.offsetY;
         }
         break;
      case 11:
         if(!this.animDone || this.sprite.getAction() != 13) {
            this.sprite.setAction(13);
         }
         break;
      case 12:
         if(!this.animDone || this.sprite.getAction() != 20) {
            this.sprite.setAction(20);
         }
         break;
      case 13:
      case 14:
         // States 13, 14 and 20 to 27 join the tests with and, so the action changes only after an
         // animation has ended and a different action is showing.
         if(!this.animDone && this.sprite.getAction() != 14) {
            this.sprite.setAction(14);
         }
         break;
      case 15:
         if(!this.animDone || this.sprite.getAction() != 15) {
            this.sprite.setAction(15);
         }
         break;
      case 16:
         if(!this.animDone || this.sprite.getAction() != 18) {
            this.sprite.setAction(18);
         }
         break;
      case 17:
         // States 17 to 19 drive altSprite, not the main sprite.
         if(!this.animDone || this.altSprite.getAction() != 0) {
            this.altSprite.setAction(0);
         }
         break;
      case 18:
         if(!this.animDone || this.altSprite.getAction() != 2) {
            this.altSprite.setAction(2);
         }
         break;
      case 19:
         if(!this.animDone || this.altSprite.getAction() != 1) {
            this.altSprite.setAction(1);
         }
         break;
      case 20:
         if(!this.animDone && this.sprite.getAction() != 11) {
            this.sprite.setAction(11);
         }
         break;
      case 21:
         if(!this.animDone && this.sprite.getAction() != 26) {
            this.sprite.setAction(26);
         }
         break;
      case 22:
         if(!this.animDone && this.sprite.getAction() != 29) {
            this.sprite.setAction(29);
         }
         break;
      case 23:
         if(!this.animDone && this.sprite.getAction() != 30) {
            this.sprite.setAction(30);
         }
         break;
      case 24:
         if(!this.animDone && this.sprite.getAction() != 27) {
            this.sprite.setAction(27);
         }
         break;
      case 25:
         if(!this.animDone && this.sprite.getAction() != 22) {
            this.sprite.setAction(22);
         }
         break;
      case 26:
         // State 26 also restarts action 24 after an animation ends while GameScreen.busy is
         // false, even if action 24 is already set.
         if(!this.animDone && this.sprite.getAction() != 24 || !this.animDone && !GameScreen.busy) {
            this.sprite.setAction(24);
         }
         break;
      case 27:
         if(!this.animDone && this.sprite.getAction() != 23) {
            this.sprite.setAction(23);
         }
         break;
      case 28:
         if(this.sprite.getAction() != 33) {
            this.sprite.setAction(33);
         }
         break;
      case 29:
         if(!this.animDone || this.sprite.getAction() != 19) {
            this.sprite.setAction(19);
         }
         break;
      default:
         break;
      }

      // The main sprite always advances. In stage 1 while busy, except in states 20 and 28,
      // animDone is overwritten with the altSprite result, so altSprite's animation decides when
      // the action ends.
      this.animDone = this.sprite.advance(dt);
      if(GameScreen.stage == 1 && GameScreen.busy && this.state != 20 && this.state != 28) {
         this.animDone = this.altSprite.advance(dt);
      }

      // state 21 finished: choose the follow-up command from the counters
      if(this.state == 21 && !this.animDone) {
         // On day 1, for example, counters[1]=15 and counters[2]=25 give command 49. The last test
         // is true whenever it is reached, so one of the four commands is always picked.
         if(this.game.dayNumber == 1) {
            if(this.counters[1] < 20 && this.counters[2] < 20) {
               GameScreen.currentCommand = 47;
            } else if(this.counters[1] < 20) {
               GameScreen.currentCommand = 49;
            } else if(this.counters[2] < 20) {
               GameScreen.currentCommand = 52;
            } else if(this.counters[1] >= 20 && this.counters[2] >= 20) {
               GameScreen.currentCommand = 51;
            }
         } else if(this.game.dayNumber == 3) {
            // On day 3, low rahulAffection takes priority over the counters; on any other day
            // currentCommand keeps its previous value and is still sent below.
            if(this.game.datingScene.rahulAffection < 35) {
               GameScreen.currentCommand = 69;
            } else if(this.counters[2] < 40) {
               GameScreen.currentCommand = 89;
            } else if(this.counters[2] >= 40) {
               GameScreen.currentCommand = 51;
            }
         }

         GameScreen.messageOpen = true;
         GameScreen.commandActive = false;
         this.game.sendCurrentCommand();
         GameScreen.controller.resetKeys();
         this.posX = GameScreen.playerX;
         this.posY = GameScreen.frameCounter;
         this.sprite.setAction(this.game.defaultAction);
         this.state = 0;
      }

      // a busy animation has ended: apply its effects and return to idle
      if(GameScreen.busy && !this.animDone && this.state != 14 && (this.state != 10 || !this.game.hasBonusA)) {
         // Finishing state 28 on day 2 with counters[4] at zero records the bonus minute, shows
         // HUD action 39, clears row 5 of highScores and sets hurryBoost.
         if(this.state == 28 && this.game.dayNumber == 2 && this.counters[4] == 0) {
            GameScreen.bonusRecorded = true;
            GameScreen.bonusTime = (int)GameScreen.clockMinutes;
            this.game.hudMenu.setAction(39);
            GameScreen.highScores[5][0] = 0L;
            GameScreen.highScores[5][1] = 0L;
            GameScreen.hurryBoost = true;
         }

         if(this.state == 5) {
            GameScreen.bonusRecorded = false;
         }

         if(this.state == 28 && this.game.dayNumber == 3 && !this.game.boosting && !this.game.memoryGameWon) {
            GameScreen.commandMessage = 84;
            GameScreen.commandActive = true;
            GameScreen.messageOpen = true;
            this.game.sendCurrentCommand();
         } else if(this.state == 28 && this.game.dayNumber == 6 && !GameScreen.endingActive) {
            GameScreen.commandMessage = 107;
            GameScreen.commandActive = true;
            GameScreen.messageOpen = true;
            this.game.sendCurrentCommand();
         }

         // State 13 hands over to 14 instead of idling; because state 14 is excluded from the test
         // above, it stays in place until something else changes it.
         if(this.state == 13) {
            this.state = 14;
            this.game.heartAnim.setAction(0);
         } else if(this.state == 5 && GameScreen.clockMinutes > 1430L) {
            GameScreen.busy = false;
         } else {
            if(this.state == 10) {
               this.game.bubbleSprite.setAction(1);
            }

            this.posX = GameScreen.playerX;
            this.posY = GameScreen.frameCounter;
            GameScreen.busy = false;
            GameScreen.controller.resetKeys();
            GameScreen.dialogOpen = true;
            // The cursor is set to action 30 unless it already shows that action with fadeDone
            // set.
            if(this.game.cursorSprite.getAction() != 30 || !this.game.fadeDone) {
               this.game.cursorSprite.setAction(30);
               this.game.fadeDone = true;
            }

            if(this.state == 15) {
               this.sprite.setAction(8);
            } else if(this.state == 20) {
               this.sprite.setAction(5);
               // State 20 places the idle sprite relative to the target: 9 pixels left plus half
               // the frame width, and 63 pixels down plus the full frame height, both shifted by
               // the screen offset.
               this.posX = GameScreen.targetX - 9 - GameScreen.offsetX + this.sprite.getWidth(0) / 2;
               this.posY = GameScreen.targetY + 63 - GameScreen.offsetY + this.sprite.getHeight(0);
            } else if(this.state == 19) {
               this.sprite.setAction(7);
            } else {
               this.sprite.setAction(this.game.defaultAction);
            }

            this.state = 0;
         }
      }

   }

   public void paint(Graphics g) {
      switch(GameScreen.stage) {
      case 0:
         // The state 8 frame is painted before the sprite so it lies underneath, while the state
         // 11 and 9 frames are painted after it, on top.
         if(this.state == 8) {
            this.game.actionButton9.paintFrame(g, 4, this.posX, this.posY, 0);
         }

         // State 14 hides the player sprite completely.
         if(this.state != 14) {
            this.sprite.draw(g, this.posX, this.posY, 0);
         }

         if(this.state == 11) {
            this.game.actionButton7.paintFrame(g, 6, this.posX, this.posY, 0);
         } else if(this.state == 9) {
            this.game.actionButton8.paintFrame(g, 1, this.posX, this.posY, 0);
         }
         break;
      case 1:
         // Uses the same test as update: whichever sprite is being advanced in stage 1 is the one
         // drawn.
         if(!GameScreen.busy || this.state == 20 || this.state == 28) {
            this.sprite.draw(g, this.posX, this.posY, 0);
            return;
         }

         this.altSprite.draw(g, this.posX, this.posY, 0);
         return;
      case 2:
      case 3:
         this.sprite.draw(g, this.posX, this.posY, 0);
         break;
      default:
         break;
      }

   }
}
