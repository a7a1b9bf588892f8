/*
 * Runs scripted scenes as small per-event state machines: NPC talks, battle help, boss dialogs and
 * the opening chapter. startEvent picks the dialog script and optional animation for an id, marks
 * the controller active and sets phase 1. update is then called each tick to advance the dialog
 * and animation, and it moves through the phases as each one finishes. Each scene ends by clearing
 * game.talkDialog and active and resetting phase to 0, often then handing control to a game screen
 * or setting battleScreen.state. paint draws the animation under the dialog, and handleKey
 * forwards keys only while the dialog is open.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class EventController {
    public gameMIDlet game;
    /**
     * Negative ids are NPC talks and battle help, 1 is the opening chapter, and 2 to 11 are boss
     * dialogs.
     */
    public int eventId;
    /**
     * Optional scene animation; it is null for dialog-only events, and update and paint then skip
     * it.
     */
    public Animation anim;
    /**
     * Tick counter used only by phase 2 of event 1.
     */
    public int timer;
    public boolean active;
    /**
     * Step within the current event: 1 after startEvent, 0 once the event has finished.
     */
    public byte phase;

    public EventController(gameMIDlet game) {
        this.game = game;
    }

    /**
     * Sets up the event's resources; update reads game.talkDialog for the chosen id, so this must
     * run first. Dialog-only events start their dialog at once. Events with an opening animation
     * (-7, -5, 10, 11) leave the dialog idle until update sees the animation end.
     */
    public final void startEvent(int id) {
        eventId = id;
        active = true;
        phase = 1;

        switch (eventId) {
            case -8:
                game.talkDialog = new TalkDialog(game, "/res/npcTalk_LanLong.txt");
                anim = null;
                game.talkDialog.start();
                break;
            case -7:
                game.talkDialog = new TalkDialog(game, "/res/battle_Help_3.txt");
                anim = new Animation(game, "/res/battle_Help.ani");
                anim.play(2, GameData.screenWidth/2, GameData.screenHeight/2);
                break;
            case -6:
                game.talkDialog = new TalkDialog(game, "/res/battle_Help_2.txt");
                anim = null;
                game.talkDialog.start();
                break;
            case -5:
                game.talkDialog = new TalkDialog(game, "/res/battle_Help_1.txt");
                anim = new Animation(game, "/res/battle_Help.ani");
                // Event -5 chains tracks 0 and 1 of the help animation before its dialog; event -7
                // above plays only track 2.
                anim.play(0, GameData.screenWidth/2, GameData.screenHeight/2);
                break;
            case -4:
                game.talkDialog = new TalkDialog(game, "/res/npcTalk_Lv2Tips.txt");
                anim = null;
                game.talkDialog.start();
                break;
            case -3:
                game.talkDialog = new TalkDialog(game, "/res/npcTalk_TaiGong.txt");
                anim = null;
                game.talkDialog.start();
                break;
            case -2:
                game.talkDialog = new TalkDialog(game, "/res/npcTalk_JiDan.txt");
                anim = null;
                game.talkDialog.start();
                break;
            case -1:
                game.talkDialog = new TalkDialog(game, "/res/npcTalk_WuWang.txt");
                anim = null;
                game.talkDialog.start();
                break;
            case 1:
                game.talkDialog = new TalkDialog(game, "/res/chapter_1_1.txt");
                // The wind animation is created here but not played until the first dialog closes.
                anim = new Animation(game, "/res/wind.ani");
                game.talkDialog.start();
                // The hero is parked at negative coordinates for the intro; phase 2 later places
                // the hero at (77, 202).
                game.canvas.hero.posX = -50;
                game.canvas.hero.posY = -50;
                break;
            // Boss dialogs
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (eventId == 11) {
                    game.battleScreen.enemySprite.play(3, game.battleScreen.enemy.baseAttack, game.battleScreen.enemy.baseDefense);
                }
                // Builds boss_<id/2>_<id%2+1>.txt, so even ids pick part 1 and odd ids part 2 of
                // the same boss: id 4 gives /res/boss_2_1.txt and id 5 gives /res/boss_2_2.txt.
                game.talkDialog = new TalkDialog(game, new StringBuffer().append("/res/boss_").append(eventId / 2).append("_").append(eventId % 2 + 1).append(".txt").toString());
                anim = null;
                game.talkDialog.start();
                break;
            case 10:
            case 11:
                // Same naming as above: 10 maps to boss_5_1 and 11 to boss_5_2. Both share
                // boss_6.ani, drawn at the fixed point (40, 100).
                game.talkDialog = new TalkDialog(game, new StringBuffer().append("/res/boss_").append(eventId / 2).append("_").append(eventId % 2 + 1).append(".txt").toString());
                anim = new Animation(game, "/res/boss_6.ani");
                anim.play(0, 40, 100);
                break;
        }
    }

    /**
     * The animation is drawn before the dialog so the text stays on top; an animation whose
     * currentAnim is -1 has finished and is not drawn.
     */
    public final void paint(Graphics g) {
        if (active) {
            if (anim != null && anim.currentAnim != -1) {
                anim.paint(g);
            }

            if (game.talkDialog != null) game.talkDialog.paint(g);
        }
    }

    /**
     * Steps one tick. While active, it turns hero.command into a facing direction, advances the
     * dialog and animation, then checks the current phase for the condition that moves it on. The
     * phase switch also runs when active is false, but phase 0 matches no case, so a finished
     * event does nothing.
     */
    public final void update() {
        if (active) {
            // Commands 1 to 4 map to directions 4, 8, 0 and 12; any other command leaves the
            // direction unchanged.
            switch (game.canvas.hero.command) {
                case 1:
                    game.canvas.hero.direction = 4;
                    break;
                case 2:
                    game.canvas.hero.direction = 8;
                    break;
                case 3:
                    System.out.println(new StringBuffer().append("player.move_state_x").append(game.canvas.hero.direction).toString());
                    game.canvas.hero.direction = 0;
                    break;
                case 4:
                    game.canvas.hero.direction = 12;
                    break;
            }
            game.talkDialog.update();
            if (anim != null) anim.advance();
        }

        switch (eventId) {
            case -8:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            // The controller is cleared first, so game.talkDialog is already null
                            // when openQuiz runs.
                            game.openQuiz();
                        }
                        break;
                }
                break;
            case -7:
                switch (phase) {
                    case 1:
                        // A currentAnim of -1 marks the end of the played track; only then does
                        // the dialog start.
                        if (anim.currentAnim == -1) {
                            phase = 2;
                            game.talkDialog.start();
                        }
                        break;
                    case 2:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            // Returns the battle with state 9, while the other help events use
                            // state 1.
                            game.battleScreen.state = 9;
                        }
                        break;
                }
                break;
            case -6:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.battleScreen.state = 1;
                        }
                        break;
                }
                break;
            case -5:
                switch (phase) {
                    case 1:
                        if (anim.currentAnim == -1) {
                            phase = 2;
                            // The second track follows the first at the screen centre, before the
                            // dialog starts.
                            anim.play(1, GameData.screenWidth/2, GameData.screenHeight/2);
                        }
                        break;
                    case 2:
                        if (anim.currentAnim == -1) {
                            phase = 3;
                            game.talkDialog.start();
                        }
                        break;
                    case 3:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.battleScreen.state = 1;
                        }
                        break;
                }
                break;
            case -4:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                        }
                        break;
                }
                break;
            case -3:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.openStatAlloc();
                        }
                        break;
                }
                break;
            case -2:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.openItemCombiner();
                        }
                        break;
                }
                break;
            case -1:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                        }
                        break;
                }
                break;
            case 1:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            // Screen position of map point (77, 208): subtracting the camera and
                            // adding half the screen centres it, so cameraX 77 with screenWidth
                            // 176 gives x 88.
                            anim.play(0, 77 - game.canvas.cameraX + GameData.screenWidth / 2, 208 - game.canvas.cameraY + GameData.screenHeight / 2);
                            phase = 2;
                            timer = 0;
                        }
                        break;
                    case 2:
                        timer++;
                        // While the wind plays, the hero is set to (77, 202) facing direction 4
                        // every 30 ticks; the timer resets, so this repeats until the track ends.
                        if (timer == 30) {
                            game.canvas.hero.posX = 77;
                            game.canvas.hero.posY = 202;
                            game.canvas.hero.direction = 4;
                            timer = 0;
                        }
                        if (anim.currentAnim == -1) {
                            game.talkDialog = null;
                            // The second intro script replaces the first once the wind track
                            // finishes.
                            game.talkDialog = new TalkDialog(game, "/res/chapter_1_2.txt");
                            game.talkDialog.start();
                            phase = 3;
                        }
                        break;
                    case 3:
                        if (!game.talkDialog.active) {
                            anim.play(3, 77 - game.canvas.cameraX + GameData.screenWidth / 2, 208 - game.canvas.cameraY + GameData.screenHeight / 2);
                            phase = 4;
                        }
                        break;
                    case 4:
                        if (anim.currentAnim == -1) {
                            game.talkDialog = null;
                            game.talkDialog = new TalkDialog(game, "/res/chapter_1_3.txt");
                            game.talkDialog.start();
                            // Track 1 plays beside the third script while the hero is moved to
                            // (-16, -16).
                            anim.play(1, 77 - game.canvas.cameraX + GameData.screenWidth / 2, 208 - game.canvas.cameraY + GameData.screenHeight / 2);
                            game.canvas.hero.posX = -16;
                            game.canvas.hero.posY = -16;
                            phase = 5;
                        }
                        break;
                    case 5:
                        // Each time track 1 ends it is restarted and advanced one extra step, so
                        // it loops until the dialog closes; the check below then switches to track
                        // 2.
                        if (anim.currentAnim == -1) {
                            anim.play(1, 77 - game.canvas.cameraX + GameData.screenWidth / 2, 208 - game.canvas.cameraY + GameData.screenHeight / 2);
                            anim.advance();
                        }
                        if (!game.talkDialog.active) {
                            anim.play(2, 77 - game.canvas.cameraX + GameData.screenWidth / 2, 208 - game.canvas.cameraY + GameData.screenHeight / 2);
                            phase = 6;
                        }
                        break;
                    case 6:
                        if (anim.currentAnim == -1) {
                            // The intro ends by loading level 1 and placing the hero at tile (15,
                            // 22), pixel (256, 352). updateCamera comes last so the view matches
                            // the new position.
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.canvas.level = 1;
                            game.canvas.loadLevel();
                            game.canvas.hero.tileX = 15;
                            game.canvas.hero.tileY = 22;
                            game.canvas.hero.posX = 256;
                            game.canvas.hero.posY = 352;
                            game.canvas.updateCamera();
                        }
                        break;
                }
                break;
            // Even boss ids, the first half of a boss talk, resume with the player sprite's
            // animation 0 at the battle effect point.
            case 2:
            case 4:
            case 6:
            case 8:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.battleScreen.playerSprite.play(0, game.battleScreen.effectX, game.battleScreen.effectY);
                        }
                        break;
                }
                break;
            // Odd ids, the second half, move the battle to state 13 and play enemy sprite
            // animation 3, passing the enemy's baseAttack and baseDefense as its second and third
            // arguments.
            case 3:
            case 5:
            case 7:
            case 9:
                switch (phase) {
                    case 1:
                        if (!game.talkDialog.active) {
                            anim = null;
                            game.talkDialog = null;
                            active = false;
                            phase = 0;
                            game.battleScreen.state = 13;
                            game.battleScreen.enemySprite.play(3, game.battleScreen.enemy.baseAttack, game.battleScreen.enemy.baseDefense);
                        }
                        break;
                }
                break;
            case 10:
            case 11:
                switch (phase) {
                    case 1:
                        // The dialog waits for track 0 to end; track 1 then loops while the dialog
                        // is open, and track 2 closes the scene.
                        if (anim.currentAnim == -1) {
                            game.talkDialog.start();
                            anim.play(1, 40, 100);
                            phase = 2;
                        }
                        break;
                    case 2:
                        if (!game.talkDialog.active) {
                            phase = 3;
                            anim.play(2, 40, 100);
                        } else {
                            if (anim.currentAnim == -1) {
                                anim.play(1, 40, 100);
                            }
                        }
                        break;
                    case 3:
                        if (anim.currentAnim == -1) {
                            game.talkDialog = null;
                            anim = null;
                            active = false;
                            phase = 0;
                            // Id 11 also sets battle state 13 and uses player animation 8; id 10
                            // uses animation 0.
                            if (eventId == 11) {
                                game.battleScreen.state = 13;
                                game.battleScreen.playerSprite.play(8, game.battleScreen.effectX, game.battleScreen.effectY);
                            } else {
                                game.battleScreen.playerSprite.play(0, game.battleScreen.effectX, game.battleScreen.effectY);
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Keys reach the dialog only while both the controller and its dialog are active; otherwise
     * they are dropped.
     */
    public final void handleKey(int key) {
        if (active && game.talkDialog.active) {
            game.talkDialog.keyPressed(key);
        }
    }
}
