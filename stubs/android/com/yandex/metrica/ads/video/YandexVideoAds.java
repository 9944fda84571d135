// Stand-in for Yandex video ads (an ad network, not rebuilt here). The blocks info has one pre-roll
// block; an ad request for it answers one ad whose media files are a plain local file in three
// sizes, and a request for any other block answers no ad.
package com.yandex.metrica.ads.video;

import android.os.Handler;
import android.os.Looper;

import com.yandex.metrica.ads.video.models.ad.Creative;
import com.yandex.metrica.ads.video.models.ad.MediaFile;
import com.yandex.metrica.ads.video.models.ad.VideoAd;
import com.yandex.metrica.ads.video.models.blocksinfo.Block;
import com.yandex.metrica.ads.video.models.blocksinfo.BlocksInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YandexVideoAds {
    private static final String PREROLL_BLOCK_ID = "preroll";
    private static final int[][] SIZES = {{256, 144}, {640, 360}, {1280, 720}};
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * The request's partner id is never read, so every partner gets the same single-block list,
     * while the real SDK fetches the blocks set up for that partner from Yandex's ad server.
     */
    public static void loadBlocksInfo(final BlocksInfoRequest request) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                request.mListener.onSuccess(new BlocksInfo(Collections.singletonList(
                        new Block(PREROLL_BLOCK_ID, Block.Type.PREROLL))));
            }
        });
    }

    public static void loadVideoAds(final VideoAdRequest request) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!PREROLL_BLOCK_ID.equals(request.mBlockId)) {
                    request.mListener.onFailure(new VideoAdError(1, "No ad for block " + request.mBlockId));
                    return;
                }
                try {
                    File file = File.createTempFile("yandex-ad", ".mp4");
                    try (FileWriter writer = new FileWriter(file)) {
                        writer.write("1280x720 5000\n");
                    }
                    List<MediaFile> mediaFiles = new ArrayList<>();
                    for (int[] size : SIZES) {
                        mediaFiles.add(new MediaFile(file.toURI().toString(), size[0], size[1]));
                    }
                    request.mListener.onSuccess(Collections.singletonList(
                            new VideoAd(Collections.singletonList(new Creative(mediaFiles)))));
                } catch (IOException e) {
                    request.mListener.onFailure(new VideoAdError(2, e.getMessage()));
                }
            }
        });
    }
}
