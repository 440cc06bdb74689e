/**
 * Holds the game's fixed text as public static final arrays, with no methods or state of its own,
 * so callers read entries by index. The dialogue tables below come in pairs. Each String[][] of
 * conversations has an int[][][] speaker table with one {characterNames index, side} row per line.
 * Each String[] scene has an int[][] speaker table with one such row per line. Apart from
 * levelTips, every pair has matching counts at each level, so index i of a line and of its speaker
 * row describe the same utterance; editing one side alone breaks that alignment.
 */
public class GameTextTable
{
	/**
	 * 文本表
	 */
	public static final String[] titleMenu={"初入江湖","再展风云","武林秘籍","游戏设置","关　　于","归引田园"};
	public static final String[] softKeyLabels={"确定","返回"};
	/**
	 * A heading followed by the two choices, on then off.
	 */
	public static final String[] musicLabels={"音乐","开启","关闭"};
	/**
	 * Unlike titleMenu's entry, which is padded with two full-width spaces to four characters, 关于
	 * here is unpadded.
	 */
	public static final String[] systemMenu={"继续游戏","保存游戏","游戏帮助","游戏设置","关于","返回菜单"};
	public static final String[] characterMenu={"状态","装备","背包","修炼","镶嵌","任务"};
	public static final String[] saveSlotNames={"进度一","进度二","进度三"};
	public static final String[] aboutLines={"示例数码娱乐","工作室","中国地区独家发行","客服电话：","000-00000000","客服邮箱：","service@","studio.example"};
	public static final String[] notices={"等级不足！","购买成功！","金币不足无法购买！","材料1不足！","材料2不足！","合成成功！","任务已满！","接受新任务！","已有此任务！",
	                          "任务完成！","任务奖励：200金币"};
	public static final String[] retryMessage={"大侠请重新来过！"};
	public static final String[] gameOverMessage={"游戏结束！"};
	/**
	 * This has six entries, like missionRewardNotices, but missionDescriptions has only three, so an index valid here
	 * can be out of range there.
	 */
	public static final String[] missionAcceptedNotices={"接受任务:初试锋芒","接受任务:寻找泽兰草","接受任务:寻找火麻仁","接受任务:寻找石决明","接受任务:寻找蛇皮","接受任务：回复鬼医"};
	/**
	 * Six entries, the same count as missionAcceptedNotices.
	 */
	public static final String[] missionRewardNotices={"得到３００金币","任务完成","任务完成","任务完成","获得10个石决明","获得5个凝神丸"};
	/**
	 * Each entry holds a name field and a description field, and each field ends with '@'.
	 */
	public static final String[] missionDescriptions={"任务名称：初试锋芒@任务描述：为鬼医找到10个野猪的蹄子。@","任务名称：寻找泽兰草@任务描述：在镇子的东面山上有一些毒蜂，它们身上携带一种叫“泽兰草”的草药，为鬼医找到20个“泽兰草”回来！@",
	                         "任务名称：寻找火麻仁@任务描述：从镇子的西南凌云峰一带的山贼身上为鬼医找20个“火麻仁”回来！@"};
	public static final String[] skillInfoLabels={"技能名称：","需要等级：","消耗内力：","攻击力：","—"};

	/**
	 * 坐标表
	 */
	public static final int[][] coordinatePairsA={new int[0],{144,142},{206,142},{268,142},{328,142},{395,142},{326,205},{392,205},{325,81},{263,81},
	                          {201,81},{201,18},{142,81},new int[0],{266,204},{201,204},{213,268},{149,268},{81,197},new int[0],{14,139},
	                          {14,75},new int[0],new int[0],new int[0],new int[0],new int[0],new int[0],new int[0],new int[0],new int[0],
	                          new int[0],new int[0],new int[0],{78,112}};

	/**
	 * Twenty names at indices 0 to 19. The first element of every speaker row indexes this array:
	 * for example {5,0} is 贾三 and {3,1} is 陈康. The largest index used, 19, is the last entry.
	 */
	public static final String[] characterNames={"火云邪神","霸刀","钱掌柜","陈康","鬼医","贾三","萌子","紫嫣","东瀛武士","伊贺忍者","王友禄","王友福","柳春兰","王小虎","捕快","冯猎户","游县令","黄员外","绿毛僵尸","系统提示"};
	public static final String[] shopTabs={"购买","出售","合成"};
	public static final String[] inlayNotice={"镶嵌成功！"};

	/**
	 * A single row naming entry 19 of characterNames on side 0. It is an int[][] rather than the
	 * int[][][] used by the conversation tables, while levelTips holds four tips.
	 */
	public static final int[][] levelTipSpeakers={{19,0}};


	/**
	 * Four groups of one line each; the last lists the key bindings for moving, attacking, skills,
	 * status and map.
	 */
	public static final String[][] levelTips=
	{
		{ "在师傅的教导下抓紧修炼吧，强大的敌人在等待着你！" },
		{ "当你到达１５级的时候会有你意想不到的事情发生！" },
		{ "要想击败霸刀光靠好武器是不行的，抓紧修炼吧，在你20级的时候你会得到更多的消息！" },
		{ "按2键向上行走、按8键向下行走、按4键向左行走、按6键向右行走、按5键攻击、按1、3、7键施放技能、按右软键键查看状态、按0键查看地图！" } };
	/**
	 * Paired with emptyChats below. Both have length 0, so any index into either throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[][][] emptyChatSpeakers={};

	public static final String[][] emptyChats=
	{

	};
	/**
	 * The speakers of each conversation in shopkeeperChats, one row a line: {characterNames
	 * index, side of the name box}.
	 */
	public static final int[][][] shopkeeperChatSpeakers={{{2,1}},{{2,1}}};

	/**
	 * Each line opens with two full-width spaces as an indent, as do all dialogue and scene lines
	 * in this class. Both conversations have one line, matching the single speaker row each in
	 * shopkeeperChatSpeakers.
	 */
	public static final String[][] shopkeeperChats=
	{
		{ "　　小春兰~我的小春兰哟。" },
		{ "　　谁说我是钱串子脑袋？真是的，我是钱袋子脑袋，钱袋子比钱串子可多的多了！" }
	};
	/**
	 * The speakers of each conversation in jiaSanChats. Each row is a pair whose second element
	 * is 0 or 1.
	 */
	public static final int[][][] jiaSanChatSpeakers={{{5,0},{3,1},{5,0},{3,1},{5,0},{3,1},{5,0},{3,1},{5,0}},{{5,0},{5,0},{3,1},{5,0},{3,1}},{{5,0}},{{5,0},{3,1}}};
	/**
	 * Speakers for trotterSceneLines in order: entry 4 (鬼医) on side 1 speaks the first line and
	 * entry 3 (陈康) on side 0 the second.
	 */
	public static final int[][] trotterSceneSpeakers={{4,1},{3,0}};

	/**
	 * Conversations of 9, 5, 1 and 2 lines, matching the row counts in jiaSanChatSpeakers. In the
	 * first, 贾三 on side 0 and 陈康 on side 1 alternate, starting and ending with 贾三.
	 */
	public static final String[][] jiaSanChats=
	{
		{ "　　哟，这不是陈康嘛。别以为拜了个师傅学了个一招半式就了不起了。告诉你，大爷我不吃这一套。",
			"　　哦？是、吗！",
			"　　你…你想做什么？我可真不吃这一套。",
			"　　哦？",
			"　　…… ……",
			"　　看刀！",
			"　　啊…我被砍中了…完了，我就要死了…",
			"　　瞎咋呼什么!我用的是刀背！",
			"　　哎呀妈呀，吓死我了……康爷~小的错了…小的错了~您有什么吩咐尽管说。" },
		{ "　　此山是我开，此路是我栽…不对不对~",
			"　　此山是我开，此树是我栽，恩，要从此路过……",
			"　　留下买路财！",
			"　　恩，我知道！你觉得是买路财好听还是买路钱好听？",
			"　　买你个猪头！" },
		{ "　　告诉你，老子天不怕地不怕，我表姐夫是知府！谁敢把我怎么样！" },
		{ "　　我说陈康，你行行好别在找我麻烦了好不好？",
			"　　我什么时候找你麻烦了？" } };
	/**
	 * Side is set per row, not per character: 陈康 (3) is on side 1 here but on side 0 in the third
	 * xiaohuChatSpeakers conversation and in the scene tables. The third conversation opens with
	 * 陈康 rather than 紫嫣 (7).
	 */
	public static final int[][][] ziYanChatSpeakers={{{7,0},{3,1},{7,0},{3,1},{7,0},{3,1}},{{7,0},{3,1},{7,0},{3,1},{7,0},{3,1}},{{3,1},{7,0},{3,1},{7,0},{3,1}}};
	public static final int[][] zelanSceneSpeakers={{4,1}};
	public static final String[][] ziYanChats=
	{
		{ "　　陈康~你看我今天这身衣裳漂亮不~",
			"　　恩，好，好，不错。",
			"　　真的吗？嘿……",
			"　　假的。你好好看嘛，袖子边上的线头都露出半边天了，也不说修修。",
			"　　妈呀！什么时候的成这样的， 啊！ 啊啊！",
			"　　呃…女人发飙真可怕。飘走~~" },
		{ "　　陈康~，我老爹他说~他说想请你去家里吃饭。",
			"　　你爹总算想清楚了呵，什么时候去？",
			"　　他说，只要是你，随时都可以去。",
			"　　好嘞，今天晚上我就过去！我们爷俩喝个不醉不归！",
			"　　老爹还说了，等你有钱买嫁妆了，随时都可以去。",
			"　　……" },
		{ "　　……",    "　　……",    "　　……",    "　　拜托，你洗脸了没、就对我放电，你这样一点效果都没有诶！",   "　　……" },
	};
	public static final int[][][] wangYouluChatSpeakers={{{10,0}},{{10,0}},{{10,0}}};
	public static final int[][] hempSceneSpeakers={{4,1}};


	public static final String[][] wangYouluChats=
	{
		{ "　　有钱不赚，你说你傻不傻？" },
		{ "　　恨透了东瀛人！" },
		{ "　　最近来买东西的人怎么越来越少了呢？" }
	};
	public static final int[][][] wangYoufuChatSpeakers={{{11,0}},{{11,0}}};
	public static final int[][] levelFifteenSceneSpeakers={{4,1}};


	public static final String[][] wangYoufuChats=
	{
		{ "　　嗨哟~嗨哟，哼唧~哼唧！看我这身肌肉，不去教健美真是可惜了了。" },
		{ "　　嘿，你要买武器嘛，来看看嘛，对咱都是内部价，多买多优惠。" }
	};
	public static final int[][][] liuChunlanChatSpeakers={{{12,0}}};
	public static final int[][] levelTwentySceneSpeakers={{4,1}};

	public static final String[][] liuChunlanChats=
	{
		{ "　　各位客官，小店迎5周年店庆，特推出[住一天，返一天]活动！详情请看店外海报！" }
	};
	public static final int[][][] constableChatSpeakers={{{14,0}},{{14,0}},{{14,0}}};
	/**
	 * Five rows for the five zombieSceneLines, alternating 陈康 (3, side 0) and entry 18 (绿毛僵尸, side
	 * 1), beginning and ending with 陈康.
	 */
	public static final int[][] zombieSceneSpeakers={{3,0},{18,1},{3,0},{18,1},{3,0}};


	public static final String[][] constableChats=
	{
		{ "　　该死的倭寇，要不是你们，小爷现在还在家爽歪歪呢！" },
		{ "　　哎哟，我的膝盖…" },
		{ "　　这世上是不是真的有鬼啊！？" }
	};
	/**
	 * Rows per conversation are 2, 1 and 6, matching xiaohuChats. In the third, 陈康 is on side 0
	 * and 王小虎 (13) on side 1, the reverse of the first.
	 */
	public static final int[][][] xiaohuChatSpeakers={{{13,0},{3,1}},{{13,0}},{{3,0},{13,1},{3,0},{13,1},{3,0},{13,1}}};
	public static final int[][] zombieNoPainSpeakers={{3,0}};

	public static final String[][] xiaohuChats=
	{
		{ "　　树上滴鸟儿，成双对哦，哦哦哦哦，哦哦哦哦。","　　不会歌词就不要唱了…" },
		{ "　　东瀛鬼子，可恶！你敢来我就要给你好看！" },
		{ "　　小虎，在干什么呢？","　　我在发呆。","　　为什么发呆？","　　因为发呆，所以发呆。哈哈，很有哲理吧！","　　你什么时候这么白痴了…","　　……" }
	};
	/**
	 * Six conversations with 1, 1, 4, 4, 1 and 3 rows, matching hunterChats line for line.
	 * Wherever 陈康 takes part he is on side 1 and 冯猎户 (15) on side 0.
	 */
	public static final int[][][] hunterChatSpeakers={{{15,0}},{{15,0}},{{3,1},{15,0},{3,1},{15,0}},{{15,0},{3,1},{15,0},{3,1}},{{15,0}},{{3,1},{15,0},{3,1}}};
	public static final int[][] poisonedSpeakers={{3,0}};

	public static final String[][] hunterChats=
	{
		{ "　　哎，现在的猎物越来越聪明了…我们这行也不好混了！" },
		{ "　　什么时候才能安享晚年啊，靠陈康这小子养活我家紫嫣，根本不可能嘛~" },
		{ "　　伯父，您早。", "　　这都午时了，还早！你小子就是不务正业，看你什么时候能把紫嫣娶回家！","　　不要总拿这个说事好不好~这样我很受伤吔。","　　受伤还吃哪么胖！" },
		{ "　　你小子又有什么猫腻？","　　不要这么说嘛，伯父，咱们都快成一家人了。","　　嫁妆钱凑齐了？","　　…又是这个。" },
		{ "　　贾三这小子真欠揍！竟敢调戏我女儿！" },
		{ "　　今天做的什么，这么香？伯、伯伯、父。","　　陈、陈陈、康，不要叫哪么亲，又想来蹭饭？","　　……" },
	};
	/**
	 * The middle conversation has three rows, with 陈康's line between two from 游县令 (16), matching
	 * the three lines of magistrateChats' second entry.
	 */
	public static final int[][][] magistrateChatSpeakers={{{16,0}},{{16,0},{3,1},{16,0}},{{16,0}}};

	public static final String[][] magistrateChats=
	{
		{ "　　哎，人人都想当官，殊不知当官也有当官的难！" },
		{ "　　你、你有权，你~厉害。干我何…何事？当官不为民~做主，不如回家卖老鼠…呜、不是，是卖黄鼠？","　　看来，游县令真的是醉了……","　　卖…做主，卖西瓜…" },
		{ "　　哎，什么时候能轻松一回。天天如此，累啊！" }
	};
	public static final int[][][] squireChatSpeakers={{{17,0}},{{17,0}},{{17,0}},{{17,0}}};


	public static final String[][] squireChats=
	{
		{ "　　老天爷啊，我自问没做过什么亏心事，您还为什么要这么惩罚我？就算您剥夺我的家产，总要让我……" },
		{ "　　嘿，小伙子，进来坐坐吧。" },
		{ "　　哎，什么时候才能有自己的孩子。" },
		{ "　　对面的那个孩子，真是可爱，呵呵。" }
	};
	/**
	 * The speakers of the three conversations in ghostDoctorChats.
	 */
	public static final int[][][] ghostDoctorChatSpeakers={{{4,1}},{{4,1}},{{4,1}}};


	public static final String[][] ghostDoctorChats=
	{
		{ "　　我鬼医隐居在这里少说也有三十个年头了，我虽说称不上什么好人，但也不算坏，只是偶尔偷只鸡解解馋而已。" },
		{ "　　你这个臭小子，五年前我收你为徒，这几年你没少折腾我，前两天你帮我洗了内衣裤，我还惊喜你终于转变了调皮的性格，没想到你这个小子在我的内裤里撒了樟脑和薄荷的混合油，害得我闹腾了一个晚上" },
		{ "　　鬼医：蝎子的尾巴、鳄鱼的眼泪、蜘蛛的口水。。。。。。我怎么感觉这个配方是西洋巫婆的。。。。。。" }
	};

	/**
	 * Two lines, spoken in the order given by trotterSceneSpeakers.
	 */
	public static final String[] trotterSceneLines={"　　陈康啊，霸刀肯定已经知道火云邪神被人救了，他一定派人在四处搜寻他的下落，早晚他会找到我们这里，在这之前你一定要将武功练好，现在你先去给我弄10个猪蹄来，正好可以锻炼一下你的武功！记住，按1、3、7键可以施放特殊技能！",
	                    "　　遵命师傅！徒儿一定刻苦修炼！"};
	public static final String[] zelanSceneLines={"　　看来你功夫有长进啊，但这还不够，要治疗火云邪神的病我还需要一些泽兰草，在镇子东面的山上有一些毒蜂出没，它们身上有这种草药，去给我找20个泽兰草回来。"};
	public static final String[] hempSceneLines={"　　有了这些草药我就能开始医治火云邪神了，对了，我上次遭山贼抢劫，他们抢走了我的药材火麻仁，你去帮我把他们抢回来，我需要20个火麻仁，那些山贼平时就盘踞在西南一带。"};
	public static final String[] levelFifteenSceneLines={"　　太好了，这下你帮师父报仇了，徒弟我最近发现了东瀛人在我们周围活动你要抓紧练习武功了，镇子外面那些蛇虫鼠蚁会给你的等级提升带来不错的效果，等到你的等级提升到了15级的时候我会告诉你下一步要怎样做的！"};
	public static final String[] levelTwentySceneLines={"　　徒弟，我发现了霸刀的手下，看来他们已经找到这里了，时间很紧迫了，在他们杀过来之前你必须要将自己的等级提升到20级，不然我们是打不过那些倭寇的！"};
	/**
	 * Five lines alternating between 陈康 and the zombie, one per row of zombieSceneSpeakers.
	 */
	public static final String[] zombieSceneLines={"　　这是什么鬼东西？！长得这么丑！","　　没有人可以破坏霸刀主人的计划！反抗的人杀无赦！扫平中原武林！扫平中原武林！","　　呸！不光长得丑！还有口臭！我中原武林藏龙卧虎，绝不允许你们胡作非为！赶快给小爷我闪开！否则要你的狗命！","　　反抗的人杀无赦！扫平中原武林！扫平中原武林！","　　原来是一个没有思维的废物！这东瀛邪道可真够邪门的！看我如何了却了你！看刀！"};
	public static final String[] zombieNoPainLines={"　　糟了！这怪物好像感觉不到痛苦！"};
	public static final String[] poisonedLines={"　　糟了，我中毒了！意识也越来越模糊！我不能死。。救命。。我还有家人和朋友要保护。。。。"};


}
