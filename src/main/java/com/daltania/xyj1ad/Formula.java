/*
 * Static integer formulas for combat and progression: damage, defence rate, hit and combo rates,
 * hero and monster stats, experience and upgrade cost. Hero values are scaled by percentages held
 * in talentPro, indexed by the talent* constants, as value * (100 + bonus) / 100. All arithmetic
 * is integer, so each division truncates toward zero, and the order of multiplying and dividing
 * shapes the result.
 */
package com.daltania.xyj1ad;

import com.daltania.util.Util;

public class Formula {

    static int talentDoubleHit = 0;
    static int talentAttack = 1;
    static int talentMoveSpeed = 2;
    static int talentHp = 3;
    static int talentDefense = 4;
    static int talentSkillAttack = 5;
    static int talentSkillSpell1 = 6;
    static int talentSkillSpell2 = 7;
    static int talentSkillSpecial = 8;
    static int talentDamageReduce = 9;
    static int talentLifeSteal = 10;
    static int talentMp = 11;
    /**
     * One signed byte per talent, read as a percentage bonus; 20 raises a scaled stat by a fifth
     * and 0 leaves it unchanged.
     */
    public static byte[] talentPro = new byte[Talent.talentStr.length];

    /**
     * 获得伤害结果
     * (符号因子 * kind^2 + (100 - 防御率)) * 攻击力 * 浮动系数 / 1000，最小为1
     * 浮动系数 = Random(3) + 9
     */
    public static int getDamage(int attack, int def, int kind) {
        // The square of kind adds to the 100 - def term, or subtracts from it when kind is
        // negative. Example with attack 100, def 20 and floatFactor 10: kind 2 gives (4 + 80) *
        // 100 * 10 / 1000 = 84, and kind -2 gives 76. A zero or negative result becomes 1.
        int result = 0;
        int floatFactor = Util.random(3);
        floatFactor += 9;
        int sign = kind < 0 ? -1 : 1;
        int damage = (sign * (kind * kind) + (100 - def)) * attack * floatFactor /
                1000;
        result = damage > 0 ? damage : (byte)1;
        return result;
    }

    /**
     * 防御率
     * 防御 * 100 / (防御 + 1000)
     */
    public static int getDefRate(int def) {
        // Example: def 1000 gives 50 and def 250 gives 20; for positive def the rate stays below
        // 100.
        int result = 100 * def / (def + 1000);
        return result;
    }

    /** 按天赋减少受到的伤害 */
    public static int getDDD(int ddd){
    	// With a reduction talent of 30, 200 becomes 140.
    	return ddd*(100-talentPro[talentDamageReduce])/100;
    }
     public static int getMoveSpeed(int speed){
     	return speed*(talentPro[talentMoveSpeed]+100)/100;
     }	
    	public static int getHpFromDamage(int hp){
    		// Returns the stolen share of the damage: 250 with talent 10 gives 25.
    		return hp * (talentPro[talentLifeSteal])/100;
    	}
    public static int getDefance(int rate) {
        // Inverse of getDefRate: rate 50 gives 1001, and 1001 * 100 / 2001 maps back to 50. rate
        // must stay below 100, because 100 divides by zero.
        int result = 1 + 1000 * rate / (100 - rate);
        return result;
    }

    /**
     * 命中率
     * 攻击命中率 + 2 * 等级差，最低为10
     * 系数（2）可调
     */
    public static int getHitRate(int basicRate, int var) {
        // Base 95 with var -45 gives 5, which is raised to the floor of 10; there is no upper cap.
        int rate = basicRate + 2 * var;
        rate = rate >= 10 ? rate : 10;
        return rate;
    }

    /**
     * 连击率
     * 连击率 + 5 * 连击级
     * 系数（5）可调
     */
    public static int getDoubleHitRate(int basicRate, int lvDoubleHit) {
        int rate = basicRate + 5 * lvDoubleHit;
        return rate;
    }

    /**
     * 获得怪物的攻击力
     */
    public static int getMonsterAP(int lv, int kind) {
        int power = 0;
        // The formula works in three level bands. Examples: lv 10 gives (1600 + 1000) / 100 = 26,
        // lv 30 gives 720 - 810 + 250 = 160, and lv 40 gives 1600 - 160 - 1 = 1439.
        if (lv < 30) {
            power = lv * 16 * lv + 1000;
            power = power / 100;
        } else if (lv >= 30 && lv < 40) {
            power = lv * 8 * lv / 10 - lv * 27 + 250;
        } else {
            power = lv * lv - lv * 4 - 1;
        }

        /* 属性系数：0,2 → 0.5  1 → 2  3 → 3  4 → 5 */
        switch (kind) {
            case 0:
            case 2:
            	power = power / 2;
                break;
            case 1:
                power = power * 2;
                break;
            case 3:
                power = power * 3;
                break;
            case 4:
                power = power * 5;
                break;
        }
        // A kind outside 0..4 leaves power unscaled.
        return power * 1;
    }

    /**
     * 获得怪物的防御率
     * 灵法怪：20%     银法怪：30%
     * 金法怪：40%      其他：25%
     */
    public static int getMonsterDefRate(int kind) {
        // Kinds 2 and 3 keep the starting 30, kind 1 gets 20, kind 4 gets 40 and every other kind
        // gets 25.
        int rate = 30;
        switch (kind) {
            case 1:
                rate = 20;
                break;
            case 4:
                rate = 40;
                break;
            case 2:
            case 3:
                break;
            default:
                rate = 25;
                break;
        }
        return rate;
    }

    /** 获得人物的攻击力 */
    public static int getHeroAP(int level) {
        // Level 4 with no bonus: 50 * 100 / 100 / 2 = 25.
        return (level * 1 + 46) * (100 + talentPro[talentAttack]) / 100 / 2;
    }

    /**
     * 获得人物的防御
     * 防御 = 等级 * 5 + 5
     */
    public static int getHeroDef(int level) {
        return (level * 5 + 5) * (talentPro[talentDefense] + 100) / 100;
    }

    /**
     * 获得人物的HP
     * HP	= 150 + 50 * 等级
     */
    public static int getHeroHP(int level) {
        return (level * 50 + 150) * (talentPro[talentHp] + 100) / 100;
    }

    /**
     * 获得人物的MP
     * MP = （45 + 20 * 等级）
     */
    public static int getHeroMP(int level) {
        return (level * 20 + 45) * (talentPro[talentMp] + 100) / 100;
    }

    /**
     * 获得人物技能的伤害
     * 普通攻击：攻击力 * （1.55 + 0.2 * 等级）* 天赋加成
     * 普通法术1：法术攻击力 * （1.35 + 0.25 * 等级）* 天赋加成
     * 普通法术2：法术攻击力 * （0.9 + 0.3 * 等级）* 天赋加成
     * 物理特殊技能：攻击力 * （1.2 + 0.3 * 等级）* 天赋加成
     */
    public static int getHeroSkillDamage(int type, int ap, int level) {
        int damage = 0;  
        // The scaled damage is written back into ap, which is what gets returned, so a type
        // outside 0..3 returns ap unchanged. Example: type 0, level 1, ap 100 gives 175 * 100 /
        // 100 = 175, and a bonus of 20 makes that 210.
        switch (type) {
            case 0:
                damage = (155 + 20 * level) * ap / 100;
                ap =  damage * (talentPro[talentSkillAttack] + 100) / 100;
                break;
            case 1:
                damage = (135 + 25 * level) * ap / 100;
                ap = damage * (talentPro[talentSkillSpell1] + 100) / 100;
                break;
            case 2:
                damage = (90 + 30 * level) * ap / 100;
           ap = damage * (talentPro[talentSkillSpell2] + 100) / 100;
                break;
            case 3:
                damage = (120 + 30 * level) * ap / 100;
                ap = damage * (talentPro[talentSkillSpecial] + 100) / 100;
        }
        return ap;
    }
/**
 * 杀死怪物获得的经验
 * 怪物等级
 */
public static int killMonsterGetExp(int monsterExp,int conflict){
	int effectiveGetExp = monsterExp;
	if(conflict > 3 || conflict < 0){
		// conflict 0..3 keeps the full amount. 4..8 lose ten percent per step (5 gives half), and
		// -1..-8 gain ten percent per step (-2 gives 120 percent). 9 and above, or -9 and below,
		// yield 1.
		if(conflict > 3 && conflict < 9){
			// 斜 3- 9阶
			effectiveGetExp = monsterExp * (100 - conflict * 10) / 100;
		}else if(conflict > -9 && conflict < 0){
			// 斜 -1- (-9)阶
			effectiveGetExp = monsterExp * (100 - conflict * 10) / 100;
		}else{
			// 9阶开外
			effectiveGetExp = 1;

		}
	}else{
		effectiveGetExp = monsterExp;
	}
	return effectiveGetExp;
}
    /**
     * 获得人物升级经验值
     * 升级经验值 = (2 + 等级) * 20 * (2 + 等级) + 220
     * 
     */
    public static int getHeroUpLvExp(int level) {
        // Level 1 gives 220 + 20 * 9 = 400.
        return 220 + 20*(2 + level) * (2 + level);
    }

    /** 人物基础命中率 */
    public static int getHeroBasicHitRate() {
        return 95;
    }

    public static int getHeroBasicDoubleRate() {
        return 5;
    }

    /**
     * 获得怪物经验值
     * (怪物等级 / 2 + 1) * max + max * num^2
     */
    public static int getMonsterExp(int max, int lv, int num) {

        // lv / 2 truncates: max 10, lv 5, num 2 gives 3 * 10 + 40 = 70.
        return (1 + lv / 2) * max + max * num * num;

    }

    /** 怪物连击率 */
    public static int getMonsterBasicDoubleRate() {
        return 5;
    }

    /**
     * 怪物命中率
     */
    public static int getMonsterHitRate() {
        return 90;
    }

    /**
     * 获得武器升级需要的钱.
     */
    public static int getWeaponsUplevelMoney(int level){
        // Level 2 gives 3600 - 70 + 135 = 3665.
        return level * 900 * level - level * 35 + 135;
    }
    
    /**
     *获得人物连击率 
     */
    public static int getHeroDoubleHitRate(int doubleHitRate){
    	return doubleHitRate*(talentPro[talentDoubleHit] + 100)/100;
    }
    /**
     * 获得怪物HP
     * 基础HP（100 + 等级^2） * 类型系数
     */

    public static int getMonsterHP(int lv, int kind) {
       
        // The multiplier stays 1 for kinds outside 0..4; lv 10 with kind 3 gives 200 * 12 = 2400.
        int hpRate = 1;
        int mh = lv * lv + 100;
        switch (kind) {
            case 0 : 
                hpRate = 6;
                break;
            case 1:
                hpRate = 3;
                break;
            case 2:
                hpRate = 4;
                break;
            case 3:
                hpRate = 12;
                break;
            case 4:
                hpRate = 90;
                break;
        }
        return mh * hpRate;
    }
    
}
