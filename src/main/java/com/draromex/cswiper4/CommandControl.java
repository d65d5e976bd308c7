/*
 * Keeps one shared connection, built from PhoneParameter settings and one of two pairs of coding
 * parameter objects (f2f or fsk). connect creates the socket, gets an input stream in and an
 * output stream out from it, and configures both. read, submit and write return null or do nothing
 * until isConnect is true. submit sends a request, MAC'd with check_key through DESede.calmac1
 * when the key is set, then reads length-prefixed frames into recvAllBuffer until a frame's
 * declared length matches what has been collected. read runs the same loop without sending, and
 * write only sends. The inused, isConnect and stopReceive flags are shared by all methods;
 * closeConnect clears them, which ends any running receive loop, and setf2fFrequency and
 * setfskFrequency recompute the parameter objects and push them into any existing streams.
 */
package com.draromex.cswiper4;

import android.os.Build;
import android.os.Environment;

import com.itron.mackey.ConstantMacKey;
import com.draromex.android.b.b;
import com.draromex.android.b.g;
import com.draromex.android.b.h;
import com.draromex.android.b.k;
import com.draromex.android.b.m;
import com.draromex.android.data.CommandType;
import com.draromex.android.data.d;
import com.draromex.android.db.PhoneParameter;
import com.draromex.android.ftf.Util;
import com.draromex.android.lib.Logger;
import com.draromex.android.lib.TypeConversion;
import com.draromex.protol.android.Customer;
import com.draromex.protol.android.DESede;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class CommandControl {

	public static Logger logger = Logger.getInstance(CommandControl.class);

	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it, so every caller shares the same connection, buffers and flags.
	 */
	private static CommandControl instance = new CommandControl();

	int frequency;

	int insampleF;

	int outsampleF;

	// f2f二进制编码规则
	d inf2fCodeParams = new d(4000, 2000,
			8000, 2, 2000,
			CommandType.F2FTYPE);

	// f2f二进制编码规则
	d outf2fCodeParams = new d(4000, 2000,
			16000, 2, 2000,
			CommandType.F2FTYPE);

	// FSK二进制编码规则
	d infskCodeParams = new d(2000, 1000,
			8000, 2, 1000,
			CommandType.F2FTYPE);

	d outfskCodeParams = new d(2200, 1200,
			16000, 2, 1200,
			CommandType.FSKTYPE);

	private m socket = null;
	public b in = null;
	public k out = null;

	/**
	 * Set true while connect, read, submit or write runs and cleared as they finish, so
	 * GetUsedState reports whether one of them is busy.
	 */
	private boolean inused = false;

	/**
	 * Hex-decoded once when the instance is built; when it is non-null, submit sends the
	 * DESede.calmac1 output instead of the raw data.
	 */
	private byte[] check_key = Util.HexToBin(ConstantMacKey
			.getMacKey(Customer.ITRON.ordinal()));

	/**
	 * Ends the receive loops in read and submit; closeConnect is not synchronized, so it can set
	 * this while one of those loops is running.
	 */
	private boolean stopReceive = false;

	/**
	 * Accumulates frames for the current read or submit; recvAllBufferIndex counts its filled
	 * bytes and is reset to 0 at the start of each call.
	 */
	private byte[] recvAllBuffer = new byte[2048];
	/**
	 * Holds one incoming frame: a 2-byte length prefix followed by at most 1022 payload bytes, the
	 * limit that the length check in the receive loops enforces.
	 */
	private byte[] recvbuf = new byte[1024];
	private int recvAllBufferIndex = 0;

	private boolean isConnect = false;

	private byte headerLen = 5;
	private byte[] recHeader = new byte[headerLen];
	int keepTime = 0;

	private CommandControl() {

	}

	/**
	 * 取得手机设备名称
	 */
	public static String getDeviceName() {

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker: manufacturer "ABC" with model "ABC X1" gives "ABC X1", while
		// model "Z9" gives "ABC Z9".
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		} else {
			return manufacturer.toUpperCase() + " " + model.toUpperCase();
		}
	}

	/**
	 * 取得手机操作系统
	 */
	public static String getDeviceOS() {

		return Build.VERSION.RELEASE.toUpperCase();
	}

	public static CommandControl getInstance() {
		return instance;
	}

	/*
	 * 取得当前是否被使用
	 */
	public boolean GetUsedState() {
		return inused;
	}

	/**
	 * 关闭连接
	 */
	public void closeConnect() throws IOException {
		try {
			try {
				if (socket != null)
					socket.a();
			} catch (Exception closeError) {
				logger.error("未能关闭连接");
			}
			socket = null;
		} catch (Exception logError) {
			// ignored
		} finally {
			// Runs even if closing fails, so the flags always return to the disconnected state and
			// a receive loop in progress stops.
			inused = false;
			isConnect = false;
			stopReceive = true;
		}
		logger.debug("关闭连接");
	}

	public synchronized boolean connect(int timeout, boolean isf2f,
			PhoneParameter p) throws IOException {
		inused = true;
		try {
			// When already connected, nothing is rebuilt and the method just returns true.
			if (!isConnect) {

				// isf2f picks which in/out pair of parameter objects is handed to the socket here
				// and later to both streams.
				socket = isf2f ? new m(true,
						inf2fCodeParams, outf2fCodeParams, p)

						: new m(true, infskCodeParams, outfskCodeParams,
								p);

				// pausestype is parsed here but not passed on
				boolean pauses = false;
				if (Integer.valueOf(p.getPausestype()).intValue() == 1)

					pauses = true;

				// A value of 1 passes true when both streams are obtained, and anything else
				// passes false; a non-numeric value throws NumberFormatException, which the
				// IOException handler below does not catch.
				if (Integer.valueOf(p.isSoundeffect).intValue() == 1) {
					in = socket.a(Boolean.valueOf(true));

					out = socket
							.a(Boolean.valueOf(true),
									Integer.valueOf(p.getHeadlength()).intValue());

				} else {
					logger.debug("not need audioeffect");
					in = socket.a(Boolean.valueOf(false));

					out = socket
							.a(Boolean.valueOf(false),
									Integer.valueOf(p.getHeadlength()).intValue());

				}

				if (isf2f) {
					in.a(inf2fCodeParams);
					out.a(outf2fCodeParams, Integer.valueOf(p.getHeadlength()).intValue());
				} else {

					out.a(outfskCodeParams, Integer.valueOf(p.getHeadlength()).intValue());
					in.a(infskCodeParams);
				}

				// For any local log level other than 4, both streams get a directory named itron
				// under external storage and a timestamped .wav file name, then in.b(true) and
				// out.a(true) are called.
				if (logger.getLocalLevel() != 4) {

					in.a(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "itron"
							+ File.separator, "in_" + new Date().getTime()
							+ ".wav");
					in.b(true);
					out.a(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "itron"
							+ File.separator, "out_" + new Date().getTime()
							+ ".wav");

					out.a(true);
				}
				// The timeout is applied before the connection is flagged, so a failure here
				// leaves isConnect false.
				in.a(timeout);
				isConnect = true;
				stopReceive = false;
				logger.debug("连接完成");
			}
		} catch (IOException e) {
			// Any IOException resets the flags and closes the socket before rethrowing, so a later
			// call starts again from a fresh socket.
			inused = false;
			isConnect = false;
			closeConnect();
			throw e;
		}
		inused = false;
		return isConnect;
	}

	public boolean isConnect() {
		return isConnect;
	}

	public void pauses(boolean p) {
		in.a(p);
	}

	/**
	 * Receives frames without sending anything first; it returns null when not connected, on a bad
	 * header or when nothing arrived, and rethrows g, h and IOException after clearing inused.
	 */
	public synchronized byte[] read(int timeout) throws IOException {
		try {
			inused = true;
			if (!isConnect) {
				inused = false;
				return null;
			}
			recvAllBufferIndex = 0;
			stopReceive = false;
			in.a(timeout);

			try {
				while (in != null && !stopReceive) {
					// 数据到socket的inputstream中
					int len = 0;

					len = in.read(recvbuf, 0, 2);
					// A value of 2 from in.b().a() is treated as a receive error and ends the call
					// with null.
					if (in.b().a() == 2) {
						logger.debug("接收到的数据错误");
						stopReceive = true;
						inused = false;
						return null;
					}
					if (len < 2) {
						inused = false;
						return null;
					}
					int msgLen = 0;
					short nLen = TypeConversion.bytesToShortEx(recvbuf, 0);
					// Rejects negative lengths and any length that would run recvbuf past its
					// 2-byte prefix, meaning anything above 1022.
					if (nLen < 0 || nLen > recvbuf.length - 2) {
						logger.debug("接收到的数据错误");
						stopReceive = true;
						inused = false;
						return null;
					}
					try {
						len = in.read(recvbuf, 2, nLen);
						len += 2;
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						// If the payload read overruns the array, only the 2 prefix bytes are kept
						// for this frame.
						len = 2;
					}
					recvAllBuffer = TypeConversion.insertEnoughLengthBuffer(
							recvAllBuffer, recvAllBufferIndex, recvbuf, 0, len, 512);

					recvAllBufferIndex += len;
					msgLen = nLen;
					// Example: a prefix of 10 with all 10 payload bytes read gives len 12 and
					// index 12, so 10 == 12 - 2 stops the loop and the result is 12 bytes
					// including the prefix; if only 6 arrive, index is 8 and another header is
					// read.
					if (msgLen == (recvAllBufferIndex - 2)) {
						stopReceive = true;
					}
				}
				if (recvAllBufferIndex > 0) {
					byte[] result = new byte[recvAllBufferIndex];
					System.arraycopy(recvAllBuffer, 0, result, 0,
							recvAllBufferIndex);
					inused = false;
					return result;
				} else {
					logger.debug("接收到服务器下发数据为空");
				}
			} catch (g e) {
				logger.debug("接收数据到服务器异常：" + e.getMessage());
				inused = false;
				throw e;
			} catch (h e) {
				logger.debug("接收数据到服务器异常：" + e.getMessage());
				inused = false;
				throw e;
			} catch (IOException e) {
				logger.debug("接收数据到服务器异常：" + e.getMessage());
				inused = false;
				throw e;
			}
			inused = false;
			return null;
		} catch (Throwable t) {
			// Rethrows whatever escaped, checked exceptions included, unchanged through
			// sneakyThrow.
			throw sneakyThrow(t);
		}
	}

	public void setf2fFrequency(PhoneParameter param) {

		// A null param falls back to frequency 1 and a 44100 sample rate in both directions.
		if (param == null) {

			frequency = 1;
			insampleF = 44100;
			outsampleF = 44100;
		} else {
			frequency = Integer.valueOf(param.getSendspeed());
			insampleF = Integer.valueOf(param.inSampleF);
			outsampleF = Integer.valueOf(param.outSampleF);
		}

		inf2fCodeParams.d(insampleF);
		outf2fCodeParams.d(outsampleF);
		// Tone values scale with the send speed: a speed of 2 gives b=4000, c=2000 and e=2000 for
		// both directions.
		inf2fCodeParams.b(2000 * frequency);
		inf2fCodeParams.c(1000 * frequency);

		inf2fCodeParams.e(1000 * frequency);
		outf2fCodeParams.e(1000 * frequency);
		outf2fCodeParams.b(2000 * frequency);
		outf2fCodeParams.c(1000 * frequency);

		logger.debug("out frequency=" + outf2fCodeParams.d() + " 0 ="
				+ outf2fCodeParams.b() + " 1 =" + outf2fCodeParams.c()
				+ "  in frequency =" + inf2fCodeParams.d() + " 0 ="
				+ inf2fCodeParams.b() + " 1 =" + inf2fCodeParams.c() + " rate="
				+ inf2fCodeParams.f());

		// The output stream is only updated when param is present, because the head length comes
		// from it; the input stream is updated whenever it exists.
		if (out != null && param != null)
			out.a(outf2fCodeParams, Integer.valueOf(param.getHeadlength()).intValue());

		if (in != null)
			in.a(inf2fCodeParams);
	}

	public void setfskFrequency(PhoneParameter param) {

		if (param == null) {

			frequency = 1;
			insampleF = 44100;
			outsampleF = 44100;
		} else {

			// Send speed is ignored for fsk, so frequency stays 1, input values become
			// 2000/1000/1000, and output values are fixed at 2200/1200/1200 whatever param holds.
			frequency = 1;
			insampleF = Integer.valueOf(param.inSampleF);
			outsampleF = Integer.valueOf(param.outSampleF);
		}

		infskCodeParams.d(insampleF);
		outfskCodeParams.d(outsampleF);

		// in
		infskCodeParams.b(2000 * frequency);
		infskCodeParams.c(1000 * frequency);
		infskCodeParams.e(1000 * frequency);

		// out
		outfskCodeParams.e(1200);
		outfskCodeParams.b(2200);
		outfskCodeParams.c(1200);

		logger.debug("fsk out frequency=" + outfskCodeParams.d() + " 0 ="
				+ outfskCodeParams.b() + " 1 =" + outfskCodeParams.c()
				+ "  in frequency =" + infskCodeParams.d() + " 0 ="
				+ infskCodeParams.b() + " 1 =" + infskCodeParams.c());

		if (out != null && param != null) {

			logger.debug(" HEAD " + param.getHeadlength() + "   SPEED " + param.getSendspeed());

			out.a(outfskCodeParams, Integer.valueOf(param.getHeadlength()).intValue());

		}

		if (in != null) {

			in.a(infskCodeParams);
		}

	}

	/**
	 * Sends and then collects the reply with the same frame loop as read; the timeout is applied
	 * before the connection check, and a failed send is only printed, after which the method still
	 * waits for a reply.
	 */
	public synchronized byte[] submit(byte[] data, int timeout)
			throws IOException {
		inused = true;
		recvAllBufferIndex = 0;
		stopReceive = false;

		if (in != null)
			in.a(timeout);

		try {
			if (!isConnect) {

				inused = false;
				return null;
			}
			logger.debug("发送到服务器数据:" + TypeConversion.byte2hex(data));
			if (in != null && out != null) {

				try {
					if (check_key != null) {
						byte[] tempSend = DESede.calmac1(data, check_key);
						out.write(tempSend);
					} else
						out.write(data);

					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			keepTime = 5000;

			while (in != null && !stopReceive) {
				// 数据到socket的inputstream中
				int len = 0;

				len = in.read(recvbuf, 0, 2);
				if (in.b().a() == 2) {
					logger.debug("接收到的数据错误");
					stopReceive = true;
					inused = false;
					return null;
				}
				if (len < 2) {
					inused = false;
					return null;
				}
				int msgLen = 0;
				short nLen = TypeConversion.bytesToShortEx(recvbuf, 0);
				if (nLen < 0 || nLen > recvbuf.length - 2) {
					logger.debug("接收到的数据错误");
					stopReceive = true;
					inused = false;
					return null;
				}
				try {
					len = in.read(recvbuf, 2, nLen);
					len += 2;
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					len =2;
				}
				recvAllBuffer = TypeConversion.insertEnoughLengthBuffer(
						recvAllBuffer, recvAllBufferIndex, recvbuf, 0, len, 512);

				recvAllBufferIndex += len;
				msgLen = nLen;
				if (msgLen == (recvAllBufferIndex - 2)) {
					stopReceive = true;
				}

			}
			if (in != null) {
				in.b();
				if (recvAllBufferIndex > 0) {
					byte[] result = new byte[recvAllBufferIndex];
					System.arraycopy(recvAllBuffer, 0, result, 0,
							recvAllBufferIndex);
					inused = false;
					return result;
				} else {
					logger.debug("接收到服务器下发数据为空");
				}
			}
		} catch (g e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
			inused = false;
			throw e;
		} catch (h e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
			inused = false;
			throw e;
		} catch (IOException e) {
			logger.debug("接收数据到服务器异常：" + e.getMessage());
			inused = false;
			throw e;
		}
		inused = false;
		return null;
	}

	/**
	 * Sends without waiting for a reply; it does nothing when not connected and swallows send
	 * errors, so callers get no failure signal.
	 */
	public synchronized void write(byte[] data) {
		inused = true;
		try {
			if (isConnect) {
				{
					// 发送数据到服务器
					logger.debug("发送到服务器数据:" + TypeConversion.byte2hex(data));
					try {
						out.write(data);

						out.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			inused = false;
			e.printStackTrace();
		}
		inused = false;

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates as it is,
		// while the RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}

}
