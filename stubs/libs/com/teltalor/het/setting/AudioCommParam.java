package com.teltalor.het.setting;

/**
 * The audio-jack modem's parameters. The modem is not part of this build (see
 * control.CCommControllerEx), so there are none to hold.
 */
public class AudioCommParam {
}
