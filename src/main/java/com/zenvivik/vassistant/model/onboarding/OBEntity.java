package com.zenvivik.vassistant.model.onboarding;

/**
 * One entry of assets/onboarding/onboarding.json. type: 1 image, 2 video, 3 end; url: an asset
 * path for images, a uri for videos; title and content: names of string resources.
 */
public class OBEntity {

    private int type;
    private String url;
    private String title;
    private String content;
    private boolean beta;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isBeta() {
        return beta;
    }
}
