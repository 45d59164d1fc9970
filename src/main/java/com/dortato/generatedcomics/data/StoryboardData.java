package com.dortato.generatedcomics.data;

import java.util.List;

/**
 * 成片稿件
 */
public class StoryboardData {

    public List<DataResult> data;

    public static class DataResult {
        /**
         * id : test-12345678
         * parentId : test-parent-87654321
         * text : 这是需要处理的文本内容（需用JSON反序列化，实体类中text字段为 JSON 字符串需要手动反序列化为对象）
         * abbreviationContent : default-test-round  我是第一段旁白
         *                      default-ren-round 我是第一段台词
         *                      宫哓冉-role-round 妖艳妖艳妖艳妖艳妖艳妖艳妖艳妖艳俺要俺要
         *                      白子画-role-round 美艳美艳美艳美艳美艳美
         * outTaskId : test-task-87654321
         * status : 1
         * imageMessage :
         * audioMessage :
         * videoMessage :
         * subtitlesMessage :
         * createdAt : 2025-07-16 17:20:00
         * updatedAt : 2025-07-16 17:25:00
         * deleted : 0
         * errorMessage :
         */

        public String id;
        public String parentId;
        /**
         * Per the sample, this holds a JSON string that needs a second, manual deserialization
         * into an object.
         */
        public String text;//台词内容//旁白内容
        /**
         * Per the sample, each line starts with a name-kind-round tag, followed by the narration
         * or dialogue.
         */
        public String abbreviationContent;
        /**
         * Only a "taskId" key fills this; the sample's "outTaskId" key does not.
         */
        public String taskId;
        /**
         * status and deleted read whole numbers as doubles, such as 1.0.
         */
        public double status;
        public String imageMessage;
        public String audioMessage;
        public String videoMessage;
        public String subtitlesMessage;
        public double deleted;
        public String errorMessage;


    }
}
