/*
 * Four int tab flags; any field left unset stays 0, the closed state.
 */
package com.dortato.generatedcomics.data;

public class AppConfig {
    //会员中心tab：1,开启；0，关闭
    public int memberTab;
    //个人中心tab：1,开启；0，关闭
    public int leftTab;
    //售后通道tab：1,开启；0，关闭
    public int afterSalesTab;
    //免费送tab：1,开启；0，关闭
    public int freeTab;
}
