package com.draromex.protol.android;

public interface CommunicationListener {

	/**
	 * 当设备向终端发送了应答指令，将被调执行 业务需求：主要用于明确显示当前状态或状态改变标志位
	 */
	public void onShowMessage(String ack);

	/**
	 * 当设备执行指令返回异常，将被调用
	 *@param errorCode返回状态码
	 *@param errorMessage异常的具体原因
	 */
	public void onError(int errorCode,String errorMessage);

	/**
	 *设备侧执行操作超时返回 
	 */
	public void onTimeout();

	/**
	 *提示等待刷卡 
	 */
	public void onWaitingcard();
	
	/**
	 *提示等待输入pin  
	 */
	public void onWaitingPin();
	
	/**
	 *提示等待其他操作 
	 */
	public void onWaitingOper();

	
	/**
	 *提示等待插入IC卡 
	 */
	public void onICWaitingOper();
	
	/**
	 *提示等待执行脱卡操作 
	 * @param cardStatus表示相关卡的编号：0x00表示成功 其他：表示失败
	 * @param preStatus表示8583自定义域错误返回的语音提示
	 */
	public void onRemoveCard(int cardStatus,String  preStatus);
	
	/**
	 *提示等待进行非接模式中的挥卡操作
	 */
	public void onNfcSwipingcard();
	
	
	/**
	 *提醒上传离线交易记录操作
	 * @param cardStatus表示相关卡的编号：0x00表示成功 其他：表示失败
	 * @param preStatus表示8583自定义域错误返回的语音提示
	 */
	public void onUploadOfflineTradeRecord(int cardStatus,String preStatus);
	
	
	/**
	 *提醒查询IC卡记录操作
	 * @param offlineTradeOK表示相关卡的编号：0x00表示成功 其他：表示失败
	 * @param preStatus表示8583自定义域错误返回的语音提示
	 */
	public  void  onQueryIcRecord(int offlineTradeOK,String preStatus);
	
}
