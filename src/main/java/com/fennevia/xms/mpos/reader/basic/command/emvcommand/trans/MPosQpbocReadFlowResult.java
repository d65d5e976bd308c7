package com.fennevia.xms.mpos.reader.basic.command.emvcommand.trans;

/**
 * A qPBOC offline record read back from the reader (ReadOfflineFlowListener).
 */
public class MPosQpbocReadFlowResult {
}
