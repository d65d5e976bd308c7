// Stand-in for inuker BluetoothKit's SearchRequest: a search made of phases (BLE or classic), each with its duration.
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRequest {

    private final List<Integer> durations;

    private SearchRequest(List<Integer> durations) {
        this.durations = Collections.unmodifiableList(durations);
    }

    /** How long the whole search lasts, in ms (the sum of its phases). */
    public long getDuration() {
        long total = 0;
        for (int d : durations) {
            total += d;
        }
        return total;
    }

    public static class Builder {
        private final List<Integer> durations = new ArrayList<>();

        public Builder searchBluetoothLeDevice(int duration) {
            durations.add(duration);
            return this;
        }

        public Builder searchBluetoothLeDevice(int duration, int times) {
            for (int i = 0; i < times; i++) {
                durations.add(duration);
            }
            return this;
        }

        public Builder searchBluetoothClassicDevice(int duration) {
            durations.add(duration);
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(new ArrayList<>(durations));
        }
    }
}
