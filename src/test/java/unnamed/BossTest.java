/*
 * Drives boss fights through the running MIDlet. beatBoss puts the hero on a boss spot read from
 * GameData.progressTable, waits for the battle, pages through the opening talk, leaves the boss
 * one hit point and pages through its last words, checking event ids derived from the entry index.
 * The tests then finish the fight with BattleTest's reward helpers and check that the entry's
 * column 1 has gone from 1 to 2, or that the ending scroll leads back to the title menu. A third
 * test checks the help scenes that a first battle shows once canvas.flags[0] is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import syreRix.gameMIDlet;

public class BossTest {
    /** Talks through the boss's opening words, then leaves it one hit point and talks it down. */
    private static BattleScreen beatBoss(gameMIDlet game, int entry) {
        // A hero strong enough to outlast any boss.
        game.canvas.hero.baseMaxHp = game.canvas.hero.hp = 5000;
        // The hero stands two tiles above the tile that columns 2 and 3 of the entry give;
        // BattleTest.fight then waits up to 20 s for the battle screen.
        MapFloorsTest.standOn(game, GameData.progressTable[entry][2], GameData.progressTable[entry][3] - 2);
        BattleScreen battle = BattleTest.fight(game);
        // Column 1 reads 1 while the boss is being fought and 2 once it is beaten, as the first
        // test checks after collecting.
        assertEquals(1, GameData.progressTable[entry][1]);
        // Enemy type and both event ids follow the entry: entry 2 gives type 5, opening talk 6 and
        // last words 7.
        assertEquals(entry + 3, battle.enemy.type);
        GameHost.talkThrough(game);
        assertEquals(entry * 2 + 2, game.canvas.events.eventId);
        GameHost.waitFor("the player's turn", () -> battle.state == 1, 20000);
        // With one hit point left, the hero's next blow ends the fight, and the game shows the
        // boss's last words as state 16.
        battle.enemy.hp = 1;
        GameHost.waitFor("the boss's last words", () -> battle.state == 16, 30000);
        GameHost.talkThrough(game);
        assertEquals(entry * 2 + 3, game.canvas.events.eventId);
        return battle;
    }

    @Test
    public void aBossSpotStartsItsTalkAndBeatingItMarksItsEntryDone() {
        gameMIDlet game = MapFloorsTest.toFloor(6);
        assertNotNull(game.canvas.tileMap.bossAnimation);
        beatBoss(game, 2);
        BattleTest.collect(game);
        assertEquals(2, GameData.progressTable[2][1]);
        assertEquals(1, gameMIDlet.getBit(game.canvas.hero.flags, 3));
    }

    @Test
    public void beatingTheLastBossRollsTheEndingBackToTheTitleMenu() {
        // Floor 10 holds entry 4, and beating it leads to the ending scroll instead of the map, so
        // only closeReward is used and not collect.
        gameMIDlet game = MapFloorsTest.toFloor(10);
        beatBoss(game, 4);
        BattleTest.closeReward(game);
        GameHost.waitFor("the ending scroll", () -> game.canvas.screenState == 10, 30000);
        assertEquals(1, game.scrollPanel.mode);
        assertEquals(2, GameData.progressTable[4][1]);
        GameHost.action(game, Canvas.FIRE);
        GameHost.waitFor("the title menu", () -> game.canvas.screenState == 1, 30000);
    }

    @Test
    public void theFirstBattleOfANewGameShowsTheHelpScenes() {
        gameMIDlet game = MapFloorsTest.toFloor(1);
        // With this flag set, the battle opens with help scene -5 before the player's first turn.
        game.canvas.flags[0] = true;
        BattleScreen battle = BattleTest.meetEnemy(game, 0);
        GameHost.waitFor("the first help scene", () -> battle.state == 14, 20000);
        GameHost.talkThrough(game);
        assertEquals(-5, game.canvas.events.eventId);
        assertEquals(1, battle.state);
        // Once both sides are hurt, the second scene.
        battle.enemy.hp = battle.enemy.maxHp - 1;
        game.canvas.hero.hp = 1;
        GameHost.waitFor("the second help scene", () -> battle.state == 14, 20000);
        GameHost.talkThrough(game);
        assertEquals(-6, game.canvas.events.eventId);
        assertTrue(game.canvas.flags[1]);
        // The first key of a combo brings the third.
        GameHost.waitFor("the player's turn", () -> battle.state == 1, 20000);
        GameHost.action(game, Canvas.RIGHT);
        GameHost.waitFor("the third help scene", () -> battle.state == 14, 5000);
        // The scene hands back to the combo, whose key timer runs out within a second: look at once.
        GameHost.pageUntil(game, "the end of the scene", () -> battle.state != 14);
        assertEquals(-7, game.canvas.events.eventId);
        assertEquals(9, battle.state);
    }
}
