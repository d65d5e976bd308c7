package com.draromex.android.bluetooth;

/**
 * Callbacks for a device search: discoverOneDevice receives each found device's DeviceInfo.
 */
public abstract interface DeviceSearchListener
{
  public abstract void discoverComplete();

  public abstract void discoverOneDevice(DeviceInfo deviceInfo);

  public abstract void disConnected();

  /** Bluetooth came on while a search was set up; a listener that needs no notice leaves it. */
  public default void openComplete() {
  }
}
