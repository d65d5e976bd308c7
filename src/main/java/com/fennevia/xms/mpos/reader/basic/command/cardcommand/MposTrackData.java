package com.fennevia.xms.mpos.reader.basic.command.cardcommand;

/**
 * Track data of a swiped card (GetTrackDataListener).
 */
public class MposTrackData {
}
