/*
 * Maps each of the two table names to the fully qualified class name of its row type;
 * TB_PHONE_PARAMETER maps to DBParameter.
 */
package com.draromex.android.db;

import java.util.HashMap;
import java.util.Map;

public final class DBBean
{
  public static final String TB_AISHUAVERSION = "TB_AISHUAVERSION";
  public static final String TB_PHONE_PARAMETER = "TB_PHONE_PARAMETER";
  public static Map needInitTables = new HashMap(1);
  /**
   * Created empty.
   */
  public static Map primaryKey;

  static
  {
    primaryKey = new HashMap(1);
    needInitTables.put("TB_PHONE_PARAMETER", "com.draromex.android.db.DBParameter");
    needInitTables.put("TB_AISHUAVERSION", "com.draromex.android.db.AISHUAVersion");
  }
}
