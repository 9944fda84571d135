// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video;

import com.yandex.metrica.ads.video.models.ad.VideoAd;
import com.yandex.metrica.ads.video.models.blocksinfo.BlocksInfo;

import java.util.List;

public class VideoAdRequest {
    final String mBlockId;
    final RequestListener<List<VideoAd>> mListener;

    private VideoAdRequest(String blockId, RequestListener<List<VideoAd>> listener) {
        mBlockId = blockId;
        mListener = listener;
    }

    public static class Builder {
        private final String mBlockId;
        private final RequestListener<List<VideoAd>> mListener;

        public Builder(BlocksInfo blocksInfo, RequestListener<List<VideoAd>> listener,
                String targetRef, String pageRef, String blockId) {
            mBlockId = blockId;
            mListener = listener;
        }

        /**
         * Unlike the Yandex builder, this stub drops the player size it is given.
         */
        public Builder setPlayerSize(int width, int height) {
            return this;
        }

        public VideoAdRequest build() {
            return new VideoAdRequest(mBlockId, mListener);
        }
    }
}
