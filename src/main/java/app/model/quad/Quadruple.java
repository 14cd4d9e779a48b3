/*
 * Holds four strings in public, mutable fields, so callers can read them directly or through the
 * getters, which return the current value with no copying or checks.
 */
package app.model.quad;

public class Quadruple {

    public String first;
    public String second;
    public String third;
    public String fourth;

    public Quadruple(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public String getFourth() {
        return fourth;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
