/*
 * Drives a credit-based write flow over a Bluetooth GATT characteristic, with all mutable state
 * guarded by one lock object. initializeReliableBurstTransmit must run first: it stores the GATT
 * connection and characteristic and enables notifications by writing the standard configuration
 * descriptor. enableReliableBurstTransmit and BurstTransmit_0x24 then write one-byte opcodes to
 * that characteristic. Incoming replies passed to decodeReliableBurstTransmitEvent reset or grant
 * credits and set the payload size. Senders check canSendReliableBurstTransmit and then call
 * reliableBurstTransmit, which spends one credit per write.
 */
package com.teltalor.het.flowcontrol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.teltalor.het.setting.BleCommParam;

import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressLint("NewApi")
public class ReliableBurstData
{
	//常量定义
	private static final String TAG = "ReliableBurstData";
	private static final String m_version = "0.9";
	
	//公共成员
	protected static final String PREFIX = "0000";
	protected static final String POSTFIX = "-0000-1000-8000-00805f9b34fb";
	/**
	 * Expands the 16-bit id with the Bluetooth base UUID, giving
	 * 00002902-0000-1000-8000-00805f9b34fb, the client characteristic configuration descriptor.
	 */
	protected static final UUID STANDARD_DESCRIPTION_UUID = uuidFromStr("2902");
	
	//局部变量
	private volatile int m_transmitSize = 20;
	/**
	 * Writes still allowed: a 0x03 reply sets it to zero, 0x24 replies add to it, and each write
	 * subtracts one with no floor.
	 */
	private volatile int m_credits = 0;
	/**
	 * Credits granted by the most recent 0x24 reply.
	 */
	private volatile int m_creditsAdd = 0;
	private BluetoothGatt m_bluetoothGatt = null;
	private BluetoothGattCharacteristic m_airPatchCharacteristic = null;
	private BluetoothGattDescriptor m_airPatchDescriptor = null;
	/**
	 * Held weakly so this object does not keep the delegate reachable.
	 */
	private WeakReference<ReliableBurstDataDelegate> m_delegate = new WeakReference<ReliableBurstDataDelegate>(null);
	private Object m_lockObject = new Object();
	
	public ReliableBurstData()
	{
		//空构造函数
	}
	
	public ReliableBurstData(ReliableBurstDataDelegate delegate)
	{
		m_delegate = new WeakReference<ReliableBurstDataDelegate>(delegate);
	}
	
	//获取库版本
	public static String version()
	{
		return m_version;
	}
	
	//传输大小(默认20通过0x24指令变更)
	public int transmitSize()
	{	
		synchronized (m_lockObject) 
		{
			return m_transmitSize;
		}
	}
	
	//信用备份事件回顾
	public int decodeReliableBurstTransmitEvent(byte[] data, int index, int length, BleCommParam parameter)
	{
		// Returns -1 for null data, -2 if the range overruns the array, -3 if it is too short,
		// 0x03 or 0x04 for the two recognized replies, and 0 for anything else. For example, bytes
		// 00 24 00 F7 05 give 0x00F7 - 3 = 244 as the size, unless the parameter supplies a
		// nonzero MTU, and they add 5 credits.
		synchronized (m_lockObject) {
			if (data == null) {
				return -1;
			}
			if (index + length > data.length) {
				return -2;
			}
			if (length < 2) {
				return -3;
			}
			if (data[index] == 0x00 && data[index + 1] == 0x03) {
				Log.d(TAG, "Recv 0x03");
				m_credits = 0;
				m_transmitSize = 20;
				return 0x03;
			} else if(data[index] == 0x00 && data[index + 1] == 0x24) {
				Log.d(TAG, "Recv 0x24");
				if (length < 5) {
					return -3;
				}
				// Big-endian 16-bit value from bytes 2 and 3, minus 3; a result below 20 falls
				// back to 20.
				int mtu = (((data[index + 2] << 8 & 0xff00) | (data[index + 3] & 0x00ff)) & 0xffff) - 3;
				if (mtu < 20) {
					m_transmitSize = 20;
				} else if (parameter != null){
					m_transmitSize = parameter.XCP_getMtu();
					// remote mtu = local mtu - 3 
					if (m_transmitSize == 0) {
						m_transmitSize = mtu;
					}
				} else {
					m_transmitSize = mtu;
				}
				m_credits += m_creditsAdd = data[index + 4] & 0xff;
				Log.e(TAG, " credit = " + m_credits + "| add = " + m_creditsAdd + " | mtu = " + m_transmitSize);
				return 0x04;
			}
			return 0;
		}
	}
	
	//从String构造UUID
    protected static UUID uuidFromStr(String uuidStr)
    {
        // Only strings of exactly four characters are accepted; anything else yields null.
        if (!uuidStr.matches(".{4}")) 
        {
            return null;
        }
        else
        {
            return UUID.fromString(PREFIX + uuidStr + POSTFIX);
        }
    }
	
    //协商信用备份的整个流程开始(协商开启)
    public boolean initializeReliableBurstTransmit(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic airPatchCharacteristic)
    {
    	synchronized (m_lockObject) 
		{
	    	boolean result = false;
	    	m_bluetoothGatt = bluetoothGatt;
	    	m_airPatchCharacteristic = airPatchCharacteristic;
	    	airPatchCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	    	m_airPatchDescriptor = airPatchCharacteristic.getDescriptor(STANDARD_DESCRIPTION_UUID);
	    	if (m_airPatchDescriptor == null)
	    	{
	    		Log.e(TAG, "getDescriptor failure...");
	    		return result;
	    	}
	    	// Notifications must be enabled locally and the descriptor written before the remote
	    	// side sends them. A failure at either step returns false with the connection fields
	    	// already stored.
	    	result = bluetoothGatt.setCharacteristicNotification(airPatchCharacteristic, true);
	    	if (!result)
	    	{
	    		Log.e(TAG, "setCharacteristicNotification failure...");
	    		return false;
	    	}
	    	m_airPatchDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	    	result = bluetoothGatt.writeDescriptor(m_airPatchDescriptor);
	    	if (!result)
	    	{
	    		Log.e(TAG, "setCharacteristicNotification failure...");
	    		return false;
	    	}
	    	return true;
		}
    }
    
    public boolean reliableBurstTransmit(byte[] buffer, BluetoothGattCharacteristic characteristic) 
    {
    	synchronized (m_lockObject) 
		{
	    	// Sends only after initializeReliableBurstTransmit has stored a connection; the given
	    	// characteristic may differ from the one set up there.
	    	if (m_bluetoothGatt != null)
	    	{
	    		// The credit is spent before the write and is not restored if writeCharacteristic
	    		// returns false.
	    		m_credits--;
	    		Log.w(TAG, "after write credit = " + m_credits);
	    		characteristic.setValue(buffer);
	    		return m_bluetoothGatt.writeCharacteristic(characteristic);/*characteristic(maybe obex or common) not only for airpatch.*/
	    	}
	    	return false;
		}
    }
    
    public boolean canSendReliableBurstTransmit()
    {
    	synchronized (m_lockObject) 
		{
	    	if (m_credits > 0)
	    		return true;
	    	else
	    		return false;
		}
    }
    
    public boolean canDisconnect()
    {
    	return true;
    }
    
    public boolean BurstTransmit_0x24()
    {
    	synchronized (m_lockObject) 
		{
			boolean result = false;

			// Both opcode writers use fields set by initializeReliableBurstTransmit, so calling
			// them earlier throws NullPointerException.
			byte[] b24 = { (byte)0x24 };
			m_airPatchCharacteristic.setValue(b24);
			Log.d(TAG, " ready to writeCharacteristic for airpatch 0x24");
			result = m_bluetoothGatt.writeCharacteristic(m_airPatchCharacteristic);
			if (!result) {
				Log.e(TAG, " writeCharacteristic for airpatch 0x24 failure.");
				return false;
			} else {
				Log.e(TAG, " writeCharacteristic for airpatch 0x24");
				return true;
			}
		}
    }
    
    public boolean enableReliableBurstTransmit()
    {
    	synchronized (m_lockObject) 
		{
			boolean result = false;

			byte[] b03 = { (byte) 0x03 };
			m_airPatchCharacteristic.setValue(b03);
			Log.d(TAG, " ready to writeCharacteristic for airpatch 0x03");
			result = m_bluetoothGatt.writeCharacteristic(m_airPatchCharacteristic);
			if (!result) {
				Log.e(TAG, " writeCharacteristic airpatch 0x03 failure.");
				return false;
			} else {
				Log.e(TAG, " writeCharacteristic airpatch 0x03.");
				return true;
			}
		}
    }
}
