/*
 * Defines codes shared across features. COM_SUCCESSFUL with code 0 marks success, and the rest
 * mark parameter, network, system, permission, data and date failures, each read through getCode
 * and getDesc.
 */
package com.talrorel.common.errorcode;

/**
 * 
 * @description: 常用code统一定义
 */

public enum CommonCode  {

	COM_SUCCESSFUL("0" , "执行成功！"),
	/**
	 * 405 sits outside the 10001-onward numbering the other failures use.
	 */
	COM_SIGN_AUTH("405", "您的请求无效或已超时，请重新登录再重试！"),
	COM_ILLEGAL_PARAMS("10001","请求参数非法！"),
	COM_NETWORK_ERROR("10002","网络繁忙等不确定的报错！"),
	COM_ERROR("10003","系统运行异常！"),
	COM_BUSY("10004","系统繁忙，请稍后再试！"),
	COM_CONFIG_ERROR("10005","配置错误！"),
	COM_NOT_AUTH("10006","当前账户没有使用权限！"), 	
	COM_NOT_DATA("10007","无数据访问权限！"), 	
	COM_REMOTE_ERROR("10008","远程服务无返回对象！"), 
	COM_DIRTY_DATA_ERROR("10009","数据库存在脏数据！"),
	COM_DATE_ERROR("10010","日期格式不正确！"),
	/**
	 * Its message ends in a colon, suited to having detail text appended.
	 */
	COM_BUS_TIPS("10012","业务提示：");
	

	private String code;
	private String desc;

	private CommonCode(String code, String desc) {
	    this.code = code;
	    this.desc = desc;
	 } 


    public final String getCode() {
        return code;
    }
    
    public final String getDesc() {
        return desc;
    }
}
