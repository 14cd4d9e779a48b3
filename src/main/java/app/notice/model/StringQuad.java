/*
 * Holds four strings, set once by the constructor and returned unchanged by one getter each; the
 * fields are also public, so callers may read or overwrite them directly.
 */
package app.notice.model;

public class StringQuad {
    public String first;
    public String second;
    public String third;
    public String fourth;

    public StringQuad(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getFourth() {
        return fourth;
    }

    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
