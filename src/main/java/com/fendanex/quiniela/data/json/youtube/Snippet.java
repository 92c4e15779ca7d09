/*
 * Gson model of a YouTube playlist item's snippet, holding the title, the description and the
 * publish time as read. The video id comes from resourceId.videoId and the medium thumbnail's
 * address from thumbnails.medium.url. The nested static classes follow the JSON's object nesting
 * so that Gson can fill them by field name.
 */
package com.fendanex.quiniela.data.json.youtube;

/**
 * The snippet of a playlist item (Gson model); publishedAt is ISO 8601, e.g.
 * "2024-05-12T21:30:00.000Z".
 */
public class Snippet {
    private String title;
    private String description;
    private String publishedAt;
    private ResourceId resourceId;
    private Thumbnails thumbnails;

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getPublishedAt() { return publishedAt; }

    public ResourceId getResourceId() { return resourceId; }

    public Thumbnails getThumbnails() { return thumbnails; }

    public static class ResourceId {
        private String videoId;

        public String getVideoId() { return videoId; }
    }

    public static class Thumbnails {
        private Thumbnail medium;

        public Thumbnail getMedium() { return medium; }
    }

    public static class Thumbnail {
        private String url;

        public String getUrl() { return url; }
    }
}
