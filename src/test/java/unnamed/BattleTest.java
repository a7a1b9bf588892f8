package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import syreRix.gameMIDlet;

/**
 * Drives real battles through the headless host. Hit points are set directly so that fights end
 * when the test needs them to.
 */
public class BattleTest {
    /** Puts a live enemy of the floor under the hero, which starts the battle on the next frame. */
    static BattleScreen meetEnemy(gameMIDlet game, int index) {
        Hero hero = game.canvas.hero;
        game.canvas.tileMap.enemySpawns[index][0] = (byte) (hero.posX / 16);
        game.canvas.tileMap.enemySpawns[index][1] = (byte) (hero.posY / 16);
        return fight(game);
    }

    static BattleScreen fight(gameMIDlet game) {
        // Screen state 5 is the battle.
        GameHost.waitFor("the battle", () -> game.canvas.screenState == 5, 20000);
        return game.battleScreen;
    }

    /** Waits for the player's turn, leaving the enemy with one hit point. */
    private static void weakenEnemy(BattleScreen battle) {
        GameHost.waitFor("the player's turn", () -> battle.state == 1, 20000);
        battle.enemy.hp = 1;
    }

    /** Closes the reward and any level-up panel, then waits for the map. */
    static void collect(gameMIDlet game) {
        closeReward(game);
        GameHost.waitFor("the map", () -> game.canvas.screenState == 4, 30000);
    }

    /**
     * The game sets state 6 before openReward creates the item and the gain: waits for the item,
     * then for the game loop to block again, which it does only after openReward returns.
     */
    private static void waitForReward(gameMIDlet game) {
        BattleScreen battle = game.battleScreen;
        GameHost.waitFor("the reward", () -> battle.state == 6
                && GameHost.field(BattleScreen.class, battle, "pendingItem") != null
                && game.canvas.gameThread.getState() != Thread.State.RUNNABLE, 30000);
    }

    /** Closes the reward, spending any level-up's points on power, and a full-slots notice. */
    static void closeReward(gameMIDlet game) {
        BattleScreen battle = game.battleScreen;
        waitForReward(game);
        GameHost.action(game, Canvas.FIRE);
        if (battle.state == 10) {
            // Five FIRE presses put the five points on the first row, power. UP then wraps to the
            // confirm row.
            for (int i = 0; i < 5; i++) {
                GameHost.action(game, Canvas.FIRE);
            }
            GameHost.action(game, Canvas.UP);
            GameHost.action(game, Canvas.FIRE);
        }
        // State 11 is the notice shown when the slots are full.
        if (battle.state == 11) {
            GameHost.action(game, Canvas.FIRE);
        }
    }

    @Test
    public void touchingAnEnemyFightsItAndAWinMarksItBeaten() {
        gameMIDlet game = MapFloorsTest.toFloor(1);
        byte[][] before = new byte[10][];
        BattleScreen battle = meetEnemy(game, 0);
        // The snapshot is taken after the battle starts, so the loop below checks that only spawn
        // 0 changes on the win.
        for (int i = 0; i < 10; i++) {
            before[i] = game.canvas.tileMap.enemySpawns[i].clone();
        }
        assertEquals(0, game.battleEnemy);
        assertNull(game.canvas.mapImage);
        assertTrue(battle.battleMusic.playing);
        // Bosses are of type entry + 3, so an enemy of type below 3 is an ordinary one.
        assertTrue(battle.enemy.type < 3);
        int hp = battle.enemy.maxHp;
        GameHost.waitFor("the player's turn", () -> battle.state == 1, 20000);
        // Melee damage is power + melee bonus - enemy defense, within 20% either way.
        Hero hero = game.canvas.hero;
        int damage = hero.power + hero.powerBonus - battle.enemy.defense;
        // With 1000 hit points the hit cannot end the fight, so the damage can be measured. For
        // example, a base of 10 must fall within 8 to 12.
        battle.enemy.hp = battle.enemy.maxHp = 1000;
        GameHost.waitFor("a hit on the enemy", () -> battle.enemy.hp < 1000 && battle.state != 2, 20000);
        int dealt = 1000 - battle.enemy.hp;
        assertTrue(dealt >= damage - damage / 5 && dealt <= damage + damage / 5);
        battle.enemy.hp = 1;
        // Clearing exp makes any gain from the win visible.
        hero.exp = 0;
        collect(game);
        assertTrue(hero.exp > 0);
        assertEquals(0, game.canvas.tileMap.enemySpawns[0][2]);
        for (int i = 1; i < 10; i++) {
            assertEquals(before[i][0], game.canvas.tileMap.enemySpawns[i][0]);
            assertEquals(before[i][1], game.canvas.tileMap.enemySpawns[i][1]);
        }
        assertTrue(hp > 0);
    }

    @Test
    public void aHundredExperienceLevelsUpAndALossSendsTheHeroBack() {
        gameMIDlet game = MapFloorsTest.toFloor(1);
        Hero hero = game.canvas.hero;
        BattleScreen battle = meetEnemy(game, 0);
        weakenEnemy(battle);
        waitForReward(game);
        // exp is set after the reward is created but before FIRE, so the pending gain carries it
        // past 100.
        hero.exp = 99;
        int power = hero.power;
        GameHost.action(game, Canvas.FIRE);
        assertEquals(10, battle.state);
        assertEquals(2, hero.level);
        assertTrue(hero.exp < 100);
        // Five points, all into power, then confirm on the last row.
        for (int i = 0; i < 5; i++) {
            GameHost.action(game, Canvas.FIRE);
        }
        GameHost.action(game, Canvas.UP);
        GameHost.action(game, Canvas.FIRE);
        assertEquals(power + 5, hero.power);
        GameHost.waitFor("the map", () -> game.canvas.screenState == 4, 30000);

        // A loss: the enemy hits a hero with one hit point left.
        hero.posX = 15 * 16 + 8;
        hero.posY = 15 * 16 + 8;
        GameHost.frames(2);
        BattleScreen next = meetEnemy(game, 1);
        GameHost.waitFor("the player's turn", () -> next.state == 1, 20000);
        hero.hp = 1;
        next.enemy.hp = next.enemy.maxHp = 1000;
        GameHost.waitFor("the defeat", () -> next.state == 7, 30000);
        GameHost.action(game, Canvas.FIRE);
        GameHost.waitFor("the map", () -> game.canvas.screenState == 4, 30000);
        // After a loss the hero is placed at pixel (256, 360).
        assertEquals(15 * 16 + 16, hero.posX);
        assertEquals(22 * 16 + 8, hero.posY);
        // An enemy that wins stays alive with flag 1, unlike the beaten one.
        assertEquals(1, game.canvas.tileMap.enemySpawns[1][2]);
        assertEquals(1, game.battleEnemy);
    }

    @Test
    public void aWinAtTheTopLevelKeepsTheExperienceCapped() {
        gameMIDlet game = MapFloorsTest.toFloor(1);
        Hero hero = game.canvas.hero;
        hero.level = 15;
        hero.exp = 99;
        BattleScreen battle = meetEnemy(game, 0);
        // An enemy above the hero's level gives experience: 99 + 2 would pass the cap.
        battle.enemy.tier = 20;
        weakenEnemy(battle);
        collect(game);
        assertEquals(15, hero.level);
        assertEquals(100, hero.exp);
    }

    @Test
    public void aLearnedSkillIsCastWithItsComboAndSpendsMana() {
        gameMIDlet game = MapFloorsTest.toFloor(1);
        Hero hero = game.canvas.hero;
        BattleScreen battle = meetEnemy(game, 0);
        GameHost.waitFor("the player's turn", () -> battle.state == 1, 20000);
        battle.enemy.hp = battle.enemy.maxHp = 1000;
        // Skill 2 is not learned: its first key does not start a combo.
        GameHost.action(game, Canvas.DOWN);
        GameHost.waitFor("the combo to be refused", () -> battle.state == 1, 5000);
        // Waiting for full mana makes the cost check below exact.
        GameHost.waitFor("the player's turn", () -> battle.state == 1 && hero.mp == hero.baseMaxMp, 20000);
        int mana = hero.mp;
        int[] combo = {Canvas.RIGHT, Canvas.DOWN, Canvas.LEFT};
        for (int i = 0; i < combo.length; i++) {
            GameHost.action(game, combo[i]);
        }
        // The last key comes in the frame before the key timer runs out: the cast still goes on.
        // The game is hidden meanwhile, so no frame passes between the timer and the key.
        Thread loop = game.canvas.gameThread;
        game.canvas.hideNotify();
        GameHost.waitFor("the game loop to stop", () -> !loop.isAlive(), 5000);
        battle.comboProgress = 35;
        battle.onKeyPressed(game.canvas.getKeyCode(Canvas.FIRE));
        // FIRE also leaves the pause screen that hideNotify brought up, so the loop runs again.
        GameHost.action(game, Canvas.FIRE);
        GameHost.waitFor("the cast", () -> battle.state == 3, 5000);
        assertEquals(mana - Hero.STEPS[0], hero.mp);
        GameHost.waitFor("the skill to hit", () -> battle.enemy.hp < 1000, 10000);
    }
}
