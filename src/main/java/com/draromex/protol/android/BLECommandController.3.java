package com.draromex.protol.android;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;

public class BLECommandController {
	Logger logger = Logger.getInstance(BLECommandController.class);

	/***************************************************************************
	 * 刷卡，返回数据解析
	 */
	private ReturnData parseStatEmvSwiperThirdEx(byte[] receiveData) {
		ReturnData returnData = new ReturnData();
		returnData.setReceiveData(receiveData);
		byte ackResult = receiveData[5];
		returnData.setAckResult(ackResult);
		byte cardTypeByte = receiveData[12];
		if (ackResult == 0x00) {
			if (cardTypeByte == 0x01) {// 接触式
				byte[] controlFlag = new byte[4];
				controlFlag[0] = receiveData[8];
				controlFlag[1] = receiveData[9];
				controlFlag[2] = receiveData[10];
				controlFlag[3] = receiveData[11];
				returnData.setControlFlag(controlFlag);
				returnData.setCardType(receiveData[12]);
				byte[] byte_len = new byte[1];
				byte_len[0] = receiveData[13];// 磁道加密数据长度
				returnData.setCardDataLength(byte_len[0]);
				byte[] cardData = new byte[byte_len[0] & 0xff];
				System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
				returnData.setCardData(cardData);
				String controlFlagBinary0 = Util.byteToBinaryStr(controlFlag[0]);
				char[] buffer_controlFlagBinary0 = controlFlagBinary0.toCharArray();
				String controlFlagBinary3 = Util.byteToBinaryStr(controlFlag[3]);
				char[] buffer_controlFlagBinary3 = controlFlagBinary3.toCharArray();
				boolean controlFlagBinary0Bool[] = new boolean[8];
				boolean controlFlagBinary3Bool[] = new boolean[8];
				// 按位展开控制标志，下标0为最低位
				for (int i = 7; i >= 0; i--) {
					if (buffer_controlFlagBinary0[i] == '1') {
						controlFlagBinary0Bool[7 - i] = true;
					} else {
						controlFlagBinary0Bool[7 - i] = false;
					}

					if (buffer_controlFlagBinary3[i] == '1') {
						controlFlagBinary3Bool[7 - i] = true;

					} else {
						controlFlagBinary3Bool[7 - i] = false;

					}
				}
				int index_cardData = byte_len[0] & 0xff;
				if (controlFlagBinary3Bool[1] == true) {
					byte RandLength = receiveData[14 + index_cardData];
					returnData.setRandomLen(RandLength);
					byte tmp[] = new byte[RandLength & 0xff];
					int randomStartIndex = 1 + 14 + index_cardData;
					index_cardData += tmp.length + 1;
					System.arraycopy(receiveData, randomStartIndex, tmp, 0, tmp.length);
					returnData.setRandom(tmp);
				}
				if (controlFlagBinary0Bool[7] == true) {
					byte tmp[] = new byte[3];
					System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
					returnData.setCardTrackEncypedLength(tmp);
					index_cardData += 3;
				}

				if (controlFlagBinary0Bool[3] == true) {
					logger.debug("\u7ec8\u7aef\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
					byte tmp[] = new byte[3];
					System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
					returnData.setCardTrackLength(tmp);
					index_cardData += 3;
				} else {
					logger.debug("\u7ec8\u7aef\u4e0d\u4e0a\u9001\u78c1\u9053\u7684\u539f\u59cb\u957f\u5ea6");
				}
				byte[] tmp = new byte[4];
				System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
				returnData.setCardValidDate(tmp);
				index_cardData += 4;

				byte[] CardNoLength = new byte[1];
				CardNoLength[0] = receiveData[14 + index_cardData];
				returnData.setCardNoLength(CardNoLength[0]);
				index_cardData += 1;

				byte[] cardnoDdata = new byte[CardNoLength[0] & 0xff];
				System.arraycopy(receiveData, 14 + index_cardData, cardnoDdata, 0, cardnoDdata.length);
				returnData.setCardNoData(cardnoDdata);
				index_cardData += cardnoDdata.length;
				if (!controlFlagBinary0Bool[5]) {
					byte PAN[] = new byte[8];
					System.arraycopy(receiveData, 14 + index_cardData, PAN, 0, PAN.length);
					returnData.setPan(PAN);
					index_cardData += PAN.length;
				}
				byte CardSeriNoLength[] = new byte[1];
				CardSeriNoLength[0] = receiveData[14 + index_cardData];
				returnData.setCardSeriNoLength(CardSeriNoLength[0]);
				index_cardData += 1;
				byte CardSeriNo[] = new byte[CardSeriNoLength[0] & 0xff];
				System.arraycopy(receiveData, 14 + index_cardData, CardSeriNo, 0, CardSeriNo.length);
				returnData.setCardSeriNo(CardSeriNo);
				index_cardData += CardSeriNo.length;

				byte CVM[] = new byte[3];
				System.arraycopy(receiveData, 14 + index_cardData, CVM, 0, CVM.length);
				returnData.setCvm(CVM);
				index_cardData += CVM.length;
				byte[] lenByte = new byte[2];
				lenByte[0] = receiveData[14 + index_cardData];
				lenByte[1] = receiveData[15 + index_cardData];
				int ic55_len = (lenByte[0] & 0xff) << 8;
				ic55_len += lenByte[1] < 0 ? lenByte[1] + 256 : lenByte[1];
				returnData.setIc55DataLength(ic55_len);
				index_cardData += 2;
				byte IC55[] = new byte[ic55_len];
				System.arraycopy(receiveData, 14 + index_cardData, IC55, 0, IC55.length);
				returnData.setIc55Data(IC55);
				index_cardData += IC55.length;

				byte[] KsnLen = new byte[1];
				KsnLen[0] = receiveData[14 + index_cardData];
				returnData.setKsnLength(KsnLen[0]);
				index_cardData += 1;
				byte[] Ksn = new byte[KsnLen[0] & 0xff];
				System.arraycopy(receiveData, 14 + index_cardData, Ksn, 0, Ksn.length);
				returnData.setKsn(Ksn);
				index_cardData += Ksn.length;
				if (controlFlagBinary0Bool[1] == true) {
					byte MAC[] = new byte[8];
					System.arraycopy(receiveData, 14 + index_cardData, MAC, 0, MAC.length);
					returnData.setMac(MAC);
				}

			} else {// 非接

				byte[] controlFlag = new byte[4];
				controlFlag[0] = receiveData[8];
				controlFlag[1] = receiveData[9];
				controlFlag[2] = receiveData[10];
				controlFlag[3] = receiveData[11];
				returnData.setControlFlag(controlFlag);
				byte cardType = (byte) (receiveData[12] & ((byte) 3));
				returnData.setCardType(cardType);
				if (cardType == 3) {
					logger.debug("\u975e\u63a5\u5361");
					if ((receiveData[12] & ((byte) 32)) == ((byte) 32)) {
						logger.debug("\u7ec8\u7aef\u662f\u5426\u5b58\u5728\u5f85\u4e0a\u9001\u7684\u8131\u673a\u4ea4\u6613 :\u662f");
					} else {
						logger.debug("\u7ec8\u7aef\u662f\u5426\u5b58\u5728\u5f85\u4e0a\u9001\u7684\u8131\u673a\u4ea4\u6613 :\u5426");
					}
					if ((receiveData[12] & ((byte) 16)) == ((byte) 16)) {
						logger.debug("\u5361\u4ea4\u6613\u65b9\u5f0f :\u8131\u673a\t");
						returnData.setNfcResult(receiveData[13]);
						if (returnData.getNfcResult() == 1) {
							returnData.setTradeTye(TradeType.ONLINE_TRADE);
							logger.debug("\u8054\u673a\u4ea4\u6613");
							byte[] len_byte = new byte[1];
							len_byte[0] = receiveData[14];// 磁道加密数据长度
							byte[] cardData = new byte[len_byte[0] & 0xff];
							System.arraycopy(receiveData, 15, cardData, 0, cardData.length);
							returnData.setCardData(cardData);
							logger.error("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + Util.BinToHex(cardData));

							int index = 15 + cardData.length - 4;
							byte[] randomData = new byte[4];
							System.arraycopy(receiveData, index, randomData, 0, 4);
							returnData.setRandomData(randomData);
							logger.error("\u968f\u673a\u6570: " + Util.BinToHex(randomData));
							index += 4;

							if ((controlFlag[0] & ((byte) 128)) == ((byte) 128)) {
								logger.error("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] trackLengths = new byte[3];
								System.arraycopy(receiveData, index, trackLengths, 0, trackLengths.length);
								index += trackLengths.length;
								returnData.setCardTrackEncypedLength(trackLengths);
								logger.error("trackLengths: " + Util.BinToHex(trackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
							}
							if ((controlFlag[0] & ((byte) 8)) == ((byte) 8)) {
								logger.error("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] orignalTrackLengths = new byte[3];
								System.arraycopy(receiveData, index, orignalTrackLengths, 0, orignalTrackLengths.length);
								index += orignalTrackLengths.length;

								returnData.setCardTrackLength(orignalTrackLengths);
								logger.error("orignalTrackLengths: " + Util.BinToHex(orignalTrackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
							}
							logger.error("\u6709\u5361\u6709\u6548\u671f");
							byte[] cardValidDate = new byte[4];
							System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
							index += cardValidDate.length;
							returnData.setCardValidDate(cardValidDate);
							logger.error("\u5361\u6709\u6548\u671f: " + Util.BinToHex(cardValidDate));

							byte cardNoLength = receiveData[index];
							index += 1;
							byte[] cardNo = new byte[cardNoLength & 0xff];
							System.arraycopy(receiveData, index, cardNo, 0, cardNo.length);
							index += cardNo.length;
							logger.error("\u6709\u5361\u53f7");
							returnData.setCardNoData(cardNo);
							logger.error("\u5361\u53f7: " + Util.BinToHex(cardNo));

							if ((controlFlag[0] & ((byte) 32)) == ((byte) 32)) {
								logger.error("\u6ca1\u6709pan");
							} else {
								logger.error("\u6709pan");
								byte[] pan = new byte[8];
								System.arraycopy(receiveData, index, pan, 0, pan.length);
								index += pan.length;
								returnData.setPan(pan);
								logger.error("pan: " + Util.BinToHex(pan));

							}
							byte length = receiveData[index];
							index += 1;
							byte[] serialNumber = new byte[length & 0xff];
							System.arraycopy(receiveData, index, serialNumber, 0, serialNumber.length);
							index += serialNumber.length;
							returnData.setCardSeriNo(serialNumber);
							logger.error("\u5361\u5e8f\u5217\u53f7: " + Util.BinToHex(serialNumber));

							byte[] CVM = new byte[3];
							System.arraycopy(receiveData, index, CVM, 0, CVM.length);
							index += CVM.length;
							returnData.setCvm(CVM);
							logger.error("CVM: " + Util.BinToHex(CVM));

							if ((controlFlag[3] & ((byte) 8)) == ((byte) 8)) {// 上送了电子现金余额
								logger.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
								byte[] electronicCashBalances = new byte[6];
								System.arraycopy(receiveData, index, electronicCashBalances, 0,
										electronicCashBalances.length);
								index += electronicCashBalances.length;

								returnData.setElectronicCashBalances(electronicCashBalances);

								logger.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + Util.BinToHex(electronicCashBalances, 0, electronicCashBalances.length));

							} else {
								logger.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");

							}
							int ic55_len = ((0xff & receiveData[index]) << 8) + (0xff & receiveData[index + 1]);
							index += 2;
							byte[] ic55 = new byte[ic55_len];
							System.arraycopy(receiveData, index, ic55, 0, ic55_len);
							index += ic55_len;

							returnData.setIc55Data(ic55);
							logger.error("55\u57df: " + Util.BinToHex(ic55));

							byte pasnLen = receiveData[index];
							index += 1;
							byte[] PasmNo = new byte[pasnLen & 0xff];
							System.arraycopy(receiveData, index, PasmNo, 0, PasmNo.length);
							index += PasmNo.length;
							returnData.setPasmNo(PasmNo);
							logger.error("psam\u5361\u53f7: " + Util.BinToHex(PasmNo));

							if ((controlFlag[1] & ((byte) 32)) == ((byte) 32)) {
								byte tLen = receiveData[index];
								index += 1;

								byte[] TerminalNum = new byte[tLen & 0xff];
								System.arraycopy(receiveData, index, TerminalNum, 0, TerminalNum.length);
								index += TerminalNum.length;
								returnData.setTerminalNum(TerminalNum);
								logger.error("\u7ec8\u7aef\u53f7: " + Util.BinToHex(TerminalNum));

							} else {
								logger.error("\u65e0\u7ec8\u7aef\u53f7");
							}

							if ((controlFlag[0] & ((byte) 2)) == ((byte) 2)) {
								byte[] mac = new byte[8];
								System.arraycopy(receiveData, index, mac, 0, mac.length);
								returnData.setMac(mac);
								logger.error("mac: " + Util.BinToHex(mac));

							} else {
								logger.error("\u65e0mac");
							}

						} else if (returnData.getNfcResult() == 2) {
							logger.debug("\u8131\u673a\u4ea4\u6613\u62d2\u7edd");
							byte errorReason = receiveData[14];
							returnData.setOfflineTradeFailExcuse(errorReason);
							returnData.setTradeTye(TradeType.OFFLINE_TRADE);

						} else if (returnData.getNfcResult() == 3) {
							returnData.setTradeTye(TradeType.OFFLINE_TRADE);
							logger.debug("\u8131\u673a\u6279\u51c6");
							byte[] len_byte = new byte[1];
							len_byte[0] = receiveData[14];// 磁道加密数据长度
							byte[] cardData = new byte[len_byte[0] & 0xff];
							System.arraycopy(receiveData, 15, cardData, 0, cardData.length);
							returnData.setCardData(cardData);
							logger.error("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + Util.BinToHex(cardData));

							int index = 15 + cardData.length - 4;
							byte[] randomData = new byte[4];
							System.arraycopy(receiveData, index, randomData, 0, 4);
							returnData.setRandomData(randomData);
							logger.error("\u968f\u673a\u6570: " + Util.BinToHex(randomData));
							index += 4;

							if ((controlFlag[0] & ((byte) 128)) == ((byte) 128)) {
								logger.error("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] trackLengths = new byte[3];
								System.arraycopy(receiveData, index, trackLengths, 0, trackLengths.length);
								index += trackLengths.length;
								returnData.setCardTrackEncypedLength(trackLengths);
								logger.error("trackLengths: " + Util.BinToHex(trackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
							}
							if ((controlFlag[0] & ((byte) 8)) == ((byte) 8)) {
								logger.error("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
								byte[] orignalTrackLengths = new byte[3];
								System.arraycopy(receiveData, index, orignalTrackLengths, 0, orignalTrackLengths.length);
								index += orignalTrackLengths.length;

								returnData.setCardTrackLength(orignalTrackLengths);
								logger.error("orignalTrackLengths: " + Util.BinToHex(orignalTrackLengths));

							} else {
								logger.error("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
							}
							logger.error("\u6709\u5361\u6709\u6548\u671f");
							byte[] cardValidDate = new byte[4];
							System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
							index += cardValidDate.length;
							returnData.setCardValidDate(cardValidDate);
							logger.error("\u5361\u6709\u6548\u671f: " + Util.BinToHex(cardValidDate));

							byte cardNoLength = receiveData[index];
							index += 1;
							byte[] cardNo = new byte[cardNoLength & 0xff];
							System.arraycopy(receiveData, index, cardNo, 0, cardNo.length);
							index += cardNo.length;
							logger.error("\u6709\u5361\u53f7");
							returnData.setCardNoData(cardNo);
							logger.error("\u5361\u53f7: " + Util.BinToHex(cardNo));

							if ((controlFlag[0] & ((byte) 32)) == ((byte) 32)) {
								logger.error("\u6ca1\u6709pan");
							} else {
								logger.error("\u6709pan");
								byte[] pan = new byte[8];
								System.arraycopy(receiveData, index, pan, 0, pan.length);
								index += pan.length;
								returnData.setPan(pan);
								logger.error("pan: " + Util.BinToHex(pan));

							}
							byte length = receiveData[index];
							index += 1;
							byte[] serialNumber = new byte[length & 0xff];
							System.arraycopy(receiveData, index, serialNumber, 0, serialNumber.length);
							index += serialNumber.length;
							returnData.setCardSeriNo(serialNumber);
							logger.error("\u5361\u5e8f\u5217\u53f7: " + Util.BinToHex(serialNumber));

							byte[] CVM = new byte[3];
							System.arraycopy(receiveData, index, CVM, 0, CVM.length);
							index += CVM.length;
							returnData.setCvm(CVM);
							logger.error("CVM: " + Util.BinToHex(CVM));

							if ((controlFlag[3] & ((byte) 8)) == ((byte) 8)) {// 上送了电子现金余额
								logger.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
								byte[] electronicCashBalances = new byte[6];
								System.arraycopy(receiveData, index, electronicCashBalances, 0,
										electronicCashBalances.length);
								index += electronicCashBalances.length;

								returnData.setElectronicCashBalances(electronicCashBalances);

								logger.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + Util.BinToHex(electronicCashBalances, 0, electronicCashBalances.length));

							} else {
								logger.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");

							}
							int ic55_len = ((0xff & receiveData[index]) << 8) + (0xff & receiveData[index + 1]);
							index += 2;
							byte[] ic55 = new byte[ic55_len];
							System.arraycopy(receiveData, index, ic55, 0, ic55_len);
							index += ic55_len;

							returnData.setIc55Data(ic55);
							logger.error("55\u57df: " + Util.BinToHex(ic55));

							byte pasnLen = receiveData[index];
							index += 1;
							byte[] PasmNo = new byte[pasnLen & 0xff];
							System.arraycopy(receiveData, index, PasmNo, 0, PasmNo.length);
							index += PasmNo.length;
							returnData.setPasmNo(PasmNo);
							logger.error("psam\u5361\u53f7: " + Util.BinToHex(PasmNo));

							if ((controlFlag[1] & ((byte) 32)) == ((byte) 32)) {
								byte tLen = receiveData[index];
								index += 1;

								byte[] TerminalNum = new byte[tLen & 0xff];
								System.arraycopy(receiveData, index, TerminalNum, 0, TerminalNum.length);
								index += TerminalNum.length;
								returnData.setTerminalNum(TerminalNum);
								logger.error("\u7ec8\u7aef\u53f7: " + Util.BinToHex(TerminalNum));

							} else {
								logger.error("\u65e0\u7ec8\u7aef\u53f7");
							}

							if ((controlFlag[0] & ((byte) 2)) == ((byte) 2)) {
								byte[] mac = new byte[8];
								System.arraycopy(receiveData, index, mac, 0, mac.length);
								returnData.setMac(mac);
								logger.error("mac: " + Util.BinToHex(mac));

							} else {
								logger.error("\u65e0mac");
							}

						} else {
							return returnData;
						}

					} else {
						logger.debug("\u5361\u4ea4\u6613\u65b9\u5f0f :\u8054\u673a\t");
						returnData.setTradeTye(TradeType.ONLINE_TRADE);

						int trackLen = receiveData[13] & 0xff;
						logger.error("trackLen: " + trackLen);
						byte[] cardData = new byte[trackLen];
						System.arraycopy(receiveData, 14, cardData, 0, trackLen);
						returnData.setCardData(cardData);
						logger.error("\u78c1\u9053\u6570\u636e\u548c\u968f\u673a\u6570: " + Util.BinToHex(cardData));

						int index = 14 + trackLen - 4;
						byte[] randomData = new byte[4];
						System.arraycopy(receiveData, index, randomData, 0, 4);
						returnData.setRandomData(randomData);
						logger.error("\u968f\u673a\u6570: " + Util.BinToHex(randomData));
						index += 4;

						if ((controlFlag[0] & ((byte) 128)) == ((byte) 128)) {
							logger.error("\u4e0a\u9001\u4e86\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
							byte[] trackLengths = new byte[3];
							System.arraycopy(receiveData, index, trackLengths, 0, trackLengths.length);
							index += trackLengths.length;
							returnData.setCardTrackEncypedLength(trackLengths);
							logger.error("trackLengths: " + Util.BinToHex(trackLengths));

						} else {
							logger.error("\u6ca1\u6709\u4e0a\u9001\u5bc6\u6587\u78c1\u9053\u957f\u5ea6");
						}
						if ((controlFlag[0] & ((byte) 8)) == ((byte) 8)) {
							logger.error("\u4e0a\u9001\u4e86\u660e\u6587\u78c1\u9053\u957f\u5ea6");
							byte[] orignalTrackLengths = new byte[3];
							System.arraycopy(receiveData, index, orignalTrackLengths, 0, orignalTrackLengths.length);
							index += orignalTrackLengths.length;

							returnData.setCardTrackLength(orignalTrackLengths);
							logger.error("orignalTrackLengths: " + Util.BinToHex(orignalTrackLengths));

						} else {
							logger.error("\u6ca1\u6709\u4e0a\u9001\u660e\u6587\u78c1\u9053\u957f\u5ea6");
						}
						logger.error("\u6709\u5361\u6709\u6548\u671f");
						byte[] cardValidDate = new byte[4];
						System.arraycopy(receiveData, index, cardValidDate, 0, cardValidDate.length);
						index += cardValidDate.length;
						returnData.setCardValidDate(cardValidDate);
						logger.error("\u5361\u6709\u6548\u671f: " + Util.BinToHex(cardValidDate));

						logger.error("\u6709\u5361\u53f7");
						byte cardNoLength = receiveData[index];
						logger.error("cardNoLen: " + cardNoLength);
						index += 1;
						byte[] cardNo = new byte[cardNoLength & 0xff];
						System.arraycopy(receiveData, index, cardNo, 0, cardNo.length);
						index += cardNo.length;

						returnData.setCardNoData(cardNo);
						logger.error("\u5361\u53f7: " + Util.BinToHex(cardNo));

						if ((controlFlag[0] & ((byte) 32)) == ((byte) 32)) {
							logger.error("\u6ca1\u6709pan");
						} else {
							logger.error("\u6709pan");
							byte[] pan = new byte[8];
							System.arraycopy(receiveData, index, pan, 0, pan.length);
							index += pan.length;
							returnData.setPan(pan);
							logger.error("pan: " + Util.BinToHex(pan));

						}
						byte length = receiveData[index];
						index += 1;
						byte[] serialNumber = new byte[length & 0xff];
						System.arraycopy(receiveData, index, serialNumber, 0, serialNumber.length);
						index += serialNumber.length;
						returnData.setCardSeriNo(serialNumber);
						logger.error("\u5361\u5e8f\u5217\u53f7: " + Util.BinToHex(serialNumber));

						byte[] CVM = new byte[3];
						System.arraycopy(receiveData, index, CVM, 0, CVM.length);
						index += CVM.length;
						returnData.setCvm(CVM);
						logger.error("CVM: " + Util.BinToHex(CVM));

						if ((controlFlag[3] & ((byte) 8)) == ((byte) 8)) {// 上送了电子现金余额
							logger.debug("\u4e0a\u9001\u4e86\u7535\u5b50\u73b0\u91d1\u4f59\u989d");
							byte[] electronicCashBalances = new byte[6];
							System.arraycopy(receiveData, index, electronicCashBalances, 0,
									electronicCashBalances.length);
							index += electronicCashBalances.length;

							returnData.setElectronicCashBalances(electronicCashBalances);

							logger.debug("\u7535\u5b50\u73b0\u91d1\u4f59\u989d: " + Util.BinToHex(electronicCashBalances, 0, electronicCashBalances.length));

						} else {
							logger.debug("\u6ca1\u6709\u4e0a\u9001\u7535\u5b50\u73b0\u91d1\u4f59\u989d");

						}
						int ic55_len = ((0xff & receiveData[index]) << 8) + (0xff & receiveData[index + 1]);
						index += 2;
						byte[] ic55 = new byte[ic55_len];
						System.arraycopy(receiveData, index, ic55, 0, ic55_len);
						index += ic55_len;

						returnData.setIc55Data(ic55);
						logger.error("55\u57df: " + Util.BinToHex(ic55));

						byte pasnLen = receiveData[index];
						index += 1;
						byte[] PasmNo = new byte[pasnLen & 0xff];
						System.arraycopy(receiveData, index, PasmNo, 0, PasmNo.length);
						index += PasmNo.length;
						returnData.setPasmNo(PasmNo);
						logger.error("psam\u5361\u53f7: " + Util.BinToHex(PasmNo));

						if ((controlFlag[1] & ((byte) 32)) == ((byte) 32)) {
							byte tLen = receiveData[index];
							index += 1;

							byte[] TerminalNum = new byte[tLen & 0xff];
							System.arraycopy(receiveData, index, TerminalNum, 0, TerminalNum.length);
							index += TerminalNum.length;
							returnData.setTerminalNum(TerminalNum);
							logger.error("\u7ec8\u7aef\u53f7: " + Util.BinToHex(TerminalNum));

						} else {
							logger.error("\u65e0\u7ec8\u7aef\u53f7");
						}

						if ((controlFlag[0] & ((byte) 2)) == ((byte) 2)) {
							byte[] mac = new byte[8];
							System.arraycopy(receiveData, index, mac, 0, mac.length);
							returnData.setMac(mac);
							logger.error("\u6709macdestcomretReturn_PSAMMAC: " + Util.BinToHex(mac));

						} else {
							logger.error("\u65e0mac");
						}
					}
					return returnData;

				} else {
					int len = receiveData[13] & 0xff;// 磁道加密数据长度
					logger.debug("cardDataLength: " + len);
					returnData.setCardDataLength((byte) len);
					byte cardData[] = new byte[len];
					System.arraycopy(receiveData, 14, cardData, 0, cardData.length);
					returnData.setCardData(cardData);
					String controlFlagBinary0 = Util.byteToBinaryStr(controlFlag[0]);
					char[] buffer_controlFlagBinary0 = controlFlagBinary0.toCharArray();
					String controlFlagBinary3 = Util.byteToBinaryStr(controlFlag[3]);
					char[] buffer_controlFlagBinary3 = controlFlagBinary3.toCharArray();
					boolean controlFlagBinary0Bool[] = new boolean[8];
					boolean controlFlagBinary3Bool[] = new boolean[8];
					// 按位展开控制标志，下标0为最低位
					for (int i = 7; i >= 0; i--) {
						if (buffer_controlFlagBinary0[i] == '1') {
							controlFlagBinary0Bool[7 - i] = true;
						} else {
							controlFlagBinary0Bool[7 - i] = false;
						}

						if (buffer_controlFlagBinary3[i] == '1') {
							controlFlagBinary3Bool[7 - i] = true;

						} else {
							controlFlagBinary3Bool[7 - i] = false;

						}
					}
					int index_cardData = len;
					if (controlFlagBinary3Bool[1] == true) {
						byte RandLength = receiveData[14 + index_cardData];
						returnData.setRandomLen(RandLength);
						byte tmp[] = new byte[RandLength & 0xff];
						int randomStartIndex = 1 + 14 + index_cardData;
						index_cardData += tmp.length + 1;
						System.arraycopy(receiveData, randomStartIndex, tmp, 0, tmp.length);
						returnData.setRandom(tmp);
					}
					if (controlFlagBinary0Bool[7] == true) {
						byte tmp[] = new byte[3];
						System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
						returnData.setCardTrackEncypedLength(tmp);
						index_cardData += 3;
					}

					if (controlFlagBinary0Bool[3] == true) {
						byte tmp[] = new byte[3];
						System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
						returnData.setCardTrackLength(tmp);
						index_cardData += 3;
					}
					byte[] tmp = new byte[4];
					System.arraycopy(receiveData, 14 + index_cardData, tmp, 0, tmp.length);
					returnData.setCardValidDate(tmp);
					index_cardData += 4;

					byte[] CardNoLength = new byte[1];
					CardNoLength[0] = receiveData[14 + index_cardData];
					returnData.setCardNoLength(CardNoLength[0]);
					index_cardData += 1;

					byte[] cardnoDdata = new byte[CardNoLength[0] & 0xff];
					System.arraycopy(receiveData, 14 + index_cardData, cardnoDdata, 0, cardnoDdata.length);
					returnData.setCardNoData(cardnoDdata);
					index_cardData += cardnoDdata.length;
					if (!controlFlagBinary0Bool[5]) {
						byte PAN[] = new byte[8];
						System.arraycopy(receiveData, 14 + index_cardData, PAN, 0, PAN.length);
						returnData.setPan(PAN);
						index_cardData += PAN.length;
					}

					byte[] KsnLen = new byte[1];
					KsnLen[0] = receiveData[14 + index_cardData];
					returnData.setKsnLength(KsnLen[0]);
					index_cardData += 1;
					byte[] Ksn = new byte[KsnLen[0] & 0xff];
					System.arraycopy(receiveData, 14 + index_cardData, Ksn, 0, Ksn.length);
					returnData.setKsn(Ksn);
					index_cardData += Ksn.length;
					if (controlFlagBinary0Bool[1] == true) {
						byte MAC[] = new byte[8];
						System.arraycopy(receiveData, 14 + index_cardData, MAC, 0, MAC.length);
						returnData.setMac(MAC);
					}
				}

			}
			logger.debug("ic\u5361\u8fd4\u56de\u6570\u636e\u89e3\u6790\u5b8c\u6210");
		} else if (ackResult == (byte) 0x86) {
			logger.debug("ic\u5361\u64cd\u4f5c\u5931\u8d25,ackResult:" + ackResult);
		} else {
			logger.debug("ic\u5361\u64cd\u4f5c\u5931\u8d25,ackResult:" + ackResult);

		}
		return returnData;
	}

}
