/*
 * Maps each achievement to a fixed integer number and to the Android string resource that holds
 * its text. Callers pick a constant and read either value through its two getters.
 */
package com.game.necrodancer;

import com.evbevan.necrodancer.R;

/**
 * Package-private, so only code in this package can name these constants. The numbers run 0 to 40
 * in declaration order with no gaps or repeats, so each currently equals ordinal(). Inserting or
 * reordering constants would shift ordinal() but leave the explicit numbers unchanged.
 */
enum Achievements {
    ACH_ZONE1_COMPLETE(0,R.string.ACH_ZONE1_COMPLETE),
    ACH_ZONE2_COMPLETE(1,R.string.ACH_ZONE2_COMPLETE),
    ACH_ZONE3_COMPLETE(2,R.string.ACH_ZONE3_COMPLETE),
    ACH_KILL_SHOPKEEPER(3,R.string.ACH_KILL_SHOPKEEPER),
    ACH_10_HEARTS(4,R.string.ACH_10_HEARTS),
    ACH_ZONE4_COMPLETE(5,R.string.ACH_ZONE4_COMPLETE),
    ACH_HARDCORE_CADENCE(6,R.string.ACH_HARDCORE_CADENCE),
    ACH_RED_DRAGON_MINIBOSS(7,R.string.ACH_RED_DRAGON_MINIBOSS),
    ACH_HARDCORE_BARD(8,R.string.ACH_HARDCORE_BARD),
    ACH_DAILY_CHALLENGE(9,R.string.ACH_DAILY_CHALLENGE),
    ACH_HARDCORE_MELODY(10,R.string.ACH_HARDCORE_MELODY),
    ACH_6000_COINS(11,R.string.ACH_6000_COINS),
    ACH_SPEEDRUN(12,R.string.ACH_SPEEDRUN),
    ACH_HARDCORE_ELI(13,R.string.ACH_HARDCORE_ELI),
    ACH_HARDCORE_COOP(14,R.string.ACH_HARDCORE_COOP),
    ACH_HARDCORE_DOVE(15,R.string.ACH_HARDCORE_DOVE),
    ACH_GREEN_SLIME_DEATH(16,R.string.ACH_GREEN_SLIME_DEATH),
    ACH_HARDCORE_MONK(17,R.string.ACH_HARDCORE_MONK),
    ACH_KILL_3_GREEN_BATS(18,R.string.ACH_KILL_3_GREEN_BATS),
    ACH_8_KILL_BOMB(19,R.string.ACH_8_KILL_BOMB),
    ACH_HARDCORE_DORIAN(20,R.string.ACH_HARDCORE_DORIAN),
    ACH_HARDCORE_ARIA(21,R.string.ACH_HARDCORE_ARIA),
    ACH_HARDCORE_BOLT(22,R.string.ACH_HARDCORE_BOLT),
    ACH_ARIA_LOWPERCENT(23,R.string.ACH_ARIA_LOWPERCENT),
    ACH_ALL_CHARS(24,R.string.ACH_ALL_CHARS),
    ACH_10_DEATHLESS_WINS(25,R.string.ACH_10_DEATHLESS_WINS),
    ACH_HARDCORE_CODA(26,R.string.ACH_HARDCORE_CODA),
    ACH_ALL_CHARS_LOWPERCENT(27,R.string.ACH_ALL_CHARS_LOWPERCENT),
    ACH_HARDCORE_NOCTURNA(28,R.string.ACH_HARDCORE_NOCTURNA),
    ACH_ZONE5_COMPLETE(29,R.string.ACH_ZONE5_COMPLETE),
    ACH_NORETURN_CADENCE(30,R.string.ACH_NORETURN_CADENCE),
    ACH_HARDMODE_NOCTURNA(31,R.string.ACH_HARDMODE_NOCTURNA),
    ACH_PHASING_COMPLETE(32,R.string.ACH_PHASING_COMPLETE),
    ACH_RANDOMIZER_COMPLETE(33,R.string.ACH_RANDOMIZER_COMPLETE),
    ACH_MYSTERY_COMPLETE(34,R.string.ACH_MYSTERY_COMPLETE),
    ACH_ALL_MODES(35,R.string.ACH_ALL_MODES),
    ACH_STORY_COMPLETE(36,R.string.ACH_STORY_COMPLETE),
    ACH_NOCTURNA_SPEEDRUN(37,R.string.ACH_NOCTURNA_SPEEDRUN),
    ACH_8000_COINS(38,R.string.ACH_8000_COINS),
    ACH_8_KILL_ELECTRICITY(39,R.string.ACH_8_KILL_ELECTRICITY),
    ACH_ALL_CHARS_DLC(40,R.string.ACH_ALL_CHARS_DLC);

    /**
     * Set explicitly per constant rather than derived from position in the list.
     */
    private final int number;
    /**
     * Int handle from the generated R.string class, not the text itself.
     */
    private final int id;

    /**
     * Enum constructors are implicitly private; each constant above calls this once with its
     * literal pair.
     */
    Achievements(int n, int id)
    {
        number = n;
        this.id = id;
    }
    /**
     * For example, ACH_ZONE4_COMPLETE returns 5, although it is declared after ACH_10_HEARTS (4).
     */
    public int getNumber() {return number;}
    /**
     * For example, ACH_SPEEDRUN yields R.string.ACH_SPEEDRUN, which must be resolved through
     * Android resources, such as getString, to obtain the text.
     */
    public int getStringId() {return id;}
}
