/*
 * Gson model for a counted list of records: total gives the count and data holds one DataResult
 * per record, matched to JSON keys by field name alone.
 */
package com.dortato.generatedcomics.data;

import java.util.List;

public class BalanceData {


    /**
     * data : [{"id":"1511359113857523713","numType":3,"userId":"1001","productId":"PROD001","outTaskId":"TASK12345","num":"10","tableName":"资产交易记录","createdAt":"2024-01-01 10:00:00","updatedAt":"2024-01-01 10:00:00","deleted":0,"platformCode":"earthillusion"}]
     * total : 1
     */

    public double total;
    public List<DataResult> data;

    public  static class DataResult {
        public String id;

        /**
         * JSON integers land here as doubles, so a numType of 3 reads back as 3.0.
         */
        public double numType;

        public String userId;

        public String productId;

        public String outTaskId;

        /**
         * Kept as text, so "10" must be parsed before any arithmetic.
         */
        public String num;

        public String tableName;

        public String createdAt;

        public String updatedAt;

        public double deleted;

        public String platformCode;

    }
}
