package com.draromex.protol.android;

public interface CommandStateChangedListener {
	
	
	//操作超时
	public void OnTimeout();
	
		public void OnKeyError();
		
		//连接错误
	public void OnConnectErr();
		
		/**插入外部卡，表示应用应退出操作*/
		public void OnDevicePresent();

		/**等待操作*/
		public void OnWaitingOper();

		/**从控制面板输入密码中*/
		public void OnWaitingPin();

		/**设备打印*/
		public void OnPrinting();

		/**LRC/CRC 校验错误*/	
		public void OnCheckCRCErr();
		
		/**设备没有应答，表示应用应退出操作*/
		public void OnNoAck();
		
		/**设备已经插入*/
		public void OnDevicePlug();
		
		/**设备拔出*/
		public void OnDeviceUnPlug();
		
		/**外部卡已移除*/
		public void OnDeviceUnPresent();

		/**等待读卡*/
		public void OnWaitingcard();	

		/**获取卡号*/	
		public void onGetCardNo(String cardNo);

		/**异常处理*/	
		public void onError(int errCode,String errMessage);
		/**蓝牙必须操作项*/
		public void onWaitingOper();
		
		/**IC卡交易获取卡片数据*/
		public void onICWaitingOper();
		
		/**获取ksn*/
		public void onGetKsn(String ksn);
		

}
