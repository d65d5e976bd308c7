// Stand-in for Megvii MegLive's table of colour-check prompts (the SDK isn't served): the prompt of a step code.
package com.megvii.meglive_sdk.g;

public final class ColorActionCodes {

    private ColorActionCodes() {
    }

    public static String getText(int code) {
        return "color_action_" + code;
    }
}
