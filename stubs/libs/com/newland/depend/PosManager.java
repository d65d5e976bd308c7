package com.newland.depend;

/** Stand-in for the Newland ME3x SDK (not served): the card-reader manager's type (XDLPosManager implements it; it names no member). */
public interface PosManager {
}
