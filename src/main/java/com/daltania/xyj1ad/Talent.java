/*
 * Holds one talent of a talent grid and applies its effects. load reads a talent record from a
 * stream; addTalent checks prerequisites against the grid and the shared pool of unspent points,
 * raises the level and calls addProperty, which writes the per-level effect into Formula.talentPro
 * or flags a special property on World.actor. getPropertyString and getConditionString build the
 * display text for the effects and prerequisites. The point counters and grid size are static and
 * shared by every talent.
 */
package com.daltania.xyj1ad;

import java.io.DataInputStream;

/**
 * 天赋
 */
public class Talent
{
    String name="";//名字
    String description="";//描述
    boolean hidden=false;
    byte row;//技能在表中的第几行
    byte column;//技能在表中的第几列
    public final byte TALENT_TYPE_PASSIVES=0;//被动技能
    public final byte TALENT_TYPE_ACTIVE=1;//主动技能
    byte type;//0：被动1：主动
    byte level;//当前等级
    byte maxLevel;//等级上限
    byte iconId;//图标ID
    byte category;
    byte[][] propertyEffects;//每行表示一个属性的变化，每行三列：第一列为属性编号，第二列为表达式类型，第三列为每级的属性值
    /*
         属性编号：0-12：
             0("暴击")；
             1("攻击力")；
             2("速度")；
             3("生命")；
             4("防御")；
             5("")；
             6("")；
             7("")；
             8("")；
             9("减暴击伤害")；
             10("可能吸血")；
             11("魔法")；
             12("技能")；
     */
    byte[][] prerequisites;//每行表示一个前提，每行四列：第一列为前提天赋的位置(列+行*天赋列数)，-1表示以总天赋点数为前提；第二列为需要的前提天赋等级；第三列为前提类型，2表示还需满足总天赋点数；第四列为需要的总天赋点数
    public static String[] talentStr={"暴击","攻击力","速度","生命","防御","","","","","减暴击伤害","可能吸血","魔法","技能"};
    /**
     * Static, so spending a point on any talent lowers the pool seen by all of them.
     */
    public static byte allTalentNum=1;
    public static byte noUseTalentNum=1;//未使用的天赋点数
    /**
     * getConditionString converts prerequisite positions into row and column with h.
     */
    public static byte w=4;//天赋表尺寸
    public static byte h=4;//天赋表尺寸，用于换算前提天赋的行列

  public Talent()
    {
    }
    public Talent(String name,int row,int col)
    {
        this.name=name;
        this.row=(byte)row;
        this.column=(byte)col;
    }
    public void addProperty()//添加被动技能
    {//效果值为：每级数值*等级
    // Rows whose property number is the last talentPro index set a flag in actor property 29 at
    // the index in column three; other rows overwrite talentPro with value times level, so 5 per
    // level at level 3 gives 15. The byte cast wraps results above 127.
    for(int a=0;a<this.propertyEffects.length;a++)
    {
      if(this.propertyEffects[a][0]==Formula.talentPro.length-1)//若是特殊属性
      {
        int[] temp=World.actor.getProperties((byte) 29);
        temp[this.propertyEffects[a][2]]=1;
        World.actor.setProperty((byte) 29,temp);
      }
      else//如果是数值型参数
        Formula.talentPro[this.propertyEffects[a][0]]=(byte)(this.propertyEffects[a][2]*this.level);
    }
    //这里的talentPro[]是百分比

    World.actor.updateEquiData();
  }
  public byte addTalent(Talent[][] talents)//添加技能的前提是没达到最高等级
  {//1表示成功加一个等级，2表示到达最大等级，-1表示没到达条件，-2表示可用点数不够
    boolean can=false;
    // Nothing changes when the shared pool is empty.
    if(this.noUseTalentNum<=0)
      return -2;
    if(this.prerequisites==null||this.prerequisites.length==0)
      can=true;
    else
    {
        for(int a=0;a<this.prerequisites.length;a++)
        {
          byte position=this.prerequisites[a][0];
          byte conditionType=this.prerequisites[a][2];
          byte minLevel=this.prerequisites[a][1];
          byte minTotal=this.prerequisites[a][3];
          // Positions count grid cells row by row: with 4 columns, position 6 is row 1, column 2.
          // For -1 the row and column are computed but not used.
          int r=position/talents[0].length;
          int c=position%talents[0].length;
          // Any failing prerequisite breaks with can false. A position pointing at an empty cell
          // leaves can as the previous prerequisite set it, so if it is the only one the talent
          // stays locked.
          if(position==-1)
          {
            if(this.getAllTalentNumber(talents)<minTotal)
            {
              can=false;
              break;
            }
            else
              can=true;
          }
          else if(talents[r][c]!=null)
          {
            if(talents[r][c].level<minLevel)
            {
              can=false;
              break;
            }
            else
              can=true;//不break是因为可能有多个判定
          }
          if(can&&conditionType==2)//类型2还需满足总天赋点数要求
          {
            if(this.getAllTalentNumber(talents)<minTotal)
            {
              can=false;
              break;
            }
          }
        }
    }
    if(can)
    {
      // Passing the checks at max level returns 2 without spending a point.
      if(this.level<this.maxLevel)
      {
        this.noUseTalentNum--;
        this.level++;
        addProperty();
        return 1;
      }
      else
        return 2;
    }
    else
      return -1;
  }
  public int getAllTalentNumber(Talent[][] talents)
  {
    int num=0;
    // Only rows above this talent's own row are counted: a talent in row 2 sums the levels in rows
    // 0 and 1.
    for(int a=0;a<this.row;a++)
    {
      for(int b=0;b<talents[a].length;b++)
      {
        if(talents[a][b]!=null)
          num+=talents[a][b].level;
      }
    }
    return num;
  }
  public String getConditionString(Talent[][] allTalents)
  {
    String conStr="";
    if(this.prerequisites==null||this.prerequisites.length==0)
      return "";
    else
    {
      // For talent positions the name's length goes into the markup before its color, so the whole
      // name is colored.
      for(int a=0;a<this.prerequisites.length;a++)
      {
       // The text uses a markup where a caret is followed by a length, a color and then that many
       // characters. The literal "1FF00FF" therefore colors a single character, so a level of 10
       // or more would be split.
       // Position -1 asks for the total talent points of column 4 instead of a talent's level.
       if(this.prerequisites[a][0]==-1)
         conStr=conStr+"需要总共至少拥有^"+"1FF00FF"+this.prerequisites[a][3]+"技能点";
       else
         conStr=conStr+"需要^"+allTalents[this.prerequisites[a][0]/h][this.prerequisites[a][0]%h].name.length()+"FF00FF"+allTalents[this.prerequisites[a][0]/h][this.prerequisites[a][0]%h].name+"至少拥有^"+"1FF00FF"+this.prerequisites[a][1]+"技能点";
      }
      return conStr;
    }
  }
  public String getPropertyString()//最后一个属性编号不显示
  {
    String effectStr="";
    for(int a=0;a<this.propertyEffects.length;a++)
    {
      // The last talentStr entry is skipped. Each line shows level times per-level value and,
      // below max level, the next level's value: 5 per level at level 2 of 5 gives 10% to 15%.
      if(this.propertyEffects[a][0]!=Talent.talentStr.length-1)
      {
        effectStr+=Talent.talentStr[this.propertyEffects[a][0]]+World.expression[this.propertyEffects[a][1]]+this.propertyEffects[a][2]*this.level+"%";
        if(this.level<this.maxLevel)
          effectStr+="到"+World.expression[this.propertyEffects[a][1]]+this.propertyEffects[a][2]*(this.level<this.maxLevel?this.level+1:this.maxLevel)+"%"+"\n";
        else
          effectStr+="\n";
      }
    }
    return effectStr;
  }
  public boolean load(DataInputStream in)
  {
    try
    {
      // Field order must match the record layout; a failed read returns false and keeps whatever
      // was read so far.
      this.name = in.readUTF();
      this.description = in.readUTF();
      this.type = in.readByte();
      this.level = in.readByte();
      this.maxLevel = in.readByte();
      this.iconId = in.readByte();
      this.category = in.readByte();
      this.row = in.readByte();
      this.column = in.readByte();
      byte tnum=in.readByte();
      // Effect rows are three bytes each and prerequisite rows four, each table preceded by its
      // row count.
      this.propertyEffects=new byte[tnum][3];
      for(int a=0;a<tnum;a++)
      {
        for(int b=0;b<3;b++)
        {
          this.propertyEffects[a][b]=in.readByte();
        }
      }
      byte qnum=in.readByte();
      this.prerequisites=new byte[qnum][4];
      for(int a=0;a<qnum;a++)
      {
        for(int b=0;b<4;b++)
        {
          this.prerequisites[a][b]=in.readByte();
        }
      }

      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
