/*
 * Asks /redpacket/status for one red packet, named by redPacketId. The reply gives its state,
 * amount and how many of its count are taken.
 */
package com.torratix.im.chat.api;

import unnamed.RequestApi;

/** A red packet's state: replies a RedPacketStatusApi.Result. */
public class RedPacketStatusApi implements RequestApi {
    private String redPacketId;

    @Override
    public String getApi() {
        return "/redpacket/status";
    }

    public RedPacketStatusApi setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
        return this;
    }

    public static class Result {
        /** 0 open, 1 all taken, 2 expired. */
        private int status;
        private String amount;
        /**
         * count is the total and takenCount how many are taken, so their difference is what
         * remains; for example, 10 and 7 leave 3.
         */
        private int count;
        private int takenCount;

        public int getStatus() {
            return status;
        }

        public String getAmount() {
            return amount;
        }

        public int getCount() {
            return count;
        }

        public int getTakenCount() {
            return takenCount;
        }
    }
}
