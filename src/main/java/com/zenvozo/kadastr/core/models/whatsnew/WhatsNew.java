/*
 * Holds one what's-new page. The id and the two version bounds have setters and can be changed
 * after reading, while priority and the presentation parts (background, title, body, details,
 * image) are read-only. Title and body share the Title type, and the nested Background and Image
 * classes hold the page colour and the two image sources.
 */
package com.zenvozo.kadastr.core.models.whatsnew;

/**
 * One what's-new page: texts and colours, an image (a drawable name or base64 PNG), the app
 * versions that see it and its priority (a dotted number, higher first).
 */
public class WhatsNew {

    private String id;

    private String startVersion;

    private String endVersion;

    /**
     * Kept as text, so ordering by priority means comparing its dotted parts as numbers, not as
     * strings.
     */
    private String priority;

    private Background background;

    private Title title;

    private Title body;

    private Details details;

    private Image image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartVersion() {
        return startVersion;
    }

    public void setStartVersion(String startVersion) {
        this.startVersion = startVersion;
    }

    public String getEndVersion() {
        return endVersion;
    }

    public void setEndVersion(String endVersion) {
        this.endVersion = endVersion;
    }

    public String getPriority() {
        return priority;
    }

    public Background getBackground() {
        return background;
    }

    public Title getTitle() {
        return title;
    }

    public Title getBody() {
        return body;
    }

    public Details getDetails() {
        return details;
    }

    public Image getImage() {
        return image;
    }

    public static class Background {

        private Color color;

        public Color getColor() {
            return color;
        }
    }

    public static class Image {

        /**
         * filename and base64 are alternative sources of the page image, and either may be null.
         */
        private String filename;

        private String base64;

        public String getFilename() {
            return filename;
        }

        public String getBase64() {
            return base64;
        }
    }
}
