package com.dorvovan.oaf.api.display;

public class DisplayContentEntity {

    private final int line;
    private final DisplayModeEnum displayMode;
    private final DisplayDirectEnum displayDirect;
    private final String content;

    public DisplayContentEntity(int line, DisplayModeEnum displayMode, DisplayDirectEnum displayDirect,
                                String content) {
        this.line = line;
        this.displayMode = displayMode;
        this.displayDirect = displayDirect;
        this.content = content;
    }

    public int getLine() {
        return line;
    }

    public DisplayModeEnum getDisplayMode() {
        return displayMode;
    }

    public DisplayDirectEnum getDisplayDirect() {
        return displayDirect;
    }

    public String getContent() {
        return content;
    }
}
