// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video.models.blocksinfo;

import java.util.List;

public class BlocksInfo {
    private final List<Block> mBlocks;

    public BlocksInfo(List<Block> blocks) {
        mBlocks = blocks;
    }

    public List<Block> getBlocks() {
        return mBlocks;
    }
}
