// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video;

import com.yandex.metrica.ads.video.models.blocksinfo.BlocksInfo;

public class BlocksInfoRequest {
    final String mPartnerId;
    final RequestListener<BlocksInfo> mListener;

    private BlocksInfoRequest(String partnerId, RequestListener<BlocksInfo> listener) {
        mPartnerId = partnerId;
        mListener = listener;
    }

    public static class Builder {
        private final String mPartnerId;
        private final RequestListener<BlocksInfo> mListener;

        public Builder(String partnerId, RequestListener<BlocksInfo> listener) {
            mPartnerId = partnerId;
            mListener = listener;
        }

        public BlocksInfoRequest build() {
            return new BlocksInfoRequest(mPartnerId, mListener);
        }
    }
}
