package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import syreRix.gameMIDlet;

public class SaveTest {
    private static int[] record(Player2 hero) {
        return new int[] {hero.baseX, hero.baseY, hero.power, hero.speed, hero.defense, hero.agility,
            hero.atkMelee, hero.atkRanged, hero.atkMagic, hero.atkSpecial, hero.stateA, hero.state,
            hero.timer, hero.prevState, hero.nextState, hero.offsetX, hero.offsetY, hero.extraA, hero.extraB};
    }

    @Test
    public void whatIsSavedComesBackTheSame() {
        gameMIDlet game = GameHost.start();
        Player2 hero = game.canvas.hero;
        hero.baseX = 300;
        hero.baseY = 41;
        hero.power = 7;
        hero.speed = 8;
        hero.defense = 9;
        hero.agility = 10;
        hero.atkMelee = 1000;
        hero.atkRanged = 12;
        hero.atkMagic = 13;
        hero.atkSpecial = 14;
        hero.stateA = 3;
        hero.state = 6;
        hero.timer = 99;
        hero.prevState = 2;
        hero.nextState = 27;
        hero.offsetX = 15;
        hero.offsetY = 4;
        hero.extraA = 5;
        hero.extraB = 6;
        hero.parts[5].setup((byte) 2, 7, 3);
        byte[] progress = {2, 0, 2, 2, 1};
        for (int i = 0; i < 5; i++) {
            GameData.progressTable[i][1] = progress[i];
        }
        int[] saved = record(hero);
        Equipment item = hero.parts[5];
        byte[] sockets = item.slots.clone();
        int[] values = {item.packed, item.primaryValue, item.secondaryValue};
        game.saveProgress();

        game.canvas.hero = hero = new Player2(game, game.canvas, 6, 12, 16, 24);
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
        assertEquals(0, hero.parts[0].kind);
    }
}
