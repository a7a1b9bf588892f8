/*
 * Runs a screen that sockets a gem from the hero's twelve-slot inventory into another item, and
 * paints that screen. handleKey moves a grid cursor and advances the static state: pick a gem
 * (kind 4), pick a non-empty non-gem target, then confirm. After that it fills the first empty
 * socket, offers an upgrade when a socket already holds the same gem kind, or lets the player pick
 * a socket to overwrite when all four are taken. Each committing path writes one packed socket
 * byte into the target, wraps that write in removeFrameBonus/applyFrameBonus when the target is in
 * the first column, and empties the gem's slot. paint reads the same fields to draw the grid, the
 * chosen pair and the dialog for the current state.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class ItemCombiner
{

    public gameMIDlet game;

    // 1-based slot under the grid cursor
    public int cursor;
    /**
     * 1-based slot of the chosen gem, set in state 1; it is 0 after reset, so every read of
     * parts[gemSlot - 1] relies on state 1 having set it first.
     */
    public int gemSlot;
    /**
     * 1-based slot of the chosen target item, set in state 2 and read by states 6, 4 and 5.
     */
    public int targetSlot;
    /**
     * Gem kind in play: the low nibble of the matching socket when an upgrade is offered,
     * otherwise the gem's level. It selects the gemPower formula and the itemData block shown in
     * state 4.
     */
    public int selectedGemKind;
    /**
     * Power packed into the high nibble of a socket byte; only its low four bits survive that
     * packing, so 17 is stored as 1.
     */
    public int gemPower;
    /**
     * Index 0 to 3 of the socket that matched the gem kind in state 6; the upgrade in state 4
     * writes there.
     */
    public int socketIndex;
    /**
     * Pixel offset of the cursor column: 0, 28, 47 or 66 for columns 0 to 3. The moves compare
     * against these exact values, so they must stay on this set.
     */
    public int cursorX;
    /**
     * Pixel offset of the cursor row: 0, 19 or 38 for rows 0 to 2.
     */
    public int cursorY;
    public boolean inFirstColumn = true;
    // 1 = yes, 2 = no
    public byte confirmChoice = 2;
    // 1-based socket picked for replacement
    public byte replaceSlot = 1;
    // 1: pick gem, 2: pick target item, 3: result, 4: confirm upgrade, 5: pick socket to replace, 6: confirm insert
    public static int state = 1;

    /**
     * Starts on gem picking with the cursor on slot 1 and the dialog answer on 2; the other
     * selection fields keep their default of 0.
     */
    public ItemCombiner(gameMIDlet g)
    {
        cursor = 1;
        game = g;
        state = 1;
        confirmChoice = 2;
        replaceSlot = 1;
    }

    /**
     * Returns every selection field to its starting value, so the next combination begins again at
     * gem picking on slot 1.
     */
    private void reset()
    {
        cursor = 1;
        gemSlot = 0;
        targetSlot = 0;
        selectedGemKind = 0;
        gemPower = 0;
        socketIndex = 0;
        cursorX = 0;
        cursorY = 0;
        state = 1;
        confirmChoice = 2;
        replaceSlot = 1;
    }

    /**
     * Handles one key press for the current state. The raw key -7 is checked first and the MIDP
     * game action second, so both switches run for the same press. The game actions used are the
     * Canvas constants UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8.
     */
    public final void handleKey(int key)
    {
        switch(state)
        {
        case 1:
            switch(key)
            {
            // Raw key -7 leaves the combiner from the gem-picking step.
            case -7: 
                game.closeItemCombiner();
                break;
            }
            switch(game.canvas.getGameAction(key))
            {
            // Up wraps from row 0 to row 2 (cursor +8, cursorY 38), otherwise it moves one row up
            // (cursor -4, cursorY -19). Example: cursor 2 in row 0 becomes 10, the same column in
            // row 2.
            case 1:
                if(cursorY == 0)
                {
                    cursorY = 38;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor + 8);
                        break;
                    }
                    cursor = (byte)(cursor + 8);
                } else
                {
                    cursorY -= 19;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor - 4);
                        break;
                    }
                    cursor = (byte)(cursor - 4);
                }
                break;

            // Down mirrors Up: row 2 wraps to row 0 with cursor -8, and other rows step down with
            // cursor +4.
            case 6:
                if(cursorY == 38)
                {
                    cursorY = 0;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor - 8);
                        break;
                    }
                    cursor = (byte)(cursor - 8);
                } else
                {
                    cursorY += 19;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor + 4);
                        break;
                    }
                    cursor = (byte)(cursor + 4);
                }
                break;

            // Left wraps column 0 to column 3 (cursor +3, cursorX 66) and sends column 1 to
            // cursorX 0; columns 2 and 3 step 19 px left. The first gap is 28 px, so the column-1
            // case must be tested before the generic step, which would land on 9.
            case 2:
                if(cursorX == 0)
                {
                    cursorX = 66;
                    inFirstColumn = false;
                    cursor = (byte)(cursor + 3);
                } else
                if(cursorX == 28)
                {
                    cursorX = 0;
                    inFirstColumn = true;
                    cursor = (byte)(cursor - 1);
                } else
                {
                    cursorX -= 19;
                    cursor = (byte)(cursor - 1);
                    inFirstColumn = false;
                }
                break;

            // Right sends column 0 to cursorX 28 and wraps column 3 to column 0 with cursor -3;
            // columns 1 and 2 step 19 px right (28 to 47, 47 to 66).
            case 5:
                if(cursorX == 0)
                {
                    cursorX = 28;
                    inFirstColumn = false;
                    cursor = (byte)(cursor + 1);
                } else
                if(cursorX == 66)
                {
                    cursorX = 0;
                    inFirstColumn = true;
                    cursor = (byte)(cursor - 3);
                } else
                {
                    cursorX += 19;
                    cursor = (byte)(cursor + 1);
                    inFirstColumn = false;
                }
                break;

            // FIRE accepts only a gem (kind 4) and remembers its slot; any other cell, empty ones
            // included, is ignored.
            case 8:
                if(game.canvas.hero.parts[cursor - 1].kind == 4)
                {
                    state++;
                    gemSlot = cursor;
                }
                break;
            }
            break;

        case 2:
            switch(key)
            {
            // Raw -7 returns to gem picking; gemSlot keeps its value until the next FIRE on a gem
            // overwrites it.
            case -7: 
                state = 1;
                break;
            }
            // Same grid movement as in state 1.
            switch(game.canvas.getGameAction(key))
            {
            case 1:
                if(cursorY == 0)
                {
                    cursorY = 38;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor + 8);
                        break;
                    }
                    cursor = (byte)(cursor + 8);
                } else
                {
                    cursorY -= 19;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor - 4);
                        break;
                    }
                    cursor = (byte)(cursor - 4);
                }
                break;

            case 6:
                if(cursorY == 38)
                {
                    cursorY = 0;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor - 8);
                        break;
                    }
                    cursor = (byte)(cursor - 8);
                } else
                {
                    cursorY += 19;
                    if(inFirstColumn)
                    {
                        cursor = (byte)(cursor + 4);
                        break;
                    }
                    cursor = (byte)(cursor + 4);
                }
                break;

            case 2:
                if(cursorX == 0)
                {
                    cursorX = 66;
                    inFirstColumn = false;
                    cursor = (byte)(cursor + 3);
                } else
                if(cursorX == 28)
                {
                    cursorX = 0;
                    inFirstColumn = true;
                    cursor = (byte)(cursor - 1);
                } else
                {
                    cursorX -= 19;
                    cursor = (byte)(cursor - 1);
                    inFirstColumn = false;
                }
                break;

            case 5:
                if(cursorX == 0)
                {
                    cursorX = 28;
                    inFirstColumn = false;
                    cursor = (byte)(cursor + 1);
                } else
                if(cursorX == 66)
                {
                    cursorX = 0;
                    inFirstColumn = true;
                    cursor = (byte)(cursor - 3);
                } else
                {
                    cursorX += 19;
                    cursor = (byte)(cursor + 1);
                    inFirstColumn = false;
                }
                break;

            // In step 2 only a non-gem item can be the target. A gem can never be socketed into a
            // gem, nor into an empty slot (type 0).
            case 8:
                if(game.canvas.hero.parts[cursor - 1].kind != 4 && game.canvas.hero.parts[cursor - 1].kind != 0)
                {
                    // The insert prompt opens on whatever confirmChoice holds, which is 2 after
                    // construction or reset.
                    state = 6;
                    targetSlot = cursor;
                }
                break;
            }
            break;

        // In the result step raw -7 closes the screen, while FIRE resets for another combination.
        case 3:
            switch(key)
            {
            case -7: 
                game.closeItemCombiner();
                break;
            }
            switch(game.canvas.getGameAction(key))
            {
            case 8:
                reset();
                break;
            }
            break;

        case 4:
            switch(key)
            {
            // Backing out of the upgrade prompt returns to target picking with gemSlot still
            // naming the gem.
            case -7: 
                state = 2;
                break;
            }
            switch(game.canvas.getGameAction(key))
            {
            // Right and Left each just toggle between 1 (yes) and 2 (no), so either key flips the
            // highlighted answer.
            case 5:
                if(confirmChoice == 2)
                {
                    confirmChoice = 1;
                    break;
                }
                confirmChoice = 2;
                break;

            case 2:
                if(confirmChoice == 1)
                {
                    confirmChoice = 2;
                    break;
                }
                confirmChoice = 1;
                break;

            case 8:
                if(confirmChoice == 1)
                {
                    state = 3;
                    // On yes a power is rolled from the target's step, scaled by gem kind: kinds 1
                    // to 4 use step, 5 to 8 twice it, 9 and 10 four times it, and any other kind
                    // leaves gemPower unchanged. Example: step 3 with kind 6 calls game.random(0,
                    // 6).
                    switch(selectedGemKind)
                    {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        gemPower = (byte)game.random(0, game.canvas.hero.parts[targetSlot - 1].step);
                        break;

                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        gemPower = (byte)game.random(0, game.canvas.hero.parts[targetSlot - 1].step * 2);
                        break;

                    case 9:
                    case 10:
                        gemPower = (byte)game.random(0, game.canvas.hero.parts[targetSlot - 1].step * 4);
                        break;
                    }
                    // The loop tests only indices 0, 4 and 8, so the bonus is removed only when
                    // the target sits in the first column, and it happens before the socket byte
                    // changes.
                    for(int j1 = 0; j1 < 9; j1 += 4)
                        if(j1 == targetSlot - 1)
                            game.canvas.hero.removeFrameBonus(game.canvas.hero.parts[targetSlot - 1]);

                    // socket byte: power in the high nibble, gem kind in the low nibble
                    game.canvas.hero.parts[targetSlot - 1].slots[socketIndex] = (byte)(gemPower << 4 | game.canvas.hero.parts[gemSlot - 1].level & 0xff);
                    // The bonus is put back only after the new socket byte is in place, so
                    // applyFrameBonus sees the updated part.
                    for(int k1 = 0; k1 < 9; k1 += 4)
                        if(k1 == targetSlot - 1)
                            game.canvas.hero.applyFrameBonus(game.canvas.hero.parts[targetSlot - 1]);

                    // The gem is consumed: its slot is cleared to kind 0, which the grid draws as
                    // empty and both pick steps reject.
                    game.canvas.hero.parts[gemSlot - 1].kind = 0;
                    game.canvas.hero.parts[gemSlot - 1].level = 0;
                    game.canvas.hero.parts[gemSlot - 1].primaryValue = 0;
                    game.canvas.hero.parts[gemSlot - 1].secondaryValue = 0;
                    game.canvas.hero.parts[gemSlot - 1].packed = 0;
                    for(int l1 = 0; l1 < 4; l1++)
                        game.canvas.hero.parts[gemSlot - 1].slots[l1] = 0;

                } else
                if(confirmChoice == 2)
                    state = 2;
                break;
            }
            break;

        case 5:
            switch(key)
            {
            // Leaving socket choice goes back to target picking; nothing has been written at this
            // point.
            case -7: 
                state = 2;
                break;
            }
            switch(game.canvas.getGameAction(key))
            {
            // Up and Down cycle replaceSlot through 1 to 4 with wrap-around, so Up from 1 gives 4
            // and Down from 4 gives 1.
            case 1:
                if(replaceSlot == 1)
                {
                    replaceSlot = 4;
                    break;
                }
                replaceSlot--;
                break;

            case 6:
                if(replaceSlot == 4)
                {
                    replaceSlot = 1;
                    break;
                }
                replaceSlot++;
                break;

            case 8:
                // FIRE overwrites the chosen socket whatever it held, using the current gemPower
                // and the gem's level. It applies the same first-column bonus handling and gem
                // clearing as the other commit paths.
                state = 3;
                for(int i1 = 0; i1 < 9; i1 += 4)
                    if(i1 == targetSlot - 1)
                        game.canvas.hero.removeFrameBonus(game.canvas.hero.parts[targetSlot - 1]);

                // Packing example: power 3 with gem level 5 stores 0x35. A power of 9 makes the
                // byte negative, yet reading it back with >> 4 & 0xf still yields 9.
                game.canvas.hero.parts[targetSlot - 1].slots[replaceSlot - 1] = (byte)(gemPower << 4 | game.canvas.hero.parts[gemSlot - 1].level & 0xff);
                for(int j1 = 0; j1 < 9; j1 += 4)
                    if(j1 == targetSlot - 1)
                        game.canvas.hero.applyFrameBonus(game.canvas.hero.parts[targetSlot - 1]);

                game.canvas.hero.parts[gemSlot - 1].kind = 0;
                game.canvas.hero.parts[gemSlot - 1].level = 0;
                game.canvas.hero.parts[gemSlot - 1].primaryValue = 0;
                game.canvas.hero.parts[gemSlot - 1].secondaryValue = 0;
                game.canvas.hero.parts[gemSlot - 1].packed = 0;
                for(int k1 = 0; k1 < 4; k1++)
                    game.canvas.hero.parts[gemSlot - 1].slots[k1] = 0;

                break;
            }
            break;

        case 6:
            // There is no raw -7 handling here; the only way out of the insert prompt is to answer
            // no, which returns to target picking.
            switch(game.canvas.getGameAction(key))
            {
            case 5:
                if(confirmChoice == 2)
                {
                    confirmChoice = 1;
                    break;
                }
                confirmChoice = 2;
                break;

            case 2:
                if(confirmChoice == 1)
                {
                    confirmChoice = 2;
                    break;
                }
                confirmChoice = 1;
                break;

            case 8:
                if(confirmChoice == 1)
                {
                    // Sockets are scanned 0 to 3 in order, and the first one that holds the gem's
                    // kind or is empty decides the outcome, so a matching socket after an empty
                    // one is never reached. Example: sockets [kind 2, empty, kind 3, empty] with a
                    // level-3 gem fill socket 1.
                    boolean emptyFound = false;
                    boolean sameKindFound = false;
                    int i = 0;
                    do
                    {
                        if(i >= 4)
                            break;
                        // The low nibble of a socket is its gem kind, and 0 means the socket is
                        // empty.
                        selectedGemKind = game.canvas.hero.parts[targetSlot - 1].slots[i] & 0xf;
                        // A socket of the same kind leads to the upgrade prompt. Its preview power
                        // is the kind's multiplier times step plus the power already stored, so
                        // kind 5, step 2 and stored power 3 give 6*2+3 = 15; kinds 9 and 10 match
                        // no case and keep the previous gemPower.
                        if(selectedGemKind == game.canvas.hero.parts[gemSlot - 1].level)
                        {
                            sameKindFound = true;
                            state = 4;
                            socketIndex = i;
                            switch(selectedGemKind)
                            {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                gemPower = (byte)(2 * game.canvas.hero.parts[targetSlot - 1].step + (game.canvas.hero.parts[targetSlot - 1].slots[i] >> 4 & 0xf));
                                break;

                            case 5:
                            case 6:
                                gemPower = (byte)(6 * game.canvas.hero.parts[targetSlot - 1].step + (game.canvas.hero.parts[targetSlot - 1].slots[i] >> 4 & 0xf));
                                break;

                            case 7:
                            case 8:
                                gemPower = (byte)(8 * game.canvas.hero.parts[targetSlot - 1].step + (game.canvas.hero.parts[targetSlot - 1].slots[i] >> 4 & 0xf));
                                break;
                            }
                            break;
                        }
                        // An empty socket is filled at once and the screen jumps straight to the
                        // result. The roll uses step for kinds 1 to 4 and twice step for kinds 5
                        // to 8.
                        if(selectedGemKind == 0)
                        {
                            emptyFound = true;
                            state = 3;
                            selectedGemKind = game.canvas.hero.parts[gemSlot - 1].level;
                            switch(selectedGemKind)
                            {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                gemPower = (byte)game.random(0, game.canvas.hero.parts[targetSlot - 1].step);
                                break;

                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                gemPower = (byte)game.random(0, game.canvas.hero.parts[targetSlot - 1].step * 2);
                                break;
                            }
                            // Same first-column bonus handling as the upgrade path: removal before
                            // the write and reapplication after it.
                            for(int j1 = 0; j1 < 9; j1 += 4)
                                if(j1 == targetSlot - 1)
                                    game.canvas.hero.removeFrameBonus(game.canvas.hero.parts[targetSlot - 1]);

                            game.canvas.hero.parts[targetSlot - 1].slots[i] = (byte)(gemPower << 4 | game.canvas.hero.parts[gemSlot - 1].level & 0xff);
                            for(int k1 = 0; k1 < 9; k1 += 4)
                                if(k1 == targetSlot - 1)
                                    game.canvas.hero.applyFrameBonus(game.canvas.hero.parts[targetSlot - 1]);

                            // The gem's slot is emptied here just as in the other commit paths.
                            game.canvas.hero.parts[gemSlot - 1].kind = 0;
                            game.canvas.hero.parts[gemSlot - 1].level = 0;
                            game.canvas.hero.parts[gemSlot - 1].primaryValue = 0;
                            game.canvas.hero.parts[gemSlot - 1].secondaryValue = 0;
                            game.canvas.hero.parts[gemSlot - 1].packed = 0;
                            for(int l1 = 0; l1 < 4; l1++)
                            {
                                game.canvas.hero.parts[gemSlot - 1].slots[l1] = 0;
                            }

                            break;
                        }
                        i++;
                    } while(true);
                    // all sockets taken by other gems: let the player pick one to replace
                    if(game.canvas.hero.parts[targetSlot - 1].slots[3] != 0 && !sameKindFound && !emptyFound)
                        state = 5;
                } else
                    state = 2;
                break;
            }
            break;
        }
    }

    /**
     * Draws two framed boxes below the grid: the left shows the chosen gem in states 2 and 6, the
     * right shows the chosen target in state 6, and in other states both stay blank.
     */
    private void drawSelection(Graphics g)
    {
        gameMIDlet.drawPanel(g, GameData.screenWidth - 66, 75, 67, 24, gameMIDlet.themeColor);
        for(int i = 0; i < 2; i++)
        {
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.setColor(2563587);
            g.drawRect(GameData.screenWidth - 63 + i * 43, 79, 15, 15);
            g.setColor(gameMIDlet.themeColor - 3158064);
            g.fillRect(GameData.screenWidth - 62 + i * 43, 80, 14, 14);
        }

        switch(state)
        {
        case 2:
            g.setClip(GameData.screenWidth - 62, 80, 14, 14);
            // The heraldry strip holds one 14 px icon per gem level. Shifting the image left by
            // (level - 1) * 14 under a 14x14 clip shows only that icon, so level 3 shifts 28 px.
            g.drawImage(ImageLoader.heraldry, (GameData.screenWidth - 62) - (game.canvas.hero.parts[gemSlot - 1].level - 1) * 14, 80, 0);
            break;

        case 6:
            g.setClip(GameData.screenWidth - 62, 80, 14, 14);
            g.drawImage(ImageLoader.heraldry, (GameData.screenWidth - 62) - (game.canvas.hero.parts[gemSlot - 1].level - 1) * 14, 80, 0);
            g.setClip((GameData.screenWidth - 62) + 43, 80, 14, 14);
            // The equip strip holds three steps per kind, so the frame is (kind - 1) * 3 + step -
            // 1; kind 2 at step 3 is frame 5, a 70 px shift.
            g.drawImage(ImageLoader.equip, ((GameData.screenWidth - 62) + 43) - ((game.canvas.hero.parts[targetSlot - 1].kind - 1) * 3 + game.canvas.hero.parts[targetSlot - 1].step - 1) * 14, 80, 0);
            break;
        }
    }

    /**
     * Shows the details of the item under the cursor in a left-hand panel, so any cell can be
     * inspected while moving.
     */
    private void drawItemInfo(Graphics g)
    {
        gameMIDlet.drawPanel(g, 0, 81, 105, 117, gameMIDlet.themeColor);
        game.canvas.hero.parts[cursor - 1].drawEquip(g, GameData.screenWidth, GameData.screenHeight, 0, 183 - 82);
    }

    /**
     * Draws the 4 by 3 inventory grid in the top-right panel, with the cursor highlight painted
     * first and the cells over it.
     */
    private void drawGrid(Graphics g)
    {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        gameMIDlet.drawPanel(g, GameData.screenWidth - 105, 1, 105, 69, gameMIDlet.themeColor);
        g.drawImage(game.inventoryScreen.gemIcons, GameData.screenWidth - 105 + 8, 4, 0);
        g.setColor(0xffffff - gameMIDlet.themeColor);
        // The 20 px highlight starts 2 px up and left of the cell frame: cursorX 28 gives x 42
        // against the column-1 cell at 44, and cursorY 19 gives y 28 against row 1 at 30. The cell
        // drawn over it leaves a 2 px border visible.
        g.fillRect(GameData.screenWidth + 14 - 105 + cursorX, 9 + cursorY, 20, 20);
        for(int i = 0; i < 4; i++)
        {
            for(int j = 0; j < 3; j++)
            {
                // Column 0 sits at x 16 and columns 1 to 3 at 44, 63 and 82; the wider first gap
                // matches the 28 px cursor jump.
                int slotX = 25 + i * 19;
                int slotY = 11 + j * 19;
                if(i == 0)
                    slotX = 16;
                // The index is row-major, so the cell in column i, row j shows parts[i + 4j], the
                // same slot that cursor - 1 addresses.
                int slotIndex = i + j * 4;
                g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                g.setColor(2563587);
                g.drawRect(GameData.screenWidth + slotX - 105, slotY, 15, 15);
                g.setColor(gameMIDlet.themeColor - 3158064);
                g.fillRect(GameData.screenWidth + slotX + 1 - 105, slotY + 1, 14, 14);
                // Empty cells (kind 0) get only the frame; gems are drawn from heraldry by level,
                // other items from equip by kind and step.
                if(game.canvas.hero.parts[slotIndex].kind != 0)
                {
                    g.setClip(GameData.screenWidth + slotX + 1 - 105, slotY + 1, 14, 14);
                    if(game.canvas.hero.parts[slotIndex].kind != 4)
                        g.drawImage(ImageLoader.equip, ((GameData.screenWidth + slotX + 1) - ((game.canvas.hero.parts[slotIndex].kind - 1) * 3 + game.canvas.hero.parts[slotIndex].step - 1) * 14) - 105, slotY + 1, 0);
                    else
                        g.drawImage(ImageLoader.heraldry, (GameData.screenWidth + slotX + 1 - (game.canvas.hero.parts[slotIndex].level - 1) * 14) - 105, slotY + 1, 0);
                }
                // mark cells that cannot be picked in the current step
                switch(state)
                {
                // Gem picking dims every non-gem cell, empty ones included, while target picking
                // dims only gems.
                case 1:
                    if(game.canvas.hero.parts[slotIndex].kind != 4)
                        g.drawImage(ImageLoader.halfBlack, GameData.screenWidth + slotX + 1 - 105, slotY + 1, 0);
                    break;

                case 2:
                    if(game.canvas.hero.parts[slotIndex].kind == 4)
                        g.drawImage(ImageLoader.halfBlack, GameData.screenWidth + slotX + 1 - 105, slotY + 1, 0);
                    break;
                }
            }

        }

    }

    /**
     * Draws the yes/no prompt centred on screen. The highlight square moves 16 px per choice, from
     * x + 10 for 1 to x + 26 for 2, one pixel left of and above the entries drawn at x + 11 and x
     * + 27.
     */
    private void drawConfirm(Graphics g)
    {
        gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 44, GameData.screenHeight / 2 - 35, 88, 41, gameMIDlet.themeColor);
        g.setColor(gameMIDlet.themeColor + 3158064);
        g.fillRect(GameData.screenWidth / 2 + 10 + (confirmChoice - 1) * 16, GameData.screenHeight / 2 - 13, 15, 15);
        // gemData entries 0 to 3 go above the two systemData entries 27 and 28, which are placed
        // in choice order.
        game.inventoryScreen.gemData.drawRange(g, 0, 3, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 - 34, GameData.screenHeight / 2 - 30);
        for(int i = 0; i < 2; i++)
        {
            game.inventoryScreen.systemData.drawRange(g, 27 + i, 27 + i, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 + 11 + i * 16, GameData.screenHeight / 2 - 12);
        }

    }

    /**
     * Clears the screen to black and draws the bottom-right panel with systemData entries 43 and
     * 44, then the layers for the current state. Later calls paint over earlier ones, so dialogs
     * come last.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        gameMIDlet.drawPanel(g, GameData.screenWidth - 34, GameData.screenHeight - 20, 34, 20, gameMIDlet.themeColor);
        game.inventoryScreen.systemData.drawRange(g, 43, 44, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth - 30, GameData.screenHeight - 17);
        switch(state)
        {
        case 1:
            drawGrid(g);
            drawSelection(g);
            drawItemInfo(g);
            break;

        case 2:
            drawGrid(g);
            drawSelection(g);
            drawItemInfo(g);
            break;

        case 3:
            drawGrid(g);
            drawSelection(g);
            drawItemInfo(g);
            // The result panel sits over the grid and shows gemData entries 19 to 22, with no
            // value taken from this class.
            gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 30, GameData.screenHeight / 2 - 35, 60, 31, gameMIDlet.themeColor);
            game.inventoryScreen.gemData.drawRange(g, 19, 22, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 - 26, GameData.screenHeight / 2 - 27);
            break;

        case 4:
            drawGrid(g);
            drawSelection(g);
            drawItemInfo(g);
            gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 50, GameData.screenHeight / 2 - 55, 100, 61, gameMIDlet.themeColor);
            // The upgrade prompt reuses drawConfirm's answer layout, shifted 6 px right inside a
            // larger panel.
            g.setColor(gameMIDlet.themeColor + 3158064);
            g.fillRect(GameData.screenWidth / 2 + 10 + (confirmChoice - 1) * 16 + 6, GameData.screenHeight / 2 - 13, 15, 15);
            for(int i = 0; i < 2; i++)
                game.inventoryScreen.systemData.drawRange(g, 27 + i, 27 + i, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 + 11 + i * 16 + 6, GameData.screenHeight / 2 - 12);

            game.inventoryScreen.gemData.drawRange(g, 4, 10, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 - 43, GameData.screenHeight / 2 - 50);
            // Each gem kind owns a block of 9 itemData entries starting at 57, and entries 5 to 8
            // of that block are shown; kind 2 shows 71 to 74.
            game.inventoryScreen.itemData.drawRange(g, 57 + (selectedGemKind - 1) * 9 + 5, 57 + (selectedGemKind - 1) * 9 + 8, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 - 43, GameData.screenHeight / 2 - 30);
            // gemPower here is the preview set when the matching socket was found in state 6.
            gameMIDlet.drawNumber(g, GameData.screenWidth / 2 + 19, GameData.screenHeight / 2 - 26, gemPower, 0);
            break;

        case 5:
            // Socket choice replaces the whole screen. The bar moves 12 px per socket, so
            // replaceSlot 3 sits at h/2 + 19.
            gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 56, GameData.screenHeight / 2 - 80, 112, 126, gameMIDlet.themeColor);
            game.inventoryScreen.gemData.drawRange(g, 11, 18, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 - 52, GameData.screenHeight / 2 - 75);
            g.setColor(gameMIDlet.themeColor + 3158064);
            g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
            g.fillRect(GameData.screenWidth / 2 - 44, GameData.screenHeight / 2 - 5 + (replaceSlot - 1) * 12, 82, 11);
            // cursor still equals targetSlot here, because states 6, 4 and 5 never move it, so
            // this draws the target item.
            game.canvas.hero.parts[cursor - 1].drawEquip(g, GameData.screenWidth, GameData.screenHeight, GameData.screenWidth / 2 - 44, GameData.screenHeight / 2 - 50);
            break;

        // The insert prompt is drawn over the normal grid view.
        case 6:
            drawGrid(g);
            drawSelection(g);
            drawItemInfo(g);
            drawConfirm(g);
            break;
        }
    }
}
