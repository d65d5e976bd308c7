/*
 * Builds the byte frames sent to a card reader. Fixed frames are decoded once from hex strings.
 * Builder methods assemble variable frames either directly in a byte array or as hex text that is
 * uppercased and converted at the end. The byte-array builders share one layout: header bytes 0 to
 * 3, then a big-endian two-byte count of everything after byte 5 in bytes 4 and 5, then parameters
 * and payload. The toHexString helpers produce the padded length and parameter fields that the
 * text builders append, so a wrong width there shifts every later field.
 */
package com.draromex.cswiper4;

import com.draromex.android.ftf.Util;
import com.draromex.android.lib.TypeConversion;
import com.draromex.protol.android.Customer;
import com.draromex.protol.android.TransactionInfo;

public class CommandConstant {
	
	//获取ICTEXT
	public static byte[] GET_ICTEXT = TypeConversion.hexStringToByte("0009500a0000".toUpperCase());
	
	//获取终端类型
	public static byte[] GET_TERMINAL_TYPE = TypeConversion.hexStringToByte("00091b040000".toUpperCase());
	
	//升级分散后的key
	public static byte[] UPDATE_TMK = TypeConversion.hexStringToByte("00092604".toUpperCase());
	
	public static byte[] RRQUEST_GETKSN = TypeConversion.hexStringToByte("000200040000".toUpperCase());
	
	//等待刷卡
	public static byte[] RRQUEST_CARD = TypeConversion.hexStringToByte("".toUpperCase());
	
	//测试数据
	public static byte[] TEST_CMD = TypeConversion.hexStringToByte("11223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900112233445566778899001122334455667788990011223344556677889900".toUpperCase());
	
	//设置f2f为高速模式
	public static byte[] SET_F2F_HEIHT = null;	
	
    // 设置f2f为低速模式
	public static byte[] SET_F2F_LOW = null;
	
	//退出等待刷卡流程
	public static byte[] RRQUEST_EXIT = TypeConversion.hexStringToByte("000907040000".toUpperCase());
	
	public static byte[] RQUEST_RETRANS = TypeConversion.hexStringToByte("000909040000".toUpperCase());
	
	public static byte[] RQUEST_INITAPP = TypeConversion.hexStringToByte("000221050000".toUpperCase());

	
	//发卡主密钥
	public static byte[] RRQUEST_CARDNO(int type){//10:DES算法、20:国密SM4算法 
		byte[] com =TypeConversion.hexStringToByte("0003001c0000".toUpperCase());
		com[3]=(byte) type;
		return com;
	};
	
	//PSAM卡机解密
		public static byte[] RRQUEST_PSAMDEC(int p1,byte[] data1,byte[] data2){
			int pdata_len=0;
			if(data1!=null){
				pdata_len+=data1.length;
			}
			
			if(data2!=null){
				pdata_len+=data2.length;
			}
			
			byte[] pdata=new byte[9+pdata_len];
			pdata[0]=(byte) 0x00;//标志
			pdata[1]=(byte) 0x02;//头
			pdata[2]=(byte) 0x22;//命令模式
			pdata[3]=(byte) 0x04;//命令类型
			// Nine is the eight fixed bytes plus data1's count byte, and the length field leaves
			// out the first six bytes.
			int pdatalen=pdata.length-6;
			pdata[4]=(byte) (pdatalen/256);//数据长度高字节
			pdata[5]=(byte) (pdatalen%256);//数据长度地字节
			pdata[6]=(byte) 0x00;//
			pdata[7]=(byte) p1;//解密索引
			int startPos=8;
			if(data1!=null){//秘钥信息
				// The count is a single byte, so for a data1 longer than 255 bytes the cast keeps
				// only the low eight bits of its length.
				pdata[startPos]=(byte) data1.length;
				startPos++;
				System.arraycopy(data1, 0, pdata, startPos,data1.length);
				startPos=startPos+data1.length;
			}else{
				// A null data1 still takes one count byte of 0, keeping data2 at offset 9.
				pdata[startPos]=(byte) 0x00;
				startPos++;
			}
			
			if(data2!=null){//数据信息
				System.arraycopy(data2, 0, pdata, startPos,data2.length);
			}
			
			return pdata;
			
		};
		
		//PSAM卡机加密
		public static byte[] RRQUEST_PSAMENC(int keyidx, byte[] plainText,
				byte[] plainwithTagText) {
		    int pdata_len = 0;
		    if (plainText != null)
		      pdata_len += plainText.length;
		    if (plainwithTagText != null) {
		      pdata_len += plainwithTagText.length;
		    }

		    byte[] pdata = new byte[9 + pdata_len];
		    pdata[0] = 0;
		    pdata[1] = 2;
		    pdata[2] = 4;
		    pdata[3] = 4;
		    int pdatalen = pdata.length - 6;
		    pdata[4] = (byte)(pdatalen / 256);
		    pdata[5] = (byte)(pdatalen % 256);
		    pdata[6] = 0;
		    pdata[7] = (byte)keyidx;
		    int startPos = 8;
		    if (plainText != null) {
		      pdata[startPos] = (byte)plainText.length;
		      startPos++;
		      System.arraycopy(plainText, 0, pdata, startPos, plainText.length);
		      startPos += plainText.length;
		    }
		    else {
		      pdata[startPos] = 0;
		      startPos++;
		    }

		    if (plainwithTagText != null) {
		      System.arraycopy(plainwithTagText, 0, pdata, startPos, plainwithTagText.length);
		    }

		    return pdata;
		  }
		
		
		//位置获取数据
		public static byte[] RRQUEST_Track(int pos){
			byte[] com =TypeConversion.hexStringToByte("0003011c0000".toUpperCase());
			com[3]=(byte) pos;
			
			return com;
		};
		
	
		/**
		 * 整型转换成16进制字符串
		 */
		public static String toHexString(int paramInt) {
			if (paramInt < 16)
				return "0" + Integer.toHexString(paramInt);
			if (paramInt >= 16 && paramInt < 256)
				return Integer.toHexString(paramInt);
			if (paramInt >= 256 && paramInt < 4096)
				return "0" + Integer.toHexString(paramInt);
			if (paramInt >= 4096 && paramInt < 65536)
				return Integer.toHexString(paramInt);

			return "数据表示超过2字节范围";
		}
		
		
		/**
		 * 将int类型数据转换为两个字节的16进制字符串
		 */
		public static String toHexString2Byte(int paramInt) {
			if (paramInt < 16)
				return "000" + Integer.toHexString(paramInt);
			if (paramInt >= 16 && paramInt < 256)
				return "00" + Integer.toHexString(paramInt);
			if (paramInt >= 256 && paramInt < 4096)
				return "0" + Integer.toHexString(paramInt);
			if (paramInt >= 4096 && paramInt < 65536)
				return Integer.toHexString(paramInt);

			return "数据表示超过2字节范围";
		}

		
		//转发其他读写器指令
		public byte[] RQUEST_ThroughOrders(int p1,int p2,byte[] data,int nCmdType){
			
			byte[] rqdata=new byte[8+data.length];
			rqdata[0]= (byte) 0x00;
			rqdata[1]=(byte) 0x02;
			rqdata[2]=(byte) 0xFF;
			rqdata[3]=(byte) nCmdType;
			int pdatalen=rqdata.length-6;
			rqdata[4]=(byte) (pdatalen/256);//数据长度高字节
			rqdata[5]=(byte) (pdatalen%256);//数据长度地字节
			rqdata[6]=(byte) p1;
			rqdata[7]=(byte) p2;
			if(data.length>0){
				System.arraycopy(data, 0, rqdata, 8,data.length);
			}
			return rqdata;
		}
		
		//封装位置获取数据相关指令
		/**
		 * 
		 * @param pos 指令位置
		 * @param data1 随机数
		 * @param data2 中遗漏的指令长度表示
		 * @param status  指令类型
		 * @return
		 */
		public byte[] RRQUEST_CARDDATA(int pos,byte[] data1,byte[] data2,int status){
			int pdata_len=9;
			
			if(data1!=null){
				pdata_len+=data1.length;
			}
			if(data2!=null){
				pdata_len+=data2.length;
			}
			
			byte[] pdata=new byte[pdata_len];
			pdata[0]=(byte) 0x00;//标志
			pdata[1]=(byte) 0x02;//头
			pdata[2]=(byte) 0x03;//命令模式
			pdata[3]=(byte) status;//命令类型
			int pdatalen=pdata.length-6;
			pdata[4]=(byte) (pdatalen/256);//数据长度高字节
			pdata[5]=(byte) (pdatalen%256);//数据长度地字节
			pdata[6]=(byte) pos;
			int startPos=8;
			if(data1!=null){//随机数
				pdata[7]=(byte) data1.length;
				System.arraycopy(data1, 0, pdata, startPos, data1.length);
				startPos=startPos+data1.length;
			}else{
				pdata[7]=(byte) 0x00;
			}
			
			if(data2!=null){//其他剧
				pdata[startPos]=(byte) data2.length;
				System.arraycopy(data2, 0, pdata,startPos+1,data2.length);
			}else{
				pdata[startPos]=(byte) 0x00;
			}
			
			return pdata;
			
		};
		/*  
		第二次发行
		前导指令：          00092310	
		数据长度：         两字节
		数据                   PIN + IC数据
		 */
		//PIN不为空时加在IC数据之前
		public byte[] getSecondIssuanceCommand(String pinNum,byte[] data){
			
			StringBuffer secondIssuance = new StringBuffer("00092310");
			int length;
			String ic;
			String pin;
			if(data!=null){
				length = data.length;
				ic = Util.BinToHex(data, 0, data.length);
			}else{
				length = 0;
				ic = "";
			}
			
			if(pinNum!=null){//输入的PIN
				length = length+2;
				byte[] bytes = pinNum.getBytes();
				pin = Util.BinToHex(bytes,0,bytes.length);
				ic =pin+ic;
			}
			
			secondIssuance.append(toHexString2Byte(length));
			secondIssuance.append(ic);
			return TypeConversion.hexStringToByte(secondIssuance.toString().toUpperCase());
		}
		
		/**
		 * 获取发送给slimswiper的命令数据
		 * @param type 刷卡类型
		 * @param param1 指令类型
		 * @param data 标志字节
		 * @param data1 原始数据
		 * @param imgFileType 图片格式
		 * @param imgData 图片数据
		 * @param emvTransation EMV交易数据
		 * @param custom  客户信息
		 * @return
		 */
		public byte[] getStatEmvSwiperCommand(int type,byte param1,byte[] data,byte[] data1,String imgFileType,
				byte[] imgData,TransactionInfo emvTransation,Customer custom){
			
			StringBuffer statEmvSwiper = new StringBuffer("0002a0").append(toHexString(type));
			char[] output = Util.byteToBinaryStr(data[0]).toCharArray();
			boolean[] param = new boolean[8];
			// param[k] takes character 7-k of the binary text of data[0]; only param[0], the last
			// character, is used, and it decides whether data1 is sent.
			for(int i = 7;i>=0;i--){
				if(output[i]=='1'){
					param[7-i]=true;
				}else{
					param[7-i]=false;
				}
			}
			//原始数据
			byte[] detailedinfo =null;
			if(param[0]){
				detailedinfo = data1;
			}
			
			int detailedinfoLength;//data1的长度  
			if(detailedinfo!=null){
				detailedinfoLength = detailedinfo.length;
			} else {
				detailedinfoLength =0;
			}
			
			//图片格式长度
			int typeLength = imgFileType.getBytes().length;
			//EMV数据是一个对象
			int emvLength = emvTransation.getLength();
			
			int imgLength;

			if(imgData!=null){//图片的字节数
				imgLength =imgData.length;
			} else {
				imgLength =0;
			}
			// For example, no raw data, image type jpg (3 bytes), 20 bytes of EMV data and no
			// image give 8+8+1+0+1+3+1+20+1+0 = 42, written 002a.
			String allLength = toHexString2Byte(8+8+1+detailedinfoLength+1+typeLength+1+emvLength+1+imgLength)	;
			String orderType = toHexString(param1 & 0xFF);
			String bytesBinStr = Util.BinToHex(data,0,data.length);
			
			String date;
			String time;
			
			date = Util.getCurrentDate();
			time = Util.getCurrentTime();
			// Only for HAN_YIN do the date and time come from the transaction instead of Util's
			// current date and time.
			if(custom!=null && custom ==Customer.HAN_YIN){
				date = emvTransation.getDateTime().getDateTime();
				time = emvTransation.getTime().getTime();
			}
			
			 String dataType = toHexString(1);
			 String messageDirect = toHexString(1);
			 String encFlag = toHexString(1);
			 // Each block count goes through toHexString, so a block over 255 bytes gets four
			 // digits instead of two and shifts every field after it.
			 String enclength = toHexString(detailedinfoLength);//data1的长度；
			 
			 String encData =detailedinfoLength!=0?Util.BinToHex(detailedinfo,0,detailedinfoLength):"";
			 String imgFormatLength = toHexString(imgFileType.getBytes().length);
			 String stringType = Util.BinToHex(imgFileType.getBytes(),0,imgFileType.getBytes().length);
			 String emvDataLength  = toHexString(emvTransation.getLength());
			 String emvData  =emvTransation.getAllData();
			 String imgAllLength  =toHexString(imgLength);
			 String imgData1  =imgLength!=0?Util.BinToHex(imgData,0,imgLength):"";
			
			byte[] data2 = TypeConversion.hexStringToByte(statEmvSwiper.append(allLength).append(orderType).append(bytesBinStr).append(date).append(time).append(dataType).append(messageDirect).append(encFlag).append(enclength).append(encData).append(imgFormatLength).
							append(stringType).append(emvDataLength).append(emvData).append(imgAllLength).append(imgData1).toString().toUpperCase());
			
			return data2;
		}
		
		/**
		 * 获取发送给slimswiper的命令数据
		 * @param type 刷卡类型
		 * @param param1 指令类型
		 * @param data 标志字节
		 * @param data1 原始数据
		 * @param imgFileType 图片格式
		 * @param imgData 图片数据
		 * @param emvTransation EMV交易数据
		 * @return
		 */
		public byte[] getStatEmvSwiperCommandForHY(int type,byte param1,byte[] data,byte[] data1,String imgFileType,
				byte[] imgData,TransactionInfo emvTransation){
			
			StringBuffer statEmvSwiper = new StringBuffer("0002a0").append(toHexString(type));
			char[] output = Util.byteToBinaryStr(data[0]).toCharArray();
			boolean[] param = new boolean[8];
			for(int i = 7;i>=0;i--){
				if(output[i]=='1'){
					param[7-i]=true;
				}else{
					param[7-i]=false;
				}
			}
			//原始数据
			byte[] detailedinfo =null;
			if(param[0]){
				detailedinfo = data1;
			}
			
			int detailedinfoLength;//data1的长度  
			if(detailedinfo!=null){
				detailedinfoLength = detailedinfo.length;
			} else {
				detailedinfoLength =0;
			}
			
			//图片格式长度
			int typeLength = imgFileType.getBytes().length;
			//EMV数据是一个对象
			int emvLength = emvTransation.getLength();
			
			int imgLength;

			if(imgData!=null){//图片的字节数
				imgLength =imgData.length;
			} else {
				imgLength =0;
			}
			String allLength = toHexString2Byte(8+8+1+detailedinfoLength+1+typeLength+1+emvLength+1+imgLength)	;
			String orderType = toHexString(param1 & 0xFF);
			String bytesBinStr = Util.BinToHex(data,0,data.length);
			
			String date;
			String time;
			
			date = Util.getCurrentDate();
			time = Util.getCurrentTime();
			
			 String dataType = toHexString(1);
			 String messageDirect = toHexString(1);
			 String encFlag = toHexString(1);
			 String enclength = toHexString(detailedinfoLength);//data1的长度；
			 
			 String encData =detailedinfoLength!=0?Util.BinToHex(detailedinfo,0,detailedinfoLength):"";
			 String imgFormatLength = toHexString(imgFileType.getBytes().length);
			 String stringType = Util.BinToHex(imgFileType.getBytes(),0,imgFileType.getBytes().length);
			 String emvDataLength  = toHexString(emvTransation.getLength());
			 String emvData  =emvTransation.getAllData();
			 String imgAllLength  =toHexString(imgLength);
			 String imgData1  =imgLength!=0?Util.BinToHex(imgData,0,imgLength):"";
			
			byte[] data2 = TypeConversion.hexStringToByte(statEmvSwiper.append(allLength).append(orderType).append(bytesBinStr).append(date).append(time).append(dataType).append(messageDirect).append(encFlag).append(enclength).append(encData).append(imgFormatLength).
							append(stringType).append(emvDataLength).append(emvData).append(imgAllLength).append(imgData1).toString().toUpperCase());
			
			return data2;
		}
		
		
		/**
		 * IC卡更新参数
		 */
		 public byte[] getUpdateTerminalParametersCommand(int p1, int p2, byte[] data)
		  {
			 StringBuffer updateParam = new StringBuffer("00092210");
		       String length = toHexString2Byte(data.length + 2);
		       String p1S = toHexString(p1);
		       String p2S = toHexString(p2);
		       String value = Util.BinToHex(data, 0, data.length);
			return TypeConversion.hexStringToByte(updateParam.append(length).append(p1S) .append(p2S).append(value).toString().toUpperCase());
		}
}
