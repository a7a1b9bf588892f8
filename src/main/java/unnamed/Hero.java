/*
 * Holds the player character's stats, equipment and position on a 16-pixel tile grid, and turns
 * commands into moves and drawing. reset sets up a new character with starting items, while
 * respawn reloads progress and refills hp and mp. applyFrameBonus and removeFrameBonus add and
 * subtract the same item and gem bonuses into shared bonus fields, and the hp and mp caps are the
 * base plus bonus values. move reads command, checks the tile map, shifts the pixel position by a
 * whole tile and picks an animation or facing, and paint then draws according to direction.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class Hero extends TilePos {
   public GameCanvas map;
   public Animation anim;
   public gameMIDlet midlet;
   /**
    * Pixel coordinates of the hero's tile center in map space. Screen position is these minus the
    * camera offset plus half the screen size.
    */
   public int posX;
   public int posY;
   /**
    * Facing code read by paint: 0 down, 4 up, 8 left, 12 right, and -1 right after a successful
    * step.
    */
   public int direction;
   public int baseMaxHp;
   public int baseMaxMp;
   public int bonusMaxHp;
   public int bonusMaxMp;
   public int hp;
   public int mp;
   public byte power;
   public byte speed;
   public byte defense;
   public byte agility;
   public int powerBonus;
   public int speedBonus;
   public int defenseBonus;
   public int agilityBonus;
   public byte savedFloor;
   public byte level;
   public int exp;
   public byte clearedFloor;
   public byte flags;
   /**
    * Command consumed by move: 1 to 4 try to step up, left, down or right, and 6 to 9 only turn to
    * face up, left, down or right. Any other value updates only the tile fields.
    */
   public int command;
   public byte hpRegainChance;
   public byte mpRegainChance;
   /**
    * Twelve equipment slots, each given an Equipment in the constructor so no slot starts out
    * null.
    */
   public Equipment[] parts;
   public static final byte[] STEPS = new byte[]{5, 10, 15, 20, 25};

   public Hero(gameMIDlet midlet, GameCanvas map, int tileX, int tileY, int width, int height) {
      super(tileX, tileY, width, height);
      this.midlet = midlet;
      this.map = map;
      this.parts = new Equipment[12];

      for(byte i = 0; i < 12; ++i) {
         this.parts[i] = new Equipment(midlet);
      }

      this.anim = new Animation(midlet, "/res/player_2.ani");
      // A tile is 16 pixels and the hero sits at its center, so tileX 3 gives posX 3 * 16 + 8 =
      // 56.
      this.posX = tileX * 16 + 8;
      this.posY = tileY * 16 + 8;
   }

   public final void reset() {
      // Setting level, flags and savedFloor to 1 marks a fresh start. clearedFloor is cleared further
      // down.
      this.level = this.flags = this.savedFloor = 1;
      this.exp = 0;
      this.power = this.speed = this.defense = this.agility = 5;
      this.baseMaxHp = 20;
      this.baseMaxMp = 25;
      // Slots 0, 4 and 8 get starting items of types 1, 2 and 3. Their bonuses are applied before
      // hp and mp are computed, so the starting caps include any gem offsets.
      this.parts[0].setup((byte)1, 1, 0);
      this.parts[4].setup((byte)2, 1, 0);
      this.parts[8].setup((byte)3, 1, 0);
      this.applyFrameBonus(this.parts[0]);
      this.applyFrameBonus(this.parts[4]);
      this.applyFrameBonus(this.parts[8]);
      this.hp = this.baseMaxHp + this.bonusMaxHp;
      this.mp = this.baseMaxMp + this.bonusMaxMp;
      this.clearedFloor = 0;
      this.tileY = 0;
      this.tileX = 0;
      this.posY = this.posX = -16;
   }

   public final void respawn() {
      // hp and mp are recomputed after loadProgress returns, so they use whatever caps are in
      // place once it has run.
      this.midlet.loadProgress();
      this.hp = this.baseMaxHp + this.bonusMaxHp;
      this.mp = this.baseMaxMp + this.bonusMaxMp;
      // Respawn always uses the pixel spot (96, 192), which is tile (6, 12), and refills hp and
      // mp to their caps.
      this.posX = 96;
      this.posY = 192;
   }

   public final void applyFrameBonus(Equipment it) {
      // Kind 1 feeds power, kinds 2 and 3 feed speed and agility, and kind 5 feeds defense. Any
      // other kind adds nothing itself, but its gems are still counted below.
      switch (it.kind) {
         case 1:
            this.powerBonus += it.primaryValue;
            break;
         case 2:
         case 3:
            this.speedBonus += it.primaryValue;
            this.agilityBonus += it.secondaryValue;
            break;
         case 5:
            this.defenseBonus += it.primaryValue;
      }

      // low nibble of a gem selects the stat, high nibble adds to the bonus
      for(int j = 0; j < 4; ++j) {
         // A zero slot is empty and skipped. A gem whose low nibble is 0 or 9 to 15 matches no
         // case and adds nothing.
         if (it.slots[j] != 0) {
            // Stat gems scale by 2 per step, cap gems by 6 and regain gems by 8, and the mask
            // keeps the added nibble in 0 to 15. Example: gem 0x35 with step 2 selects case 5 and
            // adds 6 * 2 + 3 = 15 to bonusMaxHp.
            switch (it.slots[j] & 15) {
               case 1:
                  this.powerBonus += 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 2:
                  this.speedBonus += 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 3:
                  this.defenseBonus += 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 4:
                  this.agilityBonus += 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 5:
                  this.bonusMaxHp += 6 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 6:
                  this.bonusMaxMp += 6 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 7:
                  this.hpRegainChance += 8 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 8:
                  this.mpRegainChance += 8 * it.step + (it.slots[j] >> 4 & 15);
            }
         }
      }

   }

   /**
    * This must subtract exactly what applyFrameBonus added for the same slot. If kind, primaryValue,
    * secondaryValue, step or slots change while the item is applied, the stats drift.
    */
   public final void removeFrameBonus(Equipment it) {
      switch (it.kind) {
         case 1:
            this.powerBonus -= it.primaryValue;
            break;
         case 2:
         case 3:
            this.speedBonus -= it.primaryValue;
            this.agilityBonus -= it.secondaryValue;
            break;
         case 5:
            this.defenseBonus -= it.primaryValue;
      }

      for(int j = 0; j < 4; ++j) {
         if (it.slots[j] != 0) {
            switch (it.slots[j] & 15) {
               case 1:
                  this.powerBonus -= 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 2:
                  this.speedBonus -= 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 3:
                  this.defenseBonus -= 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 4:
                  this.agilityBonus -= 2 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 5:
                  this.bonusMaxHp -= 6 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 6:
                  this.bonusMaxMp -= 6 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 7:
                  this.hpRegainChance -= 8 * it.step + (it.slots[j] >> 4 & 15);
                  break;
               case 8:
                  this.mpRegainChance -= 8 * it.step + (it.slots[j] >> 4 & 15);
            }
         }
      }

      // Removing an item can shrink the caps baseMaxHp + bonusMaxHp and baseMaxMp + bonusMaxMp, so hp and mp
      // are clamped down to stay within them. Applying a bonus never raises hp or mp.
      if (this.hp > this.baseMaxHp + this.bonusMaxHp) {
         this.hp = this.baseMaxHp + this.bonusMaxHp;
      }

      if (this.mp > this.baseMaxMp + this.bonusMaxMp) {
         this.mp = this.baseMaxMp + this.bonusMaxMp;
      }

   }

   public final void move() {
      // The tile fields are taken from the position before this call's step, so after a successful
      // move they trail by one tile until the next call.
      this.tileX = (byte)(this.posX / 16);
      this.tileY = (byte)(this.posY / 16);
      switch (this.command) {
         case 1:
            // Moving up needs the row one tile above to be walkable at three points: the hero's x,
            // 16 pixels left of it and 8 pixels right of it.
            if (this.map.tileMap.isWalkable(this.posX, this.posY - 16) && this.map.tileMap.isWalkable(this.posX - 16, this.posY - 16) && this.map.tileMap.isWalkable(this.posX + 8, this.posY - 16)) {
               // play is called only when a different animation is current, so repeated steps in
               // the same direction leave the running animation alone.
               if (this.anim.currentAnim != 0) {
                  this.anim.play(0, this.posX - this.map.cameraX + GameData.screenWidth / 2, this.posY - this.map.cameraY + GameData.screenHeight / 2);
                  this.anim.advance();
               }

               // A direction of -1 tells paint that the hero is walking rather than standing in a
               // fixed pose.
               this.direction = -1;
               this.posY -= 16;
               return;
            }

            // When blocked, the hero faces up and the animation is cleared, so paint draws the
            // standing up frame.
            this.direction = 4;
            this.anim.currentAnim = -1;
            return;
         case 2:
            // Horizontal moves test a single point on the hero's own row: 32 pixels left of posX
            // here, and 24 pixels right of it for case 4.
            if (this.map.tileMap.isWalkable(this.posX - 16 - 16, this.posY)) {
               if (this.anim.currentAnim != 1) {
                  this.anim.play(1, this.posX - this.map.cameraX + GameData.screenWidth / 2, this.posY - this.map.cameraY + GameData.screenHeight / 2);
                  this.anim.advance();
               }

               this.direction = -1;
               this.posX -= 16;
               return;
            }

            this.direction = 8;
            this.anim.currentAnim = -1;
            return;
         case 3:
            // Moving down mirrors moving up: it tests the row one tile below at x, x - 16 and x +
            // 8.
            if (this.map.tileMap.isWalkable(this.posX, this.posY + 16) && this.map.tileMap.isWalkable(this.posX - 16, this.posY + 16) && this.map.tileMap.isWalkable(this.posX + 8, this.posY + 16)) {
               if (this.anim.currentAnim != 2) {
                  this.anim.play(2, this.posX - this.map.cameraX + GameData.screenWidth / 2, this.posY - this.map.cameraY + GameData.screenHeight / 2);
                  this.anim.advance();
               }

               this.direction = -1;
               this.posY += 16;
               return;
            }

            this.direction = 0;
            this.anim.currentAnim = -1;
            return;
         case 4:
            if (this.map.tileMap.isWalkable(this.posX + 8 + 16, this.posY)) {
               if (this.anim.currentAnim != 3) {
                  this.anim.play(3, this.posX - this.map.cameraX + GameData.screenWidth / 2, this.posY - this.map.cameraY + GameData.screenHeight / 2);
                  this.anim.advance();
               }

               this.direction = -1;
               this.posX += 16;
               return;
            }

            // After this, execution falls into default, which only ends the switch.
            this.direction = 12;
            this.anim.currentAnim = -1;
         default:
            break;
         // Commands 6 to 9 turn the hero without testing the map or moving, and they leave the
         // animation state unchanged.
         case 6:
            this.direction = 4;
            break;
         case 7:
            this.direction = 8;
            break;
         case 8:
            this.direction = 0;
            break;
         case 9:
            this.direction = 12;
      }

   }

   public final void syncAnim() {
      // The hero is moved to its current screen spot after any camera change and advanced without
      // calling play, so the running animation keeps its place.
      this.anim.setPosition(this.posX - this.map.cameraX + GameData.screenWidth / 2, this.posY - this.map.cameraY + GameData.screenHeight / 2);
      this.anim.advance();
   }

   public final void paint(Graphics g) {
      this.anim.paint(g);
      // The facing code maps to the frame index of the matching walk animation in move: up 0, left
      // 1, down 2, right 3.
      switch (this.direction) {
         case 0:
            this.anim.drawFrame(g, 2);
            break;
         case 4:
            this.anim.drawFrame(g, 0);
            break;
         case 8:
            this.anim.drawFrame(g, 1);
            break;
         case 12:
            this.anim.drawFrame(g, 3);
            break;
         default:
            // While walking, a still frame is drawn only if no animation is running and the canvas
            // subState is 0.
            if (this.anim.currentAnim == -1 && this.midlet.canvas.subState == 0) {
               this.anim.drawFrame(g, 0);
            }
      }

   }
}
