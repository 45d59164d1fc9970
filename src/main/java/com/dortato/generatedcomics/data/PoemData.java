/*
 * Holds a titled text and supplies a fixed built-in set of six poems.
 */
package com.dortato.generatedcomics.data;

import java.util.ArrayList;
import java.util.List;

public class PoemData {
    public String content;
    public String title;
    /**
     * Neither constructor sets this, so it stays null unless assigned later.
     */
    public List<String> abbreviationContent;


    public PoemData(String content, String title) {
        this.content = content;
        this.title = title;
    }

    public PoemData() {

    }

    public static List<PoemData> getPoemList() {
        List<PoemData> list = new ArrayList<>();
        list.add(new PoemData("《咏鹅》 唐\u30fb骆宾王\n" +
                "鹅，鹅，鹅，曲项向天歌。\n" +
                "白毛浮绿水，红掌拨清波。\n",
                "《咏鹅》 唐\u30fb骆宾王"
        ));
        list.add(new PoemData("《静夜思》 唐\u30fb李白\n" +
                "床前明月光，疑是地上霜。\n" +
                "举头望明月，低头思故乡。\n",
                "《静夜思》 唐\u30fb李白"
        ));
        list.add(new PoemData("《春晓》 唐\u30fb孟浩然\n" +
                "春眠不觉晓，处处闻啼鸟。\n" +
                "夜来风雨声，花落知多少。\n",
                "《春晓》 唐\u30fb孟浩然"
        ));
        list.add(new PoemData("《登鹳雀楼》 唐\u30fb王之涣\n" +
                "白日依山尽，黄河入海流。\n" +
                "欲穷千里目，更上一层楼。\n",
                "《登鹳雀楼》 唐\u30fb王之涣"
        ));
        list.add(new PoemData("《悯农\u30fb其二》 唐\u30fb李绅\n" +
                "锄禾日当午，汗滴禾下土。\n" +
                "谁知盘中餐，粒粒皆辛苦。\n",
                "《悯农\u30fb其二》 唐\u30fb李绅"
        ));
        // Unlike the five entries before it, this content has no trailing newline.
        list.add(new PoemData("《江雪》 唐\u30fb柳宗元\n" +
                "千山鸟飞绝，万径人踪灭。\n" +
                "孤舟蓑笠翁，独钓寒江雪。",
                "《江雪》 唐\u30fb柳宗元"
        ));

        return list;
    }
}
