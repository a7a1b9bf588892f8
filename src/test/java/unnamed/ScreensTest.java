/*
 * Drives the inventory, gem combiner, stat allocation, quiz and registration screens through
 * GameHost with key and action presses from a map opened by GameHost.toMap(0). Each test then
 * checks the hero fields, save data and screen states that those screens change. Panels that
 * switch on a later frame are awaited with GameHost.waitFor, and instant changes are asserted
 * straight after the press. Registration.state and ItemCombiner.state are static, so tests read
 * them directly rather than through the game object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import syreRix.gameMIDlet;

public class ScreensTest {
    /**
     * Presses DOWN until the inventory cursor reaches the given row, then FIRE, and waits up to
     * 5000 ms for that row's panel state; the inventory menu must already be showing.
     */
    private static void openRow(gameMIDlet game, int row, int panelState) {
        InventoryScreen inventory = game.inventoryScreen;
        while (inventory.menuRow != row) {
            GameHost.action(game, Canvas.DOWN);
        }
        GameHost.action(game, Canvas.FIRE);
        GameHost.waitFor("the panel", () -> inventory.stateId == panelState, 5000);
    }

    @Test
    public void inventoryEquipsTakesOffAndDropsWithTheHeroStatsFollowing() {
        gameMIDlet game = GameHost.toMap(0);
        Hero hero = game.canvas.hero;
        InventoryScreen inventory = game.inventoryScreen;
        // The hero's second item slot, shown as slot 2 in the equip panel, is rebuilt as the sword
        // to be equipped.
        Equipment sword = hero.parts[1];
        sword.setup((byte) 1, 3, 0);
        // Each slot byte packs two 4-bit fields, here high nibble 2 and low nibble 1 (2 << 4 | 1 =
        // 33); the constants 2 and 12 in the gem sums below match these high nibbles.
        sword.slots[0] = (byte) (2 << 4 | 1);
        sword.slots[1] = (byte) (12 << 4 | 5);
        // The bonuses are read before any change, so each later assertion is a difference against
        // them.
        int melee = hero.powerBonus;
        int hpCap = hero.bonusMaxHp;
        int old = hero.parts[0].primaryValue;
        // Key -6 is the left soft key, as in the FullCanvas constants; it switches to screen state
        // 6 and allocates the inventory's drawing buffer at once.
        GameHost.key(game, -6);
        assertEquals(6, game.canvas.screenState);
        assertNotNull(inventory.buffer);
        GameHost.waitFor("the inventory menu", () -> inventory.stateId == InventoryScreen.STATE_MENU, 5000);

        openRow(game, 0, InventoryScreen.STATE_STATUS);
        // Key -7, the right soft key, closes a panel back to the inventory menu.
        GameHost.key(game, -7);
        GameHost.waitFor("the menu", () -> inventory.stateId == InventoryScreen.STATE_MENU, 5000);

        openRow(game, 1, InventoryScreen.STATE_EQUIP);
        // Slot 2 holds the new sword: equip it in place of the first one.
        GameHost.action(game, Canvas.RIGHT);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(InventoryScreen.STATE_EQUIP_ACTION, inventory.stateId);
        GameHost.action(game, Canvas.FIRE);
        assertSame(sword, hero.parts[0]);
        // Its gems add what the item panel shows: 2 * step + 2 = 4 melee and 6 * step + 12 = 18 HP.
        assertEquals(melee - old + sword.primaryValue + 4, hero.powerBonus);
        assertEquals(hpCap + 18, hero.bonusMaxHp);
        // Take it off again: every bonus goes. The panel looks for a free slot on its next frame.
        GameHost.action(game, Canvas.LEFT);
        GameHost.frames(2);
        // The first FIRE opens the item's action list and the second confirms its first entry,
        // which here takes the item off.
        GameHost.action(game, Canvas.FIRE);
        GameHost.action(game, Canvas.FIRE);
        // Kind 0 marks an empty equipment slot.
        assertEquals(0, hero.parts[0].kind);
        assertEquals(melee - old, hero.powerBonus);
        assertEquals(hpCap, hero.bonusMaxHp);
        // Drop the old sword, now in slot 2.
        GameHost.action(game, Canvas.RIGHT);
        GameHost.action(game, Canvas.FIRE);
        // DOWN moves to the second entry of the action list, which drops the item.
        GameHost.action(game, Canvas.DOWN);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(0, hero.parts[1].kind);

        GameHost.key(game, -7);
        GameHost.waitFor("the menu", () -> inventory.stateId == InventoryScreen.STATE_MENU, 5000);
        openRow(game, 2, InventoryScreen.STATE_SKILL);
        GameHost.action(game, Canvas.DOWN);
        // One DOWN step in the skill panel must leave the cursor's y at exactly 17.
        assertEquals(17, inventory.fabaoCursorY);
        GameHost.key(game, -7);
        GameHost.waitFor("the menu", () -> inventory.stateId == InventoryScreen.STATE_MENU, 5000);
        // The second -7 leaves the inventory for screen state 4, which the wait treats as the map.
        GameHost.key(game, -7);
        GameHost.waitFor("the map", () -> game.canvas.screenState == 4, 5000);
    }

    @Test
    public void inventorySystemPanelSetsSoundAndColourAndRowFourLeavesForTheMenu() {
        gameMIDlet game = GameHost.toMap(0);
        InventoryScreen inventory = game.inventoryScreen;
        GameHost.key(game, -6);
        GameHost.waitFor("the inventory menu", () -> inventory.stateId == InventoryScreen.STATE_MENU, 5000);
        openRow(game, 4, InventoryScreen.STATE_SYSTEM);
        GameHost.action(game, Canvas.RIGHT);
        assertFalse(game.soundOn);
        assertFalse(game.canvas.mapMusic.playing);
        GameHost.action(game, Canvas.LEFT);
        assertTrue(game.soundOn);
        assertTrue(game.canvas.mapMusic.playing);
        GameHost.action(game, Canvas.DOWN);
        GameHost.action(game, Canvas.DOWN);
        // Bits 8 to 15 of themeColor hold the green channel.
        int green = gameMIDlet.themeColor >> 8 & 0xFF;
        Image doll = inventory.gemIcons;
        // Lowering green by 7 must also rebuild gemIcons as a new Image, so a tinted picture
        // cannot come from the old one.
        GameHost.action(game, Canvas.LEFT);
        assertEquals(green - 7, gameMIDlet.themeColor >> 8 & 0xFF);
        assertNotSame(doll, inventory.gemIcons);
        // Progress and experience are set just before leaving, so the values read back after
        // Continue can only come from the save written on the way out.
        GameData.progressTable[0][1] = 2;
        game.canvas.hero.exp = 42;
        GameHost.action(game, Canvas.DOWN);
        GameHost.action(game, Canvas.DOWN);
        // FIRE on the last row leaves for the title menu.
        GameHost.action(game, Canvas.FIRE);
        GameHost.titleMenu(game);
        // Continue brings back the saved hero and the beaten floor-2 boss.
        game.canvas.hero.exp = 0;
        GameData.progressTable[0][1] = 0;
        GameHost.continueToMap(game);
        assertEquals(42, game.canvas.hero.exp);
        assertEquals(2, GameData.progressTable[0][1]);
    }

    @Test
    public void combinerSetsAGemIntoAFreeSocketAndTheHeroStatsFollow() {
        gameMIDlet game = GameHost.toMap(0);
        Hero hero = game.canvas.hero;
        // The item in the second slot is set up as the gem; once it is set into the weapon it is
        // used up, and its slot reads kind 0.
        hero.parts[1].setup((byte) 4, 3, 0);
        int magic = hero.defenseBonus;
        game.openItemCombiner();
        ItemCombiner combiner = game.itemCombiner;
        // A weapon is no gem: step 1 refuses it.
        GameHost.action(game, Canvas.FIRE);
        // State 1 is the gem-picking step. FIRE on the weapon in the first slot leaves it there.
        assertEquals(1, ItemCombiner.state);
        GameHost.action(game, Canvas.RIGHT);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(2, ItemCombiner.state);
        // An empty slot is no target either.
        GameHost.action(game, Canvas.RIGHT);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(2, ItemCombiner.state);
        GameHost.action(game, Canvas.LEFT);
        GameHost.action(game, Canvas.LEFT);
        GameHost.action(game, Canvas.FIRE);
        // State 6 is reached once a gem and a weapon with a free socket are both chosen, and LEFT
        // then FIRE moves it to state 3 with the gem set.
        assertEquals(6, ItemCombiner.state);
        GameHost.action(game, Canvas.LEFT);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(3, ItemCombiner.state);
        Equipment weapon = hero.parts[0];
        assertEquals(3, weapon.slots[0] & 15);
        assertEquals(0, hero.parts[1].kind);
        // The defence bonus rises by 2 * step plus the high nibble of the filled socket.
        assertEquals(magic + 2 * weapon.step + (weapon.slots[0] >> 4 & 15), hero.defenseBonus);
        GameHost.action(game, Canvas.FIRE);
        // FIRE from the result state starts a new combination at state 1.
        assertEquals(1, ItemCombiner.state);
        GameHost.key(game, -7);
        assertEquals(4, game.canvas.screenState);
        // Closing clears the game's reference to the combiner, while the local variable still
        // holds the object.
        assertEquals(null, game.itemCombiner);
        assertNotNull(combiner);
    }

    @Test
    public void statAllocationMovesPointsAndConfirmsOrCancels() {
        gameMIDlet game = GameHost.toMap(0);
        Hero hero = game.canvas.hero;
        // Speed is raised to 8, leaving three points above the floor of 5 that can be moved.
        hero.speed = 8;
        game.openStatAlloc();
        assertEquals(8, game.canvas.screenState);
        // Power is at the floor of 5: nothing can be taken from it.
        GameHost.action(game, Canvas.LEFT);
        GameHost.action(game, Canvas.DOWN);
        for (int i = 0; i < 4; i++) {
            // Four LEFT presses on speed free only three points: 8 goes to 5 and the fourth press
            // is refused by the floor.
            GameHost.action(game, Canvas.LEFT);
        }
        GameHost.action(game, Canvas.UP);
        for (int i = 0; i < 3; i++) {
            // The three freed points go into power, 5 to 8.
            GameHost.action(game, Canvas.RIGHT);
        }
        GameHost.action(game, Canvas.UP);
        // UP from the first row reaches the row where FIRE confirms, closes the screen and returns
        // to state 4.
        GameHost.action(game, Canvas.FIRE);
        assertEquals(4, game.canvas.screenState);
        assertEquals(8, hero.power);
        assertEquals(5, hero.speed);
        // Cancel leaves the stats as they are, and the next opening has no point to give.
        game.openStatAlloc();
        GameHost.action(game, Canvas.DOWN);
        // Speed is already at its floor of 5, so this LEFT frees nothing.
        GameHost.action(game, Canvas.LEFT);
        GameHost.key(game, -7);
        assertEquals(4, game.canvas.screenState);
        assertEquals(8, hero.power);
        game.openStatAlloc();
        // With no point left, RIGHT on power cannot raise it, so the confirm keeps power at 8.
        GameHost.action(game, Canvas.RIGHT);
        GameHost.action(game, Canvas.UP);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(4, game.canvas.screenState);
        assertEquals(8, hero.power);
    }

    @Test
    public void quizAllRightOpensTheFloorFourGateAndAWrongAnswerEndsIt() {
        gameMIDlet game = GameHost.toMap(0);
        Hero hero = game.canvas.hero;
        game.openQuiz();
        assertEquals(13, game.canvas.screenState);
        for (int q = 1; q <= 5; q++) {
            // The answer is a 1-based option number, so subtracting 1 gives the selectedOption
            // index the cursor must reach.
            int right = Integer.parseInt(game.quizDialog.answer) - 1;
            while (game.quizDialog.selectedOption != right) {
                GameHost.action(game, Canvas.DOWN);
            }
            GameHost.action(game, Canvas.FIRE);
        }
        assertEquals(1, game.quizDialog.state);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(4, game.canvas.screenState);
        // Five right answers set flag 2, which GameHost.getBit reads from hero.flags.
        assertEquals(1, gameMIDlet.getBit(hero.flags, 2));

        // Writing 1 clears flag 2 before the second run, so the zero asserted at the end of the
        // run really shows that it stayed unset.
        hero.flags = 1;
        game.openQuiz();
        // Taking the answer mod 4 picks the option after the right one, wrapping round. For answer
        // 2, index 2 is chosen while the right index is 1; for answer 4, index 0 is chosen.
        int wrong = Integer.parseInt(game.quizDialog.answer) % 4;
        while (game.quizDialog.selectedOption != wrong) {
            GameHost.action(game, Canvas.DOWN);
        }
        GameHost.action(game, Canvas.FIRE);
        assertEquals(2, game.quizDialog.state);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(4, game.canvas.screenState);
        assertEquals(0, gameMIDlet.getBit(hero.flags, 2));
    }

    @Test
    public void registrationTextScrollsWhileAKeyIsHeldAndNoFurtherThanItRuns() throws Exception {
        gameMIDlet game = GameHost.toMap(0);
        Registration.state = Registration.INIT;
        game.canvas.subState = 1;
        // Reflection reads the static one-element arrays that hold the text's current top and the
        // end it reaches in each paint.
        int[] top = (int[]) GameHost.field(Registration.class, null, "baseY");
        int[] bottom = (int[]) GameHost.field(Registration.class, null, "currentY");
        // The text panel ends 28 pixels above the bottom of the screen.
        int panelBottom = GameData.screenHeight - 28;
        int down = game.canvas.getKeyCode(Canvas.DOWN);
        int up = game.canvas.getKeyCode(Canvas.UP);
        // Held DOWN scrolls the long intro until its end has come up into the panel, then stops.
        game.canvas.keyPressed(down);
        GameHost.waitFor("the scroll to stop", () -> {
            int seen = top[0];
            GameHost.frames(3);
            // The scroll counts as stopped once the top is negative, so the text has moved, and no
            // longer changes over three frames.
            return seen < 0 && seen == top[0];
        }, 30000);
        int end = top[0];
        // Each paint rewrites the text's end from its start: the largest of a few reads is whole.
        int textEnd = bottom[0];
        for (int i = 0; i < 10; i++) {
            // Sampling about every 13 ms across ten reads catches at least one paint that has
            // finished writing the end.
            Thread.sleep(13);
            textEnd = Math.max(textEnd, bottom[0]);
        }
        // Scrolling stops with the text's end at most 8 pixels above the panel's bottom and never
        // below it.
        assertTrue(textEnd <= panelBottom && textEnd > panelBottom - 8);
        game.canvas.keyReleased(down);
        // Releasing UP stops the scroll back; held, it goes back to the top and stops there.
        game.canvas.keyPressed(up);
        GameHost.waitFor("the scroll back", () -> top[0] > end, 5000);
        game.canvas.keyReleased(up);
        GameHost.frames(1);
        int stopped = top[0];
        GameHost.frames(3);
        // Three more frames leave the top where it stopped, so the scroll ends as soon as UP is
        // released.
        assertEquals(stopped, top[0]);
        game.canvas.keyPressed(up);
        GameHost.waitFor("the top", () -> top[0] >= 0, 20000);
        GameHost.frames(3);
        int rest = top[0];
        GameHost.frames(3);
        game.canvas.keyReleased(up);
        // Held UP keeps the top at the position it rests in once it has reached 0 or more.
        assertEquals(rest, top[0]);
    }

    @Test
    public void registrationSendingFailsAndGivingUpReturnsToTheTitleMenu() {
        gameMIDlet game = GameHost.toMap(0);
        game.canvas.subState = 1;
        assertEquals(Registration.INIT, Registration.state);
        GameHost.key(game, -6);
        // The left soft key moves registration from INIT to SENDING; a second press sends and
        // fails within 10 s.
        assertEquals(Registration.SENDING, Registration.state);
        GameHost.key(game, -6);
        GameHost.waitFor("the failure", () -> Registration.state == Registration.FAIL, 10000);
        // Retry sends again and fails again: there is no sms: connection here.
        GameHost.key(game, -6);
        assertEquals(Registration.SENDING, Registration.state);
        GameHost.key(game, -6);
        GameHost.waitFor("the failure", () -> Registration.state == Registration.FAIL, 10000);
        // Hiding the canvas does not pause the game while registration shows.
        game.canvas.hideNotify();
        assertFalse(game.canvas.paused);
        // Experience set just before giving up must come back from loadProgress, so the save is
        // written on the way to the title menu.
        game.canvas.hero.exp = 7;
        GameHost.key(game, -7);
        assertEquals(0, game.canvas.subState);
        GameHost.waitFor("the title menu", () -> game.canvas.screenState == 1, 20000);
        game.canvas.hero.exp = 0;
        game.loadProgress();
        assertEquals(7, game.canvas.hero.exp);
    }
}
