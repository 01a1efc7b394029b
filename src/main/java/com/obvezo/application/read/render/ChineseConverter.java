/*
 * Converts Chinese text between simplified and traditional forms one char at a time. The static
 * initializer loads two parallel strings, pair by index, into two hash maps. Both public methods
 * share one loop that swaps each char found in the chosen map and leaves every other char as it
 * is, so the output always has the input's length.
 */
package com.obvezo.application.read.render;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between simplified and traditional Chinese character by character, over a table of the
 * common characters whose forms differ.
 */
public class ChineseConverter {

    /**
     * Index i here pairs with index i in TRADITIONAL. Both strings must stay the same length and
     * aligned, since the initializer reads them with one index.
     */
    private static final String SIMPLIFIED = "万与丑专业丛东丝丢两严丧个丰临为丽举么义乌乐乔习乡书买乱争于亏云亚产亩亲亿仅从仑仓仪们价众优会伞伟传伤伦伪体余佣侠侣侥侦侧侨侬俭债倾假偿储儿兑党兰关兴兹养兽内冈册写军农冯冲决况冻净凉减凑凤凭凯击凿刘则刚创删别刮制刹剂剑剧劝办务动励劲劳势勋匀华协单卖卢卫却厂厅历厉压厌厕厘县参双发变叙叠叶号叹吓吕吗启吴呐员呜咏哑响唤啰啸喷嘱团园围国图圆圣场坏块坚坛坝坞坟坠垄垒埚墙壮声壳处备复够头夸夹夺奋奖妆妇妈妩娄娇娱婴孙学宁宝实宠审宪宫宽宾对寻导寿将尔尘尝层屉属岁岂岗岛岭峡币帅师帐带帮库应庙废开异弃张弥弯归当录彻径忆忧怀态怜总恋恶恼悦惊惧惩惯愤愿戏战户扑执扩扫扬扰抚抛抢护报担拟拢拣拥择挂挤挥损换据掳掷揽搂摄摆摇摊撑敌数斋斗断无旧时旷昼显晋晒晓晕暂术机杀杂权条来杨极构枪柜标栋栏树样档桥检楼横欢欧歼残毁毕气汇汉汤沟没沦泪泼泽洁洒浅浆测济浏浑浓涂涛涨渊渐渔温湾湿溃滚满滤滥滨滩潜澜灭灯灵灾炉点炼烂烛烟烦烧热爱爷牵犹狱独猎猪献环现琐电画畅疗疟疮疯症痒瘾盏盐监盖盘着睁矫矿码砖础硕确碍礼祷祸离种积称稳穷窃窍窝竖竞笔笼筑简签粮紧纠红纤约级纪纬纯纱纲纳纵纷纸纹线练组细织终绍经绑结绕绘给络绝统继绩绪续维绵综绿缀缓编缘缩缴网罗罚罢职联聪肃肠肤肿胀胁胆胜胶脉脏脑脚脸腊舍舰舱艰艺节芦苍苏范茎荐荡荣药莱获莹营萝萧蓝蔷虑虚虫虽蚀蚁蛮补衬袄装裤见观规视览觉誉计订认讨让训议讯记讲许论设访证评识诉词译试诗诚话诞询该详语误说请诸诺读课谁调谈谋谓谢谣谦谨谱贝负贡财责贤败货质贩贪贫购贯贴贵费贺资赋赌赏赐赖赚赛赞赠赶趋跃践踪车轨轮软轰轻载较辅辆辈辉输辞辩边辽达迁过迈运还这进远违连迟适选递逻遗邓邮邻郑酝酱释里鉴针钉钓钟钢钥钱铁铃铜铭银铺链销锁锅错锦键镇镜长门闪闭问闯闲间闷闹闻阀阁阅队阳阴阵阶际陆陈陕险随隐难雾静韦韩页顶项顺须顽顾顿预领频颗题颜额风飘飞饥饭饮饰饱饼馆首马驰驱驶驻驾验骂骄骑骗骨髅鱼鲁鲜鸟鸡鸣鸭鸿鹅鹤麦黄齐齿龄龙龟";
    private static final String TRADITIONAL = "萬與醜專業叢東絲丟兩嚴喪個豐臨為麗舉麼義烏樂喬習鄉書買亂爭於虧雲亞產畝親億僅從崙倉儀們價眾優會傘偉傳傷倫偽體餘傭俠侶僥偵側僑儂儉債傾假償儲兒兌黨蘭關興茲養獸內岡冊寫軍農馮衝決況凍淨涼減湊鳳憑凱擊鑿劉則剛創刪別颳製剎劑劍劇勸辦務動勵勁勞勢勳勻華協單賣盧衛卻廠廳歷厲壓厭廁釐縣參雙發變敘疊葉號嘆嚇呂嗎啟吳吶員嗚詠啞響喚囉嘯噴囑團園圍國圖圓聖場壞塊堅壇壩塢墳墜壟壘堝牆壯聲殼處備復夠頭誇夾奪奮獎妝婦媽嫵婁嬌娛嬰孫學寧寶實寵審憲宮寬賓對尋導壽將爾塵嘗層屜屬歲豈崗島嶺峽幣帥師帳帶幫庫應廟廢開異棄張彌彎歸當錄徹徑憶憂懷態憐總戀惡惱悅驚懼懲慣憤願戲戰戶撲執擴掃揚擾撫拋搶護報擔擬攏揀擁擇掛擠揮損換據擄擲攬摟攝擺搖攤撐敵數齋鬥斷無舊時曠晝顯晉曬曉暈暫術機殺雜權條來楊極構槍櫃標棟欄樹樣檔橋檢樓橫歡歐殲殘毀畢氣匯漢湯溝沒淪淚潑澤潔灑淺漿測濟瀏渾濃塗濤漲淵漸漁溫灣濕潰滾滿濾濫濱灘潛瀾滅燈靈災爐點煉爛燭煙煩燒熱愛爺牽猶獄獨獵豬獻環現瑣電畫暢療瘧瘡瘋症癢癮盞鹽監蓋盤著睜矯礦碼磚礎碩確礙禮禱禍離種積稱穩窮竊竅窩豎競筆籠築簡簽糧緊糾紅纖約級紀緯純紗綱納縱紛紙紋線練組細織終紹經綁結繞繪給絡絕統繼績緒續維綿綜綠綴緩編緣縮繳網羅罰罷職聯聰肅腸膚腫脹脅膽勝膠脈臟腦腳臉臘捨艦艙艱藝節蘆蒼蘇範莖薦蕩榮藥萊獲瑩營蘿蕭藍薔慮虛蟲雖蝕蟻蠻補襯襖裝褲見觀規視覽覺譽計訂認討讓訓議訊記講許論設訪證評識訴詞譯試詩誠話誕詢該詳語誤說請諸諾讀課誰調談謀謂謝謠謙謹譜貝負貢財責賢敗貨質販貪貧購貫貼貴費賀資賦賭賞賜賴賺賽贊贈趕趨躍踐蹤車軌輪軟轟輕載較輔輛輩輝輸辭辯邊遼達遷過邁運還這進遠違連遲適選遞邏遺鄧郵鄰鄭醞醬釋裡鑒針釘釣鐘鋼鑰錢鐵鈴銅銘銀鋪鏈銷鎖鍋錯錦鍵鎮鏡長門閃閉問闖閒間悶鬧聞閥閣閱隊陽陰陣階際陸陳陝險隨隱難霧靜韋韓頁頂項順須頑顧頓預領頻顆題顏額風飄飛飢飯飲飾飽餅館首馬馳驅駛駐駕驗罵驕騎騙骨髏魚魯鮮鳥雞鳴鴨鴻鵝鶴麥黃齊齒齡龍龜";

    private static final Map<Character, Character> TO_TRADITIONAL = new HashMap<>();
    private static final Map<Character, Character> TO_SIMPLIFIED = new HashMap<>();

    static {
        for (int i = 0; i < SIMPLIFIED.length(); i++) {
            char s = SIMPLIFIED.charAt(i);
            char t = TRADITIONAL.charAt(i);
            // Pairs with equal forms are skipped. If two simplified chars share one traditional
            // form, the later pair wins in TO_SIMPLIFIED because put overwrites.
            if (s != t) {
                TO_TRADITIONAL.put(s, t);
                TO_SIMPLIFIED.put(t, s);
            }
        }
    }

    public static String toTraditional(String text) {
        return convert(text, TO_TRADITIONAL);
    }

    public static String toSimplified(String text) {
        return convert(text, TO_SIMPLIFIED);
    }

    private static String convert(String text, Map<Character, Character> table) {
        // Null input gives null output. The text is copied to an array so each char can be
        // replaced in place before a new String is built.
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            Character c = table.get(chars[i]);
            if (c != null) {
                chars[i] = c;
            }
        }
        return new String(chars);
    }
}
