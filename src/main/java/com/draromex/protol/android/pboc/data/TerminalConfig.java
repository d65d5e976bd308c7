/*
 * Holds terminal settings as public string fields with no methods or constructor, so values are
 * read and written directly and start null.
 */
package com.draromex.protol.android.pboc.data;

public class TerminalConfig
{
  public String additionalTerminalCapabilities;
  public String aidPartlyMatchSupported;
  public String interfaceDeviceSerialNumber;
  public String pointOfServiceEntryMode;
  public String terminalCapabilities;
  public String terminalCountryCode;
  public String terminalType;
  public String transactionCurrencyCode;
  public String transactionCurrencyExp;
  public String trmnlICSConfig;
}
