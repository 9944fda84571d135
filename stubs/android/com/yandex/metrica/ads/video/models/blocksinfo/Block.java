// Stand-in for Yandex video ads (an ad network, not rebuilt here).
package com.yandex.metrica.ads.video.models.blocksinfo;

public class Block {
    public enum Type {
        PREROLL,
        MIDROLL,
        POSTROLL
    }

    private final String mId;
    private final Type mType;

    public Block(String id, Type type) {
        mId = id;
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }
}
