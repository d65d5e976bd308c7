package com.draromex.android.bluetooth;

/**
 * Callbacks for a device search: discoverOneDevice receives each found device's DeviceInfo.
 */
public abstract interface DeviceSearchListener
{
  public abstract void discoverComplete();

  public abstract void discoverOneDevice(DeviceInfo deviceInfo);

  public abstract void disConnected();
}
