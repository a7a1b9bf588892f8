/*
 * Round-trips a save. The test gives every saved hero field a distinct value, sets up equipment
 * slot 5 and the boss progress, and calls saveProgress. It then replaces the hero with a new one,
 * resets the progress and calls loadProgress. record lists the fields in a fixed order, so
 * assertArrayEquals names the field that differs by its index.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syreRix.gameMIDlet;

public class SaveTest {
    private static int[] record(Hero hero) {
        return new int[] {hero.baseMaxHp, hero.baseMaxMp, hero.power, hero.speed, hero.defense, hero.agility,
            hero.powerBonus, hero.speedBonus, hero.defenseBonus, hero.agilityBonus, hero.savedFloor, hero.level,
            hero.exp, hero.clearedFloor, hero.flags, hero.bonusMaxHp, hero.bonusMaxMp, hero.hpRegainChance, hero.mpRegainChance};
    }

    @Test
    public void whatIsSavedComesBackTheSame() {
        gameMIDlet game = GameHost.start();
        Hero hero = game.canvas.hero;
        hero.baseMaxHp = 300;
        hero.baseMaxMp = 41;
        hero.power = 7;
        hero.speed = 8;
        hero.defense = 9;
        hero.agility = 10;
        // 1000 is beyond the range of a byte, so this field's value must survive with more than
        // one byte.
        hero.powerBonus = 1000;
        hero.speedBonus = 12;
        hero.defenseBonus = 13;
        hero.agilityBonus = 14;
        hero.savedFloor = 3;
        hero.level = 6;
        hero.exp = 99;
        hero.clearedFloor = 2;
        hero.flags = 27;
        hero.bonusMaxHp = 15;
        hero.bonusMaxMp = 4;
        hero.hpRegainChance = 5;
        hero.mpRegainChance = 6;
        // After loading, this part must read kind 2 and level 7 again.
        hero.parts[5].setup((byte) 2, 7, 3);
        byte[] progress = {2, 0, 2, 2, 1};
        for (int i = 0; i < 5; i++) {
            GameData.progressTable[i][1] = progress[i];
        }
        int[] saved = record(hero);
        Equipment item = hero.parts[5];
        // The copies are taken before saving, so the comparison holds the values from before the
        // save whatever happens to the arrays.
        byte[] sockets = item.slots.clone();
        int[] values = {item.packed, item.primaryValue, item.secondaryValue};
        game.saveProgress();

        game.canvas.hero = hero = new Hero(game, game.canvas, 6, 12, 16, 24);
        // Resetting the progress means the values checked below can only have come from
        // loadProgress.
        GameData.resetProgress();
        game.loadProgress();
        assertArrayEquals(saved, record(hero));
        item = hero.parts[5];
        assertArrayEquals(values, new int[] {item.packed, item.primaryValue, item.secondaryValue});
        assertArrayEquals(sockets, item.slots);
        assertEquals(2, item.kind);
        assertEquals(7, item.level);
        for (int i = 0; i < 5; i++) {
            assertEquals(progress[i], GameData.progressTable[i][1]);
        }
        // Part 0 was never set up, and it loads back with kind 0.
        assertEquals(0, hero.parts[0].kind);
    }
}
