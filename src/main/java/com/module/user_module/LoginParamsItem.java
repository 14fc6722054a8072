/*
 * Plain mutable holder of login parameters, with public fields and no behaviour.
 */
package com.module.user_module;

/**
 * 登录参数：账号登录存账号、密码、类型，第三方登录存 unionid 与平台
 */
public class LoginParamsItem {
    public String unionid;
    public String thirdType;
    public String userAccount;
    public String userPassword;
    public int userType;
}
