/*
 * Holds one assessment row for PingGuAdapter. The title, key and note are fixed at construction,
 * and only the score can change afterwards; PingGuAdapter reads the score as either empty or an
 * integer string.
 */
package app.assessment.model;

public class PingGuEntry {

    private String title;
    private String key;
    private String note;
    private String score;

    public PingGuEntry(String title, String key, String note,String score) {
        this.title = title;
        this.key = key;
        this.note = note;
        this.score = score;
    }

    public String getKey() {
        return key;
    }

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public void setScore(String score) {
        this.score=score;
    }
}
