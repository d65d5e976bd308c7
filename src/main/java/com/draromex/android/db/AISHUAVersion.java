/*
 * Holds five string fields, clientName, clientVersion, itronVersion, remarks and sendspeed, with
 * plain getters and setters; DBBean names this class for the TB_AISHUAVERSION table.
 */
package com.draromex.android.db;

public class AISHUAVersion
{
  /**
   * Fields are public, so callers can skip the accessors; nothing checks or converts the stored
   * strings.
   */
  public String clientName;
  public String clientVersion;
  public String itronVersion;
  public String remarks;
  public String sendspeed;

  public String getClientName()
  {
    return this.clientName;
  }

  public String getClientVersion()
  {
    return this.clientVersion;
  }

  public String getItronVersion()
  {
    return this.itronVersion;
  }

  public String getRemarks()
  {
    return this.remarks;
  }

  public String getSendspeed()
  {
    return this.sendspeed;
  }

  public void setClientName(String clientName)
  {
    this.clientName = clientName;
  }

  public void setClientVersion(String clientVersion)
  {
    this.clientVersion = clientVersion;
  }

  public void setItronVersion(String itronVersion)
  {
    this.itronVersion = itronVersion;
  }

  public void setRemarks(String remarks)
  {
    this.remarks = remarks;
  }

  public void setSendspeed(String sendspeed)
  {
    this.sendspeed = sendspeed;
  }
}
