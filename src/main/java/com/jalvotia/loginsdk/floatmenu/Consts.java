/*
 * Labels for the floating menu; MENU_ITEMS uses only the personal-center and logout labels, in
 * that order.
 */
package com.jalvotia.loginsdk.floatmenu;

public interface Consts {

    String GIFT = "礼包";
    String NEWS = "新闻";
    String RECHARGE = "充值";
    String INFO = "消息";
    String CENTER = "个人中心";
    String ACCOUNT = "绑定";
    String LOGOUT = "注销";

    String[] MENU_ITEMS=new String[]{CENTER,LOGOUT};

}
