/**
 * Holds the game's on-screen text as static arrays chosen by a language index. One-dimensional
 * arrays hold one string per language, with English at index 0 and Chinese at index 1.
 * Two-dimensional arrays are indexed first by language and then by item position, so both rows
 * must keep the same length and order for one item index to name the same thing in either
 * language. Several long texts contain the literal two-character sequence "/n" rather than a "\n"
 * escape, so no real newline is stored and any line breaking depends on the code that reads them.
 * The fields at the end are Chinese-only and sit outside the language-index scheme.
 */
public class UiStrings {
    // 主菜单 (0=继续游戏, 1=开始游戏, 2=排行榜, 3=声音设置, 4=帮助信息, 5=关于我们, 6=退出游戏)
    public static String[][] mainMenuItems = {{"continue", "Game Start", "High Score", "Sound", "Help", "About", "Exit"}, {"继续游戏", "开始游戏", "排行榜", "声音设置", "帮助信息", "关于我们", "退出游戏"}};

    // 暂停游戏时的菜单
    public static String[][] pauseMenuItems = {{"Resume", "Help", "Sound", "Main menu"}, {"返回游戏", "帮助信息", "声音设置", "主菜单"}};

    // 通用提示
    public static String[] loadingText = {"Loading...", "载入中..."};
    /**
     * Each of these prompt pairs has exactly two entries, so only language indices 0 and 1 are
     * valid; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static String[] confirmPrompt = {"Are you sure?", "确实要这样做吗？"};
    public static String[] yesLabel = {"Yes", "是"};
    public static String[] noLabel = {"No", "否"};
    /**
     * The two entries are not word-for-word translations of each other, so editing one language
     * does not require matching wording in the other.
     */
    public static String[] thanksMessage = {"Thanks for playing!", "感谢您使用了北风互动产品！"};
    public static String[] quitConfirmPrompt = {"Really quit?", "要退出吗？"};
    public static String[] pressAnyKeyPrompt = {"Press Any Key", "按任意键继续"};
    public static String[] pressLeftSoftkeyPrompt = {"Press Left Softkey to Continue!", "按左键继续！"};
    /**
     * This is a yes/no question, so it is presumably shown alongside yesLabel and noLabel at the
     * same language index.
     */
    public static String[] deleteDataPrompt = {"Do you want to delete the present data and restart?", "您要删除记录重新开始吗？"};

    /**
     * Never initialised here, so it holds null until some other code assigns it; reading it
     * earlier yields null rather than an empty string.
     */
    public static String placeholderText;
    /**
     * Keeps the usual two-slot shape with empty text in both languages, so it can be indexed by
     * language like the other pairs.
     */
    public static String[] blankPair = {"", ""};


    // 帮助
    public static String[][] gameHelpTexts = {
            // 英文
            {"React to the faster and faster Bagua Palm signs./nPress corresponding directional keys to attack your opponent.",
                    "Keep balance of your body with only two fingers./nPress 4/left key to lean left.Press 6/right key to lean right.Press 5/ok key to avoid lightining when count down is over.",
                    "Kongfu style memorization.Memorize the styles,/npress directional keys to choose.Press 5/ok key to select.",
                    "Attack the opponent's weakest point with the whole power./nFirst, find out the best attack point and press 5/ok key,then press 5/ok key when your value of anger and power approach the Maximum.You will have a total score after 3 rounds.",
                    "Think yourself as light as a feather.Fly as high as you can by leaping on clouds./nPress 4/left key to fly left. Press 6/right key to fly right. Collect bonuses but don't touch black clouds.",
                    "All works of God are the sources of your power.You will gain the energy and frustrate the opponents when 3 charms or more are strung together./nPress 5/ok key to select.Press directional keys to exchange position with the neighbour charms.",
                    "The highest bourn of Kongfu doesn't lie in skills of foot and fist,but lie in your mind.Jump over one the chessmen to eliminate it./nPress 5/ok key to select,press directional keys to move. The best result is to leave only one chessmen,in the center of the trangle.",
                    "The Arcanum of Taiji is to choose the best attack time in the process of constant changing.Adjust the position of chessmen. When three chessmen on the radius are the same,they will be eliminated by the moving power line./nPress 4/left key or 6/right key to rotate.Press 2/up key or 8/down key to select circle.Press 5/ok key to speed up the moving power line.",},
            // 中文
            {"不断加强你的反应力,根据八卦掌的方向提示,按下对应方向键,尽可能多的攻击对手,攻击次数越多分数越高。",
                    "仅仅利用两根手指,去控制全身的平衡,注意风向和闪电！左键/4键 左倾,右键/6键 右倾,中键/5键 遇到闪电跳跃。",
                    "中国功夫有着不同的招数,按顺序记下不同的功夫造型,随后凭记忆按顺序还原所有动作。按方向键选择造型,中键/5键 确定。",
                    "瞬间爆发力就是以全部力量攻击对手最薄弱的环节,产生最大的伤害。先看准最佳击打点按5键,然后在怒气值和击打力量同时接近最大值的时候再按5键确认击打,击打点位置以及怒气值和击打力量结合的好坏,都影响到最后结果,三轮击打后的总分。",
                    "心中无杂念,借助云,用力往上飞吧！注意不要踩到乌云。左键/4键 左移,右键/6键 右移。",
                    "天地万物都可以是你力量的来源,将3个或3个以上的石块连成一线,就可以获得能量将对手击退。中键/5键 确定,按方向键选择和调换。",
                    "上层功夫已经不需要使用拳脚了,精神意念就能掌控一切。这个游戏就是跳过一枚棋子后就能将其消除,尽可能多的消除棋子。方向键移动,中心键/5键 拿起和放下。",
                    "太极之道是在不断的变化中找到寻找最佳的攻击时机。调整棋子的位置,被力量线扫过的玉石为同种颜色时就能消除。左右键旋转,上下键选择圈层。5键加快力量线的移动速度。",}};

    /**
     * The help rows, kungfuSkillNames and landmarkNames each hold eight entries per language, the
     * same count this intro names, so any index from 0 to 7 is in range for all of them.
     */
    public static String[] worldTourIntro = {"Go around all over the world and get the challenge of Kongfu from 8 different places, to  grasp what is the real Kongfu.",
            "前往世界各地,接受8个不同的功夫挑战,去领略功夫的真正意义。 "
    };
    // 关于我们
    public static String[] aboutText = {
            "KungFu/nVersion: 1.0/nDEVELOPED BY NORTHWIND INTERACTIVE/nwww.northwind.example/ntel：/n000-00000000/nEmail：/nsupport@northwind.example",
            "此亚运应用授权/n归星辰通信所有/n/n版本: 1.0/n版权所有:/n北风互动有限公司/nwww.northwind.example/n客服电话：/n000-00000000/n客服Email：/nsupport@northwind.example"
    };

    // 设置控制
    public static String[][] soundOptionLabels = {{"Enable Sound?", "Volume", "Sound", "On", "Off"}, {"开启音乐吗?", "音量", "声音", "开", "关"}};

    // 记录用户名
    public static String[] nameInputPrompt = {"Input your name:", "输入你的名字:"};

    // 在每局游戏结束时
    public static String[][] gameOverPhrases = {{"You are the", "game over"}, {"你得到了第", "游戏结束"}};
    /**
     * Six entries per row; positions 0 to 2 are the same digits in both languages, so only
     * positions 3 to 5 differ between rows.
     */
    public static String[][] countdownLabels = {{"3", "2", "1", "GO", "END", "ING"}, {"3", "2", "1", "开始", "结", "束"}};
    /**
     * Three entries per row; a menu selection index picks the same position in whichever language
     * row is active.
     */
    public static String[][] gameOverMenuItems = {{"High Score", "restart", "Exit"}, {"排行榜", "重新游戏", "返回地图"}};
    /**
     * Six entries per row, with the five ratings at indices 0 to 4 running from worst to best and
     * the combo label at index 5.
     */
    public static String[][] ratingLabels = {{"Oops", "So-so", "Good", "Cool", "Perfect", "Combo"}, {"太坏了", "还可以", "好的", "太酷了", "完美", "连击"}};

    // LEVELUP
    public static String[] levelUpText = {"level up", "等级提升"};

    // 功夫精神
    public static String[] philosophyQuote = {
            "If no opponent in mind, no opponent all over the world either.The real purpose of learning Kungfu should not attack opponents and beat them,but surmount oneself.Throw all animosity but to enjoy the delight from that! This is the real meaning of Kungfu.",
            "心中无敌者 ,则无敌于天下!学功夫目的并不一定要击倒别人,而在于自我超越,自我强大,忘记仇恨,体验超越的快乐！在这里你要战胜的真正对手其实就是你自己,经历各种挑战,去领略功夫的真正意义。"
    };
    // 功夫绝技
    public static String[][] kungfuSkillNames = {{"Buddha Palm", "Two-finger Headstand", "Chinese boxing", "Brick Breaking", "Fly Through Air", "Pushing Hands", "Chess on mind", "Taiji"}, {"如来神掌", "二指禅", "中国拳术", "劈砖", "提纵术", "推手", "意念棋局", "太极"}};
    /**
     * Eight names per row, matching the eight entries of kungfuSkillNames at the same language
     * index.
     */
    public static String[][] landmarkNames = {{"Fuji Mountain", "Golden Gate Bridge", "Forbidden City", "Greek temple", "Eiffel Tower", "pyramids", "Great wall", "Mount Rushmore"}, {"富士山", "金门大桥", "紫禁城", "希腊神庙", "埃菲尔铁塔", "金字塔", "长城", "总统山"}};

    /**
     * Seven messages per language row; the rows have equal length, so an index from 0 to 6 is
     * valid in either language.
     */
    public static String[][] resultMessages = {{"Oops!But don't lose heart.Practice makes perfect.I know you can do better.", "Great!You have very good understanding of concentration.I believe you are the winner of your life too!"
            , "Good.I believe you can do better.Keep moving!", "You're A-OK.I think you need work harder.I expect more from you!", "Terrific!!I'm proud of you.Nothing can stop you now.You are really good at it!"
            , "Very well!Keep moving.You can make it!", "You did quite well!Keep trying.I believe you can do better!"}, {"我相信你,不要灰心,这只是开始,继续锻炼自己,往前加油吧！", "太神奇了！相信你已经真正领略到了专注的意义,让心境平静下来去面对人生中的各种难题吧。", "你很睿智！或许你只需要在突破一步,你会做得更好,抛开杂念,努力吧！", "结果还不错,不过还需要更多的努力,我对你充满期待！", "简直近乎完美,我为你而感到骄傲,你是真正的高手！", "这次表现非常不错！极限并不是不可突破的,你离巅峰已经不远了！", "做得不错,相信你可以做得更好,精准的眼力和技巧会让你走得更远。"}};
    /**
     * The first two entries are sentence fragments that contain no number of their own; the third
     * is a complete sentence.
     */
    public static String[][] unlockMessages = {{"Become No.", "to unlock the next game.", "The next game is unlocked."}, {"获得No.", "能够开启下一个游戏。", "下一个游戏已经开启。"}};

    /**
     * These three constants have no language row, so they show the same Chinese text whatever
     * language index is active.
     */
    public static final String okLabel = "确定";
    public static final String exitLabel = "退出";
    public static final String freeUploadLabel = "免费上传";
    /**
     * A single-element array: only index 0 exists, so indexing it with language 1 the way the
     * paired arrays are indexed would throw.
     */
    public static final String[] rankingTitle = {"积分榜"};
}
