/*
 * Runs a decoding loop over audio sample blocks produced by a RecordThread, which it creates and
 * starts in start. Each block is logged and fed to the decoder, and every finished result is
 * drained into a synchronized queue that callers read with GetDataFromDecodeQueue. Stop ends both
 * threads. Suspend, resume and Reset coordinate the recorder, the result queue and the decoder
 * state.
 */
package com.teltalor.het.link;

import com.teltalor.het.control.Logger;
import com.teltalor.het.decode.Decode;
import com.teltalor.het.setting.CSetting;
import com.teltalor.het.util.LogFile;
import com.teltalor.het.util.StringUtil;

import java.util.LinkedList;
import java.util.Queue;

public class DecodeThread extends Thread {

	private static final String LOG_FILENAME = "I-DecodeThread.txt";
	
	private RecordThread recordThread=null;
	
	/**
	 * Loop flag, volatile so that a Stop call from another thread is seen by run.
	 */
	private volatile boolean bExit=false;
	
	private SyncQueue<byte[]> decodeQueue = new SyncQueue<byte[]>();
	
	private CSetting setting = null;
	private Decode decode = null;
	
	private Queue<short[]> debugQueue=new LinkedList<short[]>();

	
	public DecodeThread(CSetting setting)
	{
		this.setting = setting;
		decode = setting.getDecode();
	}

	public byte[] GetDataFromDecodeQueue()
	{
		return decodeQueue.decrease();
	}
	
	public byte[] GetDataFromDecodeQueue(Long milles)
	{
		return decodeQueue.decrease(milles.longValue());
	}
	
	/**
	 * Clears recorder state and pending results and reinitializes the decoder with the same
	 * settings, so stale samples do not mix with new ones.
	 */
	public void Reset()
	{
		if(recordThread!=null)
		{
			recordThread.reset();
		}
		if(decodeQueue!=null)
		{
			decodeQueue.clear();
		}
		if(decode!=null)
		{
			decode.InitDecoder(setting);
		}
	}
	
	/**
	 * Results and decoder state are cleared only when the recorder actually suspended.
	 */
	public boolean SuspendDecode()//suspend all
	{
		if(recordThread!=null && recordThread.SuspendRecord())
		{
			Reset();
			return true;
		}
		return false;
	}
	
	public boolean ResumeDecode()//resume recognize
	{
		if(recordThread!=null)
		{
			return recordThread.ResumeRecord();
		}
		return false;
	}
	
	/**
	 * The interrupt wakes run if it is blocked; release then stops the recorder again and clears
	 * the results.
	 */
	public void Stop()
	{
		if(recordThread!=null)
			recordThread.Stop();
		bExit=true;
		this.interrupt();
	}
	
	private void init()
	{
		Reset();
	}
	
	private void release()
	{
		if(recordThread!=null)
			recordThread.Stop();
		if(decodeQueue!=null)
			decodeQueue.clear();
	}

	/**
	 * Creates the recorder once, as a daemon, and starts it before this thread so the first read
	 * has a producer.
	 */
	@Override
	public synchronized void start() {
		
		bExit = false;
		
		if(recordThread == null)
		{
			recordThread = new RecordThread(setting);
			recordThread.setDaemon(true);
		}
		recordThread.start();
		
		super.start();
	}
	
	
	
	@Override
	public void run() {
		synchronized (this) {
			super.run();
			try {
				
				init();
				
				while(!bExit)
				{
					// Null is treated as a suspended recorder, and the loop polls again while
					// bExit is false.
					short[] data = recordThread.GetDataFromRecordQueue();
					if(data==null)//suspended
					{
						continue;
					}
					Logger.shareInstance().writeLog("DecodeThread_RecordFile.pcm", StringUtil.shortArrayToByteArray(data));

					int ret = decode.DecodeDataStream(data);
					// A positive return means results are ready. GetDecodeResult is drained until
					// it returns null because one block can complete several results.
					if(ret>0)
					{
						byte[] result = null;
						while((result = decode.GetDecodeResult())!=null)//didn't get data will return null
						{
							decodeQueue.increase(result);
							Logger.shareInstance().writeLog(LOG_FILENAME, "Decode complete,length:"+result.length);
							Logger.shareInstance().writeLog(LOG_FILENAME, "Decode Stream:"+ StringUtil.byte2HexStr(result, true));
							writeDebugRecordFile(debugQueue,"SUCCESS");
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally
			{
				release();
			}
		}
		
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	protected void cacheDebugRecordData(short[] data)
	{
		// Mask 6 tests debug levels 2 and 4; with neither set, the cache is emptied instead of
		// grown.
		if((Logger.shareInstance().getCurrentDebugLevel()&6)!=0)
			debugQueue.offer(data);
		else
			debugQueue.clear();
	}
	/**
	 * Drains the given queue into one timestamped file; when debugging is off it clears the field
	 * queue instead.
	 */
	protected void writeDebugRecordFile(Queue<short[]> debugQueue,String name)
	{
		if((Logger.shareInstance().getCurrentDebugLevel()&6)!=0)
		{
			String filename = "DecodeThread_RecordFile_"+ name + "_" +System.currentTimeMillis()+".pcm";
			while(debugQueue.size()>0)
				LogFile.writeLog(filename, StringUtil.shortArrayToByteArray(debugQueue.poll()));
		}
		else
			this.debugQueue.clear();
	}
}
