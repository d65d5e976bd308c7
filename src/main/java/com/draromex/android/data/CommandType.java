/*
 * Lists the two command types, FSKTYPE and F2FTYPE, as enum constants.
 */
package com.draromex.android.data;

public enum CommandType
{
  FSKTYPE, 
  F2FTYPE;
}
