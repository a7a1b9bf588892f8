/*
 * Builds one monster's combat stats when it is created. The current floor number sets the tier,
 * and a random type from 0 to 2 picks a formula in which attack, defense, speed and magic grow
 * linearly with the tier; health is 10 plus 10 per tier. If an entry of GameData.progressTable
 * holds 1, which GameCanvas.checkCollision sets when the hero reaches an elite spot, the type
 * becomes that entry's index plus 3, health doubles and that entry's formulas replace the base
 * stats.
 */
package unnamed;

import syreRix.gameMIDlet;

public final class MonsterStats {
    private static final String[] monsterNames = new String[]{"执杖鬼", "无常鬼", "夜叉鬼", "吊死鬼", "游魂鬼", "长舌鬼", "无头鬼", "灯笼鬼", "战死鬼", "活埋鬼"};
    public int type;
    public byte attack;
    public byte defense;
    public byte speed;
    public byte magic;
    public byte tier;
    public int hp;
    public int maxHp;
    public gameMIDlet midlet;
    public int baseAttack;
    public int baseDefense;
    public boolean active;

    public MonsterStats(gameMIDlet midlet) {
        this.midlet = midlet;
        this.active = true;
        this.initStats();
    }

    private void initStats() {
        // Stats grow with the floor: on floor 3, type 0 gives attack 35, defense 3, magic 3 and
        // speed 0, and every type gets maxHp 40.
        this.tier = this.midlet.canvas.level;
        this.type = this.midlet.random(0, 2);
        switch (this.type) {
            case 0:
                this.attack = (byte) (this.tier * 10 + 5);
                this.defense = this.tier;
                this.speed = 0;
                this.magic = this.tier;
                break;
            case 1:
                this.attack = (byte) (this.tier * 7 + 3);
                this.defense = (byte) (this.tier * 2);
                this.speed = 0;
                this.magic = (byte) (this.tier * 1);
                break;
            case 2:
                this.attack = 0;
                this.defense = (byte) (this.tier * 1);
                this.speed = (byte) (this.tier * 10 + 5);
                this.magic = (byte) (this.tier * 2);
        }

        this.maxHp = 10 + this.tier * 10;
        this.hp = this.maxHp;

        // An elite encounter overrides the type and doubles the health
        for (int index = 0; index < GameData.progressTable.length; ++index) {
            if (GameData.progressTable[index][1] == 1) {
                this.type = index + 3;
                this.maxHp = this.maxHp * 2;
                this.hp = this.maxHp;
                switch (index) {
                    case 0:
                        this.attack = (byte) (this.tier * 0);
                        this.defense = (byte) (this.tier * 1);
                        this.speed = (byte) (this.tier * 9 + 5);
                        this.magic = (byte) (this.tier * 2);
                        break;
                    case 1:
                        this.attack = (byte) (this.tier * 10 + 5);
                        this.defense = (byte) (this.tier * 2);
                        this.speed = (byte) (this.tier * 5);
                        this.magic = (byte) (this.tier * 1);
                        break;
                    case 2:
                        this.attack = (byte) (this.tier * 1);
                        this.defense = (byte) (this.tier * 3);
                        this.speed = (byte) (this.tier * 9 + 5);
                        this.magic = (byte) (this.tier * 2 + 5);
                        break;
                    case 3:
                        this.attack = (byte) (this.tier * 0);
                        this.defense = (byte) (this.tier * 2);
                        this.speed = (byte) (this.tier * 10);
                        this.magic = (byte) (this.tier * 1);
                        break;
                    case 4:
                        this.attack = (byte) (this.tier * 10);
                        this.defense = (byte) (this.tier * 2);
                        this.speed = (byte) (this.tier * 10);
                        this.magic = (byte) (this.tier * 2);
                }
            }
        }

    }
}
