/*
 * Brings a fresh game to a chosen floor and tests characters on floors 2 and 4. toFloor continues
 * a saved game through GameHost.toMap, takes the wind return back to the saved floor and then
 * parks all ten enemy spawns at column 1, rows 1 to 10. That way standOn can place the hero
 * anywhere else without starting a fight. The floor 2 test lights the quest slots in order and
 * checks the flag bit that this sets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import syreRix.gameMIDlet;

public class MapFloorsTest {
    /** Continues the game on floor 0, then takes the wind back to the saved floor. */
    static gameMIDlet toFloor(int floor) {
        gameMIDlet game = GameHost.toMap(floor);
        MapTest.windReturn(game);
        GameHost.waitFor("the floor", () -> game.canvas.screenState == 4 && game.canvas.level == floor, 30000);
        for (int i = 0; i < 10; i++) {
            game.canvas.tileMap.enemySpawns[i][0] = 1;
            game.canvas.tileMap.enemySpawns[i][1] = (byte) (1 + i);
        }
        return game;
    }

    static void standOn(gameMIDlet game, int tileX, int tileY) {
        // Each tile is 16 px and the hero sits at its centre: tile (16, 14) becomes pixel (264,
        // 232).
        game.canvas.hero.posX = tileX * 16 + 8;
        game.canvas.hero.posY = tileY * 16 + 8;
        // The game reacts to the new position only on a later frame, so two 120 ms frames pass
        // before the caller checks anything.
        GameHost.frames(2);
    }

    @Test
    public void floorTwoTipsTalkUntilTheQuestSlotsAreLitInOrder() {
        gameMIDlet game = toFloor(2);
        QuestPanel quest = game.questPanel;
        standOn(game, 16, 14);
        assertEquals(4, game.canvas.npcNearby);
        GameHost.action(game, Canvas.FIRE);
        GameHost.talkThrough(game);
        assertEquals(-4, game.canvas.events.eventId);

        // A slot lit out of order is put out when the hero steps above it.
        standOn(game, QuestPanel.slots[1][0], QuestPanel.slots[1][1]);
        assertEquals(2, quest.state);
        // Standing one tile above slot 1 after lighting it out of order puts the quest state back
        // to 0.
        standOn(game, QuestPanel.slots[1][0], QuestPanel.slots[1][1] - 1);
        assertEquals(0, quest.state);

        // All twelve slots stepped on in order set bit 1 of the hero's flags.
        for (int i = 0; i < 12; i++) {
            standOn(game, QuestPanel.slots[i][0], QuestPanel.slots[i][1]);
        }
        assertEquals(1, gameMIDlet.getBit(game.canvas.hero.flags, 1));
        // Clearing a bit leaves every other bit as it was.
        assertEquals(-2, gameMIDlet.setBit(-1, 0, 0));
        assertEquals(2, quest.stage);
        assertEquals(256, game.canvas.hero.posX);
        // UP sets the quest stage back from 2 to 0.
        GameHost.action(game, Canvas.UP);
        assertEquals(0, quest.stage);
        standOn(game, 16, 14);
        assertEquals(0, game.canvas.npcNearby);
        assertEquals(true, game.canvas.tileMap.isWalkable(15 * 16, 16 * 16));
    }

    @Test
    public void floorFourCharacterOpensTheQuiz() {
        gameMIDlet game = toFloor(4);
        standOn(game, 3, 15);
        assertEquals(5, game.canvas.npcNearby);
        GameHost.action(game, Canvas.FIRE);
        GameHost.talkThrough(game);
        assertEquals(-8, game.canvas.events.eventId);
        assertEquals(13, game.canvas.screenState);
    }
}
