/*
 * Holds sixteen string settings, reached through public fields or getter and setter pairs, and
 * prints them all in toString. DBBean links this class to the TB_PHONE_PARAMETER table. No value
 * is parsed or checked, so everything stays as text.
 */
package com.draromex.android.db;

public class DBParameter
{
  /**
   * Every field is a String and nothing here converts it, so any conversion to numbers is up to
   * the caller.
   */
  public String decodeprm;
  public String headlength;
  public String inSampleF;
  public String isSoundeffect;
  public String lastreading;
  public String modelnumber;
  public String OSname;
  /**
   * The three old fields are not set by the nine-argument constructor and change only through
   * their setters or direct assignment.
   */
  public String oldInSampleF;
  public String oldOutSampleF;
  public String oldSendspeed;
  public String outSampleF;
  public String pausestype;
  public String playtime;
  public String sendspeed;
  public String streamVolume;
  public String streamVolumeflags;

  /**
   * Leaves all sixteen fields null.
   */
  public DBParameter()
  {
  }

  /**
   * Sets nine fields in the order shown, with osName stored in OSname; decodeprm, oldInSampleF,
   * oldOutSampleF, oldSendspeed, playtime, streamVolume and streamVolumeflags stay null.
   */
  public DBParameter(String modelnumber, String osName, String sendspeed, String isSoundeffect, String inSampleF, String outSampleF, String headlength, String pausestype, String lastreading)
  {
    this.modelnumber = modelnumber;
    this.OSname = osName;
    this.sendspeed = sendspeed;
    this.isSoundeffect = isSoundeffect;
    this.inSampleF = inSampleF;
    this.outSampleF = outSampleF;
    this.headlength = headlength;
    this.pausestype = pausestype;
    this.lastreading = lastreading;
  }

  public String getDecodeprm()
  {
    return this.decodeprm;
  }

  public String getHeadlength()
  {
    return this.headlength;
  }

  public String getInSampleF()
  {
    return this.inSampleF;
  }

  public String getIsSoundeffect()
  {
    return this.isSoundeffect;
  }

  public String getLastreading()
  {
    return this.lastreading;
  }

  public String getModelnumber()
  {
    return this.modelnumber;
  }

  public String getOSname()
  {
    return this.OSname;
  }

  public String getOldInSampleF()
  {
    return this.oldInSampleF;
  }

  public String getOldOutSampleF()
  {
    return this.oldOutSampleF;
  }

  public String getOldSendspeed()
  {
    return this.oldSendspeed;
  }

  public String getOutSampleF()
  {
    return this.outSampleF;
  }

  public String getPausestype()
  {
    return this.pausestype;
  }

  public String getPlaytime()
  {
    return this.playtime;
  }

  public String getSendspeed()
  {
    return this.sendspeed;
  }

  public String getStreamVolume()
  {
    return this.streamVolume;
  }

  public String getStreamVolumeflags()
  {
    return this.streamVolumeflags;
  }

  /**
   * Setters store the value as given with no check, so null or empty strings are kept.
   */
  public void setDecodeprm(String decodeprm)
  {
    this.decodeprm = decodeprm;
  }

  public void setHeadlength(String headlength)
  {
    this.headlength = headlength;
  }

  public void setInSampleF(String inSampleF)
  {
    this.inSampleF = inSampleF;
  }

  public void setIsSoundeffect(String isSoundeffect)
  {
    this.isSoundeffect = isSoundeffect;
  }

  public void setLastreading(String lastreading)
  {
    this.lastreading = lastreading;
  }

  public void setModelnumber(String modelnumber)
  {
    this.modelnumber = modelnumber;
  }

  public void setOSname(String osName)
  {
    this.OSname = osName;
  }

  public void setOldInSampleF(String oldInSampleF)
  {
    this.oldInSampleF = oldInSampleF;
  }

  public void setOldOutSampleF(String oldOutSampleF)
  {
    this.oldOutSampleF = oldOutSampleF;
  }

  public void setOldSendspeed(String oldSendspeed)
  {
    this.oldSendspeed = oldSendspeed;
  }

  public void setOutSampleF(String outSampleF)
  {
    this.outSampleF = outSampleF;
  }

  public void setPausestype(String pausestype)
  {
    this.pausestype = pausestype;
  }

  public void setPlaytime(String playtime)
  {
    this.playtime = playtime;
  }

  public void setSendspeed(String sendspeed)
  {
    this.sendspeed = sendspeed;
  }

  public void setStreamVolume(String streamVolume)
  {
    this.streamVolume = streamVolume;
  }

  public void setStreamVolumeflags(String streamVolumeflags)
  {
    this.streamVolumeflags = streamVolumeflags;
  }

  /**
   * Joins each label and value with no separator between fields, and a null field prints as the
   * text null. For example, a fresh instance from the nine-argument constructor ends with
   * decodeprm:nullplaytime: nullstreamVolumeflags:null.
   */
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("modelnumber:" + this.modelnumber);
    buffer.append("OSname:" + this.OSname);
    buffer.append("sendspeed:" + this.sendspeed);
    buffer.append("isSoundeffect:" + this.isSoundeffect);
    buffer.append("inSampleF:" + this.inSampleF);
    buffer.append("outSampleF" + this.outSampleF);
    buffer.append("headlength :" + this.headlength);
    buffer.append("pausestype :" + this.pausestype);
    buffer.append("lastreading :" + this.lastreading);
    // The seven fields from here on are those the nine-argument constructor never sets.
    buffer.append("oldInSampleF:" + this.oldInSampleF);
    buffer.append("oldOutSampleF :" + this.oldOutSampleF);
    buffer.append("oldSendspeed :" + this.oldSendspeed);
    buffer.append("streamVolume :" + this.streamVolume);
    buffer.append("decodeprm:" + this.decodeprm);
    buffer.append("playtime: " + this.playtime);
    buffer.append("streamVolumeflags:" + this.streamVolumeflags);
    return buffer.toString();
  }
}
