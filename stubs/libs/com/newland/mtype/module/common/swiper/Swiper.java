package com.newland.mtype.module.common.swiper;

import com.newland.mtype.Device;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.util.Arrays;
import java.util.List;

import standin.ReaderCrypto;
import standin.StandInCard;

/**
 * Stand-in for the Newland ME3x SDK (not served): the track reader. The tracks asked for come encrypted with the data working key
 * (standin.ReaderCrypto.encryptTrack); StandInCard's card has track 2 only.
 */
public class Swiper {
    private final Device device;

    public Swiper(Device device) {
        this.device = device;
    }

    public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm) {
        byte[] dataKey = device.workingKey(WorkingKeyType.DATAENCRYPT, key.getIndex());
        List<SwiperReadModel> asked = Arrays.asList(models);
        byte[] track2 = null;
        if (asked.contains(SwiperReadModel.READ_SECOND_TRACK) || asked.contains(SwiperReadModel.READ_IC_SECOND_TRACK)) {
            track2 = ReaderCrypto.encryptTrack(dataKey, StandInCard.track2());
        }
        return new SwipResult(SwipResultType.SUCCESS, StandInCard.pan(), null, track2, null, StandInCard.expiry());
    }

    public void showQRCode(String content, String text, byte keyMode, int seconds) {
        device.show(text + "\n" + content);
    }
}
